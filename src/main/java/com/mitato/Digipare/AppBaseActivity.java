package com.mitato.Digipare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.mitato.Digipare.utils.UiUtils;

/**
 * Base activity for the app's screens. It holds the shared fonts, the screen size, a visibility
 * flag and at most one tracked progress dialog.
 */
public class AppBaseActivity extends BaseActivity {
    protected Activity _activity;
    protected Typeface _fontSFCompactDisplayRegular;
    protected Typeface _fontSFCompactDisplayMedium;
    protected Typeface _fontSFCompactDisplayBold;
    private ProgressDialog _progress;
    protected int ScreenWidth;
    protected int ScreenHeight;
    protected boolean _visible;
    // The older version's application and session, for its View* screens: set only when the application is the older Digipare.
    protected Digipare _aplicacao;
    protected Controle _controle;

    /**
     * Called when the activity is first created, configures the basic UI
     * components and parameters
     *
     * @param savedInstanceState Used to restore the state of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        if (getApplication() instanceof Digipare) {
            _aplicacao = (Digipare) getApplication();
            _controle = _aplicacao.Controle;
        }
        // A window feature can only be requested before any content is set. Subclasses call
        // setContentView after super.onCreate, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // load screen dimensions
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ScreenWidth = displayMetrics.widthPixels;
            ScreenHeight = displayMetrics.heightPixels;
        } catch (Throwable tr) {
            // If the metrics cannot be read, both dimensions are 0, so callers must treat 0 as an
            // unknown size.
            ScreenWidth = 0;
            ScreenHeight = 0;
        }

        _fontSFCompactDisplayRegular = createTypeFace("SFCompactDisplay-Regular.otf");
        _fontSFCompactDisplayMedium = createTypeFace("SFCompactDisplay-Medium.otf");
        _fontSFCompactDisplayBold = createTypeFace("SFCompactDisplay-Bold.otf");
    }

    /**
     * Called after the activity is created
     *
     * @param savedInstanceState Used to restore the state of the activity.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Called when the activity is resumed, means that the activity is in the visible  state
     */
    @Override
    protected void onResume() {
        super.onResume();
        // _visible is true only between onResume and onPause.
        _visible = true;
    }

    /**
     * Called when the activity is paused, means that the activity is in the hidden state
     */
    @Override
    protected void onPause() {
        _visible = false;
        super.onPause();
    }

    /**
     * Creates a {@link Typeface} instance using an asset
     *
     * @param filename The name of the asset
     * @return The font instance
     */
    public Typeface createTypeFace(String filename) {
        return UiUtils.getInstance().createTypeFace(this, filename);
    }

    /**
     * Creates a new {@link ProgressDialog} instance and shows it.
     *
     * @param activity The activity context
     * @param message  The message to be shown
     * @return The dialog instance
     */
    static ProgressDialog CreateProgress(final Activity activity, String message) {
        ProgressDialog progress = new ProgressDialog(activity, R.style.DigipareProgress);
        progress.setIndeterminate(true);
        // When the build fingerprint contains this marker, the custom drawable is skipped and the
        // style's default indeterminate drawable stays.
        if (!Build.FINGERPRINT.contains("kinzie_uds"))
            progress.setIndeterminateDrawable(ContextCompat.getDrawable(activity, R.drawable.digipareprogress));

        progress.setTitle(activity.getString(R.string.progress_title));
        progress.setMessage(message);
        progress.show();
        return progress;
    }

    /**
     * Shows a Progress Dialog with a given message
     *
     * @param message The message
     */
    void showProgress(String message) {
        // Only one dialog is tracked. The previous one is dismissed first so it is not left on
        // screen with no reference to close it.
        if (_progress != null) _progress.dismiss();
        // This is not posted to the UI thread, so showProgress must be called from the UI thread.
        _progress = CreateProgress(this, message);
    }

    /**
     * Removes the Progress Dialog
     */
    void removeProgress() {
        // This is posted to the UI thread so it can be called from background callbacks. Errors
        // while dismissing are swallowed, and a second call does nothing.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (_progress != null) {
                        _progress.dismiss();
                        _progress = null;
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Shows an information message
     *
     * @param message The message
     */
    void showMessage(String message) {
        // The dismissal is queued before the message, so the dialog is gone before the message is
        // shown.
        removeProgress();
        final String _message = message;
        runOnUiThread(new Runnable() {
            public void run() {
                MsgInfo(_message);
            }
        });
    }

    /**
     * Closes the keyboard for the activity
     *
     * @param activity The activity
     */
    private static void closeKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // There is no focused view when getCurrentFocus is null, so there is no window token
            // and nothing to hide.
            if (inputMethodManager != null && activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Configures a view to close the keyboard when touch
     *
     * @param view The view
     */
    private void configureView(View view) {
        try {
            // Close the keyboard on touch if not an EditText
            if (!(view instanceof EditText)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        closeKeyboard(AppBaseActivity.this);
                        return false;
                    }
                });
            }
            // This walks the whole view tree. An exception stops it silently, leaving the
            // remaining views unconfigured.
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    configureView(((ViewGroup) view).getChildAt(i));
        } catch (Throwable ignored) {
        }
    }
}
