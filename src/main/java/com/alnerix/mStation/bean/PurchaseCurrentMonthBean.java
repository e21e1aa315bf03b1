/*
 * Mutable text holder for one purchase row, filled through setters.
 */
package com.alnerix.mStation.bean;

/**
 * One purchase of the current month shown in the sale point detail: order number, model,
 * quantity, amount and date. The amount is text that PosDetail adds up with parseDouble.
 */
public class PurchaseCurrentMonthBean {
    private String stt;
    private String model;
    private String quantity;
    /**
     * amount stays a String here and only becomes a number in the caller. Text that
     * Double.parseDouble rejects, such as 1,500 with a thousands comma, would throw
     * NumberFormatException there.
     */
    private String amount;
    private String date;

    public String getStt() {
        return stt;
    }

    public void setStt(String stt) {
        this.stt = stt;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
