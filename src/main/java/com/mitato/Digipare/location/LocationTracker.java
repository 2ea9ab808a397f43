package com.mitato.Digipare.location;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.calnotro.MainApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Follows the device position through Android's LocationManager (network and GPS, every 2 s) and
 * keeps the newest fix. It is also the Context and the connection listener that
 * LocationClientHandler gives a GoogleApiClient; the fixes come from the LocationManager, so those
 * callbacks have nothing to do.
 */
public class LocationTracker extends ContextWrapper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static LocationTracker instance;

    private final LocationManager locationManager;
    private Location currentLocation;

    private LocationTracker(Context context) {
        super(context);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 2000L, 0f, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // no location permission: only the last known fix is read
            }
        }
    }

    /**
     * Created on first use over the application context.
     */
    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker(MainApplication.getContext());
        }
        return instance;
    }

    /**
     * The newest fix, else the last one Android knows. With none, a location at 0, 0: the
     * coordinates the screens keep while no fix has arrived.
     */
    public Location getCurrentLocation() {
        if (currentLocation == null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        return last;
                    }
                } catch (SecurityException e) {
                    // no location permission
                }
            }
            return new Location(LocationManager.PASSIVE_PROVIDER);
        }
        return currentLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
