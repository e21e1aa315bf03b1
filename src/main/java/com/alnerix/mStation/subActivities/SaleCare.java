/*
 * Shows a form where the user picks an action type loaded from a gateway web service, types a
 * description and submits both with the current device location and a sale point id taken from the
 * launching intent. On start it checks GPS and then network through blocking dialogs, and loads
 * action types only when both are on. The Done menu item validates the form and posts the record.
 * Both web calls run through one AsyncTask whose first string parameter selects the call, and
 * whose result tells onPostExecute which branch to take. A fused location client is connected in
 * onStart and disconnected in onStop; every fix lands in mLastLocation and is checked for mock
 * origin.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.customAdapter.ActionTypeListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.ActionType;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Play services callbacks itself, so this activity receives connection events and
 * location fixes directly.
 */
public class SaleCare extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener{

    /**
     * Handed to the constructor of each request object that CallWSAsynTask builds.
     */
    public static Activity act;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Shared by both calls: onPreExecute creates it and every branch of onPostExecute dismisses
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Callers set this just before execute, because onPreExecute reads it to title the progress
     * dialog.
     */
    private String progressTitle = "";
    private TextView textView_search_action_type;
    private View view_line_action_type;
    private ListView list_action_type;
    private EditText edt_description;
    /**
     * Indexed by list position in the item click handler, so it must stay the same list object
     * that was given to the adapter.
     */
    private List<ActionType> lstActionType = new ArrayList<>();
    /**
     * -1 means no action chosen; Done refuses to submit while it holds -1, and a successful submit
     * resets it.
     */
    private int actionId = -1;
    /**
     * Stays empty when the intent carries no extra, and is then sent as an empty string.
     */
    private String salePointId = "";
    /**
     * Set just before opening the location settings screen, so that onResume knows to re-run the
     * checks when the user comes back.
     */
    private boolean locationSettingsOpened = false;

    /**
     * Written by onConnected, onLocationChanged and getLocation; the Done handler submits whatever
     * fix is here, and stays blocked while it is null.
     */
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Measured in UTF-8 bytes, not characters: 400 characters of a 3-byte script make 1200 bytes
     * and are rejected.
     */
    int MAX_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_care);

        // The client must exist before onStart connects it, and the request before onConnected
        // starts updates with it.
        cd = new ConnectionDetector(getApplicationContext());
        buildGoogleApiClient();
        createLocationRequest();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.sale_care_title) + "</font>"));

        Intent intent = getIntent();
        // The extra is read twice; if the intent or the extra is missing, salePointId keeps its
        // empty default.
        if (intent != null) if (intent.getStringExtra("salePointId") != null) {
            salePointId = intent.getStringExtra("salePointId");
        }

        textView_search_action_type = (TextView) findViewById(R.id.textView_search_action_type);
        view_line_action_type = (View) findViewById(R.id.view_line_action_type);
        list_action_type = (ListView) findViewById(R.id.list_action_type);
        edt_description = (EditText) findViewById(R.id.edt_description);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Picking an item stores its id, shows its name in the search field, collapses the list
        // and unlocks the description box.
        list_action_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    actionId = lstActionType.get(position).getActionId();
                    textView_search_action_type.setText(lstActionType.get(position).getActionName());
                    view_line_action_type.setVisibility(View.GONE);
                    list_action_type.setVisibility(View.GONE);
                    edt_description.setEnabled(true);
                }catch (Exception ex){
                    Log.e("error: ", ex.toString());
                }
            }
        });


        // Reopening the list clears the shown name and locks the description, but actionId keeps
        // the last choice until another item is tapped.
        textView_search_action_type.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                list_action_type.setVisibility(View.VISIBLE);
                view_line_action_type.setVisibility(View.VISIBLE);
                textView_search_action_type.setText("");
                edt_description.setEnabled(false);
            }
        });
        //call ws get action
        if (checkInternetLocation()){
            getActionType();
        }
    }

    /**
     * Uses the first stored profile: the lowercased staff code as username and its token. With no
     * profile stored, nothing is loaded and no message appears.
     */
    public void getActionType(){
        //truyen tham so vao ws
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        if (!profileDB.getAllProfileLst().isEmpty()){
            String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String safekey = profileDB.getAllProfileLst().get(0).getToken();

            progressTitle = getResources().getString(R.string.getting_data_progress_title);
            CallWSAsynTask task = new CallWSAsynTask();
            // "1" selects the action-type call in doInBackground.
            task.execute("1", username, safekey);
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * One request object per task; onPostExecute reads the response codes and body back from
         * this same instance.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the call kind, "1" to load action types or "2" to create a record; the
            // remaining indices depend on that kind.
            int WSType = Integer.parseInt(params[0]);
            // Stays -1 for a kind that matches no case, giving a negative result that
            // onPostExecute treats as failure.
            int errorCode = -1;
            try {
                switch (WSType) {
                    case 1:
                        // getActionType
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        errorCode = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfAction", "SaleCare", params[2], "getActionType");
                        break;
                    case 2:
                        //createSaleCare
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("latitude", params[3]);
                        req.addParam("longitude", params[4]);
                        req.addParam("salePointId", params[5]);
                        req.addParam("actionId", params[6]);
                        req.addParam("description", params[7]);
                        // The logged copy of the parameters writes the token as *** while keeping
                        // the other values as sent.
                        String params17 = "username:" + params[1] + ",token:***" + ",latitude:" + params[3] + ",longitude:" + params[4] + ",salePointId:" + params[5] + ",actionId:" + params[6] + ",description:" + params[7];
                        errorCode = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "createSaleCare", "SaleCare", params[2], "onClick: Done", params17);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // 0 sends onPostExecute to its failure branch, which tells no-connection apart
                // from a server refusal.
                return 0;
            }
            // onPostExecute switches on this product as the call kind, so a case is reached only
            // when errorCode is 1: kind 2 with code 1 gives 2, while a code of 0 or -1 gives 0 or
            // less and takes the failure branch.
            return WSType * errorCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot interact with the form until the call finishes.
            progressDialog = ProgressDialog.show(SaleCare.this, "", progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer WStype) {
            super.onPostExecute(WStype);
            if (WStype > 0) {
                //errorcode = 0 va error = 0: Thanh cong
                String errorcode = req.getErrorCodeGW();
                String error = req.getErrorCode();
                String messageGW = req.getMessageCode();
                GetServiceString getServiceString = new GetServiceString();
                // The gateway's message key is turned into display text by GetServiceString, and
                // that text is shown for empty or failed results.
                String message = getServiceString.getMessage(getApplicationContext(), messageGW);

                switch (WStype) {
                    case 1:
                        if (errorcode.equals("0") && error.equals("0")) {
                            // Each "action" element in the response becomes one ActionType.
                            List<ActionType> objList = req.parseXMLToListObject("action", ActionType.class);
                            // An empty result keeps the previous list and adapter and only toasts
                            // the server message.
                            if (!objList.isEmpty()) {
                                lstActionType = new ArrayList<>();
                                lstActionType = objList;

                                // The adapter gets objList, the same object now held in
                                // lstActionType, so click positions match displayed rows.
                                ActionTypeListAdapter adapter = new ActionTypeListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, objList);
                                list_action_type.setAdapter(adapter);
                            }else {
                                showMessage(message);
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            // An invalid token leaves this screen for the PIN or login screen via
                            // checkTimeout, rather than showing a message.
                            if ((messageGW.equals("err.invalid.token"))) {
                                checkTimeout();
                            } else {
                                showMessage(message);
                            }
                        }
                        break;
                    case 2:
                        if (errorcode.equals("0") && error.equals("0")) {

                            // Success resets the form: name and description are cleared, the
                            // description is locked and actionId returns to -1, so a second Done
                            // needs a new selection.
                            progressDialog.dismiss();
                            textView_search_action_type.setText("");
                            edt_description.setText("");
                            edt_description.clearFocus();
                            edt_description.setEnabled(false);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            MessageDailog messageDailog = new MessageDailog(SaleCare.this, getString(R.string.sale_care_success));
                            actionId = -1;
                            messageDailog.show();
                        } else {
                            progressDialog.dismiss();
                            if ((messageGW.equals("err.invalid.token"))) {
                                checkTimeout();
                            } else {
                                MessageDailog messageDailog = new MessageDailog(SaleCare.this, message);
                                messageDailog.show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                progressDialog.dismiss();
                // The failure branch checks the network again now, to show either a connection
                // message or a server refusal message.
                isInternetPresent = cd.isConnectingToInternet();
                String mess = "";
                if (!isInternetPresent) {
                    mess = getResources().getString(R.string.internet_connection_failed);
                } else {
                    mess = getResources().getString(R.string.request_denied_from_server);
                }
                MessageDailog messageDailog = new MessageDailog(SaleCare.this, mess);
                messageDailog.show();
            }
        }
    }

    public void showMessage(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * GPS is checked first; if it is off, the internet check and its dialog are skipped and false
     * is returned.
     */
    public boolean checkInternetLocation(){
        if (location_Detection()){
            if (internet_Detection()){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }


    /**
     * Only the GPS provider counts; if the query throws, gps_enabled stays false and the dialog is
     * shown.
     */
    public boolean location_Detection(){
        LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        if(!gps_enabled){
            final Dialog dialog = new Dialog(SaleCare.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            WindowManager.LayoutParams dailogParam = dialog.getWindow().getAttributes();
            dailogParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            dailogParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(dailogParam);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Set before leaving for settings, so onResume re-runs both checks and the
                    // load when this activity returns.
                    locationSettingsOpened = true;
                    startActivity(intent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip calls the check again, so while GPS stays off the same dialog reappears
                    // at once.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Returns true only when ConnectionDetector reports a connection; otherwise it shows a dialog
     * and returns false, as it also does if anything throws.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(SaleCare.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                WindowManager.LayoutParams dailogParam = dialog.getWindow().getAttributes();
                dailogParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
                dailogParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(dailogParam);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Retry re-checks only the network: if it is now up the action types load,
                        // otherwise this method shows a fresh dialog.
                        if (internet_Detection()) {
                            getActionType();
                        }
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip closes this activity and every activity below it in the same task.
                        finishAffinity();
                    }
                });
                dialog.show();
                return false;
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sale_care_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any item other than Done, including the home-up arrow, goes back; the code then falls
        // through to the Done check below.
        if (id != R.id.done){
            onBackPressed();
        }

        if (id == R.id.done) {
            try {
                String description = edt_description.getText().toString().trim();
                // The checks run in this order: byte length, action chosen, description not empty,
                // profile present, location known; the first one that fails stops the submit.
                if (description.getBytes("UTF-8").length > MAX_LENGTH){
                    MessageDailog messageDailog = new MessageDailog(this, getString(R.string.warning_max_length));
                    messageDailog.show();
                } else {
                    if (actionId == -1){
                        showMessage(getString(R.string.error_select_action_type));
                    }else {
                        if (!description.equals("")){

                            ProfileDB profileDB = new ProfileDB(getApplicationContext());
                            // With no stored profile the submit silently does nothing.
                            if (!profileDB.getAllProfileLst().isEmpty()){
                                String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                                String safekey = profileDB.getAllProfileLst().get(0).getToken();

                                // The fix is whatever was cached last, which can be an older
                                // last-known location from onConnected.
                                Location mCurrentLocation = mLastLocation;
                                if (mCurrentLocation != null) {
                                    progressTitle = getString(R.string.loading);
                                    CallWSAsynTask task = new CallWSAsynTask();
                                    // The order must match the indices read in case 2: username 1,
                                    // token 2, latitude 3, longitude 4, salePointId 5, actionId 6,
                                    // description 7.
                                    task.execute("2", username, safekey, "" + mCurrentLocation.getLatitude(), ""+mCurrentLocation.getLongitude(), salePointId, ""+actionId, description);
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(this, getResources().getString(R.string.request_current_location_not_found));
                                    messageDailog.show();
                                }
                            }
                        }else {
                            showMessage(getString(R.string.error_input_description));
                        }
                    }
                }

            } catch (Exception ex) {
                Log.e("error: ", ex.toString());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty stored PIN, or one that decrypts to empty, sends the user to Login; otherwise to
     * Pin. This activity finishes in both cases, and any exception is only logged.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(getApplicationContext());
            String pin_encrypted = accountDB.getPin();
            String pin_decrypted = "";

            if (!pin_encrypted.equals("")) {
                pin_decrypted = PassTranformer.decrypt(pin_encrypted);
            } else {
                pin_decrypted = pin_encrypted;
            }

            if (pin_decrypted.equals("")) {

                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), Pin.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            Log.e("MainActivity", ex.toString());
        }
    }

    //location
    public Location getLocation(){
        // Rebuilds the request and starts updates before reading the last known fix; if any step
        // throws, the error text is toasted and null is returned.
        try{
            createLocationRequest();
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
        }catch (Exception ex){
            showMessage(ex.toString());
            return null;
        }
        return mLastLocation;
    }


    /**
     * On API 18 and later the fix's own mock flag is used; below that, the global
     * ALLOW_MOCK_LOCATION setting counts as mock whenever it is not "0".
     */
    public void checkMockLocation(Location location) {
        if (location != null){
            boolean isMock = false;

            if (android.os.Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            // The dialog cannot be cancelled and its only button finishes the activity; the event
            // is also recorded through SaveBugLog. Each mock fix that arrives shows another
            // dialog.
            if (isMock) {

                final Dialog dialog = new Dialog(SaleCare.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                WindowManager.LayoutParams dailogParam = dialog.getWindow().getAttributes();
                dailogParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
                dailogParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(dailogParam);

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show();
                new SaveBugLog().logBugForHackLocation(this, "SaleCare", "checkMockLocation", "hack location");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so location updates run only while the activity is
        // visible.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the location settings screen triggers a new check and load, not every
        // resume.
        if (locationSettingsOpened) {
            locationSettingsOpened = false;
            if (checkInternetLocation()) {
                getActionType();
            }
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

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection callbacks and failures, and adds the fused
        // location API.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Fixes are requested every 20000 ms, but accepted as often as every 5000 ms, at high
        // accuracy.
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix replaces the cached one and is then checked for mock origin.
        mLastLocation = location;
        if (mLastLocation != null) {
            checkMockLocation(location);
        }
    }

    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {

            // Removes this activity as a listener from the fused provider.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Seeds the cache with the last known fix, which may be null, and then starts updates;
        // updates need a connected client, so they begin here rather than in onCreate.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
