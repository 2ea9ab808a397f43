/*
 * Sets a city id on the account's ura before login, then opens two pages from Home. The city rules
 * button must open a page titled for the rules that loads the Url stored for that city in the
 * server state. The city logo must open a regulations page loading a fixed address. Both checks
 * read the WebView's last loaded address through its Robolectric shadow.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J15: read the city rules, and São Paulo's regulations from the city logo. */
public class J15CityRulesTest extends ServerTest {

    @Test
    public void cityRulesAndSaoPaulosRegulationsOpenInTheirPages() {
        State.Account account = account("39053344705", "segredo1");
        // Set before logIn, and the same id is then used to look up the page address the rules
        // screen must load.
        account.ura = "9999999972";
        LandingActivity landing = logIn(account);
        View rules = landing.findViewById(R.id.home_btCityRules);
        idleUntil("the city rules", () -> rules.getVisibility() == View.VISIBLE);

        click(landing, R.id.home_btCityRules);
        ShowHtmlFileActivity page = open(nextStarted(ShowHtmlFileActivity.class));
        assertEquals("Regulamento", ((TextView) page.findViewById(R.id.txt_header_title)).getText().toString());
        assertEquals(server.getState().city("9999999972").get("Url").getAsString(),
                shadowOf((WebView) page.findViewById(R.id.showhtmlfile_content)).getLastLoadedUrl());

        // The logo tap goes to the landing activity, which is still held, not to the rules page
        // opened before.
        click(landing, R.id.home_imgSelectCity);
        RegulationsActivity regulations = open(nextStarted(RegulationsActivity.class));
        assertEquals("https://www.parking-app.example/Politica/infosp.html",
                shadowOf((WebView) regulations.findViewById(R.id.wv_regulations_content)).getLastLoadedUrl());
    }
}
