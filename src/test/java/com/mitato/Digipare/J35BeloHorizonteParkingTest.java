/*
 * Drives Belo Horizonte parkings from the home screen against the test server and checks which
 * Rotativo balance pays. Each test builds its account through driver, which sets the regular
 * credits, the bonus credits and one vehicle of a given type. park is the short path for tests
 * that check only the stored result. The Rotativo Carros area spends regular credits, and the
 * bonus area spends only the bonus. A type-1 vehicle parks in the moto area with no credits at
 * all. An empty balance leads to the credit purchase screen instead of a parking.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

import parkingserver.State;

/** J35: activate parking in Belo Horizonte (rule 5), paid in Rotativo Digital credits or their bonus as the area says. */
public class J35BeloHorizonteParkingTest extends ServerTest {

    @Test
    public void parkingIsPaidInRotativoDigitalCredits() {
        // Three credits, so that 120 minutes spends two and one is left for the final check.
        State.Account account = driver(3, 0, 0);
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
        assertEquals("9999999948/1/ABC1D23/120", parking.cityId + "/" + parking.areaId + "/" + parking.plate + "/" + parking.minutes);
        assertEquals(1, server.getState().wallet(account, "0").rd);
    }

    @Test
    public void withoutCreditsTheAppOffersToBuyThem() {
        LandingActivity landing = logIn(driver(0, 0, 0));
        clickItem(landing, R.id.home_lstArea, "Rotativo Carros");
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);
        // With zero credits, pressing start raises a question instead of the confirm panel. Its
        // positive button must then open the credit purchase screen.
        assertEquals("Saldo insuficiente. Deseja comprar crédito?", answer(DialogInterface.BUTTON_POSITIVE));
        nextStarted(AddRotativoBHActivity.class);
    }

    @Test
    public void theBonusAreaIsPaidFromTheBonus() {
        // Three regular credits and one bonus: an hour in the bonus area must take the bonus to 0
        // and leave all three regular credits.
        State.Account account = driver(3, 1, 0);
        park(logIn(account), "Rotativo Bônus");
        State.Wallet wallet = server.getState().wallet(account, "0");
        assertEquals("3 0", wallet.rd + " " + wallet.rdBonus);
    }

    @Test
    public void aMotorcycleParksFreeInTheMotoFreteArea() {
        // The type-1 vehicle has no credits at all, so a refusal for lack of balance would stop
        // the test at the success screen.
        park(logIn(driver(0, 0, 1)), "MOTO FRETE C/D");
        assertEquals(3, server.getState().parkings.get(0).areaId);
    }

    /** An account of Belo Horizonte with those Rotativo credits and bonus, and one vehicle of that type. */
    private State.Account driver(int rd, int rdBonus, int vehicleType) {
        State.Account account = account("52998224725", "segredo1");
        account.ura = "9999999948";
        vehicle(account, "ABC1D23", "Meu veículo", vehicleType);
        // Both balances sit in the wallet keyed by the account and "0", which is the same wallet
        // the tests read back after parking.
        server.getState().wallet(account, "0").rd = rd;
        server.getState().wallet(account, "0").rdBonus = rdBonus;
        return account;
    }

    /** Parks for an hour in the area and waits for the success screen. */
    private static void park(LandingActivity landing, String area) {
        clickItem(landing, R.id.home_lstArea, area);
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);
        // The confirm panel is accepted without checking its text; callers check the server state
        // instead.
        click(landing, R.id.landing_confirm_parking_btConfirm);
        nextStarted(ParkingSuccessActivity.class);
    }
}
