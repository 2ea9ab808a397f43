/*
 * Logs in with the Google button. The server account carries a Google id, and the sign-in screen
 * the button starts is opened. Its result is returned to the login screen, which must reach
 * Landing as that account.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.Test;

import parkingserver.State;

/** J4: log in with Google. */
public class J04GoogleLoginTest extends ServerTest {

    @Test
    public void theLinkedGoogleAccountLogsIn() {
        State.Account account = account("52998224725", "segredo1");
        account.googleId = "100000000000000000001"; // the stand-in's Google account
        LoginActivity login = launch();
        click(login, R.id.login_btLoginGoogle);
        // Any next started activity is taken, since the sign-in screen is not one of the app's
        // activity classes.
        Intent signIn = nextStarted();
        Activity google = open(signIn);
        returnResult(login, google, signIn);
        nextStarted(LandingActivity.class);
        assertEquals(String.valueOf(account.id), ApplicationController.getUserID());
    }
}
