/*
 * Shows a screen for extending an active parking: the launching intent carries the current parking
 * and a list of tariffs, and the screen shows the parking's location, area, plate and vehicle
 * above a horizontal list of tariffs. Show starts it for a result, and onCreate finishes with
 * RESULT_CANCELED if either extra is missing; otherwise initUI builds the views. Tapping a tariff
 * stores it in _selectedTariff and enables the extend button. Confirming the dialog packs the
 * parking and tariff into a BookParkingSalvadorRequestModel, returned under extra "A" with result
 * code 1, while the back button returns RESULT_CANCELED.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.ExtendParkingTariffAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.ExtendParkingTariffListModel;
import com.mitato.Digipare.model.ExtendParkingTariffModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;

public class ExtendParkingActivity extends AbstractActivity {

    /**
     * Parking being extended, read from extra "P"; it is non-null whenever initUI runs because
     * onCreate finishes before initUI otherwise.
     */
    private ActiveParkingsModel _currentParking;
    /**
     * Tariff choices read from extra "T" and handed to the list adapter.
     */
    private ExtendParkingTariffListModel _tariffs;
    /**
     * Set only by SetTariffListener, so it stays null until the user taps a tariff; the extend
     * button stays disabled for that time.
     */
    private ExtendParkingTariffModel _selectedTariff = null;
    /**
     * Used only for the license plate text.
     */
    private Typeface _fontAllerta;

    /**
     * Kept as a field so SetTariffListener can enable it once a tariff is picked.
     */
    private Button _btExtend;

    /**
     * Starts the screen for a result under requestCode, passing both models as serializable extras
     * under "P" and "T", the same keys onCreate reads, so the keys must change together. The
     * caller gets result code 1 with extra "A" on confirmation, RESULT_CANCELED otherwise.
     */
    public static void Show(final Activity activity, final int requestCode, final ActiveParkingsModel parkingModel, final ExtendParkingTariffListModel tariffs) {
        final Intent it = new Intent(activity, ExtendParkingActivity.class);
        it.putExtra("P", parkingModel);
        it.putExtra("T", tariffs);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend_parking);

        // Loaded before initUI because initUI applies it to the plate text.
        this._fontAllerta = createTypeFace("Allerta-Regular.ttf");

        final Intent it = getIntent();
        this._currentParking = (ActiveParkingsModel) it.getSerializableExtra("P");
        // Returning here stops initUI from running with a null parking, which it dereferences
        // throughout.
        if (this._currentParking == null) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        // Same guard for the tariffs, which initUI passes straight to the adapter.
        this._tariffs = (ExtendParkingTariffListModel) it.getSerializableExtra("T");
        if (this._tariffs == null) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        this.initUI();
    }

    @Override
    public void initUI() {
        super.initUI();

        // header
        final TextView txtTitle = findViewById(R.id.txt_header_title);
        txtTitle.setTypeface(this._fontSFCompactDisplayBold);
        txtTitle.setText(getString(R.string.current_booking_detail_extend));
        final ImageButton btBack = findViewById(R.id.ibtn_back);
        btBack.setOnClickListener(new BackClickListener());

        // extend button
        this._btExtend = findViewById(R.id.extend_parking_btExtend);
        this._btExtend.setTypeface(this._fontSFCompactDisplayBold);
        // Starts with the disabled drawable and disabled state; SetTariffListener switches both
        // together, so keep them in step when changing either.
        this._btExtend.setBackgroundResource(R.drawable.disable_start_parking);
        this._btExtend.setEnabled(false);
        this._btExtend.setOnClickListener(new ExtendParkingListener());

        // location
        TextView txtCurrent = findViewById(R.id.extend_parking_lblLocation);
        txtCurrent.setTypeface(this._fontSFCompactDisplayMedium);
        txtCurrent = findViewById(R.id.extend_parking_txtLocation);
        txtCurrent.setTypeface(this._fontSFCompactDisplayMedium);
        txtCurrent.setText(this._currentParking.getCityName());

        // area
        final TextView txtLblStreet = findViewById(R.id.extend_parking_lblArea);
        txtLblStreet.setTypeface(this._fontSFCompactDisplayMedium);
        final TextView txtStreet = findViewById(R.id.extend_parking_txtArea);
        txtStreet.setTypeface(this._fontSFCompactDisplayMedium);
        // The area label and value are hidden together when the area name is null or empty, so no
        // empty row is shown.
        if (this._currentParking.getAreaName() == null || this._currentParking.getAreaName().length() <= 0) {
            txtLblStreet.setVisibility(View.GONE);
            txtStreet.setVisibility(View.GONE);
        } else {
            txtLblStreet.setVisibility(View.VISIBLE);
            txtStreet.setVisibility(View.VISIBLE);
            // For rule number 5 combined with a motorcycle the fixed text replaces the area name;
            // every other case shows the area name.
            if (this._currentParking.getRuleNumber() == 5 && this._currentParking.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE)
                txtStreet.setText("MOTO FRETE C/D");
            else
                txtStreet.setText(this._currentParking.getAreaName() != null ? this._currentParking.getAreaName() : "");
        }

        // spot number
        final TextView txtLblSpotNumber = findViewById(R.id.extend_parking_lblSpotNumber);
        txtLblSpotNumber.setTypeface(this._fontSFCompactDisplayMedium);
        final TextView txtSpotNumber = findViewById(R.id.extend_parking_txtSpotNumber);
        txtSpotNumber.setTypeface(this._fontSFCompactDisplayMedium);
        // Spot number views are always hidden on this screen.
        txtLblSpotNumber.setVisibility(View.GONE);
        txtSpotNumber.setVisibility(View.GONE);

        // license plate
        final TextView txtLicensePlate = findViewById(R.id.extend_parking_txtLicensePlate);
        txtLicensePlate.setTypeface(this._fontAllerta);
        txtLicensePlate.setText(ApplicationController.formatLicensePlate(this._currentParking.getVehicleLicensePlate()));

        // vehicle name
        TextView txtVehicleName = findViewById(R.id.extend_parking_txtName);
        txtVehicleName.setTypeface(this._fontSFCompactDisplayMedium);
        // With a null vehicle name the view keeps whatever text the layout gives it.
        if (this._currentParking.getVehicleName() != null)
            txtVehicleName.setText(this._currentParking.getVehicleName());

        final ImageView imgVehicle = findViewById(R.id.extend_parking_imgVehicle);
        // Motofreight reuses the motorcycle image and load/unload reuses the truck image; any
        // other type leaves the layout's image unchanged.
        switch (this._currentParking.getVehicleType()) {
            case AppConstants.VEHICLE_TYPE_CAR:
                imgVehicle.setImageResource(R.drawable.car);
                break;
            case AppConstants.VEHICLE_TYPE_MOTORCYCLE:
                imgVehicle.setImageResource(R.drawable.motorcycle);
                break;
            case AppConstants.VEHICLE_TYPE_TRUCK:
                imgVehicle.setImageResource(R.drawable.truck);
                break;
            case AppConstants.VEHICLE_TYPE_BUS:
                imgVehicle.setImageResource(R.drawable.bus);
                break;
            case AppConstants.VEHICLE_TYPE_MOTOFREIGHT:
                imgVehicle.setImageResource(R.drawable.motorcycle);
                break;
            case AppConstants.VEHICLE_TYPE_LOADUNLOAD:
                imgVehicle.setImageResource(R.drawable.truck);
                break;
        }

        // tariffs
        ExtendParkingTariffAdapter adapter = new ExtendParkingTariffAdapter(this, this._currentParking.getRuleNumber(), this._tariffs.getTariffs(), new SetTariffListener());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView lstTariffs = findViewById(R.id.extend_parking_lstTariff);
        lstTariffs.setLayoutManager(layoutManager);
        lstTariffs.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hides the keyboard, then returns an empty intent with RESULT_CANCELED so the caller
            // knows nothing was booked.
            hideKeyboard(v);
            final Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    private class SetTariffListener implements ExtendParkingTariffAdapter.SetTariffDelegate {
        @Override
        public void onClickItem(final ExtendParkingTariffModel tariff, final int position) {
            // Each tap replaces the previous choice; the button is enabled on the first tap and
            // stays enabled afterwards.
            _selectedTariff = tariff;
            _btExtend.setBackgroundResource(R.drawable.enable_start_parking);
            _btExtend.setEnabled(true);
        }
    }

    private class ExtendParkingListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Fallback for a click arriving while no tariff is chosen: shows a prompt instead of
            // opening the dialog.
            if (_selectedTariff == null) {
                MsgInfo(getString(R.string.home_select_tariff));
                return;
            }
            // Non-cancelable, so the user must answer yes or no; only yes produces a result.
            new AlertDialog.Builder(ExtendParkingActivity.this)
                    .setTitle(getString(R.string.confirmation_title))
                    .setMessage(R.string.current_booking_detail_extend_confirm)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirmation_yes), (dialog, which) -> {
                        dialog.cancel();
                        // The request mixes parking data (city, area, plate, vehicle name) with
                        // the chosen tariff (street, tariff id, time, amount); device uid and IMEI
                        // are both filled from the same Util.GetIMEI call.
                        final BookParkingSalvadorRequestModel bookParking = new BookParkingSalvadorRequestModel();
                        bookParking.setDeviceUid(Util.GetIMEI(ExtendParkingActivity.this));
                        bookParking.setIMEI(Util.GetIMEI(ExtendParkingActivity.this));
                        bookParking.setCityId(_currentParking.getCityID());
                        bookParking.setLicensePlate(_currentParking.getVehicleLicensePlate());
                        bookParking.setVehicleName(_currentParking.getVehicleName());
                        bookParking.setTransactionId("");
                        bookParking.setAreaId(_currentParking.getAreaID());
                        bookParking.setStreetId(_selectedTariff.getStreetID());
                        bookParking.setTariffId(_selectedTariff.getID());
                        bookParking.setTime(_selectedTariff.getTime());
                        bookParking.setValue(_selectedTariff.getAmount());
                        bookParking.setBookingType("P");

                        final Intent returnIntent = new Intent();
                        returnIntent.putExtra("A", bookParking);
                        // Result code 1 equals Activity.RESULT_FIRST_USER, which differs from
                        // RESULT_OK (-1) and RESULT_CANCELED (0), so the caller must check for 1
                        // to read the "A" extra.
                        setResult(1, returnIntent);
                        finish();
                    })
                    .setNegativeButton(getString(R.string.confirmation_no), (dialog, which) -> dialog.cancel())
                    .show();
            // Runs right after show() returns, so the vibration happens when the dialog appears,
            // not after the user answers.
            Util.VibrateShort(ExtendParkingActivity.this);
        }
    }
}
