/* Stand-in for android-maps-utils' Cluster (not served here): a group of items made by ClusterManager.cluster();
 * its position is the mean of the items' positions. */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Cluster<T extends ClusterItem> {
    private final List<T> items = new ArrayList<T>();

    Cluster() {
    }

    void add(T item) {
        items.add(item);
    }

    public LatLng getPosition() {
        double lat = 0;
        double lng = 0;
        for (T item : items) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        return new LatLng(lat / items.size(), lng / items.size());
    }

    public Collection<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    public int getSize() {
        return items.size();
    }
}
