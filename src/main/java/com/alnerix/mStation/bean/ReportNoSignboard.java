/*
 * Read-only holder of a station code and a position; its String and two doubles all serialize
 * without extra work.
 */
package com.alnerix.mStation.bean;

import java.io.Serializable;

/**
 * One BTS station without a signboard in the "no signboard" report (<sbStationInfo>): its code
 * and position. Serializable so it can be handed to the map screen as an extra.
 */
public class ReportNoSignboard implements Serializable {
    /**
     * Adding an instance field of a non-Serializable type would make writing this object as an
     * extra throw NotSerializableException.
     */
    private String stationCode;
    private double latitude;
    private double longitude;

    public ReportNoSignboard() {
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
