/* Stand-in for Google Play services' ConnectionResult (not served here): only the status codes the app compares against. */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    /**
     * Cannot be built here; the library's ConnectionResult is an instance that holds a status
     * code.
     */
    private ConnectionResult() {
    }
}
