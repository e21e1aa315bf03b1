/* Stand-in for android-maps-utils' ClusterItem (not served here): anything with a map position. */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
