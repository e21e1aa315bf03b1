/*
 * Lists the stations a subscriber's phone went through. After the base class runs the search,
 * showReply parses every stationInfo element into six parallel lists, one index per row. It builds
 * the ListView from the code, cell, address and time lists. A row click reads the lat, lng and
 * code lists at the same position and opens MapStation when all three are non-empty. Every reply
 * or failure first empties the lists, so their indexes stay aligned with the rows on screen.
 */
package com.alnerix.mStation.subActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.MapStation;
import com.alnerix.mStation.common.Constant;
import com.alnerix.mStation.slidingmenu.adapter.CustomListAdapter;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayWS;

import java.util.ArrayList;

/**
 * Check cell: traces the stations a subscriber's phone went through (spStationWsTraceStationHow),
 * one row per station and cell with its address and time; a row shows that station on the map.
 */
public class HowStation extends CheckCellSearch {

    private ListView list_station;
    /**
     * Parallel lists: index i of each belongs to list row i, so they are always cleared and filled
     * together.
     */
    ArrayList<String> stationCodeArrayList = new ArrayList<String>();
    ArrayList<String> stationCellInfoArrayList = new ArrayList<String>();
    ArrayList<String> stationAddressArrayList = new ArrayList<String>();
    ArrayList<String> stationTimeArrayList = new ArrayList<String>();
    ArrayList<String> stationLatArrayList = new ArrayList<String>();
    ArrayList<String> stationLngArrayList = new ArrayList<String>();

    public HowStation() {
        super(R.layout.last_connected_station, R.id.editText_search_station_code, Constant.WS_FUNCTION_CODE.FUNC_CHECK_HOW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list_station = (ListView) findViewById(R.id.list_station);
        list_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening the map also needs GPS and internet; when a dialog appears instead,
                // nothing opens.
                if (checkInternetLocation()) {
                    String lat = stationLatArrayList.get(position);
                    String lng = stationLngArrayList.get(position);
                    String code = stationCodeArrayList.get(position);
                    // A row missing any of the three values does nothing when clicked.
                    if (lat != null && lng != null && code != null
                            && !lat.equals("") && !lng.equals("") && !code.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), MapStation.class);
                        intent.putExtra("station_lat", lat);
                        intent.putExtra("station_lng", lng);
                        intent.putExtra("station_code", code);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void clearStations() {
        stationCodeArrayList.clear();
        stationCellInfoArrayList.clear();
        stationAddressArrayList.clear();
        stationTimeArrayList.clear();
        stationLatArrayList.clear();
        stationLngArrayList.clear();
    }

    @Override
    protected void showReply(RequestGatewayWS req) {
        clearStations();
        // The result code comes straight from req. Anything but "0", null included, shows
        // data_not_found and an empty list.
        if ("0".equals(req.getResultCode())) {
            ArrayList<StationInfo> lsStation = req.parseXMLToListObject2("stationInfo", StationInfo.class);
            for (StationInfo station : lsStation) {
                stationCodeArrayList.add(station.getStationCode());
                // The cell id gets a " : " prefix here, and the adapter receives it as the row's
                // cell text.
                stationCellInfoArrayList.add(" : " + station.getCellId());
                stationAddressArrayList.add(station.getAddress());
                stationTimeArrayList.add(station.getUpdateDate());
                stationLatArrayList.add(station.getClat());
                stationLngArrayList.add(station.getClong());
            }
            // The adapter gets array copies, so clearing the lists on the next search doesn't
            // change the rows already shown.
            CustomListAdapter adapter = new CustomListAdapter(HowStation.this,
                    stationCodeArrayList.toArray(new String[stationCodeArrayList.size()]),
                    stationCellInfoArrayList.toArray(new String[stationCellInfoArrayList.size()]),
                    stationAddressArrayList.toArray(new String[stationAddressArrayList.size()]),
                    stationTimeArrayList.toArray(new String[stationTimeArrayList.size()]));
            list_station.setAdapter(adapter);
        } else {
            showMessage(getResources().getString(R.string.data_not_found));
            list_station.setAdapter(null);
        }
    }

    @Override
    protected void showNoReply() {
        // Clears the rows after a failed request, so no row from the earlier search remains to be
        // clicked.
        clearStations();
        list_station.setAdapter(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_how_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Replays the search with the field's current text.
                btn_search.performClick();
                break;
            default:
                // Every other item, home included, goes back.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
