package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.nextAlert;
import static com.mitato.Digipare.Screens.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import org.junit.Test;

import parkingserver.State;

/** J49: a user of a map city with notices pending is asked at log in whether to regularize them. */
public class J49PendingNoticesPromptTest extends ServerTest {

    @Test
    public void yesOpensTheRegularization() {
        State.Account account = account("52998224725", "segredo1");
        account.ura = "000";
        vehicle(account, "ABC1234", "Gol");
        server.addFine("9999999927", "ABC1234", "AM100", server.getState().now().minusHours(3), 20);

        logIn(account);

        assertEquals("Confirmação\nVocê tem notificações pendentes. Deseja vê-las agora?\nNão\nSim", nextAlert(null));
        answer(DialogInterface.BUTTON_POSITIVE);
        nextStarted(RegularizationUniActivity.class);
    }
}
