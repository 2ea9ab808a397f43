/*
 * Seeds six vehicles so that Home shows five plus a search tile, and opens the search screen from
 * that tile. It adds a vehicle from inside the search screen and checks the new one heads the
 * search list at once. It then searches for a name, picks that vehicle and returns it to Home.
 * Home must list it first and show the three car tariffs.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickText;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import parkingserver.State;

/** J19: search and pick a vehicle for parking. */
public class J19SearchVehicleTest extends ServerTest {

    @Test
    public void vehicleFoundBySearchIsPickedForParking() {
        State.Account account = account("11144477735", "segredo1");
        // AAA0001 to AAA0005 plus Gol make six vehicles, one more than Home lists.
        for (int i = 1; i <= 5; i++) {
            vehicle(account, "AAA000" + i, "Carro " + i);
        }
        vehicle(account, "ABC1D23", "Gol");
        LandingActivity landing = logIn(account);
        RecyclerView home = landing.findViewById(R.id.home_lstVehicle);
        home.scrollToPosition(6); // Home lists five vehicles, then the search tile
        clickText(home, "Buscar veículo");
        Intent request = nextStarted(SearchVehicleActivity.class);
        SearchVehicleActivity search = open(request);
        click(search, R.id.search_vehicle_btAdd); // a vehicle added here shows at once, before any search
        Intent adding = nextStarted(AddVehicleActivity.class);
        AddVehicleActivity add = open(adding);
        type(add, R.id.addvehicle_txtLicense1, "RNG2E45");
        type(add, R.id.addvehicle_txtName, "Renegade");
        click(add, R.id.addvehicle_btAdd);
        idleUntil("the vehicle added", () -> dialogTexts().contains("Veículo cadastrado com sucesso."));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The add screen's result goes to the search screen that started it, not to Home.
        returnResult(search, add, adding);
        // The first row reads name, plate and type text. No type was tapped in the form, and the
        // row shows Carro.
        assertEquals("Renegade\nRNG2E45\nCarro", visibleTexts(((RecyclerView) search.findViewById(R.id.search_vehicle_lst)).getChildAt(0)));
        // The lower-case search text must still find the row shown as Gol.
        type(search, R.id.search_vehicle_txtID, "gol");
        clickText(search.findViewById(R.id.search_vehicle_lst), "Gol");
        returnResult(landing, search, request);

        // Home was scrolled to the search tile earlier, so it is scrolled back before child 0 is
        // read.
        home.scrollToPosition(0);
        idleUntil("the picked vehicle first", () -> home.getChildCount() > 0 && visibleTexts(home.getChildAt(0)).equals("ABC1D23\nGol"));
        View tariffs = landing.findViewById(R.id.home_lstTariff);
        assertEquals(View.VISIBLE, tariffs.getVisibility());
        // Three tariffs, each label followed by its price.
        assertEquals("30 minutos\nR$ 1,50\n1 hora\nR$ 3,00\n2 horas\nR$ 6,00", visibleTexts(tariffs));
    }
}
