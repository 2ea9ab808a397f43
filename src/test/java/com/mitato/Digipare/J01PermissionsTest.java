/*
 * Refuses the notifications permission on the first start screen. The splash must then tell the
 * user and still go on to ask for fine location.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the permissions asked at start; a refused one is told to the user and the start goes on (granting: AppStartTest). */
@RunWith(RobolectricTestRunner.class)
public class J01PermissionsTest {

    @Test
    public void refusingNotificationsIsToldAndTheStartAsksTheNextOne() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent request = nextStarted(RequestPermissionActivity.class);
        RequestPermissionActivity screen = open(request);
        click(screen, R.id.requestpermission_btContinue);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission dialog
        // The denial is delivered straight to the screen with request code 1, the same code grant
        // in AppStartTest uses, and nothing is granted on the application.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
        returnResult(splash, screen, request);

        // The warning's text must be the notifications message before the start moves on.
        assertEquals("Sem a permissão de notificações você não receberá os avisos.", answer(DialogInterface.BUTTON_POSITIVE));
        RequestPermissionActivity location = open(nextStarted(RequestPermissionActivity.class));
        // The next screen's PERM extra names location, so the refusal did not stop the sequence of
        // requests.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, location.getIntent().getStringArrayExtra("PERM")[0]);
    }
}
