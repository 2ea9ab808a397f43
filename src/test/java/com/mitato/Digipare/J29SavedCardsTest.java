/*
 * Opens the saved cards from the account tab, which reuses SaldoConfirmPayActivity with the
 * payment-method area hidden. The test deletes the card ending 1111 after confirming, then checks
 * that both the pager and the server keep only the other card. The page helper finds a card's page
 * in the pager by how its number text ends.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J29: see and delete saved cards. */
public class J29SavedCardsTest extends ServerTest {

    @Test
    public void accountShowsTheSavedCardsAndDeletesOne() {
        State.Account account = account("98765432100", "segredo1");
        savedCard(account, "4111111111111111");
        State.Card kept = savedCard(account, "5555555555554444");
        LandingActivity landing = logIn(account);

        click(landing, R.id.ln_account);
        click(landing, R.id.txt_account_saved_cards_value);
        SaldoConfirmPayActivity cards = open(nextStarted(SaldoConfirmPayActivity.class));
        ViewGroup pager = cards.findViewById(R.id.pager);
        String shown = visibleTexts(cards.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Cartões salvos") && shown.contains("**** **** **** 1111") && shown.contains("**** **** **** 4444"));
        // The pager alone is shown; the method choices of the payment flow are hidden on this
        // screen.
        assertEquals(View.GONE, cards.findViewById(R.id.payment_select_layMethod).getVisibility());

        // The page is found by its digits, not its position, so the test does not depend on the
        // order of cards in the pager.
        page(pager, "1111").findViewById(R.id.card_btDelete).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("Deseja excluir este cartão?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The deletion goes through the server, so the dialog that reports it is polled for.
        idleUntil("the deletion", () -> dialogTexts().contains("Cartão excluído."));
        answer(DialogInterface.BUTTON_POSITIVE);

        shown = visibleTexts(pager);
        assertTrue(shown, !shown.contains("1111") && shown.contains("**** **** **** 4444"));
        assertEquals(1, server.getState().cards.size());
        // Compared by id, so the remaining server card must be the very one seeded second.
        assertEquals(kept.id, server.getState().cards.get(0).id);
    }

    /** The pager's page of the card whose number ends so. */
    private static View page(ViewGroup pager, String lastDigits) {
        // Searches only the pages the pager currently holds as children; a page without a
        // card_txtNumber view makes the lookup fail.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.card_txtNumber)).getText().toString().endsWith(lastDigits)) {
                return pager.getChildAt(i);
            }
        }
        // When no page matches, the test fails with the digits sought in the message.
        throw new AssertionError("no card ending " + lastDigits);
    }
}
