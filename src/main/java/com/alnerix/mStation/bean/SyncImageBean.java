/*
 * Mutable text holder of one image sync row, filled through setters.
 */
package com.alnerix.mStation.bean;

/**
 * One stored image in the image sync list: whose point it is, its image type, its sync status
 * ("1" in progress, "2" done, "3" refused, "4" image file missing, other system error) and the
 * Uri text of the picture file.
 */
public class SyncImageBean {
    private String staffCode;
    private String imageType;
    /**
     * status is a String, so the codes are kept as text, and nothing here rejects a value outside
     * the listed ones.
     */
    private String status;
    /**
     * urlImage holds the Uri as text, so it must be parsed back into a Uri before the picture file
     * can be opened.
     */
    private String urlImage;

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
