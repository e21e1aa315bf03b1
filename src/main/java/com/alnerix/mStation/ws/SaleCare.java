/*
 * Holds one care record as three read-only text values; arrivalTime is kept as text, and any field
 * that is never set is null.
 */
package com.alnerix.mStation.ws;

/**
 * One saleCare element of getSalePointDetail: who cared for the sale point, what was done and
 * when.
 */
public class SaleCare {

    protected String userCode;
    protected String content;
    protected String arrivalTime;

    public SaleCare() {
    }

    public String getUserCode() {
        return userCode;
    }

    public String getContent() {
        return content;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }
}
