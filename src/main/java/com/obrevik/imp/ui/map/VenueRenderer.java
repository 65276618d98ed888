/*
 * Customises how the map clustering library draws venue markers: a single venue gets its name as
 * title and its address as snippet, while a cluster marker is titled with the venue count followed
 * by a localized label.
 */
package com.obrevik.imp.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.obrevik.imp.R;
import com.obrevik.imp.ui.view.VenueCluster;

public class VenueRenderer extends DefaultClusterRenderer<VenueCluster> {
    private Context context;
    public VenueRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(VenueCluster item, MarkerOptions markerOptions) {
        markerOptions.title(item.getName()).snippet(item.getAddress());
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<VenueCluster> cluster, MarkerOptions markerOptions) {
        // The default renderer prepares the cluster marker first; only the title is added here.
        super.onBeforeClusterRendered(cluster, markerOptions);
        markerOptions.title(cluster.getSize()+" "+context.getResources().getString(R.string.label_game_venue));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Two or more venues are drawn as one cluster; a lone venue is drawn as its own marker.
        return cluster.getSize() > 1;
    }
}
