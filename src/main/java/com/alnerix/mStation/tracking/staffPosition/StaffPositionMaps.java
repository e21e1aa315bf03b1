/*
 * Staff position map: sends showroom, staff and date, then draws one marker per staff member
 * titled with the name and labelled with the staff code.
 */
package com.alnerix.mStation.tracking.staffPosition;

import android.content.Intent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alnerix.mStation.R;
import com.alnerix.mStation.tracking.TrackingMaps;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;

/**
 * Staff position: where the staff of a showroom (or the one staff member chosen) were last seen on
 * the searched day, one marker per staff member (getListStaffPosition; x = latitude,
 * y = longitude).
 */
public class StaffPositionMaps extends TrackingMaps {

    /**
     * Sent as "" when the intent has no SHOWROOM extra.
     */
    private String showroom = "";

    public StaffPositionMaps() {
        // no wscode for this is in the tree: getListStaffPosition follows its siblings getListXxx (e.g. getListStaffOfShopCode)
        super(R.layout.staff_position_maps, "getListStaffPosition", R.string.no_staff_active);
    }

    @Override
    protected void readExtras(Intent intent) {
        if (intent.getStringExtra("SHOWROOM") != null) {
            showroom = intent.getStringExtra("SHOWROOM");
        }
    }

    @Override
    protected void addParams(RequestGatewayStationManagementWS req) {
        req.addParam("shopCode", showroom);
        req.addParam("staffCode", staff);
        req.addParam("searchDate", searchDate);
    }

    @Override
    protected MarkerOptions marker(int index, Staff item, LatLng at) {
        // Unlike the route screen, the staff code here is taken from each reply entry, so every
        // marker names its own staff member.
        String snippet = getString(R.string.staff_code) + ": " + item.getStaffCode()
                + "\n" + getString(R.string.tel) + ": " + item.getIsdn()
                + "\n" + getString(R.string.updated) + ": " + item.getLastActive();
        return new MarkerOptions()
                .title(item.getName())
                .snippet(snippet)
                .icon(markerIcon(R.layout.marker_custom, R.drawable.member_active, item.getStaffCode()));
    }

    @Override
    protected CameraUpdate camera(LatLng first, LatLng last) {
        // Zoom 13 centred on the first placed position; with only one staff member, first and last
        // are the same point.
        return CameraUpdateFactory.newLatLngZoom(first, 13);
    }
}
