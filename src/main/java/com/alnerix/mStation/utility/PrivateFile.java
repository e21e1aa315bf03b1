/*
 * Package-private helper behind every setting wrapper. Each wrapper passes its own file name, so
 * two settings never share a file.
 */
package com.alnerix.mStation.utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Reads and writes one line of text in a file private to the app; the *WriteFile classes keep
 * their settings this way.
 */
class PrivateFile {

    /** The file's text, or "" when the file is absent or unreadable. */
    static String read(Context context, String fileName) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            // readLine drops line breaks, so text written over several lines comes back joined
            // into one string.
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            reader.close();
            return text.toString();
        } catch (FileNotFoundException e) {
            return "";
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            return "";
        }
    }

    /** Replaces the file's text. */
    static void write(Context context, String fileName, String data) {
        try {
            // MODE_PRIVATE truncates an existing file, so the new data replaces the old instead of
            // being appended.
            OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
            writer.write(data);
            writer.close();
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }
}
