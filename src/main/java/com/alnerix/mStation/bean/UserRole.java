/*
 * Holds four role settings as strings: station management, sale point management, sale point
 * report and check cell. The class sets no meaning on the values, so the caller decides which
 * string grants access.
 */
package com.alnerix.mStation.bean;

public class UserRole {
    public String getStationManagement() {
        return stationManagement;
    }

    public void setStationManagement(String stationManagement) {
        this.stationManagement = stationManagement;
    }

    public String getSalePointManagement() {
        return salePointManagement;
    }

    public void setSalePointManagement(String salePointManagement) {
        this.salePointManagement = salePointManagement;
    }

    public String getSalePointReport() {
        return salePointReport;
    }

    public void setSalePointReport(String salePointReport) {
        this.salePointReport = salePointReport;
    }

    public String getCheckCell() {
        return checkCell;
    }

    public void setCheckCell(String checkCell) {
        this.checkCell = checkCell;
    }
    /**
     * These fields are declared after their accessors and are null until set. A caller testing
     * access must handle null as well as its chosen values.
     */
    private String stationManagement;
    private String salePointManagement;
    private String salePointReport;
    private String checkCell;
}
