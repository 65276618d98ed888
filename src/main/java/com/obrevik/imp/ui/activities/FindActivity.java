/*
 * Shows events and their venues in a tabbed screen: a list tab and, when the application's map
 * setting is on, a Google map tab with clustered venue markers. onCreate reads the venue and event
 * lists from ObjectTransferManager. onStart narrows the venues to those named by an event and
 * having coordinates, builds the tabs and, with the map on, requests the map asynchronously.
 * onMapReady stores the map, positions the camera and builds the cluster manager and click
 * handlers, all reading the shared reducedVenueList. A location listener, registered in onStart
 * and cleared in onStop, fits the camera to the user and the venues on the first location fix.
 */
package com.obrevik.imp.ui.activities;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.obrevik.client.android.manager.LocationManager;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.venue.VenueModel;
import com.obrevik.imp.ui.fragments.FindFragment;
import com.obrevik.imp.ui.fragments.FindListFragment;
import com.obrevik.imp.ui.map.VenueRenderer;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.view.Utils;
import com.obrevik.imp.ui.view.VenueCluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FindActivity extends BaseActivity implements OnMapReadyCallback, ClusterManager.OnClusterClickListener {

    /**
     * Zoom used for the starting camera, whether it is centred on the current location or on the
     * first venue.
     */
    private static final int ZOOM_LEVEL = 12;

    /**
     * When the map is shown, setVenueListOnGoogleMap replaces this with reducedVenueList, so the
     * info window lookup then searches only the reduced venues.
     */
    public List<VenueModel> venueList;
    public List<EventModel> eventList;
    public boolean isProgram;

    private Location currentLocation;

    /**
     * Cleared after the first bounds fit, so later location updates never move the camera again
     * for this activity instance.
     */
    private boolean isMyFirstLocation = true;
    List<String> tabTitles;
    private MapFragment mapFragment;
    private GoogleMapOptions googleMapOptions;
    private GoogleMap googleMap;
    /**
     * Rebuilt on every onStart, and read by the marker, bounds and starting camera code;
     * explodeCluster edits its venues in place.
     */
    private List<VenueModel> reducedVenueList;
    ClusterManager<VenueCluster> clusterManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        getListsFromIntent();

        // If either list is missing, the screen navigates back instead of showing its fragment.
        if (venueList != null && eventList != null) {
            Utils.redirectToFragment(this, savedInstanceState, new FindFragment());
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The order matters: getMapFragment, called from initSlidingLayout, reads reducedVenueList
        // for the starting camera, and setVenueListOnGoogleMap needs the mapFragment that
        // initSlidingLayout creates.
        setVenueLists();
        initSlidingLayout();
        if (IMPApplication.isShowMap()) {
            setVenueListOnGoogleMap(reducedVenueList);
            setMapLocationListener();
        }
        initViews();
    }

    @Override
    protected void onStop() {
        // Removes the listener so drawMyMarker is not called while the activity is stopped.
        LocationManager.setMapLocationListener(null);
        super.onStop();
    }

    private void setMapLocationListener() {
        LocationManager.setMapLocationListener(new LocationManager.IMPLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Reads the location from the manager rather than using the callback argument.
                currentLocation = LocationManager.getCurrentLocation();
                drawMyMarker();
            }
        });
    }

    private void initSlidingLayout() {

        List<Fragment> fragments = addSlidingFragments();
        tabTitles = filterStringArray(getResources().getStringArray(R.array.sliding_tabs_title_find));

        PagerAdapter pagerAdapter = new SlidingTabAdapter(getFragmentManager(), fragments, tabTitles);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerFind);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (viewPager != null && tabLayout != null) {
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            // With the map off there is only the list fragment, so the tab strip is hidden.
            if (!IMPApplication.isShowMap()) {
                tabLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Collects the distinct venue names used by events, then adds each venue with a matching name
     * whose latitude and longitude are both nonzero. For example, events at A, A and B with venues
     * A(1,2) and B(0,5) give names [A, B] and a reduced list of [A]. Two venues sharing a name are
     * both added.
     */
    private void setVenueLists() {
        List<String> eventVenues = new ArrayList<>();
        reducedVenueList = new ArrayList<>();
        int i;
        for (i = 0; i < eventList.size(); i++) {
            if (!eventVenues.contains(eventList.get(i).getVenueName())) {
                eventVenues.add(eventList.get(i).getVenueName());
            }
        }
        for (i = 0; i < eventVenues.size(); i++) {
            for (int j = 0; j < venueList.size(); j++) {
                if (eventVenues.get(i).equals(venueList.get(j).getName())) {
                    VenueModel venueModel = venueList.get(j);
                    if (venueModel.getLat() != 0 && venueModel.getLng() != 0) {
                        reducedVenueList.add(venueModel);
                    }
                }
            }
        }
    }

    private void setVenueListOnGoogleMap(List<VenueModel> venueList) {
        this.venueList = venueList;

        // getMapAsync later calls onMapReady on this activity.
        if (this.venueList != null) {
            mapFragment.getMapAsync(this);
        }
    }

    // On the first location fix, fit the camera to the current location and all venues
    private void drawMyMarker() {
        // Needs both a location and a ready map. The bounds fit uses 100 pixels of padding so edge
        // markers stay visible. Without a location, it only writes the first venue's position into
        // the map options.
        if (currentLocation != null && googleMap != null) {
            if (isMyFirstLocation) {
                mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(searchBound(), 100));
                isMyFirstLocation = false;
            }
        } else if (!reducedVenueList.isEmpty())
            googleMapOptions.camera(CameraPosition.fromLatLngZoom(
                    new LatLng(reducedVenueList.get(0).getLat(), reducedVenueList.get(0).getLng()), ZOOM_LEVEL));
    }

    // Search boundary for current location and all venues
    private LatLngBounds searchBound() {
        // The box starts as the single location point and widens for each venue. For example,
        // location (10,20) and venues (12,18) and (9,21) give a south-west corner of (9,18) and a
        // north-east corner of (12,21).
        double maxLat = currentLocation.getLatitude(), maxLng = currentLocation.getLongitude();
        double minLat = currentLocation.getLatitude(), minLng = currentLocation.getLongitude();
        for (int i = 0; i < reducedVenueList.size(); i++) {
            if (maxLat < reducedVenueList.get(i).getLat())
                maxLat = reducedVenueList.get(i).getLat();
            if (minLat > reducedVenueList.get(i).getLat())
                minLat = reducedVenueList.get(i).getLat();
            if (maxLng < reducedVenueList.get(i).getLng())
                maxLng = reducedVenueList.get(i).getLng();
            if (minLng > reducedVenueList.get(i).getLng())
                minLng = reducedVenueList.get(i).getLng();
        }

        return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
    }

    private List<Fragment> addSlidingFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // The list tab is always first; the map tab, if any, is second.
        fragments.add(Fragment.instantiate(this, FindListFragment.class.getName()));
        if (IMPApplication.isShowMap()) {
            // mapFragment stays null when the map is off, which is why every map call is guarded
            // by the same setting.
            mapFragment = getMapFragment();
            fragments.add(mapFragment);
        }
        return fragments;
    }

    private void getListsFromIntent() {
        venueList = (List<VenueModel>) ObjectTransferManager.getTypedObject("venue_list");
        eventList = (List<EventModel>) ObjectTransferManager.getTypedObject(getString(R.string.header_events));
        // Unboxing a missing value into the boolean throws NullPointerException, so a missing flag
        // triggers back navigation. onCreate still goes on to check the lists.
        try {
            isProgram = (Boolean) ObjectTransferManager.getTypedObject("isProgram");
        } catch (NullPointerException e) {
            onBackPressed();
        }
    }


    // Create MapFragment
    private MapFragment getMapFragment() {
        setupGoogleMap();

        // currentLocation is set only by the location listener, so on the first onStart the camera
        // falls back to the first reduced venue.
        if(currentLocation != null) {
            LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            googleMapOptions.camera(CameraPosition.fromLatLngZoom(currentLatLng, ZOOM_LEVEL));
        } else if(!reducedVenueList.isEmpty()){
            googleMapOptions.camera(CameraPosition.fromLatLngZoom(
                    new LatLng(reducedVenueList.get(0).getLat(), reducedVenueList.get(0).getLng()), ZOOM_LEVEL));
        }

        return MapFragment.newInstance(googleMapOptions);
    }

    // Setup MapFragment options
    public void setupGoogleMap() {
        // Creates a new options object on each call, so the camera set by getMapFragment
        // afterwards is not overwritten.
        googleMapOptions = new GoogleMapOptions();
        googleMapOptions.compassEnabled(true);
        googleMapOptions.rotateGesturesEnabled(false);
        googleMapOptions.tiltGesturesEnabled(false);
        googleMapOptions.zoomControlsEnabled(true);
        googleMapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before drawMyMarker, which does nothing with the camera until the map is set.
        this.googleMap = googleMap;
        // Position the camera using my location
        drawMyMarker();

        // Only the location layer needs a location permission; the venues are shown without one.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only turns on the map's own my-location layer; the location used for the camera
            // comes from LocationManager.
            googleMap.setMyLocationEnabled(true);
        }

        // getInfoWindow returns a complete custom view, so getInfoContents returning null is never
        // used for the frame.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.layout_map_infowindow, null);
                TextView tvInfoVenueName = (TextView) view.findViewById(R.id.tvInfoWindowTitle);
                TextView tvInfoVenueAddress = (TextView) view.findViewById(R.id.tvInfoWindowAddress);
                tvInfoVenueName.setText(marker.getTitle());
                tvInfoVenueAddress.setText(marker.getSnippet());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        initCluster();
        setClickOnMarkers(googleMap);
    }

    private void initCluster() {
        // The cluster manager must receive camera changes to recluster on zoom and marker clicks
        // to report cluster clicks.
        clusterManager = new ClusterManager<>(this, googleMap);
        VenueRenderer clusterRenderer = new VenueRenderer(this, googleMap, clusterManager);
        clusterManager.setRenderer(clusterRenderer);
        googleMap.setOnCameraChangeListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        setPoiFromVenueList();
        clusterManager.setOnClusterClickListener(this);
    }


    private void setClickOnMarkers(GoogleMap googleMap) {
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Matches the marker title to a venue name and passes the name as venueId. A title
                // matched by several venues starts the activity once for each match.
                for (int i = 0; i < venueList.size(); i++) {
                    if (marker.getTitle().equals(venueList.get(i).getName())) {
                        VenueModel venueModel = venueList.get(i);
                        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                        intent.putExtra("venueId", venueModel.getName());
                        FindActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }

    private void setPoiFromVenueList() {
        for (int i = 0; i < reducedVenueList.size(); i++) {
            VenueModel venue = reducedVenueList.get(i);
            clusterManager.addItem(new VenueCluster(venue.getName(), venue.getAddress(),
                    new LatLng(venue.getLat(), venue.getLng())));
        }
    }
    /**
     * Above zoom 17 the cluster's venues are spread out first. In both cases the camera zooms in
     * by one level, rounded down, over 300 ms; for example, zoom 12.4 becomes 13. Returning true
     * consumes the click.
     */
    @Override
    public boolean onClusterClick(Cluster cluster) {
        // cluster explode
        if (googleMap.getCameraPosition().zoom > 17)
            explodeCluster(cluster);
        // Zoom in cluster
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                (float) Math.floor(googleMap.getCameraPosition().zoom + 1)), 300, null);
        return true;
    }

    /**
     * Finds each clustered venue by name and shifts it onto a circle of radius 0.0001 degrees
     * around its own position, at angle frag times (i+1).
     */
    public void explodeCluster(Cluster cluster) {
        Collection items = cluster.getItems();
        // The cluster holds VenueCluster items; their venues are moved, as the markers are rebuilt from them.
        List<VenueModel> venues = new ArrayList<>();
        for (Object item : items)
            for (VenueModel venue : reducedVenueList)
                if (venue.getName().equals(((VenueCluster) item).getName())) venues.add(venue);

        float radius = 0.0001F;
        // Integer division: 3 venues give 120 degrees, so the angles are 120, 240 and 360, while 7
        // venues give 51 degrees, so the angles run from 51 to 357.
        int frag = 360 / venues.size();
        for (int i = 0; i < venues.size(); i++) {
            VenueModel venue = venues.get(i);
            // Writes into the shared VenueModel objects, so the shifted positions remain for later
            // bounds fits and marker rebuilds.
            venue.setLat(venue.getLat() + (float) (radius * Math.sin(Math.PI / 180 * frag * (i + 1))));
            venue.setLng(venue.getLng() + (float) (radius * Math.cos(Math.PI / 180 * frag * (i + 1))));
        }
        // Replaces every item, not just this cluster's, so all markers are rebuilt from the
        // shifted coordinates.
        clusterManager.clearItems();
        setPoiFromVenueList();
    }
}
