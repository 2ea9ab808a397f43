package com.mitato.Digipare.location;

/**
 * Defines app-wide constants and utilities
 */
public final class LocationUtils {

    // Debug tag
    public static final String APPTAG = "Digipare";

    // Empty string
    public static final String EMPTY_STRING = new String();

    // A fast ceiling (in milliseconds) for location updates.
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000 * 1000;

    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 1000;

    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    // A fast frequency ceiling in seconds
    public static final int FAST_CEILING_IN_SECONDS = 1000;

    // Fastest value of Interval in ms
    public static final long FASTEST_INTERVAL = 1000;
    
    /**
     * This is an activity request code. Any result check must compare against this same value.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    
    /**
     * Converts seconds to milliseconds, for example 2 s × 1000 = 2000 ms.
     */
    public static final int MILLISECONDS_PER_SECOND = 1000;
}
