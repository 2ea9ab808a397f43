/*
 * Parks by spot number in the city given by the account's ura. The spot field appears on home only
 * after loading, so each test waits for it. One test types the number; the other primes what the
 * camera sees, lets BarcodeReaderActivity read the code and return, and checks that the field and
 * the stored parking both get the spot.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J33: activate parking with a spot number (rule 4), typed or read from the spot's QR code. */
public class J33SpotNumberParkingTest extends ServerTest {

    @Test
    public void typedSpotNumberIsParked() {
        State.Account account = account("52998224725", "segredo1");
        account.ura = "9999999929";
        vehicle(account, "ABC1D23", "Onix", 0);
        server.getState().wallet(account, "0").cash = 10;
        LandingActivity landing = logIn(account);
        // Typing or scanning before this row is shown would hit a hidden field.
        idleUntil("the spot number field", () -> landing.findViewById(R.id.home_laySpotNumber).isShown());

        type(landing, R.id.home_txtSpotNumber, "102");
        click(landing, R.id.home_btStartParking);
        // The typed spot must appear on the confirmation panel.
        assertTrue(visibleTexts(landing.findViewById(R.id.landing_layConfirmParking)).contains("102"));
        click(landing, R.id.landing_confirm_parking_btConfirm);

        nextStarted(ParkingSuccessActivity.class);
        State.Parking parking = server.getState().parkings.get(0);
        assertEquals("9999999929/102/ABC1D23", parking.cityId + "/" + parking.spot + "/" + parking.plate);
        // 10 minus 6.0 shows this city charged R$ 4,00 for the parking.
        assertEquals(6.0, server.getState().wallet(account, "0").cash, 0.001);
    }

    @Test
    public void spotNumberIsReadFromTheSpotsQrCode() throws Exception {
        State.Account account = account("52998224725", "segredo1");
        account.ura = "9999999929";
        vehicle(account, "ABC1D23", "Onix", 0);
        server.getState().wallet(account, "0").cash = 10;
        LandingActivity landing = logIn(account);
        idleUntil("the spot number field", () -> landing.findViewById(R.id.home_laySpotNumber).isShown());

        // Set before the reader starts; the part after the hyphen equals the account's ura.
        cameraSees("0103-9999999929");
        click(landing, R.id.home_btSpotNumberQRCode);
        Intent scan = nextStarted(BarcodeReaderActivity.class);
        BarcodeReaderActivity reader = open(scan);
        // The reader finishes itself once it has read a code, and only then is its result ready to
        // hand back.
        idleUntil("the code read", reader::isFinishing);
        returnResult(landing, reader, scan);
        // The text before the hyphen lands in the field with its leading zero kept.
        assertEquals("0103", ((TextView) landing.findViewById(R.id.home_txtSpotNumber)).getText().toString());

        click(landing, R.id.home_btStartParking);
        click(landing, R.id.landing_confirm_parking_btConfirm);
        nextStarted(ParkingSuccessActivity.class);
        // Stored as 103, so the leading zero of the field's 0103 is gone by the time the server
        // records the spot.
        assertEquals("103", server.getState().parkings.get(0).spot);
    }
}
