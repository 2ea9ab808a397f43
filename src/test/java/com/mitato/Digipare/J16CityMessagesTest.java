/*
 * Opens the city messages from the Home message area and swipes the first of two messages to the
 * right. It expects the server account to record that message as read and one message to remain
 * listed. The swipe is built from raw touch events sent to the RecyclerView, with the main looper
 * advanced between them so the gesture spans real time.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;

import parkingserver.State;

/** J16: read the city's messages from the Home icon, marking them read on the server. */
public class J16CityMessagesTest extends ServerTest {

    @Test
    public void swipedMessageIsMarkedReadOnTheServer() {
        State.Account account = account("12345678909", "segredo1");
        LandingActivity landing = logIn(account);
        View icon = landing.findViewById(R.id.home_imgMessage);
        idleUntil("the message icon", () -> icon.getVisibility() == View.VISIBLE);

        click(landing, R.id.home_layMessage);
        UserMessageActivity messages = open(nextStarted(UserMessageActivity.class));
        RecyclerView list = messages.findViewById(R.id.usermessage_list);
        // Waiting for exactly two rows ensures getChildAt(0) exists and is the first message when
        // the swipe starts.
        idleUntil("the messages", () -> list.getChildCount() == 2);

        swipeRight(list, list.getChildAt(0));
        // The read mark is polled because it reaches the server after the swipe, not during it.
        idleUntil("the message read on the server", () -> account.readMessages.contains("9999999927/1"));
        assertEquals("01/02/2025\nNova área de estacionamento na Rua Sete de Setembro.", visibleTexts(list));
    }

    /** A finger drawn across the row, left to right. */
    private static void swipeRight(RecyclerView list, View row) {
        // Every event uses the row's vertical middle, its top plus half its height.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, y, 0));
        // Ten moves, each a tenth of the list width further, 10 ms apart. For a 1000 px list the x
        // values run 101, 201 and so on up to 1001, over about 100 ms.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // A full second lets the swipe settle before the caller checks the server and the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
