package com.alnerix.mStation.ws;

public class GetStationOutput
        extends GeneralWsOutput {

    protected StationInfo stationInfo;
    /**
     * type is a free String that this class does not restrict to any set of values. It is
     * independent of stationInfo, which may still be null while type is set.
     */
    protected String type;

    /**
     * Gets the value of the stationInfo property.
     *
     * @return
     *     possible object is
     *     {@link StationInfo }
     *
     */
    public StationInfo getStationInfo() {
        return stationInfo;
    }

    /**
     * Sets the value of the stationInfo property.
     *
     * @param value
     *     allowed object is
     *     {@link StationInfo }
     *
     */
    public void setStationInfo(StationInfo value) {
        this.stationInfo = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

}
