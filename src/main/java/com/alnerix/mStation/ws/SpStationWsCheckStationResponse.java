package com.alnerix.mStation.ws;

public class SpStationWsCheckStationResponse
{

    /**
     * The underscore is needed because "return" is a Java keyword; getReturn and setReturn map it
     * to the "return" property.
     */
    protected CheckStationOutput _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link CheckStationOutput }
     *     
     */
    public CheckStationOutput getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link CheckStationOutput }
     *     
     */
    public void setReturn(CheckStationOutput value) {
        this._return = value;
    }

}
