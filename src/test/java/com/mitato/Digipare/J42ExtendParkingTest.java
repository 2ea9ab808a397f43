/*
 * Books more time for a vehicle that is already parked and checks that this extends the existing
 * parking rather than starting a second one. One hour is already parked and the wallet holds R$
 * 10. Picking the same vehicle and "1 hora" on Home offers "Prorrogar" on the confirm button.
 * After confirming, the checks cover the server's parking and wallet, the Home list and count, and
 * the scheduled reminders.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.alarmMinutes;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J42: extend a parking in a list city by booking more time for the parked vehicle on Home. */
public class J42ExtendParkingTest extends ServerTest {

    @Test
    public void bookingMoreTimeForTheParkedVehicleMovesTheEndOfItsParking() {
        State.Account account = account("52998224725", "senha123");
        // The ura decides which city's rules the app applies; with this value the tariffs are
        // picked from Home's list.
        account.ura = "9999999903";
        State.Parking parking = parked(account, "ABC1D23", 60);
        server.getState().wallet(account, "0").cash = 10.00;
        LandingActivity landing = logIn(account);

        clickItem(landing, R.id.home_lstVehicle, "Meu carro");
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        // The looper is idled so the tariff choice settles before the start button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(landing, R.id.home_btStartParking);
        Button confirm = landing.findViewById(R.id.landing_confirm_parking_btConfirm);
        // The confirm button reads "Prorrogar" instead of its plain label, which shows the app
        // took this as an extension.
        assertEquals("Prorrogar", confirm.getText().toString());
        confirm.performClick();

        ParkingSuccessActivity receipt = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(receipt.findViewById(R.id.receipt_layInfo)).contains(parking.authorization));
        assertEquals(1, server.getState().parkings.size());
        // The one-hour parking gains the one hour just bought: 60 + 60 = 120 minutes. Its start
        // stays fixed and only its end moves.
        assertEquals(120, parking.minutes);
        assertEquals(parking.start.plusMinutes(120), parking.end);
        // The hour costs R$ 2: 10.00 − 2.00 = 8.00.
        assertEquals(8.00, server.getState().wallet(account, "0").cash, 0.001);
        // Home lists the one parking, with its two hours left
        String listed = visibleTexts(landing.findViewById(R.id.home_lstActiveParking)).replace("\n", " ");
        assertTrue(listed, listed.contains("01 : 59"));
        assertEquals("(1)", ((TextView) landing.findViewById(R.id.home_txtActiveParking)).getText().toString());
        // only the new end's reminders remain: 10 minutes before it, and at it
        assertEquals("[110, 120]", alarmMinutes());
    }
}
