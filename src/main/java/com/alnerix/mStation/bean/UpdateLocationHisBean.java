/*
 * Mutable holder of one past position and its time, filled through setters. The coordinates are
 * doubles that default to 0.0, and dateTime is text stored without any format check.
 */
package com.alnerix.mStation.bean;

/**
 * One past location of a sale point, as a map marker: coordinates and the time it was set.
 */
public class UpdateLocationHisBean {
    private double latitude;
    private double longitude;
    private String dateTime;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
