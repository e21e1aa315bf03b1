package com.alnerix.mStation.ws;

/**
 * Commission row with the same four fields as RpDailyRevenue. The two are separate types, so one
 * cannot be passed where the other is expected.
 */
public class Commission {

    protected String amount;
    /**
     * Boxed Long that may be null; unboxing a null to long throws NullPointerException. amount, by
     * contrast, is a String and is never parsed here.
     */
    protected Long quantity;
    protected String saleTransDate;
    protected String stockModelName;

    /**
     * Gets the value of the quantity property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     *
     */
    public Long getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     *
     */
    public void setQuantity(Long value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the saleTransDate property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSaleTransDate() {
        return saleTransDate;
    }

    /**
     * Sets the value of the saleTransDate property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSaleTransDate(String value) {
        this.saleTransDate = value;
    }

    /**
     * Gets the value of the stockModelName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStockModelName() {
        return stockModelName;
    }

    /**
     * Sets the value of the stockModelName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStockModelName(String value) {
        this.stockModelName = value;
    }

    /**
     * Gets the value of the amount property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Sets the value of the amount property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAmount(String value) {
        this.amount = value;
    }

}
