/*
 * Shows a ranking screen for 3G/4G subscriber data, where the user picks a period (day, month or
 * quarter) with radio buttons and a view (VTC table, top 5 chart or bottom 5 chart) with tab
 * buttons. Checking a radio button calls doRequest, which first runs the GPS and internet checks
 * and then starts CallWSAsynTask with the first stored profile's staff code and token. When the
 * task finishes it stores the parsed rows in SharedData's rankingListSaveInstance, updates the
 * last-update label and rebuilds the fragment of the current tab. The tab and filterType fields
 * carry the selection between clicks and the async result, and isOnDailog keeps the check dialogs
 * from stacking.
 */
package com.alnerix.mStation.ranking.subscriber;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.ranking.Object.RankingObj;
import com.alnerix.mStation.ranking.fragment.Bottom5ChartFragment;
import com.alnerix.mStation.ranking.fragment.Top5ChartFragment;
import com.alnerix.mStation.ranking.fragment.VTCTableFragment;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.SetupLanguage;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubData extends Activity implements  View.OnClickListener , CompoundButton.OnCheckedChangeListener{
    private LinearLayout btn_vtc, btn_top_5 , btn_bottom_5 ,btn_back;
    private ImageView img_vtc, img_top_5, img_bottom_5;
    private RadioButton rb_day,rb_month , rb_quarter;
    private TextView tv_title,tv_filter_by_title,textView_last_update;
    private ProgressDialog progressDialog;
    /**
     * Static handle to the latest created instance; it is assigned in onCreate and the async task
     * hands it to the web service request it builds.
     */
    public static Activity act;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Shared by the location and internet dialogs, so while either one is showing, neither dialog
     * is shown a second time.
     */
    boolean isOnDailog = false;

    /**
     * Holds the rows from the last successful response; the same list object is also placed in
     * SharedData.
     */
    private List<RankingObj> lstRanking = new ArrayList<>();
    /**
     * Period sent to the server; one of DAY, MONTH or QUARTER, set only when a radio button
     * becomes checked.
     */
    private String filterType = "DAY";
    /**
     * Tab currently shown: VTC, TOP or BOTTOM. onClick compares against it to skip replacing a
     * fragment that is already showing, and onPostExecute uses it to pick which fragment to
     * rebuild.
     */
    private String tab = "VTC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sub_data_layout);
        // The language is applied before the texts below are set with getString, so those texts
        // come from the chosen locale's resources.
        setupLanguage();
        act = this;

        cd = new ConnectionDetector(this);

        btn_vtc = (LinearLayout) findViewById(R.id.btn_vtc);
        img_vtc = (ImageView) findViewById(R.id.img_vtc);

        btn_top_5 = (LinearLayout) findViewById(R.id.btn_top_5);
        img_top_5 = (ImageView) findViewById(R.id.img_top_5);

        btn_bottom_5 = (LinearLayout) findViewById(R.id.btn_bottom_5);
        img_bottom_5 = (ImageView) findViewById(R.id.img_bottom_5);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);

        rb_day = (RadioButton) findViewById(R.id.rb_day);
        rb_month = (RadioButton) findViewById(R.id.rb_month);
        rb_quarter = (RadioButton) findViewById(R.id.rb_quarter);

        textView_last_update =(TextView) findViewById(R.id.textView_last_update);


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_filter_by_title = (TextView) findViewById(R.id.tv_filter_by_title);


        btn_vtc.setOnClickListener(this);
        btn_top_5.setOnClickListener(this);
        btn_bottom_5.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        rb_day.setOnCheckedChangeListener(this);
        rb_month.setOnCheckedChangeListener(this);
        rb_quarter.setOnCheckedChangeListener(this);


        tv_title.setText(getString(R.string.sub_data_3g_4g));
        tv_filter_by_title.setText(getString(R.string.fitter_by));
        rb_day.setText(getString(R.string.day));
        rb_month.setText(getString(R.string.month));
        rb_quarter.setText(getString(R.string.quarter));


        // filterType still holds its initial DAY at this point, so tab always starts as VTC here.
        if(filterType.equals("DAY")){
            tab = "VTC";
        }else if(filterType.equals("MONTH")){
            tab = "TOP";
        }else {
            tab = "BOTTOM";
        }

        // With no saved ranking rows, checking the day button fires onCheckedChanged, which issues
        // the first request; if rows are already saved, no request is made at creation.
        if(SharedData.getInstance().rankingListSaveInstance.isEmpty()){
            rb_day.setChecked(true);
        }


    }
    ///=========setup language========////
    public void setupLanguage() {
        try {
            String language = new SetupLanguage().readFromFile(getApplicationContext());
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }catch (Exception e){
            Log.e("error: " , e.toString());
        }
    }



    //=============================//
    //========Back event===========//
    //=============================//
    @Override
    public void onBackPressed() {
        // Sets the same SharedData flag as the on-screen back button before closing, so both exits
        // leave the same state behind.
        SharedData.getInstance().isBackFromLand = true;
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each tab button swaps in its fragment only when GPS and internet checks pass and that
        // tab is not already current; a failed check leaves tab and the container unchanged.
        switch (view.getId()){
            case R.id.btn_vtc:
                if(checkInternetLocation()) {
                    if(!tab.equals("VTC")) {
                        VTCTableFragment vtcTableFragment = new VTCTableFragment();
                        getFragmentManager().beginTransaction().replace(R.id.container, vtcTableFragment).commit();
                        tab = "VTC";
                    }
                }
                break;
            case R.id.btn_top_5:
                if(checkInternetLocation()) {
                    if(!tab.equals("TOP")) {
                        Top5ChartFragment top5ChartFragment = new Top5ChartFragment();
                        getFragmentManager().beginTransaction().replace(R.id.container, top5ChartFragment).commit();
                        tab = "TOP";
                    }
                }
                break;
            case R.id.btn_bottom_5:
                if(checkInternetLocation()) {
                    if(!tab.equals("BOTTOM")) {
                        Bottom5ChartFragment bottom5ChartFragment = new Bottom5ChartFragment();
                        getFragmentManager().beginTransaction().replace(R.id.container, bottom5ChartFragment).commit();
                        tab = "BOTTOM";
                    }
                }
                break;
            case R.id.btn_back:
                SharedData.getInstance().isBackFromLand = true;
                finish();
                break;
            default:
                break;
        }
        // Runs for every click, whatever the checks returned, so the icons always follow the
        // button that was pressed.
        setTabEnable(view);
    }





    /**
     * Resets all three tab icons to their disabled images, then lights only the one matching the
     * clicked view; for the back button or any other view, all three stay disabled.
     */
    public void setTabEnable(View view){
        img_vtc.setImageDrawable(getResources().getDrawable(R.drawable.vtc_disable_icon));
        img_top_5.setImageDrawable(getResources().getDrawable(R.drawable.top_5_disable_icon));
        img_bottom_5.setImageDrawable(getResources().getDrawable(R.drawable.bottom_5_disable_icon));

        switch (view.getId()){
            case R.id.btn_vtc:
                img_vtc.setImageDrawable(getResources().getDrawable(R.drawable.vtc_icon));
                break;
            case R.id.btn_top_5:
                img_top_5.setImageDrawable(getResources().getDrawable(R.drawable.top_5_icon));
                break;
            case R.id.btn_bottom_5:
                img_bottom_5.setImageDrawable(getResources().getDrawable(R.drawable.bottom_5_icon));
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checking one radio button also fires this listener with false for the one being
        // unchecked, so only the true call stores the period and sends a request; the type is
        // always SUB_3G_4G.
        switch (compoundButton.getId()){

            case R.id.rb_day:
                if(b){
                    Log.d("onCheckedChanged", "Day");
                    filterType = "DAY";
                    doRequest("SUB_3G_4G", "DAY");
                }

                break;
            case R.id.rb_month:
                if(b){
                    Log.d("onCheckedChanged", "Month");
                    filterType = "MONTH";
                    doRequest("SUB_3G_4G", "MONTH");
                }
                break;
            case R.id.rb_quarter:
                if(b){
                    Log.d("onCheckedChanged", "Quarter");
                    filterType = "QUARTER";
                    doRequest("SUB_3G_4G", "QUARTER");
                }
                break;
            default:
                break;
        }
    }



    //============================================//
    //========Location Detection===================//
    //===========================================//
    public boolean checkInternetLocation(){
        if(location_Detection()){
            if(internet_Detection()){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true only when the GPS provider is enabled; a failure while querying the provider
     * counts as disabled. When GPS is off, a non-cancelable dialog is shown and false comes back
     * at once without waiting for the user.
     */
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try{
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception ex){ex.printStackTrace();}

        if (!gpsEnabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the shared flag before leaving for the system location settings so a
                    // later check can show a dialog again.
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skip runs the check again, so while GPS stays off the same dialog reappears;
                    // the user can only move on by turning GPS on.
                    location_Detection();
                }
            });

            // Guards against opening a second dialog while one from either check is already on
            // screen.
            if(!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when ConnectionDetector reports a connection; otherwise, or if anything
     * throws, it returns false, after showing a non-cancelable dialog in the disconnected case.
     */
    public boolean internet_Detection(){
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            }else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // Retry re-runs the same check; once the connection is back it returns
                        // true, but that result is not passed back to the original caller.
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        // Skip closes this activity and the ones below it in the same task instead
                        // of continuing offline.
                        finishAffinity();
                    }
                });

                if(!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
            }
        }catch (Exception ex){
            Log.e("error: " , ex.toString());
        }
        return false;
    }

    /**
     * Takes the staff code (lower-cased) and token from the first stored profile; with no profile
     * stored, nothing is sent. Task id "1" picks the ranking request branch in doInBackground.
     */
    public void doRequest(String type, String filterType) {
        if(checkInternetLocation()) {
            ProfileDB profileDB = new ProfileDB(SubData.this);
            if (!profileDB.getAllProfileLst().isEmpty()) {
                String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                String token = profileDB.getAllProfileLst().get(0).getToken();

                new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", username, token, type, filterType);
            }
        }
    }


    //====================================//
    //==========Check Time out============//
    //===================================//
    public void checkTimeout(){
        try {
            AccountDB accountDB = new AccountDB(this);
            String temp = accountDB.getPin();
            // Decryption runs only on a non-empty stored value; an empty value goes straight to
            // Login.
            if (!temp.equals("")) temp = PassTranformer.decrypt(temp);
            if (!temp.equals("")) {
                Intent intent = new Intent(this, Pin.class);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                finish();
            }
        }catch (Exception ex){
            Log.e("error: " ,ex.toString());
            // Failures are sent to SaveBugLog with this screen and method name as well as being
            // written to the log.
            Activity act = SubData.this;
            new SaveBugLog().logBugByException(act, "SubData", "checkTimeout", ex.toString());
        }
    }


    //show Message
    public void showMessage(String mess){

        Toast.makeText(SubData.this , mess, Toast.LENGTH_SHORT).show();
    }

    //=======================CallWSAsynTask============================//
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * One request object per task; onPostExecute reads its error codes and parsed rows after
         * doInBackground has filled it.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            int id = Integer.parseInt(params[0]);
            int res = 0;
            switch (id) {
                case 1:
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam( "type",params[3]);
                        req.addParam( "filterType",params[4]);

                        // Text recorded for the request log, with the token masked by asterisks
                        // instead of its value.
                        String orderStr = "username:"+params[1]+","+"token:***"+","+"type:"+params[3]+","+"filterType:"+params[4];
                        // Multiplying by id keeps the sign of the send result: for id 1 the result
                        // is unchanged, so onPostExecute's result == 1 check sees the raw value.
                        // If sending throws, res stays 0 and is treated as a timeout.
                        res = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getRanking","SubData",params[2] , "doInBackground", orderStr) * id;


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // An unknown id yields a negative value, which onPostExecute also reports as a
                    // timeout.
                    res = -1 * id;
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks input until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(SubData.this, "", getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {

                // Any positive result means the server replied, but only result 1 is acted on; for
                // any other positive value the stored list and label are left as they were before
                // the fragment is rebuilt.
                if (result > 0) {
                    String errorGw = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String responseCode = req.getMessageCode();
                    GetServiceString getStr = new GetServiceString();
                    String msgReturn = getStr.getMessage(getApplicationContext(), responseCode);

                    if (result == 1) {
                        // Rows are parsed only when both the gateway code and the service code are
                        // "0"; any other pair is handled in the else branch below.
                        if (errorGw.equals("0") && errorCode.equals("0")) {
                            lstRanking = req.parseXMLToListObject("lstRanking", RankingObj.class);

                            if (!lstRanking.isEmpty()) {
                                // The last-update label comes from the first row's create date
                                // alone, converted from year-month-day with a fractional second to
                                // day/month/year with the fraction dropped; an unparseable date
                                // throws and is caught below.
                                String date = ((RankingObj) lstRanking.get(0)).getCreateDate();

                                SimpleDateFormat format_input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                                Date d = format_input.parse(date);

                                SimpleDateFormat format_out = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                String date_cvs = format_out.format(d);

                                textView_last_update.setText(getString(R.string.last_update_data) + " : "+ date_cvs);
                                // Publishes the rows through SharedData, which onCreate also
                                // checks to decide whether to send the first request.
                                SharedData.getInstance().rankingListSaveInstance = lstRanking;
                            }else{
                                // An empty reply clears the shared list and the label, so nothing
                                // from an earlier period stays on screen.
                                SharedData.getInstance().rankingListSaveInstance.clear();
                                textView_last_update.setText("");
                            }
                        } else {
                            // An invalid token sends the user to re-authenticate through
                            // checkTimeout; any other error shows the server message mapped by
                            // GetServiceString.
                            if (responseCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(msgReturn);
                            }
                            SharedData.getInstance().rankingListSaveInstance.clear();
                            textView_last_update.setText("");
                        }

                    }
                } else {
                    // A result of zero or below is shown as a timeout, and the shared rows and
                    // label are cleared.
                    showMessage(getResources().getString(R.string.request_timeout));
                    SharedData.getInstance().rankingListSaveInstance.clear();
                    textView_last_update.setText("");
                }


                // The current tab's fragment is replaced with a new instance after every response,
                // success or failure, so the view is rebuilt from whatever SharedData now holds.
                if(tab.equals("VTC")) {
                    VTCTableFragment vtcTableFragment = new VTCTableFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, vtcTableFragment).commit();
                }else if(tab.equals("TOP")){
                    Top5ChartFragment top5ChartFragment = new Top5ChartFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, top5ChartFragment).commit();
                }else{
                    Bottom5ChartFragment bottom5ChartFragment = new Bottom5ChartFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, bottom5ChartFragment).commit();
                }


            } catch (Exception e) {
                // Any exception while handling the reply, such as a date parse failure, is shown
                // as a toast and logged through SaveBugLog.
                showMessage((e.toString()));
                Activity act = SubData.this;
                new SaveBugLog().logBugByException(act, "SubData", "onPostExecute", e.toString());
            }
        }
    }
}
