package com.alnerix.mStation.UpdateInformation.Model;

/**
 * An image object type from getListOfAgentCompetitor (listObjType, listObjTypeCheck), with the
 * tick flag the list toggles.
 */
public class ListObjTypeItems {
    private String objCode;
    private String objName;
    private boolean isCheck;

    public ListObjTypeItems() {
    }

    public String getObjCode() {
        return objCode;
    }

    public String getObjName() {
        return objName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
