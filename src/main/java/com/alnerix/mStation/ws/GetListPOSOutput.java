package com.alnerix.mStation.ws;

import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sale points with their visit and transaction counts (<return>).
 */
public class GetListPOSOutput {

    @ElementList(inline = true, required = false, entry = "staff")
    private List<Staff> staff;

    public List<Staff> getStaff() {
        if (staff == null) {
            staff = new ArrayList<Staff>();
        }
        return staff;
    }
}
