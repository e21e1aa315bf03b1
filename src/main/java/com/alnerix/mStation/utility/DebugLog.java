/*
 * Sends debug messages to logcat; String.valueOf turns a null message into the text "null" instead
 * of failing.
 */
package com.alnerix.mStation.utility;

import android.util.Log;

/**
 * Debug output to logcat, under the tag "mStation" or the caller's own tag.
 */
public class DebugLog {

    public static void d(String message) {
        d("mStation", message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
