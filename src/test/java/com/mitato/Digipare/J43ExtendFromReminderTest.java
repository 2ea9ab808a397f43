/*
 * Extends a parking from the reminder notification that fires 10 minutes before its end. The
 * parking gets a street and area, as the class comment says fits a map city. The earliest alarm is
 * fired and the notification's intent is opened, which goes through the splash and login screens.
 * Logging in lands on Home, and Home then starts the extension screen for that parking. Choosing
 * "1 hora" and answering the two confirmation dialogs books the hour, which the receipt and the
 * server's state must show.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Comparator;

import parkingserver.State;

/** J43: extend a map city's parking from its reminder notification. */
public class J43ExtendFromReminderTest extends ServerTest {

    @Test
    public void reminderOpensTheExtensionAndTheChosenTimeIsBooked() {
        State.Account account = account("52998224725", "senha123");
        account.ura = "000";
        State.Parking parking = parked(account, "ABC1D23", 60);
        // The street and area fields are filled so the extension screen has an area name
        // ("Pitangueiras") to show.
        parking.streetId = 101;
        parking.streetName = "Avenida Puglisi";
        parking.areaId = 1;
        parking.areaName = "Pitangueiras";
        parked(account, "QWE3R45", 90);   // another car, parked after it: its reminders come later
        server.getState().wallet(account, "0").cash = 10.00;
        LandingActivity landing = logIn(account);
        idleUntil("the active parking", () -> visibleTexts(landing.findViewById(android.R.id.content)).contains("ABC"));

        // the reminder 10 minutes before the end comes and the user taps it
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // A 60-minute parking gets its 10-minute reminder at minute 50 and a 90-minute one at
        // minute 80. The earliest alarm therefore belongs to ABC1D23, the parking that is extended
        // below.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().min(Comparator.comparingLong(a -> a.triggerAtTime)).get());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the fired alarm has posted a notification, so the first one in the list is the
        // reminder.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // The tapped notification goes through the splash and login screens, so the user has to
        // log in again before Home can act on it.
        open(shadowOf(reminder.contentIntent).getSavedIntent());
        open(nextStarted(SplashActivity.class));
        LoginActivity login = open(nextStarted(LoginActivity.class));
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, account.password);
        click(login, R.id.login_bt);
        LandingActivity again = open(nextStarted(LandingActivity.class));

        // Home starts the extension screen on its own after login, without another tap.
        Intent offered = nextStarted(ExtendParkingActivity.class);
        ExtendParkingActivity extend = open(offered);
        assertTrue(visibleTexts(extend.findViewById(android.R.id.content)).contains("Pitangueiras"));
        clickItem(extend, R.id.extend_parking_lstTariff, "1 hora");
        click(extend, R.id.extend_parking_btExtend);
        // This answers the extension screen's own confirmation. The result then has to be
        // delivered back to Home, which asks once more with a dialog mentioning "estender".
        answer(DialogInterface.BUTTON_POSITIVE);
        returnResult(again, extend, offered);
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE).contains("estender"));

        ParkingSuccessActivity receipt = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(receipt.findViewById(R.id.receipt_layInfo)).contains("ABC1D23"));
        // As with an extension from Home, the hour is added to the existing parking: 60 → 120
        // minutes, with the wallet going from 10.00 to 8.00.
        assertEquals(120, parking.minutes);
        assertEquals(parking.start.plusMinutes(120), parking.end);
        assertEquals(8.00, server.getState().wallet(account, "0").cash, 0.001);
    }
}
