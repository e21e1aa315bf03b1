/*
 * Read-only holder of one stock serial, with getters only. Every value is a String, so totals and
 * dates stay unparsed, and all fields are null after the no-argument constructor until they are
 * filled by name.
 */
package com.alnerix.mStation.bean;

/**
 * One stockSerial element of the searchStockPOS / searchSimScaned replies, filled by field name.
 */
public class StockSerial {
    private String salePointCode;
    private String serialType;
    /**
     * total and remain are strings, so a caller that compares or sums them must parse them first.
     */
    private String total;
    private String remain;
    private String result;
    private String createDate;
    private String staffCode;

    public StockSerial() {
    }

    public String getSalePointCode() {
        return salePointCode;
    }

    public String getSerialType() {
        return serialType;
    }

    public String getTotal() {
        return total;
    }

    public String getRemain() {
        return remain;
    }

    public String getResult() {
        return result;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getStaffCode() {
        return staffCode;
    }
}
