/*
 * Sets the three parking reminders from Home and checks the alarms they schedule and the
 * notification the first one posts. Home's first reminder starts at 10 minutes. The reminder
 * screen's plus and minus buttons change the selected reminder one minute per tap. btTwo and
 * btThree switch which reminder those buttons change. Saving and returning the result makes Home
 * show the new values and reschedule alarms. The alarm minutes are read back after each save. The
 * earliest alarm is fired to check the notification text and where tapping it leads.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.alarmMinutes;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Comparator;
import java.util.List;

import parkingserver.State;

/** J45: set the three parking reminders and get the notification when one is due. */
public class J45RemindersTest extends ServerTest {

    @Test
    public void threeRemindersAreScheduledAndTheFirstPostsItsNotification() {
        State.Account account = account("52998224725", "senha123");
        parked(account, "ABC1D23", 60);
        LandingActivity landing = logIn(account);
        TextView reminder1 = landing.findViewById(R.id.home_txtReminder);
        idleUntil("the active parking", () -> landing.findViewById(R.id.home_txtActiveParking).isShown());
        // With nothing changed, Home's first reminder reads 10 minutes.
        assertEquals("10 min", reminder1.getText().toString());

        reminder1.performClick();
        Intent opened = nextStarted(ReminderActivity.class);
        ReminderActivity reminders = open(opened);
        // Taps move the selected reminder from its current value, so five taps on the first take
        // 10 to 15.
        tap(reminders, R.id.reminderactivity_btPlus, 5);   // 15 minutes before the end
        click(reminders, R.id.reminderactivity_btTwo);
        // The second reminder starts from 0 here, since five taps give 5.
        tap(reminders, R.id.reminderactivity_btPlus, 5);   // 5
        click(reminders, R.id.reminderactivity_btThree);
        tap(reminders, R.id.reminderactivity_btPlus, 1);   // 1
        click(reminders, R.id.reminderactivity_btSave);
        // Only once the result reaches Home do the reminder labels and the alarms change.
        returnResult(landing, reminders, opened);
        assertEquals("15 min", reminder1.getText().toString());
        assertEquals("5 min", ((TextView) landing.findViewById(R.id.home_txtReminder2)).getText().toString());
        assertEquals("1 min", ((TextView) landing.findViewById(R.id.home_txtReminder3)).getText().toString());

        // 15, 5 and 1 minutes before the end of the hour, and at its end
        assertEquals("[45, 55, 59, 60]", alarmMinutes());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Sorting by trigger time puts the 45-minute alarm first, so that alarm is the one fired.
        scheduled.sort(Comparator.comparingLong(a -> a.triggerAtTime));
        ShadowAlarmManager.ScheduledAlarm first = scheduled.get(0);

        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        String text = String.valueOf(shadowOf(posted.get(0)).getBigText());
        // The notification text names the plate and the first reminder's 15 minutes.
        assertTrue(text, text.contains("ABC") && text.contains("15 minutos"));
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Tapping the notification opens NotificationSelectedActivity directly.
        assertEquals(NotificationSelectedActivity.class.getName(), tapped.getComponent().getClassName());

        // a reminder turned to 0 leaves no alarm; all three at 0 leave none at all
        landing.findViewById(R.id.home_txtReminder2).performClick();
        // Five taps on minus take the second reminder from 5 to 0. Its alarm at 55 disappears, and
        // the others stay.
        opened = nextStarted(ReminderActivity.class);
        reminders = open(opened);
        tap(reminders, R.id.reminderactivity_btMinus, 5);
        click(reminders, R.id.reminderactivity_btSave);
        returnResult(landing, reminders, opened);
        assertEquals("[45, 59, 60]", alarmMinutes());
        reminder1.performClick();
        opened = nextStarted(ReminderActivity.class);
        reminders = open(opened);
        // The first reminder goes 15 → 0 and the third goes 1 → 0. With all three at 0, even the
        // end-of-parking alarm at 60 is gone.
        tap(reminders, R.id.reminderactivity_btMinus, 15);
        click(reminders, R.id.reminderactivity_btThree);
        tap(reminders, R.id.reminderactivity_btMinus, 1);
        click(reminders, R.id.reminderactivity_btSave);
        returnResult(landing, reminders, opened);
        assertEquals("[]", alarmMinutes());
    }

    /** Taps the button: each press and release moves the reminder by one minute. */
    private static void tap(ReminderActivity screen, int id, int times) {
        View button = screen.findViewById(id);
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            // Each tap sends a touch down and an up at the same instant and position, so the
            // button gets raw touch events rather than performClick.
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        // The looper is idled once after all the taps, so the screen shows their total.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
