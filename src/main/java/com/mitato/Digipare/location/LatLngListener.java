package com.mitato.Digipare.location;

/**
 * Interface to implement notification when the latitude and longitude coordinates
 * are found.
 */
public interface LatLngListener {
    /**
     * Both values are boxed Doubles, so an implementation may receive null.
     */
    void onLocationReceived(Double latitude, Double longitude);
}
