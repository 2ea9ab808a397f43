/*
 * Logs in with remember me ticked, then logs out from the More tab and confirms. It checks that a
 * new login screen opens with the document still filled in, and that this screen does not go on to
 * log in by itself.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleFor;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import parkingserver.State;

/** J11: log out from More; the login screen stays, though "remember me" was ticked. */
public class J11LogoutTest extends ServerTest {

    @Test
    public void loggingOutReturnsToTheLoginWhichNoLongerLogsInByItself() {
        State.Account account = account("52998224725", "segredo1");
        LoginActivity login = launch();
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, account.password);
        click(login, R.id.chk_remember_me);
        click(login, R.id.login_bt);
        LandingActivity landing = open(nextStarted(LandingActivity.class));

        click(landing, R.id.ln_more);
        click(landing, R.id.more_layLogout);
        // The positive button answers the logout question, and the landing activity must then be
        // finishing.
        assertEquals("Deseja sair da sua conta?", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(landing.isFinishing());

        LoginActivity again = open(nextStarted(LoginActivity.class));
        assertEquals(account.document, ((TextView) again.findViewById(R.id.login_txtDocument)).getText().toString());
        // Half a second of idle time gives any automatic login the chance to start an activity. A
        // null from getNextStartedActivity shows that none was started.
        idleFor(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
