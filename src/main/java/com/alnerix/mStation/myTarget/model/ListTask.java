/*
 * Holds a list of TaskItems under the name task, with a plain getter and setter and no null
 * handling.
 */
package com.alnerix.mStation.myTarget.model;

import java.util.List;

public class ListTask {

    private List<TaskItems> task;

    public List<TaskItems> getTask() {
        return task;
    }

    public void setTask(List<TaskItems> task) {
        this.task = task;
    }
}
