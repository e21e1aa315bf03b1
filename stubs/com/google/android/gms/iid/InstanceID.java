/* Stand-in for Google's push registration service (GCM Instance ID, not served here): talks to no server;
 * getToken hands out a token made from the app's package, the sender id and the scope (the same every time). */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Returns at once here; the library's getToken blocks on the network and belongs off the main
     * thread.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String seed = context.getPackageName() + "|" + authorizedEntity + "|" + scope;
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
