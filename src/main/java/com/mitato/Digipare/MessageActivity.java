/*
 * Collects a free-text message from the signed-in user and sends it through the data manager's
 * contact call. onCreate wires the layout, onPostResume raises the keyboard after a delay, and
 * btSend_onClick checks the trimmed text and asks for confirmation before sendMessage posts it.
 * sendMessage shows a progress dialog that both callbacks dismiss. It then shows either a sent
 * notice whose OK button closes the screen, or the error text. The keyboard is hidden when
 * leaving, on the Done action and before the confirmation dialog.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.MessageResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class MessageActivity extends AbstractActivity {
    /**
     * Assigned in onCreate, before any listener or delayed task that reads it can run.
     */
    private EditText _txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        ImageButton ibtnBack = findViewById(R.id.ibtn_back);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden using the field's window token before finishing, so it
                // does not linger once the screen closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(_txtMessage.getWindowToken(), 0);
                finish();
            }
        });

        TextView txtHeaderTitle = findViewById(R.id.txt_header_title);
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
        txtHeaderTitle.setText(getString(R.string.message_title));

        _txtMessage = findViewById(R.id.message_txtMessage);
        _txtMessage.setTypeface(_fontSFCompactDisplayMedium);
        // With horizontal scrolling off and no line cap, a long message wraps onto as many lines
        // as it needs instead of scrolling sideways.
        _txtMessage.setHorizontallyScrolling(false);
        _txtMessage.setMaxLines(Integer.MAX_VALUE);

        _txtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(_txtMessage.getWindowToken(), 0);
                }
                // Returning false leaves the action unconsumed, so the field's default Done
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });

        Button btSend = findViewById(R.id.message_btSend);
        btSend.setTypeface(_fontSFCompactDisplayBold);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Deferring the request by 500 ms lets the window finish resuming before the keyboard is
        // asked for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                focusOnMessage();
            }
        }, 500);
    }

    private void focusOnMessage() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a hint, so the system may decline to open the keyboard.
        if (imm != null) imm.showSoftInput(_txtMessage, InputMethodManager.SHOW_IMPLICIT);
    }

    private void sendMessage(String message) {
        // The progress dialog stays up until one of the two callbacks below dismisses it.
        showProgressDialog();

        // The stored user ID is passed as an int along with the stored country and language; the
        // listener receives either the parsed response or an error model.
        getDataManager().contact(
                Util.ToInt(ApplicationController.getUserID()),
                ApplicationController.getCountry(),
                ApplicationController.getLanguage(),
                message,
                new ResultListenerNG<MessageResponseModel>() {
                    @Override
                    public void onSuccess(MessageResponseModel result) {
                        dismissProgressDialog();

                        AlertDialog alertDialog = new AlertDialog.Builder(MessageActivity.this, R.style.AlertDialogCustom).create();
                        alertDialog.setTitle(getString(R.string.info_title));
                        // The sent text goes through Html.fromHtml, so the string resource may
                        // carry markup.
                        alertDialog.setMessage(Html.fromHtml(getString(R.string.message_sent)));
                        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                        alertDialog.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        // Touches outside do not close the notice, so leaving takes a deliberate
                        // action such as OK, which finishes the activity.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();

                        Util.VibrateShort(MessageActivity.this);
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        dismissProgressDialog();
                        MsgError(error.getErrorMsg());
                    }
                });
    }

    public void btSend_onClick(View view) {
        // Surrounding whitespace is dropped, so a message of only spaces counts as empty; final
        // lets the confirmation listener capture it.
        final String message = _txtMessage.getText().toString().trim();
        if (message.length() == 0) {
            focusOnMessage();
            MsgError(getString(R.string.message_inform_message));
            return;
        }

        // The keyboard is closed before the confirmation dialog appears over the screen.
        hideKeyboard(_txtMessage);

        // The confirmation cannot be dismissed by back or an outside touch, so it ends only with
        // yes, which sends, or no, which just closes it.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirmation_title))
                .setMessage(R.string.message_confirm)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        sendMessage(message);
                    }
                })
                .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();

        // The vibration fires as the confirmation opens, not after the message is sent.
        Util.VibrateShort(this);
    }
}
