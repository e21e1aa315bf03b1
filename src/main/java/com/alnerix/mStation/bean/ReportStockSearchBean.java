/*
 * Immutable holder of a stock or scan-SIM search: the constructor fixes every value and only
 * getters follow, so changing the search means building a new object.
 */
package com.alnerix.mStation.bean;

/**
 * Search condition kept in SharedData for the stock and scan-SIM reports. The third value is the
 * station code the reports send as "stationCode"; dates are d/M/yyyy as picked.
 */
public class ReportStockSearchBean {
    private String username;
    private String token;
    private String staffId;
    private String salePointId;
    /**
     * The dates are kept as text; nothing in this class parses them or compares them.
     */
    private String fromDate;
    private String toDate;

    /**
     * Arguments are stored in the order given, with no checks. Because all six are Strings,
     * swapping two of them, such as fromDate and toDate, compiles and goes undetected here.
     */
    public ReportStockSearchBean(String username, String token, String staffId, String salePointId, String fromDate, String toDate) {
        this.username = username;
        this.token = token;
        this.staffId = staffId;
        this.salePointId = salePointId;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getSalePointId() {
        return salePointId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
