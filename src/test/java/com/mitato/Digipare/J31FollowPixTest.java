/*
 * Creates a R$ 10,00 Pix charge, closes it back to home, then reopens it from the history and has
 * it resent by e-mail. The reopened screen must show the order's Pix code and a QR image, and the
 * newest outbox mail must carry that code.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ImageView;

import org.junit.Test;

import parkingserver.State;

/** J31: follow a Pix charge up from the history (resend by e-mail). */
public class J31FollowPixTest extends ServerTest {

    @Test
    public void pendingPixFromTheHistoryShowsItsCodeAndIsResentByEmail() {
        State.Account account = account("11144477735", "segredo1");
        LandingActivity landing = logIn(account);
        // A single tap of this amount is expected to make R$ 10,00, the figure the reopened Pix
        // screen must show.
        SaldoConfirmPayActivity pay = creditPayment(landing, R.id.purchase_credit_lblAmount3);
        click(pay, R.id.payment_select_layPix);
        answer(DialogInterface.BUTTON_POSITIVE);
        click(open(nextStarted(ConfirmPixActivity.class)), R.id.confirm_pix_btClose);
        // The returned intent is not opened; the test keeps using the landing it already holds.
        nextStarted(LandingActivity.class);
        State.Order order = server.getState().orders.get(0);

        openFirstHistoryEntry(landing);
        ConfirmPixActivity pix = open(nextStarted(ConfirmPixActivity.class));
        String shown = visibleTexts(pix.getWindow().getDecorView());
        assertTrue(shown, shown.contains("R$ 10,00") && shown.contains(order.pixCode));
        assertNotNull(((ImageView) pix.findViewById(R.id.confirm_pix_img)).getDrawable());

        click(pix, R.id.confirm_pix_btSend);
        idleUntil("the resend", () -> dialogTexts().contains("Pix enviado para o seu e-mail."));
        // The last mail is taken, since it is the one the resend produced.
        State.Sent mail = server.getState().outbox.get(server.getState().outbox.size() - 1);
        assertEquals(account.email, mail.to);
        assertTrue(mail.text, mail.text.contains(order.pixCode));
    }
}
