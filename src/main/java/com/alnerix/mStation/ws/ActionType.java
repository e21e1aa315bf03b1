/*
 * Holds one action as read-only values: only getters are public, and actionId is 0 until the field
 * is set.
 */
package com.alnerix.mStation.ws;

/**
 * One action element of getListOfAction / getListOfActionAgent: the id sent back as actionId and
 * the name shown in the pick list.
 */
public class ActionType {

    protected int actionId;
    protected String actionName;

    public ActionType() {
    }

    public int getActionId() {
        return actionId;
    }

    public String getActionName() {
        return actionName;
    }
}
