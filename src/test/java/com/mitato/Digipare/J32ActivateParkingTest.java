/*
 * Activates parking from the home screen. A tariff is picked, start shows a confirmation panel,
 * and confirming opens ParkingSuccessActivity while the server records a parking and debits the
 * wallet. The first case runs in the city the account starts in, Americana, then switches to
 * Piracicaba through AddCityActivity to see the area row return. The second starts straight in a
 * city with areas via ura and checks the stored area. The third leaves too little balance and
 * expects an offer to buy credit instead of a parking.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.pickCity;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

import parkingserver.State;

/** J32: activate parking in a whole-city city (rule 1) and in a city with zones (rule 2). */
public class J32ActivateParkingTest extends ServerTest {

    @Test
    public void wholeCityParkingIsActivatedAndPaidFromTheBalance() {
        State.Account account = account("52998224725", "segredo1");
        vehicle(account, "ABC1D23", "Onix", 0);
        // The balance is seeded on the server before login.
        server.getState().wallet(account, "0").cash = 10;
        LandingActivity landing = logIn(account);

        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);
        // This city answers start with a message dialog, and the panel is read only after that
        // dialog is accepted.
        idleUntil("the city's message", () -> dialogTexts().contains("Estacione somente nas vagas demarcadas."));
        answer(DialogInterface.BUTTON_POSITIVE);
        String panel = visibleTexts(landing.findViewById(R.id.landing_layConfirmParking));
        // Here 1 hora shows as 60 min at R$ 3,00.
        assertTrue(panel, panel.contains("ABC1D23") && panel.contains("60 min - R$ 3,00"));
        click(landing, R.id.landing_confirm_parking_btConfirm);

        ParkingSuccessActivity success = open(nextStarted(ParkingSuccessActivity.class));
        String receipt = visibleTexts(success.getWindow().getDecorView());
        assertTrue(receipt, receipt.contains("Americana") && receipt.contains("ABC1D23"));
        State.Parking parking = server.getState().parkings.get(0);
        // No ura was set, and the parking is recorded under cityId 9999999927, the city the
        // receipt names Americana.
        assertEquals("9999999927/ABC1D23/60", parking.cityId + "/" + parking.plate + "/" + parking.minutes);
        // 10 minus 3,00 for the hour leaves 7.0.
        assertEquals(7.0, server.getState().wallet(account, "0").cash, 0.001);

        // then in Piracicaba's zones: the area row that Americana hid shows again
        click(landing, R.id.home_btSelectCity);
        Intent choose = nextStarted(AddCityActivity.class);
        AddCityActivity cities = open(choose);
        pickCity(cities, "Piracicaba");
        // Hands the picked city back to the landing as AddCityActivity's result, which brings up
        // the area list used next.
        returnResult(landing, cities, choose);
        clickItem(landing, R.id.home_lstArea, "Vila Rezende");
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);
        // Only the panel's area row is read; no parking is confirmed in Piracicaba.
        assertEquals("Área\nVila Rezende", visibleTexts(landing.findViewById(R.id.landing_confirm_parking_layArea)));
    }

    @Test
    public void zoneParkingIsActivatedInTheChosenArea() {
        State.Account account = account("52998224725", "segredo1");
        // The parking below is stored with this value as its cityId.
        account.ura = "9999999928";
        vehicle(account, "ABC1D23", "Onix", 0);
        server.getState().wallet(account, "0").cash = 10;
        LandingActivity landing = logIn(account);

        clickItem(landing, R.id.home_lstArea, "Vila Rezende");
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);
        String panel = visibleTexts(landing.findViewById(R.id.landing_layConfirmParking));
        // Same tariff name, different price: R$ 2,00 for the hour here.
        assertTrue(panel, panel.contains("Vila Rezende") && panel.contains("60 min - R$ 2,00"));
        click(landing, R.id.landing_confirm_parking_btConfirm);

        ParkingSuccessActivity success = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(success.getWindow().getDecorView()).contains("Vila Rezende"));
        State.Parking parking = server.getState().parkings.get(0);
        // The server records the chosen area as areaId 2802.
        assertEquals("9999999928/2802/ABC1D23", parking.cityId + "/" + parking.areaId + "/" + parking.plate);
        // 10 minus 2,00 leaves 8.0.
        assertEquals(8.0, server.getState().wallet(account, "0").cash, 0.001);
    }

    @Test
    public void balanceTooLowOffersToBuyCredit() {
        State.Account account = account("52998224725", "segredo1");
        vehicle(account, "ABC1D23", "Onix", 0);
        // R$ 2,00 is under the R$ 3,00 that the same tariff cost in this city in the first test.
        server.getState().wallet(account, "0").cash = 2;
        LandingActivity landing = logIn(account);

        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);

        assertTrue(dialogTexts(), dialogTexts().contains("Saldo insuficiente. Deseja comprar crédito?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        nextStarted(AddSaldoActivity.class);
        // Accepting leads to buying credit, and no parking reaches the server.
        assertTrue(server.getState().parkings.isEmpty());
    }
}
