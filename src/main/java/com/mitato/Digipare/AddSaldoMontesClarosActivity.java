/*
 * Builds a credit amount to add to a balance, either by adding fixed increments or by typing into
 * a currency field when the selected city's settings allow manual entry. onCreate reads that city
 * flag and fills the five increment values before calling initUI, because initUI formats labels
 * from them and picks which amount widget to show. The shared _creditValue is changed by the
 * increment handlers, the reset listener and the text watcher, and updateAmount caps it at 100 and
 * writes it to whichever widget is visible. The continue button stores a payment origin preference
 * and passes the amount and a header title to the confirmation screen.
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

public class AddSaldoMontesClarosActivity extends AbstractActivity {

	/**
	 * Increment amounts; index 0 to 4 belong to btAmount1_onClick through btAmount5_onClick and
	 * are also shown on the five increment labels.
	 */
	private double[] CreditValueBR = new double[5];
	/**
	 * Amount being built, in currency units; a value of 0 or less leaves the continue button
	 * disabled.
	 */
	private double _creditValue = 0;
	private TextView _txtCreditValue;
	private Button _btContinue;
	private CurrencyEditText _edtCreditValue;
	private ApplicationController _controller;
	/**
	 * True only when a city is selected and its manual-credit flag equals "S" in any letter case;
	 * it stays false when no city is selected.
	 */
	private boolean _manualCreditValue = false;
	/**
	 * Fades the continue button from full to 80% opacity when it is tapped.
	 */
	private AlphaAnimation addSaldoButtonClick = new AlphaAnimation(1F, 0.8F);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_saldo_montesclaros);

		_controller = ((ApplicationController) getApplication());
		GetCityResponseModel City = ApplicationController.getSelectedCityData();
		if (City != null) {
			_manualCreditValue = City.getManualCreditValue().equalsIgnoreCase("S");
		}
			
		CreditValueBR[0] = 100;
		CreditValueBR[1] = 50;
		CreditValueBR[2] = 10;
		CreditValueBR[3] = 5;
		CreditValueBR[4] = 3;

		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();

		TextView headerTitle = (TextView) findViewById(R.id.txt_header_title);
		headerTitle.setTypeface(_fontSFCompactDisplayBold);
		headerTitle.setText(getString(R.string.purchase_credit_title));

		TextView lblCurrentSaldo = (TextView) findViewById(R.id.purchase_credit_lblCurrent);
		lblCurrentSaldo.setTypeface(_fontSFCompactDisplayMedium);

		TextView headerReset = (TextView) findViewById(R.id.header_txtReset);
		headerReset.setTypeface(_fontSFCompactDisplayMedium);
		headerReset.setVisibility(View.VISIBLE);
		headerReset.setOnClickListener(new ResetSaldoListener());

		TextView txtBalance = (TextView) findViewById(R.id.purchase_credit_lblBalance);
		txtBalance.setTypeface(_fontSFCompactDisplayMedium);
		txtBalance.setTypeface(_fontSFCompactDisplayMedium);
		txtBalance.setText(String.format("%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(_controller.AccountBalance.cashMC)));

		_txtCreditValue = (TextView) findViewById(R.id.purchase_credit_txtAmount);
		_edtCreditValue = (CurrencyEditText) findViewById(R.id.purchase_credit_edtAmount);
		// Manual mode hides the read-only amount label and shows the editable field, so
		// updateAmount must write to the same widget this branch makes visible.
		if(_manualCreditValue) {
			_txtCreditValue.setVisibility(View.GONE);
			_edtCreditValue.setVisibility(View.VISIBLE);
			_edtCreditValue.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Runs on every edit, including the ones updateAmount makes by setting the
					// field's text, so in manual mode the amount is parsed back from the formatted
					// text and the button state is set here rather than in updateAmount.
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

		ImageButton closeSaldoRecharge = (ImageButton) findViewById(R.id.header_btBack);
		closeSaldoRecharge.setVisibility(View.VISIBLE);
		closeSaldoRecharge.setOnClickListener(new SaldoCloseListener());

		ImageButton ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		ibtnBack.setVisibility(View.GONE);

		_btContinue = (Button) findViewById(R.id.btn_add_saldo);
		_btContinue.setTypeface(_fontSFCompactDisplayBold);
		_btContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// The payment origin is saved under PAYMENT_ORIGIN before the next screen is
				// opened.
				AppPreference.getAppPreferences(AddSaldoMontesClarosActivity.this).putInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_MONTES_CLAROS);
				v.startAnimation(addSaldoButtonClick);
								
				Bundle params = new Bundle();
				// The confirmation screen receives the amount under "added_saldo" and its title
				// under "headerValue".
				params.putDouble("added_saldo", _creditValue);
				params.putString("headerValue", getString(R.string.purchase_credit_title));
				
				goToActivity(AddSaldoMontesClarosActivity.this, SaldoConfirmPayActivity.class, params);
			}
		});

		TextView lblSymbol = (TextView) findViewById(R.id.purchase_credit_lblSymbol);
		lblSymbol.setText(Util.getCurrencySymbol(this));

		TextView lblAdd = (TextView) findViewById(R.id.purchase_credit_lblAmount);
		lblAdd.setTypeface(_fontSFCompactDisplayMedium);

		TextView creditValue1 = (TextView) findViewById(R.id.purchase_credit_lblAmount1);
		creditValue1.setTypeface(_fontSFCompactDisplayMedium);
		creditValue1.setText(String.format("+%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(CreditValueBR[0])));

		TextView creditValue2 = (TextView) findViewById(R.id.purchase_credit_lblAmount2);
		creditValue2.setTypeface(_fontSFCompactDisplayMedium);
		creditValue2.setText(String.format("+%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(CreditValueBR[1])));

		TextView creditValue3 = (TextView) findViewById(R.id.purchase_credit_lblAmount3);
		creditValue3.setTypeface(_fontSFCompactDisplayMedium);
		creditValue3.setText(String.format("+%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(CreditValueBR[2])));

		TextView creditValue4 = (TextView) findViewById(R.id.purchase_credit_lblAmount4);
		creditValue4.setTypeface(_fontSFCompactDisplayMedium);
		creditValue4.setText(String.format("+%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(CreditValueBR[3])));

		TextView creditValue5 = (TextView) findViewById(R.id.purchase_credit_lblAmount5);
		creditValue5.setTypeface(_fontSFCompactDisplayMedium);
		creditValue5.setText(String.format("+%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(CreditValueBR[4])));

		TextView lblInfo = (TextView) findViewById(R.id.purchase_credit_lblInfo);
		lblInfo.setTypeface(_fontSFCompactDisplayMedium);

		// Must run after the continue button is looked up, because both updateAmount and the text
		// watcher it can trigger change that button; with the starting amount of 0 the button
		// begins disabled.
		updateAmount();
		AppPreference.getAppPreferences(AddSaldoMontesClarosActivity.this).putBoolean("isFromAccount", false);
	}
	
	/**
	 * Sets the amount back to 0, which makes updateAmount show zero and disable the continue
	 * button.
	 */
	private class ResetSaldoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			_creditValue = 0;
			updateAmount();
		}
	}
	
	private class SaldoCloseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	/**
	 * Any amount of 100 or more becomes exactly 100. For example, adding 50, then 50, then 10
	 * gives 110, which is clamped to 100, and the continue button stays enabled.
	 */
	private void updateAmount() {
		if (_creditValue >= 100) {
			_creditValue = 100;
		}

		if(_manualCreditValue) {
			_edtCreditValue.setText(Util.FormatarValorParaApresentacao(_creditValue));
		} else {
			_txtCreditValue.setText(ApplicationController.formatCurrency(_creditValue));
			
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
	 * Adds 100 in one tap, so from 0 the amount reaches the cap at once, and any further tap is
	 * clamped back to 100 by updateAmount.
	 */
	public void btAmount1_onClick(View view) {
		_creditValue += CreditValueBR[0];
		updateAmount();
	}

	public void btAmount2_onClick(View view) {
		_creditValue += CreditValueBR[1];
		updateAmount();
	}

	public void btAmount3_onClick(View view) {
		_creditValue += CreditValueBR[2];
		updateAmount();
	}

	public void btAmount4_onClick(View view) {
		_creditValue += CreditValueBR[3];
		updateAmount();
	}

	/**
	 * Adds the smallest increment, 3; for example, two taps from 0 give 6.
	 */
	public void btAmount5_onClick(View view) {
		_creditValue += CreditValueBR[4];
		updateAmount();
	}

}
