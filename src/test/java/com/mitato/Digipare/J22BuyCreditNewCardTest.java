/*
 * Fills in a new card on EditCreditCardActivity with its save box checked and submits a R$ 50,00
 * credit purchase twice. The server refuses the first try, then accepts once it is told to approve
 * cards. A refused payment leaves no card stored, so the save takes effect only on the approved
 * try. The end checks that the wallet and the stored card match what was typed and picked.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.pickNumber;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Calendar;

import parkingserver.State;

/** J22: buy credit with a new credit card (type, number, expiry month and year pickers, CVV, "save card"). */
public class J22BuyCreditNewCardTest extends ServerTest {

    @Test
    public void newCardIsRefusedUntilApprovedThenTheCreditShowsAndTheCardIsSaved() {
        State.Account account = account("11144477735", "segredo1");
        LandingActivity landing = logIn(account);
        SaldoConfirmPayActivity pay = creditPayment(landing, R.id.purchase_credit_lblAmount2);
        click(pay, R.id.payment_select_layCreditCard);
        EditCreditCardActivity card = open(nextStarted(EditCreditCardActivity.class));

        ((Spinner) card.findViewById(R.id.spn_card_type)).setSelection(1); // Master
        Screens.idleFor(50);
        type(card, R.id.et_card_number, "5555555555554444");
        // The field regroups the 16 digits in fours as they are typed.
        assertEquals("5555 5555 5555 4444", ((TextView) card.findViewById(R.id.et_card_number)).getText().toString());
        click(card, R.id.et_card_expiry_month);
        // Index 8 in the month picker gives month 09, as the expiry text checked below confirms.
        pickNumber(8); // 09
        click(card, R.id.et_card_expiry_year);
        // The current year plus three, so the expiry lies in the future whenever the test runs;
        // the same value is expected back in the saved card.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
        pickNumber(year);
        type(card, R.id.et_card_cvv, "123");
        ((CheckBox) card.findViewById(R.id.chk_save_card)).setChecked(true);
        assertTrue(visibleTexts(card.getWindow().getDecorView()).contains("09\n" + year));

        click(card, R.id.btn_save_card_details);
        assertTrue(dialogTexts(), dialogTexts().contains("Confirma a compra de R$ 50,00 em crédito?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The refusal arrives after the server answers, so the test polls for its dialog instead
        // of reading it at once.
        idleUntil("the refusal", () -> dialogTexts().contains("Transação não autorizada."));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The save box was checked, yet a refused payment stores no card.
        assertTrue(server.getState().cards.isEmpty());

        // From here the server authorizes cards, so the form already filled in is submitted again
        // without retyping.
        server.approveCards(true);
        click(card, R.id.btn_save_card_details);
        answer(DialogInterface.BUTTON_POSITIVE);
        ConfirmAddAmountActivity done = open(nextStarted(ConfirmAddAmountActivity.class));
        assertTrue(visibleTexts(done.getWindow().getDecorView()).contains("R$ 50,00 adicionado com sucesso."));
        assertEquals(50.0, server.getState().wallet(account, "0").cash, 0.001);
        State.Card saved = server.getState().cards.get(0);
        // The brand is stored as 2 for the Master choice, whose spinner index is 1, and the month
        // keeps its leading zero, giving 5555555555554444/2/09/Y for expiry year Y.
        assertEquals("5555555555554444/2/09/" + year, saved.number + "/" + saved.brand + "/" + saved.month + "/" + saved.year);
    }
}
