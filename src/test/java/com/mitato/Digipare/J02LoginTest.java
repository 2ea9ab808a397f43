/*
 * Logs in through the form against the server held by ServerTest. The first test ticks "remember
 * me", then relaunches the splash and expects it to pass through the login screen to Landing with
 * nothing typed. The second test walks the form's checks in order: an empty document, a document
 * with wrong check digits, then a valid one with a wrong password.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import parkingserver.State;

/** J2: log in with document and password; with "remember me" the next launch logs in by itself. */
public class J02LoginTest extends ServerTest {

    @Test
    public void logInRememberedThenTheNextLaunchLogsInByItself() {
        State.Account account = account("52998224725", "segredo1");
        LoginActivity login = launch();
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, account.password);
        click(login, R.id.chk_remember_me);
        click(login, R.id.login_bt);
        LandingActivity landing = open(nextStarted(LandingActivity.class));
        // A successful login finishes the login screen, which leaves only Landing open.
        assertTrue(login.isFinishing());
        assertNotNull(((ImageButton) landing.findViewById(R.id.ib_more)).getDrawable()); // the tab bar shows its icons
        landing.finish();

        Robolectric.buildActivity(SplashActivity.class).setup();
        open(nextStarted(LoginActivity.class));
        nextStarted(LandingActivity.class);
        // One session comes from the typed login and one from the automatic login of the relaunch.
        assertEquals(2, server.getState().sessions.size());
    }

    @Test
    public void anEmptyOrInvalidDocumentAndAWrongPasswordAreShown() {
        account("52998224725", "segredo1");
        LoginActivity login = launch();
        click(login, R.id.login_bt);
        assertEquals("Informe o CPF ou CNPJ.", answer(DialogInterface.BUTTON_POSITIVE));

        // Keeps the first nine digits of the valid 52998224725. Those digits give check digits 2
        // (weighted sum 295, remainder 9, 11 − 9) and then 5, so the trailing 00 fails the CPF
        // check.
        type(login, R.id.login_txtDocument, "52998224700");
        click(login, R.id.login_bt);
        assertEquals("CPF inválido.", answer(DialogInterface.BUTTON_POSITIVE));

        type(login, R.id.login_txtDocument, "52998224725");
        type(login, R.id.login_txtPassword, "errada");
        click(login, R.id.login_bt);
        assertEquals("Usuário ou senha inválidos.", answer(DialogInterface.BUTTON_POSITIVE));
        // None of the three failed attempts may open a session.
        assertEquals(0, server.getState().sessions.size());
    }
}
