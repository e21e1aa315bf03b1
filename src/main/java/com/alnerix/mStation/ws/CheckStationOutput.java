package com.alnerix.mStation.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Result of a station check: one phone number, any number of StationInfo entries and an update
 * time.
 */
public class CheckStationOutput
        extends GeneralWsOutput {

    protected String phoneNumber;
    protected List<StationInfo> stationInfo;
    /**
     * Held as XMLGregorianCalendar, unlike StationInfo.updateDate, which is a plain String.
     * Copying a value between the two needs an explicit conversion.
     */
    protected XMLGregorianCalendar updateDate;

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
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stationInfo property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStationInfo().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StationInfo }
     *
     *
     */
    public List<StationInfo> getStationInfo() {
        // Lazy creation means this getter never returns null. An absent list and an empty list
        // both read back as empty, and the first call allocates it.
        if (stationInfo == null) {
            stationInfo = new ArrayList<StationInfo>();
        }
        return this.stationInfo;
    }

    /**
     * Gets the value of the updateDate property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getUpdateDate() {
        return updateDate;
    }

    /**
     * Sets the value of the updateDate property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setUpdateDate(XMLGregorianCalendar value) {
        this.updateDate = value;
    }

}
