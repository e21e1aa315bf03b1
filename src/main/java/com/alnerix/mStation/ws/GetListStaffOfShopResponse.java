/*
 * Wraps one list that serves both staff and sale point results, created empty with the object so
 * getStaff never returns null.
 */
package com.alnerix.mStation.ws;


import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of getListStaffOfShop / getListSalePointOfStaff: one staff element per
 * staff member or sale point.
 */
public class GetListStaffOfShopResponse {

    protected List<Staff> staff = new ArrayList<Staff>();

    public GetListStaffOfShopResponse() {
    }

    public List<Staff> getStaff() {
        return staff;
    }
}
