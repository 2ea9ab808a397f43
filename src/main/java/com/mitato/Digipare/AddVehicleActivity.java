/*
 * Shows a form for registering a vehicle: the user taps one of four type panels, types a license
 * plate and an optional name, and sets the preferred and automatic-debit flags. initUI wires the
 * views and, depending on the country code and the selected city, installs a text watcher that
 * filters or masks the plate as it is typed; a complete seven-character domestic plate starts a
 * make/model lookup. Tapping add runs validate, which also fills _licensePlate, then builds a
 * request and sends it through the data manager. On success a confirmation dialog returns the
 * vehicle details to the caller with RESULT_OK and finishes. The select methods and the request
 * share _vehicleType.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.AddVehicleRequestModel;
import com.mitato.Digipare.model.AddVehicleResponseModel;
import com.mitato.Digipare.model.VehicleMakeResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class AddVehicleActivity extends AbstractActivity {

    private TextView _txtMakeModel;
    private CheckBox _chkForeign;
    private EditText _txtName;
    private EditText _txtLicense1;
    private CheckBox _chkPreferred;
    private CheckBox _chkAutomaticDebit;
    /**
     * -1 means no type chosen, and validate rejects it; initUI calls selectCar at the end, so in
     * practice a type is always set before the user can tap add.
     */
    private int _vehicleType = -1;
    private TextView txtCar;
    private TextView txtMotorcycle;
    private TextView txtTruck;
    private TextView txtBus;
    /**
     * Holds this activity, assigned in initUI; it is used as the context for colors and intents
     * and to show and dismiss the progress dialog and finish.
     */
    private AbstractActivity activity;
    private LinearLayout lnLayoutCar;
    private LinearLayout lnLayoutMotorcycle;
    private LinearLayout lnLayoutTruck;
    private LinearLayout lnLayoutBus;
    /**
     * Written only by validate (the plate field with spaces removed) and read by the request and
     * the result intent, so validate must run before either uses it.
     */
    String _licensePlate;
    protected Typeface _fontLicensePlate;
    /**
     * Re-entry guard for the plate watchers: they call setText on the same field, which fires
     * onTextChanged again; while this is true the nested call returns immediately instead of
     * filtering twice.
     */
    boolean _txtLicense1Change = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        activity = this;

        ImageButton btnBack = (ImageButton) findViewById(R.id.ibtn_back);
        btnBack.setOnClickListener(new BackListener());

        TextView txtTitle = (TextView) findViewById(R.id.txt_header_title);
        txtTitle.setTypeface(_fontSFCompactDisplayBold);
        txtTitle.setText(getString(R.string.add_vehicle_button));

        TextView tx = (TextView)findViewById(R.id.addvehicle_lblVehicleType);
        tx.setTypeface(_fontSFCompactDisplayMedium);

        txtCar= (TextView)findViewById(R.id.addvehicle_lblCar);
        txtCar.setTypeface(_fontSFCompactDisplayMedium);

        txtMotorcycle = (TextView)findViewById(R.id.addvehicle_lblMotorcycle);
        txtMotorcycle.setTypeface(_fontSFCompactDisplayMedium);

        txtTruck = (TextView)findViewById(R.id.addvehicle_lblTruck);
        txtTruck.setTypeface(_fontSFCompactDisplayMedium);

        txtBus = (TextView)findViewById(R.id.addvehicle_lblBus);
        txtBus.setTypeface(_fontSFCompactDisplayMedium);

        _chkPreferred = (CheckBox)findViewById(R.id.addvehicle_chkPreferred);
        _chkPreferred.setTypeface(_fontSFCompactDisplayMedium);

        _chkAutomaticDebit = (CheckBox)findViewById(R.id.addvehicle_chkAutomaticDebit);
        _chkAutomaticDebit.setTypeface(_fontSFCompactDisplayMedium);

        ImageView _imgAutomaticDebit = (ImageView)findViewById(R.id.addvehicle_imgAutomaticDebit);
        // Opens the automatic-debit policy page for the current language: EN and ES each have
        // their own page, and any other language value falls back to the third page.
        _imgAutomaticDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language=ApplicationController.getLanguage();
                String url=null;
                if(language.equalsIgnoreCase("EN"))
                    url = "https://www.parking-app.example/Politica/automaticdebit_en.html";
                else if(language.equalsIgnoreCase("ES"))
                    url="https://www.parking-app.example/Politica/automaticdebit_es.html";
                else
                    url = "https://www.parking-app.example/Politica/automaticdebit_pt.html";
                ShowHtmlFileActivity.Show(AddVehicleActivity.this,R.string.add_vehicle_automatic_debit,url);
            }
        });

        // Each of the four panels calls its select method, which highlights that panel and resets
        // the other three, so exactly one panel looks selected.
        lnLayoutCar = (LinearLayout)findViewById(R.id.addvehicle_layCar);
        lnLayoutCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCar();
            }
        });

        lnLayoutMotorcycle = (LinearLayout)findViewById(R.id.addvehicle_layMotorcycle);
        lnLayoutMotorcycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMotorcycle();
            }
        });

        lnLayoutTruck = (LinearLayout)findViewById(R.id.addvehicle_layTruck);
        lnLayoutTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTruck();
            }
        });

        lnLayoutBus = (LinearLayout)findViewById(R.id.addvehicle_layBus);
        lnLayoutBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBus();
            }
        });


        tx = (TextView)findViewById(R.id.addvehicle_lblLicensePlate);
        tx.setTypeface(_fontSFCompactDisplayMedium);


        _fontLicensePlate = createTypeFace("Allerta-Regular.ttf");
        _txtLicense1 = (EditText) findViewById(R.id.addvehicle_txtLicense1);
        _txtLicense1.setTypeface(_fontLicensePlate);
        _chkForeign = (CheckBox)findViewById(R.id.addvehicle_chkForeign);
        _chkForeign.setTypeface(_fontLicensePlate);
        // Changing the foreign flag clears the plate, because the domestic mask and the foreign
        // filter accept different characters; the watchers return early on empty text, so clearing
        // does not beep.
        _chkForeign.setOnCheckedChangeListener((buttonView, isChecked) -> {
            _txtLicense1.setText("");
        });
        _txtMakeModel = (TextView)findViewById(R.id.addvehicle_txtMakeModel);
        _txtMakeModel.setTypeface(_fontSFCompactDisplayMedium);


        // For this one selected-city id the bus panel is hidden and the other three panels get
        // zero width and equal weight 1.33 so they share the row. The motorcycle and truck labels
        // are replaced, and selectMotorcycle and selectTruck check the same id to store the
        // matching alternative type constants.
        if(ApplicationController.getSelectedCity()!=null && ApplicationController.getSelectedCity().equals("9999999948")){
            lnLayoutBus.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.33f
            );
            lnLayoutCar.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.33f
            );
            lnLayoutMotorcycle.setLayoutParams(params2);

            txtMotorcycle.setText(getString(R.string.motofreight));

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.33f
            );
            lnLayoutTruck.setLayoutParams(params3);
            txtTruck.setText(getString(R.string.loadunload));

        }



        // For country code "BR" the plate gets a per-position mask unless ignoreFormatForModel is
        // true, in which case no watcher and no hint or layout change is installed. Every other
        // country gets a 12-character limit and a filter that keeps only uppercase letters and
        // digits.
        if( ApplicationController.getCountry().equalsIgnoreCase("BR")) {//Brazil
            if( !ApplicationController.ignoreFormatForModel() ) {
                TextInputLayout lay1 = (TextInputLayout) findViewById(R.id.addvehicle_layLicense1);
                LinearLayout.LayoutParams laParams1 = ((LinearLayout.LayoutParams) lay1.getLayoutParams());
                laParams1.weight = 1.0f;
                laParams1.setMargins(15, 0, 15, 0);
                lay1.setLayoutParams(laParams1);
                lay1.setHint(getString(R.string.vehicle_details_hint_cr));
                _txtLicense1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Returns at once when the change comes from this watcher's own setText
                        // below.
                        if (_txtLicense1Change)
                            return;

                        _txtLicense1Change = true;

                        // Empty text is left alone and the guard is reset, so the next real edit
                        // is processed again.
                        if (s.length() == 0) {
                            _txtLicense1Change = false;
                            return;
                        }
                        StringBuilder sb = new StringBuilder();

                        if (!_chkForeign.isChecked()) {
                            // Domestic plate mask: 3 letters, digit, digit or A-J, 2 digits
                            for (int ix = 0; ix < s.length(); ix++) {
                                // Only seven positions are checked. An eighth character beeps and
                                // ends the loop, so the field is cut back to seven; for example
                                // "ABC1D23X" becomes "ABC1D23".
                                if (ix >= 7) {
                                    errorSound();
                                    break;
                                }
                                // The comparison is on raw character codes, so positions 0 to 2
                                // accept only uppercase A to Z; a lowercase letter is dropped with
                                // a beep.
                                if (ix <= 2) {
                                    if (s.charAt(ix)>='A' && s.charAt(ix)<='Z')
                                        sb.append(s.charAt(ix));
                                    else {
                                        errorSound();
                                    }
                                } else if ((ix == 3) || (ix == 5) || (ix == 6)) {
                                    if (s.charAt(ix)>='0' && s.charAt(ix)<='9')
                                        sb.append(s.charAt(ix));
                                    else {
                                        errorSound();
                                    }
                                } else {
                                    // Position 4 accepts a digit or an uppercase letter A to J. A
                                    // rejected character is dropped, so later characters shift
                                    // left: "ABC1K23" becomes "ABC123", and the shifted characters
                                    // are checked at their new positions on the next edit.
                                    if ((s.charAt(ix)>='0' && s.charAt(ix)<='9') || (s.charAt(ix)>='A' && s.charAt(ix)<='J'))
                                        sb.append(s.charAt(ix));
                                    else {
                                        errorSound();
                                    }
                                }
                            }
                            // Writes the filtered text back while the guard is still true, so the
                            // change event this triggers returns without filtering again; the
                            // guard is cleared only afterwards.
                            _txtLicense1.setText(sb.toString());
                            _txtLicense1Change = false;

                            // Fewer than seven characters hide the make/model label, so an earlier
                            // lookup result is not shown for an incomplete plate. Exactly seven
                            // characters start a lookup, which runs again after each edit that
                            // leaves the plate at full length.
                            if (sb.length()<7) {
                                _txtMakeModel.setVisibility(View.GONE);
                            }
                            if (sb.length()==7) {
                               queryMakeModel( sb.toString());
                            }
                        } else {
                            // Foreign plates keep any number of uppercase letters and digits, and
                            // each rejected character beeps; validate enforces the 10-character
                            // maximum later.
                            for (int ix = 0; ix < s.length(); ix++) {
                                if ((s.charAt(ix)>='A' && s.charAt(ix)<='Z') || (s.charAt(ix)>='0' && s.charAt(ix)<='9'))
                                    sb.append(s.charAt(ix));
                                else {
                                    errorSound();
                                }
                            }
                            _txtLicense1.setText(sb.toString());
                            _txtLicense1Change = false;

                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Moves the cursor to the end of the field after a rewrite, so the user
                        // keeps typing at the end of the plate.
                        _txtLicense1.setSelection(_txtLicense1.getText().length());
                    }

                });
            }

        } else {

            // A length filter of 12 replaces any filters the field already had, and it caps the
            // input before the watcher sees it.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(12);
            _txtLicense1.setFilters(filterArray);

            TextInputLayout lay1 = (TextInputLayout) findViewById(R.id.addvehicle_layLicense1);
            LinearLayout.LayoutParams laParams1 = ((LinearLayout.LayoutParams) lay1.getLayoutParams());
            laParams1.weight = 1.0f;
            laParams1.setMargins(15, 0, 15, 0);
            lay1.setLayoutParams(laParams1);
            lay1.setHint(getString(R.string.vehicle_details_hint_cr));
            _txtLicense1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (_txtLicense1Change)
                        return;

                    _txtLicense1Change = true;

                    if (s.length() == 0) {
                        _txtLicense1Change = false;
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    // Unlike the "BR" mask, characters other than uppercase letters and digits are
                    // dropped silently, with no beep and no length or position rules.
                    for (int ix = 0; ix <  s.length(); ix++) {
                        if ((s.charAt(ix)>='A' && s.charAt(ix)<='Z') || (s.charAt(ix)>='0' && s.charAt(ix)<='9'))
                            sb.append(s.charAt(ix));
                    }
                    _txtLicense1.setText(sb.toString());
                    _txtLicense1Change = false;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    _txtLicense1.setSelection(_txtLicense1.getText().length());
                }

            });

        }

        // Hides the keyboard when Done is pressed; returning false still lets the default Done
        // handling run.
        _txtLicense1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if( imm != null)
                        imm.hideSoftInputFromWindow(_txtLicense1.getWindowToken(), 0);
                }
                return false;
            }
        });

        _txtName = (EditText) findViewById(R.id.addvehicle_txtName);
        _txtName.setTypeface(_fontSFCompactDisplayMedium);

        Button _btAdd = (Button) findViewById(R.id.addvehicle_btAdd);
        _btAdd.setTypeface(_fontSFCompactDisplayBold);
        _btAdd.setOnClickListener(new AddVehicle());

        // Preselects car so _vehicleType is valid from the start and the car panel is drawn as
        // selected.
        selectCar();

        // After 500 ms, asks the input method to show the keyboard for the plate field if the
        // input method service is available.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if( imm != null)
                    imm.showSoftInput(_txtLicense1, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    /**
     * Plays a 150 ms pip tone at volume 100 on the music stream, using a new ToneGenerator for
     * each call; the watchers call it once for every rejected character.
     */
    private void errorSound() {
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
    }
    /**
     * Runs its checks in order and stops at the first failure, showing its error message and
     * returning false: a type must be chosen, the plate must not be empty, a foreign plate must
     * have at most 10 characters and only letters and digits, and a domestic plate must pass
     * ApplicationController.validateLicensePlate. As a side effect it stores the cleaned plate in
     * _licensePlate.
     */
    private boolean validate() {

        if (_vehicleType == -1) {
            MsgError(getString(R.string.add_vehicle_type_not_selected));
            return false;
        }

        // Spaces are removed before any check, so a plate made only of spaces counts as empty.
        _licensePlate = _txtLicense1.getText().toString().replace(" ", "");

        if (_licensePlate.length() == 0 ) {
            MsgError(getString(R.string.vehicle_details_license_plate_required));
            return false;
        }
        if (_chkForeign.isChecked()) {
            // Outside "BR" the field allows up to 12 characters, so a foreign plate of 11 or 12
            // characters reaches this check and is rejected.
            if (_licensePlate.length()>10) {
                MsgError(getString(R.string.vehicle_details_license_plate_wrong_format_foreign));
                return false;
            }
            if (!ApplicationController.containsOnlyLettersAndNumbers(_licensePlate)) {
                MsgError(getString(R.string.vehicle_details_license_plate_wrong_format_foreign));
                return false;
            }
        } else {
            if (!ApplicationController.validateLicensePlate(_licensePlate)) {
                MsgError(getString(R.string.vehicle_details_license_plate_wrong_format_br));
                return false;
            }
        }

        return true;
    }

    /**
     * Highlights the car panel with the border drawable and the accent text color, resets the
     * other three panels to the plain background and black text, and stores the car type. Both
     * keyboards are hidden first so a tap on a panel also closes the keyboard.
     */
    private void selectCar(){
        hideKeyboard(_txtLicense1);
        hideKeyboard(_txtName);
        lnLayoutCar.setBackgroundResource(R.drawable.add_vehicle_border);
        lnLayoutCar.setPressed(true);
        txtCar.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
        _vehicleType = AppConstants.VEHICLE_TYPE_CAR;
        lnLayoutMotorcycle.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutMotorcycle.setPressed(false);
        lnLayoutTruck.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutTruck.setPressed(false);
        lnLayoutBus.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutBus.setPressed(false);
        txtMotorcycle.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
        txtTruck.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
        txtBus.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
    }

    private void selectMotorcycle(){
        hideKeyboard(_txtLicense1);
        hideKeyboard(_txtName);
        lnLayoutMotorcycle.setBackgroundResource(R.drawable.add_vehicle_border);
        lnLayoutMotorcycle.setPressed(true);
        txtMotorcycle.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
        // The same city id check as in initUI decides which type constant the relabelled
        // motorcycle panel stands for.
        if(ApplicationController.getSelectedCity()!=null && ApplicationController.getSelectedCity().equals("9999999948"))
            _vehicleType = AppConstants.VEHICLE_TYPE_MOTOFREIGHT;
        else
            _vehicleType = AppConstants.VEHICLE_TYPE_MOTORCYCLE;
        lnLayoutCar.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutCar.setPressed(false);
        lnLayoutTruck.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutTruck.setPressed(false);
        lnLayoutBus.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutBus.setPressed(false);
        txtCar.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
        txtTruck.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
        txtBus.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
    }

    private void selectTruck(){
        hideKeyboard(_txtLicense1);
        hideKeyboard(_txtName);
        lnLayoutTruck.setBackgroundResource(R.drawable.add_vehicle_border);
        lnLayoutTruck.setPressed(true);
        txtTruck.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
        // The same city id check decides which type constant the relabelled truck panel stands
        // for.
        if(ApplicationController.getSelectedCity()!=null && ApplicationController.getSelectedCity().equals("9999999948"))
            _vehicleType = AppConstants.VEHICLE_TYPE_LOADUNLOAD;
        else
            _vehicleType = AppConstants.VEHICLE_TYPE_TRUCK;
        lnLayoutCar.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutCar.setPressed(false);
        lnLayoutMotorcycle.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutMotorcycle.setPressed(false);
        lnLayoutBus.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutBus.setPressed(false);
        txtCar.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
        txtMotorcycle.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
        txtBus.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
    }

    /**
     * The bus panel is hidden for the special city, so this method is reached only when the panel
     * is visible.
     */
    private void selectBus(){
        hideKeyboard(_txtLicense1);
        hideKeyboard(_txtName);
        lnLayoutBus.setBackgroundResource(R.drawable.add_vehicle_border);
        lnLayoutBus.setPressed(true);
        txtBus.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
        _vehicleType = AppConstants.VEHICLE_TYPE_BUS;
        lnLayoutCar.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutCar.setPressed(false);
        lnLayoutMotorcycle.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutMotorcycle.setPressed(false);
        lnLayoutTruck.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_add_vehicle_bg));
        lnLayoutTruck.setPressed(false);
        txtCar.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
        txtMotorcycle.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
        txtTruck.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
    }

    /**
     * Hides the keyboard before going back so it does not stay open over the previous screen.
     */
    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideKeyboard(view);
            onBackPressed();
        }
    }

    /**
     * Validates first so _licensePlate holds the current cleaned plate, then fills the request.
     * Preferred is sent as the string "S" or "N", while auto-debit is sent as a boolean. The
     * profile id is converted with Util.ToInt before it is sent.
     */
    private class AddVehicle implements View.OnClickListener{
        @Override
        public void onClick(View view) {

            if ( !validate() )
                return;

            try {
                AddVehicleRequestModel model = new AddVehicleRequestModel();
                model.setVehicleName(_txtName.getText().toString());
                model.setVehicleType(_vehicleType);
                model.setPlate(_licensePlate);
                model.setPreferred(_chkPreferred.isChecked()?"S":"N");
                model.setAutoDebit(_chkAutomaticDebit.isChecked());
                model.setUserId(ApplicationController.getUserID());

                model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                addVehicle(model);

            } catch (Throwable t) {
            }
        }
    }

    /**
     * With no network, an info message is shown and no request or progress dialog is started.
     * Otherwise the progress dialog stays up until one of the two callbacks dismisses it.
     */
    private void addVehicle(final AddVehicleRequestModel model) {
        if( !NetworkUtils.isNetworkAvailable(AddVehicleActivity.this)) {
            this.MsgInfo(getString(R.string.no_internet));
            return;
        }

        activity.showProgressDialog();
        getDataManager().addVehicle(model, new ResultListenerNG<AddVehicleResponseModel>() {

            @Override
            public void onSuccess(AddVehicleResponseModel responseModel) {

                activity.dismissProgressDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(AddVehicleActivity.this);
                // The dialog cannot be cancelled, so the user must press OK. OK sets the result
                // and finishes the activity; until then the form stays visible behind the dialog.
                builder.setMessage(R.string.add_vehicle_added)
                        .setCancelable(false)
                        .setTitle(R.string.info_title)
                        .setPositiveButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if( activity != null ) {

                                    // The extras repeat the values that were sent, but the name
                                    // and both checkboxes are read again from the views when OK is
                                    // pressed.
                                    Intent intent = new Intent( activity, LandingActivity.class );
                                    intent.putExtra("vehicleNumber", _licensePlate);
                                    intent.putExtra("vehicleName", _txtName.getText().toString());
                                    intent.putExtra("vehicleType", _vehicleType);
                                    intent.putExtra("vehicelAutoDebit", _chkAutomaticDebit.isChecked());
                                    intent.putExtra("vehiclePreferred", _chkPreferred.isChecked() ? "S" : "N");
                                    setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                }
                            }
                        });
                AlertDialog alert = builder.create();

                alert.show();
                // Gives a short vibration along with the success dialog.
                Util.VibrateShort(activity);
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // Logs the listener's class name, the operation name and the server message, then
                // dismisses the progress dialog and shows the same message to the user.
                ApplicationController.logAPIError(this.getClass().getSimpleName(), "addVehicle", errorModel.getErrorMsg());
                activity.dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Best-effort lookup: with no network it does nothing, it shows no progress dialog, and errors
     * are ignored, so a failure simply leaves the make/model label as it was.
     */
    private void queryMakeModel(String plate) {

        if( !NetworkUtils.isNetworkAvailable(AddVehicleActivity.this)) {
            return;
        }

        getDataManager().getMakeModel(plate, new ResultListenerNG<VehicleMakeResponseModel>() {

            @Override
            public void onSuccess(VehicleMakeResponseModel responseModel) {

                String make = responseModel.getMake();
                String model = responseModel.getModel();

                // When both fields are null the label is left unchanged.
                if (make == null && model == null)
                    return;

                // Joins the non-empty parts with a single space: make "X" and model "Y" give "X
                // Y", and an empty make with model "Y" gives "Y". When both are empty the label
                // becomes empty but is still made visible.
                String makeModel = "";
                if (make != null && make.length()>0)
                    makeModel = make;
                if (model != null && model.length()>0) {
                    if (makeModel.length()>0)
                        makeModel += " ";
                    makeModel += model;
                }
                final String s1 = makeModel;
                // The label is updated on the UI thread through runOnUiThread, whatever thread the
                // callback runs on.
                runOnUiThread(() -> {
                    _txtMakeModel.setText(s1);
                    _txtMakeModel.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onError(ErrorModel errorModel) {
            }
        });
    }

}
