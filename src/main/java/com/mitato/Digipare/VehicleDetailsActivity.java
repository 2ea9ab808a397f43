/*
 * Shows one saved vehicle so the user can edit or delete it, and hands the outcome back to the
 * screen that opened it. Show packs the vehicle's values into intent extras, and initUI copies
 * them into one request model and into the form. Save and delete both send that shared model
 * through the data manager. On success they patch the application's cached vehicle list, return
 * RESULT_FIRST_USER and finish. Closing or going back returns RESULT_CANCELED. For some country
 * codes a make and model lookup runs while the form is built, and shows its result only if one
 * comes back.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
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
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.VehicleMakeResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

/**
 * Edit screen for one vehicle. The selected type lives in _vehicleType and is changed only by the
 * four select methods and by initUI, so the value saved is whatever tile was last highlighted.
 */
public class VehicleDetailsActivity extends AbstractActivity {

    /**
     * Application object cast once in onCreate, used to reach the shared ListOfVehicles cache
     * after a delete or update.
     */
    private ApplicationController _controller;
    /**
     * Stays -1 until initUI copies the type from the intent. A tile tap or the initial selection
     * then replaces it with an AppConstants type.
     */
    private int _vehicleType = -1;
    /**
     * Starts as the plate from the intent. validate and the save listener overwrite it with the
     * field text, all spaces removed. The cache update after delete or save matches entries
     * against this value.
     */
    private String _licensePlate;

    private TextView _txtCar;
    private TextView _txtMotorcycle;
    private TextView _txtTruck;
    private TextView _txtBus;

    private LinearLayout _layCar;
    private LinearLayout _layMotorcycle;
    private LinearLayout _layTruck;
    private LinearLayout _layBus;

    protected Typeface _fontLicensePlate;

    private EditText _txtLicense1;
    private EditText _txtLicense2;
    private TextView _txtMakeModel;
    private EditText _txtName;
    private CheckBox _chkPreferred;
    private CheckBox _chkAutoDebit;

    /**
     * Single request model shared by save and delete. It is filled from the intent in initUI and
     * only mutated when Save passes validation. A delete after a failed save therefore sends the
     * edited values.
     */
    private AddVehicleRequestModel updateVehicleRequestModel;

    /**
     * Starts the screen for a result under requestCode. The extra keys written here must match the
     * ones initUI reads. REORDER_TO_FRONT brings an existing instance of this activity to the
     * front of the task instead of stacking a new one.
     */
    public static void Show(Activity act, int requestCode, String userId, int vehicleId, String vehicleName,
                            String vehicleNumber, int vehicleType, String preferred, Boolean autoDebit) {
        Intent intent = new Intent(act, VehicleDetailsActivity.class);
        intent.putExtra("accountVehicleName", vehicleName);
        intent.putExtra("accountVehicleNumber", vehicleNumber);
        intent.putExtra("accountVehicleType", vehicleType);
        intent.putExtra("accountVehicleId", vehicleId);
        intent.putExtra("accountUserId", userId);
        intent.putExtra("accountPreferred", preferred);
        intent.putExtra("accountVehicleAutoDebit", autoDebit);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        act.startActivityForResult(intent, requestCode);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);
        // The cast assumes the manifest names ApplicationController as the application class; a
        // different class would throw here.
        _controller = (ApplicationController)getApplication();
        initUI();
    }

    /**
     * Builds the model from the extras first, then wires the views from it. Missing int extras
     * default to 0, the auto debit flag to false, and string extras to null.
     */
    public void initUI() {
        super.initUI();
        Intent intent = getIntent();
        updateVehicleRequestModel = new AddVehicleRequestModel();
        _licensePlate = intent.getStringExtra("accountVehicleNumber");
        updateVehicleRequestModel.setPlate(_licensePlate);
        updateVehicleRequestModel.setVehicleName(intent.getStringExtra("accountVehicleName"));
        updateVehicleRequestModel.setVehicleType(intent.getIntExtra("accountVehicleType",0));
        updateVehicleRequestModel.setVehicleId(intent.getIntExtra("accountVehicleId",0));
        updateVehicleRequestModel.setUserId(intent.getStringExtra("accountUserId"));
        updateVehicleRequestModel.setPreferred(intent.getStringExtra("accountPreferred"));
        updateVehicleRequestModel.setAutoDebit(intent.getBooleanExtra("accountVehicleAutoDebit", false));

        TextView txtHeaderTitle = (TextView)findViewById(R.id.txt_header_title);
        ImageButton ibtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        ImageButton headerBack = (ImageButton)findViewById(R.id.header_btBack);


        // The font fields used on these views are not declared in this class; they are inherited
        // from AbstractActivity.
        TextView t = (TextView)findViewById(R.id.vehicledetails_lblVehicleType);
        t.setTypeface(_fontSFCompactDisplayMedium);
        _txtCar = (TextView) findViewById(R.id.vehicledetails_lblCar);
        _txtCar.setTypeface(_fontSFCompactDisplayMedium);
        _txtMotorcycle = (TextView) findViewById(R.id.vehicledetails_lblMotorcycle);
        _txtMotorcycle.setTypeface(_fontSFCompactDisplayMedium);
        _txtTruck = (TextView) findViewById(R.id.vehicledetails_lblTruck);
        _txtTruck.setTypeface(_fontSFCompactDisplayMedium);
        _txtBus = (TextView) findViewById(R.id.vehicledetails_lblBus);
        _txtBus.setTypeface(_fontSFCompactDisplayMedium);

        _layCar = (LinearLayout)findViewById(R.id.vehicledetails_layCar);
        // Each tile's click goes to its select method, which highlights that tile, resets the
        // other three and sets _vehicleType.
        _layCar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectCar();
            }
        });
        _layMotorcycle = (LinearLayout)findViewById(R.id.vehicledetails_layMotorcycle);
        _layMotorcycle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               selectMotorcycle();
            }
        });
        _layTruck = (LinearLayout)findViewById(R.id.vehicledetails_layTruck);
        _layTruck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               selectTruck();
            }
        });
        _layBus = (LinearLayout)findViewById(R.id.vehicledetails_layBus);
        _layBus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               selectBus();
            }
        });
        _fontLicensePlate = createTypeFace("Allerta-Regular.ttf");
        _txtLicense1 = (EditText)findViewById(R.id.vehicledetails_txtLicense1);
        _txtLicense1.setTypeface(_fontLicensePlate);
        _txtLicense2 = (EditText)findViewById(R.id.vehicledetails_txtLicense2);
        _txtLicense2.setTypeface(_fontLicensePlate);
        _txtMakeModel = (TextView) findViewById(R.id.vehicledetails_txtMakeModel);
        _txtMakeModel.setTypeface(_fontSFCompactDisplayMedium);

        // For country "BR" the second plate field is hidden and the first is widened to weight 1.
        // It is then filled with the stored plate and the make and model lookup starts.
        if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            TextInputLayout til = (TextInputLayout) findViewById(R.id.vehicledetails_layLicense1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) til.getLayoutParams();
            params.weight = 1.0f;
            params.setMargins(15, 0, 15, 0);
            til.setLayoutParams(params);
            til.setHint(getString(R.string.vehicle_details_hint_cr));
            til = (TextInputLayout) findViewById(R.id.vehicledetails_layLicense2);
            til.setVisibility(View.GONE);
            _txtLicense1.setText(updateVehicleRequestModel.getPlate());
            _txtLicense1.setHint(getString(R.string.empty));

            // adicionado para obter marca e modelo do veÃ­culo
            queryMakeModel(updateVehicleRequestModel.getPlate());

        } else if (ApplicationController.getCountry().equalsIgnoreCase("CR") || ApplicationController.getCountry().equalsIgnoreCase("GT")) {
            InputFilter[] FilterArray = new InputFilter[1];
            // setFilters replaces the whole filter array, so any filter set in the layout is
            // dropped in favour of this length limit.
            FilterArray[0] = new InputFilter.LengthFilter(12);
            _txtLicense1.setFilters(FilterArray);
            TextInputLayout til = (TextInputLayout) findViewById(R.id.vehicledetails_layLicense1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) til.getLayoutParams();
            params.weight = 1.0f;
            params.setMargins(15, 0, 15, 0);
            til.setLayoutParams(params);
            til.setHint(getString(R.string.vehicle_details_hint_cr));
            til = (TextInputLayout) findViewById(R.id.vehicledetails_layLicense2);
            til.setVisibility(View.GONE);
            _txtLicense1.setText(updateVehicleRequestModel.getPlate());
            _txtLicense1.setHint(getString(R.string.empty));

            // adicionado para obter marca e modelo do veÃ­culo
            queryMakeModel(updateVehicleRequestModel.getPlate());

        }

        _txtName = (EditText)findViewById(R.id.vehicledetails_txtName);
        _txtName.setTypeface(_fontSFCompactDisplayMedium);
        _txtName.setText(updateVehicleRequestModel.getVehicleName());
        Button btDelete = (Button)findViewById(R.id.vehicledetails_btDelete);
        btDelete.setTypeface(_fontSFCompactDisplayBold);
        btDelete.setOnClickListener(new DeleteDetailsListener());
        Button btSave = (Button)findViewById(R.id.vehicledetails_btSave);
        btSave.setTypeface(_fontSFCompactDisplayBold);
        btSave.setOnClickListener(new SaveDetailsListener());
        ImageView imgAutomaticDebit = (ImageView)findViewById(R.id.vehicledetails_imgAutomaticDebit);
        // Opens the automatic debit help page in the app's HTML viewer. "EN" and "ES" get their
        // own page, compared ignoring case, and every other language gets the third page.
        imgAutomaticDebit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String l = ApplicationController.getLanguage();
                String html;

                if (l.equalsIgnoreCase("EN"))
                    html = "https://www.parking-app.example/Politica/automaticdebit_en.html";
                else
                if (l.equalsIgnoreCase("ES"))
                    html = "https://www.parking-app.example/Politica/automaticdebit_es.html";
                else
                    html = "https://www.parking-app.example/Politica/automaticdebit_pt.html";

                ShowHtmlFileActivity.Show(VehicleDetailsActivity.this, R.string.vehicle_details_automatic_debit,
                        html);
            }
        });

        _chkPreferred = (CheckBox)findViewById(R.id.vehicledetails_chkPreferred);
        _chkPreferred.setTypeface(_fontSFCompactDisplayMedium);
        // Only the exact string "S" checks the box; null, "N" or any other value leaves it
        // unchecked. Save writes back "S" or "N".
        if ((updateVehicleRequestModel.getPreferred() != null && updateVehicleRequestModel.getPreferred().equals("S")))
            _chkPreferred.setChecked(true);
        else
            _chkPreferred.setChecked(false);

        _chkAutoDebit = (CheckBox)findViewById(R.id.vehicledetails_chkAutomaticDebit);
        _chkAutoDebit.setTypeface(_fontSFCompactDisplayMedium);
        _chkAutoDebit.setChecked(updateVehicleRequestModel.isAutoDebit());

        ibtnBack.setVisibility(View.GONE);
        headerBack.setVisibility(View.VISIBLE);
        // The header's back button takes the same cancel path as the system back key, with the
        // keyboard hidden first.
        headerBack.setOnClickListener(new CloseListener());
        txtHeaderTitle.setText(updateVehicleRequestModel.getVehicleName());
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);

        // For this one selected city id the bus tile is removed. Car, motorcycle and truck get
        // width 0 with equal weight 1.33 so they share the row evenly. The motorcycle and truck
        // tiles are relabelled, and their select methods then store the two freight types instead.
        if (ApplicationController.getSelectedCity() != null && ApplicationController.getSelectedCity().equals("9999999948")) {
            _layBus.setVisibility(View.GONE);
            LinearLayout.LayoutParams weightCar = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.33f);
            _layCar.setLayoutParams(weightCar);
            LinearLayout.LayoutParams weightMotorcycle = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.33f);
            _layMotorcycle.setLayoutParams(weightMotorcycle);
            _txtMotorcycle.setText(getString(R.string.motofreight));
            LinearLayout.LayoutParams weightTruck = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.33f);
            _layTruck.setLayoutParams(weightTruck);
            _txtTruck.setText(getString(R.string.loadunload));
        }

        // Runs last so the tile labels and city layout are already in place. The freight types map
        // back onto the motorcycle and truck tiles, and the select method then recomputes the type
        // from the city. For example, a stored MOTOFREIGHT with a different city selected leaves
        // _vehicleType as MOTORCYCLE. A type matching none of these branches highlights no tile
        // and keeps the intent value.
        int v = updateVehicleRequestModel.getVehicleType();
        _vehicleType = v;
        if (v == AppConstants.VEHICLE_TYPE_CAR)
            selectCar();
        else
        if (v == AppConstants.VEHICLE_TYPE_MOTORCYCLE)
            selectMotorcycle();
        else
        if (v == AppConstants.VEHICLE_TYPE_TRUCK)
            selectTruck();
        else
        if (v == AppConstants.VEHICLE_TYPE_BUS)
            selectBus();
        else
        if (v == AppConstants.VEHICLE_TYPE_MOTOFREIGHT)
            selectMotorcycle();
        else
        if (v == AppConstants.VEHICLE_TYPE_LOADUNLOAD)
            selectTruck();
    }

    private class ShowEditTextCursor implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            _txtName.setCursorVisible(true);
        }
    }

    /**
     * Hides the soft keyboard, then finishes with RESULT_CANCELED. The focus check is needed
     * because the window token comes from the focused view, and without a focused view there is
     * none to pass.
     */
    private class CloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(imm != null) {
                if (imm.isActive() && getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Returning RESULT_CANCELED with an empty intent tells the caller nothing was changed,
     * matching the header close button.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Copies the form into the shared model only after validate passes. The plate is stored with
     * spaces removed and the preferred flag as "S" or "N". The type is written both as an int and
     * as its decimal string for setCarMotorcycle.
     */
    private class SaveDetailsListener implements View.OnClickListener {

        public void onClick(View v) {
            if (!validate())
                return;

            _licensePlate =_txtLicense1.getText().toString().replace(" ","");
            updateVehicleRequestModel.setVehicleType(_vehicleType);
            updateVehicleRequestModel.setCarMotorcycle(String.valueOf(_vehicleType));
            updateVehicleRequestModel.setPlate(_licensePlate);
            updateVehicleRequestModel.setVehicleName(_txtName.getText().toString());
            updateVehicleRequestModel.setPreferred(_chkPreferred.isChecked() ? "S" : "N");
            updateVehicleRequestModel.setAutoDebit(_chkAutoDebit.isChecked());

            // call update vehicle details
            updateVehicleDetail(updateVehicleRequestModel);
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside or pressing
     * back. Only "yes" calls deleteVehicle; "no" just closes the dialog.
     */
    private class DeleteDetailsListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // confirm delete
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(VehicleDetailsActivity.this);
            alert.setTitle(VehicleDetailsActivity.this.getString(R.string.confirmation_title));
            alert.setMessage(R.string.delete_vehicle_alert);
            alert.setCancelable(false);
            alert.setPositiveButton(VehicleDetailsActivity.this.getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    deleteVehicle(updateVehicleRequestModel);
                }
            });
            alert.setNegativeButton(VehicleDetailsActivity.this.getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    /**
     * Removes every space, not only the outer ones, before checking the length. "AB 12 34" becomes
     * "AB1234" and passes. "   " becomes empty, shows the required-plate error and blocks the
     * save. As a side effect _licensePlate is updated even when validation fails.
     */
    private boolean validate() {
        // validate license plate
        _licensePlate =_txtLicense1.getText().toString().replace(" ","");
        if (_licensePlate.length() == 0) {
            MsgError(getString(R.string.vehicle_details_license_plate_required));
            return false;
        }
        return true;
    }

    /**
     * Closes the keyboard from any of the three text fields, then highlights the car tile and
     * resets the motorcycle, truck and bus tiles to the plain background and black text. The other
     * three select methods follow the same pattern for their own tile.
     */
    private void selectCar() {
        hideKeyboard(_txtLicense1);
        hideKeyboard(_txtLicense2);
        hideKeyboard(_txtName);

        _layCar.setBackgroundResource(R.drawable.add_vehicle_border);
        _layCar.setPressed(true);
        _txtCar.setTextColor(ContextCompat.getColor(this, R.color.signup_login));
        _vehicleType = AppConstants.VEHICLE_TYPE_CAR; // car

        _layMotorcycle.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layMotorcycle.setPressed(false);
        _layTruck.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layTruck.setPressed(false);
        _layBus.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layBus.setPressed(false);
        _txtMotorcycle.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        _txtTruck.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        _txtBus.setTextColor(ContextCompat.getColor(this, R.color.black_color));
    }

    private void selectMotorcycle() {
        hideKeyboard(_txtLicense1);
        hideKeyboard(_txtLicense2);
        hideKeyboard(_txtName);

        _layMotorcycle.setBackgroundResource(R.drawable.add_vehicle_border);
        _layMotorcycle.setPressed(true);
        _txtMotorcycle.setTextColor(ContextCompat.getColor(this, R.color.signup_login));

        // The same city id check as in initUI decides whether this tile means motorcycle or the
        // motorcycle freight type.
        if (ApplicationController.getSelectedCity() != null && ApplicationController.getSelectedCity().equals("9999999948"))
            _vehicleType = AppConstants.VEHICLE_TYPE_MOTOFREIGHT; //moto frete
        else
            _vehicleType = AppConstants.VEHICLE_TYPE_MOTORCYCLE;

        _layCar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layCar.setPressed(false);
        _layTruck.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layTruck.setPressed(false);
        _layBus.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layBus.setPressed(false);
        _txtCar.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        _txtTruck.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        _txtBus.setTextColor(ContextCompat.getColor(this, R.color.black_color));
    }

    private void selectTruck() {
        hideKeyboard(_txtLicense1);
        hideKeyboard(_txtLicense2);
        hideKeyboard(_txtName);

        _layTruck.setBackgroundResource(R.drawable.add_vehicle_border);
        _layTruck.setPressed(true);
        _txtTruck.setTextColor(ContextCompat.getColor(this, R.color.signup_login));

        // Under that city id the truck tile stores the load and unload type, otherwise the plain
        // truck type.
        if (ApplicationController.getSelectedCity() != null && ApplicationController.getSelectedCity().equals("9999999948"))
            _vehicleType = AppConstants.VEHICLE_TYPE_LOADUNLOAD; //caminhÃ£o frete
        else
            _vehicleType = AppConstants.VEHICLE_TYPE_TRUCK;

        _layCar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layCar.setPressed(false);
        _layMotorcycle.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layMotorcycle.setPressed(false);
        _layBus.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layBus.setPressed(false);
        _txtCar.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        _txtMotorcycle.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        _txtBus.setTextColor(ContextCompat.getColor(this, R.color.black_color));
    }

    private void selectBus() {
        hideKeyboard(_txtLicense1);
        hideKeyboard(_txtLicense2);
        hideKeyboard(_txtName);

        _layBus.setBackgroundResource(R.drawable.add_vehicle_border);
        _layBus.setPressed(true);
        _txtBus.setTextColor(ContextCompat.getColor(this, R.color.signup_login));
        _vehicleType = AppConstants.VEHICLE_TYPE_BUS;

        _layCar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layCar.setPressed(false);
        _layMotorcycle.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layMotorcycle.setPressed(false);
        _layTruck.setBackgroundColor(ContextCompat.getColor(this, R.color.color_add_vehicle_bg));
        _layTruck.setPressed(false);
        _txtCar.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        _txtMotorcycle.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        _txtTruck.setTextColor(ContextCompat.getColor(this, R.color.black_color));
    }

    /**
     * Without a network it shows a message and returns before the progress dialog opens. Otherwise
     * the dialog stays up until one of the two callbacks dismisses it.
     */
    private void deleteVehicle(AddVehicleRequestModel requestModel) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }
        showProgressDialog();
        getDataManager().deleteVehicle(requestModel, new ResultListenerNG<AddVehicleResponseModel>() {
            public void onSuccess(AddVehicleResponseModel response) {
                dismissProgressDialog();
                // The confirmation cannot be cancelled, so tapping OK is the only way this path
                // sets the result and finishes.
                final AlertDialog.Builder builder = new AlertDialog.Builder(VehicleDetailsActivity.this);
                builder.setMessage(R.string.vehicle_details_deleted);
                builder.setCancelable(false);
                builder.setTitle(R.string.info_title);
                builder.setPositiveButton(R.string.info_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // The size is read once before the loop. The break after the first
                            // removal keeps the loop from indexing past the shortened list, and
                            // only the first entry whose plate matches ignoring case is removed.
                            final int i_size = _controller.ListOfVehicles.size();
                            for (int i = 0; i < i_size; i++) {
                                if (_controller.ListOfVehicles.get(i).getPlate().equalsIgnoreCase(_licensePlate)) {
                                    _controller.ListOfVehicles.remove(i);
                                    break;
                                }
                            }
                        } catch (Throwable ignore) {

                        }
                        Intent intent = new Intent();
                        // RESULT_FIRST_USER is what both successful delete and update return, so
                        // the caller cannot tell them apart by result code alone.
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                    }
                });
                builder.create().show();
            }

            // Shows the server's message and leaves the screen open, so the user can retry without
            // losing the form.
            public void onError(ErrorModel response) {
                dismissProgressDialog();
                MsgError(response.getErrorMsg());
            }
        });
    }

    /**
     * Same flow as deleteVehicle: a network check, the progress dialog, then a non-cancellable
     * success dialog. Its OK button patches the cache and finishes with RESULT_FIRST_USER.
     */
    private void updateVehicleDetail(AddVehicleRequestModel requestModel) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }
        showProgressDialog();
        getDataManager().updateVehicleDetail(requestModel, new ResultListenerNG<AddVehicleResponseModel>() {
            public void onSuccess(AddVehicleResponseModel response) {
                dismissProgressDialog();
                final AlertDialog.Builder builder = new AlertDialog.Builder(VehicleDetailsActivity.this);
                builder.setMessage(R.string.vehicle_details_updated);
                builder.setCancelable(false);
                builder.setTitle(R.string.info_title);
                builder.setPositiveButton(R.string.info_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // Walks the cached list by plate. The matching entry takes the new
                            // name, type, preferred flag and auto debit flag. When this vehicle is
                            // marked preferred, every other entry is set to "N", so the cache
                            // keeps at most one preferred vehicle.
                            for (GetUserVehicleResponseModel m : _controller.ListOfVehicles) {
                                // The values are read again from the form rather than from the
                                // request model. They match it because the save listener copied
                                // them just before sending.
                                if (m.getPlate().equalsIgnoreCase(_licensePlate)) {
                                    m.setVehicleName(_txtName.getText().toString());
                                    m.setVehicleType(_vehicleType);
                                    m.setCarMotorcycle(String.valueOf(_vehicleType));
                                    m.setPreferred(_chkPreferred.isChecked() ? "S" : "N");
                                    m.setAutoDebit(_chkAutoDebit.isChecked());
                                } else {
                                    if (_chkPreferred.isChecked())
                                        m.setPreferred("N");
                                }
                            }
                        } catch (Throwable ignore) {

                        }
                        Intent intent = new Intent();
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                    }
                });
                builder.create().show();
            }

            // The progress dialog is closed before the error is shown, so the form stays usable
            // after a failed update.
            public void onError(ErrorModel response) {
                dismissProgressDialog();
                MsgError(response.getErrorMsg());
            }
        });
    }

    /**
     * Runs silently: with no network it returns without a message, and errors are ignored. The
     * make and model view is only changed when a result arrives.
     */
    private void queryMakeModel(String licensePlate) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        getDataManager().getMakeModel(licensePlate, new ResultListenerNG<VehicleMakeResponseModel>() {
            public void onSuccess(VehicleMakeResponseModel response) {
                final StringBuilder result = new StringBuilder();
                String make = response.getMake();
                String model = response.getModel();
                // When both are null nothing is shown. Otherwise the non-empty parts are joined by
                // one space. Make "X" with model "Y" gives "X Y", and make "X" with an empty model
                // gives "X". Two empty strings still make the view visible with empty text.
                if (make == null && model == null)
                    return;
                if (make != null && make.length() > 0){
                    result.append(make);
                }
                if (model != null && model.length() > 0){
                    if(result.length() > 0){
                        result.append(" ");
                    }
                    result.append(model);
                }
                // The view update is posted to the UI thread, so it works whichever thread
                // delivers the callback.
                runOnUiThread(() -> {
                    _txtMakeModel.setText(result.toString());
                    _txtMakeModel.setVisibility(View.VISIBLE);
                });
            }
            // A failed lookup leaves the make and model view in its layout state.
            public void onError(ErrorModel response) {

            }
        });
    }
}
