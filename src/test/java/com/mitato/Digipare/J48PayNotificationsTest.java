/*
 * Pays two notices on the user's car from the regularization list. It tries a saved card, a newly
 * typed card and the balance. selectBothAndPay sets up the account, card, R$ 70 and both notices.
 * It then selects both rows and opens the payment screen showing R$ 63,00. confirm answers the
 * payment dialog and returns the next alert. paid checks the success message, returns to the list
 * with RESULT_OK and requires every notice paid. The server approves cards only after
 * approveCards(true).
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntilAnswered;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.nextAlert;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import parkingserver.State;

/** J48: pay the listed notices of the user's plates with a saved card, another card or the balance. */
public class J48PayNotificationsTest extends ServerTest {

    private State.Account account;
    /**
     * selectBothAndPay sets these, and paid later uses them to deliver the payment screen's result
     * back to the list.
     */
    private RegularizationUniActivity list;
    private Intent payStarted;

    /** A user with a saved card, R$ 70 and two notices on the car logs in, selects both and goes to pay. */
    private ListNotificationPayActivity selectBothAndPay() {
        account = account("52998224725", "segredo1");
        vehicle(account, "ABC1234", "Gol");
        // The card and the balance are changed while holding the state's lock, so both changes
        // land together.
        synchronized (server.getState()) {
            State.Card card = new State.Card();
            card.id = server.getState().nextId();
            card.userId = account.id;
            card.number = "4111111111111111";
            card.brand = "1";
            server.getState().cards.add(card);
            server.getState().wallet(account, "0").cash = 70;
        }
        server.addFine("9999999927", "ABC1234", "AM100", server.getState().now().minusHours(3), 20);
        server.addFine("9999999927", "ABC1234", "AM200", server.getState().now().minusHours(1), 40);
        LandingActivity landing = logIn(account);

        click(landing, R.id.ln_regularize);
        list = open(nextStarted(RegularizationUniActivity.class));
        RecyclerView rows = list.findViewById(R.id.regularizationuni_details);
        // The notice rows only arrive with the server's answer, so they are counted after this
        // wait.
        idleUntilAnswered();
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Each row is scrolled in and idled before its holder is looked up, because an
            // unlaid-out row has no holder. After the click, the looper runs for 100 ms so the
            // selection registers before the next row.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        click(list, R.id.regularizationuni_btRegularize);
        payStarted = nextStarted(ListNotificationPayActivity.class);
        ListNotificationPayActivity pay = open(payStarted);
                // The two notices selected together total R$ 63,00.
                assertTrue(visibleTexts(pay.getWindow().getDecorView()).contains("R$ 63,00"));
        return pay;
    }

    /** Confirms the payment and waits for the server's answer. */
    private static String confirm() {
        // The dialog in front before answering is passed on, so nextAlert waits for a different
        // one.
        Dialog asked = ShadowDialog.getLatestDialog();
        answer(DialogInterface.BUTTON_POSITIVE);
        return nextAlert(asked);
    }

    private void paid(ListNotificationPayActivity pay) {
        assertTrue(dialogTexts().contains("Notificações pagas com sucesso."));
        answer(DialogInterface.BUTTON_POSITIVE);
        returnResult(list, pay, payStarted);
        // The list screen itself must finish with RESULT_OK once the payment screen returns.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(server.getState().fines.stream().allMatch(f -> f.paid));
    }

    @Test
    public void savedCardPaysTheSelectedNotices() {
        // With approval on, the saved card is charged and the balance stays untouched.
        server.approveCards(true);
        ListNotificationPayActivity pay = selectBothAndPay();

        click(pay, R.id.list_notification_pay_layUseThis);
        assertTrue(confirm().contains("Notificações pagas"));

        paid(pay);
        assertEquals(70.0, server.getState().wallet(account, "0").cash, 0.001);
    }

    @Test
    public void anotherCardIsRefusedAndTheBalancePays() {
        // approveCards(true) is not called here, so the new card is refused.
        ListNotificationPayActivity pay = selectBothAndPay();

        click(pay, R.id.list_notification_pay_layCreditCard);
        Intent entry = nextStarted(EditCreditCardActivity.class);
        EditCreditCardActivity card = open(entry);
        type(card, R.id.et_card_number, "5555444433331111");
        type(card, R.id.et_card_expiry_month, "12");
        type(card, R.id.et_card_expiry_year, "2031");
        type(card, R.id.et_card_cvv, "123");
        click(card, R.id.btn_save_card_details);
        returnResult(pay, card, entry);
        assertTrue(confirm().contains("Transação não autorizada."));
        // A refused card leaves both notices unpaid.
        assertTrue(server.getState().fines.stream().noneMatch(f -> f.paid));

        click(pay, R.id.list_notification_pay_layBalance);
        confirm();
        paid(pay);
        // 70 − 63 = 7 once the balance pays both notices.
        assertEquals(7.0, server.getState().wallet(account, "0").cash, 0.001);
    }
}
