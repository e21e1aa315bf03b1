/*
 * Wraps a sale point list; the getter swaps a null list for an empty one on first access and then
 * keeps returning it.
 */
package com.alnerix.mStation.ws;


import java.util.ArrayList;
import java.util.List;

/**
 * A list of sale points with their visit and transaction counts (<return>).
 */
public class GetListPOSOutput {

    private List<Staff> staff;

    public List<Staff> getStaff() {
        if (staff == null) {
            staff = new ArrayList<Staff>();
        }
        return staff;
    }
}
