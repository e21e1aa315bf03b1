/*
 * Carries one ranking row returned by the getRanking call. BasicConsumption fills a list of these
 * through parseXMLToListObject and keeps the list in SharedData, and VtcListAdapter draws each one
 * as a table row. The numeric figures are doubles that the adapter rounds for display. createDate
 * is a text timestamp that BasicConsumption parses with the pattern yyyy-MM-dd HH:mm:ss.S for the
 * last-update label.
 */
package com.alnerix.mStation.ranking.Object;

public class RankingObj {
    private String provinceCode;
    private String type;
    private String filterType;
    private double subN;
    private double subNMinus1;
    private double cpSubN;
    private double subYearN;
    private double subYearNMinus1;
    private double cpYearN;
    /**
     * Only the first row's value is read, to build the last-update label; text that does not match
     * yyyy-MM-dd HH:mm:ss.S makes that parse throw.
     */
    private String createDate;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public double getSubN() {
        return subN;
    }

    public void setSubN(double subN) {
        this.subN = subN;
    }

    public double getSubNMinus1() {
        return subNMinus1;
    }

    public void setSubNMinus1(double subNMinus1) {
        this.subNMinus1 = subNMinus1;
    }

    public double getCpSubN() {
        return cpSubN;
    }

    public void setCpSubN(double cpSubN) {
        this.cpSubN = cpSubN;
    }

    public double getSubYearN() {
        return subYearN;
    }

    public void setSubYearN(double subYearN) {
        this.subYearN = subYearN;
    }

    public double getSubYearNMinus1() {
        return subYearNMinus1;
    }

    public void setSubYearNMinus1(double subYearNMinus1) {
        this.subYearNMinus1 = subYearNMinus1;
    }

    public double getCpYearN() {
        return cpYearN;
    }

    public void setCpYearN(double cpYearN) {
        this.cpYearN = cpYearN;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
