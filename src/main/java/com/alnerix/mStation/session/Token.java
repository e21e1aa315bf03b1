/*
 * Reads the token saved with the first stored profile, returning an empty string when no profile
 * exists or its token is null, so callers never get null.
 */
package com.alnerix.mStation.session;

import android.content.Context;

import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;

import java.util.List;

/**
 * The session token of the signed-in staff member.
 */
public class Token {

    /** The token kept with the profile at login, "" when nobody is signed in. */
    public String getToken(Context context) {
        List<Profile> profiles = new ProfileDB(context).getAllProfileLst();
        if (profiles.isEmpty() || profiles.get(0).getToken() == null) {
            return "";
        }
        return profiles.get(0).getToken();
    }
}
