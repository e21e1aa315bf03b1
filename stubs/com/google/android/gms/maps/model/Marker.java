/* Stand-in for Google Maps' Marker (not served here): a marker kept in GoogleMap's memory; draws nothing.
 * The public constructor is how the stand-in GoogleMap (another package) makes one. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Only marks the info window as shown; the adapter is not asked for a view. */
    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
