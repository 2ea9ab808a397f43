/*
 * Sends a support message from the more tab and checks that it is confirmed and sent. It also
 * checks that the server's outbox records it on the CONTACT channel, addressed to the user's
 * e-mail, with the typed text trimmed.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import parkingserver.State;

/** J61: the user sends a message to support. */
public class J61MessageTest extends ServerTest {

    @Test
    public void theMessageReachesSupport() {
        State.Account account = account("52998224725", "senha123");
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_more);
        click(landing, R.id.more_layContact);
        MessageActivity message = open(nextStarted(MessageActivity.class));

        // The leading and trailing spaces exercise the trimming checked below.
        type(message, R.id.message_txtMessage, "  Não consigo ativar o estacionamento.  ");
        click(message, R.id.message_btSend);
        // This answer confirms sending. The success alert is answered separately below.
        answer(DialogInterface.BUTTON_POSITIVE);

        idleUntil("the message sent", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Mensagem enviada. Responderemos em breve.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message.isFinishing());
        // The last outbox entry is the newest sent message.
        State.Sent sent = server.getState().outbox.get(server.getState().outbox.size() - 1);
        assertEquals("CONTACT", sent.channel);
        assertEquals(account.email, sent.to);
        // The stored text has no surrounding spaces.
        assertEquals("Não consigo ativar o estacionamento.", sent.text);
    }
}
