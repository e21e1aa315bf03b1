/*
 * Mutable holder of a competitor agent's identity, contact, area codes, picture and marker image,
 * filled field by field through setters. As a ClusterItem it is handed to the map clustering
 * library, which calls getPosition to place and group the agent. Only latitude and longitude feed
 * the position; the other fields travel along for display and storage.
 */
package com.alnerix.mStation.bean;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A competitor's agent (<syncCompetitorAgent>/<competitorAgent> items, kept in CompetitorDB); a map
 * cluster item at its latitude/longitude.
 */
public class CompetitorAgent implements ClusterItem {

    /**
     * agentId and competitorId are Long, so they stay null until set, unlike the double
     * coordinates, which can never be null.
     */
    private Long agentId;
    private Long competitorId;
    private String agentName;
    private String address;
    private String contact;
    private String branchCode;
    private String districtCode;
    private String showroomId;
    private String picture;
    private String competitorName;
    private String makerImage;
    private String type;
    private String staffCode;
    /**
     * latitude and longitude default to 0.0, so an agent never given a position is clustered at
     * 0,0 on the map.
     */
    private double latitude;
    private double longitude;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public Long getCompetitorId() {
        return competitorId;
    }

    public void setCompetitorId(Long competitorId) {
        this.competitorId = competitorId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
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

    public String getShowroomId() {
        return showroomId;
    }

    public void setShowroomId(String showroomId) {
        this.showroomId = showroomId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCompetitorName() {
        return competitorName;
    }

    public void setCompetitorName(String competitorName) {
        this.competitorName = competitorName;
    }

    public String getMakerImage() {
        return makerImage;
    }

    public void setMakerImage(String makerImage) {
        this.makerImage = makerImage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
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
     * Builds a new LatLng on every call, so later setLatitude or setLongitude calls move the
     * marker the next time the cluster library asks for the position. LatLng clamps latitude to
     * -90..90 and wraps longitude into -180..180; for example, a longitude of 190 becomes -170.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }
}
