/*
 * Two tests of the add-vehicle form opened from Home's vehicle list. The first types a plate and
 * waits for the make and model looked up for it. It then names the vehicle, picks motorcycle and
 * preferred, and saves. It checks the success dialog, the result returned to Home, the Home list
 * and the vehicle stored on the server. The second types a six-character plate and expects a
 * format error with no vehicle stored.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickText;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import parkingserver.State;

/** J17: add a vehicle, its make and model looked up by plate. */
public class J17AddVehicleTest extends ServerTest {

    @Test
    public void vehicleAddedFromHomeIsSavedAndListed() {
        LandingActivity landing = logIn(account("98765432100", "segredo1"));
        clickText(landing.findViewById(R.id.home_lstVehicle), "+ Adicionar veículo");
        Intent request = nextStarted(AddVehicleActivity.class);
        AddVehicleActivity add = open(request);

        type(add, R.id.addvehicle_txtLicense1, "ABC1D23");
        TextView makeModel = add.findViewById(R.id.addvehicle_txtMakeModel);
        // The make and model field becomes visible only after the plate lookup answers, so it is
        // polled rather than read at once.
        idleUntil("make and model", () -> makeModel.getVisibility() == View.VISIBLE);
        assertEquals("Volkswagen Gol", makeModel.getText().toString());
        type(add, R.id.addvehicle_txtName, "Moto da Maria");
        click(add, R.id.addvehicle_layMotorcycle);
        click(add, R.id.addvehicle_chkPreferred);
        click(add, R.id.addvehicle_btAdd);

        // The success dialog is taken from ShadowAlertDialog and its OK button pressed, which must
        // close the form before its result is returned.
        idleUntil("the vehicle added", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Veículo cadastrado com sucesso.", shadowOf(added).getMessage().toString());
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the form closed", add::isFinishing);
        // Passes the finished form's result to the landing activity that started it, so Home can
        // list the new vehicle.
        returnResult(landing, add, request);

        assertEquals("ABC1D23\nMoto da Maria\n+ Adicionar veículo", visibleTexts(landing.findViewById(R.id.home_lstVehicle)));
        State.Vehicle vehicle = server.getState().vehicles.get(0);
        // The server fields are joined into one string: type 1 follows the motorcycle tap and
        // preferred is stored as S.
        assertEquals("ABC1D23 Moto da Maria 1 S", vehicle.plate + " " + vehicle.name + " " + vehicle.type + " " + vehicle.preferred);
    }

    @Test
    public void incompletePlateIsRejectedBeforeSending() {
        LandingActivity landing = logIn(account("98765432100", "segredo1"));
        clickText(landing.findViewById(R.id.home_lstVehicle), "+ Adicionar veículo");
        AddVehicleActivity add = open(nextStarted(AddVehicleActivity.class));

        // ABC1D2 has six characters, one short of both formats the error message names.
        type(add, R.id.addvehicle_txtLicense1, "ABC1D2");
        click(add, R.id.addvehicle_btAdd);

        assertEquals("Placa inválida. Use o formato ABC1234 ou ABC1D23.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty server vehicle list shows the plate was refused before any save request.
        assertTrue(server.getState().vehicles.isEmpty());
    }
}
