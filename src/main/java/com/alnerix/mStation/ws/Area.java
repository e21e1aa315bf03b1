/*
 * Carries one area's name, province and district as text, read-only through getters; a field that
 * is never set stays null.
 */
package com.alnerix.mStation.ws;

/**
 * An area as the gateway gives it (<area> items): a branch (province) or a showroom (district).
 */
public class Area {

    private String name;
    private String province;
    private String district;

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }
}
