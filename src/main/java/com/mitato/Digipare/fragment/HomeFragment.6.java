package com.mitato.Digipare.fragment;

import android.location.LocationListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.TariffAdapter;
import com.mitato.Digipare.adapter.TariffSPAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.BonusBalanceResponseModel;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.CityParkingChargeModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetParkingChargesRequestModel;
import com.mitato.Digipare.model.GetParkingChargesResponseModel;
import com.mitato.Digipare.model.GetSelectedCityInfo;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.HomeUIParameterModel;
import com.mitato.Digipare.model.PreBookingFortalezaRequestModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.model.SelectTimeForParkingModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends AbstractFragment implements LocationListener {
    private int _getBonusBalanceRetries = 0;

    private LandingActivity _landingActivity;
    private GetCityResponseModel _selectedCity;
    private CityAreaModel _selectedArea;
    private DurationWithChargeModel _tariffSelected;
    private GetSelectedCityInfo _selectedCityData;
    private GetUserVehicleResponseModel _vehicleSelected;
    private EditText _txtSpotNumber;
    private ExpandableTextView _txtAreaDesc;
    private TextView _txtInfo;
    private Button _btAreaReadMore;
    private Button _btStartParking;
    private RecyclerView _lstTariff;
    private RecyclerView _lstTariffSP;
    private TariffAdapter _tariffAdapter;
    private TariffSPAdapter _tariffSPAdapter;
    private RelativeLayout _layInfo;
    private RelativeLayout _laySpotNumber;
    private RelativeLayout _layStartTimeSP;
    private TextView _lblSelectTariff;
    private ApplicationController _controller;
    private ScrollView _scl;
    private TextView _btCityRules;
    private String _cityRulesUrl = "";
    private BookParkingRequestModel bookParkingRequestModel;
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;
    private PreBookingFortalezaRequestModel preBookingFortalezaRequestModel;
    private ArrayList<SelectTimeForParkingModel> selectTimeForParkingModels;
    private HashMap<Integer, Integer> vehicleTypeList;
    private ArrayList<CityParkingChargeModel> cityparkingForVehicle;
    private ArrayList<DurationWithChargeModel> durationWithChargeModels;
    private ArrayList<DurationWithChargeModel> durationSPChargeModels;
    private HomeUIParameterModel homeUIParameterModel;
    private String vehiclePLate;

    /**
     * Rebuilds the area-dependent UI: description, vehicle types charged in the area, vehicle
     * fields of the request model for the city's rule type, and the tariff lists. _selectedCity,
     * _selectedCityData and _vehicleSelected are used without null checks.
     */
    private void areaSelected(CityAreaModel area) {
        _selectedArea = area;
        selectTimeForParkingModels.clear();
        //Area Description
        if ((_selectedArea.getMessage() != null) && (_selectedArea.getMessage().length() != 0) && (!_selectedArea.getMessage().equalsIgnoreCase("null"))) {
            // This branch is reached only for a non-empty message other than the text "null",
            // which counts as no message.
            _txtAreaDesc.setVisibility(View.VISIBLE);
            if (_selectedArea.getMessage().length() >= 2) {
                _btAreaReadMore.setVisibility(View.VISIBLE);
            }
            // The two-argument fromHtml overload exists from API 24. Older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                _txtAreaDesc.setText(Html.fromHtml(_selectedArea.getMessage(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                _txtAreaDesc.setText(Html.fromHtml(_selectedArea.getMessage()));
            }
            // Each newly selected area starts collapsed, so the button text is reset to read more
            // to match.
            _txtAreaDesc.collapse();
            _btAreaReadMore.setText(R.string.home_read_more);
        } else {
            _txtAreaDesc.setVisibility(View.GONE);
            _btAreaReadMore.setVisibility(View.GONE);
        }

        // Both collections are rebuilt per area. vehicleTypeList works as a set of vehicle types
        // with charges here, since key and value are the same. cityparkingForVehicle keeps the
        // area's charges for every vehicle type.
        cityparkingForVehicle.clear();
        vehicleTypeList.clear();
        for (CityParkingChargeModel it : _selectedCityData.getCityParkingChargeModelArrayList()) {
            if(it.getAreaID() == _selectedArea.getId()){
                vehicleTypeList.put(it.getVehicleType(), it.getVehicleType());
                cityparkingForVehicle.add(it);
            }
        }
        // The tariff setup runs when the area has no charges at all or has charges for the
        // selected vehicle's type. Example: with charges for types 1 and 2 and a vehicle of type
        // 3, the else branch hides the tariff UI.
        if(vehicleTypeList.size() == 0 || vehicleTypeList.containsKey(_vehicleSelected.getVehicleType())){
            vehiclePLate = _vehicleSelected.getPlate();
            // Rules 1, 2, 4 and 5 fill bookParkingRequestModel. Rule 3 fills the Sao Paulo
            // pre-booking and rule 6 the Fortaleza one, both including the vehicle type. Any other
            // value sets no request fields.
            switch (_selectedCity.getParkingRuleType()) {
                case 1:
                    bookParkingRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                    break;
                case 2:
                    bookParkingRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                    break;
                case 3:
                    _layStartTimeSP.setVisibility(View.GONE);
                    preBookingSaoPauloRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    preBookingSaoPauloRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                    preBookingSaoPauloRequestModel.setVehicleType(_vehicleSelected.getVehicleType());
                    break;
                case 4:
                    // Rule 4 clears and shows the spot number field and hides the tariff label and
                    // lists.
                    _txtSpotNumber.setText("");
                    _laySpotNumber.setVisibility(View.VISIBLE);
                    _lblSelectTariff.setVisibility(View.GONE);
                    _lstTariff.setVisibility(View.GONE);
                    _lstTariffSP.setVisibility(View.GONE);
                    _layStartTimeSP.setVisibility(View.GONE);
                    bookParkingRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                    break;
                case 5:
                    bookParkingRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                    break;
                case 6:
                    preBookingFortalezaRequestModel.setVehicleName(_vehicleSelected.getVehicleName());
                    preBookingFortalezaRequestModel.setLicensePlate(_vehicleSelected.getPlate());
                    preBookingFortalezaRequestModel.setVehicleType(_vehicleSelected.getVehicleType());
                    break;
            }
            if (_selectedCity != null) {
                if (_selectedCity.isSpotNumber()) {
                    _txtSpotNumber.setText("");
                    _laySpotNumber.setVisibility(View.VISIBLE);
                }
            }


        // Both blocks keep only charges whose vehicle type equals the selected vehicle's. When the
        // area has no charges, the list keeps its previous adapter and visibility.
        if(homeUIParameterModel.isShowDuration()) {
            //Tariffs
            durationWithChargeModels.clear();
            if(cityparkingForVehicle != null && cityparkingForVehicle.size() != 0){
                for (CityParkingChargeModel it : cityparkingForVehicle) {
                    if(_vehicleSelected.getVehicleType() == it.getVehicleType()){
                        DurationWithChargeModel durationWithChargeModel = new DurationWithChargeModel();
                        durationWithChargeModel.setDuration(it.getDuration());
                        durationWithChargeModel.setCads(it.getCads());
                        durationWithChargeModel.setCharges(it.getValue());
                        durationWithChargeModel.setID(it.getId());
                        durationWithChargeModel.setName(it.getName());
                        durationWithChargeModel.setAreaID(it.getAreaID());
                        durationWithChargeModel.setSpotNumber(it.getSpotNumber());
                        durationWithChargeModels.add(durationWithChargeModel);
                    }
                }
                if (durationWithChargeModels == null) {
                    _lblSelectTariff.setVisibility(View.GONE);
                } else if (durationWithChargeModels.size() == 0) {
                    _lblSelectTariff.setVisibility(View.GONE);
                } else {
                    _lblSelectTariff.setVisibility(View.VISIBLE);
                }
                // A new adapter per selection drops any tariff picked in the previous area.
                _tariffAdapter = new TariffAdapter(_landingActivity, _selectedCity.getParkingRuleType(), durationWithChargeModels, new SetTariffListener());
                // Rule 4 selects the first tariff itself, so _tariffSelected is set without a tap.
                if (_selectedCity.getParkingRuleType() == 4) {
                    _tariffAdapter.setFirstSelected();
                    _tariffSelected =_tariffAdapter.getSelected();
                }
                _lstTariff.setAdapter(_tariffAdapter);
                _tariffAdapter.notifyDataSetChanged();
                _lstTariff.setVisibility(View.VISIBLE);
            }
        }else {
            _lstTariff.setVisibility(View.GONE);
        }

        // Both blocks set _lblSelectTariff. When both flags are on, this second block decides the
        // label's visibility.
        if(homeUIParameterModel.isShowDurationWithCads()) {
            durationSPChargeModels.clear();
            if(cityparkingForVehicle != null && cityparkingForVehicle.size() != 0){
                for (CityParkingChargeModel it : cityparkingForVehicle) {
                    if(_vehicleSelected.getVehicleType() == it.getVehicleType()){
                        DurationWithChargeModel durationWithChargeModel = new DurationWithChargeModel();
                        durationWithChargeModel.setName(it.getName());
                        durationWithChargeModel.setCharges(it.getValue());
                        durationWithChargeModel.setID(it.getId());
                        durationWithChargeModel.setAreaID(it.getAreaID());
                        durationWithChargeModel.setVehicleType(it.getVehicleType());
                        durationWithChargeModel.setDuration(it.getDuration());
                        durationWithChargeModel.setCads(it.getCads());
                        durationWithChargeModel.setSpotNumber(it.getSpotNumber());
                        durationSPChargeModels.add(durationWithChargeModel);
                    }
                }
                if (durationSPChargeModels == null) {
                    _lblSelectTariff.setVisibility(View.GONE);
                } else if (durationSPChargeModels.size() == 0) {
                    _lblSelectTariff.setVisibility(View.GONE);
                } else {
                    _lblSelectTariff.setVisibility(View.VISIBLE);
                }
                _tariffSPAdapter = new TariffSPAdapter(_landingActivity, durationSPChargeModels, new SetTariffSPListener());
                _lstTariffSP.setAdapter(_tariffSPAdapter);
                _tariffSPAdapter.notifyDataSetChanged();
                _lstTariffSP.setVisibility(View.VISIBLE);
            }
        }else{
            _lstTariffSP.setVisibility(View.GONE);
        }
        } else {
            // the selected vehicle's type has no tariffs in this area
            _lblSelectTariff.setVisibility(View.GONE);
            _laySpotNumber.setVisibility(View.GONE);
            _lstTariff.setVisibility(View.GONE);
            _layStartTimeSP.setVisibility(View.GONE);
            _lstTariffSP.setVisibility(View.GONE);
        }
        showInfo();
        // Rule 5 enables start parking whatever tariff state the lists hold.
        if (_selectedCity.getParkingRuleType() == 5) {
            _btStartParking.setEnabled(true);
            _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
        }

        // Posting lets the scroll run after layout applies the new visibilities. An immediate
        // fullScroll would measure the old content height.
        _scl.post(new Runnable() {
            @Override
            public void run() {
                _scl.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * Fetches the areas and parking charges for the selected city and replaces the locally stored
     * copies. It then rebuilds the city data and calls updateUIUsingRule. A missing city does
     * nothing. With no network, a message is shown, citySelected(null) is called and no request is
     * sent.
     */
    private void getParkingTariffs() {
        if (_selectedCity == null) {
            return;
        }
        if (_selectedCity.getParkingRuleType() == 2 || _selectedCity.getParkingRuleType() == 3) {
        } else if (_selectedCity.getParkingRuleType() == 5) {
        } else {
        }
        if (!NetworkUtils.isNetworkAvailable(_landingActivity)) {
            _landingActivity.MsgInfo(getString(R.string.no_internet));
            citySelected(null);
            return;
        }

        _landingActivity.showProgressDialog();

        // call API to get City Areas
        GetParkingChargesRequestModel model = new GetParkingChargesRequestModel();
        model.setUserId(ApplicationController.getUserID());
        model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
        model.setCityId(_selectedCity.getCityId());
        _landingActivity.getDataManager().getParkingCharges(model, new ResultListenerNG<GetParkingChargesResponseModel>() {
            @Override
            public void onSuccess(GetParkingChargesResponseModel response) {
                // The response can arrive after the fragment is detached, when getString and the
                // views can no longer be used.
                if (!isAdded()) {
                    return;
                }
                try {
                    _landingActivity.dismissProgressDialog();
                    if (response == null) {
                        _layInfo.setVisibility(View.VISIBLE);
                        _txtInfo.setText(getString(R.string.home_no_tariffs));
                        _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                        _btStartParking.setEnabled(false);
                        return;
                    }

                    // if parking rule = 2,3 and 5 and 6 then city areas are must
                    boolean areasMust = (_selectedCity.getParkingRuleType() == 2 || _selectedCity.getParkingRuleType() == 3 || _selectedCity.getParkingRuleType() == 5 || _selectedCity.getParkingRuleType() == 6);
                    ArrayList<CityAreaModel> cityAreaModelArrayList = response.getCityAreaModelArrayList();
                    // Rules 1 and 4 may go on with a null or empty area list. For them the area
                    // loop below is skipped.
                    if (areasMust && (cityAreaModelArrayList == null || cityAreaModelArrayList.size() == 0)) {
                        _layInfo.setVisibility(View.VISIBLE);
                        _txtInfo.setText(getString(R.string.home_no_tariffs));
                        _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                        _btStartParking.setEnabled(false);
                        return;
                    }

                    // delete city areas, if exists for this city
                    _controller.CityAreas.DeleteOld(_selectedCity.getCityId());

                    // add city areas
                    if (cityAreaModelArrayList != null) {
                        for (CityAreaModel area : cityAreaModelArrayList) {
                            if (!_controller.CityAreas.New(_selectedCity.getCityId(), area.getId(), area.getName(), area.getMessage(), area.getVehicleType())) {
                                _layInfo.setVisibility(View.VISIBLE);
                                _txtInfo.setText(getString(R.string.home_no_tariffs));
                                _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                                _btStartParking.setEnabled(false);
                                return;
                            }
                        }
                    }

                    // delete tariffs, if exists
                    _controller.CityTariffs.DeleteOld();

                    // add parking tariffs
                    ArrayList<CityParkingChargeModel> cityParkingChargeModelArrayList = response.getCityParkingChargeModelArrayList();
                    if (cityParkingChargeModelArrayList != null && !cityParkingChargeModelArrayList.isEmpty()) {
                        for (CityParkingChargeModel tariff : cityParkingChargeModelArrayList) {
                            if (!_controller.CityTariffs.New(_selectedCity.getCityId(),
                                    tariff.getId(), tariff.getName(), tariff.getVehicleType(), tariff.getDuration(),
                                    tariff.getValue(), tariff.getCads(), tariff.getAreaID())) {
                                _layInfo.setVisibility(View.VISIBLE);
                                _txtInfo.setText(getString(R.string.home_no_tariffs));
                                _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                                _btStartParking.setEnabled(false);
                                return;
                            }
                        }
                    }

                    // update city details
                    _controller.updateCityBonus(_selectedCity.getCityId(), response.getBonus());
                    updateBalance();

                    // cities rules
                    _cityRulesUrl = response.getUrl();
                    // A null URL becomes "" so the isEmpty check below decides the button's
                    // visibility.
                    if (_cityRulesUrl == null) {
                        _cityRulesUrl = "";
                    }
                    if (_cityRulesUrl.isEmpty()) {
                        _btCityRules.setVisibility(View.GONE);
                    } else {
                        _btCityRules.setVisibility(View.VISIBLE);
                    }

                    // update ui as per given rule
                    _selectedCityData = new GetSelectedCityInfo();
                    _selectedCityData.setCityAreaModelArrayList(cityAreaModelArrayList);
                    _selectedCityData.setCityParkingChargeModelArrayList(cityParkingChargeModelArrayList);
                    _selectedCityData.setVehicleTypeMessageModel(response.getVehicleTypeMessageModel());
                    updateUIUsingRule();
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onError(ErrorModel error) {
                String className = getClass().getSimpleName();
                ApplicationController.logAPIError(className, "getParkingCharges", error.getErrorMsg());
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Refreshes the bonus balance for the selected city. A null response or an error retries after
     * one second on the main looper.
     */
    private void getBonusBalance() {
        if (_selectedCity == null || _selectedCity.getCityId() == null) {
            return;
        }
        // The counter is raised before each request. Starting from 0, requests go out with it at 1
        // to 4, and the fifth call sees 4 > 3, resets it and stops. That allows at most four
        // attempts per chain, and the reset lets a later call start a fresh chain.
        if (_getBonusBalanceRetries > 3) {
            _getBonusBalanceRetries = 0;
            return;
        }

        _getBonusBalanceRetries++;
        _landingActivity.getDataManager().getBonusBalance(ApplicationController.getUserID(), ApplicationController.getProfileID(), _selectedCity.getCityId(), new ResultListenerNG<BonusBalanceResponseModel>() {
            @Override
            public void onSuccess(BonusBalanceResponseModel response) {
                // A null response is treated like an error. The retry is scheduled before the
                // isAdded check and passes through the counter above.
                if (response == null) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBonusBalance();
                        }
                    }, 1000);
                    return;
                }
                if (!isAdded()) {
                    return;
                }

                try {
                    // Success resets the counter so the next refresh gets its full set of
                    // attempts.
                    _getBonusBalanceRetries = 0;
                    _controller.updateCityBonus(_selectedCity.getCityId(), response.getBonusBalance());
                    // The controller and the selected city get the same value before updateBalance
                    // reads it.
                    _selectedCity.setBonusValue(response.getBonusBalance());
                    updateBalance();
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onError(ErrorModel error) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBonusBalance();
                    }
                }, 1000);
            }
        });
    }

}
