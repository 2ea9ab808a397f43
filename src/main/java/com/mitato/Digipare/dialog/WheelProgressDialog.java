package com.mitato.Digipare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.mitato.Digipare.R;

/**
 * Progress dialog of AbstractActivity: a spinning wheel on a transparent window, with no title,
 * that neither Back nor an outside touch closes.
 */
public class WheelProgressDialog extends Dialog {

    public WheelProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ProgressBar wheel = new ProgressBar(context);
        wheel.setIndeterminate(true);
        wheel.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.wheel_progress_bar));
        setContentView(wheel);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
