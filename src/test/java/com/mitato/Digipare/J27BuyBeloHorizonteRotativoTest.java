/*
 * Buys five Belo Horizonte Rotativo units with a saved card, with the account's ura set before
 * login. The home balance button leads to AddRotativoBHActivity, where five are added and the
 * total shown. Continuing leads to the payment screen, where the saved card pays. The test then
 * checks the question, the confirmation and the wallet's rd count.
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

/** J27: buy Belo Horizonte Rotativo Digital. */
public class J27BuyBeloHorizonteRotativoTest extends ServerTest {

    @Test
    public void rotativoWithASavedCardIsRefusedUntilApprovedThenCredited() {
        State.Account account = account("39053344705", "segredo1");
        account.ura = "9999999948";
        savedCard(account, "4111111111111111");
        LandingActivity landing = logIn(account);

        // In this city the cash balance button opens the Rotativo screen rather than a credit
        // amount screen.
        click(landing, R.id.home_btBalanceCash);
        AddRotativoBHActivity rotativo = open(nextStarted(AddRotativoBHActivity.class));
        ((View) rotativo.findViewById(R.id.addrotativobh_txtQty2).getParent()).performClick(); // +5
        String shown = visibleTexts(rotativo.getWindow().getDecorView());
        // Five units for R$ 14,50 is R$ 2,90 each; the total is matched without its R$ prefix.
        assertTrue(shown, shown.contains("14,50"));
        click(rotativo, R.id.addrotativobh_btContinue);
        SaldoConfirmPayActivity pay = open(nextStarted(SaldoConfirmPayActivity.class));

        String question = payRefusedThenApproved(pay, R.id.payment_select_layUseThis);
        assertTrue(question, question.contains("Confirma a compra de 5 Rotativo(s) por R$ 14,50?"));
        ConfirmAddAmountActivity done = open(nextStarted(ConfirmAddAmountActivity.class));
        shown = visibleTexts(done.getWindow().getDecorView());
        assertTrue(shown, shown.contains("5 Rotativo Digital adicionado com sucesso."));
        // Rotativo units go to the wallet's integer rd field, not to cash or cads.
        assertEquals(5, server.getState().wallet(account, "0").rd);
    }
}
