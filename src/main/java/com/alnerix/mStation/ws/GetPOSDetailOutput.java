/*
 * Bundles one sale point's details as read-only values; the counts are ints that read 0 when never
 * set, while staff and stationCode stay null.
 */
package com.alnerix.mStation.ws;


import java.util.ArrayList;
import java.util.List;

/**
 * One sale point's details (getSalePointDetail's <return>): the sale point, its station,
 * its transaction counts and the subscriber totals.
 */
public class GetPOSDetailOutput {

    private Staff staff;
    private String stationCode;
    private int numTransToday;
    private int numTransMonth;
    private int numTotal;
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

    /**
     * Creates the list lazily, so it is never null and repeated calls share one list.
     */
    public List<Total> getTotal() {
        if (total == null) {
            total = new ArrayList<Total>();
        }
        return total;
    }
}
