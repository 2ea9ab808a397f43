package com.mitato.Digipare.fragment;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.ParkingSuccessActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.AreaAdapter;
import com.mitato.Digipare.adapter.SelectTimeAdapter;
import com.mitato.Digipare.adapter.TariffAdapter;
import com.mitato.Digipare.adapter.TariffSPAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.BookParkingSaoPauloReqModel;
import com.mitato.Digipare.model.BookParkingSaopauloRespModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.CityParkingChargeModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetSelectedCityInfo;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.HomeUIParameterModel;
import com.mitato.Digipare.model.PreBookingFortalezaRequestModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for picking a vehicle, an area and a tariff, then starting or extending parking. Much of
 * its behavior branches on the selected city's parking rule type; the parking coordinates it sends
 * come from the _parkingLatitude/_parkingLongitude fields.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {

    private ApplicationController _controller;
    private LandingActivity _landingActivity;
    private ScrollView _scl;

    private BookParkingRequestModel bookParkingRequestModel;
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;
    private PreBookingFortalezaRequestModel preBookingFortalezaRequestModel;

    /**
     * Keys are vehicle types. An empty map lets any vehicle type reach the tariff step (see the
     * check in updateUIOnVehicleSelect).
     */
    private HashMap<Integer, Integer> vehicleTypeList;
    /**
     * The same list instance is handed to TariffAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<DurationWithChargeModel> durationWithChargeModels;
    private ArrayList<DurationWithChargeModel> durationSPChargeModels;

    // Control variables
    private HomeUIParameterModel homeUIParameterModel;
    private GetSelectedCityInfo _selectedCityData;
    private GetCityResponseModel _selectedCity;
    private GetUserVehicleResponseModel _vehicleSelected;
    private CityAreaModel _selectedArea;
    private String _bookingTypeSelected;
    private DurationWithChargeModel _tariffSelected;

    /**
     * Plate of the last vehicle that reached the tariff step; the São Paulo success screen reads
     * it after the selection is reset.
     */
    private String vehiclePLate;
    /**
     * Source for the SP tariff list, filtered by the selected vehicle type when that list is
     * built.
     */
    private ArrayList<CityParkingChargeModel> cityparkingForVehicle;

    // Parking location
    private double _parkingLatitude;
    private double _parkingLongitude;

    // UI Controls
    private RelativeLayout _layInfo;
    private TextView _txtInfo;
    private RelativeLayout _laySelectArea;
    private RecyclerView _lstArea;

    private RecyclerView _lstTariff;
    private TextView _lblSelectTariff;
    private RelativeLayout _laySpotNumber;
    private EditText _txtSpotNumber;

    private RelativeLayout _layStartTimeSP;
    private RecyclerView _lstTariffSP;

    private ExpandableTextView _txtAreaDesc;
    private Button _btAreaReadMore;
    private Button _btStartParking;

    // Adapters
    private AreaAdapter _selectAreaAdapter;
    private TariffAdapter _tariffAdapter;
    private TariffSPAdapter _tariffSPAdapter;
    private SelectTimeAdapter _selectTimeAdapter;


    /**
     * Rebuilds the area, tariff and button state for the current vehicle. It needs both the city
     * and its data; otherwise it clears the vehicle and shows an error.
     */
    private void updateUIOnVehicleSelect() {

        if (_selectedCity == null || _selectedCityData == null) {
            clearVehicle();
            _landingActivity.MsgError(getString(R.string.home_city_not_selected));
            return;
        }

        // Reset UI status
        _layInfo.setVisibility(View.GONE);
        _laySpotNumber.setVisibility(View.GONE);
        if (_selectedCity.getParkingRuleType() == 10) {
            // Rule type 10: enable start parking button and make it read a barcode
            _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
            _btStartParking.setEnabled(true);
            _btStartParking.setText(_landingActivity.getString(R.string.home_read_barcode));
        } else {
            _btStartParking.setEnabled(false);
            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
        }

        // Drop adapters and the chosen tariff so a tariff left over from the previous vehicle
        // cannot be submitted.
        _tariffAdapter = null;
        _tariffSelected = null;
        _tariffSPAdapter = null;
        _selectTimeAdapter = null;
        // Show area list
        if (homeUIParameterModel.isShowAreaList() && _vehicleSelected != null) {
            _txtInfo.setText(getString(R.string.home_select_area));
            _laySelectArea.setVisibility(View.VISIBLE);
            _txtAreaDesc.setVisibility(View.GONE);
            _btAreaReadMore.setVisibility(View.GONE);

            // For this city, hide areas that do not belong to the selected vehicle type
            ArrayList<CityAreaModel> areaList;
            // Only this city id gets its area list narrowed to the selected vehicle's type; other
            // cities show every area.
            if (_selectedCity != null && _selectedCity.getCityId().equals("9999999948")) {
                areaList = new ArrayList<CityAreaModel>();
                for (CityAreaModel item : _selectedCityData.getCityAreaModelArrayList()) {
                    if (item.getVehicleType() == _vehicleSelected.getVehicleType()) {
                        areaList.add(item);
                    }
                }
            } else {
                areaList = _selectedCityData.getCityAreaModelArrayList();
            }

            _selectAreaAdapter = new AreaAdapter(_landingActivity, _selectedCity.getParkingRuleType(), _vehicleSelected, areaList, new SetAreaListener());
            _selectAreaAdapter.setSelected(null);
            _lstArea.setAdapter(_selectAreaAdapter);
            // The area must be picked again after every vehicle change.
            _selectedArea = null;
        } else {
            _laySelectArea.setVisibility(View.GONE);
        }
        // This runs for every rule type and overrides the disabled state set above. Rule types 4
        // and 10 adjust it again just below.
        _btStartParking.setText(_landingActivity.getString(R.string.home_start_parking));
        _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
        _btStartParking.setEnabled(true);
        if(_selectedCity.getParkingRuleType() == 4){
            if(_controller.isActiveParkingForVehicle(_selectedCity.getCityId(), 0, _vehicleSelected.getPlate())) {
                _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                _btStartParking.setEnabled(false);
            }
        }
        else if(_selectedCity.getParkingRuleType() == 10){
            // Rule type 10: show read barcode
            _btStartParking.setText(_landingActivity.getString(R.string.home_read_barcode));
        }

        // If area list is not shown, select tariff
        if ((!homeUIParameterModel.isShowAreaList())) {
            // A null vehicle passes this check only when vehicleTypeList is empty. A vehicle whose
            // type is not listed skips the tariff step and hides its controls.
            if (vehicleTypeList.size() == 0 || (_vehicleSelected != null && vehicleTypeList.containsKey(_vehicleSelected.getVehicleType()))) {

                //Load vehicle details for bookingParkingRequestModel object
                vehiclePLate = _vehicleSelected.getPlate();
                if(_selectedCity.getParkingRuleType()  == 1){
                    bookParkingRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                }
                else if (_selectedCity.getParkingRuleType() == 2){
                    bookParkingRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                }
                else if(_selectedCity.getParkingRuleType() == 3){
                    _layStartTimeSP.setVisibility(View.GONE);
                    preBookingSaoPauloRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    preBookingSaoPauloRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                    preBookingSaoPauloRequestModel.setVehicleType(_vehicleSelected.getVehicleType());
                }
                else if(_selectedCity.getParkingRuleType()  == 4){
                    // Rule type 4 hides the tariff controls here. The display flags checked
                    // further down can show them again.
                    _txtSpotNumber.setText("");
                    _laySpotNumber.setVisibility(View.GONE);
                    _lblSelectTariff.setVisibility(View.GONE);
                    _lstTariffSP.setVisibility(View.GONE);
                    _lstTariff.setVisibility(View.GONE);
                    _layStartTimeSP.setVisibility(View.GONE);
                    bookParkingRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                }
                else if(_selectedCity.getParkingRuleType()  == 5){
                    bookParkingRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                }
                else if(_selectedCity.getParkingRuleType() == 6){
                    preBookingFortalezaRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    preBookingFortalezaRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                    preBookingFortalezaRequestModel.setVehicleType(_vehicleSelected.getVehicleType());
                }

                if (_selectedCity != null && _selectedCity.isSpotNumber()) {
                    _txtSpotNumber.setText("");
                    _laySpotNumber.setVisibility(View.GONE);
                }

                // The list is emptied first, so switching vehicles never appends to the previous
                // vehicle's tariffs.
                durationWithChargeModels.clear();

                // Rule type 4 uses only the first charge entry, whatever its vehicle type, so it
                // needs at least one entry; get(0) throws on an empty list.
                if (_selectedCity.getParkingRuleType() != 4) {
                    for (CityParkingChargeModel item : _selectedCityData.getCityParkingChargeModelArrayList()) {
                        if (_vehicleSelected.getVehicleType() == item.getVehicleType()) {
                            DurationWithChargeModel tmpItem = new DurationWithChargeModel();
                            tmpItem.setDuration(item.getDuration());
                            tmpItem.setCharges(item.getValue());
                            tmpItem.setID(item.getId());
                            tmpItem.setName(item.getName());
                            tmpItem.setAreaID(item.getAreaID());
                            tmpItem.setSpotNumber(item.getSpotNumber());
                            durationWithChargeModels.add(tmpItem);
                        }
                    }
                } else {
                    CityParkingChargeModel item = _selectedCityData.getCityParkingChargeModelArrayList().get(0);
                    DurationWithChargeModel tmpItem = new DurationWithChargeModel();
                    tmpItem.setDuration(item.getDuration());
                    tmpItem.setCharges(item.getValue());
                    tmpItem.setID(item.getId());
                    tmpItem.setName(item.getName());
                    tmpItem.setAreaID(item.getAreaID());
                    tmpItem.setSpotNumber(item.getSpotNumber());
                    durationWithChargeModels.add(tmpItem);
                }
                _tariffAdapter = new TariffAdapter(_landingActivity, _selectedCity.getParkingRuleType(), durationWithChargeModels, new SetTariffListener());

                // With a single tariff there is nothing to tap, so it is preselected to keep
                // _tariffSelected non-null for booking.
                if (_selectedCity.getParkingRuleType() == 4) {
                    _tariffAdapter.setFirstSelected();
                    _tariffSelected = _tariffAdapter.getSelected();
                }

                // The tariff label is shown only when at least one tariff exists.
                if (homeUIParameterModel.isShowDuration()) {
                    if (durationWithChargeModels == null) {
                        _lblSelectTariff.setVisibility(View.GONE);
                    }else if(durationWithChargeModels.size() == 0){
                        _lblSelectTariff.setVisibility(View.GONE);
                    }else {
                        _lblSelectTariff.setVisibility(View.VISIBLE);
                    }
                    _lstTariff.setAdapter(_tariffAdapter);
                    _tariffAdapter.notifyDataSetChanged();
                    _lstTariff.setVisibility(View.VISIBLE);
                } else {
                    _lstTariff.setVisibility(View.GONE);
                }

                // This SP list also carries cads and vehicle type per entry. If both lists are
                // shown, this block runs last and so decides the tariff label's visibility.
                if (homeUIParameterModel.isShowDurationWithCads()) {

                    durationSPChargeModels.clear();
                    for (CityParkingChargeModel item : cityparkingForVehicle) {
                        if (_vehicleSelected.getVehicleType() == item.getVehicleType()) {
                            DurationWithChargeModel tmpItem = new DurationWithChargeModel();
                            tmpItem.setName(item.getName());
                            tmpItem.setCharges(item.getValue());
                            tmpItem.setID(item.getId());
                            tmpItem.setAreaID(item.getAreaID());
                            tmpItem.setVehicleType(item.getVehicleType());
                            tmpItem.setDuration(item.getDuration());
                            tmpItem.setCads(item.getCads());
                            tmpItem.setSpotNumber(item.getSpotNumber());
                            durationSPChargeModels.add(tmpItem);
                        }
                    }

                    if (durationSPChargeModels == null) {
                        _lblSelectTariff.setVisibility(View.GONE);
                    }else if(durationSPChargeModels.size() == 0 ){
                        _lblSelectTariff.setVisibility(View.GONE);
                    }else {
                        _lblSelectTariff.setVisibility(View.VISIBLE);
                    }
                    _tariffSPAdapter = new TariffSPAdapter(_landingActivity, durationSPChargeModels, new SetTariffSPListener());
                    _lstTariffSP.setAdapter(_tariffSPAdapter);
                    _tariffSPAdapter.notifyDataSetChanged();
                    _lstTariffSP.setVisibility(View.VISIBLE);
                } else {
                    _lstTariffSP.setVisibility(View.GONE);
                }

            } else {
                _lblSelectTariff.setVisibility(View.GONE);
                _laySpotNumber.setVisibility(View.GONE);
                _lstTariff.setVisibility(View.GONE);
                _layStartTimeSP.setVisibility(View.GONE);
                _lstTariffSP.setVisibility(View.GONE);
            }
        }

        // Rule type 7 always ends with the button enabled, whatever the steps above decided.
        if(_selectedCity.getParkingRuleType()  == 7){
            _btStartParking.setEnabled(true);
        }

        // The spot field is hidden and cleared earlier in this method. This final step shows it
        // again, empty, for cities that use spot numbers.
        if (_selectedCity != null && _selectedCity.isSpotNumber()) {
            _txtSpotNumber.setText("");
            _laySpotNumber.setVisibility(View.VISIBLE);
        }
        showInfo();

        // Make sure ScrollView is scrolled down brings the new content of input controls into view
        // otherwise bottom info box or tariff list box maybe odd to view.
        _scl.post(new Runnable() {
            @Override
            public void run() {
                _scl.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Restores the form for an existing parking so it can be extended. Plates are matched ignoring
     * case, and only the first matching vehicle is used.
     */
    public void setParkingParams(ActiveParkingsModel model) {

        for (final GetUserVehicleResponseModel itemVehicle : _controller.ListOfVehicles) {
            if (itemVehicle.getPlate().equalsIgnoreCase(model.getVehicleLicensePlate())) {
                // Only these rule types have an area to restore. Matching is by area id, and
                // _selectAreaAdapter must already exist.
                if (_selectedCity.getParkingRuleType() == 2 || _selectedCity.getParkingRuleType() == 3 || _selectedCity.getParkingRuleType() == 5 || _selectedCity.getParkingRuleType() == 6) {
                    for (int i = 0; i < _selectedCityData.getCityAreaModelArrayList().size(); i++) {
                        CityAreaModel item = _selectedCityData.getCityAreaModelArrayList().get(i);
                        if (item.getId() == model.getAreaID()) {
                            _selectedArea = item;
                            _selectAreaAdapter.setSelected(item);
                            break;
                        }
                    }
                }

                // The vehicle selection runs 500 ms later on this thread's looper. The area
                // restored above is set before then.
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vehicleSelected(itemVehicle);
                        _landingActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The extend label is set after vehicleSelected runs, so a text
                                // reset made there is replaced by it.
                                _btStartParking.setText(_landingActivity.getString(R.string.home_extend_parking));
                                _scl.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        _scl.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        });
                    }
                }, 500);
                break;
            }
        }
    }




    private class SetAreaListener implements AreaAdapter.SetAreaDelegate {
        @Override
        public void onClickItem(CityAreaModel item, int num) {
            areaSelected(item);
        }
    }



    /**
     * Books a São Paulo parking with the current coordinates, rounded to 6 decimals. On success it
     * records the parking, resets the selection and opens the success screen.
     */
    private void activateParkingSaoPaulo(BookParkingSaoPauloReqModel activateParkingSaored) {

        activateParkingSaored.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
        activateParkingSaored.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

        // Both callbacks dismiss this dialog, except a success that arrives after the fragment has
        // been detached.
        _landingActivity.showProgressDialog();
        _landingActivity.getDataManager().bookParkingSaopaulo(activateParkingSaored,
                new ResultListenerNG<BookParkingSaopauloRespModel>() {
                    @Override
                    public void onSuccess(final BookParkingSaopauloRespModel response) {
                        // Callbacks can arrive after the fragment is detached; fragment calls such
                        // as startActivity would fail then.
                        if (isAdded()) {
                            try {
                                _landingActivity.dismissProgressDialog();
                                final String strReceiptNumber = response.getAutherization();
                                // Values for the success screen are captured before
                                // vehicleSelected(null) resets the selection below.
                                final String strVehicleLicencePlate = vehiclePLate;
                                final String strBookingStartTime = response.getProcessingDate();
                                final String strBookingEndTime = response.getFinalProcessingDate();

                                final String cityName = _selectedCity.getCityName();

                                // The balance comes from the response; the CAD amount is cast to
                                // int.
                                _controller.AccountBalance.cash = Util.ToDouble(response.getBalanceCash());
                                _controller.AccountBalance.cad = (int) response.getSearchCADAmount();
                                updateBalance();

                                // This reads _vehicleSelected, _selectedArea and _tariffSelected,
                                // so it must run before vehicleSelected(null). A null area or
                                // tariff throws here, and the catch below swallows it.
                                _controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), _selectedArea.getId(),
                                        _selectedArea.getName(), _vehicleSelected.getVehicleName(),
                                        "", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(),
                                        response.getAutherization(), _tariffSelected.getDuration(), strBookingStartTime,
                                        strBookingEndTime, "", "", response.getTimeZone(),
                                        _selectedCity.getParkingRuleType(), _bookingTypeSelected, Util.FormatarValor(_parkingLatitude, 6)
                                        , Util.FormatarValor(_parkingLongitude, 6), "N");

                                updateActiveParkings();

                                vehicleSelected(null);
                                _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                                _btStartParking.setEnabled(false);

                                Intent myIntent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                                // The "ura" extra carries the city id.
                                myIntent.putExtra("ura", _selectedCity.getCityId());
                                myIntent.putExtra("cityName", cityName);
                                myIntent.putExtra("areaName", _selectedArea.getName());
                                myIntent.putExtra("receiptNumber", strReceiptNumber);
                                myIntent.putExtra("vehicleLicencePlate", strVehicleLicencePlate);
                                myIntent.putExtra("bookingStartTime", strBookingStartTime);
                                myIntent.putExtra("bookingEndTime", strBookingEndTime);
                                startActivity(myIntent);
                            } catch (Throwable ex) {
                                // Errors while showing the result are ignored
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        // The API failure is logged before the dialog is dismissed and the
                        // server's message is shown.
                        ApplicationController.logAPIError(this.getClass().getSimpleName(), "bookParkingSaopaulo",
                                error.getErrorMsg());
                        _landingActivity.dismissProgressDialog();
                        _landingActivity.MsgError(error.getErrorMsg());
                    }
                });
    }



}
