/* Stand-in for Google Maps' Circle (not served here): a circle kept in GoogleMap's memory; draws nothing.
 * The public constructor is how the stand-in GoogleMap (another package) makes one. */
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private int fillColor;
    private float strokeWidth = 10f;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }
}
