/*
 * Lets the user build a credit purchase by tapping four increment tiers of 10, 5, 2 and 1 credits,
 * shows the running quantity and price, and hands both to SaldoConfirmPayActivity. calculateAmount
 * prices any quantity from the per-credit value in the ApplicationController's AccountBalance.
 * initUI uses it for the fixed tier prices, updateAmount for the live total, and the continue
 * listener for the amount it sends. _creditQty is the only mutable state: the tier handlers add to
 * it, reset zeroes it, and updateAmount clamps it, displays it and enables or disables continue
 * from it.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;

public class AddCadsActivity extends AbstractActivity {

    private ApplicationController _controller;
    private TextView _txtQty, _txtAmount;
    private Button _btContinue;
    /**
     * Tier sizes in display order; indexes 0 to 3 feed the rows and handlers numbered 1 to 4.
     */
    private int[] CADQuantity = {10, 5, 2, 1};
    /**
     * Running quantity, which stays between 0 and 100 because it grows only by positive tiers and
     * updateAmount clamps it at 100.
     */
    private int _creditQty = 0;
    /**
     * Shared fade to 80% opacity, played on the continue button each time it is tapped.
     */
    private AlphaAnimation addCadsButtonClick = new AlphaAnimation(1f, 0.8f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cads);
        // Must be assigned before initUI, which reads AccountBalance for the balance text and the
        // tier prices.
        _controller = (ApplicationController) getApplication();

        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        TextView lblHeader = findViewById(R.id.txt_header_title);
        lblHeader.setText(getString(R.string.purchase_cad_title));
        lblHeader.setTypeface(this._fontSFCompactDisplayBold);

        TextView AddCadsLabel = findViewById(R.id.addcads_lblCadBalance);
        AddCadsLabel.setTypeface(this._fontSFCompactDisplayMedium);

        TextView txtReset = findViewById(R.id.header_txtReset);
        txtReset.setTypeface(this._fontSFCompactDisplayMedium);
        txtReset.setVisibility(View.VISIBLE);
        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        TextView lblBalance = findViewById(R.id.addcads_txtBalance);
        lblBalance.setTypeface(_fontSFCompactDisplayMedium);
        lblBalance.setText(String.valueOf(_controller.AccountBalance.cad));

        TextView lblAmount = findViewById(R.id.addcads_lblAmount);
        lblAmount.setTypeface(this._fontSFCompactDisplayMedium);

        TextView lblQty = findViewById(R.id.addcads_lblQty);
        lblQty.setTypeface(this._fontSFCompactDisplayMedium);

        _txtQty = findViewById(R.id.addcads_txtQty);
        _txtQty.setTypeface(_fontSFCompactDisplayMedium);

        _txtAmount = findViewById(R.id.addcads_txtAmount);
        _txtAmount.setTypeface(_fontSFCompactDisplayMedium);

        ImageButton btClose = findViewById(R.id.header_btBack);
        btClose.setVisibility(View.VISIBLE);
        btClose.setOnClickListener(new CadsCloseListener());

        ImageButton btClosed = findViewById(R.id.ibtn_back);
        btClosed.setVisibility(View.GONE);

        _btContinue = findViewById(R.id.addcads_btContinue);
        _btContinue.setTypeface(_fontSFCompactDisplayBold);
        _btContinue.setOnClickListener(new AddCadsListener());

        TextView cadQty1 = findViewById(R.id.addcads_txtQty1);
        cadQty1.setTypeface(_fontSFCompactDisplayMedium);
        cadQty1.setText(String.format("+%d", CADQuantity[0]));

        TextView lblCad1 = findViewById(R.id.addcads_lblCad1);
        lblCad1.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblAmount1 = findViewById(R.id.addcads_txtAmount1);
        lblAmount1.setTypeface(_fontSFCompactDisplayMedium);
        // Tier prices use the discounted calculation, so the 10 tier costs nine credits' worth:
        // with a cadValue of 2.0 the amount passed to formatCurrency is 18.0.
        lblAmount1.setText(String.format("%s %s", getString(R.string.symbol_br), ApplicationController.formatCurrency(calculateAmount(CADQuantity[0]))));

        TextView cadQty2 = findViewById(R.id.addcads_txtQty2);
        cadQty2.setText(String.format("+%d", CADQuantity[1]));

        TextView lblCad2 = findViewById(R.id.addcads_lblCad2);
        lblCad2.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblAmount2 = findViewById(R.id.addcads_txtAmount2);
        lblAmount2.setTypeface(_fontSFCompactDisplayMedium);
        lblAmount2.setText(String.format("%s %s", getString(R.string.symbol_br), ApplicationController.formatCurrency(calculateAmount(CADQuantity[1]))));

        TextView cadQty3 = findViewById(R.id.addcads_txtQty3);
        cadQty3.setText(String.format("+%d", CADQuantity[2]));

        TextView lblCad3 = findViewById(R.id.addcads_lblCad3);
        lblCad3.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblAmount3 = findViewById(R.id.addcads_txtAmount3);
        lblAmount3.setTypeface(_fontSFCompactDisplayMedium);
        lblAmount3.setText(String.format("%s %s", getString(R.string.symbol_br), ApplicationController.formatCurrency(calculateAmount(CADQuantity[2]))));

        TextView cadQty4 = findViewById(R.id.addcads_txtQty4);
        cadQty4.setText(String.format("+%d", CADQuantity[3]));

        TextView lblCad4 = findViewById(R.id.addcads_lblCad4);
        lblCad4.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblAmount4 = findViewById(R.id.addcads_txtAmount4);
        lblAmount4.setTypeface(_fontSFCompactDisplayMedium);
        lblAmount4.setText(String.format("%s %s", getString(R.string.symbol_br), ApplicationController.formatCurrency(calculateAmount(CADQuantity[3]))));

        TextView txtInfo = findViewById(R.id.addcads_lblInfo);
        txtInfo.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtInfoTwo = findViewById(R.id.addcads_lblInfo_2);
        txtInfoTwo.setTypeface(_fontSFCompactDisplayMedium);

        // Runs last because updateAmount writes to _txtQty and _txtAmount and toggles _btContinue,
        // all assigned above; at zero it leaves continue disabled.
        reset();
        AppPreference preference = AppPreference.getAppPreferences(this);
        // Clears the isFromAccount flag in shared preferences each time this screen builds its UI.
        preference.putBoolean("isFromAccount", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // overridePendingTransition takes effect only after finish or startActivity, so it comes
        // last to play the slide-out.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }


    // Every full group of ten credits is charged with a 10% discount
    private double calculateAmount(int quantity) {
        // For 25 credits at a cadValue of 2.0, tens is 2 and single is 5, so 2 × 2.0 × 0.9 × 10 =
        // 36.0 plus 5 × 2.0 = 10.0 gives 46.0 instead of 50.0.
        double amount;
        int tens = quantity / 10;
        int single = quantity % 10;

        amount = tens * _controller.AccountBalance.cadValue * 90.0 / 100.0 * 10.0 +
                single * _controller.AccountBalance.cadValue;
        return amount;
    }

    private void updateAmount() {
        double a;
        // Caps the order at 100: at 95, tapping the 10 tier gives 105, which is cut back to 100
        // before it is displayed and priced.
        if (_creditQty >= 100) {
            _creditQty = 100;
        }
        _txtQty.setText(String.valueOf(_creditQty));

        a = calculateAmount(_creditQty);

        // The live total uses Util's currency symbol and comma formatting with two decimals,
        // unlike the tier labels, which use symbol_br and formatCurrency.
        _txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this), Util.FormatarValorVirgula(a, 2)));

        // Continue is enabled only for a positive quantity, so a zero order never reaches the
        // payment screen through this button.
        if (_creditQty > 0) {
            _btContinue.setBackgroundResource(R.drawable.enable_saldo_cads_button_bg);
            _btContinue.setEnabled(true);
        } else {
            _btContinue.setBackgroundResource(R.drawable.disable_saldo_cads_button_bg);
            _btContinue.setEnabled(false);
        }
    }

    public void btQty1_onClick(View view) {
        // Taps accumulate: tapping the 10 tier and then the 5 tier gives 15 before the refresh.
        _creditQty = _creditQty + CADQuantity[0];
        updateAmount();
    }

    public void btQty2_onClick(View view) {
        _creditQty = _creditQty + CADQuantity[1];
        updateAmount();
    }

    public void btQty3_onClick(View view) {
        _creditQty = _creditQty + CADQuantity[2];
        updateAmount();
    }

    public void btQty4_onClick(View view) {
        _creditQty = _creditQty + CADQuantity[3];
        updateAmount();
    }

    private void reset() {
        // Also called from the header reset text, returning the screen to zero quantity with
        // continue disabled.
        _creditQty = 0;
        updateAmount();
    }


    private class CadsCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Close finishes directly rather than through onBackPressed, but plays the same slide
            // transition.
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    private class AddCadsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppPreference preference = AppPreference.getAppPreferences(AddCadsActivity.this);
            // Marks the payment as a credit purchase in preferences before leaving, so the payment
            // flow can read where it came from.
            preference.putInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_CAD);
            v.startAnimation(addCadsButtonClick);

            double a;

            Bundle bundle = new Bundle();
            bundle.putInt("cads_qty", _creditQty);
            // The amount is recomputed from _creditQty rather than parsed from the displayed text,
            // so the bundle carries the unrounded double.
            a = calculateAmount(_creditQty);
            bundle.putDouble("cads_amount", a);
            bundle.putString("headerValue", getString(R.string.more_menu_add_cads));
            goToActivity(AddCadsActivity.this, SaldoConfirmPayActivity.class, bundle);
        }

    }
}
