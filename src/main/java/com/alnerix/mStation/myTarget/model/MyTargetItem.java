/*
 * A serializable value holding an account string, four more strings (progessing, expired, news,
 * completed) and an int status. All of them are set together by the six-argument constructor and
 * exposed through plain getters and setters.
 */
package com.alnerix.mStation.myTarget.model;

import java.io.Serializable;

public class MyTargetItem implements Serializable {
    private String account;
    private String progessing;
    private String expired;
    private String news;
    private String completed;
    /**
     * Kept as an int here, while TaskItems stores its status as a String.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getProgessing() {
        return progessing;
    }

    public void setProgessing(String progessing) {
        this.progessing = progessing;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    /**
     * There is no no-argument constructor, so every instance needs all six values up front. The
     * arguments map in order onto the fields declared above.
     */
    public MyTargetItem(String account, String progessing, String expired, String news, String completed, int status) {
        this.account = account;
        this.progessing = progessing;
        this.expired = expired;
        this.news = news;
        this.completed = completed;
        this.status = status;
    }
}
