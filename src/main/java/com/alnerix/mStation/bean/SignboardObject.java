/*
 * Mutable holder of a signboard's type, address, area codes, nearest station, picture, size,
 * distance to a competitor and position. It serves both the map clustering library, through
 * getPosition, and screen-to-screen passing, through Serializable, so every field must stay
 * serializable.
 */
package com.alnerix.mStation.bean;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

/**
 * A signboard (kept in SignboarDB, passed between screens as an extra); a map cluster item at its
 * latitude/longitude.
 */
public class SignboardObject implements ClusterItem, Serializable {

    /**
     * sId and signBoardTypeId are Long and stay null until set; the accessors for sId are named
     * getsId and setsId.
     */
    private Long sId;
    private Long signBoardTypeId;
    private String address;
    private String branchCode;
    private String districtCode;
    private String nearestBTSStationId;
    private String picId;
    /**
     * widthSize, heightSize and distanceToCompetitor are floats that default to 0 and carry no
     * unit or range check here.
     */
    private float widthSize;
    private float heightSize;
    private float distanceToCompetitor;
    private double latitude;
    private double longitude;

    public Long getsId() {
        return sId;
    }

    public void setsId(Long sId) {
        this.sId = sId;
    }

    public Long getSignBoardTypeId() {
        return signBoardTypeId;
    }

    public void setSignBoardTypeId(Long signBoardTypeId) {
        this.signBoardTypeId = signBoardTypeId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getNearestBTSStationId() {
        return nearestBTSStationId;
    }

    public void setNearestBTSStationId(String nearestBTSStationId) {
        this.nearestBTSStationId = nearestBTSStationId;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public float getWidthSize() {
        return widthSize;
    }

    public void setWidthSize(float widthSize) {
        this.widthSize = widthSize;
    }

    public float getHeightSize() {
        return heightSize;
    }

    public void setHeightSize(float heightSize) {
        this.heightSize = heightSize;
    }

    public float getDistanceToCompetitor() {
        return distanceToCompetitor;
    }

    public void setDistanceToCompetitor(float distanceToCompetitor) {
        this.distanceToCompetitor = distanceToCompetitor;
    }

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

    /**
     * Returns a fresh LatLng each time, so moving the signboard through the setters shows up on
     * the next clustering pass. A signboard whose position was never set is placed at 0,0.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }
}
