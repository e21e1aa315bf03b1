/*
 * Shows the basic-consumption ranking screen: a filter radio button (day, month or quarter)
 * triggers a getRanking web-service call, and a tab bar chooses whether the result appears as a
 * table, a top-5 chart or a bottom-5 chart in the container. Each request runs on CallWSAsynTask,
 * which stores the parsed rows in SharedData.rankingListSaveInstance, updates the last-update
 * label and then recreates the fragment for the current tab. Requests and tab switches both first
 * pass checkInternetLocation, which shows a blocking dialog when GPS or the network is off. The
 * activity keeps filterType and tab as state and publishes itself in the static act field, from
 * which the task's request object is built.
 */
package com.alnerix.mStation.ranking.basicConsumption;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BasicConsumption extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout btn_vtc, btn_top_5, btn_bottom_5, btn_back;
    private ImageView img_vtc, img_top_5, img_bottom_5;
    private TextView textView_last_update, tv_title, tv_filter_by_title;
    private RadioButton rb_month, rb_quarter, rb_day;
    /**
     * Set in onCreate; CallWSAsynTask builds its request object from it, so the task must not be
     * created before onCreate has run.
     */
    public static Activity act;
    Boolean isInternetPresent = false;

    ConnectionDetector cd;
    /**
     * Shared by both detection dialogs so only one of them is shown at a time; a button on the
     * showing dialog resets it before dismissing.
     */
    boolean isOnDailog = false;

    private ProgressDialog progressDialog;
    /**
     * Replaced by each successful parse in onPostExecute and then also published to SharedData.
     */
    private List<RankingObj> lstRanking = new ArrayList<RankingObj>();
    /**
     * Last filter chosen, one of DAY, MONTH or QUARTER, as also passed to the request.
     */
    private String filterType = "DAY";
    /**
     * Names the fragment that fills the container: VTC, TOP or BOTTOM. onClick uses it to skip
     * replacing a fragment already shown, and onPostExecute recreates the fragment it names.
     */
    private String tab = "VTC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.basic_consumption_layout);
        // Runs after setContentView but before the getString calls below, so the titles and radio
        // labels set here come from the locale read from file.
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
        textView_last_update = (TextView) findViewById(R.id.textView_last_update);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_filter_by_title = (TextView) findViewById(R.id.tv_filter_by_title);

        btn_vtc.setOnClickListener(this);
        btn_top_5.setOnClickListener(this);
        btn_bottom_5.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        rb_day.setOnCheckedChangeListener(this);
        rb_month.setOnCheckedChangeListener(this);
        rb_quarter.setOnCheckedChangeListener(this);

        tv_title.setText(getString(R.string.basic_consumption));
        tv_filter_by_title.setText(getString(R.string.fitter_by));
        rb_day.setText(getString(R.string.day));
        rb_month.setText(getString(R.string.month));
        rb_quarter.setText(getString(R.string.quarter));

        // Maps the filter to the starting tab; with filterType at its initial DAY, tab starts as
        // VTC.
        if(filterType.equals("DAY"))
            tab = "VTC";
        else if(filterType.equals("MONTH"))
            tab = "TOP";
        else
            tab = "BOTTOM";

        // When this changes the day button's state, onCheckedChanged fires and sends the first
        // request; when SharedData already holds a ranking list, no request is made here.
        if(SharedData.getInstance().rankingListSaveInstance.isEmpty())
            rb_day.setChecked(true);
    }

    /**
     * Reads the saved language code, makes it the default Locale and updates the base context's
     * resources with it; any failure is only logged, leaving the current locale in place.
     */
    public void setupLanguage() {
        try {
            SetupLanguage language = new SetupLanguage();
            String lang = language.readFromFile(getApplicationContext());
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the back button: sets the shared isBackFromLand flag before finishing.
        SharedData.getInstance().isBackFromLand = true;
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each tab button first requires GPS and network; if either is off, the matching dialog
        // appears and the fragment stays as it is. Pressing the tab already shown does nothing,
        // which avoids recreating its fragment.
        switch (v.getId()) {
            case R.id.btn_vtc:
                if (checkInternetLocation()) {
                    if (!tab.equals("VTC")) {
                        VTCTableFragment vtcFragment = new VTCTableFragment();
                        getFragmentManager().beginTransaction().replace(R.id.container, vtcFragment).commit();
                        tab = "VTC";
                    }
                }
                break;
            case R.id.btn_top_5:
                if (checkInternetLocation()) {
                    if (!tab.equals("TOP")) {
                        Top5ChartFragment top5ChartFragment = new Top5ChartFragment();
                        getFragmentManager().beginTransaction().replace(R.id.container, top5ChartFragment).commit();
                        tab = "TOP";
                    }
                }
                break;
            case R.id.btn_bottom_5:
                if (checkInternetLocation()) {
                    if (!tab.equals("BOTTOM")) {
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

        }
        // Runs for every click after the switch, so the highlighted icon always follows the
        // pressed button; for back, all three icons end up disabled.
        setTabEnable(v);
    }

    /**
     * All three icons are first reset to their disabled images, then only the one for the pressed
     * button is switched back on; any other view leaves all three disabled.
     */
    public void setTabEnable(View v) {
        img_vtc.setImageDrawable(getResources().getDrawable(R.drawable.vtc_disable_icon));
        img_top_5.setImageDrawable(getResources().getDrawable(R.drawable.top_5_disable_icon));
        img_bottom_5.setImageDrawable(getResources().getDrawable(R.drawable.bottom_5_disable_icon));

        switch (v.getId()) {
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every radio button reports both being checked and being cleared; the isChecked guards
        // make only the newly checked one store its filter and send a request, so one tap produces
        // one request.
        switch (buttonView.getId()) {
            case R.id.rb_day:
                if (isChecked) {
                    Log.d("onCheckedChanged", "Day");
                    filterType = "DAY";
                    doRequest("BASIC_CONSUMPTION", "DAY");
                }
                break;
            case R.id.rb_month:
                if (isChecked) {
                    Log.d("onCheckedChanged", "Month");
                    filterType = "MONTH";
                    doRequest("BASIC_CONSUMPTION", "MONTH");
                }
                break;
            case R.id.rb_quarter:
                if (isChecked) {
                    Log.d("onCheckedChanged", "Quarter");
                    filterType = "QUARTER";
                    doRequest("BASIC_CONSUMPTION", "QUARTER");
                }
                break;
        }
    }

    /**
     * Location is checked first and && short-circuits, so while GPS is off the network check and
     * its dialog are skipped.
     */
    public boolean checkInternetLocation() {
        return (location_Detection() && internet_Detection());
    }

    /**
     * Returns true only when the GPS provider is enabled; an exception from the query counts as
     * disabled. Otherwise it shows a non-cancelable dialog, unless one is already up, and returns
     * false at once without waiting for the user.
     */
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared flag so a later check may show a dialog again, then opens
                    // the system location settings.
                    isOnDailog = false;
                    dialog.dismiss();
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
                    // Re-runs the check, so the dialog reappears as long as GPS stays off.
                    location_Detection();
                }
            });
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when ConnectionDetector reports a connection; otherwise it shows a
     * non-cancelable dialog, unless one is already up, and falls through to return false, as it
     * also does on any exception.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();

            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // The setup button here retries the check instead of opening settings, so
                        // the dialog returns while the device stays offline.
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // Skipping finishes this activity and the activities below it in the task
                        // that share its affinity.
                        finishAffinity();
                    }
                });
                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
            } else {
                return true;
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        return false;
    }

    /**
     * Sends the getRanking request only when GPS and network are available and a profile exists;
     * the first stored profile supplies the user name, lowercased, and the token. The leading 1
     * selects the getRanking branch in doInBackground, and the thread-pool executor lets the task
     * run beside other AsyncTasks.
     */
    public void doRequest(String type, String filterType) {
        if (checkInternetLocation()) {
            ProfileDB profileDB = new ProfileDB(this);
            if (!profileDB.getAllProfileLst().isEmpty()) {
                String staff_code = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                String token = profileDB.getAllProfileLst().get(0).getToken();
                CallWSAsynTask task = new CallWSAsynTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "1",
                        staff_code,
                        token,
                        type,
                        filterType);
            }
        }
    }

    /**
     * Called when the service reports an invalid token: a stored pin, decrypted with
     * PassTranformer, sends the user to the Pin screen, otherwise to Login, and either way this
     * activity finishes. Failures are logged and written through SaveBugLog.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(this);
            String pin = accountDB.getPin();
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            if (!pin.equals("")) {
                // neu co pin, bat pin
                Intent i = new Intent(this, Pin.class);
                startActivity(i);
                finish();
            } else {
                //  neu ko co pin chuyen qua man hinh login
                Intent i = new Intent(this, Login.class);
                startActivity(i);
                finish();
            }

        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            new SaveBugLog().logBugByException(this, "Basic Consumption", "checkTimeout", ex.toString());
        }
    }

    public void showMessage(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs one web-service call off the UI thread, while onPreExecute and onPostExecute run on the
     * UI thread, showing and then dismissing the shared progressDialog around it. The Integer
     * result is the status from sendRequestWSLog1, 0 when the call threw, or minus the selector
     * for an unknown selector.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Built when the task is created, from the static act, and read again in onPostExecute for
         * the error codes and the parsed list.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(BasicConsumption.this, "", getResources().getString(R.string.loading));
            // Non-cancelable, so the user cannot act on the screen until onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... args) {
            int process = 0;
            // args[0] selects the call; args[1] to args[4] are the user name, token, type and
            // filter as passed by doRequest. An unknown selector such as 2 returns -2, which
            // onPostExecute treats as a timeout.
            int num = Integer.parseInt(args[0]);
            switch (num) {
                case 1: // call ws getRanking

                    try {
                        req.addParam("username", args[1]);
                        req.addParam("token", args[2]);
                        req.addParam("type", args[3]);
                        req.addParam("filterType", args[4]);

                        // The log text carries *** in place of the token value.
                        String logParams = "username:" + args[1] + "," +
                                "token:***," +
                                "type:" + args[3] + "," +
                                "filterType:" + args[4];

                        // An exception here leaves process at 0, so onPostExecute shows the
                        // request-timeout message.
                        process = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getRanking", "Basic Consumption", args[2], "doInBackground", logParams);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    return -1 * num;
            }

            return process;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                // Only a positive result reads the response; a positive value other than 1 leaves
                // the label and the shared list untouched and only rebuilds the fragment.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String messagePortal = new GetServiceString().getMessage(getApplicationContext(), messageCode);

                    if (result == 1) {
                        // Both the gateway and the service error codes must be 0 for the list to
                        // be parsed.
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                            lstRanking = req.parseXMLToListObject("lstRanking", RankingObj.class);

                            // The label uses the first row's createDate, converted from yyyy-MM-dd
                            // HH:mm:ss.S to dd/MM/yyyy HH:mm:ss; an unparsable value throws into
                            // the catch below, which skips the fragment rebuild.
                            if (!lstRanking.isEmpty()) {
                                String dateString = lstRanking.get(0).getCreateDate();
                                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                                Date date = (Date) formatter.parse(dateString);
                                SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                String finalString = newFormat.format(date);

                                textView_last_update.setText(getString(R.string.last_update_data) + " : " + finalString);
                                // Both fields now refer to the same list object, so a later clear
                                // in an error branch also empties lstRanking.
                                SharedData.getInstance().rankingListSaveInstance = lstRanking;
                            } else {
                                // An empty result clears the shared list and the label, so no rows
                                // from an earlier request remain in SharedData.
                                SharedData.getInstance().rankingListSaveInstance.clear();
                                textView_last_update.setText("");
                            }
                        } else {
                            // An expired token sends the user to the pin or login screen through
                            // checkTimeout; any other error shows the localized message looked up
                            // from the message code.
                            if (messageCode.equals("err.invalid.token"))
                                checkTimeout();
                            else
                                showMessage(messagePortal);

                            textView_last_update.setText("");
                            SharedData.getInstance().rankingListSaveInstance.clear();
                        }
                    }
                } else {
                    showMessage(getResources().getString(R.string.request_timeout));
                    SharedData.getInstance().rankingListSaveInstance.clear();
                    textView_last_update.setText("");
                }

                // Recreates the fragment for the current tab after every handled response, so it
                // is rebuilt after SharedData has changed.
                if (tab.equals("VTC")) {
                    VTCTableFragment vtcFragment = new VTCTableFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, vtcFragment).commit();
                } else if (tab.equals("TOP")) {
                    Top5ChartFragment top5ChartFragment = new Top5ChartFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, top5ChartFragment).commit();
                } else {
                    Bottom5ChartFragment bottom5ChartFragment = new Bottom5ChartFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, bottom5ChartFragment).commit();
                }
            } catch (Exception e) {
                // Any failure, including the date parse, is shown as a toast and written through
                // SaveBugLog, and no fragment is replaced.
                showMessage(e.toString());
                new SaveBugLog().logBugByException(BasicConsumption.this, "Basic Consumption", "onPostExecute", e.toString());
            }
        }
    }

}
