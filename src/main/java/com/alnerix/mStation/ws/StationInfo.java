package com.alnerix.mStation.ws;

/**
 * Flat record of one station or cell. Every field, including coordinates, counts and dates, is a
 * String stored exactly as passed, with no parsing, trimming or validation. Each field stays null
 * until its setter runs.
 */
public class StationInfo {

    protected String address;
    protected String administration;
    /**
     * areaCode, centerCode, province and district are set independently. Nothing here checks that
     * a code matches its name or that these values describe the same place.
     */
    protected String areaCode;
    protected String att;
    protected String atv;
    /**
     * cellId and ci are separate fields with separate accessors, so setting one leaves the other
     * unchanged. The same holds for cellName and stationCode.
     */
    protected String cellId;
    protected String cellName;
    protected String center;
    protected String centerCode;
    protected String cfg;
    protected String ci;
    /**
     * clat and clong are held as Strings, so no digits are lost or rounded here. Any numeric
     * handling, including its locale, happens wherever they are parsed.
     */
    protected String clat;
    protected String clong;
    protected String color;
    protected String district;
    /**
     * Handset, methome, mobile and usb each have Active, Attach and Reg fields, and all twelve
     * values are independent. Setting mobileReg to "50" and mobileActive to "40" simply stores
     * both strings; no total, difference or ratio is derived here.
     */
    protected String handsetActive;
    protected String handsetAttach;
    protected String handsetReg;
    /**
     * industry, people, ppl, school, student and worker are unrelated Strings with no cross-check
     * between them. A value that looks like a count is not summed with the others.
     */
    protected String industry;
    protected String methomeActive;
    protected String methomeAttach;
    protected String methomeReg;
    protected String mobileActive;
    protected String mobileAttach;
    protected String mobileReg;
    protected String oth;
    protected String people;
    protected String ppl;
    protected String province;
    /**
     * radius is a String with no unit attached. Its unit and numeric range are set by whoever
     * fills it.
     */
    protected String radius;
    /**
     * reg is separate from the twelve per-type Reg fields and is not computed from them.
     */
    protected String reg;
    /**
     * salePoint is stored as given, like every other field, and is not linked to any count
     * elsewhere in this record.
     */
    protected String salePoint;
    protected String school;
    /**
     * staffCode follows the same plain String storage as the rest; an empty string and null stay
     * distinct values.
     */
    protected String staffCode;
    protected String stationCode;
    /**
     * status is an open String; this class does not limit it to any set of values.
     */
    protected String status;
    protected String student;
    protected String tu;
    /**
     * A plain String here, while CheckStationOutput.updateDate is an XMLGregorianCalendar. Moving
     * a value between them needs an explicit conversion and an agreed format.
     */
    protected String updateDate;
    protected String usbActive;
    protected String usbAttach;
    protected String usbReg;
    protected String worker;
    /**
     * x and y are set independently. Setting one leaves the other null if it was never set.
     */
    protected String x;
    protected String y;

    /**
     * Gets the value of the address property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAddress() {
        // Accessors are not in field order; staffCode's pair sits between getAddress and
        // setAddress. Order has no effect on how getters and setters pair by name.
        return address;
    }

    /**
     * @return the staffCode
     */
    public String getStaffCode() {
        return staffCode;
    }

    /**
     * @param staffCode the staffCode to set
     */
    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    /**
     * Sets the value of the address property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAddress(String value) {
        // Stores the reference as passed; a null argument clears a previously set address.
        this.address = value;
    }

    /**
     * Gets the value of the administration property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAdministration() {
        return administration;
    }

    /**
     * Sets the value of the administration property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAdministration(String value) {
        this.administration = value;
    }

    /**
     * Gets the value of the areaCode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Sets the value of the areaCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAreaCode(String value) {
        this.areaCode = value;
    }

    /**
     * Gets the value of the att property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAtt() {
        return att;
    }

    /**
     * Sets the value of the att property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAtt(String value) {
        this.att = value;
    }

    /**
     * Gets the value of the atv property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAtv() {
        return atv;
    }

    /**
     * Sets the value of the atv property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAtv(String value) {
        this.atv = value;
    }

    /**
     * Gets the value of the cellId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCellId() {
        return cellId;
    }

    /**
     * Sets the value of the cellId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCellId(String value) {
        this.cellId = value;
    }

    /**
     * Gets the value of the cellName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCellName() {
        return cellName;
    }

    /**
     * Sets the value of the cellName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCellName(String value) {
        this.cellName = value;
    }

    /**
     * Gets the value of the center property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCenter() {
        return center;
    }

    /**
     * Sets the value of the center property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCenter(String value) {
        this.center = value;
    }

    /**
     * Gets the value of the centerCode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCenterCode() {
        return centerCode;
    }

    /**
     * Sets the value of the centerCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCenterCode(String value) {
        this.centerCode = value;
    }

    /**
     * Gets the value of the cfg property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCfg() {
        return cfg;
    }

    /**
     * Sets the value of the cfg property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCfg(String value) {
        this.cfg = value;
    }

    /**
     * Gets the value of the ci property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCi() {
        return ci;
    }

    /**
     * Sets the value of the ci property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCi(String value) {
        this.ci = value;
    }

    /**
     * Gets the value of the clat property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getClat() {
        return clat;
    }

    /**
     * Sets the value of the clat property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setClat(String value) {
        this.clat = value;
    }

    /**
     * Gets the value of the clong property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getClong() {
        return clong;
    }

    /**
     * Sets the value of the clong property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setClong(String value) {
        this.clong = value;
    }

    /**
     * Gets the value of the color property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getColor() {
        return color;
    }

    /**
     * Sets the value of the color property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setColor(String value) {
        this.color = value;
    }

    /**
     * Gets the value of the district property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDistrict() {
        return district;
    }

    /**
     * Sets the value of the district property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDistrict(String value) {
        this.district = value;
    }

    /**
     * Gets the value of the handsetActive property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHandsetActive() {
        return handsetActive;
    }

    /**
     * Sets the value of the handsetActive property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHandsetActive(String value) {
        this.handsetActive = value;
    }

    /**
     * Gets the value of the handsetAttach property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHandsetAttach() {
        return handsetAttach;
    }

    /**
     * Sets the value of the handsetAttach property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHandsetAttach(String value) {
        this.handsetAttach = value;
    }

    /**
     * Gets the value of the handsetReg property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHandsetReg() {
        return handsetReg;
    }

    /**
     * Sets the value of the handsetReg property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHandsetReg(String value) {
        this.handsetReg = value;
    }

    /**
     * Gets the value of the industry property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIndustry() {
        return industry;
    }

    /**
     * Sets the value of the industry property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIndustry(String value) {
        this.industry = value;
    }

    /**
     * Gets the value of the methomeActive property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMethomeActive() {
        return methomeActive;
    }

    /**
     * Sets the value of the methomeActive property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMethomeActive(String value) {
        this.methomeActive = value;
    }

    /**
     * Gets the value of the methomeAttach property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMethomeAttach() {
        return methomeAttach;
    }

    /**
     * Sets the value of the methomeAttach property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMethomeAttach(String value) {
        this.methomeAttach = value;
    }

    /**
     * Gets the value of the methomeReg property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMethomeReg() {
        return methomeReg;
    }

    /**
     * Sets the value of the methomeReg property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMethomeReg(String value) {
        this.methomeReg = value;
    }

    /**
     * Gets the value of the mobileActive property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMobileActive() {
        return mobileActive;
    }

    /**
     * Sets the value of the mobileActive property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMobileActive(String value) {
        this.mobileActive = value;
    }

    /**
     * Gets the value of the mobileAttach property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMobileAttach() {
        return mobileAttach;
    }

    /**
     * Sets the value of the mobileAttach property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMobileAttach(String value) {
        this.mobileAttach = value;
    }

    /**
     * Gets the value of the mobileReg property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMobileReg() {
        return mobileReg;
    }

    /**
     * Sets the value of the mobileReg property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMobileReg(String value) {
        this.mobileReg = value;
    }

    /**
     * Gets the value of the oth property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOth() {
        return oth;
    }

    /**
     * Sets the value of the oth property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOth(String value) {
        this.oth = value;
    }

    /**
     * Gets the value of the people property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPeople() {
        return people;
    }

    /**
     * Sets the value of the people property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPeople(String value) {
        this.people = value;
    }

    /**
     * Gets the value of the ppl property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPpl() {
        return ppl;
    }

    /**
     * Sets the value of the ppl property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPpl(String value) {
        this.ppl = value;
    }

    /**
     * Gets the value of the province property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProvince() {
        return province;
    }

    /**
     * Sets the value of the province property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProvince(String value) {
        this.province = value;
    }

    /**
     * Gets the value of the radius property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRadius() {
        return radius;
    }

    /**
     * Sets the value of the radius property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRadius(String value) {
        this.radius = value;
    }

    /**
     * Gets the value of the reg property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getReg() {
        // reg has its own accessors, separate from the per-type Reg accessors such as
        // getMobileReg, and reads back only what setReg stored.
        return reg;
    }

    /**
     * Sets the value of the reg property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setReg(String value) {
        this.reg = value;
    }

    /**
     * Gets the value of the salePoint property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSalePoint() {
        return salePoint;
    }

    /**
     * Sets the value of the salePoint property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSalePoint(String value) {
        this.salePoint = value;
    }

    /**
     * Gets the value of the school property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSchool() {
        return school;
    }

    /**
     * Sets the value of the school property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSchool(String value) {
        this.school = value;
    }

    /**
     * Gets the value of the stationCode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStationCode() {
        return stationCode;
    }

    /**
     * Sets the value of the stationCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStationCode(String value) {
        this.stationCode = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Gets the value of the student property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStudent() {
        return student;
    }

    /**
     * Sets the value of the student property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStudent(String value) {
        this.student = value;
    }

    /**
     * Gets the value of the tu property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTu() {
        return tu;
    }

    /**
     * Sets the value of the tu property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTu(String value) {
        this.tu = value;
    }

    /**
     * Gets the value of the updateDate property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUpdateDate() {
        // Returns the String exactly as set. No date parsing or time-zone handling happens here.
        return updateDate;
    }

    /**
     * Sets the value of the updateDate property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUpdateDate(String value) {
        this.updateDate = value;
    }

    /**
     * Gets the value of the usbActive property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUsbActive() {
        return usbActive;
    }

    /**
     * Sets the value of the usbActive property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUsbActive(String value) {
        this.usbActive = value;
    }

    /**
     * Gets the value of the usbAttach property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUsbAttach() {
        return usbAttach;
    }

    /**
     * Sets the value of the usbAttach property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUsbAttach(String value) {
        this.usbAttach = value;
    }

    /**
     * Gets the value of the usbReg property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUsbReg() {
        return usbReg;
    }

    /**
     * Sets the value of the usbReg property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUsbReg(String value) {
        this.usbReg = value;
    }

    /**
     * Gets the value of the worker property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWorker() {
        return worker;
    }

    /**
     * Sets the value of the worker property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWorker(String value) {
        this.worker = value;
    }

    /**
     * Gets the value of the x property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getX() {
        // Returns the stored String unchanged; null if setX was never called.
        return x;
    }

    /**
     * Sets the value of the x property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setX(String value) {
        this.x = value;
    }

    /**
     * Gets the value of the y property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getY() {
        return y;
    }

    /**
     * Sets the value of the y property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setY(String value) {
        this.y = value;
    }

}
