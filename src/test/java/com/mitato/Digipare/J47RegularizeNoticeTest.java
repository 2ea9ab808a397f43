/*
 * Regularizes a parking notice from the regularization screen in three ways. In two cities, the
 * notice is found by a typed number and plate. In one of them it can also be found by a scanned
 * number and plate. openFor sets up an account with R$ 50 and one notice, logs in, opens the
 * screen and picks the city. check looks the notice up and expects R$ 29,00. The notice is paid
 * from the balance in one city. In the other, a parking period is bought, and that parking is
 * created and the notice marked paid.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextAlert;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J47: regularize a parking notice by its number (typed or scanned) and the car's plate, by its fee or a parking period. */
public class J47RegularizeNoticeTest extends ServerTest {

    /**
     * openFor sets this field, and the tests read it to check the wallet.
     */
    private State.Account account;

    /** A user with R$ 50 and a notice in the city logs in and opens the regularization tab on that city. */
    private RegularizationUniActivity openFor(String cityId, String cityName) {
        account = account("52998224725", "segredo1");
        server.getState().wallet(account, "0").cash = 50;
        // The notice is dated two hours before the server's clock.
        server.addFine(cityId, "ABC1234", "BH2024000123", server.getState().now().minusHours(2), 30);
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_regularize);
        RegularizationUniActivity screen = open(nextStarted(RegularizationUniActivity.class));
        Spinner cities = screen.findViewById(R.id.selectarea_cmbSelect);
        // Every item is compared with no break, so the last matching name wins. If none matches,
        // the spinner keeps its first selection.
        for (int i = 0; i < cities.getCount(); i++) {
            if (cities.getItemAtPosition(i).equals(cityName)) {
                cities.setSelection(i);
            }
        }
        // The looper is idled so the spinner's selection listener runs before the caller types.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void check(RegularizationUniActivity screen) {
        click(screen, R.id.regularizationuni_btCheckACT);
        // The regularization panel is shown only after the server finds the notice, so the amount
        // is read after this wait.
        idleUntil("the notice", () -> screen.findViewById(R.id.regularizationuni_layRegularize).isShown());
        assertEquals("R$ 29,00", ((TextView) screen.findViewById(R.id.regularizationuni_txtAmount)).getText().toString());
    }

    @Test
    public void typedNoticeIsPaidFromTheBalance() {
        RegularizationUniActivity screen = openFor("9999999948", "Belo Horizonte");
        type(screen, R.id.regularizationuni_txtAIT, "BH2024000123");
        type(screen, R.id.regularizationuni_txtLicense1, "ABC1234");
        check(screen);

        click(screen, R.id.regularizationuni_btExecute);
        // 50 − 29 = 21, the balance the alert reports.
        assertEquals("Informação\nRegularização feita. Saldo atual: R$ 21,00\nOK", nextAlert(null));
        assertTrue(server.getState().fines.get(0).paid);
        assertEquals(21.0, server.getState().wallet(account, "0").cash, 0.001);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the alert closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scannedNoticeFillsTheNumberAndPlate() throws Exception {
        RegularizationUniActivity screen = openFor("9999999948", "Belo Horizonte");
        // The scanned text holds the notice number and the plate, separated by semicolons.
        cameraSees("BH2024000123;ABC1234;1");
        click(screen, R.id.regularizationuni_btQRCode);
        Intent scan = nextStarted(BarcodeReaderActivity.class);
        BarcodeReaderActivity reader = open(scan);
        idleUntil("the scan", reader::isFinishing);
        // The reader's result is handed back to the regularization screen, which fills both fields
        // from it.
        returnResult(screen, reader, scan);
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains("BH2024000123\nABC1234"));

        // A scanned notice is looked up and priced the same as a typed one.
        check(screen);
    }

    @Test
    public void aNoticeSettledByParkingBuysThePeriodChosen() {
        // In this city the notice is settled by buying a parking period, so the screen offers
        // periods instead of a single fee.
        RegularizationUniActivity screen = openFor("9999999903", "Indaiatuba");
        type(screen, R.id.regularizationuni_txtAIT, "BH2024000123");
        type(screen, R.id.regularizationuni_txtLicense1, "ABC1234");
        click(screen, R.id.regularizationuni_btCheckACT);
        Spinner times = screen.findViewById(R.id.regularizationuni_cmbTime);
        idleUntil("the periods", () -> times.isShown() && times.getCount() == 2);
        times.setSelection(1); // 120 min, R$ 4,00
        click(screen, R.id.regularizationuni_btExecute);
        // 50 − 4 = 46 after buying the 120-minute period.
        assertTrue(nextAlert(null).contains("Saldo atual: R$ 46,00"));
        State.Parking parking = server.getState().parkings.get(0);
        // Buying the period creates a real parking for the notice's plate in that city.
        assertEquals("9999999903 ABC1234 120", parking.cityId + " " + parking.plate + " " + parking.minutes);
        assertTrue(server.getState().fines.get(0).paid);
    }
}
