/*
 * Read-only holder of a competitor id and name; id is a Long, so it is null when never filled.
 */
package com.alnerix.mStation.bean;

/**
 * One competitor (a mobile money brand) of a getListCompetitor reply: its id and name.
 */
public class Competitor {
    private Long id;
    private String name;

    public Competitor() {
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
