/*
 * Parks in the map cities, where the street is picked on the home map screen, either through the
 * street search screen or by moving the home map. Each test creates its user through mapUser,
 * which turns location on, adds a car, puts 10 in each of two cash balances and stores the account
 * in the field read later; homeMap adds the login. The Guarujá and Montes Claros tests check that
 * each city spends only its own balance. Other tests check that search still works with GPS off,
 * and that a vehicle chosen before leaving and resuming the app must be chosen again. The
 * MontesClarosGeocoder shadow answers every reverse lookup with one Montes Claros street.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.later;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import parkingserver.State;

/** J39: activate parking in a map city (Guarujá, Montes Claros) on the home map. */
public class J39MapCityParkingTest extends ServerTest {

    @Test
    public void streetSearchedInGuarujaIsParked() {
        LandingActivity landing = homeMap("000");

        // searchStreet returns with the street chosen on the landing screen; vehicle and tariff
        // are then picked on the home map.
        searchStreet(landing, "Puglisi", "Avenida Puglisi");
        clickItem(landing, R.id.home_map_lstVehicle, "ABC1D23");
        clickItem(landing, R.id.home_map_lstTariff, "1 hora");
        click(landing, R.id.home_map_btStartParking);

        ParkingSuccessActivity success = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(success.getWindow().getDecorView()).contains("Pitangueiras, Guarujá"));
        State.Parking parking = server.getState().parkings.get(0);
        assertEquals("000/101/ABC1D23/60", parking.cityId + "/" + parking.streetId + "/" + parking.plate + "/" + parking.minutes);
        // An hour in Guarujá takes 2 from the general cash only, and the Montes Claros balance
        // stays at 10.
        assertEquals(8.0, server.getState().wallet(account, "0").cash, 0.001);
        assertEquals(10.0, server.getState().wallet(account, "0").cashMontesClaros, 0.001);
    }

    @Test
    public void streetSearchedWithTheGpsOffIsParked() {
        State.Account user = mapUser("000");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // mapUser turned GPS on, so it is switched off again here, after that call and before
        // login.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // the home map stays hidden
        LandingActivity landing = logIn(user);

        searchStreet(landing, "Puglisi", "Avenida Puglisi");
        clickItem(landing, R.id.home_map_lstVehicle, "ABC1D23");
        clickItem(landing, R.id.home_map_lstTariff, "1 hora");
        click(landing, R.id.home_map_btStartParking);

        open(nextStarted(ParkingSuccessActivity.class));
        State.Parking parking = server.getState().parkings.get(0);
        assertEquals("000/101/ABC1D23/60", parking.cityId + "/" + parking.streetId + "/" + parking.plate + "/" + parking.minutes);
    }

    @Test
    public void vehicleUnselectedOnReturnIsAskedFor() {
        mapUser("000");
        // Login is driven by hand instead of through logIn, so that the landing screen can be
        // built with a controller.
        LoginActivity login = launch();
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, account.password);
        click(login, R.id.login_bt);
        // the landing screen is driven through its lifecycle, as the system does
        ActivityController<LandingActivity> screen = Robolectric.buildActivity(LandingActivity.class, nextStarted(LandingActivity.class)).setup();
        LandingActivity landing = screen.get();
        searchStreet(landing, "Puglisi", "Avenida Puglisi");
        clickItem(landing, R.id.home_map_lstVehicle, "ABC1D23");
        clickItem(landing, R.id.home_map_lstTariff, "1 hora");

        // the user switches to another app and back
        screen.pause().stop().restart().start().resume();
        // Runs the main-thread work posted during the lifecycle calls before start is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(landing, R.id.home_map_btStartParking);

        // The vehicle picked before leaving the app is no longer selected, so starting is refused
        // and nothing is recorded.
        assertTrue(dialogTexts(), dialogTexts().contains("Selecione um veículo."));
        assertTrue(server.getState().parkings.isEmpty());
    }

    /** The phone's geocoder: every point of the map is in Montes Claros. */
    @Implements(Geocoder.class)
    public static class MontesClarosGeocoder {
        /**
         * Any coordinates give the same single address, so the street found does not depend on
         * where the camera ends up.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setThoroughfare("Rua Governador Valadares");
            address.setSubAdminArea("Montes Claros");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = MontesClarosGeocoder.class)
    public void streetUnderTheMovedMapInMontesClarosIsParked() {
        LandingActivity landing = homeMap("9999999899");

        // The home map lives inside the fragment tagged HOME_FRAGMENT_MAP, so it is looked up in
        // that fragment's child manager.
        SupportMapFragment map = (SupportMapFragment) landing.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT_MAP")
                .getChildFragmentManager().findFragmentById(R.id.home_map_map);
        map.getMapAsync(googleMap -> {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-16.7355, -43.8620)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-16.7360, -43.8625)));
        });
        shadowOf(Looper.getMainLooper()).idle();
        later(600);
        // Vehicle and tariff are picked only after the area text has become visible.
        idleUntil("the street under the map", () -> landing.findViewById(R.id.home_map_txtArea).getVisibility() == View.VISIBLE);
        clickItem(landing, R.id.home_map_lstVehicle, "ABC1D23");
        clickItem(landing, R.id.home_map_lstTariff, "2 horas");
        click(landing, R.id.home_map_btStartParking);

        ParkingSuccessActivity success = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(success.getWindow().getDecorView()).contains("Centro, Montes Claros"));
        State.Parking parking = server.getState().parkings.get(0);
        // Two hours in Montes Claros take 4 from its own balance, so 10 becomes 6.0 while the
        // general cash stays at 10.
        assertEquals("9999999899/89902/120", parking.cityId + "/" + parking.streetId + "/" + parking.minutes);
        assertEquals(6.0, server.getState().wallet(account, "0").cashMontesClaros, 0.001);
        assertEquals(10.0, server.getState().wallet(account, "0").cash, 0.001);
    }

    /**
     * Set by mapUser; tests read it only after that call has run.
     */
    private State.Account account;

    /** Logs a user of the map city in. */
    private LandingActivity homeMap(String cityId) {
        return logIn(mapUser(cityId));
    }

    /** A user of the map city with credit and a car; the phone's location is on. */
    private State.Account mapUser(String cityId) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on for every map user; the GPS-off test turns GPS off again
        // afterwards.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        account = account("52998224725", "segredo1");
        account.ura = cityId;
        vehicle(account, "ABC1D23", "Onix", 0);
        server.getState().wallet(account, "0").cash = 10;
        // Both balances start at 10, so each test can show which one was spent.
        server.getState().wallet(account, "0").cashMontesClaros = 10;
        return account;
    }

    /** Looks the street up by name on the street search screen and picks it. */
    private static void searchStreet(LandingActivity landing, String name, String street) {
        click(landing, R.id.home_map_btStreet);
        Intent search = nextStarted(SearchStreetActivity.class);
        SearchStreetActivity streets = open(search);
        type(streets, R.id.searchstreet_txtLocationName, name);
        later(1000);
        // The street is picked only after the results list becomes visible.
        idleUntil("the streets found", () -> streets.findViewById(R.id.searchstreet_lstLocationSearch).getVisibility() == View.VISIBLE);
        clickItem(streets, R.id.searchstreet_lstLocationSearch, street);
        // Hands the chosen street back to the landing screen that opened the search.
        returnResult(landing, streets, search);
    }
}
