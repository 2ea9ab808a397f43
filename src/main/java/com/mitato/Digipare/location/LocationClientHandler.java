package com.mitato.Digipare.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * LocationClientHandler allows multiple callers to share the same
 * GoogleApiClient for location services.
 * <p>
 * THREAD SAFETY NOTE: no synchronization is used.
 */
public class LocationClientHandler {

    private GoogleApiClient mLocationClient = null;
    private LocationRequest mLocationRequest = null;

    private static LocationClientHandler locationClientHandler;
    private LocationTracker locationTracker;

    /**
     * Lazily creates the shared instance. disconnectLocationClient clears it, so the next call
     * builds a fresh handler.
     */
    public static LocationClientHandler getInstance() {
        if (locationClientHandler == null) {
            locationClientHandler = new LocationClientHandler();
        }
        return locationClientHandler;
    }

    /**
     * Connects to Google Play services for location updates, creating the
     * client and location request on first use.
     * 
     * @param locationTracker
     *            tracker that receives the connection callbacks
     */
    public void connectToGooglePlayService(LocationTracker locationTracker) {
        // The tracker is stored on every call, but the client keeps the callbacks of the tracker
        // it was built with.
        this.locationTracker = locationTracker;
        
        if (mLocationClient == null) {
            // If the location client hasn't been set up yet, creates one
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Both intervals are 2000 ms, so updates arrive about every 2 s and never faster.
            mLocationRequest.setInterval(2000L);
            mLocationRequest.setFastestInterval(2000L);
            // The tracker serves as the Context for the builder and as both callback listeners.
            mLocationClient = new GoogleApiClient.Builder(this.locationTracker)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this.locationTracker)
            .addOnConnectionFailedListener(this.locationTracker)
            .build();

            // Start the connection
            mLocationClient.connect();

        } else {
            /*
             * If already connected to Google play services, stops.
             */
            if (this.mLocationClient.isConnected()) {
                // A connection still in progress does not count as connected, so the else branch
                // calls connect() again.
                return;
            } else { // If not connected sends a connection request
                mLocationClient.connect();
            }
        }
    }

    /**
     * Returns the current instance of the GoogleApiClient, if it exists.
     * If not, returns null.
     * 
     * @return the location client or null
     */
    public GoogleApiClient getLocationClient() {
        return mLocationClient;
    }
    
    public LocationRequest getLocationRequest ()
    {
        return mLocationRequest;
    }

    /**
     * A client must exist before this is called. Clearing the static instance makes getInstance()
     * return a new handler.
     */
    public void disconnectLocationClient() {
        mLocationClient.disconnect();
        mLocationClient = null;
        mLocationRequest = null;
        locationClientHandler = null;
    }
}
