/*
 * Keeps running in the foreground and asks the fused location provider for high-accuracy fixes.
 * onStartCommand posts the notification and builds and connects the GoogleApiClient once;
 * onConnected then registers for updates, and onLocationChanged sends at most one fix per interval
 * through CallWSAsynTask, using the first stored profile's staff code and token. The stop action,
 * onDestroy and stopLocationUpdates tear the client down and set it to null, so a later start
 * builds a new one.
 */
package com.alnerix.mStation.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.common.Constant;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;

import java.util.List;

/**
 * Foreground service that follows the signed-in staff member's location and reports it to the
 * gateway (updateStaffLocation) every Constant.LOCATION_DELAY minutes, for staff position and
 * route tracking. Started after login; an intent with Constant.STOPFOREGROUND_ACTION stops it.
 */
public class LocationServices extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Channel id for the ongoing notification on API 26 and later; the same id is used on every
     * start.
     */
    private static final String CHANNEL_ID = "mStation_location";

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Wall-clock time of the last fix handed to the web call; 0 lets the first fix through.
     */
    private long lastSendTime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which is treated as a plain start.
        if (intent != null && Constant.STOPFOREGROUND_ACTION.equals(intent.getAction())) {
            stopLocationUpdates();
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Posted on every start, before the client check, so each start command promotes the
        // service to the foreground again.
        startForeground(Constant.NOTIFICATION_ID.FOREGROUND_SERVICE, createNotification());

        // Only the first start, or the first after a stop, builds and connects the client; later
        // starts only refresh the notification.
        if (mGoogleApiClient == null) {
            mLocationRequest = new LocationRequest();
            // Minutes to milliseconds: with a delay of 5 this is 5 * 60 * 1000 = 300000 ms, and
            // the fastest interval is set to the same value so fixes do not arrive more often.
            mLocationRequest.setInterval(Constant.LOCATION_DELAY * 60 * 1000);
            mLocationRequest.setFastestInterval(Constant.LOCATION_DELAY * 60 * 1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(com.google.android.gms.location.LocationServices.API).build();
            mGoogleApiClient.connect();
        }

        return START_STICKY;
    }

    private Notification createNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Constant.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // API 31 and later require a mutability flag on a PendingIntent; FLAG_UPDATE_CURRENT keeps
        // a single intent for request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // Notification channels exist from API 26; older versions build the notification without
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        return builder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.updating_location))
                .setSmallIcon(R.drawable.sub_icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A failure here, such as a SecurityException for a missing location permission, is only
        // logged, and the service keeps running without updates.
        try {
            com.google.android.gms.location.LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("LocationServices", e.toString());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        long now = System.currentTimeMillis();
        // Drops a null fix and any fix within one interval of the last send: with a 5-minute
        // delay, a fix 299000 ms after the previous send is skipped and one at 300000 ms goes out.
        if (location == null || now - lastSendTime < Constant.LOCATION_DELAY * 60 * 1000) {
            return;
        }

        List<Profile> lstProfile = new ProfileDB(getApplicationContext()).getAllProfileLst();
        // With no stored profile nothing is sent and lastSendTime is left as is, so the next fix
        // is tried again.
        if (!lstProfile.isEmpty()) {
            lastSendTime = now;
            // Parameters are passed in the order doInBackground reads them: lower-cased staff
            // code, token, latitude, longitude, the coordinates as Java's decimal text.
            new CallWSAsynTask().execute(lstProfile.get(0).getStaffCode().toLowerCase(),
                    lstProfile.get(0).getToken(),
                    "" + location.getLatitude(),
                    "" + location.getLongitude());
        }
    }

    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            // Removing updates needs a connected client; disconnecting and clearing the field
            // happen either way.
            if (mGoogleApiClient.isConnected()) {
                com.google.android.gms.location.LocationServices.FusedLocationApi
                        .removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is used only through start intents.
        return null;
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * A new task, and so a new request object, is made for each send, so parameters from
         * earlier sends are not carried over.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(null);

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 if anything throws, so onPostExecute logs nothing for a failed send.
            int result = 0;
            try {
                req.addParam("username", params[0]);
                req.addParam("token", params[1]);
                req.addParam("latitude", params[2]);
                req.addParam("longitude", params[3]);
                // wscode not in the tree: updateStaffLocation, after its siblings updateLocationForPOS / updateLocationAgent
                result = req.sendRequestWSLog(getApplicationContext(),
                        "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                        "updateStaffLocation", "LocationServices", params[1], "onLocationChanged");
            } catch (Exception e) {
                Log.e("LocationServices", e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a positive result logs the gateway and service error codes; the outcome never
            // touches lastSendTime, which was set before sending.
            if (result > 0) {
                Log.d("LocationServices", "updateStaffLocation: " + req.getErrorCodeGW() + "|" + req.getErrorCode());
            }
        }
    }
}
