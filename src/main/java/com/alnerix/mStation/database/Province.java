package com.alnerix.mStation.database;

/**
 * A province (branch) of the staff member's area, kept in ProvinceDB.
 */
public class Province {

    private String province_code;
    private String province_name;

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }
}
