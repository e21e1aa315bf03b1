/*
 * Mutable holder of one sync row, filled through setters.
 */
package com.alnerix.mStation.bean;

/**
 * One row of a data sync list: title (a province), the status text, the status icon's drawable
 * id (null hides the icon) and the number of records received.
 */
public class SyncDataBean {
    private String title;
    private String status;
    /**
     * imageCode is an Integer so that it can be null, which hides the icon. setImageCode takes an
     * int, so once a value is set the setter can never put it back to null.
     */
    private Integer imageCode;
    private String total;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getImageCode() {
        return imageCode;
    }

    public void setImageCode(int imageCode) {
        this.imageCode = imageCode;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
