/*
 * Persists the last offered sale point sync day in one private file, to be compared with today's
 * getNumberDay() text; an unwritten file reads as "", meaning never offered.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * The day (GetDateTime.getNumberDay()) the daily sale point sync was last offered.
 */
public class DailySyncronizeSalePointWriteFile {

    private static final String FILE_NAME = "daily_sync_sale_point.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
