/* Stand-in for Google's push registration service (GoogleCloudMessaging, not served here): only the token scope. */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    /**
     * No instance here; the library's class also has getInstance and send methods.
     */
    private GoogleCloudMessaging() {
    }
}
