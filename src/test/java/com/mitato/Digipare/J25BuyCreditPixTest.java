/*
 * Pays R$ 20,00 of credit by Pix. After the confirmation dialog, ConfirmPixActivity shows the
 * amount, the server order's Pix code and a QR image, while the order stays pending. Settling the
 * order on the server and going back home makes the balance show 20,00.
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
import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J25: buy credit with Pix (the QR code). */
public class J25BuyCreditPixTest extends ServerTest {

    @Test
    public void pixChargeShowsItsQrCodeAndStaysPendingUntilSettledThenHomeShowsTheCredit() {
        State.Account account = account("52998224725", "segredo1");
        LandingActivity landing = logIn(account);
        // Picking this amount twice is expected to make R$ 20,00, the figure both the dialog and
        // the Pix screen must show.
        SaldoConfirmPayActivity pay = creditPayment(landing, R.id.purchase_credit_lblAmount3, R.id.purchase_credit_lblAmount3);

        click(pay, R.id.payment_select_layPix);
        assertTrue(dialogTexts(), dialogTexts().contains("R$ 20,00 via Pix"));
        answer(DialogInterface.BUTTON_POSITIVE);
        ConfirmPixActivity pix = open(nextStarted(ConfirmPixActivity.class));
        // The charge just made is taken as the first order on the server, the one whose code the
        // screen must show.
        State.Order order = server.getState().orders.get(0);
        String shown = visibleTexts(pix.getWindow().getDecorView());
        assertTrue(shown, shown.contains("R$ 20,00") && shown.contains(order.pixCode));
        // Only the presence of a drawable is checked, not what the QR encodes.
        assertNotNull(((ImageView) pix.findViewById(R.id.confirm_pix_img)).getDrawable());
        assertEquals("PENDING", order.status);

        server.settleOrder(order.id);
        backHome(landing);
        TextView balance = landing.findViewById(R.id.home_txtBalanceCash);
        // This home balance has no R$ prefix, and it changes only after the app learns of the
        // settlement, hence the polling.
        idleUntil("the credit", () -> balance.getText().toString().equals("20,00"));
    }
}
