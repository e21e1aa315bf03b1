package com.alnerix.mStation.ws;

import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks of a staff member (getListTaskProcessing's <return>).
 */
public class SearchListTaskResponse {

    @ElementList(inline = true, required = false, entry = "task")
    private List<Task> task;

    public List<Task> getTask() {
        if (task == null) {
            task = new ArrayList<Task>();
        }
        return task;
    }
}
