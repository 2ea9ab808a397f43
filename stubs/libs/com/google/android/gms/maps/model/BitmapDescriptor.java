/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker image, here a drawable
 * resource. See SupportMapFragment for why.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
