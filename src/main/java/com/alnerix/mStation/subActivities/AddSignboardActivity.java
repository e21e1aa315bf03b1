/*
 * Collects the fields of a new signboard and sends them to the gateway as an add request. onCreate
 * builds the views and the fused-location client, then checkInternetLocation(true) gates getData,
 * which loads the profile and provinces and starts the kind-of-signboard query. Picking a branch
 * loads its districts, and picking a district loads its BTS stations; each pick clears the choices
 * below it. The location comes from the first fix or from the map picker, and the photo comes from
 * the camera via a file whose path is kept in SharedData and in shared preferences. Submit checks
 * every field, then CallWSAsynTask reads the selection fields directly and posts them with the
 * Base64 picture.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.alnerix.mStation.bean.BTSStation;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.BTSStationAdapter;
import com.alnerix.mStation.customAdapter.DistrictAdapter;
import com.alnerix.mStation.customAdapter.SignboardTypeAdapter;
import com.alnerix.mStation.customAdapter.SignboardTypeDialogAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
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
 * Files a request to add a signboard, with the form of DetailSignboardActivity: kind, branch,
 * district, nearest BTS, address, width, height, distance to the competitor, location (the
 * current fix, or a point picked in SelectLocationActivity) and a photo. The signboard appears in
 * SignboarDB only once the request is approved and synced.
 */
public class AddSignboardActivity extends Activity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request code of the camera intent; onActivityResult tells it apart from request code 1,
     * which is used for the map picker.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Last answer of the ConnectionDetector, refreshed on every internet_Detection call.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private ImageView ivImage, ivSelectLocation;
    private EditText edtAddress, etWidth, etHeight, etDistance;
    private Bitmap tempBitmap;
    private TextView tvKindOfSignboard, textView_search_district, textView_search_branch, tvBtsNearest, tvMoreDetail, tvLocation;
    private LinearLayout lnDistrict, lnKindOfSignboard, lnBtsNearest, lnBranch, lnImage;
    private SignboardTypeAdapter signboardTypeAdapter;
    private DistrictAdapter districtAdapter;
    private BTSStationAdapter btsStationAdapter;
    private ListView lsvKindOfSignboard, list_district, list_branch, lsvBtsNearest;
    /**
     * Filled by CallWSAsynTask op 1 and stays null until that reply arrives; the kind list and
     * settingsDialog both read it.
     */
    List<SignboardType> signboardTypes;
    /**
     * Rows of the local profile table; every request reads staff code, token, shop type and staff
     * id from element 0.
     */
    List<Profile> profile;
    /**
     * Read from the local ProvinceDB rather than the server; the branch list indexes into it by
     * click position.
     */
    List<Province> provinces;
    /**
     * Districts of the selected branch (op 2); cleared in place by selectBranch so the existing
     * adapter shows an empty list until the new reply arrives.
     */
    List<District> districts;
    /**
     * BTS stations of the selected district (op 6); cleared whenever the branch or district
     * changes.
     */
    List<BTSStation> btsStations;
    private StationSearchListAdapter stationSearchListAdapter;

    /**
     * Preferences file holding the camera file path, so the path can still be read after the
     * activity is recreated while the camera app is in front.
     */
    String MY_PREFS_NAME = "MY_PREFS_NAME";
    String mCurrentPhotoPath;
    /**
     * Null means no BTS chosen; selectBranch and the district click reset it, and submit refuses
     * while it is null.
     */
    private BTSStation btsStation = null;
    /**
     * An empty string means not selected, which is what the submit checks test; type holds the
     * signboard type id as text, and picture holds the Base64 PNG of the photo.
     */
    private String branchCode = "", districtCode = "", picture = "", type = "";
    private Button btnSubmit;
    private ProgressDialog progressDialog;
    /**
     * Copied from the EditTexts on submit, so doInBackground reads plain strings rather than
     * touching views off the UI thread.
     */
    private String address = "", width = "", height = "", distanceCompetitor = "";
    private Location mLastLocation;
    /**
     * Boxed so null can mean no location yet; onConnected fills them only while both are null, so
     * a point picked on the map is not overwritten.
     */
    private Double latitude, longitude;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Set when the user opens the location settings screen; onResume consumes it to retry the
     * checks once.
     */
    private boolean isLocationSetup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_signboard);

        cd = new ConnectionDetector(getApplicationContext());
        // Keeps the keyboard hidden when the form opens, so the first EditText does not take the
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.signboard_management_title) + "</font>"));

        // One non-cancelable dialog shared by every request; each CallWSAsynTask shows it, and the
        // first reply to finish dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        // initUI must run first, because getData sets adapters on list views that initUI looks up.
        initUI();
        checkInternetLocation(true);
    }

    private void initUI() {
        // The client has to exist before onStart, which runs after onCreate and connects it.
        buildGoogleApiClient();
        createLocationRequest();

        textView_search_district = (TextView) findViewById(R.id.textView_search_district);
        textView_search_branch = (TextView) findViewById(R.id.textView_search_branch);
        tvKindOfSignboard = (TextView) findViewById(R.id.tvKindOfSignboard);
        tvBtsNearest = (TextView) findViewById(R.id.tvBtsNearest);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvMoreDetail = (TextView) findViewById(R.id.tvMoreDetail);

        edtAddress = (EditText) findViewById(R.id.edtAddress);
        etWidth = (EditText) findViewById(R.id.etWidth);
        etHeight = (EditText) findViewById(R.id.etHeight);
        etDistance = (EditText) findViewById(R.id.etDistance);
        ivSelectLocation = (ImageView) findViewById(R.id.ivSelectLocation);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        lnBranch = (LinearLayout) findViewById(R.id.lnBranch);
        lnDistrict = (LinearLayout) findViewById(R.id.lnDistrict);
        lnKindOfSignboard = (LinearLayout) findViewById(R.id.lnKindOfSignboard);
        lnBtsNearest = (LinearLayout) findViewById(R.id.lnBtsNearest);
        lnImage = (LinearLayout) findViewById(R.id.lnImage);

        list_branch = (ListView) findViewById(R.id.list_branch);
        list_district = (ListView) findViewById(R.id.list_district);
        lsvKindOfSignboard = (ListView) findViewById(R.id.lsvKindOfSignboard);
        lsvBtsNearest = (ListView) findViewById(R.id.lsvBtsNearest);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // These calls go to the private getString(String) below, not Context.getString; for
        // example, the hint "Address" becomes "Address *" with a red star.
        tvKindOfSignboard.setHint(getString(tvKindOfSignboard.getHint().toString()));
        textView_search_district.setHint(getString(textView_search_district.getHint().toString()));
        textView_search_branch.setHint(getString(textView_search_branch.getHint().toString()));
        edtAddress.setHint(getString(edtAddress.getHint().toString()));

        // Lets each dropdown list scroll inside the enclosing scroll view; returning false still
        // lets the list handle the touch and item clicks.
        View.OnTouchListener listTouch = new View.OnTouchListener() {
            // Lets the lists scroll inside the ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };
        list_branch.setOnTouchListener(listTouch);
        list_district.setOnTouchListener(listTouch);
        lsvKindOfSignboard.setOnTouchListener(listTouch);
        lsvBtsNearest.setOnTouchListener(listTouch);

        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes provinces directly, because the branch adapter was built on
                // that same list.
                textView_search_branch.setText(provinces.get(position).getProvince_name());
                list_branch.setVisibility(View.GONE);
                selectBranch(provinces.get(position).getProvince_code());
            }
        });

        list_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the district as "name : code", for example "Central : D01", while
                // districtCode keeps only the code.
                textView_search_district.setText(districts.get(position).getName() + " : " + districts.get(position).getDistrict());
                list_district.setVisibility(View.GONE);
                districtCode = districts.get(position).getDistrict();

                // The BTS list belongs to the old district, so it is cleared before op 6 loads the
                // stations for branchCode and districtCode.
                if (btsStations != null)
                    btsStations.clear();
                tvBtsNearest.setText("");
                btsStation = null;
                new CallWSAsynTask(getApplicationContext()).execute("6", profile.get(0).getStaffCode(), profile.get(0).getToken(),
                        Utils.getCurrentLanguage(getApplicationContext()), profile.get(0).getShopType(), profile.get(0).getStaffId());
            }
        });

        lsvKindOfSignboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvKindOfSignboard.setText(signboardTypes.get(position).getSignBoardName());
                lsvKindOfSignboard.setVisibility(View.GONE);
                // The id is stored as text, because the request sends every parameter as a string.
                type = signboardTypes.get(position).getSignBoardTypeId() + "";
            }
        });

        lsvBtsNearest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvBtsNearest.setText(btsStations.get(position).getStationCode());
                lsvBtsNearest.setVisibility(View.GONE);
                btsStation = btsStations.get(position);
            }
        });

        lnBranch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        lnKindOfSignboard.setOnClickListener(this);
        lnBtsNearest.setOnClickListener(this);
        lnImage.setOnClickListener(this);
        ivSelectLocation.setOnClickListener(this);
        tvMoreDetail.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * A new branch clears the district and the BTS, and loads the branch's districts.
     */
    private void selectBranch(String provinceCode) {
        // branchCode changes first, because later op 6 and op 4 requests read it from the field.
        branchCode = provinceCode;
        if (districts != null)
            districts.clear();
        textView_search_district.setText("");
        districtCode = "";
        if (btsStations != null)
            btsStations.clear();
        tvBtsNearest.setText("");
        btsStation = null;
        // Op 2 takes the province code as a parameter, unlike ops 4 and 6, which read the
        // selection fields.
        new CallWSAsynTask(getApplicationContext()).execute("2", profile.get(0).getStaffCode(), profile.get(0).getToken(), provinceCode);
    }

    private void getData() {
        // Re-read on every call, so a repeated getData also refreshes the token used by later
        // requests.
        profile = new ProfileDB(this).getAllProfileLst();

        provinces = new ProvinceDB(getApplicationContext()).getAllProvince();
        stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, provinces);
        list_branch.setAdapter(stationSearchListAdapter);

        // With no profile row no request is sent, and the branch is not locked.
        if (!profile.isEmpty()) {
            new CallWSAsynTask(this).execute("1", profile.get(0).getStaffCode(), profile.get(0).getToken(),
                    Utils.getCurrentLanguage(this), profile.get(0).getShopType(), profile.get(0).getStaffId());

            // Branch and showroom users file signboards in their own branch only.
            if (checkUserRole() == 2 || checkUserRole() == 3) {
                // For roles 2 and 3 the profile's own province is shown, the branch row is
                // disabled, and its districts load at once through selectBranch.
                String provinceCode = profile.get(0).getProvince();
                textView_search_branch.setText(new ProvinceDB(getApplicationContext()).getProvinceByProvinceCode(provinceCode));
                lnBranch.setEnabled(false);
                textView_search_branch.setEnabled(false);
                selectBranch(provinceCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first re-checks GPS and internet without reloading data; if either is off, a
        // dialog is shown and the click is dropped.
        if (!checkInternetLocation(false)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivSelectLocation:
                Intent intent = new Intent(this, SelectLocationActivity.class);
                // Passes the current point, when there is one, so the picker can open there.
                if (latitude != null) {
                    intent.putExtra("LATITUDE", latitude);
                    intent.putExtra("LONGITUDE", longitude);
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.tvMoreDetail:
                settingsDialog();
                break;
            case R.id.btnSubmit:
                // The dialog is shown before the checks, so each failing check has to dismiss it
                // before showing its own error.
                progressDialog.show();
                address = edtAddress.getText().toString();
                width = etWidth.getText().toString();
                height = etHeight.getText().toString();
                distanceCompetitor = etDistance.getText().toString();

                // The checks run in form order and stop at the first gap, so the user sees one
                // error at a time.
                if (TextUtils.isEmpty(type)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_type_signboard));
                    return;
                }
                if (TextUtils.isEmpty(branchCode)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_branch_competitor));
                    return;
                }
                if (TextUtils.isEmpty(districtCode)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_district_competitor));
                    return;
                }
                if (btsStation == null) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_bts_station));
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_address_competitor));
                    return;
                }
                if (TextUtils.isEmpty(width)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_width_signboard));
                    return;
                }
                if (TextUtils.isEmpty(height)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_height_signboard));
                    return;
                }
                if (TextUtils.isEmpty(distanceCompetitor)) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_distance_competior_signboard));
                    return;
                }
                // Both coordinates are checked, although they are always set together by
                // onConnected and by the picker result.
                if (latitude == null || longitude == null) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_location_competitor));
                    return;
                }
                if (tempBitmap == null) {
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_picture_competitor));
                    return;
                }

                // Only the user fields travel in params; op 4 reads the form values from the
                // activity fields copied above.
                new CallWSAsynTask(getApplicationContext()).execute("4", profile.get(0).getStaffCode(), profile.get(0).getToken(),
                        Utils.getCurrentLanguage(getApplicationContext()), profile.get(0).getShopType(), profile.get(0).getStaffId());
                break;
            case R.id.lnBranch:
                // Toggle: the list opens only when it has items and is hidden; any other tap hides
                // it, so an empty list never opens.
                if (provinces != null && !provinces.isEmpty() && list_branch.getVisibility() == View.GONE)
                    list_branch.setVisibility(View.VISIBLE);
                else
                    list_branch.setVisibility(View.GONE);
                break;
            case R.id.lnDistrict:
                if (districts != null && !districts.isEmpty() && list_district.getVisibility() == View.GONE)
                    list_district.setVisibility(View.VISIBLE);
                else
                    list_district.setVisibility(View.GONE);
                break;
            case R.id.lnKindOfSignboard:
                if (signboardTypes != null && !signboardTypes.isEmpty() && lsvKindOfSignboard.getVisibility() == View.GONE)
                    lsvKindOfSignboard.setVisibility(View.VISIBLE);
                else
                    lsvKindOfSignboard.setVisibility(View.GONE);
                break;
            case R.id.lnBtsNearest:
                if (btsStations != null && !btsStations.isEmpty() && lsvBtsNearest.getVisibility() == View.GONE)
                    lsvBtsNearest.setVisibility(View.VISIBLE);
                else
                    lsvBtsNearest.setVisibility(View.GONE);
                break;
            case R.id.lnImage:
                capture();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path is read back from preferences, because the field may be empty if the activity
        // was recreated while the camera ran.
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        mCurrentPhotoPath = prefs.getString("mCurrentPhotoPath", "");
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // -1 is only the getDoubleExtra default for a missing extra; the text shows six
            // decimals, for example 21.0285 becomes "21.028500".
            latitude = data.getDoubleExtra("LATITUDE", -1);
            longitude = data.getDoubleExtra("LONGITUDE", -1);
            tvLocation.setText(String.format("%.6f", latitude) + " - " + String.format("%.6f", longitude));
        } else if (requestCode == CAMERA_REQUEST && SharedData.getInstance().tempUri != null) {
            if (resultCode == RESULT_OK && mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                try {
                    Uri imageUri = Uri.parse(mCurrentPhotoPath);
                    // Decodes a downsampled copy, then Utils.rotateImageAfterCapture may rotate
                    // it, and the rotated bitmap is both shown and encoded.
                    Bitmap bitmap = decodeUri(imageUri);
                    if (bitmap != null) {
                        tempBitmap = Utils.rotateImageAfterCapture(imageUri, bitmap);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Encode the captured image as PNG
                        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // The PNG bytes become the Base64 text sent as the picture parameter of op
                        // 4.
                        picture = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        ivImage.setImageBitmap(tempBitmap);
                    }
                } catch (FileNotFoundException e) {
                    Log.e("error: ", e.toString());
                }
            }
        } else if (requestCode == CAMERA_REQUEST && SharedData.getInstance().tempUri == null) {
            setupLanguage();
            lowMemoryWarning();
            new SaveBugLog().logBugByPhone(this, "AddSignboardActivity", "onActivityResult",
                    "Low memory: your phone is low memory please close unnecessary program in your phone.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a trip to the location settings and only if getData never loaded a
        // profile, so data is not fetched twice.
        if (isLocationSetup && profile == null) {
            isLocationSetup = false;
            checkInternetLocation(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home-up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
            // The new size we want to scale to
            final int REQUIRED_SIZE = 150;
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Halves the size while both halves stay at least 150. For a 4000x3000 photo:
            // 2000x1500, 1000x750, 500x375, then 250x187 with scale 16, and the loop stops because
            // 125 is below 150.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A second stream is opened, because the first one was consumed by the bounds pass.
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            // Any failure gives null, which onActivityResult treats as no picture.
            return null;
        }
    }

    /**
     * 1: kinds of signboard, 2: districts of the branch, 4: the add request, 6: BTS of the district.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayStationManagementWS req;
        private Context context;

        CallWSAsynTask(Context con) {
            this.context = con;
            req = new RequestGatewayStationManagementWS(context);
            // The task is built on the UI thread, so the dialog can be shown here before
            // doInBackground starts.
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // params[0] selects the operation; for ops 1 and 6, params 1 to 5 are user name,
            // token, language, shop type as level and staff id.
            int id = Integer.parseInt(params[0]);
            try {
                switch (id) {
                    case 1:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetListSignBoardType",
                                AddSignboardActivity.class.getSimpleName(), params[2], "doInBackground");
                        break;
                    case 2:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("province", params[3]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfShowroomByBranch",
                                AddSignboardActivity.class.getSimpleName(), params[2], "doInBackground");
                        break;
                    case 4:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        req.addParam("branchCode", branchCode);
                        req.addParam("districtCode", districtCode);
                        req.addParam("address", address);
                        req.addParam("signBoardIdType", type);
                        req.addParam("widthSize", width);
                        req.addParam("heightSize", height);
                        req.addParam("distanceToCompetitor", distanceCompetitor);
                        req.addParam("nearestBTSStationCode", btsStation.getStationCode());
                        req.addParam("latitude", latitude + "");
                        req.addParam("longitude", longitude + "");
                        req.addParam("picture", picture);

                        // The audit string hides the token as *** and leaves out the picture, so
                        // the Base64 image does not go into the log.
                        String log = "userName:" + params[1] + ",token:***" + ",language:" + params[3] +
                                ",userLevel:" + params[4] + ",userId:" + params[5] +
                                ",branchCode:" + branchCode + ",districtCode:" + districtCode + ",address:" + address + ",signBoardIdType:" + type +
                                ",widthSize:" + width + ",heightSize:" + height + ",distanceToCompetitor:" + distanceCompetitor +
                                ",nearestBTSStationCode:" + btsStation.getStationCode() + ",latitude:" + latitude + ",longitude:" + longitude;
                        // wscode not named in the code: the add twin of wsRequestUpdateSignBoard / wsRequestDeleteSignBoard.
                        result = req.sendRequestWSLog1(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "wsRequestAddSignBoard", AddSignboardActivity.class.getSimpleName(), params[2], "doInBackground", log);
                        break;
                    case 6:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        req.addParam("branchCode", branchCode);
                        req.addParam("districtCode", districtCode);
                        result = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetListBTSOnUserLevel",
                                AddSignboardActivity.class.getSimpleName(), params[2], "doInBackground");
                        break;
                }
                // The product equals the op id only when the send returns 1; a return of 0, or an
                // exception, gives 0, which onPostExecute treats as denied. For example, op 6
                // returning 1 gives 6.
                result = id * result;
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer idServer) {
            try {
                progressDialog.dismiss();
                if (idServer > 0) {
                    String errorCode = req.getErrorCodeGW();
                    String errorCode2 = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String messContent = new GetServiceString().getMessage(AddSignboardActivity.this, messageCode);
                    // Both the gateway code and the service code must be "0"; otherwise one
                    // message is shown and nothing is parsed.
                    if (!(errorCode.equals("0") && errorCode2.equals("0"))) {
                        // An invalid token sends the user to the PIN or login screen instead of
                        // showing an error.
                        if (messageCode.equals("err.invalid.token")) {
                            checkTimeout();
                        } else if (!TextUtils.isEmpty(messContent)) {
                            new MessageDailog(AddSignboardActivity.this, messContent).show();
                        } else {
                            // Used when the message code has no local text, falling back to the
                            // server's own resultMessage.
                            ArrayList<String> results = req.parseXMLToListObject("resultMessage", String.class);
                            if (!results.isEmpty()) {
                                new MessageDailog(AddSignboardActivity.this, results.get(0)).show();
                            }
                        }
                        return;
                    }
                    switch (idServer) {
                        case 1:
                            // Each op parses its own XML element into a fresh list and builds a
                            // new adapter on it, replacing the old list object.
                            signboardTypes = req.parseXMLToListObject("sbType", SignboardType.class);
                            signboardTypeAdapter = new SignboardTypeAdapter(getApplicationContext(),
                                    R.layout.station_search_list_adapter, signboardTypes);
                            lsvKindOfSignboard.setAdapter(signboardTypeAdapter);
                            break;
                        case 2:
                            districts = req.parseXMLToListObject("area", District.class);
                            districtAdapter = new DistrictAdapter(getApplicationContext(),
                                    R.layout.station_search_list_adapter, districts);
                            list_district.setAdapter(districtAdapter);
                            break;
                        case 4:
                            ArrayList<String> results = req.parseXMLToListObject("resultMessage", String.class);
                            // Compared after lowercasing and trimming, so " Success " counts; on
                            // success RESULT_OK is returned to the caller and the form closes.
                            if (!results.isEmpty() && results.get(0).toLowerCase().trim().equals("success")) {
                                showMessage(results.get(0));
                                setResult(RESULT_OK);
                                finish();
                            } else if (!results.isEmpty()) {
                                showMessage(results.get(0));
                            }
                            break;
                        case 6:
                            btsStations = req.parseXMLToListObject("sbStationInfo", BTSStation.class);
                            btsStationAdapter = new BTSStationAdapter(getApplicationContext(),
                                    R.layout.station_search_list_adapter, btsStations);
                            lsvBtsNearest.setAdapter(btsStationAdapter);
                            break;
                    }
                } else {
                    new MessageDailog(AddSignboardActivity.this,
                            getResources().getString(R.string.request_denied_from_server)).show();
                }
            } catch (Exception e) {
                // A parse or view failure is shown as a toast and logged, and the dialog is
                // dismissed in case the first dismiss was skipped.
                progressDialog.dismiss();
                showMessage(e.toString());
                new SaveBugLog().logBugByException(AddSignboardActivity.this, "AddSignboardActivity", "onPostExecute", e.toString());
            }
        }
    }

    public void capture() {
        try {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without a camera app nothing is launched, and only a debug log is written.
            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                if (photoFile != null) {
                    // From API 18, the file is shared through the FileProvider authority with read
                    // permission granted; older releases get a plain file URI.
                    if (Build.VERSION.SDK_INT >= 18) {
                        Uri photoURI = FileProvider.getUriForFile(this, "com.alnerix.mStation.provider", photoFile);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    startActivityForResult(captureIntent, CAMERA_REQUEST);
                }
            } else {
                Log.d("capture", "captureIntent.resolveActivity(getPackageManager()) is null");
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(this, "AddSignboardActivity", "capture", e.getMessage());
        }
    }

    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus the local date and time, for example "JPEG_20240105_143012_",
        // and createTempFile adds a unique suffix and ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Save a file: path for reading the photo after capture
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        SharedData.getInstance().tempUri = mCurrentPhotoPath;

        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        // commit writes synchronously, so the path is stored before the camera activity starts.
        editor.commit();
        return image;
    }

    public void showErrorInput(String message) {
        // Reuses the confirm_logout layout as a one-button alert by hiding the second button.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(getString(R.string.ok));
        btn_no.setVisibility(View.GONE);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showMessage(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    public void checkTimeout() {
        try {
            AccountDB db = new AccountDB(this);
            String pinCode = db.getPin();
            // The PIN is stored encrypted; only a non-empty value is decrypted.
            if (!pinCode.equals("")) {
                pinCode = PassTranformer.decrypt(pinCode);
            }
            if (!pinCode.equals("")) {
                Intent intent = new Intent(AddSignboardActivity.this, Pin.class);
                // These flags clear the task, so back cannot return to this form after the session
                // has expired.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(AddSignboardActivity.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(AddSignboardActivity.this, "AddSignboardActivity", "checkTimeout", e.toString());
        }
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
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates every 20 s, or every 5 s at the fastest, at high accuracy; fixes only feed the
        // mock check.
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can be null right after start-up, and then the location waits for the
        // map picker.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Updates are requested on every connect, because onStop disconnects the client.
        startLocationUpdates();
        // The signboard is placed at the current fix until a point is picked on the map.
        if (mLastLocation != null && latitude == null && longitude == null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            tvLocation.setText(String.format("%.6f", latitude) + " - " + String.format("%.6f", longitude));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Later fixes never move latitude or longitude; they only refresh mLastLocation and are
        // screened for mock locations.
        mLastLocation = location;
        if (location != null) {
            checkMockLocation(location);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void checkMockLocation(Location location) {
        boolean isMock;
        // From API 18 the mock flag is per fix; older releases read the global mock-location
        // setting, where "0" means off.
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
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The only way out of the mock dialog closes every activity of this task.
                    finishAffinity();
                }
            });
            dialog.show();
        }
    }

    public boolean checkInternetLocation(boolean isGetData) {
        // The checks short-circuit: internet is checked, and data loaded, only after GPS is found
        // enabled.
        if (!location_Detection() || !internet_Detection(isGetData)) {
            return false;
        }
        return true;
    }

    public boolean location_Detection() {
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
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Marks the trip to settings, so onResume re-runs the checks when the user
                    // comes back.
                    isLocationSetup = true;
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip runs the GPS check again, so while GPS stays off the same dialog comes
                    // back.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    public boolean internet_Detection(final boolean isGetData) {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                // Only the first check loads data; click checks pass false, so they do not reload
                // the lists.
                if (isGetData) {
                    getData();
                }
                return true;
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Retry re-checks at once and, if online, loads data when isGetData was
                        // true; the click that failed is not replayed.
                        internet_Detection(isGetData);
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
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        // Also reached while the offline dialog is showing, so the caller treats that state as
        // failure.
        return false;
    }

    public int checkUserRole() {
        int role = 0;
        List<Profile> profiles = new ProfileDB(getApplicationContext()).getAllProfileLst();
        if (!profiles.isEmpty()) {
            // The shop type is read as the role number; it is 0 when there is no profile.
            role = Integer.parseInt(profiles.get(0).getShopType());
        }
        return role;
    }

    public void setupLanguage() {
        try {
            // The language code saved in a file is applied to the base context, so strings loaded
            // afterwards use that locale.
            String lang = new SetupLanguage().readFromFile(getApplicationContext());
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
    }

    public void lowMemoryWarning() {
        new PinWriteFile();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_low_memory);

        Button btn_restart = (Button) dialog.findViewById(R.id.btn_restart);
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupLanguage();
                // Restart goes to MainActivity and closes this form, dropping its unsent fields.
                Intent intent = new Intent(AddSignboardActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    private SpannableString getString(String str) {
        String content = str + " *";
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // The red span covers only the last character, the star added above.
        spannableString.setSpan(foregroundColorSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The legend of the kinds of signboard (marker, short name, name).
     */
    public void settingsDialog() {
        final Dialog dialog = new Dialog(AddSignboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.signboard_type_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Lists the types loaded by op 1 using the legend item layout.
        SignboardTypeDialogAdapter sbAdapter = new SignboardTypeDialogAdapter(AddSignboardActivity.this, R.layout.item_type_signboard, signboardTypes);
        ListView listview = (ListView) dialog.findViewById(R.id.lsvTypeSignboard);
        listview.setAdapter(sbAdapter);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
