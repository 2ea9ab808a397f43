/*
 * Drives the forgot-password screen from the login screen using a seeded account's document and
 * e-mail. It checks the confirmation dialog text and that the screen finishes. It then reads the
 * server state directly: the first outbox entry must be an e-mail carrying the account's current
 * password as the temporary one, and the account must be flagged to change it.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

import parkingserver.State;

/** J8: recover the password. */
public class J08ForgotPasswordTest extends ServerTest {

    @Test
    public void theServerMailsATemporaryPassword() {
        State.Account account = account("52998224725", "segredo1");
        LoginActivity login = launch();
        click(login, R.id.txt_forgot_password);
        ForgotPasswordActivity forgot = open(nextStarted(ForgotPasswordActivity.class));
        type(forgot, R.id.forgotpassword_txtDocument, account.document);
        type(forgot, R.id.forgotpassword_txtEmail, account.email);
        click(forgot, R.id.forgotpassword_btSubmit);

        assertEquals("Enviamos as instruções para criar uma nova senha ao seu e-mail.", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(forgot.isFinishing());
        // outbox.get(0) takes the first message the server recorded, so any earlier send in this
        // test would make the comparison read the wrong entry.
        State.Sent mail = server.getState().outbox.get(0);
        assertEquals("EMAIL " + account.email + " Sua senha temporária: " + account.password, mail.channel + " " + mail.to + " " + mail.text);
        assertTrue(account.mustChangePassword);
    }
}
