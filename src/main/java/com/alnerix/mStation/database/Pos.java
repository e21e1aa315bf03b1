/*
 * Describes one sale point as stored: name, province and district, assigned staff code and id,
 * display colour, status, station code, isdn and a visit count. Implementing ClusterItem lets the
 * map clusterer place the point through getPosition, which parses the two coordinate strings on
 * every call.
 */
package com.alnerix.mStation.database;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A sale point kept in PosDB; a map cluster item at its latitude/longitude.
 */
public class Pos implements ClusterItem {

    private String name;
    private String province;
    private String district;
    private String staffCode;
    private String staffId;
    private String color;
    private String status;
    private String latitude;
    private String longitude;
    private String stationCode;
    private String isdn;
    /**
     * num_visit is an int, so it reads 0 until set.
     */
    private int num_visit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getIsdn() {
        return isdn;
    }

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public int getNum_visit() {
        return num_visit;
    }

    public void setNum_visit(int num_visit) {
        this.num_visit = num_visit;
    }

    @Override
    public LatLng getPosition() {
        // Parses both strings on each call. A null coordinate throws NullPointerException and
        // non-numeric text throws NumberFormatException, so a row needs valid decimal coordinates,
        // such as "10.77" and "106.70", before it is clustered.
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }
}
