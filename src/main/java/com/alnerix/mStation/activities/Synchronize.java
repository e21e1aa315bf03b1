/*
 * Confirms the user's identity with a gateway web service, then either hands off to another sync
 * screen or downloads the station list into the local database. Control starts in onCreate, which
 * confirms at once with the stored password when SYNC_STATUS is non-empty, or in onClick on the
 * sync button. Both paths collect a location and run CallWSAsynTask with type 1. A successful type
 * 1 result saves the profile; for the SYNC_STATION action, startSync then runs CallWSAsynTask with
 * type 2, and AsynTaskImportingData writes the returned station list. The fields progressTitle,
 * progressDialog, listStation and mLastLocation pass state between these steps, so each must be
 * set before the step that reads it. The location client is built in onCreate, connected in
 * onStart and disconnected in onStop, and every fix is checked for a mock provider.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.CheckSyncronizeChangeWriteFile;
import com.alnerix.mStation.utility.CheckSyncronizeWriteFile;
import com.alnerix.mStation.utility.DailySyncronizeWriteFile;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.SyncronizeWriteFile;
import com.alnerix.mStation.ws.GetListStationOutput;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, checkbox, connection and location listener, so every callback below
 * runs on this activity instance and writes to its fields.
 */
public class Synchronize extends Activity implements OnCheckedChangeListener, OnClickListener, ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

    private Button btn_cancel, btn_sync;
    private EditText editText_password;
    private CheckBox checkBox_show_password;
    private TextView textView_password_notify;
    /**
     * Shared by the location wait, CallWSAsynTask and its result handling; each dismiss call
     * closes whichever of these dialogs was shown last.
     */
    private ProgressDialog progressDialog;
    ImageView my_image;
    /**
     * Counts the stations written by the import and is shown against the list size in the success
     * toast, for example 120/120.
     */
    int progress;
    /**
     * Filled from the type 2 response before AsynTaskImportingData starts. onCreateDialog reads
     * its size for the progress maximum, so it must be set before showDialog is called.
     */
    List<StationInfo> listStation;
    /******** Variable ***********/
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /******** Importing data ***********/
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    /******** sync station ***********/
    boolean isStartSync = false;
    /**
     * Message of the dialog that CallWSAsynTask shows in onPreExecute. It is set to the confirming
     * text before a type 1 call and to the synchronizing text in startSync before a type 2 call.
     */
    private String progressTitle = "";
    /**
     * SYNC_ACTION extra chosen by the caller; after a successful user lookup it selects which
     * screen or sync runs next.
     */
    private String action = "";
    /**
     * A non-empty SYNC_STATUS makes onCreate confirm the user at once with the saved password
     * instead of waiting for input.
     */
    private String syncStatus = "";

    /**
     * Builds the location client and request before any lookup and wires the views. It then either
     * starts the confirmation immediately or shows the password field for onClick. On a fresh
     * instance mLastLocation is still null here, because only getLocation and the location
     * callbacks assign it, so this path always goes through getLocation and, if that yields
     * nothing, the delayed retry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.synchronize);
        cd = new ConnectionDetector(getApplicationContext());
        buildGoogleApiClient();
        createLocationRequest();
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_sync = (Button) findViewById(R.id.btn_sync);
        btn_sync.setOnClickListener(this);
        editText_password = (EditText) findViewById(R.id.editText_password);
        checkBox_show_password = (CheckBox) findViewById(R.id.checkBox_show_password);
        checkBox_show_password.setOnCheckedChangeListener(this);
        textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getStringExtra("SYNC_ACTION");
            syncStatus = intent.getStringExtra("SYNC_STATUS");
            if (!syncStatus.equals("")) {
                // The password kept in SharedData takes the place of typed input, which is why the
                // field is hidden.
                String pass = SharedData.getInstance().password;
                editText_password.setVisibility(View.GONE);

                ProfileDB profileDB = new ProfileDB(getApplicationContext());
                // The first stored profile supplies the staff code used as the user name. With no
                // profile, nothing is sent and the screen stays as it is.
                List<Profile> listProfile = profileDB.getAllProfileLst();
                if (!listProfile.isEmpty()) {
                    String staffCode = listProfile.get(0).getStaffCode().toLowerCase();
                    progressTitle = getString(R.string.confirming);
                    // The ampersand is replaced first so that entities added by the later
                    // replacements are not escaped again. For example, "a<b" becomes "a&lsaquo;b",
                    // whereas replacing & last would turn it into "a&amp;lsaquo;b". The user name
                    // and the password go through the same chain before they become request
                    // parameters.
                    staffCode = staffCode.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lsaquo;").replaceAll(">", "&rsaquo;");
                    pass = pass.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lsaquo;").replaceAll(">", "&rsaquo;");
                    final String tempUsername = staffCode;
                    final String tempPassword = pass;
                    // Locations are tried in order: the cached fix, then a fresh getLocation, then
                    // one retry after 5000 ms.
                    if (mLastLocation != null) {
                        new CallWSAsynTask().execute("1", tempUsername, tempPassword, mLastLocation.getLatitude() + "", mLastLocation.getLongitude() + "");
                    } else {
                        Location loc = getLocation();
                        if (loc != null) {
                            new CallWSAsynTask().execute("1", tempUsername, tempPassword, loc.getLatitude() + "", loc.getLongitude() + "");
                        } else {
                            try {
                                // With no fix yet, a non-cancelable dialog covers the wait while
                                // the client connects and updates can arrive.
                                progressDialog = ProgressDialog.show(Synchronize.this, "", getString(R.string.get_user_location));
                                progressDialog.setCancelable(false);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        Location loc = getLocation();
                                        if (loc != null) {
                                            new CallWSAsynTask().execute("1", tempUsername, tempPassword, loc.getLatitude() + "", loc.getLongitude() + "");
                                        } else {
                                            // If the retry still finds no fix, coordinates "0","0"
                                            // are sent, so the lookup always runs once the wait
                                            // ends.
                                            new CallWSAsynTask().execute("1", tempUsername, tempPassword, "0", "0");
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
            } else {
                // Without SYNC_STATUS the user types the password and starts the lookup with the
                // sync button.
                editText_password.setVisibility(View.VISIBLE);
            }
        }
    }

    //*********** check internet & location **************//
    public boolean checkInternetLocation() {
        // The && short-circuits, so the internet check and its dialog run only when GPS is on, and
        // at most one dialog appears per click. A false result makes onClick do nothing further.
        return location_Detection() && internet_Detection();
    }

    /******** Location Detection ***********/
    public boolean location_Detection() {
        // Returns at once because the dialog does not block. After enabling GPS the user must tap
        // sync again. If isProviderEnabled throws, gps_enabled stays false and the dialog is
        // shown.
        boolean gps_enabled = false;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(Synchronize.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the system location source settings so the user can turn GPS on.
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip runs the check again, which reopens the dialog while GPS is still off.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /******** Internet Detection ***********/
    public boolean internet_Detection() {
        // Returns true only when ConnectionDetector reports a connection. When the dialog is shown
        // or an exception is caught, it returns false.
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {

                final Dialog dialog = new Dialog(Synchronize.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Setup runs the check again and reopens the dialog if the device is still
                        // offline.
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip closes this activity and the ones below it in the same task.
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    /**
     * Shows a short toast on the application context; used for exception text and service
     * messages.
     */
    public void showMessage(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Showing Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and reused by later showDialog calls. The
        // maximum taken from listStation.size() therefore comes from the first import shown in
        // this activity's life.
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.importing));
                pDialog.setIndeterminate(false);
                // For example, 250 stations give a bar running from 0 to 250 as onProgressUpdate
                // receives each count.
                pDialog.setMax(listStation.size());
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * AsyncTask: Importing data to device
     */
    private class AsynTaskImportingData extends AsyncTask<String, String, String> {

        /**
         * Keeps the screen on during the import and shows the progress bar with id
         * progress_bar_type.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showDialog(progress_bar_type);
        }

        /**
         * Clears all stations, then writes one Station per StationInfo. The status becomes "1"
         * only when the last index has been written, so an empty list or an exception part-way
         * through returns "0".
         */
        @Override
        protected String doInBackground(String... params) {
            String status = "0";
            try {
                if (!listStation.isEmpty()) {
                    StationDB db = new StationDB(getApplicationContext());
                    // Old rows are removed before the loop, so a failed import leaves the table
                    // partly filled until onPostExecute clears it.
                    db.deleteAllStation();
                    for (int i = 0; i < listStation.size(); i++) {
                        Station station = new Station();
                        station.setColor(listStation.get(i).getColor());
                        station.setDistrict(listStation.get(i).getDistrict());
                        station.setProvince(listStation.get(i).getProvince());
                        station.setStationCode(listStation.get(i).getStationCode());
                        // X is stored as the latitude and Y as the longitude.
                        station.setLatitude(listStation.get(i).getX());
                        station.setLongitude(listStation.get(i).getY());
                        db.addStation(station);
                        // Publishes the one-based count, for example "3" after the third station,
                        // which onProgressUpdate turns back into the bar position.
                        publishProgress("" + (i + 1));
                        progress++;
                        if (i == listStation.size() - 1) {
                            status = "1";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        /**
         * Runs on the UI thread and parses the string from publishProgress back into an int.
         */
        protected void onProgressUpdate(String... pro) {
            pDialog.setProgress(Integer.parseInt(pro[0]));
        }

        /**
         * On "1" it writes the sync_success markers, may record today's date for the daily sync,
         * and opens MainActivity. On any other value it writes FAILED and clears the station table
         * so that no partial list remains.
         */
        @Override
        protected void onPostExecute(String message) {
            try {
                super.onPostExecute(message);
                if (message.equals("1")) {
                    dismissDialog(progress_bar_type);
                    showMessage(getString(R.string.import_data_success) + " " + progress + "/" + listStation.size());
                    new SyncronizeWriteFile().writeToFile(getApplicationContext(), "sync_success");
                    new CheckSyncronizeChangeWriteFile().writeToFile(getApplicationContext(), "sync_success");
                    // kiểm tra giờ đồng học ngày, nếu trước 10h00 thì sẽ không lưu (để update lg ngày cho Daily), nếu sau 10h thì update lg ngày
                    try {
                        DailySyncronizeWriteFile dailySyncronizeWriteFile = new DailySyncronizeWriteFile();
                        String lastUpdateDate = dailySyncronizeWriteFile.readFromFile(getApplicationContext());
                        // cắt chuỗi lấy giờ, so sánh giờ
                        String getCurrentTime = GetDateTime.getTime();
                        if (getCurrentTime != null && !getCurrentTime.isEmpty()) {
                            // The text before the first colon is read as the hour. A time like
                            // "14:05" gives 14 and goes on to the date check, while "09:30" gives
                            // 9 and skips the write.
                            int timeHour = Integer.parseInt(getCurrentTime.split(":")[0]);
                            if (timeHour >= 10) {
                                String getCurrentDate = GetDateTime.getNumberDay();
                                // Writes only when the stored date differs, so repeated syncs
                                // after ten on the same day write the file once.
                                if (!getCurrentDate.equals(lastUpdateDate)) {
                                    dailySyncronizeWriteFile.writeToFile(getApplicationContext(), getCurrentDate);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("error: ", ex.toString());
                    }
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    dismissDialog(progress_bar_type);
                    // Every status other than "1" is handled the same way, including an empty
                    // station list.
                    new CheckSyncronizeWriteFile().writeToFile(getApplicationContext(), "FAILED");
                    StationDB db = new StationDB(getApplicationContext());
                    db.deleteAllStation();
                    MessageDailog message_daiload = new MessageDailog(Synchronize.this, getString(R.string.confirm_data_corrupted));
                    message_daiload.show();
                }
            } catch (Exception e) {
                Log.e("error: ", e.toString());
            }
        }
    }

    /************************************************** web services get branch ***************************************************/
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> { // 1: get user info: 2: get branch (station info)
        /**
         * Each execute call uses a new task and therefore a new request object. Its parameters,
         * response codes and parsed XML are read back in onPostExecute, and nothing carries over
         * from an earlier call.
         */
        private RequestGatewayStationManagementWS reqStation = new RequestGatewayStationManagementWS(Synchronize.this);

        /**
         * Shows a non-cancelable dialog with progressTitle, which callers set before calling
         * execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Synchronize.this, "", progressTitle);
            progressDialog.setCancelable(false);
        }

        /**
         * Param[0] selects the call. "1" sends the username, password and coordinates; "2" sends
         * the username, token, level, province and district. Any other value gives -1.
         */
        @Override
        protected Integer doInBackground(String... Param) {
            int intRes = 0;
            int check = Integer.parseInt(Param[0]);
            try {
                switch (check) {
                    case 1: { // getUserInfoByUserName
                        reqStation.addParam("username", Param[1]);
                        reqStation.addParam("password", Param[2]);
                        reqStation.addParam("latitude", Param[3]);
                        reqStation.addParam("longitude", Param[4]);
                        intRes = reqStation.sendRequestWSLog(Synchronize.this.getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getUserInfoByUserName", "Synchronize", "", "onCreate");
                        break;
                    }
                    case 2: { // getListOfStationByLevel
                        reqStation.addParam("username", Param[1]);
                        reqStation.addParam("token", Param[2]);
                        reqStation.addParam("level", Param[3]);
                        reqStation.addParam("province", Param[4]);
                        reqStation.addParam("district", Param[5]);
                        // Builds a readable summary of the parameters and passes it as the last
                        // argument of sendRequestWSLog1.
                        String messLog = "username:" + Param[1] + ",token:" + Param[2] + ",level:" + Param[3]
                                + ",province:" + Param[4] + ",district:" + Param[5];
                        intRes = reqStation.sendRequestWSLog1(Synchronize.this.getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfStationByLevel", "Synchronize", Param[2], "doInBackground", messLog);
                        break;
                    }
                    default:
                        // After the multiplication -1 stays negative and reaches the failure
                        // branch of onPostExecute.
                        intRes = -1;
                        break;
                }
                // a positive result carries the request type
                intRes *= check;
                // The resulting text is kept in stringRequest and written to the debug log when
                // the call fails.
                reqStation.stringRequest = reqStation.createXMLRequest("getUserInfoByUserName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the request returns 1 for type 2, the result is 2 and onPostExecute runs the
            // station branch. A return of 0 gives 0 for either type and goes to the failure
            // branch, as does an exception thrown by the request, which leaves intRes at 0.
            return intRes;
        }

        /**
         * Any flag above 0 reads the response codes first. Both errorCodeGW and errorCode must be
         * "0" for success; otherwise the service message code decides the reaction. A flag of zero
         * or below shows the data-corrupted message, writes FAILED and shows the password field
         * again.
         */
        @Override
        protected void onPostExecute(Integer flag) {
            try {
                super.onPostExecute(flag);
                if (flag > 0) {
                    String errorCodeGW = reqStation.getErrorCodeGW();
                    String errorCode = reqStation.getErrorCode();
                    String errorCodeWS = reqStation.getMessageCode();
                    // Maps the service message code to display text through GetServiceString.
                    String errorDesWS = new GetServiceString().getMessage(getApplicationContext(), errorCodeWS);
                    String token = reqStation.getToken();
                    switch (flag) {
                        case 1: { // get user info
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                // Only the first staff entry is used to build the stored profile.
                                ArrayList arrayList = reqStation.parseXMLToListObject("staff", Staff.class);
                                if (!arrayList.isEmpty()) {
                                    progressDialog.dismiss();
                                    Profile profile = new Profile();
                                    profile.setDistrict(((Staff) arrayList.get(0)).getDistrict());
                                    profile.setName(((Staff) arrayList.get(0)).getName());
                                    profile.setProvince(((Staff) arrayList.get(0)).getProvince());
                                    profile.setShop(((Staff) arrayList.get(0)).getShop() + "");
                                    profile.setShopCode(((Staff) arrayList.get(0)).getShopCode());
                                    profile.setShopId(((Staff) arrayList.get(0)).getShopId() + "");
                                    // Kept as an int because startSync uses it as the station
                                    // level.
                                    int shopType = ((Staff) arrayList.get(0)).getShopType();
                                    profile.setShopType(((Staff) arrayList.get(0)).getShopType() + "");
                                    profile.setStaffCode(((Staff) arrayList.get(0)).getStaffCode());
                                    profile.setStaffId(((Staff) arrayList.get(0)).getStaffId() + "");
                                    profile.setTel(((Staff) arrayList.get(0)).getTel());
                                    profile.setToken(token);
                                    ProfileDB db = new ProfileDB(getApplicationContext());
                                    // The profile table is cleared and then the new profile is
                                    // added. startSync later reads the first entry of
                                    // getAllProfileLst, including the token saved here.
                                    db.deleteAllAccount();
                                    db.addProfile(profile);
                                    Intent intent = new Intent(getApplicationContext(), SynchronizeData.class);
                                    // action picks the next step. SYNC_STATION stays on this
                                    // screen and starts the station download; the other actions
                                    // open their own screens and finish this one. An unmatched
                                    // action does nothing further.
                                    if (action.equals("SYNC_SALE_POINT")) {
                                        intent.putExtra("SYNC", "SALE_POINT");
                                        startActivity(intent);
                                        finish();
                                    } else if (action.equals("SYNC_STATION")) {
                                        editText_password.clearFocus();
                                        startSync(shopType);
                                    } else if (action.equals("SYNC_COMPETITOR")) {
                                        Intent intentComp = new Intent(getApplicationContext(), SynchronizeDataCompetitor.class);
                                        intentComp.putExtra("SYNC", "SYNC_COMPETITOR");
                                        startActivity(intentComp);
                                        finish();
                                    } else if (action.equals("SYNC_SIGNBOARD")) {
                                        Intent intentSignboard = new Intent(getApplicationContext(), SynchronizeDataSignboard.class);
                                        intentSignboard.putExtra("SYNC", "SYNC_SIGNBOARD");
                                        startActivity(intentSignboard);
                                        finish();
                                    }
                                }
                            } else {
                                progressDialog.dismiss();
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(500);
                                // An invalid token leads to checkTimeout, and a system error shows
                                // the service's own text. Any other failure is treated as a wrong
                                // user name or password and shows the password field again.
                                if (errorCodeWS.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else if (errorCodeWS.equals("err.system.error")) {
                                    MessageDailog message_daiload = new MessageDailog(Synchronize.this, errorDesWS);
                                    message_daiload.show();
                                } else {
                                    editText_password.setVisibility(View.VISIBLE);
                                    MessageDailog message_daiload = new MessageDailog(Synchronize.this, getString(R.string.invalid_user_password));
                                    message_daiload.show();
                                }
                            }
                            break;
                        }
                        case 2: { // get branch
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                // The stations come from the first return element. An empty result
                                // shows data-not-found and stays on this screen.
                                ArrayList<GetListStationOutput> arrayList = reqStation.parseXMLToListObject("return", GetListStationOutput.class);
                                if (!arrayList.isEmpty()) {
                                    listStation = new ArrayList<>();
                                    listStation = arrayList.get(0).getStationInfo();
                                    progressDialog.dismiss();
                                    // The import runs in its own task, and the marker file is
                                    // reset to empty right after the task starts.
                                    new AsynTaskImportingData().execute("");
                                    new CheckSyncronizeWriteFile().writeToFile(getApplicationContext(), "");
                                } else {
                                    progressDialog.dismiss();
                                    showMessage(getString(R.string.data_not_found));
                                }
                            } else {
                                progressDialog.dismiss();
                                // A failed station call writes FAILED before the reaction is
                                // chosen.
                                new CheckSyncronizeWriteFile().writeToFile(getApplicationContext(), "FAILED");
                                if (errorCodeWS.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    showMessage(errorDesWS);
                                    // For service errors other than an invalid token, the markers
                                    // are still set to sync_success and the station table is
                                    // emptied before returning to MainActivity.
                                    new CheckSyncronizeChangeWriteFile().writeToFile(getApplicationContext(), "sync_success");
                                    new SyncronizeWriteFile().writeToFile(getApplicationContext(), "sync_success");
                                    StationDB db = new StationDB(getApplicationContext());
                                    db.deleteAllStation();
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            break;
                        }

                    }
                } else {
                    progressDialog.dismiss();
                    new CheckSyncronizeWriteFile().writeToFile(getApplicationContext(), "FAILED");
                    MessageDailog message_daiload = new MessageDailog(Synchronize.this, getString(R.string.confirm_data_corrupted));
                    message_daiload.show();
                    editText_password.setVisibility(View.VISIBLE);
                    // Logs the request text prepared in doInBackground.
                    DebugLog.d(reqStation.stringRequest);
                }
            } catch (Exception e) {
                Log.e("error: ", e.toString());
            }
        }
    }

    // check time-out
    public void checkTimeout() {
        // Opens Login when no PIN is stored and the Pin screen when one is. The stored PIN is
        // decrypted with PassTranformer only when it is non-empty, and a decrypted empty string
        // also leads to Login. Either way this activity finishes; exceptions are only logged.
        try {
            AccountDB accountDB = new AccountDB(getApplicationContext());
            String pin = accountDB.getPin();
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            if (pin.equals("")) {
                Intent activity = new Intent(getApplicationContext(), Login.class);
                startActivity(activity);
                finish();
            } else {
                Intent activity = new Intent(getApplicationContext(), Pin.class);
                startActivity(activity);
                finish();
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    /************************************************** start sync ***************************************************/
    public void startSync(int shopType) {
        // Sets the dialog text for the next request and asks for the station list at the level
        // given by shopType. It uses the first stored profile's staff code, token, province and
        // district.
        progressTitle = getString(R.string.synchronizing);
        isStartSync = true;
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        List<Profile> listProfile = profileDB.getAllProfileLst();
        if (!listProfile.isEmpty()) {
            String staffCode = listProfile.get(0).getStaffCode().toLowerCase();
            String token = listProfile.get(0).getToken();
            String province = listProfile.get(0).getProvince();
            String district = listProfile.get(0).getDistrict();
            // Level 1 sends no area, level 2 adds the province, and level 3 adds both province and
            // district. For example, shopType 2 executes ("2", staffCode, token, "2", province,
            // ""). Any other shop type sends nothing.
            switch (shopType) {
                case 1:
                    new CallWSAsynTask().execute("2", staffCode, token, shopType + "", "", "");
                    break;
                case 2:
                    new CallWSAsynTask().execute("2", staffCode, token, shopType + "", province, "");
                    break;
                case 3:
                    new CallWSAsynTask().execute("2", staffCode, token, shopType + "", province, district);
                    break;
            }
        }
    }

    /**
     * Button on click
     */
    @Override
    public void onClick(View arg0) {
        // Cancel returns to MainActivity. Sync checks GPS and internet, requires a non-empty
        // password, and then runs the same location fallback and type 1 lookup as onCreate, using
        // the typed password.
        switch (arg0.getId()) {
            // Cancel button
            case R.id.btn_cancel: {
                Intent activity = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(activity);
                finish();
                break;
            }
            // Synchronize button
            case R.id.btn_sync: {
                // Internet, location is ON.
                if (checkInternetLocation()) {
                    // Check if password is entered
                    String tempPassword = editText_password.getText().toString();
                    // Password is entered
                    if (!tempPassword.equals("")) {
                        // The typed password gets the same escaping as in onCreate. With no stored
                        // profile nothing is sent, and exceptions are only logged.
                        try { // get user info
                            ProfileDB profileDB = new ProfileDB(getApplicationContext());
                            List<Profile> listProfile = profileDB.getAllProfileLst();
                            if (!listProfile.isEmpty()) {
                                String staffCode = listProfile.get(0).getStaffCode().toLowerCase();
                                progressTitle = getString(R.string.confirming);
                                staffCode = staffCode.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lsaquo;").replaceAll(">", "&rsaquo;");
                                tempPassword = tempPassword.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lsaquo;").replaceAll(">", "&rsaquo;");
                                final String tempUsername = staffCode;
                                final String tempPass = tempPassword;
                                if (mLastLocation != null) {
                                    new CallWSAsynTask().execute("1", tempUsername, tempPass, mLastLocation.getLatitude() + "", mLastLocation.getLongitude() + "");
                                } else {
                                    Location loc = getLocation();
                                    if (loc != null) {
                                        new CallWSAsynTask().execute("1", tempUsername, tempPass, loc.getLatitude() + "", loc.getLongitude() + "");
                                    } else {
                                        try {
                                            progressDialog = ProgressDialog.show(Synchronize.this, "", getString(R.string.get_user_location));
                                            progressDialog.setCancelable(false);
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    Location loc = getLocation();
                                                    if (loc != null) {
                                                        new CallWSAsynTask().execute("1", tempUsername, tempPass, loc.getLatitude() + "", loc.getLongitude() + "");
                                                    } else {
                                                        // When the 5000 ms wait still yields no fix,
                                                        // coordinates "0","0" are sent.
                                                        new CallWSAsynTask().execute("1", tempUsername, tempPass, "0", "0");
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
                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }
                    } else { // Notification if password is empty
                        // An empty password vibrates the device for 500 ms, shows the notice and
                        // moves focus to the field.
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                        textView_password_notify.setVisibility(View.VISIBLE);
                        editText_password.requestFocus();
                    }
                }
                break;
            }
        }
    }

    //Show/hide password
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Switches the checkbox label and the field's input type. In both branches the cursor is
        // moved to the end of the text.
        if (isChecked) {
            checkBox_show_password.setText(getString(R.string.hide_password));
            editText_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText_password.setSelection(editText_password.length());
        } else {
            checkBox_show_password.setText(getString(R.string.show_password));
            editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText_password.setSelection(editText_password.length());
        }
    }

    /***********************************************
     * Location
     **********************************************/
    private GoogleApiClient mGoogleApiClient;
    /**
     * Rebuilt by each createLocationRequest call: 20000 ms interval, 5000 ms fastest interval,
     * high accuracy.
     */
    private LocationRequest mLocationRequest;
    /**
     * The latest fix. getLocation, onConnected and onLocationChanged write it; onCreate and
     * onClick read it before falling back to getLocation.
     */
    private Location mLastLocation;

    /**
     * Recreates the request, registers for updates and reads the last known fix, checking it for a
     * mock provider. Returns null when no fix exists or when any of these calls throws.
     */
    public Location getLocation() {
        try {
            createLocationRequest();
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
                return mLastLocation;
            }
            return mLastLocation;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * checkMockLocation
     */
    public void checkMockLocation(Location location) {
        // From API 18 the location's own flag decides. On older devices, any ALLOW_MOCK_LOCATION
        // value other than "0" counts as mock. A mock result shows a non-cancelable dialog whose
        // button finishes this activity, and the event is recorded through SaveBugLog.
        if (location != null) {
            boolean isMock = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isMock = location.isFromMockProvider();
            } else {
                String mockLocation = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                isMock = !mockLocation.equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock) {
                final Dialog dialog = new Dialog(Synchronize.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show();
                new SaveBugLog().logBugForHackLocation(Synchronize.this, "Synchronize", "checkMockLocation", "hack location");
            }
        }
    }

    /**
     * Connects the client each time the activity becomes visible. onConnected then reads the last
     * fix and starts updates.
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


    /**
     * Disconnects the client when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Registers this activity for connection callbacks and failures with the location services
     * API. It runs in onCreate, before onStart connects the client.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(Synchronize.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sends updates to onLocationChanged. getLocation and onConnected both call it; failures are
     * only logged.
     */
    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
    }

    /**
     * Values are in milliseconds: updates about every 20 seconds, never more often than every 5
     * seconds.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Each update replaces the cached fix and is checked for a mock provider.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (location != null) {
            checkMockLocation(location);
        }
    }

    /**
     * Removes this activity as the receiver of the client's location updates.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Runs after the client connects. It seeds mLastLocation so that a later sync tap can use the
     * fix without the 5000 ms wait.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    /**
     * No action on suspension; later reads go through getLocation and its null fallback.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * No action on a failed connection; callers then fall back to the delayed retry and the zero
     * coordinates.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
