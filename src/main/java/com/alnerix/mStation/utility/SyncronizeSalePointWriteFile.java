/*
 * Keeps the first sale point sync flag in one private file via PrivateFile; an unwritten file
 * reads as "", the still-to-do state.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * First sale point data sync: "" = still to do, "sync_success" = done.
 */
public class SyncronizeSalePointWriteFile {

    private static final String FILE_NAME = "sync_sale_point.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
