/*
 * Screen where the user requests deletion of their account. onCreate builds the header and styles
 * the explanatory texts. btCheck_onClick flips the _checked flag and swaps the button background,
 * and btSend_onClick refuses while that flag is false. Otherwise btSend_onClick asks for
 * confirmation and, on yes, calls sendMessage, which posts a fixed text through the data manager's
 * contact call with a progress dialog shown until the listener reports success or error. On
 * success an info dialog, which a touch outside cannot close, finishes the screen when its button
 * is pressed.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.MessageResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class DeleteAccountActivity extends AbstractActivity {

    /**
     * Static entry point that starts this activity from the given one and applies the
     * left_in/left_out slide, so callers don't build the Intent themselves.
     */
    public static void Show(Activity activity) {
        Intent intent = new Intent(activity, DeleteAccountActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account);

        ImageButton btBack = findViewById(R.id.ibtn_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes, without the custom slide animation that Show applies on entry.
                finish();
            }
        });

        TextView txTitle = findViewById(R.id.txt_header_title);
        txTitle.setTypeface(_fontSFCompactDisplayBold);
        txTitle.setText(getString(R.string.delete_account_title));

        TextView txInfo = findViewById(R.id.delete_account_info);
        txInfo.setTypeface(_fontSFCompactDisplayBold);
        TextView txLine1 = findViewById(R.id.delete_account_line1);
        txLine1.setTypeface(_fontSFCompactDisplayMedium);
        TextView txLine2 = findViewById(R.id.delete_account_line2);
        txLine2.setTypeface(_fontSFCompactDisplayMedium);
        TextView txLine3 = findViewById(R.id.delete_account_line3);
        txLine3.setTypeface(_fontSFCompactDisplayMedium);
        TextView txLine4 = findViewById(R.id.delete_account_line4);
        txLine4.setTypeface(_fontSFCompactDisplayMedium);

        // Kept as a field because btCheck_onClick later changes its background; the other views
        // are styled once and need no reference.
        _btCheck = findViewById(R.id.delete_account_btCheck);
        TextView txCheck = findViewById(R.id.delete_account_check);
        txCheck.setTypeface(_fontSFCompactDisplayMedium);

        Button btSend = findViewById(R.id.delete_account_btSend);
        btSend.setTypeface(_fontSFCompactDisplayBold);
    }

    private void sendMessage(String message){
        // The progress dialog shown here is dismissed in both onSuccess and onError, so either
        // outcome closes it.
        showProgressDialog();
        // The user id is converted with Util.ToInt before sending; country and language come from
        // the same ApplicationController store.
        getDataManager().contact(Util.ToInt(ApplicationController.getUserID()),
                ApplicationController.getCountry(),
                ApplicationController.getLanguage(),
                message,
                new ResultListenerNG<MessageResponseModel>(){
                    @Override
                    public void onSuccess(MessageResponseModel result) {
                        dismissProgressDialog();
                        final AlertDialog alertDialog = new AlertDialog.Builder(DeleteAccountActivity.this, R.style.AlertDialogCustom).create();
                        alertDialog.setTitle(getString(R.string.info_title));
                        alertDialog.setMessage(getString(R.string.delete_account_success));
                        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                        alertDialog.setButton(getString(R.string.info_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Finishing only from this button keeps the user on the
                                        // screen until the success message is acknowledged.
                                        finish();
                                    }
                                });
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                        Util.VibrateShort(DeleteAccountActivity.this);
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        dismissProgressDialog();
                        // On failure the screen stays open and _checked is unchanged, so the user
                        // can press send again without ticking again.
                        MsgError(getString(R.string.delete_account_error));
                    }
                });

    }

    /**
     * Starts false, so a new screen requires a tap on the check button before sending.
     */
    private boolean _checked = false;
    private Button _btCheck;

    /**
     * Nothing in this class registers it as a listener; its public (View) signature is the form a
     * layout onClick attribute can target. Each call inverts the flag and shows select_city when
     * checked, unselect_city otherwise.
     */
    public void btCheck_onClick(View view) {
        _checked = ! _checked;
        _btCheck.setBackgroundResource(_checked ? R.drawable.select_city : R.drawable.unselect_city);
    }

    public void btSend_onClick(View view) {

        // This guard runs before any dialog, so without the acknowledgement only the error message
        // appears and nothing is sent.
        if (!_checked) {
            MsgError(getString(R.string.delete_account_notchecked));
            return;
        }

        // setCancelable(false) makes the user answer with yes or no instead of dismissing the
        // dialog with back.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirmation_title))
                .setMessage(R.string.delete_account_confirmation)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // A fixed request text is sent as the message body; the user does not edit
                        // it.
                        sendMessage("Solicitação de exclusão da conta Digipare pelo aplicativo");
                    }
                })
                .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
        // The vibration fires as the confirmation dialog appears, not after the user answers,
        // because show() returns without waiting.
        Util.VibrateShort(this);

    }
}
