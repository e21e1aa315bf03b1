/*
 * Collects a new competitor agent record from a field user and submits it to a gateway web
 * service. On creation the screen checks GPS and connectivity. Once both pass, it reads the stored
 * staff profile and starts background requests for provinces, agent types, competitors and
 * showrooms, and each result fills a dropdown list that the user toggles by tapping its header
 * row. Selections write codes into shared fields, while the fused location client or a map picker
 * fills the coordinates and the camera fills the photo. Submit validates every field in a fixed
 * order, encodes the photo as Base64 and sends request 4, whose success stores the returned agents
 * locally and closes the screen.
 */
package com.alnerix.mStation.subActivities;

import android.app.ActionBar;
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
import android.graphics.drawable.BitmapDrawable;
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
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.Competitor;
import com.alnerix.mStation.bean.CompetitorAgent;
import com.alnerix.mStation.bean.CompetitorAgentType;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.CompetitorAdapter;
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
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.PinWriteFile;
import com.alnerix.mStation.utility.SetupLanguage;
import com.alnerix.mStation.ws.Area;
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
 * The activity is the click listener for every header row and button, and also the Play services
 * connection and location listener, so it receives location updates between onStart and onStop.
 */
public class AddCompetitorActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set by internet_Detection from the ConnectionDetector result each time connectivity is
     * checked.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * Preference file name shared by createImageFile, which writes the photo path, and
     * onActivityResult, which reads it back.
     */
    String MY_PREFS_NAME = "MY_PREFS_NAME";
    /**
     * Photo path with a "file:" prefix; onActivityResult reloads it from preferences on every call
     * instead of relying on this field.
     */
    String mCurrentPhotoPath;
    /**
     * Opened in initListProvince; the first profile row supplies staff code, token, province and
     * shop code for every request.
     */
    ProfileDB db;
    /**
     * Showroom list as returned by request 5; submit checks the typed showroom name against it,
     * and it stays null until that request succeeds.
     */
    ArrayList<Area> listShowroom;
    /**
     * Backing list of showroomAdapter; request 5 and the filter watcher clear and refill it in
     * place because the adapter was built on this very instance in initListProvince.
     */
    ArrayList<Area> listShowroomFilter;
    /*Get current user info*/
    List<Profile> profile;
    /**
     * Filled by request 3; the competitor click handler indexes it by list position, so it must be
     * the same list the adapter shows.
     */
    List<Competitor> competitors;
    /**
     * Filled by request 1; picking an entry stores its code in type.
     */
    List<CompetitorAgentType> competitorAgentTypes;
    /**
     * Built by request 6 from area rows; the branch click handler indexes it by position.
     */
    List<Province> provinces;
    /**
     * Filled by request 2 for the chosen province and cleared whenever another province is picked.
     */
    List<District> districts;
    /**
     * Request code for the camera intent; the map picker uses 1, and onActivityResult tells the
     * two results apart by these codes.
     */
    private static final int CAMERA_REQUEST = 1888;
    public static Activity act;
    /**
     * Non-cancellable dialog shown by every CallWSAsynTask constructor and dismissed by each
     * result branch, so with several requests in flight it hides as soon as whichever one finishes
     * first.
     */
    private ProgressDialog progressDialog;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    /**
     * Null until a location reading or the map picker supplies a value; submit refuses to send
     * while either coordinate is null.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Form values copied from the widgets when submit is pressed; the background task reads these
     * fields directly when building request 4, so they must be set before that task starts.
     */
    private String contact = "";
    private String name = "";
    /**
     * type holds the agent type code, branchCode the province code and districtCode the district
     * code; each stays empty until picked, and an empty value blocks submit.
     */
    private String type = "";
    private String branchCode = "";
    private String districtCode = "";
    private String showroomCode = "";
    private String address = "";
    /**
     * Base64 text of the photo, set only in submit just before request 4 starts.
     */
    private String picture = "";
    /**
     * Id of the picked competitor; null means nothing has been picked, which is the first thing
     * submit checks.
     */
    private Long competitorId;

    private EditText edit_contact_competitor;
    private TextView text_longitude, text_latitude;
    private TextView textView_search_district;
    private TextView textView_search_showroom;
    private TextView textView_search_branch, textView_kind_of_agent_province;
    private EditText textView_search_agent_name;
    private TextView textView_competitor;
    private EditText edit_address_competitor;
    private Button btnSubmit;
    private ImageView ivSelectLocation;
    private ImageView ivImage;
    private LinearLayout lnBranch, lnDistrict, lnCompetitor, lnImage, lnAgentType;
    private ListView list_branch,
            list_district, list_competitor, list_kind_of_agent, list_showroom;
    /**
     * Rotated, downscaled photo from the camera; submit only checks that it exists, while the
     * bytes sent are taken from ivImage's current drawable.
     */
    private Bitmap tempBitmap;

    /* Adapter */
    private DistrictAdapter districtAdapter;
    private ShowroomListAdapter showroomAdapter;
    private CompetitorAdapter competitorAdapter;
    private CompetitorAgentTypeAdapter competitorAgentTypeAdapter;
    private StationSearchListAdapter stationSearchListAdapter;

    /**
     * Builds the action bar and the progress dialog before initUI, because initUI can already
     * start requests whose constructors show that dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_competitor);
        cd = new ConnectionDetector(getApplicationContext());
        // Keeps the soft keyboard hidden when the screen opens even though it contains edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        initUI();
        getData();
    }

    /**
     * Connects the location client each time the activity becomes visible; onConnected then seeds
     * the coordinates and starts updates, and onStop disconnects it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Binds the views, creates the location client and request, wires each dropdown list and
     * finally runs the GPS and internet checks with first set to true, which loads all remote data
     * when both pass. mGoogleApiClient is created here, before onStart connects it.
     */
    private void initUI() {
        text_longitude = (TextView) findViewById(R.id.text_longitude);
        text_latitude = (TextView) findViewById(R.id.text_latitude);
        textView_search_district = (TextView) findViewById(R.id.textView_search_district);
        textView_search_showroom = (TextView) findViewById(R.id.textView_search_showroom);
        textView_search_branch = (TextView) findViewById(R.id.textView_search_branch);
        textView_kind_of_agent_province = (TextView) findViewById(R.id.textView_kind_of_agent_province);
        edit_address_competitor = (EditText) findViewById(R.id.edit_address_competitor);
        edit_contact_competitor = (EditText) findViewById(R.id.edit_contact_competitor);
        textView_search_agent_name = (EditText) findViewById(R.id.textView_search_agent_name);
        textView_competitor = (TextView) findViewById(R.id.textView_competitor);
        ivSelectLocation = (ImageView) findViewById(R.id.ivSelectLocation);
        ivImage = findViewById(R.id.ivImage);
        lnBranch = findViewById(R.id.lnBranch);
        list_branch = findViewById(R.id.list_branch);
        lnAgentType = findViewById(R.id.lnAgentType);
        list_kind_of_agent = findViewById(R.id.list_kind_of_agent);
        list_district = findViewById(R.id.list_district);
        lnDistrict = findViewById(R.id.lnDistrict);
        list_competitor = findViewById(R.id.list_competitor);
        list_showroom = findViewById(R.id.list_showroom);
        lnImage = findViewById(R.id.lnImage);
        lnImage.setOnClickListener(this);
        lnCompetitor = findViewById(R.id.lnCompetitor);
        lnCompetitor.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        buildGoogleApiClient();
        createLocationRequest();


        // Stops the parent from intercepting the gesture so this nested list can scroll by itself;
        // returning false leaves the event to the list's normal handling. The same pattern repeats
        // for every dropdown list below.
        list_competitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The position indexes competitors, the same list given to the adapter, so one pick sets
        // both the name shown and the competitorId checked and sent by submit.
        list_competitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView_competitor.setText(competitors.get(position).getName());
                list_competitor.setVisibility(View.GONE);
                competitorId = competitors.get(position).getId();
            }
        });

        list_showroom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Only the text is set here; the showroom code sent is resolved from this text at submit
        // time.
        list_showroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView_search_showroom.setText(listShowroomFilter.get(position).getName());
                // Hiding must come after setText, because setText fires the filter watcher, which
                // makes the list visible again for non-empty text.
                list_showroom.setVisibility(View.GONE);
            }
        });

        textView_search_showroom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Rebuilds the filtered showroom list on every edit. A showroom matches when its name,
            // or "name : district", contains the typed text ignoring case; typing "cen" matches a
            // showroom named "Central". Empty text hides the list.
            @Override
            public void afterTextChanged(Editable s) {
                // Before request 5 succeeds, listShowroom is null, so typing then only hides the
                // list.
                if (!TextUtils.isEmpty(s.toString()) && listShowroom != null && !listShowroom.isEmpty()) {
                    listShowroomFilter.clear();
                    for (Area sm : listShowroom) {
                        if (sm.getName().toLowerCase().contains(s.toString().toLowerCase()) ||
                                (sm.getName() + " : " + sm.getDistrict()).toLowerCase().contains(s.toString().toLowerCase())) {
                            listShowroomFilter.add(sm);
                        }
                    }
                    // When nothing matches, the full list is shown instead of an empty dropdown.
                    if (listShowroomFilter.isEmpty())
                        listShowroomFilter.addAll(listShowroom);


                    list_showroom.setVisibility(View.VISIBLE);
                    // The adapter is told about the in-place refill; it is not rebuilt.
                    showroomAdapter.notifyDataSetChanged();
                } else {
                    list_showroom.setVisibility(View.GONE);
                }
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows "name : district code" but stores only the district code for submit.
                textView_search_district.setText(districts.get(position).getName() + " : " + districts.get(position).getDistrict());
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView_kind_of_agent_province.setText(competitorAgentTypes.get(position).getName());
                list_kind_of_agent.setVisibility(View.GONE);
                // Stores the agent type's code, not its displayed name.
                type = competitorAgentTypes.get(position).getCode();
            }
        });

        // These header rows toggle their lists in onClick.
        lnBranch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        lnAgentType.setOnClickListener(this);
        ivSelectLocation.setOnClickListener(this);
        // first is true, so a passing check loads remote data through internet_Detection; if
        // either check fails, profile stays null and a later click retries the load.
        checkInternetLocation(true);
    }

    /**
     * Loads the profile, binds the showroom adapter to an empty filter list, then starts request 6
     * for provinces, 1 for agent types, 3 for competitors and 5 for showrooms scoped by user role.
     * The branch list handlers are installed here because they read profile.
     */
    private void initListProvince() {
        db = new ProfileDB(this);
        /*Get current user infomation*/
        profile = db.getAllProfileLst();
        /*Load the station list*/
        listShowroomFilter = new ArrayList<>();
        // The adapter keeps this list instance; request 5 and the filter watcher fill it in place.
        showroomAdapter = new ShowroomListAdapter(this, R.layout.station_search_list_adapter, listShowroomFilter);
        list_showroom.setAdapter(showroomAdapter);
        // Without a stored profile, none of these three requests start.
        if (!profile.isEmpty()) {
            String profileUserName = profile.get(0).getStaffCode();
            String token = profile.get(0).getToken();
            String language = Utils.getCurrentLanguage(this);
            // The first string is the request id parsed in doInBackground; the rest are username,
            // token and a request-specific value such as the language.
            new CallWSAsynTask(this).execute("6", profileUserName, token) ;
            new CallWSAsynTask(this).execute("1", profileUserName, token, language);
            new CallWSAsynTask(this).execute("3", profileUserName, token, language);
        }
        // The profile's province code scopes the showroom request for roles 2 and 3.
        String provinceCode = db.getAllProfileLst().get(0).getProvince();
        new ProvinceDB(getApplicationContext());
        final String profileUserName = profile.get(0).getStaffCode();
        String token = profile.get(0).getToken();
        // checkUserRole parses the profile's shop type. Role 1 asks for showrooms with an empty
        // shop id, roles 2 and 3 pass the user's province code, and role 3 also fixes the showroom
        // field to the user's own shop code and disables it. Role 0 or any other value asks for no
        // showrooms, so listShowroom stays null and submit reports that the showroom does not
        // exist.
        switch (checkUserRole()) {
            case 0:
                break;
            case 1:
                new CallWSAsynTask(this).execute("5", profileUserName, token, "") ;
                textView_search_showroom.setEnabled(true);
                break;
            case 2:
                new CallWSAsynTask(this).execute("5", profileUserName, token, provinceCode) ;
                textView_search_showroom.setEnabled(true);
                break;
            case 3:
                new CallWSAsynTask(this).execute("5", profileUserName, token, provinceCode) ;
                String shopCode = profile.get(0).getShopCode();
                // For role 3 this shop code must equal a showroom name from request 5, ignoring
                // case, or submit is refused.
                textView_search_showroom.setText(shopCode);
                textView_search_showroom.setEnabled(false);
                break;
            default:
                break;
        }


        list_branch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Choosing a province resets any chosen district, because the district list belongs to the
        // province, and then requests that province's districts with request 2.
        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView_search_branch.setText(provinces.get(position).getProvince_name());
                if (districts != null && !districts.isEmpty())
                    districts.clear();
                textView_search_district.setText("");
                districtCode = "";
                // The province code, not the displayed name, is what submit sends as branchCode.
                branchCode = provinces.get(position).getProvince_code();
                list_branch.setVisibility(View.GONE);
                String profileUserName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                Utils.getCurrentLanguage(getApplicationContext());
                new CallWSAsynTask(getApplicationContext()).execute("2", profileUserName, token, provinces.get(position).getProvince_code()) ;
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Disconnecting while the screen is hidden stops location updates; onStart reconnects.
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Every click first hides the showroom dropdown and rechecks GPS and internet, and a failed
     * check shows its dialog and drops the click. Passing profile == null as first means that if
     * the initial load never ran, a check that now passes runs initListProvince before this click
     * is handled.
     */
    @Override
    public void onClick(View v) {
        list_showroom.setVisibility(View.GONE);
        if (!checkInternetLocation(profile == null))
            return;
        switch (v.getId()) {
            // Submit copies the form into fields, then checks in order: competitor, agent name,
            // numeric contact, agent type, province, showroom text, showroom existence, district,
            // address, coordinates and photo. Each failure dismisses the dialog just shown and
            // reports only the first missing item.
            case R.id.btnSubmit: {
                progressDialog.show();
                name = textView_search_agent_name.getText().toString();
                contact = edit_contact_competitor.getText().toString();
                address = edit_address_competitor.getText().toString();
                showroomCode = textView_search_showroom.getText().toString().trim();
                if (competitorId == null) {
                    progressDialog.dismiss();
                    // The negative label is empty because showErrorInput hides that button.
                    showErrorInput(getString(R.string.alert_error_select_competitor), getString(R.string.ok), "");
                    break;
                }
                if (TextUtils.isEmpty(name)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_agent_name_competitor), getString(R.string.ok), "");
                    break;
                }
                // contact must be one or more ASCII digits; "0912345678" passes while "091 234" or
                // "+123" fail.
                if (TextUtils.isEmpty(contact) || !contact.matches("[0-9]+")) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_contact_competitor), getString(R.string.ok), "");
                    break;
                }
                if (TextUtils.isEmpty(type)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_type_competitor), getString(R.string.ok), "");
                    break;
                }
                if (TextUtils.isEmpty(branchCode)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_province_competitor), getString(R.string.ok), "");
                    break;
                }
                if (TextUtils.isEmpty(showroomCode)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_showroom_competitor), getString(R.string.ok), "");
                    break;
                }
                // Case-insensitive exact match of the typed name against the showroom list. A
                // match replaces the typed text with the stored spelling, so typing "central"
                // sends "Central" when that is the stored name. Partial text never matches.
                boolean needUpdate = false;
                if (listShowroom != null && !listShowroom.isEmpty()) {
                    for (Area story : listShowroom) {
                        if (showroomCode.toLowerCase().equals(story.getName().toLowerCase())){
                            showroomCode = story.getName();
                            needUpdate = true;
                            break;
                        }
                    }
                }
                if (!needUpdate) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_not_exist_showroom_competitor), getString(R.string.ok), "");
                    break;
                }

                if (TextUtils.isEmpty(districtCode)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_district_competitor), getString(R.string.ok), "");
                    break;
                }
                if (TextUtils.isEmpty(address)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_address_competitor), getString(R.string.ok), "");
                    break;
                }
                if (latitude == null || longitude == null) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_location_competitor), getString(R.string.ok), "");
                    break;
                }
                if (tempBitmap == null) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_picture_competitor), getString(R.string.ok), "");
                    break;
                }
                // The picture sent is whatever ivImage currently shows, which is tempBitmap after
                // a capture; it is encoded as lossless PNG and then as Base64 text for the request
                // parameter.
                BitmapDrawable drawable = (BitmapDrawable) ivImage.getDrawable();
                Bitmap b = drawable.getBitmap();
                ByteArrayOutputStream bitmap = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, bitmap);
                // Base64.DEFAULT output includes line breaks, so the text is sent wrapped.
                picture = Base64.encodeToString(bitmap.toByteArray(), Base64.DEFAULT);
                String profileUserName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                // The dialog shown at the start of submit stays up until request 4's result
                // dismisses it.
                new CallWSAsynTask(getApplicationContext()).execute("4", profileUserName, token, language) ;
                break;
            }
            // Opens the map picker with request code 1, passing the current coordinates when known
            // so the picker can start there; onActivityResult reads the chosen point.
            case R.id.ivSelectLocation: {
                Intent intent = new Intent(this, SelectLocationActivity.class);
                if (latitude != null) {
                    intent.putExtra("LATITUDE", latitude);
                    intent.putExtra("LONGITUDE", longitude);
                }
                intent.putExtra("ADD_COMPETITOR", true);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.lnImage: {
                capture();
                break;
            }
            // A header tap opens its list only when data has loaded and the list is hidden, and
            // otherwise closes it, so tapping before data arrives does nothing visible.
            case R.id.lnCompetitor: {
                if (competitors != null && !competitors.isEmpty() && list_competitor.getVisibility() == View.GONE)
                    list_competitor.setVisibility(View.VISIBLE);
                else
                    list_competitor.setVisibility(View.GONE);
                break;
            }
            case R.id.lnBranch: {
                if (provinces != null && !provinces.isEmpty() && list_branch.getVisibility() == View.GONE)
                    list_branch.setVisibility(View.VISIBLE);
                else
                    list_branch.setVisibility(View.GONE);
                break;
            }
            case R.id.lnAgentType: {
                if (competitorAgentTypes != null && !competitorAgentTypes.isEmpty() && list_kind_of_agent.getVisibility() == View.GONE)
                    list_kind_of_agent.setVisibility(View.VISIBLE);
                else
                    list_kind_of_agent.setVisibility(View.GONE);
                break;
            }
            case R.id.lnDistrict: {
                if (districts != null && !districts.isEmpty() && list_district.getVisibility() == View.GONE)
                    list_district.setVisibility(View.VISIBLE);
                else
                    list_district.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Handles both the map picker (code 1) and the camera. The photo path is reread from
     * preferences on every call because that copy outlives the field. A null SharedData tempUri
     * for any result other than code 1 is treated as lost in-memory state: the language is
     * reapplied, a restart dialog is shown and a bug log is written.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, 0);
        // An empty string means no path was ever saved, and the camera branch then does nothing.
        mCurrentPhotoPath = prefs.getString("mCurrentPhotoPath", "");
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // -1 is used only when the picker result lacks the extra.
            latitude = data.getDoubleExtra("LATITUDE", -1);
            longitude = data.getDoubleExtra("LONGITUDE", -1);
            text_longitude.setText(longitude + "");
            text_latitude.setText(latitude + "");
        } else if (requestCode != 1) {
            if (SharedData.getInstance().tempUri != null) {
                if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                    if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                        try {
                            Uri selectedImageUri = Uri.parse(mCurrentPhotoPath);
                            // decodeUri returns null on any read failure, in which case the
                            // previous photo stays.
                            if (decodeUri(selectedImageUri) != null) {
                                // The downscaled bitmap is passed with the same uri to
                                // Utils.rotateImageAfterCapture, and its result becomes both
                                // tempBitmap and the preview.
                                tempBitmap = Utils.rotateImageAfterCapture(selectedImageUri, decodeUri(selectedImageUri));
                                ivImage.setImageBitmap(tempBitmap);
                            }
                        } catch (FileNotFoundException e) {
                            Log.e("error: ", e.toString());
                        }

                    }
                }
            } else {
                if (SharedData.getInstance().tempUri == null) {
                    setupLanguage();
                    lowMemoryWarning();
                    SaveBugLog bugLog = new SaveBugLog();
                    bugLog.logBugByPhone(this, "AddCompetitorActivity", "onActivityResult", "Low memory: your phone is low memory please close unnecessary program in your phone.");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, then scale doubles while
     * halving both sides still leaves each at least 150 pixels. For a 1200 by 1600 photo the sizes
     * go 600x800, 300x400 and 150x200, then stop because 75 is below 150, giving inSampleSize 8
     * and a bitmap near 150 by 200. Any exception, including a missing file, returns null.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        // Decode image size
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
            // The new size we want to scale to
            final int REQUIRED_SIZE = 150;
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A sample size of 8 keeps one pixel in eight along each side.
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            return null;
        }
    }

    /**
     * Sets the action bar icon and a white title; the title string is wrapped in a font tag and
     * parsed with Html.fromHtml.
     */
    private void getData() {
        ActionBar mActionBar = getActionBar();
        getActionBar().setIcon(R.drawable.sub_icon);
        String title = getString(R.string.add_competitor_title);
        mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
    }

    /**
     * Starts the camera only when an app can handle the capture intent and the target file was
     * created; otherwise it only logs, leaving tempBitmap unchanged. The camera writes the full
     * photo into that file, and onActivityResult loads it from the saved path.
     */
    public void capture() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // From API 18 the file is shared as a FileProvider content uri with read
                    // permission granted; older versions pass a plain file uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "com.alnerix.mStation.provider",
                                photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(intent, CAMERA_REQUEST);
                }
            } else {
                Log.d("capture", "captureIntent.resolveActivity(getPackageManager()) is null");
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog bugLog = new SaveBugLog();
            bugLog.logBugByException(this, "AddCompetitorActivity", "capture", e.getMessage());
        }
    }

    /**
     * Creates an empty, uniquely named file in the public Pictures directory; the name is JPEG_,
     * the current time, and a random part that createTempFile adds. The path is stored in the
     * field, in SharedData and in preferences, committed synchronously, all before the camera
     * starts.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Remember the path so onActivityResult can load the captured photo
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        // onActivityResult uses the nullness of this in-memory copy to tell whether app state
        // survived while the camera was open.
        SharedData.getInstance().tempUri = mCurrentPhotoPath;
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, 0).edit();
        editor.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        editor.commit();
        return image;
    }

    /**
     * Shows a non-cancellable one-button dialog that reuses the confirm_logout layout; the second
     * button is hidden, so negative is only set on an invisible view.
     */
    public void showErrorInput(String message, String positive, String negative) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView text = (TextView) dialog.findViewById(R.id.textView_message);
        text.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(positive);
        btn_no.setText(negative);
        btn_no.setVisibility(View.GONE);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs when a response reports an invalid token. A stored pin is decrypted; if the result is
     * empty the user goes to Login, otherwise to Pin, and both clear the task so this screen
     * cannot be returned to. Any failure is only logged and the screen stays.
     */
    public void checkTimeout() {
        try {
            AccountDB adb = new AccountDB(this);
            String pin = adb.getPin();
            // If user already saved a pin then decrypt it
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            // If pin is empty then start login activity otherwise start pin activity
            if (pin.equals("")) {
                Intent login = new Intent(this, Login.class);
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login);
                finish();
            } else {
                Intent pinCheck = new Intent(this, Pin.class);
                pinCheck.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(pinCheck);
                finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog slog = new SaveBugLog();
            slog.logBugByException(this, "Add Competitor Activity", "checkTimeout", e.toString());
        }
    }

    /**
     * Client for the fused location API, with this activity as both the connection callback and
     * the failure listener.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Any exception is only logged, so no updates arrive but the screen keeps working with
     * whatever coordinates it has.
     */
    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, (LocationListener) this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Asks for high-accuracy updates every 20 seconds and accepts them as often as every 5
     * seconds.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    /**
     * Seeds the coordinates from the last known location only when neither has been set, so a
     * point already chosen in the map picker is not overwritten. Updates start in either case, but
     * onLocationChanged only checks for mock locations and never changes latitude or longitude.
     */
    @Override
    public void onConnected(Bundle arg0) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
        if (mLastLocation != null && latitude == null & longitude == null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            text_longitude.setText(longitude + "");
            text_latitude.setText(latitude + "");
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * Each incoming location is used only for the mock check.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mLastLocation != null) {
            checkMockLocation(mLastLocation);
        }
    }

    /**
     * On API 18 and later the location's own mock flag is used; older versions read the secure
     * mock_location setting, where any value other than "0" counts as mock. Each mock location
     * shows a new non-cancellable dialog whose only button closes every activity in the task.
     */
    public void checkMockLocation(Location location) {
        if (location != null) {
            boolean isMock;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !android.provider.Settings.Secure.getString(getContentResolver(), "mock_location").equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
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

    /**
     * Returns the first profile's shop type as an int, or 0 when there is no profile; a
     * non-numeric shop type makes parseInt throw NumberFormatException.
     */
    public int checkUserRole() {
        ProfileDB db = new ProfileDB(getApplicationContext());
        if (!db.getAllProfileLst().isEmpty()) {
            String userType = db.getAllProfileLst().get(0).getShopType();
            return Integer.parseInt(userType);
        } else {
            return 0;
        }
    }

    /**
     * GPS is checked first, so while it is off the internet check never runs.
     */
    public boolean checkInternetLocation(boolean first) {
        if (!location_Detection())
            return false;
        else if (!internet_Detection(first))
            return false;
        return true;
    }

    /**
     * Only the GPS provider counts, so network location alone fails, and if the provider check
     * throws, GPS is treated as off. The settings button opens the location settings. The method
     * returns false as soon as the dialog is shown, whatever the user then picks.
     */
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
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
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            Button btn_exit = (Button) dialog.findViewById(R.id.btn_setup);
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skipping reruns this check, so the dialog comes back at once while GPS stays
                    // off; the caller has already received false.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when connected, after running initListProvince if first is true. Offline,
     * it shows a dialog whose retry button reruns this check with the same flag, so the initial
     * load can still happen once connectivity returns; the other button closes every activity in
     * the task. Exceptions, including any thrown from initListProvince, are logged and give false.
     */
    public boolean internet_Detection(final boolean first) {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                Button btn_exit = (Button) dialog.findViewById(R.id.btn_setup);
                btn_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        internet_Detection(first);
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishAffinity();
                    }
                });
                dialog.show();
            } else {
                if (first) {
                    initListProvince();
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    /**
     * Reads the saved language code through SetupLanguage, makes it the default locale and applies
     * it to the base context's resources; errors are only logged.
     */
    public void setupLanguage() {
        try {
            /* Setting up the language */
            SetupLanguage setupLanguage = new SetupLanguage();
            String language = setupLanguage.readFromFile(getApplicationContext());
            Locale myLocale = new Locale(language);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            /* End */
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Non-cancellable dialog whose single button reapplies the language, opens MainActivity and
     * finishes this screen.
     */
    public void lowMemoryWarning() {
        new PinWriteFile();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_low_memory);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_restart);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupLanguage();
                Intent mainAct = new Intent(AddCompetitorActivity.this, MainActivity.class);
                startActivity(mainAct);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Runs one web service request per instance. The first string picks the operation,
     * doInBackground sends it on a worker thread, and onPostExecute switches on the returned id on
     * the UI thread to parse the reply and fill the matching list. req holds the response, so
     * onPostExecute must read it from the same instance.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context;
        private RequestGatewayStationManagementWS req;

        CallWSAsynTask(Context context) {
            this.context = context;
            req = new RequestGatewayStationManagementWS(context);
            // Creating a task shows the shared progress dialog if it is not already visible,
            // before execute is even called.
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // result starts at 0, so any path that does not set it ends up non-positive and
            // reaches the denied message.
            int result = 0;
            int id = Integer.parseInt(params[0]);
            try {
                switch (id) {
                    case 1: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetAgentTypes", "AddCompetitorActivity", params[2], "doInBackground");
                        break;
                    }
                    case 2: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("province", params[3]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfShowroomByBranch", "AddCompetitorActivity", params[2], "doInBackground");
                        break;
                    }
                    case 3: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListCompetitor", "AddCompetitorActivity", params[2], "doInBackground");
                        break;
                    }
                    case 4: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        // Request 4 takes its form values from the activity's fields rather than
                        // from params; onClick set them on the UI thread before calling execute.
                        req.addParam("competitorId", competitorId + "");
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
                        // Request summary for logging; the token is masked
                        String stringCompetitor = "username:" + params[1]
                                + ",token:***"
                                + ",language:" + params[3]
                                + ",competitorId:" + competitorId
                                + ",name:" + name
                                + ",contact:" + contact
                                + ",type:" + type
                                + ",branchCode: " + branchCode
                                + ",districtCode:" + districtCode
                                + ",address:" + address
                                + ",latitude:" + latitude
                                + ",longitude:" + longitude;
                        // The log summary leaves out showroomCode and the Base64 picture and only
                        // goes to sendRequestWSLog1's logging; the values sent are the parameters
                        // added above.
                        result = req.sendRequestWSLog1(context, "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsAddCompetitorAgent", "AddCompetitorActivity", params[2], "doInBackground", stringCompetitor);
                        break;
                    }
                    case 5: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        // The parameter named shopId carries the value chosen in initListProvince:
                        // empty for role 1 and the profile's province code for roles 2 and 3.
                        req.addParam("shopId", params[3]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListShopShowRoom", "AddCompetitorActivity", params[2], "doInBackground");
                        break;
                    }
                    case 6: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        // The province request logs under different class and method labels from
                        // the other requests.
                        result = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfProvinceCompetitor", "SynchronizeData", params[2], "getProvince");
                        break;
                    }
                    default:
                        // An unknown id gives -1, and multiplying keeps it negative, so id 7
                        // yields 7 × -1 = -7 and the denied branch.
                        result = -1;
                        break;
                }
                // Folds the request id into the result so onPostExecute knows which request
                // finished. When the send returns 1, the product is the id itself, so 5 × 1 = 5
                // selects case 5. A send returning 0 gives 0 and the denied message, and so does
                // an exception.
                result = id * result;
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer requestType) {
            try {
                if (requestType > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String errorCode1 = req.getMessageCode();
                    String errorDecription = req.getErrorDecription();
                    // The localized message is looked up for every response, including successful
                    // ones.
                    String realErrorMessage = new GetServiceString().getMessage(AddCompetitorActivity.this, errorCode1);
                    switch (requestType) {
                        case 1: {
                            progressDialog.dismiss();
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                competitorAgentTypes = req.parseXMLToListObject("competitorAgentType", CompetitorAgentType.class);
                                // An empty agent type list gets a system busy toast and no
                                // adapter, so the agent type header cannot open a list.
                                if (!competitorAgentTypes.isEmpty()) {
                                    competitorAgentTypeAdapter = new CompetitorAgentTypeAdapter(getApplicationContext(),
                                            R.layout.station_search_list_adapter, competitorAgentTypes);
                                    list_kind_of_agent.setAdapter(competitorAgentTypeAdapter);
                                } else {
                                    showMessage(getString(R.string.system_busy));
                                }
                            } else {
                                if (errorCode1.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog message = new MessageDailog(AddCompetitorActivity.this, realErrorMessage);
                                    message.show();
                                }
                            }
                            break;
                        }
                        case 2: {
                            progressDialog.dismiss();
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                // Replaces both the district list and its adapter; the district
                                // click handler reads this same list by position.
                                districts = req.parseXMLToListObject("area", District.class);
                                districtAdapter = new DistrictAdapter(getApplicationContext(),
                                        R.layout.station_search_list_adapter, districts);
                                list_district.setAdapter(districtAdapter);
                            } else {
                                if (errorCode1.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog message = new MessageDailog(AddCompetitorActivity.this, realErrorMessage);
                                    message.show();
                                }
                            }
                            break;
                        }
                        case 3: {
                            progressDialog.dismiss();
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                // The competitor click handler reads this new list by position, so
                                // the list and the adapter built on it must stay together.
                                competitors = req.parseXMLToListObject("competitor", Competitor.class);
                                competitorAdapter = new CompetitorAdapter(getApplicationContext(),
                                        R.layout.station_search_list_adapter, competitors);
                                list_competitor.setAdapter(competitorAdapter);
                            } else {
                                if (errorCode1.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog message = new MessageDailog(AddCompetitorActivity.this, realErrorMessage);
                                    message.show();
                                }
                            }
                            break;
                        }
                        case 4: {
                            progressDialog.dismiss();
                            // On success with at least one agent returned, the agents are stored
                            // in CompetitorDB, the server's description is shown, and the screen
                            // finishes with RESULT_OK for the caller. An empty list keeps the form
                            // open with an error toast.
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                List<CompetitorAgent> list = req.parseXMLToListObject("competitorAgent", CompetitorAgent.class);
                                if (!list.isEmpty()) {
                                    CompetitorDB competitorDB = new CompetitorDB(getApplicationContext());
                                    competitorDB.addCompetitorAgents(list);
                                    showMessage(errorDecription);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    showMessage(getString(R.string.error_add_competitor));
                                }
                            } else {
                                if (errorCode1.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog message = new MessageDailog(AddCompetitorActivity.this, realErrorMessage);
                                    message.show();
                                }
                            }
                            break;
                        }
                        case 5: {
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                // Parsed twice so that listShowroom gets its own list for submit
                                // validation, while the same rows are appended to the adapter's
                                // list, which must keep its identity.
                                listShowroom = req.parseXMLToListObject("area", Area.class);
                                listShowroomFilter.addAll(req.parseXMLToListObject("area", Area.class));
                                showroomAdapter.notifyDataSetChanged();
                            } else {
                                if (errorCode1.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog message = new MessageDailog(AddCompetitorActivity.this, realErrorMessage);
                                    message.show();
                                }
                            }
                            // The dialog is dismissed after either outcome.
                            progressDialog.dismiss();
                            break;
                        }
                        case 6: {
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                // Area rows become Province objects: a row's province field
                                // becomes the code later sent as branchCode, and its name becomes
                                // the label shown.
                                List<Area> list = req.parseXMLToListObject("area", Area.class);
                                if (!list.isEmpty()) {
                                    provinces = new ArrayList<>();
                                    if (list != null && list.size() > 0) {
                                        for (Area station : list) {
                                            Province province = new Province();
                                            province.setProvince_code(station.getProvince());
                                            province.setProvince_name(station.getName());
                                            provinces.add(province);
                                        }
                                        stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(),
                                                R.layout.station_search_list_adapter, provinces);
                                        list_branch.setAdapter(stationSearchListAdapter);
                                    }
                                } else {
                                    if (errorCode1.equals("err.invalid.token")) {
                                        checkTimeout();
                                    } else {
                                        MessageDailog message = new MessageDailog(AddCompetitorActivity.this, realErrorMessage);
                                        message.show();
                                    }
                                }
                            }
                            progressDialog.dismiss();
                            break;
                        }
                    }
                } else {
                    // Reached for any non-positive result, meaning a failed send, an exception in
                    // the worker or an unknown id.
                    progressDialog.dismiss();
                    MessageDailog message = new MessageDailog(AddCompetitorActivity.this,
                            getResources().getString(R.string.request_denied_from_server));
                    message.show();
                }
            } catch (Exception e) {
                // Any exception while handling a response is shown as a toast, closes the dialog
                // and is logged through SaveBugLog.
                showMessage(e.toString());
                progressDialog.dismiss();
                SaveBugLog slog = new SaveBugLog();
                slog.logBugByException(AddCompetitorActivity.this, "AddCompetitorActivity", "onPostExecute", e.toString());
            }
        }
    }

}
