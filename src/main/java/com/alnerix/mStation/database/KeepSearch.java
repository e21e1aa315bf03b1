/*
 * Bundles the three choice lists the search screen last showed (provinces, areas, stations) with
 * the code and display name picked at each level. Codes and names are set separately, so a caller
 * must keep each pair matching. The setters store the list references passed in, so later changes
 * to those lists also show here.
 */
package com.alnerix.mStation.database;

import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.StationInfo;
import java.util.List;

/**
 * The last station search (lists shown and the choices made), kept to refill the search screen.
 */
public class KeepSearch {

    private List<Province> listProvince;
    /**
     * listShowroom holds Area items; the district and districtName fields below record the choice
     * made from it.
     */
    private List<Area> listShowroom;
    private List<StationInfo> listStationCode;
    /**
     * Each choice is kept as a code and a display-name pair. All of them start as null until the
     * screen stores a selection.
     */
    private String province;
    private String provinceName;
    private String district;
    private String districtName;
    private String stationCode;
    private String stationName;

    public List<Province> getListProvince() {
        return listProvince;
    }

    public void setListProvince(List<Province> listProvince) {
        this.listProvince = listProvince;
    }

    public List<Area> getListShowroom() {
        return listShowroom;
    }

    public void setListShowroom(List<Area> listShowroom) {
        this.listShowroom = listShowroom;
    }

    public List<StationInfo> getListStationCode() {
        return listStationCode;
    }

    public void setListStationCode(List<StationInfo> listStationCode) {
        this.listStationCode = listStationCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
