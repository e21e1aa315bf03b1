/*
 * Mutable holder of one report row; each value is a String that is set and read back as is.
 */
package com.alnerix.mStation.bean;

/**
 * One row of the stock-per-sale-point report: sale point, serial type, total, sold, remain and
 * percentage, all as text.
 */
public class ReportStockSalePointBean {
    /**
     * The fields follow the column order of the row described above, starting with the sale point
     * in staff and the serial type in product.
     */
    private String staff;
    private String product;
    private String total;
    private String sole;
    private String remain;
    /**
     * percentage is stored as given, not derived from total and remain, so the three can disagree
     * if the caller sets them inconsistently.
     */
    private String percentage;

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getSole() {
        return sole;
    }

    public void setSole(String sole) {
        this.sole = sole;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
