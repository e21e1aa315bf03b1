/*
 * Holds one agent's data: identity and phone number, where it is (province, district, address,
 * coordinates), its point-of-sale and equipment flags, and the counts and amounts of its
 * transactions today and this month. AgentSharedPreferenceUtil turns lists of these into XML to
 * store them per province, reads them back, and rewrites x and y when an agent is moved.
 */
package com.alnerix.mStation.agentManagement;

/**
 * One agent as the gateway sends it (listLocation, listDetailToday, listDetailMonth,
 * listDetailQualified, listAgentEmoney). Field names are the reply's tag names.
 */
public class AgentLocationBo {

    /**
     * Matched against a string id by AgentSharedPreferenceUtil.updateAgentLocation through
     * String.valueOf, so "42" matches 42 but "042" does not.
     */
    private long id;
    private String name;
    private String msisdn;
    private String agentCode;
    private String province;
    /**
     * distict and staffCode have setters but no getters in this class.
     */
    private String distict;
    private String staffCode;
    /**
     * Coordinates are kept as text exactly as given; nothing here checks that they parse as
     * numbers.
     */
    private String x;
    private String y;
    private String address;
    /**
     * From pos_Name through color_code, and percentNumTransMonth as well, fields have getters but
     * no setters here; unless set some other way they keep Java defaults of null, false or 0.
     */
    private String pos_Name;
    private String curr_code;
    private boolean have_pos;
    private boolean have_printer_bluetooth;
    private boolean qualified;
    private boolean have_image_competitor;
    private int color_code;
    /**
     * Counts and amounts start at 0 in a new object, so an agent with no transaction data reads as
     * zero activity rather than as missing.
     */
    private int numTransToday;
    private int numTransMonth;
    private double totalAmountTransToday;
    private double totalAmountTransMonth;
    private double percentNumTransMonth;

    /**
     * No-argument constructor; every field starts at its default until set.
     */
    public AgentLocationBo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDistict(String distict) {
        this.distict = distict;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPos_Name() {
        return pos_Name;
    }

    public String getCurr_code() {
        return curr_code;
    }

    public boolean isHave_pos() {
        return have_pos;
    }

    public boolean isHave_printer_bluetooth() {
        return have_printer_bluetooth;
    }

    public boolean isQualified() {
        return qualified;
    }

    public boolean isHave_image_competitor() {
        return have_image_competitor;
    }

    public int getColor_code() {
        return color_code;
    }

    public int getNumTransToday() {
        return numTransToday;
    }

    public void setNumTransToday(int numTransToday) {
        this.numTransToday = numTransToday;
    }

    public int getNumTransMonth() {
        return numTransMonth;
    }

    public void setNumTransMonth(int numTransMonth) {
        this.numTransMonth = numTransMonth;
    }

    public double getTotalAmountTransToday() {
        return totalAmountTransToday;
    }

    public void setTotalAmountTransToday(double totalAmountTransToday) {
        this.totalAmountTransToday = totalAmountTransToday;
    }

    public double getTotalAmountTransMonth() {
        return totalAmountTransMonth;
    }

    public void setTotalAmountTransMonth(double totalAmountTransMonth) {
        this.totalAmountTransMonth = totalAmountTransMonth;
    }

    public double getPercentNumTransMonth() {
        return percentNumTransMonth;
    }
}
