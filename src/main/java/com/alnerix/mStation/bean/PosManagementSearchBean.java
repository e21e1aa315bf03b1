/*
 * Holds the filters for a point-of-sale search: province name, showroom, station code and status.
 * Each is a plain string that stays null until its setter is called.
 */
package com.alnerix.mStation.bean;

public class PosManagementSearchBean {
    private String province_name;
    private String showroom;
    private String station_code;

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getShowroom() {
        return showroom;
    }

    public void setShowroom(String showroom) {
        this.showroom = showroom;
    }

    public String getStation_code() {
        return station_code;
    }

    public void setStation_code(String station_code) {
        this.station_code = station_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Status is free text. Nothing here ties it to any set of constant codes.
     */
    private String status;
}
