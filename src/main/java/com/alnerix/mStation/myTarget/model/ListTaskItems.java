/*
 * Wraps one TaskItems together with a check flag that starts false. MyTargetAdapter reads the
 * wrapped task for each row, and both fields are exposed through plain accessors.
 */
package com.alnerix.mStation.myTarget.model;

import java.io.Serializable;

public class ListTaskItems implements Serializable {
    private TaskItems task;
    private boolean isCheck = false;

    public TaskItems getTask() {
        return task;
    }

    public void setTask(TaskItems task) {
        this.task = task;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
