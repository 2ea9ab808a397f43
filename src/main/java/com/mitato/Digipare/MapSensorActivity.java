/*
 * Shows a city's sensors and service points on a map and keeps them current by polling. Show
 * passes the city under "C"; onCreate wires the header, the footer and the navigate button;
 * onResume requests the map each time the screen returns. onMapReady centres on the city only
 * while no markers exist, installs the marker click handler and starts timerRunnable on a Handler.
 * Each run calls getSensors with the last update date, then creates or updates markers keyed by
 * sensor number in _markers, and reposts itself every 5 seconds until onPause removes it. A click
 * stores the chosen key in _selectedMarker, which the navigate button and the geocoder thread
 * read.
 */
package com.mitato.Digipare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.SensorModel;
import com.mitato.Digipare.model.SensorsResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.uiutils.ActivityHelper;
import com.mitato.Digipare.uiutils.ActivityHelperImpl;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class MapSensorActivity extends AbstractActivity implements OnMapReadyCallback {

    /**
     * The extra key "C" must match the one read in onCreate.
     */
    public static void Show(Activity owner, GetCityResponseModel selectedCity) {
        Intent it = new Intent(owner, MapSensorActivity.class);
        it.putExtra("C", selectedCity);
        owner.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_sensor);

        _selectedCity = (GetCityResponseModel)getIntent().getSerializableExtra("C");
        // finish() does not leave onCreate, so the view setup below still runs.
        if (_selectedCity == null) { finish(); }

        ActivityHelper act = new ActivityHelperImpl(this);

        Typeface tpMedium = act.createTypeFace("SFCompactDisplay-Medium.otf");
        Typeface tpBold = act.createTypeFace("SFCompactDisplay-Bold.otf");

        TextView lblTitle = findViewById(R.id.map_sensor_lblTitle);
        lblTitle.setText(getString(R.string.map_sensor_title));
        lblTitle.setTypeface(tpBold);

        ImageButton btBack = findViewById(R.id.map_sensor_btBack);
        btBack.setVisibility(View.VISIBLE);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _layFooter = findViewById(R.id.map_sensor_layFooter);

        _txtAddress = findViewById(R.id.map_sensor_txtAddress);
        _txtAddress.setTypeface(tpMedium);

        _txtSpotNumber = findViewById(R.id.map_sensor_txtSpotNumber);
        _txtSpotNumber.setTypeface(tpMedium);

        TextView lblNavigate = findViewById(R.id.map_sensor_lblNavigate);
        lblNavigate.setTypeface(tpBold);

        Button btNavigate = findViewById(R.id.map_sensor_btNavigate);
        btNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty key means no marker is selected.
                if (_selectedMarker.length() == 0) return;

                // The selected key always comes from a marker tag, which the poll stores as a key
                // of _markers.
                MarkerHolder mh = _markers.get(_selectedMarker);
                SensorModel sel = mh.model;

                Uri gmmIntentUri = null;

                // Type 0 is the kind drawn with spot_free/spot_occupied; its query gets the
                // spot-number label before the number, giving "<label> <number>@<lat>,<lon>";
                // other types use "<number>@<lat>,<lon>". Each coordinate goes through
                // Util.FormatarValor with 8.
                if (sel.getType() == 0) {

                    gmmIntentUri = Uri.parse(
                            "geo:0,0?z=8&q="
                                    + Uri.encode(
                                    String.format("%s %s@%s,%s",
                                            getString(R.string.map_sensor_spot_number),
                                            sel.getNumber(),
                                            Util.FormatarValor(sel.getLatitude(),8),
                                            Util.FormatarValor(sel.getLongitude(),8)),
                                    "UTF-8"));
                }
                else {
                    gmmIntentUri = Uri.parse(
                            "geo:0,0?z=8&q="
                                    + Uri.encode(
                                    String.format("%s@%s,%s",sel.getNumber(), Util.FormatarValor(sel.getLatitude(),8), Util.FormatarValor(sel.getLongitude(),8)),"UTF-8"));


                }

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the view intent to the Google Maps app package.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });


    }

    private RelativeLayout _layFooter;
    private TextView _txtAddress;
    private TextView _txtSpotNumber;


    /**
     * The map is requested on every resume, so onMapReady runs again and restarts the polling
     * timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_sensor_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onPause() {
        // Removing the runnable stops future polls; a request already in flight can still finish
        // and change markers.
        if (_timerHandler != null) {
            _timerHandler.removeCallbacks(timerRunnable);
        }

        super.onPause();
    }

    private GetCityResponseModel _selectedCity;
    private GoogleMap _map;
    /**
     * Empty until the first successful poll; afterwards it holds the update date from the last
     * response and is sent with the next request.
     */
    private String _updateDate = "";
    private android.os.Handler _timerHandler;
    /**
     * Stays true while a getSensors request is in flight, so timer runs do not start overlapping
     * requests.
     */
    private boolean _executing = false;
    /**
     * Keys are sensor numbers, the same strings set as marker tags, so a clicked marker leads back
     * to its model.
     */
    private Hashtable<String, MapSensorActivity.MarkerHolder> _markers = new Hashtable<String, MapSensorActivity.MarkerHolder>();
    private String _selectedMarker = "";

    /**
     * Pairs the latest sensor data with its map marker, so polls can restyle or move the marker in
     * place.
     */
    private class MarkerHolder {
        public SensorModel model;
        public Marker marker;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        _map = googleMap;

        // With markers already present, as after a resume, the current camera is kept instead of
        // jumping back to the city.
        if (_markers.size() == 0) {
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(_selectedCity.getLatitude(), _selectedCity.getLongitude()),
                            17
                    ));
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Shows a placeholder until the geocoder thread posts the address.
                _txtAddress.setText(getString(R.string.map_sensor_location_name));

                String tag = (String)marker.getTag();

                // Before the new selection, the previous marker gets its normal icon back in place
                // of the red highlight.
                if (_selectedMarker.length() > 0) {

                    SensorModel ant = _markers.get(_selectedMarker).model;
                    Marker mAnt = _markers.get(_selectedMarker).marker;

                    // Type 0 icons follow the state: 0 is free, anything else occupied.
                    if (ant.getType() == 0) {
                        _txtSpotNumber.setText(String.format("%s %s", getString(R.string.map_sensor_spot_number),tag));
                        mAnt.setIcon(BitmapDescriptorFactory.fromResource(ant.getState() == 0 ? R.drawable.spot_free : R.drawable.spot_occupied));
                    }
                    else {
                        // Types 1, 2 and 3 get point-of-sale, parking-meter and agent icons; any
                        // other type keeps the point-of-sale default.
                        int imgId = R.drawable.map_point_of_sale;

                        switch (ant.getType()) {
                            case 1:
                                imgId = R.drawable.map_point_of_sale;
                                break;

                            case 2:
                                imgId = R.drawable.map_parking_meter;
                                break;

                            case 3:
                                imgId = R.drawable.map_agent;
                                break;

                        }

                        mAnt.setIcon(BitmapDescriptorFactory.fromResource(imgId));
                        _txtSpotNumber.setText(tag);
                    }

                    // Clicking the selected marker again deselects it: icon already restored,
                    // footer hidden, key cleared.
                    if (_selectedMarker.equalsIgnoreCase(tag)) {
                        _layFooter.setVisibility(View.GONE);
                        _selectedMarker = "";
                        // Returning false keeps the map's default click behaviour of centring on
                        // the marker and opening its info window.
                        return false;
                    }

                }


                // The red icon marks the current selection until another click restores it.
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_red));
                _selectedMarker = tag;
                SensorModel cur = _markers.get(tag).model;
                // Spot markers get the spot-number label in front of the tag; other types show the
                // tag alone.
                _txtSpotNumber.setText(cur.getType() == 0 ? String.format("%s %s", getString(R.string.map_sensor_spot_number), tag) : tag);
                (new mapSensorGeocoderThread()).start();


                _layFooter.setVisibility(View.VISIBLE);




                return false;
            }
        });

        // Clears the flag so the first run, posted with zero delay, starts a request at once.
        _executing = false;
        _timerHandler = new android.os.Handler();
        _timerHandler.postDelayed(timerRunnable, 0);

        // The my-location layer is turned on only if either location permission is granted; no
        // permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(true);


    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            // A request is still running, so this run only schedules the next check 5 seconds
            // later.
            if (_executing) {
                if (_timerHandler != null)
                    _timerHandler.postDelayed(timerRunnable, 5000);
                return;
            }

            _executing = true;

            // Sends the city id and the last update date; the listener below consumes the reply.
            getDataManager().getSensors(_selectedCity.getCityId(), _updateDate, new ResultListenerNG<SensorsResponseModel>() {
                @Override
                public void onSuccess(SensorsResponseModel model) {
                    // An empty first reply shows the info panel instead of markers.
                    if (_updateDate.length() == 0 && model.getSensors().size() == 0) {
                        ((RelativeLayout) findViewById(R.id.map_sensor_layInfo)).setVisibility(View.VISIBLE);
                        // _executing stays set, so later timer runs stop polling
                        return;
                    } else {

                        // Stored before the markers, so the next request carries this reply's
                        // date.
                        _updateDate = model.getUpdateDate();

                        for (SensorModel sensor : model.getSensors()) {

                            // A known number updates its marker in place; an unknown number
                            // creates one, so a repeated number never makes a duplicate marker.
                            MarkerHolder mh = _markers.get(sensor.getNumber());

                            if (mh != null) {
                                mh.model = sensor;

                                // For type 0 only the icon follows the state; for the other types
                                // only type 3 moves to the new position, and the rest keep their
                                // place and icon.
                                if (sensor.getType() == 0) {
                                    if (sensor.getState() == 0) {
                                        mh.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.spot_free));
                                    } else {
                                        mh.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.spot_occupied));
                                    }
                                }
                                else {
                                    if (sensor.getType() == 3)
                                        mh.marker.setPosition(new LatLng(sensor.getLatitude(), sensor.getLongitude()));
                                }
                            } else {

                                // Example: type 0 with number "12" gets the title "<spot label>
                                // 12"; other types use the number alone.
                                String txtLabel = sensor.getType() == 0 ? String.format("%s %s", getString(R.string.map_sensor_spot_number),sensor.getNumber()) : sensor.getNumber();
                                int imgId = R.drawable.spot_free;

                                if (sensor.getType() == 0) {
                                    imgId = sensor.getState() == 0 ? R.drawable.spot_free : R.drawable.spot_occupied;
                                }
                                else {

                                    switch (sensor.getType()) {
                                        case 1:
                                            imgId = R.drawable.map_point_of_sale;
                                            break;

                                        case 2:
                                            imgId = R.drawable.map_parking_meter;
                                            break;

                                        case 3:
                                            imgId = R.drawable.map_agent;
                                            break;

                                    }
                                }

                                // Markers are added here in the response callback, which needs
                                // _map, set in onMapReady before the timer starts.
                                Marker extra = _map.addMarker(new MarkerOptions()
                                        .position(new LatLng(sensor.getLatitude(), sensor.getLongitude()))
                                        .title(txtLabel)
                                        .icon(BitmapDescriptorFactory.fromResource(imgId)));

                                // The tag is the key the click handler and the navigate button use
                                // to look up _markers.
                                extra.setTag(sensor.getNumber());

                                MarkerHolder nw = new MarkerHolder();
                                nw.model = sensor;
                                nw.marker = extra;

                                _markers.put(sensor.getNumber(), nw);
                            }

                        }

                    }

                    // Cleared only after the whole reply is applied, so the next timer run can
                    // send a new request.
                    _executing = false;
                }

                @Override
                public void onError(ErrorModel error) {
                    // A failed request frees the flag, so polling goes on, and shows the info
                    // panel.
                    _executing = false;
                    ((RelativeLayout)findViewById(R.id.map_sensor_layInfo)).setVisibility(View.VISIBLE);
                }
            });

            // Every run that started a request reschedules itself, whatever the request's result.
            if (_timerHandler != null)
                _timerHandler.postDelayed(timerRunnable, 5000);
        }
    };


    /**
     * Reverse-geocodes the selected marker off the UI thread and posts the address text to the
     * footer.
     */
    private class mapSensorGeocoderThread extends Thread
    {
        private void notify(final String msg)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    _txtAddress.setText(msg);
                }
            });
        }

        public void run()
        {

            // Reads the selection when the thread runs, so a later click changes which marker is
            // looked up.
            if (_selectedMarker.length() == 0) return;

            try {

                Geocoder gc = new Geocoder(MapSensorActivity.this, Locale.getDefault());
                List<Address> lAddress = null;
                try {

                    // A failing lookup here is not caught by the inner catches; the outer catch
                    // shows the not-available text.
                    SensorModel selected = _markers.get(_selectedMarker).model;

                    lAddress = gc.getFromLocation(selected.getLatitude(), selected.getLongitude(), 1);

                } catch (IOException e) {
                    notify(getString(R.string.map_sensor_location_not_available));
                    lAddress = null;
                } catch (IllegalArgumentException ex) {
                    notify(getString(R.string.map_sensor_location_not_available));
                    lAddress = null;
                }

                // An empty list means no address was found for these coordinates.
                if (lAddress == null || lAddress.size() == 0) {
                    notify(getString(R.string.map_sensor_location_not_available));
                    return;
                }

                Address address = lAddress.get(0);

                // Joins thoroughfare and sublocality as "street, sublocality", falling back to
                // whichever part exists, or an empty string.
                String streetAddress = address.getThoroughfare();
                if (streetAddress == null) streetAddress = "";

                String subLocality = address.getSubLocality();

                if (subLocality != null && subLocality.length() > 0) {
                    streetAddress += (streetAddress.length() > 0 ? ", " : "") + subLocality;
                }

                notify(streetAddress);



            } catch (Throwable t) {
                // Any other failure shows the not-available text in the footer.
                notify(getString(R.string.map_sensor_location_not_available));
            }

        }
    }
}
