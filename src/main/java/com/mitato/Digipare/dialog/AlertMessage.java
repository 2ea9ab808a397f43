/*
 * Shows a custom two-button alert built from the alert_dialog layout, with a title, a message and
 * yes/no buttons. The constructors only store text and listeners. The views are found and filled
 * in onCreate, which runs when the dialog is first shown. That is why each static show helper
 * calls show() before it touches getBtnYes or getBtnNo, since those getters return null until
 * then. The helpers skip the dialog and return null when the activity is finishing, so callers
 * must check the result for null. A button with no listener of its own falls back to one that just
 * dismisses the dialog.
 */
package com.mitato.Digipare.dialog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitato.Digipare.R;
import com.mitato.Digipare.uiutils.AbstractActivity;

public class AlertMessage extends AlertDialog {

    private Button btnNo;
    private Button btnYes;
    private TextView tvHeader;
    private TextView txtMessage;
    private String title;
    private String message;
    private String yesText;
    private String noText;
    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;
    private AbstractActivity abstractActivity;

    /**
     * Full form: both listeners come from the caller, and a null cancelListener makes the No
     * button fall back to plain dismissal in setListener.
     */
    public AlertMessage(AbstractActivity activity, String title, String message, String text, String noText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(activity);
        this.abstractActivity = activity;
        this.title = title;
        this.message = message;
        this.yesText = text;
        this.noText = noText;
        this.yesListener = okListener;
        this.noListener = cancelListener;
    }

    /**
     * No listener is given for the No button here, so it simply dismisses the dialog.
     */
    public AlertMessage(AbstractActivity activity, String title, String message, String text, String noText, View.OnClickListener listener) {
        super(activity);
        this.abstractActivity = activity;
        this.title = title;
        this.message = message;
        this.yesText = text;
        this.noText = noText;
        this.yesListener = listener;
    }

    /**
     * Both buttons only dismiss the dialog: Yes through YesOnClickListener, and No through the
     * fallback in setListener.
     */
    public AlertMessage(AbstractActivity activity, String title, String message, String text, String noText) {
        super(activity);
        this.abstractActivity = activity;
        this.title = title;
        this.message = message;
        this.yesText = text;
        this.noText = noText;
        this.yesListener = new YesOnClickListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // A tap outside the dialog closes it without calling either button listener.
        setCanceledOnTouchOutside(true);
        // The window background is made transparent so that only the layout's own background shows
        // around the content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The order matters: the views must be found before setData and setListener use them, or
        // those calls would hit null fields.
        initUI();
        setData();
        setListener();
    }

    private void initUI() {
        tvHeader = (TextView) findViewById(R.id.tv_alert_header);
        txtMessage = (TextView) findViewById(R.id.tv_alert_message);
        btnYes = (Button) findViewById(R.id.btn_ok);
        btnNo = (Button) findViewById(R.id.btn_cancel);
    }

    public Button getBtnNo() {
        return btnNo;
    }

    public Button getBtnYes() {
        return btnYes;
    }

    public TextView getTvHeader() {
        return tvHeader;
    }

    private void setData() {
        tvHeader.setText(title);
        txtMessage.setText(message);
        btnYes.setText(yesText);
        btnNo.setText(noText);
    }

    /**
     * A caller's No listener replaces dismissal entirely, so if it should also close the dialog it
     * has to call dismiss itself.
     */
    private void setListener() {
        btnYes.setOnClickListener(yesListener);
        if (noListener != null) {
            btnNo.setOnClickListener(noListener);
        } else {
            btnNo.setOnClickListener(new CancelOnClickListener());
        }
    }

    /**
     * The empty yesText goes to a Yes button that is then made INVISIBLE, which keeps its space in
     * the layout, and buttonText lands on the No button, which only dismisses.
     */
    public static AlertMessage showOneButtonAlert(AbstractActivity activity, String title, String message, String buttonText) {
        AlertMessage alertMessage = null;
        if (!activity.isFinishing()) {
            alertMessage = new AlertMessage(activity, title, message, "", buttonText);
            alertMessage.show();
            alertMessage.getBtnYes().setVisibility(View.INVISIBLE);
            alertMessage.getBtnNo().setVisibility(View.VISIBLE);
            alertMessage.getBtnNo().getRight();
        }
        return alertMessage;
    }

    public static AlertMessage showOneButtonAlertWithListener(AbstractActivity activity, String title, String message, String buttonText, View.OnClickListener listener) {
        AlertMessage alertMessage = null;
        if (!activity.isFinishing()) {
            // The single visible button is the No button with the caller's listener, and the Yes
            // button is set to GONE, which removes it from the layout, unlike the INVISIBLE used
            // in showOneButtonAlert.
            alertMessage = new AlertMessage(activity, title, message, "", buttonText, null, listener);
            alertMessage.show();
            alertMessage.getBtnYes().setVisibility(View.GONE);
            alertMessage.getBtnNo().setVisibility(View.VISIBLE);
        }
        return alertMessage;
    }

    public static AlertMessage showTwoButtonAlert(AbstractActivity activity, String title, String message, String yesText, String noText) {
        AlertMessage alertMessage = null;
        if (!activity.isFinishing()) {
            alertMessage = new AlertMessage(activity, title, message, yesText, noText);
            alertMessage.show();
        }
        return alertMessage;
    }

    public static AlertMessage showTwoButtonAlertWithYesListener(AbstractActivity activity, String title, String message, String yesText, String noText, View.OnClickListener listener) {
        AlertMessage alertMessage = null;
        if (!activity.isFinishing()) {
            alertMessage = new AlertMessage(activity, title, message, yesText, noText, listener);
            alertMessage.show();
            // The header text turns black only when the title equals the alert_header string
            // resource; any other title keeps the layout's colour.
            if(title.toString().equals(activity.getString(R.string.alert_header))){
                alertMessage.getTvHeader().setTextColor(ContextCompat.getColor(activity,R.color.black_color));
            }
        }
        return alertMessage;
    }

    public static AlertMessage showTwoButtonAlertWithYesNoListener(AbstractActivity activity, String title, String message, String yesText, String noText, View.OnClickListener yesListener, View.OnClickListener noListener) {
        AlertMessage alertMessage = null;
        if (!activity.isFinishing()) {
            alertMessage = new AlertMessage(activity, title, message, yesText, noText, yesListener, noListener);
            alertMessage.show();
        }
        return alertMessage;
    }


    /**
     * Used as the default Yes action by the three-string constructor; it only closes the dialog.
     */
    private class YesOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    private class CancelOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
