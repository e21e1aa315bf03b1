/*
 * Mutable holder filled through setters and read back by the member map and list; nothing here
 * computes or checks a value.
 */
package com.alnerix.mStation.bean;

/**
 * A member of the user's area as the member map and list show it: name, position, codes, status
 * (0 = deactive), last active time and the drawable id of its icon.
 */
public class MemberLocationBean {
    private String name;
    /**
     * latitude and longitude are doubles that default to 0.0 until set, so an unset member sits at
     * 0,0.
     */
    private double latitude;
    private double longitude;
    private String staffCode;
    private String staffId;
    /**
     * status is an int, and only 0 has a stated meaning; this class does not interpret or restrict
     * any other value.
     */
    private int status;
    private String lastActive;
    /**
     * imageCode holds an Android drawable resource id; it reads 0 when unset, and 0 is never a
     * valid resource id.
     */
    private int imageCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setLastActive(String lastActive) {
        this.lastActive = lastActive;
    }

    public int getImageCode() {
        return imageCode;
    }

    public void setImageCode(int imageCode) {
        this.imageCode = imageCode;
    }
}
