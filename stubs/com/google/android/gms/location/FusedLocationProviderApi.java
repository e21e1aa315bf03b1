/* Stand-in for Google Play services' fused location provider (not served here): hands on to
 * android.location.LocationManager's GPS and network providers (under Robolectric its shadow feeds them). */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class here; the library's FusedLocationProviderApi is an interface.
 */
public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The app's listener -> the LocationManager listener that forwards to it. */
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    /** The newest last-known fix of the GPS and network providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        List<String> present = manager.getAllProviders();
        Location best = null;
        for (String provider : PROVIDERS) {
            if (!present.contains(provider)) {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Registers with the GPS and network providers; every fix goes to listener on the main thread. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager manager = manager(client);
        List<String> present = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (present.contains(provider)) {
                // The interval and priority in request go unused: 0 ms and 0 m ask LocationManager
                // for every fix, where the library paces updates by the request.
                manager.requestLocationUpdates(provider, 0L, 0f, forwarder, Looper.getMainLooper());
            }
        }
        synchronized (forwarders) {
            forwarders.put(listener, forwarder);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder;
        synchronized (forwarders) {
            forwarder = forwarders.remove(listener);
        }
        if (forwarder != null) {
            manager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
