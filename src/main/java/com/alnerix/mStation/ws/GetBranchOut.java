/*
 * Response carrying one Area, unlike GetListAreaOutput, which keeps a list.
 */
package com.alnerix.mStation.ws;

public class GetBranchOut extends GeneralWSRepose {

    private Area lstArea;

    public Area getLstArea() {
        return lstArea;
    }

    public void setLstArea(Area lstArea) {
        this.lstArea = lstArea;
    }

}
