package com.alnerix.mStation.ws;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * One sale point's details (getSalePointDetail's <return>): the sale point, its station,
 * its transaction counts and the subscriber totals.
 */
public class GetPOSDetailOutput {

    @Element(required = false)
    private Staff staff;
    @Element(required = false)
    private String stationCode;
    @Element(required = false)
    private int numTransToday;
    @Element(required = false)
    private int numTransMonth;
    @Element(required = false)
    private int numTotal;
    @ElementList(inline = true, required = false, entry = "total")
    private List<Total> total;

    public Staff getStaff() {
        return staff;
    }

    public String getStationCode() {
        return stationCode;
    }

    public int getNumTransToday() {
        return numTransToday;
    }

    public int getNumTransMonth() {
        return numTransMonth;
    }

    public int getNumTotal() {
        return numTotal;
    }

    public List<Total> getTotal() {
        if (total == null) {
            total = new ArrayList<Total>();
        }
        return total;
    }
}
