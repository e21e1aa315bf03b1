package com.alnerix.mStation.ws;

/**
 * Container for several independent result objects. Any mix of them may be set, each starts null,
 * and setting one leaves the others unchanged, so readers must null-check every getter.
 */
public class CommonOutput {

    /**
     * The field names start with "get", which is why the accessors read getGetListAreaOutput,
     * setGetListAreaOutput and so on. Callers must use those exact doubled names.
     */
    protected GetListAreaOutput getListAreaOutput;
    protected GetListPOSOutput getListPOSOutput;
    protected GetListStationOutput getListStationOutput;
    protected GetPOSDetailOutput getPOSDetailOutput;
    protected GetStationDetailOutput getStationDetailOutput;
    protected GetUserInfoOutput getUserInfoOutput;
    /**
     * Free-text note, stored as given; null until setNote runs.
     */
    protected String note;

    /**
     * Gets the value of the getListAreaOutput property.
     *
     * @return
     *     possible object is
     *     {@link GetListAreaOutput }
     *
     */
    public GetListAreaOutput getGetListAreaOutput() {
        return getListAreaOutput;
    }

    /**
     * Sets the value of the getListAreaOutput property.
     *
     * @param value
     *     allowed object is
     *     {@link GetListAreaOutput }
     *
     */
    public void setGetListAreaOutput(GetListAreaOutput value) {
        this.getListAreaOutput = value;
    }

    /**
     * Gets the value of the getListPOSOutput property.
     *
     * @return
     *     possible object is
     *     {@link GetListPOSOutput }
     *
     */
    public GetListPOSOutput getGetListPOSOutput() {
        return getListPOSOutput;
    }

    /**
     * Sets the value of the getListPOSOutput property.
     *
     * @param value
     *     allowed object is
     *     {@link GetListPOSOutput }
     *
     */
    public void setGetListPOSOutput(GetListPOSOutput value) {
        this.getListPOSOutput = value;
    }

    /**
     * Gets the value of the getListStationOutput property.
     *
     * @return
     *     possible object is
     *     {@link GetListStationOutput }
     *
     */
    public GetListStationOutput getGetListStationOutput() {
        return getListStationOutput;
    }

    /**
     * Sets the value of the getListStationOutput property.
     *
     * @param value
     *     allowed object is
     *     {@link GetListStationOutput }
     *
     */
    public void setGetListStationOutput(GetListStationOutput value) {
        this.getListStationOutput = value;
    }

    /**
     * Gets the value of the getPOSDetailOutput property.
     *
     * @return
     *     possible object is
     *     {@link GetPOSDetailOutput }
     *
     */
    public GetPOSDetailOutput getGetPOSDetailOutput() {
        return getPOSDetailOutput;
    }

    /**
     * Sets the value of the getPOSDetailOutput property.
     *
     * @param value
     *     allowed object is
     *     {@link GetPOSDetailOutput }
     *
     */
    public void setGetPOSDetailOutput(GetPOSDetailOutput value) {
        this.getPOSDetailOutput = value;
    }

    /**
     * Gets the value of the getStationDetailOutput property.
     *
     * @return
     *     possible object is
     *     {@link GetStationDetailOutput }
     *
     */
    public GetStationDetailOutput getGetStationDetailOutput() {
        return getStationDetailOutput;
    }

    /**
     * Sets the value of the getStationDetailOutput property.
     *
     * @param value
     *     allowed object is
     *     {@link GetStationDetailOutput }
     *
     */
    public void setGetStationDetailOutput(GetStationDetailOutput value) {
        this.getStationDetailOutput = value;
    }

    /**
     * Gets the value of the getUserInfoOutput property.
     *
     * @return
     *     possible object is
     *     {@link GetUserInfoOutput }
     *
     */
    public GetUserInfoOutput getGetUserInfoOutput() {
        return getUserInfoOutput;
    }

    /**
     * Sets the value of the getUserInfoOutput property.
     *
     * @param value
     *     allowed object is
     *     {@link GetUserInfoOutput }
     *
     */
    public void setGetUserInfoOutput(GetUserInfoOutput value) {
        this.getUserInfoOutput = value;
    }

    /**
     * Gets the value of the note property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNote() {
        return note;
    }

    /**
     * Sets the value of the note property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNote(String value) {
        this.note = value;
    }

}
