package com.alnerix.mStation.ws;

public class SpStationWsGetConnectedStationResponse {

    /**
     * "return" cannot name a Java field, so the field is _return while the accessors keep the name
     * getReturn and setReturn.
     */
    protected GetConnectedStationOutput _return;

    /**
     * Gets the value of the return property.
     *
     * @return
     *     possible object is
     *     {@link GetConnectedStationOutput }
     *
     */
    public GetConnectedStationOutput getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value
     *     allowed object is
     *     {@link GetConnectedStationOutput }
     *
     */
    public void setReturn(GetConnectedStationOutput value) {
        this._return = value;
    }

}
