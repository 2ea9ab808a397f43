package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Base of AppBaseActivity: a plain framework Activity with the shared pause and info message.
 */
public class BaseActivity extends Activity {

    /**
     * Waits on the calling thread; an interruption ends the wait early.
     */
    public static void Sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Shows an info dialog that outside touches cannot close, then vibrates briefly. The OK button
     * only closes the dialog. Same as AbstractActivity.MsgInfo.
     */
    public void MsgInfo(String mensaje) {
        final AlertDialog pAlertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
        pAlertDialog.setTitle(getString(R.string.info_title));
        pAlertDialog.setMessage(mensaje);
        pAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
        pAlertDialog.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        pAlertDialog.setCanceledOnTouchOutside(false);
        pAlertDialog.show();

        Util.VibrateShort(this);
    }
}
