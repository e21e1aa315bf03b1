/*
 * Holds one report row as plain String properties. onPostExecute fills these objects from the
 * "rpStaffPosition" elements parsed by the request wrapper, and ReportStaffArea.setData also
 * builds one by hand as the list's label row. The adapter that draws the rows reads them through
 * the getters.
 */
package com.alnerix.mStation.reportStaffArea;

/**
 * A mutable bean with no constructor logic and no validation. Any property that the parser or
 * setData does not set stays null.
 */
public class ReportStaffAreaOut {

    /**
     * Every value is kept as a String, counts included. This lets the label row store short text
     * labels in the same fields that data rows use for numbers.
     */
    private String provinceCode;
    private String totalMeet;
    private String centerCode;
    private String totalThinking;
    private String showroomCode;
    private String totalNotAgree;
    private String staffCode;
    private String totalAgree;
    /**
     * The label row sets only centerCode, staffCode, the four totals from here down to
     * totalSaleCare, btsCode and salePointCode. provinceCode, showroomCode, totalMeet,
     * totalThinking, totalNotAgree, totalAgree and totalSignContract stay null in that row.
     */
    private String totalUpdateLocation;
    private String totalUpdateImage;
    private String totalScanSim;
    private String totalSaleCare;
    private String btsCode;
    private String salePointCode;
    private String totalSignContract;

    public String getTotalMeet() {
        return totalMeet;
    }

    public void setTotalMeet(String totalMeet) {
        this.totalMeet = totalMeet;
    }

    public String getTotalThinking() {
        return totalThinking;
    }

    public void setTotalThinking(String totalThinking) {
        this.totalThinking = totalThinking;
    }

    public String getTotalNotAgree() {
        return totalNotAgree;
    }

    public void setTotalNotAgree(String totalNotAgree) {
        this.totalNotAgree = totalNotAgree;
    }

    public String getTotalAgree() {
        return totalAgree;
    }

    public void setTotalAgree(String totalAgree) {
        this.totalAgree = totalAgree;
    }

    public String getTotalSignContract() {
        return totalSignContract;
    }

    public void setTotalSignContract(String totalSignContract) {
        this.totalSignContract = totalSignContract;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCenterCode() {
        return centerCode;
    }

    public void setCenterCode(String centerCode) {
        this.centerCode = centerCode;
    }

    public String getShowroomCode() {
        return showroomCode;
    }

    public void setShowroomCode(String showroomCode) {
        this.showroomCode = showroomCode;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getTotalUpdateLocation() {
        return totalUpdateLocation;
    }

    public void setTotalUpdateLocation(String totalUpdateLocation) {
        this.totalUpdateLocation = totalUpdateLocation;
    }

    public String getTotalUpdateImage() {
        return totalUpdateImage;
    }

    public void setTotalUpdateImage(String totalUpdateImage) {
        this.totalUpdateImage = totalUpdateImage;
    }

    public String getTotalScanSim() {
        return totalScanSim;
    }

    public void setTotalScanSim(String totalScanSim) {
        this.totalScanSim = totalScanSim;
    }

    public String getTotalSaleCare() {
        return totalSaleCare;
    }

    public void setTotalSaleCare(String totalSaleCare) {
        this.totalSaleCare = totalSaleCare;
    }

    public String getBtsCode() {
        return btsCode;
    }

    public void setBtsCode(String btsCode) {
        this.btsCode = btsCode;
    }

    public String getSalePointCode() {
        return salePointCode;
    }

    public void setSalePointCode(String salePointCode) {
        this.salePointCode = salePointCode;
    }
}
