/*
 * Pays R$ 20,00 of credit with a debit card. After the card form is filled and the payment goes
 * through, the app opens BrowserGeneralActivity on a bank page. The test fetches that page itself
 * and follows its first link through the web view's client, as the holder would. It then hands the
 * browser's result back to the card screen, which leads on to the confirmation. The read helper
 * returns the page's HTML as a string.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.pickNumber;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parkingserver.State;

/** J23: buy credit with a debit card, authenticated on the bank's page in BrowserGeneralActivity. */
public class J23BuyCreditDebitCardTest extends ServerTest {

    @Test
    public void debitCardIsRefusedUntilApprovedThenAuthenticatedOnTheBankPageAndCredited() throws IOException {
        State.Account account = account("39053344705", "segredo1");
        LandingActivity landing = logIn(account);
        // Choosing the same amount twice is expected to make R$ 20,00, the figure the bank page
        // must show below.
        SaldoConfirmPayActivity pay = creditPayment(landing, R.id.purchase_credit_lblAmount3, R.id.purchase_credit_lblAmount3);
        click(pay, R.id.payment_select_layDebitCard);
        EditCreditCardActivity card = open(nextStarted(EditCreditCardActivity.class));
        // Debit cards offer no save box, so this route stores no card.
        assertEquals(View.GONE, card.findViewById(R.id.chk_save_card).getVisibility());

        type(card, R.id.et_card_number, "4000000000000002"); // Visa Electron, the first type
        click(card, R.id.et_card_expiry_month);
        pickNumber(4); // 05
        click(card, R.id.et_card_expiry_year);
        pickNumber(Calendar.getInstance().get(Calendar.YEAR) + 2);
        type(card, R.id.et_card_cvv, "321");
        payRefusedThenApproved(card, R.id.btn_save_card_details);
        Intent bankIntent = nextStarted(BrowserGeneralActivity.class);
        BrowserGeneralActivity bank = open(bankIntent);
        WebView page = bank.findViewById(R.id.browser_wv);
        // Robolectric's web view renders nothing, so the last URL it was given is fetched directly
        // to see its HTML.
        String html = read(shadowOf(page).getLastLoadedUrl());
        assertTrue(html, html.contains("R$ 20,00 no cartão de débito."));
        // Captures the first double-quoted href value; the page must hold at least one, or the
        // assertion that follows fails.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)); // the holder confirms
        // Runs the main looper through 500 ms of virtual time, so work posted after the link is
        // followed finishes before the result is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Delivers the browser's result to the card screen as if the browser had finished, which
        // starts the confirmation checked next.
        returnResult(card, bank, bankIntent);

        ConfirmAddAmountActivity done = open(nextStarted(ConfirmAddAmountActivity.class));
        assertTrue(visibleTexts(done.getWindow().getDecorView()).contains("R$ 20,00 adicionado com sucesso."));
        assertEquals(20.0, server.getState().wallet(account, "0").cash, 0.001);
    }

    /** The page at that address, as the web view would load it. */
    private static String read(String url) throws IOException {
        // Try-with-resources closes the stream even when reading fails, and the whole body is
        // decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
