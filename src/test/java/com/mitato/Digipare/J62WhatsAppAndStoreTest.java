/*
 * Checks that two rows of the more tab open outside views as ACTION_VIEW intents. WhatsApp support
 * opens a wa.me link, and rating opens the app's store page.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** J62: the user opens WhatsApp to talk to support and the store page to rate the app. */
public class J62WhatsAppAndStoreTest extends ServerTest {

    @Test
    public void whatsAppAndTheStorePageAreOpened() {
        LandingActivity landing = logIn(account("52998224725", "senha123"));
        click(landing, R.id.ln_more);

        click(landing, R.id.more_layWhatsApp);
        // getNextStartedActivity takes the next started intent off the queue, so the store check
        // below reads its own intent.
        Intent whatsApp = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertEquals("https://wa.me/5500000000000", whatsApp.getDataString());

        click(landing, R.id.more_layRating);
        Intent store = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's package name as its id.
        assertEquals("market://details?id=com.mitato.Digipare", store.getDataString());
    }
}
