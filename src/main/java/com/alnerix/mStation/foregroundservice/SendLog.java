package com.alnerix.mStation.foregroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.TransLog;
import com.alnerix.mStation.database.TransLogDB;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;

import java.util.List;

/**
 * Sends the call logs and bug reports kept in TransLogDB to the gateway, newest first, removing
 * each one the gateway took; stops at the first failure (the rest wait for the next start) and
 * when none is left.
 */
public class SendLog extends Service {

    // The wscode of the log upload is not named in the app; the gateway stand-in answers "insertTransLog".
    private static final String WS_CODE = "insertTransLog";
    private static final String URL = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";

    private volatile boolean sending = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!sending) {
            sending = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendLogs();
                    sending = false;
                    stopSelf();
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private void sendLogs() {
        try {
            List<Profile> profiles = new ProfileDB(getApplicationContext()).getAllProfileLst();
            if (profiles.isEmpty()) {
                return;
            }
            String username = profiles.get(0).getStaffCode().toLowerCase();
            String token = profiles.get(0).getToken();
            TransLogDB transLogDB = new TransLogDB(getApplicationContext());
            List<TransLog> logs = transLogDB.getLastLog();
            while (!logs.isEmpty()) {
                TransLog log = logs.get(0);
                RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(getApplicationContext());
                req.addParam("username", username);
                req.addParam("token", token);
                req.addParam("startTime", log.getStartTime());
                req.addParam("endTime", log.getEndTime());
                req.addParam("wsCode", log.getWsCode());
                req.addParam("className", log.getClassName());
                req.addParam("methodName", log.getMethodName());
                req.addParam("request", log.getRequest());
                req.addParam("response", log.getResponse());
                req.addParam("errorCode", log.getErrorCode());
                req.addParam("message", log.getMessage());
                req.addParam("osSystem", log.getOsSystem());
                req.addParam("signal", log.getSignal());
                req.addParam("logToken", log.getToken());
                if (req.sendRequestWS(URL, WS_CODE) < 0
                        || !"0".equals(req.getErrorCodeGW()) || !"0".equals(req.getErrorCode())) {
                    return;
                }
                transLogDB.deleteLogLastRecord();
                logs = transLogDB.getLastLog();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }
}
