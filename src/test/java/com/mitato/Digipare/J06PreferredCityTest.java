/*
 * An account whose ura is empty is sent from login to PreferredCityActivity. Choosing Piracicaba
 * there saves a ura on the server account, and the login then goes on to Landing.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.pickCity;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import parkingserver.State;

/** J6: choose the preferred city at log in when the account has none. */
public class J06PreferredCityTest extends ServerTest {

    @Test
    public void anAccountWithoutCityChoosesOneAndLogsIn() {
        State.Account account = account("52998224725", "segredo1");
        // An empty ura is what leaves the account without a preferred city.
        account.ura = "";
        LoginActivity login = launch();
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, account.password);
        click(login, R.id.login_bt);

        Intent preferred = nextStarted(PreferredCityActivity.class);
        PreferredCityActivity screen = open(preferred);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // it asks for the cities 100 ms after opening
        idleUntil("the cities", () -> screen.findViewById(R.id.preferred_city_btChooseCity).getVisibility() == View.VISIBLE);
        click(screen, R.id.preferred_city_btChooseCity);
        Intent choose = nextStarted(AddCityActivity.class);
        AddCityActivity cities = open(choose);
        // The city is picked by its name in the AddCityActivity list.
        pickCity(cities, "Piracicaba");
        returnResult(screen, cities, choose);
        // The screen finishes itself once the city is saved, so the test waits for that before
        // returning its result.
        idleUntil("the city saved", screen::isFinishing);
        // Only this result lets the login screen continue to Landing.
        returnResult(login, screen, preferred);

        nextStarted(LandingActivity.class);
        // The server account now holds the ura the chosen city was saved with.
        assertEquals("9999999928", account.ura);
    }
}
