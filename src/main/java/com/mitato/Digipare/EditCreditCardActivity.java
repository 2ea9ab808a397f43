/*
 * Collects card details (type, number, expiry and CVV), checks them, and then either hands the
 * card back to the calling screen or buys credit with it. initUI reads the launch extras, wires
 * the widgets and builds the card-type spinner; the spinner selection sets the card type and
 * number formatting on a shared PurchaseCashCardDataModel. On submit, validate runs first. In
 * entry-only mode the filled model is returned as the activity result. Otherwise makePaymentApi
 * builds a request, asks for confirmation and calls makeCadPayment or makePayment, which update
 * the balances on ApplicationController and open ConfirmAddAmountActivity.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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

import androidx.appcompat.app.AlertDialog;

import com.mitato.Digipare.adapter.CardTypeAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.cardpattern.CreditCardDigitFormatWatcher;
import com.mitato.Digipare.fragment.MonthPickerDialog;
import com.mitato.Digipare.fragment.YearPickerDialog;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.BannerModel;
import com.mitato.Digipare.model.PaymentResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.PurchaseCashRequestModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also receives the picked values from MonthPickerDialog and YearPickerDialog through their
 * completion-listener interfaces.
 */
public class EditCreditCardActivity extends AbstractActivity implements MonthPickerDialog.OnMonthCompleteListener,
		YearPickerDialog.OnYearCompleteListener {

	/**
	 * Formatter currently attached to the card-number field, kept so that a new card-type
	 * selection can detach it before attaching its replacement.
	 */
	private CreditCardDigitFormatWatcher _numberWatcher;
	private EditText etCardNumber, etExpiryMonth, etExpiryYear, etCardCvv;
	private CheckBox cbSaveCard;

	/**
	 * One instance per screen: the spinner writes the card type into it, and the submit handlers
	 * add number, CVV and expiry before returning or sending it.
	 */
	private PurchaseCashCardDataModel purchaseCashCardDataModel;

	/**
	 * Launch extra "op": 0 selects the first card list and shows the save-card box; any other
	 * value selects the second list, and 1 also lets makePayment redirect to a browser.
	 */
	private int origin = 0;
	/**
	 * Amount to charge, taken from extra "added_value"; shown in the confirmation dialogs and
	 * forwarded to ConfirmAddAmountActivity.
	 */
	private double addedValue = 0.0;
	/**
	 * Quantity from extra "cads_qty", sent as the credit quantity in the CAD and RD branches and
	 * shown in their confirmation text.
	 */
	private int creditCAD = 0;

	private ApplicationController _controller;

	/**
	 * Only puts "entry_only", so a screen opened this way reads op, cads_qty and added_value as 0
	 * and uses the first card list.
	 */
	public static void Show(Activity activity, int requestCode, boolean entryOnly) {
		Intent i = new Intent(activity, EditCreditCardActivity.class);
		i.putExtra("entry_only", entryOnly);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_credit_card);
		// Application object that holds the location and the account balances and banners that the
		// payment callbacks overwrite.
		_controller = (ApplicationController)getApplication();

		initUI();

	}

	@Override
	public void initUI() {
		super.initUI();

		// Missing extras fall back to the Bundle defaults of 0, 0.0 and false; with no extras at
		// all the fields keep their initial values.
		Bundle bundle = getIntent().getExtras();
		boolean back = false;
		if (bundle != null) {
			origin = bundle.getInt("op");
			creditCAD = bundle.getInt("cads_qty");
			addedValue = bundle.getDouble("added_value");
			back = bundle.getBoolean("entry_only");
		}

		ImageButton btnBack = findViewById(R.id.ibtn_back);
		btnBack.setOnClickListener(new BackListener());

		TextView title = findViewById(R.id.txt_header_title);
		title.setTypeface(_fontSFCompactDisplayBold);
		title.setText(getString(R.string.edit_credit_card_info));

		Button btnCardSave = findViewById(R.id.btn_save_card_details);
		btnCardSave.setTypeface(_fontSFCompactDisplayBold);

		if (back) { // Entry only: return the card data to the caller
			btnCardSave.setText(getString(R.string.confirm));
			btnCardSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A failed check has already shown its message, so the click just ends without
					// returning a result.
					if(!validate()){
						return;
					}
					// The formatter puts spaces into the field text, so they are removed before
					// the number is stored.
					purchaseCashCardDataModel.setCardNumber(etCardNumber.getText().toString().replace(" ", ""));
					purchaseCashCardDataModel.setCVV(etCardCvv.getText().toString());
					purchaseCashCardDataModel.setExpirationMonth(etExpiryMonth.getText().toString());
					purchaseCashCardDataModel.setExpirationYear(etExpiryYear.getText().toString());

					Intent returnIntent = new Intent();
					// The result is set before finish so that the caller's onActivityResult gets
					// RESULT_OK with the model under "C".
					returnIntent.putExtra("C", purchaseCashCardDataModel);
					setResult(RESULT_OK,returnIntent);
					finish();
				}
			});
		}
		else {
			// In normal mode the click validates and then starts the payment confirmation flow.
			btnCardSave.setOnClickListener(new SaveCardDetailsListener());
		}

		etExpiryMonth = findViewById(R.id.et_card_expiry_month);
		etExpiryMonth.setTypeface(_fontSFCompactDisplayMedium);
		// The expiry fields are filled from picker dialogs rather than typed; the picked text
		// comes back through onMonthComplete and onYearComplete.
		etExpiryMonth.setOnClickListener(new ExpiryMonthListener());

		etExpiryYear = findViewById(R.id.et_card_expiry_year);
		etExpiryYear.setTypeface(_fontSFCompactDisplayMedium);
		etExpiryYear.setOnClickListener(new ExpiryYearListener());

		etCardNumber = findViewById(R.id.et_card_number);
		etCardNumber.setTypeface(_fontSFCompactDisplayMedium);

		etCardCvv = findViewById(R.id.et_card_cvv);
		etCardCvv.setTypeface(_fontSFCompactDisplayMedium);

		cbSaveCard = findViewById(R.id.chk_save_card);
		cbSaveCard.setTypeface(_fontSFCompactDisplayMedium);
		// Toggling the box only closes the keyboard; its checked state is read later, in
		// makePaymentApi, as the token-generation flag.
		cbSaveCard.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Util.CloseKeyboard(EditCreditCardActivity.this);
			}
		});

		final Spinner spnCardType = findViewById(R.id.spn_card_type);

		// Created before the adapter is attached below, so the spinner's first selection callback
		// already has a model to write the card type into.
		purchaseCashCardDataModel = new PurchaseCashCardDataModel();

		// Prevent keyboard from popping up for Month and Year field
		try {
			// Catching Throwable also covers this method being missing on older platform levels;
			// the fields then keep the default keyboard behaviour.
			etExpiryMonth.setShowSoftInputOnFocus(false);
			etExpiryYear.setShowSoftInputOnFocus(false);
		} catch (Throwable e) {}

		final ArrayList<String> cardTypes = new ArrayList<>();
		// The chosen list decides which names the switch below can match, so the two lists never
		// share a card-type code.
		if (origin == 0) {
			cardTypes.add("Visa");
			cardTypes.add("Master");
			cardTypes.add("Amex");
			cardTypes.add("Elo");
			cardTypes.add("Diners");
			cardTypes.add("Aura");
			cardTypes.add("JCB");
			cardTypes.add("Discover");
		}
		else {
			cardTypes.add("VisaElectron");
			cardTypes.add("Maestro");
			// The save-card option is hidden for the second list, but makePaymentApi still reads
			// its checked state.
			cbSaveCard.setVisibility(View.GONE);
		}

		// The prompt string is handed to the adapter; the selection listener uses the selected
		// position directly as an index into cardTypes.
		CardTypeAdapter spinnerArrayAdapter = new CardTypeAdapter(this,
				R.layout.item_card_type, getString(R.string.select_card_type), cardTypes);

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCardType.setAdapter(spinnerArrayAdapter);
		spnCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// Only one formatter may be attached at a time; without this removal each
				// selection would stack another watcher on the same field.
				if (_numberWatcher != null) {
					etCardNumber.removeTextChangedListener(_numberWatcher);
				}
				// Each name maps to a card-type code and a maximum field length; a name with no
				// case here would leave both unchanged.
				switch (cardTypes.get(position)) {
					case "Visa":
                        purchaseCashCardDataModel.setCardType("1");
                        // The length limit applies to the field text as displayed, so it counts
                        // the spaces that the formatter inserts.
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
                        break;
					case "Elo":
						purchaseCashCardDataModel.setCardType("4");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
                        break;
					case "Amex":
						purchaseCashCardDataModel.setCardType("3");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(17)});
                        break;
					case "Master":
						purchaseCashCardDataModel.setCardType("2");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
                        break;
					case "Diners":
						purchaseCashCardDataModel.setCardType("5");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18)});
                        break;
					case "Aura":
						purchaseCashCardDataModel.setCardType("6");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(21)});
                        break;
					case "JCB":
						purchaseCashCardDataModel.setCardType("7");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
                        break;
					case "Maestro":
						purchaseCashCardDataModel.setCardType("52");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
                        break;
					case "VisaElectron":
						purchaseCashCardDataModel.setCardType("51");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
                        break;
					case "Discover":
						purchaseCashCardDataModel.setCardType("8");
                        etCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});
                        break;
				}

				// Any number typed under the previous type is reformatted for the new type, and
				// the cursor is moved to the end.
				String s = etCardNumber.getText().toString().trim();
				if (s.length() > 0) {
					String fString = Util.formatCreditCardNumber(s, cardTypes.get(position));
					etCardNumber.setText(fString);
					etCardNumber.setSelection(etCardNumber.length());
				}
				// The new watcher is attached only after the reformatting setText, so that call is
				// not processed by it.
				_numberWatcher = new CreditCardDigitFormatWatcher(etCardNumber, cardTypes.get(position));
				etCardNumber.addTextChangedListener(_numberWatcher);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		// Posting with a 200 ms delay lets onCreate finish before focus is requested and the
		// keyboard is asked to show for the number field.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				etCardNumber.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(etCardNumber, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 200);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the BrowserGeneralActivity launched from makePayment. There, result code 1
		// means success; any other code, including a cancel, shows an error. The browser flow
		// returns no balances, so zeros are passed on.
		if (requestCode == 1) {

			// handle the returned data..
			if (resultCode == 1) {
				Intent intent = new Intent(this, ConfirmAddAmountActivity.class);
				intent.putExtra("CashBalance", 0.00);
				intent.putExtra("CadBalance", 0.00);
				intent.putExtra("cads_qty", 0);
				intent.putExtra("addedValue", addedValue);
				startActivity(intent);
				finish();
			} else {
				String message = getString(R.string.purchase_credit_error_debit);
				// A message returned by the browser under "M" replaces the default error text.
				if (data != null && data.hasExtra("M")) {
					message = data.getStringExtra("M");
				}
				MsgInfo(message);
			}

		}

	}

	// command for month completion response
	@Override
	public void onMonthComplete(String message) {
		// The picked month text goes straight into the field; validate later checks that it lies
		// between 1 and 12.
		etExpiryMonth.setText(message);
	}

	// command for year completion response
	@Override
	public void onYearComplete(String message) {
		// The picked year text goes straight into the field; validate later compares it with the
		// current calendar year.
		etExpiryYear.setText(message);
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, so only one error message
	 * appears per attempt.
	 */
	private boolean validate() {
		String cardNumber = etCardNumber.getText().toString();
		// The length includes the formatter's spaces, so a field needs at least 14 characters,
		// spaces included, to pass this check.
		if (cardNumber.length() == 0) {
			MsgError(getString(R.string.purchase_credit_enter_card_number));
			return false;
		} else if (cardNumber.length() < 14) {
			MsgError(getString(R.string.purchase_credit_card_not_valid));
			return false;
		}

		String expiryMonth = etExpiryMonth.getText().toString();
		if (expiryMonth.length() == 0) {
			MsgError(getString(R.string.purchase_credit_enter_expiration_month));
			return false;
		} else if (Util.ToInt(expiryMonth) < 1 || Util.ToInt(expiryMonth) > 12) {
			MsgError(getString(R.string.purchase_credit_enter_valid_expiration_month));
			return false;
		}

		String expiryYear = etExpiryYear.getText().toString();
		if (expiryYear.length() == 0) {
			MsgError(getString(R.string.purchase_credit_enter_expiration_year));
			return false;
		} else {
			Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			// Only the year is compared with the current one: a year equal to the current year
			// passes whatever month was picked.
			if (Util.ToInt(expiryYear) < currentYear) {
				MsgError(getString(R.string.purchase_credit_enter_valid_expiration_year));
				return false;
			}
		}

		String cvv = etCardCvv.getText().toString();
		if (cvv.length() == 0) {
			MsgError(getString(R.string.purchase_credit_enter_cvv));
			return false;
		} else if (cvv.length() < 3) {
			MsgError(getString(R.string.purchase_credit_enter_valid_cvv));
			return false;
		}

		return true;
	}

	/**
	 * Fills the request from the session, the location and the card fields, then chooses the
	 * credit type and the payment call from the payment origin stored in the preferences.
	 */
	private void makePaymentApi() {
		final PurchaseCashRequestModel postModel = new PurchaseCashRequestModel();
		postModel.setUserId(ApplicationController.getUserID());
		postModel.setLanguage(ApplicationController.getLanguage());
		postModel.setCountry(ApplicationController.getCountry());
		postModel.setProfileId(Util.ToInt(ApplicationController.getProfileID()));
		// The save-card checkbox decides whether the server is asked to generate a card token.
		postModel.setGernerateCardToken(cbSaveCard.isChecked());
		postModel.setType("8");
		postModel.setLatitude(_controller.Latitude);
		postModel.setLongitude(_controller.Longitude);

		// The same model that already holds the spinner's card type receives the typed fields,
		// with spaces stripped from the number.
		purchaseCashCardDataModel.setCardNumber(etCardNumber.getText().toString().replace(" ", ""));
		purchaseCashCardDataModel.setCVV(etCardCvv.getText().toString());
		purchaseCashCardDataModel.setExpirationMonth(etExpiryMonth.getText().toString());
		purchaseCashCardDataModel.setExpirationYear(etExpiryYear.getText().toString());
		postModel.setPurchaseCashCardDataModel(purchaseCashCardDataModel);

		// When no origin is stored, the SALDO origin is used; a stored value matching none of the
		// branches below makes the click do nothing after validation.
		int paymentOrigin = AppPreference.getAppPreferences(this).getInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO);
		// For these two origins the stored origin value itself becomes the credit type and the
		// quantity is 0, so ConfirmAddAmountActivity later gets cads_qty 0.
		if (paymentOrigin == AppConstants.PAYMENT_ORIGIN_SALDO || paymentOrigin == AppConstants.PAYMENT_ORIGIN_MONTES_CLAROS) {
			postModel.setCreditType(paymentOrigin);
			postModel.setCreditQuantity(0);
			postModel.setCreditAmount(Util.FormatarValor(addedValue));

			// The dialog can't be dismissed by tapping outside it; only Yes sends the request.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.confirmation_title))
					.setMessage(Html.fromHtml(String.format(getString(R.string.purchase_credit_confirm) ,
						Util.getCurrencySymbol(this),
						ApplicationController.formatCurrency(addedValue))))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							makePayment(postModel);
						}
					})
					.setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.show();
		} else if (paymentOrigin == AppConstants.PAYMENT_ORIGIN_CAD) {
			// The CAD branch sends credit type 1 with the CAD quantity and goes through
			// makeCadPayment instead of makePayment.
			postModel.setCreditType(1);
			postModel.setCreditQuantity(creditCAD);
			postModel.setCreditAmount(Util.FormatarValor(addedValue));

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.confirmation_title))
					.setMessage(Html.fromHtml(String.format(getString(R.string.purchase_cad_confirm),
							creditCAD, Util.getCurrencySymbol(this),
							ApplicationController.formatCurrency(addedValue))))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.confirmation_yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							makeCadPayment(postModel);
						}
					})
					.setNegativeButton(getString(R.string.confirmation_no),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.show();
		} else if (paymentOrigin == AppConstants.PAYMENT_ORIGIN_RD) {
			// The RD branch sends credit type 2 with the CAD quantity, but it uses the cash
			// purchase call.
			postModel.setCreditType(2);
			postModel.setCreditQuantity(creditCAD);
			postModel.setCreditAmount(Util.FormatarValor(addedValue));

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.confirmation_title))
					.setMessage(Html.fromHtml(String.format(getString(R.string.purchase_rotativobh_confirm),
							creditCAD, Util.getCurrencySymbol(this),
							ApplicationController.formatCurrency(addedValue))))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							makePayment(postModel);
						}
					})
					.setNegativeButton(getString(R.string.confirmation_no),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.show();
		}
	}

	// Call make CAD purchase api
	private void makeCadPayment(PurchaseCashRequestModel purchaseCashRequestModel) {

		// Without a network connection an info message is shown and no request is made.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			MsgInfo(getString(R.string.no_internet));
			return;
		}

		this.showProgressDialog();
		getDataManager().makePurchaseCad(purchaseCashRequestModel,new ResultListenerNG<PaymentResponseModel>() {
			@Override
			public void onSuccess(PaymentResponseModel responseModel) {

				dismissProgressDialog();
				try {
					// Status "6" is the only response treated as success; any other status shows
					// the server's message.
					if (responseModel.getStatus().equalsIgnoreCase("6")) {

						// Only the cash and CAD balances are refreshed here; the response values
						// are also passed to ConfirmAddAmountActivity.
						if (_controller.AccountBalance == null) _controller.AccountBalance = new BalanceModel();
						_controller.AccountBalance.cash = responseModel.getCashBalance();
						_controller.AccountBalance.cad = responseModel.getCadBalance();

						Intent intent = new Intent(EditCreditCardActivity.this, ConfirmAddAmountActivity.class);
						intent.putExtra("CashBalance", responseModel.getCashBalance());
						intent.putExtra("CadBalance", responseModel.getCadBalance());
						intent.putExtra("cads_qty", creditCAD);
						intent.putExtra("addedValue", addedValue);
						startActivity(intent);
						finish();
					} else {
						MsgError(responseModel.getMessage());
					}
				}catch (Throwable e){
					ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCad", e.getMessage());
					MsgError(getString(R.string.purchase_credit_error_response));
				}
			}

			@Override
			public void onError(ErrorModel errorModel) {
				ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCad", errorModel.getErrorMsg());

				dismissProgressDialog();
				MsgError(errorModel.getErrorMsg());
			}
		});
	}

	// Call make cash purchase api
	private void makePayment(final PurchaseCashRequestModel purchaseCashRequestModel) {

		// Same network check as makeCadPayment.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			MsgInfo(getString(R.string.no_internet));
			return;
		}

		// On the success path the progress dialog stays up until the banner images have been
		// downloaded.
		this.showProgressDialog();

		getDataManager().makePurchaseCash(purchaseCashRequestModel, new ResultListenerNG<PaymentResponseModel>() {

			@Override
			public void onSuccess(PaymentResponseModel responseModel) {
				try {
					if (responseModel.getStatus().equalsIgnoreCase("6")) {
						// For origin 1 the message holds a URL to open in the browser
						if (origin == 1) {
							String url = responseModel.getMessage();
							if (url != null) {
								url = url.trim();
							}
							// A blank or missing message falls through to the normal balance
							// update even when origin is 1.
							if (url != null && url.length() > 0) {
								dismissProgressDialog();

								// The browser result comes back to onActivityResult under request
								// code 1; no balances are updated on this path.
								BrowserGeneralActivity.Show(EditCreditCardActivity.this, 1, getString(R.string.edit_credit_card_info), url);
								return;
							}
						}

						// The shared balance object is created if it is missing, then all five
						// balances and the banner list are replaced from the response.
						if (_controller.AccountBalance == null) _controller.AccountBalance = new BalanceModel();

						_controller.AccountBalance.cash = responseModel.getCashBalance();
						_controller.AccountBalance.cashMC = responseModel.getCashBalanceMontesClaros();
						_controller.AccountBalance.cad = responseModel.getCadBalance();
						_controller.AccountBalance.rd = responseModel.getRDBalance();
						_controller.AccountBalance.rdBonus = responseModel.getRDBonus();
						_controller.Banners = responseModel.getBanner();

						final PurchaseCashRequestModel finalRequestModel = purchaseCashRequestModel;
						// Banner images are fetched one by one on a background thread, because the
						// network calls can't run on the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Bitmap
									if (_controller.Banners != null && _controller.Banners.size() > 0) {
										for (BannerModel banner : _controller.Banners) {
											banner.image = Util.getBitmapFromURL(banner.urlImage);
										}
									}

									// The activity switch is posted back to the UI thread because
									// it changes views and starts an activity.
									runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													dismissProgressDialog();

													Intent intent = new Intent(EditCreditCardActivity.this, ConfirmAddAmountActivity.class);
													intent.putExtra("CashBalance", _controller.AccountBalance.cash);
													intent.putExtra("CadBalance", _controller.AccountBalance.cad);
													// The quantity comes from the request, so it is 0
													// for the SALDO and Montes Claros origins and
													// creditCAD for RD.
													intent.putExtra("cads_qty", finalRequestModel.getCreditQuantity());
													intent.putExtra("addedValue", addedValue);
													startActivity(intent);
													finish();
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						// On failure the dialog is dismissed here, because the background thread
						// that would normally dismiss it is never started.
						dismissProgressDialog();
						MsgError(responseModel.getMessage());
					}
				}catch (Throwable e){
					ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCash", e.getMessage());
					MsgError(getString(R.string.purchase_credit_error_response));
				}
			}

			@Override
			public void onError(ErrorModel errorModel) {
				ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCash", errorModel.getErrorMsg());

				dismissProgressDialog();
				MsgError(errorModel.getErrorMsg());
			}
		});
	}

	private class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Closes the keyboard before leaving so that it does not stay open over the previous
			// screen.
			Util.CloseKeyboard(EditCreditCardActivity.this);
			onBackPressed();
		}
	}

	private class SaveCardDetailsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A failed validation has already shown its message, so no confirmation dialog is
			// opened.
			if(!validate()){
				return;
			}
			makePaymentApi();
		}
	}

	private class ExpiryMonthListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// A new picker is shown on every tap; its tag names it in the fragment manager.
			MonthPickerDialog frag = new MonthPickerDialog();
			frag.show(getSupportFragmentManager(), "MonthPickerDialog");
		}
	}

	private class ExpiryYearListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			YearPickerDialog frag = new YearPickerDialog();
			frag.show(getSupportFragmentManager(), "YearPickerDialog");
		}
	}

}
