/*
 * Holds a menu row's title and icon drawable id, fixed at construction since there are no setters;
 * NavDrawerListAdapter shows both.
 */
package com.alnerix.mStation.slidingmenu.model;

/**
 * One row of the sliding menu: its title and its icon resource.
 */
public class NavDrawerItem {

    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
