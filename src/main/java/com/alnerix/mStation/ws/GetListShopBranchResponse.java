/*
 * Wraps the shop list used by both the branch and the showroom calls; the list is created empty up
 * front, so getShop is never null.
 */
package com.alnerix.mStation.ws;

import com.alnerix.mStation.bean.Shop;


import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of getListShopBranch / getListShopShowRoom: one shop element per shop.
 */
public class GetListShopBranchResponse {

    protected List<Shop> shop = new ArrayList<Shop>();

    public GetListShopBranchResponse() {
    }

    public List<Shop> getShop() {
        return shop;
    }
}
