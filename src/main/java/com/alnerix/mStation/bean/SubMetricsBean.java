/*
 * Read-only holder with getters only; the three figures are strings, so no arithmetic is done here
 * and unset values are null.
 */
package com.alnerix.mStation.bean;

/**
 * One row of subscriber metrics: a category and its 2G, 3G and 4G figures as text.
 */
public class SubMetricsBean {
    private String categories;
    private String twoG;
    private String threeG;
    private String fourG;

    public String getCategories() {
        return categories;
    }

    public String getTwoG() {
        return twoG;
    }

    public String getThreeG() {
        return threeG;
    }

    public String getFourG() {
        return fourG;
    }
}
