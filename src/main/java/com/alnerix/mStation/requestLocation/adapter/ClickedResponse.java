/*
 * Called from a row button's click listener, so it runs on the UI thread.
 */
package com.alnerix.mStation.requestLocation.adapter;

/**
 * Receives the actions tapped on the rows of the request adapters.
 */
public interface ClickedResponse {
    void clickedOn(ClickedBo bo);
}
