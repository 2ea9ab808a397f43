/*
 * Links and then unlinks a Google account from the more tab. Each time it checks the row's label,
 * the alert message and the account's stored Google id. Linking needs a confirmation and then a
 * sign-in screen started for a result, whose answer is passed back to the landing screen.
 * Unlinking needs only the confirmation.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import parkingserver.State;

/** J58: the user links his Google account and unlinks it again. */
public class J58GoogleLinkTest extends ServerTest {

    @Test
    public void googleIsLinkedThenUnlinked() {
        State.Account account = account("52998224725", "senha123");
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_more);
        TextView google = landing.findViewById(R.id.more_lblGoogle);
        // The label reads Vincular while no Google account is linked and Desvincular once one is.
        assertEquals("Vincular Google", google.getText().toString());

        click(landing, R.id.more_layGoogle);
        // The confirmation must be answered before the sign-in screen is started.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent signIn = shadowOf(landing).getNextStartedActivityForResult().intent;
        Activity picker = open(signIn);
        returnResult(landing, picker, signIn);
        // The label change is the sign that the server answered, so the alert and the account are
        // read only after it.
        idleUntil("the link", () -> "Desvincular Google".equals(google.getText().toString()));
        assertEquals("Conta do Google vinculada.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("100000000000000000001", account.googleId);

        click(landing, R.id.more_layGoogle);
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil("the unlink", () -> "Vincular Google".equals(google.getText().toString()));
        assertEquals("Conta do Google desvinculada.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Unlinking clears the stored id.
        assertNull(account.googleId);
    }
}
