/*
 * Screen where a user redeems a bonus by entering a warning number (AIT) and a license plate and
 * picking a city that offers bonuses. initUI wires the widgets and installs watchers that strip
 * the plate and AIT fields down to A–Z and 0–9. It then fills the spinner from the controller's
 * city list, filtered by isBonus, and preselects the preferred city. The AIT can also be filled by
 * scanning a code, after a camera permission screen if needed; both screens report back through
 * onActivityResult. Redeem runs validate, asks for confirmation and sends the request through the
 * data manager; on success it updates the city's bonus balance and closes with result 1.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.BonusRequestModel;
import com.mitato.Digipare.model.BonusResponseModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;

public class BonusActivity extends AbstractActivity
{

	/*
	 * Variáveis privadas
	 */
	private Spinner _cmbCity;
	private EditText _txtAIT;
	private EditText _txtLicense1;


	ApplicationController _controller;
	/**
	 * Request codes for the screens this activity starts; onActivityResult uses them to tell the
	 * permission screen's result (1) from the scanner's (2).
	 */
	private final int REQUEST_PERMISSION = 1;
	private final int READ_BARCODE = 2;
	/**
	 * Spinner labels, added in the same order as _dsCity, so a spinner position can be used
	 * directly as an index into _dsCity.
	 */
	private ArrayList<String> bonusCitynames = new ArrayList<>();

	/**
	 * Cities from the controller whose isBonus() is true, kept in the controller's order.
	 */
	private ArrayList<GetCityResponseModel> _dsCity;

	Typeface _fontAllerta;

	/**
	 * Re-entry guards: each is set while a watcher rewrites its own field, so the onTextChanged
	 * fired by that rewrite returns at once instead of recursing.
	 */
	boolean _txtLicense1Change = false;
	boolean _txtAITChange = false;

	/**
	 * Plate text with spaces removed; validate writes it and the request builder reads it
	 * afterwards, so it is only current right after a successful validate.
	 */
	String _licensePlate;

	/*
	 * Open window
	 */
	public static void Show(Activity activity, int code)
	{
		// Started for a result, so the caller learns whether a bonus was redeemed (1) or the
		// screen was cancelled; finish(int) plays the matching right-side animation on the way
		// out.
		Intent intent = new Intent(activity, BonusActivity.class);
		activity.startActivityForResult(intent, code);
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/*
	 * Activity created. Setup screen
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus);

		_fontAllerta = createTypeFace("Allerta-Regular.ttf");

		initUI();
	}

	@Override
	public void initUI()
	{
		super.initUI();

		// The Application object is cast to ApplicationController; its city list is read below,
		// and its bonus balance is updated after a successful redemption.
		_controller = (ApplicationController) getApplication();

		/*
		Header Settings
		 */
		RelativeLayout header = (RelativeLayout) findViewById(R.id.bonus_header);
		TextView lblHeaderTitle = (TextView) header.findViewById(R.id.txt_landing_header);
		lblHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
		lblHeaderTitle.setVisibility(View.VISIBLE);
		lblHeaderTitle.setText(getString(R.string.more_menu_lblBonus));
		ImageView imgBtBack = (ImageView) header.findViewById(R.id.header_btBack);
		imgBtBack.setVisibility(View.VISIBLE);
		imgBtBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish(RESULT_CANCELED);
			}
		});

		ImageButton imgBtBack2 = (ImageButton) findViewById(R.id.ibtn_back);
		imgBtBack2.setVisibility(View.GONE);

		/*
		City Combo
		 */
		TextView lblCity = (TextView) findViewById(R.id.bonus_lblCity);
		lblCity.setTypeface(_fontSFCompactDisplayMedium);

		_cmbCity = (Spinner) findViewById(R.id.selectarea_cmbSelect);
        
    	/*
		AIT Fields
    	 */
		_txtAIT = (EditText) findViewById(R.id.bonus_txtAIT);
		_txtAIT.setTypeface(_fontSFCompactDisplayMedium);

    	/*
		License Plate Fields
		 */
		_txtLicense1 = (EditText) findViewById(R.id.bonus_txtLicense1);
		_txtLicense1.setTypeface(_fontAllerta);
		// Brazil gets a seven-character watcher unless the model disables formatting, in which
		// case the field keeps no filter and no watcher. Other countries get a 12-character cap
		// and a looser watcher.
		if (ApplicationController.getCountry().equalsIgnoreCase("BR"))
		{
			if (ApplicationController.ignoreFormatForModel() == false)
			{
				TextInputLayout teLicense1 = (TextInputLayout) findViewById(R.id.bonus_layLicense1);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) teLicense1.getLayoutParams();
				params.weight = 1.0f;
				params.setMargins(15, 0, 15, 0);
				teLicense1.setLayoutParams(params);

				teLicense1.setHint(getString(R.string.vehicle_details_hint_cr));
				_txtLicense1.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						if (_txtLicense1Change)
							return;

						// setText below fires onTextChanged again; the flag makes that nested call
						// return without filtering.
						_txtLicense1Change = true;

						if (s.length() == 0)
						{
							_txtLicense1Change = false;
							return;
						}

						StringBuilder persisted = new StringBuilder();
						// Indexes are positions in the raw text, not in the kept output, and only
						// the first seven are read. Positions 0–5 keep A–Z and 0–9; position 6
						// keeps only a digit. Example: "ABC-1D23" reads A,B,C,'-',1,D,2, drops the
						// '-' and yields "ABC1D2"; the final 3 is never read. Lowercase letters
						// are dropped, not uppercased.
						for (int i = 0; i < s.length() && i < 7; i++)
						{
							if (i == 6)
							{
								if ((s.charAt(i) >= '0') && (s.charAt(i) <= '9'))
									persisted.append(s.charAt(i));
							} else
							{
								if (((s.charAt(i) >= 'A') && (s.charAt(i) <= 'Z')) ||
										((s.charAt(i) >= '0') && (s.charAt(i) <= '9')))
									persisted.append(s.charAt(i));
							}
						}

						_txtLicense1.setText(persisted.toString());
						_txtLicense1Change = false;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{}

					@Override
					public void afterTextChanged(Editable s)
					{
						// setText moves the cursor to the start, so it is put back at the end
						// after each change.
						_txtLicense1.setSelection(_txtLicense1.getText().length());
					}
				});
			}
		}
		else
		{
			// Input is capped at 12 characters here, although validate still requires exactly
			// seven once spaces are removed.
			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(12);
			_txtLicense1.setFilters(fArray);

			TextInputLayout teLicense1 = (TextInputLayout) findViewById(R.id.bonus_layLicense1);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) teLicense1.getLayoutParams();
			params.weight = 1.0f;
			params.setMargins(15, 0, 15, 0);
			teLicense1.setLayoutParams(params);

			teLicense1.setHint(getString(R.string.vehicle_details_hint_cr));
			_txtLicense1.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (_txtLicense1Change)
						return;

					_txtLicense1Change = true;

					if (s.length() == 0)
					{
						_txtLicense1Change = false;
						return;
					}

					StringBuilder persisted = new StringBuilder();
					// Same character filter as the Brazilian branch, but with no seven-character
					// cut and no digit rule for the seventh position.
					for (int i = 0; i < s.length(); i++)
					{
						if (((s.charAt(i) >= 'A') && (s.charAt(i) <= 'Z')) ||
								((s.charAt(i) >= '0') && (s.charAt(i) <= '9')))
							persisted.append(s.charAt(i));
					}

					_txtLicense1.setText(persisted.toString());
					_txtLicense1Change = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}

				@Override
				public void afterTextChanged(Editable s)
				{
					_txtLicense1.setSelection(_txtLicense1.getText().length());
				}
			});
		}

		TextView lblLicensePlate = (TextView) findViewById(R.id.bonus_lblLicensePlate);
		lblLicensePlate.setTypeface(_fontSFCompactDisplayMedium);

		_txtLicense1.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				// Done closes the keyboard; returning false leaves the default action handling in
				// place.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null)
						imm.hideSoftInputFromWindow(_txtLicense1.getWindowToken(), 0);
				}
				return false;
			}
		});

		/*
		RedeemBonus Button
		 */
		Button btRedeemBonus = (Button) findViewById(R.id.bonus_btRedeem);
		btRedeemBonus.setTypeface(_fontSFCompactDisplayBold);
		btRedeemBonus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				btRedeemBonus_onClick();
			}
		});

		/*
		BarcodeQr Image Button
		 */
        ImageButton imgBtQRCode = (ImageButton) findViewById(R.id.bonus_btQRCode);
		imgBtQRCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Without camera permission, the permission screen is shown first. The scanner
				// then opens from onActivityResult for any result other than cancelled.
				if (!AppPermission.getInstance().getCameraGranted(BonusActivity.this))
					RequestPermissionActivity.Show(BonusActivity.this, REQUEST_PERMISSION, AppPermission.PERMISSION_CAMERA, R.string.request_permission_camera_title, R.drawable.permission_camera, R.string.request_permission_camera_qrcode_text, false);
				else
				{
					readBarcode();
				}
			}
		});

		// When the model opts out, AIT filtering is skipped and the field stays free-form.
		if (!ApplicationController.ignoreAITFormatForModel())
		{
			_txtAIT.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (_txtAITChange)
						return;

					_txtAITChange = true;

					if (s.length() == 0)
					{
						_txtAITChange = false;
						return;
					}

					StringBuilder persisted = new StringBuilder();
					for (int i = 0; i < s.length(); i++)
					{
						if (((s.charAt(i) >= 'A') && (s.charAt(i) <= 'Z')) ||
								((s.charAt(i) >= '0') && (s.charAt(i) <= '9')))
							persisted.append(s.charAt(i));
					}

					// Replacing the Editable's contents in place also fires this watcher; the flag
					// suppresses that nested call.
					_txtAIT.getText().replace(0, s.length(), persisted.toString(), 0, persisted.length());
					_txtAITChange = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}

				@Override
				public void afterTextChanged(Editable s)
				{
					_txtAIT.setSelection(_txtAIT.getText().length());
				}
			});
		}
		_dsCity = new ArrayList<>();
		// Only cities flagged isBonus are offered; a null or empty controller list leaves the
		// spinner empty, and validate reports that case.
		if (_controller.ListOfCities != null && _controller.ListOfCities.size() > 0)
		{
			for (GetCityResponseModel city : _controller.ListOfCities)
			{
				if (city.isBonus())
					_dsCity.add(city);
			}
		}

		for (int i = 0; i < _dsCity.size(); i++)
		{
			bonusCitynames.add(_dsCity.get(i).getCityName());
		}

		/*
		Populate Cities Combo box
		 */

		int index = 0;
		// The stored preferred city is preselected if it is among the bonus cities, matched
		// case-insensitively by id; otherwise index stays 0, the first bonus city.
		GetCityResponseModel cityResponseModel = ApplicationController.getPreferredCity();
		if (cityResponseModel != null)
		{
			for (int i = 0; i < _dsCity.size(); i++)
			{
				if (_dsCity.get(i).getCityId().equalsIgnoreCase(cityResponseModel.getCityId()))
				{
					index = i;
					break;
				}
			}
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bonusCitynames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_cmbCity.setAdapter(dataAdapter);

		// setSelection is skipped on an empty list, where index 0 would be out of range.
		if (_dsCity.size() > 0)
		{
			_cmbCity.setSelection(index);
		}
	}

	/*
	 * Permission and barcode results
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_PERMISSION)
		{
			if (resultCode == RESULT_CANCELED)
			{
				ApplicationController.logPermissionDenied("Camera");
				MsgError(getString(R.string.request_permission_camera_qrcode_not_granted));
			} else
				readBarcode();
		} else if (requestCode == READ_BARCODE)
		{
			// The scanner reports success with result code 1 and puts the scanned text in extra
			// "B".
			if (resultCode == 1)
			{
				String code = data.getStringExtra("B");
				if (code != null)
				{
					// A value with three or more ';'-separated parts is read as AIT;plate;… and
					// fills both fields. Anything else goes whole into the AIT field, and focus
					// moves to the plate field. Example: "A;B" has only two parts, so the AIT
					// field gets "A;B".
					String[] codes = code.split(";");
					if (codes.length > 2)
					{
						_txtAIT.setText(codes[0]);
						_txtLicense1.setText(codes[1]);
					} else
					{
						_txtAIT.setText(code);
						_txtLicense1.requestFocus();
					}

					// A Handler on the main looper forces the keyboard open 100 ms later, after
					// the text and focus changes above have been made.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null)
								imm.toggleSoftInputFromWindow(_txtLicense1.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
						}
					}, 100);
				}
			}
		}

	}

	//region PRIVATE METHODS

	private void btRedeemBonus_onClick()
	{
		// validate must run first because it fills _licensePlate, which the request below reads.
		if (!validate())
			return;

		final BonusRequestModel requestModel = new BonusRequestModel();
		requestModel.setWarningNumber(_txtAIT.getText().toString());
		requestModel.setVehicleNumber(_licensePlate);
		requestModel.setUserId(ApplicationController.getUserID());
		requestModel.setProfileId(Util.ToInt(ApplicationController.getProfileID()));
		// The spinner position indexes _dsCity directly; validate has already rejected an empty
		// list or a missing selection.
		requestModel.setCityId(_dsCity.get(_cmbCity.getSelectedItemPosition()).getCityId());



		// Nothing is sent until the user confirms: Yes passes the already-built request to
		// performBonusRedemption, and No only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.confirmation_title))
				.setMessage(R.string.bonus_confirmation)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						performBonusRedemption(requestModel);
					}
				})
				.setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				})
				.show();

		Util.VibrateShort(this);
	}


	/**
	 * Hides the keyboard and closes the screen with the given result.
	 */
	private void finish(int resultCode)
	{
		// The keyboard is hidden before finishing, using the focused view's window token.
		if (getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		Intent intent = new Intent();
		// An empty Intent goes with the code, so the caller's result carries a data Intent.
		setResult(resultCode, intent);
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public void onBackPressed()
	{
		finish(RESULT_CANCELED);
	}

	private boolean validate()
	{
		// Checks run in order and stop at the first failure, each with its own message: no bonus
		// cities, no selection, empty AIT, empty plate, plate not seven characters, and plate
		// rejected by the controller's format check.
		if (_dsCity.size() == 0)
		{
			MsgError(getString(R.string.bonus_no_cities));
			return false;
		} else if (_cmbCity.getSelectedItemPosition() < 0)
		{
			MsgError(getString(R.string.bonus_city_not_selected));
			return false;
		}

		/*
		AIT Validation
		 */
		String ait = _txtAIT.getText().toString();
		if (TextUtils.isEmpty(ait))
		{
			MsgError(getString(R.string.bonus_ait_required));
			return false;
		}

		/*
		License Plate Validations
		 */
		_licensePlate = _txtLicense1.getText().toString().replace(" ", "");
		if (_licensePlate.length() == 0)
		{
			MsgError(getString(R.string.bonus_license_plate_required));
			return false;
		} else if (_licensePlate.length() != 7)
		{
			MsgError(getString(R.string.bonus_license_plate_wrong_size));
			return false;
		}


		if (!ApplicationController.validateLicensePlate(_licensePlate))
		{
			MsgError(getString(R.string.bonus_license_plate_wrong_format_br));
			return false;
		}

		return true;
	}

	private void performBonusRedemption(BonusRequestModel requestModel)
	{

		// When offline, an info message is shown and neither the request nor the progress dialog
		// is started.
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			MsgInfo(getString(R.string.no_internet));
			return;
		}

		showProgressDialog();

		// The response arrives through the listener, and both the success and error paths dismiss
		// the progress dialog shown above.
		getDataManager().checkForBonus(requestModel, new ResultListenerNG<BonusResponseModel>()
		{
			@Override
			public void onSuccess(BonusResponseModel result)
			{
				try
				{
					dismissProgressDialog();
					// The balance is read before the dialog is built, so the OK handler stores the
					// value returned by this response.
					final double balanceBonus = result.getBalanceBonus();
					final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BonusActivity.this);
					builder.setMessage(R.string.bonus_redemption_success);
					builder.setCancelable(false);
					builder.setTitle(R.string.info_title);
					builder.setPositiveButton(getString(R.string.info_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// The city is read from the spinner again when OK is tapped. Its
							// cached bonus is set to the returned balance before the screen closes
							// with result 1.
							GetCityResponseModel cityResponseModel = _dsCity.get(_cmbCity.getSelectedItemPosition());
							_controller.updateCityBonus(cityResponseModel.getCityId(), balanceBonus);

							finish(1);
						}
					});
					builder.create().show();

					Util.VibrateShort(BonusActivity.this);
				}
				catch (Throwable t)
				{
					dismissProgressDialog();
					MsgError(getString(R.string.bonus_error));
				}
			}

			@Override
			public void onError(ErrorModel error)
			{
				dismissProgressDialog();
				MsgError(error.getErrorMsg());
			}
		});
	}

	public void readBarcode()
	{

		// The keyboard is hidden before the scanner opens; the scanner's result returns through
		// onActivityResult under READ_BARCODE.
		if (getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		BarcodeReaderActivity.Show(this, READ_BARCODE);
	}

	//endregion
}
