/*
 * Holds the signed-in staff member's details: where they work (province, district, and shop name,
 * code, id and type), who they are (staff code and id, name, tel) and the session token.
 * SaveBugLog reads the token from the first row that ProfileDB returns and uses it to tag each bug
 * log.
 */
package com.alnerix.mStation.database;

/**
 * The signed-in staff member, kept in ProfileDB (one row).
 */
public class Profile {

    /**
     * id has a setter but no getter, so nothing outside this class can read it back.
     */
    private int id;
    private String district;
    private String name;
    private String province;
    private String shop;
    private String shopCode;
    private String shopId;
    private String shopType;
    private String staffCode;
    private String staffId;
    private String tel;
    /**
     * SaveBugLog copies this token into each TransLog row; when no profile is stored, it uses an
     * empty string instead.
     */
    private String token;

    public void setId(int id) {
        this.id = id;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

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

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
