package com.alnerix.mStation.ws;

import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of getDetailOfStaffArea: a member's tasks and visits.
 */
public class GetDetailOfStaffAreaResponse {

    @ElementList(inline = true, required = false, entry = "task")
    protected List<Task> task = new ArrayList<Task>();

    @ElementList(inline = true, required = false, entry = "visit")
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
