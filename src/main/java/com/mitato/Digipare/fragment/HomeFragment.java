package com.mitato.Digipare.fragment;

import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;
import com.mitato.Digipare.AddCityActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.RegulationsActivity;
import com.mitato.Digipare.ReminderActivity;
import com.mitato.Digipare.RequestPermissionActivity;
import com.mitato.Digipare.ShowHtmlFileActivity;
import com.mitato.Digipare.UserMessageActivity;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.AreaAdapter;
import com.mitato.Digipare.adapter.CurrentBookingAdapter;
import com.mitato.Digipare.adapter.SelectTimeAdapter;
import com.mitato.Digipare.adapter.TariffAdapter;
import com.mitato.Digipare.adapter.TariffSPAdapter;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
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
import com.mitato.Digipare.model.UserMessageModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Home screen of the landing activity. It builds the balance, area, vehicle, tariff and active
 * parking panels, then restores the city saved in the application.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {

    // Opens the regulations screen for the city that has one
    private class RegulationsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the city with exactly this id opens the regulations screen; clicks for every
            // other city do nothing. The null check covers the time before any city has been
            // selected.
            if (_selectedCity != null && _selectedCity.getCityId().equalsIgnoreCase("9999999972")) {
                startActivity(new Intent(_landingActivity, RegulationsActivity.class));
            }
        }
    }

    private CityAreaModel _selectedArea;

    // Landing activity
    private LandingActivity _landingActivity;

    // Controller
    private ApplicationController _controller;

    // UI
    private RelativeLayout _laySelectVehicle, _layReminder, _layCorporate, _laySpotNumber, _layBalanceBonus, _layBalanceCash, _layBalanceCAD, _laySelectArea, _layStartTimeSP;
    private TextView _lblSelectVehicle, _lblActiveParking, _txtActiveParking, _txtReminder1, _txtReminder2, _txtReminder3, _lblSelectTariff, _txtBalanceCADs, _lblBalanceCash, _lblBalanceCADs;
    private TextView  _lblBalanceCash2, _txtBalanceCash, _txtBalanceBonus, _lblBalanceCADs2, _lblNoVehicles, _lblNoBalance,_txtInfo;
    private TextView _lblSelectCity, _btCityRules;
    private RelativeLayout _layInfo;
    private LinearLayout _laySalvadorCity, _layPatioChapeco;
    private Button _btBalanceCash, _btBalanceCADs;
    private ImageView _imgBalanceCADs, _imgSelectCity, _imgMessage;
    private Button _btStartParking, _btAreaReadMore;
    private RecyclerView _lstVehicle, _lstArea, _lstTariff, _lstActiveParking, _lstStartTimeSP, _lstTariffSP;
    private ArrayList<UserMessageModel> _userMessages;
    private ExpandableTextView _txtAreaDesc;
    private EditText _txtSpotNumber;
    private ImageButton _btQRCode;
    private ScrollView _scl;
    private LinearLayout _layBalance, _layLineBH;

    // Adapters
    private TariffSPAdapter _tariffSPAdapter;
    private SelectTimeAdapter _selectTimeAdapter;
    private AreaAdapter _selectAreaAdapter;
    private VehicleAdapter _vehicleAdapter;
    private TariffAdapter _tariffAdapter;
    private CurrentBookingAdapter _currentBookingAdapter;

    // Adapter models
    private GetUserVehicleResponseModel _vehicleSelected;
    private GetSelectedCityInfo _selectedCityData;
    private DurationWithChargeModel _tariffSelected;
    private ArrayList<GetUserVehicleResponseModel> _dsVehicle;
    private GetCityResponseModel _selectedCity;

    // Update flags
    private boolean _updateVehicleList = false;
    private boolean _updateActiveParkings = false;
    private boolean _updateBalance = false;

    // Timer
    private Timer _timer;

    // Busy flag
    private boolean _executing = false;

    // Get bonus balance retries
    private int _getBonusBalanceRetries = 0;

    // City rules URL
    private String _cityRulesUrl = "";

    // Request review flag
    private boolean _requestReview = false;

    // Message check
    private long _messageCheckTime = 0;
    private boolean _checkingMessage = false;
    private HomeUIParameterModel homeUIParameterModel;
    private DurationWithChargeModel durationWithChargeModel;
    private ArrayList<DurationWithChargeModel> durationWithChargeModels;
    private ArrayList<DurationWithChargeModel> durationSPChargeModels;
    private BookParkingRequestModel bookParkingRequestModel;
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;
    private PreBookingFortalezaRequestModel preBookingFortalezaRequestModel;
    private BookParkingSalvadorRequestModel bookParkingSalvadorRequestModel;
    private String vehiclePLate;
    private HashMap<Integer,Integer> vehicleTypeList;
    private SelectTimeForParkingModel selectTimeForParkingModel;
    private ArrayList<SelectTimeForParkingModel> selectTimeForParkingModels;
    private ArrayList<CityParkingChargeModel> cityparkingForVehicle;
    private String _bookingTypeSelected;
    private String _geocodeCity = "";
    private double _latitude;
    private double _longitude;
    private double _parkingLatitude;
    private double _parkingLongitude;


    //region oncreate
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // UI
        initUI(view);

        // Return view
        return view;
    }


    //#endregion

    //region InitUI
    @Override
    public void initUI(View view) {
        super.initUI();

        // Get parent activity
        _landingActivity = (LandingActivity) getActivity();

        // Get application controller
        _controller = (ApplicationController) _landingActivity.getApplication();
        // These models are created fresh on each initUI, so a recreated view starts from empty
        // selections rather than the previous ones.
        _selectedCityData=new GetSelectedCityInfo();
        homeUIParameterModel=new HomeUIParameterModel();
        durationWithChargeModel=new DurationWithChargeModel();
        durationWithChargeModels=new ArrayList<>();
        durationSPChargeModels=new ArrayList<>();
        bookParkingRequestModel=new BookParkingRequestModel();
        preBookingSaoPauloRequestModel=new PreBookingSaoPauloRequestModel();
        preBookingFortalezaRequestModel=new PreBookingFortalezaRequestModel();
        bookParkingSalvadorRequestModel=new BookParkingSalvadorRequestModel();
        vehicleTypeList=new HashMap<>();
        selectTimeForParkingModel=new SelectTimeForParkingModel();
        selectTimeForParkingModels=new ArrayList<>();
        cityparkingForVehicle=new ArrayList<>();
        // Booking type starts as "P" until something else sets it.
        _bookingTypeSelected="P";

        // Landing header
        View header = _landingActivity.findViewById(R.id.landing_header);
        // The header belongs to the activity, not to this fragment's view, so it stays hidden
        // after this screen leaves unless another screen shows it again.
        header.setVisibility(View.GONE);

        // Scroll view
        _scl = (ScrollView) view.findViewById(R.id.home_scl);

        // Salvador city
        _laySalvadorCity = (LinearLayout) view.findViewById(R.id.home_laySalvadorCity);

        //Patio Chapeco
        _layPatioChapeco = (LinearLayout) view.findViewById(R.id.home_layPatioChapeco);

        // Select city label
        _lblSelectCity = view.findViewById(R.id.home_lblSelectCity);
        _lblSelectCity.setTypeface(_fontSFCompactDisplayBold);

        // Select city button
        Button btSelectCity = (Button) view.findViewById(R.id.home_btSelectCity);
        btSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AddCityActivity.Show(_landingActivity, 7);
            }
        });

        // Select city image
        _imgSelectCity = view.findViewById(R.id.home_imgSelectCity);

        // Balance layout
        _layBalanceCash = (RelativeLayout) view.findViewById(R.id.home_layBalanceCash);
        _layBalanceBonus = (RelativeLayout) view.findViewById(R.id.home_layBonus);
        _layBalanceCAD = (RelativeLayout) view.findViewById(R.id.home_layCADs);

        // Balance labels
        TextView label = (TextView) view.findViewById(R.id.home_lblBalanceCashTitle);
        label.setTypeface(_fontSFCompactDisplayRegular);
        label = (TextView) view.findViewById(R.id.home_lblBalanceBonusTitle);
        label.setTypeface(_fontSFCompactDisplayRegular);
        label = (TextView) view.findViewById(R.id.home_lblBalanceCADsTitle);
        label.setTypeface(_fontSFCompactDisplayRegular);

        // Balance CADs image
        _imgBalanceCADs = (ImageView) view.findViewById(R.id.home_imgBalanceCADs);

        // Balance button cash
        _btBalanceCash = (Button) view.findViewById(R.id.home_btBalanceCash);
        _btBalanceCash.setOnClickListener(new AddSaldoListener());

        // Balance button CADS
        _btBalanceCADs = (Button) view.findViewById(R.id.home_btBalanceCADs);
        // Only "BR" shows the CADs panel and wires its button. The bonus panel is not touched in
        // this branch, so its visibility comes from the layout.
        if(ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            _layBalanceCAD.setVisibility(View.VISIBLE);
            _btBalanceCADs.setOnClickListener(new AddCadsListener());
        } else {
            // Width 0 with a weight lets the cash panel take the whole row once bonus and CADs are
            // gone. The params type must match the parent, which must be a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3);
            _layBalanceCash.setLayoutParams(params);
            _layBalanceBonus.setVisibility(View.GONE);
            _layBalanceCAD.setVisibility(View.GONE);
        }

        // Balance values
        _lblBalanceCash = (TextView) view.findViewById(R.id.home_lblBalanceCash);
        _lblBalanceCash.setTypeface(_fontSFCompactDisplayRegular);
        _lblBalanceCash2 = (TextView) view.findViewById(R.id.home_lblBalanceCash_2);
        _lblBalanceCash2.setTypeface(_fontSFCompactDisplayRegular);
        TextView balanceBonus2 = (TextView) view.findViewById(R.id.home_lblBalanceBonus_2);
        balanceBonus2.setTypeface(_fontSFCompactDisplayRegular);
        _lblBalanceCADs = (TextView) view.findViewById(R.id.home_lblBalanceCADs);
        _lblBalanceCADs.setTypeface(_fontSFCompactDisplayRegular);
        _lblBalanceCADs2 = (TextView) view.findViewById(R.id.home_lblBalanceCADs_2);
        _lblBalanceCADs2.setTypeface(_fontSFCompactDisplayRegular);

        // Area listview
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(_landingActivity,RecyclerView.HORIZONTAL,false);
        _lstArea = (RecyclerView) view.findViewById(R.id.home_lstArea);
        _lstArea.setLayoutManager(layoutManager1);
        // Vehicle listview
        LinearLayoutManager layoutManager = new LinearLayoutManager(_landingActivity,RecyclerView.HORIZONTAL,false);
        _lstVehicle = (RecyclerView) view.findViewById(R.id.home_lstVehicle);
        _lstVehicle.setLayoutManager(layoutManager);
        //Tariff ListView
        LinearLayoutManager layoutManagerTariff = new LinearLayoutManager(_landingActivity,RecyclerView.HORIZONTAL,false);
        _lstTariff = (RecyclerView) view.findViewById(R.id.home_lstTariff);
        _lstTariff.setLayoutManager(layoutManagerTariff);
        //Active parking listview
        LinearLayoutManager layoutManagerActive = new LinearLayoutManager(_landingActivity,RecyclerView.HORIZONTAL,false);
        _lstActiveParking = (RecyclerView) view.findViewById(R.id.home_lstActiveParking);
        _lstActiveParking.setLayoutManager(layoutManagerActive);
        //Start time listview
        LinearLayoutManager layoutManagerStartTime= new LinearLayoutManager(_landingActivity,RecyclerView.HORIZONTAL,false);
        _lstStartTimeSP = view.findViewById(R.id.home_lstStartTimeSP);
        _lstStartTimeSP.setLayoutManager(layoutManagerStartTime);
        //Tariff ListView for Sp
        LinearLayoutManager layoutManagerTariffSP = new LinearLayoutManager(_landingActivity,RecyclerView.HORIZONTAL,false);
        _lstTariffSP = (RecyclerView) view.findViewById(R.id.home_lstTariffSP);
        _lstTariffSP.setLayoutManager(layoutManagerTariffSP);
        // Label select vehicle
        _lblSelectVehicle = (TextView) view.findViewById(R.id.home_lblSelectVehicle);
        _lblSelectVehicle.setTypeface(_fontSFCompactDisplayMedium);
        // Label city rules
        _btCityRules = view.findViewById(R.id.home_btCityRules);
        _btCityRules.setTypeface(_fontSFCompactDisplayMedium);
        _btCityRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads _cityRulesUrl when clicked, not here, so it opens whatever URL the current
                // city has set by then.
                ShowHtmlFileActivity.Show(_landingActivity, R.string.regulations, _cityRulesUrl);
            }
        });

        // Active parkings text
        _txtActiveParking = (TextView) view.findViewById(R.id.home_txtActiveParking);
        _txtActiveParking.setTypeface(_fontSFCompactDisplayBold);

        // Active parkings label
        _lblActiveParking = (TextView) view.findViewById(R.id.home_lblActiveParking);
        _lblActiveParking.setTypeface(_fontSFCompactDisplayMedium);

        // Select area label
        TextView lblSelectArea = view.findViewById(R.id.home_lblSelectArea);
        lblSelectArea.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblSpotNumber = view.findViewById(R.id.home_lblSpotNumber);
        lblSpotNumber.setTypeface(_fontSFCompactDisplayMedium);
        // Select time parkingsp label
        TextView lblSelectTimeForPark = view.findViewById(R.id.home_lblStartTimeSP);
        lblSelectTimeForPark.setTypeface(_fontSFCompactDisplayMedium);

        //Balance with bonus text

        TextView lblBonus = view.findViewById(R.id.home_lblBalanceBonus);
        lblBonus.setTypeface(_fontSFCompactDisplayRegular);

        TextView lblNewBooking = view.findViewById(R.id.home_lblNewBooking);
        lblNewBooking.setTypeface(_fontSFCompactDisplayMedium);

        // Reminder label
        TextView lblReminder = (TextView) view.findViewById(R.id.home_lblReminder);
        lblReminder.setTypeface(_fontSFCompactDisplayMedium);

        // Reminder text
        _txtReminder1 = (TextView) view.findViewById(R.id.home_txtReminder);
        _txtReminder1.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three reminders share the same request code and differ only by ReminderType.
                ReminderActivity.Show(_landingActivity, 18, ReminderActivity.ReminderType.One);
            }
        });

        _txtReminder2 = (TextView) view.findViewById(R.id.home_txtReminder2);
        _txtReminder2.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReminderActivity.Show(_landingActivity, 18, ReminderActivity.ReminderType.Two);
            }
        });

        _txtReminder3 = (TextView) view.findViewById(R.id.home_txtReminder3);
        _txtReminder3.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReminderActivity.Show(_landingActivity, 18, ReminderActivity.ReminderType.Three);
            }
        });

        // Start parking button
        _btStartParking = (Button) view.findViewById(R.id.home_btStartParking);
        _btStartParking.setTypeface(_fontSFCompactDisplayBold);
        _btStartParking.setText(getString(R.string.home_start_parking));
        _btStartParking.setOnClickListener(new StartParkingListener());

        // Regulations on select city image click
        _imgSelectCity.setOnClickListener(new RegulationsListener());
        // Select tariff label
        _lblSelectTariff = (TextView) view.findViewById(R.id.home_lblSelectTariff);
        _lblSelectTariff.setTypeface(_fontSFCompactDisplayMedium);

        // Spot number layout
        _laySpotNumber = (RelativeLayout) view.findViewById(R.id.home_laySpotNumber);

        // Info layout
        _layInfo = (RelativeLayout) view.findViewById(R.id.home_layInfo);
        _txtInfo = (TextView) view.findViewById(R.id.home_txtInfo);
        _txtInfo.setTypeface(_fontSFCompactDisplayBold);
        // Balance layout
        _layBalance = (LinearLayout) view.findViewById(R.id.home_layBalance);

        // Line between balance and area panel
        _layLineBH = (LinearLayout) view.findViewById(R.id.home_layLineBH);

        // Area description and read more
        _txtAreaDesc = (ExpandableTextView) view.findViewById(R.id.home_txtAreaDesc);
        _txtAreaDesc.setTypeface(_fontSFCompactDisplayRegular);
        _btAreaReadMore = (Button) view.findViewById(R.id.home_btAreaReadMore);
        _btAreaReadMore.setTypeface(_fontSFCompactDisplayRegular);

        // Select vehicle layout
        _laySelectVehicle = (RelativeLayout) view.findViewById(R.id.home_laySelectVehicle);

        // Reminder layout
        _layReminder = (RelativeLayout) view.findViewById(R.id.home_layReminder);

        // Message layout
        RelativeLayout layMessage = (RelativeLayout) view.findViewById(R.id.home_layMessage);
        // Needs a selected city with an id. _userMessages is passed as it stands and may not be
        // loaded yet.
        layMessage.setOnClickListener((View render) -> {
            if (_selectedCity != null) {
                if (_selectedCity.getCityId() != null) {
                    UserMessageActivity.Show(_landingActivity, _selectedCity.getCityId(), _userMessages, 26);
                }
            }
        });

        // Message image
        _imgMessage = (ImageView) view.findViewById(R.id.home_imgMessage);

        // Select area
        _laySelectArea = (RelativeLayout) view.findViewById(R.id.home_laySelectArea);

        _layStartTimeSP = (RelativeLayout) view.findViewById(R.id.home_layStartTimeSP);

        // Spot number
        _txtSpotNumber = (EditText) view.findViewById(R.id.home_txtSpotNumber);
        _txtSpotNumber.setTypeface(_fontSFCompactDisplayMedium);

        // QR code scanner
        _btQRCode = (ImageButton) view.findViewById(R.id.home_btSpotNumberQRCode);
        _btQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without camera permission this click only opens the permission request; the scan
                // starts only on a click made once permission is granted.
                if(!AppPermission.getInstance().getCameraGranted(_landingActivity)) {
                    RequestPermissionActivity.Show(_landingActivity, 19, AppPermission.PERMISSION_CAMERA, R.string.request_permission_camera_title, R.drawable.permission_camera, R.string.request_permission_camera_qrcode_text, false);
                } else {
                    // Read spot number
                    readSpotNumber();
                }
            }
        });

        // Cash balance
        _txtBalanceCash = view.findViewById(R.id.home_txtBalanceCash);
        _txtBalanceCash.setTypeface(_fontSFCompactDisplayBold);

        // Bonus balance
        _txtBalanceBonus = view.findViewById(R.id.home_txtBalanceBonus);
        _txtBalanceBonus.setTypeface(_fontSFCompactDisplayBold);

        // CADs balance
        _txtBalanceCADs = view.findViewById(R.id.home_txtBalanceCADs);
        _txtBalanceCADs.setTypeface(_fontSFCompactDisplayBold);
        // Change corporate
        _layCorporate = (RelativeLayout) view.findViewById(R.id.home_layCorporate);

        // No vehicle and balance labels
        _lblNoVehicles = (TextView) view.findViewById(R.id.home_lblNoVehicles);
        _lblNoVehicles.setTypeface(_fontSFCompactDisplayBold);
        _lblNoBalance = (TextView) view.findViewById(R.id.home_lblNoBalance);
        _lblNoBalance.setTypeface(_fontSFCompactDisplayBold);

        // No internet label
        TextView lblNoInternet = (TextView) view.findViewById(R.id.home_lblNoInternetConnection);
        lblNoInternet.setTypeface(_fontSFCompactDisplayBold);

        // Disable header filter button
        ImageButton ibFilter = (ImageButton) header.findViewById(R.id.ibtn_filter);
        // This button lives inside the activity header hidden above. It is hidden as well so it
        // stays gone if the header is shown again.
        ibFilter.setVisibility(View.GONE);

        // Set expand animations
        _txtAreaDesc.setInterpolator(new OvershootInterpolator());
        _txtAreaDesc.setExpandInterpolator(new OvershootInterpolator());
        _txtAreaDesc.setCollapseInterpolator(new OvershootInterpolator());

        // Read more button listener
        _btAreaReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label follows the state read before toggling: collapsing shows "read more"
                // and expanding shows "read less".
                if(_txtAreaDesc.isExpanded()) {
                    _txtAreaDesc.collapse();
                    _btAreaReadMore.setText(R.string.home_read_more);
                } else {
                    _txtAreaDesc.expand();
                    _btAreaReadMore.setText(R.string.home_read_less);
                }
            }
        });
        // Only afterTextChanged does anything; the other two callbacks are required by the
        // interface.
        _txtSpotNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit. A positive spot number always enables the button;
                // otherwise the state depends on the city's rule type. With no city selected the
                // button is left as it was.
                int spot = Util.ToInt(s.toString());
                if (spot > 0) {
                    _btStartParking.setEnabled(true);
                    _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
                } else if (_selectedCity != null) {
                    // Rule type 10 keeps the button usable without a spot number and turns it into
                    // a barcode read action.
                    if(_selectedCity.getParkingRuleType() == 10) {
                        _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
                        _btStartParking.setEnabled(true);
                        _btStartParking.setText(_landingActivity.getString(R.string.home_read_barcode));
                    } else {
                        _btStartParking.setEnabled(false);
                        _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);

                    }
                }
            }
        });
        // Vehicles are requested before the city is chosen below, so that loading cannot depend on
        // the selected city.
        loadVehicles();

        // Stays null when no city is saved, the city list isn't loaded, or no listed city has the
        // saved id. citySelected then runs with null.
        GetCityResponseModel city = null;
        // Get selected city from application
        String city24h = ApplicationController.getSelectedCity();
        if(city24h != null) {
            // Find city object on list of cities
            if(_controller.ListOfCities != null) {
                for(GetCityResponseModel getCityResponseModel : _controller.ListOfCities) {
                    // Ids are compared ignoring case, and the first match wins.
                    if(getCityResponseModel.getCityId().equalsIgnoreCase(city24h)) {
                        city = getCityResponseModel;
                        break;
                    }
                }
            }
        }

        // Initialize selected city and location
        citySelected(city);

        // Update reminders and active parkings
        updateReminders();
        updateActiveParkings();
    }
    //#endregion
}
