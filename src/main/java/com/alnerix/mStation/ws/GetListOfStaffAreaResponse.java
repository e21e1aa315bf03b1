/*
 * Wraps the area staff list, which is created empty with the object, so getStaff always returns a
 * list, empty when no staff element was read.
 */
package com.alnerix.mStation.ws;


import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of getListOfStaffArea: the staff of the user's area, one staff element each.
 */
public class GetListOfStaffAreaResponse {

    protected List<Staff> staff = new ArrayList<Staff>();

    public GetListOfStaffAreaResponse() {
    }

    public List<Staff> getStaff() {
        return staff;
    }
}
