/*
 * Stops an active parking from its detail screen and checks the refund and the closed end. In
 * Americana, money comes back for unused time beyond the city's minimum. A parking marked
 * cancelTicket is cancelled instead and gives all its cash back. Both cases share stop. It logs
 * in, opens the single parking, presses the stop or cancel button chosen by the account's ura, and
 * confirms. It then accepts the "encerrado" dialog, returns to Home and waits until Home no longer
 * shows the parking and no reminder alarm is left.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.alarmMinutes;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.resumed;
import static com.mitato.Digipare.Screens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import parkingserver.State;

/** J44: stop a parking before its end, or cancel a Salvador parking in its first minutes. */
public class J44StopParkingTest extends ServerTest {

    @Test
    public void stoppingRefundsTheUnusedTimeBeyondTheCitysMinimum() {
        State.Account account = account("52998224725", "senha123");
        State.Parking parking = parked(account, "ABC1D23", 60);
        // The parking's value and its cash paid are set to the same 3.00, so the refund is worked
        // out from a known price.
        parking.value = parking.cash = 3.00;
        server.getState().wallet(account, "0").cash = 10.00;

        CurrentActiveBookingActivity detail = stop(account);

        // Americana keeps its 30 minutes' minimum: half of the 3,00 comes back
        assertEquals(11.50, server.getState().wallet(account, "0").cash, 0.001);
        // Stopping moves the end to now or earlier, so the parking no longer counts as running.
        assertFalse(parking.end.isAfter(server.getState().now()));
        // The stop dialog shows the new balance in the app's format, with a comma for decimals.
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("R$ 11,50"));
    }

    @Test
    public void salvadorParkingIsCancelledInItsFirstMinutesWithAllItsCashBack() {
        State.Account account = account("52998224725", "senha123");
        account.ura = "9999999944";
        State.Parking parking = parked(account, "ABC1D23", 60);
        parking.value = parking.cash = 4.00;
        // The parking is marked cancelTicket. The ura above also makes stop press the cancel
        // button instead of the stop one.
        parking.cancelTicket = true;

        stop(account);

        // The wallet ends at the parking's full 4.00, which matches all of its cash coming back.
        assertEquals(4.00, server.getState().wallet(account, "0").cash, 0.001);
        assertFalse(parking.end.isAfter(server.getState().now()));
    }

    /** Opens the account's parking from Home, stops it with the screen's button and comes back Home. */
    private CurrentActiveBookingActivity stop(State.Account account) {
        LandingActivity landing = logIn(account);
        RecyclerView list = landing.findViewById(R.id.home_lstActiveParking);
        // The list fills only after the server answers, so the single row is waited for before it
        // is tapped.
        idleUntil("the active parking", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent opened = nextStarted(CurrentActiveBookingActivity.class);
        CurrentActiveBookingActivity detail = open(opened);
        // This ura gets the cancel button; every other account gets the stop-and-extend button.
        View button = detail.findViewById(account.ura.equals("9999999944")
                ? R.id.current_booking_detail_btCancelParking : R.id.current_booking_detail_btStopExtend);
        // The button must be visible, proving that the screen itself offers it for this parking.
        assertTrue(button.isShown());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ShadowAlertDialog only tracks platform AlertDialogs. The androidx confirmation does not
        // count, so this waits for the server's result dialog.
        idleUntil("the stop", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog stopped = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(stopped).getMessage()).contains("encerrado"));
        stopped.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Delivering the detail's result and resuming Home makes Home reload its parkings.
        returnResult(landing, detail, opened);
        resumed(landing);
        TextView count = landing.findViewById(R.id.home_txtActiveParking);
        // Home hides the active-parking count when no parking is left.
        idleUntil("the list without the parking", () -> !count.isShown());
        assertEquals("[]", alarmMinutes());   // its reminders are gone with it
        // The detail screen is handed back to the caller.
        return detail;
    }
}
