/*
 * Looks up the user-facing text for a gateway code by resource name at run time.
 */
package com.alnerix.mStation.utility;

import android.content.Context;

/**
 * Turns a gateway message code into its text: the string resource named like the code with the
 * dots as underscores ("err.invalid.token" -> R.string.err_invalid_token), or "" when there is none.
 */
public class GetServiceString {

    public String getMessage(Context context, String messageCode) {
        // Null or empty codes return "" before any lookup.
        if (messageCode == null || messageCode.isEmpty()) {
            return "";
        }
        String name = messageCode.replace('.', '_');
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name, so an unknown code also
        // yields "".
        if (resId == 0) {
            return "";
        }
        return context.getString(resId);
    }
}
