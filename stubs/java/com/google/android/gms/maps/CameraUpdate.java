// Stand-in for Google Maps' CameraUpdate: a camera move (to a point and zoom, or to fit bounds in the map view).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    // Web Mercator: the whole world is 256 dp wide at zoom 0 and doubles with each zoom level.
    private static final double TILE_DP = 256;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.target = null;
        this.zoom = 0;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a map view of the given size in pixels. */
    CameraPosition apply(int widthPx, int heightPx, float density) {
        if (bounds == null) {
            return new CameraPosition(target, clampZoom(zoom));
        }
        double west = x(bounds.southwest.longitude);
        double dx = x(bounds.northeast.longitude) - west;
        if (dx < 0) {
            dx += 1; // the bounds cross the 180th meridian
        }
        double south = y(bounds.southwest.latitude);
        double north = y(bounds.northeast.latitude);
        double dy = south - north;

        double zoomX = zoomToFit(dx, widthPx - 2 * padding, density);
        double zoomY = zoomToFit(dy, heightPx - 2 * padding, density);
        float fitted = clampZoom((float) Math.min(zoomX, zoomY));

        double centreX = west + dx / 2;
        if (centreX > 1) {
            centreX -= 1;
        }
        double centreY = (south + north) / 2;
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centreY)))),
                centreX * 360 - 180);
        return new CameraPosition(centre, fitted);
    }

    private static double zoomToFit(double span, int availablePx, float density) {
        if (span <= 0) {
            return GoogleMap.MAX_ZOOM;
        }
        return Math.log(Math.max(availablePx, 1) / (TILE_DP * density * span)) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
    }

    // World x in [0, 1], west to east.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    // World y in [0, 1], north to south.
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
