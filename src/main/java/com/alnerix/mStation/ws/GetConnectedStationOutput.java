package com.alnerix.mStation.ws;

/**
 * Connected-station result: one phone number and at most one StationInfo, both null until set.
 * CheckStationOutput, by contrast, carries a list of StationInfo.
 */
public class GetConnectedStationOutput
        extends GeneralWsOutput {

    protected String phoneNumber;
    protected StationInfo stationInfo;

    /**
     * Gets the value of the phoneNumber property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Sets the value of the phoneNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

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

}
