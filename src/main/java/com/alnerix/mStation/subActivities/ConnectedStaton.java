/*
 * Shows the station and cell a subscriber's phone is connected to now. The base class runs the
 * search; showReply takes the first parsed response and fills the six text views. It also keeps
 * the station code and coordinates, which the goDirect menu item passes to MapStation. A reply
 * whose result code isn't 0, or that carries no station info, clears both the views and the stored
 * station fields, so goDirect then refuses.
 */
package com.alnerix.mStation.subActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.MapStation;
import com.alnerix.mStation.common.Constant;
import com.alnerix.mStation.ws.GetConnectedStationOutput;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayWS;

import java.util.ArrayList;

/**
 * Check cell: the station and cell a subscriber's phone is connected to now
 * (spStationWsGetConnectedStation); goDirect shows that station on the map.
 */
public class ConnectedStaton extends CheckCellSearch {
    private TextView txt_phone_number, txt_station_code, txt_cell_name, txt_cell_id, txt_address, txt_update_date;
    /**
     * Station fields kept from the last good reply for goDirect; an empty string means there is no
     * location to show.
     */
    private String station_lat = "";
    private String station_lng = "";
    private String station_code = "";

    public ConnectedStaton() {
        super(R.layout.connected_station, R.id.editText_search_phone_number, Constant.WS_FUNCTION_CODE.FUNC_CONNECTED_STATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Super sets the layout, so the views below can be found only after it returns.
        super.onCreate(savedInstanceState);
        txt_phone_number = (TextView) findViewById(R.id.txt_phone_number);
        txt_station_code = (TextView) findViewById(R.id.txt_station_code);
        txt_cell_name = (TextView) findViewById(R.id.txt_cell_name);
        txt_cell_id = (TextView) findViewById(R.id.txt_cell_id);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_update_date = (TextView) findViewById(R.id.txt_update_date);
    }

    @Override
    protected void showReply(RequestGatewayWS req) {
        // Only the first element is used. An empty list toasts request_failed and leaves the
        // earlier result on screen.
        ArrayList<GetConnectedStationOutput> listObj = req.parseXMLToListObject("spStationWsGetConnectedStationResponse",
                GetConnectedStationOutput.class);
        if (!listObj.isEmpty()) {
            GetConnectedStationOutput output = listObj.get(0);
            StationInfo stationInfo = output.getStationInfo();
            // The check passes only for result code "0", compared ignoring case, together with
            // non-null station info. A null code fails the check rather than throwing, because the
            // literal is the receiver.
            if ("0".equalsIgnoreCase(output.getResultCode()) && stationInfo != null) {
                // textOf turns missing fields into empty strings, so goDirect treats a missing
                // coordinate as no location.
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
    }

    /**
     * Maps null to "" so that setText and the equals checks in onOptionsItemSelected never see
     * null.
     */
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
                // All three values must be non-empty. For example, a reply with a station code but
                // no clat shows no_location_for_go_direct.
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
                // Replays btn_search with the field's current text, going through the same GPS and
                // internet checks.
                btn_search.performClick();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
