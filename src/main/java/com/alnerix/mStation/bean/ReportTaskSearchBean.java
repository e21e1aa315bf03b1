/*
 * Immutable holder of a task-report search: the constructor sets all seven values and only getters
 * follow, so a new search needs a new object.
 */
package com.alnerix.mStation.bean;

/**
 * Search condition kept in SharedData for the task report. memberId and modelId are "" when not
 * picked; dates are dd/MM/yyyy.
 */
public class ReportTaskSearchBean {
    private String username;
    private String token;
    private String staffId;
    private String memberId;
    private String modelId;
    private String fromDate;
    private String toDate;

    /**
     * No argument is checked. The parameters are in the same order as the fields, and since every
     * one is a String, passing memberId and modelId, or fromDate and toDate, in the wrong order
     * compiles silently and is stored as given.
     */
    public ReportTaskSearchBean(String username, String token, String staffId, String memberId, String modelId, String fromDate, String toDate) {
        this.username = username;
        this.token = token;
        this.staffId = staffId;
        this.memberId = memberId;
        this.modelId = modelId;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getModelId() {
        return modelId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
