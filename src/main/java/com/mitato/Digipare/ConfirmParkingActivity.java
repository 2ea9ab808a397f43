/*
 * Shows a summary of a parking request for the user to confirm, then returns the user's choice to
 * the caller. Show packs the location, city, vehicle, area, duration, start text and spot number
 * into one-letter intent extras, and onCreate reads them back to fill the vehicle, area, tariff,
 * spot and booking-type sections, hiding the sections the city's rule type does not use. When
 * location permission is granted and both the network and GPS providers are on, the map loads
 * asynchronously. onMapReady then centers the map on the coordinates, adds a marker and starts a
 * background thread that reverse-geocodes the point into the street label. Confirm returns
 * RESULT_OK with the booking type under "B", and back returns RESULT_CANCELED.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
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

public class ConfirmParkingActivity extends AbstractActivity implements OnMapReadyCallback {

    /**
     * Read from the "LA" and "LO" extras, which default to 0 when absent; both onMapReady and the
     * geocoder thread read them.
     */
    private double _latitude, _longitude;

    /**
     * Set only in onMapReady, so it is null until the map has loaded.
     */
    private GoogleMap _map;

    /**
     * Booking type returned on confirm, either "P" or "B"; the booking-type button flips it.
     */
    private String _bookingTypeSelected = "P";

    /**
     * Starts the screen for a result, so the caller gets the "B" extra under requestCode. The
     * model objects go in as Serializable extras because onCreate reads them with
     * getSerializableExtra. Keys here must match the ones read in onCreate.
     */
    public static void Show(Activity activity, int requestCode, double latitude, double longitude, GetCityResponseModel city, GetUserVehicleResponseModel vehicle, CityAreaModel area, DurationWithChargeModel duration, String startsAt, String spotNumber) {

        Intent intent = new Intent(activity, ConfirmParkingActivity.class);
        intent.putExtra("LA", latitude);
        intent.putExtra("LO", longitude);
        intent.putExtra("C", city);
        intent.putExtra("V", vehicle);
        intent.putExtra("A", area);
        intent.putExtra("D", duration);
        intent.putExtra("T", startsAt);
        intent.putExtra("S", spotNumber);

        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_parking);

        Intent intent = getIntent();
        _latitude = intent.getDoubleExtra("LA", 0);
        _longitude = intent.getDoubleExtra("LO", 0);
        // city and vehicle are dereferenced without null checks below, so callers must pass them.
        // area is needed for rule types 2, 3, 5 and 6, duration for any type but 4, and startsAt
        // when the type is 3.
        GetCityResponseModel city = (GetCityResponseModel) intent.getSerializableExtra("C");
        GetUserVehicleResponseModel vehicle = (GetUserVehicleResponseModel) intent.getSerializableExtra("V");
        CityAreaModel area = (CityAreaModel) intent.getSerializableExtra("A");
        DurationWithChargeModel duration = (DurationWithChargeModel) intent.getSerializableExtra("D");
        String startsAt = intent.getStringExtra("T");
        String spotNumber = intent.getStringExtra("S");

        ApplicationController application = (ApplicationController) getApplication();

        // Back button
        ImageButton btBack = (ImageButton) findViewById(R.id.confirm_parking_btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Button btConfirm = (Button) findViewById(R.id.confirm_parking_btConfirm);
        // The label changes to the extend text when the vehicle already has active parking. Rule
        // type 1 checks with area id 0, types 2, 3, 5 and 6 check with the chosen area's id, and
        // any other type keeps the layout's default label.
        if (city.getParkingRuleType() == 1) {
            if (application.isActiveParkingForVehicle(city.getCityId(), 0, vehicle.getPlate()))
                btConfirm.setText(getString(R.string.home_extend_parking));
        } else if (city.getParkingRuleType() == 2 || city.getParkingRuleType() == 3 || city.getParkingRuleType() == 5 || city.getParkingRuleType() == 6) {
            if (application.isActiveParkingForVehicle(city.getCityId(), area.getId(), vehicle.getPlate()))
                btConfirm.setText(getString(R.string.home_extend_parking));
        }

        // Confirm button
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                // Only the booking type goes back, because the caller already holds every other
                // value it passed to Show.
                intent.putExtra("B", _bookingTypeSelected);

                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });

        // Vehicle
        ImageView imgVehicle = (ImageView) findViewById(R.id.confirm_parking_imgVehicle);
        // Motofreight reuses the motorcycle image and load/unload reuses the truck image. A type
        // matching no constant keeps the layout's default image.
        if (vehicle.getVehicleType() == AppConstants.VEHICLE_TYPE_CAR)
            imgVehicle.setImageResource(R.drawable.car);
        else if (vehicle.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE)
            imgVehicle.setImageResource(R.drawable.motorcycle);

        else if (vehicle.getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK)
            imgVehicle.setImageResource(R.drawable.truck);

        else if (vehicle.getVehicleType() == AppConstants.VEHICLE_TYPE_BUS)
            imgVehicle.setImageResource(R.drawable.bus);
        else if (vehicle.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT)
            imgVehicle.setImageResource(R.drawable.motorcycle);
        else if (vehicle.getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD)
            imgVehicle.setImageResource(R.drawable.truck);
        TextView txtVehiclePlate = (TextView) findViewById(R.id.confirm_parking_txtVehiclePlate);
        txtVehiclePlate.setText(vehicle.getPlate());

        // A null vehicle name becomes an empty string, so the text view is cleared rather than set
        // to null.
        String vehicleName = vehicle.getVehicleName() == null ? "" : vehicle.getVehicleName();

        TextView txtVehicleName = (TextView) findViewById(R.id.confirm_parking_txtVehicleName);
        txtVehicleName.setText(vehicleName);

        // Map Fragment
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.confirm_parking_map);

        TextView txtMessage = (TextView) findViewById(R.id.confirm_parking_txtMessage);

        // The map appears only if permission is granted and both providers are enabled. If either
        // check fails, the map view is hidden and the same permission message is shown.
        if (!AppPermission.getInstance().getLocationGranted(this)) {

            if (supportMapFragment != null) {
                if (supportMapFragment.getView() != null)
                    supportMapFragment.getView().setVisibility(View.GONE);
            }

            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(getString(R.string.confirm_parking_permission));

        } else {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Both the network and GPS providers must be on. If either is off, or the service is
            // missing, the message branch runs.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                txtMessage.setVisibility(View.GONE);

                // onMapReady is called later on the main thread, once the map has loaded.
                supportMapFragment.getMapAsync(this);

            } else {

                if (supportMapFragment != null) {
                    if (supportMapFragment.getView() != null)
                        supportMapFragment.getView().setVisibility(View.GONE);
                }

                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(getString(R.string.confirm_parking_permission));
            }

        }

        // Area
        LinearLayout layArea = (LinearLayout) findViewById(R.id.confirm_parking_layArea);
        // With no area passed in, the whole area row is hidden.
        if (area != null) {
            TextView txtArea = (TextView) findViewById(R.id.confirm_parking_txtArea);
            txtArea.setText(area.getName());
        } else
            layArea.setVisibility(View.GONE);

        // Tariff
        LinearLayout layTariff = (LinearLayout) findViewById(R.id.confirm_parking_layTariff);
        // Rule type 4 hides the whole tariff section, start time included.
        if (city.getParkingRuleType() != 4) {

            TextView txtTariff = (TextView) findViewById(R.id.confirm_parking_txtTariff);

            // For duration 60, this gives "60", the minutes label, " - ", then the currency symbol
            // and the formatted charge. Rule type 3 shows a count of cads instead, so cads 1 uses
            // the singular string and cads 2 the plural.
            if (city.getParkingRuleType() != 3)
                txtTariff.setText(String.format("%d %s - %s%s", duration.getDuration(), getString(R.string.confirm_parking_min), Util.getCurrencySymbol(this), ApplicationController.formatCurrency(duration.getCharges())));
            else
                txtTariff.setText(String.format("%d %s - %d %s", duration.getDuration(), getString(R.string.confirm_parking_min), duration.getCads(), getString(duration.getCads() == 1 ? R.string.home_cad : R.string.home_cads)));

            TextView txtStartsAt = (TextView) findViewById(R.id.confirm_parking_txtStartsAt);

            // The start row shows only for rule type 3 with a non-empty startsAt. If the text
            // equals the activate-now string, ignoring case, it is shown alone; otherwise it gets
            // the starts-at label in front.
            if (city.getParkingRuleType() == 3 && startsAt.length() > 0) {
                if (startsAt.equalsIgnoreCase(getString(R.string.home_activate_now)))
                    txtStartsAt.setText(getString(R.string.home_activate_now));
                else
                    txtStartsAt.setText(String.format("%s %s", getString(R.string.confirm_parking_startsat), startsAt));
            } else {
                txtStartsAt.setVisibility(View.GONE);
            }

        } else
            layTariff.setVisibility(View.GONE);


        // Spot number
        LinearLayout layNumber = (LinearLayout) findViewById(R.id.confirm_parking_laySpotNumber);
        // The spot number row shows only when the city uses spot numbers; otherwise the spotNumber
        // extra is ignored.
        if (city.isSpotNumber()) {
            TextView txtSpotNumber = (TextView) findViewById(R.id.confirm_parking_txtSpotNumber);
            txtSpotNumber.setText(spotNumber);
        } else
            layNumber.setVisibility(View.GONE);

        // Booking type
        _bookingTypeSelected = "P";
        LinearLayout layBookingType = (LinearLayout) findViewById(R.id.confirm_parking_layBookingType);
        // The toggle appears only when the profile ID is "0". For any other profile the row is
        // hidden and confirm always returns "P".
        if (ApplicationController.getProfileID().equalsIgnoreCase("0")) {

            Button btBookingType = (Button) findViewById(R.id.confirm_parking_btBookingType);
            btBookingType.setText(_bookingTypeSelected.equalsIgnoreCase("P") ? getString(R.string.confirm_parking_personal) : getString(R.string.confirm_parking_corporate));
            btBookingType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each tap flips between "P" and "B", and the label is redrawn to match:
                    // personal for "P", corporate otherwise.
                    if (_bookingTypeSelected.equalsIgnoreCase("P"))
                        _bookingTypeSelected = "B";
                    else
                        _bookingTypeSelected = "P";

                    btBookingType.setText(_bookingTypeSelected.equalsIgnoreCase("P") ? getString(R.string.confirm_parking_personal) : getString(R.string.confirm_parking_corporate));

                }
            });

        } else
            layBookingType.setVisibility(View.GONE);

    }

    /**
     * Rotation gestures are turned off and the camera jumps straight to the passed coordinates at
     * zoom 17.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        _map = googleMap;
        _map.getUiSettings().setRotateGesturesEnabled(false);
        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_latitude, _longitude), 17));

        // The marker is placed at the same coordinates the camera was moved to.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _map.addMarker(new MarkerOptions()
                        .position(new LatLng(_latitude, _longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                        .title(getString(R.string.map_parking_title)));
            }
        });

        // The lookup runs off the main thread because Geocoder.getFromLocation blocks while it
        // resolves.
        new confirmParkingGeocoderThread().start();

    }

    /**
     * Turns the coordinates into a street label, and every path through run ends by posting text
     * through notify.
     */
    private class confirmParkingGeocoderThread extends Thread {

        @Override
        public void run() {

            try {

                Geocoder geocoder = new Geocoder(ConfirmParkingActivity.this, Locale.getDefault());

                List<Address> addresses = null;
                try {
                    // Asks for at most one result. On IOException or IllegalArgumentException it
                    // posts the not-available text, then falls through with addresses null, so the
                    // else branch posts the same text again.
                    addresses = geocoder.getFromLocation(_latitude, _longitude, 1);
                } catch (IOException | IllegalArgumentException e) {

                    String msg = getString(R.string.confirm_parking_location_not_available);

                    notify(msg);

                }

                if (addresses != null && addresses.size() != 0) {

                    Address address = addresses.get(0);

                    String thoroughfare = address.getThoroughfare();
                    String subLocaity = address.getSubLocality();

                    // Thoroughfare T with sublocality S gives "T, S". With a null thoroughfare, S
                    // is shown alone. With a null or empty sublocality, T is shown as is, even if
                    // null.
                    String msg = thoroughfare;
                    if (subLocaity != null && subLocaity.length() > 0)
                        msg = thoroughfare == null ? subLocaity : String.format("%s, %s", thoroughfare, subLocaity);

                    notify(msg);

                } else {

                    String msg = getString(R.string.confirm_parking_location_not_available);

                    notify(msg);

                }

            } catch (Throwable e) {
                // Any other failure, including one from creating the Geocoder, also shows the
                // not-available text.
                String msg = getString(R.string.confirm_parking_location_not_available);
                notify(msg);
            }

        }

        /**
         * Posts the update to the UI thread because views may only be changed there. This takes a
         * String, so it overloads rather than replaces Object.notify().
         */
        private void notify(final String msg) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    TextView txtStreet = (TextView) findViewById(R.id.confirm_parking_txtStreet);
                    txtStreet.setText(msg);

                }
            });

        }

    }

}
