/*
 * Seeds six parkings that differ in age, type, city and vehicle. It then drives the filter screen
 * and its two pickers so that only rows from the last 30 days, of type Pessoal, in the chosen city
 * and for ABC1234 remain. Each picker is started by the filter screen and its answer is passed
 * back with returnResult. The filter's own answer is then passed back to the landing screen, which
 * reloads the history. clickText presses an option found by its exact text through find, and tap
 * sends a touch down and up to the middle of the row showing a text.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntilAnswered;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDateTime;

import parkingserver.State;

/** J51: filter the history by days, type (personal/business), city and vehicle. */
public class J51FilterHistoryTest extends ServerTest {

    @Test
    public void onlyTheChosenDaysTypeCityAndCarStay() {
        State.Account account = account("52998224725", "segredo1");
        vehicle(account, "ABC1234", "Gol");
        vehicle(account, "XYZ9876", "Uno");
        LocalDateTime now = server.getState().now();
        String me = account.document;
        // These rows are traced through the filter. The row 2 days old, P, ABC1234, 3.0 stays. The
        // row 3 days old is type B. The row 4 days old has code 9999999928. The row 5 days old is
        // the other car. The row 20 days old stays, with 6.0. The row 40 days old is outside 30
        // days. Two rows are left, newest first: R$ 3,00, then R$ 6,00.
        server.addParking(me, "9999999927", "ABC1234", "P", now.minusDays(2), 60, 3.0);
        server.addParking(me, "9999999927", "ABC1234", "B", now.minusDays(3), 60, 3.5);
        server.addParking(me, "9999999928", "ABC1234", "P", now.minusDays(4), 60, 4.0);
        server.addParking(me, "9999999927", "XYZ9876", "P", now.minusDays(5), 60, 4.5);
        server.addParking(me, "9999999927", "ABC1234", "P", now.minusDays(20), 120, 6.0);
        server.addParking(me, "9999999927", "ABC1234", "P", now.minusDays(40), 60, 3.0);
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_history);
        idleUntilAnswered();
        RecyclerView rows = landing.findViewById(R.id.history_details);
        // Before any filter is chosen, only four of the six parkings are listed.
        assertEquals(4, rows.getAdapter().getItemCount());

        click(landing, R.id.ibtn_filter);
        Intent filterStarted = nextStarted(FilterActivity.class);
        FilterActivity filter = open(filterStarted);
        clickText(filter.findViewById(R.id.filter_lstDays), "30 dias");
        clickText(filter.findViewById(R.id.filter_lstBookingType), "Pessoal");

        click(filter, R.id.filter_txtCity);
        Intent citiesStarted = nextStarted(SelectCityActivity.class);
        SelectCityActivity cities = open(citiesStarted);
        // Clearing every city first leaves the searched one as the only choice, which the "1
        // cidade" label confirms.
        click(cities, R.id.selectcity_btSelectNone);
        type(cities, R.id.selectcity_txtCity, "Americana");
        tap(cities.findViewById(R.id.selectcity_lstAll), "Americana");
        click(cities, R.id.selectcity_btApply);
        returnResult(filter, cities, citiesStarted);

        click(filter, R.id.filter_txtVehicle);
        Intent carsStarted = nextStarted(FilterVehicleActivity.class);
        FilterVehicleActivity cars = open(carsStarted);
        // Vehicles work the same way: none, then only the row showing ABC, which gives "1
        // veículo".
        click(cars, R.id.selectvehicle_btSelectNone);
        tap(cars.findViewById(R.id.selectvehicle_lstVehicle), "ABC");
        click(cars, R.id.selectvehicle_btApply);
        returnResult(filter, cars, carsStarted);
        assertEquals("1 cidade", ((TextView) filter.findViewById(R.id.filter_txtCity)).getText().toString());
        assertEquals("1 veículo", ((TextView) filter.findViewById(R.id.filter_txtVehicle)).getText().toString());

        click(filter, R.id.filter_btApply);
        returnResult(landing, filter, filterStarted);
        idleUntilAnswered();
        // Idling the main looper after the answer lets the adapter's new rows be laid out before
        // getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(visibleTexts(rows.getChildAt(0)).contains("R$ 3,00"));
        assertTrue(visibleTexts(rows.getChildAt(1)).contains("R$ 6,00"));
    }

    /** Clicks the text shown in a list. */
    private static void clickText(RecyclerView list, String text) {
        View view = find(list, text);
        assertNotNull("no " + text, view);
        view.performClick();
        // Runs whatever the click posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first from view for the first TextView whose whole text equals text. It
     * returns null when nothing matches, and clickText turns that into a failure.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a list that shows the text (the lists that watch touches, not clicks). */
    private static void tap(RecyclerView list, String text) {
        // Idles first so the list has laid out its rows. Only rows attached as children are
        // searched, so the text must be on screen.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // This is a substring match, so "ABC" finds the row showing "ABC 1234".
            if (visibleTexts(row).contains(text)) {
                float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                long time = SystemClock.uptimeMillis();
                // A down and an up at the same point, 50 ms apart, make one tap that the list's
                // touch listeners see, which performClick would not reach.
                list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists everything the list shows.
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }
}
