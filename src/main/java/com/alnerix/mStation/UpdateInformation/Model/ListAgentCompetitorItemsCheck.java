/*
 * Holds the single string COMPETITOR_TYPE_ID, which stays null until its setter is called.
 */
package com.alnerix.mStation.UpdateInformation.Model;

public class ListAgentCompetitorItemsCheck {
    private String COMPETITOR_TYPE_ID;

    public ListAgentCompetitorItemsCheck(){}

    public String getCOMPETITOR_TYPE_ID() {
        return COMPETITOR_TYPE_ID;
    }

    public void setCOMPETITOR_TYPE_ID(String COMPETITOR_TYPE_ID) {
        this.COMPETITOR_TYPE_ID = COMPETITOR_TYPE_ID;
    }
}
