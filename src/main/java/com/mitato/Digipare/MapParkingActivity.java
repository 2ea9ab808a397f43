package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.uiutils.ActivityHelper;
import com.mitato.Digipare.uiutils.ActivityHelperImpl;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.UiUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapParkingActivity extends FragmentActivity implements OnMapReadyCallback {


    /**
     * Starts this screen for one parking; the extra key "M" must match the key read back in
     * onCreate.
     */
    public static void Show(Activity owner, ActiveParkingsModel model) {
        Intent it = new Intent(owner, MapParkingActivity.class);
        it.putExtra("M", model);
        owner.startActivity(it);
    }

    private GoogleMap _map;
    private double _latitude;
    private double _longitude;
    private Typeface _fontAllerta;
    private TextView _txtLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_parking);

        _fontAllerta = createTypeFace("Allerta-Regular.ttf");

        // Reads the model packed by Show under the same key.
        ActiveParkingsModel selPark = (ActiveParkingsModel)getIntent().getSerializableExtra("M");

        _latitude = Util.ToDouble(selPark.getLatitude());
        _longitude = Util.ToDouble(selPark.getLongitude());

        ActivityHelper act = new ActivityHelperImpl(this);

        Typeface tpMedium = act.createTypeFace("SFCompactDisplay-Medium.otf");
        Typeface tpBold = act.createTypeFace("SFCompactDisplay-Bold.otf");

        TextView txtTitle = (TextView)findViewById(R.id.txt_header_title);
        txtTitle.setText(getString(R.string.map_parking_title));
        txtTitle.setTypeface(tpBold);

        ImageButton btBack = findViewById(R.id.header_btBack);
        btBack.setVisibility(View.VISIBLE);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ImageButton)findViewById(R.id.ibtn_back)).setVisibility(View.GONE);

        ImageView imgType = (ImageView) findViewById(R.id.mapparking_imgType);

        // Picks the icon by vehicle type: motofreight reuses the motorcycle drawable and
        // load/unload reuses the truck drawable; any other value leaves the image from the layout.
        switch (selPark.getVehicleType()) {
            case AppConstants.VEHICLE_TYPE_CAR:
                imgType.setImageResource(R.drawable.car);
                break;

            case AppConstants.VEHICLE_TYPE_MOTORCYCLE:
                imgType.setImageResource(R.drawable.motorcycle);
                break;

            case AppConstants.VEHICLE_TYPE_TRUCK:
                imgType.setImageResource(R.drawable.truck);
                break;

            case AppConstants.VEHICLE_TYPE_BUS:
                imgType.setImageResource(R.drawable.bus);
                break;

            case AppConstants.VEHICLE_TYPE_MOTOFREIGHT:
                imgType.setImageResource(R.drawable.motorcycle);
                break;

            case AppConstants.VEHICLE_TYPE_LOADUNLOAD:
                imgType.setImageResource(R.drawable.truck);
                break;
        }

        TextView txtLicensePlate = (TextView) findViewById(R.id.mapparking_txtLicensePlate);
        txtLicensePlate.setTypeface(_fontAllerta);
        txtLicensePlate.setText(selPark.getVehicleLicensePlate());

        TextView txtName = (TextView) findViewById(R.id.mapparking_txtName);
        txtName.setTypeface(tpMedium);
        txtName.setText(selPark.getVehicleName());

        _txtLocation = (TextView) findViewById(R.id.mapparking_txtLocation);
        _txtLocation.setTypeface(tpMedium);



        // The map arrives later through onMapReady, which reads _latitude and _longitude set
        // above.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapparking_map);
        mapFragment.getMapAsync(this);

    }

    /**
     * Loads a font through the UiUtils singleton; here it is used only for the Allerta font of the
     * plate, while the other fonts come from ActivityHelper.
     */
    public Typeface createTypeFace(String fileName)
    {
        return UiUtils.getInstance().createTypeFace(this, fileName);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        _map = googleMap;

        // Any throwable is swallowed, so the map keeps whatever settings were applied before the
        // failure.
        try {

            googleMap.getUiSettings().setRotateGesturesEnabled(false);

            // Zoom level 17 frames a close street-level view around the parking point.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_latitude, _longitude), 17));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _map.addMarker(new MarkerOptions().position(new LatLng(_latitude, _longitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                            .title(MapParkingActivity.this.getString(R.string.map_parking_title)));

                }
            });

            (new mapParkingActivityGeocoderThread()).start();


        } catch (Throwable t) {

        }
    }

    private class mapParkingActivityGeocoderThread extends Thread
    {
        /**
         * Overloads Object.notify with a String parameter; it only posts the text to the UI
         * thread, because the label cannot be changed from this worker thread.
         */
        private void notify(final String msg)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    _txtLocation.setText(msg);
                }
            });
        }

        public void run()
        {
            try {

                Geocoder gc = new Geocoder(MapParkingActivity.this, Locale.getDefault());
                List<Address> lAddress = null;
                try {
                    // Asks for at most one address; the lookup blocks, which is why it runs on
                    // this thread and not in onMapReady.
                    lAddress = gc.getFromLocation(_latitude, _longitude, 1);

                } catch (IOException e) {
                    // Geocoder throws IOException when the lookup service fails; the null check
                    // below then posts the same message a second time.
                    notify(getString(R.string.map_parking_adress_not_available));
                    lAddress = null;
                } catch (IllegalArgumentException ex) {
                    notify(getString(R.string.map_parking_adress_not_available));
                    lAddress = null;
                }

                if (lAddress == null || lAddress.size() == 0) {
                    notify(getString(R.string.map_parking_adress_not_available));
                    return;
                }

                Address address = lAddress.get(0);

                // Builds "street, sublocality": thoroughfare "Rua A" with sublocality "Centro"
                // gives "Rua A, Centro"; a null thoroughfare gives "Centro"; with both missing an
                // empty string is shown.
                String streetAddress = address.getThoroughfare();
                if (streetAddress == null) streetAddress = "";

                String subLocality = address.getSubLocality();

                if (subLocality != null && subLocality.length() > 0) {
                    streetAddress += (streetAddress.length() > 0 ? ", " : "") + subLocality;
                }

                notify(streetAddress);



            } catch (Throwable t) {
                // Any other failure falls back to the not-available text.
                notify(getString(R.string.map_parking_adress_not_available));
            }

        }
    }


}
