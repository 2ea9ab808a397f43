/*
 * Parks for two hours in Fortaleza's Centro area, paid from the cash balance, and checks both the
 * screens and what the test server records. The account starts with 10 in cash; the 2 hour tariff
 * is shown as R$ 4,00 and must leave 6.0. The area name is checked in two forms: on two lines in
 * the area list, and on one line in the confirm panel and on the success screen.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import parkingserver.State;

/** J36: activate parking in Fortaleza (rule 6), paid from the cash balance. */
public class J36FortalezaParkingTest extends ServerTest {

    @Test
    public void parkingIsPaidFromTheBalance() {
        State.Account account = account("52998224725", "segredo1");
        account.ura = "9999999949";
        vehicle(account, "ABC1D23", "Onix", 0);
        server.getState().wallet(account, "0").cash = 10;
        LandingActivity landing = logIn(account);

        clickItem(landing, R.id.home_lstArea, "Centro");
        assertTrue(visibleTexts(landing.findViewById(R.id.home_lstArea)).contains("Zona Azul\nCentro")); // two lines, words kept apart
        clickItem(landing, R.id.home_lstTariff, "2 horas");
        click(landing, R.id.home_btStartParking);
        String panel = visibleTexts(landing.findViewById(R.id.landing_layConfirmParking));
        assertTrue(panel, panel.contains("Zona Azul Centro") && panel.contains("120 min - R$ 4,00"));
        click(landing, R.id.landing_confirm_parking_btConfirm);

        ParkingSuccessActivity success = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(success.getWindow().getDecorView()).contains("Zona Azul Centro, Fortaleza"));
        State.Parking parking = server.getState().parkings.get(0);
        // The record must carry the user's city value, area 491 and the 120 minutes of the chosen
        // tariff.
        assertEquals("9999999949/491/ABC1D23/120", parking.cityId + "/" + parking.areaId + "/" + parking.plate + "/" + parking.minutes);
        // 10 less the R$ 4,00 shown on the panel; the tolerance absorbs floating-point rounding.
        assertEquals(6.0, server.getState().wallet(account, "0").cash, 0.001);
    }
}
