/*
 * Stand-in for Google Maps' CameraPosition (play-services-maps): where the camera looks and how close.
 * See SupportMapFragment for why.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(0, Math.min(21, zoom));
    }
}
