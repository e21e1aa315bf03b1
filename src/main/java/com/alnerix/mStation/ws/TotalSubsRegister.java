/*
 * Carries one record of eleven values as a mutable bean, where each getter and setter reads or
 * writes one field, with no validation, no conversion and no link between fields.
 */
package com.alnerix.mStation.ws;

public class TotalSubsRegister {
    /**
     * Wrapper types stay null until set, so auto-unboxing a getter result such as getAvg() into a
     * double throws NullPointerException when that value was never filled.
     */
    protected Double avg;
    protected Double avgChange;
    protected String btsCode;
    protected String btsType;
    protected String color;
    /**
     * The fields are protected, so subclasses and classes in this package can assign them directly
     * without going through the setters.
     */
    protected String stationCode;
    protected Integer status;
    protected Double sum;
    protected Double sumChange;
    /**
     * Both dates are kept as raw strings; nothing here parses them or checks their format, so any
     * text, an empty string or null is accepted.
     */
    protected String sumDate;
    protected String syncDate;

    public Double getAvg() {
        return avg;
    }

    public void setAvg(Double avg) {
        this.avg = avg;
    }

    public Double getAvgChange() {
        return avgChange;
    }

    public void setAvgChange(Double avgChange) {
        this.avgChange = avgChange;
    }

    public String getBtsCode() {
        return btsCode;
    }

    public void setBtsCode(String btsCode) {
        this.btsCode = btsCode;
    }

    public String getBtsType() {
        return btsType;
    }

    public void setBtsType(String btsType) {
        this.btsType = btsType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Double getSum() {
        return sum;
    }

    public void setSum(Double sum) {
        this.sum = sum;
    }

    public Double getSumChange() {
        return sumChange;
    }

    public void setSumChange(Double sumChange) {
        this.sumChange = sumChange;
    }

    public String getSumDate() {
        return sumDate;
    }

    public void setSumDate(String sumDate) {
        this.sumDate = sumDate;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }
}
