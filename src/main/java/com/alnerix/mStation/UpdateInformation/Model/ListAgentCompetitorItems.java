package com.alnerix.mStation.UpdateInformation.Model;

/**
 * A competitor type from getListOfAgentCompetitor (listAgentCompetitor, listAgentCompetitorCheck),
 * with the tick flag the list toggles.
 */
public class ListAgentCompetitorItems {
    private String COMPETITOR_TYPE_ID;
    private String COMPETITOR_TYPE_NAME;
    private boolean isCheck;

    public ListAgentCompetitorItems() {
    }

    public String getCOMPETITOR_TYPE_ID() {
        return COMPETITOR_TYPE_ID;
    }

    public String getCOMPETITOR_TYPE_NAME() {
        return COMPETITOR_TYPE_NAME;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
