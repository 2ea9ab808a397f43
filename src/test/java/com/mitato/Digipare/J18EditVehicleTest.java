/*
 * Works on vehicles seeded on the server, reached through the Account tab's vehicle list and the
 * details screen. One test renames a vehicle, then deletes it, checking the server record and the
 * Account and Home lists. One test taps a row twice quickly and expects a single details screen.
 * One test switches a car to motorcycle and checks the price on the parking panel. Each save ends
 * in confirm, which waits for the server's message, taps OK and waits for the screen to close,
 * before returnResult hands its result to the landing activity.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.clickText;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import parkingserver.State;

/** J18: edit and delete a vehicle from the Account tab. */
public class J18EditVehicleTest extends ServerTest {

    @Test
    public void vehicleRenamedThenDeleted() {
        State.Account account = account("52998224725", "segredo1");
        // The server record is kept so its name can be checked straight after the save.
        State.Vehicle vehicle = vehicle(account, "QWE4R56", "Uno");
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_account);
        Screens.idleUntilAnswered(); // the tab loads the account's vehicles
        View vehicles = landing.findViewById(R.id.rv_account_my_vehicles);

        clickText(vehicles, "Uno");
        Intent request = nextStarted(VehicleDetailsActivity.class);
        VehicleDetailsActivity details = open(request);
        type(details, R.id.vehicledetails_txtName, "Uno da Maria");
        click(details, R.id.vehicledetails_btSave);
        confirm(details, "Veículo atualizado.");
        returnResult(landing, details, request);
        assertEquals("Uno da Maria", vehicle.name);
        // The Account list shows the new name only after it updates, so it is polled.
        idleUntil("the new name", () -> visibleTexts(vehicles).contains("Uno da Maria"));

        clickText(vehicles, "Uno da Maria");
        // request is replaced with the new details intent, because returnResult needs the intent
        // that started the screen it closes.
        request = nextStarted(VehicleDetailsActivity.class);
        details = open(request);
        click(details, R.id.vehicledetails_btDelete);
        // This answer accepts the delete question. The server's reply then comes in the dialog
        // that confirm waits for.
        answer(DialogInterface.BUTTON_POSITIVE);
        confirm(details, "Veículo excluído.");
        returnResult(landing, details, request);
        assertTrue(server.getState().vehicles.isEmpty());
        click(landing, R.id.ln_home);
        View home = landing.findViewById(R.id.home_lstVehicle);
        // With the vehicle gone, Home must list nothing but the add tile.
        idleUntil("the Home list without it", () -> visibleTexts(home).equals("+ Adicionar veículo"));
    }

    @Test
    public void aQuickSecondTapOnAVehicleOpensItsDetailsOnce() {
        State.Account account = account("52998224725", "segredo1");
        vehicle(account, "QWE4R56", "Uno");
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_account);
        Screens.idleUntilAnswered(); // the tab loads the account's vehicles
        ViewGroup vehicles = landing.findViewById(R.id.rv_account_my_vehicles);
        idleUntil("the vehicle", () -> visibleTexts(vehicles).contains("Uno"));
        // Each child is checked and the last one whose texts contain Uno is kept. If none matched,
        // row stays null and the click throws.
        View row = null;
        for (int i = 0; i < vehicles.getChildCount(); i++) {
            if (visibleTexts(vehicles.getChildAt(i)).contains("Uno")) row = vehicles.getChildAt(i);
        }

        row.performClick();
        row.performClick(); // before the list is laid out again
        nextStarted(VehicleDetailsActivity.class);
        // Once one started intent has been taken, no second one may follow, which proves the
        // double tap opened a single screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void carChangedToMotorcycleParksAtTheMotorcycleTariff() {
        State.Account account = account("52998224725", "segredo1");
        State.Vehicle vehicle = vehicle(account, "ABC1D23", "Onix");
        // Cash is set on the account's wallet before login, ahead of the parking steps later in
        // the test.
        server.getState().wallet(account, "0").cash = 10;
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_account);
        Screens.idleUntilAnswered();

        clickText(landing.findViewById(R.id.rv_account_my_vehicles), "Onix");
        Intent request = nextStarted(VehicleDetailsActivity.class);
        VehicleDetailsActivity details = open(request);
        click(details, R.id.vehicledetails_layMotorcycle);
        click(details, R.id.vehicledetails_btSave);
        confirm(details, "Veículo atualizado.");
        returnResult(landing, details, request);
        // Type 1 is the value saved for the motorcycle choice, as in the add-vehicle test.
        assertEquals(1, vehicle.type);

        click(landing, R.id.ln_home);
        // Choosing the one-hour tariff and starting parking raises the city's message, which is
        // answered before the panel is read.
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);
        idleUntil("the city's message", () -> dialogTexts().contains("Estacione somente nas vagas demarcadas."));
        answer(DialogInterface.BUTTON_POSITIVE);
        String panel = visibleTexts(landing.findViewById(R.id.landing_layConfirmParking));
        // The panel text doubles as the failure message, so a mismatch shows what it did contain.
        // One hour is R$ 1,50 here, half the car price Home lists in the search test.
        assertTrue(panel, panel.contains("60 min - R$ 1,50"));
    }

    /** Waits for the server's answer and taps OK on it. */
    private static void confirm(VehicleDetailsActivity details, String message) {
        // The message must match, not just any dialog being present. An earlier dialog, such as
        // the delete question, can still be the latest one.
        idleUntil(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the details screen finishes lets the following returnResult act on a
        // closed screen.
        idleUntil("the details closed", details::isFinishing);
    }
}
