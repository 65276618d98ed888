// Stand-in for android-maps-utils' ClusterManager (0.4.x): keeps items, groups those within 100 dp of each
// other at the map's zoom, hands the groups to its renderer, and routes cluster marker taps.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    private static final double MAX_DISTANCE_DP = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private boolean zoomKnown;
    private float previousZoom;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        cluster();
    }

    /** Not shown until the next cluster() (called on a zoom change). */
    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    /** Groups the items at the map's current zoom and renders the groups. */
    public void cluster() {
        // Runs on the calling thread and renders before returning, unlike the library, which
        // computes the clusters in a background AsyncTask and renders them afterwards.
        renderer.onClustersChanged(group(map.getCameraPosition().zoom));
    }

    /** Re-clusters on the first call and whenever the zoom changed. */
    @Override
    public void onCameraChange(CameraPosition position) {
        float zoom = map.getCameraPosition().zoom;
        if (zoomKnown && zoom == previousZoom) {
            return;
        }
        zoomKnown = true;
        previousZoom = zoom;
        cluster();
    }

    /** A cluster marker goes to the cluster click listener; any other marker is left to the map (false). */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null && clusterClickListener != null) {
            return clusterClickListener.onClusterClick(cluster);
        }
        return false;
    }

    // Each group starts at the first item not yet grouped and takes every other free item within
    // MAX_DISTANCE_DP of it on screen; it sits at that first item.
    private Set<Cluster<T>> group(float zoom) {
        // The library's distance-based algorithm rounds the zoom down, searches a square reaching
        // half this span each way and moves an item to a nearer later cluster; here the exact
        // zoom, a circle of radius span and first-come grouping are used.
        double span = MAX_DISTANCE_DP / (256 * Math.pow(2, zoom));
        List<T> free = new ArrayList<T>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
        while (!free.isEmpty()) {
            T first = free.remove(0);
            Group<T> group = new Group<T>(first.getPosition());
            group.items.add(first);
            double x0 = x(first.getPosition());
            double y0 = y(first.getPosition());
            Iterator<T> others = free.iterator();
            while (others.hasNext()) {
                T other = others.next();
                double dx = x(other.getPosition()) - x0;
                double dy = y(other.getPosition()) - y0;
                if (Math.sqrt(dx * dx + dy * dy) <= span) {
                    group.items.add(other);
                    others.remove();
                }
            }
            clusters.add(group);
        }
        return clusters;
    }

    // Web Mercator world coordinates in [0, 1].
    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static class Group<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<T>();

        Group(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
