/*
 * Starts a new parking for a registered vehicle with no parking yet and checks its receipt,
 * banners and sharing. The user picks the vehicle and "1 hora", dismisses the city's message and
 * confirms. The receipt must show the city, the authorization and the plate. The first banner must
 * be counted as shown and, once tapped, as clicked. Share must start a chooser around an image
 * send that carries a stream.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import parkingserver.State;

/** J46: see the receipt of a parking just activated and share it. */
public class J46ReceiptTest extends ServerTest {

    @Test
    public void receiptOfTheNewParkingIsShownAndShared() {
        State.Account account = account("52998224725", "senha123");
        // The vehicle exists but is not parked, so starting creates a new parking instead of
        // extending one.
        vehicle(account, "ABC1D23");
        server.getState().wallet(account, "0").cash = 10.00;
        LandingActivity landing = logIn(account);

        clickItem(landing, R.id.home_lstVehicle, "ABC1D23");
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        shadowOf(Looper.getMainLooper()).idle();
        click(landing, R.id.home_btStartParking);
        answer(DialogInterface.BUTTON_POSITIVE); // the city's message
        click(landing, R.id.landing_confirm_parking_btConfirm);

        ParkingSuccessActivity receipt = open(nextStarted(ParkingSuccessActivity.class));
        String shown = visibleTexts(receipt.findViewById(R.id.receipt_layInfo));
        // No parking existed before, so index 0 is the one just started.
        State.Parking parking = server.getState().parkings.get(0);
        assertTrue(shown, shown.contains("Americana") && shown.contains(parking.authorization) && shown.contains("ABC1D23"));
        // The hour costs R$ 3: 10.00 − 3.00 = 7.00.
        assertEquals(7.00, server.getState().wallet(account, "0").cash, 0.001);

        // the banners: the first is counted as shown, a tap counts a click
        assertTrue(receipt.findViewById(R.id.receipt_layBanner).isShown());
        ViewPager banners = receipt.findViewById(R.id.receipt_lstBanner);
        // bannerActions is keyed by banner id; banner 1 gets an entry once its view is counted.
        idleUntil("the banner shown", () -> server.getState().bannerActions.containsKey(1));
        banners.getChildAt(banners.getChildCount() - 1).performClick(); // the first page
        // Slot 1 of banner 1's counters has to reach one click.
        idleUntil("the banner's click", () -> server.getState().bannerActions.get(1)[1] == 1);

        click(receipt, R.id.receipt_btShare);
        // Share starts a chooser, and the real ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
