/*
 * Lets the user build a quantity of Rotativo units by tapping four preset step buttons, shows the
 * running quantity, its price and a matching bonus count, and forwards the choice to
 * SaldoConfirmPayActivity. Every step or reset changes _creditQty and then calls updateAmount.
 * updateAmount caps the quantity at 20, recomputes _creditAmount through calculateAmount from the
 * account's rdValue, refreshes the three totals, and enables continue only for a positive
 * quantity. initUI must run after _controller is set, because the balance and the preset price
 * labels read _controller.AccountBalance.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;

public class AddRotativoBHActivity extends AbstractActivity {

    private ApplicationController _controller;

    private TextView _txtQty;
    private TextView _txtAmount;
    private TextView _txtBonus;
    private Button _btContinue;

    /**
     * Step sizes for the four preset buttons: index i is added by btQty(i+1)_onClick and shown in
     * txtQty(i+1) and txtAmount(i+1), so reordering it changes the labels and the button effects
     * together.
     */
    private int []RotativoQuantity = {10,5,2,1};

    /**
     * Running quantity, kept between 0 and 20 by updateAmount; _creditAmount below is always
     * recomputed from it there rather than accumulated separately.
     */
    private int _creditQty = 0;
    private double _creditAmount = 0;

    /**
     * Shared fade from full to 0.8 alpha, played on the continue button as tap feedback.
     */
    private AlphaAnimation addRotativoButtonClick = new AlphaAnimation(1.0f, 0.8f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rotativobh);

        _controller = (ApplicationController)getApplication();

        initUI();
    }

    /**
     * Inicia todas as views.
     */
    @Override
    public void initUI() {

        super.initUI();

        TextView txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
        txtHeaderTitle.setText(getString(R.string.purchase_rotativobh_title));
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);

        TextView lblBalance = (TextView)findViewById(R.id.addrotativobh_lblBalance);
        lblBalance.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtResetSaldo = (TextView)findViewById(R.id.header_txtReset);
        txtResetSaldo.setTypeface(_fontSFCompactDisplayMedium);
        txtResetSaldo.setVisibility(View.VISIBLE);
        txtResetSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        TextView txtBalance = (TextView)findViewById(R.id.addrotativobh_txtBalance);
        txtBalance.setTypeface(_fontSFCompactDisplayMedium);
        // Shows the rd field of the account balance through String.valueOf, without currency
        // formatting.
        txtBalance.setText(String.valueOf(_controller.AccountBalance.rd));

        TextView lblAmount = (TextView)findViewById(R.id.addrotativobh_lblAmount);
        lblAmount.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblQty = (TextView)findViewById(R.id.addrotativobh_lblQty);
        lblQty.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblBonus = (TextView)findViewById(R.id.addrotativobh_lblBonus);
        lblBonus.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblTimes = (TextView)findViewById(R.id.addrotativobh_lblTimes);
        lblTimes.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblMinutes = (TextView)findViewById(R.id.addrotativobh_lblMinutes);
        lblMinutes.setTypeface(_fontSFCompactDisplayMedium);

        _txtQty = (TextView)findViewById(R.id.addrotativobh_txtQty);
        _txtQty.setTypeface(_fontSFCompactDisplayMedium);

        _txtAmount = (TextView)findViewById(R.id.addrotativobh_txtAmount);
        _txtAmount.setTypeface(_fontSFCompactDisplayMedium);

        _txtBonus = (TextView)findViewById(R.id.addrotativobh_txtBonus);
        _txtBonus.setTypeface(_fontSFCompactDisplayMedium);

        ImageButton btBack = (ImageButton) findViewById(R.id.header_btBack);
        btBack.setVisibility(View.VISIBLE);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        ImageButton btCancel = (ImageButton) findViewById(R.id.ibtn_back);
        btCancel.setVisibility(View.GONE);

        _btContinue = (Button) findViewById(R.id.addrotativobh_btContinue);
        _btContinue.setTypeface(_fontSFCompactDisplayBold);
        _btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records PAYMENT_ORIGIN_RD before navigating; AddSaldoActivity writes
                // PAYMENT_ORIGIN_SALDO from its own continue button, so the stored origin is
                // whichever of the two screens continued last.
                AppPreference.getAppPreferences(AddRotativoBHActivity.this).putInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_RD);

                v.startAnimation(addRotativoButtonClick);

                // The confirmation screen receives the quantity under cads_qty, the already
                // computed price under cads_amount and a header string; both numbers come from the
                // last updateAmount, so the price always matches the quantity shown.
                Bundle extras = new Bundle();
                extras.putInt("cads_qty", _creditQty);
                extras.putDouble("cads_amount", _creditAmount);
                extras.putString("headerValue", getString(R.string.more_menu_add_rotativobh));

                goToActivity(AddRotativoBHActivity.this, SaldoConfirmPayActivity.class, extras);
            }
        });

        TextView txtQty1 = (TextView)findViewById(R.id.addrotativobh_txtQty1);
        txtQty1.setTypeface(_fontSFCompactDisplayMedium);
        txtQty1.setText(String.format("+%d", RotativoQuantity[0]));

        TextView lblQty1 = (TextView)findViewById(R.id.addrotativobh_lblRotativo1);
        lblQty1.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtAmount1 = (TextView)findViewById(R.id.addrotativobh_txtAmount1);
        txtAmount1.setTypeface(_fontSFCompactDisplayMedium);
        // Preset prices are computed once here from rdValue: for a unit value of 2.5 the +10 row
        // shows 25, prefixed with the symbol_br string. These labels are not refreshed if the
        // balance changes while the screen is open.
        txtAmount1.setText(String.format("%s %s", getString(R.string.symbol_br),
                ApplicationController.formatCurrency(calculateAmount(RotativoQuantity[0]))));

        TextView txtQty2 = (TextView)findViewById(R.id.addrotativobh_txtQty2);
        txtQty2.setText(String.format("+%d", RotativoQuantity[1]));

        TextView lblQty2 = (TextView)findViewById(R.id.addrotativobh_lblRotativo2);
        lblQty2.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtAmount2 = (TextView)findViewById(R.id.addrotativobh_txtAmount2);
        txtAmount2.setTypeface(_fontSFCompactDisplayMedium);
        txtAmount2.setText(String.format("%s %s", getString(R.string.symbol_br),
                ApplicationController.formatCurrency(calculateAmount(RotativoQuantity[1]))));

        TextView txtQty3 = (TextView)findViewById(R.id.addrotativobh_txtQty3);
        txtQty3.setText(String.format("+%d", RotativoQuantity[2]));

        TextView lblQty3 = (TextView)findViewById(R.id.addrotativobh_lblRotativo3);
        lblQty3.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtAmount3 = (TextView)findViewById(R.id.addrotativobh_txtAmount3);
        txtAmount3.setTypeface(_fontSFCompactDisplayMedium);
        txtAmount3.setText(String.format("%s %s", getString(R.string.symbol_br),
                ApplicationController.formatCurrency(calculateAmount(RotativoQuantity[2]))));

        TextView txtQty4 = (TextView)findViewById(R.id.addrotativobh_txtQty4);
        txtQty4.setText(String.format("+%d", RotativoQuantity[3]));

        TextView lblQty4 = (TextView)findViewById(R.id.addrotativobh_lblRotativo4);
        lblQty4.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtAmount4 = (TextView)findViewById(R.id.addrotativobh_txtAmount4);
        txtAmount4.setTypeface(_fontSFCompactDisplayMedium);
        txtAmount4.setText(String.format("%s %s", getString(R.string.symbol_br),
                ApplicationController.formatCurrency(calculateAmount(RotativoQuantity[3]))));

        TextView lblInfo = (TextView)findViewById(R.id.addrotativobh_lblInfo);
        lblInfo.setTypeface(_fontSFCompactDisplayMedium);

        // Zeroes the quantity and disables continue; it must come after _txtQty, _txtAmount,
        // _txtBonus and _btContinue are found, since updateAmount writes to all of them.
        reset();

        // Stores isFromAccount as false on every initUI.
        AppPreference.getAppPreferences(this).putBoolean("isFromAccount", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Closes the screen with the right_in/right_out transition, the same exit the header back
        // button uses.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Price is a plain product with the account's rdValue, for example 5 units at 3.0 give 15.0;
     * no rounding is applied here.
     */
    private double calculateAmount(int cads)
    {
        return (double) cads * _controller.AccountBalance.rdValue;
    }

    private void updateAmount()
    {
        // The clamp and the notice fire together at 20 or more, so reaching exactly 20 also shows
        // the maximum-quantity toast; with 15 units, a +10 tap gives 25, which is stored as 20.
        if (_creditQty >= 20) {
            _creditQty = 20;
            Toast.makeText(this, getString(R.string.purchase_rotativobh_max_quantity), Toast.LENGTH_SHORT).show();
        }

        _creditAmount = calculateAmount(_creditQty);

        _txtQty.setText(String.valueOf(_creditQty));
        _txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this), Util.FormatarValorVirgula(_creditAmount, 2)));
        // Bonus count mirrors the quantity one for one.
        _txtBonus.setText(String.valueOf(_creditQty));
        // A zero quantity, as after reset, leaves continue disabled, so an empty purchase cannot
        // be forwarded.
        if (_creditQty > 0) {
            _btContinue.setBackgroundResource(R.drawable.enable_saldo_cads_button_bg);
            _btContinue.setEnabled(true);
        } else {
            _btContinue.setBackgroundResource(R.drawable.disable_saldo_cads_button_bg);
            _btContinue.setEnabled(false);
        }
    }

    /**
     * Public with one View parameter, the signature Android requires for a handler named in a
     * layout's onClick attribute; each of the four handlers only adds its step and leaves all
     * checks to updateAmount.
     */
    public void btQty1_onClick(View v)
    {
        _creditQty += RotativoQuantity[0];
        updateAmount();
    }

    public void btQty2_onClick(View v)
    {
        _creditQty += RotativoQuantity[1];
        updateAmount();
    }

    public void btQty3_onClick(View v)
    {
        _creditQty += RotativoQuantity[2];
        updateAmount();
    }

    public void btQty4_onClick(View v)
    {
        _creditQty += RotativoQuantity[3];
        updateAmount();
    }

    /**
     * Called both by initUI and by the header reset text.
     */
    private void reset()
    {
        _creditQty = 0;
        updateAmount();
    }

}
