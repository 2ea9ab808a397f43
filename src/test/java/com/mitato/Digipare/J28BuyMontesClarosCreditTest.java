/*
 * Buys a typed amount of Montes Claros credit and pays it by Pix. The amount screen passes R$
 * 35,00 on to the payment screen, and the Pix order stays pending until the server settles it. The
 * map-style home then shows the balance. The credit lands in the wallet's cashMontesClaros field
 * rather than in cash.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J28: buy Montes Claros credit. */
public class J28BuyMontesClarosCreditTest extends ServerTest {

    @Test
    public void typedAmountPaidByPixStaysPendingUntilSettledThenTheMapHomeShowsTheCredit() {
        State.Account account = account("12345678909", "segredo1");
        account.ura = "9999999899";
        LandingActivity landing = logIn(account);

        // With this ura the home is the map layout, so its own balance button and text ids are
        // used instead of the plain home's.
        click(landing, R.id.home_map_btBalance);
        AddSaldoMontesClarosActivity amount = open(nextStarted(AddSaldoMontesClarosActivity.class));
        // Typed with a comma as the decimal separator, and it must reach the payment screen as R$
        // 35,00.
        type(amount, R.id.purchase_credit_edtAmount, "35,00");
        click(amount, R.id.btn_add_saldo);
        SaldoConfirmPayActivity pay = open(nextStarted(SaldoConfirmPayActivity.class));
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).contains("R$ 35,00"));

        click(pay, R.id.payment_select_layPix);
        assertTrue(dialogTexts(), dialogTexts().contains("R$ 35,00 via Pix"));
        answer(DialogInterface.BUTTON_POSITIVE);
        ConfirmPixActivity pix = open(nextStarted(ConfirmPixActivity.class));
        // The Pix charge just made is taken as the first order on the server.
        State.Order order = server.getState().orders.get(0);
        assertTrue(visibleTexts(pix.getWindow().getDecorView()).contains(order.pixCode));
        assertEquals("PENDING", order.status);

        server.settleOrder(order.id);
        backHome(landing);
        TextView balance = landing.findViewById(R.id.home_map_txtBalance);
        // Unlike the plain home's balance, this one carries the R$ prefix.
        idleUntil("the credit", () -> balance.getText().toString().equals("R$ 35,00"));
        // Cash and cashMontesClaros are separate wallet fields, and only the latter receives this
        // credit.
        assertEquals(35.0, server.getState().wallet(account, "0").cashMontesClaros, 0.001);
    }
}
