package com.alnerix.mStation.ws;

public class SpStationWsGetLoginResponse
{

    /**
     * Underscore because "return" is reserved in Java; the value is a plain GeneralWsOutput, null
     * until set.
     */
    protected GeneralWsOutput _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link GeneralWsOutput }
     *     
     */
    public GeneralWsOutput getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link GeneralWsOutput }
     *     
     */
    public void setReturn(GeneralWsOutput value) {
        this._return = value;
    }

}
