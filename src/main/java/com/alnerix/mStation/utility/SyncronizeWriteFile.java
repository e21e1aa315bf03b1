/*
 * Keeps the first station sync flag in its own private file via PrivateFile, apart from the sale
 * point flag, so each sync is tracked on its own.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * First station data sync: "" = still to do, "sync_success" = done.
 */
public class SyncronizeWriteFile {

    private static final String FILE_NAME = "sync.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
