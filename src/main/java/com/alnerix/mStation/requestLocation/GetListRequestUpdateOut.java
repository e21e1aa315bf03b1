/*
 * Carries one location-change request as text fields: who asked and their number, which sale
 * point, the current and the proposed coordinates, the status and a reason. Every field is a
 * String, coordinates included, so they are shown as given; RequestRowAdapter prints each pair as
 * "x, y".
 */
package com.alnerix.mStation.requestLocation;

/**
 * One location-change request of a sale point or an agent (reply tag "requestList" of
 * getListRequestUpdateLocation). x = latitude, y = longitude; status "0" waiting, "1" approved,
 * "2" rejected.
 */
public class GetListRequestUpdateOut {

    private String requestId;
    private String type;
    private String status;
    /**
     * Offered through RequestListAdapter's reason button, which is visible only when status equals
     * Constant.CONFIRM_ID.REJECT.
     */
    private String reason;
    private String requestUser;
    private String isdn;
    private String salePointId;
    private String salePointCode;
    private String salePointName;
    private String currentX;
    private String currentY;
    private String newX;
    private String newY;

    public GetListRequestUpdateOut() {
    }

    public String getRequestId() {
        return requestId;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getIsdn() {
        return isdn;
    }

    public String getSalePointId() {
        return salePointId;
    }

    public String getSalePointCode() {
        return salePointCode;
    }

    public String getSalePointName() {
        return salePointName;
    }

    public String getCurrentX() {
        return currentX;
    }

    public String getCurrentY() {
        return currentY;
    }

    public String getNewX() {
        return newX;
    }

    public String getNewY() {
        return newY;
    }
}
