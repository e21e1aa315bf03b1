/*
 * Mutable text holder of one scan-SIM report header, filled through setters.
 */
package com.alnerix.mStation.bean;

/**
 * Header row of the scan-SIM report. Every value is text.
 */
public class ReportScanSimBean {
    private String staff;
    private String staffCode;
    /**
     * total and result are stored as text, exactly as shown, so no sum or count is computed from
     * them here.
     */
    private String total;
    private String result;
    /**
     * date is stored as given, and no format is enforced on it.
     */
    private String date;

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
