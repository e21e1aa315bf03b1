/*
 * Shows one stored competitor agent in an editable form, lets the user change or delete it on the
 * server, and copies a successful change into the local competitor table. onCreate builds the form
 * and starts the branch and showroom lookups. It then checks GPS and the network; only when both
 * pass does getData load the agent from the local table and start the agent-type, district and
 * image lookups. Every server call goes through CallWSAsynTask, whose first string picks the
 * operation and whose onPostExecute fills the shared lists, labels and codes that onClick later
 * validates. Update and delete also need a fused-location fix within 0.15 of the agent's stored
 * coordinates, as measured by DistanceCalculation, and a fix flagged as mocked blocks the app.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.CompetitorAgent;
import com.alnerix.mStation.bean.CompetitorAgentType;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.CompetitorAgentTypeAdapter;
import com.alnerix.mStation.customAdapter.DistrictAdapter;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.database.District;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.PinWriteFile;
import com.alnerix.mStation.utility.SetupLanguage;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.GetImageViewResponse;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for its own form rows and buttons, and as the Play services
 * connection and location listener, so mLastLocation follows the device while the activity is
 * started.
 */
public class DetailCompetitorActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Result of the last connectivity check made in internet_Detection.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    /**
     * Filled by the responses to requests 7, 2 and 1. Each stays null until its response arrives,
     * which is why the row click handlers check for null before toggling a list.
     */
    List<Province> provinces;
    List<District> districts;
    List<CompetitorAgentType> competitorAgentTypes;
    /**
     * Locally stored profiles. Index 0 supplies the staff code, token, province, shop code and
     * shop type for every request, so the code expects at least one profile to exist.
     */
    List<Profile> profile;

    private TextView text_longitude, text_latitude, textView_search_district, textView_search_branch, textView_kind_of_agent_province;
    private EditText textView_search_agent_name, edit_address_competitor, edit_contact_competitor, textView_search_showroom;
    private ImageView ivSelectLocation,ivImage;
    private ListView list_branch, list_district, list_kind_of_agent, list_showroom;
    private Button btnDelete, btnUpdate;
    private LinearLayout lnBranch, lnAgentType,lnImage,lnDistrict;
    private StationSearchListAdapter stationSearchListAdapter;
    private DistrictAdapter districtAdapter;
    private CompetitorAgentTypeAdapter competitorAgentTypeAdapter;
    private ShowroomListAdapter showroomAdapter;
    private ProgressDialog progressDialog;

    /**
     * Set only when a photo is taken on this screen. Non-null means the picture was replaced, and
     * both checkNeedUpdate and the update validation read it.
     */
    private Bitmap tempBitmap;
    /**
     * Name of the preferences file that keeps mCurrentPhotoPath while the camera app is running.
     */
    String MY_PREFS_NAME = "MY_PREFS_NAME";
    /**
     * listShowroom keeps every showroom from request 6 and is the set a typed showroom must match
     * on update. listShowroomFilter is the adapter's backing list, and the search box watcher
     * rewrites it in place.
     */
    ArrayList<Area> listShowroom, listShowroomFilter;
    /**
     * Coordinates sent on update. They start as the agent's stored values and change only through
     * the location picker result.
     */
    private Double longitude, latitude;
    CompetitorAgent competitorAgent;
    /**
     * Form values read from the widgets or picked from the lists. Request 4 reads these fields
     * directly on the background thread, so they must be assigned before that request is executed.
     * picture holds the Base64 image to send, taken either from the server copy or from a new
     * photo.
     */
    private String contact = "", name = "", type = "", branchCode = "", districtCode = "", address = "", picture = "";
    /**
     * Written by checkNeedUpdate just before onBackPressed reads it.
     */
    private boolean needUpdate = false;
    /**
     * Set when the location settings screen is opened, so onResume repeats the checks once when
     * the user comes back.
     */
    private boolean locationSettingsOpened = false;
    private String showroomCode = "";
    /**
     * Path of the file the camera writes to, prefixed with "file:" so that Uri.parse gives a file
     * URI. It is also saved in preferences.
     */
    String mCurrentPhotoPath;
    DistanceCalculation distanceCalculation;
    /**
     * Request code that routes camera results in onActivityResult; the location picker uses 1.
     */
    private static final int CAMERA_REQUEST = 1888;
    public static Activity act;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest fused-location fix. It is null until Play services supplies one, and while it is null
     * delete and update do nothing.
     */
    private Location mLastLocation;
    private LocationRequest mLocationRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_competitor);
        cd = new ConnectionDetector(getApplicationContext());
        profile = new ProfileDB(this).getAllProfileLst();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));

        // The progress dialog is shown before any request starts. CallWSAsynTask shows it only if
        // it is not already showing, and the response handlers dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        distanceCalculation = new DistanceCalculation();
        // initUI must run before checkInternetLocation, because getData writes into the views and
        // adapters that initUI sets up.
        initUI();
        // true lets internet_Detection call getData once the device is online and GPS is on. If
        // either check fails, a dialog takes over and the form stays empty until the user retries.
        checkInternetLocation(true);

    }

    /**
     * Builds the Play services client and the location request first, so the connect() in onStart
     * finds a client. It then binds the views and wires the dropdown lists with their click
     * handlers.
     */
    private void initUI() {
        buildGoogleApiClient();
        createLocationRequest();
        text_longitude = (TextView) findViewById(R.id.text_longitude);
        text_latitude = (TextView) findViewById(R.id.text_latitude);
        textView_search_district = (TextView) findViewById(R.id.textView_search_district);
        textView_search_showroom = (EditText) findViewById(R.id.textView_search_showroom);
        textView_search_branch = (TextView) findViewById(R.id.textView_search_branch);
        textView_kind_of_agent_province = (TextView) findViewById(R.id.textView_kind_of_agent_province);
        edit_address_competitor = (EditText) findViewById(R.id.edit_address_competitor);
        edit_contact_competitor = (EditText) findViewById(R.id.edit_contact_competitor);
        textView_search_agent_name = (EditText) findViewById(R.id.textView_search_agent_name);
        ivSelectLocation = (ImageView) findViewById(R.id.ivSelectLocation);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        lnBranch = (LinearLayout) findViewById(R.id.lnBranch);
        list_branch = (ListView) findViewById(R.id.list_branch);
        lnAgentType = (LinearLayout) findViewById(R.id.lnAgentType);
        lnDistrict = (LinearLayout) findViewById(R.id.lnDistrict);
        list_kind_of_agent = (ListView) findViewById(R.id.list_kind_of_agent);
        list_district = (ListView) findViewById(R.id.list_district);
        list_showroom = (ListView) findViewById(R.id.list_showroom);
        lnImage = (LinearLayout) findViewById(R.id.lnImage);
        lnImage.setOnClickListener(this);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnDelete.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        // Stops the parent from intercepting the gesture so the nested list can scroll by itself.
        // Returning false leaves the event to the list's own handling. The district, agent-type
        // and branch lists use the same listener.
        list_showroom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Picking a showroom copies only its name into the text box. That name is what the update
        // matches against listShowroom and sends as showroomCode.
        list_showroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                textView_search_showroom.setText(listShowroomFilter.get(position).getName());
                // Hiding the list after setText matters: setText fires the text watcher, which
                // makes the list visible again.
                list_showroom.setVisibility(View.GONE);
            }
        });
        // Filters case-insensitively on the showroom name or on "name : district". For example,
        // typing "north" keeps an area named "North Hub" and also one whose district text contains
        // "north". When nothing matches, the full list is shown instead of an empty one. Empty
        // text, or no showrooms loaded yet, hides the list.
        textView_search_showroom.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString()) && listShowroom != null && !listShowroom.isEmpty()) {
                    // The filter list is the adapter's data, so it is cleared and refilled in
                    // place rather than replaced, and notifyDataSetChanged then redraws it.
                    listShowroomFilter.clear();
                    for (Area area : listShowroom) {
                        if (area.getName().toLowerCase().contains(s.toString().toLowerCase())
                                || (area.getName() + " : " + area.getDistrict()).toLowerCase().contains(s.toString().toLowerCase())) {
                            listShowroomFilter.add(area);
                        }
                    }
                    if (listShowroomFilter.isEmpty()) {
                        listShowroomFilter.addAll(listShowroom);
                    }
                    list_showroom.setVisibility(View.VISIBLE);
                    showroomAdapter.notifyDataSetChanged();
                } else {
                    list_showroom.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        list_district.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        list_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The box shows "name : code" but districtCode keeps only the code, which is what
                // the update sends and checkNeedUpdate compares.
                textView_search_district.setText(districts.get(position).getName()
                        + " : " + districts.get(position).getDistrict());
                list_district.setVisibility(View.GONE);
                districtCode = districts.get(position).getDistrict();
            }
        });

        list_kind_of_agent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        list_kind_of_agent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same pattern as the district list: the label shows the type name while type
                // stores the type's code.
                textView_kind_of_agent_province.setText(competitorAgentTypes.get(position).getName());
                list_kind_of_agent.setVisibility(View.GONE);
                type = competitorAgentTypes.get(position).getCode();

            }
        });

        // initListProvince needs list_showroom to be bound already, because it attaches the
        // showroom adapter to it.
        initListProvince();
        lnBranch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        lnAgentType.setOnClickListener(this);
        ivSelectLocation.setOnClickListener(this);


    }


    /**
     * Starts the showroom lookup (request 6), scoped by the user's role, and the branch lookup
     * (request 7), then wires the branch list. The role comes from checkUserRole. Role 1 sends an
     * empty shopId; roles 2 and 3 send the profile province, and role 3 also fixes the showroom
     * box to the profile shop code and disables it. Any other value, including 0 when no profile
     * row exists, starts no showroom lookup.
     */
    private void initListProvince() {
        String userName = profile.get(0).getStaffCode();
        String token = profile.get(0).getToken();
        listShowroomFilter = new ArrayList<>();
        showroomAdapter = new ShowroomListAdapter(this, R.layout.station_search_list_adapter, listShowroomFilter);
        list_showroom.setAdapter(showroomAdapter);
        String province = profile.get(0).getProvince();
        ProvinceDB provinceDB = new ProvinceDB(getApplicationContext());
        int userRole = checkUserRole();
        switch (userRole) {
            case 1:
                new CallWSAsynTask(this).execute("6", userName, token, "");
                textView_search_showroom.setEnabled(true);
                break;
            case 2:
                new CallWSAsynTask(this).execute("6", userName, token, province);
                textView_search_showroom.setEnabled(true);
                break;
            case 3:
                new CallWSAsynTask(this).execute("6", userName, token, province);
                textView_search_showroom.setText(profile.get(0).getShopCode());
                textView_search_showroom.setEnabled(false);
                break;
        }
        // The branch request is given the application context; its response handler still updates
        // this activity's views.
        new CallWSAsynTask(getApplicationContext()).execute("7", userName, token);
        list_branch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Choosing a branch makes the old district invalid. The districts list, the district text
        // and districtCode are cleared before request 2 reloads districts for the new province
        // code. Because the district text is now empty, the request 2 handler does not preselect a
        // district.
        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                textView_search_branch.setText(provinces.get(position).getProvince_name());
                /**
                 * reset districtCode list and reset textbox district to note that the new branch is selected*/
                if (districts != null)
                    districts.clear();
                textView_search_district.setText("");
                districtCode = "";
                branchCode = provinces.get(position).getProvince_code();
                list_branch.setVisibility(View.GONE);
                String userName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                new CallWSAsynTask(getApplicationContext()).execute("2", userName, token, provinces.get(position).getProvince_code());

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after returning from the location settings screen. Passing competitorAgent ==
        // null loads data only if getData has not run yet, so coming back a second time does not
        // reload the form and overwrite edits.
        if (locationSettingsOpened) {
            locationSettingsOpened = false;
            checkInternetLocation(competitorAgent == null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackPressed() {
        // Compares the form with the stored agent; if anything differs, the user is asked whether
        // to update instead of leaving.
        checkNeedUpdate();
        if (needUpdate) {
            showUpdateDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with connect() in onStart, so the client and its location updates stop while the
        // activity is stopped.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

    }

    @Override
    public void onClick(View v) {
        // Any click hides the showroom suggestions. Every action is then refused while GPS or the
        // network is off; false means a check dialog is showing, and isFirst false makes sure no
        // data reload is attempted.
        list_showroom.setVisibility(View.GONE);
        if (!checkInternetLocation(false)){
            return;
        }
        switch (v.getId()) {
            case R.id.btnDelete:
                // Without a location fix the tap is ignored without any message.
                if (mLastLocation == null) return;
                // Distance from the current fix to the coordinates stored on the agent, not to the
                // coordinates edited in the form.
                float deleteCompetitorDistance = distanceCalculation.calculateDistance(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()),
                        new LatLng(competitorAgent.getLatitude(), competitorAgent.getLongitude()));
                // Beyond 0.15 the delete is refused, and the measured distance is formatted into
                // the error string.
                if (deleteCompetitorDistance > 0.15F){
                    showSyncDialog(String.format(getString(R.string.error_distance_competitor_delete), deleteCompetitorDistance), getString(R.string.ok), "");
                    return;
                }
                showDeleteDialog(getString(R.string.alert_delete_competitor), getString(R.string.button_delete), getString(R.string.cancel_title));
                break;
            case R.id.lnImage:
                capture();
                break;
            case R.id.btnUpdate:
                if (mLastLocation == null) return;
                // Shown before validation, so each failing check below must dismiss it before
                // showing its error.
                progressDialog.show();
                float updateCompetitorDistance = distanceCalculation.calculateDistance(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()),
                        new LatLng(competitorAgent.getLatitude(), competitorAgent.getLongitude()));
                if (updateCompetitorDistance > 0.15F){
                    progressDialog.dismiss();
                    showSyncDialog(String.format(getString(R.string.error_distance_competitor_update), updateCompetitorDistance), getString(R.string.ok), "");
                    return;
                }
                // Values are copied into fields here because request 4 reads fields, not task
                // parameters.
                name = textView_search_agent_name.getText().toString();
                contact = edit_contact_competitor.getText().toString();
                address = edit_address_competitor.getText().toString();

                showroomCode = textView_search_showroom.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_agent_name_competitor), getString(R.string.ok), "");
                    return ;
                }
                // contact must be one or more ASCII digits across the whole string: "0123" passes,
                // while "+1 23" and "" fail.
                if (TextUtils.isEmpty(contact) || !contact.matches("[0-9]+")) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_contact_competitor), getString(R.string.ok), "");
                    return ;
                }
                if (TextUtils.isEmpty(type)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_type_competitor), getString(R.string.ok), "");
                    return ;
                }
                if (TextUtils.isEmpty(showroomCode)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_showroom_competitor), getString(R.string.ok), "");
                    return ;
                }
                // The typed showroom must equal a loaded showroom name, ignoring case. On a match
                // the server's spelling replaces the typed one, so "abc" is sent as "ABC" when the
                // list holds "ABC". If no showrooms were loaded at all, the update is refused as
                // well.
                if (listShowroom != null && !listShowroom.isEmpty()) {
                    boolean found = false;
                    for (Area area : listShowroom) {
                        if (showroomCode.toLowerCase().equals(area.getName().toLowerCase())) {
                            showroomCode = area.getName();
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        progressDialog.dismiss();
                        showErrorInput(getString(R.string.alert_error_not_exist_showroom_competitor), getString(R.string.ok), "");
                        return ;
                    }
                } else {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_not_exist_showroom_competitor), getString(R.string.ok), "");
                    return ;
                }
                if (TextUtils.isEmpty(branchCode)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_province_competitor), getString(R.string.ok), "");
                    return ;
                }
                if (TextUtils.isEmpty(districtCode)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_district_competitor), getString(R.string.ok), "");
                    return ;
                }
                if (TextUtils.isEmpty(address)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_address_competitor), getString(R.string.ok), "");
                    return ;
                }
                // latitude and longitude come from the stored agent or from the picker, so they
                // are null only when getData has not run.
                if (latitude == null || longitude == null) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_location_competitor), getString(R.string.ok), "");
                    return ;
                }
                // The image check passes with either a new photo or the Base64 picture loaded by
                // request 5.
                if (tempBitmap == null && TextUtils.isEmpty(picture)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_picture_competitor), getString(R.string.ok), "");
                    return ;
                }
                String userName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                // Only the credentials and language travel as task parameters; everything else is
                // read from the fields set above.
                new CallWSAsynTask(getApplicationContext()).execute("4", userName, token, language);
                break;
            case R.id.lnBranch:

                // Each dropdown row toggles its list only once its data has arrived; with no data
                // the list stays hidden.
                if (provinces != null && !provinces.isEmpty())
                    if (list_branch.getVisibility() == View.GONE) {
                        list_branch.setVisibility(View.VISIBLE);
                    } else
                        list_branch.setVisibility(View.GONE);
                else
                    list_branch.setVisibility(View.GONE);


                break;
            case R.id.lnDistrict:
                if (districts != null && !districts.isEmpty())
                    if (list_district.getVisibility() == View.GONE) {
                        list_district.setVisibility(View.VISIBLE);
                    } else
                        list_district.setVisibility(View.GONE);
                else
                    list_district.setVisibility(View.GONE);


                break;
            case R.id.lnAgentType:
                if (competitorAgentTypes != null && !competitorAgentTypes.isEmpty())
                    if (list_kind_of_agent.getVisibility() == View.GONE) {
                        list_kind_of_agent.setVisibility(View.VISIBLE);
                    } else
                        list_kind_of_agent.setVisibility(View.GONE);
                else
                    list_kind_of_agent.setVisibility(View.GONE);

                break;

            case R.id.ivSelectLocation:
                // Opens the picker at the current form coordinates. Its result comes back under
                // request code 1.
                Intent intent = new Intent(DetailCompetitorActivity.this, SelectLocationActivity.class);
                intent.putExtra("LATITUDE", latitude);
                intent.putExtra("LONGITUDE", longitude);
                startActivityForResult(intent,1);
                break;

            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three cases. Request 1 is the location picker. A camera result is processed only
        // while SharedData holds the path set by createImageFile. Any other result with no stored
        // path is treated as low memory. The photo path is read back from preferences so it is
        // available even when this instance's field was reset, for example after the activity was
        // recreated.
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        mCurrentPhotoPath = prefs.getString("mCurrentPhotoPath", "");// "" is the default value
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // -1 is the fallback when an extra is missing.
            latitude = data.getDoubleExtra("LATITUDE",-1);
            longitude = data.getDoubleExtra("LONGITUDE",-1);
            text_longitude.setText(longitude + "");
            text_latitude.setText(latitude + "");
        } else if (requestCode == 1) {
            // location selection canceled, keep current values
        } else if (SharedData.getInstance().tempUri != null) {
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                try {
                    // If no photo path was saved, there is nothing to read.
                    if (mCurrentPhotoPath == null || mCurrentPhotoPath.equals(""))
                        return;
                    Uri mUri = Uri.parse(mCurrentPhotoPath);
                    // Decodes a downsampled copy. null means the file could not be opened or
                    // decoded, and the current image is kept.
                    Bitmap loadedBitmap = decodeUri(mUri);
                    if (loadedBitmap == null) {
                        return;
                    }
                    // Utils.rotateImageAfterCapture receives both the file URI and the decoded
                    // bitmap; its result is what is displayed and sent.
                    tempBitmap = Utils.rotateImageAfterCapture(mUri, loadedBitmap);
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as PNG and then as Base64, so picture now holds the
                    // new image. PNG ignores the quality argument.
                    tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                    byte[] ba = bao.toByteArray();
                    picture = Base64.encodeToString(ba, Base64.DEFAULT);
                    ivImage.setImageBitmap(tempBitmap);
                } catch (FileNotFoundException e) {
                    Log.e("error: ", e.toString());
                }
            }
        } else if (SharedData.getInstance().tempUri == null) {
            // Restores the saved language first so the warning dialog uses it, then shows the
            // dialog and records the event with SaveBugLog.
            setupLanguage();
            lowMemoryWarning();
            new SaveBugLog().logBugByPhone(this, "DetailCompetitorActivity", "onActivityResult", "Low memory: your phone is low memory please close unnecessary program in your phone.");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Connecting here leads to onConnected, which reads the last fix and starts the
            // updates.
            mGoogleApiClient.connect();

        }


    }

    /**
     * Every menu item, including the home arrow, goes through onBackPressed so that unsaved edits
     * trigger the same prompt.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reads only the image bounds first. It then halves the size while both halves stay at least
     * 150, doubling the sample size each time. For a 1200x1600 photo the loop goes to 600x800,
     * 300x400 and 150x200, then stops because 75 is below 150, giving scale 8 and a bitmap of
     * about 150x200. Any failure is logged and returns null, so the declared FileNotFoundException
     * never leaves this method.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. This stream is used up, which is why a second one is opened for the
            // real decode.
            BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
            // The new size we want to scale to
            final int REQUIRED_SIZE = 150;
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth;
            int scale = 1;
            int height_tmp = o.outHeight;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A fresh options object is used because o still has inJustDecodeBounds set and would
            // return no bitmap.
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return null;
    }

    /**
     * Starts the agent-type request (1). It then loads the agent named by the AGENT_ID extra from
     * the local table and copies it into the form, the code fields and the action bar title. The
     * request 1 response can read competitorAgent because onPostExecute is posted to the main
     * thread and cannot run until this method has returned. The method ends by requesting the
     * districts for the agent's branch (2) and the agent's image (5).
     */
    private void getData() {
        if (!profile.isEmpty()) {
            String userName = profile.get(0).getStaffCode();
            String token = profile.get(0).getToken();
            String language = Utils.getCurrentLanguage(DetailCompetitorActivity.this);
            new CallWSAsynTask(this).execute("1", userName, token, language);
        }
        Intent intent = getIntent();
        // 0 is used when the extra is missing.
        Long agent_id = intent.getLongExtra("AGENT_ID", 0);
        competitorAgent = new CompetitorDB(getApplicationContext()).getCompetitorAgentBytId(agent_id);
        longitude = competitorAgent.getLongitude();
        latitude = competitorAgent.getLatitude();

        text_longitude.setText(competitorAgent.getLongitude() + "");
        text_latitude.setText(competitorAgent.getLatitude() + "");


        // The district box first shows the raw code. The request 2 handler replaces it with "name
        // : code" once the districts arrive, and does so only because the box is not empty.
        textView_search_district.setText(competitorAgent.getDistrictCode() + "");
        textView_search_showroom.setText(competitorAgent.getShowroomId());
        String userName = profile.get(0).getStaffCode();
        String token = profile.get(0).getToken();
        new CallWSAsynTask(this).execute("2", userName, token, competitorAgent.getBranchCode());
        edit_address_competitor.setText(competitorAgent.getAddress() + "");
        edit_contact_competitor.setText(competitorAgent.getContact() + "");
        textView_search_agent_name.setText(competitorAgent.getAgentName() + "");

        // These codes start equal to the stored agent, so checkNeedUpdate sees no change until the
        // user edits something.
        districtCode = competitorAgent.getDistrictCode();
        branchCode = competitorAgent.getBranchCode();
        type = competitorAgent.getType();
        // The title is wrapped in a white font tag and rendered through Html.fromHtml.
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + competitorAgent.getCompetitorName() + "</font>"));
        // The agent's picture value is sent as the image id; request 5 fetches the image data for
        // it.
        new CallWSAsynTask(this).execute("5", userName, token, competitorAgent.getPicture());
    }

    /**
     * Launches the camera only if some app can handle the capture intent and a target file was
     * created. The camera writes the full photo to that file, and the result arrives in
     * onActivityResult under CAMERA_REQUEST. An IOException from createImageFile leaves photoFile
     * null, so nothing is launched.
     */
    public void capture() {
        try {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {

                    if (Build.VERSION.SDK_INT >= 18)
                    {
                        // On API 18 and above the file is shared through FileProvider with read
                        // permission granted. getUriForFile throws if the authority does not match
                        // a declared provider, and the outer catch then logs it.
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,"com.alnerix.mStation.provider", photoFile));
                        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else
                    {
                        // Older versions receive a plain file URI.
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    }
                    startActivityForResult(captureIntent, CAMERA_REQUEST);

                }
            } else {
                String errorMessage = "captureIntent.resolveActivity(getPackageManager()) is null";
                Log.d("capture", errorMessage);
            }

        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(this, "DetailCompetitorActivity", "capture", e.getMessage());
        }
    }

    /**
     * Creates a uniquely named .jpg in the shared pictures directory. The name is "JPEG_" plus a
     * yyyyMMdd_HHmmss stamp, followed by the random part that createTempFile adds. The "file:"
     * path is stored in the field, in SharedData.tempUri and in preferences, and onActivityResult
     * reads all of them back. commit writes synchronously, so the path is saved before the camera
     * starts.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Remember the file path so the captured photo can be read in onActivityResult
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        SharedData.getInstance().tempUri = mCurrentPhotoPath;
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        editor.commit();
        return image;
    }

    public void showDeleteDialog(String message, String okButton, String cancelButton) {
        // Confirmation dialog that reuses the confirm_logout layout and cannot be cancelled, so
        // one of its buttons must be pressed. Confirming sends request 3 with the agent id as the
        // fifth string; cancelling only closes the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(okButton);
        btn_cancel.setText(cancelButton);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Shown before the request starts, so the task constructor finds it already
                // showing.
                progressDialog.show();
                String userName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                new CallWSAsynTask(getApplicationContext()).execute("3", userName, token, language, competitorAgent.getAgentId() + "");
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void showUpdateDialog() {
        // Offered on back when edits exist. Update re-runs the whole btnUpdate path through
        // performClick, including the network, GPS, distance and field checks, so a failing check
        // leaves the user on the form. Cancel discards the edits by finishing.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(getString(R.string.alert_change_data));
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(getString(R.string.update));
        btn_cancel.setText(getString(R.string.cancel_title));
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btnUpdate.performClick();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });
        dialog.show();
    }

    public void showErrorInput (String message, String okButton, String cancelButton){
        // Single-button message dialog. The cancel button is hidden, so its label is set but never
        // seen.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(okButton);
        btn_cancel.setText(cancelButton);
        btn_cancel.setVisibility(View.GONE);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * call gateway station management web service
     */

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Used for the request and for logging. Callers pass either the activity or the
         * application context.
         */
        private Context context;
        /**
         * One request object per task: doInBackground adds parameters to it, and onPostExecute
         * reads back its error codes and parsed results.
         */
        private RequestGatewayStationManagementWS req;

        /**
         * The constructor runs on the calling thread, which is always the main thread here, so it
         * may show the progress dialog. Tasks can overlap and all share the one dialog, which
         * every response case except 6 dismisses.
         */
        CallWSAsynTask(Context context) {
            this.context = context;
            this.req = new RequestGatewayStationManagementWS(context);
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the operation number: 1 agent types, 2 the list parsed as districts for
            // a province, 3 delete, 4 update, 5 image, 6 showrooms, 7 branches. params[1] and
            // params[2] are the staff code and token. Each send result is multiplied by the
            // operation number so onPostExecute can route on it. A send result of 1 yields the
            // number itself, while 0 stays 0 and is handled as a denied request. Exceptions are
            // printed and leave rs at 0.
            int rs = 0;
            String url = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
            int id = Integer.parseInt(params[0]);

            switch (id) {
                case 1:
                    String pageName1 = "wsGetAgentTypes"; // wsGetAgentTypes
                    String pageTag1 = "DetailCompetitorActivity";
                    String methodName1 = "doInBackground";
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        rs = req.sendRequestWSLog(context, url, pageName1, pageTag1, params[2], methodName1) * id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String pageName2 = "getListOfShowroomByBranch";
                    String pageTag2 = "DetailCompetitorActivity";
                    String methodName2 = "doInBackground";
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("province", params[3]);
                        rs = req.sendRequestWSLog(context, url, pageName2, pageTag2, params[2], methodName2) * id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    String pageName3 = "wsDeleteCompetitorAgent"; //wsDeleteCompetitorAgent
                    String pageTag3 = "DetailCompetitorActivity";
                    String methodName3 = "doInBackground";
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("competitorAgentId", params[4]);
                        // paramStr is a flat "key:value" copy of the parameters, passed to
                        // sendRequestWSLog1 next to the added parameters.
                        String paramStr = "username:" + params[1] + "," + "token:" + params[2] + "," + "language:" + params[3] + "," + "competitorAgentId:" + params[4];
                        rs = req.sendRequestWSLog1(context, url, pageName3, pageTag3, params[2], methodName3, paramStr) * id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4:
                    String pageName4 = "wsUpdateCompetitorAgent"; //wsUpdateCompetitorAgent
                    String pageTag4 = "DetailCompetitorActivity";
                    String methodName4 = "doInBackground";
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        // The id comes from the loaded agent and the form values from the fields
                        // set in onClick. The existing image id is sent along with the picture
                        // data.
                        req.addParam("id", "" + competitorAgent.getAgentId());
                        req.addParam("name", name);
                        req.addParam("contact", contact);
                        req.addParam("type", type);
                        req.addParam("branchCode", branchCode);
                        req.addParam("districtCode", districtCode);
                        req.addParam("showroomCode", showroomCode);
                        req.addParam("address", address);
                        req.addParam("latitude", latitude + "");
                        req.addParam("longitude", longitude + "");
                        req.addParam("picture", picture);
                        req.addParam("imageId", competitorAgent.getPicture());
                        String paramStr = "username:" + params[1] + "," + "token:" + params[2] + "," + "language:" + params[3] + ","
                                + "id:" + competitorAgent.getAgentId() + "," + "name:" + name + "," + "contact:" + contact + ","
                                + "type:" + type + "," + "branchCode: " + branchCode + "," + "districtCode:" + districtCode + ","
                                + "address:" + address + "," + "latitude:" + latitude + "," + "longitude:" + longitude
                                + "," + "imageId:" + competitorAgent.getPicture();
                        rs = req.sendRequestWSLog1(context, url, pageName4, pageTag4, params[2], methodName4, paramStr) * id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                case 5:
                    String pageName5 = "getImageView";
                    String pageTag5 = "DetailCompetitorActivity";
                    String methodName5 = "getImage";
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("imgId", params[3]);
                        String paramStr = "username:" + params[1] + "," + "token:" + params[2] + "," + "imgId:" + params[3];
                        rs = req.sendRequestWSLog1(context, url, pageName5, pageTag5, params[2], methodName5, paramStr) * id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    String pageName6 = "getListShopShowRoom";
                    String pageTag6 = "AddCompetitorActivity";
                    String methodName6 = "doInBackground";
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("shopId", params[3]);
                        rs = req.sendRequestWSLog(context, url, pageName6, pageTag6, params[2], methodName6) * id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    String pageName7 = "getListOfProvinceCompetitor";
                    String pageTag7 = "SynchronizeData";
                    String methodName7 = "getProvince";
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        rs = req.sendRequestWSLog(getApplicationContext(), url, pageName7, pageTag7, params[2], methodName7) * id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // An unknown operation number gives a negative result, which onPostExecute
                    // reports as a denied request.
                    rs = -1 * id;
                    break;
            }
            return rs;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                if (integer > 0) {
                    String errorWsCode = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String message = new GetServiceString().getMessage(DetailCompetitorActivity.this, messageCode);
                    switch (integer) {
                        case 1:
                            progressDialog.dismiss();
                            if (errorWsCode.equals("0") && errorCode.equals("0")) {
                                competitorAgentTypes = req.parseXMLToListObject("competitorAgentType", CompetitorAgentType.class);
                                competitorAgentTypeAdapter = new CompetitorAgentTypeAdapter(getApplicationContext(), R.layout.station_search_list_adapter, competitorAgentTypes);
                                list_kind_of_agent.setAdapter(competitorAgentTypeAdapter);
                                for (int i = 0; i < competitorAgentTypes.size(); i++) {
                                    // Preselects the agent's current type by code, ignoring case
                                    // and surrounding spaces. If nothing matches, the list still
                                    // works and the label stays as it was.
                                    if (competitorAgentTypes.get(i).getCode().trim().toLowerCase().equals(competitorAgent.getType().trim().toLowerCase())) {
                                        textView_kind_of_agent_province.setText(competitorAgentTypes.get(i).getName());
                                        break;
                                    }
                                }
                            } else if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                MessageDailog dialog = new MessageDailog(DetailCompetitorActivity.this, message);
                                dialog.show();
                            }
                            break;

                        case 2:
                            progressDialog.dismiss();
                            if (errorWsCode.equals("0") && errorCode.equals("0")) {
                                districts = req.parseXMLToListObject("area", District.class);
                                districtAdapter = new DistrictAdapter(getApplicationContext(), R.layout.station_search_list_adapter, districts);
                                list_district.setAdapter(districtAdapter);
                                // Preselection happens only while the box still holds text. That
                                // is the case after getData, but not after a branch change has
                                // cleared it.
                                if (!TextUtils.isEmpty(textView_search_district.getText().toString())) {
                                    for (int i = 0; i < districts.size(); i++) {
                                        if (districts.get(i).getDistrict().trim().toLowerCase().equals(competitorAgent.getDistrictCode().trim().toLowerCase())) {
                                            textView_search_district.setText(districts.get(i).getName() + " : " + districts.get(i).getDistrict());
                                            break;
                                        }
                                    }
                                }
                            } else if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                MessageDailog dialog = new MessageDailog(DetailCompetitorActivity.this, message);
                                dialog.show();
                            }
                            break;
                        case 3:
                            progressDialog.dismiss();
                            if (errorWsCode.equals("0") && errorCode.equals("0")) {
                                ArrayList<String> resultMessage = req.parseXMLToListObject("resultMessage", String.class);
                                // Success is the word "success" as the first result message,
                                // ignoring case and spaces. The local row is then removed,
                                // RESULT_OK is returned to the caller, and the screen closes.
                                if (!resultMessage.isEmpty() && resultMessage.get(0).toLowerCase().trim().equals("success")) {
                                    new CompetitorDB(getApplicationContext()).deleteCompetitorById(competitorAgent.getAgentId());
                                    showMessage(resultMessage.get(0));
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    showMessage(resultMessage.get(0));
                                }
                            } else if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                MessageDailog dialog = new MessageDailog(DetailCompetitorActivity.this, message);
                                dialog.show();
                            }
                            break;

                        case 4:
                            progressDialog.dismiss();
                            if (errorWsCode.equals("0") && errorCode.equals("0")) {
                                ArrayList<String> resultMessage = req.parseXMLToListObject("resultMessage", String.class);
                                if (!resultMessage.isEmpty() && resultMessage.get(0).toLowerCase().trim().equals("success")) {
                                    // The local agent is brought in line with the values just sent
                                    // before it is written to the local table.
                                    competitorAgent.setAgentName(name);
                                    competitorAgent.setContact(contact);
                                    competitorAgent.setType(type);
                                    competitorAgent.setBranchCode(branchCode);
                                    competitorAgent.setDistrictCode(districtCode);
                                    competitorAgent.setShowroomId(showroomCode);
                                    competitorAgent.setAddress(address);
                                    competitorAgent.setLatitude(latitude);
                                    competitorAgent.setLongitude(longitude);
                                    new CompetitorDB(getApplicationContext()).updateCompetitor(competitorAgent);

                                    showMessage(resultMessage.get(0));
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    showMessage(resultMessage.get(0));
                                }
                            } else if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                MessageDailog dialog = new MessageDailog(DetailCompetitorActivity.this, message);
                                dialog.show();
                            }
                            break;

                        case 5:
                            progressDialog.dismiss();
                            if (errorWsCode.equals("0") && errorCode.equals("0")) {
                                ArrayList<GetImageViewResponse> resultMessage = req.parseXMLToListObject("return", GetImageViewResponse.class);
                                if (!resultMessage.isEmpty()) {
                                    // Image data arrives Base64-encoded. Keeping it in picture
                                    // lets an update pass the image check and resend the same
                                    // image without a new photo.
                                    String img = resultMessage.get(0).getDataEnc();
                                    if (img != null && !img.equals("")) {
                                        byte[] imageAsBytes = Base64.decode(img, Base64.DEFAULT);
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                                        ivImage.setImageBitmap(bitmap);
                                        picture = img;
                                    }
                                } progressDialog.dismiss();
                            } else if (messageCode.equals("err.invalid.token")) {
                                progressDialog.dismiss();
                                checkTimeout();
                            } else {
                                progressDialog.dismiss();
                                showMessage(message);
                            }
                            break;
                        case 6:
                            //						case 6: initListShowroom:
                            if (errorWsCode.equals("0") && errorCode.equals("0")) {
                                // Both lists receive the parsed showrooms. listShowroom is used
                                // for matching on update; listShowroomFilter is the adapter's
                                // data, so all showrooms are listed before anything is typed.
                                listShowroom = req.parseXMLToListObject("area", Area.class);
                                listShowroomFilter.addAll(req.parseXMLToListObject("area", Area.class));
                                showroomAdapter.notifyDataSetChanged();
                            } else if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                MessageDailog dialog = new MessageDailog(DetailCompetitorActivity.this, message);
                                dialog.show();
                            }
                            break;

                        case 7:
                            if (errorWsCode.equals("0") && errorCode.equals("0")) {
                                // Each area becomes a Province, with the area's province as the
                                // code and its name as the name. The one whose code matches the
                                // agent's branch code, ignoring case and spaces, is shown as the
                                // current branch.
                                ArrayList<Area> brandList = req.parseXMLToListObject("area", Area.class);
                                if (!brandList.isEmpty()) {
                                    provinces = new ArrayList<>();
                                    if (brandList != null && brandList.size() > 0) {
                                        for (Area area : brandList) {
                                            Province province = new Province();
                                            province.setProvince_code(area.getProvince());
                                            province.setProvince_name(area.getName());
                                            provinces.add(province);
                                            if (province.getProvince_code().trim().toLowerCase().equals(competitorAgent.getBranchCode().trim().toLowerCase()))
                                                textView_search_branch.setText(province.getProvince_name());


                                        }
                                        stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, provinces);
                                        list_branch.setAdapter(stationSearchListAdapter);
                                    }
                                } else if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog dialog = new MessageDailog(DetailCompetitorActivity.this, message);
                                    dialog.show();
                                }
                            }
                            // The dialog is dismissed here whatever case 7 found.
                            progressDialog.dismiss();
                            break;

                    }

                } else {
                    // Non-positive values, from a failed send or an unknown operation, only show a
                    // generic denial message.
                    progressDialog.dismiss();
                    new MessageDailog(DetailCompetitorActivity.this, getResources().getString(R.string.request_denied_from_server)).show();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                showMessage(e.toString());
                new SaveBugLog().logBugByException(DetailCompetitorActivity.this, "DetailCompetitorActivity", "onPostExecute", e.toString());
            }
        }
    }

    public void showMessage(final String message) {
        // Long toast used for server result messages and exception text.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * function to redirect to PIN activity, or to login when no PIN is stored, after the token has expired
     */
    public void checkTimeout() {
        // An empty stored PIN, before or after decryption, sends the user to Login; otherwise the
        // user goes to the Pin screen. Both intents clear the task so back cannot return to this
        // form, and this activity finishes. Errors from the database or from decryption are
        // logged, and the user stays here.
        try {
            AccountDB accountDB = new AccountDB(this);
            String pin = accountDB.getPin();
            if (!pin.equals(""))
                pin = PassTranformer.decrypt(pin);
            if (pin.equals("")) {
                Intent login = new Intent(this, Login.class);
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login);
                finish();
            } else {
                Intent pinActivity = new Intent(this, Pin.class);
                pinActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(pinActivity);
                finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(this, "Add Competitor Activity", "checkTimeout", e.toString());
        }
    }


    protected synchronized void buildGoogleApiClient() {
        // The client is connected in onStart and disconnected in onStop; this activity receives
        // its connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Starting the location updates
     */
    protected void startLocationUpdates() {
        try {
            // Fixes are delivered to onLocationChanged. Exceptions, such as a SecurityException
            // when location permission is missing, are logged and no updates arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {

            Log.e("error: ", e.toString());
        }

    }


    /**
     * Creating location request object
     */
    protected void createLocationRequest() {
        // Asks for a high-accuracy fix about every 20 seconds and accepts fixes as often as every
        // 5 seconds.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Seeds mLastLocation with the last known fix, which may be null, so delete and update can
        // work before the first update arrives.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location also replaces the stored fix, and delete and update are ignored until
        // the next one arrives.
        mLastLocation = location;
        if (location != null) {
            checkMockLocation(location);
        }
    }

    public void checkMockLocation(Location location) {
        // On API 18 and above the mock flag of each fix is used. Older versions treat the fix as
        // mocked unless the global allow-mock setting equals "0". A mocked fix opens a dialog that
        // cannot be cancelled; its only button closes every activity in the task through
        // finishAffinity. The check runs on every fix delivered.
        if (location != null) {
            boolean isMock = false;
            if (Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Button btn_exit = (Button) dialog.findViewById(R.id.btn_skip);

                btn_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        }
    }
    public void showSyncDialog(String message, String okButton, String cancelButton) {
        // The same single-button dialog as showErrorInput, used for the distance errors.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_no);
        btn_cancel.setVisibility(View.GONE);
        btn_exit.setText(okButton);
        btn_cancel.setText(cancelButton);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void checkNeedUpdate() {
        // Reads the three text fields again and compares them with the stored agent, together with
        // type, branch, district and the coordinates; a new photo also counts as a change. The
        // showroom is not part of the comparison. For example, changing only the address makes
        // needUpdate true.
        name = textView_search_agent_name.getText().toString();
        contact = edit_contact_competitor.getText().toString();
        address = edit_address_competitor.getText().toString();

        if (name.equals(competitorAgent.getAgentName()) && contact.equals(competitorAgent.getContact())
                && address.equals(competitorAgent.getAddress()) && type.equals(competitorAgent.getType())
                && branchCode.equals(competitorAgent.getBranchCode()) && districtCode.equals(competitorAgent.getDistrictCode())
                && latitude == competitorAgent.getLatitude() && longitude == competitorAgent.getLongitude() && tempBitmap == null) {
            needUpdate = false;
        } else {
            needUpdate = true;
        }
    }

    public boolean checkInternetLocation(boolean isFirst) {
        // Location is checked first and && short-circuits, so the network check and any getData
        // call happen only when GPS is on.
        return location_Detection() && internet_Detection(isFirst);
    }

    public boolean location_Detection() {
        // Only the GPS provider is checked. When it is off, a dialog that cannot be cancelled is
        // shown and false is returned at once, before the user answers.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    // Sets the flag that onResume uses to re-check on return.
                    locationSettingsOpened = true;

                }
            });

            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip re-checks GPS. If it is still off, the dialog appears again; data loads
                    // only if the agent was never loaded.
                    if (location_Detection() && competitorAgent == null) internet_Detection(true);
                }
            });
            dialog.show();
            return false;
        }
        else
            return true;
    }
    public boolean internet_Detection(final boolean isFirst){
        // With a connection, calls getData when isFirst is true and returns true. Without one, it
        // shows a dialog: retry repeats this check with the same isFirst, and skip closes all
        // activities. It returns false in that case and also when the check throws.
        try {
            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                if (isFirst){
                    getData();
                }
                return true;
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        internet_Detection(isFirst);

                    }
                });

                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception e){
            Log.e("error: ", e.toString());
        }
        return false;
    }
    public int checkUserRole() {
        // Parses the first profile's shop type as an integer and returns 0 when no profile exists.
        // A non-numeric shop type throws NumberFormatException to the caller.
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        int result = 0;
        if (!profileDB.getAllProfileLst().isEmpty()) {
            result = Integer.parseInt(profileDB.getAllProfileLst().get(0).getShopType());
        }
        return result;
    }

    public void setupLanguage() {
        // Applies the language stored by SetupLanguage as the default locale and updates the base
        // context's resources. Failures are logged and the current locale stays.
        try {
            SetupLanguage setup = new SetupLanguage();
            String userChoiceLanguage = setup.readFromFile(getApplicationContext());
            Locale locale = new Locale(userChoiceLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }
    public void lowMemoryWarning() {
        // Dialog that cannot be cancelled; its only button reapplies the language, starts
        // MainActivity and closes this screen.
        PinWriteFile writePIN = new PinWriteFile();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_low_memory);
        Button btn_restart = (Button) dialog.findViewById(R.id.btn_restart);
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupLanguage();
                Intent intent = new Intent(DetailCompetitorActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }
}
