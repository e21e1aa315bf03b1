/*
 * Holds one task-list row as seven strings: stt, staff, product, target, actual, percentage and
 * deadline. It can be built in one call through the full constructor, or empty and then filled by
 * setters.
 */
package com.alnerix.mStation.bean;

public class TaskListBean {
    private String stt;
    private String staff;
    private String product;
    private String target;
    private String actual;
    /**
     * Percentage is stored as given. Nothing here works it out from target and actual, so the
     * caller must keep the three consistent.
     */
    private String percentage;
    private String deadline;

    public String getStt() {
        return stt;
    }

    public void setStt(String stt) {
        this.stt = stt;
    }

    public String getProduct() {
        return product;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
    /**
     * The arguments follow the field order. Since all seven are Strings, swapping two of them
     * still compiles and silently fills the wrong columns.
     */
    public TaskListBean(String stt,
                        String staff,
                        String product,
                        String target,
                        String actual,
                        String percentage,
                        String deadline) {
        this.stt = stt;
        this.staff = staff;
        this.product = product;
        this.target = target;
        this.actual = actual;
        this.percentage = percentage;
        this.deadline = deadline;
    }

    /**
     * This constructor leaves every field null. The setters must fill any column that a reader
     * expects.
     */
    public TaskListBean() {
    }
}
