package com.mitato.Digipare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would under Robolectric: runs the main looper while the app's threads
 * and the server answer, follows the screens it starts and hands back their results.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds (real time bound: the app's threads and Volley). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while, for work that shows nothing to wait on. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next screen the app starts, waiting for it. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        idleUntil("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen the app starts, which must be of the given class. */
    public static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), String.valueOf(next.getComponent() == null ? next : next.getComponent().getClassName()));
        return next;
    }

    /** Opens the screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    public static void returnResult(Activity caller, Activity finished, Intent startedWith) {
        assertEquals(true, finished.isFinishing());
        shadowOf(caller).receiveResult(startedWith, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts the screen shows, in layout order. */
    public static String visibleTexts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** In the city picker (AddCityActivity): types the city's name and taps it in the list. */
    public static void pickCity(Activity addCity, String name) {
        type(addCity, R.id.addcity_txtCity, name);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = addCity.findViewById(R.id.home_lstAll);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView city = list.getChildAt(i).findViewById(R.id.txt_city_name);
            if (city.getText().toString().equals(name)) {
                city.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no city " + name + " in the list");
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    public static String dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : visibleTexts(dialog.getWindow().getDecorView());
    }

    /**
     * The message of the question the app asks (an AlertDialog), waiting for it; the user then taps the
     * button (DialogInterface.BUTTON_…).
     */
    public static String answer(int button) {
        android.app.Dialog[] alert = new android.app.Dialog[1];
        idleUntil("a question", () -> (alert[0] = shownAlert()) != null);
        TextView message = alert[0].findViewById(android.R.id.message);
        View tap = alert[0] instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) alert[0]).getButton(button)
                : ((android.app.AlertDialog) alert[0]).getButton(button);
        tap.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message == null ? "" : String.valueOf(message.getText());
    }

    /** The alert (of either kind) shown last that still shows, past the progress dialogs; else null. */
    private static android.app.Dialog shownAlert() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog dialog = shown.get(i);
            if ((dialog instanceof androidx.appcompat.app.AlertDialog || dialog instanceof android.app.AlertDialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** Turns the number picker of the dialog shown last to the value and taps OK. */
    public static void pickNumber(int value) {
        idleFor(50);
        android.widget.NumberPicker picker = findPicker(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        picker.setValue(value);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static android.widget.NumberPicker findPicker(View view) {
        if (view instanceof android.widget.NumberPicker) return (android.widget.NumberPicker) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.NumberPicker found = findPicker(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text (a row of a list, a label) once the screen shows it, searching its views in layout order. */
    public static void clickText(View root, String text) {
        View[] view = new View[1];
        idleUntil(text, () -> (view[0] = findText(root, text)) != null);
        while (!view[0].hasOnClickListeners() && view[0].getParent() instanceof View) {
            view[0] = (View) view[0].getParent(); // the tap lands on the row holding the text
        }
        view[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for an alert dialog other than the one given (null: any) to show; returns its texts. */
    public static String nextAlert(android.app.Dialog shown) {
        idleUntil("a message", () -> {
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return latest != shown && latest != null && latest.isShowing()
                    && (latest instanceof android.app.AlertDialog || latest instanceof androidx.appcompat.app.AlertDialog);
        });
        return dialogTexts();
    }

    /** Runs the main looper until every request the app has sent is answered and handled. */
    public static void idleUntilAnswered() {
        idleUntil("the server's answers", () -> {
            int[] pending = {0};
            com.calnotro.managers.RequestManager.getRequestQueue().cancelAll(request -> ++pending[0] < 0);
            return pending[0] == 0;
        });
    }

    /** The screen pauses and comes to the front again, as when a screen it started closes. */
    public static void resumed(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "resumed"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list (RecyclerView or ListView) that shows the text, waiting for it to show. */
    public static void clickItem(Activity activity, int listId, String text) {
        ViewGroup list = activity.findViewById(listId);
        View[] row = new View[1];
        idleUntil("a row " + text + " in " + activity.getResources().getResourceEntryName(listId), () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (visibleTexts(list.getChildAt(i)).replaceAll("\\s+", " ").contains(text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        if (list instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> adapterView = (android.widget.AdapterView<?>) list;
            adapterView.performItemClick(row[0], adapterView.getPositionForView(row[0]), 0);
        } else {
            row[0].performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass, on the clock and on the main looper's: what the screen posts for later runs. */
    public static void later(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The alarms of the reminders now scheduled, in minutes from now, soonest first: "[50, 60]". */
    public static String alarmMinutes() {
        return String.valueOf(shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().map(a -> Math.round((a.triggerAtTime - System.currentTimeMillis()) / 60_000.0)).sorted()
                .collect(java.util.stream.Collectors.toList()));
    }
}
