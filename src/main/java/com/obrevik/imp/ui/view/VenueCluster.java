/*
 * Cluster item for the Maps utility clustering: holds a venue's name, address and coordinates, all
 * fixed at construction.
 */
package com.obrevik.imp.ui.view;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One venue marker on the find map. The marker title is the venue name, by which clicks are
 * mapped back to the venue.
 */
public class VenueCluster implements ClusterItem {

    private final String name;
    private final String address;
    private final LatLng position;

    public VenueCluster(String name, String address, LatLng position) {
        this.name = name;
        this.address = address;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
