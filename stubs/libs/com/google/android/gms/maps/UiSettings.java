/*
 * Stand-in for Google Maps' UiSettings (play-services-maps). See SupportMapFragment for why.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        // The stand-in map has no rotate gesture: north stays up whatever this is set to.
    }
}
