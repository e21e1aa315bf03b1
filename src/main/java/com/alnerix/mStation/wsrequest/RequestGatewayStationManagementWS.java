/*
 * Wraps each gateway call with a TransLog record. sendRequestWSLog1 builds the request text, times
 * sendRequestWS with GetDateTime before and after it, and stores the outcome. The reply readers
 * pull values out of whatever getResultXML holds, so they only make sense after a send.
 * stringRequest belongs to this instance and is overwritten by every send.
 */
package com.alnerix.mStation.wsrequest;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.database.TransLog;
import com.alnerix.mStation.database.TransLogDB;
import com.alnerix.mStation.utility.GetDateTime;

import java.util.ArrayList;

/**
 * The gateway client of the app's screens: sends a call as RequestGatewayWS does, records it in
 * TransLogDB (which keeps only the wscodes listed in R.array.function_write_log), and reads the
 * service's own reply values (errorCode, token, roles, JSON data, any tag).
 */
public class RequestGatewayStationManagementWS extends RequestGatewayWS {

    /** The request text of the last call sent. */
    public String stringRequest;

    public RequestGatewayStationManagementWS(Activity a) {
        super(a);
    }

    /**
     * A Context that is not an Activity reaches the base class as null.
     */
    public RequestGatewayStationManagementWS(Context context) {
        super(context instanceof Activity ? (Activity) context : null);
    }

    /**
     * Sends the call and records it. Returns 1 when a reply came, -1 when not.
     */
    public int sendRequestWSLog(Context ctx, String url, String wscode, String className, String token, String methodName) {
        // Records an empty request text, since no logText is given.
        return sendRequestWSLog1(ctx, url, wscode, className, token, methodName, "");
    }

    /**
     * As sendRequestWSLog; logText (the params worth keeping, e.g. "username:..,token:..") is
     * recorded as the call's request.
     */
    public int sendRequestWSLog1(Context ctx, String url, String wscode, String className, String token, String methodName, String logText) {
        // Set before sending, so the request text is kept even when no reply comes.
        stringRequest = createXMLRequest(wscode);
        // The start time is taken before the send and the end time after it, so the record spans
        // the network wait.
        String startTime = GetDateTime.getDate();
        int result = sendRequestWS(url, wscode);
        try {
            TransLog transLog = new TransLog();
            transLog.setToken(token);
            transLog.setStartTime(startTime);
            transLog.setEndTime(GetDateTime.getDate());
            transLog.setWsCode(wscode);
            transLog.setClassName(className);
            transLog.setMethodName(methodName);
            transLog.setRequest(logText);
            // A positive result means a reply came, so errorCode and message are read from it.
            // Otherwise the failure code itself is stored (-1 becomes "-1"), with an empty
            // response.
            if (result > 0) {
                transLog.setResponse(getResultXML());
                transLog.setErrorCode(getErrorCode());
                transLog.setMessage(getMessageCode());
            } else {
                transLog.setResponse("");
                transLog.setErrorCode(String.valueOf(result));
                transLog.setMessage("no reply");
            }
            transLog.setOsSystem("Android " + Build.VERSION.RELEASE);
            transLog.setSignal(new ConnectionDetector(ctx).getNetworkType());
            new TransLogDB(ctx).insertLog(transLog);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return result;
    }

    /** Same as sendRequestWSLog1. */
    public int sendRequestWSLog2(Context ctx, String url, String wscode, String className, String token, String methodName, String logText) {
        return sendRequestWSLog1(ctx, url, wscode, className, token, methodName, logText);
    }

    /** The service's result: "0" = success. */
    public String getErrorCode() {
        return parseXMLToVal(getResultXML(), "errorCode");
    }

    /** The session token a login gives. */
    public String getToken() {
        return parseXMLToVal(getResultXML(), "token");
    }

    /** The user's roles as "<objectCode>A</objectCode><objectCode>B</objectCode>...", "" when none. */
    public String getUserRole() {
        String xml = getResultXML();
        StringBuilder roles = new StringBuilder();
        String startTag = "<objectCode>";
        String endTag = "</objectCode>";
        // Example: a reply "<r><objectCode>A</objectCode><objectCode>B</objectCode></r>" copies
        // each tag pair whole, giving "<objectCode>A</objectCode><objectCode>B</objectCode>". A
        // null or tagless reply skips the loop and gives "".
        int idxStart = xml == null ? -1 : xml.indexOf(startTag);
        while (idxStart > -1) {
            int idxEnd = xml.indexOf(endTag, idxStart);
            // An opening tag with no closing tag ends the scan; the roles found before it are
            // kept.
            if (idxEnd < 0) {
                break;
            }
            roles.append(xml.substring(idxStart, idxEnd + endTag.length()));
            // Searching on from idxEnd moves past the role just copied, so no role is appended
            // twice.
            idxStart = xml.indexOf(startTag, idxEnd);
        }
        return roles.toString();
    }

    /** The text of the first <tag> of the reply, null when absent. */
    public String getTagVal(String tag) {
        return parseXMLToVal(getResultXML(), tag);
    }

    /** The JSON text of the reply's <jsonData>, null when absent. */
    public String getJSONDATA() {
        return parseXMLToVal(getResultXML(), "jsonData");
    }

    /**
     * The reply's items written as plain <tagName>...</tagName>, each mapped onto classType; a
     * raw list, so callers may take it as a list of their bean or of Object.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public ArrayList parseXMLToListObject(String tagName, Class classType) {
        // Routes the base class's list parsing to parseXMLToListObject2 for every caller of this
        // client.
        return parseXMLToListObject2(tagName, classType);
    }
}
