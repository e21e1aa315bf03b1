/*
 * Represents one station: its code, district, province, display colour and coordinates. As a
 * ClusterItem, it gives the map clusterer a position built by parsing the latitude and longitude
 * strings on each getPosition call.
 */
package com.alnerix.mStation.database;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A station kept in StationDB; a map cluster item at its latitude/longitude.
 */
public class Station implements ClusterItem {

    /**
     * id has a setter but no getter, so it cannot be read from outside.
     */
    private int id;
    private String stationCode;
    private String latitude;
    private String longitude;
    private String district;
    private String province;
    private String color;

    public void setId(int id) {
        this.id = id;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public LatLng getPosition() {
        // Throws NullPointerException if a coordinate was never set, and NumberFormatException if
        // it is not a decimal number.
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }
}
