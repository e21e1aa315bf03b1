/*
 * Keeps the last username in one private file via PrivateFile; "" comes back before any login is
 * stored, and each login's write overwrites it.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * The username of the last login, shown on the login screen.
 */
public class RememberUserWriteFile {

    private static final String FILE_NAME = "remember_user.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
