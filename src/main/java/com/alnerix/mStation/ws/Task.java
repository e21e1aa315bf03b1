/*
 * Holds one sales task as read-only values: when it was set and when it ends, the model it covers,
 * who received it, and the progress made against the target. The class has no setters or
 * constructor arguments, so nothing in it writes the fields.
 */
package com.alnerix.mStation.ws;

/**
 * A sales task (target) of a staff member, as the gateway gives it (<task> items); dates are dd/MM/yyyy.
 */
public class Task {

    private String createdDate;
    private String endDate;
    private Long progress;
    private Long target;
    private String modelName;
    private String receiverName;

    public String getCreatedDate() {
        return createdDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Long getProgress() {
        return progress;
    }

    public Long getTarget() {
        return target;
    }

    public String getModelName() {
        return modelName;
    }

    public String getReceiverName() {
        return receiverName;
    }
}
