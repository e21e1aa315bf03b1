package com.alnerix.mStation.ws;

public class GetUserInfoByUserNameResponse {

    /**
     * "return" is a Java keyword, hence the underscore; the accessors still use the name Return.
     */
    protected GetUserInfoOutput _return;

    /**
     * Gets the value of the return property.
     *
     * @return
     *     possible object is
     *     {@link GetUserInfoOutput }
     *
     */
    public GetUserInfoOutput getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value
     *     allowed object is
     *     {@link GetUserInfoOutput }
     *
     */
    public void setReturn(GetUserInfoOutput value) {
        this._return = value;
    }

}
