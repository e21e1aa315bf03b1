/*
 * Holds resultCode as text, so success checks must compare strings; it is null until set.
 */
package com.alnerix.mStation.ws;

/**
 * Result of a StationInterface call: resultCode "0" = success.
 */
public class GeneralWsOutput {

    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
