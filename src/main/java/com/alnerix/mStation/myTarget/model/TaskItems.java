/*
 * A serializable record of one task with eleven String fields, each behind a plain getter and
 * setter that stores whatever it is given, null included. MyTargetAdapter copies name,
 * isdnChannel, goodType, createDate, quanlity, warningLevel and description into a row, and it
 * sends channelCode to the click listener. That adapter does not read staffId, level or status.
 */
package com.alnerix.mStation.myTarget.model;

import java.io.Serializable;

public class TaskItems implements Serializable{

    private String name;
    private String isdnChannel;
    private String staffId;
    private String warningLevel;
    /**
     * Passed as the id argument of OnItemClickListener.onItemClick when a row's update link is
     * tapped.
     */
    private String channelCode;
    private String level;
    private String quanlity;
    /**
     * This per-task value does not drive the adapter's link visibility, which comes from the
     * status given to SetData.
     */
    private String status;
    private String description;
    private String goodType;
    private String createDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsdnChannel() {
        return isdnChannel;
    }

    public void setIsdnChannel(String isdnChannel) {
        this.isdnChannel = isdnChannel;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getWarningLevel() {
        return warningLevel;
    }

    public void setWarningLevel(String warningLevel) {
        this.warningLevel = warningLevel;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getQuanlity() {
        return quanlity;
    }

    public void setQuanlity(String quanlity) {
        this.quanlity = quanlity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGoodType() {
        return goodType;
    }

    public void setGoodType(String goodType) {
        this.goodType = goodType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
