/*
 * Holds the two filters of a station search, a province name and a showroom. Both are null until
 * set.
 */
package com.alnerix.mStation.bean;

public class StationManagementSearchBean {
    private String province_name;
    private String showroom;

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
}
