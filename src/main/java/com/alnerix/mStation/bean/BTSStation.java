/*
 * Holds a station code and its position, with getters only and no setters.
 */
package com.alnerix.mStation.bean;

/**
 * One BTS station of a wsGetListBTSOnUserLevel reply (<sbStationInfo>): its code and position.
 * The String constructor makes the hint row shown first in a BTS list.
 */
public class BTSStation {
    private String stationCode;
    private double latitude;
    private double longitude;

    public BTSStation() {
    }

    /**
     * The hint row built here has no position, so latitude and longitude stay 0.0.
     */
    public BTSStation(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationCode() {
        return stationCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
