package com.alnerix.mStation.database;

/**
 * A district: its code and name (kept in DistrictDB; also read from the gateway's <area> items).
 */
public class District {

    private String district;
    private String name;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
