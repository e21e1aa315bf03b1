/*
 * Shows a list of agents flagged for a warning, fetched from a gateway web service, while a Google
 * Play services client tracks the device location and reacts to mocked positions. onCreate reads
 * the launch extras and picks the paper or qualified variant from the type extra. It then shows a
 * list holding only a header row and starts the request. CallWSAsynTask sends the request in the
 * background; on success it appends the parsed agents under the header and updates the total, and
 * a token error routes the user to the PIN or login screen. The location client connects in
 * onStart and disconnects in onStop.
 */
package com.alnerix.mStation.agentManagement.WarningAgent;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.alnerix.mStation.agentManagement.AgentLocationBo;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

public class AgentWarningPaper extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static Activity act;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private ProgressDialog progressDialog;
    private String progressTitle = "";
    /**
     * These are filled from the launch extras in onCreate; type picks the service operation, "1"
     * for paper and "2" for qualified, and _distance and _province are sent with the request.
     */
    private String _token = "", _username = "", _x = "", _y= "", _distance = "",_province = "", _distict = "", type = "";
    private ListView listView_warning;
    /**
     * Index 0 holds the header record added in onCreate; fetched agents are only ever appended
     * after it.
     */
    private List<AgentLocationBo> listAgent;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Updated by onConnected, getLocation and each onLocationChanged call; it may be null when no
     * fix is known yet.
     */
    private Location mLastLocation;
    private TextView textView_Title;
    private TextView tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agent_warning_paper);
        // check connect location, internet
        cd = new ConnectionDetector(getApplicationContext());
        // create googleApi
        buildGoogleApiClient();
        // create location request
        createLocationRequest();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));

        // get all data when starting
        Intent i = getIntent();
        // Each extra replaces its empty default only when present, so with no extras the type
        // stays empty and the checks below fall through to the qualified title.
        if (i != null) {
            if (i.getStringExtra("token") != null) {
                _token = i.getStringExtra("token");
            }
            if (i.getStringExtra("user") != null) {
                _username = i.getStringExtra("user");
            }
            if (i.getStringExtra("x") != null) {
                _x = i.getStringExtra("x");
            }
            if (i.getStringExtra("y") != null) {
                _y = i.getStringExtra("y");
            }
            if (i.getStringExtra("distance") != null) {
                _distance = i.getStringExtra("distance");
            }
            if (i.getStringExtra("provice") != null) {
                _province = i.getStringExtra("provice");
            }
            if (i.getStringExtra("district") != null) {
                _distict = i.getStringExtra("district");
            }
            if (i.getStringExtra("type") != null) {
                type = i.getStringExtra("type");
            }
        }

        String fsString = "";
        // Any type other than "1", including an empty one, gets the qualified title in the action
        // bar, but the list title below is set only for "1" or "2".
        if (type.equals("1")) {
            fsString += getResources().getString(R.string.Agent_warning_paper);
        } else {
            fsString += getResources().getString(R.string.Agent_warning_qualified);
        }

        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + fsString + "</font>"));

        textView_Title = (TextView) findViewById(R.id.titleWarning);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        if (type.equals("1")) {
            textView_Title.setText(R.string.List_Agent_warning_paper);
        } else if (type.equals("2")) {
            textView_Title.setText(R.string.List_Agent_warning_qualified);
        }
        listView_warning = (ListView) findViewById(R.id.listWarning);

        // header row of the list
        listAgent = new ArrayList<>();
        // This placeholder record becomes the column header, and the adapters treat position 0
        // specially.
        AgentLocationBo model = new AgentLocationBo();
        model.setMsisdn("MSISDN");
        model.setName("NAME");
        model.setAddress("ADDRESS");
        listAgent.add(model);

        // The adapter is attached before the request so that the header shows while data loads;
        // onPostExecute later sets a new adapter over the same list.
        WarningPaperListAdaper adapter = new WarningPaperListAdaper(this, R.layout.listview_warningpaper, listAgent);
        listView_warning.setAdapter(adapter);

        // get data from internet
        loadAgentWarningTrasaction();
    }

    public void loadAgentWarningTrasaction() {
        // Takes the user and token from the first stored profile rather than from the launch
        // extras, and these locals hide the fields of the same name. With no stored profile
        // nothing is sent, and the list keeps only its header.
        ProfileDB proDB = new ProfileDB(this);
        if (!proDB.getAllProfileLst().isEmpty()) {
            String _username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String _token = proDB.getAllProfileLst().get(0).getToken();

            String[] params = new String[5];
            // "1" selects the request branch in doInBackground; any other value comes back negated
            // without contacting the server.
            params[0] = "1";
            params[1] = _username;
            params[2] = _token;
            params[3] = _distance;
            params[4] = _province;

            // Runs on the shared thread pool, so it can overlap other AsyncTasks instead of
            // queueing behind them.
            new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    //checkInternetLocation
    public boolean checkInternetLocation() {
        // The && short-circuits: when GPS is off, only the location dialog appears and the
        // internet check does not run.
        return location_Detection() && internet_Detection();
    }

    /**
     * @return <b>true</b> if location is active or <b>false</b> if location isn't active
     * This function checks condition <location> is on.
     */
    public boolean location_Detection() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = false;
        try {
            // Only the GPS provider counts; if the query throws, enabled stays false and the
            // dialog is shown.
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!enabled) {
            final Dialog dialog = new Dialog(AgentWarningPaper.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the user must press one of its two buttons.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip runs the check again, so the dialog comes back for as long as GPS stays
                    // off.
                    location_Detection();
                }
            });
            dialog.show();
            // Returns at once while the dialog is still open; the user's later choice does not
            // change this result.
            return false;
        }
        return true;
    }

    /**
     * @return <b>true</b> if internet is active or <b>false</b> if internet isn't active
     * This function checks condition <internet> is active
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            // check for Internet status
            if (isInternetPresent) {
                // Internet Connection is Present
                return true;
            } else {
                final Dialog dialog = new Dialog(AgentWarningPaper.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // This button repeats the check and shows a fresh dialog if the connection
                        // is still down.
                        internet_Detection();
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes this activity and the ones below it in the same task.
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }

        // Reached when the dialog was shown or the check threw, so the caller gets true only with
        // a live connection.
        return false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle your other action bar items...
        if (item.getItemId() != R.id.done) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the user to re-authenticate after the server rejects the token: a stored PIN leads to
     * the Pin screen, otherwise the user goes to Login, and this activity finishes either way. If
     * reading or decrypting the PIN throws, the error is only logged and the user stays on this
     * screen.
     */
    public void checkTimeout() {
        try {
            String PinCode;
            AccountDB accDB = new AccountDB(getApplicationContext());
            PinCode = accDB.getPin();
            // The stored value is decrypted only when it is non-empty; an empty value goes
            // straight to Login.
            if (!PinCode.equals(""))
                PinCode = PassTranformer.decrypt(PinCode);
            if (!PinCode.equals("")) {
                Intent intent = new Intent(getApplicationContext(),
                        Pin.class);
                startActivity(intent);
                finish();

            } else {
                Intent intent = new Intent(getApplicationContext(),
                        Login.class);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    /**
     * Rebuilds the request and asks for updates before reading the last known location, so later
     * fixes arrive through onLocationChanged; the returned value can still be null. Any exception
     * is shown as a toast, and null is returned.
     */
    public Location getLocation() {
        Location location = null;
        try {
            createLocationRequest();
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            location = mLastLocation;
            if (location != null) {
                checkMockLocation(location);
            }
        } catch (Exception e) {
            showMessage(e.toString());
            location = null;
        }
        return location;
    }

    /**
     * @param location <b>Location</b> is the location instance <br>
     * Shows a blocking dialog and logs the event if the location is mocked. <br>
     */

    public void checkMockLocation(Location location) {
        if (location != null) {
            boolean isMock;
            // From API 18, each fix reports whether it came from a mock provider; older versions
            // fall back to the global mock-location setting, where any value other than "0" marks
            // every fix as mocked.
            if (Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !android.provider.Settings.Secure.getString(
                        getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }

            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock) {
                final Dialog dialog = new Dialog(AgentWarningPaper.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog cannot be dismissed, and its only button closes this activity.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                dialog.show();

                // The event is logged as soon as the dialog appears, whether or not the user
                // presses the button.
                new SaveBugLog().logBugForHackLocation(this, "AgentWarning",
                        "checkMockLocation", "hack location");
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here pairs with the disconnect in onStop; once connected, onConnected reads
        // the last location and starts updates.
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
     * <b>Description: </b> This function creates <b>Googleapi</b> for building connection to google-play-service
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection and failure callbacks; the client is not
        // connected until onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * <b>Description: </b> Start requesting for location update
     */
    protected void startLocationUpdates() {
        try {
            // Needs a connected client; if the call throws, the error is only logged and no
            // updates arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }

    }

    /**
     * <b>Description: </b> creates <b>Locationrequest</b> for the <i>interval</i>, <i>fastest interval</i>, <i>mode of retrieving</i>.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates are wanted every 20 seconds but accepted as often as every 5 seconds, in
        // high-accuracy mode.
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * <b>Description: </b> connection to <b>google-play-service</b> fail.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * <b>Description: </b> stores the new location and checks it for mocking.
     *
     * @param location is a location instance
     */
    @Override
    public void onLocationChanged(Location location) {
        // Every delivered fix goes through the mock check, so a mocked fix can close this screen
        // at any time while updates are running.
        mLastLocation = location;
        if (location != null) {
            checkMockLocation(mLastLocation);
        }
    }

    /**
     * <b>Description: </b> stop location updates.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * <b>Description: </b> connect to <b>google-play-service</b> error. this is when connection is interrupted.
     */
    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * <b>Description: </b> connect to <b>google-play-service</b> success
     *
     * @param connectionHint is Bundle instance
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Called only after connect succeeds, which makes this the first point where the fused
        // provider can be queried and updates requested.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    /**
     * <b>Description: </b><i>AsyncTask</i> is used to call to server.
     * The first parameter of <b>doInBackground()</b> selects the request: <i>1</i> calls getAgentLocationPaper or getAgentLocationQualified, depending on the type.
     * <b>onPreExecute()</b> shows progressDialog.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * One request object per task instance; onPostExecute reads the response codes and the
         * parsed data back from this same object.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... arg0) {
            // Result codes: with a first parameter of 1, the result is 1 times what
            // sendRequestWSLog returns, so a send returning 1 gives 1 and a send returning 0 gives
            // 0. An unknown type gives -1, an exception gives 0, and any other first parameter n
            // comes back as -n, for example "3" gives -3.
            int timeout = Integer.parseInt(arg0[0]);
            if (timeout == 1) {
                try {
                    req.addParam("username", arg0[1]);
                    req.addParam("token", arg0[2]);
                    req.addParam("distance", arg0[3]);
                    req.addParam("province", arg0[4]);
                    if (type.equals("1")) {
                        timeout = timeout * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getAgentLocationPaper", "WarningAgent", arg0[2], "getAgentLocationPaper");
                    } else if (type.equals("2")) {
                        timeout = timeout * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getAgentLocationQualified", "WarningAgent", arg0[2], "getAgentLocationQualified");
                    } else {
                        timeout = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    timeout = 0;
                }
            } else {
                timeout = -timeout;
            }
            return timeout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen cannot be used until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(AgentWarningPaper.this, "", progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a positive result reads the response codes, and only a result of exactly 1 is
            // handled further; zero or negative shows a connectivity or server message instead.
            if (result > 0) {
                String errorWs, wsCode, messageCode, message;
                errorWs = req.getErrorCodeGW();
                wsCode = req.getErrorCode();
                messageCode = req.getMessageCode();
                message = new GetServiceString().getMessage(getApplicationContext(), messageCode);
                if (result == 1) {
                    // Success requires both the gateway code and the service code to be "0".
                    if (errorWs.equals("0") && wsCode.equals("0")) {
                        String size;
                        ArrayList<AgentLocationBo> listData = req.parseXMLToListObject("listLocation", AgentLocationBo.class);
                        for (int i = 0; i < listData.size(); i++) {
                            // Appends without clearing, so the header stays at index 0 and another
                            // load would add its rows after the existing ones.
                            listAgent.add(listData.get(i));
                        }
                        // the header row is not counted
                        size = String.valueOf(listAgent.size() - 1);
                        // With the header plus 12 parsed agents, the list holds 13 entries and the
                        // total shows 12.
                        tvTotal.setText(" " + size);
                        // A new adapter is set instead of notifying the old one, which makes the
                        // list redraw with the appended rows.
                        WarningPaperListAdaper adapter = new WarningPaperListAdaper(getApplicationContext(), R.layout.listview_warningpaper, listAgent);
                        listView_warning.setAdapter(adapter);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        // An invalid token sends the user to re-authenticate through checkTimeout;
                        // any other failure shows the text resolved from the message code.
                        if (messageCode.equals("err.invalid.token")) {
                            checkTimeout();
                        } else {
                            showMessage(message);
                        }
                    }
                }

            } else {
                progressDialog.dismiss();
                // Connectivity is checked again to choose between the no-internet text and the
                // request-denied text.
                isInternetPresent = cd.isConnectingToInternet();
                String content = "";
                if (!isInternetPresent) {
                    content = getResources().getString(R.string.internet_connection_failed);
                } else {
                    content = getResources().getString(R.string.request_denied_from_server);
                }
                new MessageDailog(AgentWarningPaper.this, content).show();
            }

        }
    }
}
