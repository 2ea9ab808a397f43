/*
 * Logs in an account with two saved cards, picks an amount of credit and pays with the card shown
 * first. It then checks the confirmation screen, the server wallet and the banner image. The
 * account, cards and wallet all live in the server's State, so the test seeds them before logging
 * in and reads them back after paying.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import parkingserver.State;

/** J21: buy credit with a saved card; the confirmation shows the banners' images. */
public class J21BuyCreditSavedCardTest extends ServerTest {

    @Test
    public void savedCardIsRefusedUntilApprovedThenTheCreditShows() {
        State.Account account = account("52998224725", "segredo1");
        savedCard(account, "4111111111111111");
        State.Card second = savedCard(account, "5555555555554444");
        LandingActivity landing = logIn(account);

        // The assertions below expect these two amount choices to make R$ 15,00, and the payment
        // screen opens on the first saved card, the one ending 1111.
        SaldoConfirmPayActivity pay = creditPayment(landing, R.id.purchase_credit_lblAmount3, R.id.purchase_credit_lblAmount4);
        String shown = visibleTexts(pay.getWindow().getDecorView());
        assertTrue(shown, shown.contains("**** **** **** 1111"));
        server.getState().cards.remove(second); // deleted elsewhere: only the card on screen (page 0) can pay

        // The returned text is the purchase question, checked here before the result screen is
        // looked for.
        String question = payRefusedThenApproved(pay, R.id.payment_select_layUseThis);
        assertTrue(question, question.contains("Confirma a compra de R$ 15,00 em crédito?"));
        ConfirmAddAmountActivity done = open(nextStarted(ConfirmAddAmountActivity.class));
        shown = visibleTexts(done.getWindow().getDecorView());
        assertTrue(shown, shown.contains("R$ 15,00 adicionado com sucesso."));
        // On the server side the wallet now holds the 15.0 bought, within a tolerance for double
        // rounding.
        assertEquals(15.0, server.getState().wallet(account, "0").cash, 0.001);
        assertEquals(View.VISIBLE, done.findViewById(R.id.confirm_purchase_layBanner).getVisibility());
        // Casts down from the ImageView's drawable to its bitmap, so a drawable that is not a
        // BitmapDrawable fails the test with a ClassCastException.
        Bitmap banner = ((BitmapDrawable) ((ImageView) done.findViewById(R.id.banner_item_img)).getDrawable()).getBitmap();
        assertEquals("320x100", banner.getWidth() + "x" + banner.getHeight()); // the server's placeholder image
    }
}
