/*
 * Parks in Salvador, where the street is picked on the confirm panel, either by typing its name or
 * by moving that panel's map. Every test goes through confirmPanel, which creates the account,
 * stores it in the account field, logs in and opens the panel. The moved-map test reads that field
 * afterwards, so confirmPanel must run first. On the map path, the SalvadorGeocoder shadow
 * resolves any point to Rua Carlos Gomes and records the latitude it was asked for, so the test
 * can wait for the lookup of the moved position. A third test confirms without a tariff and
 * expects a refusal with nothing recorded.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.later;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import parkingserver.State;

/** J37: activate parking in Salvador (rule 7), the street found by its name or by moving the map. */
public class J37SalvadorParkingTest extends ServerTest {

    @Test
    public void streetFoundByNameIsParked() {
        LandingActivity landing = confirmPanel();

        type(landing, R.id.landing_confirm_parking_txtLocationName, "Chile");
        later(1000);
        // A result is clicked only once the result list is visible, so the click does not run
        // ahead of the search.
        idleUntil("the streets found", () -> landing.findViewById(R.id.landing_confirm_parking_lstLocationSearch).getVisibility() == View.VISIBLE);
        clickItem(landing, R.id.landing_confirm_parking_lstLocationSearch, "Rua Chile");
        clickItem(landing, R.id.landing_confirm_parking_salvador_lstTariff, "1 hora");
        click(landing, R.id.landing_confirm_parking_btConfirm);

        ParkingSuccessActivity success = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(success.getWindow().getDecorView()).contains("Rua Chile, Salvador"));
        State.Parking parking = server.getState().parkings.get(0);
        // The name search for Chile must give street 44101, and the one hour tariff must give 60
        // minutes.
        assertEquals("9999999944/44101/ABC1D23/60", parking.cityId + "/" + parking.streetId + "/" + parking.plate + "/" + parking.minutes);
    }

    /** The phone's geocoder: every point of the map is in Salvador's Rua Carlos Gomes. */
    @Implements(Geocoder.class)
    public static class SalvadorGeocoder {
        /** The latitude looked up last (the app looks up on its own threads). */
        static volatile double looked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Recorded before the address is built, so a test waiting on this value knows that
            // this exact position was asked for.
            looked = latitude;
            Address address = new Address(Locale.getDefault());
            address.setThoroughfare("Rua Carlos Gomes");
            address.setSubAdminArea("Salvador");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = SalvadorGeocoder.class)
    public void streetUnderTheMovedMapIsParked() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers of the shadowed LocationManager are switched on before confirmPanel logs
        // in, so they are on when the screens start.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LandingActivity landing = confirmPanel();

        SupportMapFragment map = (SupportMapFragment) landing.getSupportFragmentManager().findFragmentById(R.id.landing_confirm_parking_map);
        // The test expects this camera move to make the app look up the new centre, which the next
        // steps wait for.
        map.getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-12.9720, -38.5010))));
        shadowOf(Looper.getMainLooper()).idle();
        later(600);
        // looked + 12.9720 is within 0.0001 of zero only when the latitude asked for is -12.9720,
        // so a lookup of any other point does not end the wait.
        idleUntil("the moved map looked up", () -> Math.abs(SalvadorGeocoder.looked + 12.9720) < 0.0001);
        Screens.idleFor(100);
        Screens.idleUntilAnswered(); // the street under the map and its tariffs
        // The tariff list must be visible before a tariff is picked from it.
        idleUntil("the street's tariffs", () -> landing.findViewById(R.id.landing_confirm_parking_salvador_lstTariff).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(landing.findViewById(R.id.landing_confirm_parking_salvador_txtStreet)).contains("Rua Carlos Gomes"));
        clickItem(landing, R.id.landing_confirm_parking_salvador_lstTariff, "2 horas");
        click(landing, R.id.landing_confirm_parking_btConfirm);

        nextStarted(ParkingSuccessActivity.class);
        State.Parking parking = server.getState().parkings.get(0);
        // The map path must give street 44102, not the one from the name search, and two hours
        // must take the cash from 10 to 4.0.
        assertEquals("44102/120", parking.streetId + "/" + parking.minutes);
        assertEquals(4.0, server.getState().wallet(account, "0").cash, 0.001);
    }

    @Test
    public void confirmingWithoutATariffIsRefused() {
        LandingActivity landing = confirmPanel();

        // Confirm is pressed with no tariff chosen.
        click(landing, R.id.landing_confirm_parking_btConfirm);

        assertTrue(dialogTexts(), dialogTexts().contains("Selecione a tarifa."));
        // Nothing may reach the server's parking list.
        assertTrue(server.getState().parkings.isEmpty());
    }

    /**
     * Set by confirmPanel and read by tests after it has run. JUnit makes a new instance for each
     * test, so the field starts null.
     */
    private State.Account account;

    /** Logs a Salvador user with a car and credit in, and opens the confirm panel. */
    private LandingActivity confirmPanel() {
        account = account("52998224725", "segredo1");
        account.ura = "9999999944";
        vehicle(account, "ABC1D23", "Onix", 0);
        server.getState().wallet(account, "0").cash = 10;
        LandingActivity landing = logIn(account);
        // Start is pressed only after the button is enabled, since it may still be disabled right
        // after login.
        idleUntil("the start button", () -> landing.findViewById(R.id.home_btStartParking).isEnabled());
        click(landing, R.id.home_btStartParking);
        return landing;
    }
}
