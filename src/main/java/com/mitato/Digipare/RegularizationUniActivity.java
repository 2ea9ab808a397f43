/*
 * Runs a screen that checks and pays a regularization for a warning number and a licence plate in
 * a selected city. For cities whose list-notification flag is "S", it instead shows the city's
 * notifications, which the user selects and passes to a payment screen. Picking a city in the
 * spinner, or tapping the header reset label, calls citySelected, which shows one of three views:
 * a city message, the notification list, or the entry form. On the form, validate, then
 * checkForRegularization, then getParkingCharges when a duration must be chosen, then
 * activateRegularization; the check's response and the validated plate are kept in fields for the
 * later activation. onActivityResult handles the camera-permission, barcode-scan and payment
 * screens started from here.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.ActivateRegularizationRequestModel;
import com.mitato.Digipare.model.ActivateRegularizationResponseModel;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.CityParkingChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetParkingChargesRequestModel;
import com.mitato.Digipare.model.GetParkingChargesResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.ListNotificationModel;
import com.mitato.Digipare.model.ListNotificationResponseModel;
import com.mitato.Digipare.model.RegularizationRequestModel;
import com.mitato.Digipare.model.RegularizationResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.calnotro.MainApplication;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;

/**
 * Activity for the regularization tab; it returns result code 1 on back or tab navigation and
 * RESULT_OK after the payment screen reports success.
 */
public class RegularizationUniActivity extends AbstractActivity {

    /**
     * Request codes that onActivityResult switches on; the payment screen uses a literal 3 instead
     * of a named constant.
     */
    private final int REQUEST_PERMISSION = 1;
    private final int READ_BARCODE = 2;

    ApplicationController _controller;

    /**
     * Response of the last successful check; btExecute_onClick reads its action type, values and
     * identifiers, so execution depends on a check having succeeded first.
     */
    private RegularizationResponseModel regularizationResponseModel;
    private Typeface _fontAllerta;
    private ScrollView _layV1;
    private RelativeLayout _layV2;
    private TextView _txtMessage;
    private ScrollView _sclMessage;
    /**
     * Spinner labels built in the same order as _dsCity, so a spinner position is also an index
     * into _dsCity everywhere the selected city is read.
     */
    private final ArrayList<String> regularizationCitynames = new ArrayList<>();
    private Spinner _cmbCity;
    /**
     * Copy of the controller's city list taken once in initUI; empty when the controller has no
     * cities, in which case validate stops with a no-cities error.
     */
    private ArrayList<GetCityResponseModel> _dsCity;
    private EditText _txtAIT;
    private EditText _txtLicense1;
    private ImageButton _btQRCode;
    private RelativeLayout _layRegularize;
    private TextView _txtDate;
    private TextView _txtLimitDate;
    private TextView _txtAmount;
    /**
     * Plate with spaces removed, stored by validate and reused by the check request, the vehicle
     * lookup and the new parking record after activation.
     */
    String _licensePlate;
    private RelativeLayout _layTime;
    private Spinner _cmbTime;
    private Button _btExecute;
    /**
     * Re-entrancy guards for the two text watchers: each watcher rewrites its own field, which
     * would call the watcher again without the flag.
     */
    boolean _txtLicense1Change = false;
    boolean _txtAITChange = false;
    /**
     * Tariff entries kept in step with regularizationTimeList, so the time spinner position
     * indexes this list; both are replaced on every tariff load.
     */
    private ArrayList<CityParkingChargeModel> regularizationTimes = new ArrayList<>();
    private ArrayList<String> regularizationTimeList = new ArrayList<>();
    /**
     * Minutes sent in the activation request and passed to newParking; set from the chosen tariff
     * or from the response's ticketing time.
     */
    private int _timeRegularization;
    private TextView _lblSelect;
    private TextView _txtTotal;
    /**
     * Adapter for the notification list view; its model objects hold the selection state that the
     * pay button and the running total read.
     */
    private ListNotificationAdapter _adapter;


    /**
     * Starts the screen for a result with the caller's request code and plays the slide-in
     * animation pair.
     */
    public static void Show(Activity context, int requestCode) {
        Intent intent = new Intent(context, RegularizationUniActivity.class);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Allerta font is loaded before initUI because the plate field's typeface is set from
        // it there.
        setContentView(R.layout.activity_regularizationuni);
        _fontAllerta = createTypeFace("Allerta-Regular.ttf");
        initUI();
    }

    @Override
    public void initUI() {
        // The base class is initialised first; the _fontSFCompactDisplay* typefaces used below
        // come from it.
        super.initUI();

        // Initialize the ApplicationController
        _controller = (ApplicationController) getApplication();

        // Init Header
        RelativeLayout header = findViewById(R.id.regularizationuni_header);
        TextView txtTitle = header.findViewById(R.id.txt_landing_header);
        txtTitle.setTypeface(_fontSFCompactDisplayBold);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(getString(R.string.more_menu_lblRegularization));

        ImageView btBack = header.findViewById(R.id.header_btBack);
        btBack.setVisibility(View.VISIBLE);
        // The header back arrow goes through onBackPressed, so it also hides the keyboard and
        // returns result code 1.
        btBack.setOnClickListener(v -> onBackPressed());

        ImageView imageButton = header.findViewById(R.id.ibtn_back);
        imageButton.setVisibility(View.GONE);

        TextView txtReset = header.findViewById(R.id.header_txtReset);
        txtReset.setTypeface(_fontSFCompactDisplayMedium);
        txtReset.setVisibility(View.VISIBLE);
        // Reset re-runs citySelected for the current city; in form mode this clears and unlocks
        // the inputs that a successful check disabled.
        txtReset.setOnClickListener(v -> citySelected());

        // Screen version 1
        _layV1 = findViewById(R.id.regularizationuni_sclv1);

        // Screen version 2
        _layV2 = findViewById(R.id.regularizationuni_layV2);

        // Init scrollview message
        _sclMessage = findViewById(R.id.regularizationuni_sclMessage);

        // Init Message
        _txtMessage = findViewById(R.id.regularizationuni_txtMessage);
        _txtMessage.setTypeface(_fontSFCompactDisplayBold);

        // Label city
        TextView lblCity = findViewById(R.id.regularizationuni_lblCity);
        lblCity.setTypeface(_fontSFCompactDisplayMedium);

        _cmbCity = findViewById(R.id.selectarea_cmbSelect);
        // Setting the adapter and selection at the end of initUI makes the spinner report a
        // selection, so citySelected runs for the initial city without an explicit call.
        _cmbCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                citySelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        _txtAIT = findViewById(R.id.regularizationuni_txtAIT);
        _txtAIT.setTypeface(_fontSFCompactDisplayMedium);

        // License plate 1
        _txtLicense1 = findViewById(R.id.regularizationuni_txtLicense1);
        _txtLicense1.setTypeface(_fontAllerta);
        // When plate formatting is not switched off, the plate field gets a full-weight layout, a
        // hint and a filter on every edit.
        if (!ApplicationController.ignoreFormatForModel()) {
            TextInputLayout _layLicense1 = findViewById(R.id.regularizationuni_layLicense1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _layLicense1.getLayoutParams();
            params.weight = 1.0f;
            params.setMargins(15, 0, 15, 0);
            _layLicense1.setLayoutParams(params);
            _layLicense1.setHint(getString(R.string.vehicle_details_hint_cr));
            _txtLicense1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // setText below fires this callback again; the flag makes that nested call
                    // return at once.
                    if (_txtLicense1Change)
                        return;
                    _txtLicense1Change = true;
                    if (s.length() == 0) {
                        _txtLicense1Change = false;
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    // Only the first seven typed characters are examined: positions 0 to 5 keep
                    // A-Z and 0-9, position 6 keeps a digit, everything else is dropped. Lowercase
                    // is not converted, so "abc1234" becomes "1234", and "ABC1D2X" becomes
                    // "ABC1D2" because X is not a digit.
                    for (int i = 0; (i < s.length()) && (i < 7); ++i)
                        if (i == 6) {
                            if ((s.charAt(i) >= '0') && (s.charAt(i) <= '9'))
                                sb.append(s.charAt(i));
                        } else if (((s.charAt(i) >= 'A') && (s.charAt(i) <= 'Z')) || ((s.charAt(i) >= '0') && (s.charAt(i) <= '9')))
                            sb.append(s.charAt(i));
                    // Replacing the whole text resets the cursor, which afterTextChanged then
                    // moves to the end.
                    _txtLicense1.setText(sb.toString());
                    _txtLicense1Change = false;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    _txtLicense1.setSelection(_txtLicense1.getText().length());
                }
            });
        }
        // On the Done key the keyboard is hidden; returning false lets the default editor action
        // still run.
        _txtLicense1.setOnEditorActionListener((textView, action, event) -> {
            if (action == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(_txtLicense1.getWindowToken(), 0);
                }
            }
            // Not consuming the event leaves the standard Done handling in place.
            return false;
        });

        // Init Button Check ACT
        Button btCheckACT = findViewById(R.id.regularizationuni_btCheckACT);
        btCheckACT.setTypeface(_fontSFCompactDisplayBold);
        btCheckACT.setOnClickListener(view -> btCheckACT_onClick());

        // Init Button QRCode
        _btQRCode = findViewById(R.id.regularizationuni_btQRCode);
        _btQRCode.setOnClickListener(v -> {
            // Without the camera permission, the request screen is opened for REQUEST_PERMISSION
            // and the scan starts only from onActivityResult once it is not cancelled.
            if (!AppPermission.getInstance().getCameraGranted(RegularizationUniActivity.this)) {
                RequestPermissionActivity.Show(RegularizationUniActivity.this, REQUEST_PERMISSION, AppPermission.PERMISSION_CAMERA, R.string.request_permission_camera_title, R.drawable.permission_camera, R.string.request_permission_camera_qrcode_text, false);
            } else {
                readBarcode();
            }
        });


        // Unless switched off, the warning-number field is uppercased and stripped to letters and
        // digits, with no length limit.
        if (!ApplicationController.ignoreAITFormatForModel()) {
            _txtAIT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // replace below changes the Editable and fires this callback again; the flag
                    // stops that nested pass.
                    if (_txtAITChange)
                        return;
                    _txtAITChange = true;
                    if (s.length() == 0) {
                        _txtAITChange = false;
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    // Uppercasing happens before filtering, so "ab-12" becomes "AB12": the letters
                    // survive and the dash is dropped.
                    String auxS = s.toString().toUpperCase();
                    for (int i = 0; i < auxS.length(); ++i)
                        if (((auxS.charAt(i) >= 'A') && (auxS.charAt(i) <= 'Z')) || ((auxS.charAt(i) >= '0') && (auxS.charAt(i) <= '9')))
                            sb.append(auxS.charAt(i));
                    // Replaces the old text range with the filtered text in place rather than
                    // calling setText.
                    _txtAIT.getText().replace(0, auxS.length(), sb.toString(), 0, sb.length());
                    _txtAITChange = false;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the cursor at the end after the filtered text replaces the input.
                    _txtAIT.setSelection(_txtAIT.getText().length());
                }
            });
        }

        // Regularization
        _layRegularize = findViewById(R.id.regularizationuni_layRegularize);
        _txtDate = findViewById(R.id.regularizationuni_txtDate);
        _txtDate.setTypeface(_fontSFCompactDisplayMedium);
        _txtLimitDate = findViewById(R.id.regularizationuni_txtLimitDate);
        _txtLimitDate.setTypeface(_fontSFCompactDisplayMedium);
        _txtAmount = findViewById(R.id.regularizationuni_txtAmount);
        _txtAmount.setTypeface(_fontSFCompactDisplayMedium);


        _layTime = findViewById(R.id.regularizationuni_layTime);
        _cmbTime = findViewById(R.id.regularizationuni_cmbTime);

        // Init button Execute
        _btExecute = findViewById(R.id.regularizationuni_btExecute);
        _btExecute.setTypeface(_fontSFCompactDisplayBold);
        _btExecute.setOnClickListener(v -> btExecute_onClick());


        // Fetch the cities
        _dsCity = new ArrayList<>();
        // A null or empty controller list leaves _dsCity empty, and the city spinner then has no
        // items.
        if ((_controller.ListOfCities != null) && (!_controller.ListOfCities.isEmpty()))
            _dsCity.addAll(_controller.ListOfCities);

        /* bottom navigation bar */
        // Home
        LinearLayout tabbar = findViewById(R.id.regularizationuni_tabbar);
        LinearLayout tabItem = tabbar.findViewById(R.id.ln_home);
        ImageButton imgIcon = tabbar.findViewById(R.id.ib_home);
        TextView txtView = tabbar.findViewById(R.id.txt_home_tab);
        imgIcon.setImageResource(R.drawable.home_unselected);
        txtView.setTextColor(getResources().getColor(R.color.color_tab_unselected));
        // Each tab returns its index through tabbar: home 0, account 1, history 3, more 4.
        tabItem.setOnClickListener(view -> tabbar(0));

        // Account
        tabItem = tabbar.findViewById(R.id.ln_account);
        imgIcon = tabbar.findViewById(R.id.ib_account);
        txtView = tabbar.findViewById(R.id.txt_account_tab);
        imgIcon.setImageResource(R.drawable.account_unselected);
        txtView.setTextColor(getResources().getColor(R.color.color_tab_unselected));
        tabItem.setOnClickListener(view -> tabbar(1));

        // Regularization
        imgIcon = tabbar.findViewById(R.id.ib_regularization);
        txtView = tabbar.findViewById(R.id.txt_regularization);
        imgIcon.setImageResource(R.drawable.regularization_selected);
        txtView.setTextColor(getResources().getColor(R.color.signup_login));

        // History
        tabItem = tabbar.findViewById(R.id.ln_history);
        imgIcon = tabbar.findViewById(R.id.ib_history);
        txtView = tabbar.findViewById(R.id.txt_history_tab);
        imgIcon.setImageResource(R.drawable.history_unselected);
        txtView.setTextColor(getResources().getColor(R.color.color_tab_unselected));
        tabItem.setOnClickListener(view -> tabbar(3));

        // More
        tabItem = tabbar.findViewById(R.id.ln_more);
        imgIcon = tabbar.findViewById(R.id.ib_more);
        txtView = tabbar.findViewById(R.id.txt_more_tab);
        imgIcon.setImageResource(R.drawable.more_unselected);
        txtView.setTextColor(getResources().getColor(R.color.color_tab_unselected));
        tabItem.setOnClickListener(view -> tabbar(4));

        _lblSelect = findViewById(R.id.regularizationuni_lblSelect);
        _lblSelect.setTypeface(_fontSFCompactDisplayBold);
        _txtTotal = findViewById(R.id.regularizationuni_txtValue);
        // Total shown before any notification is selected; computeTotal overwrites it with the sum
        // of the selected items.
        _txtTotal.setText("R$ 0,00");

        RecyclerView _rvDetails = findViewById(R.id.regularizationuni_details);
        _rvDetails.setLayoutManager(new LinearLayoutManager(MainApplication.getContext()));
        _adapter = new ListNotificationAdapter(this);
        _rvDetails.setAdapter(_adapter);

        Button _btRegularize = findViewById(R.id.regularizationuni_btRegularize);
        // Pays only the checked notifications; with none checked an info message is shown and
        // nothing is launched.
        _btRegularize.setOnClickListener(v -> {
            ArrayList<ListNotificationModel> data = _adapter.getSelected();
            if (data.isEmpty()) {
                MsgInfo(getString(R.string.list_notification_pay_no_selected));
                return;
            }

            GetCityResponseModel city;
            String city_id = "";
            // City id defaults to "" when no spinner item is selected; the spinner position
            // indexes _dsCity because both lists share order.
            if ((_cmbCity.getSelectedItemPosition() >= 0) && ((city = _dsCity.get(_cmbCity.getSelectedItemPosition())) != null))
                city_id = city.getCityId();

            // Request code 3 is matched in onActivityResult, where RESULT_OK from the payment
            // screen finishes this one.
            ListNotificationPayActivity.Show(RegularizationUniActivity.this, city_id, data, 3);
        });


        // Init selection city
        int activePos = 0;
        // Labels are added in _dsCity order, which keeps spinner positions and _dsCity indices
        // aligned.
        for (int i = 0; i < _dsCity.size(); ++i)
            regularizationCitynames.add(_dsCity.get(i).getCityName());
        // The preferred city is matched by id, ignoring case; with no match or no preference the
        // first city, position 0, is selected.
        GetCityResponseModel activeCity = ApplicationController.getPreferredCity();
        if (activeCity != null)
            for (int i = 0; i < _dsCity.size(); ++i)
                if (_dsCity.get(i).getCityId().equalsIgnoreCase(activeCity.getCityId())) {
                    activePos = i;
                    break;
                }
        // The adapter wraps regularizationCitynames directly, so the label list must not be
        // changed without also changing _dsCity.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, regularizationCitynames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _cmbCity.setAdapter(arrayAdapter);
        // Selection is only set when there are cities; with none, the spinner position stays
        // invalid and citySelected falls through to the form view.
        if (!_dsCity.isEmpty())
            _cmbCity.setSelection(activePos);
    }

    @Override
    public void onBackPressed() {
        // hide the keyboard
        if (getCurrentFocus() != null) {
            InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // hide the keyboard
            }
        }

        // Result code 1 with an intent that has no "R" extra; tabbar uses the same code but adds
        // the tab index.
        setResult(1, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled permission screen logs the denial and shows an error; any other result
        // starts the barcode reader.
        if (requestCode == REQUEST_PERMISSION) {
            if (resultCode == RESULT_CANCELED) {
                ApplicationController.logPermissionDenied("Camera");
                MsgError(getString(R.string.request_permission_camera_qrcode_not_granted));
            } else {
                readBarcode();
            }
        } else if (requestCode == READ_BARCODE) {
            // The scanner reports success with result code 1 and the scanned text in the "B"
            // extra.
            if (resultCode == 1) {
                final String value = data.getStringExtra("B");
                if (value != null) {
                    // Scanned text containing this host string is not used as a warning number;
                    // after the user confirms, it is opened as a link with ACTION_VIEW.
                    if (value.toLowerCase().contains("parkingapp.example")) {
                        new AlertDialog.Builder(RegularizationUniActivity.this)
                                .setTitle(getString(R.string.confirmation_title)).setMessage(R.string.regularization_externalurl).setCancelable(false)
                                .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                                        startActivity(i);
                                    }
                                }).setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                        Util.VibrateShort(RegularizationUniActivity.this);
                        return;
                    }

                    // Text with three or more ";"-separated parts fills the warning number from
                    // part 0 and the plate from part 1, so "123;ABC1234;X" gives "123" and
                    // "ABC1234". With one or two parts the whole text goes to the warning field;
                    // there the filter, if active, strips the ";" ("123;ABC1234" becomes
                    // "123ABC1234").
                    String[] parts = value.split(";");
                    if (parts.length > 2) {
                        _txtAIT.setText(parts[0]);
                        _txtLicense1.setText(parts[1]);
                    } else {
                        _txtAIT.setText(value);
                        _txtLicense1.requestFocus();
                    }

                    // The keyboard toggle for the plate field is posted with a 100 ms delay
                    // instead of being run at once.
                    new Handler().postDelayed(() -> {
                        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                        if (imm != null) {
                            imm.toggleSoftInputFromWindow(_txtLicense1.getWindowToken(), 2, 0);
                        }
                    }, 100);
                }
            }
        } else if (requestCode == 3) {
            // Success on the payment screen is passed on to this screen's caller with RESULT_OK.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Returns the tapped tab index in the "R" extra under result code 1 and closes the screen.
     */
    private void tabbar(int sel) {
        Intent intent = new Intent();
        intent.putExtra("R", sel);
        setResult(1, intent);
        finish();
    }

    /**
     * Chooses the view for the selected city: a city message takes priority, then the notification
     * list when the list flag is "S", otherwise the entry form. With no selection both flags stay
     * false and the form is shown.
     */
    private void citySelected() {
        boolean show_message = false;
        boolean show_pay_value = false;
        GetCityResponseModel city;
        String message = "";

        // Position and _dsCity index are the same because the spinner labels were built from
        // _dsCity in order.
        if ((_cmbCity.getSelectedItemPosition() >= 0) && ((city = _dsCity.get(_cmbCity.getSelectedItemPosition())) != null)) {
            if ((city.getListNotification() != null) && (city.getListNotification().equalsIgnoreCase("S")))
                show_pay_value = true;
            show_message = city.getShowMessage();
            message = city.getMessage();
        }

        // The city message is rendered as HTML and both working views are hidden.
        if (show_message) {
            _txtMessage.setText(Html.fromHtml(message));
            _layV1.setVisibility(View.GONE);
            _layV2.setVisibility(View.GONE);
            _sclMessage.setVisibility(View.VISIBLE);
        } else if (show_pay_value) {
            // Notification mode clears the running total and reloads the list for this city.
            _sclMessage.setVisibility(View.GONE);
            _layV1.setVisibility(View.GONE);
            _layV2.setVisibility(View.VISIBLE);

            _txtTotal.setText("R$ 0,00");
            getList();
        } else {
            // Form mode hides any earlier check result and unlocks and clears the inputs disabled
            // by a successful check.
            _sclMessage.setVisibility(View.GONE);
            _layV2.setVisibility(View.GONE);
            _layV1.setVisibility(View.VISIBLE);
            _layRegularize.setVisibility(View.GONE);

            _cmbCity.setEnabled(true);
            _txtAIT.setText("");
            _txtAIT.setEnabled(true);
            _btQRCode.setEnabled(true);
            _txtLicense1.setText("");
            _txtLicense1.setEnabled(true);
            _txtAIT.requestFocus();
        }

    }

    /**
     * Checks the inputs in order and stops at the first failure with its own error message: cities
     * present, city selected, warning number present, then the plate.
     */
    private boolean validate() {
        if (_dsCity.isEmpty()) {
            MsgError(getString(R.string.regularization_no_cities));
            return false;
        }

        if (_cmbCity.getSelectedItemPosition() < 0) {
            MsgError(getString(R.string.regularization_city_not_selected));
            return false;
        }

        if (TextUtils.isEmpty(_txtAIT.getText().toString())) {
            MsgError(getString(R.string.regularization_ait_required));
            return false;
        }

        // Spaces are removed before the checks, so "ABC 1234" is stored and measured as "ABC1234",
        // which has 7 characters.
        _licensePlate = _txtLicense1.getText().toString().replace(" ", "");
        if (_licensePlate.isEmpty()) {
            MsgError(getString(R.string.regularization_license_plate_required));
            return false;
        }
        // The plate must be exactly 7 characters after space removal, matching the 7-character
        // limit of the plate filter.
        if (_licensePlate.length() != 7) {
            MsgError(getString(R.string.regularization_license_plate_wrong_size));
            return false;
        }
        // The format check runs last, so it only sees non-empty 7-character plates.
        if (!ApplicationController.validateLicensePlate(_licensePlate)) {
            MsgError(getString(R.string.regularization_license_plate_wrong_format_br));
            return false;
        }
        return true;
    }

    /**
     * Looks up the regularization for the entered warning number and plate. On success it shows
     * the dates and amount and locks the inputs; for action type 0 it also loads the tariff
     * durations.
     */
    private void btCheckACT_onClick() {
        _layRegularize.setVisibility(View.GONE);
        _layTime.setVisibility(View.GONE);

        // Earlier result panels are already hidden above, so a failed validation leaves no stale
        // result visible.
        if (!validate())
            return; // leave in case of error

        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        // For action type 0 the progress dialog stays open until getParkingTariffs returns;
        // otherwise it is closed in onSuccess.
        showProgressDialog();

        // The request uses the trimmed warning number, the plate stored by validate and the
        // selected city's id.
        RegularizationRequestModel model = new RegularizationRequestModel();
        model.setWarningNumber(_txtAIT.getText().toString().trim());
        model.setVehicleNumber(_licensePlate);
        model.setUserId(ApplicationController.getUserID());
        model.setProfileId(Util.ToInt(ApplicationController.getProfileID()));
        model.setCityId(_dsCity.get(_cmbCity.getSelectedItemPosition()).getCityId());

        getDataManager().checkForRegularization(model, new ResultListenerNG<RegularizationResponseModel>() {
            @Override
            public void onSuccess(RegularizationResponseModel response) {
                try {
                    // Kept for btExecute_onClick, which builds the activation request from this
                    // response.
                    regularizationResponseModel = response;
                    _txtDate.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(response.getInfringementDate())));
                    _txtLimitDate.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(response.getFinalDate())));
                    _txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(RegularizationUniActivity.this), ApplicationController.formatCurrency(response.getValue())));

                    // Any non-zero action type skips tariff loading and leaves the Execute button
                    // as it was.
                    if (regularizationResponseModel.getActionType() == 0) {
                        // Action type 0: the user has to select how much time to pay for.
                        _btExecute.setBackgroundResource(R.drawable.disable_start_parking);
                        _btExecute.setEnabled(false);

                        // Retrieve the tariffs
                        GetParkingChargesRequestModel tariffsModel = new GetParkingChargesRequestModel();

                        tariffsModel.setUserId(ApplicationController.getUserID());
                        tariffsModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                        tariffsModel.setCityId(_dsCity.get(_cmbCity.getSelectedItemPosition()).getCityId());

                        // The tariff request runs asynchronously; the lines below lock the inputs
                        // and show the result panel before the tariffs arrive.
                        getParkingTariffs(tariffsModel);
                    } else {
                        // No time selection needed
                        dismissProgressDialog();
                    }

                    // Inputs are locked so the plate, city and warning number cannot drift from
                    // the checked response; reset or reselecting the city unlocks them.
                    _cmbCity.setEnabled(false);
                    _txtAIT.setEnabled(false);
                    _btQRCode.setEnabled(false);
                    _txtLicense1.setEnabled(false);
                    _layRegularize.setVisibility(View.VISIBLE);
                } catch (Throwable ignored) {
                    // Any failure while showing the response closes the dialog and shows a generic
                    // error; the inputs stay unlocked because the locking lines are not reached.
                    dismissProgressDialog();
                    MsgError(getString(R.string.regularization_error));
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Builds and sends the activation request from the last check response. The minutes and value
     * come from the selected tariff when the action type is 0, and from the response itself
     * otherwise.
     */
    private void btExecute_onClick() {
        ActivateRegularizationRequestModel model = new ActivateRegularizationRequestModel();

        // With an empty time list the spinner position is negative, which gives the select-time
        // error here.
        if (regularizationResponseModel.getActionType() == 0) {
            if (_cmbTime.getSelectedItemPosition() < 0) {
                MsgError(getString(R.string.regularization_select_time));
                return;
            }
            final double value;
            try {
                // The time spinner position indexes regularizationTimes because both lists were
                // filled together in getParkingTariffs.
                CityParkingChargeModel item = regularizationTimes.get(_cmbTime.getSelectedItemPosition());
                _timeRegularization = item.getDuration();
                value = item.getValue();
            } catch (Throwable ignored) {
                _timeRegularization = 0;
                MsgError(getString(R.string.regularization_select_time));
                return;
            }

            // A tariff with a duration of 0 is rejected the same way as having no selection.
            if (_timeRegularization == 0) {
                MsgError(getString(R.string.regularization_select_time));
                return;
            }
            model.setValueRegularization(value);
        } else {
            // Non-zero action types take the ticketing time and value straight from the check
            // response.
            _timeRegularization = regularizationResponseModel.getTicketingTime();
            model.setValueRegularization(regularizationResponseModel.getValue());
        }

        // The city is read from the spinner, which stays disabled after a successful check, so it
        // matches the checked city.
        final GetCityResponseModel city = _dsCity.get(_cmbCity.getSelectedItemPosition());
        model.setMinutes(_timeRegularization);
        model.setUserId(ApplicationController.getUserID());
        model.setProfileId(Util.ToInt(ApplicationController.getProfileID()));
        model.setCityid(city.getCityId());
        model.setIdMulta(regularizationResponseModel.getIdMulta());
        model.setCountry(ApplicationController.getCountry());
        model.setLanguage(ApplicationController.getLanguage());
        model.setInfringementDate(regularizationResponseModel.getInfringementDate());
        model.setVehicleNumber(regularizationResponseModel.getVehicleNumber());
        model.setVehicleType(regularizationResponseModel.getVehicleType());
        model.setWarningNumber(regularizationResponseModel.getWarningNumber());
        model.setCodAproveita(regularizationResponseModel.getCodAproveitamento());
        model.setContPesquisa(regularizationResponseModel.getContPesquisa());
        model.setBonusType(String.valueOf(regularizationResponseModel.getTypeBonus()));
        model.setBonusValue(regularizationResponseModel.getValueBonus());
        model.setStatus(String.valueOf(regularizationResponseModel.getActionType()));
        // Fixed type codes sent with every activation request from this screen.
        model.setType("11");
        model.setTypeRegularization("7");

        // The network check comes after the request is built, so a missing connection only shows a
        // message and sends nothing.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        showProgressDialog();

        getDataManager().activateRegularization(model, new ResultListenerNG<ActivateRegularizationResponseModel>() {
            @Override
            public void onSuccess(ActivateRegularizationResponseModel activationResponse) {
                // The cash balance is overwritten with the server's value, creating the balance
                // model if the controller has none yet.
                dismissProgressDialog();

                // Update the balance
                if (_controller.AccountBalance == null)
                    _controller.AccountBalance = new BalanceModel();
                _controller.AccountBalance.cash = activationResponse.getBalanceCash();

                GetCityResponseModel city = _dsCity.get(_cmbCity.getSelectedItemPosition());
                // The returned bonus balance is stored against the selected city's id.
                _controller.updateCityBonus(city.getCityId(), activationResponse.getBalanceBonus());

                // The activation response's own action type decides whether a parking record is
                // created; it is not the check response's.
                if (activationResponse.getActionType() == 0) {
                    // The action type indicates that the regularization model contains a booking time.
                    // In this case, we need to start the parking for that amount of time.

                    try {
                        String brand = "";
                        int type = 0;

                        // Try to find a vehicle with that license number and get the name
                        if (_controller.ListOfVehicles != null) {
                            // Looks for the plate among the user's vehicles, ignoring case; the
                            // first match gives the name and type, otherwise "" and 0 are used.
                            for (final GetUserVehicleResponseModel vehicleModel : _controller.ListOfVehicles) {
                                if (vehicleModel.getPlate().equalsIgnoreCase(_licensePlate)) {
                                    brand = vehicleModel.getVehicleName();
                                    type = vehicleModel.getVehicleType();
                                    break;
                                }
                            }
                        }

                        // Registers the parking locally with the regularized minutes and the
                        // booking and area times returned by the server.
                        _controller.newParking(city, city.getCityId(), city.getCityName(), 0, "", brand, "", _licensePlate, type, "", _timeRegularization, activationResponse.getBookingStartTime(), activationResponse.getBookingEndTime(), activationResponse.getAreaStartTime(), activationResponse.getAreaEndTime(), activationResponse.getTimeZone(), 1, "P", "0.000000", "0.000000", "N");

                        // The success text is filled with formatted booking start and end times,
                        // the currency symbol and the new cash balance, then reduced from HTML to
                        // plain text.
                        String message = String.format(getString(R.string.regularization_success_with_activation), Util.FormatarDataHoraHHMM(Util.ToDateTime(activationResponse.getBookingStartTime())), Util.FormatarDataHoraHHMM(Util.ToDateTime(activationResponse.getBookingEndTime())), Util.getCurrencySymbol(RegularizationUniActivity.this), ApplicationController.formatCurrency(activationResponse.getBalanceCash()));
                        message = Html.fromHtml(message).toString();
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(RegularizationUniActivity.this);
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(R.string.info_title);
                        // The dialog cannot be cancelled; only OK closes it, and it then leaves
                        // the screen through onBackPressed.
                        alertDialogBuilder.setPositiveButton(R.string.info_ok, (dialog, id) -> {
                            dialog.dismiss();
                            // Leave this screen
                            onBackPressed();
                        });
                        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        Util.VibrateShort(RegularizationUniActivity.this);
                    } catch (Throwable e) {
                        // The regularization itself succeeded; just log and leave.
                        ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateRegularization", e.getMessage());
                        // Any error while recording the parking or showing the dialog is logged,
                        // and the screen is left without a message.
                        onBackPressed();
                    }
                } else {
                    // Nothing needs to be done, so we just leave
                    String message = String.format(getString(R.string.regularization_success_no_activation), Util.getCurrencySymbol(RegularizationUniActivity.this), ApplicationController.formatCurrency(activationResponse.getBalanceCash()));
                    // Without a parking activation, the message shows only the currency symbol and
                    // the new cash balance.
                    message = Html.fromHtml(message).toString();
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(RegularizationUniActivity.this);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(R.string.info_title);
                    alertDialogBuilder.setPositiveButton(R.string.info_ok, (dialog, id) -> {
                        dialog.dismiss();
                        // Leave this screen
                        onBackPressed();
                    });
                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    Util.VibrateShort(RegularizationUniActivity.this);
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateRegularization", errorModel.getErrorMsg());
                dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Loads the city's tariffs and turns them into the duration choices for the time spinner, then
     * enables Execute. The progress dialog opened by btCheckACT_onClick is closed here on success,
     * on a null response and on error.
     */
    private void getParkingTariffs(GetParkingChargesRequestModel model) {
        getDataManager().getParkingCharges(model, new ResultListenerNG<GetParkingChargesResponseModel>() {
            @Override
            public void onSuccess(GetParkingChargesResponseModel model) {
                dismissProgressDialog();

                if (model == null) {
                    MsgError(getString(R.string.error_invalid_response));
                    return;
                }

                // New lists replace the old ones instead of clearing them, so the previous spinner
                // adapter keeps its own list.
                regularizationTimes = new ArrayList<>();
                regularizationTimeList = new ArrayList<>();

                // One entry per distinct duration
                for (final CityParkingChargeModel entity : model.getCityParkingChargeModelArrayList()) {
                    // Durations 30, 30 and 60 give the labels "30 min" and "60 min"; only the
                    // first 30-minute entry is kept in regularizationTimes.
                    String label = String.format("%d min", entity.getDuration());
                    if (!regularizationTimeList.contains(label)) {
                        regularizationTimes.add(entity);
                        regularizationTimeList.add(label);
                    }
                }

                // The time row becomes visible even when no durations were returned.
                _layTime.setVisibility(View.VISIBLE);
                ArrayAdapter arrayAdapter = new ArrayAdapter(RegularizationUniActivity.this, android.R.layout.simple_spinner_item, regularizationTimeList);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                _cmbTime.setAdapter(arrayAdapter);
                // The first duration is preselected, so Execute has a valid position unless the
                // list is empty.
                if (!regularizationTimeList.isEmpty())
                    _cmbTime.setSelection(0);

                // Execute is re-enabled after any successful response, including one with no
                // durations, where the click then reports that no time is selected.
                _btExecute.setBackgroundResource(R.drawable.button_bg_rounded_corners);
                _btExecute.setEnabled(true);
            }

            @Override
            public void onError(ErrorModel errorModel) {
                dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });
    }


    /**
     * Hides the keyboard for whichever view has focus, then opens the scanner; its result comes
     * back under READ_BARCODE.
     */
    public void readBarcode() {
        // hide the keyboard
        if (getCurrentFocus() != null) {
            InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // hide the keyboard
            }
        }
        BarcodeReaderActivity.Show(RegularizationUniActivity.this, READ_BARCODE);
    }

    /**
     * Fetches the notifications for the selected city and shows either the list with its value row
     * and pay button, or the no-data label.
     */
    private void getList() {
        GetCityResponseModel city;
        String city_id = "";

        // With no selected city an empty id is sent.
        if ((_cmbCity.getSelectedItemPosition() >= 0) && ((city = _dsCity.get(_cmbCity.getSelectedItemPosition())) != null))
            city_id = city.getCityId();

        // Views are looked up again inside the callbacks instead of being kept in fields.
        getDataManager().getNotificationList(city_id, new ResultListenerNG<ListNotificationResponseModel>() {
            @Override
            public void onSuccess(ListNotificationResponseModel response) {
                ArrayList<ListNotificationModel> list = response.getList();

                // Find the RecyclerView and Save button by their IDs
                RecyclerView recyclerView = findViewById(R.id.regularizationuni_details);
                TextView txtNoData = findViewById(R.id.regularizationuni_lblNoData);
                LinearLayout _layValue = findViewById(R.id.regularizationuni_layValue);
                Button _btRegularize = findViewById(R.id.regularizationuni_btRegularize);

                // A non-empty list is passed to the adapter; an empty list leaves the adapter
                // holding its previous data.
                if (!list.isEmpty()) {
                    // Make the RecyclerView visible and set the adapter
                    txtNoData.setVisibility(View.GONE);
                    _lblSelect.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    _adapter.setData(list);
                    _layValue.setVisibility(View.VISIBLE);
                    _btRegularize.setVisibility(View.VISIBLE);
                } else {
                    // Hide the RecyclerView and Save button when the list is empty
                    _lblSelect.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    _layValue.setVisibility(View.GONE);
                    _btRegularize.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // Find the RecyclerView and Save button by their IDs
                RecyclerView recyclerView = findViewById(R.id.regularizationuni_details);
                // Errors give the same screen as an empty list: only the no-data label is shown.
                TextView txtNoData = findViewById(R.id.regularizationuni_lblNoData);
                LinearLayout _layValue = findViewById(R.id.regularizationuni_layValue);
                Button _btRegularize = findViewById(R.id.regularizationuni_btRegularize);

                // Hide the RecyclerView and Save button on error
                _lblSelect.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                _layValue.setVisibility(View.GONE);
                _btRegularize.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds notification cards and keeps the selection in each model's selected flag, which
     * getSelected and computeTotal read.
     */
    private class ListNotificationAdapter extends RecyclerView.Adapter<RegularizationUniActivity.ListNotificationAdapter.ViewHolder> {

        private final Activity activity;
        private final LayoutInflater _inflater;
        /**
         * Null until setData is first called; getItemCount reports 0 for it.
         */
        private ArrayList<ListNotificationModel> dataset;

        public ListNotificationAdapter(Activity activity) {
            this.activity = activity;
            _inflater = LayoutInflater.from(activity);
            dataset = null;
        }

        @Override
        public RegularizationUniActivity.ListNotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view
            View view = _inflater.inflate(R.layout.list_notification_card, parent, false);
            return new ViewHolder(activity, view);
        }

        @Override
        public void onBindViewHolder(RegularizationUniActivity.ListNotificationAdapter.ViewHolder holder, int position) {
            holder.setDataToView();
        }

        @Override
        public int getItemCount() {
            // A null dataset means no rows have been bound yet.
            return dataset == null ? 0 : dataset.size();
        }

        /**
         * Returns a new list of the models whose selected flag is set, in dataset order.
         */
        public ArrayList<ListNotificationModel> getSelected() {
            ArrayList<ListNotificationModel> selected = new ArrayList<>();
            for (ListNotificationModel model : dataset)
                if (model.getSelected())
                    selected.add(model);
            return selected;
        }

        /**
         * Keeps the caller's list itself, not a copy, and redraws every row.
         */
        public void setData(ArrayList<ListNotificationModel> dataset) {
            this.dataset = dataset;
            notifyDataSetChanged();
        }

        /**
         * Card for one notification; it shows plate, date, number, title, the three values, the
         * time used and a check mark, and toggles selection on tap.
         */
        public class ViewHolder extends RecyclerViewHolder {
            private final TextView txtVehicle;
            private final TextView txtDate;
            private final TextView txtNumber;
            private final TextView txtTitle;
            private final TextView lblValue;
            private final TextView txtValue;
            private final TextView lblExcedingValue;
            private final TextView txtExcedingValue;
            private final TextView lblTotalValue;
            private final TextView txtTotalValue;
            private final TextView txtExcedingTime;
            private final ImageView imgCheck;

            public ViewHolder(Activity activity, View view) {
                super(activity, view);

                txtVehicle = view.findViewById(R.id.list_notification_vehicle_txt);
                txtVehicle.setTypeface(_fontSFCompactDisplayBold);

                txtDate = view.findViewById(R.id.list_notification_date_txt);
                txtDate.setTypeface(_fontSFCompactDisplayBold);

                txtNumber = view.findViewById(R.id.list_notification_number_txt);
                txtNumber.setTypeface(_fontSFCompactDisplayMedium);

                txtTitle = view.findViewById(R.id.list_notification_title_txt);
                txtTitle.setTypeface(_fontSFCompactDisplayMedium);

                lblValue = view.findViewById(R.id.list_notification_value_lbl);
                lblValue.setTypeface(_fontSFCompactDisplayMedium);
                txtValue = view.findViewById(R.id.list_notification_value_txt);
                txtValue.setTypeface(_fontSFCompactDisplayMedium);

                lblExcedingValue = view.findViewById(R.id.list_notification_excvalue_lbl);
                lblExcedingValue.setTypeface(_fontSFCompactDisplayMedium);
                txtExcedingValue = view.findViewById(R.id.list_notification_excvalue_txt);
                txtExcedingValue.setTypeface(_fontSFCompactDisplayMedium);

                lblTotalValue = view.findViewById(R.id.list_notification_totalvalue_lbl);
                lblTotalValue.setTypeface(_fontSFCompactDisplayBold);
                txtTotalValue = view.findViewById(R.id.list_notification_totalvalue_txt);
                txtTotalValue.setTypeface(_fontSFCompactDisplayBold);

                txtExcedingTime = view.findViewById(R.id.list_notification_exctime_txt);
                txtExcedingTime.setTypeface(_fontSFCompactDisplayMedium);

                imgCheck = view.findViewById(R.id.list_notification_check);
            }

            /**
             * Fills the card from the dataset entry at the holder's current adapter position; a
             * null entry leaves the card as it was.
             */
            public void setDataToView() {
                ListNotificationModel model = dataset.get(getAdapterPosition());
                if (model == null)
                    return;

                // Date stays "" when the model has none; otherwise the "T" separator is replaced
                // by a space before parsing and formatting.
                String date = "";
                txtVehicle.setText(model.getLicensePlate());
                if (model.getDate() != null)
                    date = Util.FormatarDataHoraHHMM(Util.ToDateTime(model.getDate().replaceAll("T", " ")));
                txtDate.setText(date);
                txtNumber.setText(model.getNumber());
                txtTitle.setText(model.getTitle());

                txtValue.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(model.getValue())));
                txtExcedingValue.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(model.getExcedingValue())));
                txtTotalValue.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(model.getTotalValue())));
                // The exceeding time is split by 60, so 135 gives 2 and 15 and is shown as
                // "02:15:00".
                int minutes = model.getExcedingTime() / 60;
                int seconds = model.getExcedingTime() - (minutes * 60);
                txtExcedingTime.setText(String.format("Tempo utilizado na vaga: %02d:%02d:00", minutes, seconds));

                // The check mark image reflects the model's selected flag at bind time.
                imgCheck.setImageResource(model.getSelected() ? R.drawable.pay_tick_mark : R.drawable.pay_tick_mark_gray);

                // The tap reads the position when it happens and checks it against the dataset
                // bounds before toggling.
                itemView.setOnClickListener(v -> {
                    if ((dataset != null) && (getAdapterPosition() >= 0) && (getAdapterPosition() < dataset.size()))
                        try {
                            // Flipping the flag on the model is enough for getSelected and
                            // computeTotal, since both read the flag directly.
                            dataset.get(getAdapterPosition()).setSelected(!dataset.get(getAdapterPosition()).getSelected());
                            ListNotificationAdapter.this.notifyDataSetChanged();
                            computeTotal();
                        } catch (Throwable ignored) {
                        }
                });
            }

            /**
             * Adds up the total value of each selected model and shows it; two selected items of
             * 10.5 and 4.5 give 15.0, shown with the "R$ " prefix.
             */
            private void computeTotal() {
                double total = 0;
                if (dataset != null)
                    for (ListNotificationModel item : dataset) {
                        if (item.getSelected())
                            total += item.getTotalValue();
                    }
                // The same label is reset to "R$ 0,00" when the city is selected again in
                // notification mode.
                _txtTotal.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(total)));
            }
        }
    }
}
