/*
 * Describes one picture entry in text fields; the id, upload time, type and order number have
 * setters, while the position (x, y) is read-only.
 */
package com.alnerix.mStation.ws;

/**
 * One image element of getListImageLocation: its id, when and where (x = latitude, y = longitude)
 * it was taken, its type, and the order number the image list shows.
 */
public class Image {

    protected String imageId;
    protected String timeUpload;
    protected String imgType;
    /**
     * x and y are text, so a caller must parse them into numbers before using them as coordinates.
     */
    protected String x;
    protected String y;
    /**
     * The order number is also text and has a setter, so it can be set after the list is read.
     */
    protected String no;

    public Image() {
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getTimeUpload() {
        return timeUpload;
    }

    public void setTimeUpload(String timeUpload) {
        this.timeUpload = timeUpload;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }
}
