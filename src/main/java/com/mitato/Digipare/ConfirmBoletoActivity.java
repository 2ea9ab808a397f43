/*
 * Confirms a boleto purchase before it is requested. Show packs the purchase text, credit value
 * and quantity into extras that onCreate reads back and displays with the currency symbol. Tapping
 * generate opens a non-cancelable dialog naming the account email; only its positive button calls
 * makePaymentBoleto. That method checks the network, sends the stored payment origin, quantity and
 * value to the data manager, and opens BoletoActivity with the response when the status is not
 * above zero. Failures show an error message and are logged.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.PurchaseBoletoResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class ConfirmBoletoActivity extends AbstractActivity {

    private String _message;
    private double _creditValue;
    private int _qty;

    /**
     * The short extra keys "P", "V" and "Q" must match the ones onCreate reads.
     */
    public static void Show(Activity current, String message, double creditValue, int qty) {
        Intent intent = new Intent(current, ConfirmBoletoActivity.class);

        intent.putExtra("P", message);
        intent.putExtra("V", creditValue);
        intent.putExtra("Q", qty);

        current.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_boleto);

        Intent intent = getIntent();
        _message = intent.getStringExtra("P");
        // Missing extras give 0.0, 0 and a null message.
        _creditValue = intent.getDoubleExtra("V", 0.0);
        _qty = intent.getIntExtra("Q", 0);

        TextView label = (TextView) findViewById(R.id.confirm_boleto_lbltitle);
        label.setTypeface(_fontSFCompactDisplayMedium);

        label = (TextView) findViewById(R.id.confirm_boleto_lblPurchase);
        label.setTypeface(_fontSFCompactDisplayMedium);

        label = (TextView) findViewById(R.id.confirm_boleto_txtPurchase);
        label.setTypeface(_fontSFCompactDisplayBold);
        label.setText(_message);

        label = (TextView) findViewById(R.id.confirm_boleto_lblAmount);
        label.setTypeface(_fontSFCompactDisplayMedium);

        label = (TextView) findViewById(R.id.confirm_boleto_txtAmount);
        label.setTypeface(_fontSFCompactDisplayMedium);
        label.setText(String.format("%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(_creditValue)));

        label = (TextView) findViewById(R.id.confirm_boleto_lblInfo);
        label.setTypeface(_fontSFCompactDisplayMedium);

        ImageButton btBack = (ImageButton) findViewById(R.id.confirm_boleto_btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btGenerate = (Button) findViewById(R.id.confirm_boleto_btGenerate);
        btGenerate.setTypeface(_fontSFCompactDisplayMedium);
        btGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirmation string is formatted with the stored account email, so the
                // dialog names that address.
                String msg = String.format(getString(R.string.confirm_boleto_confirm_message), ApplicationController.getEmail());

                // Not cancelable, so the dialog closes only through one of its two buttons, and
                // only the positive one starts the request; the vibration below fires as soon as
                // the dialog is shown.
                new AlertDialog.Builder(ConfirmBoletoActivity.this)
                        .setTitle(getString(R.string.confirm_boleto_confirm_title))
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirm_boleto_confirm_send), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                makePaymentBoleto();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        })
                        .show();

                // Haptic
                Util.VibrateShort(ConfirmBoletoActivity.this);
            }
        });
    }

    private void makePaymentBoleto() {

        // Without a connection the request is not attempted and no progress dialog appears.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        // Both callbacks dismiss this progress dialog before showing any message.
        showProgressDialog();

        // Uses the same default origin as the success screen when none has been stored.
        int origin = AppPreference.getAppPreferences(this).getInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO);
        getDataManager().makePurchaseBoleto(origin, _qty, _creditValue, new ResultListenerNG<PurchaseBoletoResponseModel>() {
            @Override
            public void onSuccess(PurchaseBoletoResponseModel result) {
                dismissProgressDialog();

                // Any exception while reading the response or opening the next screen is logged
                // with its message and replaced by a generic purchase error.
                try {
                    // A positive status shows the server's message as an error; any other status
                    // opens the boleto screen with the response and the waiting-payment text.
                    if (result.getStatus() > 0) {
                        MsgError(result.getMensagem());
                    } else {
                        BoletoActivity.Show(ConfirmBoletoActivity.this, _message, _creditValue, _qty, result, getString(R.string.boleto_waiting_payment), true);
                    }

                } catch (Throwable e) {
                    ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCash", e.getMessage());
                    MsgError(getString(R.string.purchase_credit_error_response));
                }
            }

            @Override
            public void onError(ErrorModel error) {
                // Logs the error text under this method's name, then shows the same text to the
                // user.
                ApplicationController.logAPIError(getClass().getSimpleName(), "makePaymentBoleto", error.getErrorMsg());
                dismissProgressDialog();
                MsgError(error.getErrorMsg());
            }
        });
    }

}
