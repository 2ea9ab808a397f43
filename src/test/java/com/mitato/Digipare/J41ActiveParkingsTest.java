/*
 * Runs a logged-in account with six parkings through Home, the search screen, one parking's detail
 * and its map. The Home count must read "(6)" before the list is checked. The last row opens the
 * search screen, a plate fragment narrows it to one parking, and tapping that row opens the
 * detail. The detail's map button then opens the map screen. Each screen is reached by opening the
 * intent the previous screen started, so the steps only work in this order.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import parkingserver.State;

import static org.robolectric.Shadows.shadowOf;

/** J41: see the active parkings and their detail, and search them. */
public class J41ActiveParkingsTest extends ServerTest {

    @Test
    public void activeParkingsListedOnHomeAreSearchedAndShownInDetailAndOnTheMap() {
        State.Account account = account("52998224725", "senha123");
        // Each pass books one plate with a length one minute longer than the last. For example, i
        // = 6 gives "ABC1D26" for 66 minutes, the parking that the search and the countdown below
        // rely on.
        for (int i = 1; i <= 6; i++) {
            parked(account, "ABC1D2" + i, 60 + i);
        }
        // The first parking gets a long vehicle name, so row 0 has a name that has to break across
        // lines.
        server.getState().parkings.get(0).vehicleName = "VW Gol Special Edition";
        LandingActivity landing = logIn(account);
        TextView count = landing.findViewById(R.id.home_txtActiveParking);
        // The count is filled in only after the server answers, so the list is read after this
        // wait and not before.
        idleUntil("the active parkings", () -> "(6)".equals(count.getText().toString()));

        // five parkings, then the search row
        RecyclerView list = landing.findViewById(R.id.home_lstActiveParking);
        assertEquals(6, list.getAdapter().getItemCount());
        // the words on one line of the vehicle's name keep their space
        String row = visibleTexts(list.getChildAt(0));
        assertTrue(row, row.contains("VW Gol\nSpecial Edition"));
        // RecyclerView only creates holders for rows it has laid out, so row 5 is scrolled into
        // view and the looper is idled first. Without this, findViewHolderForAdapterPosition could
        // return null.
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Tapping the last row starts the search screen, not a parking detail.
        SearchCurrentBookingActivity search = open(nextStarted(SearchCurrentBookingActivity.class));
        RecyclerView found = search.findViewById(R.id.rv_all_booking_details);
        // The adapter can still be null when the screen first opens, so both the null check and
        // the count of all six parkings are needed.
        idleUntil("the parkings", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 6);
        // Of ABC1D21 through ABC1D26, only the sixth contains "D26". Typing the fragment in lower
        // case still leaves exactly that one row, so the match ignores case.
        type(search, R.id.et_vehicle_name_or_id, "d26");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(visibleTexts(found).contains("1D26"));

        found.getChildAt(0).performClick();
        // Picking a result closes the search screen as well as starting the detail.
        assertTrue(search.isFinishing());
        CurrentActiveBookingActivity detail = open(nextStarted(CurrentActiveBookingActivity.class));
        TextView hours = detail.findViewById(R.id.current_booking_detail_txtTimeRemainingHr);
        TextView minutes = detail.findViewById(R.id.current_booking_detail_txtTimeRemainingMin);
        idleUntil("the countdown", () -> hours.getText().length() > 0);
        // The sixth parking's 66 booked minutes show as 01 hours and 05 minutes here.
        assertEquals("01", hours.getText().toString());
        assertEquals("05", minutes.getText().toString());
        String shown = visibleTexts(detail.findViewById(android.R.id.content));
        // Neither the city nor the vehicle name is set in this method, so both come from what
        // account and parked build.
        assertTrue(shown, shown.contains("ABC1D26") && shown.contains("Americana") && shown.contains("Meu carro"));

        click(detail, R.id.current_booking_detail_btMap);
        MapParkingActivity map = open(nextStarted(MapParkingActivity.class));
        assertTrue(visibleTexts(map.findViewById(android.R.id.content)).contains("ABC1D26"));
    }
}
