/*
 * Base activity for shared behaviour: most helper calls are forwarded to an ActivityHelperImpl
 * built in the constructor. Each instance adds itself to ApplicationController.ACTIVITY_STACK in
 * onCreate and removes itself in onDestroy. It also owns a WheelProgressDialog and a DataManager;
 * both are created in onCreate and are null before that. It also provides info and error alert
 * helpers.
 */
package com.mitato.Digipare.uiutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.datamanager.DataManager;
import com.mitato.Digipare.dialog.WheelProgressDialog;
import com.mitato.Digipare.utils.UiUtils;

public class AbstractActivity extends AppCompatActivity implements ActivityHelper, UiUtils.AlertListener {
    private ActivityHelper ah;
    private WheelProgressDialog progressDialog;
    private Activity activity;
    protected Typeface _fontSFCompactDisplayRegular;
    protected Typeface _fontSFCompactDisplayMedium;
    protected Typeface _fontSFCompactDisplayBold;
    private DataManager dataManager;

    /**
     * The helper is created here with this instance, before onCreate has run.
     */
    public AbstractActivity() {
        ah = new ActivityHelperImpl(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showProgressDialog checks this field; until this assignment it is null and the dialog is
        // never shown.
        activity = this;
        ApplicationController.ACTIVITY_STACK.add(this);
        setProgressBarResources();
        dataManager = new DataManager(activity);
    }


    @Override
    public void setFonts(Context c) {
        _fontSFCompactDisplayRegular = createTypeFace("SFCompactDisplay-Regular.otf");
        _fontSFCompactDisplayMedium = createTypeFace("SFCompactDisplay-Medium.otf");
        _fontSFCompactDisplayBold = createTypeFace("SFCompactDisplay-Bold.otf");
    }

    @Override
    public void initUI() {

    }

    @Override
    public void hideKeyboard(View pView) {
        ah.hideKeyboard(pView);
    }

    @Override
    public Typeface createTypeFace(String pTypeFaceName) {
        return ah.createTypeFace(pTypeFaceName);
    }

    @Override
    public Drawable createRepeatableDrawable(int drawabelId) {
        return ah.createRepeatableDrawable(drawabelId);
    }

    @Override
    public boolean isNetworkAvailable(Activity pActivity) {
        return ah.isNetworkAvailable(pActivity);
    }

    @Override
    protected void onDestroy() {
        // The removal is wrapped so that any failure still lets super.onDestroy run.
        try {
            ApplicationController.ACTIVITY_STACK.remove(this);
        } catch (Throwable t) {
        }
        super.onDestroy();
    }


    @Override
    public void switchToActivity(Activity pContext, Class<? extends Activity> pActivityId, Bundle pExtras) {
        ah.switchToActivity(pContext, pActivityId, pExtras);
    }

    @Override
    public void goToActivity(Activity pContext, Class<? extends Activity> pActivityId, Bundle pExtras) {
        ah.goToActivity(pContext, pActivityId, pExtras);
    }

    private void setProgressBarResources() {

        progressDialog = new WheelProgressDialog(this);
    }

    public boolean isProgressDialogShowing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        } else return false;
    }

    /**
     * Does nothing before onCreate, while the activity is finishing, or when the dialog is already
     * showing; any exception from show is swallowed.
     */
    public void showProgressDialog() {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Throwable t) {
        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    // Dismissal also runs while the activity is finishing.
                    progressDialog.dismiss();
                }
            }
        } catch (Throwable t) {
        }
    }


    /**
     * FragmentManager.popBackStack is asynchronous, so the count in the loop condition does not
     * drop while pops are queued. The loop therefore queues one pop per entry present at call
     * time, and the pops run once the main thread returns to its event loop.
     */
    public void purgeAllFragmentsFromBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int index = 0; index < fragmentManager.getBackStackEntryCount(); ++index) {
            fragmentManager.popBackStack();
        }
    }

    public void popFragmentsFromBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }


    /**
     * Empty handlers for UiUtils.AlertListener; subclasses override the ones they need.
     */
    public void onDialogYesClick(String response) {
    }

    public void onDialogNoClick(String response) {

    }


    public DataManager getDataManager() {
        return dataManager;
    }


    /**
     * Shows an info alert that ignores outside touches, then calls Util.VibrateShort with this
     * activity. The button's listener is empty because an alert button dismisses its dialog on its
     * own. Must be called on the UI thread while the activity is alive.
     */
    public void MsgInfo(String mensaje) {
        final AlertDialog pAlertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
        pAlertDialog.setTitle(getString(R.string.info_title));
        pAlertDialog.setMessage(mensaje);
        final int iconId = android.R.drawable.ic_dialog_info;
        pAlertDialog.setIcon(iconId);
        pAlertDialog.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        pAlertDialog.setCanceledOnTouchOutside(false);
        pAlertDialog.show();


        Util.VibrateShort(this);
    }

    /**
     * Same flow as MsgInfo but with the error title, alert icon and error button text.
     */
    public void MsgError(String mensaje) {
        final AlertDialog pAlertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
        pAlertDialog.setTitle(getString(R.string.error_title));
        pAlertDialog.setMessage(mensaje);
        final int iconId = android.R.drawable.ic_dialog_alert;
        pAlertDialog.setIcon(iconId);
        pAlertDialog.setButton(getString(R.string.error_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        pAlertDialog.setCanceledOnTouchOutside(false);
        pAlertDialog.show();

        Util.VibrateShort(this);

    }
}
