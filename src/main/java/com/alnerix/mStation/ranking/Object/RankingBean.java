/*
 * Holds one province's ranking figures as plain strings: a province code plus the subN,
 * subNMinus1, subYearN and subYearNMinus1 values. Each is set and read through its own getter and
 * setter with no conversion or checks. RankingObj carries the same four figures as doubles,
 * alongside comparison and metadata fields.
 */
package com.alnerix.mStation.ranking.Object;

public class RankingBean {
    private String provinceCode;
    private String subN;
    private String subNMinus1;
    private String subYearN;
    private String subYearNMinus1;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getSubN() {
        return subN;
    }

    public void setSubN(String subN) {
        this.subN = subN;
    }

    public String getSubNMinus1() {
        return subNMinus1;
    }

    public void setSubNMinus1(String subNMinus1) {
        this.subNMinus1 = subNMinus1;
    }

    public String getSubYearN() {
        return subYearN;
    }

    public void setSubYearN(String subYearN) {
        this.subYearN = subYearN;
    }

    public String getSubYearNMinus1() {
        return subYearNMinus1;
    }

    public void setSubYearNMinus1(String subYearNMinus1) {
        this.subYearNMinus1 = subYearNMinus1;
    }
}
