/*
 * Opens the account tab and waits for the e-mail toggle to show the saved preference. It then
 * turns the toggle off and waits until the server's account has e-mail notifications off, checking
 * that the news preference stays on.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.junit.Test;

import parkingserver.State;

/** J57: the user sets his notification preferences. */
public class J57NotificationPreferencesTest extends ServerTest {

    @Test
    public void turningOffTheEmailsIsSaved() {
        State.Account account = account("52998224725", "senha123");
        account.dob = "1985-03-20 00:00:00";
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_account);
        ToggleButton emails = landing.findViewById(R.id.btn_account_email_notification);
        // Waits until the loaded preference checks the toggle, so the click below turns it off.
        idleUntil("the preferences", emails::isChecked);

        click(landing, R.id.btn_account_email_notification);

        idleUntil("the preference saved", () -> {
            // The flag is read under the state's lock, the same lock the other tests take around
            // server data.
            synchronized (server.getState()) {
                return !account.emailNotification;
            }
        });
        assertTrue(account.newsNotification);
    }
}
