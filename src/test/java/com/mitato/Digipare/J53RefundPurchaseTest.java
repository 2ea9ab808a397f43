/*
 * Sets up a credit purchase and a parking paid from those credits, writing both straight into the
 * server state before log in. It then walks the refund path. The refund button on the purchase
 * details opens the activations list, and the refund form starts once that list returns its
 * result. Finally it checks that the purchase screen finishes and that the server's order carries
 * the typed reason.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextAlert;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

import parkingserver.State;

/** J53: see a credit purchase in the history, the activations it paid for, and ask for a refund. */
public class J53RefundPurchaseTest extends ServerTest {

    @Test
    public void refundOfAPurchaseIsRequested() {
        State.Account account = account("52998224725", "segredo1");
        // The assertions below show this purchase as 10 Rotativo Digital bought for R$ 25,00.
        int order = server.addPurchase(account.document, 2, 10, 25.0);
        int parking = server.addParking(account.document, "9999999948", "ABC1234", "P", server.getState().now().minusHours(1), 60, 0);
        // The shared state is edited under its own lock, the same lock the other tests take around
        // server data.
        synchronized (server.getState()) {
            State.Parking paid = server.getState().parkings.stream().filter(p -> p.id == parking).findFirst().get();
            // Two credits are marked on the parking and spent through useCredit with its history.
            // The activations screen then reports them as 2 used against ABC 1234.
            paid.cads = 2;
            server.getState().useCredit(account, "0", 2, 2, paid.history);
        }
        LandingActivity landing = logIn(account);
        openFirstHistoryEntry(landing);
        HistoryCreditDetailsActivity purchase = open(nextStarted(HistoryCreditDetailsActivity.class));
        assertTrue(visibleTexts(purchase.getWindow().getDecorView()).contains("Valor pago\nR$ 25,00\nPago com Cartão de crédito"));

        click(purchase, R.id.history_credit_details_btRequestRefund);
        Intent activationsStarted = nextStarted(HistoryCreditActivationsActivity.class);
        HistoryCreditActivationsActivity activations = open(activationsStarted);
        String used = visibleTexts(activations.getWindow().getDecorView());
        assertTrue(used, used.contains("Comprados\n10 Rotativo Digital\nJá usados\n2 Rotativo Digital\nABC 1234"));
        click(activations, R.id.history_credit_activations_btContinue);
        // The purchase screen starts the refund form only after this result comes back.
        returnResult(purchase, activations, activationsStarted);

        Intent refundStarted = nextStarted(RequestRefundActivity.class);
        RequestRefundActivity refund = open(refundStarted);
        type(refund, R.id.request_refund_txtReason, "Comprei a mais por engano.");
        click(refund, R.id.request_refund_btContinue);
        assertEquals("Informação\nPedido de estorno enviado.\nOK", nextAlert(null));
        answer(DialogInterface.BUTTON_POSITIVE);
        returnResult(purchase, refund, refundStarted);
        // Confirming the sent-refund alert and returning the form's result makes the purchase
        // screen finish.
        assertTrue(purchase.isFinishing());

        State.Order o = server.getState().orders.stream().filter(x -> x.id == order).findFirst().get();
        assertEquals("Comprei a mais por engano.", o.refundReason);
    }
}
