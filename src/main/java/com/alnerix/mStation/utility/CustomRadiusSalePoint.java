/*
 * Stores the sale point search radius as text in its own private file; each write replaces the old
 * value, and DistanceCalculation reads an unwritten "" as 1 km.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Radius in metres of the sale point search around a point.
 */
public class CustomRadiusSalePoint {

    private static final String FILE_NAME = "custom_radius_sale_point.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
