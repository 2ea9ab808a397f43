/*
 * Changes the preferred city from the Account tab by tapping its value, searching in the add-city
 * screen and returning the pick to the landing activity. Success is checked twice. The label must
 * read the new city, and the server account's ura field must hold the expected id, which is polled
 * because it is not assumed to change at the same moment as the label.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickText;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J14: change the preferred city from the Account tab. */
public class J14PreferredCityTest extends ServerTest {

    @Test
    public void cityChosenInTheAccountIsSavedOnTheServer() {
        State.Account account = account("11144477735", "segredo1");
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_account);
        TextView preferred = landing.findViewById(R.id.txt_account_preferred_city_value);
        idleUntil("Americana", () -> preferred.getText().toString().equals("Americana"));

        click(landing, R.id.txt_account_preferred_city_value);
        Intent request = nextStarted(AddCityActivity.class);
        AddCityActivity add = open(request);
        type(add, R.id.addcity_txtCity, "soro");
        clickText(add.findViewById(R.id.home_lstAll), "Sorocaba");
        returnResult(landing, add, request);

        idleUntil("Sorocaba", () -> preferred.getText().toString().equals("Sorocaba"));
        idleUntil("the server's preferred city", () -> "9999999929".equals(account.ura));
    }
}
