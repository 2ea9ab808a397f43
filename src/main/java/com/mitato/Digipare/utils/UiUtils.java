package com.mitato.Digipare.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.mitato.Digipare.application.ApplicationController;

import java.util.ArrayList;

/**
 * UI helpers shared by the screens: fonts from the assets, closing every open screen and
 * cancelling a scheduled reminder.
 */
public class UiUtils {
    private static UiUtils instance;

    public static UiUtils getInstance() {
        if (instance == null) {
            instance = new UiUtils();
        }
        return instance;
    }

    /**
     * Loads a font from the assets root, for example "SFCompactDisplay-Bold.otf".
     */
    public Typeface createTypeFace(Context context, String assetFontName) {
        return Typeface.createFromAsset(context.getAssets(), assetFontName);
    }

    /**
     * Finishes every activity in ApplicationController.ACTIVITY_STACK. Each one leaves the stack
     * in its own onDestroy.
     */
    public static void clearActivityStack() {
        for (Activity activity : new ArrayList<>(ApplicationController.ACTIVITY_STACK)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Cancels the alarm of the reminder scheduled through NotificationPublisher with this id as
     * its request code, as ApplicationController does for its own reminders.
     */
    public static void cancelScheduledNotification(Context context, int notificationId) {
        ((ApplicationController) context.getApplicationContext()).cancelReminder(notificationId);
    }

    /**
     * Answers of a yes/no dialog.
     */
    public interface AlertListener {
        void onDialogYesClick(String response);

        void onDialogNoClick(String response);
    }
}
