/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps). See SupportMapFragment for why.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * Defaults to (0, 0); the real addMarker throws without a position.
     */
    LatLng position = new LatLng(0, 0);
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
