package com.alnerix.mStation.ws;

public class GetListOfStationByLevelResponse {

    /**
     * Named _return because "return" is a Java keyword; getReturn and setReturn expose it as the
     * "return" property.
     */
    protected GetListStationOutput _return;

    /**
     * Gets the value of the return property.
     *
     * @return
     *     possible object is
     *     {@link GetListStationOutput }
     *
     */
    public GetListStationOutput getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value
     *     allowed object is
     *     {@link GetListStationOutput }
     *
     */
    public void setReturn(GetListStationOutput value) {
        this._return = value;
    }

}
