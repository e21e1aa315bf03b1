/*
 * Asks the user to confirm their password before agent data synchronisation, fetches the staff
 * profile again from the gateway web service, and then opens SynchronizationAgentData.
 * initActivity connects a Google Play services location client. If the screen was started with a
 * SYNC_STATUS extra, it logs in again at once with the password held in SharedData; otherwise it
 * shows the password field for the sync button. startReLogin takes the staff code of the stored
 * profile, escapes both credentials, gets a location (waiting five seconds if none is known) and
 * runs LoginAsyncTask. The task's result either replaces the stored profile and moves on, shows an
 * error, sends the user to the PIN or login screen on an invalid token, or marks the last sync as
 * failed. A mocked location shows a blocking dialog whose only button closes the screen.
 */
package com.alnerix.mStation.agentManagement.synchrony;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.agentManagement.AgentSharedPreferenceUtil;
import com.alnerix.mStation.common.BaseActivity;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;

public class AgentDataPrepareSync extends BaseActivity implements  View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {
    private final String TAG = "SyncAgentData";
    private EditText editText_password;
    private Button btn_cancel, btn_sync;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private CheckBox checkBox_show_password;
    /**
     * Shared by the five-second location wait and LoginAsyncTask, each of which shows a new dialog
     * in this field; the wait dismisses its own dialog before the task's onPreExecute replaces it.
     */
    private ProgressDialog progressDialog;
    /**
     * Message for the task's progress dialog; startReLogin sets it before any task starts.
     */
    private String progressTitle = "";
    private TextView textView_password_notify;

    /**
     * A non-empty previousAction makes initActivity log in again straight away with the SharedData
     * password; null or "" leads to the password field instead.
     */
    public static void startActivity(Context mContext, String previousAction) {
        Intent intent = new Intent(mContext, AgentDataPrepareSync.class);
        if (previousAction != null) intent.putExtra("SYNC_STATUS", previousAction);
        mContext.startActivity(intent);
    }

    @Override
    public void initView() {
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_sync = (Button) findViewById(R.id.btn_sync);
        btn_sync.setOnClickListener(this);
        editText_password = (EditText) findViewById(R.id.editText_password);
        checkBox_show_password = (CheckBox) findViewById(R.id.checkBox_show_password);
        checkBox_show_password.setOnCheckedChangeListener(this);
        textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);
    }

    @Override
    public int getLayout() {
        return R.layout.synchronize;
    }

    @Override
    public void initActivity() {
        // The client and its location request are prepared before connect, because getLocation
        // reads the last location through this client; the connection callbacks are empty, so
        // nothing waits for the connection to finish.
        buildGoogleApiClient();
        createLocationRequest();
        mGoogleApiClient.connect();

        // mLastLocation is only set by getLocation, so on this first re-login it is still null and
        // startReLogin has to query the client, then wait five seconds if that also yields
        // nothing.
        if (getIntent()!=null){
            String syncStatus = getIntent().getStringExtra("SYNC_STATUS");
            if (syncStatus!=null && !syncStatus.equals("")){
                startReLogin(SharedData.getInstance().password);
            } else {
                editText_password.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel returns to MainActivity and closes this screen.
            case R.id.btn_cancel:
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
                break;
            case R.id.btn_sync:
                // Nothing happens unless checkInternetLocation, inherited from BaseActivity,
                // returns true.
                if (checkInternetLocation()) {
                    String password = editText_password.getText().toString();
                    // An empty password vibrates for 500 ms, shows the notice and focuses the
                    // field instead of calling the service; the text is not trimmed, so spaces
                    // count as a password.
                    if (password.length() > 0) {
                        hideSoftInput();
                        textView_password_notify.setVisibility(View.GONE);
                        startReLogin(password);
                    } else {
                        Vibrator v1 = (Vibrator) mActivity
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        v1.vibrate(500);
                        textView_password_notify.setVisibility(View.VISIBLE);
                        editText_password.requestFocus();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkBox_show_password.setText(getString(R.string.hide_password));
            editText_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText_password.setSelection(editText_password.length());
        } else {
            checkBox_show_password.setText(getString(R.string.show_password));
            editText_password.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText_password.setSelection(editText_password.length());
        }
    }

    /**
     * Takes the username, password, latitude and longitude in that order. doInBackground returns
     * the request's result code, and onPostExecute reads the response from the same reqStation, so
     * each instance serves exactly one request.
     */
    private class LoginAsyncTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS reqStation;

        public LoginAsyncTask() {
            reqStation = new RequestGatewayStationManagementWS(mActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DebugLog.d(TAG, "LoginAsyncTask:onPreExecute");
            progressDialog = ProgressDialog.show(mActivity, "", progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // If addParam or the request throws, the empty catch keeps -1 as the result, and
            // onPostExecute takes the system-error branch.
            int result = -1;
            try {
                reqStation.addParam("username", params[0]);
                reqStation.addParam("password", params[1]);
                reqStation.addParam("latitude", params[2]);
                reqStation.addParam("longitude", params[3]);

                String function = "getUserInfoByUserName";
                String wsUrl = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";

                //nhan response
                result = reqStation.sendRequestWSLog(getApplicationContext(),wsUrl, function, TAG, "", "onCreate");
            } catch (Exception ex) {
            }
            DebugLog.d(TAG, "LoginAsyncTask:doInBackground login result = "+result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Response codes are read only for a positive result; success needs both the
                // gateway error code and the service error code to be "0".
                if (result > 0) {
                    String errrCodeGw = reqStation.getErrorCodeGW();
                    String errorCode = reqStation.getErrorCode();
                    String messageCode = reqStation.getMessageCode();
                    GetServiceString getServiceString = new GetServiceString();
                    // Localized text for the service's messageCode, shown by the empty-staff and
                    // system-error dialogs.
                    String message = getServiceString.getMessage(mActivity, messageCode);
                    String token = reqStation.getToken();
                    if (errrCodeGw.equals("0") && errorCode.equals("0")) {
                        ArrayList<Staff> mList;
                        // Only the first staff entry is used; an empty list keeps the user on this
                        // screen with the password field and the service message.
                        mList = reqStation.parseXMLToListObject("staff", Staff.class);
                        progressDialog.dismiss();
                        if (!mList.isEmpty()) {
                            Profile pro = new Profile();
                            pro.setDistrict(mList.get(0).getDistrict());
                            pro.setName(mList.get(0).getName());
                            pro.setProvince(mList.get(0).getProvince());
                            pro.setShop(String.valueOf(mList.get(0).getShop()));
                            pro.setShopCode(mList.get(0).getShopCode());
                            pro.setShopId(String.valueOf(mList.get(0).getShopId()));
                            Integer shopType = mList.get(0).getShopType();
                            if (shopType == -1) {
                                pro.setShopType(String.valueOf(mList.get(0).getShopType()));
                            } else {
                                pro.setShopType(String.valueOf(mList.get(0).getShopType()));
                            }
                            pro.setStaffCode(mList.get(0).getStaffCode());
                            pro.setStaffId(String.valueOf(mList.get(0).getStaffId()));
                            pro.setTel(mList.get(0).getTel());
                            pro.setToken(token);

                            // Stored profiles are deleted before the new one is added, so the
                            // fresh profile and its new token replace any earlier profile before
                            // SynchronizationAgentData starts.
                            ProfileDB db = new ProfileDB(mActivity);
                            db.deleteAllAccount();
                            db.addProfile(pro);

                            DebugLog.d(TAG, "LoginAsyncTask:onPostExecute");
                            Intent intent = new Intent(mActivity, SynchronizationAgentData.class);
                            startActivity(intent);
                            finish();
                        } else {
                            editText_password.setVisibility(View.VISIBLE);
                            new MessageDailog(mActivity, message).show();
                        }
                    } else {
                        // A service-level failure vibrates for 500 ms. An invalid token goes to
                        // checkTimeout, a system error shows the service message, and any other
                        // code is reported as a wrong user or password.
                        progressDialog.dismiss();
                        Vibrator v2 = (Vibrator) mActivity
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        v2.vibrate(500);
                        if (messageCode.equals("err.invalid.token")) {
                            checkTimeout();
                        } else if (messageCode.equals("err.system.error")) {
                            new MessageDailog(mActivity, message).show();
                        } else {
                            editText_password.setVisibility(View.VISIBLE);
                            new MessageDailog(mActivity, getString(R.string.invalid_user_password)).show();
                        }
                    }
                } else {
                    // system error.
                    progressDialog.dismiss();
                    // A non-positive result sets the stored last-sync status to FAIL and clears
                    // the last sync day and the change flag before warning that the data may be
                    // corrupted.
                    editText_password.setVisibility(View.VISIBLE);
                    AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_LAST_SYNC_STATUS","FAIL");
                    AgentSharedPreferenceUtil.setStringPreference(mActivity,"KEY_LAST_SYNC_DAY","");
                    AgentSharedPreferenceUtil.setStringPreference(mActivity,"KEY_CHANGE_ON_ACCOUNT","");
                    new MessageDailog(mActivity, getString(R.string.confirm_data_corrupted)).show();
                }
            } catch (Exception e) {
                Log.e("error: ",e.toString());
            }
        }
    }

    /**
     * Does nothing when no profile is stored; otherwise the login name is the first stored
     * profile's staff code in lower case, so it depends on a profile saved by an earlier login.
     */
    private void startReLogin(String password) {
        ProfileDB pro = new ProfileDB(mActivity);
        if (!pro.getAllProfileLst().isEmpty()) {
            String username = pro.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            progressTitle = getString(R.string.confirming);
            DebugLog.d(TAG, "username: " +username);
            // Both credentials have &, double quote, < and > replaced by entities. & is replaced
            // first so the ampersands added by later replacements are not escaped again; for
            // example, a&b<c becomes a&amp;b&lsaquo;c.
            final String username01 = username.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lsaquo;").replaceAll(">", "&rsaquo;");
            final String password01 = password.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lsaquo;").replaceAll(">", "&rsaquo;");
            DebugLog.d(TAG, "username: " +username01);
            // Uses the cached fix first, then a fresh getLocation; only when both are null does it
            // show a location dialog and try again after 5000 ms.
            Location mLap = mLastLocation;
            if (mLap == null) mLap = getLocation();
            if (mLap != null) {
                new LoginAsyncTask().execute(username01, password01, mLap.getLatitude() + "", mLap.getLongitude() + "");
            } else {
                try {
                    String title = getString(R.string.get_user_location);
                    progressDialog = ProgressDialog.show(mActivity, "", title);
                    progressDialog.setCancelable(false);
                    // After the wait it asks once more; with still no fix it logs in with latitude
                    // and longitude "0", so this branch always goes on to log in.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Location mlap = getLocation();
                            if (mlap != null) {
                                new LoginAsyncTask().execute(username01, password01, mlap.getLatitude() + "", mlap.getLongitude() + "");
                            } else {
                                new LoginAsyncTask().execute(username01, password01, "0", "0");
                            }
                        }
                    }, 5000);
                } catch (Exception e) {
                    progressDialog.dismiss();
                    showMessage(e.toString());
                }
            }
        }
    }

    /**
     * The connection callbacks do nothing; the location is read only on demand through
     * getLocation.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for high-accuracy fixes about every 20 s and accepts them as often as every 5 s.
        mLocationRequest.setInterval(20000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Each call rebuilds the request and registers for updates, which go to the empty
     * onLocationChanged. It then returns the client's last known location after the mock check. It
     * returns null when there is no location or when the client throws, for example while it is
     * not yet connected.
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
        } catch (Exception e) {
            return null;
        }
    }

    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    public void checkMockLocation(Location location) {
        if (null != location) {
            boolean isMock;
            // From API 18 each location reports whether it is mocked; older versions read the
            // global mock-location setting, where any value other than "0" counts as mocked.
            if (Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(getContentResolver(), "mock_location").equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            // A mocked location shows a non-cancelable dialog whose only button finishes this
            // activity, and the event is recorded through SaveBugLog.
            if (isMock) {
                final Dialog dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
                btnSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show();
                new SaveBugLog().logBugForHackLocation(mActivity, "Synchronize", "checkMockLocation","hack location");
            }

        }
    }

    /**
     * Handles an invalid token. A stored PIN, decrypted when it is not empty, sends the user to
     * the PIN screen; otherwise they go to Login. This screen finishes either way, and a failure
     * while reading the PIN is only logged.
     */
    public void checkTimeout() {
        try {
            AccountDB acc = new AccountDB(mActivity);
            String myP = acc.getPin();
            if (!myP.equals("")) {
                myP = PassTranformer.decrypt(myP);
            }

            if (!myP.equals("")) {
                Intent i = new Intent(mActivity, Pin.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(mActivity, Login.class);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    public void showMessage(String message) {
        Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
        toast.show();
    }

}
