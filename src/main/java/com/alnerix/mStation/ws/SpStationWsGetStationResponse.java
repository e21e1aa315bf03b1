package com.alnerix.mStation.ws;

public class SpStationWsGetStationResponse
{

    /**
     * Named _return since "return" is a Java keyword; getReturn and setReturn still expose the
     * "return" property.
     */
    protected GetStationOutput _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link GetStationOutput }
     *     
     */
    public GetStationOutput getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link GetStationOutput }
     *     
     */
    public void setReturn(GetStationOutput value) {
        this._return = value;
    }

}
