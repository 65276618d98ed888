// Stand-in for Google Play services' FusedLocationProviderApi: hands on to android.location.LocationManager
// (GPS and network providers), delivering fixes on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER};

    // One system listener per provider for each fused listener.
    private final Map<LocationListener, List<android.location.LocationListener>> registrations =
            new HashMap<LocationListener, List<android.location.LocationListener>>();

    FusedLocationProviderApi() {
    }

    /** A second request with the same listener replaces the first. The fastest interval is the minimum time between fixes. */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        android.location.LocationManager system = systemManager(client);
        removeLocationUpdates(client, listener);
        List<android.location.LocationListener> forwarders = new ArrayList<android.location.LocationListener>();
        for (String provider : PROVIDERS) {
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Every fix of either provider is passed on as it comes, so the listener can
                    // hear GPS and network fixes in turn, unlike the fused provider, which blends
                    // its sources.
                    listener.onLocationChanged(location);
                }
            };
            // Priority and interval are ignored, and fixes always come on the main looper, whereas
            // the real call delivers on the calling thread's looper.
            system.requestLocationUpdates(provider, request.getFastestInterval(), 0, forwarder, Looper.getMainLooper());
            forwarders.add(forwarder);
        }
        registrations.put(listener, forwarders);
    }

    /** The newest last known fix of the providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        android.location.LocationManager system = systemManager(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = system.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationManager system = systemManager(client);
        List<android.location.LocationListener> forwarders = registrations.remove(listener);
        if (forwarders != null) {
            for (android.location.LocationListener forwarder : forwarders) {
                system.removeUpdates(forwarder);
            }
        }
    }

    private static android.location.LocationManager systemManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (android.location.LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
