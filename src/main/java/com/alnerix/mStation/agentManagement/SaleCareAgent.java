/*
 * Records an agent care action: it loads the allowed action types from a gateway web service, lets
 * the user pick one, shows a form that depends on the chosen action id, and on Done validates the
 * input and submits it along with the current GPS position. Action id 6 shows a paper form, id 7 a
 * status checklist, and any other id a free-text description. GoogleApiClient is connected in
 * onStart and disconnected in onStop, and its fused location updates keep mLastLocation current
 * for submission after a mock-provider check. All three web calls go through CallWSAsynTask, whose
 * first string parameter selects the operation and whose onPostExecute updates the UI or sends the
 * user back to Pin or Login when the token is rejected. Loading the action types requires GPS to
 * be enabled first and then an internet connection.
 */
package com.alnerix.mStation.agentManagement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.agentManagement.Model.PosStatusItems;
import com.alnerix.mStation.agentManagement.adapter.PoStatusAdapter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SaleCareAgent extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Gateway endpoint used by all three operations of CallWSAsynTask.
     */
    private static final String GATEWAY_WS_URL = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";

    private ListView list_pos;
    private ListView list_action_type;
    private TextView textView_search_action_type;
    private EditText edt_description;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private ProgressDialog progressDialog;
    private String progressTitle = "";
    /**
     * Holds the action types from the last successful load, in the same order as the list adapter,
     * so the index from an item click maps straight to an entry. Empty until the first load
     * succeeds; onRestart uses that to decide whether to reload.
     */
    private List<ActionType> lstActionType = new ArrayList<>();
    /**
     * A value of -1 means no action type is selected. The Done handler rejects that value, and a
     * successful description submission resets the id to it.
     */
    private int actionId = -1;

    public static Activity act;

    private View view_line_action_type;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last known fix, written by onConnected, onLocationChanged and getLocation. Both submission
     * paths refuse to send while it is null.
     */
    private Location mLastLocation;
    private String agentId = "";
    private String Msisdn = "";

    private LocationRequest mLocationRequest;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog devi_date_dialog;
    /**
     * Guards that let the date and time callbacks act only once per opening of the picker. The
     * click listeners clear flawTime, onDateSet sets it and clears flawMin, and onTimeSet sets
     * flawMin.
     */
    boolean flawTime, flawMin;
    /**
     * Keeps the last parsed or default delivery date across picker openings, so an empty field
     * reopens the picker at the previously used date instead of now.
     */
    Date date;
    private EditText editText_devi_date;
    private EditText editText_numberpaper;
    private EditText editText_toltalPapper;
    private ImageView image_deliverydate;
    /**
     * Upper bound in UTF-8 bytes, not characters, for the description sent to the service.
     */
    int MAX_LENGTH = 1000;
    private LinearLayout layoutDescription, layoutPaper, layoutPos;
    /**
     * Receives the adapter's checked-status string for action 7. An empty string means nothing was
     * checked.
     */
    private String carePos = "";
    /**
     * Rows shown by the status checklist; filled only when action 7 is chosen and cleared after a
     * successful submission.
     */
    ArrayList<PosStatusItems> list;
    private PoStatusAdapter mAdapter;
    RecyclerView recycSale;
    /**
     * Built in two stages by the pickers: first "day/month/year", then a time part is appended
     * before the whole string is written to the delivery-date field.
     */
    String strDate = "";
    int hour;
    int minute;
    DatePickerDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_care_agent);

        // The location request and API client are built before onStart runs, because onStart
        // connects the client and onConnected starts updates with mLocationRequest.
        cd = new ConnectionDetector(getApplicationContext());
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        buildGoogleApiClient();
        createLocationRequest();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.agent_care) + "</font>"));

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are optional. agentId is sent as salePointId for descriptions and
            // checklists, and Msisdn is sent as agentMsisdn for the paper form; each stays empty
            // when missing.
            if (intent.getStringExtra("agentId") != null) {
                agentId = intent.getStringExtra("agentId");
            }

            if (intent.getStringExtra("MSISDN") != null) {
                Msisdn = intent.getStringExtra("MSISDN");
            }

        }
        textView_search_action_type = (TextView) findViewById(R.id.textView_search_action_type);
        view_line_action_type = (View) findViewById(R.id.view_line_action_type);
        list_action_type = (ListView) findViewById(R.id.list_action_type);
        edt_description = (EditText) findViewById(R.id.edt_description);
        editText_numberpaper = (EditText) findViewById(R.id.numberpaper);
        editText_toltalPapper = (EditText) findViewById(R.id.totalpaper);
        layoutDescription = (LinearLayout) findViewById(R.id.lineDescription);
        layoutPaper = (LinearLayout) findViewById(R.id.linePaper);
        layoutPos = (LinearLayout) findViewById(R.id.linePos);
        recycSale = (RecyclerView) findViewById(R.id.recycSale);
        image_deliverydate = (ImageView) findViewById(R.id.image_deliverydate);
        editText_devi_date = (EditText) findViewById(R.id.edittextDeliverydate);
        // With no input type the keyboard does not open, so the date can only be set through the
        // picker dialogs opened by the two click listeners.
        editText_devi_date.setInputType(InputType.TYPE_NULL);
        editText_devi_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flawTime = false;
                setDateTimeField();
            }
        });
        image_deliverydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flawTime = false;
                setDateTimeField();
            }
        });

        AddListImage();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        list_action_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                try {
                    // Reads from lstActionType by the clicked index, which relies on the adapter
                    // being built from that same list in onPostExecute.
                    actionId = lstActionType.get(index).getActionId();
                    textView_search_action_type.setText(lstActionType.get(index).getActionName());
                    view_line_action_type.setVisibility(View.GONE);
                    list_action_type.setVisibility(View.GONE);
                    // Only one of the three input layouts is made visible. The others use
                    // INVISIBLE rather than GONE, so they keep their space in the layout.
                    if (actionId == 6) {
                        layoutPaper.setVisibility(View.VISIBLE);
                        layoutDescription.setVisibility(View.INVISIBLE);
                        layoutPos.setVisibility(View.INVISIBLE);
                    } else if (actionId == 7) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.clear();
                        list.add(new PosStatusItems("Good"));
                        list.add(new PosStatusItems("Error, sent to Head office"));
                        // The checklist always gets these two fixed rows, rebuilt on each
                        // selection of action 7.
                        mAdapter.SetData(list);
                        layoutPaper.setVisibility(View.INVISIBLE);
                        layoutDescription.setVisibility(View.INVISIBLE);
                        layoutPos.setVisibility(View.VISIBLE);
                    } else {
                        layoutPaper.setVisibility(View.INVISIBLE);
                        layoutDescription.setVisibility(View.VISIBLE);
                        layoutPos.setVisibility(View.INVISIBLE);
                        edt_description.setEnabled(true);
                    }
                } catch (Exception ex) {
                    Log.e("error: ", ex.toString());
                }

            }
        });

        // Tapping the selector reopens the action list and clears the current label. The
        // description field stays disabled until an item is picked, but actionId keeps its old
        // value until then.
        textView_search_action_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list_action_type.setVisibility(View.VISIBLE);
                view_line_action_type.setVisibility(View.VISIBLE);
                textView_search_action_type.setText("");
                edt_description.setEnabled(false);
            }
        });
        String[] items = new String[]{"Good", "Error, sent to Head office"};
        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);

        // GPS is checked before internet; if either is missing a dialog is shown and the load is
        // retried from that dialog's buttons.
        if (checkInternetLocation())
            getActionType();
    }

    /**
     * Opens a date picker and then a time picker, and writes the combined result to the
     * delivery-date field. The start value comes from the field's current text if it parses,
     * otherwise from the stored date, otherwise from now.
     */
    private void setDateTimeField() {
        final Calendar newCalendar = Calendar.getInstance();
        if (!"".equals(editText_devi_date.getText().toString())) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            try {
                // A parse failure is only printed, leaving date at its previous value or null; the
                // null case is then replaced with the current time.
                date = sdf.parse(editText_devi_date.getText().toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (date == null) {
            date = newCalendar.getTime();
        }
        newCalendar.setTime(date);

        devi_date_dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (!flawTime) {
                    flawTime = true;
                    flawMin = false;
                    // Month is zero-based in DatePicker, hence the +1. Picking day 5 of month
                    // index 2 gives "5/3/" followed by the year, with no zero padding.
                    strDate = String.valueOf(view.getDayOfMonth()) + "/" + String.valueOf((view.getMonth() + 1))
                            + "/" + String.valueOf(view.getYear());
                    hour = newCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = newCalendar.get(Calendar.MINUTE);
                    // The seconds value is taken from the starting calendar and cannot be chosen;
                    // it is appended unchanged in onTimeSet.
                    int second = newCalendar.get(Calendar.SECOND);

                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(SaleCareAgent.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            if (!flawMin) {
                                flawMin = true;
                                hour = selectedHour;
                                minute = selectedMinute;
                                // Hour and minute are not padded: choosing 14:07 with second 30
                                // appends " 14:7:30". The Done handler later parses this with
                                // dateFormatter.
                                strDate = strDate + " " + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" +
                                        String.valueOf(second);
                                editText_devi_date.setText(strDate);
                            }
                        }
                    }, hour, minute, true);
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Future days cannot be picked, but a later time on today can still be chosen, which is
        // why the Done handler also compares the parsed date with now.
        devi_date_dialog.getDatePicker().setMaxDate(new Date().getTime());
        devi_date_dialog.show();

    }

    /**
     * Sets up the status checklist as a vertical list. It must run before any action type is
     * clicked, because the click handler and the Done handler call mAdapter directly.
     */
    private void AddListImage() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycSale.setLayoutManager(layoutManager);
        // create the adapter
        mAdapter = new PoStatusAdapter(this);
        recycSale.setAdapter(mAdapter);
    }

    /**
     * Uses the staff code (lowercased) and token of the first stored profile. With no profile
     * stored, nothing is requested and the action list stays empty.
     */
    public void getActionType() {
        ProfileDB mProfileDB = new ProfileDB(getApplicationContext());
        if (!mProfileDB.getAllProfileLst().isEmpty()) {
            String username = mProfileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token = mProfileDB.getAllProfileLst().get(0).getToken();
            //start asynctask connect to webservice
            progressTitle = getResources().getString(R.string.getting_data_progress_title);
            // Runs on the thread pool executor, so the load is not queued behind the submission
            // tasks, which use the default serial execute().
            new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", username, token);
        }
    }

    public void showMessage(String stMessage) {
        Toast.makeText(getApplicationContext(), stMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when GPS is enabled and there is an internet connection. The internet
     * check runs only after GPS passes, so at most one of the two dialogs is shown per call.
     */
    public boolean checkInternetLocation() {
        boolean resultLocation = false;
        boolean resultInternet = false;


        resultLocation = location_Detection();

        if (resultLocation)
            resultInternet = internet_Detection();


        if (resultLocation && resultInternet)
            return true;
        else
            return false;
    }

    /**
     * Returns true when the GPS provider is enabled. Otherwise it shows a non-cancelable dialog
     * and returns false. If the provider query throws, GPS is treated as disabled.
     */
    public boolean location_Detection() {
        boolean result = false;
        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        try {
            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // if GPS is disabled, show a dialog offering to open the location settings
        if (!enabled) {
            final Dialog dialog = new Dialog(SaleCareAgent.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opening the settings screen does not retry the load here. When the user
                    // comes back, onRestart retries as long as no action types have been loaded.
                    startActivity(intent);

                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip re-runs the full check, so the same dialog comes back while GPS is
                    // still off.
                    if (checkInternetLocation())
                        getActionType();
                }
            });
            dialog.show();
        } else
            result = true;

        return result;
    }

    /**
     * Returns true when ConnectionDetector reports a connection. Otherwise it shows a
     * non-cancelable dialog whose retry button runs the check again and whose skip button closes
     * the whole task.
     */
    public boolean internet_Detection() {
        boolean result = false;
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent)
                result = true;
            else {
                final Dialog dialog = new Dialog(SaleCareAgent.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Only the internet check is repeated here, since this dialog is reached
                        // only after GPS has passed.
                        if (internet_Detection())
                            getActionType();
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes this activity and every activity below it in the same task.
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }

        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sale_care_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemSelected = item.getItemId();

        // Every menu item other than Done, including the home-up arrow enabled in onCreate, is
        // treated as back navigation.
        if (itemSelected != R.id.done)
            onBackPressed();

        if (itemSelected == R.id.done) {
            // For Done, checks are applied in order: a connection exists, an action type is
            // selected, then the action-specific input. Each failure shows a message and returns
            // false without submitting.
            if (!Utils.hasConnection(this)) {
                String message = getResources().getString(R.string.internet_connection_failed);
                MessageDailog diaglog = new MessageDailog(this, message);
                diaglog.show();
            } else {
                try {
                    String str_description = edt_description.getText().toString().trim();
                    if (actionId == -1) {
                        showMessage(getString(R.string.error_select_action_type));
                        return false;
                    }
                    if (actionId == 7) {
                        // For action 7 the checked statuses replace the typed description and go
                        // through the same length and submission path as free text.
                        carePos = mAdapter.getListCheck();
                        if (carePos.equals("")) {
                            showMessage(getString(R.string.choose_description));
                            return false;
                        }
                        str_description = carePos;
                    }

                    if (actionId == 6) {
                        String numberPaper = editText_numberpaper.getText().toString();
                        String deliveryDate = editText_devi_date.getText().toString();
                        String totalPaper = editText_toltalPapper.getText().toString();

                        if (numberPaper.equals("")) {
                            showMessage(getString(R.string.EN_AGENT_CARE_ERROR_NUMBER_PAPER));
                            return false;
                        }
                        if (deliveryDate.equals("")) {
                            showMessage(getString(R.string.EN_invalid_date_delivery));
                            return false;
                        }
                        if (totalPaper.equals("")) {
                            showMessage(getString(R.string.EN_AGENT_CARE_ERROR_TOTAL_PAPER));
                            return false;
                        }
                        // A non-numeric count makes parseInt throw. That is caught by the outer
                        // handler and only logged, so nothing is shown or sent.
                        if (Integer.parseInt(numberPaper) == 0) {
                            showMessage(getString(R.string.number_paper_is_invalid));
                            return false;
                        }
                        if (Integer.parseInt(totalPaper) == 0) {
                            showMessage(getString(R.string.Total_paper_is_invalid));
                            return false;
                        }
                        // Relies on the picker having written text that dateFormatter can parse,
                        // for example "5/3/<year> 14:7:30". A parse failure also ends up in the
                        // outer catch.
                        Date mDate = dateFormatter.parse(deliveryDate);
                        if (mDate.after(new Date())){
                            showMessage(getString(R.string.EN_invalid_date_paper));
                            return false;
                        }
                        // Number of papers may equal but not exceed the total; 5 of 5 passes, 6 of
                        // 5 is rejected.
                        if (Integer.parseInt(numberPaper) > Integer.parseInt(totalPaper)) {
                            showMessage(getString(R.string.EN_AGENT_CARE_PAPER_COMPARE_PAPER));
                            return false;
                        }

                        ProfileDB mProfileDB = new ProfileDB(getApplicationContext());
                        if (!mProfileDB.getAllProfileLst().isEmpty()) {
                            String username = mProfileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                            String token = mProfileDB.getAllProfileLst().get(0).getToken();
                            // check latlong to call webservice
                            if (mLastLocation != null) {
                                progressTitle = getString(R.string.loading);
                                // Operation 3 expects ten parameters in this exact order, which
                                // doInBackground reads by position.
                                new CallWSAsynTask().execute("3", username, token, "" + mLastLocation.getLatitude(), "" + mLastLocation.getLongitude(), Msisdn, "" + actionId, numberPaper, deliveryDate, totalPaper);
                            } else {
                                //dialog confirm get GPS Not found
                                String messageGPS = getResources().getString(R.string.request_current_location_not_found);
                                MessageDailog diaglog = new MessageDailog(this, messageGPS);
                                diaglog.show();
                            }
                        }

                    } else {
                        // send to web service create agent care
                        if (str_description.getBytes("UTF-8").length > MAX_LENGTH) {
                            MessageDailog msgDialog = new MessageDailog(SaleCareAgent.this, getString(R.string.warning_max_length));
                            msgDialog.show();
                        } else if (!str_description.equals("")) {
                            ProfileDB mProfileDB = new ProfileDB(getApplicationContext());
                            if (!mProfileDB.getAllProfileLst().isEmpty()) {
                                String username = mProfileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                                String token = mProfileDB.getAllProfileLst().get(0).getToken();
                                // check latlong to call webservice
                                if (mLastLocation != null) {
                                    progressTitle = getString(R.string.loading);
                                    // Operation 2 expects eight parameters in this order; agentId
                                    // fills the salePointId slot.
                                    new CallWSAsynTask().execute("2", username, token, "" + mLastLocation.getLatitude(), "" + mLastLocation.getLongitude(), agentId, "" + actionId, str_description);
                                } else {
                                    //dialog confirm get GPS Not found
                                    String messageGPS = getResources().getString(R.string.request_current_location_not_found);
                                    MessageDailog diaglog = new MessageDailog(this, messageGPS);
                                    diaglog.show();
                                }
                            }
                        } else
                            showMessage(getString(R.string.error_input_description));
                    }
                } catch (Exception ex) {
                    Log.e("error: ", ex.toString());
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one web operation in the background, chosen by params[0]: 1 loads action types, 2
     * submits a description or checklist, 3 submits the paper form. Each instance owns its own
     * request object, so the error codes read in onPostExecute belong to this call.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);
        @Override
        protected Integer doInBackground(String... params) {
            // params[0] must be "1", "2" or "3". Any other number makes no call and leaves result
            // at -1.
            int type = Integer.parseInt(params[0]);
            int result = -1;
            try {
                switch (type) {
                    case 1: { //Call get action type to web service
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        result = req.sendRequestWSLog(getApplicationContext(), GATEWAY_WS_URL, "getListOfActionAgent","SaleCareAgent",params[2],"getActionType");
                        break;
                    }
                    case 2: { //Call create sale care to web service
                        req.addParam("username",params[1]);
                        req.addParam("token",params[2]);
                        req.addParam("latitude",params[3]);
                        req.addParam("longitude",params[4]);
                        req.addParam("salePointId",params[5]);
                        req.addParam("actionId",params[6]);
                        req.addParam("description",params[7]);
                        // fixed task type for sale care
                        req.addParam("taskType", "19");
                        String strLog = ("username:" + params[1] + "," + "token:***" + "," + "latitude:" + params[3] + "," + "longitude:" + params[4] +
                                "," + "salePointId:" + params[5] + "," + "actionId:" + params[6] + "," + "description:" + params[7]+","+"taskType:19");
                        // The logged string masks the token, while the real token is still passed
                        // separately to the sender.
                        result = req.sendRequestWSLog1(getApplicationContext(), GATEWAY_WS_URL, "createSaleCare","SaleCare",params[2],"onClick: Done",strLog);
                        break;
                    }

                    case 3: {
                        req.addParam("username",params[1]);
                        req.addParam("token",params[2]);
                        req.addParam("latitude",params[3]);
                        req.addParam("longitude",params[4]);
                        req.addParam("agentMsisdn",params[5]);
                        req.addParam("actionId",params[6]);
                        req.addParam("numberPaper",params[7]);
                        req.addParam("date_delivery",params[8]);
                        req.addParam("total_paper",params[9]);
                        String strLog = ("username:" + params[1] + "," + "token:***" + "," + "latitude:" + params[3] +
                                "," + "longitude:" + params[4] + "," + "salePointId:" + params[5] + "," + "agentMsisdn:" + params[6] +
                                "," + "numberPaper:" + params[7] + "," + "date_delivery:" + params[8] + "," + "total_paper:" + params[9]);
                        result = req.sendRequestWSLog1(getApplicationContext(), GATEWAY_WS_URL, "addAgentPaper","add",params[2],"onClick: Done",strLog);
                        break;}
                }
            }catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            // The product is the operation number only when the sender returned 1. For example,
            // type 3 with result 1 gives 3 and runs the case 3 handler, type 3 with result -1
            // gives -3, and an exception gives 0; both of the last two fall into the generic
            // failure branch.
            return (type*result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot interact while a call is running. Every path in
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(SaleCareAgent.this,"",progressTitle);
            progressDialog.setCancelable(false);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer task) {
            super.onPostExecute(task);
            // A positive value means the request completed and its error fields can be read. The
            // operation succeeded only when both the gateway and service error codes are "0".
            if(task > 0) {
                String errorGW = req.getErrorCodeGW();
                String errorWs = req.getErrorCode();
                String messageCode = req.getMessageCode();

                // The server's message code is turned into local display text, which is used in
                // every failure branch below.
                String message = new GetServiceString().getMessage(getApplicationContext(),messageCode);

                switch (task) {
                    case 1:
                    { //get action type --> update UI
                        if (errorGW.equals("0") && errorWs.equals("0"))
                        {
                            ArrayList<ActionType> listActionType = req
                                    .parseXMLToListObject("action", ActionType.class);
                            if (! listActionType.isEmpty()) {
                                // Replaces the list that item clicks index into at the same time
                                // as the adapter, keeping positions aligned.
                                lstActionType = new ArrayList<>();
                                lstActionType = listActionType;
                                ActionTypeListAdapter arrayListAdapter = new ActionTypeListAdapter(getApplicationContext(),R.layout.station_search_list_adapter, listActionType);
                                list_action_type.setAdapter(arrayListAdapter);
                            } else {
                                showMessage(message);
                            }
                            progressDialog.dismiss();
                        }
                        else
                        {
                            progressDialog.dismiss();
                            // A rejected token ends this screen and sends the user to
                            // re-authenticate instead of showing an error; the same rule is used
                            // for all three operations.
                            if (messageCode.equals("err.invalid.token")){
                                checkTimeout();
                            } else {
                                showMessage(message);
                            }
                        }
                        break;
                    }
                    case 2: { // send sale care --> reset UI
                        if (errorGW.equals("0") && errorWs.equals("0"))
                        {
                            progressDialog.dismiss();
                            textView_search_action_type.setText("");
                            edt_description.setText("");
                            edt_description.clearFocus();
                            edt_description.setEnabled(false);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            MessageDailog dialog = new MessageDailog(SaleCareAgent.this,getString(R.string.sale_care_success));
                            // Resetting the selection forces the user to pick an action type again
                            // before the next Done.
                            actionId = -1;
                            if(list == null) {
                                list = new ArrayList<>();
                            }
                            list.clear();
                            // Clears the adapter's checked state as well as its rows, so
                            // getListCheck returns nothing until the checklist is filled again.
                            mAdapter.clearCheck();
                            mAdapter.SetData(list);
                            dialog.show();
                        }
                        else
                        {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")){
                                checkTimeout();
                            } else {
                                MessageDailog dialog = new MessageDailog(SaleCareAgent.this,message);
                                dialog.show();
                            }
                        }
                        break;
                    }
                    case 3: { // send agent paper --> show dialog
                        if (errorGW.equals("0") && errorWs.equals("0"))
                        {
                            progressDialog.dismiss();
                            // Only the paper fields are cleared. actionId stays 6 so another paper
                            // entry can be sent right away.
                            editText_numberpaper.setText("");
                            editText_devi_date.setText("");
                            editText_toltalPapper.setText("");
                            editText_numberpaper.requestFocus();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            MessageDailog dialog = new MessageDailog(SaleCareAgent.this,getString(R.string.sale_care_success));
                            dialog.show();
                        }
                        else
                        {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")){
                                checkTimeout();
                            } else {
                                MessageDailog dialog = new MessageDailog(SaleCareAgent.this, message);
                                dialog.show();
                            }
                        }
                        break;
                    }
                }
            } else {
                progressDialog.dismiss();
                // Connectivity is checked again only to choose the message: no connection, or the
                // server refused or failed the request.
                isInternetPresent = cd.isConnectingToInternet();
                String message = "";

                if (!isInternetPresent)
                    message = getResources().getString(R.string.internet_connection_failed);
                else
                    message = getResources().getString(R.string.request_denied_from_server);

                MessageDailog dialog = new MessageDailog(SaleCareAgent.this,message);

                dialog.show();
            }
        }
    }

    /**
     * Called when the service reports an invalid token. It reads the stored PIN, decrypting it
     * when it is non-empty. A PIN opens the Pin screen and no PIN opens Login; both paths finish
     * this activity. Any failure, including in decryption, is only logged and leaves the user
     * here.
     */
    public void checkTimeout() {
        try {
            AccountDB mAccountDB = new AccountDB(getApplicationContext());
            String pinCode = mAccountDB.getPin();

            if(!pinCode.equals("")) {
                pinCode = PassTranformer.decrypt(pinCode);
            }

            if (!pinCode.equals("")) {
                startActivity(new Intent(getApplicationContext(),
                        Pin.class));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), Login.class));
                finish();
            }
        } catch (Exception ex) {
            Log.e("MainActivity", ex.toString());
        }
    }

    /**
     * Rebuilds the request, starts updates and returns the client's last known location after the
     * mock check. It returns null when there is no fix or when a call throws, in which case the
     * exception text is shown as a toast.
     */
    public Location getLocation() {
        //get location
        try {
            createLocationRequest();
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
            return mLastLocation;
        } catch (Exception ex) {
            showMessage(ex.toString());
        }
        return null;
    }

    /**
     * Treats a fix as fake when the platform marks it as coming from a mock provider. Below API 18
     * it instead uses the device-wide mock-location setting, where any value other than "0"
     * counts. A detected mock shows a non-cancelable dialog whose only button finishes the
     * activity, and the event is recorded through SaveBugLog.
     */
    public void checkMockLocation(Location location) {

        if (location != null) {
            boolean isMock = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }

            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock) {
                final Dialog dialog = new Dialog(SaleCareAgent.this);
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
                // The record is written while the dialog is showing, so it is saved even if the
                // user never presses the button.
                saveBugLog.logBugForHackLocation(this,"SaleCare","checkMockLocation","hack location");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect the client.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries the load after returning from another screen, such as location settings, but
        // only while no action types have been loaded yet.
        if (lstActionType.isEmpty() && checkInternetLocation())
            getActionType();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting stops the client while the activity is not visible; onStart connects it
        // again.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        try {
            // Fails while the client is not connected. The exception is only logged, and the
            // caller carries on with whatever mLastLocation already holds.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000); // 20 seconds, in milliseconds
        mLocationRequest.setFastestInterval(5000); // 5 seconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location mLocation) {
        // Each update replaces the stored fix, so a submission uses the latest position. Every
        // non-null fix is checked for a mock provider.
        mLastLocation = mLocation;
        if (mLastLocation != null) {
            checkMockLocation(mLastLocation);
        }
    }

    /**
     * Removes this activity as the location listener, provided the client was built.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The last known location may be null right after connecting; it stays null until the
        // first update arrives, and Done refuses to submit until then.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
