// Stand-in for android-maps-utils' ClusterRenderer: draws the clusters a ClusterManager computes.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {

    /** Replaces the markers shown with markers for these clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The cluster a cluster marker stands for, or null for any other marker. */
    Cluster<T> getCluster(Marker marker);

    /** Takes this renderer's markers off the map. */
    void onRemove();
}
