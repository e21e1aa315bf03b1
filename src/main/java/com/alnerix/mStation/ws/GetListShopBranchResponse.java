package com.alnerix.mStation.ws;

import com.alnerix.mStation.bean.Shop;

import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of getListShopBranch / getListShopShowRoom: one shop element per shop.
 */
public class GetListShopBranchResponse {

    @ElementList(inline = true, required = false, entry = "shop")
    protected List<Shop> shop = new ArrayList<Shop>();

    public GetListShopBranchResponse() {
    }

    public List<Shop> getShop() {
        return shop;
    }
}
