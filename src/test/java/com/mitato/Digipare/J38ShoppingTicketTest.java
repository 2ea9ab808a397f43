/*
 * Pays a shopping-centre parking ticket that the app reads through the barcode reader screen. The
 * test server holds a ticket entered two hours before its clock, and the account has 10 in cash.
 * The camera is set to see that ticket's code before start is pressed. The reader's result goes
 * back to the landing screen, which then opens the ticket screen with the code and R$ 8,00. Paying
 * and accepting the dialog must show the success screen, mark the ticket paid and leave 2.0 in
 * cash.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.later;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

import parkingserver.State;

/** J38: pay a shopping-centre parking ticket (rule 10), the ticket read by the camera. */
public class J38ShoppingTicketTest extends ServerTest {

    @Test
    public void scannedTicketIsPaidFromTheBalance() throws Exception {
        // Entered two hours before the server's current time, so the stay is two hours when the
        // ticket is read.
        server.addShoppingTicket("123456789012", server.getState().now().minusHours(2));
        State.Account account = account("52998224725", "segredo1");
        account.ura = "9999999922";
        server.getState().wallet(account, "0").cash = 10;
        LandingActivity landing = logIn(account);
        idleUntil("the start button", () -> landing.findViewById(R.id.home_btStartParking).isEnabled());

        // Set before the reader opens, so the code is already there when it starts reading.
        cameraSees("123456789012");
        click(landing, R.id.home_btStartParking);
        later(1000);
        Intent scan = nextStarted(BarcodeReaderActivity.class);
        BarcodeReaderActivity reader = open(scan);
        // The reader finishes on its own once it has read a code, and its result is passed on only
        // after that.
        idleUntil("the ticket read", reader::isFinishing);
        // Hands the reader's result back to the landing screen that opened it.
        returnResult(landing, reader, scan);

        PatioShoppingActivity ticket = open(nextStarted(PatioShoppingActivity.class));
        String shown = visibleTexts(ticket.getWindow().getDecorView());
        assertTrue(shown, shown.contains("123456789012") && shown.contains("R$ 8,00"));
        click(ticket, R.id.patio_shopping_btPay);
        // The payment is confirmed through the positive button of the dialog that pay opens.
        answer(DialogInterface.BUTTON_POSITIVE);
        PatioShoppingSuccessActivity paid = open(nextStarted(PatioShoppingSuccessActivity.class));
        assertTrue(visibleTexts(paid.getWindow().getDecorView()).contains("Pagamento confirmado!"));
        assertNotNull(server.getState().tickets.get(0).paid);
        // 10 less the R$ 8,00 shown on the ticket screen.
        assertEquals(2.0, server.getState().wallet(account, "0").cash, 0.001);
    }
}
