/*
 * Opens the edit screen from the account tab, sets a new photo and new profile fields, and saves.
 * It checks the success alert, the server's account fields and the saved photo file. The photo
 * comes through a chain of screens. The camera icon starts the cropper for a result, and the
 * cropper asks the gallery for content. The test answers with a file Uri, and the cropper's result
 * is passed back to the edit screen.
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

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import parkingserver.State;

/** J56: the user edits his profile and photo. */
public class J56EditAccountTest extends ServerTest {

    @Test
    public void theEditedProfileAndCroppedPhotoAreSaved() throws Exception {
        State.Account account = account("52998224725", "senha123");
        account.dob = "1985-03-20 00:00:00";
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_account);
        click(landing, R.id.txt_landing_edit_profile);
        Intent started = nextStarted(EditAccountActivity.class);
        EditAccountActivity edit = open(started);
        // The fields are filled from the server after the screen opens, so typing waits until the
        // name shows.
        idleUntil("the account data", () -> ((TextView) edit.findViewById(R.id.editaccount_txtName)).getText().toString().equals("Maria Souza"));

        // the photo: picked in the gallery, cut by the cropper
        click(edit, R.id.editaccount_imgCamera);
        Intent cropping = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = open(cropping);
        File picked = File.createTempFile("picked", ".png");
        // A blank 300 by 200 PNG gives the cropper a real image to read and cut.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
        Intent gallery = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the cropper's gallery request the way the gallery would, with the file's Uri as
        // data.
        shadowOf(cropper).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        returnResult(edit, cropper, cropping);

        type(edit, R.id.editaccount_txtName, "Maria Souza Lima");
        type(edit, R.id.editaccount_txtEmail, "maria@example.com");
        // The field with id editaccount_txtNome takes the phone, as the account.phone check below
        // shows.
        type(edit, R.id.editaccount_txtNome, "11912345678");
        type(edit, R.id.editaccount_txtAddress, "Rua das Flores, 10");
        // The date is typed as dd/MM/yyyy and checked below as stored starting 1986-04-21.
        type(edit, R.id.editaccount_txtBirthDate, "21/04/1986");
        click(edit, R.id.editaccount_btSave);
        // Moves the looper clock ahead 200 ms so work posted with a delay after the save can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        idleUntil("the saved message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Dados atualizados com sucesso.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());

        assertEquals("Maria Souza Lima", account.name);
        assertEquals("maria@example.com", account.email);
        assertEquals("11912345678", account.phone);
        assertEquals("Rua das Flores, 10", account.address);
        assertTrue(account.dob, account.dob.startsWith("1986-04-21"));
        // The photo is saved in the files directory, named after the user's document.
        assertTrue(new File(edit.getFilesDir(), "52998224725.png").exists()); // the photo the account shows
    }
}
