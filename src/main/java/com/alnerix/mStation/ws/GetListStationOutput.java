/*
 * Wraps the level's station list; getStationInfo swaps a null list for an empty one on first call,
 * so callers always get a list.
 */
package com.alnerix.mStation.ws;


import java.util.ArrayList;
import java.util.List;

/**
 * The stations of a level (getListOfStationByLevel's <return>).
 */
public class GetListStationOutput {

    private List<StationInfo> stationInfo;

    public List<StationInfo> getStationInfo() {
        if (stationInfo == null) {
            stationInfo = new ArrayList<StationInfo>();
        }
        return stationInfo;
    }
}
