/*
 * Logs in to an account that also has a corporate profile, picks that profile and parks its
 * vehicle, then switches to the personal profile from the Account tab. Each profile gets its own
 * vehicle and a wallet holding 10 in cash, so parking can start under either profile. The profile
 * id is "0" for the personal profile and the company's id as text otherwise. After the switch the
 * Landing reloads, and the personal confirmation shows the booking type again.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.Test;

import parkingserver.State;

/** J5: choose the personal or a corporate profile at log in, and switch it from Account. */
public class J05ProfileTest extends ServerTest {

    @Test
    public void aCorporateProfileChosenAtLogInIsSwitchedToThePersonalOneFromAccount() {
        State.Account account = account("52998224725", "segredo1");
        int company = server.addCorporateProfile(account.document, "Transportes Andrade Ltda");
        vehicle(account, "ABC1D23", "Onix", 0);
        // Only XYZ9A87 is tied to the company id; ABC1D23 stays with the personal profile.
        vehicle(account, "XYZ9A87", "Onix", 0).profile = String.valueOf(company);
        // Wallets are kept per profile id, so each profile is funded on its own.
        server.getState().wallet(account, String.valueOf(company)).cash = 10;
        server.getState().wallet(account, "0").cash = 10;
        LoginActivity login = launch();
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, account.password);
        click(login, R.id.login_bt);
        Intent choose = nextStarted(SelectProfileActivity.class);
        SelectProfileActivity profiles = open(choose);
        RecyclerView list = profiles.findViewById(R.id.selectprofile_lstCorporate);
        // The company is expected in the corporate list's second row, and its data area takes the
        // click.
        list.getChildAt(1).findViewById(R.id.profile_layData).performClick();
        click(profiles, R.id.selectprofile_bt);
        // The chooser's result has to reach the login screen before Landing opens.
        returnResult(login, profiles, choose);
        LandingActivity landing = open(nextStarted(LandingActivity.class));
        assertEquals(String.valueOf(company), ApplicationController.getProfileID());
        Screens.idleUntilAnswered(); // Home has loaded its vehicles, which clears a selection
        // Only the company's vehicle is shown under the corporate profile, so it is picked by its
        // plate.
        clickItem(landing, R.id.home_lstVehicle, "XYZ9A87");
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);
        answer(DialogInterface.BUTTON_POSITIVE); // the city's message, then the confirmation
        // Leaving the confirmation returns to the tab bar so that the Account tab can be clicked.
        click(landing, R.id.landing_confirm_parking_btBack);

        click(landing, R.id.ln_account);
        // The Account tab loads asynchronously, so the test waits until the corporate profile's
        // label is among the shown texts.
        idleUntil("the corporate profile shown", () -> visibleTexts(landing.findViewById(R.id.landing_container)).contains("Transportes Andrade Ltda (perfil empresarial ativo)"));
        click(landing, R.id.rt_switch_profile);
        Intent switchTo = nextStarted(SelectProfileActivity.class);
        SelectProfileActivity again = open(switchTo);
        click(again, R.id.selectprofile_layPersonal);
        click(again, R.id.selectprofile_bt);
        returnResult(landing, again, switchTo);
        // The profile id changes as soon as the chooser's result is handled, before the reload
        // finishes.
        assertEquals("0", ApplicationController.getProfileID());
        // the reload ends on the Home tab
        idleUntil("the reload", () -> landing.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT") != null && !landing.isProgressDialogShowing());
        click(landing, R.id.ln_account);
        // The Account tab is opened again after the reload and must now name the personal profile.
        idleUntil("the personal profile shown", () -> visibleTexts(landing.findViewById(R.id.landing_container)).contains("Perfil pessoal ativo"));
        // the personal profile's confirmation offers the booking type again, which the corporate one hid
        click(landing, R.id.ln_home);
        clickItem(landing, R.id.home_lstTariff, "1 hora");
        click(landing, R.id.home_btStartParking);
        answer(DialogInterface.BUTTON_POSITIVE); // the city's message
        // The booking type row's label and value are read as two lines.
        assertEquals("Tipo de uso\nPessoal", visibleTexts(landing.findViewById(R.id.landing_confirm_parking_layBookingType)));
    }
}
