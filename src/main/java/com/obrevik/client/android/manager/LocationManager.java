/*
 * Keeps the device's latest location and the city name resolved from it, as one instance created
 * by init. The constructor builds and connects a Google Play services client. Once it is
 * connected, onConnected asks for high-accuracy fused updates and fills in the last known fix.
 * Each update in onLocationChanged stores the location and, when online, reverse-geocodes it,
 * saves the city to preferences and removes the updates. It then passes the location to the
 * listener set by setMapLocationListener. The static methods read the single instance, so init
 * must run before any of them.
 */
package com.obrevik.client.android.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;

public class LocationManager implements
  GoogleApiClient.ConnectionCallbacks,
  GoogleApiClient.OnConnectionFailedListener,
  LocationListener {

    private final static String TAG = "location-updates-sample";

    /**
     * With the 30 s interval below, updates come about every 30 s, but never faster than every 5 s
     * when other requests supply fixes sooner.
     */
    private static final int FIVE_SEC = 5000;

    private static final int THIRTY_SEC = 30000;
   
   Context context;
   GoogleApiClient googleApiClient;
   LocationRequest locationRequest;
   Location currentLocation;
   Boolean mRequestingLocationUpdates; 
   IMPLocationListener mapLocationListener;
   private static LocationManager instance;
   String currentCity;
   
   public interface IMPLocationListener{
       
       public void onLocationChanged(Location location); 
   }
   
   private LocationManager(Context _context){
       context=_context;
       // Restores the city saved by setCurrentCity, so getCurrentCity has a value before any fix
       // arrives; it is null if none was saved.
       currentCity=PrefsManager.getString("currentCity", null);
       mRequestingLocationUpdates=true;
       googleApiClient = new GoogleApiClient.Builder(context)
           .addApi(LocationServices.API)
           .addConnectionCallbacks(this)
           .addOnConnectionFailedListener(this)
           .build();
       
           locationRequest = new LocationRequest();
           locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
           locationRequest.setInterval(THIRTY_SEC);
           locationRequest.setFastestInterval(FIVE_SEC);
           googleApiClient.connect();
           // connect() returns before the connection is made, so updates are normally started by
           // onConnected.
           if(googleApiClient.isConnected()&& mRequestingLocationUpdates){
               startLocationUpdates();
           } 
           
   }

   /**
    * A second call throws rather than replacing the instance, so only one client and one set of
    * update requests exist.
    */
   public static void init(Context c) throws Exception {
       if (instance != null)
           throw new Exception("LocationManager already initialized!");

       instance = new LocationManager(c);
   }
   
   public static void setMapLocationListener(IMPLocationListener iMPLocationListener) {
       // init must have run first. This registers updates again, even after a city lookup removed
       // them. Before the client has connected, onConnected registers them.
       if (instance.googleApiClient.isConnected())
           instance.startLocationUpdates();
	   instance.mapLocationListener=iMPLocationListener;
   }
   
   
   
   /**
    * Null until an update arrives or onConnected finds a last known location.
    */
   public static Location getCurrentLocation(){
	   return instance.currentLocation;
   }
   
   
   
   public static String getCurrentCity(){
       return instance.currentCity;
   }
   
  /**
   * Also stored under "currentCity", which the constructor reads back on the next start.
   */
  public static void setCurrentCity(String c){
	  instance.currentCity=c;
	  PrefsManager.putString("currentCity", c);
  }
  
  
  
  
  
@Override
public void onConnectionFailed(ConnectionResult result) {
	 Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());   		
}


@Override
public void onConnectionSuspended(int cause) {
	 Log.i(TAG, "Connection suspended");
	 // Reconnects at once, and onConnected then asks for updates again.
	 googleApiClient.connect();
}

@Override
public void onConnected(Bundle connectionHint) {
	// Without fine or coarse location permission nothing is requested, and currentLocation keeps
	// whatever it held.
	if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		 LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
		    Log.i(TAG, "Connected to GoogleApiClient");
		    
		    // The last known fix is used only if no update has come yet, and it may itself be
		    // null.
		    if (currentLocation == null) {
		      currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		     
		    }
		    if(mRequestingLocationUpdates){
	            startLocationUpdates();
	      } 
	}
	
}

@Override
public void onLocationChanged(Location _location) {
	currentLocation=_location;
	// A null update skips both the city lookup and the listener.
	if(currentLocation!=null)
		saveMyCurrentCity(context,currentLocation);
	
	if(mapLocationListener!=null && _location!=null)
		mapLocationListener.onLocationChanged(_location);
	
}

private void startLocationUpdates() {
	if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	
	LocationServices.FusedLocationApi.requestLocationUpdates(
		        googleApiClient, locationRequest, this);
		        
	
	}
	  
	}



// Resolves the city of the given location and stops further location updates
private void saveMyCurrentCity(Context c,Location currentLoc){
    // When offline there is no lookup and updates keep coming, so each later fix tries again.
    if(NetworkManager.getInstance().isOnline()){
        Geocoder gcd = new Geocoder(c);
        List<Address> addresses;
        try {
            
            // Asks for at most one address. getLocality can be null, and that null is then saved
            // as the city.
            addresses = gcd.getFromLocation(currentLoc.getLatitude(), currentLoc.getLongitude(), 1);
            if (addresses.size() > 0){
                Address address=addresses.get(0);
                String cityName = address.getLocality();
                setCurrentCity(cityName);
            }
        } catch (IOException e) {
            // A failed lookup leaves the previous city in place, but the updates below are still
            // removed.
            e.printStackTrace();
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }
}

}
