/*
 * Generic four-column text row reused by several lists, filled through setters and read back
 * unchanged.
 */
package com.alnerix.mStation.bean;

/**
 * One row of the sale point detail lists (location history, sale cares, commissions): order
 * number, two value columns and a date. All values are text as shown.
 */
public class PosDetailBean {
    private String stt;
    /**
     * Despite their names, latitude and longitude carry whatever the two value columns of a given
     * list hold, and they are kept as text.
     */
    private String latitude;
    private String longitude;
    private String dateTime;

    public String getStt() {
        return stt;
    }

    public void setStt(String stt) {
        this.stt = stt;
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

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
