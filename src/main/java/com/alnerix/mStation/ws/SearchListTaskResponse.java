/*
 * Wraps a staff member's task list; getTask swaps a null list for an empty one on first call and
 * then returns that same list.
 */
package com.alnerix.mStation.ws;


import java.util.ArrayList;
import java.util.List;

/**
 * The tasks of a staff member (getListTaskProcessing's <return>).
 */
public class SearchListTaskResponse {

    private List<Task> task;

    public List<Task> getTask() {
        if (task == null) {
            task = new ArrayList<Task>();
        }
        return task;
    }
}
