/*
 * Covers two routes into the change-password screen and reads the server-side account afterwards
 * to prove each change was stored. From the Account tab the old password must be typed. In the
 * other route, a seeded account flagged mustChangePassword gets a notice at login, and the screen
 * opens with the old-password field gone. That test then logs in again on the same login activity
 * with the new password.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;

import parkingserver.State;

/** J9: change the password, from Account and when the server asks for it after log in. */
public class J09ChangePasswordTest extends ServerTest {

    @Test
    public void changedFromAccount() {
        State.Account account = account("52998224725", "segredo1");
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_account);
        // The link is tapped only once it exists and is shown, because the tab's content is polled
        // for after the tab click rather than assumed ready.
        idleUntil("the account", () -> landing.findViewById(R.id.txt_account_change_password) != null
                && landing.findViewById(R.id.txt_account_change_password).isShown());
        click(landing, R.id.txt_account_change_password);

        ChangePasswordActivity change = open(nextStarted(ChangePasswordActivity.class));
        type(change, R.id.changepassword_txtOld, "segredo1");
        type(change, R.id.changepassword_txtNew, "Nova@2024");
        click(change, R.id.changepassword_btSave);
        assertEquals("Senha alterada com sucesso.", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(change.isFinishing());
        // account is the server's own record, so this checks what the server stored, not what the
        // screen shows.
        assertEquals("Nova@2024", account.password);
    }

    @Test
    public void changedWhenTheServerAsksAtLogInThenTheNewOneLogsIn() {
        State.Account account = account("52998224725", "Temp1234");
        account.mustChangePassword = true;
        LoginActivity login = launch();
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, "Temp1234");
        click(login, R.id.login_bt);
        assertEquals("Sua senha precisa ser trocada.", answer(DialogInterface.BUTTON_POSITIVE));

        ChangePasswordActivity change = open(nextStarted(ChangePasswordActivity.class));
        // With the flag set the old password is not asked for, so only the new field is typed.
        assertEquals(View.GONE, change.findViewById(R.id.changepassword_layOld).getVisibility());
        type(change, R.id.changepassword_txtNew, "Nova@2024");
        click(change, R.id.changepassword_btSave);
        assertEquals("Senha alterada com sucesso.", answer(DialogInterface.BUTTON_POSITIVE));
        assertFalse(account.mustChangePassword);

        // Only the password is retyped on the first login activity; the document typed earlier is
        // relied on to still be in its field.
        type(login, R.id.login_txtPassword, "Nova@2024");
        click(login, R.id.login_bt);
        // Reaching the landing screen is the proof that the new password now logs in.
        nextStarted(LandingActivity.class);
    }
}
