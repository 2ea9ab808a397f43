/*
 * Logs in a user with 35 parkings on the test server and checks that the history tab first loads a
 * page of 30 rows, newest at the top, then fetches the other 5 once the list is scrolled to its
 * end. The parkings go into the shared server state before log in, and the Screens helpers click,
 * wait for the server's answers and read the rows' texts.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntilAnswered;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDateTime;

import parkingserver.State;

/** J50: see the history, newest first, the next page loaded when the list is scrolled to its end. */
public class J50HistoryTest extends ServerTest {

    @Test
    public void nextPageLoadsOnScroll() {
        State.Account account = account("52998224725", "segredo1");
        LocalDateTime now = server.getState().now();
        // Starts fall 3, 6, … 105 hours ago, so i = 1 is the newest and row 0 is checked against
        // it.
        for (int i = 1; i <= 35; i++) {
            server.addParking(account.document, "9999999927", "ABC1234", "P", now.minusHours(3 * i), 60, 3.0);
        }
        LandingActivity landing = logIn(account);

        click(landing, R.id.ln_history);
        idleUntilAnswered();
        RecyclerView rows = landing.findViewById(R.id.history_details);
        assertEquals(30, rows.getAdapter().getItemCount());
        String newest = visibleTexts(rows.getChildAt(0));
        assertTrue(newest, newest.startsWith("ABC 1234\nR$ 3,00\nAmericana"));

        // A scroll far past the content reaches the end. Idling the main looper runs the scroll
        // callbacks before the test waits for the next page's answer.
        rows.scrollBy(0, 100_000);
        shadowOf(Looper.getMainLooper()).idle();
        idleUntilAnswered();
        assertEquals(35, rows.getAdapter().getItemCount());
    }
}
