/*
 * Plain holder for one visit row: every value is set through its setter and read back by
 * ActionListAdapter, which shows stt, sale point, description and date time.
 */
package com.alnerix.mStation.bean;

/**
 * One visit of a member: row number, sale point, description, arrival time and the position it was
 * made at.
 */
public class ActionListBean {
    /**
     * stt is kept as text, so the row number is shown exactly as given, not formatted.
     */
    private String stt;
    private String salePoint;
    private String description;
    private String dateTime;
    /**
     * lat and lng are doubles that default to 0.0 until set; ActionListAdapter does not show them.
     */
    private double lat;
    private double lng;

    public String getStt() {
        return stt;
    }

    public void setStt(String stt) {
        this.stt = stt;
    }

    public String getSalePoint() {
        return salePoint;
    }

    public void setSalePoint(String salePoint) {
        this.salePoint = salePoint;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
