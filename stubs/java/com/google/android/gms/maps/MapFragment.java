// Stand-in for Google Maps' MapFragment: a framework Fragment showing a plain view; its GoogleMap stand-in
// is made with the view and handed to OnMapReadyCallbacks on the main thread.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private GoogleMapOptions options;
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    public MapFragment() {
    }

    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment fragment = new MapFragment();
        // Options are kept in a field, not in the fragment arguments as in the real MapFragment,
        // so a fragment the system recreates loses them and its map starts at the default camera.
        fragment.options = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) {
            // The options' camera is read now; changing the options later has no effect.
            map = new GoogleMap(options != null ? options.getCamera() : null);
        }
        map.setView(view);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return view;
    }

    /** The callback is called on the main thread once the map exists (after this fragment's view is made). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    /** The map, or null before this fragment's view is made. */
    public GoogleMap getMap() {
        return map;
    }

    private void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
