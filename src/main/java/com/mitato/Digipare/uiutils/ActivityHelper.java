package com.mitato.Digipare.uiutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

/**
 * Helpers shared by AbstractActivity and AbstractFragment.
 */
public interface ActivityHelper {

    void setFonts(Context c);

    void initUI();

    void hideKeyboard(View pView);

    /**
     * Font from the assets root, for example "SFCompactDisplay-Regular.otf".
     */
    Typeface createTypeFace(String pTypeFaceName);

    /**
     * The drawable resource as a tile repeated in both directions.
     */
    Drawable createRepeatableDrawable(int drawabelId);

    boolean isNetworkAvailable(Activity pActivity);

    /**
     * Opens the activity and closes the current one.
     */
    void switchToActivity(Activity pContext, Class<? extends Activity> pActivityId, Bundle pExtras);

    /**
     * Opens the activity on top of the current one.
     */
    void goToActivity(Activity pContext, Class<? extends Activity> pActivityId, Bundle pExtras);
}
