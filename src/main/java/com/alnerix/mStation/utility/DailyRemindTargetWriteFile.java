/*
 * Persists the reminder's last run text in one private file through PrivateFile; an unwritten file
 * reads back as "", and every write overwrites the previous text.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * When the daily task reminder last ran (GetDateTime.getDate() / getDateOnly() text).
 */
public class DailyRemindTargetWriteFile {

    private static final String FILE_NAME = "daily_remind_target.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
