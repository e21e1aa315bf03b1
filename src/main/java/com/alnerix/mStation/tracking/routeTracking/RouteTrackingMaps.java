/*
 * Route tracking map: sends staff code, date and e-money flag, then numbers each position's marker
 * and labels it with its time, and zooms in on the last position.
 */
package com.alnerix.mStation.tracking.routeTracking;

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
 * Route tracking: the positions one staff member went through on the searched day, in time order,
 * one numbered marker per position with its time (getListRouteTracking; x = latitude,
 * y = longitude, lastActive = the time of the position).
 */
public class RouteTrackingMaps extends TrackingMaps {

    /**
     * Sent as "0" when the intent has no isStaffEmoney extra.
     */
    private String isStaffEmoney = "0";

    public RouteTrackingMaps() {
        // no wscode for this is in the tree: getListRouteTracking follows its siblings getListXxx (e.g. getListStaffOfShopCode)
        super(R.layout.route_tracking_maps, "getListRouteTracking", R.string.data_not_found);
    }

    @Override
    protected void readExtras(Intent intent) {
        if (intent.getStringExtra("isStaffEmoney") != null) {
            isStaffEmoney = intent.getStringExtra("isStaffEmoney");
        }
    }

    @Override
    protected void addParams(RequestGatewayStationManagementWS req) {
        // These follow username and token, with staff and searchDate taken from the base class's
        // extras.
        req.addParam("staffCode", staff);
        req.addParam("searchDate", searchDate);
        req.addParam("staffEmoney", isStaffEmoney);
    }

    @Override
    protected MarkerOptions marker(int index, Staff item, LatLng at) {
        // The number comes from the reply index, so index 0 gives "1. ".
        String number = (index + 1) + ". ";
        // Shows the searched staff code for every marker, since the route is one person's, with
        // the time and the coordinates.
        String snippet = getString(R.string.staff_code) + ": " + staff
                + "\n" + getString(R.string.dateTime) + ": " + item.getLastActive()
                + "\n" + getString(R.string.latlng) + "(" + at.latitude + "," + at.longitude + ")";
        return new MarkerOptions()
                .title(number + getString(R.string.information))
                .snippet(snippet)
                .icon(markerIcon(R.layout.update_location_marker_custom, R.drawable.default_marker_red, number + item.getLastActive()));
    }

    /** The route ends where the staff member was last. */
    @Override
    protected CameraUpdate camera(LatLng first, LatLng last) {
        // Zoom 15 centred on the last placed position; first is not used.
        return CameraUpdateFactory.newLatLngZoom(last, 15);
    }
}
