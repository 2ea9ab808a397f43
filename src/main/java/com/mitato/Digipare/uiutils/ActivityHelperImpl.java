/*
 * Carries out the ActivityHelper calls for the activity it was built with. Keyboard hiding and
 * drawable loading go through that activity, type faces come from UiUtils, and the network check
 * is passed to NetworkUtils. Navigation builds an Intent from the activity given to each call.
 * setFonts and initUI do nothing.
 */
package com.mitato.Digipare.uiutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mitato.Digipare.utils.NetworkUtils;
import com.mitato.Digipare.utils.UiUtils;

/**
 * ActivityHelper for one activity. The constructor only keeps the activity, so it may run before
 * the activity's onCreate.
 */
public class ActivityHelperImpl implements ActivityHelper {
    /**
     * Used for system services and resources. Navigation and the network check use the activity
     * passed to each call instead.
     */
    private final Activity activity;

    public ActivityHelperImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * The screens load their own fonts; nothing to do here.
     */
    @Override
    public void setFonts(Context c) {
    }

    /**
     * Has an empty body, so calling it through the interface has no effect here.
     */
    @Override
    public void initUI() {
    }

    @Override
    public void hideKeyboard(View pView) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both checks matter: getSystemService may return null, and a null view has no window
        // token to hide from.
        if (imm != null && pView != null) {
            // A flags value of 0 hides the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
        }
    }

    @Override
    public Typeface createTypeFace(String pTypeFaceName) {
        return UiUtils.getInstance().createTypeFace(activity, pTypeFaceName);
    }

    @Override
    public Drawable createRepeatableDrawable(int drawabelId) {
        // Each call decodes the resource into a new bitmap, so repeated calls allocate a new one
        // every time.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawabelId);
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        // Without this line the BitmapDrawable would be stretched to its bounds instead of tiled.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    @Override
    public boolean isNetworkAvailable(Activity pActivity) {
        return NetworkUtils.isNetworkAvailable(pActivity);
    }

    @Override
    public void switchToActivity(Activity pContext, Class<? extends Activity> pActivityId, Bundle pExtras) {
        // The target is started first and then the caller is finished, so the caller leaves the
        // back stack and Back does not return to it.
        goToActivity(pContext, pActivityId, pExtras);
        pContext.finish();
    }

    @Override
    public void goToActivity(Activity pContext, Class<? extends Activity> pActivityId, Bundle pExtras) {
        Intent intent = new Intent(pContext, pActivityId);
        // Null extras are skipped, so the target then receives an Intent with no extras bundle.
        if (pExtras != null) {
            intent.putExtras(pExtras);
        }
        pContext.startActivity(intent);
    }
}
