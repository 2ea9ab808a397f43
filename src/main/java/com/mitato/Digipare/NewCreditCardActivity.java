/*
 * Gathers a payment card's type, number, expiry and CVV on one screen and hands them back to the
 * calling activity rather than submitting them. Show starts it for a result. Choosing a type in
 * the spinner resets the number field's length limit and its formatting watcher. The month and
 * year fields are filled by picker dialogs that call back through onMonthComplete and
 * onYearComplete. The confirm button runs save, which stops at the first failed check in validate,
 * then returns a PurchaseCashCardDataModel under the extra "Card" with RESULT_FIRST_USER. Back
 * returns RESULT_CANCELED with no data.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitato.Digipare.adapter.CardTypeAdapter;
import com.mitato.Digipare.cardpattern.CreditCardDigitFormatWatcher;
import com.mitato.Digipare.fragment.MonthPickerDialog;
import com.mitato.Digipare.fragment.YearPickerDialog;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewCreditCardActivity extends AbstractActivity implements MonthPickerDialog.OnMonthCompleteListener, YearPickerDialog.OnYearCompleteListener {
	private EditText _txtExpMonth;
	private EditText _txtExpYear;
	private EditText _txtCardNumber;
	private EditText _txtCvv;
	private Spinner _cmbType;
	private CheckBox _chkSave;
	/**
	 * The formatting watcher now attached to the card number field. It is kept so the next type
	 * selection can detach it before adding a new one, leaving exactly one watcher in place.
	 */
	private CreditCardDigitFormatWatcher _numberWatcher;

    /**
     * The caller gets the outcome in onActivityResult under requestCode: RESULT_FIRST_USER with a
     * "Card" extra, or RESULT_CANCELED.
     */
    public static void Show(final Activity activity, final int requestCode) {
		Intent intent = new Intent(activity, NewCreditCardActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_credit_card);

		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();

		TextView txtHeaderTitle = findViewById(R.id.txt_header_title);
		txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
		txtHeaderTitle.setText(getString(R.string.newcreditcard_new_card));

		ImageButton ibtnBack = findViewById(R.id.ibtn_back);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the keyboard first keeps it from staying up once onBackPressed finishes
				// the screen with a cancel result.
				Util.CloseKeyboard(NewCreditCardActivity.this);
				onBackPressed();
			}
		});

		Button btnSaveCardDetails = findViewById(R.id.btn_save_card_details);
		btnSaveCardDetails.setTypeface(_fontSFCompactDisplayBold);
		btnSaveCardDetails.setText(getString(R.string.newcreditcard_confirm));
		btnSaveCardDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		_txtExpMonth = findViewById(R.id.et_card_expiry_month);
		_txtExpMonth.setTypeface(_fontSFCompactDisplayMedium);
		// The expiry fields open picker dialogs on click instead of taking typed input; the chosen
		// value comes back through onMonthComplete and onYearComplete.
		_txtExpMonth.setOnClickListener(new ExpiryMonthListener());

		_txtExpYear = findViewById(R.id.et_card_expiry_year);
		_txtExpYear.setTypeface(_fontSFCompactDisplayMedium);
		_txtExpYear.setOnClickListener(new ExpiryYearListener());

		_txtCardNumber = findViewById(R.id.et_card_number);
		_txtCardNumber.setTypeface(_fontSFCompactDisplayMedium);

		_txtCvv = findViewById(R.id.et_card_cvv);
		_txtCvv.setTypeface(_fontSFCompactDisplayMedium);

		_chkSave = findViewById(R.id.chk_save_card);
		_chkSave.setTypeface(_fontSFCompactDisplayMedium);
		_chkSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Util.CloseKeyboard(NewCreditCardActivity.this);
			}
		});

		// Both the selection handler, through cardTypes.get(position), and save, through the
		// spinner position, index this list. Its order therefore fixes the codes save sends:
		// position 0 becomes "1" and position 7 becomes "8".
		final List<String> cardTypes = new ArrayList<>();
		cardTypes.add("Visa");
		cardTypes.add("Master");
		cardTypes.add("Amex");
		cardTypes.add("Elo");
		cardTypes.add("Diners");
		cardTypes.add("Aura");
		cardTypes.add("JCB");
		cardTypes.add("Discover");

		CardTypeAdapter adapter = new CardTypeAdapter(this, R.layout.item_card_type, getString(R.string.select_card_type), cardTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		_cmbType = findViewById(R.id.spn_card_type);
		_cmbType.setAdapter(adapter);
		_cmbType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int type, long arg3) {
				// Removing the old watcher first means the re-mask below runs without it, and only
				// the new type's watcher remains attached afterwards.
				if (_numberWatcher != null) _txtCardNumber.removeTextChangedListener(_numberWatcher);

				// Each type gets its own length limit on the text as shown, which includes any
				// separators the formatter inserts; for example, the third entry allows 17
				// characters and the sixth allows 21.
				switch (cardTypes.get(type)) {
					case "Visa":
						_txtCardNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
						break;
					case "Master":
						_txtCardNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
						break;
					case "Amex":
						_txtCardNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(17) });
						break;
					case "Elo":
						_txtCardNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
						break;
					case "Diners":
						_txtCardNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
						break;
					case "Aura":
						_txtCardNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(21) });
						break;
					case "JCB":
						_txtCardNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
						break;
					case "Discover":
						_txtCardNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
						break;
				}

				// Text already typed is re-masked for the new type and the cursor is moved to the
				// end, so switching type does not leave the number in the old layout.
				String currentValue = _txtCardNumber.getText().toString().trim();
				if (currentValue.length() > 0) {
					String masked = Util.formatCreditCardNumber(currentValue, cardTypes.get(type));
					_txtCardNumber.setText(masked);
					_txtCardNumber.setSelection(_txtCardNumber.length());
				}

				// The watcher is attached only after the re-mask above, so that setText does not
				// trigger it.
				_numberWatcher = new CreditCardDigitFormatWatcher(_txtCardNumber, cardTypes.get(type));
				_txtCardNumber.addTextChangedListener(_numberWatcher);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});

		// setShowSoftInputOnFocus is missing on older platform levels, so any failure is ignored
		// and those fields keep the default keyboard behaviour.
		try {
			_txtExpMonth.setShowSoftInputOnFocus(false);
			_txtExpYear.setShowSoftInputOnFocus(false);
		}
		catch (Throwable ignored) { }

		// The 200 ms delay lets layout finish before the number field takes focus and asks for the
		// keyboard.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				_txtCardNumber.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) imm.showSoftInput(_txtCardNumber, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}

	@Override
	public void onBackPressed() {
		// A cancel result with no intent tells the caller that no card was entered.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onMonthComplete(String month) {
		_txtExpMonth.setText(month);
	}

	@Override
	public void onYearComplete(String year) {
		_txtExpYear.setText(year);
	}

	private void save() {
		// validate shows its own error message, so save simply stops when it fails.
		if (! validate()) return;

		PurchaseCashCardDataModel model = new PurchaseCashCardDataModel();
		model.setID(0);

		// The spinner position becomes a one-based code string; for example, position 2 sends "3".
		// A position outside 0 to 7 leaves the card type unset.
		switch (_cmbType.getSelectedItemPosition()) {
			case 0:
				model.setCardType("1");
				break;
			case 1:
				model.setCardType("2");
				break;
			case 2:
				model.setCardType("3");
				break;
			case 3:
				model.setCardType("4");
				break;
			case 4:
				model.setCardType("5");
				break;
			case 5:
				model.setCardType("6");
				break;
			case 6:
				model.setCardType("7");
				break;
			case 7:
				model.setCardType("8");
				break;
		}
		// Only the digits are kept, so separators added by the watcher never reach the model.
		model.setCardNumber(Util.OnlyDigits(_txtCardNumber.getText().toString().trim()));
		model.setExpirationMonth(_txtExpMonth.getText().toString());
		model.setExpirationYear(_txtExpYear.getText().toString());
		model.setCVV(_txtCvv.getText().toString().trim());
		model.setSaveCard(_chkSave.isChecked());

		Intent intent = new Intent();
		intent.putExtra("Card", model);
		// RESULT_FIRST_USER, not RESULT_OK, is the success code the caller must check before
		// reading the "Card" extra.
		setResult(RESULT_FIRST_USER, intent);
		finish();
	}

	private boolean validate() {
		// Checks run in field order, and the first failure shows its message and returns false, so
		// the user sees one error at a time.
		String number = Util.OnlyDigits(_txtCardNumber.getText().toString());
		if (number.length() == 0) {
			MsgError(getString(R.string.purchase_credit_enter_card_number));
			return false;
		}

		String expMonth = _txtExpMonth.getText().toString();
		if (expMonth.length() == 0) {
			MsgError(getString(R.string.purchase_credit_enter_expiration_month));
			return false;
		}
		// The month must come out as 1 through 12; for example, 13 is rejected.
		if (Util.ToInt(expMonth) < 1 || Util.ToInt(expMonth) > 12) {
			MsgError(getString(R.string.purchase_credit_enter_valid_expiration_month));
			return false;
		}

		String expYear = _txtExpYear.getText().toString();
		if (expYear.length() == 0) {
			MsgError(getString(R.string.purchase_credit_enter_expiration_year));
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		// Only the year is compared. A card expiring earlier in the current year still passes,
		// while any year before the current one fails.
		if (Util.ToInt(expYear) < calendar.get(Calendar.YEAR)) {
			MsgError(getString(R.string.purchase_credit_enter_valid_expiration_year));
			return false;
		}

		String cvv = _txtCvv.getText().toString();
		if (cvv.length() == 0) {
			MsgError(getString(R.string.purchase_credit_enter_cvv));
			return false;
		}
		// The CVV length is taken as typed, without trimming. At least three characters are
		// required, and no upper bound is checked here.
		if (cvv.length() < 3) {
			MsgError(getString(R.string.purchase_credit_enter_valid_cvv));
			return false;
		}

		return true;
	}

	/**
	 * Each click creates a fresh month picker, whose choice arrives through onMonthComplete.
	 */
	private class ExpiryMonthListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			MonthPickerDialog pickerDialog = new MonthPickerDialog();
			pickerDialog.show(getSupportFragmentManager(), "MonthPickerDialog");
		}
	}

	/**
	 * Each click creates a fresh year picker, whose choice arrives through onYearComplete.
	 */
	private class ExpiryYearListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			YearPickerDialog pickerDialog = new YearPickerDialog();
			pickerDialog.show(getSupportFragmentManager(), "YearPickerDialog");
		}
	}
}
