/*
 * Stores the station search radius as text in one private file via PrivateFile;
 * DistanceCalculation reads it and treats the "" of an unwritten file as 1000 metres.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Radius in metres ("1000", "3000" or "5000") of the station search around a point.
 */
public class CustomRadius {

    private static final String FILE_NAME = "custom_radius.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
