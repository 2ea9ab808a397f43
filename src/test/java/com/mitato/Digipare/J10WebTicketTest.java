/*
 * Opens the web ticket page from the login screen and inspects it through Robolectric shadows. One
 * test checks the page title and that its WebView last loaded the Url stored under WebTicket in
 * the server's seed data. The other checks that the page's WebViewClient takes over a result
 * address with no query string and finishes the activity. The private helper does the shared
 * navigation.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

/** J10: open the web ticket page from the login screen. */
public class J10WebTicketTest extends ServerTest {

    @Test
    public void theWebTicketButtonOpensTheServersPage() {
        BrowserGeneralActivity page = openWebTicketPage();
        assertEquals("Tíquete web", ((TextView) page.findViewById(R.id.txt_header_title)).getText().toString());
        String url = server.getState().seed.getAsJsonObject("WebTicket").get("Url").getAsString();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.browser_wv)).getLastLoadedUrl());
    }

    @Test
    public void aResultAddressWithoutAQueryClosesThePage() {
        BrowserGeneralActivity page = openWebTicketPage();
        WebView web = page.findViewById(R.id.browser_wv);
        // shouldOverrideUrlLoading is called directly instead of loading a page. It must return
        // true, meaning the client handled the load itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://retorno"));
        assertTrue(page.isFinishing());
    }

    /** Taps the login screen's web ticket button and opens the page it starts. */
    private BrowserGeneralActivity openWebTicketPage() {
        LoginActivity login = launch();
        // The button is clicked only after it turns visible, which is polled for after launch.
        idleUntil("the web ticket button", () -> login.findViewById(R.id.webTicket_bt).getVisibility() == View.VISIBLE);
        click(login, R.id.webTicket_bt);

        return open(nextStarted(BrowserGeneralActivity.class));
    }
}
