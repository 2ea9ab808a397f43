/*
 * Generates a R$ 50,00 boleto, closes it back to home, then reopens it from the history. There the
 * test copies its typable line to the clipboard and has it resent by e-mail. The clipboard text
 * and the newest outbox mail must both carry the line the server stored on the order.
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
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import parkingserver.State;

/** J30: follow a boleto up from the history (copy the line, resend by e-mail). */
public class J30FollowBoletoTest extends ServerTest {

    @Test
    public void pendingBoletoFromTheHistoryCopiesItsLineAndIsResentByEmail() {
        State.Account account = account("52998224725", "segredo1");
        LandingActivity landing = logIn(account);
        SaldoConfirmPayActivity pay = creditPayment(landing, R.id.purchase_credit_lblAmount2);
        click(pay, R.id.payment_select_layBoleto);
        ConfirmBoletoActivity confirm = open(nextStarted(ConfirmBoletoActivity.class));
        click(confirm, R.id.confirm_boleto_btGenerate);
        answer(DialogInterface.BUTTON_POSITIVE);
        click(open(nextStarted(BoletoActivity.class)), R.id.boleto_btClose);
        // The returned intent is not opened; the test keeps using the landing it already holds.
        nextStarted(LandingActivity.class);
        State.Order order = server.getState().orders.get(0);

        // The pending boleto, opened from the history, leads to BoletoActivity again, showing the
        // same order.
        openFirstHistoryEntry(landing);
        BoletoActivity boleto = open(nextStarted(BoletoActivity.class));
        String shown = visibleTexts(boleto.getWindow().getDecorView());
        assertTrue(shown, shown.contains("R$ 50,00") && shown.contains("Aguardando pagamento") && shown.contains(order.line));

        click(boleto, R.id.boleto_btCopyCodeLine);
        // The copy is confirmed by a toast, read here through Robolectric's record of the latest
        // one.
        assertEquals("Linha digitável copiada.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) boleto.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must be exactly the typable line the server stored.
        assertEquals(order.line, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(boleto, R.id.boleto_btResend);
        idleUntil("the resend", () -> dialogTexts().contains("Boleto reenviado para o seu e-mail."));
        // Takes the newest mail, since generating the boleto already put one in the outbox.
        State.Sent mail = server.getState().outbox.get(server.getState().outbox.size() - 1);
        assertEquals(account.email, mail.to);
        assertTrue(mail.text, mail.text.contains(order.line));
    }
}
