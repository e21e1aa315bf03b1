/*
 * Has the same fields as Station, but only setters. With no getters, values written here cannot be
 * read from outside the class.
 */
package com.alnerix.mStation.database;

/**
 * A station row of StationDB with its position and colour.
 */
public class StationDetail {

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

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
