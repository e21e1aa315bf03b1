/*
 * Carries one staff member or sale point as a flat record shared by several replies, so a given
 * reply may fill only some fields. Text fields stay null when not set, int fields read 0, and the
 * ids and shop type use wrapper types that stay null. Only some fields have setters; callers can
 * only read the rest.
 */
package com.alnerix.mStation.ws;

/**
 * A staff member or sale point as the gateway gives it (<staff> items, and the JSON sale point lists).
 */
public class Staff {

    private String name;
    private String province;
    private String district;
    private String shopCode;
    private String staffCode;
    private String tel;
    private String isdn;
    private String stationCode;
    private String color;
    /**
     * The position is text, so it must be parsed before it is used as coordinates; setX and setY
     * take the same text form.
     */
    private String x;
    private String y;
    /**
     * active is a plain int, so an unset value reads as 0.
     */
    private int active;
    private String lastActive;
    private String staffOwnerCode;
    private String simTK;
    private String statusSim;
    private String accountEmoney;
    private String accountEmoneyStatus;
    /**
     * numCommis is text, unlike the other counts, which are ints.
     */
    private String numCommis;
    /**
     * Wrapper types: these are null when not set, so unboxing them into long or int throws
     * NullPointerException.
     */
    private Long shop;
    private Long shopId;
    private Integer shopType;
    private Long staffId;
    /**
     * These counts default to 0, so a missing count cannot be told apart from a real zero.
     */
    private int numVisit;
    private int numTransToday;
    private int numTransMonth;
    private int numPerchase;
    private int numSaleCare;
    private int stockNumImp;
    private int stockNumExp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getShopCode() {
        return shopCode;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getTel() {
        return tel;
    }

    public String getIsdn() {
        return isdn;
    }

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public int getActive() {
        return active;
    }

    public String getLastActive() {
        return lastActive;
    }

    public String getStaffOwnerCode() {
        return staffOwnerCode;
    }

    public String getSimTK() {
        return simTK;
    }

    public String getStatusSim() {
        return statusSim;
    }

    public String getAccountEmoney() {
        return accountEmoney;
    }

    public String getAccountEmoneyStatus() {
        return accountEmoneyStatus;
    }

    public String getNumCommis() {
        return numCommis;
    }

    public Long getShop() {
        return shop;
    }

    public Long getShopId() {
        return shopId;
    }

    public Integer getShopType() {
        return shopType;
    }

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public int getNumVisit() {
        return numVisit;
    }

    /**
     * numVisit is one of the few counts with a setter, so it can be changed after the record is
     * read.
     */
    public void setNumVisit(int numVisit) {
        this.numVisit = numVisit;
    }

    public int getNumTransToday() {
        return numTransToday;
    }

    public int getNumTransMonth() {
        return numTransMonth;
    }

    public int getNumPerchase() {
        return numPerchase;
    }

    public int getNumSaleCare() {
        return numSaleCare;
    }

    public int getStockNumImp() {
        return stockNumImp;
    }

    public int getStockNumExp() {
        return stockNumExp;
    }
}
