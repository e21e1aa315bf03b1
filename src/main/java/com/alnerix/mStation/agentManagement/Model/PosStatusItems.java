/*
 * Holds one selectable POS status entry: a status text fixed at construction, plus a check flag
 * that starts false and changes only through its setter.
 */
package com.alnerix.mStation.agentManagement.Model;

public class PosStatusItems {
    private String PosStatus;
    private boolean isCheck;

    public String getPosStatus() {
        return PosStatus;
    }

    public void setPosStatus(String posStatus) {
        PosStatus = posStatus;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public PosStatusItems(String posStatus) {
        PosStatus = posStatus;
    }
}
