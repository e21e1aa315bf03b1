package com.alnerix.mStation.ws;

/**
 * Station detail result. Every metric, including counts and changes, is a String copied in by its
 * setter with no parsing, rounding or unit handling, so its format is whatever the caller
 * supplied.
 */
public class GetStationDetailOutput
        extends GeneralWsOutput {

    /**
     * Each avgDay and sumDay value for 2G, 3G and 4G has a matching Change field. The pairs are
     * set separately, and no Change value is computed here: setting sumDay3G to "120" leaves
     * sumDay3GChange as it was.
     */
    protected String avgDay2G;
    protected String avgDay2GChange;
    protected String avgDay3G;
    protected String avgDay3GChange;
    protected String avgDay4G;
    protected String avgDay4GChange;
    /**
     * btsCode, competitor, monopoly and population also appear on BtsExt as Strings. Copying
     * between the two types is field by field with no conversion.
     */
    protected String btsCode;
    protected String competitor;
    protected String monopoly;
    /**
     * numNotTrans is not derived. With numOfPOS set to "10" and numPOSTrans to "7", numNotTrans
     * keeps whatever was last set (null if never set), not "3".
     */
    protected String numNotTrans;
    protected String numOfPOS;
    protected String numPOSTrans;
    protected String population;
    protected String sumDay2G;
    protected String sumDay2GChange;
    protected String sumDay3G;
    protected String sumDay3GChange;
    protected String sumDay4G;
    protected String sumDay4GChange;
    /**
     * Nested object, null until setTotalSubsRegister runs. The reference is stored as given, so
     * later changes to that object show through this getter.
     */
    protected TotalSubsRegister totalSubsRegister;

    /**
     * @return the numOfPOS
     */
    public String getNumOfPOS() {
        // The POS count accessors sit ahead of the others. Method order has no effect on which
        // getter and setter form a property.
        return numOfPOS;
    }

    /**
     * @param numOfPOS the numOfPOS to set
     */
    public void setNumOfPOS(String numOfPOS) {
        this.numOfPOS = numOfPOS;
    }

    /**
     * @return the numPOSTrans
     */
    public String getNumPOSTrans() {
        return numPOSTrans;
    }

    /**
     * @param numPOSTrans the numPOSTrans to set
     */
    public void setNumPOSTrans(String numPOSTrans) {
        this.numPOSTrans = numPOSTrans;
    }

    /**
     * @return the numNotTrans
     */
    public String getNumNotTrans() {
        return numNotTrans;
    }

    /**
     * @param numNotTrans the numNotTrans to set
     */
    public void setNumNotTrans(String numNotTrans) {
        this.numNotTrans = numNotTrans;
    }

    /**
     * Gets the value of the avgDay2G property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAvgDay2G() {
        return avgDay2G;
    }

    /**
     * Sets the value of the avgDay2G property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAvgDay2G(String value) {
        this.avgDay2G = value;
    }

    /**
     * Gets the value of the avgDay2GChange property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAvgDay2GChange() {
        return avgDay2GChange;
    }

    /**
     * Sets the value of the avgDay2GChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAvgDay2GChange(String value) {
        this.avgDay2GChange = value;
    }

    /**
     * Gets the value of the avgDay3G property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAvgDay3G() {
        return avgDay3G;
    }

    /**
     * Sets the value of the avgDay3G property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAvgDay3G(String value) {
        this.avgDay3G = value;
    }

    /**
     * Gets the value of the avgDay3GChange property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAvgDay3GChange() {
        return avgDay3GChange;
    }

    /**
     * Sets the value of the avgDay3GChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAvgDay3GChange(String value) {
        this.avgDay3GChange = value;
    }

    /**
     * Gets the value of the avgDay4G property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAvgDay4G() {
        return avgDay4G;
    }

    /**
     * Sets the value of the avgDay4G property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAvgDay4G(String value) {
        this.avgDay4G = value;
    }

    /**
     * Gets the value of the avgDay4GChange property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAvgDay4GChange() {
        return avgDay4GChange;
    }

    /**
     * Sets the value of the avgDay4GChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAvgDay4GChange(String value) {
        this.avgDay4GChange = value;
    }

    /**
     * Gets the value of the btsCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBtsCode() {
        return btsCode;
    }

    /**
     * Sets the value of the btsCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBtsCode(String value) {
        this.btsCode = value;
    }

    /**
     * Gets the value of the competitor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompetitor() {
        return competitor;
    }

    /**
     * Sets the value of the competitor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompetitor(String value) {
        this.competitor = value;
    }

    /**
     * Gets the value of the monopoly property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMonopoly() {
        return monopoly;
    }

    /**
     * Sets the value of the monopoly property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMonopoly(String value) {
        this.monopoly = value;
    }

    /**
     * Gets the value of the population property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPopulation() {
        return population;
    }

    /**
     * Sets the value of the population property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPopulation(String value) {
        this.population = value;
    }

    /**
     * Gets the value of the sumDay2G property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSumDay2G() {
        return sumDay2G;
    }

    /**
     * Sets the value of the sumDay2G property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSumDay2G(String value) {
        this.sumDay2G = value;
    }

    /**
     * Gets the value of the sumDay2GChange property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSumDay2GChange() {
        return sumDay2GChange;
    }

    /**
     * Sets the value of the sumDay2GChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSumDay2GChange(String value) {
        this.sumDay2GChange = value;
    }

    /**
     * Gets the value of the sumDay3G property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSumDay3G() {
        return sumDay3G;
    }

    /**
     * Sets the value of the sumDay3G property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSumDay3G(String value) {
        this.sumDay3G = value;
    }

    /**
     * Gets the value of the sumDay3GChange property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSumDay3GChange() {
        return sumDay3GChange;
    }

    /**
     * Sets the value of the sumDay3GChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSumDay3GChange(String value) {
        this.sumDay3GChange = value;
    }

    /**
     * Gets the value of the sumDay4G property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSumDay4G() {
        return sumDay4G;
    }

    /**
     * Sets the value of the sumDay4G property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSumDay4G(String value) {
        this.sumDay4G = value;
    }

    /**
     * Gets the value of the sumDay4GChange property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSumDay4GChange() {
        return sumDay4GChange;
    }

    /**
     * Sets the value of the sumDay4GChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSumDay4GChange(String value) {
        this.sumDay4GChange = value;
    }

    /**
     * Gets the value of the totalSubsRegister property.
     * 
     * @return
     *     possible object is
     *     {@link TotalSubsRegister }
     *     
     */
    public TotalSubsRegister getTotalSubsRegister() {
        return totalSubsRegister;
    }

    /**
     * Sets the value of the totalSubsRegister property.
     * 
     * @param value
     *     allowed object is
     *     {@link TotalSubsRegister }
     *     
     */
    public void setTotalSubsRegister(TotalSubsRegister value) {
        this.totalSubsRegister = value;
    }

}
