/*
 * Drives the home screen of a parking app: the user picks a city, a vehicle, an area and a tariff,
 * and the screen starts a paid parking session through a flow chosen by the city's parking rule
 * type (1 to 7, and 10 for ticket scanning). Selection flows downward: citySelected loads areas
 * and charges into _selectedCityData, updateUIUsingRule sets the HomeUIParameterModel flags,
 * vehicleSelected and updateUIOnVehicleSelect build the area and tariff lists, and areaSelected
 * and the tariff listeners fill the shared request models that continueParking sends. Cities,
 * vehicles, active parkings and the account balance live on ApplicationController, and each
 * network callback updates them before redrawing. onResume reloads whatever is missing and starts
 * a one-second timer that expires finished parkings and polls messages; onPause stops it.
 */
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
import android.location.Address;
import android.location.Geocoder;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import com.mitato.Digipare.AddVehicleActivity;
import com.mitato.Digipare.location.LocationFindOneTime;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.GetUserMessageResponseModel;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import com.mitato.Digipare.AddRotativoBHActivity;
import com.mitato.Digipare.AddSaldoActivity;
import com.mitato.Digipare.CurrentActiveBookingActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.NetworkUtils;
import java.util.Iterator;
import com.mitato.Digipare.AddCadsActivity;
import com.mitato.Digipare.BarcodeReaderActivity;
import com.mitato.Digipare.PatioShoppingActivity;
import com.mitato.Digipare.SelectCreditCardActivity;
import com.mitato.Digipare.model.GetPatioShoppingTicketResponseModel;
import android.location.Location;
import com.mitato.Digipare.model.VehicleTypeMessageModel;
import android.os.Build;
import android.text.Html;
import com.mitato.Digipare.model.BonusBalanceResponseModel;
import com.mitato.Digipare.model.GetParkingChargesRequestModel;
import com.mitato.Digipare.model.GetParkingChargesResponseModel;
import com.mitato.Digipare.ParkingSuccessActivity;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BookParkingSaoPauloReqModel;
import com.mitato.Digipare.model.BookParkingSaopauloRespModel;
import com.mitato.Digipare.model.ActivateParkingFortalezaWithPurchaseResponseModel;
import com.mitato.Digipare.model.ActivateParkingSaoPauloWithPurchaseResponseModel;
import com.mitato.Digipare.model.BookParkingBeloHorizonteRequestModel;
import com.mitato.Digipare.model.BookParkingBeloHorizonteResponseModel;
import com.mitato.Digipare.model.BookParkingFortalezaRequestModel;
import com.mitato.Digipare.model.BookParkingFortalezaResponseModel;
import com.mitato.Digipare.model.BookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.BannerModel;
import com.mitato.Digipare.model.BookParkingResponseModel;
import com.mitato.Digipare.model.PreBookParkingBeloHorizonteResponseModel;
import com.mitato.Digipare.model.PreBookingFortalezaResponseModel;
import com.mitato.Digipare.model.PreBookingSaoPauloResponseModel;
import android.view.inputmethod.InputMethodManager;
import com.mitato.Digipare.dao.DbHelper;
import com.mitato.Digipare.model.ActiveParkingResponseModel;
import com.mitato.Digipare.model.GetActiveParkingsRequestModel;
import com.mitato.Digipare.model.GetCitiesResponseModel;
import com.mitato.Digipare.model.GetSavedCardsResponseModel;
import com.mitato.Digipare.model.GetUserVehiclesResponseModel;
import com.mitato.Digipare.model.PreBookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.UserAcoountBalanceRequestModel;
import com.mitato.Digipare.model.UserAcoountBalanceResponseModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Implements LocationListener only so onLocationChanged can store the device position; the
 * provider callbacks at the end of the class are empty. Views are touched from the UI thread,
 * while the geocoder thread and the banner download threads run in the background and hand results
 * back through fields or runOnUiThread.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {

    // Opens the regulations screen for the city that has one
    private class RegulationsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the city whose id is 9999999972 opens RegulationsActivity; a tap on the city
            // logo does nothing when no city is selected or any other city is.
            if (_selectedCity != null && _selectedCity.getCityId().equalsIgnoreCase("9999999972")) {
                startActivity(new Intent(_landingActivity, RegulationsActivity.class));
            }
        }
    }

    /**
     * Area picked in the area list. areaSelected sets it, updateUIOnVehicleSelect clears it to
     * null, setParkingParams restores it, and for rule type 7 the confirmation dialog supplies it.
     * The booking success handlers read its id and name when they record the new parking.
     */
    private CityAreaModel _selectedArea;

    // Landing activity
    private LandingActivity _landingActivity;

    // Controller
    private ApplicationController _controller;

    // UI
    private RelativeLayout _laySelectVehicle, _layReminder, _layCorporate, _laySpotNumber, _layBalanceBonus, _layBalanceCash, _layBalanceCAD, _laySelectArea, _layStartTimeSP;
    /**
     * Labels and texts of the screen. All are found in initUI, so every method below assumes
     * initUI has already run.
     */
    private TextView _lblSelectVehicle, _lblActiveParking, _txtActiveParking, _txtReminder1, _txtReminder2, _txtReminder3, _lblSelectTariff, _txtBalanceCADs, _lblBalanceCash, _lblBalanceCADs;
    private TextView  _lblBalanceCash2, _txtBalanceCash, _txtBalanceBonus, _lblBalanceCADs2, _lblNoVehicles, _lblNoBalance,_txtInfo;
    private TextView _lblSelectCity, _btCityRules;
    private RelativeLayout _layInfo;
    private LinearLayout _laySalvadorCity, _layPatioChapeco;
    private Button _btBalanceCash, _btBalanceCADs;
    private ImageView _imgBalanceCADs, _imgSelectCity, _imgMessage;
    private Button _btStartParking, _btAreaReadMore;
    private RecyclerView _lstVehicle, _lstArea, _lstTariff, _lstActiveParking, _lstStartTimeSP, _lstTariffSP;
    /**
     * Latest message list from getMessageUser, handed to UserMessageActivity when the message
     * layout is tapped; it stays null until a poll succeeds.
     */
    private ArrayList<UserMessageModel> _userMessages;
    private ExpandableTextView _txtAreaDesc;
    private EditText _txtSpotNumber;
    private ImageButton _btQRCode;
    private ScrollView _scl;
    private LinearLayout _layBalance, _layLineBH;

    // Adapters
    private TariffSPAdapter _tariffSPAdapter;
    /**
     * Start-time slots for rule type 3, built by SetTariffSPListener. It is null until an SP
     * tariff is picked, and every vehicle selection sets it back to null.
     */
    private SelectTimeAdapter _selectTimeAdapter;
    /**
     * Area list adapter, rebuilt by updateUIOnVehicleSelect only when the rule shows areas.
     * showInfo reads its item count for the city 9999999948, and setParkingParams marks a restored
     * area in it.
     */
    private AreaAdapter _selectAreaAdapter;
    /**
     * Holds _dsVehicle. Its getSelected value is what validate, continueParking and showInfo read
     * as the chosen vehicle.
     */
    private VehicleAdapter _vehicleAdapter;
    /**
     * Tariff list adapter for every flow except the CAD list. Each vehicle selection sets it to
     * null before areaSelected or updateUIOnVehicleSelect builds a new one from the charges.
     */
    private TariffAdapter _tariffAdapter;
    /**
     * Active parking rows; updateActiveParkings replaces it and the timer redraws it every second.
     */
    private CurrentBookingAdapter _currentBookingAdapter;

    // Adapter models
    private GetUserVehicleResponseModel _vehicleSelected;
    /**
     * Areas, charges and vehicle-type messages of the current city. citySelected sets it to null,
     * and it becomes non-null again only when getParkingTariffs stores a response or, for rule
     * types 7 and 10, as an empty GetSelectedCityInfo. While it is null updateUIOnVehicleSelect
     * refuses vehicle picks.
     */
    private GetSelectedCityInfo _selectedCityData;
    /**
     * Chosen tariff. It comes from SetTariffListener or SetTariffSPListener, from validate (first
     * entry) for rule type 5, or from the confirmation dialog for rule type 7. Its charges, cads,
     * duration, id and area id feed the booking requests and the balance checks.
     */
    private DurationWithChargeModel _tariffSelected;
    /**
     * Adapter rows: up to five of the controller's vehicles, then an optional row of view type 1
     * and, for profile "0", a row of view type 2. The extra rows have empty plates.
     */
    private ArrayList<GetUserVehicleResponseModel> _dsVehicle;
    /**
     * City currently applied to the screen; null means no city. Almost every method branches on
     * its parking rule type or its id.
     */
    private GetCityResponseModel _selectedCity;

    // Update flags
    private boolean _updateVehicleList = false;
    /**
     * This flag and _updateVehicleList just above are set by the public setters further down and
     * read by onResume, which then reloads from the server instead of only redrawing.
     */
    private boolean _updateActiveParkings = false;
    /**
     * getBalance sets this to true and its success handler sets it back to false; onResume reads
     * it to choose between a plain fetch and a redraw followed by a fetch.
     */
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
    /**
     * True while a getMessageUser call is pending. Together with _messageCheckTime it allows one
     * poll at a time, and no new poll until more than 5000 ms after the last successful one.
     */
    private boolean _checkingMessage = false;
    /**
     * Per-rule display flags set in updateUIUsingRule. isShowAreaList, isShowDuration,
     * isShowDurationWithCads and isShowTimeOption decide which lists get built when a vehicle, an
     * area or a tariff is picked.
     */
    private HomeUIParameterModel homeUIParameterModel;
    /**
     * Only its area id is written, in continueParking for rule types 2 and 5.
     */
    private DurationWithChargeModel durationWithChargeModel;
    /**
     * Rows for TariffAdapter, rebuilt by areaSelected or updateUIOnVehicleSelect from the charges
     * that match the selected vehicle's type. For rule type 5, validate takes entry 0 when no
     * tariff is picked.
     */
    private ArrayList<DurationWithChargeModel> durationWithChargeModels;
    /**
     * Rows for TariffSPAdapter, the tariff list with cads that only flags set for rule type 3
     * show.
     */
    private ArrayList<DurationWithChargeModel> durationSPChargeModels;
    /**
     * Request shared by the rule types that book through bookParking. citySelected,
     * updateUIUsingRule, areaSelected, SetTariffListener and continueParking each fill part of it
     * before rules 1, 2 and 4 send it.
     */
    private BookParkingRequestModel bookParkingRequestModel;
    /**
     * Pre-booking request for rule type 3. citySelected, areaSelected, SetTariffSPListener,
     * SelectTimeListener and continueParking fill it, and bookParkingSaoPaulo copies it into the
     * final booking request.
     */
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;
    /**
     * Pre-booking request for rule type 6, filled like the one above but through
     * SetTariffListener, and copied by bookParkingFortaleza.
     */
    private PreBookingFortalezaRequestModel preBookingFortalezaRequestModel;
    /**
     * Request for rule type 7. continueParking fills device, city and vehicle, and
     * bookParkingSalvador adds the tariff details after the pre-book succeeds.
     */
    private BookParkingSalvadorRequestModel bookParkingSalvadorRequestModel;
    /**
     * Plate copied when the tariff inputs for a vehicle are set up; the success screens for rule
     * types 3, 5, 6 and 7 show it as the booked plate.
     */
    private String vehiclePLate;
    /**
     * Used as a set of the vehicle types that have charges; only its keys are read. An empty map
     * means no restriction, so any vehicle passes the type checks.
     */
    private HashMap<Integer,Integer> vehicleTypeList;
    /**
     * Scratch slot object, replaced for each slot that SetTariffSPListener builds.
     */
    private SelectTimeForParkingModel selectTimeForParkingModel;
    /**
     * Start-time slots for rule type 3. While it is non-empty, validate and showInfo require a
     * slot to be selected in _selectTimeAdapter.
     */
    private ArrayList<SelectTimeForParkingModel> selectTimeForParkingModels;
    /**
     * Charges of the selected area, filled by areaSelected and used for both tariff lists.
     */
    private ArrayList<CityParkingChargeModel> cityparkingForVehicle;
    /**
     * Booking type sent with each request. It starts as "P" in initUI and is replaced by whatever
     * the confirmation dialog returns.
     */
    private String _bookingTypeSelected;
    /**
     * SubAdminArea name found by geocodeCityThread, passed to the confirmation dialog. It stays
     * empty until a lookup succeeds.
     */
    private String _geocodeCity = "";
    /**
     * Last known device position from findGPSCoordinates or onLocationChanged; both are 0.0 until
     * the first fix, and the confirmation dialog receives them.
     */
    private double _latitude;
    private double _longitude;
    /**
     * Position the confirmation dialog returns. Each booking request gets it formatted to six
     * decimals, and the new parking is stored with it.
     */
    private double _parkingLatitude;
    private double _parkingLongitude;


    //region oncreate
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated and fully wired here, so every field that onResume and the
        // callbacks use is set before the fragment resumes.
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
        // The base class initializes first; the _font typefaces used below are fields inherited
        // from AbstractFragment.
        super.initUI();

        // Get parent activity
        _landingActivity = (LandingActivity) getActivity();

        // Get application controller
        _controller = (ApplicationController) _landingActivity.getApplication();
        // Each view creation starts with new, empty request models, lists and vehicle-type map, so
        // request fields from an earlier view are not reused.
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
        _bookingTypeSelected="P";

        // Landing header
        View header = _landingActivity.findViewById(R.id.landing_header);
        // The activity's shared header is hidden while this screen shows; its filter button is
        // hidden further down as well.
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
        // Opens the city picker with the request code SELECT_CITY, through the activity.
        btSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AddCityActivity.Show(_landingActivity, AppConstants.SELECT_CITY);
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
        // Cash top-up button; AddSaldoListener first makes sure a balance exists.
        _btBalanceCash.setOnClickListener(new AddSaldoListener());

        // Balance button CADS
        _btBalanceCADs = (Button) view.findViewById(R.id.home_btBalanceCADs);
        // Only for country "BR" does the CAD box show and get its listener. Elsewhere the cash box
        // takes the full weight of 3 and the bonus and CAD boxes are hidden, although
        // updateBalance later sets these boxes again for the chosen city.
        if(ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            _layBalanceCAD.setVisibility(View.VISIBLE);
            _btBalanceCADs.setOnClickListener(new AddCadsListener());
        } else {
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
        // _cityRulesUrl is filled by getParkingTariffs, which makes this button visible only when
        // the URL is non-empty.
        _btCityRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Each reminder label opens ReminderActivity with its own ReminderType under SET_REMINDER;
        // updateReminders redraws the minutes after the value changes.
        _txtReminder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReminderActivity.Show(_landingActivity, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.One);
            }
        });

        _txtReminder2 = (TextView) view.findViewById(R.id.home_txtReminder2);
        _txtReminder2.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReminderActivity.Show(_landingActivity, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.Two);
            }
        });

        _txtReminder3 = (TextView) view.findViewById(R.id.home_txtReminder3);
        _txtReminder3.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReminderActivity.Show(_landingActivity, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.Three);
            }
        });

        // Start parking button
        _btStartParking = (Button) view.findViewById(R.id.home_btStartParking);
        _btStartParking.setTypeface(_fontSFCompactDisplayBold);
        _btStartParking.setText(getString(R.string.home_start_parking));
        // The start button's listener checks the city, the IMEI permission and, for rule type 10,
        // the camera permission before anything is booked.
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
        // The message list opens only when a city with an id is selected; _userMessages may still
        // be null when no poll has succeeded yet.
        layMessage.setOnClickListener((View render) -> {
            if (_selectedCity != null) {
                if (_selectedCity.getCityId() != null) {
                    UserMessageActivity.Show(_landingActivity, _selectedCity.getCityId(), _userMessages, AppConstants.MESSAGE_READ);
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

                // Without camera permission the permission screen opens with request code
                // CAMERA_PERMISSION and nothing is scanned; readSpotNumber runs only when the
                // permission is already granted.
                if(!AppPermission.getInstance().getCameraGranted(_landingActivity)) {
                    RequestPermissionActivity.Show(_landingActivity, AppConstants.CAMERA_PERMISSION, AppPermission.PERMISSION_CAMERA, R.string.request_permission_camera_title, R.drawable.permission_camera, R.string.request_permission_camera_qrcode_text, false);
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
        ibFilter.setVisibility(View.GONE);

        // Set expand animations
        _txtAreaDesc.setInterpolator(new OvershootInterpolator());
        _txtAreaDesc.setExpandInterpolator(new OvershootInterpolator());
        _txtAreaDesc.setCollapseInterpolator(new OvershootInterpolator());

        // Read more button listener
        _btAreaReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button text follows the description's state: it reads "read less" while
                // expanded and "read more" while collapsed.
                if(_txtAreaDesc.isExpanded()) {
                    _txtAreaDesc.collapse();
                    _btAreaReadMore.setText(R.string.home_read_more);
                } else {
                    _txtAreaDesc.expand();
                    _btAreaReadMore.setText(R.string.home_read_less);
                }
            }
        });
        _txtSpotNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Util.ToInt turns the spot text into a number, and any positive spot enables the
                // start button. Otherwise rule type 10 keeps the button enabled and labelled for
                // barcode reading, other rules disable it, and with no city the button is left as
                // it was. Clearing the field with setText("") elsewhere also runs this watcher.
                int spot = Util.ToInt(s.toString());
                if (spot > 0) {
                    _btStartParking.setEnabled(true);
                    _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
                } else if (_selectedCity != null) {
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
        // Vehicles load before the city so that the clearVehicle call inside citySelected can
        // reset the new adapter's selection; loadVehicles returns at once while the controller's
        // list is still null.
        loadVehicles();

        // The stored city id is matched case-insensitively against the controller's city list. If
        // the id or the list is missing, or nothing matches, city stays null and the screen starts
        // with no city.
        GetCityResponseModel city = null;
        // Get selected city from application
        String city24h = ApplicationController.getSelectedCity();
        if(city24h != null) {
            // Find city object on list of cities
            if(_controller.ListOfCities != null) {
                for(GetCityResponseModel getCityResponseModel : _controller.ListOfCities) {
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
        // These two calls only draw cached controller data; onResume fetches fresh reminders
        // context, balance and parkings from the server.
        updateActiveParkings();
    }
    //#endregion

	private class AddVehicleListener implements
			VehicleAdapter.AddVehicleDelegate {
		/**
		 * Started through the activity with ADD_VEHICLE_FROM_HOME, so the result is delivered to
		 * LandingActivity rather than to this fragment.
		 */
		@Override
		public void onClickItem() {
			Intent intent = new Intent(_landingActivity,
					AddVehicleActivity.class);
			// request code for the add-vehicle screen
			_landingActivity.startActivityForResult(intent, AppConstants.ADD_VEHICLE_FROM_HOME);

		}

		/**
		 * A tapped vehicle row goes through vehicleSelected, the same path used when
		 * updateUIUsingRule auto-selects a lone vehicle.
		 */
		@Override
		public void onVehicleSelect(GetUserVehicleResponseModel vehicleSet) {
			vehicleSelected(vehicleSet);
		}
	}

	/**
	 * Rebuilds the screen from the controller on each resume: it restores the activity and
	 * controller references, lets the controller initialize its stores when any is missing,
	 * refetches vehicles, cities, balance and parkings as needed, then restarts the timer and asks
	 * for a GPS fix.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (_landingActivity == null)
			_landingActivity = (LandingActivity) getActivity();

		if (_controller == null)
			_controller = (ApplicationController) _landingActivity
					.getApplication();

		// InitializeData runs when any of the three stores is null; the Cities.get() call below
		// depends on Cities being set.
		if (_controller.Cities == null || _controller.CityAreas == null
				|| _controller.CityTariffs == null)
			_controller.InitializeData();

		// A null vehicle list means it was never fetched, so getVehicles loads it and then fetches
		// the active parkings. An existing list is reloaded only after setUpdateVehicleList.
		if (_controller.ListOfVehicles == null)
			getVehicles();
		else {
			if (_updateVehicleList) {
				loadVehicles();
				_updateVehicleList = false;
			}
		}

		// Cities are refetched when the stored list is null or empty or its size differs from
		// ListOfCities, e.g. 12 stored against 11 in memory; otherwise only the city label and
		// logo are redrawn.
		ArrayList<GetCityResponseModel> cities = _controller.Cities.get();
		if (cities == null
				|| cities.size() == 0
				|| _controller.ListOfCities == null
				|| _controller.ListOfCities.size() != cities.size()) {
			getCities();
		} else {
			updateSelectedCity();
		}

		// A missing balance first gets an empty BalanceModel so updateProfileUI and the checks
		// below have an object to read, then it is fetched. With a balance present, a pending
		// refresh just fetches, and otherwise the cached values are drawn before a new fetch.
		if (_controller.AccountBalance == null) {
			_controller.AccountBalance = new BalanceModel();
			getBalance();
		} else {
			if (_updateBalance) {
				getBalance();
				_updateBalance = false;
			} else {
				updateBalance();
				getBalance();
			}
		}

		updateReminders();

		// A pending refresh refetches from the server, which nulls the list until the reply;
		// otherwise the cached list is redrawn.
		if (_updateActiveParkings) {
			getActiveParkings();
			_updateActiveParkings = false;
		} else {
			updateActiveParkings();
		}

		// Booking success handlers set _requestReview, so the review flow runs on the next resume,
		// such as the return from the success screen.
		if (_requestReview)
			requestAppReview();

		updateProfileUI();
		// A new timer is created on every resume and onPause cancels it, so at most one ticks
		// while the screen is in front.
		startTimer();
		findGPSCoordinates();
	}

	/**
	 * Cancels the one-second timer and drops it, so no tick runs while the fragment is paused.
	 */
	@Override
	public void onPause() {
		_timer.cancel();

		if (_timer != null) {
			_timer.purge();
			_timer = null;
		}

		super.onPause();
	}

	/**
	 * Asks for one location fix, only when location permission is granted. The callback stores the
	 * coordinates and starts a geocoder thread for _geocodeCity; without permission the previous
	 * coordinates stay, 0.0 before any fix.
	 */
	private void findGPSCoordinates() {
		if (AppPermission.getInstance().getLocationGranted(_landingActivity)) {
			LocationFindOneTime.requestSingleUpdate(_landingActivity,
					new LocationFindOneTime.LocationCallback() {
						@Override
						public void onNewLocationAvailable(double latitude,
								double longitude) {
							_latitude = latitude;
							_longitude = longitude;

							(new geocodeCityThread()).start();
						}
					});
		}
	}

	/**
	 * Ticks every 1000 ms starting at once. Each tick hops to the UI thread because
	 * checkActiveParkings, the adapter and the message icon touch views, and any error in a tick
	 * is swallowed there rather than thrown on the UI thread.
	 */
	private void startTimer() {
		_timer = new Timer("Digipare");
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The inner TimerTask is used only as a Runnable for runOnUiThread; it is never
				// scheduled.
				_landingActivity.runOnUiThread(new TimerTask() {
					@Override
					public void run() {
						try {
							checkActiveParkings();

							// The booking rows are redrawn every tick, even when no parking was
							// removed.
							if (_currentBookingAdapter != null)
								_currentBookingAdapter.notifyDataSetChanged();

							checkUserMessages();
						} catch (Throwable ex) {
							// Do nothing
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Removes from the controller list each parking that has a non-zero duration, or rule number
	 * 10, and whose end time is at or before now. Times are compared as text, so both sides must
	 * come from FormatarDataHoraBanco, the format getActiveParkings rewrites end times into.
	 * Parkings with duration 0 under other rules never expire here.
	 */
	private void checkActiveParkings() {
		if (_controller.ListOfActiveParkings != null
				&& _controller.ListOfActiveParkings.size() != 0) {
			String currTimeSt = Util.FormatarDataHoraBanco(new Date());
			boolean removed = false;
			// drop timed parkings whose end time has passed
			for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++) {
				if (_controller.ListOfActiveParkings.get(i)
						.getBookingDuration() != 0
						|| _controller.ListOfActiveParkings.get(i)
								.getRuleNumber() == 10) {
					if (_controller.ListOfActiveParkings.get(i)
							.getBookingEndTime().compareTo(currTimeSt) <= 0) {
						// i-- keeps the loop on the same index, because remove shifts the next
						// entry down into it.
						_controller.ListOfActiveParkings.remove(i);
						removed = true;
						i--;
					}
				}
			}

			// The views are rebuilt only when an entry was removed.
			if (removed)
				updateActiveParkings();
		}
	}

	/**
	 * Runs its body on the UI thread. With no city, or a city whose message list is off, the
	 * message icon is hidden. Otherwise getMessageUser is polled at most once per five seconds,
	 * and the icon pulses when messages exist. synchronized only covers posting the runnable; the
	 * work itself runs later on the UI thread.
	 */
	public synchronized void checkUserMessages() {
		_landingActivity.runOnUiThread(new TimerTask() {
			@Override
			public void run() {
				try {
					if (_selectedCity == null
							|| !_selectedCity.getMessageList()) {
						_imgMessage.setVisibility(View.GONE);
						return;
					}

					// Example: a poll succeeds at 10000 ms, so the tick at 14000 ms sees 4000 ≤
					// 5000 and skips, and the tick at 16000 ms sees 6000 and polls again.
					if (System.currentTimeMillis() - _messageCheckTime <= 5000
							|| _checkingMessage)
						return;

					// Set before the call so ticks that arrive while the request is pending return
					// early.
					_checkingMessage = true;
					_landingActivity.getDataManager().getMessageUser(
							_selectedCity.getCityId(),
							new ResultListenerNG<GetUserMessageResponseModel>() {
								@Override
								public void onSuccess(
										GetUserMessageResponseModel model) {
									_userMessages = model.getList();
									if (_userMessages != null
											&& !_userMessages.isEmpty()) {
										// Fades the icon from full to 0.2 opacity over one second
										// and back, repeating until another animation replaces it.
										Animation animation = new AlphaAnimation(
												1, 0.2f);
										animation.setDuration(1000);
										animation
												.setInterpolator(new LinearInterpolator());
										animation
												.setRepeatCount(Animation.INFINITE);
										animation
												.setRepeatMode(Animation.REVERSE);
										_imgMessage.startAnimation(animation);
										_imgMessage.setVisibility(View.VISIBLE);
									} else {
										_imgMessage.setVisibility(View.GONE);
									}

									// Only a success moves _messageCheckTime forward.
									_checkingMessage = false;
									_messageCheckTime = System
											.currentTimeMillis();
								}

								@Override
								public void onError(ErrorModel errorModel) {
									// After an error only the flag is cleared, so the next tick, a
									// second later, may poll again.
									_checkingMessage = false;
								}
							});
				} catch (Throwable ex) {
					// Do nothing
				}
			}
		});
	}

	/**
	 * Shows the city name and a drawable named "logo" plus the city id when the package has one,
	 * e.g. id 42 looks up "logo42". getIdentifier returns 0 for a missing drawable, which hides
	 * the logo. Rule type 7 also shows its extra layout.
	 */
	public synchronized void updateSelectedCity() {
		if (_selectedCity != null && _selectedCity.getCityName() != null) {
			_lblSelectCity.setText(_selectedCity.getCityName());

			int logoID = _landingActivity.getResources().getIdentifier(
					String.format("logo%s", _selectedCity.getCityId()),
					"drawable", _landingActivity.getPackageName());
			if (logoID > 0) {
				_imgSelectCity.setImageResource(logoID);
			}

			_imgSelectCity.setVisibility(logoID > 0 ? View.VISIBLE : View.GONE);
			_laySalvadorCity
					.setVisibility(_selectedCity.getParkingRuleType() == 7 ? View.VISIBLE
							: View.GONE);
		} else {
			_lblSelectCity.setText(getString(R.string.header_select_city));
			_laySalvadorCity.setVisibility(View.GONE);
		}
	}

	/**
	 * Draws the balance boxes from AccountBalance for the current city. City 9999999972 shows cash
	 * and CADs; city 9999999948 shows rd and rdBonus with the divider line; a bonus-balance city
	 * shows cash and bonus; any other city, or none, shows cash alone. The cash box gets weight
	 * 1.5 when a second box shows and 3.0 when alone. Errors are logged, not thrown.
	 */
	public synchronized void updateBalance() {
		try {
			// The balance panel shows only for profile id "0", and the divider line stays hidden
			// unless city 9999999948 turns it on below.
			boolean showBalance = ApplicationController.getProfileID()
					.equalsIgnoreCase("0");

			_layBalance.setVisibility(showBalance ? View.VISIBLE : View.GONE);
			_layLineBH.setVisibility(View.GONE);

			if (_controller != null && _controller.AccountBalance != null) {
				if (_selectedCity != null) {
					double bonusValue;
					LinearLayout.LayoutParams params;

					if (_selectedCity.getCityId().equalsIgnoreCase(
							"9999999972")) {
						params = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
						_layBalanceCash.setLayoutParams(params);

						_lblBalanceCash.setText(getString(R.string.home_cash));

						// Only BR, CR and GT set a currency symbol; for any other country the
						// label keeps its previous text.
						if (ApplicationController.getCountry().equalsIgnoreCase(
								"BR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_br));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("CR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_cr));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("GT"))
							_lblBalanceCash2.setText(getString(R.string.symbol_gt));

						_txtBalanceCash.setText(ApplicationController
								.formatCurrency(_controller.AccountBalance.cash));

						_layBalanceBonus.setVisibility(View.GONE);
						_layBalanceCAD.setVisibility(View.VISIBLE);

						_imgBalanceCADs.setVisibility(View.VISIBLE);
						_lblBalanceCADs.setText(getString(R.string.home_balance_cad));
						_lblBalanceCADs2.setText(getString(R.string.home_balance_cad_2));
						// CADs are whole numbers and are shown without currency formatting.
						_txtBalanceCADs.setText(String
								.valueOf(_controller.AccountBalance.cad));

					} else if (_selectedCity.getCityId().equalsIgnoreCase(
							"9999999948")) {
						params = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
						_layBalanceCash.setLayoutParams(params);

						_lblBalanceCash.setText(getString(R.string.home_rotativo_bh));
						_lblBalanceCash2
								.setText(getString(R.string.home_rotativo_bh2));

						// rd and rdBonus are shown as plain numbers in the cash and CAD boxes; the
						// CAD icon is hidden for this city.
						_txtBalanceCash.setText(String
								.valueOf(_controller.AccountBalance.rd));

						_layBalanceBonus.setVisibility(View.GONE);
						_layBalanceCAD.setVisibility(View.VISIBLE);

						_imgBalanceCADs.setVisibility(View.GONE);
						_lblBalanceCADs.setText(getString(R.string.home_rotativo_bh_bonus));
						_lblBalanceCADs2.setText(getString(R.string.home_rotativo_bh_bonus_min));
						_txtBalanceCADs.setText(String
								.valueOf(_controller.AccountBalance.rdBonus));

						_layLineBH.setVisibility(View.VISIBLE);
					} else if (_selectedCity.isBonusBalance()) {
						params = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
						_layBalanceCash.setLayoutParams(params);

						_lblBalanceCash.setText(getString(R.string.home_cash));

						if (ApplicationController.getCountry().equalsIgnoreCase(
								"BR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_br));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("CR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_cr));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("GT"))
							_lblBalanceCash2.setText(getString(R.string.symbol_gt));

						_txtBalanceCash.setText(ApplicationController
								.formatCurrency(_controller.AccountBalance.cash));

						_layBalanceBonus.setVisibility(View.VISIBLE);
						_layBalanceCAD.setVisibility(View.GONE);

						// The bonus comes from the stored city data; a value of 0 or more is
						// copied onto the city, and the shown value is whatever RetrieveBonusValue
						// returned. If the lookup throws, 0 is shown.
						try {
							bonusValue = _controller.Cities
									.RetrieveBonusValue(_selectedCity.getCityId());
							if (bonusValue >= 0)
								try {
									_selectedCity.setBonusValue(bonusValue);
								} catch (Throwable ex) {
									// Do nothing
								}
						} catch (Throwable ex) {
							bonusValue = 0;
						}

						_txtBalanceBonus.setText(ApplicationController
								.formatCurrency(bonusValue));
					} else {
						params = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
						_layBalanceCash.setLayoutParams(params);

						_lblBalanceCash.setText(getString(R.string.home_cash));

						if (ApplicationController.getCountry().equalsIgnoreCase(
								"BR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_br));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("CR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_cr));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("GT"))
							_lblBalanceCash2.setText(getString(R.string.symbol_gt));

						_txtBalanceCash.setText(ApplicationController
								.formatCurrency(_controller.AccountBalance.cash));

						_layBalanceBonus.setVisibility(View.GONE);
						_layBalanceCAD.setVisibility(View.GONE);
					}
				} else {
					// With no city the cash box takes MATCH_PARENT width with weight 3.0, and only
					// cash is shown.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);

					_layBalanceCash.setLayoutParams(params);
					_lblBalanceCash.setText(getString(R.string.home_cash));

					if (ApplicationController.getCountry().equalsIgnoreCase(
							"BR"))
						_lblBalanceCash2.setText(getString(R.string.symbol_br));
					else if (ApplicationController.getCountry()
							.equalsIgnoreCase("CR"))
						_lblBalanceCash2.setText(getString(R.string.symbol_cr));
					else if (ApplicationController.getCountry()
							.equalsIgnoreCase("GT"))
						_lblBalanceCash2.setText(getString(R.string.symbol_gt));

					_txtBalanceCash.setText(ApplicationController
							.formatCurrency(_controller.AccountBalance.cash));

					_layBalanceBonus.setVisibility(View.GONE);
					_layBalanceCAD.setVisibility(View.GONE);
				}
			}
		} catch (Throwable ex) {
			// Failures are logged under this class and method name.
			ApplicationController.logApplicationError(getClass()
					.getSimpleName(), "updateBalance", ex.getMessage());
		}
	}

	/**
	 * CAD balance plus the whole CADs the cash would buy: cad + (int)(cash / cadValue). Example:
	 * cad 3, cash 10.50, cadValue 2.00 gives 3 + 5 = 8. With cadValue 0 only cad counts, which
	 * also avoids dividing by zero.
	 */
	private int accountBalanceInCads() {
		if (_controller.AccountBalance.cadValue == 0)
			return _controller.AccountBalance.cad;
		else
			return _controller.AccountBalance.cad
					+ (int) (_controller.AccountBalance.cash / _controller.AccountBalance.cadValue);
	}

	/**
	 * Formats each reminder as "<minutes> <abbreviation>", e.g. 15 and the reminder_minutes_abbr
	 * string. Errors are ignored.
	 */
	public void updateReminders() {
		try {
			_txtReminder1.setText(String.format("%d %s",
					ApplicationController.getReminder1(), getString(R.string.reminder_minutes_abbr)));
			_txtReminder2.setText(String.format("%d %s",
					ApplicationController.getReminder2(), getString(R.string.reminder_minutes_abbr)));
			_txtReminder3.setText(String.format("%d %s",
					ApplicationController.getReminder3(), getString(R.string.reminder_minutes_abbr)));
		} catch (Throwable ex) {
			// Do nothing
		}
	}

	/**
	 * For any profile other than "0" the top-up buttons are disabled and _layCorporate shows when
	 * there are no vehicles, or when cash and CAD are both zero, with each reason's label shown on
	 * its own. Profile "0" gets working buttons and no notice. onResume calls it after
	 * AccountBalance has been made non-null.
	 */
	private void updateProfileUI() {
		if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
			_btBalanceCash.setEnabled(false);
			_btBalanceCADs.setEnabled(false);

			if (_controller.ListOfVehicles == null
					|| _controller.ListOfVehicles.size() == 0
					|| (_controller.AccountBalance.cash == 0 && _controller.AccountBalance.cad == 0)) {
				if (_controller.ListOfVehicles == null
						|| _controller.ListOfVehicles.size() == 0)
					_lblNoVehicles.setVisibility(View.VISIBLE);
				else
					_lblNoVehicles.setVisibility(View.GONE);

				if (_controller.AccountBalance.cash == 0
						&& _controller.AccountBalance.cad == 0)
					_lblNoBalance.setVisibility(View.VISIBLE);
				else
					_lblNoBalance.setVisibility(View.GONE);

				_layCorporate.setVisibility(View.VISIBLE);
			} else {
				_layCorporate.setVisibility(View.GONE);
			}
		} else {
			_btBalanceCash.setEnabled(true);
			_btBalanceCADs.setEnabled(true);

			_layCorporate.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the rows from at most five controller vehicles. With five or more, a row of view type
	 * 1 is added; profile "0" also gets a row of view type 2. Example: 7 vehicles and profile "0"
	 * give 5 + 1 + 1 = 7 rows; 1 vehicle and profile "0" give 2 rows, which updateUIUsingRule
	 * auto-selects.
	 */
	public void loadVehicles() {
		if (_controller.ListOfVehicles == null)
			return;

		if (_controller.ListOfVehicles.size() > 0)
			_lblSelectVehicle
					.setText(getString(R.string.home_select_vehicle_list));
		else
			_lblSelectVehicle.setText(getString(R.string.home_add_vehicle));

		_dsVehicle = new ArrayList<GetUserVehicleResponseModel>();
		for (GetUserVehicleResponseModel vehicleSet : _controller.ListOfVehicles) {
			_dsVehicle.add(vehicleSet);

			// The copy stops as soon as five vehicles are in, so the controller list may hold more
			// than are shown.
			if (_dsVehicle.size() >= 5)
				break;
		}

		if (_dsVehicle.size() >= 5) {
			GetUserVehicleResponseModel model = new GetUserVehicleResponseModel();
			model.setPlate("");
			model.setVehicleName("");
			model.setViewType(1);
			_dsVehicle.add(model);
		}

		if (ApplicationController.getProfileID().equalsIgnoreCase("0")) {
			GetUserVehicleResponseModel model = new GetUserVehicleResponseModel();
			model.setPlate("");
			model.setVehicleName("");
			model.setViewType(2);
			_dsVehicle.add(model);
		}

		// A new adapter is made each time, with AddVehicleListener handling row taps and the add
		// row.
		_vehicleAdapter = new VehicleAdapter(_landingActivity, _dsVehicle,
				new AddVehicleListener());

		_lstVehicle.setAdapter(_vehicleAdapter);
		_vehicleAdapter.notifyDataSetChanged();

		// The new adapter has no selection, so the selection-dependent views are hidden and the
		// hint recomputed.
		clearVehicle();
	}

	/**
	 * Public so that other screens can mark the vehicle list stale; the next onResume reloads it.
	 */
	public void setUpdateVehicleList() {
		_updateVehicleList = true;
	}

	/**
	 * Public for the same reason; the next onResume refetches active parkings from the server.
	 */
	public void setUpdateActiveParkings() {
		_updateActiveParkings = true;
	}

	/**
	 * Runs Geocoder off the UI thread because getFromLocation blocks on network I/O. The first
	 * result's SubAdminArea becomes _geocodeCity, or an empty string when it has none; when the
	 * lookup fails, the previous value stays.
	 */
	private class geocodeCityThread extends Thread {

		@Override
		public void run() {
			try {
				Geocoder geoCoder = new Geocoder(_landingActivity,
						Locale.getDefault());
				List<Address> address = null;
				Address addressTemp;
				String tempCity;
				try {
					address = geoCoder.getFromLocation(_latitude, _longitude, 1);
				} catch (Exception ex) {
					return;
				}
				// An empty or null result throws here and is swallowed by the outer catch, leaving
				// _geocodeCity unchanged.
				addressTemp = address.get(0);

				addressTemp.getThoroughfare();
				addressTemp.getSubLocality();

				if (addressTemp.getSubAdminArea() != null)
					tempCity = addressTemp.getSubAdminArea();
				else
					tempCity = "";

				_geocodeCity = tempCity;

			} catch (Throwable ex) {
				// Do nothing
			}
		}
	}

	/**
	 * Drops the vehicle selection and hides the area, tariff, start-time and spot views, then
	 * showInfo picks the hint and button state. Errors are swallowed; when _vehicleAdapter is
	 * still null the first call throws and none of the later steps run.
	 */
	private void clearVehicle() {
		try {
			_vehicleAdapter.setSelected(null);
			_vehicleSelected = null;

			_laySelectArea.setVisibility(View.GONE);
			_lblSelectTariff.setVisibility(View.GONE);
			_layStartTimeSP.setVisibility(View.GONE);
			_laySpotNumber.setVisibility(View.GONE);
			_lstTariff.setVisibility(View.GONE);
			_lstTariffSP.setVisibility(View.GONE);

			showInfo();
		} catch (Throwable ex) {
			// Do nothing
		}
	}


    ///////////////////////////////////////////////////////////////////////////////////
    // region Active Parking Methods


    public void updateActiveParkings(){
        // The count label shows the full list size, e.g. "(7)", even when only five rows and the
        // search row are drawn.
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
        // Past five parkings it gets a copy of the first five and then the search row (rule 999),
        // as with the vehicles.
        ArrayList<ActiveParkingsModel> shown = _controller.ListOfActiveParkings;
        if (shown != null && shown.size() > 5) {
            // The sublist is copied, so adding the search row never changes the controller's list.
            shown = new ArrayList<>(shown.subList(0, 5));
            ActiveParkingsModel search = new ActiveParkingsModel();
            search.setRuleNumber(999);
            shown.add(search);
        }
        _currentBookingAdapter = new CurrentBookingAdapter(_landingActivity, shown, new BookingDetailListener());
        _lstActiveParking.setAdapter(_currentBookingAdapter);
        _currentBookingAdapter.notifyDataSetChanged();
    }

    /**
     * Row callbacks from CurrentBookingAdapter. Positions are checked against the controller's
     * list before it is indexed.
     */
    private class BookingDetailListener implements CurrentBookingAdapter.BookingDetailDelegate {

        @Override
        public void onClickItem(int position) {
            if (_controller.ListOfActiveParkings == null)
                return;

            if ((position < 0) || (position >= _controller.ListOfActiveParkings.size()))
                return;

            Intent intent = new Intent(_landingActivity, CurrentActiveBookingActivity.class);
            // Passes the parking model as the "active_booking_model" extra and starts the details
            // screen through the activity with SHOW_PARKING_DETAILS.
            intent.putExtra("active_booking_model", _controller.ListOfActiveParkings.get(position));
            _landingActivity.startActivityForResult(intent, AppConstants.SHOW_PARKING_DETAILS);
        }

        @Override
        public void onClose(int position) {

            if (_controller.ListOfActiveParkings == null)
                return;

            if ((position < 0) || (position >= _controller.ListOfActiveParkings.size()))
                return;

            // Removes the entry only from the in-memory list; no server call is made here, and the
            // rows are rebuilt at once.
            _controller.ListOfActiveParkings.remove(position);
            updateActiveParkings();
        }
    }

    // endregion
    ///////////////////////////////////////////////////////////////////////////////////


    ///////////////////////////////////////////////////////////////////////////////////
    // region Vehicle Methods

    public void vehicleSelected(GetUserVehicleResponseModel vehicleSelected) {
        // Asks for a fresh GPS fix first. A null vehicle or plate resets the selection; booking
        // success handlers use this to clear the form. Otherwise the vehicle is made sure to be in
        // the list, scrolled into view after 500 ms, and, when a city is chosen, recorded as
        // selected before the area and tariff inputs are rebuilt. All errors are swallowed.
        findGPSCoordinates();
        try {
            if (_controller.ListOfVehicles == null || _dsVehicle == null)
                return;

            if (vehicleSelected == null || vehicleSelected.getPlate() == null) {
                clearVehicle();
                return;
            }

            if (_controller.ListOfVehicles.size() > 0) {
                _lblSelectVehicle.setText(getString(R.string.home_select_vehicle_list));
            } else {
                _lblSelectVehicle.setText(getString(R.string.home_add_vehicle));
            }

            // Plates compare case-insensitively; the extra rows carry empty plates, so they never
            // match a real one.
            boolean found = false;
            Iterator<GetUserVehicleResponseModel> iterator = _dsVehicle.iterator();
            while (iterator.hasNext()) {
                GetUserVehicleResponseModel vehicle = iterator.next();
                if (vehicle.getPlate() != null && vehicle.getPlate().equalsIgnoreCase(vehicleSelected.getPlate())) {
                    found = true;
                    break;
                }
            }

            // A vehicle not yet shown goes in at index 0. If that makes six rows of view type 0,
            // the last such row is removed. Example: [A,B,C,D,E,more,add] plus F gives
            // [F,A,B,C,D,more,add].
            if (!found) {
                // Put the vehicle at the head of the list, keeping at most five regular entries
                _dsVehicle.add(0, vehicleSelected);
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

            // The 500 ms delay lets the list lay out after the data change.
            // findViewHolderForAdapterPosition returns null for a row not laid out, and left then
            // stays 0. scrollBy moves by the row's left edge, bringing it to the start; offset 0
            // means no scroll.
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
                    _lstVehicle.scrollBy(left, 0);
                }
            }, 500L);

            // Without a city the selection is dropped, since areas and tariffs depend on the city;
            // the scroll above still runs.
            if (_selectedCity == null) {
                clearVehicle();
                return;
            }

            // _vehicleSelected must be set before updateUIOnVehicleSelect, which reads it; the
            // plate is also copied into the shared booking request.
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

        // Checks in order: city, selected vehicle, tariff by rule type, then balance. Rule 3 needs
        // an SP tariff and, when slots are offered, a chosen slot; rule 5 defaults to the first
        // tariff; rule 7 needs none here; other rules need a tariff selected in TariffAdapter. The
        // first failure shows an error or a top-up dialog and returns false.
        if (_selectedCity == null || _selectedCity.getCityId().length() == 0){
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_city_not_selected));
            return false;
        }

        if (_vehicleAdapter == null || _vehicleAdapter.getSelected() == null){
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_vehicle_not_selected));
            return false;
        }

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
            // Rule 5 takes entry 0 of durationWithChargeModels when nothing is picked, marks it in
            // the adapter and copies its area and tariff ids into the shared request.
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

        // Rules 3, 6 and 7 check the balance only after the confirmation dialog, in the listeners
        // built by continueParking.
        if(_selectedCity.getParkingRuleType() == 3
                || _selectedCity.getParkingRuleType() == 6
                || _selectedCity.getParkingRuleType() == 7){

            // No balance check for these rules

        }
        else if(_selectedCity.getParkingRuleType() == 5){
            // For rule 5 the tariff's cads are needed from rd when the area id is 1 and from
            // rdBonus when it is 2; any other area needs nothing. The vehicle's own balances add
            // to the account's. Example: area 1, tariff 2 cads, account rd 1, vehicle rd 0 gives 2
            // > 1, so the check fails.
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


            // A profile other than "0" just gets an error. Profile "0" is offered a top-up in
            // AddRotativoBHActivity, and false is returned whichever button is pressed.
            if ((cashNeeded > rdAvailable) || (rdNeeded > rdBonusAvailable)){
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
            // Cash plus the city's bonus value must cover the charge, e.g. cash 4.00 + bonus 1.50
            // = 5.50 against a charge of 5.00 passes. If the bonus read throws, cash alone counts.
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

                // Same flow as the rule 5 dialog, but the top-up opens AddSaldoActivity.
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
     * Gate order: IMEI permission (requesting it and stopping), validate, network, then an
     * optional activation message from the server before continueParking. A null message or a
     * failed request goes straight on.
     */
    public void StartParking() {

        if (! AppPermission.getInstance().getIMEIGranted(_landingActivity)){
            RequestPermissionActivity.Show(_landingActivity, AppConstants.REQUEST_IMEI_PERMISSION, AppPermission.PERMISSION_IMEI,
                    R.string.request_permission_imei_title, R.drawable.permission_imei, R.string.request_permission_imei_text, true);
            return;
        }

        if (!validate())
            return;


        if (!NetworkUtils.isNetworkAvailable(_landingActivity)) {
            _landingActivity.MsgInfo(getString(R.string.no_internet));
            return;
        }

        if (_selectedCity.getMessageActivation()) {
            _landingActivity.getDataManager().getMessageUserActivation(_selectedCity.getCityId(), new ResultListenerNG<UserMessageModel>() {
                @Override
                public void onSuccess(UserMessageModel model) {
                    if (model == null) {
                        continueParking();
                        return;
                    }

                    // The dialog has only an OK button and cannot be cancelled, so parking
                    // continues only after it is acknowledged.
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

    /**
     * Fills the request for the city's rule type, then starts its flow. Rules 1, 2 and 4 confirm
     * and call bookParking; rules 3 and 6 confirm, check the balance, then pre-book; rule 5
     * confirms and pre-books; rule 7 takes area and tariff from the dialog. When the balance is
     * short on 3, 6 or 7, SelectCreditCardActivity opens with the amount in cash;
     * bookParkingWithCard continues these rules with a card. Rule 10 starts nothing here.
     */
    private void continueParking() {

        // Rule 3 copies the identity, vehicle and SP tariff into its pre-booking request; area id
        // and start time were set earlier by the SP tariff and slot listeners.
        if (_selectedCity.getParkingRuleType() == 3) {
            preBookingSaoPauloRequestModel.setCountry(ApplicationController.getCountry());
            preBookingSaoPauloRequestModel.setLanguage(ApplicationController.getLanguage());
            preBookingSaoPauloRequestModel.setUserId(ApplicationController.getUserID());
            preBookingSaoPauloRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
            preBookingSaoPauloRequestModel.setDeviceUId(Util.GetIMEI(_landingActivity));
            preBookingSaoPauloRequestModel.setCityId(_selectedCity.getCityId());
            preBookingSaoPauloRequestModel.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
            preBookingSaoPauloRequestModel.setTariffId(_tariffSelected.getID());
            preBookingSaoPauloRequestModel.setTariff(_tariffSelected.getDuration());
            preBookingSaoPauloRequestModel.setCads(_tariffSelected.getCads());
            preBookingSaoPauloRequestModel.setDeviceType(8);
        } else if (_selectedCity.getParkingRuleType() == 6) {
            preBookingFortalezaRequestModel.setCountry(ApplicationController.getCountry());
            preBookingFortalezaRequestModel.setLanguage(ApplicationController.getLanguage());
            preBookingFortalezaRequestModel.setUserId(ApplicationController.getUserID());
            preBookingFortalezaRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
            preBookingFortalezaRequestModel.setDeviceUId(Util.GetIMEI(_landingActivity));
            preBookingFortalezaRequestModel.setCityId(_selectedCity.getCityId());
            preBookingFortalezaRequestModel.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
            preBookingFortalezaRequestModel.setTariffId(_tariffSelected.getID());
            preBookingFortalezaRequestModel.setTariff(_tariffSelected.getDuration());
            preBookingFortalezaRequestModel.setCads(_tariffSelected.getCads());
            preBookingFortalezaRequestModel.setDeviceType(8);
        } else if (_selectedCity.getParkingRuleType() == 7) {
            bookParkingSalvadorRequestModel.setDeviceUid(Util.GetIMEI(_landingActivity));
            bookParkingSalvadorRequestModel.setIMEI(Util.GetIMEI(_landingActivity));
            bookParkingSalvadorRequestModel.setCityId(_selectedCity.getCityId());
            bookParkingSalvadorRequestModel.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
            bookParkingSalvadorRequestModel.setVehicleName(_vehicleAdapter.getSelected().getVehicleName());
            bookParkingSalvadorRequestModel.setTransactionId("");
        } else {
            bookParkingRequestModel.setCountry(ApplicationController.getCountry());
            bookParkingRequestModel.setLanguage(ApplicationController.getLanguage());
            bookParkingRequestModel.setUserId(ApplicationController.getUserID());
            bookParkingRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
            bookParkingRequestModel.setDeviceUid(Util.GetIMEI(_landingActivity));
            bookParkingRequestModel.setCityId(_selectedCity.getCityId());
            bookParkingRequestModel.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
            bookParkingRequestModel.setTariffId(_tariffAdapter.getSelected().getID());
            bookParkingRequestModel.setDeviceType(8);
            bookParkingRequestModel.setTransactionId("");
        }

        // The booking type is copied before the dialog can change _bookingTypeSelected; rules 1, 2
        // and 4 set it again inside onConfirm.
        bookParkingRequestModel.setBookingType(_bookingTypeSelected);

        if (_selectedCity.getParkingRuleType() == 2 || _selectedCity.getParkingRuleType() == 5) {
            durationWithChargeModel.setAreaID(_tariffAdapter.getSelected().getAreaID());
        }

        // Rule 4, or any city that uses spot numbers, sends the typed spot as vaga through
        // Util.ToInt.
        if (_selectedCity.getParkingRuleType() == 4 || _selectedCity.isSpotNumber()) {
            bookParkingRequestModel.setVaga(Util.ToInt(_txtSpotNumber.getText().toString()));
        }

        if (_selectedCity.getParkingRuleType() == 1) {
            showAlertMessageForRuleOne(bookParkingRequestModel);
        } else if (_selectedCity.getParkingRuleType() == 2) {
            showAlertMessageForRuleTwo(bookParkingRequestModel);
        } else if (_selectedCity.getParkingRuleType() == 3) {
            // After confirmation, accountBalanceInCads must cover the tariff's cads. When it does
            // not, a profile other than "0" gets an error. Profile "0" with cadValue 0 is offered
            // the CAD purchase screen; with a cadValue the full tariff, cads × cadValue, goes to
            // card payment, e.g. 4 × 1.25 = 5.00.
            LandingActivity.ConfirmParkingResponseInterface confirmListener = new LandingActivity.ConfirmParkingResponseInterface() {
                @Override
                public void onConfirm(String bookingType, CityAreaModel selectedArea, DurationWithChargeModel tariffSelected,
                                      double parkingLatitude, double parkingLongitude) {

                    _bookingTypeSelected = bookingType;
                    _parkingLatitude = parkingLatitude;
                    _parkingLongitude = parkingLongitude;

                    if (accountBalanceInCads() < preBookingSaoPauloRequestModel.getCads()) {

                        if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                            _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
                        } else {
                            if (_controller.AccountBalance.cadValue == 0) {

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        Class c = AddCadsActivity.class;
                                        Intent intent = new Intent(_landingActivity, c);
                                        startActivity(intent);
                                        _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                    }
                                };

                                new AlertDialog.Builder(_landingActivity)
                                        .setTitle(getString(R.string.confirmation_title))
                                        .setMessage(R.string.home_no_cads)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.confirmation_yes), listener)
                                        .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .show();
                                Util.VibrateShort(_landingActivity);
                            } else {
                                double chargeInCash = preBookingSaoPauloRequestModel.getCads() * _controller.AccountBalance.cadValue;

                                if (chargeInCash != 0) {
                                    // showCash is true when any CAD or cash remains, e.g. cad 0
                                    // and cash 0.10 gives true.
                                    boolean showCash = _controller.AccountBalance.cad > 0 || _controller.AccountBalance.cash > 0;

                                    SelectCreditCardActivity.Show(_landingActivity, AppConstants.SELECT_CREDIT_CARD, chargeInCash, showCash);
                                } else {
                                    _landingActivity.MsgError(getString(R.string.home_tariff_not_selected));
                                }
                            }

                        }

                    } else {
                        bookParkingSaoPaulo(preBookingSaoPauloRequestModel, null);
                    }
                }
            };

            BuildConfirmParkingDialog(confirmListener);
        } else if (_selectedCity.getParkingRuleType() == 4) {
            showAlertMessageForRuleFour(bookParkingRequestModel);
        } else if (_selectedCity.getParkingRuleType() == 5) {
            bookParkingBeloHorizonte(null);
        } else if (_selectedCity.getParkingRuleType() == 6) {
            LandingActivity.ConfirmParkingResponseInterface confirmListener = new LandingActivity.ConfirmParkingResponseInterface() {
                @Override
                public void onConfirm(String bookingType, CityAreaModel selectedArea, DurationWithChargeModel tariffSelected,
                                      double parkingLatitude, double parkingLongitude) {

                    _bookingTypeSelected = bookingType;
                    _parkingLatitude = parkingLatitude;
                    _parkingLongitude = parkingLongitude;

                    // Rule 6 compares cash alone against the tariff charge; when short, profile
                    // "0" pays the full charge by card and showCCard is true when cash is
                    // positive.
                    if (_controller.AccountBalance.cash < _tariffSelected.getCharges()) {

                        if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                            _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
                        } else {
                            double chargeInCash = _tariffSelected.getCharges();
                            if (chargeInCash != 0) {
                                boolean showCCard = _controller.AccountBalance.cash > 0;

                                SelectCreditCardActivity.Show(_landingActivity, AppConstants.SELECT_CREDIT_CARD, chargeInCash, showCCard);
                            } else {
                                _landingActivity.MsgError(getString(R.string.home_tariff_not_selected));
                            }
                        }

                    } else {
                        bookParkingFortaleza(preBookingFortalezaRequestModel, null);
                    }
                }
            };

            BuildConfirmParkingDialog(confirmListener);
        } else if (_selectedCity.getParkingRuleType() == 7) {
            LandingActivity.ConfirmParkingResponseInterface confirmListener = new LandingActivity.ConfirmParkingResponseInterface() {
                @Override
                public void onConfirm(String bookingType, CityAreaModel selectedArea, DurationWithChargeModel tariffSelected,
                                      double parkingLatitude, double parkingLongitude) {

                    // For rule 7 area and tariff come from the dialog, since this screen builds no
                    // lists for that rule; the balance check therefore can only happen after
                    // confirmation.
                    _bookingTypeSelected = bookingType;
                    _selectedArea = selectedArea;
                    _tariffSelected = tariffSelected;
                    _parkingLatitude = parkingLatitude;
                    _parkingLongitude = parkingLongitude;

                    if (_controller.AccountBalance.cash < _tariffSelected.getCharges()) {

                        if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                            _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
                        } else {
                            double chargeInCash = _tariffSelected.getCharges();

                            if (chargeInCash != 0) {
                                boolean showCCard = _controller.AccountBalance.cash > 0;
                                SelectCreditCardActivity.Show(_landingActivity, AppConstants.SELECT_CREDIT_CARD, chargeInCash, showCCard);
                            } else {
                                _landingActivity.MsgError(getString(R.string.home_tariff_not_selected));
                            }
                        }

                    } else {
                        bookParkingSalvador();
                    }
                }
            };

            BuildConfirmParkingDialog(confirmListener);
        }
    }

    // Ordinary action to read parking ticket code
    public void ScanParkingTicket() {
        // Opens the barcode reader with request code SCAN_PARKING_TICKET through the activity.
        BarcodeReaderActivity.Show(_landingActivity, AppConstants.SCAN_PARKING_TICKET);
    }

    // After reading the code, the ticket data is looked up
    public void parkingTicketRead(String codeScanned) {
        // A 12-character code is sent as it is. Otherwise the text after the first "tkt=", in any
        // case, is used, e.g. "x?TKT=AbC" gives "AbC", since the index is found on a lowercased
        // copy but cut from the original. A marker at index 0, no marker, or a null code shows the
        // invalid-code error.
        boolean error = false;

        if (!(codeScanned == null)) {
            if (codeScanned.length() == 12) {
                getParkingData(codeScanned);
            } else {
                int tktStart = codeScanned.toLowerCase().indexOf("tkt=");

                if (tktStart > 0) {
                    tktStart += 4; // tkt= takes 4 chars
                    String shopCode = codeScanned.substring(tktStart);
                    getParkingData(shopCode);
                } else {
                    error = true;
                }
            }
        } else {
            error = true;
        }

        if (error) {
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_patio_chapeco_invalid_code));
        }

    }

    // Fetches data for parking ticket
    private void getParkingData(String barCode) {
        // Looks the ticket up by device IMEI and code. A positive errorCode shows the server's
        // message; otherwise PatioShoppingActivity gets the response, the city and the last
        // parking coordinates. Results arriving after the fragment is detached are dropped.
        _landingActivity.showProgressDialog();
        _landingActivity.getDataManager().getPatioShoppingTicket(Util.GetIMEI(_landingActivity), barCode, new ResultListenerNG<GetPatioShoppingTicketResponseModel>() {
            public void onSuccess(GetPatioShoppingTicketResponseModel response) {
                if (!isAdded()) {
                    return;
                }

                try {
                    _landingActivity.dismissProgressDialog();

                    if (response.errorCode > 0) {
                        _landingActivity.MsgInfo(response.message);
                    } else {
                        PatioShoppingActivity.Show(_landingActivity, response, _selectedCity, _parkingLatitude, _parkingLongitude);
                    }
                } catch (Throwable t) {
                }
            }

            public void onError(ErrorModel errorModel) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "getPatioShoppingTicket", errorModel.getErrorMsg());
                _landingActivity.dismissProgressDialog();

                _landingActivity.MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Applies the selected city's rule type to the layouts, the default tariff, the vehicle-type
     * set and the HomeUIParameterModel flags, then settles the vehicle selection. _selectedCity
     * and _selectedCityData must both be non-null. For rule types other than 7 and 10, a null or
     * empty charge list leaves the default tariff unset.
     */
    private void updateUIUsingRule(){

        // Patio Chapeco shows its own layout instead of vehicle selection and reminder
        _laySelectVehicle.setVisibility(_selectedCity.getParkingRuleType() != 10 ? View.VISIBLE : View.GONE);
        _layReminder.setVisibility(_selectedCity.getParkingRuleType() != 10 ? View.VISIBLE : View.GONE);
        _layPatioChapeco.setVisibility(_selectedCity.getParkingRuleType() == 10 ? View.VISIBLE : View.GONE);

        //Condition add for Tariff type
        ArrayList<CityParkingChargeModel> chargeList = _selectedCityData.getCityParkingChargeModelArrayList();
        if ((_selectedCity.getParkingRuleType() != 7) && (_selectedCity.getParkingRuleType() != 10) && chargeList != null && !chargeList.isEmpty()) {
            // Uses the first charge entry as the default tariff. An empty list sets no default.
            bookParkingRequestModel.setTariffId(_selectedCityData.getCityParkingChargeModelArrayList().get(0).getId());
        }

        // Keys are the vehicle types that have any charge; updateUIOnVehicleSelect hides the
        // tariffs for a vehicle whose type is missing, unless the map is empty.
        vehicleTypeList.clear();
        //Salvador and Patio Chapeco have no tariff vehicle types
        if ((_selectedCity.getParkingRuleType() != 7) && (_selectedCity.getParkingRuleType() != 10) && chargeList != null) {
            for (CityParkingChargeModel cityParkingChargeModel : chargeList) {
                vehicleTypeList.put(cityParkingChargeModel.getVehicleType(), 0);
            }
        }

        //For showing ui with different behaviour
        switch (_selectedCity.getParkingRuleType()) {

            // Flags for each rule; a rule type outside these cases keeps the flags the previous
            // city left.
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

        // With profile "0", two rows mean one vehicle plus the add row, so that first row is
        // selected; with any other size, or no list, the selection is cleared.
        if (_dsVehicle != null && _dsVehicle.size() == 2) {
            vehicleSelected(_dsVehicle.get(0));
        } else {
            clearVehicle();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the new position; findGPSCoordinates writes the same fields from its one-shot
        // request.
        _latitude = location.getLatitude();
        _longitude = location.getLongitude();
    }

    /**
     * Picks one hint and the start button state by precedence: no city; rule 10; no vehicle; city
     * 9999999948 with no areas; rules 2, 3, 5 or 6 without an area; city 9999999972 without SP
     * tariffs; other cities without tariffs, preferring a server message for the vehicle's type;
     * otherwise the hint is hidden. Only the rule 10 branch enables the button; the last branch
     * only disables it while a tariff or slot is missing.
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
            boolean isMessageAvailableForType = false;
            // A server message for the selected vehicle's type replaces the generic text, keeps
            // the button disabled and ends here.
            if (_selectedCityData != null && _selectedCityData.getVehicleTypeMessageModel() != null && _selectedCityData.getVehicleTypeMessageModel().size() > 0) {

                for (VehicleTypeMessageModel messageModel : _selectedCityData.getVehicleTypeMessageModel()) {
                    if (messageModel.getVehicleType() == _vehicleAdapter.getSelected().getVehicleType()) {
                        _txtInfo.setText(messageModel.getMessage());
                        isMessageAvailableForType = true;
                        break;
                    }
                }

                if (isMessageAvailableForType) {
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);
                    return;
                }
            }

            // City 9999999949 has its own text for motorcycles; every other case shows the generic
            // no-charge text.
            if (_selectedCity.getCityId().equalsIgnoreCase("9999999949")) {
                if (_vehicleAdapter.getSelected().getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) { //MOTOCYCLE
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
            // Nothing is missing per the checks above; for cities other than 9999999948 a tariff
            // must still be picked, and city 9999999972 also needs a slot when slots are offered.
            if (_selectedCity != null) {
                if (!_selectedCity.getCityId().equalsIgnoreCase("9999999948")) {
                    if (_tariffSelected == null) {
                        _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                        _btStartParking.setEnabled(false);
                    }
                }
                if (_selectedCity.getCityId().equalsIgnoreCase("9999999972")) {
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
     * Applies a city: it resets the selection and hides the per-city inputs, stops for null, then
     * sets the request city fields per rule type, refreshes bonus and balance, and loads tariffs
     * from the server (rules other than 7 and 10) or applies the rule with empty data. Scrolls to
     * the top once the views settle.
     */
    public void citySelected(GetCityResponseModel cityResponseModel) {
        _selectedCity = cityResponseModel;
        // Cleared so that updateUIOnVehicleSelect refuses vehicle picks until the new city's
        // tariffs arrive.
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

        // A null city, at start-up or after getParkingTariffs finds no network, stops after the
        // reset.
        if (cityResponseModel == null) return;

        //Patio Chapeco
        if (_selectedCity.getParkingRuleType() == 10) {
            _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
            _btStartParking.setEnabled(true);
            _btStartParking.setText(_landingActivity.getString(R.string.home_read_barcode));
        }

        bookParkingRequestModel.setCityId(_selectedCity.getCityId());
        bookParkingRequestModel.setCityName(_selectedCity.getCityName());

        // Sets the tariff label text, the button text and the city fields of the request that each
        // rule type sends.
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

        // updateBalance draws the cached values now; the bonus request redraws again when it
        // returns.
        getBonusBalance();
        updateBalance();

        // Hidden until getParkingTariffs reports a rules URL.
        _btCityRules.setVisibility(View.GONE);

        if ((_selectedCity.getParkingRuleType() != 7) && (_selectedCity.getParkingRuleType() != 10)) {
            getParkingTariffs();
        } else {
            //Salvador and Patio Chapeco need no tariffs, so the tariff API is not called
            //This also clears the vehicle and activates the startParking button
            _selectedCityData = new GetSelectedCityInfo();
            updateUIUsingRule();
        }


        // post runs the scroll after the view changes above have been laid out.
        _scl.post(new Runnable() {
            @Override
            public void run() {
                _scl.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Shows the area's HTML description and collects the area's charges and vehicle types. If the
     * selected vehicle's type is allowed, or the area has no charges, it fills the rule's request
     * with the vehicle, builds the tariff list and/or the CAD tariff list from the charges for
     * that type and shows the spot field when needed; otherwise it hides those inputs. showInfo
     * then sets the hint, and rule 5 forces the button on.
     */
    private void areaSelected(CityAreaModel area) {
        _selectedArea = area;
        selectTimeForParkingModels.clear();
        //Area Description
        if ((_selectedArea.getMessage() != null) && (_selectedArea.getMessage().length() != 0) && (!_selectedArea.getMessage().equalsIgnoreCase("null"))) {
            _txtAreaDesc.setVisibility(View.VISIBLE);
            if (_selectedArea.getMessage().length() >= 2) {
                _btAreaReadMore.setVisibility(View.VISIBLE);
            }
            // Html.fromHtml with a flags argument exists only from API 24, so older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                _txtAreaDesc.setText(Html.fromHtml(_selectedArea.getMessage(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                _txtAreaDesc.setText(Html.fromHtml(_selectedArea.getMessage()));
            }
            // Each new area starts collapsed with the "read more" label.
            _txtAreaDesc.collapse();
            _btAreaReadMore.setText(R.string.home_read_more);
        } else {
            _txtAreaDesc.setVisibility(View.GONE);
            _btAreaReadMore.setVisibility(View.GONE);
        }

        cityparkingForVehicle.clear();
        vehicleTypeList.clear();
        // Charges are matched to the area by area id; the value stored for each type is the type
        // itself, and only the keys are read.
        for (CityParkingChargeModel it : _selectedCityData.getCityParkingChargeModelArrayList()) {
            if(it.getAreaID() == _selectedArea.getId()){
                vehicleTypeList.put(it.getVehicleType(), it.getVehicleType());
                cityparkingForVehicle.add(it);
            }
        }
        // An area without charges lets any vehicle through; otherwise the vehicle's type must
        // appear among the area's charges.
        if(vehicleTypeList.size() == 0 || vehicleTypeList.containsKey(_vehicleSelected.getVehicleType())){
            vehiclePLate = _vehicleSelected.getPlate();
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


        // Tariff rows are the area's charges for the vehicle's type; rule 4 preselects the first.
        // The list is shown whenever the area has charges, even when none match the type; only the
        // label hides.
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
                _tariffAdapter = new TariffAdapter(_landingActivity, _selectedCity.getParkingRuleType(), durationWithChargeModels, new SetTariffListener());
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

        // Same for the CAD tariff list, with its own listener and rows that also carry the vehicle
        // type.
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
        // Rule 5 enables the button after showInfo, since validate picks a default tariff for it.
        if (_selectedCity.getParkingRuleType() == 5) {
            _btStartParking.setEnabled(true);
            _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
        }

        _scl.post(new Runnable() {
            @Override
            public void run() {
                _scl.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * Fetches areas and charges for the city and stores them, replacing this city's areas and the
     * stored tariffs, applies the bonus and the rules URL, then builds _selectedCityData and calls
     * updateUIUsingRule. Offline it shows a message and calls citySelected(null). A null response,
     * missing required areas or any failed insert shows "no tariffs" and disables the button.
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
            // citySelected(null) leaves the screen with no city instead of one without tariff
            // data.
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
                // Results arriving after the fragment is detached are dropped.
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
                            // A failed insert stops here, after earlier inserts for this response
                            // have already been stored.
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
                // Errors are logged and shown; _selectedCityData stays null.
                String className = getClass().getSimpleName();
                ApplicationController.logAPIError(className, "getParkingCharges", error.getErrorMsg());
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Fetches the bonus with retries: a null response or an error retries after 1 s on the main
     * looper. The counter lets four requests through: calls at counts 0, 1, 2 and 3 send and raise
     * it to 1, 2, 3 and 4; the fifth call sees 4 > 3, resets to 0 and stops. A successful response
     * resets the counter too.
     */
    private void getBonusBalance() {
        if (_selectedCity == null || _selectedCity.getCityId() == null) {
            return;
        }
        if (_getBonusBalanceRetries > 3) {
            _getBonusBalanceRetries = 0;
            return;
        }

        _getBonusBalanceRetries++;
        _landingActivity.getDataManager().getBonusBalance(ApplicationController.getUserID(), ApplicationController.getProfileID(), _selectedCity.getCityId(), new ResultListenerNG<BonusBalanceResponseModel>() {
            @Override
            public void onSuccess(BonusBalanceResponseModel response) {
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
                    _getBonusBalanceRetries = 0;
                    // The bonus is saved on the controller and on the city object, which validate
                    // reads for the cash-plus-bonus check.
                    _controller.updateCityBonus(_selectedCity.getCityId(), response.getBonusBalance());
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


    /**
     * Rebuilds the inputs after a vehicle pick: clears the tariff and slot adapters, shows the
     * area list when the rule uses areas (filtered by vehicle type for city 9999999948), or else
     * builds tariffs straight from the city's charges for the vehicle's type, where rule 4 uses
     * only the first charge, preselected. Rule 4 blocks the button when the vehicle already has an
     * active parking. Ends with the spot field, showInfo and a scroll down.
     */
    private void updateUIOnVehicleSelect() {

        // citySelected nulls _selectedCityData until tariffs arrive, so a pick made in between
        // lands here.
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

        // Old tariff and slot choices are discarded so they cannot carry over to the new vehicle.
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

            // The new area adapter starts with no selection, and _selectedArea is cleared to match
            // it.
            _selectAreaAdapter = new AreaAdapter(_landingActivity, _selectedCity.getParkingRuleType(), _vehicleSelected, areaList, new SetAreaListener());
            _selectAreaAdapter.setSelected(null);
            _lstArea.setAdapter(_selectAreaAdapter);
            _selectedArea = null;
        } else {
            _laySelectArea.setVisibility(View.GONE);
        }
        // Enabled here; showInfo at the end disables it again when something required is missing.
        _btStartParking.setText(_landingActivity.getString(R.string.home_start_parking));
        _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
        _btStartParking.setEnabled(true);
        if(_selectedCity.getParkingRuleType() == 4){
            // Rule 4 refuses a second parking for the same plate in this city, checked on the
            // controller with area 0.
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
            // The no-area path: the vehicle's type must have charges, or the city must have none
            // at all.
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

                durationWithChargeModels.clear();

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
                    // Rule 4 takes charge 0 whatever the vehicle's type, and it becomes the
                    // selected tariff below.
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

                if (_selectedCity.getParkingRuleType() == 4) {
                    _tariffAdapter.setFirstSelected();
                    _tariffSelected = _tariffAdapter.getSelected();
                }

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

        // Rule 7 keeps the button enabled here; its area and tariff come from the confirmation
        // dialog.
        if(_selectedCity.getParkingRuleType()  == 7){
            _btStartParking.setEnabled(true);
        }

        // Cities that use spot numbers show an empty spot field for each new vehicle.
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
     * Prefills the form from an active parking: finds the vehicle by plate, finds the parking's
     * area for rules 2, 3, 5 and 6, then 500 ms later selects the vehicle, reapplies the area and
     * labels the start button with home_extend_parking. Only the first vehicle with a matching
     * plate is used.
     */
    public void setParkingParams(ActiveParkingsModel model) {

        for (final GetUserVehicleResponseModel itemVehicle : _controller.ListOfVehicles) {
            if (itemVehicle.getPlate().equalsIgnoreCase(model.getVehicleLicensePlate())) {
                CityAreaModel restoredArea = null;
                if (_selectedCity.getParkingRuleType() == 2 || _selectedCity.getParkingRuleType() == 3 || _selectedCity.getParkingRuleType() == 5 || _selectedCity.getParkingRuleType() == 6) {
                    for (int i = 0; i < _selectedCityData.getCityAreaModelArrayList().size(); i++) {
                        CityAreaModel item = _selectedCityData.getCityAreaModelArrayList().get(i);
                        if (item.getId() == model.getAreaID()) {
                            _selectedArea = item;
                            restoredArea = item;
                            _selectAreaAdapter.setSelected(item);
                            break;
                        }
                    }
                }

                // The vehicle selection runs 500 ms later on this thread's looper. The area
                // found above is applied again after it, since the vehicle selection resets it.
                final CityAreaModel areaToRestore = restoredArea;
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vehicleSelected(itemVehicle);
                        if (areaToRestore != null && _vehicleSelected != null && _selectAreaAdapter != null) {
                            _selectAreaAdapter.setSelected(areaToRestore);
                            areaSelected(areaToRestore);
                        }
                        _landingActivity.runOnUiThread(new Runnable() {
                            public void run() {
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




    /**
     * Area taps go straight to areaSelected; the position argument is not used.
     */
    private class SetAreaListener implements AreaAdapter.SetAreaDelegate {
        @Override
        public void onClickItem(CityAreaModel item, int num) {
            areaSelected(item);
        }
    }



    /**
     * Sends the final rule 3 booking with the parking coordinates at six decimals. On success it
     * copies cash and CADs from the response (CADs cut to int), stores the new parking on the
     * controller, clears the vehicle and opens ParkingSuccessActivity. Errors while showing the
     * result are ignored.
     */
    private void activateParkingSaoPaulo(BookParkingSaoPauloReqModel request) {

        request.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
        request.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

        _landingActivity.showProgressDialog();
        _landingActivity.getDataManager().bookParkingSaopaulo(request,
                new ResultListenerNG<BookParkingSaopauloRespModel>() {
                    @Override
                    public void onSuccess(final BookParkingSaopauloRespModel response) {
                        if (isAdded()) {
                            try {
                                _landingActivity.dismissProgressDialog();
                                final String strReceiptNumber = response.getAutherization();
                                final String strVehicleLicencePlate = vehiclePLate;
                                final String strBookingStartTime = response.getProcessingDate();
                                final String strBookingEndTime = response.getFinalProcessingDate();

                                final String cityName = _selectedCity.getCityName();

                                _controller.AccountBalance.cash = Util.ToDouble(response.getBalanceCash());
                                _controller.AccountBalance.cad = (int) response.getSearchCADAmount();
                                updateBalance();

                                // newParking reads _vehicleSelected and _tariffSelected, so it
                                // must run before vehicleSelected(null) clears the vehicle.
                                _controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), _selectedArea.getId(),
                                        _selectedArea.getName(), _vehicleSelected.getVehicleName(),
                                        "", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(),
                                        response.getAutherization(), _tariffSelected.getDuration(), strBookingStartTime,
                                        strBookingEndTime, "", "", response.getTimeZone(),
                                        _selectedCity.getParkingRuleType(), _bookingTypeSelected, Util.FormatarValor(_parkingLatitude, 6)
                                        , Util.FormatarValor(_parkingLongitude, 6), "N");

                                updateActiveParkings();

                                // Clearing the vehicle resets the form; the button is disabled
                                // again until a new selection is made.
                                vehicleSelected(null);
                                _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                                _btStartParking.setEnabled(false);

                                Intent myIntent = new Intent(_landingActivity, ParkingSuccessActivity.class);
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
                        ApplicationController.logAPIError(this.getClass().getSimpleName(), "bookParkingSaopaulo",
                                error.getErrorMsg());
                        _landingActivity.dismissProgressDialog();
                        _landingActivity.MsgError(error.getErrorMsg());
                    }
                });
    }

	/**
	 * Card variant of rule 3: the purchase amount is cads × cadValue, e.g. 3 × 2.00 = 6.00. Status
	 * 0 shows the server message and updates cash only. On success the same parking steps run, and
	 * the saved cards are refreshed.
	 */
	private void activateParkingSaoPauloWithCard(BookParkingSaoPauloReqModel _bookingRequest, final PurchaseCashCardDataModel _paymentData) {
		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));
		double rate = _bookingRequest.getCads() * _controller.AccountBalance.cadValue;
		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().activateParkingSaoPauloWithCashPurchase(_bookingRequest, _paymentData, rate, new ResultListenerNG<ActivateParkingSaoPauloWithPurchaseResponseModel>() {
			@Override
			public void onSuccess(ActivateParkingSaoPauloWithPurchaseResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
					_landingActivity.dismissProgressDialog();
					if (_result.getStatus() == 0) {
						_landingActivity.MsgError(_result.getMessage());
                        _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());

                        return;
					}
					String receipt = _result.getAutherization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
                    _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
                    _controller.AccountBalance.cad = (int) _result.getSearchCADAmount();
					updateBalance();

					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), _selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(), "", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAutherization(), _tariffSelected.getDuration(), horaInicial, horaFinal, "", "", _result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected, Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");
					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);
                    getCreditCards();

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					startActivity(i);
				} catch (Throwable e) {

				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateParkingSaoPauloWithCashPurchase", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});
	}

	/**
	 * Rule 6 booking paid from the balance; only cash is updated from the response.
	 */
	private void activateParkingFortaleza(final BookParkingFortalezaRequestModel _bookingRequest) {

		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().bookParkingFortaleza(_bookingRequest, new ResultListenerNG<BookParkingFortalezaResponseModel>() {
			@Override
			public void onSuccess(BookParkingFortalezaResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
					_landingActivity.dismissProgressDialog();
					String receipt = _result.getAutherization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
					_controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
					updateBalance();
					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), _selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(), "", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAutherization(), _tariffSelected.getDuration(), horaInicial, horaFinal, "", "", _result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected, Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");
					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					startActivity(i);
				} catch (Throwable e) {

				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "bookParkingFortaleza", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});


	}

	/**
	 * Card variant of rule 6; the purchase amount is the tariff's charge. Status 0 shows the
	 * server message and updates cash only.
	 */
	private void activateParkingFortalezaWithCard(final BookParkingFortalezaRequestModel _bookingRequest, final PurchaseCashCardDataModel _paymentData) {
		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));
		double rate = _tariffSelected.getCharges();
        _landingActivity.showProgressDialog();
		_landingActivity.getDataManager().activateParkingFortalezaWithCashPurchase(_bookingRequest, _paymentData, rate, new ResultListenerNG<ActivateParkingFortalezaWithPurchaseResponseModel>() {
			@Override
			public void onSuccess(ActivateParkingFortalezaWithPurchaseResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
					_landingActivity.dismissProgressDialog();
					if (_result.getStatus() == 0) {
						_landingActivity.MsgError(_result.getMessage());
                        _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());

                        return;
					}
					String receipt = _result.getAutherization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
                    _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
					updateBalance();

					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), _selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(), "", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAutherization(), _tariffSelected.getDuration(), horaInicial, horaFinal, "", "", _result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected, Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");
					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);
                    getCreditCards();

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					startActivity(i);
				} catch (Throwable e) {

				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateParkingFortalezaWithCashPurchase", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});
	}

	/**
	 * Rule 5 booking. Besides cash it updates cad, rd and rdBonus and the vehicle's own rd
	 * balances, which validate adds to the account's on the next rule 5 check. The server message
	 * travels to the success screen.
	 */
	private void activateParkingBeloHorizonte(final BookParkingBeloHorizonteRequestModel _bookingRequest) {
		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));
		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().bookParkingBeloHorizonte(_bookingRequest, new ResultListenerNG<BookParkingBeloHorizonteResponseModel>() {
			@Override
			public void onSuccess(BookParkingBeloHorizonteResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
                    // A review request flagged by the server runs on the next onResume.
                    _requestReview = _result.getRequestReview();
                    _landingActivity.dismissProgressDialog();
					String receipt = _result.getAuthorization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
					String message = _result.getMessage();
                    _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
					_controller.AccountBalance.cad = (int) _result.getBalanceCAD();
					_controller.AccountBalance.rd = _result.getRDBalance();
					_controller.AccountBalance.rdBonus = _result.getRDBonus();
					updateBalance();

					_vehicleSelected.setRDBalance(_result.getRDBalanceVehicle());
					_vehicleSelected.setRDBonus(_result.getRDBonusVehicle());
					_vehicleAdapter.notifyDataSetChanged();

					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(),
							_selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(),
							"", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAuthorization(),
							_tariffSelected.getDuration(), horaInicial, horaFinal, "", "",
							_result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected,
							Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");

					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					i.putExtra("message", message);
					startActivity(i);
				} catch (Throwable e) {
					ApplicationController.logAPIError(this.getClass().getSimpleName(), "bookParkingBeloHorizonte", e.getMessage());
				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "bookParkingBeloHorizonte", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});
	}

	/**
	 * Rule 7 booking from the balance; the new parking stores the response's cancel-ticket value
	 * where the other rules pass "N".
	 */
	private void activateParkingSalvador(final BookParkingSalvadorRequestModel _bookingRequest) {
		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));
		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().bookParkingSalvador(_bookingRequest, new ResultListenerNG<BookParkingSalvadorResponseModel>() {
			@Override
			public void onSuccess(BookParkingSalvadorResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
                    _requestReview = _result.getRequestReview();
                    _landingActivity.dismissProgressDialog();
					String receipt = _result.getAutherization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
					_controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
					updateBalance();
					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(),
							_selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(),
							"",
							_vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAutherization(),
							_tariffSelected.getDuration(), horaInicial, horaFinal, "", "", _result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected,
							Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), _result.getCancelTicket());

					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					startActivity(i);
				} catch (Throwable e) {

				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateParkingSalvador", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});
	}

    /**
     * Card variant of rule 7; the purchase amount is the tariff's charge from the dialog. Status 0
     * shows the server message and updates cash only.
     */
    private void activateParkingSalvadorWithCard(BookParkingSalvadorRequestModel salvadorBookParkingRequestModel, PurchaseCashCardDataModel cashCardDataModel) {

        salvadorBookParkingRequestModel.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
        salvadorBookParkingRequestModel.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

        double bookingValue = _tariffSelected.getCharges();

        _landingActivity.showProgressDialog();
        _landingActivity.getDataManager().bookParkingSalvadorWithCashPurchase(salvadorBookParkingRequestModel, cashCardDataModel, bookingValue, new ResultListenerNG<BookParkingSalvadorResponseModel>() {
            @Override
            public void onSuccess(BookParkingSalvadorResponseModel resultModel) {
                if (!isAdded()) return;

                try {

                    _requestReview = resultModel.getRequestReview();

                    _landingActivity.dismissProgressDialog();
                    if (resultModel.getStatus() == 0) {
                        _landingActivity.MsgError(resultModel.getMessage());
                        _controller.AccountBalance.cash = Util.ToDouble(resultModel.getBalanceCash());

                        return;
                    }

                    final String receiptNumber = resultModel.getAutherization();
                    final String vehicleLicencePlate = vehiclePLate;
                    final String bookingStartTime = resultModel.getProcessingDate();
                    final String bookingEndTime = resultModel.getFinalProcessingDate();

                    final String cityName = _selectedCity.getCityName();

                    //create parking entity
                    _controller.AccountBalance.cash = Util.ToDouble(resultModel.getBalanceCash());
                    updateBalance();

                    _controller.newParking(_selectedCity, _selectedCity.getCityId(),
                            _selectedCity.getCityName(), _selectedArea.getId(),
                            _selectedArea.getName(), _vehicleSelected.getVehicleName(),
                            "", _vehicleSelected.getPlate(),
                            _vehicleSelected.getVehicleType(), resultModel.getAutherization(),
                            _tariffSelected.getDuration(),
                            bookingStartTime, bookingEndTime,
                            "", "", resultModel.getTimeZone(), _selectedCity.getParkingRuleType(),_bookingTypeSelected,
                            Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6),resultModel.getCancelTicket());

                    updateActiveParkings();

                    vehicleSelected(null);

                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

                    Intent parkingSuccessIntent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                    parkingSuccessIntent.putExtra("ura", _selectedCity.getCityId());
                    parkingSuccessIntent.putExtra("cityName", cityName);
                    parkingSuccessIntent.putExtra("areaName", _selectedArea.getName());
                    parkingSuccessIntent.putExtra("receiptNumber", receiptNumber);
                    parkingSuccessIntent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
                    parkingSuccessIntent.putExtra("bookingStartTime", bookingStartTime);
                    parkingSuccessIntent.putExtra("bookingEndTime", bookingEndTime);

                    startActivity(parkingSuccessIntent);

                } catch (Throwable th) {
                    //do nothing
                }
            }

            @Override
            public void onError(ErrorModel error) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "activateParkingSalvador", error.getErrorMsg());

                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Rule 1: clears the banners, confirms, then books. On success it stores cash and bonus,
     * records the parking with area 0 and an empty area name, downloads the banner images on a
     * background thread, and only then opens the success screen and dismisses the progress dialog
     * on the UI thread.
     */
    private void showAlertMessageForRuleOne(final BookParkingRequestModel bookParkingRequestModel) {
        _controller.Banners = new ArrayList<>();

        BuildConfirmParkingDialog(new LandingActivity.ConfirmParkingResponseInterface() {
            @Override
            public void onConfirm(String bookingType, CityAreaModel areaSelected, DurationWithChargeModel tariffSelected, double latitude, double longitude) {
                _bookingTypeSelected = bookingType;
                _parkingLatitude = latitude;
                _parkingLongitude = longitude;
                bookParkingRequestModel.setBookingType(_bookingTypeSelected);
                bookParkingRequestModel.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
                bookParkingRequestModel.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

                _landingActivity.showProgressDialog();
                _landingActivity.getDataManager().bookParking(bookParkingRequestModel, new ResultListenerNG<BookParkingResponseModel>() {
                    @Override
                    public void onSuccess(BookParkingResponseModel resultModel) {
                        if (!isAdded()) return;

                        try {

                            _requestReview = resultModel.getRequestReview();

                            final String cityName = resultModel.getCityName();
                            final String areaName = resultModel.getAreaName();
                            final String receiptNumber = resultModel.getAuthorizationNumber();
                            final String vehicleLicencePlate = resultModel.getVehicleLicensePlate();
                            final String bookingStartTime = resultModel.getBookingStartTime();

                            final String bookingEndTime = resultModel.getBookingEndTime();

                            String _spotNumber = "";
                            // The spot text is kept only for cities that use spot numbers.
                            if (_selectedCity.isSpotNumber()) _spotNumber = _txtSpotNumber.getText().toString();

                            //create parking entity
                            _controller.AccountBalance.cash = resultModel.getBalanceCash();
                            _controller.updateCityBonus(_selectedCity.getCityId(), resultModel.getBalanceBonus());

                            _selectedCity.setBonusValue(resultModel.getBalanceBonus());

                            updateBalance();
                            _controller.newParking(_selectedCity, _selectedCity.getCityId(),
                                    _selectedCity.getCityName(), 0,
                                    "", _vehicleSelected.getVehicleName(), _spotNumber, _vehicleSelected.getPlate(),
                                    _vehicleSelected.getVehicleType(), resultModel.getAuthorizationNumber(),
                                    resultModel.getBookingDuration(),
                                    bookingStartTime, bookingEndTime, resultModel.getAreaStartTime(), resultModel.getAreaEndTime(), resultModel.getTimeZone(),
                                    _selectedCity.getParkingRuleType(),_bookingTypeSelected,Util.FormatarValor(_parkingLatitude, 6),
                                    Util.FormatarValor(_parkingLongitude, 6), "N");

                            updateActiveParkings();

                            vehicleSelected(null);

                            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                            _btStartParking.setEnabled(false);

                            _controller.Banners = resultModel.getBanner();

                            // Bitmaps download off the UI thread; the success screen waits until
                            // every banner image has been fetched.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (_controller.Banners != null && _controller.Banners.size() > 0) {
                                            for (BannerModel bm : _controller.Banners) {
                                                bm.image = Util.getBitmapFromURL(bm.urlImage);
                                            }
                                        }

                                        _landingActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                _landingActivity.dismissProgressDialog();

                                                Intent parkingSuccessIntent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                                                parkingSuccessIntent.putExtra("ura", _selectedCity.getCityId());
                                                parkingSuccessIntent.putExtra("cityName", cityName);

                                                if (_selectedCity != null && _selectedCity.getParkingRuleType() == 5 && _vehicleSelected != null && _vehicleSelected.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) {
                                                    parkingSuccessIntent.putExtra("areaName", "MOTO FRETE C/D");
                                                } else {
                                                    parkingSuccessIntent.putExtra("areaName", areaName);
                                                }

                                                parkingSuccessIntent.putExtra("receiptNumber", receiptNumber);
                                                parkingSuccessIntent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
                                                parkingSuccessIntent.putExtra("bookingStartTime", bookingStartTime);
                                                parkingSuccessIntent.putExtra("bookingEndTime", bookingEndTime);

                                                startActivity(parkingSuccessIntent);
                                            }
                                        });

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();

                        } catch (Throwable th) {
                            //do nothing
                        }
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        ApplicationController.logAPIError(getClass().getSimpleName(), "bookParking", error.getErrorMsg());

                        _landingActivity.dismissProgressDialog();
                        _landingActivity.MsgError(error.getErrorMsg());
                    }
                });
            }
        });
    }

    /**
     * Rule 2: same as rule 1, but the parking is recorded with the selected area's id and name.
     */
    private void showAlertMessageForRuleTwo(final BookParkingRequestModel bookParkingRequestModel) {
        _controller.Banners = new ArrayList<>();

        BuildConfirmParkingDialog(new LandingActivity.ConfirmParkingResponseInterface() {
            @Override
            public void onConfirm(String bookingType, CityAreaModel areaSelected, DurationWithChargeModel tariffSelected, double latitude, double longitude) {
                _bookingTypeSelected = bookingType;
                _parkingLatitude = latitude;
                _parkingLongitude = longitude;
                bookParkingRequestModel.setBookingType(_bookingTypeSelected);
                bookParkingRequestModel.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
                bookParkingRequestModel.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

                _landingActivity.showProgressDialog();
                _landingActivity.getDataManager().bookParking(bookParkingRequestModel, new ResultListenerNG<BookParkingResponseModel>() {
                    @Override
                    public void onSuccess(BookParkingResponseModel resultModel) {
                        if (!isAdded()) return;

                        try {

                            _requestReview = resultModel.getRequestReview();

                            final String cityName = resultModel.getCityName();
                            final String areaName = resultModel.getAreaName();
                            final String receiptNumber = resultModel.getAuthorizationNumber();
                            final String vehicleLicencePlate = resultModel.getVehicleLicensePlate();
                            final String bookingStartTime = resultModel.getBookingStartTime();

                            final String bookingEndTime = resultModel.getBookingEndTime();

                            String _spotNumber = "";
                            if (_selectedCity.isSpotNumber()) _spotNumber = _txtSpotNumber.getText().toString();

                            //create parking entity
                            _controller.AccountBalance.cash = resultModel.getBalanceCash();
                            _controller.updateCityBonus(_selectedCity.getCityId(), resultModel.getBalanceBonus());

                            _selectedCity.setBonusValue(resultModel.getBalanceBonus());

                            updateBalance();
                            _controller.newParking(_selectedCity, _selectedCity.getCityId(),
                                    _selectedCity.getCityName(), _selectedArea.getId(),
                                    _selectedArea.getName(), _vehicleSelected.getVehicleName(),
                                    _spotNumber, _vehicleSelected.getPlate(),
                                    _vehicleSelected.getVehicleType(), resultModel.getAuthorizationNumber(),
                                    resultModel.getBookingDuration(),
                                    resultModel.getBookingStartTime(), resultModel.getBookingEndTime(), resultModel.getAreaStartTime(), resultModel.getAreaEndTime(), resultModel.getTimeZone(),
                                    _selectedCity.getParkingRuleType(),_bookingTypeSelected,Util.FormatarValor(_parkingLatitude, 6),
                                    Util.FormatarValor(_parkingLongitude, 6), "N");

                            updateActiveParkings();

                            vehicleSelected(null);

                            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                            _btStartParking.setEnabled(false);

                            _controller.Banners = resultModel.getBanner();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (_controller.Banners != null && _controller.Banners.size() > 0) {
                                            for (BannerModel bm : _controller.Banners) {
                                                bm.image = Util.getBitmapFromURL(bm.urlImage);
                                            }
                                        }

                                        _landingActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                _landingActivity.dismissProgressDialog();

                                                Intent parkingSuccessIntent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                                                parkingSuccessIntent.putExtra("ura", _selectedCity.getCityId());
                                                parkingSuccessIntent.putExtra("cityName", cityName);
                                                parkingSuccessIntent.putExtra("areaName", areaName);

                                                parkingSuccessIntent.putExtra("receiptNumber", receiptNumber);
                                                parkingSuccessIntent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
                                                parkingSuccessIntent.putExtra("bookingStartTime", bookingStartTime);
                                                parkingSuccessIntent.putExtra("bookingEndTime", bookingEndTime);

                                                startActivity(parkingSuccessIntent);
                                            }
                                        });

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();

                        } catch (Throwable th) {
                            //do nothing
                        }
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        ApplicationController.logAPIError(getClass().getSimpleName(), "bookParking", error.getErrorMsg());

                        _landingActivity.dismissProgressDialog();
                        _landingActivity.MsgError(error.getErrorMsg());
                    }
                });
            }
        });
    }

    /**
     * Continues a card payment for rules 3, 6 and 7; any other rule does nothing.
     */
    public void bookParkingWithCard(final PurchaseCashCardDataModel cashCardDataModel) {
        if (_selectedCity.getParkingRuleType() == 3) {
            bookParkingSaoPauloWithCard(cashCardDataModel);
        } else if (_selectedCity.getParkingRuleType() == 6) {
            bookParkingFortalezaWithCard(cashCardDataModel);
        } else if (_selectedCity.getParkingRuleType() == 7) {
            bookParkingSalvador(cashCardDataModel);
        }
    }

    public void bookParkingSaoPauloWithCard(final PurchaseCashCardDataModel cashCardDataModel) {
        bookParkingSaoPaulo(preBookingSaoPauloRequestModel, cashCardDataModel);
    }


    /**
     * Pre-books to get the period. Action 0 books at once, 1 asks with the server message first, 2
     * shows the message as an error, and other values do nothing. With a card the activation goes
     * through the purchase call; without one it uses the balance.
     */
    private void bookParkingSaoPaulo(final PreBookingSaoPauloRequestModel bookingSaoPauloRequestModel, final PurchaseCashCardDataModel selectedCard){
        _landingActivity.showProgressDialog();

        _landingActivity.getDataManager().preBookingSaopaulo(bookingSaoPauloRequestModel, new ResultListenerNG<PreBookingSaoPauloResponseModel>() {

            @Override
            public void onSuccess(final PreBookingSaoPauloResponseModel preBookingSaoPauloResponseModel) {

                if (!isAdded()) return;

                try {
                    _landingActivity.dismissProgressDialog();
                    final PreBookingSaoPauloResponseModel responseModel = new PreBookingSaoPauloResponseModel();
                    responseModel.setStartDate(preBookingSaoPauloResponseModel.getStartDate());
                    responseModel.setMessage(preBookingSaoPauloResponseModel.getMessage());
                    responseModel.setEndDate(preBookingSaoPauloResponseModel.getEndDate());
                    responseModel.setActionType(preBookingSaoPauloResponseModel.getActionType());
                    responseModel.setExtendedFlag(preBookingSaoPauloResponseModel.getExtendedFlag());


                    if (preBookingSaoPauloResponseModel.getActionType() == 0) {

                        BookParkingSaoPauloReqModel model = new BookParkingSaoPauloReqModel();
                        model.setCountry(ApplicationController.getCountry());
                        model.setLanguage(ApplicationController.getLanguage());
                        model.setUserId(ApplicationController.getUserID());
                        model.setStartDate(responseModel.getStartDate());
                        model.setEndDate(responseModel.getEndDate());
                        model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                        // The fields come from the field preBookingSaoPauloRequestModel, which is
                        // the same object that both callers pass in.
                        model.setDeviceUid(preBookingSaoPauloRequestModel.getDeviceUId());
                        model.setDeviceType(preBookingSaoPauloRequestModel.getDeviceType());
                        model.setCityId(preBookingSaoPauloRequestModel.getCityId());
                        model.setAreaId(preBookingSaoPauloRequestModel.getAreaId());
                        model.setTariffId(preBookingSaoPauloRequestModel.getTariffId());
                        model.setCads(preBookingSaoPauloRequestModel.getCads());
                        //we need to send extended flag whether its N or Y, so assign N if it was null
                        if (responseModel.getExtendedFlag() == null)
                            model.setExtendeFlag("N");
                        else
                            model.setExtendeFlag(responseModel.getExtendedFlag());

                        model.setVehicleName(preBookingSaoPauloRequestModel.getVehicleName());
                        model.setLicensePlate(preBookingSaoPauloRequestModel.getLicensePlate());
                        model.setBookingType(_bookingTypeSelected);
                        model.setTransactionId("");
                        model.setActivateOnTime(responseModel.getStartDate());
                        model.setTariff(preBookingSaoPauloRequestModel.getTariff());
                        model.setIMEI(preBookingSaoPauloRequestModel.getDeviceUId());
                        model.setVehicleType(preBookingSaoPauloRequestModel.getVehicleType());
                        if(selectedCard == null)
                            activateParkingSaoPaulo(model);
                        else
                            activateParkingSaoPauloWithCard(model, selectedCard);

                    } else if (preBookingSaoPauloResponseModel.getActionType() == 1) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
                        builder.setMessage(preBookingSaoPauloResponseModel.getMessage());
                        builder.setCancelable(false);
                        builder.setTitle(R.string.confirmation_title);
                        builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // Built the same way as for action 0, but only after the user
                                // confirms.
                                BookParkingSaoPauloReqModel model = new BookParkingSaoPauloReqModel();
                                model.setCountry(ApplicationController.getCountry());
                                model.setLanguage(ApplicationController.getLanguage());
                                model.setUserId(ApplicationController.getUserID());
                                model.setStartDate(responseModel.getStartDate());
                                model.setEndDate(responseModel.getEndDate());
                                model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                                model.setDeviceUid(preBookingSaoPauloRequestModel.getDeviceUId());
                                model.setDeviceType(preBookingSaoPauloRequestModel.getDeviceType());
                                model.setCityId(preBookingSaoPauloRequestModel.getCityId());
                                model.setAreaId(preBookingSaoPauloRequestModel.getAreaId());
                                model.setTariffId(preBookingSaoPauloRequestModel.getTariffId());
                                model.setCads(preBookingSaoPauloRequestModel.getCads());
                                //we need to send extended flag whether its N or Y, so assign N if it was null
                                if (responseModel.getExtendedFlag() == null)
                                    model.setExtendeFlag("N");
                                else
                                    model.setExtendeFlag(responseModel.getExtendedFlag());
                                model.setVehicleName(preBookingSaoPauloRequestModel.getVehicleName());
                                model.setLicensePlate(preBookingSaoPauloRequestModel.getLicensePlate());
                                model.setBookingType(_bookingTypeSelected);
                                model.setTransactionId("");
                                model.setActivateOnTime(responseModel.getStartDate());
                                model.setTariff(preBookingSaoPauloRequestModel.getTariff());
                                model.setIMEI(preBookingSaoPauloRequestModel.getDeviceUId());
                                model.setVehicleType(preBookingSaoPauloRequestModel.getVehicleType());

                                if(selectedCard == null)
                                    activateParkingSaoPaulo(model);
                                else
                                    activateParkingSaoPauloWithCard(model, selectedCard);
                            }
                        });

                        builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                        Util.VibrateShort(_landingActivity);

                    } else if (preBookingSaoPauloResponseModel.getActionType() == 2) {
                        _landingActivity.MsgError(preBookingSaoPauloResponseModel.getMessage());
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(errorModel.getErrorMsg());
            }
        });

    }

    //if the user used cash card
    public void bookParkingFortalezaWithCard(PurchaseCashCardDataModel selectedCard){
        bookParkingFortaleza(preBookingFortalezaRequestModel, selectedCard);
    }

    /**
     * Rule 6 pre-booking with the same three actions as bookParkingSaoPaulo; its fields also come
     * from the shared preBookingFortalezaRequestModel, which both callers pass.
     */
    private void bookParkingFortaleza(final PreBookingFortalezaRequestModel bookingFortalezaRequestModel, final PurchaseCashCardDataModel selectedCard){
        _landingActivity.showProgressDialog();

        _landingActivity.getDataManager().preBookingFortaleza(bookingFortalezaRequestModel, new ResultListenerNG<PreBookingFortalezaResponseModel>() {

            @Override
            public void onSuccess(final PreBookingFortalezaResponseModel preBookingFortalezaResponseModel) {

                if (!isAdded()) return;

                try {
                    _landingActivity.dismissProgressDialog();
                    final PreBookingFortalezaResponseModel responseModel = new PreBookingFortalezaResponseModel();
                    responseModel.setStartDate(preBookingFortalezaResponseModel.getStartDate());
                    responseModel.setMessage(preBookingFortalezaResponseModel.getMessage());
                    responseModel.setEndDate(preBookingFortalezaResponseModel.getEndDate());
                    responseModel.setActionType(preBookingFortalezaResponseModel.getActionType());
                    responseModel.setExtendedFlag(preBookingFortalezaResponseModel.getExtendedFlag());


                    if (preBookingFortalezaResponseModel.getActionType() == 0) {

                        BookParkingFortalezaRequestModel model = new BookParkingFortalezaRequestModel();
                        model.setCountry(ApplicationController.getCountry());
                        model.setLanguage(ApplicationController.getLanguage());
                        model.setUserId(ApplicationController.getUserID());
                        model.setStartDate(responseModel.getStartDate());
                        model.setEndDate(responseModel.getEndDate());
                        model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                        model.setDeviceUid(preBookingFortalezaRequestModel.getDeviceUId());
                        model.setDeviceType(preBookingFortalezaRequestModel.getDeviceType());
                        model.setCityId(preBookingFortalezaRequestModel.getCityId());
                        model.setAreaId(preBookingFortalezaRequestModel.getAreaId());
                        model.setTariffId(preBookingFortalezaRequestModel.getTariffId());
                        model.setCads(preBookingFortalezaRequestModel.getCads());
                        //we need to send extended flag whether its N or Y, so assign N if it was null
                        if (responseModel.getExtendedFlag() == null)
                            model.setExtendeFlag("N");
                        else
                            model.setExtendeFlag(responseModel.getExtendedFlag());

                        model.setVehicleName(preBookingFortalezaRequestModel.getVehicleName());
                        model.setLicensePlate(preBookingFortalezaRequestModel.getLicensePlate());
                        model.setBookingType(_bookingTypeSelected);
                        model.setTransactionId("");
                        model.setActivateOnTime(responseModel.getStartDate());
                        model.setTariff(preBookingFortalezaRequestModel.getTariff());
                        model.setIMEI(preBookingFortalezaRequestModel.getDeviceUId());
                        model.setVehicleType(preBookingFortalezaRequestModel.getVehicleType());
                        if(selectedCard == null)
                            activateParkingFortaleza(model);
                        else
                            activateParkingFortalezaWithCard(model, selectedCard);

                    } else if (preBookingFortalezaResponseModel.getActionType() == 1) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
                        builder.setMessage(preBookingFortalezaResponseModel.getMessage());
                        builder.setCancelable(false);
                        builder.setTitle(R.string.confirmation_title);
                        builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                BookParkingFortalezaRequestModel model = new BookParkingFortalezaRequestModel();
                                model.setCountry(ApplicationController.getCountry());
                                model.setLanguage(ApplicationController.getLanguage());
                                model.setUserId(ApplicationController.getUserID());
                                model.setStartDate(responseModel.getStartDate());
                                model.setEndDate(responseModel.getEndDate());
                                model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                                model.setDeviceUid(preBookingFortalezaRequestModel.getDeviceUId());
                                model.setDeviceType(preBookingFortalezaRequestModel.getDeviceType());
                                model.setCityId(preBookingFortalezaRequestModel.getCityId());
                                model.setAreaId(preBookingFortalezaRequestModel.getAreaId());
                                model.setTariffId(preBookingFortalezaRequestModel.getTariffId());
                                model.setCads(preBookingFortalezaRequestModel.getCads());
                                //we need to send extended flag whether its N or Y, so assign N if it was null
                                if (responseModel.getExtendedFlag() == null)
                                    model.setExtendeFlag("N");
                                else
                                    model.setExtendeFlag(responseModel.getExtendedFlag());
                                model.setVehicleName(preBookingFortalezaRequestModel.getVehicleName());
                                model.setLicensePlate(preBookingFortalezaRequestModel.getLicensePlate());
                                model.setBookingType(_bookingTypeSelected);
                                model.setTransactionId("");
                                model.setActivateOnTime(responseModel.getStartDate());
                                model.setTariff(preBookingFortalezaRequestModel.getTariff());
                                model.setIMEI(preBookingFortalezaRequestModel.getDeviceUId());
                                model.setVehicleType(preBookingFortalezaRequestModel.getVehicleType());

                                if(selectedCard == null)
                                    activateParkingFortaleza(model);
                                else
                                    activateParkingFortalezaWithCard(model, selectedCard);
                            }
                        });

                        builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                        Util.VibrateShort(_landingActivity);

                    } else if (preBookingFortalezaResponseModel.getActionType() == 2) {
                        _landingActivity.MsgError(preBookingFortalezaResponseModel.getMessage());
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(errorModel.getErrorMsg());
            }
        });
    }


    /**
     * Rule 5: confirms, then pre-books by IMEI and plate. Action 0 activates at once, 1 after
     * confirming the server message, 2 shows it as an error. The area and tariff come from
     * _tariffSelected, which validate set.
     */
    private void bookParkingBeloHorizonte(final PurchaseCashCardDataModel selectedCard){
        //first open the confirm dialog
         BuildConfirmParkingDialog(new LandingActivity.ConfirmParkingResponseInterface() {
             @Override
             public void onConfirm(String selectedBookingType, CityAreaModel selectedArea, DurationWithChargeModel selectedDurationWithChargeModel, double parkingLat, double parkingLng) {
                 _bookingTypeSelected = selectedBookingType;
                 _parkingLatitude = parkingLat;
                 _parkingLongitude = parkingLng;
                    //pre book before activating
                 _landingActivity.showProgressDialog();

                 _landingActivity.getDataManager().preBookParkingBeloHorizonte(Util.GetIMEI(_landingActivity), _vehicleAdapter.getSelected().getPlate(), new ResultListenerNG<PreBookParkingBeloHorizonteResponseModel>() {

                     @Override
                     public void onSuccess(final PreBookParkingBeloHorizonteResponseModel response) {

                         if (!isAdded()) return;

                         try {
                             _landingActivity.dismissProgressDialog();


                             if (response.getActionType() == 0) {

                                 BookParkingBeloHorizonteRequestModel model = new BookParkingBeloHorizonteRequestModel();
                                 model.setDeviceUid(Util.GetIMEI(_landingActivity));
                                 model.setDeviceType(8);
                                 model.setCityId(_selectedCity.getCityId());
                                 model.setAreaId(_tariffSelected.getAreaID());
                                 model.setTariff(_tariffSelected.getDuration());
                                 model.setTariffId(_tariffSelected.getID());
                                 model.setVehicleName(_vehicleAdapter.getSelected().getVehicleName());
                                 model.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
                                 model.setBookingType(_bookingTypeSelected);
                                 model.setTransactionId("0");
                                 model.setIMEI(Util.GetIMEI(_landingActivity));
                                 activateParkingBeloHorizonte(model);

                             } else if (response.getActionType() == 1) {
                                 android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
                                 builder.setMessage(response.getMessage());
                                 builder.setCancelable(false);
                                 builder.setTitle(R.string.confirmation_title);
                                 builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int id) {
                                         dialog.dismiss();

                                         BookParkingBeloHorizonteRequestModel model = new BookParkingBeloHorizonteRequestModel();
                                         model.setDeviceUid(Util.GetIMEI(_landingActivity));
                                         model.setDeviceType(8);
                                         model.setCityId(_selectedCity.getCityId());
                                         model.setAreaId(_tariffSelected.getAreaID());
                                         model.setTariff(_tariffSelected.getDuration());
                                         model.setTariffId(_tariffSelected.getID());
                                         model.setVehicleName(_vehicleAdapter.getSelected().getVehicleName());
                                         model.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
                                         model.setBookingType(_bookingTypeSelected);
                                         model.setTransactionId("");
                                         model.setIMEI(Util.GetIMEI(_landingActivity));
                                         activateParkingBeloHorizonte(model);
                                     }
                                 });

                                 builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int id) {
                                         dialog.dismiss();
                                     }
                                 });

                                 android.app.AlertDialog alert = builder.create();
                                 alert.show();
                                 Util.VibrateShort(_landingActivity);

                             } else if (response.getActionType() == 2) {
                                 _landingActivity.MsgError(response.getMessage());
                             }
                         } catch (Throwable e) {
                         }

                     }

                     @Override
                     public void onError(ErrorModel errorModel) {
                         _landingActivity.dismissProgressDialog();
                         _landingActivity.MsgError(errorModel.getErrorMsg());
                     }
                 });
             }
         });

    }


    /**
     * Balance-paid form of the rule 7 booking.
     */
    private void bookParkingSalvador() {
        bookParkingSalvador(null);
    }

	/**
	 * Pre-book a Salvador parking and activate it, with or without a card
	 * @param card - Card to pay with, or null to use the balance
	 */
	private void bookParkingSalvador(final PurchaseCashCardDataModel card) {
		// The pre-book uses the device id and plate that continueParking put in the request and
		// the area of the tariff chosen in the dialog.
		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().preBookParkingSalvador(bookParkingSalvadorRequestModel.getDeviceUid(), bookParkingSalvadorRequestModel.getLicensePlate(), _tariffSelected.getAreaID(), new ResultListenerNG<PreBookParkingSalvadorResponseModel>() {
			@Override
			public void onSuccess(PreBookParkingSalvadorResponseModel result) {
				if (!isAdded()) {
					return;
				}

				try {
					_landingActivity.dismissProgressDialog();

					// Tariff details go into the request only after the pre-book succeeds, before
					// either activation path reads it.
					bookParkingSalvadorRequestModel.setStreetId(_tariffSelected.getAreaID());
					bookParkingSalvadorRequestModel.setTariffId(_tariffSelected.getID());
					bookParkingSalvadorRequestModel.setTime(_tariffSelected.getDuration());
					bookParkingSalvadorRequestModel.setValue(_tariffSelected.getCharges());
					bookParkingSalvadorRequestModel.setBookingType(_bookingTypeSelected);

					// 0: activate directly, 1: ask for confirmation first, 2: show the error message
					if (result.getActionType() == 0) {
						if (card == null) {
							activateParkingSalvador(bookParkingSalvadorRequestModel);
						} else {
							activateParkingSalvadorWithCard(bookParkingSalvadorRequestModel, card);
						}
					} else if (result.getActionType() == 1) {
						android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
						builder.setMessage(result.getMessage());
						builder.setCancelable(false);
						builder.setTitle(R.string.confirmation_title);
						builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (card == null) {
									activateParkingSalvador(bookParkingSalvadorRequestModel);
								} else {
									activateParkingSalvadorWithCard(bookParkingSalvadorRequestModel, card);
								}
							}
						});
						builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						Util.VibrateShort(_landingActivity);
					} else if (result.getActionType() == 2) {
						_landingActivity.MsgError(result.getMessage());
					}
				} catch (Throwable th) {
				}
			}

			@Override
			public void onError(ErrorModel error) {
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(error.getErrorMsg());
			}
		});
	}

	/**
	 * Confirm and book a parking
	 * @param bookParkingRequestModel - Booking request
	 */
	private void showAlertMessageForRuleFour(final BookParkingRequestModel bookParkingRequestModel) {
		// Rule 4: same banner and success flow as rule 1; the spot is recorded and the field
		// cleared.
		_controller.Banners = new ArrayList<>();
		BuildConfirmParkingDialog(new LandingActivity.ConfirmParkingResponseInterface() {
			@Override
			public void onConfirm(String bookingType, CityAreaModel area, DurationWithChargeModel duration, double latitude, double longitude) {
				_bookingTypeSelected = bookingType;
				_parkingLatitude = latitude;
				_parkingLongitude = longitude;
				bookParkingRequestModel.setBookingType(_bookingTypeSelected);
				bookParkingRequestModel.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
				bookParkingRequestModel.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

				_landingActivity.showProgressDialog();
				_landingActivity.getDataManager().bookParking(bookParkingRequestModel, new ResultListenerNG<BookParkingResponseModel>() {
					@Override
					public void onSuccess(BookParkingResponseModel result) {
						if (!isAdded()) {
							return;
						}

						try {
							_requestReview = result.getRequestReview();

							// The spot text is read before the field is cleared just below.
							final String spotNumber = _selectedCity.isSpotNumber() ? _txtSpotNumber.getText().toString() : "";
							_txtSpotNumber.setText("");
							_laySpotNumber.setVisibility(View.GONE);

							final String cityName = result.getCityName();
							final String areaName = result.getAreaName();
							final String receiptNumber = result.getAuthorizationNumber();
							final String vehicleLicencePlate = result.getVehicleLicensePlate();
							final String bookingStartTime = result.getBookingStartTime();
							final String bookingEndTime = result.getBookingEndTime();

							_controller.AccountBalance.cash = result.getBalanceCash();
							_controller.updateCityBonus(_selectedCity.getCityId(), result.getBalanceBonus());
							_selectedCity.setBonusValue(result.getBalanceBonus());
							updateBalance();

							// The duration comes from the preselected tariff, not from the
							// response.
							_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), 0, "",
									_vehicleSelected.getVehicleName(), spotNumber, _vehicleSelected.getPlate(),
									_vehicleSelected.getVehicleType(), result.getAuthorizationNumber(),
									_tariffSelected.getDuration(), bookingStartTime, bookingEndTime,
									result.getAreaStartTime(), result.getAreaEndTime(), result.getTimeZone(),
									_selectedCity.getParkingRuleType(), _bookingTypeSelected,
									Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");

							updateActiveParkings();
							vehicleSelected(null);
							_btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
							_btStartParking.setEnabled(false);

							_controller.Banners = result.getBanner();

							// Load banner images in background, then show the success screen
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										if (_controller.Banners != null && _controller.Banners.size() > 0) {
											for (BannerModel banner : _controller.Banners) {
												banner.image = Util.getBitmapFromURL(banner.urlImage);
											}
										}
										_landingActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												_landingActivity.dismissProgressDialog();
												Intent intent = new Intent(_landingActivity, ParkingSuccessActivity.class);
												intent.putExtra("ura", _selectedCity.getCityId());
												intent.putExtra("cityName", cityName);
												intent.putExtra("areaName", areaName);
												intent.putExtra("receiptNumber", receiptNumber);
												intent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
												intent.putExtra("bookingStartTime", bookingStartTime);
												intent.putExtra("bookingEndTime", bookingEndTime);
												startActivity(intent);
											}
										});
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}).start();
						} catch (Throwable th) {
						}
					}

					@Override
					public void onError(ErrorModel error) {
						ApplicationController.logAPIError(getClass().getSimpleName(), "bookParking", error.getErrorMsg());
						_landingActivity.dismissProgressDialog();
						_landingActivity.MsgError(error.getErrorMsg());
					}
				});
			}
		});
	}

	/**
	 * Read spot number using camera
	 */
	public void readSpotNumber() {
		// Opens the barcode reader with request code READ_SPOT_NUMBER through the activity.
		BarcodeReaderActivity.Show(_landingActivity, AppConstants.READ_SPOT_NUMBER);
	}

	/**
	 * Spot number read using camera
	 * @param number - Spot number
	 */
	public void spotNumberRead(String number)
	{
		// Keeps at most the first four characters, e.g. "123456" gives "1234"; an empty text
		// leaves the field as it is. Setting the text runs the spot watcher, which enables the
		// button for a positive spot.
		if (!number.isEmpty()) {
			if (number.length() <= 4) {
				_txtSpotNumber.setText(number);
			} else {
				_txtSpotNumber.setText(number.substring(0, 4));
			}
		}

		// Delayed hide keyboard (probably is activated asynchronously)
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) _landingActivity.getSystemService(_landingActivity.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInputFromWindow(_txtSpotNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, 0);
				}
			}
		}, 100L);
	}

	/**
	 * Request app review
	 */
	private void requestAppReview()
	{
		// Clears the flag first so the next resume does not ask again, then asks Play for a
		// ReviewInfo and launches the in-app review flow with it. Failures, and the flow's
		// completion, are ignored.
		_requestReview = false;

		final ReviewManager manager = ReviewManagerFactory.create(_landingActivity);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				try {
					if (task.isSuccessful())
					{
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = manager.launchReviewFlow(_landingActivity, reviewInfo);
						flow.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> task) {
							}
						});
					}
				} catch (Throwable ex) {
				}
			}
		});
	}

    /*
        get credit cards
     */
    private void getCreditCards() {
        // Replaces ListOfCreditCards when the response carries a list; a null response or list
        // leaves the old one. Errors are only logged.
        _landingActivity.getDataManager().getSavedCards(new ResultListenerNG<GetSavedCardsResponseModel>() {
            @Override
            public void onSuccess(GetSavedCardsResponseModel savedCards) {
                if (savedCards != null) {
                    if (savedCards.getSavedCardDataModels() != null) {
						if (!isAdded()) {
							// Activity/Fragment foi destruído durante a operação
							return;
						}

    					try {
    						_controller.ListOfCreditCards = savedCards.getSavedCardDataModels();
						} catch (Throwable th) {
						}
                    }
                }
            }

            @Override
            public void onError(ErrorModel error) {
				ApplicationController.logAPIError(getClass().getSimpleName(), "getSavedCards", error.getErrorMsg());
            }
        });
    }

	/*
        get balance
     */
	private void getBalance() {
        // Marks a refresh as pending; the success handler clears the flag.
        _updateBalance = true;

        UserAcoountBalanceRequestModel params = new UserAcoountBalanceRequestModel();
        params.setUserId(ApplicationController.getUserID());
        params.setUserProfileId(ApplicationController.getProfileID());

        _landingActivity.getDataManager().getUserAccountBalance(params, new ResultListenerNG<UserAcoountBalanceResponseModel>() {
            @Override
            public void onSuccess(UserAcoountBalanceResponseModel data) {
				if (data == null) {
					return;
				}

				// AddSaldoListener calls getBalance when AccountBalance is null, so the model is
				// created here in that case.
				if (_controller.AccountBalance == null) {
					_controller.AccountBalance = new BalanceModel();
				}

				_controller.AccountBalance.cash = data.getWalletBalance();
				_controller.AccountBalance.cashMC = data.getWalletBalanceMontesClaros();
				_controller.AccountBalance.cad = data.getCADBalance();
				_controller.AccountBalance.fad = data.getFADBalance();
				_controller.AccountBalance.rd = data.getRDBalance();
				_controller.AccountBalance.rdBonus = data.getRDBonus();
				_controller.AccountBalance.cadValue = data.getCADValue();
				_controller.AccountBalance.fadValue = data.getFADValue();
				_controller.AccountBalance.rdValue = data.getRDValue();
				_controller.AccountBalance.scsValue = data.getSCSValue();
				_controller.AccountBalance.mauaValue = data.getMauaValue();
                _controller.AccountBalance.amountMinBoleto = data.getAmountMinBoleto();
                _controller.AccountBalance.amountMinPix = data.getAmountMinPix();

				// Redraws with the new values, then fetches the city bonus, which redraws again.
				updateBalance();
				getBonusBalance();

				_updateBalance = false;
            }
			
			@Override
			public void onError(ErrorModel error) {
				ApplicationController.logAPIError(getClass().getSimpleName(), "getBalance", error.getErrorMsg());
			}
        });
    }

    /*
        get cities
     */
    private void getCities() {
		// Loads the country's cities. A city whose validUntil has passed is skipped and also
		// deleted from the recent-city table, and a null listNotification becomes "N". The stored
		// cities are replaced, then the preferred city is applied if it is still in the list;
		// otherwise only the label is redrawn.
		try {
			final GetCityResponseModel preferredCity = ApplicationController.getPreferredCity();
    		_landingActivity.getDataManager().getCitiesByCountry(ApplicationController.getCountry(), new ResultListenerNG<GetCitiesResponseModel>() {
				@Override
				public void onSuccess(GetCitiesResponseModel cities) {
					if (cities.getGetCityResponseModels() == null || cities.getGetCityResponseModels().size() == 0) {
						_landingActivity.MsgError(getString(R.string.error_processing_request));
						return;
					}

					ArrayList<GetCityResponseModel> list = new ArrayList<GetCityResponseModel>();
					GetCityResponseModel preferredMatch = null;

					for (GetCityResponseModel item : cities.getGetCityResponseModels())
					{
						if (item.getListNotification() == null) {
							item.setListNotification("N");
						}

						// Check city valid duration
						if (item.getValidUntil() != null) {
							String validUntil = item.getValidUntil();
							if (validUntil.length() > 0) {
								Date validDate = Util.ToDateTime(validUntil);
								Date now = new Date();
								// A city is dropped only when now is strictly after validUntil;
								// one valid until this exact instant stays.
								if (now.compareTo(validDate) > 0) {
									// City should be removed from data base
									DbHelper db = new DbHelper(_landingActivity);
									db.deleteRecentCity(item.getCityId());
									continue; // no more processing, skip
								}
							}
						}
						list.add(item);

						// The first city matching the preferred one is kept and selected once the
						// list has been stored.
						if (preferredMatch == null && preferredCity != null && item.getCityId().equalsIgnoreCase(preferredCity.getCityId())) {
							// Select this city
							preferredMatch = item;
						}
					}
					/** City Data Bank Save **/
					// Delete all from memory and data base
					_controller.Cities.DeleteAll();
					for (GetCityResponseModel item : list) {
						if (!_controller.Cities.New(item)) {
                            _landingActivity.MsgError(getString(R.string.error_processing_request));
                            return;
                        }
					}
					_controller.ListOfCities = list;
					if (preferredMatch != null) {
						// Applying the preferred city also starts its tariff load.
						citySelected(preferredMatch);
					} else {
						updateSelectedCity();
					}
				}

				@Override
				public void onError(ErrorModel error) {
					_landingActivity.MsgError(error.getErrorMsg());
				}
			});
		} catch (Throwable th) {
			ApplicationController.logAPIError(getClass().getSimpleName(), "getCities", th.getMessage());
		}
    }

    /*
        get vehicles
     */
    private void getVehicles() {
		// Active parkings are fetched only after vehicles arrive. On an error ListOfVehicles stays
		// null, so the next onResume tries again.
		_landingActivity.getDataManager().getProfileVehicleDetail(ApplicationController.getProfileID(), new ResultListenerNG<GetUserVehiclesResponseModel>() {
			@Override
			public void onSuccess(GetUserVehiclesResponseModel result) {
				if (result != null && result.getUserVehicleResponseModels() != null) {
					_controller.ListOfVehicles = result.getUserVehicleResponseModels();
					loadVehicles();
                    getActiveParkings();
				}
			}

			@Override
			public void onError(ErrorModel error) {
				ApplicationController.logAPIError(getClass().getSimpleName(), "getVehicles", error.getErrorMsg());
			}
		});
    }

    /*
        get active parkings
     */
    private void getActiveParkings() {
		// The list is nulled before the request, so the timer and the rows see nothing while
		// loading. Success keeps the parkings whose end, converted to local time, is not before
		// now, and rewrites their times in local time; empty area times stay empty. A 404 means
		// none and redraws with the list still null.
		_controller.ListOfActiveParkings = null;

        GetActiveParkingsRequestModel params = new GetActiveParkingsRequestModel();
        params.setUserProfileId(ApplicationController.getProfileID());
        params.setUserId(ApplicationController.getUserID());

		_landingActivity.getDataManager().getActiveParkings(params, new ResultListenerNG<ActiveParkingResponseModel>() {
			@Override
			public void onSuccess(ActiveParkingResponseModel result) {
				if (result != null && result.getActiveParkingsModels() != null) {
					_controller.ListOfActiveParkings = result.getActiveParkingsModels();

					// Check dates
					String nowDate = Util.FormatarDataHoraBanco(new Date());
					for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++) {
						ActiveParkingsModel parking = _controller.ListOfActiveParkings.get(i);

						String bookingEndDate = Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getBookingEndTime()), parking.getTimeZone()));
						if (bookingEndDate.compareTo(nowDate) < 0) {
							// remove(i--) removes index i and steps back, so the entry shifted
							// into i is checked next.
							_controller.ListOfActiveParkings.remove(i--);
						} else {
							// Keep and replace times with local time
							parking.setBookingStartTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getBookingStartTime()), parking.getTimeZone())));
							parking.setBookingEndTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getBookingEndTime()), parking.getTimeZone())));
							if (parking.getAreaStartTime().length() > 0) {
								parking.setAreaStartTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getAreaStartTime()), parking.getTimeZone())));
							} else {
								parking.setAreaStartTime("");
							}
							if (parking.getAreaEndTime().length() > 0) {
								parking.setAreaEndTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getAreaEndTime()), parking.getTimeZone())));
							} else {
								parking.setAreaEndTime("");
							}
						}
					}

					// The controller rebuilds its notifications from the filtered list before the
					// rows are redrawn.
					_controller.UpdateNotifications();
					updateActiveParkings();
				}
			}

			@Override
			public void onError(ErrorModel error) {
				if (error.getStatusCode() == 404) {
					// No active parkings
					updateActiveParkings();
				}
				else {
					ApplicationController.logAPIError(getClass().getSimpleName(), "getActiveParkings", error.getErrorMsg());
				}
			}
		});
    }

   /**
    * Collects the start slot (rule 3 only; empty means now), blocks city 9999999972 when no IMEI
    * is available, then hands the selection, spot text and device position to showConfirmation.
    * The listener gets the booking type, area, tariff and parking position.
    */
   private void BuildConfirmParkingDialog(LandingActivity.ConfirmParkingResponseInterface confirmListener) {
      String startTime = "";
      if (_selectedCity.getParkingRuleType() == 3) {
         if (selectTimeForParkingModels != null && selectTimeForParkingModels.size() > 0) {
            if (_selectTimeAdapter.isSelected()) {
               startTime = _selectTimeAdapter.getSelected().getTime();
            }
         }
      }

      // Nesta cidade nao prossegue sem IMEI
      if (_selectedCity.getCityId().equals("9999999972") && Util.GetIMEI(_landingActivity) == null) {
         _landingActivity.MsgInfo(getString(R.string.request_permission_imei_not_found));
         return;
      }

      _landingActivity.showConfirmation(
            _selectedCity,
            _geocodeCity,
            _vehicleSelected,
            _selectedArea,
            _tariffSelected,
            startTime,
            _txtSpotNumber.getText().toString(),
            _latitude,
            _longitude,
            confirmListener);
   }

   /**
    * The "activate now" slot sends an empty start time; any other slot sends its "HH:00" text.
    */
   private class SelectTimeListener implements SelectTimeAdapter.SelectTime {

      @Override
      public void selectTimeSlot(SelectTimeForParkingModel modelForParking) {
         _btStartParking.setEnabled(true);
         _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
         if (!modelForParking.getTime().equalsIgnoreCase(_landingActivity.getString(R.string.home_activate_now))) {
            preBookingSaoPauloRequestModel.setStartTime(modelForParking.getTime());
         } else {
            preBookingSaoPauloRequestModel.setStartTime("");
         }
      }
   }

   /**
    * Stores the SP tariff. When time options are on and it is before 10:00 today, it offers start
    * slots; after 10:00, or without the flag, parking starts now and the button is enabled.
    * Example: at 8:30, hour 8 ≥ 7 gives "activate now", 09:00 and 10:00; at 5:00, hour 5 becomes
    * 6, giving only 07:00 to 10:00.
    */
   private class SetTariffSPListener implements TariffSPAdapter.SetTariffSPDelegate {

      @Override
      public void onClickItem(DurationWithChargeModel item) {
         _tariffSelected = item;
         selectTimeForParkingModels.clear();

         if (homeUIParameterModel.isShowTimeOption()) {
            Date currentDataAndTime = new Date();
            // Today's 10:00:00 is built from FormatarDataBanco's date text.
            Date CompareDataAndTime = Util.ToDateTime(String.format("%s 10:00:00", Util.FormatarDataBanco(currentDataAndTime)));
            int LowestTimeSlot = 7;

            if (currentDataAndTime.before(CompareDataAndTime)) {
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(currentDataAndTime);
               // Calendar.HOUR is the 12-hour field; before 10:00 it equals the hour of the day,
               // with midnight as 0.
               int currentTime = calendar.get(Calendar.HOUR);

               // Limita o horario Minimo para 7:00
               if (currentTime < LowestTimeSlot) {
                  currentTime = LowestTimeSlot - 1;
               }

               if (currentTime >= LowestTimeSlot) {
                  selectTimeForParkingModel = new SelectTimeForParkingModel();
                  selectTimeForParkingModel.setTime(_landingActivity.getString(R.string.home_activate_now));
                  selectTimeForParkingModels.add(selectTimeForParkingModel);
               }

               for (int index = currentTime + 1; index <= 10; index++) {
                  selectTimeForParkingModel = new SelectTimeForParkingModel();
                  selectTimeForParkingModel.setTime(String.format("%02d:00", index));
                  selectTimeForParkingModels.add(selectTimeForParkingModel);
               }

               _selectTimeAdapter = new SelectTimeAdapter(_landingActivity, selectTimeForParkingModels, new SelectTimeListener());
               _lstStartTimeSP.setAdapter(_selectTimeAdapter);
               _selectTimeAdapter.notifyDataSetChanged();
               _layStartTimeSP.setVisibility(View.VISIBLE);
            } else {
               // Se passou o horario de start parking por agora
               _layStartTimeSP.setVisibility(View.GONE);
               _btStartParking.setEnabled(true);
               _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
            }
         } else {
            // Se nao estiver com flag de disponibilizado para time option
            _layStartTimeSP.setVisibility(View.GONE);
            _btStartParking.setEnabled(true);
            _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
         }

         // The tariff fields are copied whether or not slots were offered.
         preBookingSaoPauloRequestModel.setAreaId(item.getAreaID());
         preBookingSaoPauloRequestModel.setTariffId(item.getID());
         preBookingSaoPauloRequestModel.setTariff(item.getDuration());
         preBookingSaoPauloRequestModel.setCads(item.getCads());

         _scl.post(new Runnable() {
            @Override
            public void run() {
               _scl.fullScroll(ScrollView.FOCUS_DOWN);
            }
         });
      }
   }

   /**
    * Enables the button and copies the tariff into the request the rule uses: rules 1, 2, 4 and 5
    * set area and tariff ids on the shared booking request; rule 6 sets the pre-booking including
    * duration and cads. Rules 3 and 7 copy nothing here.
    */
   private class SetTariffListener implements TariffAdapter.SetTariffDelegate {

      @Override
      public void onClickItem(DurationWithChargeModel item, int position) {
         _tariffSelected = item;
         _btStartParking.setEnabled(true);
         _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);

         switch (_selectedCity.getParkingRuleType()) {
            case 1:
               bookParkingRequestModel.setAreaId(item.getAreaID());
               bookParkingRequestModel.setTariffId(item.getID());
               break;
            case 2:
               bookParkingRequestModel.setAreaId(item.getAreaID());
               bookParkingRequestModel.setTariffId(item.getID());
               break;
            case 4:
               bookParkingRequestModel.setAreaId(item.getAreaID());
               bookParkingRequestModel.setTariffId(item.getID());
               break;
            case 5:
               bookParkingRequestModel.setAreaId(item.getAreaID());
               bookParkingRequestModel.setTariffId(item.getID());
               break;
            case 6:
               preBookingFortalezaRequestModel.setAreaId(item.getAreaID());
               preBookingFortalezaRequestModel.setTariffId(item.getID());
               preBookingFortalezaRequestModel.setTariff(item.getDuration());
               preBookingFortalezaRequestModel.setCads(item.getCads());
               break;
         }

         _scl.post(new Runnable() {
            @Override
            public void run() {
               _scl.fullScroll(ScrollView.FOCUS_DOWN);
            }
         });
      }
   }

   /**
    * The provider callbacks of LocationListener do nothing here.
    */
   @Override
   public void onProviderDisabled(String provider) {
   }

   @Override
   public void onProviderEnabled(String arg0) {
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
   }

   /**
    * Refreshes the saved cards and resets the controller position to 0,0. For city 9999999948 it
    * asks for a fix, stored on the controller when it arrives, and opens AddRotativoBHActivity;
    * other cities open AddCadsActivity. The screen opens without waiting for the fix.
    */
   private class AddCadsListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         getCreditCards();

         _controller.Latitude = 0;
         _controller.Longitude = 0;

         if (_selectedCity != null && _selectedCity.getCityId().equalsIgnoreCase("9999999948")) {
            if (AppPermission.getInstance().getLocationGranted(_landingActivity)) {
               LocationFindOneTime.requestSingleUpdate(_landingActivity, new LocationFindOneTime.LocationCallback() {
                  @Override
                  public void onNewLocationAvailable(double latitude, double longitude) {
                     _controller.Latitude = latitude;
                     _controller.Longitude = longitude;
                  }
               });
            }

            Intent intent = new Intent(_landingActivity, AddRotativoBHActivity.class);
            startActivity(intent);
            _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
         }else{
            Intent intent = new Intent(_landingActivity, AddCadsActivity.class);
            startActivity(intent);
            _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
         }
      }
   }

   private class AddSaldoListener implements View.OnClickListener {

      public Bitmap getBitmapFromURL(final String src) {
         try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
         } catch (IOException e) {
            return null;
         }
      }

      /**
       * With no balance yet it only fetches it and opens nothing. Otherwise it does the same as
       * AddCadsListener, except that other cities open AddSaldoActivity.
       */
      @Override
      public void onClick(View v) {
         getCreditCards();
         if (_controller.AccountBalance == null) {
            getBalance();
         } else {
            _controller.Latitude = 0;
            _controller.Longitude = 0;
            if (_selectedCity != null && _selectedCity.getCityId().equalsIgnoreCase("9999999948")) {
               if (AppPermission.getInstance().getLocationGranted(_landingActivity)) {
                  LocationFindOneTime.requestSingleUpdate(_landingActivity, new LocationFindOneTime.LocationCallback() {
                     @Override
                     public void onNewLocationAvailable(double latitude, double longitude) {
                        _controller.Latitude = latitude;
                        _controller.Longitude = longitude;
                     }
                  });
               }
               Intent intent = new Intent(_landingActivity, AddRotativoBHActivity.class);
               startActivity(intent);
               _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }else{
               Intent intent = new Intent(_landingActivity, AddSaldoActivity.class);
               startActivity(intent);
               _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
         }
      }
   }

   /**
    * Start button entry point: it needs a city and IMEI permission, requested with the SHOPPING
    * code for rule 10. Rule 10 then needs camera permission and opens the ticket scanner after
    * 1000 ms. Other rules warn when no reminder fits within the tariff duration, then continue.
    */
   private class StartParkingListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         // Se a cidade atual estiver vazio
         if (_selectedCity==null || _selectedCity.getCityId().length()==0){
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_city_not_selected));
            return;
         }

         boolean sontemPermissaoGrantida = AppPermission.getInstance().getIMEIGranted(_landingActivity);
         if (!sontemPermissaoGrantida) {
            int requestCode = AppConstants.REQUEST_IMEI_PERMISSION;
            if (_selectedCity.getParkingRuleType() == 10) {
               requestCode = AppConstants.REQUEST_IMEI_PERMISSION_SHOPPING;
            }
            RequestPermissionActivity.Show(
                  _landingActivity,
                  requestCode,
                  AppPermission.PERMISSION_IMEI,
                  R.string.request_permission_imei_title,
                  R.drawable.permission_imei,
                  R.string.request_permission_imei_text,
                  true);
            return;
         }

         // Regra com leitura de QR code do ticket
         if(_selectedCity.getParkingRuleType() == 10) {
            boolean bGrantedPermission = AppPermission.getInstance().getCameraGranted(_landingActivity);
            if (!bGrantedPermission) {
               RequestPermissionActivity.Show(_landingActivity, AppConstants.CAMERA_PERMISSION_SHOPPING, AppPermission.PERMISSION_CAMERA, R.string.request_permission_camera_title, R.drawable.permission_camera, R.string.request_permission_camera_qrcode_text, false);
               return;
            }

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  ScanParkingTicket();
               }
            }, 1000);



         }else {

            try {
               // When _tariffAdapter is null, as on the rule 3 and rule 7 paths, this throws; the
               // catch skips the reminder check and parking continues.
               DurationWithChargeModel tariffSelected = _tariffAdapter.getSelected();

               if (tariffSelected != null && tariffSelected.getDuration() > 0) {
                  // A reminder counts when it is positive and not longer than the duration.
                  // Example: reminders 15, 30 and 0 with duration 10 give false, false, false and
                  // the warning; with duration 20 they give true, false, false and no warning.
                  // When all reminders are 0 there is nothing to miss.
                  boolean[] reminderOK = new boolean[3];
                  if (ApplicationController.getReminder1() > 0 || ApplicationController.getReminder2() > 0 || ApplicationController.getReminder3() > 0) {
                     reminderOK[0] = ApplicationController.getReminder1() > 0 && ApplicationController.getReminder1() <= tariffSelected.getDuration();
                     reminderOK[1] = ApplicationController.getReminder2() > 0 && ApplicationController.getReminder2() <= tariffSelected.getDuration();
                     reminderOK[2] = ApplicationController.getReminder3() > 0 && ApplicationController.getReminder3() <= tariffSelected.getDuration();
                  } else {
                     reminderOK[0] = true;
                     reminderOK[1] = true;
                     reminderOK[2] = true;
                  }

                  if (!reminderOK[0] && !reminderOK[1] && !reminderOK[2]) {
                     new AlertDialog.Builder(_landingActivity).setTitle(getString(R.string.confirmation_title)).setMessage(R.string.home_alarms_will_miss).setCancelable(false).setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                           continueParking();
                        }
                     }).setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                        }
                     }).show();
                     Util.VibrateShort(_landingActivity);
                     return;
                  }
               }
            } catch (Throwable error) {
               // vazio
            }

            continueParking();
         }
      }

      /**
       * Calls inside this listener, including the one in the reminder dialog, resolve to this
       * method rather than the fragment's continueParking, so StartParking's permission,
       * validation and network checks run first. StartParking only starts asynchronous work, so
       * _executing is cleared right after and blocks only calls made while it is still running.
       */
      private void continueParking() {
         if (_executing) {
            return;
         }
         _executing = true;
         StartParking();
         _executing = false;
      }
   }
}
