/*
 * Presents a menu of field actions for one sale point, whose id, staff code, coordinates, random
 * code and check-out flag arrive as intent extras, and lets each action go ahead only when the
 * device's current fix is close enough to a stored reference location. A fused location client is
 * connected in onStart and released in onStop, and it keeps the shared mLastLocation field
 * current; every click handler reads that field. Detail, care, image upload, SIM scan and 4G SIM
 * change start other activities. Location update and check-out send gateway web-service calls
 * through CallWSAsynTaskUpdate, whose numeric command id chooses both the request built in the
 * background and how its reply is handled. A location change that moves the point too far runs as
 * a chain, command 2 then command 3, started from onPostExecute.
 */
package com.alnerix.mStation.ScanQRCode;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.BarcodeReader.ReadBarcode;
import com.alnerix.mStation.ChangeSim4G.ChangeSim4GActivity;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.PosNoLocationBean;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Pos;
import com.alnerix.mStation.database.PosDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.PosDetail;
import com.alnerix.mStation.subActivities.SaleCare;
import com.alnerix.mStation.subActivities.UploadImage;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every menu button and as the connection and location callback of
 * the fused location client, so all user and location events arrive in the methods of this one
 * activity.
 */
public class QRCodeSalePoint extends Activity implements OnClickListener,
        ConnectionCallbacks, OnConnectionFailedListener, LocationListener {
    /**
     * Menu buttons; each is registered in onCreate, and onClick tells them apart by view id.
     */
    private Button view_detail, textView_salePointCare, textView_uploadImage,
            textView_updateLocation, textView_scanSim, textView_changeSim4G, btn_checkout;
    /**
     * Built by createLocationRequest and handed to the fused provider each time updates are
     * started.
     */
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog progressDialog;
    /**
     * Filled from intent extras in onCreate; an extra that is absent leaves its field null, not
     * empty.
     */
    private String salePointId;
    private String staffCode;
    /**
     * Stored sale point coordinates kept as text; they are parsed with Double.parseDouble for the
     * 50 m comparison during location update and passed on unchanged to the detail, upload and
     * barcode screens.
     */
    private String salePointLatitude;
    private String salePointLongitude;
    /**
     * Passed unchanged as randomCode in the check-out request.
     */
    private String randomCode;
    private TextView nameSalePoint;
    private ImageView imageCheckOut;
    private String progressTitle = "";
    /**
     * Taken from the first profile row in onCreate, with the username lower-cased; username and
     * token are sent as credentials by commands 1 to 3.
     */
    String username = "";
    String token = "";
    String level = "";
    /**
     * True once the point counts as checked out, either because the CheckOut extra was "1" or
     * after command 4 succeeds; the check-out button then only shows a toast.
     */
    Boolean checkOut = false;

    /**
     * Latest fix, written by onConnected, onLocationChanged and getLocation and read by every
     * distance check; it is null until the provider delivers a location.
     */
    private Location mLastLocation;
    /**
     * Coordinates sent by command 1; set in doInBackground and written to the POS table by
     * updateLocationLocalDB only after the server accepts them.
     */
    LatLng tempLocation = null;
    PosNoLocationBean tempSalePointObj;
    Boolean isInternetPresent = false;
    /**
     * Used by internet_Detection to test connectivity before check-out.
     */
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_qrcode);
        super.onCreate(savedInstanceState);

        // The home-as-up arrow is handled in onOptionsItemSelected, which turns it into a back
        // press.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        // The title is wrapped in a font tag and parsed with Html.fromHtml so it shows in white on
        // the teal bar.
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.menu_qrcode) + "</font>"));

        // The profile list is re-read on each access; with no stored profile, username, token and
        // level stay empty strings.
        ProfileDB profileDB = new ProfileDB(this);
        if (!profileDB.getAllProfileLst().isEmpty()) {
            username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            token = profileDB.getAllProfileLst().get(0).getToken();
            level = profileDB.getAllProfileLst().get(0).getShopType();
        }


        nameSalePoint = (TextView) findViewById(R.id.textnamesalePoint);
        imageCheckOut = (ImageView) findViewById(R.id.image_checkout);
        view_detail = (Button)findViewById(R.id.view_detail);
        textView_salePointCare = (Button) findViewById(R.id.textView_salePointCare);
        textView_uploadImage = (Button) findViewById(R.id.textView_uploadImage);
        textView_updateLocation = (Button) findViewById(R.id.textView_updateLocation);
        textView_scanSim = (Button) findViewById(R.id.textView_scanSim);
        textView_changeSim4G = (Button) findViewById(R.id.textView_changeSim4G);
        btn_checkout = (Button)findViewById(R.id.btn_checkout);
        // Each extra is copied only when present, so later equals calls on staffCode or
        // salePointId depend on the caller supplying them.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("staffCode") != null) {
                staffCode = intent.getStringExtra("staffCode");
            }
            if (intent.getStringExtra("salePointId") != null) {
                salePointId = intent.getStringExtra("salePointId");
            }
            if (intent.getStringExtra("salePointLatitude") != null) {
                salePointLatitude = intent.getStringExtra("salePointLatitude");
            }
            if (intent.getStringExtra("salePointLongitude") != null) {
                salePointLongitude = intent.getStringExtra("salePointLongitude");
            }
            if (intent.getStringExtra("randomCode") != null) {
                randomCode = intent.getStringExtra("randomCode");
            }
            if (intent.getStringExtra("CheckOut") != null) {
                // Only the exact string "1" marks the point as already checked out and swaps in
                // the disabled checkbox image; any other value clears the flag.
                if(intent.getStringExtra("CheckOut").equals("1")){
                    checkOut = true;
                    imageCheckOut.setBackgroundResource(R.drawable.checkbox_dis);
                }else{
                    checkOut = false;
                }
            }
            if (intent.getStringExtra("infoShop") != null) {
                nameSalePoint.setText(intent.getStringExtra("infoShop"));
            }
        }
        view_detail.setOnClickListener(this);
        textView_salePointCare.setOnClickListener(this);
        textView_uploadImage.setOnClickListener(this);
        textView_updateLocation.setOnClickListener(this);
        textView_scanSim.setOnClickListener(this);
        textView_changeSim4G.setOnClickListener(this);
        btn_checkout.setOnClickListener(this);

        cd = new ConnectionDetector(this);

        // The client and request are only built here; connecting waits for onStart, and updates
        // start in onConnected.
        buildGoogleApiClient();
        createLocationRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the detail screen for this point, passing hideLineAction "1" and an empty
            // noLocation as fixed values.
            case R.id.view_detail:
                Intent intent = new Intent(this, PosDetail.class);
                intent.putExtra("staffId", salePointId);
                intent.putExtra("latitude", salePointLatitude);
                intent.putExtra("longitude", salePointLongitude);
                intent.putExtra("noLocation", "");
                intent.putExtra("hideLineAction", "1");
                startActivity(intent);
                break;
            case R.id.textView_salePointCare:
                // Care is allowed only within 0.2 of the reference point, in the unit the message
                // labels km, so 200 m. The reference comes from the first PosDB row for this id,
                // not from the intent coordinates.
                try {
                    LatLng tempLocation1 = null;
                    // Any exception in this block, from reading the fix or parsing the stored
                    // coordinates, goes to the catch below, which logs it, and no screen opens.
                    double lat = mLastLocation.getLatitude();
                    double lon = mLastLocation.getLongitude();
                    LatLng latlng = new LatLng(lat ,lon);
                    List<Pos> shopLoveList = new PosDB(getApplicationContext()).getListUpdateLocation(salePointId);
                    if (!shopLoveList.isEmpty()){
                        String latPos = shopLoveList.get(0).getLatitude();
                        String longPos = shopLoveList.get(0).getLongitude();
                        tempLocation1 = new LatLng(Double.parseDouble(latPos), Double.parseDouble(longPos));
                    }
                    // With no stored row the distance stays 0, so the gate passes and the care
                    // screen opens. Example: a point about 350 m away gives 0.35, which is above
                    // 0.2, so a refusal ending "0.35km)" is shown.
                    float distance1 = 0.0f;
                    if(tempLocation1 != null) {
                        distance1 = new DistanceCalculation().calculateDistance(this, latlng, tempLocation1);
                    }
                    if (distance1 > 0.2f) {
                        String msg = getString(R.string.cannot_sale_care) + String.format("%.2f", distance1) + "km)";

                        MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                        messageDailog.show();

                        // The same message is rebuilt in English for the bug log by switching the
                        // shared Configuration locale, reading the string, then restoring the
                        // saved locale. Without the restore, the activity's resources would stay
                        // in English.
                        Resources resources2 = getResources();
                        Configuration conf = resources2.getConfiguration();
                        Locale savedLocale = conf.locale;
                        conf.locale = new Locale("en");
                        resources2.updateConfiguration(conf, null);
                        String msgEnEn = resources2.getString(R.string.cannot_sale_care) + String.format("%.2f", distance1) + "km)";
                        conf.locale = savedLocale;
                        resources2.updateConfiguration(conf, null);
                        SaveBugLog saveBugLog = new SaveBugLog();
                        saveBugLog.logBugByUser(this,"PosDetail","image_sale_care",msgEnEn);
                    } else {
                        Intent intent1 = new Intent(this, SaleCare.class);
                        intent1.putExtra("salePointId", salePointId);
                        startActivity(intent1);
                    }
                } catch (Exception ex) {
                    Log.e("error: ", ex.toString());
                    Log.e("Location Service", ex.toString());
                    SaveBugLog saveBugLog = new SaveBugLog();
                    saveBugLog.logBugByException(QRCodeSalePoint.this,"PosDetail","sale_point_care",ex.toString());
                }
                break;
            case R.id.textView_uploadImage:
                try {
                    LatLng tempLocation1 = null;

                    // getLocation is called only when a fix already exists; it re-reads the fused
                    // provider's last location and may replace or clear the field.
                    if (mLastLocation != null) {
                        mLastLocation = getLocation();
                    }
                    // Without a fix or a non-empty sale point id, a cannot-get-location dialog is
                    // shown instead of checking distance.
                    if (mLastLocation != null && salePointId != null && !salePointId.isEmpty()) {
                        double lat = mLastLocation.getLatitude();
                        double lon = mLastLocation.getLongitude();
                        LatLng latlng = new LatLng(lat ,lon);

                        List<Pos> shopLoveList = new PosDB(getApplicationContext()).getListUpdateLocation(salePointId);
                        if (!shopLoveList.isEmpty()){
                            String latPos = shopLoveList.get(0).getLatitude();
                            String longPos = shopLoveList.get(0).getLongitude();
                            // Null stored coordinates leave the reference unset rather than
                            // failing the parse.
                            if (latPos != null && longPos != null){
                                tempLocation1 = new LatLng(Double.parseDouble(latPos), Double.parseDouble(longPos));
                            }
                        }

                        float distance1 = 0.0f;
                        if(tempLocation1 != null){
                            distance1 = new DistanceCalculation().calculateDistance(this, latlng, tempLocation1);
                        }
                        if(distance1 > 0.2f) {
                            String msg = getString(R.string.cannot_upload_image)+ String.format("%.2f", distance1) + "km)";

                            MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                            messageDailog.show();

                            Resources resources2 = getResources();
                            Configuration conf = resources2.getConfiguration();
                            Locale savedLocale = conf.locale;
                            conf.locale = new Locale("en");
                            resources2.updateConfiguration(conf, null);
                            String msgEnEn = resources2.getString(R.string.cannot_upload_image) + String.format("%.2f", distance1) + "km)";
                            conf.locale = savedLocale;
                            resources2.updateConfiguration(conf, null);
                            SaveBugLog saveBugLog = new SaveBugLog();
                            saveBugLog.logBugByUser(this,"PosDetail","image_uploadImage",msgEnEn);

                        } else {
                            // Within range, the upload screen opens only when a stored reference
                            // location exists; with none, the tap does nothing.
                            if (tempLocation1 != null) {
                                Intent intent1 = new Intent(this, UploadImage.class);
                                intent1.putExtra("salePointId", salePointId);
                                intent1.putExtra("staffCode", staffCode);
                                intent1.putExtra("salePointLatitude", salePointLatitude);
                                intent1.putExtra("salePointLongitude", salePointLongitude);
                                startActivity(intent1);
                            }
                        }
                    } else {
                        String msg = getString(R.string.cannotGetLocation);
                        MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                        messageDailog.show();
                    }
                } catch (Exception ex) {
                    Log.e("error: ", ex.toString());
                    Log.e("Location Service", ex.toString());
                    SaveBugLog saveBugLog = new SaveBugLog();
                    saveBugLog.logBugByException(QRCodeSalePoint.this,"PosDetail","image_uploadImage",ex.toString());
                }
                break;
            case R.id.textView_scanSim:
                try {
                    // Same 0.2 gate as care, but when staffCode or salePointId is empty nothing is
                    // shown at all.
                    double lat = mLastLocation.getLatitude();
                    double lon = mLastLocation.getLongitude();
                    LatLng latlng = new LatLng(lat ,lon);

                    LatLng tempLocation1 = null;
                    List<Pos> shopLoveList = new PosDB(getApplicationContext()).getListUpdateLocation(salePointId);
                    if (!shopLoveList.isEmpty()){
                        String latPos = shopLoveList.get(0).getLatitude();
                        String longPos = shopLoveList.get(0).getLongitude();
                        tempLocation1 = new LatLng(Double.parseDouble(latPos), Double.parseDouble(longPos));
                    }
                    float distance1 = 0.0f;
                    if(tempLocation1 != null) {
                        distance1 = new DistanceCalculation().calculateDistance(this, latlng, tempLocation1);
                    }
                    if (!staffCode.equals("") && !salePointId.equals("")) {
                        if(distance1 > 0.2f) {
                            String msg = getString(R.string.cannot_scan_sim)+ String.format("%.2f", distance1) + "km)";

                            MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                            messageDailog.show();

                            Resources resources2 = getResources();
                            Configuration conf = resources2.getConfiguration();
                            Locale savedLocale = conf.locale;
                            conf.locale = new Locale("en");
                            resources2.updateConfiguration(conf, null);
                            String msgEnEn = resources2.getString(R.string.cannot_scan_sim) + String.format("%.2f", distance1) + "km)";
                            conf.locale = savedLocale;
                            resources2.updateConfiguration(conf, null);
                            SaveBugLog saveBugLog = new SaveBugLog();
                            saveBugLog.logBugByUser(this,"PosDetail","image_scanSim",msgEnEn);

                        }else {
                            // The barcode reader gets the intent coordinates and the staff code
                            // under the key salePointCode.
                            Intent intent1 = new Intent(this, ReadBarcode.class);
                            intent1.putExtra("salePointId", salePointId);
                            intent1.putExtra("latitude", salePointLatitude);
                            intent1.putExtra("longitude", salePointLongitude);
                            intent1.putExtra("salePointCode", staffCode);
                            startActivity(intent1);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("error: ", ex.toString());
                    SaveBugLog saveBugLog = new SaveBugLog();
                    saveBugLog.logBugByException(QRCodeSalePoint.this,"PosDetail","image_scanSim",ex.toString());
                }
                break;

            case R.id.textView_changeSim4G:
                try {
                    // Same distance gate and empty-field rule as SIM scan, leading to the 4G SIM
                    // change screen, which gets only the id and staff code.
                    double lat = mLastLocation.getLatitude();
                    double lon = mLastLocation.getLongitude();
                    LatLng latlng = new LatLng(lat ,lon);

                    LatLng tempLocation1 = null;
                    List<Pos> shopLoveList = new PosDB(getApplicationContext()).getListUpdateLocation(salePointId);
                    if (!shopLoveList.isEmpty()){
                        String latPos = shopLoveList.get(0).getLatitude();
                        String longPos = shopLoveList.get(0).getLongitude();
                        tempLocation1 = new LatLng(Double.parseDouble(latPos), Double.parseDouble(longPos));
                    }
                    float distance1 = 0.0f;
                    if(tempLocation1 != null) {
                        distance1 = new DistanceCalculation().calculateDistance(this, latlng, tempLocation1);
                    }
                    if (!staffCode.equals("") && !salePointId.equals("")) {
                        if(distance1 > 0.2f) {
                            String msg = getString(R.string.cannot_change_sim)+ String.format("%.2f", distance1) + "km)";

                            MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                            messageDailog.show();

                            Resources resources2 = getResources();
                            Configuration conf = resources2.getConfiguration();
                            Locale savedLocale = conf.locale;
                            conf.locale = new Locale("en");
                            resources2.updateConfiguration(conf, null);
                            String msgEnEn = resources2.getString(R.string.cannot_change_sim) + String.format("%.2f", distance1) + "km)";
                            conf.locale = savedLocale;
                            resources2.updateConfiguration(conf, null);
                            SaveBugLog saveBugLog = new SaveBugLog();
                            saveBugLog.logBugByUser(this,"PosDetail","change_scanSim",msgEnEn);

                        }else {
                            Intent intent1 = new Intent(this, ChangeSim4GActivity.class);
                            intent1.putExtra("salePointId", salePointId);
                            intent1.putExtra("salePointCode", staffCode);
                            startActivity(intent1);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("error: ", ex.toString());
                    SaveBugLog saveBugLog = new SaveBugLog();
                    saveBugLog.logBugByException(QRCodeSalePoint.this,"PosDetail","image_scanSim",ex.toString());
                }
                break;
            case R.id.textView_updateLocation:
                // Province is the first three characters of staffCode and is used only on the
                // request-update path. With a code of three characters or fewer it stays empty,
                // and a successful command 2 then ends with the system-busy toast.
                String province ="";
                // Always re-reads the provider's last location before deciding, unlike the other
                // actions, which use the stored field.
                mLastLocation = getLocation();
                if (mLastLocation != null) {
                    LatLng latlng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                    double lat = latlng.latitude;
                    double lon = latlng.longitude;
                    if (staffCode != null && staffCode.length() > 3) {
                        province = staffCode.substring(0, 3);
                    }
                    // A station known in the local DB must be within 15 km before the location can be changed
                    List<Station> stationList = new StationDB(QRCodeSalePoint.this).getStationByStationCode(salePointId);
                    if (!stationList.isEmpty()) {
                        LatLng tempLocation1 = null;
                        if (stationList.get(0).getLatitude() != null && stationList.get(0).getLongitude() != null ){
                            // Station coordinates are parsed as float and then widened into the
                            // LatLng.
                            float latPos = Float.parseFloat(stationList.get(0).getLatitude());
                            float longPos = Float.parseFloat(stationList.get(0).getLongitude());
                             tempLocation1 = new LatLng(latPos,longPos);
                        }
                        // With missing station coordinates the distance stays 0 and the 15 gate
                        // passes.
                        float distance= 0.0f;
                        if (tempLocation1 != null){
                            distance = new DistanceCalculation().calculateDistance(this, latlng, tempLocation1);
                        }

                        // Location update allows up to 15 of the same unit from the station
                        // instead of 0.2. For example, 12.4 passes, while 15.01 is refused and the
                        // English copy is logged.
                        if (distance > 15){
                            String msg = getString(R.string.cannot_update_location) +
                                    String.format("%.2f", distance) +
                                    " km)";
                            MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                            messageDailog.show();

                            Resources resources2 = getResources();
                            Configuration conf = resources2.getConfiguration();
                            Locale savedLocale = conf.locale;
                            conf.locale = new Locale("en");
                            resources2.updateConfiguration(conf, null);
                            String msgEnEn = resources2.getString(R.string.cannot_update_location) + String.format("%.2f", distance) + "km)";
                            conf.locale = savedLocale;
                            resources2.updateConfiguration(conf, null);
                            SaveBugLog saveBugLog = new SaveBugLog();
                            saveBugLog.logBugByUser(this,"PosMenagement","actionChoice",msgEnEn);
                        } else {
                            // The fix is then compared with the intent coordinates. A move of more
                            // than 0.05, so 50 m, needs server approval through the request chain.
                            // A smaller shift asks for a direct update and shows the new lat and
                            // lng in the message; a 30 m shift gives 0.03 and takes this direct
                            // route.
                            LatLng oldLatlng;
                            oldLatlng = new LatLng(Double.parseDouble(salePointLatitude), Double.parseDouble(salePointLongitude));
                            float distance1 = new DistanceCalculation().calculateDistance(this, latlng, oldLatlng);
                            if(distance1>0.05f)
                                showConfirmUpdateDialog(getResources().getString(R.string.request_update_location), getResources().getString(R.string.request), getResources().getString(R.string.cancel_title), province);
                            else {
                                String mgs = "\nLatlng(" + lat + "," + lon + ")";
                                String msg = getResources().getString(R.string.are_you_sure_to_update_location) + mgs;
                                showConfirmUpdateDialog(msg, getResources().getString(R.string.update_location), getResources().getString(R.string.cancel_title), province);
                            }
                        }
                    } else {
                        // Points without a station record skip the 15 gate and go straight to the
                        // 50 m comparison against the intent coordinates.
                        LatLng oldLatlng;
                        oldLatlng = new LatLng(Double.parseDouble(salePointLatitude), Double.parseDouble(salePointLongitude));
                        float distance1 = new DistanceCalculation().calculateDistance(this, latlng, oldLatlng);
                        if(distance1>0.05f)
                            showConfirmUpdateDialog(getResources().getString(R.string.request_update_location), getResources().getString(R.string.request), getResources().getString(R.string.cancel_title), province);
                        else {
                            String mgs = "\nLatlng(" + lat + "," + lon + ")";
                            String msg = getResources().getString(R.string.are_you_sure_to_update_location) + mgs;
                            showConfirmUpdateDialog(msg, getResources().getString(R.string.update_location), getResources().getString(R.string.cancel_title), province);
                        }
                    }
                } else {
                    // With no fix, shows an error dialog whose close button re-reads the location;
                    // the English text is logged through logBugByPhone.
                    showConfirmUpdateError(getString(R.string.sorry_cannot_update_location),
                            getString(R.string.try_again),
                            getString(R.string.close));

                    Resources resources2 = getResources();
                    Configuration conf = resources2.getConfiguration();
                    Locale savedLocale = conf.locale;
                    conf.locale = new Locale("en");
                    resources2.updateConfiguration(conf, null);
                    String msgEnEn = resources2.getString(R.string.sorry_cannot_update_location);
                    conf.locale = savedLocale;
                    resources2.updateConfiguration(conf, null);
                    SaveBugLog saveBugLog = new SaveBugLog();
                    saveBugLog.logBugByPhone(this,"PosMenagement","actionChoice",msgEnEn);
                }
                break;
            case R.id.btn_checkout:
                // An already checked-out point only gets a toast, and no location or network check
                // runs.
                if(checkOut){
                    showMessage(getString(R.string.checkedout));
                }else{
                    try {
                        double lat = mLastLocation.getLatitude();
                        double lon = mLastLocation.getLongitude();
                        LatLng latlng = new LatLng(lat ,lon);

                        LatLng tempLocation1 = null;
                        List<Pos> shopLoveList = new PosDB(getApplicationContext()).getListUpdateLocation(salePointId);
                        if (!shopLoveList.isEmpty()){
                            String latPos = shopLoveList.get(0).getLatitude();
                            String longPos = shopLoveList.get(0).getLongitude();
                            tempLocation1 = new LatLng(Double.parseDouble(latPos), Double.parseDouble(longPos));
                        }
                        float distance1 = 0.0f;
                        if(tempLocation1 != null) {
                            distance1 = new DistanceCalculation().calculateDistance(this, latlng, tempLocation1);
                        }
                        // An empty staffCode or salePointId skips check-out without any message.
                        if (!staffCode.equals("") && !salePointId.equals("")) {
                            if(distance1 > 0.2f) {
                                String msg = getString(R.string.notify_cannot_check_out_qrcode)+ String.format("%.2f", distance1) + "km)";

                                MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                                messageDailog.show();

                                Resources resources2 = getResources();
                                Configuration conf = resources2.getConfiguration();
                                Locale savedLocale = conf.locale;
                                conf.locale = new Locale("en");
                                resources2.updateConfiguration(conf, null);
                                String msgEnEn = resources2.getString(R.string.notify_cannot_check_out_qrcode) + String.format("%.2f", distance1) + "km)";
                                conf.locale = savedLocale;
                                resources2.updateConfiguration(conf, null);
                                SaveBugLog saveBugLog = new SaveBugLog();
                                saveBugLog.logBugByUser(this,"PosDetail","change_scanSim",msgEnEn);
                            }else {
                                // checkInternetLocation shows its own dialog and returns false
                                // when GPS is off or there is no connection, so the request is not
                                // sent on that tap.
                                if(checkInternetLocation()){
                                    ProfileDB profileDB = new ProfileDB(this);
                                    if (!profileDB.getAllProfileLst().isEmpty()) {
                                        // Credentials are reloaded from the profile table here,
                                        // shadowing the fields filled in onCreate.
                                        String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                                        String token = profileDB.getAllProfileLst().get(0).getToken();
                                        // Command 4 runs on the thread-pool executor, while the
                                        // other commands use execute and so the serial executor.
                                        // The argument order must match case 4: username, token,
                                        // staffCode sent as obj_id, lat, lon, randomCode.
                                        new CallWSAsynTaskUpdate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"4",username,token,staffCode,String.valueOf(lat),String.valueOf(lon),randomCode);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("error: ", ex.toString());
                        SaveBugLog saveBugLog = new SaveBugLog();
                        saveBugLog.logBugByException(QRCodeSalePoint.this,"PosDetail","image_scanSim",ex.toString());
                    }
                }
                break;
        }
    }

    /**
     * Non-cancelable dialog whose single button carries the third argument as its label; closing
     * it also calls getLocation, so a later tap may find a fix.
     */
    public void showConfirmUpdateError(String title, String message, String blackButtonTitle) {
        final Dialog dialog = new Dialog(QRCodeSalePoint.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_update_location_error);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(title);
        Button btn_negative = (Button) dialog.findViewById(R.id.btn_negative);
        btn_negative.setText(blackButtonTitle);
        btn_negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mLastLocation = getLocation();
            }
        });
        dialog.show();
    }

    /**
     * Two-button confirmation whose positive label also acts as the action key: the
     * R.string.request text starts the request chain with the province, and any other text sends
     * command 1. An empty label hides that button.
     */
    public void showConfirmUpdateDialog(String title, final String message, String blackButtonTitle, final String pro) {
        final Dialog dialog = new Dialog(QRCodeSalePoint.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(title);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Compares against the localized string at click time, so callers must pass
                // exactly getString(R.string.request) to reach the request path.
                if (message.equals(getString(R.string.request)))
                    checkRequestUpdateLocation(pro);
                else
                    updateLocation();
            }
        });
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (message.equals(""))
            btn_exit.setVisibility(View.GONE);
        else
            btn_exit.setText(message);

        if (blackButtonTitle.equals(""))
            btn_no.setVisibility(View.GONE);
        else
            btn_no.setText(blackButtonTitle);

        dialog.show();
    }

    /**
     * Same layout as showConfirmUpdateDialog, but the positive button always calls updateLocation
     * and the negative label is always shown, even when empty.
     */
    public void showConfirmUpdateNoLocDialog(String title, String message, String blackButtonTitle) {
        final Dialog dialog = new Dialog(QRCodeSalePoint.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(title);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateLocation();
            }
        });
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (message.equals(""))
            btn_exit.setVisibility(View.GONE);
        else
            btn_exit.setText(message);

        btn_no.setText(blackButtonTitle);

        dialog.show();
    }

    /**
     * Sends command 1 with the current fix and salePointId as staffId, in the order id, username,
     * token, lat, lon, point id; does nothing without a fix.
     */
    public void updateLocation(){
        progressTitle = this.getResources().getString(R.string.updating_location);
        if (mLastLocation != null) {
            double lat = mLastLocation.getLatitude();
            double lon = mLastLocation.getLongitude();
            progressTitle = this.getResources().getString(R.string.updating_location);
            new CallWSAsynTaskUpdate().execute("1", username, token, String.valueOf(lat), String.valueOf(lon), salePointId);
        }
    }
    /**
     * The activity serves as both connection and failure callback; connect is called in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    //	Request location data
    protected void startLocationUpdates() {
        // Any exception from starting updates is only logged, so callers cannot tell whether
        // updates began.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    //	config param request
    protected void createLocationRequest() {
        // Rebuilt on every getLocation call; a 20 s normal interval, updates no faster than every
        // 5 s, and high-accuracy priority.
        mLocationRequest = new LocationRequest();
        //interval re-request location data
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every delivered fix replaces the shared field and is screened for mock origin.
        mLastLocation = location;
        if (mLastLocation != null) {
            checkMockLocation(mLastLocation);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Updates are removed only while the client is connected, and before disconnecting, since
        // removal goes through the live client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }
    //For get current Longitude and Latitude position
    public Location getLocation() {
        // Restarts updates and returns the provider's last known location, which can be null; on
        // an exception it toasts the error text and returns null.
        try {
            createLocationRequest();
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
        } catch (Exception e) {
            showMessage(e.toString());
            return null;
        }
        return mLastLocation;
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void checkMockLocation(Location location){
        if(location != null) {
            boolean isMock;
            // API 18 and later ask the Location object itself; older releases read the global
            // mock-location setting, where "0" means off.
            if (Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                String mockLocation = Settings.Secure.getString(getContentResolver(), "mock_location");
                isMock = !mockLocation.equals("0"); //if not "0" then other app is using for location
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);

            // A mock fix opens a non-cancelable dialog whose only button finishes the activity,
            // and reports the event through logBugForHackLocation.
            if(isMock){
                //Get dailog
                final Dialog dialog_checked = new Dialog(QRCodeSalePoint.this);
                dialog_checked.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_checked.setCancelable(false);
                dialog_checked.setContentView(R.layout.hack_gps_dailog);

                Window window = dialog_checked.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wlp);
                Button btn_skip = (Button) dialog_checked.findViewById(R.id.btn_skip);

                btn_skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog_checked.show();
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugForHackLocation(this,"Pos Scan QR Code","checkMockLocation","hack location");
            }
        }
    }
    //	Get latitude and longitude
    @Override
    public void onConnected(Bundle arg0) {
        // The first fix comes from the last known location, which may be null until an update
        // arrives through onLocationChanged.
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    //	Update location to db
    public void updateLocationLocalDB() {
        // Writes the coordinates from the last command 1 into the POS table; skipped when none
        // were sent or the id is empty.
        if (tempLocation != null && !salePointId.equals("")) {
            new PosDB(getApplicationContext())
                    .updateSalePointLocation(salePointId,tempLocation);
        }
    }

    /**
     * Called when the server answers err.invalid.token. A stored PIN, decrypted when non-empty,
     * sends the user to the PIN screen, otherwise to login; in both cases this activity finishes.
     */
    public void checkTimeout() {
        try {
            Intent qrcodeIntent;
            AccountDB acc = new AccountDB(QRCodeSalePoint.this);
            String pin = acc.getPin();
            if (!pin.equals(""))
                pin = PassTranformer.decrypt(pin);
            if (!pin.equals("")){
                qrcodeIntent = new Intent(QRCodeSalePoint.this, Pin.class);
                startActivity(qrcodeIntent);
                finish();
            }
            else {
                qrcodeIntent = new Intent(QRCodeSalePoint.this, Login.class);
                startActivity(qrcodeIntent);
                finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(QRCodeSalePoint.this,"PosMenagement","checkTimeout",e.toString());
        }
    }

    //	Calls the gateway web service for location updates and QR check-out
    private class CallWSAsynTaskUpdate extends
            AsyncTask<String, Byte, Integer> {
        /**
         * Each task creates its own request object, and onPostExecute reads the error and message
         * codes left by the call in doInBackground; an AsyncTask instance runs only once, so every
         * call needs a new task.
         */
        private RequestGatewayStationManagementWS req;
        /**
         * Province carried from command 2 to the follow-up command 3.
         */
        private String tempProvice;

        public CallWSAsynTaskUpdate() {
            tempProvice = "";
            req = new RequestGatewayStationManagementWS(QRCodeSalePoint.this);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // arg0[0] is the command id; the meaning of the other positions differs per command,
            // as each case reads them.
            int cmdID = Integer.parseInt(arg0[0]);
            int result = -1;
            try {
                switch (cmdID) {
                    case 1:
                        // Saved before sending so a successful reply can store exactly the
                        // coordinates the server received.
                        tempLocation = new LatLng(Double.parseDouble(arg0[3]), Double.parseDouble(arg0[4]));
                        req.addParam("username", arg0[1]);
                        req.addParam("token", arg0[2]);
                        req.addParam("latitude", arg0[3]);
                        req.addParam("longitude", arg0[4]);
                        req.addParam("staffId", arg0[5]);
                        String logInfo = "username:" + arg0[1] + ","
                                + "token:" + arg0[2] + ","
                                + "latitude:" + arg0[3] + ","
                                + "longitude:" + arg0[4] + ","
                                + "staffId:" + arg0[5];
                        String url_service = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
                        String methodName = "updateLocationForPOS";
                        result = req.sendRequestWSLog1(QRCodeSalePoint.this,
                                url_service, methodName, "PosManagement",
                                arg0[2], "updateLocation", logInfo);
                        break;
                    case 2:
                        // Only asks whether a location update request is allowed; arg0[4], the
                        // province, is kept for the follow-up instead of being sent.
                        String logInfo1 = "staffCode:" + arg0[1] + ","
                                + "token:" + arg0[2] + ","
                                + "salePointId:" + arg0[3];
                        req.addParam("staffCode", arg0[1]);
                        req.addParam("token", arg0[2]);
                        req.addParam("salePointId", arg0[3]);
                        tempProvice = arg0[4];

                        String logInfo1Decrypt = logInfo1;
                        String methodName2 = "checkRequestUpdateLocation";
                        String url_service2 = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
                        result = req.sendRequestWSLog1(QRCodeSalePoint.this,
                                url_service2, methodName2, "PosManagement",
                                arg0[2], "updateLocation", logInfo1Decrypt);
                        break;
                    case 3:
                        // Sends the new fix as x and y, together with the province and a fixed
                        // type SALE_POINT.
                        String logInfo2 = "staffCode:" + arg0[1] + ","
                                + "token:" + arg0[2] + ","
                                + "x:" + arg0[3] + ","
                                + "y:" + arg0[4] + ","
                                + "salePointId:" + arg0[5] + ","
                                + "province:" + arg0[6] + ","
                                + "type:" + "SALE_POINT";
                        req.addParam("staffCode", arg0[1]);
                        req.addParam("token", arg0[2]);
                        req.addParam("x", arg0[3]);
                        req.addParam("y", arg0[4]);
                        req.addParam("salePointId", arg0[5]);
                        req.addParam("province", arg0[6]);
                        req.addParam("type", "SALE_POINT");

                        String logInfo2Decrypt = logInfo2;
                        String methodName3 = "requestUpdateLocation";
                        String url_service3 = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
                        result = req.sendRequestWSLog1(QRCodeSalePoint.this,
                                url_service3, methodName3, "PosManagement",
                                arg0[2], "updateLocation", logInfo2Decrypt);
                        break;
                    case 4:
                        // Check-out sends the staff code as obj_id, with the fix and the random
                        // code from the intent; it logs through sendRequestWSLog on the
                        // application context.
                        String username1 = arg0[1];
                        String token1 = arg0[2];
                        String staffCode = arg0[3];
                        String latCheckOut = arg0[4];
                        String longCheckOut = arg0[5];
                        String randomCode = arg0[6];

                        req.addParam("username", username1);
                        req.addParam("token", token1);
                        req.addParam("obj_id", staffCode);
                        req.addParam("latitude", latCheckOut);
                        req.addParam("longitude", longCheckOut);
                        req.addParam("randomCode", randomCode);
                        String methodName1 = "checkOutQRCode";
                        String url_service1 = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
                        result = req.sendRequestWSLog(QRCodeSalePoint.this.getApplicationContext(),
                                url_service1, methodName1, "ScanQRCode",
                                token1,"Check_Out_QR_Code");

                        break;
                }
                // The send result is multiplied by the command id so onPostExecute can tell which
                // command ran. A return of 1 for command 3 gives 3, while -1 gives -3 and the
                // denied message. An exception returns 0, which is also treated as denied.
                result*=cmdID;
                return result;

            } catch (Exception e) {
                e.printStackTrace();
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(QRCodeSalePoint.this,"PosMenagement","checkTimeout",e.toString());
            }

            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is not cancelable; every branch of onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(QRCodeSalePoint.this,
                    "",
                    getResources().getString(R.string.processing));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // Success needs both the gateway and the service error codes to equal "0".
                // Otherwise err.invalid.token routes to checkTimeout, and any other code shows the
                // text GetServiceString maps from the message code.
                if (result > 0) {

                    String errLog = req.getErrorCodeGW();
                    String errWS = req.getErrorCode();
                    String msgBCCS = req.getMessageCode();
                    String msg = (new GetServiceString()).getMessage(QRCodeSalePoint.this, msgBCCS);
                    switch (result) {
                        case 1:

                            if (errLog.equals("0") && errWS.equals("0")) {
                                progressDialog.dismiss();
                                // The local DB is updated only after the server accepts, using
                                // tempLocation from doInBackground.
                                updateLocationLocalDB();
                                String tmp = "Location has been updated, well done";
                                MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, tmp);
                                messageDailog.show();
                            } else {
                                progressDialog.dismiss();
                                if (msgBCCS.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                                    messageDailog.show();
                                }
                            }
                            break;
                        case 2:
                            if (errLog.equals("0") && errWS.equals("0")) {
                                progressDialog.dismiss();
                                // A successful check goes straight into command 3 with the saved
                                // province; an empty province stops with a system-busy toast.
                                if (!tempProvice.isEmpty()) {
                                    requestUpdateLocation(tempProvice);
                                } else {
                                    showMessage(getString(R.string.system_busy));
                                }
                            } else {
                                progressDialog.dismiss();
                                if (msgBCCS.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                                    messageDailog.show();
                                }
                            }
                            break;
                        case 3:
                            if (errLog.equals("0") && errWS.equals("0")) {
                                progressDialog.dismiss();
                                MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, getString(R.string.request_update_success));
                                messageDailog.show();
                            } else {
                                progressDialog.dismiss();
                                if (msgBCCS.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                                    messageDailog.show();
                                }
                            }
                            break;
                        case 4:
                            if(errLog.equals("0") && errWS.equals("0")){
                                progressDialog.dismiss();
                                // Marks the point checked out in memory and in the image, so
                                // further taps only toast.
                                checkOut = true;
                                imageCheckOut.setBackgroundResource(R.drawable.checkbox_dis);
                                MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this,getString(R.string.checkOutS));
                                messageDailog.show();
                            } else {
                                progressDialog.dismiss();
                                if (msgBCCS.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, msg);
                                    messageDailog.show();
                                }
                            }
                            break;
                    }
                } else {
                    // A zero or negative product means the send itself failed or threw, so only
                    // the generic denied message is shown.
                    progressDialog.dismiss();
                    String srt = getResources().getString(R.string.request_denied_from_server);
                    MessageDailog messageDailog = new MessageDailog(QRCodeSalePoint.this, srt);
                    messageDailog.show();
                }
            } catch (Exception e) {
                // Exceptions while handling the reply are toasted and logged, and the progress
                // dialog is still dismissed.
                progressDialog.dismiss();
                showMessage(e.toString());
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(QRCodeSalePoint.this,"PosManagement","onPostExecute",e.toString());
            }
        }
    }

    /**
     * Starts command 2 with username sent as staffCode, plus token, salePointId and province; its
     * success leads to requestUpdateLocation.
     */
    public void checkRequestUpdateLocation(String province) {
        progressTitle = this.getResources().getString(R.string.loading);
        progressTitle = this.getResources().getString(R.string.updating_location);
        new CallWSAsynTaskUpdate().execute("2", username, token, salePointId, province);
    }

    /**
     * Sends command 3 with the current fix; nothing is sent without a fix, and the chain then ends
     * silently.
     */
    public void requestUpdateLocation(String province) {
        progressTitle = this.getResources().getString(R.string.updating_location);
        if (mLastLocation != null) {
            double lat = mLastLocation.getLatitude();
            double lon = mLastLocation.getLongitude();
            progressTitle = this.getResources().getString(R.string.updating_location);
            new CallWSAsynTaskUpdate().execute("3", username, token, String.valueOf(lat), String.valueOf(lon), salePointId, province);
        }
    }

    public boolean checkInternetLocation() {
        // Location is checked first; because && short-circuits, the internet dialog can appear
        // only once GPS is on.
        return location_Detection() && internet_Detection();
    }

    /**
     * Only the GPS provider counts. When it is off, a dialog offers settings or a retry, and the
     * method returns false at once without waiting for the choice.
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
            final Dialog dialog_checked = new Dialog(QRCodeSalePoint.this);
            dialog_checked.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_checked.setCancelable(false);
            dialog_checked.setContentView(R.layout.location_detect_dailog);

            Window window = dialog_checked.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
            Button btn_setup = (Button) dialog_checked.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog_checked.findViewById(R.id.btn_skip);

            btn_setup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_checked.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            btn_skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_checked.dismiss();
                    // Retrying re-runs the check, which shows a new dialog if GPS is still off;
                    // its return value is discarded.
                    location_Detection();
                }
            });
            dialog_checked.show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a dialog
     * whose setup button re-checks and whose skip button closes the whole task through
     * finishAffinity, and it returns false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog_checked = new Dialog(QRCodeSalePoint.this);
                dialog_checked.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_checked.setCancelable(false);
                dialog_checked.setContentView(R.layout.internet_detect_dailog);

                Window window = dialog_checked.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wlp);
                Button btn_setup = (Button) dialog_checked.findViewById(R.id.btn_setup);
                Button btn_skip = (Button) dialog_checked.findViewById(R.id.btn_skip);

                btn_setup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_checked.dismiss();
                        internet_Detection();
                    }
                });
                btn_skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishAffinity();
                    }
                });
                dialog_checked.show();
            }else {
                return true;
            }
        }catch (Exception e){
            Log.e("error: ", e.toString());
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than done, including the home-as-up arrow, acts as a back press.
        int id = item.getItemId();
        if (id != R.id.done) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
