/*
 * Carries one queued image record: who took it (username, staffCode), which sale point it belongs
 * to, where the picture file is (urlImage), what object it shows (objType, objectName) and where
 * it was taken (latitude, longitude). The coordinates stay as strings, so any parsing is left to
 * whoever reads them.
 */
package com.alnerix.mStation.database;

/**
 * An image still to upload, kept in ImageUploadDB until SynchronizeImage sends it.
 */
public class ImageUpload {

    /**
     * id is the only int field and reads 0 until set; every other field reads null until set.
     */
    private int id;
    private String username;
    private String salePointId;
    private String urlImage;
    private String objType;
    private String objectName;
    private String latitude;
    private String longitude;
    private String staffCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSalePointId() {
        return salePointId;
    }

    public void setSalePointId(String salePointId) {
        this.salePointId = salePointId;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }
}
