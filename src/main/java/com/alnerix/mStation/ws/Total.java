/*
 * Holds eight int counters as a plain mutable bean, where each getter and setter reads or writes
 * exactly one field. There are no checks and no logic between fields, so nothing is derived from
 * another value, and callers must fill every field they need themselves.
 */
package com.alnerix.mStation.ws;

public class Total {
    /**
     * These are primitive int fields, so they start at 0; a counter that was never set reads as 0
     * and cannot be told apart from a real zero.
     */
    private int activeMonth;
    private int activeToday;
    private int lastActiveMonth;
    private int lastActiveToday;
    private int lastRefillMonth;
    private int lastRefillToday;
    private int refillMonth;
    private int refillToday;


    public int getActiveMonth() {
        return activeMonth;
    }

    /**
     * Stores any int exactly as given, negative values included, with no range check.
     */
    public void setActiveMonth(int activeMonth) {
        this.activeMonth = activeMonth;
    }

    public int getActiveToday() {
        return activeToday;
    }

    public void setActiveToday(int activeToday) {
        this.activeToday = activeToday;
    }

    public int getLastActiveMonth() {
        return lastActiveMonth;
    }

    public void setLastActiveMonth(int lastActiveMonth) {
        this.lastActiveMonth = lastActiveMonth;
    }

    public int getLastActiveToday() {
        return lastActiveToday;
    }

    public void setLastActiveToday(int lastActiveToday) {
        this.lastActiveToday = lastActiveToday;
    }

    public int getLastRefillMonth() {
        return lastRefillMonth;
    }

    public void setLastRefillMonth(int lastRefillMonth) {
        this.lastRefillMonth = lastRefillMonth;
    }

    public int getLastRefillToday() {
        return lastRefillToday;
    }

    public void setLastRefillToday(int lastRefillToday) {
        this.lastRefillToday = lastRefillToday;
    }

    public int getRefillMonth() {
        return refillMonth;
    }

    public void setRefillMonth(int refillMonth) {
        this.refillMonth = refillMonth;
    }

    public int getRefillToday() {
        return refillToday;
    }

    public void setRefillToday(int refillToday) {
        this.refillToday = refillToday;
    }
}
