package com.alnerix.mStation.subActivities;

/**
 * One kind of signboard of a wsGetListSignBoardType reply (<sbType>): its id, name and the short
 * name written on its map markers. The String constructor makes the hint row shown first in a
 * list of kinds; its id stays null.
 */
public class SignboardType {
    private Long signBoardTypeId;
    private String signBoardName;
    private String shortCut;

    public SignboardType() {
    }

    public SignboardType(String signBoardName) {
        this.signBoardName = signBoardName;
    }

    public Long getSignBoardTypeId() {
        return signBoardTypeId;
    }

    public String getSignBoardName() {
        return signBoardName;
    }

    public String getShortCut() {
        return shortCut;
    }
}
