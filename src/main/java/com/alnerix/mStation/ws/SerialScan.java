/*
 * Pairs a scanned serial with its result text; both fields are read-only through getters and null
 * until set.
 */
package com.alnerix.mStation.ws;

/**
 * One listSerial element of getDetailSimScaned: a scanned SIM serial and its scan result.
 */
public class SerialScan {

    protected String serial;
    protected String result;

    public SerialScan() {
    }

    public String getSerial() {
        return serial;
    }

    public String getResult() {
        return result;
    }
}
