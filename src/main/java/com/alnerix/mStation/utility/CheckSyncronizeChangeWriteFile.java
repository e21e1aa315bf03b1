/*
 * Reads and writes the station sync flag as the whole contents of the private file
 * check_sync_change.txt, through PrivateFile.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Station data sync after an account change: "" = still to do, "sync_success" = done.
 */
public class CheckSyncronizeChangeWriteFile {

    private static final String FILE_NAME = "check_sync_change.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
