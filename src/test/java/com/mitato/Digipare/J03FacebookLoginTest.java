/*
 * Checks that a Facebook id stored on the server account lets the native Facebook button log in,
 * and that this account's id becomes the app's user id.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static org.junit.Assert.assertEquals;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.Test;

import parkingserver.State;

/** J3: log in with Facebook. */
public class J03FacebookLoginTest extends ServerTest {

    @Test
    public void theLinkedFacebookAccountLogsIn() {
        State.Account account = account("52998224725", "segredo1");
        account.facebookId = "100000000000001"; // the stand-in's Facebook account
        LoginActivity login = launch();
        click(login, R.id.login_btLoginFacebookNative);
        nextStarted(LandingActivity.class);
        // The id is compared as text because getUserID returns it as a String.
        assertEquals(String.valueOf(account.id), ApplicationController.getUserID());
    }
}
