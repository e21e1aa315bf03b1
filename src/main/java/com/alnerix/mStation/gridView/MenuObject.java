package com.alnerix.mStation.gridView;

/**
 * One tile of the dashboard grid: its function code, label, icon glyph and colour.
 */
public class MenuObject {

    private int code;
    private String label;
    private String imgCode;
    private int color;

    public MenuObject() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImgCode() {
        return imgCode;
    }

    public void setImgCode(String imgCode) {
        this.imgCode = imgCode;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
