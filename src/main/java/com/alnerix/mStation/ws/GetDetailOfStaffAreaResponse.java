/*
 * Wraps a member's task and visit lists; both are created empty with the object, so the getters
 * never return null and a missing section reads as an empty list.
 */
package com.alnerix.mStation.ws;


import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of getDetailOfStaffArea: a member's tasks and visits.
 */
public class GetDetailOfStaffAreaResponse {

    protected List<Task> task = new ArrayList<Task>();

    protected List<Visit> visit = new ArrayList<Visit>();

    public GetDetailOfStaffAreaResponse() {
    }

    public List<Task> getTask() {
        return task;
    }

    public List<Visit> getVisit() {
        return visit;
    }
}
