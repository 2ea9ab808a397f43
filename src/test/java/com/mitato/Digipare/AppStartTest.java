/*
 * Robolectric test of the first and second launch. SplashActivity starts one
 * RequestPermissionActivity at a time, for notifications, then fine location, then exact alarms,
 * and each screen's result is handed back to the splash before the next screen is taken. After the
 * last result the splash opens WelcomeActivity. A second SplashActivity built in the same test
 * opens LoginActivity instead.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * J1 and the start: a new install asks for each permission once and welcomes the user; the next
 * launch goes straight to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newInstallAsksThePermissionsOnceThenWelcomesAndTheNextLaunchLogsIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The order matters: grant asserts that the next permission screen requests exactly this
        // permission, so it fails if the splash asks in another order.
        grant(splash, Manifest.permission.POST_NOTIFICATIONS);
        grant(splash, Manifest.permission.ACCESS_FINE_LOCATION);

        // exact alarms are granted in the system settings the permission screen opens
        Intent request = nextStarted(RequestPermissionActivity.class);
        RequestPermissionActivity alarm = open(request);
        click(alarm, R.id.requestpermission_btContinue);
        // The settings intent is kept from the screen's started-for-result record so that its
        // result can be delivered to the screen below.
        Intent settings = shadowOf(alarm).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, nextStarted().getAction());
        // Exact alarms are allowed before the settings result is delivered, so the screen sees
        // them granted when it handles that result.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(alarm).receiveResult(settings, 0, null);
        returnResult(splash, alarm, request);

        nextStarted(WelcomeActivity.class);

        // This launch runs after the first one has finished, and the assertion below requires it
        // to go to login rather than to the permission screens or Welcome.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent login = nextStarted(LoginActivity.class);
        // Masking keeps only the CLEAR_TOP bit, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Drives one permission screen. Continue starts the runtime request, whose first permission
     * must match. The system dialog's intent is dropped and the permission granted, then the grant
     * is delivered with request code 1. The screen must set result code 1 before its result goes
     * back to the splash.
     */
    private static void grant(SplashActivity splash, String permission) {
        Intent request = nextStarted(RequestPermissionActivity.class);
        RequestPermissionActivity screen = open(request);
        click(screen, R.id.requestpermission_btContinue);
        assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        screen.onRequestPermissionsResult(1, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(screen).getResultCode());
        returnResult(splash, screen, request);
    }
}
