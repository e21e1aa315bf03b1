/*
 * Reads and writes the last sale point sync result as the whole contents of the private file
 * check_sync_sale_point.txt, through PrivateFile.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Result of the last competitor/sale point data sync ("FAILED" when it failed).
 */
public class CheckSyncronizeSalePointWriteFile {

    private static final String FILE_NAME = "check_sync_sale_point.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
