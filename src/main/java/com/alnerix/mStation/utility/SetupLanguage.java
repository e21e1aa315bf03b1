/*
 * Keeps the language code in one private file via PrivateFile; "" comes back until the first
 * choice is written, and each later write replaces it.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * The chosen language: "kh" or "en" ("" before the first start).
 */
public class SetupLanguage {

    private static final String FILE_NAME = "language.txt";

    public String readFromFile(Context context) {
        return PrivateFile.read(context, FILE_NAME);
    }

    public void writeToFile(Context context, String data) {
        PrivateFile.write(context, FILE_NAME, data);
    }
}
