/* Stand-in for android-maps-utils' ClusterManager (not served here): cluster() groups the items by a fixed grid
 * of 0.01 degree cells (about 1 km; the real one groups by screen distance at the current zoom) and has the
 * renderer put markers on the map at once. As the map's marker-click listener it hands clicks on its markers to
 * the cluster / cluster-item click listeners. */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final double CELL_DEGREES = 0.01;

    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    /**
     * Only swaps the renderer: the old one's markers stay on the map and nothing is redrawn until
     * cluster() runs, whereas the library's setRenderer removes the old renderer's markers and
     * reclusters.
     */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.onClusterItemClickListener = listener;
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void cluster() {
        Map<String, Cluster<T>> cells = new LinkedHashMap<String, Cluster<T>>();
        for (T item : items) {
            long row = (long) Math.floor(item.getPosition().latitude / CELL_DEGREES);
            long col = (long) Math.floor(item.getPosition().longitude / CELL_DEGREES);
            String key = row + ":" + col;
            Cluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new Cluster<T>();
                cells.put(key, cluster);
            }
            cluster.add(item);
        }
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>(cells.values());
        renderer.onClustersChanged(clusters);
    }

    /** The grid does not depend on the zoom, so a camera move changes nothing. */
    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    /** No info-window listeners of its own are set by the app: nothing to hand on. */
    @Override
    public void onInfoWindowClick(Marker marker) {
    }
}
