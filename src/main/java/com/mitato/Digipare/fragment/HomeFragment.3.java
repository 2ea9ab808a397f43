package com.mitato.Digipare.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.mitato.Digipare.AddRotativoBHActivity;
import com.mitato.Digipare.AddSaldoActivity;
import com.mitato.Digipare.CurrentActiveBookingActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.RequestPermissionActivity;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.CurrentBookingAdapter;
import com.mitato.Digipare.adapter.SelectTimeAdapter;
import com.mitato.Digipare.adapter.TariffAdapter;
import com.mitato.Digipare.adapter.TariffSPAdapter;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.SelectTimeForParkingModel;
import com.mitato.Digipare.model.UserMessageModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;
import java.util.ArrayList;
import java.util.Iterator;

public class HomeFragment extends AbstractFragment implements LocationListener {

    private LandingActivity _landingActivity;

    private RecyclerView _lstActiveParking;
    private TextView _lblActiveParking;
    private TextView _txtActiveParking;
    private CurrentBookingAdapter _currentBookingAdapter;

    private RecyclerView _lstVehicle;
    private TextView _lblSelectVehicle;
    private VehicleAdapter _vehicleAdapter;
    private ArrayList<GetUserVehicleResponseModel> _dsVehicle;
    private GetUserVehicleResponseModel _vehicleSelected;

    private GetCityResponseModel _selectedCity;
    private CityAreaModel _selectedArea;
    private DurationWithChargeModel _tariffSelected;

    private BookParkingRequestModel bookParkingRequestModel;
    private SelectTimeAdapter _selectTimeAdapter;
    private TariffAdapter _tariffAdapter;
    private TariffSPAdapter _tariffSPAdapter;
    private ArrayList<DurationWithChargeModel> durationWithChargeModels;

    private ArrayList<SelectTimeForParkingModel> selectTimeForParkingModels;


    private ApplicationController _controller;


    ///////////////////////////////////////////////////////////////////////////////////
    // region Active Parking Methods


    public void updateActiveParkings(){
        if ((_controller.ListOfActiveParkings != null) && (_controller.ListOfActiveParkings.size() != 0)){
            _lstActiveParking.setVisibility(View.VISIBLE);
            _lblActiveParking.setVisibility(View.VISIBLE);
            _txtActiveParking.setVisibility(View.VISIBLE);
            _txtActiveParking.setText(String.format("(%d)", _controller.ListOfActiveParkings.size()));
        }
        else{
            _lstActiveParking.setVisibility(View.GONE);
            _lblActiveParking.setVisibility(View.GONE);
            _txtActiveParking.setVisibility(View.GONE);
        }


        // The adapter is rebuilt on every call around the controller's own list, so rows always
        // reflect ListOfActiveParkings, including a null or empty list while the views are hidden.
        _currentBookingAdapter = new CurrentBookingAdapter(_landingActivity, _controller.ListOfActiveParkings, new BookingDetailListener());
        _lstActiveParking.setAdapter(_currentBookingAdapter);
        _currentBookingAdapter.notifyDataSetChanged();
    }

    /**
     * Both callbacks recheck null and bounds because the position comes from the adapter and may
     * no longer match the list.
     */
    private class BookingDetailListener implements CurrentBookingAdapter.BookingDetailDelegate {

        @Override
        public void onClickItem(int position) {
            if (_controller.ListOfActiveParkings == null)
                return;

            if ((position < 0) || (position >= _controller.ListOfActiveParkings.size()))
                return;

            Intent intent = new Intent(_landingActivity, CurrentActiveBookingActivity.class);
            intent.putExtra("active_booking_model", _controller.ListOfActiveParkings.get(position));
            _landingActivity.startActivityForResult(intent, 11);
        }

        @Override
        public void onClose(int position) {

            if (_controller.ListOfActiveParkings == null)
                return;

            if ((position < 0) || (position >= _controller.ListOfActiveParkings.size()))
                return;

            // This removes the entry from the controller's shared list, not a copy, so the booking
            // disappears for every reader of ListOfActiveParkings. The list is then redrawn and
            // the count label updated.
            _controller.ListOfActiveParkings.remove(position);
            updateActiveParkings();
        }
    }

    // endregion
    ///////////////////////////////////////////////////////////////////////////////////


    ///////////////////////////////////////////////////////////////////////////////////
    // region Vehicle Methods

    public void vehicleSelected(GetUserVehicleResponseModel vehicleSelected) {
        // GPS lookup starts before any guard, so it runs even when the method returns early or
        // throws.
        findGPSCoordinates();
        try {
            if (_controller.ListOfVehicles == null || _dsVehicle == null)
                return;

            // A null vehicle or one without a plate clears the current selection instead of
            // selecting.
            if (vehicleSelected == null || vehicleSelected.getPlate() == null) {
                clearVehicle();
                return;
            }

            if (_controller.ListOfVehicles.size() > 0) {
                _lblSelectVehicle.setText(getString(R.string.home_select_vehicle_list));
            } else {
                _lblSelectVehicle.setText(getString(R.string.home_add_vehicle));
            }

            // Vehicles are matched by plate, ignoring case; a known plate is not added again.
            boolean found = false;
            Iterator<GetUserVehicleResponseModel> iterator = _dsVehicle.iterator();
            while (iterator.hasNext()) {
                GetUserVehicleResponseModel vehicle = iterator.next();
                if (vehicle.getPlate() != null && vehicle.getPlate().equalsIgnoreCase(vehicleSelected.getPlate())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // Put the vehicle at the head of the list, keeping at most five regular entries
                _dsVehicle.add(0, vehicleSelected);
                // Only view type 0 entries count toward the limit. With five regular vehicles,
                // adding a sixth at the head removes the last regular entry from the tail, leaving
                // five.
                int count = 0;
                for (GetUserVehicleResponseModel vehicle : _dsVehicle) {
                    if (vehicle.getViewType() == 0) {
                        count++;
                    }
                }
                if (count > 5) {
                    for (int index = _dsVehicle.size() - 1; index >= 0; index--) {
                        if (_dsVehicle.get(index).getViewType() == 0) {
                            _dsVehicle.remove(index);
                            break;
                        }
                    }
                }
                _vehicleAdapter.notifyDataSetChanged();
            }

            // This runs 500 ms later on the main thread, after the adapter refresh above. If the
            // offset is 0 or its row is not laid out yet, left stays 0.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int offset = _vehicleAdapter.getOffset(vehicleSelected.getPlate());
                    int left = 0;
                    if (offset > 0) {
                        VehicleAdapter.ViewHolderVehicle holder =
                                (VehicleAdapter.ViewHolderVehicle) _lstVehicle.findViewHolderForAdapterPosition(offset);
                        if (holder != null && holder.itemView != null) {
                            left = holder.itemView.getLeft();
                        }
                    }
                    _lstVehicle.scrollToPosition(left);
                }
            }, 500L);

            // Without a city the selection is cleared, but a newly added vehicle stays in the
            // list.
            if (_selectedCity == null) {
                clearVehicle();
                return;
            }

            _vehicleSelected = vehicleSelected;
            _vehicleAdapter.setSelected(vehicleSelected);
            updateUIOnVehicleSelect();
            bookParkingRequestModel.setLicensePlate(vehicleSelected.getPlate());
        } catch (Throwable e) {
        }
    }

    // endregion
    ///////////////////////////////////////////////////////////////////////////////////


    ///////////////////////////////////////////////////////////////////////////////////
    // region Start Parking Methods

    private boolean validate(){

        // Checks run in order: city, vehicle, tariff, then balance. The first failure shows its
        // message and returns false.
        if (_selectedCity == null || _selectedCity.getCityId().length() == 0){
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_city_not_selected));
            return false;
        }

        if (_vehicleAdapter == null || _vehicleAdapter.getSelected() == null){
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_vehicle_not_selected));
            return false;
        }

        // Rule 3 needs a tariff and the SP adapter. A start time is required only when time
        // options exist and their adapter is set.
        if(_selectedCity.getParkingRuleType() == 3){

            if (_tariffSelected == null || _tariffSPAdapter == null){
                _landingActivity.MsgError(_landingActivity.getString(R.string.home_tariff_not_selected));
                return false;
            }

            if(selectTimeForParkingModels.size() > 0){
                if( _selectTimeAdapter != null && !_selectTimeAdapter.isSelected()){
                    _landingActivity.MsgError(_landingActivity.getString(R.string.home_start_time_not_selected));
                    return false;
                }
            }


        }
        else if(_selectedCity.getParkingRuleType() == 5){
            if(_tariffSelected == null){
                _tariffAdapter.setFirstSelected();
                _tariffSelected = durationWithChargeModels.get(0);
                bookParkingRequestModel.setAreaId(_tariffSelected.getAreaID());
                bookParkingRequestModel.setTariffId(_tariffSelected.getID());
            }
        }
        else if(_selectedCity.getParkingRuleType() != 7){
            if (_tariffSelected == null || _tariffAdapter == null || _tariffAdapter.getSelected() == null){
                _landingActivity.MsgError(_landingActivity.getString(R.string.home_tariff_not_selected));
                return false;
            }
        }

        if(_selectedCity.getParkingRuleType() == 3
                || _selectedCity.getParkingRuleType() == 6
                || _selectedCity.getParkingRuleType() == 7){

            // No balance check for these rules

        }
        else if(_selectedCity.getParkingRuleType() == 5){
            // Rule 5 charges area 1 against rd and area 2 against rdBonus. Any other area needs
            // nothing and always passes. The account balance and the vehicle's own balance are
            // added together. For example, account rd 10 plus vehicle rd 5 covers a tariff of 12
            // cads in area 1.
            int cashNeeded = 0;
            int rdNeeded = 0;
            if(_selectedArea.getId() == 1){
                cashNeeded = _tariffSelected.getCads();
            }
            else if(_selectedArea.getId() == 2){
                rdNeeded = _tariffSelected.getCads();
            }

            int rdAvailable = _controller.AccountBalance.rd;
            int rdBonusAvailable = _controller.AccountBalance.rdBonus;

            rdAvailable += _vehicleSelected.getRDBalance();
            rdBonusAvailable += _vehicleSelected.getRDBonus();


            if ((cashNeeded > rdAvailable) || (rdNeeded > rdBonusAvailable)){
                // Only profile "0" is offered a top-up. Any other profile gets the corporate
                // message and cannot top up from here.
                if(!ApplicationController.getProfileID().equalsIgnoreCase("0")){
                    _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
                    return false;
                }

                // The dialog cannot be dismissed without a choice. Either way validation has
                // already failed, so parking does not start after a top-up until the user tries
                // again.
                new AlertDialog.Builder(_landingActivity)
                        .setTitle(getString(R.string.confirmation_title))
                        .setMessage(getString(R.string.home_no_balance))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent(_landingActivity, AddRotativoBHActivity.class);
                                _landingActivity.startActivity(intent);
                                _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            }
                        })
                        .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
                Util.VibrateShort(_landingActivity);
                return false;
            }
        }
        else{
            // City bonus is added to cash. If reading the bonus throws, only cash counts. For
            // example, 4.50 cash plus 1.00 bonus gives 5.50, which fails against a 6.00 charge.
            double userBalance = _controller.AccountBalance.cash;
            try{
                userBalance += _selectedCity.getBonusValue();
            } catch (Throwable e){
                //do nothing...
            }

            if (userBalance < _tariffSelected.getCharges()){
                if(!ApplicationController.getProfileID().equalsIgnoreCase("0")){
                    _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
                    return false;
                }

                new AlertDialog.Builder(_landingActivity)
                        .setTitle(getString(R.string.confirmation_title))
                        .setMessage(getString(R.string.home_no_balance))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent(_landingActivity, AddSaldoActivity.class);
                                _landingActivity.startActivity(intent);
                                _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            }
                        })
                        .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
                Util.VibrateShort(_landingActivity);
                return false;
            }
        }
        return true;
    }

    /**
     * Gates run in order: IMEI permission (request code 10), validation, network, then the
     * optional city message. Each failing gate returns without calling continueParking.
     */
    public void StartParking() {

        if (! AppPermission.getInstance().getIMEIGranted(_landingActivity)){
            RequestPermissionActivity.Show(_landingActivity, 10, AppPermission.PERMISSION_IMEI,
                    R.string.request_permission_imei_title, R.drawable.permission_imei, R.string.request_permission_imei_text, true);
            return;
        }

        if (!validate())
            return;


        // The network is checked after validation, so validation messages and top-up dialogs still
        // appear offline.
        if (!NetworkUtils.isNetworkAvailable(_landingActivity)) {
            _landingActivity.MsgInfo(getString(R.string.no_internet));
            return;
        }

        // A null message or a failed fetch still continues. A message only delays the start until
        // the user presses OK, the only button on the non-cancelable dialog.
        if (_selectedCity.getMessageActivation()) {
            _landingActivity.getDataManager().getMessageUserActivation(_selectedCity.getCityId(), new ResultListenerNG<UserMessageModel>() {
                @Override
                public void onSuccess(UserMessageModel model) {
                    if (model == null) {
                        continueParking();
                        return;
                    }

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
                    builder.setMessage(model.getMessage());
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.exclamation);
                    builder.setTitle(R.string.info_title);

                    builder.setPositiveButton(getString(R.string.info_ok), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        continueParking();
                    });

                    // Create the alert dialog using the alert dialog builder
                    android.app.AlertDialog dialog = builder.create();

                    // finally, show the alert dialog
                    dialog.show();
                    Util.VibrateShort(_landingActivity);
                }

                @Override
                public void onError(ErrorModel errorModel) {
                    continueParking();
                }
            });
        }
        else {
            continueParking();
        }
    }



    // endregion
    ///////////////////////////////////////////////////////////////////////////////////

}
