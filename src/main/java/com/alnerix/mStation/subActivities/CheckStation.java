/*
 * Looks up a station by the code the user types and shows its details, using a gateway web service
 * reached through an AsyncTask. A search tap or the refresh menu item first passes through
 * checkInternetLocation, which may show a blocking dialog and return false instead of sending
 * anything. WsRequest encrypts the SIM serial and the station code and hands them to
 * CallWSAsynTask. That task sends the request off the UI thread and fills the text views from the
 * first parsed GetStationOutput. It also stores the station's coordinates and code in fields that
 * the goDirect menu action later reads to open MapStation.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.MapStation;
import com.alnerix.mStation.ws.GetStationOutput;
import com.alnerix.mStation.wsrequest.RequestGatewayWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;

public class CheckStation extends Activity{
    ConnectionDetector cd;
    /**
     * Holds the last answer from cd.isConnectingToInternet(); it is written only by
     * internet_Detection.
     */
    Boolean isInternetPresent = false;
    private EditText editText_search_station_code;
    private TextView
            txt_cell_info,
                txt_atv,
                txt_reg,
                txt_att,
                txt_oth,
                txt_cfg,
                txt_tu,
                txt_ppl;
    private ImageView btn_search;
    /**
     * Static, so one value is shared by every instance; each new CallWSAsynTask passes it to its
     * RequestGatewayWS.
     */
    public static Activity act;
    private ProgressDialog progressDialog;
    /**
     * These three fields start empty and are set only by a successful lookup, so goDirect opens no
     * map until one succeeds.
     */
    private String station_lat = "";
    private String station_lng = "";
    private String station_code = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_station);
        cd = new ConnectionDetector(getApplicationContext());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        String Text = getResources().getString(R.string.check_station_title);
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + Text + "</font>"));

        editText_search_station_code = (EditText) findViewById(R.id.editText_search_station_code);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the station_code field; trimming makes whitespace-only input
                // count as empty, which vibrates for 500 ms instead of searching.
                String station_code = editText_search_station_code.getText().toString().trim();
                if (!station_code.equals("")){
                    // When a dialog is shown this returns false, so the user has to tap search
                    // again once the setting is fixed.
                    if (checkInternetLocation()){
                        WsRequest(station_code);
                    }
                }else {
                    Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v1.vibrate(500);
                }
            }
        });

        txt_cell_info = (TextView)findViewById(R.id.txt_cell_info);
        txt_atv = (TextView)findViewById(R.id.txt_atv);
        txt_reg = (TextView)findViewById(R.id.txt_reg);
        txt_att = (TextView)findViewById(R.id.txt_att);
        txt_oth = (TextView)findViewById(R.id.txt_oth);
        txt_cfg = (TextView)findViewById(R.id.txt_cfg);
        txt_tu = (TextView)findViewById(R.id.txt_tu);
        txt_ppl = (TextView)findViewById(R.id.txt_ppl);

    }
    public boolean checkInternetLocation(){
        // Internet is only checked once location is enabled
        boolean isCheck = false;
        // Returns true only when both checks pass, and at most one dialog appears per call because
        // the second check is skipped once the first fails.
        isCheck = location_Detection() && internet_Detection();
        return isCheck;
    }
    /**
     * Returns true at once when the GPS provider is on; otherwise it shows the dialog and returns
     * false without waiting for the user's choice.
     */
    public boolean location_Detection () {
        boolean isCheck = false;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            // If isProviderEnabled throws, the exception is printed and GPS is treated as off.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog closes only through its two buttons.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup =(Button)dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Opens the system location settings; nothing is awaited here, and the search
                    // must be started again afterwards.
                    Intent viewIntent =
                            new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(viewIntent);
                }
            });
            Button btn_skip =(Button)dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The skip button calls the check again, which shows a fresh dialog while GPS
                    // stays off; its return value is discarded.
                    location_Detection();
                }
            });
            dialog.show();
        }else {
            isCheck = true;
        }
        return isCheck;
    }
    /**
     * Uses the same pattern as location_Detection; any exception is logged and the method returns
     * false.
     */
    public boolean internet_Detection(){
        boolean isCheck = false;
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button btn_setup =(Button)dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       dialog.dismiss();
                       // The retry re-runs the check, but a true result is discarded, so no
                       // request is sent until the user searches again.
                       internet_Detection();
                    }
                });
                Button btn_skip =(Button)dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // finishAffinity closes this activity along with the activities below it
                        // in the same task that share its affinity.
                        CheckStation.this.finishAffinity();
                    }
                });
                dialog.show();
            }else {
                isCheck = true;
            }
        }catch (Exception e){
            Log.e("error: ",e.toString());
        }
        return isCheck;
    }
    /**
     * Builds the five string arguments CallWSAsynTask expects, in this order: timeout flag, user,
     * password, encrypted serial, encrypted station code.
     */
    public void WsRequest(String station_code){
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // If getSimSerialNumber returns null, or the serial is empty, the substring call
            // throws; the catch below logs it and shows request_failed.
            String serial = telephonyManager.getSimSerialNumber();
            // The last character of the SIM serial is left out
            String serial_number = serial.substring(0, serial.length() - 1);
            String serial_encrypt_str = PassTranformer.encrypt(serial_number);
            String station_code_str = PassTranformer.encrypt(station_code);
            // 1 is the only timeout doInBackground accepts; it is passed as a string because the
            // task's parameters are Strings.
            int timeOut = 1;
            String USER = "5615d525ed788ef7bbcb238178515eee";
            String PASS = "593c21c70965100042b3596a12091684";
            // execute runs onPreExecute on the UI thread, then doInBackground on a worker thread,
            // then onPostExecute back on the UI thread.
            new CallWSAsynTask().execute(String.valueOf(timeOut), USER,PASS, serial_encrypt_str, station_code_str);
        }catch (Exception e){
            Log.e("error: ",e.toString());
            showMessage(getResources().getString(R.string.request_failed));
        }
    }
    /**
     * The Integer result is the value sendRequestWS returns; only a positive result is treated as
     * success.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>
    {
        /**
         * Created once per task, so the parameters added in doInBackground and the response parsed
         * in onPostExecute belong to the same request.
         */
        private RequestGatewayWS req = new RequestGatewayWS(act);
        @Override
        protected Integer doInBackground(String... arg0) {
            int timeout = Integer.parseInt(arg0[0]);

            int resultSize = -1;
            // Any other value fails at once: for example, timeout 2 returns -1 * 2 = -2, which
            // onPostExecute treats as a failure.
            if (timeout != 1)
                return resultSize * timeout;

            try
            {
                req.addParam("username", arg0[1]);
                req.addParam("password", arg0[2]);
                req.addParam("serial", arg0[3]);
                req.addParam("stationCode", arg0[4]);
                req.addParam("type", "SMS");
                // The call is synchronous, which is why it runs in doInBackground.
                resultSize = req.sendRequestWS(
                        "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                        "spStationWsGetStation");

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // An exception gives 0, which onPostExecute reports as request_failed.
                resultSize = 0;
            }
            // With timeout 1 this returns resultSize unchanged.
            return resultSize * timeout;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in a field and is not cancelable; every branch of onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(CheckStation.this, "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            if (result.intValue() > 0)
            {
                // Parses the response element into GetStationOutput objects; only the first object
                // is used.
                ArrayList<?> listObj = req.parseXMLToListObject("spStationWsGetStationResponse", GetStationOutput.class);
                if(!listObj.isEmpty()) {
                    GetStationOutput getStationOutput = (GetStationOutput) listObj.get(0);
                    // Result code "0" marks a found station; any other code is shown as
                    // data_not_found.
                    if (getStationOutput.getResultCode().equalsIgnoreCase("0")) {

                        String cell_name = getStationOutput.getStationInfo().getCellName();
                        String atv = getStationOutput.getStationInfo().getAtv();
                        String reg = getStationOutput.getStationInfo().getReg();
                        String att = getStationOutput.getStationInfo().getAtt();
                        String oth = getStationOutput.getStationInfo().getOth();
                        String cfg = getStationOutput.getStationInfo().getCfg();
                        String tu = getStationOutput.getStationInfo().getTu();
                        String ppl = getStationOutput.getStationInfo().getPpl();
                        // These are kept for the goDirect menu action after the task ends.
                        station_lat = getStationOutput.getStationInfo().getClat();
                        station_lng = getStationOutput.getStationInfo().getClong();
                        station_code = getStationOutput.getStationInfo().getStationCode();

                        txt_cell_info.setText(cell_name);
                        txt_atv.setText(atv);
                        txt_reg.setText(reg);
                        txt_att.setText(att);
                        txt_oth.setText(oth);
                        txt_cfg.setText(cfg);
                        txt_tu.setText(tu);
                        txt_ppl.setText(ppl);

                        // Any value that came back null is then set to an empty string; the
                        // boolean these calls return is ignored.
                        CheckEditTextEmpty(cell_name, txt_cell_info);
                        CheckEditTextEmpty(atv, txt_atv);
                        CheckEditTextEmpty(reg, txt_reg);
                        CheckEditTextEmpty(att, txt_att);
                        CheckEditTextEmpty(oth, txt_oth);
                        CheckEditTextEmpty(cfg, txt_cfg);
                        CheckEditTextEmpty(tu, txt_tu);
                        CheckEditTextEmpty(ppl, txt_ppl);
                        progressDialog.dismiss();
                    }else {
                        // Clears the display and station_code so goDirect will not open a map;
                        // station_lat and station_lng keep their earlier values.
                        txt_cell_info.setText("");
                        txt_atv.setText("");
                        txt_reg.setText("");
                        txt_att.setText("");
                        txt_oth.setText("");
                        txt_cfg.setText("");
                        txt_tu.setText("");
                        txt_ppl.setText("");
                        station_code = "";
                        showMessage(getResources().getString(R.string.data_not_found));
                        progressDialog.dismiss();
                    }
                }else {
                    showMessage(getResources().getString(R.string.request_failed));
                    progressDialog.dismiss();
                }
            }
            else
            {
                showMessage(getResources().getString(R.string.request_failed));
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Only null counts as empty; an empty string is left as it is. Returns true when the view was
     * cleared.
     */
    private boolean CheckEditTextEmpty(String data, TextView tv)
    {
        boolean isThrue = false;
        if(data == null)
        {
            tv.setText("");
            isThrue = true;
        }
        return isThrue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_detail_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =item.getItemId();
        // Any item other than these two, such as the up button enabled in onCreate, goes back; the
        // switch then matches no case.
        if (id!=R.id.goDirect && id != R.id.refresh) {
            onBackPressed();
        }
        switch(item.getItemId()) {
            case R.id.goDirect: {
                // If any field is null a location-not-found toast is shown; if all are non-null
                // but one is empty, nothing happens.
                if (station_code!=null && station_lat != null && station_lng != null){
                    if (!station_code.equals("") && !station_lat.equals("") && !station_lng.equals("")) {
                        Intent iMapStationActivity = new Intent(getApplicationContext(), MapStation.class);
                        iMapStationActivity.putExtra("station_code", station_code);
                        iMapStationActivity.putExtra("station_lat", station_lat);
                        iMapStationActivity.putExtra("station_lng", station_lng);
                        startActivity(iMapStationActivity);
                    }
                }else {
                    showMessage(getResources().getString(R.string.request_current_location_not_found));
                }
                break;
            }
            case R.id.refresh:
                if (checkInternetLocation()) {
                    // Unlike the search button, this text is not trimmed, so " AB " is sent with
                    // its spaces.
                    if (!editText_search_station_code.getText().toString().equals("")) {
                        WsRequest(editText_search_station_code.getText().toString());
                    } else {
                        showMessage(getResources().getString(R.string.please_enter_station_code));
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    public void showMessage(String msg){
        // Uses the application context, so the toast does not depend on this activity still being
        // shown.
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }
}
