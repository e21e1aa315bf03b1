/*
 * Holds one province's value for each of the twelve months as doubles, each read through its own
 * getter. Nothing in the class sets them, so a month that is not filled from outside stays at 0.0
 * after the no-argument constructor.
 */
package com.alnerix.mStation.ranking.Object;

/**
 * One lstProvinceRanking element of getProvinceRankingDetail: a province's value for each month of
 * the year. "feburary" is spelled as the reply names it.
 */
public class ProvinceRankingObj {
    private double january;
    /**
     * Callers read February through getFeburary, so renaming this field or its getter means
     * changing every caller with it.
     */
    private double feburary;
    private double march;
    private double april;
    private double may;
    private double june;
    private double july;
    private double august;
    private double september;
    private double october;
    private double november;
    private double december;

    public ProvinceRankingObj() {
    }

    public double getJanuary() {
        return january;
    }

    public double getFeburary() {
        return feburary;
    }

    public double getMarch() {
        return march;
    }

    public double getApril() {
        return april;
    }

    public double getMay() {
        return may;
    }

    public double getJune() {
        return june;
    }

    public double getJuly() {
        return july;
    }

    public double getAugust() {
        return august;
    }

    public double getSeptember() {
        return september;
    }

    public double getOctober() {
        return october;
    }

    public double getNovember() {
        return november;
    }

    public double getDecember() {
        return december;
    }
}
