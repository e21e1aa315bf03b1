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
import com.alnerix.mStation.common.Constant;
import com.alnerix.mStation.ws.GetConnectedStationOutput;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;

/**
 * Check cell: the station and cell a subscriber's phone is connected to now
 * (spStationWsGetConnectedStation); goDirect shows that station on the map.
 */
public class ConnectedStaton extends Activity {
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private EditText editText_search_phone_number;
    private TextView txt_phone_number, txt_station_code, txt_cell_name, txt_cell_id, txt_address, txt_update_date;
    private ImageView btn_search;
    public static Activity act;
    private ProgressDialog progressDialog;
    private String station_lat = "";
    private String station_lng = "";
    private String station_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connected_station);
        cd = new ConnectionDetector(getApplicationContext());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.check_cell_title) + "</font>"));

        editText_search_phone_number = (EditText) findViewById(R.id.editText_search_phone_number);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone_number = editText_search_phone_number.getText().toString().trim();
                if (!phone_number.equals("")) {
                    if (checkInternetLocation()) {
                        WsRequest(phone_number);
                    }
                } else {
                    Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v1.vibrate(500);
                }
            }
        });

        txt_phone_number = (TextView) findViewById(R.id.txt_phone_number);
        txt_station_code = (TextView) findViewById(R.id.txt_station_code);
        txt_cell_name = (TextView) findViewById(R.id.txt_cell_name);
        txt_cell_id = (TextView) findViewById(R.id.txt_cell_id);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_update_date = (TextView) findViewById(R.id.txt_update_date);
    }

    public boolean checkInternetLocation() {
        return location_Detection() && internet_Detection();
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
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.internet_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    internet_Detection();
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    public void WsRequest(String phone_number) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String serial = telephonyManager.getSimSerialNumber();
            // The last character of the SIM serial is left out
            String serial_number = serial.substring(0, serial.length() - 1);
            String serial_encrypt_str = PassTranformer.encrypt(serial_number);
            String phone_number_str = PassTranformer.encrypt(phone_number);
            new CallWSAsynTask().execute("1", Constant.USERNAME_CHECKCELL, "593c21c70965100042b3596a12091684",
                    serial_encrypt_str, phone_number_str);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            showMessage(getResources().getString(R.string.access_local_sim_card_error));
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req = new RequestGatewayWS(act);

        @Override
        protected Integer doInBackground(String... arg0) {
            int action = Integer.parseInt(arg0[0]);
            int result = 0;
            try {
                req.addParam("username", arg0[1]);
                req.addParam("password", arg0[2]);
                req.addParam("serial", arg0[3]);
                req.addParam("phoneNumber", arg0[4]);
                req.addParam("type", "SMS");
                result = req.sendRequestWS("http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                        Constant.WS_FUNCTION_CODE.FUNC_CONNECTED_STATION);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return action * result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ConnectedStaton.this, "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result > 0) {
                ArrayList<GetConnectedStationOutput> listObj = req.parseXMLToListObject("spStationWsGetConnectedStationResponse",
                        GetConnectedStationOutput.class);
                if (!listObj.isEmpty()) {
                    GetConnectedStationOutput output = listObj.get(0);
                    StationInfo stationInfo = output.getStationInfo();
                    if ("0".equalsIgnoreCase(output.getResultCode()) && stationInfo != null) {
                        station_code = textOf(stationInfo.getStationCode());
                        station_lat = textOf(stationInfo.getClat());
                        station_lng = textOf(stationInfo.getClong());

                        txt_phone_number.setText(textOf(output.getPhoneNumber()));
                        txt_station_code.setText(station_code);
                        txt_cell_name.setText(textOf(stationInfo.getCellName()));
                        txt_cell_id.setText(textOf(stationInfo.getCellId()));
                        txt_address.setText(textOf(stationInfo.getAddress()));
                        txt_update_date.setText(textOf(stationInfo.getUpdateDate()));
                    } else {
                        clearResult();
                        showMessage(getResources().getString(R.string.data_not_found));
                    }
                } else {
                    showMessage(getResources().getString(R.string.request_failed));
                }
            } else {
                showMessage(getResources().getString(R.string.request_failed));
            }
        }
    }

    private String textOf(String data) {
        return data == null ? "" : data;
    }

    private void clearResult() {
        station_code = "";
        station_lat = "";
        station_lng = "";
        txt_phone_number.setText("");
        txt_station_code.setText("");
        txt_cell_name.setText("");
        txt_cell_id.setText("");
        txt_address.setText("");
        txt_update_date.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_detail_action_bar, menu);
        // the shared station menu: only go direct and refresh belong to this screen
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            menu.getItem(i).setVisible(id == R.id.goDirect || id == R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goDirect:
                if (!station_code.equals("") && !station_lat.equals("") && !station_lng.equals("")) {
                    Intent iMapStationActivity = new Intent(getApplicationContext(), MapStation.class);
                    iMapStationActivity.putExtra("station_code", station_code);
                    iMapStationActivity.putExtra("station_lat", station_lat);
                    iMapStationActivity.putExtra("station_lng", station_lng);
                    startActivity(iMapStationActivity);
                } else {
                    showMessage(getResources().getString(R.string.no_location_for_go_direct));
                }
                break;
            case R.id.refresh:
                btn_search.performClick();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
