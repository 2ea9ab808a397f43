/*
 * Logs in a user whose birth date and one vehicle are put in the server state, then opens the
 * account tab. It checks that the name, document, e-mail, phone, formatted birth date, counters,
 * city and plate all show.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import parkingserver.State;

/** J55: the user sees his account. */
public class J55AccountTest extends ServerTest {

    @Test
    public void theAccountTabShowsTheUsersData() {
        State.Account account = account("52998224725", "senha123");
        // The date is stored as yyyy-MM-dd HH:mm:ss and expected on screen as 20/03/1985.
        account.dob = "1985-03-20 00:00:00";
        State.Vehicle car = new State.Vehicle();
        car.id = server.getState().nextId();
        car.userId = account.id;
        car.profile = "0";
        car.plate = "ABC1D23";
        car.name = "Fiat Uno";
        server.getState().vehicles.add(car);
        LandingActivity landing = logIn(account);

        click(landing, R.id.ln_account);

        // Waits for both the document and the plate, so the checks run only once the account data
        // and the vehicle list are on screen.
        idleUntil("the account data and vehicles", () -> visibleTexts(landing.findViewById(R.id.landing_container)).contains("52998224725")
                && visibleTexts(landing.findViewById(R.id.landing_container)).contains("ABC1D23"));
        String texts = visibleTexts(landing.findViewById(R.id.landing_container));
        for (String shown : new String[] {"Maria Souza", "52998224725@example.com", "11987654321", "20/03/1985",
                "0 estacionamentos", "0 cartão salvo", "Americana", "ABC1D23"}) {
            // The full text is the failure message, showing what was there.
            assertTrue(texts, texts.contains(shown));
        }
    }
}
