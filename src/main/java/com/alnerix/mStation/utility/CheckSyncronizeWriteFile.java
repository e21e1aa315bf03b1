/*
 * Keeps the last station sync result in one private file through PrivateFile; readFromFile gives
 * "" until a result is written, and each write replaces the previous one.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Result of the last station data sync: "FAILED", "" or "sync_success".
 */
public class CheckSyncronizeWriteFile {

    private static final String FILE_NAME = "check_sync.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
