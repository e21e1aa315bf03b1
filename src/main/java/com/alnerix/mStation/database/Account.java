/*
 * Holds one stored login row as a plain bean: an integer id, plus username, password, PIN and
 * creation date as strings. No field is checked when it is set.
 */
package com.alnerix.mStation.database;

/**
 * The account stored when a PIN is set (username, password and PIN encrypted), kept in AccountDB.
 */
public class Account {

    /**
     * id is an int, so it reads 0 until set; every String field reads null until set.
     */
    private int id;
    private String username;
    private String password;
    private String pin;
    private String createDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
