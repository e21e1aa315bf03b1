/*
 * Holds one objCode string, null until setObjCode is called.
 */
package com.alnerix.mStation.UpdateInformation.Model;

public class ListObjTypeItemsCheck {
    private String objCode;

    public ListObjTypeItemsCheck(){

    }

    public String getObjCode() {
        return objCode;
    }

    public void setObjCode(String objCode) {
        this.objCode = objCode;
    }
}
