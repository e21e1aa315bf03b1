/*
 * Holds a type id and a total that are read back through getters; only name can be changed
 * afterwards.
 */
package com.alnerix.mStation.bean;

/**
 * One row of the "have signboard" report (<sbReportKind>): a kind of signboard and how many there
 * are. The name is not in the reply; the report sets it from the signboard types.
 */
public class ReportKindOfSignboard {
    private long signBoardTypeId;
    /**
     * total is a Long and may be null, while signBoardTypeId is a primitive long that defaults to
     * 0.
     */
    private Long total;
    private String name;

    public ReportKindOfSignboard() {
    }

    public long getSignBoardTypeId() {
        return signBoardTypeId;
    }

    public Long getTotal() {
        return total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
