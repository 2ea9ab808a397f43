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

/** J35: activate parking in Belo Horizonte (rule 5), paid in Rotativo Digital credits. */
public class J35BeloHorizonteParkingTest extends ServerTest {

    @Test
    public void parkingIsPaidInRotativoDigitalCredits() {
        State.Account account = account("52998224725", "segredo1");
        account.ura = "9999999948";
        vehicle(account, "ABC1D23", "Onix", 0);
        server.getState().wallet(account, "0").rd = 3;
        LandingActivity landing = logIn(account);

        clickItem(landing, R.id.home_lstArea, "Rotativo Carros");
        clickItem(landing, R.id.home_lstTariff, "2 horas");
        click(landing, R.id.home_btStartParking);
        String panel = visibleTexts(landing.findViewById(R.id.landing_layConfirmParking));
        assertTrue(panel, panel.contains("Rotativo Carros") && panel.contains("120 min"));
        click(landing, R.id.landing_confirm_parking_btConfirm);

        ParkingSuccessActivity success = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(success.getWindow().getDecorView()).contains("2 créditos do Rotativo Digital utilizados."));
        State.Parking parking = server.getState().parkings.get(0);
        assertEquals("9999999948/481/ABC1D23/120", parking.cityId + "/" + parking.areaId + "/" + parking.plate + "/" + parking.minutes);
        assertEquals(1, server.getState().wallet(account, "0").rd);
    }
}
