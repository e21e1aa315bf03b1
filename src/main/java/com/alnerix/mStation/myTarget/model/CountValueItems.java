/*
 * Carries one warning level and the number of targets at it, both as text; no constructor argument
 * or setter fills the fields.
 */
package com.alnerix.mStation.myTarget.model;

/**
 * One countValueItems element of countWarningLevel: a warning level ("New", "Expire", "Complete",
 * "Processing") and how many targets are at it, as text.
 */
public class CountValueItems {

    private String warningLevel;
    private String count;

    public CountValueItems() {
    }

    public String getWarningLevel() {
        return warningLevel;
    }

    public String getCount() {
        return count;
    }
}
