/*
 * Carries one visit as five read-only strings, with the position kept as text, so callers parse x
 * and y themselves. The fields are protected and have no setters, so only subclasses, code in this
 * package or reflection can fill them.
 */
package com.alnerix.mStation.ws;

/**
 * One visit element: the sale point visited, what was done, when, and where (x = latitude,
 * y = longitude, as text).
 */
public class Visit {

    protected String posName;
    protected String content;
    protected String arrivalTime;
    protected String x;
    protected String y;

    public Visit() {
    }

    public String getPosName() {
        return posName;
    }

    public String getContent() {
        return content;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }
}
