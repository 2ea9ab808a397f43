/*
 * Covers the boleto route. A R$ 50,00 boleto is generated, mailed, stays pending and credits
 * nothing until the server settles it, after which the home balance shows the credit. A second
 * case picks R$ 15,00, which is under the R$ 20,00 minimum shown on the boleto choice, and checks
 * that tapping it starts nothing.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import parkingserver.State;

/** J24: buy credit with a boleto. */
public class J24BuyCreditBoletoTest extends ServerTest {

    @Test
    public void boletoStaysPendingUntilSettledThenHomeShowsTheCredit() {
        State.Account account = account("12345678909", "segredo1");
        LandingActivity landing = logIn(account);
        SaldoConfirmPayActivity pay = creditPayment(landing, R.id.purchase_credit_lblAmount2);

        click(pay, R.id.payment_select_layBoleto);
        ConfirmBoletoActivity confirm = open(nextStarted(ConfirmBoletoActivity.class));
        click(confirm, R.id.confirm_boleto_btGenerate);
        // The confirmation names the account's e-mail, the same address the outbox mail is checked
        // against below.
        assertTrue(dialogTexts(), dialogTexts().contains(account.email));
        answer(DialogInterface.BUTTON_POSITIVE);
        BoletoActivity boleto = open(nextStarted(BoletoActivity.class));
        State.Order order = server.getState().orders.get(0);
        String shown = visibleTexts(boleto.getWindow().getDecorView());
        // The trailing newline pins R$ 50,00 as a whole line, and the typable line shown must be
        // the one the server stored on the order.
        assertTrue(shown, shown.contains("R$ 50,00\n") && shown.contains("Boleto gerado. Aguardando pagamento.") && shown.contains(order.line));
        assertEquals("PENDING", order.status);
        assertEquals(account.email, server.getState().outbox.get(0).to);
        // Still zero, because a pending boleto adds nothing to the wallet.
        assertEquals(0.0, server.getState().wallet(account, "0").cash, 0.001);

        // Settlement happens on the server alone; the app sees it only after returning home, so
        // the balance text is polled rather than read once.
        server.settleOrder(order.id);
        backHome(landing);
        TextView balance = landing.findViewById(R.id.home_txtBalanceCash);
        idleUntil("the credit", () -> balance.getText().toString().equals("50,00"));
    }

    @Test
    public void anAmountBelowTheMinimumOffersNoBoleto() {
        LandingActivity landing = logIn(account("98765432100", "segredo1"));
        // These are the same two choices as the saved-card test, making R$ 15,00, which is below
        // the boleto minimum.
        SaldoConfirmPayActivity pay = creditPayment(landing, R.id.purchase_credit_lblAmount3, R.id.purchase_credit_lblAmount4);

        String shown = visibleTexts(pay.findViewById(R.id.payment_select_layBoleto));
        assertTrue(shown, shown.contains("Valor mínimo: R$ 20,00"));
        click(pay, R.id.payment_select_layBoleto);
        // Null means the tap started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
