/*
 * Buys five São Paulo CADs with a saved card, with the account's ura set before login. The CAD
 * screen adds five units and continues to the payment screen, where the saved card pays. The test
 * then checks the purchase question, the confirmation text and the wallet's CAD count.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import parkingserver.State;

/** J26: buy São Paulo CADs. */
public class J26BuySaoPauloCadsTest extends ServerTest {

    @Test
    public void cadsWithASavedCardAreRefusedUntilApprovedThenCredited() {
        State.Account account = account("11144477735", "segredo1");
        account.ura = "9999999972";
        savedCard(account, "4111111111111111");
        LandingActivity landing = logIn(account);

        click(landing, R.id.home_btBalanceCADs);
        AddCadsActivity cads = open(nextStarted(AddCadsActivity.class));
        ((View) cads.findViewById(R.id.addcads_txtQty2).getParent()).performClick(); // +5
        String shown = visibleTexts(cads.getWindow().getDecorView());
        // Five CADs for R$ 25,00 is R$ 5,00 each, and the newline after 5 makes the match hit the
        // quantity line rather than any text containing a 5.
        assertTrue(shown, shown.contains("5\n") && shown.contains("R$ 25,00"));
        click(cads, R.id.addcads_btContinue);
        SaldoConfirmPayActivity pay = open(nextStarted(SaldoConfirmPayActivity.class));

        // The returned question must name both the unit count and the total.
        String question = payRefusedThenApproved(pay, R.id.payment_select_layUseThis);
        assertTrue(question, question.contains("Confirma a compra de 5 CAD(s) por R$ 25,00?"));
        ConfirmAddAmountActivity done = open(nextStarted(ConfirmAddAmountActivity.class));
        shown = visibleTexts(done.getWindow().getDecorView());
        assertTrue(shown, shown.contains("5 CADs adicionado com sucesso."));
        // CADs are counted in the wallet's integer cads field, not in cash.
        assertEquals(5, server.getState().wallet(account, "0").cads);
    }
}
