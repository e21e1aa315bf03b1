/*
 * Holds one BTS record as eight text fields, each with a plain getter and setter that store or
 * return the value unchanged; no value is parsed, checked or defaulted, so every field is null
 * until set.
 */
package com.alnerix.mStation.ws;

public class BtsExt {
    /**
     * No date format is enforced here; whatever string the setter receives is kept.
     */
    private String syncTime;//chuoi ngay gio dong bo gan nhat
    private String btsCode;//ma BTS
    private String competitor;//ma Competitor
    private String monopoly;//ma Monopoly
    private String numNotTrans;//so POS khong co GD
    private String numOfPOS;//so POS
    private String numPOSTrans;//so POS co GD
    private String population;//dan so

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getBtsCode() {
        return btsCode;
    }

    public void setBtsCode(String btsCode) {
        this.btsCode = btsCode;
    }

    public String getCompetitor() {
        return competitor;
    }

    public void setCompetitor(String competitor) {
        this.competitor = competitor;
    }

    public String getMonopoly() {
        return monopoly;
    }

    public void setMonopoly(String monopoly) {
        this.monopoly = monopoly;
    }

    public String getNumNotTrans() {
        return numNotTrans;
    }

    public void setNumNotTrans(String numNotTrans) {
        this.numNotTrans = numNotTrans;
    }

    public String getNumOfPOS() {
        return numOfPOS;
    }

    public void setNumOfPOS(String numOfPOS) {
        this.numOfPOS = numOfPOS;
    }

    public String getNumPOSTrans() {
        return numPOSTrans;
    }

    public void setNumPOSTrans(String numPOSTrans) {
        this.numPOSTrans = numPOSTrans;
    }

    public String getPopulation() {
        return population;
    }

    public void setPopulation(String population) {
        this.population = population;
    }
}
