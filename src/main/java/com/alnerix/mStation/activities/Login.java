/*
 * Runs the sign-in screen: it chooses the display language, checks location permission, checks
 * that GPS and network are on, and sends the typed credentials with the device's coordinates to a
 * SOAP gateway on a background task. Startup is gated by the permission result, and the same setup
 * runs either in onCreate or later in onRequestPermissionsResult. A Google API client, connected
 * in onStart, feeds mLastLocation, which login() reads or waits for. On a successful reply,
 * onPostExecute saves the staff profile and clears offline data when the user or shop changed. It
 * then routes to an update prompt, a PIN setup dialog, or MainActivity.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.GCM.GCMRegistrationIntentService;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.RuntimePermissionLocation;
import com.alnerix.mStation.agentManagement.AgentSharedPreferenceUtil;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.SignboarDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.CheckSyncronizeChangeWriteFile;
import com.alnerix.mStation.utility.CheckSyncronizeSalePointChangeWriteFile;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.LastLogRecord;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.PinWriteFile;
import com.alnerix.mStation.utility.RememberUserWriteFile;
import com.alnerix.mStation.utility.SetupLanguage;
import com.alnerix.mStation.utility.ShowroomSharedPreferenceUtil;
import com.alnerix.mStation.utility.SyncronizeSalePointWriteFile;
import com.alnerix.mStation.utility.SyncronizeWriteFile;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Acts as its own click, checked-change, Play services connection and fused location listener, so
 * one instance receives button taps, radio and checkbox changes, client connection events and
 * location fixes.
 */
public class Login extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static handle to the latest Login instance, set in onCreate; the permission dialog and the
     * web-service request object are built from it rather than from this.
     */
    public static Activity act;
    private EditText editText_username;
    private EditText editText_password;
    private TextView textView_username_notify;
    private TextView textView_password_notify;
    private CheckBox checkBox_show_password;
    private Button btn_login;
    private RadioButton radio_en;
    private RadioButton radio_kh;
    private TextView btn_another_user;
    private ProgressDialog progressDialog;
    ConnectionDetector cd;
    /**
     * Last result of the connectivity check; both internet_Detection and the failure branch of
     * onPostExecute overwrite it.
     */
    Boolean isInternetPresent = false;
    /**
     * Shared by the GPS dialog and the internet dialog, so only one of them is on screen at a
     * time; each dialog's buttons reset it before dismissing.
     */
    boolean isOnDailog = false;
    /**
     * Upper bound in UTF-8 bytes, not characters, for the trimmed username and password;
     * three-byte Khmer characters reach it at 334 characters.
     */
    int MAX_LENGTH = 1000;
    boolean getLocation = false;
    private Location mLastLocation;
    /**
     * Set on the first login attempt that finds no location. Nothing here resets it, so later
     * attempts without a fix send coordinates "0","0" at once instead of waiting again.
     */
    private boolean gettingLocation = false;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Stays false until setupRadio has ticked the saved language, so that programmatic tick does
     * not save the language and restart the activity.
     */
    boolean isCheckRadio = false;

    /**
     * Request code passed with the Play services error dialog in checkGooglePlayServices.
     */
    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;


    /**
     * True when RuntimePermissionLocation reports that the needed permissions are granted; it
     * decides whether onCreate builds the screen or asks for permission.
     */
    private boolean flagPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The locale must be applied before setContentView, so that the layout's strings come from
        // the saved language's resources.
        setupLanguage();

        setContentView(R.layout.login);

        cd = new ConnectionDetector(getApplicationContext());
        // Published before anything else reads it, because the permission request below and
        // CallWSAsynTask both use Login.act.
        act = this;

        // check if permissions are enabled
        flagPermission = RuntimePermissionLocation.CheckingPermissionIsEnabledOrNot(this);

        // Without permission, none of the views are bound and no client is built;
        // onRequestPermissionsResult repeats this same setup once the user answers.
        if(flagPermission)
        {
            // Registers the GCM receiver first, because onDestroy unregisters
            // mRegistrationBroadcastReceiver unconditionally.
            createGCMRequest();
            // The API client and location request exist only when Play services is usable;
            // otherwise mGoogleApiClient stays null and onStart and onStop skip it.
            if (checkGooglePlayServices()) {
                buildGoogleApiClient();
                createLocationRequest();
            }

            // Can start the Pin screen and finish this one, but finish() does not return from
            // onCreate, so the view binding below still runs.
            checkDisplay();

            editText_username = (EditText) findViewById(R.id.editText_username);
            editText_username.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText_password = (EditText) findViewById(R.id.editText_password);
            checkBox_show_password = (CheckBox) findViewById(R.id.checkBox_show_password);
            checkBox_show_password.setOnCheckedChangeListener(this);
            btn_login = (Button) findViewById(R.id.btn_login);
            btn_login.setOnClickListener(this);
            btn_another_user = (TextView) findViewById(R.id.btn_another_user);
            btn_another_user.setOnClickListener(this);
            textView_username_notify = (TextView) findViewById(R.id.textView_username_notify);
            textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);
            radio_kh = (RadioButton) findViewById(R.id.radio_kh);
            radio_en = (RadioButton) findViewById(R.id.radio_en);
            radio_kh.setOnCheckedChangeListener(this);
            radio_en.setOnCheckedChangeListener(this);

            // A non-empty remembered username locks the username field and offers the "another
            // user" link that unlocks it; an empty one hides the link.
            String remembered_username = new RememberUserWriteFile().readFromFile(getApplicationContext());
            if (!remembered_username.equals("")) {
                editText_username.setText(remembered_username);
                editText_username.setEnabled(false);
                editText_password.requestFocus();
                btn_another_user.setVisibility(View.VISIBLE);
            } else {
                btn_another_user.setVisibility(View.GONE);
            }

            // Empties the station, point-of-sale and report search lists held in the shared
            // singleton, so no earlier session's results carry over.
            SharedData.getInstance().station_search.clear();
            SharedData.getInstance().pos_search.clear();
            SharedData.getInstance().report_search.clear();

            // Runs last, after the radio listeners are attached, and relies on isCheckRadio still
            // being false so the saved language is only displayed and not re-applied.
            setupRadio();
        }
        else
        {
            // Asks for the permissions; the answer comes back through onRequestPermissionsResult.
            RuntimePermissionLocation.requestReadAndPermission(Login.act);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Only request code 6 is handled; results for any other code are ignored.
        if (requestCode == 6)
        {
            // Rechecks the real permission state instead of reading grantResults, so a partial
            // grant still counts as denied.
            flagPermission = RuntimePermissionLocation.CheckingPermissionIsEnabledOrNot(act);
            // Checking whether user granted the permission or not.
            if (!flagPermission) {
                // A denial shows a non-cancellable dialog whose only button closes this activity,
                // so the screen cannot be used without the permissions.
                final Dialog dialog = new Dialog(act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.common_dialog);
                TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
                tvDialogTitle.setText(R.string.notification);
                TextView tvDialogContent = (TextView) dialog.findViewById(R.id.tvDialogContent);
                tvDialogContent.setText("Please allow permission camera!");

                Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
                btnLeft.setText(act.getString(R.string.ok));
                Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
                btnRight.setVisibility(View.GONE);
                btnRight.setText(act.getString(R.string.Yes));
                dialog.findViewById(R.id.btnView).setVisibility(View.VISIBLE);
                dialog.setCancelable(false);
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                            finish();
                        }

                    }
                });
                dialog.show();
            }
            else
            {
                // Same setup sequence as the granted branch of onCreate; the two copies must
                // change together.
                createGCMRequest();
                if (checkGooglePlayServices()) {
                    buildGoogleApiClient();
                    createLocationRequest();
                }

                checkDisplay();

                editText_username = (EditText) findViewById(R.id.editText_username);
                editText_username.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText_password = (EditText) findViewById(R.id.editText_password);
                checkBox_show_password = (CheckBox) findViewById(R.id.checkBox_show_password);
                checkBox_show_password.setOnCheckedChangeListener(this);
                btn_login = (Button) findViewById(R.id.btn_login);
                btn_login.setOnClickListener(this);
                btn_another_user = (TextView) findViewById(R.id.btn_another_user);
                btn_another_user.setOnClickListener(this);
                textView_username_notify = (TextView) findViewById(R.id.textView_username_notify);
                textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);
                radio_kh = (RadioButton) findViewById(R.id.radio_kh);
                radio_en = (RadioButton) findViewById(R.id.radio_en);
                radio_kh.setOnCheckedChangeListener(this);
                radio_en.setOnCheckedChangeListener(this);

                String remembered_username = new RememberUserWriteFile().readFromFile(getApplicationContext());
                if (!remembered_username.equals("")) {
                    editText_username.setText(remembered_username);
                    editText_username.setEnabled(false);
                    editText_password.requestFocus();
                    btn_another_user.setVisibility(View.VISIBLE);
                } else {
                    btn_another_user.setVisibility(View.GONE);
                }

                SharedData.getInstance().station_search.clear();
                SharedData.getInstance().pos_search.clear();
                SharedData.getInstance().report_search.clear();

                setupRadio();
            }
        }
    }



    /**
     * Registers a local receiver for the GCM registration outcome, then starts
     * GCMRegistrationIntentService only when Play services reports SUCCESS; otherwise it only
     * shows a toast, plus a system notification when the error is user-recoverable.
     */
    public void createGCMRequest() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The registration service is expected to broadcast these two action names; any
                // other action is ignored.
                if(intent.getAction().equals("RegistrationSuccess")) {
                    String token = intent.getStringExtra("token");
                    Toast.makeText(getApplicationContext(), "GCM token:" + token, Toast.LENGTH_LONG).show();
                } else if (intent.getAction().equals("RegistrationError")) {
                    Toast.makeText(getApplicationContext(),"GCM registration error!!!", Toast.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter registrationFilter = new IntentFilter("RegistrationSuccess");
        registrationFilter.addAction("RegistrationError");
        // Registered with the local broadcast manager, so only in-app broadcasts reach it;
        // onDestroy releases it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, registrationFilter);
        // Check status of Google play service in device
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if(resultCode != ConnectionResult.SUCCESS) {
            // Check type of error
            if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Show notification
                Toast.makeText(getApplicationContext(),"Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                GooglePlayServicesUtil.showErrorNotification(resultCode, getApplicationContext());

            } else {
                Toast.makeText(getApplicationContext(),"This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
            }
        } else {
            // Start service
            Intent itent = new Intent(this, GCMRegistrationIntentService.class);
            // The registration result comes back later through the receiver above, not through
            // this call.
            startService(itent);
        }

    }

    /**
     * Reads the saved language code and applies it as both the JVM default locale and the base
     * context's resource configuration; on first run it stores and uses "kh". Any exception is
     * logged and the current locale is kept.
     */
    public void setupLanguage() {
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            String lang = setupLanguage.readFromFile(getApplicationContext());
            // An empty read means no language was ever saved, so "kh" becomes the default and is
            // persisted for the next start.
            if (lang.equals("")) {
                setupLanguage.writeToFile(getApplicationContext(), "kh");
                lang = "kh";
            }

            String languageToLoad = null;
            Locale locale = null;

            languageToLoad = lang;
            locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updates the resources of the base context in place, which is why this must run
            // before the layout is inflated.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Ticks the radio button matching the saved code and only then sets isCheckRadio. A value
     * other than "kh" or "en" leaves both radios and the flag untouched, and later radio taps will
     * then not switch the language.
     */
    public void setupRadio() {
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            String lang = setupLanguage.readFromFile(getApplicationContext());
            if (lang.equals("kh")) {
                radio_kh.setChecked(true);
                // Set after setChecked, because setChecked fires onCheckedChanged immediately and
                // the flag must still be false at that moment.
                isCheckRadio = true;
            } else if (lang.equals("en")) {
                radio_en.setChecked(true);
                isCheckRadio = true;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }

    }

    /**
     * Looks up a string resource by its name at runtime; getIdentifier returns 0 for an unknown
     * name, and getString(0) then throws Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Returns the saved language code, or "" when reading it throws; onPostExecute uses it to pick
     * the Khmer or English feature text of an update.
     */
    public String getLangauge() {
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            String lang = setupLanguage.readFromFile(getApplicationContext());
            return lang;
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_another_user:
                editText_username.setEnabled(true);

                editText_username.selectAll();

                editText_username.requestFocus();
                break;
            // The length checks run before the GPS and network checks, and the empty-field checks
            // run after them, so blank fields still raise the GPS or network dialog first.
            case R.id.btn_login:
                try
                {
                    String username = editText_username.getText().toString().trim();
                    String password = editText_password.getText().toString().trim();

                    // Measured in UTF-8 bytes; the name getBytes("UTF-8") declares
                    // UnsupportedEncodingException, which the catch below also covers.
                    int usernameLen = username.getBytes("UTF-8").length;
                    int passwordLen = password.getBytes("UTF-8").length;

                    if(usernameLen > MAX_LENGTH)
                    {
                        new MessageDailog(this, getString(R.string.warning_max_length_username)).show();
                    }
                    else if(passwordLen > MAX_LENGTH)
                    {
                        new MessageDailog(this, getString(R.string.warning_max_length_password)).show();
                    }
                    else if (checkInternetLocation()) {
                        if (username.equals("")) {
                            textView_username_notify.setVisibility(View.VISIBLE);
                            editText_username.requestFocus();
                        } else if (password.equals("")) {
                            textView_password_notify.setVisibility(View.VISIBLE);
                            editText_password.requestFocus();
                        } else {
                            // Passes the trimmed values; the fields themselves keep any
                            // surrounding spaces.
                            login(username, password);
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("error: ",e.toString());
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //show password
            checkBox_show_password.setText(getResources().getString(R.string.hide_password));
            editText_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText_password.setSelection(editText_password.length());
        } else {
            // hide password
            checkBox_show_password.setText(getResources().getString(R.string.show_password));
            editText_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            editText_password.setSelection(editText_password.length());
        }

        // This listener is shared by the checkbox and both radios, so the switch picks the
        // language action by view id.
        switch (buttonView.getId()) {
            case R.id.radio_kh:
                // Only user taps after setupRadio has finished pass this test. Saving the code and
                // restarting makes onCreate run setupLanguage with the new value.
                if (isChecked && isCheckRadio) {
                    new SetupLanguage().writeToFile(getApplicationContext(), "kh");
                    restartActivity();
                }
                break;
            case R.id.radio_en:
                if (isChecked && isCheckRadio) {
                    new SetupLanguage().writeToFile(getApplicationContext(), "en");
                    restartActivity();
                }
                break;
        }
    }

    /**
     * Reuses the launching intent, finishes this instance and starts a new one, so the new
     * instance is built under the freshly saved locale.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Escapes the credentials and starts the login task with the best location available, trying
     * in order: the last fused fix, a fresh getLocation(), a single 5-second wait followed by a
     * retry, and finally "0","0".
     */
    public void login(String username, String password) {
        // "&" is replaced first so the entities added afterwards are not escaped again: "a&<b"
        // becomes "a&amp;&lt;b", never "a&amp;amp;lt;b".
        String decodeUsername = username.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        String decodePassword = password.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        // lay toa do mac dinh
        Location location = mLastLocation;
        // mLastLocation is kept current by onConnected and onLocationChanged, so a fix obtained
        // since the screen opened is used directly.
        if (location != null) {
            new CallWSAsynTask().execute("1", decodeUsername, decodePassword, location.getLatitude() + "", location.getLongitude() + "");
        } else {
            // getLocation also restarts location updates, so even when it returns null a fix may
            // arrive during the wait below.
            location = getLocation();
            if (location != null) {
                new CallWSAsynTask().execute("1", decodeUsername, decodePassword, location.getLatitude() + "", location.getLongitude() + "");
                return;
            }
            // The first attempt without a fix waits; the retry from the Runnable arrives with
            // gettingLocation true, and if it still has no fix it goes to the "0","0" branch
            // rather than waiting again.
            if (gettingLocation == false) {
                gettingLocation = true;
                try {
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.get_user_location));
                    progressDialog.setCancelable(false);
                    // After 5000 ms on the main thread, the dialog is closed, the fix is read
                    // again and login re-enters with the original, unescaped values, which it
                    // escapes anew.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            getLocation();
                            login(username, password);
                        }
                    }, 5000);
                } catch (Exception e) {
                    progressDialog.dismiss();
                    showMessage(e.toString());
                }
            } else {
                // Sends latitude and longitude as "0","0" when no fix could be obtained.
                new CallWSAsynTask().execute("1", decodeUsername, decodePassword, "0", "0");
            }
        }
    }

    /**
     * Runs the login request off the main thread. Parameters are the action code, then username,
     * password, latitude and longitude as strings. The result is the request's integer outcome;
     * onPostExecute reads the parsed reply from req.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Created with Login.act, and kept as a field so onPostExecute can read the error codes,
         * token and XML parsed during doInBackground.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... arg0) {
            // Only action "1" is handled; the first argument must be numeric or parseInt throws
            // before the try block.
            int action = Integer.parseInt(arg0[0]);
            int result = 0;
            switch (action) {
                case 1:// login
                    try {
                        GetDateTime getDateTime = new GetDateTime();
                        String date = GetDateTime.getDate();
                        req.addParam("username", arg0[1]);
                        req.addParam("password", arg0[2]);
                        req.addParam("latitude", arg0[3]);
                        req.addParam("longitude", arg0[4]);
                        // Sends the four parameters to the gateway's getUserInfoByUserName
                        // operation. An exception is printed and leaves result at 0, which
                        // onPostExecute treats as a failed request.
                        result = req.sendRequestWSLog(Login.this, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getUserInfoByUserName", this.getClass().getSimpleName(), "", "Login");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    result = -1;
                    break;
            }
            // Multiplying by action keeps a login result unchanged (action 1), while an unknown
            // action returns -1 times its code; for action 2 that is -2, so onPostExecute shows
            // the failure message.
            return result * action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes any dialog still open, such as the location wait, before the loading dialog
            // replaces it in the shared progressDialog field.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(Login.this, "", getString(R.string.loading));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            DebugLog.d(req.getResultXML());

            // Only a positive result is parsed; zero or negative goes to the branch that tells
            // apart server refusal and lost connectivity.
            if (result > 0) {
                String gwError = req.getErrorCodeGW();
                String error = req.getErrorCode();
                String des = req.getMessageCode();
                String message = new GetServiceString().getMessage(getApplicationContext(), des);
                String token = req.getToken();
                // The login counts as accepted only when both the gateway code and the service
                // code are exactly "0"; a null in either one counts as a failure.
                if (gwError == null || !gwError.equals("0")
                        || error == null || !error.equals("0")) {
                    // Error occurred
                    progressDialog.dismiss();
                    // A missing code means no proper reply was parsed, so this shows the
                    // connection message without vibrating.
                    if (gwError == null | error == null) {
                        new MessageDailog(Login.this,
                                getString(R.string.connection_refused)).show();
                    } else {
                        // A system error shows the server's own message, looked up through
                        // GetServiceString; every other code is reported as a wrong username or
                        // password, with a 500 ms vibration.
                        if (des.equals("err.system.error")){
                            new MessageDailog(Login.this, message).show();
                        } else {
                            new MessageDailog(Login.this,
                                    getString(R.string.invalid_user_password)).show();
                        }
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);

                    }
                } else {
                    // Only the first staff element is used for the profile, and an empty list ends
                    // in the system-busy message below.
                    ArrayList<Staff> lstStaff = req.parseXMLToListObject("staff", Staff.class);
                    String XMLChannel = req.getUserRole();
                    XMLChannel = XMLChannel.replaceAll("<objectCode>", "");
                    XMLChannel = XMLChannel.replaceAll("</objectCode>", ";");
                    // Turns the role XML into a list, e.g.
                    // "<objectCode>A</objectCode><objectCode>B</objectCode>" becomes "A;B;" and
                    // then ["A","B"], because split drops the trailing empty entry.
                    String[] lst = XMLChannel.split(";");
                    SharedData.getInstance().lstUserRole = Arrays
                            .asList(lst);
                    if (!lstStaff.isEmpty()) {
                        Profile profile = new Profile();
                        profile.setDistrict(lstStaff.get(0).getDistrict());
                        profile.setName(lstStaff.get(0).getName());
                        profile.setProvince(lstStaff.get(0).getProvince());
                        profile.setShop(String.valueOf(lstStaff.get(0).getShop()));
                        profile.setShopCode(lstStaff.get(0).getShopCode());
                        profile.setShopId(String.valueOf(lstStaff.get(0).getShopId()));
                        profile.setShopType(String.valueOf(lstStaff.get(0).getShopType()));
                        profile.setStaffCode(lstStaff.get(0).getStaffCode());
                        profile.setStaffId(String.valueOf(lstStaff.get(0).getStaffId()));
                        profile.setTel(lstStaff.get(0).getTel());
                        profile.setToken(token);
                        ProfileDB profileDB = new ProfileDB(getApplicationContext());
                        RememberUserWriteFile rememberUserWriteFile = new RememberUserWriteFile();
                        // The remembered username and the typed one are both lowercased, so a
                        // change only in case counts as the same user.
                        String last_username = rememberUserWriteFile.readFromFile(getApplicationContext()).toLowerCase();
                        String last_shopType = "";
                        String last_shopId = "";
                        String current_shopType = String.valueOf(lstStaff.get(0).getShopType());
                        String current_shopId = String.valueOf(lstStaff.get(0).getShopId());
                        // With no stored profile, the last shop type and id stay "", which never
                        // equals the current values, so a returning user without a profile takes
                        // the shop-change path.
                        if (!profileDB.getAllProfileLst().isEmpty()) {
                            last_shopType = profileDB.getAllProfileLst().get(0).getShopType();
                            last_shopId = profileDB.getAllProfileLst().get(0).getShopId();
                        }

                        // login with other username, clear database offline
                        if (!last_username.equals(editText_username.getText().toString().toLowerCase())) {
                            new SyncronizeWriteFile().writeToFile(getApplicationContext(), "");
                            new SyncronizeSalePointWriteFile().writeToFile(getApplicationContext(), "");
                            CompetitorDB competitorDB = new CompetitorDB(getApplicationContext());
                            competitorDB.deleteAllCompetitor();
                            competitorDB.deleteAllAccount();
                            competitorDB.deleteAllDate();
                            SignboarDB signboardDB = new SignboarDB(getApplicationContext());
                            signboardDB.deleteAllDate();
                            signboardDB.deleteAllAccount();
                            signboardDB.deleteAllSignboard();
                            AgentSharedPreferenceUtil.clear(Login.this);
                            ShowroomSharedPreferenceUtil.clear(Login.this);


                            rememberUserWriteFile.writeToFile(getApplicationContext(), editText_username.getText().toString());
                            new PinWriteFile().writeToFile(getApplicationContext(), "");
                        } else {
                            // login with same username, check if change shopId
                            if (!last_shopType.equals(current_shopType) | !last_shopId.equals(current_shopId)) {
                                new CheckSyncronizeChangeWriteFile().writeToFile(getApplicationContext(), "");
                                new CheckSyncronizeSalePointChangeWriteFile().writeToFile(getApplicationContext(), "");
                                new SyncronizeWriteFile().writeToFile(getApplicationContext(), "sync_success");
                                CompetitorDB competitorDB = new CompetitorDB(getApplicationContext());
                                competitorDB.deleteAllAccount();
                                competitorDB.deleteAllDate();
                                SignboarDB signboardDB = new SignboarDB(getApplicationContext());
                                signboardDB.deleteAllDate();
                                signboardDB.deleteAllAccount();
                                new SyncronizeSalePointWriteFile().writeToFile(getApplicationContext(), "sync_success");
                                AgentSharedPreferenceUtil.remove(Login.this, "KEY_LAST_SYNC_DAY");
                                AgentSharedPreferenceUtil.remove(Login.this, "KEY_CHANGE_ON_ACCOUNT");
                                AgentSharedPreferenceUtil.setStringPreference(Login.this, "KEY_LAST_SYNC_STATUS", "sync_success");
                                rememberUserWriteFile.writeToFile(getApplicationContext(), editText_username.getText().toString());
                                new PinWriteFile().writeToFile(getApplicationContext(), "");
                            }
                        }


                        // The profile table is emptied before the new profile is added, so it
                        // holds only the current user.
                        profileDB.deleteAllAccount();
                        profileDB.addProfile(profile);
                        GetDateTime getDateTime = new GetDateTime();
                        String date = GetDateTime.getDate();
                        LastLogRecord lastLogRecord = new LastLogRecord();
                        String lastLog = lastLogRecord.readFromFile(getApplicationContext());
                        // SharedData.lastLog receives the previous login time, or the current time
                        // on the first login, while the file is overwritten with the current time
                        // for the next run.
                        if (lastLog.equals("")) {
                            lastLog = date;
                        }
                        SharedData.getInstance().lastLog = lastLog;
                        lastLogRecord.writeToFile(getApplicationContext(), date);
                        SharedData.getInstance().username = editText_username.getText().toString();
                        SharedData.getInstance().password = editText_password.getText().toString();

                        // An update prompt appears only when the reply carries a non-empty version
                        // that checkUpdateVersion finds newer than this app's versionName.
                        String newVersion = req.getTagVal("version");
                        if (newVersion != null && !newVersion.equals("")) {
                            if (checkUpdateVersion(checkVersion(), newVersion)) {
                                progressDialog.dismiss();
                                String feature;
                                if (getLangauge().equals("kh")) {
                                    feature = req.getTagVal("khFeatureDesc");
                                } else {
                                    feature = req.getTagVal("enFeatureDesc");
                                }
                                showConfirmUpdateVersion(feature, newVersion);
                            } else {
                                // An empty PIN file means the user has not yet answered the PIN
                                // prompt, so the setup dialog appears; otherwise the app goes
                                // straight to MainActivity.
                                if (new PinWriteFile()
                                        .readFromFile(getApplicationContext())
                                        .equals("")) {
                                    showConfirmDialog();
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else {
                            if (new PinWriteFile()
                                    .readFromFile(getApplicationContext())
                                    .equals("")) {
                                showConfirmDialog();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                        // Starts the app's location service when the profile table is non-empty,
                        // reading back the table written just above.
                        if (!new ProfileDB(getApplication()).getAllProfileLst().isEmpty()){
                            Intent i = new Intent(getApplicationContext(), com.alnerix.mStation.service.LocationServices.class);
                            startService(i);
                        }
                    } else {
                        // The credentials were accepted but no staff record came back, so this
                        // only shows a toast.
                        progressDialog.dismiss();
                        showMessage(getString(R.string.system_busy));
                    }

                }

            } else {
                // Rechecks the network to choose the message: connected means the server refused
                // the request, otherwise the internet connection failed.
                progressDialog.dismiss();
                isInternetPresent = cd.isConnectingToInternet();
                String msg = (isInternetPresent) ? getString(R.string.request_denied_from_server) : getString(R.string.internet_connection_failed);
                new MessageDailog(Login.this, msg).show();
            }
            // Closes the loading dialog on every path, including the success paths, which dismiss
            // it only in some cases.
            progressDialog.dismiss();

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    /**
     * Connects the client created in onCreate; the connection result arrives in onConnected or
     * onConnectionFailed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, for example after the location settings opened from
        // the GPS dialog, so a still-disabled provider shows the dialog again.
        checkInternetLocation();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that createGCMRequest registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so location updates and the connection do not outlive the visible
        // screen.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }


    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers PIN setup after login. Both buttons write "TRUE" to the PIN file, so this dialog is
     * not offered again until a user or shop change clears the file.
     */
    public void showConfirmDialog() {
        final PinWriteFile pinWriteFile = new PinWriteFile();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_remember_user);

        Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Pin screen receives the activation marker along with the current username
                // and password from the fields.
                Intent intent = new Intent(getApplicationContext(), Pin.class);
                intent.putExtra("activate pin", "activate pin");
                intent.putExtra("USERNAME", editText_username.getText().toString());
                intent.putExtra("PASSWORD", editText_password.getText().toString());
                startActivity(intent);
                finish();
                dialog.dismiss();
                pinWriteFile.writeToFile(getApplicationContext(), "TRUE");
            }
        });

        Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping marks the PIN as already verified for this session before MainActivity
                // opens.
                SharedData.getInstance().isCorrectPin = true;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                dialog.dismiss();
                pinWriteFile.writeToFile(getApplicationContext(), "TRUE");
            }
        });

        dialog.show();

    }

    /**
     * Shows the new features and the current and new versions. Update opens the store listing and
     * closes this screen; skip continues with the same PIN routing that onPostExecute uses.
     */
    public void showConfirmUpdateVersion(String feature, String newVersion) {
        final PinWriteFile pinWriteFile = new PinWriteFile();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_update_version);

        ((TextView) dialog.findViewById(R.id.textView_update_version_feature)).setText(feature);
        ((TextView) dialog.findViewById(R.id.textView_current_version)).setText(getString(R.string.current_version) + " " + checkVersion());
        ((TextView) dialog.findViewById(R.id.textView_new_version)).setText(getString(R.string.new_version) + " " + newVersion);


        Button btn_setup = (Button) dialog.findViewById(R.id.btn_update);
        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page through ACTION_VIEW and then finishes this screen.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.alnerix.mStation"));
                startActivity(intent);
                finish();
            }
        });

        // Skip repeats the PIN check, showing the PIN dialog when the file is empty and
        // MainActivity otherwise.
        Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (new PinWriteFile()
                        .readFromFile(getApplicationContext())
                        .equals("")) {
                    showConfirmDialog();
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        dialog.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity closes every activity below this one in the task, so back from the login
        // screen leaves the app.
        finishAffinity();
    }


    /**
     * Checks GPS first; when GPS is off, the network check is skipped and false is returned.
     */
    public boolean checkInternetLocation() {
        return location_Detection() && internet_Detection();
    }


    /**
     * Returns true when the GPS provider is enabled. Otherwise it shows a dialog, at most one at a
     * time through isOnDailog, and returns false at once without waiting for the user.
     */
    public boolean location_Detection() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = false;
        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while reading the provider leaves isGPSEnabled false, so the dialog is
        // shown.
        if (!isGPSEnabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Opens the system location settings; onResume checks again when the user
                    // comes back.
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skip checks again at once, so the dialog returns while GPS stays off.
                    location_Detection();
                }
            });
            // show it
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when ConnectionDetector reports a connection; the dialog path and any
     * exception both return false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                //internet is ok
                return true;
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // Retry dismisses the dialog and checks again, reopening the dialog while
                        // still offline.
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // Skip closes every activity in the task, because the app cannot work
                        // without a connection.
                        finishAffinity();
                    }
                });
                // show it
                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    /**
     * A non-empty account table sends the user to the Pin screen and finishes this one.
     */
    public void checkDisplay() {
        AccountDB accountDB = new AccountDB(getApplicationContext());
        if (!accountDB.getAccountLst().isEmpty()) {
            startActivity(new Intent(getApplicationContext(), Pin.class));
            finish();
        }
    }

    /**
     * Rebuilds the location request, starts updates and returns the fused last-known location,
     * checking it for a mock source. Any exception is shown as a toast and gives null, and login()
     * then falls back to waiting.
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
            showMessage(e.toString());
            return null;
        }
    }

    /**
     * A mock location opens a non-cancellable dialog whose only button closes this screen, and
     * records the event through SaveBugLog.
     */
    public void checkMockLocation(Location location) {
        if (location != null) {
            boolean isMock = false;
            // From API 18 the mock flag is read from each fix; before that, the global
            // ALLOW_MOCK_LOCATION setting is used, and any value other than "0" counts as mock.
            if (Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(
                        getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION
                ).equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock) {
                // Show dialog alert
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show();

                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugForHackLocation(this, Login.class.getSimpleName(), "checkMockLocation", "hack location");
            }
        }
    }

    /**
     * Returns true only for SUCCESS; any other code shows the Play services error dialog, and the
     * caller then skips building the API client.
     */
    private boolean checkGooglePlayServices() {
        int checkGooglePlayServices = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);

        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            /*
             * google play services is missing or update is required
             *  return code could be
             * SUCCESS,
             * SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED,
             * SERVICE_DISABLED, SERVICE_INVALID.
             */
            GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices,
                    this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();

            return false;
        }

        return true;
    }

    /**
     * Registers this activity for connection callbacks and failures, with only the
     * LocationServices API; the connection itself starts in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Uses the current mLocationRequest and this activity as listener; failures, such as a client
     * that is not yet connected, are only logged.
     */
    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Asks for high-accuracy fixes every 20 s, accepting them as often as every 5 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    public void onLocationChanged(Location location) {
        // Every fix replaces mLastLocation, so the next login uses it directly, and each one is
        // checked for a mock source.
        mLastLocation = location;

        if (location != null) {
            checkMockLocation(location);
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

    /**
     * Seeds mLastLocation as soon as the client connects and starts periodic updates, so a login
     * shortly afterwards usually finds a fix without waiting.
     */
    @Override
    public void onConnected(Bundle arg0) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        startLocationUpdates();
    }

    /**
     * Returns this app's versionName, or "" when it cannot be read; an empty value compares as
     * major 0 in checkUpdateVersion.
     */
    public String checkVersion() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * Non-numeric text gives 0, so "1.a" compares like "1.0".
     */
    public Integer parseStringToInt(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return 0;
    }

    /**
     * Compares dot-separated versions level by level (major, minor, patch) and returns true only
     * when the new one is strictly higher at the first differing level. For example, "2.3.1"
     * against "2.4" gives true at the minor level, while "2.3" against "2.3.5" gives false, since
     * patch is compared only when both have three parts.
     */
    public boolean checkUpdateVersion(String currentVerison, String newVerison) {
        String[] currentVersionArr = currentVerison.split("\\.");
        String[] newVersionArr = newVerison.split("\\.");

        int currentVersionArrLen = currentVersionArr.length;
        int newVersionArrLen = newVersionArr.length;

        if (currentVersionArr != null && newVersionArr != null) {
            if (currentVersionArrLen >= 1 && newVersionArrLen >= 1) {
                String currentVersionMajor = currentVersionArr[0];
                String newVersionMajor = newVersionArr[0];
                if (parseStringToInt(newVersionMajor) > parseStringToInt(currentVersionMajor)) {
                    return true;
                } else if (parseStringToInt(newVersionMajor).equals(parseStringToInt(currentVersionMajor))) {
                    if (currentVersionArrLen >= 2 && newVersionArrLen >= 2) {
                        String currentVersionMinor = currentVersionArr[1];
                        String newVersionMinor = newVersionArr[1];
                        if (parseStringToInt(newVersionMinor) > parseStringToInt(currentVersionMinor)) {
                            return true;
                        } else if (parseStringToInt(newVersionMinor).equals(parseStringToInt(currentVersionMinor))) {
                            if (currentVersionArrLen >= 3 && newVersionArrLen >= 3) {
                                String currentVersionPatch = currentVersionArr[2];
                                String newVersionPatch = newVersionArr[2];
                                if (parseStringToInt(newVersionPatch) > parseStringToInt(currentVersionPatch)) {
                                    return true;
                                } else if (parseStringToInt(newVersionPatch).equals(parseStringToInt(currentVersionPatch))) {
                                    // Equal major, minor and patch values mean no update; any
                                    // extra parts beyond the third are ignored.
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when the new version is lower at some level or when a level is missing from
        // either string.
        return false;
    }
}
