/*
 * Lets the staff member whose account is already stored on the device confirm their username and
 * password against the gateway web service, then go on to set a PIN or open the main screen.
 * Before a request is sent, GPS and network availability are checked, and a location fix is taken
 * from the fused location client connected in onStart. The fix is kept in mLastLocation, which the
 * location callbacks update. The request runs in CallWSAsynTask. On success it replaces the stored
 * profile and token, clears competitor and signboard data when the shop type or shop id has
 * changed, and then shows the PIN prompt. The progressDialog field is shared between login, the
 * task and checkLevel; whichever path is running dismisses it.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.SignboarDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.CheckSyncronizeChangeWriteFile;
import com.alnerix.mStation.utility.CheckSyncronizeSalePointChangeWriteFile;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.SyncronizeSalePointWriteFile;
import com.alnerix.mStation.utility.SyncronizeWriteFile;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;

import java.util.ArrayList;
import java.util.Arrays;

public class ForgottenPassword extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    
    /**
     * Static activity reference that is handed to the web service request built by each
     * CallWSAsynTask.
     */
    public static Activity act;
    private EditText editText_username, editText_password;
    private TextView textView_username_notify, textView_password_notify;
    private Button btn_cancel, btn_reset;
    private CheckBox checkBox_show_password;
    /**
     * Shared waiting dialog: login shows it while waiting for a fix, onPreExecute replaces it, and
     * checkLevel and onPostExecute dismiss it.
     */
    private ProgressDialog progressDialog;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Latest known fix, written by onConnected, onLocationChanged and getLocation and read by
     * login; it stays null until a fix arrives.
     */
    private Location mLastLocation;
    ConnectionDetector cd;
    /**
     * Result of the last connectivity check, refreshed by internet_Detection and by the task's
     * failure branch.
     */
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgotten_password_dailog);
        cd = new ConnectionDetector(getApplicationContext());
        // The client and request are prepared here; onStart connects the client, and onConnected
        // then starts the updates.
        buildGoogleApiClient();
        createLocationRequest();

        editText_username = (EditText) findViewById(R.id.editText_username);
        editText_password = (EditText) findViewById(R.id.editText_password);
        textView_username_notify = (TextView) findViewById(R.id.textView_username_notify);
        textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);
        checkBox_show_password = (CheckBox) findViewById(R.id.checkBox_show_password);
        checkBox_show_password.setOnCheckedChangeListener(this);

        // The return value is ignored here; the call only shows the GPS or internet dialog early
        // when one is needed.
        checkInternetLocation();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkBox_show_password.setText(getString(R.string.hide_password));
            // no input class set, so the text is shown in plain form
            editText_password.setInputType(128);
            // Changing the input type can move the cursor, so it is put back after the last
            // character.
            editText_password.setSelection(editText_password.length());
        } else {
            checkBox_show_password.setText(getString(R.string.show_password));
            // Text class plus the password variation masks the characters again.
            editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText_password.setSelection(editText_password.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_reset:
                // The reset goes ahead only when GPS is on and the network is reachable; otherwise
                // the check has already shown its dialog.
                if (checkInternetLocation()) {
                // Lower-casing makes the match against the stored staff code case-insensitive, and
                // the lower-cased name is also what gets sent.
                String username = editText_username.getText().toString().toLowerCase();
                String password = editText_password.getText().toString();
                // Only the first empty field is flagged and focused; the notify views are not
                // hidden again here once they are shown.
                if (username.equals("")) {
                    textView_username_notify.setVisibility(View.VISIBLE);
                    editText_username.requestFocus();
                } else if (password.equals("")) {
                    textView_password_notify.setVisibility(View.VISIBLE);
                    editText_password.requestFocus();
                } else {
                    ProfileDB db = new ProfileDB(getApplicationContext());
                    ArrayList<Profile> list = db.getAllProfileLst();
                    // Expects at least one stored profile; the first one is the account this reset
                    // is checked against.
                    Profile profile = list.get(0);

                    // Only the staff code already stored on the device may proceed; any other name
                    // gets a mismatch dialog and no request is sent.
                    if (username.equals(profile.getStaffCode().toLowerCase())) {
                        login(username, password);
                    } else {
                        new MessageDailog(this, getString(R.string.username_not_match)).show();
                    }
                }
                }
                break;
        }
    }

    public void login(String username, String password) {
        // Ampersands are replaced first, so the entities added afterwards are not escaped again:
        // "a<b&c" becomes "a<b&amp;c" and then "a&lsaquo;b&amp;c".
        final String tempUsername = username.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lsaquo;").replaceAll(">", "&rsaquo;");
        final String tempPassword = password.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lsaquo;").replaceAll(">", "&rsaquo;");
        // The escaped password is kept in the shared singleton for later screens.
        SharedData.getInstance().password = tempPassword;

        // Three tiers are tried in order: the cached fix, a fresh read from getLocation, and then
        // a five-second wait followed by one more read.
        if (mLastLocation != null) {
            new CallWSAsynTask().execute("1", tempUsername, tempPassword, mLastLocation.getLatitude() + "", mLastLocation.getLongitude() + "");
        } else {
            Location location = getLocation();
            if (location != null) {
                new CallWSAsynTask().execute("1", tempUsername, tempPassword, location.getLatitude() + "", location.getLongitude() + "");
            } else {
                try {
                    progressDialog = ProgressDialog.show(ForgottenPassword.this, "", getString(R.string.get_user_location));
                    progressDialog.setCancelable(false);
                    // The delayed runnable runs on the main thread after 5000 ms, so the dialog
                    // blocks input while the client may deliver a fix.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Location location = getLocation();
                            if (location != null) {
                                new CallWSAsynTask().execute("1", tempUsername, tempPassword, location.getLatitude() + "", location.getLongitude() + "");
                            } else {
                                // Without any fix the login is still sent, with "0" and "0" as the
                                // coordinates.
                                new CallWSAsynTask().execute("1", tempUsername, tempPassword, "0", "0");
                            }
                        }
                    }, 5000);
                }catch (Exception ex){
                    progressDialog.dismiss();
                    showMessage(ex.toString());
                }
            }
        }
    }

    /**
     * Because of the nested ifs, internet is checked and its dialog shown only when GPS is already
     * on; otherwise the result is false.
     */
    public boolean checkInternetLocation() {
        if (location_Detection()) {
            if (internet_Detection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the GPS provider is enabled. Otherwise it shows a non-cancelable
     * dialog and returns false at once, without waiting for the user.
     */
    public boolean location_Detection() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
        boolean statusOfGPS = false;
        try {
            // If the query throws, statusOfGPS stays false and GPS is treated as off.
            statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        boolean enabled = false;
        if (!statusOfGPS) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            final Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the system location settings; the check is not run again on its own
                    // when the user returns.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

            });

            final Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skipping dismisses the dialog and re-runs the check, so the dialog comes
                    // back for as long as GPS stays off.
                    location_Detection();
                }

            });

            dialog.show();
        } else {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Returns true only when connected; any other path, including an exception, falls through to
     * false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                final Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The setup button re-checks immediately and shows the dialog again if the
                        // device is still offline.
                        internet_Detection();
                    }

                });

                final Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Skip closes this activity and every activity below it in the same task.
                        finishAffinity();
                    }

                });

                dialog.show();
            }
        } catch (Exception err) {
            Log.e("error: ", err.toString());
        }
        return false;
    }

    /**
     * Dismisses the progress dialog, then resets local data when the shop type or shop id differs.
     * With no stored profile both old values are "", so a returned type "2" counts as changed and
     * triggers the reset.
     */
    public void checkLevel(String oldLevel, String newLevel, String oldStationId, String newStationId) {
        progressDialog.dismiss();
        // Uses the non-short-circuit |, but both sides are plain equals calls, so the result is
        // the same as with ||.
        if (oldLevel.equals(newLevel) == false | oldStationId.equals(newStationId) == false) {
            //reset Service
            new CheckSyncronizeChangeWriteFile().writeToFile(getApplicationContext(), "");
            new CheckSyncronizeSalePointChangeWriteFile().writeToFile(getApplicationContext(), "");

            //Xóa dữ liệu hiện tại
            CompetitorDB db = new CompetitorDB(getApplicationContext());
            db.deleteAllDate();
            db.deleteAllAccount();

            //Xóa dữ liệu hiện tại
            SignboarDB db2 = new SignboarDB(getApplicationContext());
            db2.deleteAllDate();
            db2.deleteAllAccount();

            // After the tables are wiped, both sync marker files are set to "sync_success".
            new SyncronizeWriteFile().writeToFile(getApplicationContext(), "sync_success");
            new SyncronizeSalePointWriteFile().writeToFile(getApplicationContext(), "sync_success");
        }
    }

    public void showMessage(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Non-cancelable choice shown after a successful check. Both buttons finish this activity and
     * dismiss the dialog.
     */
    public void showConfirmResetPinDialog() {
        final Dialog dialog = new Dialog(ForgottenPassword.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_reset_pin);

        final Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
        btn_setup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Pin.class);
                i.putExtra("activate pin", "activate pin");
                // The raw field text is passed here, not the escaped values that were sent to the
                // server.
                i.putExtra("USERNAME", editText_username.getText().toString());
                i.putExtra("PASSWORD", editText_password.getText().toString());
                startActivity(i);
                finish();
                dialog.dismiss();
            }

        });

        final Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Takes the job type, username, password, latitude and longitude as strings. A positive result
     * means the request returned, and the outcome is then read from req.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * One request object per task; onPostExecute reads the response from the same instance
         * that doInBackground filled.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // Only job "1" is handled; any other value yields a non-positive result, which
            // onPostExecute reports as a failure.
            final int jobType = Integer.parseInt(params[0]);
            switch (jobType) {
                case 1: //Login

                    try {
                        req.addParam("username", params[1]);
                        req.addParam("password", params[2]);
                        req.addParam("latitude", params[3]);
                        req.addParam("longitude", params[4]);

                        final int rs = req.sendRequestWSLog(ForgottenPassword.this, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getUserInfoByUserName", this.getClass().getSimpleName(), "", "Login");
                        // With jobType 1 the result equals rs, so rs = 1 gives 1 and the success
                        // path. An exception leaves 0, which is treated as a connection failure.
                        result = rs * jobType;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    result = jobType * -1;
                    break;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and replaces any earlier progressDialog.
            progressDialog = ProgressDialog.show(ForgottenPassword.this, "", getString(R.string.confirming));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result > 0) {
                final String errorCodeGW = req.getErrorCodeGW();
                final String errorCode = req.getErrorCode();
                final String token = req.getToken();
                final String messageCode = req.getMessageCode();
                final String message = new GetServiceString().getMessage(getApplicationContext(), messageCode);

                // Success requires both the gateway code and the service code to be "0"; a null in
                // either one goes to the error branch.
                if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                    //Save Data
                    ArrayList<Object> lstObject = req.parseXMLToListObject("staff", Staff.class);

                    String userRole = req.getUserRole();
                    // "<objectCode>A</objectCode><objectCode>B</objectCode>" becomes "A;B;", and
                    // split then gives ["A", "B"] because trailing empty strings are dropped.
                    userRole = userRole.replaceAll("<objectCode>", "").replaceAll("</objectCode>", ";");
                    String[] arrayUserRole = userRole.split(";");

                    SharedData.getInstance().lstUserRole = Arrays.asList(arrayUserRole);

                    AccountDB accountDB = new AccountDB(getApplicationContext());
                    // The account table is cleared on every successful response, before the
                    // profile is rebuilt.
                    accountDB.deleteAllAccount();

                    if (!lstObject.isEmpty()) {
                        progressDialog.dismiss();
                        // Only the first staff entry is used to build the new profile.
                        Profile p = new Profile();
                        p.setDistrict(((Staff) lstObject.get(0)).getDistrict());
                        p.setName(((Staff) lstObject.get(0)).getName());
                        p.setProvince(((Staff) lstObject.get(0)).getProvince());
                        p.setShop(String.valueOf(((Staff) lstObject.get(0)).getShop()));
                        p.setShopCode(((Staff) lstObject.get(0)).getShopCode());
                        p.setShopId(String.valueOf(((Staff) lstObject.get(0)).getShopId()));
                        p.setShopType(String.valueOf(((Staff) lstObject.get(0)).getShopType()));
                        p.setStaffCode(((Staff) lstObject.get(0)).getStaffCode());
                        p.setStaffId(String.valueOf(((Staff) lstObject.get(0)).getStaffId()));
                        p.setTel(((Staff) lstObject.get(0)).getTel());
                        p.setToken(token);

                        ProfileDB db = new ProfileDB(getApplicationContext());
                        ProfileDB db1 = new ProfileDB(getApplicationContext());
                        // The token is updated on the existing row, and p also carries it when the
                        // row is re-added below.
                        db1.updateToken(token);

                        String rtnLevel = String.valueOf(((Staff) lstObject.get(0)).getShopType());
                        String rtnStationId = String.valueOf(((Staff) lstObject.get(0)).getShopId());
                        String oldLevel = "";
                        String oldStationId = "";
                        // Old values are read before the table is cleared. An empty table leaves
                        // them as "", which checkLevel treats as a change.
                        if (!db.getAllProfileLst().isEmpty()) {
                            oldLevel = db.getAllProfileLst().get(0).getShopType();
                            oldStationId = db.getAllProfileLst().get(0).getShopId();
                        }

                        // The order matters: compare first, then delete and add. Adding first
                        // would compare the new values with themselves and never reset.
                        checkLevel(oldLevel, rtnLevel, oldStationId, rtnStationId);
                        db.deleteAllAccount();
                        db.addProfile(p);
                    }
                    // Reached for every successful response, including one with no staff entry.
                    showConfirmResetPinDialog();
                } else {
                    progressDialog.dismiss();
                    // A missing code means no usable response was parsed, so the user sees a
                    // connection-refused message.
                    if (errorCodeGW == null | errorCode == null) {
                        new MessageDailog(ForgottenPassword.this, getString(R.string.connection_refused)).show();
                    } else {
                        // A system error shows the text mapped from the message code; every other
                        // code gets the generic invalid user/password text, plus a 500 ms
                        // vibration.
                        if (messageCode.equals("err.system.error")) {
                            new MessageDailog(ForgottenPassword.this, message).show();
                        } else {
                            new MessageDailog(ForgottenPassword.this, getString(R.string.invalid_user_password)).show();
                        }
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                    }
                }
            } else {
                progressDialog.dismiss();
                // Connectivity is checked again to choose between a network-failure message and a
                // server-refusal message.
                isInternetPresent = cd.isConnectingToInternet();
                String message = "";
                if (!isInternetPresent) {
                    message = getString(R.string.internet_connection_failed);
                } else {
                    message = getString(R.string.request_denied_from_server);
                }
                new MessageDailog(ForgottenPassword.this, message).show();
            }
        }
    }

    /**
     * Connecting here and disconnecting in onStop ties the location client to the visible lifetime
     * of the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Registers this activity as both the connection and failure callback and as the user of the
     * fused location API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        try {
            // Updates go to onLocationChanged. Any exception, such as the client not yet being
            // connected, is logged and no updates are requested.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates are requested about every 20 s and accepted no more often than every 5 s, at
        // high accuracy.
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Gets the most recent location currently available, which may be null
        // when a location is not available.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Starts the periodic updates only after the connection exists, since requesting them
        // needs a connected client.
        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the cached fix; only a non-null fix is checked for mocking.
        mLastLocation = location;
        if (location != null) {
            checkMockLocation(location);
        }
    }

    /**
     * Rebuilds the request, registers for updates again and reads the last fix. It updates
     * mLastLocation as a side effect and returns null on any exception.
     */
    public Location getLocation() {
        try {
            createLocationRequest();
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
            return mLastLocation;
        } catch (Exception ex) {
            return null;
        }
    }

    public void checkMockLocation(Location location) {
        if (location != null) {
            boolean isMock = false;
            // API 18 and later flag each location itself; older devices use the global setting,
            // where "0" means mock locations are off.
            if (Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                String mockLocation = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION);
                isMock = !mockLocation.equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            // Each mocked fix opens a new non-cancelable dialog whose only button closes this
            // screen, and writes a log entry.
            if (isMock) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                final Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });

                dialog.show();

                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugForHackLocation(ForgottenPassword.this, "ForgottenPassword", "checkMockLocation", "hack location");
            }
        }
    }

    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }
}
