/*
 * Each public method fixes a category code and passes its arguments to saveLog. saveLog builds a
 * TransLog stamped with the current time, the token of the first stored profile, the Android
 * release and the network type, then inserts it through TransLogDB. Any exception while reading
 * the profile, building the row or inserting it is caught and only written to Logcat, so it never
 * reaches the caller and the lost entry goes unnoticed.
 */
package com.alnerix.mStation.foregroundservice;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.TransLog;
import com.alnerix.mStation.database.TransLogDB;
import com.alnerix.mStation.utility.GetDateTime;

import java.util.List;

/**
 * Records a bug report as a TransLog row (sent later by SendLog): an exception caught in the code
 * ("Debug"), a user's doing such as a check-in too far from the sale point ("error_by_user"), or
 * the phone's, such as a mock location ("error_by_phone").
 */
public class SaveBugLog {

    public void logBugByException(Context context, String className, String methodName, String text) {
        saveLog(context, "Debug", className, methodName, text);
    }

    public void logBugByUser(Context context, String className, String methodName, String text) {
        saveLog(context, "error_by_user", className, methodName, text);
    }

    public void logBugByPhone(Context context, String className, String methodName, String text) {
        saveLog(context, "error_by_phone", className, methodName, text);
    }

    /**
     * Uses the same "error_by_phone" code as logBugByPhone, so rows from the two share a code and
     * differ only in the method name and text passed in.
     */
    public void logBugForHackLocation(Context context, String className, String methodName, String text) {
        saveLog(context, "error_by_phone", className, methodName, text);
    }

    private void saveLog(Context context, String wsCode, String className, String methodName, String text) {
        try {
            // Starts as an empty string, so a bug can still be logged when no profile row exists
            // yet.
            String token = "";
            List<Profile> profiles = new ProfileDB(context).getAllProfileLst();
            if (!profiles.isEmpty()) {
                token = profiles.get(0).getToken();
            }
            // One timestamp serves as both start and end, because a bug report records a single
            // moment rather than a call with a duration.
            String time = GetDateTime.getDate();
            TransLog transLog = new TransLog();
            transLog.setToken(token);
            transLog.setStartTime(time);
            transLog.setEndTime(time);
            transLog.setWsCode(wsCode);
            transLog.setClassName(className);
            transLog.setMethodName(methodName);
            // Request and response are set to empty strings rather than left null, and errorCode
            // repeats the category code.
            transLog.setRequest("");
            transLog.setResponse("");
            transLog.setErrorCode(wsCode);
            transLog.setMessage(text);
            transLog.setOsSystem("Android " + Build.VERSION.RELEASE);
            transLog.setSignal(new ConnectionDetector(context).getNetworkType());
            new TransLogDB(context).insertLog(transLog);
        } catch (Exception e) {
            // Caught here so that a failure while logging cannot itself crash the caller.
            Log.e("error: ", e.toString());
        }
    }
}
