/*
 * Keeps the last login time text in one private file via PrivateFile; "" means no login has been
 * recorded yet, and each write replaces the old time.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Date and time of the last login (GetDateTime.getDate() text).
 */
public class LastLogRecord {

    private static final String FILE_NAME = "last_log.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
