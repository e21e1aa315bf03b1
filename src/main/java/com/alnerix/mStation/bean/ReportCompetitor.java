/*
 * Read-only holder with getters only; quantity is a primitive long, so a missing count reads as 0.
 */
package com.alnerix.mStation.bean;

/**
 * One slice of the competitor report (<reportCompetitor>): the competitor's name, its number of
 * agents and its code, which picks the slice colour.
 */
public class ReportCompetitor {
    private String competitorAgent;
    private long quantity;
    /**
     * code is plain text; only the caller turns it into a colour.
     */
    private String code;

    public ReportCompetitor() {
    }

    public String getCompetitorAgent() {
        return competitorAgent;
    }

    public long getQuantity() {
        return quantity;
    }

    public String getCode() {
        return code;
    }
}
