/*
 * Searches for a station by its code and lists the stations the server returns, each row showing
 * code, cell id, address and update time. The search button and the Refresh menu item both pass
 * through the GPS-then-network check; WsRequest then encrypts the SIM serial and the entered code
 * with PassTranformer and hands them to CallWSAsynTask. That task calls the gateway web service
 * off the UI thread, and on a result code of "0" it refills six index-aligned lists and arrays
 * that feed CustomListAdapter. Tapping a row opens MapStation with that row's coordinates and
 * code, read from the same aligned lists.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.MapStation;
import com.alnerix.mStation.slidingmenu.adapter.CustomListAdapter;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;

public class LastConnectedStation extends Activity implements View.OnClickListener {

    private EditText editText_search_station_code;
    private ImageView btn_search;
    private ListView list_station;
    private ProgressDialog progressDialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    public static Activity act;
    /**
     * The six lists are parallel: index i in each belongs to the same returned station, and the
     * item click handler relies on that alignment with the adapter's rows.
     */
    ArrayList<String> stationCodeArrayList = new ArrayList<String>();
    ArrayList<String> stationCellInfoArrayList = new ArrayList<String>();
    ArrayList<String> stationAddressArrayList = new ArrayList<String>();
    ArrayList<String> stationTimeArrayList = new ArrayList<String>();
    ArrayList<String> stationLatArrayList = new ArrayList<String>();
    ArrayList<String> stationLngArrayList = new ArrayList<String>();
    /**
     * Built from the still-empty lists when the object is constructed, so all four arrays start
     * with length 0; they are rebuilt in onPostExecute.
     */
    String[] station_code = stationCodeArrayList.toArray(new String[stationCodeArrayList.size()]);
    String[] station_cellInfo = stationCellInfoArrayList.toArray(new String[stationCellInfoArrayList.size()]);
    String[] station_address = stationCodeArrayList.toArray(new String[stationAddressArrayList.size()]);
    String[] station_time = stationCodeArrayList.toArray(new String[stationTimeArrayList.size()]);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_connected_station);
        cd = new ConnectionDetector(getApplicationContext());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.last_connected_station_title) + "</font>"));

        list_station = (ListView) findViewById(R.id.list_station);
        list_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The check runs on every tap, so a tap with GPS or network off shows a dialog
                // instead of opening the map.
                if (checkInternetLocation() == true) {
                    String lat = stationLatArrayList.get(position);
                    String lng = stationLngArrayList.get(position);
                    String code = stationCodeArrayList.get(position);
                    // A row with an empty latitude, longitude or code is ignored rather than
                    // opening the map.
                    if(!lat.equals("") && !lng.equals("") && !code.equals("")) {

                        Intent intent = new Intent(getApplicationContext(), MapStation.class);
                        intent.putExtra("station_lat",lat);
                        intent.putExtra("station_lng",lng);
                        intent.putExtra("station_code",code);
                        startActivity(intent);
                    }

                }
            }
        });


        btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        editText_search_station_code = (EditText) findViewById(R.id.editText_search_station_code);

    }

    /**
     * Short-circuits like any &&: the network check only runs once GPS is confirmed on.
     */
    public boolean checkInternetLocation() {
        return location_Detection() && internet_Detection();
    }
    public void showMessage(String message) {
        Toast.makeText(
                getApplicationContext(),
                message,
                Toast.LENGTH_SHORT).show();
    }
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            // A failure of the provider query leaves gps_enabled false, so it is handled as GPS
            // being off.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(LastConnectedStation.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Shows the dialog again if GPS is still off; the result of this repeat check
                    // is not used.
                    location_Detection();

                }
            });
            dialog.show();
            return false;
        } else
            return true;
    }
    public boolean internet_Detection() {
        //Internet problem
        try {
            // An exception here is logged by the catch below and the method returns false without
            // showing a dialog.
            isInternetPresent = cd.isConnectingToInternet();
            if(isInternetPresent)
                return true;
            else {
                final Dialog dialog = new Dialog(LastConnectedStation.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ends this activity together with the rest of its task.
                        finishAffinity();
                    }
                });
                dialog.show();
            }

        }catch (Exception e){Log.e("error: ",e.toString());}
        return false;
    }
    /**
     * Any failure in reading or encrypting (for example no SIM, so no serial) ends in the empty
     * catch, so no request starts and no progress dialog appears.
     */
    public void WsRequest(final String station_code) {
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String serialNumber = tm.getSimSerialNumber();
            // Drops the last character of the serial before encryption: a 20-character serial is
            // sent as its first 19.
            serialNumber = serialNumber.substring(0, serialNumber.length()-1);
            // encrypt serial number and station code
            serialNumber = PassTranformer.encrypt(serialNumber);
            String strStationCode = PassTranformer.encrypt(station_code);
            // The first argument "1" selects the request path in doInBackground; the encrypted
            // station code travels as the fifth argument and is sent under the "phoneNumber"
            // parameter name.
            new CallWSAsynTask().execute(
                    "1",
                    "5615d525ed788ef7bbcb238178515eee",
                    "593c21c70965100042b3596a12091684",
                    serialNumber,
                    strStationCode
            );
        }catch (Exception e){}
    }
    /**
     * Runs in three steps: onPreExecute shows the progress dialog on the UI thread, doInBackground
     * sends the request, and onPostExecute reads the stored response from the same req object and
     * updates the list.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req = new RequestGatewayWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            // The result is a signed status: with mode 1 it becomes 1 times the send result, so a
            // send result of 1 gives 1 (success path) and 0 gives 0; any other mode makes it
            // negative, and any exception forces 0.
            int result = Integer.parseInt(params[0]);
            if (result == 1) {
                try {
                    req.addParam("username", params[1]);
                    req.addParam("password", params[2]);
                    req.addParam("serial", params[3]);
                    req.addParam("phoneNumber", params[4]);
                    req.addParam("type", "SMS");
                    int kq = req.sendRequestWS("http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                            "spStationWsCheckStation");
                    result = result * kq;

                } catch (final Exception e) {
                    result = 0;
                    e.printStackTrace();
                }
            }
            else
                result = result * -1;
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the activity's field so onPostExecute can dismiss it; every
            // branch there dismisses it.
            progressDialog = ProgressDialog.show(LastConnectedStation.this, "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a positive status reads the server's result code and station list; zero or
            // negative shows the request-failed message and clears the list view.
            if(result>0){
                String resultCode = req.getResultCode();
                ArrayList lsStation = req.parseXMLToListObject2("stationInfo", StationInfo.class);

                // Only result code "0" counts as found; any other code shows data not found and
                // empties the list view.
                if("0".equals(resultCode)) {
                    stationCodeArrayList.clear();
                    stationAddressArrayList.clear();
                    stationCellInfoArrayList.clear();
                    stationTimeArrayList.clear();
                    stationLatArrayList.clear();
                    stationLngArrayList.clear();
                    // Resetting every array to length 0 makes each toArray call below allocate a
                    // new array sized to its list, so after three stations each array has length
                    // 3.
                    station_code = station_cellInfo = station_address = station_time = new String[0];
                    for (int i=0; i< lsStation.size(); i++){
                        stationCodeArrayList.add(((StationInfo)lsStation.get(i)).getStationCode());
                        station_code = stationCodeArrayList.toArray(station_code);
                        if(i==0) {
                            stationCellInfoArrayList.add(" : "+ ((StationInfo) lsStation.get(i)).getCellId());
                        }
                        else {
                            stationCellInfoArrayList.add(" : " + ((StationInfo) lsStation.get(i)).getCellId());
                        }
                        station_cellInfo = stationCellInfoArrayList.toArray(station_cellInfo);
                        stationAddressArrayList.add(((StationInfo)lsStation.get(i)).getAddress());
                        station_address = stationAddressArrayList.toArray(station_address);
                        stationTimeArrayList.add(((StationInfo)lsStation.get(i)).getUpdateDate());
                        station_time = stationTimeArrayList.toArray(station_time);

                        /* CLat CLng */
                        stationLatArrayList.add(((StationInfo)lsStation.get(i)).getClat());
                        stationLngArrayList.add(((StationInfo) lsStation.get(i)).getClong());
                    }
                    // The progress dialog is dismissed before the adapter is set, so the new rows
                    // appear once the dialog is gone.
                    CustomListAdapter adapter = new
                            CustomListAdapter(LastConnectedStation.this, station_code, station_cellInfo, station_address, station_time);
                    progressDialog.dismiss();
                    list_station.setAdapter(adapter);
                }
                else {
                    showMessage(getResources().getString(R.string.data_not_found));
                    progressDialog.dismiss();
                    list_station.setAdapter(null);
                }
            }
            else{
                showMessage(getResources().getString(R.string.request_failed));
                progressDialog.dismiss();
                list_station.setAdapter(null);
            }

        }
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_search:
                // check input, then internet
                String station_code = editText_search_station_code.getText().toString();
                // An empty field vibrates the device for 500 ms instead of searching; the trim
                // happens only after this test.
                if(!station_code.equals("")) {
                    station_code = station_code.trim();
                    // Passing the check is required before WsRequest, so every search needs GPS
                    // and network on.
                    if (checkInternetLocation() == true) {
                        WsRequest(station_code);
                    }

                }else{
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                }
            default:break;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_how_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            // Refresh checks GPS and network, then replays the search button, which checks them
            // again and uses whatever code is currently in the field.
            case R.id.refresh:
                if (checkInternetLocation() == true) {
                    btn_search.performClick();
                }
                break;
            // Every other item, including the action bar's home-up button, goes back as the system
            // back key would.
            default:onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
