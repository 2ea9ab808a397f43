/*
 * Logs in, waits for Home to show the account's starting city, then picks a city three times
 * through the add-city screen. The picks are a partial search, a search back to the first city,
 * and a recent-list pick with no search text. Each choice goes back to the landing activity as an
 * activity result, and the Home label is polled until it shows the chosen name. After the first
 * pick, the app-wide selected city must carry the expected id.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickText;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.Test;

import java.time.Duration;

/** J13: select or change the city used for parking (search list, recent cities). */
public class J13SelectCityTest extends ServerTest {

    @Test
    public void searchedCityBecomesTheParkingCityAndIsOfferedAgainAmongTheRecent() {
        LandingActivity landing = logIn(account("52998224725", "segredo1"));
        TextView city = landing.findViewById(R.id.home_lblSelectCity);
        idleUntil("Americana", () -> city.getText().toString().contains("Americana"));

        chooseCity(landing, "pira", R.id.home_lstAll, "Piracicaba");
        idleUntil("Piracicaba", () -> city.getText().toString().contains("Piracicaba"));
        assertEquals("9999999928", ApplicationController.getSelectedCityData().getCityId());

        chooseCity(landing, "americana", R.id.home_lstAll, "Americana");
        idleUntil("Americana", () -> city.getText().toString().contains("Americana"));

        // With empty search text the recent list is used, and Piracicaba is there because it was
        // chosen two picks earlier.
        chooseCity(landing, "", R.id.addcity_lstRecent, "Piracicaba");
        idleUntil("Piracicaba", () -> city.getText().toString().contains("Piracicaba"));
    }

    /**
     * Opens the add-city screen from Home and types the search text. It taps the row reading name
     * in the given list and passes the result back to landing. Callers still poll the label
     * afterwards.
     */
    private static void chooseCity(LandingActivity landing, String search, int list, String name) {
        click(landing, R.id.home_btSelectCity);
        Intent request = nextStarted(AddCityActivity.class);
        AddCityActivity add = open(request);
        type(add, R.id.addcity_txtCity, search);
        clickText(add.findViewById(list), name);
        returnResult(landing, add, request);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the home screen takes the city 200 ms later
    }
}
