/*
 * Empties the showroom SharedPreferences file; apply() clears the in-memory copy at once and
 * writes the change to disk in the background.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * The showroom data kept on the phone for the signed-in user; cleared when another user signs in.
 */
public class ShowroomSharedPreferenceUtil {

    private static final String PREFERENCES_NAME = "SHOWROOM_SHARED_PREFERENCES";

    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
