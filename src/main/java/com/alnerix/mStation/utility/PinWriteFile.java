/*
 * Keeps the PIN question flag in one private file via PrivateFile; an unwritten file reads as "",
 * the state that asks again after login.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Whether the PIN setup question was answered: "" = ask after login, "TRUE" = answered.
 */
public class PinWriteFile {

    private static final String FILE_NAME = "pin.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
