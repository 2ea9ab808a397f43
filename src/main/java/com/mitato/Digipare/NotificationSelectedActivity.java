/*
 * Runs when a notification is opened: it records the tapped parking for later use, then hands off
 * to the splash screen.
 */
package com.mitato.Digipare;

import android.content.Intent;
import android.os.Bundle;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.ActiveParkingsModel;

public class NotificationSelectedActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            ActiveParkingsModel parkingsModel = null;

            Intent intent = getIntent();
            // The parking arrives serialized under the extra "P"; a missing intent or extra leaves
            // it null.
            if (intent != null) parkingsModel = (ActiveParkingsModel)intent.getSerializableExtra("P");

            // Only a city ID of "000", compared case-insensitively, flags the controller to open
            // the parking extension with this data.
            if (parkingsModel != null && parkingsModel.getCityID().equalsIgnoreCase("000")) {
                ApplicationController.setOpenParkingExtension(true);
                ApplicationController.setOpenParkingExtensionData(parkingsModel);
            }

            intent = new Intent(this, SplashActivity.class);
            // CLEAR_TOP reuses an existing splash in the task and closes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        catch (Throwable ignored) { }
    }
}
