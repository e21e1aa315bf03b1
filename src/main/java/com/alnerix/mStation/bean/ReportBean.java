/*
 * Holds one report row as six string columns: a point-of-sale name, a station, and the values tul,
 * ntcd, ntcm and tpcm. It has only getters and setters.
 */
package com.alnerix.mStation.bean;

public class ReportBean {
    private String pos_name;
    private String station;
    private String tul;
    private String ntcd;
    private String ntcm;
    /**
     * Every column is a String, so a caller must parse any numeric value itself. An unset column
     * is null.
     */
    private String tpcm;

    public String getPos_name() {
        return pos_name;
    }

    public void setPos_name(String pos_name) {
        this.pos_name = pos_name;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getTul() {
        return tul;
    }

    public void setTul(String tul) {
        this.tul = tul;
    }

    public String getNtcd() {
        return ntcd;
    }

    public void setNtcd(String ntcd) {
        this.ntcd = ntcd;
    }

    public String getNtcm() {
        return ntcm;
    }

    public void setNtcm(String ntcm) {
        this.ntcm = ntcm;
    }

    public String getTpcm() {
        return tpcm;
    }

    public void setTpcm(String tpcm) {
        this.tpcm = tpcm;
    }


}
