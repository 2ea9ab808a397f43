/*
 * Shows a payment-method picker for a credit amount and hands the chosen method to the next step.
 * onCreate sets the minimum boleto and Pix amounts, then initUI reads the payment origin from
 * preferences and the amount and quantity from the intent extras. From those values it decides
 * which options are shown or enabled. A saved card, a new credit or debit card and boleto each
 * open another activity with the amount. Pix posts a purchase directly through the data manager
 * and opens the Pix confirmation screen with the returned code.
 */
package com.mitato.Digipare;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mitato.Digipare.adapter.CreditCardAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.CirclePageIndicator;
import com.mitato.Digipare.model.PurchasePixResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.Date;

public class SaldoConfirmPayActivity extends AbstractActivity
{
    /**
     * Shared application state; this screen reads and may change AccountBalance minimums and reads
     * ListOfCreditCards, which can be null.
     */
    private ApplicationController _controller;

    private ViewPager _pager;
    String header = "";
    /**
     * Amount and card quantity are filled once in initUI from the extras and stay 0 when there are
     * no extras or the origin matches no case. The card editor, the pager adapter and the boleto
     * and Pix flows all read them from here.
     */
    double _creditValue = 0;
    int _creditQty = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saldo_confirm_pay);

        _controller = ((ApplicationController)getApplication());

        // A zero minimum becomes 20 on the shared AccountBalance, not just locally, so anything
        // that reads it later also sees 20.
        if(_controller.AccountBalance.amountMinBoleto == 0) {
            _controller.AccountBalance.amountMinBoleto = 20;
        }
        if(_controller.AccountBalance.amountMinPix == 0) {
            _controller.AccountBalance.amountMinPix = 20;
        }

        initUI();
    }

    @Override
    public void initUI()
    {
        super.initUI();

        ImageButton btn = (ImageButton) findViewById(R.id.ibtn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        TextView txtAux = (TextView)findViewById(R.id.txt_header_title);
        txtAux.setTypeface(_fontSFCompactDisplayBold);
        TextView txtHeaderTitle = txtAux;

        txtAux = (TextView)findViewById(R.id.payment_select_lblAmount);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        txtAux = (TextView)findViewById(R.id.payment_select_txtAmount);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtAmount = txtAux;

        RelativeLayout layPager = (RelativeLayout) findViewById(R.id.payment_select_pager);
        txtAux = (TextView)findViewById(R.id.payment_select_lblNoCards);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtNoCards = txtAux;
        // With no saved cards the pager is replaced by the "no cards" label; the "use this card"
        // button is hidden below on the same test.
        if(_controller.ListOfCreditCards == null || _controller.ListOfCreditCards.size() == 0)
        {
            layPager.setVisibility(View.GONE);
            txtNoCards.setVisibility(View.VISIBLE);
        }
        else
        {
            layPager.setVisibility(View.VISIBLE);
            txtNoCards.setVisibility(View.GONE);
        }

        txtAux = (TextView)findViewById(R.id.payment_select_lblThisCard);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        txtAux = (TextView)findViewById(R.id.payment_select_lblOther);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        txtAux = (TextView)findViewById(R.id.payment_select_lblNewCard);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        txtAux = (TextView)findViewById(R.id.payment_select_lblDebitCard);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);

        txtAux = (TextView)findViewById(R.id.payment_select_lblBoleto);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        final TextView txtBoleto = txtAux;
        txtAux = (TextView)findViewById(R.id.payment_select_lblBoletoMin);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        final TextView txtMinBoleto = txtAux;

        txtAux = (TextView)findViewById(R.id.payment_select_lblPix);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        final TextView txtPix = txtAux;
        txtAux = (TextView)findViewById(R.id.payment_select_lblPixMin);
        txtAux.setTypeface(_fontSFCompactDisplayMedium);
        final TextView txtMinPix = txtAux;

        RelativeLayout layAuxBtn = (RelativeLayout) findViewById(R.id.payment_select_layUseThis);
        if(_controller.ListOfCreditCards == null || _controller.ListOfCreditCards.size() == 0) {
            layAuxBtn.setVisibility(View.GONE);
        }
        else {
            layAuxBtn.setVisibility(View.VISIBLE);
            layAuxBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks the view tagged with the current page index, so that page's own click
                    // handling does the work. If no view carries that tag, the tap does nothing.
                    if (_pager.getCurrentItem() >= 0 && _pager.getCurrentItem() < _controller.ListOfCreditCards.size()) {
                        View child = _pager.findViewWithTag(_pager.getCurrentItem());
                        if (child != null) {
                            child.performClick();
                        }
                    }
                }
            });
        }

        layAuxBtn = (RelativeLayout) findViewById(R.id.payment_select_layCreditCard);
        layAuxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // These listeners are attached before the extras are read, but they read
                // _creditQty and _creditValue only when tapped, so they send the values set
                // further down.
                Bundle b = new Bundle();
                //op = 0 - Credit card;
                //op = 1 - Debit card
                b.putInt("op", 0);
                b.putInt("cads_qty", _creditQty);
                b.putDouble("added_value", _creditValue);

                goToActivity(SaldoConfirmPayActivity.this, EditCreditCardActivity.class, b);
            }
        });
        RelativeLayout layDebito = (RelativeLayout) findViewById(R.id.payment_select_layDebitCard);
        layDebito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Bundle b = new Bundle();
                //op = 0 - Credit card;
                //op = 1 - Debit card
                b.putInt("op", 1);
                b.putInt("cads_qty", _creditQty);
                b.putDouble("added_value", _creditValue);

                goToActivity(SaldoConfirmPayActivity.this, EditCreditCardActivity.class, b);
            }
        });

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // Origin comes from preferences, not the intent, and defaults to SALDO. SALDO and
            // MONTES_CLAROS read "added_saldo" and show the debit option; CAD and RD read
            // "cads_qty" and "cads_amount"; any other origin leaves both fields at 0.
            int paymentOrigin = AppPreference.getAppPreferences(this).getInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO);
            switch(paymentOrigin) {
                case AppConstants.PAYMENT_ORIGIN_SALDO:
                case AppConstants.PAYMENT_ORIGIN_MONTES_CLAROS: //Compra diretamente
                    _creditValue = extras.getDouble("added_saldo");
                    layDebito.setVisibility(View.VISIBLE);
                    break;
                case AppConstants.PAYMENT_ORIGIN_CAD:
                    _creditQty = extras.getInt("cads_qty");
                    _creditValue = extras.getDouble("cads_amount");
                    break;
                case AppConstants.PAYMENT_ORIGIN_RD:
                    _creditQty = extras.getInt("cads_qty");
                    _creditValue = extras.getDouble("cads_amount");
                    break;
            }
            // With extras present the header comes from "headerValue"; the saved-cards title is
            // used only when there are no extras at all.
            header = extras.getString("headerValue");
        }
        else
            header = getString(R.string.account_saved_cards);

        txtHeaderTitle.setText(header);
        txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(_creditValue)));

        //Habilita boleto
        final RelativeLayout layBoleto = (RelativeLayout) findViewById(R.id.payment_select_layBoleto);
        // Boleto is offered only when the country is BR; elsewhere the whole row is hidden.
        if(ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            layBoleto.setVisibility(View.VISIBLE);
            // Below the minimum the row stays visible but has no click listener and shows the
            // minimum instead. For example, with a value of 15 and a default minimum of 20, the
            // label is greyed and the minimum text appears.
            if(_creditValue >= _controller.AccountBalance.amountMinBoleto) {
                layBoleto.setOnClickListener(new PayByBoletoListener());
            }
            else {
                txtMinBoleto.setText(String.format("%s %s%s",getString(R.string.payment_select_min_amount), Util.getCurrencySymbol(this), ApplicationController.formatCurrency(_controller.AccountBalance.amountMinBoleto)));
                txtBoleto.setTextColor(getResources().getColor(R.color.color_tab_unselected));
                txtMinBoleto.setVisibility(View.VISIBLE);
            }
        }
        else {
            layBoleto.setVisibility(View.GONE);
        }

        RelativeLayout layPix = (RelativeLayout) findViewById(R.id.payment_select_layPix);
        // Pix is set up only for SALDO and MONTES_CLAROS, with the same minimum rule as boleto;
        // for CAD and RD the Pix row's visibility and listener are left as the layout defines
        // them.
        int paymentOrigin = AppPreference.getAppPreferences(this).getInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO);
        switch(paymentOrigin) {
            case AppConstants.PAYMENT_ORIGIN_SALDO:
            case AppConstants.PAYMENT_ORIGIN_MONTES_CLAROS: {
                layPix.setVisibility(View.VISIBLE);
                if(_creditValue >= _controller.AccountBalance.amountMinPix) {
                    layPix.setOnClickListener(new PayByPixListener());
                }
                else {
                    txtMinPix.setText(String.format("%s %s%s",getString(R.string.payment_select_min_amount), Util.getCurrencySymbol(this), ApplicationController.formatCurrency(_controller.AccountBalance.amountMinPix)));
                    txtPix.setTextColor(getResources().getColor(R.color.color_tab_unselected));
                    txtMinPix.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        LinearLayout llDownSection = findViewById(R.id.payment_select_layAmount);
        RelativeLayout layMethods = findViewById(R.id.payment_select_layMethod);
        // When the "isFromAccount" flag is set, the method list and the amount section are hidden,
        // leaving only the card pager.
        if(AppPreference.getAppPreferences(this).getBoolean("isFromAccount", false))
        {
            layMethods.setVisibility(View.GONE);
            llDownSection.setVisibility(View.GONE);
        }
        else {
            layMethods.setVisibility(View.VISIBLE);
            llDownSection.setVisibility(View.VISIBLE);
        }

        _pager= (ViewPager) findViewById(R.id.pager);
        // The adapter gets the same quantity and value as the other flows, so cards chosen from
        // the pager pay the same amount.
        _pager.setAdapter(new CreditCardAdapter(SaldoConfirmPayActivity.this, _controller.ListOfCreditCards, _creditQty, _creditValue));

        //Bind the title indicator to the adapter
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(_pager);
    }

    private void makePaymentPix() {
        if(!NetworkUtils.isNetworkAvailable(this)){
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        showProgressDialog();
        // The progress dialog is dismissed on both the success and error paths.
        getDataManager().makePurchasePix(_creditValue, new ResultListenerNG<PurchasePixResponseModel>()
        {
            @Override
            public void onSuccess(PurchasePixResponseModel result)
            {
                dismissProgressDialog();
                try {
                    // Any status other than "ATIVA" (case-insensitive) shows the response key as
                    // the error and opens nothing.
                    if(!result.getStatus().equalsIgnoreCase("ATIVA")) {
                        MsgError(result.getKey());
                        return;
                    }

                    String expirationDateTime = Util.FormatarDataHoraHHMM(new Date());
                    if(result.getCalendar() != null)
                    {
                        String expirationDate = result.getCalendar().getCreation();
                        // The creation time from the calendar replaces the local time only when
                        // the string is longer than the local one. A string shaped
                        // "YYYY-MM-DDTHH:MM…" is sliced by fixed positions into "DD/MM/YYYY
                        // HH:MM".
                        if(expirationDate != null && expirationDate.length() > expirationDateTime.length())
                            expirationDateTime = String.format("%s/%s/%s %s:%s", expirationDate.substring(8, 10), expirationDate.substring(5, 7), expirationDate.substring(0, 4), expirationDate.substring(11, 13), expirationDate.substring(14, 16));
                    }
                    String copyPasteCode = result.getQrcode();

                    // A missing QR code is passed on as an empty string. Exceptions from the
                    // response fields, such as a null status or a short date string, fall to the
                    // catch below and show a generic error.
                    ConfirmPixActivity.Show(SaldoConfirmPayActivity.this, 0, _creditValue, expirationDateTime, (copyPasteCode == null) ? "" : copyPasteCode, result.getId(), true, false);
                }
                catch(Throwable ex) {
                    ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchasePix", ex.getMessage());
                    MsgError(getString(R.string.purchase_credit_error_response));
                }
            }

            @Override
            public void onError(final ErrorModel errorModel) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "makePaymentBoleto", errorModel.getErrorMsg());
                dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**

     * Boleto Listener

     */

    private class PayByBoletoListener implements View.OnClickListener {

        @Override

        public void onClick(View v) {

            String productName = "";
            // Product name depends on the origin, with singular or plural wording for one CAD
            // versus several. An unknown origin returns without opening the boleto screen.
            int paymentOrigin = AppPreference.getAppPreferences(SaldoConfirmPayActivity.this).getInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO);
            switch(paymentOrigin) {
                case AppConstants.PAYMENT_ORIGIN_SALDO://Digipare
                    productName = getString(R.string.currency_digipare_credit);
                    break;
                case AppConstants.PAYMENT_ORIGIN_MONTES_CLAROS://Montesclaros
                    productName = getString(R.string.currency_montesclaros_credit);
                    break;
                case AppConstants.PAYMENT_ORIGIN_CAD:
                    productName = String.format(getString(R.string.payment_select_cad), _creditQty, (_creditQty == 1) ? getString(R.string.currency_cadsp) : getString(R.string.currency_cadsp_plural));
                    break;
                case AppConstants.PAYMENT_ORIGIN_RD:
                    productName = String.format(getString(R.string.payment_select_rd), _creditQty);
                    break;
                default:
                    return;
            }
            ConfirmBoletoActivity.Show(SaldoConfirmPayActivity.this, productName, _creditValue, _creditQty);
        }

    }

    /**

     * Pix Listener

     */

    private class PayByPixListener implements View.OnClickListener {

        @Override

        public void onClick(View v) {

            // The purchase starts only from the positive button. Because the dialog is not
            // cancelable, a tap outside cannot dismiss it.
            new AlertDialog.Builder(SaldoConfirmPayActivity.this)

                    .setTitle(getString(R.string.confirmation_title))

                    .setMessage(Html.fromHtml(String.format(getString(R.string.purchase_credit_confirm_pix), Util.getCurrencySymbol(SaldoConfirmPayActivity.this), ApplicationController.formatCurrency(_creditValue))))

                    .setCancelable(false)

                    .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {



                        @Override

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();

                            makePaymentPix();

                        }

                    })

                    .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {



                        @Override

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();

                        }

                    })

                    .show();


            // The vibration runs as soon as the dialog is shown, not after the user answers.
            Util.VibrateShort(SaldoConfirmPayActivity.this);

        }

    }
}
