/*
 * Requests account deletion from the More tab. It taps the check and send buttons and confirms two
 * dialogs in turn. The server's first outbox entry must then be a contact message from the
 * account's e-mail with the fixed deletion text.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

import parkingserver.State;

/** J12: ask for the account's deletion from More. */
public class J12DeleteAccountTest extends ServerTest {

    @Test
    public void theConfirmedRequestReachesTheServer() {
        State.Account account = account("52998224725", "segredo1");
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_more);
        click(landing, R.id.more_layDeleteAccount);

        DeleteAccountActivity delete = open(nextStarted(DeleteAccountActivity.class));
        click(delete, R.id.delete_account_btCheck);
        click(delete, R.id.delete_account_btSend);
        // Two answer calls follow in order. The first takes the irreversible-action warning and
        // the second the notice that the request was sent, so swapping the expected texts fails.
        assertEquals("Tem certeza de que deseja excluir a sua conta? Esta ação não pode ser desfeita.", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Sua solicitação de exclusão da conta foi enviada.", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(delete.isFinishing());

        State.Sent request = server.getState().outbox.get(0);
        assertEquals("CONTACT " + account.email + " Solicitação de exclusão da conta Digipare pelo aplicativo",
                request.channel + " " + request.to + " " + request.text);
    }
}
