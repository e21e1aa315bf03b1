/*
 * Holds a code and a display name, with getters only and no setters; both stay null after the
 * no-argument constructor.
 */
package com.alnerix.mStation.bean;

/**
 * One kind of competitor agent of a wsGetAgentTypes reply: the code sent back to the gateway
 * (e.g. B, M, S) and the name shown.
 */
public class CompetitorAgentType {
    private String code;
    private String name;

    public CompetitorAgentType() {
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
