/*
 * Adds a fine for ABC1D23 that the user has paid and redeems its bonus on the bonus screen with
 * the AIT and the plate. It checks the success alert and the fine's redeemed flag. It also checks
 * for a bonus of 5.0 under the fine's city code, and for 5,00 shown on Home once the bonus screen
 * returns.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import parkingserver.State;

/** J59: the user redeems the bonus of a parking notice he paid. */
public class J59BonusTest extends ServerTest {

    @Test
    public void theBonusOfAPaidNoticeIsRedeemedAndShownOnHome() {
        State.Account account = account("52998224725", "senha123");
        int id = server.addFine("9999999927", "ABC1D23", "AIT123456", server.getState().now().minusHours(2), 90);
        State.Fine fine = server.getState().fines.stream().filter(f -> f.id == id).findFirst().get();
        // The fine is marked as paid by this user before log in.
        fine.paid = true;
        fine.paidBy = account.id;
        LandingActivity landing = logIn(account);

        click(landing, R.id.ln_more);
        click(landing, R.id.more_layBonus);
        Intent started = nextStarted(BonusActivity.class);
        BonusActivity bonus = open(started);
        type(bonus, R.id.bonus_txtAIT, "AIT123456");
        type(bonus, R.id.bonus_txtLicense1, "ABC1D23");
        click(bonus, R.id.bonus_btRedeem);
        // This positive answer confirms the redemption. The one below closes the success alert.
        answer(DialogInterface.BUTTON_POSITIVE);

        idleUntil("the redemption", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Bônus resgatado com sucesso.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        returnResult(landing, bonus, started);
        // Runs 200 ms of delayed main-looper work so Home can refresh after the bonus screen
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(fine.bonusRedeemed);
        // The bonus map is keyed by the fine's city code, here 9999999927.
        assertEquals(5.0, account.bonus.get("9999999927"), 0.001);
        TextView shown = landing.findViewById(R.id.home_txtBalanceBonus);
        // The null check covers a Home view not yet inflated. The amount uses the Brazilian
        // decimal comma.
        idleUntil("the bonus on Home", () -> shown != null && shown.isShown() && shown.getText().toString().contains("5,00"));
    }
}
