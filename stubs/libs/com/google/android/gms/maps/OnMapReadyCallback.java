/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps). The real map needs the Google Play
 * services app, which this host lacks; see SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
