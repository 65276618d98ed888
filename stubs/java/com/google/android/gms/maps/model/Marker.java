// Stand-in for Google Maps' Marker: a marker the map keeps in memory (no drawing).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final List<Marker> owner;

    /** Made by the map, which passes its list of markers. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        // A null position is accepted here, whereas the real addMarker rejects options without a
        // position.
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.owner = owner;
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

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + "}";
    }
}
