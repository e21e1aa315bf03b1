/* Stand-in for Google Play services' Api (not served here): a token naming an API handed to GoogleApiClient.Builder.addApi. */
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike the library's Api<O>.
 */
public final class Api {
}
