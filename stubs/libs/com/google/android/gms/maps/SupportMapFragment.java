/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps). The real map needs the Google Play
 * services app, which this host lacks. This fragment works as <fragment android:name="..."> in a layout:
 * its view is the stand-in GoogleMap's canvas, and getMapAsync hands that map to the callback later, on
 * the main thread, as the real one does.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map().createView(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        final GoogleMap ready = map();
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(requireContext().getApplicationContext());
        }
        return map;
    }
}
