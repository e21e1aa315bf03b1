/*
 * Holds one sign-board request record for approval, with its requester, its place (branch,
 * district, address, coordinates), the board size, the distance to a competitor, the nearest
 * station, a picture id, a status string and a selection flag. Its fields are package-private, so
 * code in the same package can read them without the accessors. None of the setters checks its
 * value.
 */
package com.alnerix.mStation.bean;

public class DataReportApprove {
    Long sid;
    String requestDate;
    String branchCode;
    String districtCode;
    String address;
    /**
     * This is a primitive float, so it reads 0 until it is set, not null.
     */
    float distanceToCompetitor;
    String nearestBTSStationCode;
    /**
     * Height and width are primitive floats and default to 0, so an unset size cannot be told
     * apart from a size of zero.
     */
    float heightSize;
    float widthSize;
    String userNameRequest;
    String phoneNumberRequest;
    /**
     * The boxed Long and Double fields default to null, so callers that unbox them must check for
     * null first.
     */
    Long signBoardTypeId;
    Double latitude;
    Double longitude ;
    String picId;
    String signBoardTypeName;

    /**
     * This accessor pair reads and writes statusRequest and passes any string through. A value set
     * here is not limited to a waiting status.
     */
    public String getStatusRequestWaiting() {
        return statusRequest;
    }

    public void setStatusRequestWaiting(String statusRequest) {
        this.statusRequest = statusRequest;
    }

    /**
     * The field is declared after its accessors. Field order has no effect in Java.
     */
    String statusRequest;
    /**
     * It defaults to false. The getter isSelect() shares its name with this field, which is legal
     * because Java keeps methods and fields in separate namespaces.
     */
    boolean isSelect;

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

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public Long getSignBoardTypeId() {
        return signBoardTypeId;
    }

    public void setSignBoardTypeId(Long signBoardTypeId) {
        this.signBoardTypeId = signBoardTypeId;
    }

    public String getSignBoardTypeName() {
        return signBoardTypeName;
    }

    public void setSignBoardTypeName(String signBoardTypeName) {
        this.signBoardTypeName = signBoardTypeName;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getUserNameRequest() {
        return userNameRequest;
    }

    public void setUserNameRequest(String userNameRequest) {
        this.userNameRequest = userNameRequest;
    }

    public String getPhoneNumberRequest() {
        return phoneNumberRequest;
    }

    public void setPhoneNumberRequest(String phoneNumberRequest) {
        this.phoneNumberRequest = phoneNumberRequest;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public float getDistanceToCompetitor() {
        return distanceToCompetitor;
    }

    public void setDistanceToCompetitor(float distanceToCompetitor) {
        this.distanceToCompetitor = distanceToCompetitor;
    }

    public float getHeightSize() {
        return heightSize;
    }

    public void setHeightSize(float heightSize) {
        this.heightSize = heightSize;
    }

    public float getWidthSize() {
        return widthSize;
    }

    public void setWidthSize(float widthSize) {
        this.widthSize = widthSize;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getNearestBTSStationCode() {
        return nearestBTSStationCode;
    }

    public void setNearestBTSStationCode(String nearestBTSStationCode) {
        this.nearestBTSStationCode = nearestBTSStationCode;
    }
}
