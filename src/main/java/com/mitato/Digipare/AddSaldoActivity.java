/*
 * Lets the user compose a credit amount and forwards it to SaldoConfirmPayActivity. The amount is
 * built either by tapping five preset buttons, whose values depend on the country and, for BR, on
 * the selected city, or by typing it when the city enables manual entry. onCreate fills the BR
 * preset table and the manual flag before initUI, which reads both to build the preset labels and
 * to choose between the read-only total and the editable field. Button taps, the reset text and
 * typing all feed _creditValue. updateAmount applies the BR cap and redraws the total; it sets the
 * continue button in preset mode, while in manual mode the text watcher does that.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.CurrencyEditText;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;

public class AddSaldoActivity extends AbstractActivity {

    private ApplicationController _controller;

    private TextView _txtCreditValue;
    private CurrencyEditText _edtCreditValue;
    private Button _btContinue;

    /**
     * Filled in onCreate only when the country is BR; otherwise it keeps its zeros and the CR or
     * GT table is used instead. Index i of each table is added by btAmount(i+1)_onClick and shown
     * in lblAmount(i+1).
     */
    private double []CreditValueBR = new double[5];
    private double []CreditValueCR = {20000, 10000, 5000, 2000, 1000};
    private double []CreditValueGT = {100, 50, 30, 10, 5};

    /**
     * Running total sent as added_saldo; in manual mode it is overwritten by whatever the edit
     * field parses to after each change.
     */
    private double _creditValue = 0;
    /**
     * True when the selected city's manual credit flag equals S in any case; it decides which of
     * the two amount views initUI shows.
     */
    private boolean _manualCreditValue = false;

    private AlphaAnimation addSaldoButtonClick = new AlphaAnimation(1.0f, 0.8f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_saldo);

        _controller = (ApplicationController)getApplication();

        if (ApplicationController.getCountry().equals("BR")) {

            GetCityResponseModel _selectedCity = ApplicationController.getSelectedCityData();
            if (_selectedCity != null) {
                // Without a selected city the flag stays false and the preset buttons are used.
                _manualCreditValue = _selectedCity.getManualCreditValue().equalsIgnoreCase("S");
            }

            // This city ID gets the standard table, except that the smallest preset is 3 instead
            // of 2.
            if (_selectedCity != null && _selectedCity.getCityId() != null &&
                    _selectedCity.getCityId().equalsIgnoreCase("9999999944"))  {
                CreditValueBR[0] = 100;
                CreditValueBR[1] = 50;
                CreditValueBR[2] = 10;
                CreditValueBR[3] = 5;
                CreditValueBR[4] = 3;
            } else if (_selectedCity != null && _selectedCity.getCityId() != null &&
                    _selectedCity.getCityId().equalsIgnoreCase("000")) {
                // Presets for this city are multiples of mauaValue: with 1.5 they are 75, 37.5,
                // 15, 7.5 and 3; with 3 the first is 150, which updateAmount cuts to 100 as soon
                // as it is tapped.
                CreditValueBR[0] = 50 * _controller.AccountBalance.mauaValue;
                CreditValueBR[1] = 25 * _controller.AccountBalance.mauaValue;
                CreditValueBR[2] = 10 * _controller.AccountBalance.mauaValue;
                CreditValueBR[3] = 5 * _controller.AccountBalance.mauaValue;
                CreditValueBR[4] = 2 * _controller.AccountBalance.mauaValue;
            } else {
                CreditValueBR[0] = 100;
                CreditValueBR[1] = 50;
                CreditValueBR[2] = 10;
                CreditValueBR[3] = 5;
                CreditValueBR[4] = 2;
            }
        }

        // Must follow the table setup, because initUI formats the preset labels from
        // CreditValueBR.
        initUI();
    }

    /**
     * Inicia todas as views.
     */
    @Override
    public void initUI() {

        super.initUI();

        TextView txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
        txtHeaderTitle.setText(getString(R.string.purchase_credit_title));

        TextView lblCredit = (TextView)findViewById(R.id.purchase_credit_lblCurrent);
        lblCredit.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtResetSaldo = (TextView)findViewById(R.id.header_txtReset);
        txtResetSaldo.setTypeface(_fontSFCompactDisplayMedium);
        txtResetSaldo.setVisibility(View.VISIBLE);
        txtResetSaldo.setOnClickListener(new ResetSaldoListener());

        TextView lblBalance = (TextView)findViewById(R.id.purchase_credit_lblBalance);
        lblBalance.setTypeface(_fontSFCompactDisplayMedium);
        lblBalance.setTypeface(_fontSFCompactDisplayMedium);
        lblBalance.setText(String.format("%s%s", Util.getCurrencySymbol(this),
                ApplicationController.formatCurrency(_controller.AccountBalance.cash)));

        _txtCreditValue = (TextView)findViewById(R.id.purchase_credit_txtAmount);
        _edtCreditValue = (CurrencyEditText)findViewById(R.id.purchase_credit_edtAmount);
        if(_manualCreditValue) {
            _txtCreditValue.setVisibility(View.GONE);
            _edtCreditValue.setVisibility(View.VISIBLE);

            // Registered before _btContinue is assigned further down; this works only because the
            // first text change comes from updateAmount at the end of initUI, after the button is
            // found.
            _edtCreditValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Parses the typed text back into _creditValue; a total of zero or less
                    // disables continue.
                    _creditValue = Util.ToDouble(_edtCreditValue.getText().toString());
                    if (_creditValue > 0) {
                        _btContinue.setBackgroundResource(R.drawable.enable_saldo_cads_button_bg);
                        _btContinue.setEnabled(true);
                    } else {
                        _btContinue.setBackgroundResource(R.drawable.disable_saldo_cads_button_bg);
                        _btContinue.setEnabled(false);
                    }
                }
            });
        }

        ImageButton btBack = (ImageButton) findViewById(R.id.header_btBack);
        btBack.setVisibility(View.VISIBLE);
        btBack.setOnClickListener(new SaldoCloseListener());

        ImageButton btCancel = (ImageButton) findViewById(R.id.ibtn_back);
        btCancel.setVisibility(View.GONE);

        _btContinue = (Button) findViewById(R.id.btn_add_saldo);
        _btContinue.setTypeface(_fontSFCompactDisplayBold);
        _btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records PAYMENT_ORIGIN_SALDO before navigating, overwriting any RD origin
                // written by AddRotativoBHActivity.
                AppPreference.getAppPreferences(AddSaldoActivity.this).putInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO);

                v.startAnimation(addSaldoButtonClick);

                Bundle extras = new Bundle();
                // Only the amount and a header string travel to the confirmation screen.
                extras.putDouble("added_saldo", _creditValue);
                extras.putString("headerValue", getString(R.string.purchase_credit_title));

                goToActivity(AddSaldoActivity.this, SaldoConfirmPayActivity.class, extras);
            }
        });

        TextView lblSymbol = (TextView)findViewById(R.id.purchase_credit_lblSymbol);
        lblSymbol.setText(Util.getCurrencySymbol(this));

        TextView lblAmount = (TextView)findViewById(R.id.purchase_credit_lblAmount);
        lblAmount.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblAmount1 = (TextView)findViewById(R.id.purchase_credit_lblAmount1);
        lblAmount1.setTypeface(_fontSFCompactDisplayMedium);
        // The nested choice uses the BR table for BR, the CR table for CR and the GT table for
        // every other country; the same pattern repeats for the other four labels.
        lblAmount1.setText(String.format("+%s%s", Util.getCurrencySymbol(this),
                ApplicationController.formatCurrency(ApplicationController.getCountry().equals("BR") ? CreditValueBR[0]
                : (ApplicationController.getCountry().equals("CR") ? CreditValueCR[0] : CreditValueGT[0]))));

        TextView lblAmount2 = (TextView)findViewById(R.id.purchase_credit_lblAmount2);
        lblAmount2.setTypeface(_fontSFCompactDisplayMedium);
        lblAmount2.setText(String.format("+%s%s", Util.getCurrencySymbol(this),
                ApplicationController.formatCurrency(ApplicationController.getCountry().equals("BR") ? CreditValueBR[1]
                : (ApplicationController.getCountry().equals("CR") ? CreditValueCR[1] : CreditValueGT[1]))));

        TextView lblAmount3 = (TextView)findViewById(R.id.purchase_credit_lblAmount3);
        lblAmount3.setTypeface(_fontSFCompactDisplayMedium);
        lblAmount3.setText(String.format("+%s%s", Util.getCurrencySymbol(this),
                ApplicationController.formatCurrency(ApplicationController.getCountry().equals("BR") ? CreditValueBR[2]
                : (ApplicationController.getCountry().equals("CR") ? CreditValueCR[2] : CreditValueGT[2]))));

        TextView lblAmount4 = (TextView)findViewById(R.id.purchase_credit_lblAmount4);
        lblAmount4.setTypeface(_fontSFCompactDisplayMedium);
        lblAmount4.setText(String.format("+%s%s", Util.getCurrencySymbol(this),
                ApplicationController.formatCurrency(ApplicationController.getCountry().equals("BR") ? CreditValueBR[3]
                : (ApplicationController.getCountry().equals("CR") ? CreditValueCR[3] : CreditValueGT[3]))));

        TextView lblAmount5 = (TextView)findViewById(R.id.purchase_credit_lblAmount5);
        lblAmount5.setTypeface(_fontSFCompactDisplayMedium);
        lblAmount5.setText(String.format("+%s%s", Util.getCurrencySymbol(this),
                ApplicationController.formatCurrency(ApplicationController.getCountry().equals("BR") ? CreditValueBR[4]
                : (ApplicationController.getCountry().equals("CR") ? CreditValueCR[4] : CreditValueGT[4]))));

        // The first redraw shows the zero total and, in manual mode, writes the edit field, which
        // fires the watcher for the first time.
        updateAmount();

        // Stores isFromAccount as false on every initUI.
        AppPreference.getAppPreferences(this).putBoolean("isFromAccount", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Closes the screen with the right_in/right_out transition.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    private void updateAmount()
    {
        // Only BR totals are capped, silently, at 100: 50 + 50 + 10 gives 110, stored as 100. CR
        // and GT totals grow without a limit here.
        if (ApplicationController.getCountry().equalsIgnoreCase("BR") && _creditValue >= 100) {
            _creditValue = 100;
        }

        if(_manualCreditValue){
            // Writing the edit field triggers afterTextChanged, which re-parses the text into
            // _creditValue and sets the continue button, so this branch does not touch the button
            // itself.
            _edtCreditValue.setText(Util.FormatarValorParaApresentacao(_creditValue));
        }else {
            _txtCreditValue.setText(ApplicationController.formatCurrency(_creditValue));

            // Preset mode has no watcher, so the button state is set here; a zero total keeps
            // continue disabled.
            if (_creditValue > 0) {
                _btContinue.setBackgroundResource(R.drawable.enable_saldo_cads_button_bg);
                _btContinue.setEnabled(true);
            } else {
                _btContinue.setBackgroundResource(R.drawable.disable_saldo_cads_button_bg);
                _btContinue.setEnabled(false);
            }
        }

    }

    /**
     * Country matching here ignores case; for a country other than BR, CR or GT nothing is added,
     * though the total is still redrawn.
     */
    public void btAmount1_onClick(View v)
    {
        if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            _creditValue += CreditValueBR[0];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("CR")) {
            _creditValue += CreditValueCR[0];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("GT")) {
            _creditValue += CreditValueGT[0];
        }
        updateAmount();
    }

    public void btAmount2_onClick(View v)
    {
        if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            _creditValue += CreditValueBR[1];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("CR")) {
            _creditValue += CreditValueCR[1];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("GT")) {
            _creditValue += CreditValueGT[1];
        }
        updateAmount();
    }

    public void btAmount3_onClick(View v)
    {
        if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            _creditValue += CreditValueBR[2];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("CR")) {
            _creditValue += CreditValueCR[2];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("GT")) {
            _creditValue += CreditValueGT[2];
        }
        updateAmount();
    }

    public void btAmount4_onClick(View v)
    {
        if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            _creditValue += CreditValueBR[3];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("CR")) {
            _creditValue += CreditValueCR[3];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("GT")) {
            _creditValue += CreditValueGT[3];
        }
        updateAmount();
    }

    public void btAmount5_onClick(View v)
    {
        if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            _creditValue += CreditValueBR[4];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("CR")) {
            _creditValue += CreditValueCR[4];
        } else if (ApplicationController.getCountry().equalsIgnoreCase("GT")) {
            _creditValue += CreditValueGT[4];
        }
        updateAmount();
    }

    /**
     * Zeroes the total; in manual mode the following updateAmount also rewrites the edit field,
     * which fires the watcher.
     */
    private class ResetSaldoListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            _creditValue = 0;
            updateAmount();
        }
    }

    /**
     * Routes the header back button through onBackPressed, so both exits use the same
     * right_in/right_out transition.
     */
    private class SaldoCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

}
