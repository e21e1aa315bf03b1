/*
 * Pairs an action id with the row index captured when the row was bound, so one ClickedResponse
 * callback can tell every button of every row apart.
 */
package com.alnerix.mStation.requestLocation.adapter;

/**
 * One tap on a request row's action: which action (Constant.REQUEST_ACTION_ID: MAPS, REJECT,
 * APPROVE, REASON) on which row of the adapter's list.
 */
public class ClickedBo {

    private String actionId;
    private int position;

    public ClickedBo(String actionId, int position) {
        this.actionId = actionId;
        this.position = position;
    }

    public String getActionId() {
        return actionId;
    }

    public int getPosition() {
        return position;
    }
}
