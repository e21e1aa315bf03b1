/*
 * Stores the competitor search radius as text in its own private file; DistanceCalculation uses it
 * for both agents and signboards, and an unwritten file reads as "", meaning 1 km.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Radius in metres of the competitor agent and signboard search around a point.
 */
public class CustomRadiusCompetitor {

    private static final String FILE_NAME = "custom_radius_competitor.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
