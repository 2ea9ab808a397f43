package com.mitato.Digipare.fragment;
import android.location.Location;
import android.location.LocationListener;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.adapter.AreaAdapter;
import com.mitato.Digipare.adapter.SelectTimeAdapter;
import com.mitato.Digipare.adapter.TariffAdapter;
import com.mitato.Digipare.adapter.TariffSPAdapter;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.CityParkingChargeModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetSelectedCityInfo;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.HomeUIParameterModel;
import com.mitato.Digipare.model.PreBookingFortalezaRequestModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.model.SelectTimeForParkingModel;
import com.mitato.Digipare.model.VehicleTypeMessageModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen fragment that adapts its views to the selected city's parking rule type. It
 * implements LocationListener only to keep the latest user coordinates in _latitude and
 * _longitude.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {

    private LandingActivity _landingActivity;

    private ScrollView _scl;

    //Layout Views
    private LinearLayout _layPatioChapeco;
    private RelativeLayout _laySelectVehicle;
    private RelativeLayout _laySelectArea;
    private RelativeLayout _layStartTimeSP;
    private RelativeLayout _laySpotNumber;
    private RelativeLayout _layInfo;
    private TextView _txtInfo;
    private Button _btStartParking;
    private RelativeLayout _layReminder;
    private TextView _lblSelectTariff;
    private RecyclerView _lstTariff;
    private TextView _btCityRules;

    private GetCityResponseModel _selectedCity;
    private GetSelectedCityInfo _selectedCityData;
    private CityAreaModel _selectedArea;
    private ArrayList<GetUserVehicleResponseModel> _dsVehicle;
    private GetUserVehicleResponseModel _vehicleSelected;

    private TariffSPAdapter _tariffSPAdapter;
    /**
     * Set from the tariff list; a null value keeps the start button disabled in the last branch of
     * showInfo, except for city "9999999948".
     */
    private DurationWithChargeModel _tariffSelected;//Book param
    private PreBookingFortalezaRequestModel preBookingFortalezaRequestModel; //Book param
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel; //Book param
    private BookParkingSalvadorRequestModel bookParkingSalvadorRequestModel; //Book param

    private VehicleAdapter _vehicleAdapter;
    private TariffAdapter _tariffAdapter;
    private AreaAdapter _selectAreaAdapter;
    private SelectTimeAdapter _selectTimeAdapter;

    // Param book parking
    private BookParkingRequestModel bookParkingRequestModel;
    private HomeUIParameterModel homeUIParameterModel;

    //Select Start Time
    private ArrayList<SelectTimeForParkingModel> selectTimeForParkingModels;

    //UserLocation
    private double _latitude;
    private double _longitude;

    private RecyclerView _lstTariffSP;

    /**
     * The keys are the vehicle types that have a charge in the selected city. The shown code
     * always stores 0 as the value, and duplicate vehicle types collapse into one key.
     */
    private HashMap<Integer, Integer> vehicleTypeList;

    /**
     * Applies the selected city's rule type to the layouts, the default tariff, the vehicle-type
     * set and the HomeUIParameterModel flags, then settles the vehicle selection. _selectedCity
     * and _selectedCityData must both be non-null. For rule types other than 7 and 10, the charge
     * list must hold at least one entry.
     */
    private void updateUIUsingRule(){

        // Patio Chapeco shows its own layout instead of vehicle selection and reminder
        _laySelectVehicle.setVisibility(_selectedCity.getParkingRuleType() != 10 ? View.VISIBLE : View.GONE);
        _layReminder.setVisibility(_selectedCity.getParkingRuleType() != 10 ? View.VISIBLE : View.GONE);
        _layPatioChapeco.setVisibility(_selectedCity.getParkingRuleType() == 10 ? View.VISIBLE : View.GONE);

        //Condition add for Tariff type
        if ((_selectedCity.getParkingRuleType() != 7) && (_selectedCity.getParkingRuleType() != 10)) {
            // Uses the first charge entry as the default tariff. An empty list throws
            // IndexOutOfBoundsException here.
            bookParkingRequestModel.setTariffId(_selectedCityData.getCityParkingChargeModelArrayList().get(0).getId());
        }

        // Clear before refilling so that vehicle types from the previously selected city do not
        // survive a city change. Rule types 7 and 10 end up with an empty set.
        vehicleTypeList.clear();
        //Salvador and Patio Chapeco have no tariff vehicle types
        if ((_selectedCity.getParkingRuleType() != 7) && (_selectedCity.getParkingRuleType() != 10)) {
            for (CityParkingChargeModel cityParkingChargeModel : _selectedCityData.getCityParkingChargeModelArrayList()) {
                vehicleTypeList.put(cityParkingChargeModel.getVehicleType(), 0);
            }
        }

        //For showing ui with different behaviour
        switch (_selectedCity.getParkingRuleType()) {

            case 1:
                homeUIParameterModel.setShowSaldo(true);
                homeUIParameterModel.setShowDuration(true);
                homeUIParameterModel.setShowStartParking(true);
                homeUIParameterModel.setShowBookParking(true);
                homeUIParameterModel.setShowReminder(true);
                homeUIParameterModel.setShowAreaList(false);
                homeUIParameterModel.setShowEnterParkingsSlotNo(false);
                homeUIParameterModel.setShowInfoButton(false);
                homeUIParameterModel.setShowTimeOption(false);
                homeUIParameterModel.setShowDurationWithCads(false);
                homeUIParameterModel.setShowConfirmParking(false);
                homeUIParameterModel.setShowPrebooking(false);
                homeUIParameterModel.setShowBookParkingSaopaulo(false);
                homeUIParameterModel.setShowNoChargesShowAlert(false);
                break;
            case 2:
                homeUIParameterModel.setShowSaldo(true);
                homeUIParameterModel.setShowAreaList(true);
                homeUIParameterModel.setShowDuration(true);
                homeUIParameterModel.setShowStartParking(true);
                homeUIParameterModel.setShowBookParking(true);
                homeUIParameterModel.setShowReminder(true);
                homeUIParameterModel.setShowEnterParkingsSlotNo(false);
                homeUIParameterModel.setShowInfoButton(false);
                homeUIParameterModel.setShowTimeOption(false);
                homeUIParameterModel.setShowDurationWithCads(false);
                homeUIParameterModel.setShowConfirmParking(false);
                homeUIParameterModel.setShowPrebooking(false);
                homeUIParameterModel.setShowBookParkingSaopaulo(false);
                homeUIParameterModel.setShowNoChargesShowAlert(false);
                break;
            case 7://SALVADOR VIP
                homeUIParameterModel.setShowSaldo(true);
                homeUIParameterModel.setShowAreaList(false);
                homeUIParameterModel.setShowDuration(false);
                homeUIParameterModel.setShowStartParking(true);
                homeUIParameterModel.setShowBookParking(true);
                homeUIParameterModel.setShowReminder(true);
                homeUIParameterModel.setShowEnterParkingsSlotNo(false);
                homeUIParameterModel.setShowInfoButton(false);
                homeUIParameterModel.setShowTimeOption(false);
                homeUIParameterModel.setShowDurationWithCads(false);
                homeUIParameterModel.setShowConfirmParking(false);
                homeUIParameterModel.setShowPrebooking(false);
                homeUIParameterModel.setShowBookParkingSaopaulo(false);
                homeUIParameterModel.setShowNoChargesShowAlert(false);
                break;
            case 5://BELO_HORIZONT
                homeUIParameterModel.setShowSaldo(true);
                homeUIParameterModel.setShowAreaList(true);
                homeUIParameterModel.setShowDuration(true);
                homeUIParameterModel.setShowStartParking(true);
                homeUIParameterModel.setShowBookParking(true);
                homeUIParameterModel.setShowReminder(true);
                homeUIParameterModel.setShowEnterParkingsSlotNo(false);
                homeUIParameterModel.setShowInfoButton(false);
                homeUIParameterModel.setShowTimeOption(false);
                homeUIParameterModel.setShowDurationWithCads(false);
                homeUIParameterModel.setShowConfirmParking(false);
                homeUIParameterModel.setShowPrebooking(false);
                homeUIParameterModel.setShowBookParkingSaopaulo(false);
                homeUIParameterModel.setShowNoChargesShowAlert(false);
                break;
            case 6://FORTALEZA
                homeUIParameterModel.setShowSaldo(true);
                homeUIParameterModel.setShowAreaList(true);
                homeUIParameterModel.setShowDuration(true);
                homeUIParameterModel.setShowStartParking(true);
                homeUIParameterModel.setShowBookParking(true);
                homeUIParameterModel.setShowReminder(true);
                homeUIParameterModel.setShowEnterParkingsSlotNo(false);
                homeUIParameterModel.setShowInfoButton(false);
                homeUIParameterModel.setShowTimeOption(false);
                homeUIParameterModel.setShowDurationWithCads(false);
                homeUIParameterModel.setShowConfirmParking(false);
                homeUIParameterModel.setShowPrebooking(false);
                homeUIParameterModel.setShowBookParkingSaopaulo(false);
                homeUIParameterModel.setShowNoChargesShowAlert(false);
                break;
            case 3://SAO_PAULO
                homeUIParameterModel.setShowSaldo(true);
                homeUIParameterModel.setShowAreaList(true);
                homeUIParameterModel.setShowInfoButton(true);//In preBooking Info Button
                homeUIParameterModel.setShowTimeOption(true);//In preBooking Time Option
                homeUIParameterModel.setShowDurationWithCads(true);//In preBooking duration with CAD request option
                homeUIParameterModel.setShowStartParking(true);
                homeUIParameterModel.setShowPrebooking(true);//Show PreBooking
                homeUIParameterModel.setShowBookParkingSaopaulo(true);
                homeUIParameterModel.setShowReminder(true);
                homeUIParameterModel.setShowEnterParkingsSlotNo(false);
                homeUIParameterModel.setShowDuration(false);
                homeUIParameterModel.setShowConfirmParking(false);
                homeUIParameterModel.setShowBookParking(false);
                homeUIParameterModel.setShowNoChargesShowAlert(false);
                break;
            case 4:
                homeUIParameterModel.setShowSaldo(true);
                homeUIParameterModel.setShowEnterParkingsSlotNo(true);
                homeUIParameterModel.setShowConfirmParking(true);
                homeUIParameterModel.setShowBookParking(true);
                homeUIParameterModel.setShowNoChargesShowAlert(true);//After Slot Info Alert
                homeUIParameterModel.setShowAreaList(false);
                homeUIParameterModel.setShowInfoButton(false);
                homeUIParameterModel.setShowTimeOption(false);
                homeUIParameterModel.setShowDuration(false);
                homeUIParameterModel.setShowDurationWithCads(false);
                homeUIParameterModel.setShowStartParking(true);
                homeUIParameterModel.setShowPrebooking(false);
                homeUIParameterModel.setShowBookParkingSaopaulo(false);

                homeUIParameterModel.setShowReminder(true);
                break;
            case 10://Patio Chapeco
                homeUIParameterModel.setShowSaldo(true);
                homeUIParameterModel.setShowAreaList(false);
                homeUIParameterModel.setShowDuration(false);
                homeUIParameterModel.setShowStartParking(true);
                homeUIParameterModel.setShowBookParking(true);
                homeUIParameterModel.setShowReminder(false);
                homeUIParameterModel.setShowEnterParkingsSlotNo(false);
                homeUIParameterModel.setShowInfoButton(false);
                homeUIParameterModel.setShowTimeOption(false);
                homeUIParameterModel.setShowDurationWithCads(false);
                homeUIParameterModel.setShowConfirmParking(false);
                homeUIParameterModel.setShowPrebooking(false);
                homeUIParameterModel.setShowBookParkingSaopaulo(false);
                homeUIParameterModel.setShowNoChargesShowAlert(false);
                break;
        }

        // With exactly two vehicles, the first one is selected automatically. Any other count,
        // including a null list, clears the selection.
        if (_dsVehicle != null && _dsVehicle.size() == 2) {
            vehicleSelected(_dsVehicle.get(0));
        } else {
            clearVehicle();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the previous fix; no accuracy or age filtering is applied.
        _latitude = location.getLatitude();
        _longitude = location.getLongitude();
    }

    /**
     * Chooses the info message and the start button state. The branches are checked in order and
     * only the first match runs, so reordering them changes which message wins. For example, Patio
     * Chapeco is handled before the vehicle check, so its button is enabled even with no vehicle
     * selected.
     */
    private void showInfo() {
        if (_selectedCity == null) {
            _layInfo.setVisibility(View.VISIBLE);
            _txtInfo.setText(getString(R.string.home_select_location));

            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
            _btStartParking.setEnabled(false);

        } else if (_selectedCity.getParkingRuleType() == 10) { //If Patio Chapeco
            _layInfo.setVisibility(View.GONE);

            _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
            _btStartParking.setEnabled(true);

            _btStartParking.setText(_landingActivity.getString(R.string.home_read_barcode));
        } else if (_vehicleAdapter != null && _vehicleAdapter.getSelected() == null) {
            _layInfo.setVisibility(View.VISIBLE);
            if (_selectedCity.getParkingRuleType() == 7){
                _txtInfo.setText(getString(R.string.home_select_vehicle_list));
            } else{
                _txtInfo.setText(getString(R.string.home_select_vehicle));
            }
            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
            _btStartParking.setEnabled(false);

        } else if (_selectedCity != null && _selectedCity.getCityId().equals("9999999948") && _selectAreaAdapter.getItemCount() == 0) {
            _laySelectArea.setVisibility(View.GONE);
            _lblSelectTariff.setVisibility(View.GONE);
            _lstTariff.setVisibility(View.GONE);
            _layInfo.setVisibility(View.VISIBLE);
            _txtInfo.setText(getString(R.string.home_no_charge));

            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
            _btStartParking.setEnabled(false);

        } else if ((_selectedCity.getParkingRuleType() == 2 ||
                    _selectedCity.getParkingRuleType() == 3 ||
                    _selectedCity.getParkingRuleType() == 5 ||
                    _selectedCity.getParkingRuleType() == 6) && (_selectedArea == null)) {
            _lblSelectTariff.setVisibility(View.GONE);
            _lstTariff.setVisibility(View.GONE);
            _lstTariffSP.setVisibility(View.GONE);
            _layStartTimeSP.setVisibility(View.GONE);
            _layInfo.setVisibility(View.VISIBLE);
            _txtInfo.setText(getString(R.string.home_select_area));

            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
            _btStartParking.setEnabled(false);

        } else if (_selectedCity != null &&
                   _selectedCity.getCityId().equalsIgnoreCase("9999999972") &&
                   (_tariffSPAdapter == null || _tariffSPAdapter.getItemCount() == 0)) {

            _lblSelectTariff.setVisibility(View.GONE);
            _lstTariffSP.setVisibility(View.GONE);
            _layStartTimeSP.setVisibility(View.GONE);
            _layInfo.setVisibility(View.VISIBLE);
            _txtInfo.setText(getString(R.string.home_no_charge));

            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
            _btStartParking.setEnabled(false);

        } else if (_selectedCity != null &&
                !_selectedCity.getCityId().equalsIgnoreCase("9999999972") &&
                 (_tariffAdapter == null || _tariffAdapter.getItemCount() == 0)) {

            _lblSelectTariff.setVisibility(View.GONE);
            _lstTariff.setVisibility(View.GONE);
            _layInfo.setVisibility(View.VISIBLE);
            // A message configured for the selected vehicle type takes precedence over the generic
            // no-charge text. The first matching entry wins.
            boolean isMessageAvailableForType = false;
            if (_selectedCityData != null && _selectedCityData.getVehicleTypeMessageModel() != null && _selectedCityData.getVehicleTypeMessageModel().size() > 0) {

                for (VehicleTypeMessageModel messageModel : _selectedCityData.getVehicleTypeMessageModel()) {
                    if (messageModel.getVehicleType() == _vehicleAdapter.getSelected().getVehicleType()) {
                        _txtInfo.setText(messageModel.getMessage());
                        isMessageAvailableForType = true;
                        break;
                    }
                }

                // Returning here skips the generic no-charge text below, which would otherwise
                // overwrite the vehicle-type message.
                if (isMessageAvailableForType) {
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);
                    return;
                }
            }

            // Only city "9999999949" has a separate no-charge text for vehicle type 1.
            if (_selectedCity.getCityId().equalsIgnoreCase("9999999949")) {
                if (_vehicleAdapter.getSelected().getVehicleType() == 1) { //MOTOCYCLE
                    _txtInfo.setText(getString(R.string.home_no_charge_motorcycle));
                } else {
                    _txtInfo.setText(getString(R.string.home_no_charge));
                }
            } else {
                _txtInfo.setText(getString(R.string.home_no_charge));
            }

            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
            _btStartParking.setEnabled(false);

        } else {
            // This branch can only disable the start button; it never enables it. City
            // "9999999948" is exempt from the tariff requirement.
            if (_selectedCity != null) {
                if (!_selectedCity.getCityId().equalsIgnoreCase("9999999948")) {
                    if (_tariffSelected == null) {
                        _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                        _btStartParking.setEnabled(false);
                    }
                }
                if (_selectedCity.getCityId().equalsIgnoreCase("9999999972")) {
                    // A start time must be picked only when time options exist and their adapter
                    // has been created.
                    if (selectTimeForParkingModels.size() > 0){
                        if ((_selectTimeAdapter != null) && !_selectTimeAdapter.isSelected()){
                            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                            _btStartParking.setEnabled(false);
                        }
                    }
                }
            }

            _layInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to a new city or clears the selection when given null. All per-city views are
     * hidden and the start button is disabled first, so nothing from the previous city stays
     * visible while its data loads.
     */
    public void citySelected(GetCityResponseModel cityResponseModel) {
        _selectedCity = cityResponseModel;
        // Cleared before updateSelectedCity and clearVehicle run, so they never see the previous
        // city's tariff data.
        _selectedCityData = null;
        updateSelectedCity();
        clearVehicle();

        _btStartParking.setEnabled(false);
        _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
        _laySelectArea.setVisibility(View.GONE);
        _layStartTimeSP.setVisibility(View.GONE);
        _laySpotNumber.setVisibility(View.GONE);
        _lstTariff.setVisibility(View.GONE);
        _lstTariffSP.setVisibility(View.GONE);
        _lblSelectTariff.setVisibility(View.GONE);

        // A null city leaves the screen in the reset state above, with the button disabled.
        if (cityResponseModel == null) return;

        //Patio Chapeco
        if (_selectedCity.getParkingRuleType() == 10) {
            _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
            _btStartParking.setEnabled(true);
            _btStartParking.setText(_landingActivity.getString(R.string.home_read_barcode));
        }

        // The generic request always gets the city. Rule types 3, 6 and 7 additionally fill their
        // own request models in the switch below.
        bookParkingRequestModel.setCityId(_selectedCity.getCityId());
        bookParkingRequestModel.setCityName(_selectedCity.getCityName());

        // Sets the tariff label and button text per rule type. Rule type 7 does not set the button
        // text here.
        switch (cityResponseModel.getParkingRuleType()) {
            case 1:
                _lblSelectTariff.setText(getString(R.string.home_select_tariff));
                _btStartParking.setText(_landingActivity.getString(R.string.home_start_parking));

                bookParkingRequestModel.setCityId(cityResponseModel.getCityId());
                bookParkingRequestModel.setCityName(cityResponseModel.getCityName());

                break;
            case 2:
                if (_vehicleSelected != null) {
                    _txtInfo.setText(getString(R.string.home_select_area));
                }
                _lblSelectTariff.setText(getString(R.string.home_select_tariff));
                _btStartParking.setText(_landingActivity.getString(R.string.home_start_parking));

                bookParkingRequestModel.setCityId(cityResponseModel.getCityId());
                bookParkingRequestModel.setCityName(cityResponseModel.getCityName());

                break;
            case 3://SAO_PAULO
                if (_vehicleSelected != null) {
                    _txtInfo.setText(getString(R.string.home_select_area));
                }
                _lblSelectTariff.setText(getString(R.string.home_select_tariff));
                _btStartParking.setText(_landingActivity.getString(R.string.home_start_parking));

                preBookingSaoPauloRequestModel.setCityId(cityResponseModel.getCityId());

                break;
            case 4:
                _lblSelectTariff.setText(getString(R.string.home_select_tariff));
                _btStartParking.setText(_landingActivity.getString(R.string.home_start_parking));

                _lblSelectTariff.setVisibility(View.GONE);
                _lstTariff.setVisibility(View.GONE);
                _lstTariffSP.setVisibility(View.GONE);
                _layStartTimeSP.setVisibility(View.GONE);

                bookParkingRequestModel.setCityId(cityResponseModel.getCityId());
                bookParkingRequestModel.setCityName(cityResponseModel.getCityName());

                break;
            case 5://BELO_HORIZONT
                if (_vehicleSelected != null) {
                    _txtInfo.setText(getString(R.string.home_select_area));
                }
                _lblSelectTariff.setText(getString(R.string.home_select_tariff_bh));
                _btStartParking.setText(_landingActivity.getString(R.string.home_start_parking));

                bookParkingRequestModel.setCityId(cityResponseModel.getCityId());
                bookParkingRequestModel.setCityName(cityResponseModel.getCityName());

                break;
            case 6://FORTALEZA
                if (_vehicleSelected != null) {
                    _txtInfo.setText(getString(R.string.home_select_area));
                }
                _lblSelectTariff.setText(getString(R.string.home_select_tariff_fortaleza));
                _btStartParking.setText(_landingActivity.getString(R.string.home_start_parking));

                preBookingFortalezaRequestModel.setCityId(cityResponseModel.getCityId());

                break;
            case 7://SALVADOR VIP
                bookParkingSalvadorRequestModel.setCityId(cityResponseModel.getCityId());
                break;

            case 10://Patio Chapeco
                _btStartParking.setText(_landingActivity.getString(R.string.home_read_barcode));
                break;

        }

        getBonusBalance();
        updateBalance();

        _btCityRules.setVisibility(View.GONE);

        // For rule types 7 and 10, the empty GetSelectedCityInfo keeps _selectedCityData non-null
        // for updateUIUsingRule and showInfo. updateUIUsingRule never reads its charge list for
        // these rule types.
        if ((_selectedCity.getParkingRuleType() != 7) && (_selectedCity.getParkingRuleType() != 10)) {
            getParkingTariffs();
        } else {
            //Salvador and Patio Chapeco need no tariffs, so the tariff API is not called
            //This also clears the vehicle and activates the startParking button
            _selectedCityData = new GetSelectedCityInfo();
            updateUIUsingRule();
        }


        // Posted so the scroll runs after the visibility changes above have been laid out.
        // Scrolling immediately would use the old layout.
        _scl.post(new Runnable() {
            @Override
            public void run() {
                _scl.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

}
