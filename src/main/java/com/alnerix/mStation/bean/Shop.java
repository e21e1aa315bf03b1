/*
 * Read-only holder of a shop id, code and name; no setter exists, and the default constructor
 * leaves all three null.
 */
package com.alnerix.mStation.bean;

/**
 * One shop (branch or showroom) of a getListShopBranch / getListShopShowRoom reply.
 */
public class Shop {
    private String shopId;
    private String shopCode;
    private String name;

    public Shop() {
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public String getName() {
        return name;
    }
}
