/*
 * Pays a Fortaleza parking by credit card when the cash balance does not cover it.
 * startToCardChoice picks vehicle, area and one hour, starts and confirms, then returns the intent
 * that opened the card choice screen. payByNewCard goes on to enter a new card and passes each
 * screen's result back, innermost first. The first test expects a refusal with no parking until
 * the server approves cards, then a paid 2.00 order that the parking spends at once. The second
 * test pays with a saved card after the other saved card has been removed.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import parkingserver.State;

/** J40: pay a parking by card when the balance is short. */
public class J40PayParkingByCardTest extends ServerTest {

    @Test
    public void cardIsRefusedUntilTheGatewayApprovesItThenTheParkingIsPaidAndActive() {
        // No cash is set, and the end expects 0.00 once the credit bought by card has been spent.
        State.Account account = account("52998224725", "senha123");
        account.ura = "9999999949";
        vehicle(account, "ABC1D23");
        LandingActivity landing = logIn(account);

        payByNewCard(landing);
        // The test waits for the refusal dialog, then checks its message.
        idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Transação não autorizada.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(server.getState().parkings.isEmpty());
        // The refused attempt is still kept as the first order, with status REFUSED.
        assertEquals("REFUSED", server.getState().orders.get(0).status);

        // From here on the server approves card payments.
        server.approveCards(true);
        // The refusal dialog is closed, so the second attempt starts with no dialog open.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        payByNewCard(landing);
        ParkingSuccessActivity receipt = open(nextStarted(ParkingSuccessActivity.class));
        String shown = visibleTexts(receipt.findViewById(R.id.receipt_layInfo));
        assertTrue(shown, shown.contains("Zona Azul Centro, Fortaleza") && shown.contains("ABC1D23"));
        // the card bought the 2,00 that the hour costs and the parking spent it
        State.Order paid = server.getState().orders.get(1);
        assertEquals("PAID", paid.status);
        assertEquals(2.00, paid.value, 0.001);
        // The 2.00 bought by card was spent on the parking, so the cash is back to 0.
        assertEquals(0.00, server.getState().wallet(account, "0").cash, 0.001);
        State.Parking parking = server.getState().parkings.get(0);
        assertEquals("ABC1D23", parking.plate);
        assertEquals(60, parking.minutes);
    }

    @Test
    public void useThisCardPaysWithTheCardOnScreen() {
        State.Account account = account("52998224725", "senha123");
        account.ura = "9999999949";
        vehicle(account, "ABC1D23");
        savedCard(account, "4111111111111111");
        // The second card is kept in a variable so it can be removed once the choice screen is
        // open.
        State.Card second = savedCard(account, "5555555555554444");
        LandingActivity landing = logIn(account);
        // Cards are approved from the start, so whether the parking is paid depends only on which
        // card is used.
        server.approveCards(true);

        Intent selectOpened = startToCardChoice(landing);
        SelectCreditCardActivity select = open(selectOpened);
        server.getState().cards.remove(second); // deleted elsewhere: only the card on screen (page 0) can pay
        click(select, R.id.select_creditcard_layUseThis);
        // The choice screen's result goes back to the landing screen, which then completes the
        // parking.
        returnResult(landing, select, selectOpened);
        open(nextStarted(ParkingSuccessActivity.class));
        assertEquals("ABC1D23", server.getState().parkings.get(0).plate);
    }

    /** Chooses vehicle, area and tariff on Home and starts; returns the card choice's start. */
    private Intent startToCardChoice(LandingActivity landing) {
        clickItem(landing, R.id.home_lstVehicle, "ABC1D23");

        clickItem(landing, R.id.home_lstArea, "Centro");
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        // Runs pending main-thread work after the tariff is picked and before start is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(landing, R.id.home_btStartParking);
        click(landing, R.id.landing_confirm_parking_btConfirm);
        // The card choice opens after the confirm panel is accepted; the caller opens it and later
        // passes its result back through this intent.
        return nextStarted(SelectCreditCardActivity.class);
    }

    /** Starts on Home and pays with a new card. */
    private void payByNewCard(LandingActivity landing) {
        Intent selectOpened = startToCardChoice(landing);
        SelectCreditCardActivity select = open(selectOpened);
        // The card choice must show the R$ 2,00 that the hour costs.
        assertTrue(visibleTexts(select.findViewById(android.R.id.content)).contains("R$ 2,00"));
        click(select, R.id.select_creditcard_layNew);
        Intent newOpened = nextStarted(NewCreditCardActivity.class);
        NewCreditCardActivity card = open(newOpened);
        type(card, R.id.et_card_number, "4111111111111111");
        type(card, R.id.et_card_expiry_month, "12");
        type(card, R.id.et_card_expiry_year, "2030");
        type(card, R.id.et_card_cvv, "123");
        click(card, R.id.btn_save_card_details);
        // Results go back innermost first: the new card to the card choice, then the card choice
        // to the landing screen.
        returnResult(select, card, newOpened);
        returnResult(landing, select, selectOpened);
    }
}
