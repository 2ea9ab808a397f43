/*
 * Logs in with a city id set on the account's ura and seeds one vehicle with rd 12 and rdBonus 3.
 * It checks that those counts appear in Home's area list and on the vehicle's button in Home's
 * list. Tapping that button opens a screen whose plate, name and both counts are read through the
 * text helper and joined for a single comparison.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.clickText;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import parkingserver.State;

/** J20: see a Belo Horizonte vehicle's Rotativo Digital balance and bonus, beside the areas and on its own screen. */
public class J20RotativoBHTest extends ServerTest {

    @Test
    public void vehicleBalanceButtonOpensItsRotativoScreen() {
        State.Account account = account("39053344705", "segredo1");
        account.ura = "9999999948";
        State.Vehicle vehicle = vehicle(account, "ABC1D23", "Gol");
        vehicle.rd = 12;
        vehicle.rdBonus = 3;
        LandingActivity landing = logIn(account);
        // the areas show the vehicle's credits (area 1) and bonus (area 2)
        assertEquals("Rotativo Carros\n12\nRotativo Bônus\n3", visibleTexts(landing.findViewById(R.id.home_lstArea)));

        // The button is found by its text, 12/3, made from rd and rdBonus.
        clickText(landing.findViewById(R.id.home_lstVehicle), "12/3");
        RegulationsBHActivity rotativo = open(nextStarted(RegulationsBHActivity.class));
        assertEquals("ABC1D23 Gol 12 3", text(rotativo, R.id.regulationsbh_txtLicensePlate) + " " + text(rotativo, R.id.regulationsbh_txtName)
                + " " + text(rotativo, R.id.regulationsbh_txtRotativo) + " " + text(rotativo, R.id.regulationsbh_txtBonus));
    }

    /**
     * Returns the text of the TextView with this id. The cast fails if the id names another kind
     * of view.
     */
    private static String text(RegulationsBHActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
