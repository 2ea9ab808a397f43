/*
 * Runs the map home screen, where the user picks a city, a vehicle, a point on the map and a
 * tariff, then starts a paid parking session. The map's camera center becomes the parking point.
 * Once the camera rests, a background geocoder fills the address labels, and locationChanged asks
 * the server for streets near that point; updateUI then filters each street's tariffs by vehicle
 * type. The selection lives in the _selected* fields and in lists shared on ApplicationController.
 * Booking runs StartParking, then prebookParking (balance check), bookParking (server pre-check),
 * and activateParking or activateParkingWithCard. A one-second Timer, started in onResume and
 * cancelled in onPause, prunes expired active parkings and raises pending-notification dialogs.
 */
package com.mitato.Digipare.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.AddCityActivity;
import com.mitato.Digipare.AddSaldoActivity;
import com.mitato.Digipare.AddSaldoMontesClarosActivity;
import com.mitato.Digipare.AddVehicleActivity;
import com.mitato.Digipare.CurrentActiveBookingActivity;
import com.mitato.Digipare.ExtendParkingActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.ParkingSuccessActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.RegularizationUniActivity;
import com.mitato.Digipare.ReminderActivity;
import com.mitato.Digipare.RequestPermissionActivity;
import com.mitato.Digipare.SearchStreetActivity;
import com.mitato.Digipare.SelectCreditCardActivity;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.CurrentBookingSmallAdapter;
import com.mitato.Digipare.adapter.TariffAdapter;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.dao.DbHelper;
import com.mitato.Digipare.datamanager.DataManager;
import com.mitato.Digipare.location.LocationFindOneTime;
import com.mitato.Digipare.model.ActiveParkingResponseModel;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.BookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.ExtendParkingTariffListModel;
import com.mitato.Digipare.model.GetActiveParkingsRequestModel;
import com.mitato.Digipare.model.GetCitiesResponseModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetStreetsResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.GetUserVehiclesResponseModel;
import com.mitato.Digipare.model.ParkingMapSpotModel;
import com.mitato.Digipare.model.ParkingMapSpotsResponseModel;
import com.mitato.Digipare.model.PreBookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.SalvadorStreetModel;
import com.mitato.Digipare.model.SalvadorTariffModel;
import com.mitato.Digipare.model.StreetLocationModel;
import com.mitato.Digipare.model.StreetLocationsResponseModel;
import com.mitato.Digipare.model.StreetPositionModel;
import com.mitato.Digipare.model.UserAcoountBalanceRequestModel;
import com.mitato.Digipare.model.UserAcoountBalanceResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.NetworkUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As LocationListener it only stores each delivered location in _latitude/_longitude. As
 * OnMapReadyCallback it receives the map requested through getMapAsync in initUI, which is the
 * point where camera tracking begins.
 */
public class HomeFragmentMap extends AbstractFragment implements LocationListener, OnMapReadyCallback {

    /**
     * Re-entry flag for continueParking; it is true only while continueParking's synchronous
     * StartParking call is running.
     */
    private boolean _executing = false;
    /**
     * Created by startTimer in onResume and cancelled and set to null in onPause, so it is not
     * null only while the fragment is resumed.
     */
    private Timer _timer;

    /**
     * Milliseconds. It is the camera debounce window in onMapReady and also the delay before
     * posted work: scrolling to a selected vehicle, selecting a vehicle from setParkingParams and
     * booking after card selection.
     */
    private static final int MAP_UPDATE_TIME = 500;

    /**
     * Null until a city is chosen; citySelected sets it from the saved city, and getCities
     * replaces it with the fresh copy of the preferred city.
     */
    private GetCityResponseModel _selectedCity;
    /**
     * Vehicle picked in the vehicle list; vehicleSelected sets it and clearVehicle empties it, and
     * the booking and success paths read its plate, name and type.
     */
    private GetUserVehicleResponseModel _selectedVehicle;
    /**
     * Rows shown by the vehicle adapter: at most five user vehicles, followed by optional extra
     * rows of view type 1 and 2 built in loadVehicle; vehicleSelected can insert into it.
     */
    private ArrayList<GetUserVehicleResponseModel> _dsVehicle;

    /**
     * Outer scroll view; updateUI scrolls it to the bottom once the start button is enabled.
     */
    private ScrollView _scl;
    private TextView _txtCity, _txtBalance, _txtArea, _txtStreet, _txtStreetInfo, _txtReminder1, _txtReminder2, _txtReminder3;
    private LinearLayout _layActiveParking;
    /**
     * Each list uses its own horizontal LinearLayoutManager set in initUI; active parkings and
     * vehicles get a fresh adapter on every refresh.
     */
    private RecyclerView _lstActiveParking, _lstTariff, _lstVehicle;
    private Button _btStartParking;

    /**
     * _layTariffInfo and _lblTariffInfo show a prompt in place of _lstTariff whenever no tariff
     * list can be offered.
     */
    private RelativeLayout _layTariff, _layTariffInfo;
    private TextView _lblTariffInfo;

    /**
     * Null until onMapReady; both overlay threads skip drawing while it is null.
     */
    private GoogleMap _map;
    /**
     * Raised by updateSelectedCity when it seeds the parking point from the city's coordinates;
     * the next GPS fix in findGPSCoordinates consumes it and moves the camera.
     */
    private boolean _updateMap = false;
    /**
     * Device position, written by the one-time GPS fix and by onLocationChanged; used by the
     * my-location button and the confirmation dialog.
     */
    private double _latitude, _longitude;
    /**
     * Point being parked at. It follows the camera center, is geocoded, and is sent with the
     * booking; 0 counts as unset so updateSelectedCity can replace it with the city center.
     */
    private double _parkingLatitude, _parkingLongitude;
    /**
     * Starts true so the first onResume that finds cached vehicles rebuilds the rows;
     * setUpdateVehicleList raises it again for the next resume.
     */
    private boolean _updateVehicleList = true;
    /**
     * Raised by setUpdateActiveParkings; the next onResume then refetches from the server instead
     * of redrawing the cached list.
     */
    private boolean _updateActiveParkings = false;
    /**
     * Set by getBalance and cleared by a successful reply; if it is still set at the next
     * onResume, that resume sends a new request before showing anything.
     */
    private boolean _updateBalance = false;
    /**
     * Copied from each booking reply; the next onResume launches the in-app review flow when it is
     * true.
     */
    private boolean _requestReview = false;

    private VehicleAdapter _vehicleAdapter;
    private CurrentBookingSmallAdapter _currentBookingAdapter;

    /**
     * Built in updateUI once a street and a vehicle are chosen; until then it may be null, so
     * every use checks for null.
     */
    private TariffAdapter _tariffAdapter;

    /**
     * True between onResume and onPause; locationChanged ignores new points while it is false.
     */
    private boolean _isActive;
    /**
     * Long.MIN_VALUE means no camera move has been seen since the last resume, so the first move
     * event only records its time and leaves the parking point alone.
     */
    private long _mapLastMove = Long.MIN_VALUE;

    /**
     * City name taken from the last geocoder result (SubAdminArea, or empty); it is passed to the
     * host's confirmation dialog.
     */
    private String _geocodeCity = "";

    /**
     * Tariffs of the selected street whose vehicle type matches the selected vehicle; rebuilt by
     * updateUI and handed to the TariffAdapter.
     */
    private ArrayList<DurationWithChargeModel> _tariffs = new ArrayList<>();
    /**
     * Chosen tariff; set by SetTariffListener and reset to null whenever city, vehicle or map
     * point changes, so a stale price cannot be booked.
     */
    private DurationWithChargeModel _selectedTariff = null;

    /**
     * Streets returned for the current map point, each holding the tariff list built for it in
     * locationChanged.
     */
    private ArrayList<SalvadorStreetModel> _streets = new ArrayList<>();
    private SalvadorStreetModel _selectedStreet = null;

    /**
     * One request object reused across bookings; StartParking() fills it, StartParking(request)
     * replaces it, and the activate methods add the parking coordinates.
     */
    private BookParkingSalvadorRequestModel _activationData = new BookParkingSalvadorRequestModel();

    private LandingActivity _landingActivity;
    private ApplicationController _controller;


    /**
     * Create Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_map, container, false);
        initUI(root);
        return root;
    }

    /**
     * Binds views and listeners and decides from location permission and the GPS provider whether
     * the map is shown. It ends by restoring the saved city through citySelected; that call comes
     * last because it uses the tariff views and the start button bound above.
     */
    @Override
    public void initUI(View root) {
        super.initUI();
        // The host must be a LandingActivity; the fragment uses its header, progress dialog,
        // message helpers and DataManager throughout.
        _landingActivity = (LandingActivity) getActivity();
        _landingActivity.findViewById(R.id.landing_header).setVisibility(View.GONE);

        _controller = (ApplicationController) _landingActivity.getApplication();

        _scl = root.findViewById(R.id.home_map_scl);

        _txtCity = root.findViewById(R.id.home_map_txtCity);
        _txtCity.setTypeface(_fontSFCompactDisplayBold);
        // SELECT_CITY is the request code handed to the city picker.
        root.findViewById(R.id.home_map_btCity).setOnClickListener(view -> AddCityActivity.Show(_landingActivity, AppConstants.SELECT_CITY));


        _txtBalance = root.findViewById(R.id.home_map_txtBalance);
        _txtBalance.setTypeface(_fontSFCompactDisplayBold);
        root.findViewById(R.id.home_map_btBalance).setOnClickListener(v -> {
            // verifica cidade para adicionar saldo
            if (_selectedCity != null && _selectedCity.getCityId().equalsIgnoreCase("9999999899")) {
                startActivity(new Intent(_landingActivity, AddSaldoMontesClarosActivity.class));
                _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            } else {
                startActivity(new Intent(_landingActivity, AddSaldoActivity.class));
                _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        //Active Parking List
        _layActiveParking = root.findViewById(R.id.home_map_layActiveParkings);
        LinearLayoutManager manActiveParking = new LinearLayoutManager(_landingActivity, LinearLayoutManager.HORIZONTAL, false);
        _lstActiveParking = root.findViewById(R.id.home_map_lstActiveParking);
        _lstActiveParking.setLayoutManager(manActiveParking);

        // Map
        ImageButton btMyLocation = root.findViewById(R.id.home_map_btMyLocation);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.home_map_map);
        TextView txtMessage = root.findViewById(R.id.home_map_txtMessage);
        txtMessage.setTypeface(_fontSFCompactDisplayBold);
        TextView lblChangeLocation = root.findViewById(R.id.home_map_lblChangeLocation);
        lblChangeLocation.setTypeface(_fontSFCompactDisplayRegular);
        TextView lblMsgSpots = root.findViewById(R.id.home_map_lblMsgSpots);
        lblMsgSpots.setTypeface(_fontSFCompactDisplayRegular);

        // Optional banner text held on the controller; the label stays hidden unless the text is
        // non-empty.
        if (_controller.MsgSpots != null && _controller.MsgSpots.length() > 0) {
            lblMsgSpots.setText(_controller.MsgSpots);
            lblMsgSpots.setVisibility(View.VISIBLE);
        }

        // Without location permission the map view is hidden and a message replaces it.
        // getMapAsync is never called on this path, so _map stays null and no camera tracking
        // happens.
        if (!AppPermission.getInstance().getLocationGranted(_landingActivity)) {
            if (mapFragment != null && mapFragment.getView() != null) {
                mapFragment.getView().setVisibility(View.GONE);
            }
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(getString(R.string.confirm_parking_permission));
            lblChangeLocation.setVisibility(View.GONE);
            btMyLocation.setVisibility(View.GONE);

        } else {
            LocationManager mlocManager = (LocationManager) _controller.getSystemService(Context.LOCATION_SERVICE);
            // Permission is granted but the GPS provider is off, or no LocationManager exists: the
            // same hidden-map state is used.
            if (mlocManager == null || !mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (mapFragment != null && mapFragment.getView() != null) {
                    mapFragment.getView().setVisibility(View.GONE);
                }
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(getString(R.string.confirm_parking_permission));
                lblChangeLocation.setVisibility(View.GONE);
                btMyLocation.setVisibility(View.GONE);

            } else {
                // The map is requested only when its view exists; onMapReady later sets _map and
                // installs the camera listener.
                if (mapFragment != null && mapFragment.getView() != null) {
                    mapFragment.getView().setVisibility(View.VISIBLE);
                    lblChangeLocation.setVisibility(View.VISIBLE);
                    txtMessage.setVisibility(View.GONE);
                    mapFragment.getMapAsync(this);

                    btMyLocation.setVisibility(View.VISIBLE);
                    // Recenters on the last device fix: the parking point becomes the device
                    // position, the camera moves there at zoom 17, and the point is geocoded.
                    btMyLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _parkingLatitude = _latitude;
                            _parkingLongitude = _longitude;
                            LatLng pos = new LatLng(_latitude, _longitude);
                            _map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17.0f));
                            // Geocoding runs on its own thread; when the city operates on the map
                            // it also ends in locationChanged, which loads the streets for this
                            // point.
                            new LandingGeocoderThread().start();
                        }
                    });
                }
            }
        }

        // Street/Area
        root.findViewById(R.id.home_map_btStreet).setOnClickListener(view -> SearchStreetActivity.Show(_landingActivity, AppConstants.SEARCH_STREET));

        //Vehicles
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_landingActivity, LinearLayoutManager.HORIZONTAL, false);
        _lstVehicle = root.findViewById(R.id.home_map_lstVehicle);
        _lstVehicle.setLayoutManager(linearLayoutManager);

        //tariffs
        _layTariff = root.findViewById(R.id.home_map_layTariff);
        _layTariffInfo = root.findViewById(R.id.home_map_layTariffInfo);
        _lblTariffInfo = root.findViewById(R.id.home_map_lblTariffInfo);
        _lblTariffInfo.setTypeface(_fontSFCompactDisplayBold);
        // Default prompt until a point on the map yields a street with tariffs.
        _lblTariffInfo.setText(getString(R.string.confirm_parking_select_location));

        LinearLayoutManager manager = new LinearLayoutManager(_landingActivity, LinearLayoutManager.HORIZONTAL, false);
        _lstTariff = root.findViewById(R.id.home_map_lstTariff);
        _lstTariff.setLayoutManager(manager);
        // On a first view creation _tariffAdapter is still null here; updateUI installs a real
        // adapter once city, street and vehicle are present.
        _lstTariff.setAdapter(_tariffAdapter);

        _txtArea = root.findViewById(R.id.home_map_txtArea);
        _txtArea.setTypeface(_fontSFCompactDisplayBold);
        _txtStreet = root.findViewById(R.id.home_map_txtStreet);
        _txtStreet.setTypeface(_fontSFCompactDisplayRegular);
        _txtStreetInfo = root.findViewById(R.id.home_map_txtStreetInfo);
        _txtStreetInfo.setTypeface(_fontSFCompactDisplayRegular);

        _txtReminder1 = root.findViewById(R.id.home_txtReminder);
        _txtReminder1.setTypeface(_fontSFCompactDisplayMedium);
        // Each label opens ReminderActivity for one of three reminder slots, all under
        // SET_REMINDER; updateReminders fills the minute values shown here.
        _txtReminder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderActivity.Show(_landingActivity, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.One);
            }
        });

        _txtReminder2 = root.findViewById(R.id.home_txtReminder2);
        _txtReminder2.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderActivity.Show(_landingActivity, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.Two);
            }
        });

        _txtReminder3 = root.findViewById(R.id.home_txtReminder3);
        _txtReminder3.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderActivity.Show(_landingActivity, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.Three);
            }
        });

        _btStartParking = root.findViewById(R.id.home_map_btStartParking);
        _btStartParking.setTypeface(_fontSFCompactDisplayBold);
        _btStartParking.setText(getString(R.string.home_activate_now));
        _btStartParking.setOnClickListener(new StartParkingListener());

        // Use saved city, if available
        String cityID = ApplicationController.getSelectedCity();

        GetCityResponseModel item = null;
        if (cityID != null && _controller.ListOfCities != null) {
            for (GetCityResponseModel c : _controller.ListOfCities) {
                if (c.getCityId().equalsIgnoreCase(cityID)) {
                    item = c;
                    break;
                }
            }
        }
        citySelected(item);
    }

    /**
     * Load content on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        _isActive = true;
        // Reset so the next camera move after resuming only records its time (see onMapReady).
        _mapLastMove = Long.MIN_VALUE;

        // initUI normally sets both fields; these checks cover a resume where they are still null.
        if (_landingActivity == null) {
            _landingActivity = ((LandingActivity) getActivity());
        }
        if (_controller == null) {
            _controller = (ApplicationController) _landingActivity.getApplication();
        }

        // Update initial data
        if (_controller.Cities == null || _controller.CityAreas == null || _controller.CityTariffs == null) {
            _controller.InitializeData();
        }

        // Vehicles
        if (_controller.ListOfVehicles == null) {
            _updateVehicleList = false;
            getVehicles();

        } else if (_updateVehicleList) {
            loadVehicle();
            _updateVehicleList = false;

        } else {
            updateVehicles();
        }

        // Cities
        ArrayList<GetCityResponseModel> cities = _controller.Cities.get();
        // Cities are refetched when the local store is empty or its count differs from the
        // in-memory list; for example 12 stored against 11 in memory triggers getCities, while
        // equal counts only redraw the city label.
        if (cities == null || cities.size() == 0 || _controller.ListOfCities == null || _controller.ListOfCities.size() != cities.size()) {
            getCities();
        } else {
            updateSelectedCity();
        }

        // Account balance
        if (_controller.AccountBalance == null) {
            _controller.AccountBalance = new BalanceModel();
            getBalance();

        } else if (_updateBalance) {
            getBalance();
            _updateBalance = false;

        } else {
            updateBalance();
            getBalance();
        }

        updateReminders();

        // Current Active Booking
        if (_updateActiveParkings) {
            getActiveParkings();
            _updateActiveParkings = false;
        } else {
            updateActiveParkings();
        }

        // Request review
        if (_requestReview) {
            requestAppReview();
        }

        // Paired with onPause, which cancels this timer.
        startTimer();

        findGPSCoordinates();

        // Clears markers and street polygons so the two threads below can redraw them for the
        // current city without duplicates.
        if (_map != null) {
            _map.clear();
        }

        // Get all parking spots
        new GetParkingMapSpotsThread().start();

        // Get all streets locations
        new GetStreetLocationsThread().start();

        // Check if extend parking was requested
        if (ApplicationController.getOpenParkingExtension()) {
            ApplicationController.setOpenParkingExtension(false);

            // The progress dialog is dismissed by both callbacks of the request below.
            _landingActivity.showProgressDialog();
            ActiveParkingsModel parking = ApplicationController.getOpenParkingExtensionData();
            if (parking != null) {
                DataManager dm = _landingActivity.getDataManager();
                dm.getParkingExtensionOptions(parking.getVehicleLicensePlate(), parking.getCityID(), 0, new ResultListenerNG<ExtendParkingTariffListModel>() {
                    @Override
                    public void onSuccess(ExtendParkingTariffListModel response) {
                        _landingActivity.dismissProgressDialog();
                        // A null reply just closes the progress dialog without opening the
                        // extension screen.
                        if (response == null) {
                            return;
                        }
                        ExtendParkingActivity.Show(_landingActivity, AppConstants.EXTEND_PARKING_OPTIONS, parking, response);
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        _landingActivity.dismissProgressDialog();
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        // Marks the fragment inactive so camera-triggered geocoding that finishes later no longer
        // changes streets through locationChanged.
        _isActive = false;
        _timer.cancel();
        if (_timer != null) {
            _timer.purge();
            _timer = null;
        }
        super.onPause();
    }

    /**
     * Schedules UpdateTimeTask with no initial delay and a 1000 ms fixed-rate period on a named
     * background Timer thread.
     */
    private void startTimer() {
        // Start timer
        TimerTask timerTask = new UpdateTimeTask();
        _timer = new Timer("Digipare");
        _timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Runs on the Timer thread, so all UI work is posted with runOnUiThread. Each tick prunes
     * expired parkings, redraws the active-parking rows, and shows the pending-notification dialog
     * when the controller's flag is set.
     */
    private class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            _landingActivity.runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    checkActiveParkings();
                    if (_currentBookingAdapter != null) {
                        _currentBookingAdapter.notifyDataSetChanged();
                    }
                    // Check if there are pending notifications
                    if (ApplicationController.getHasNotification()) {
                        // The flag is cleared before the dialog is built, so the next tick cannot
                        // open a second dialog for the same notification.
                        ApplicationController.setHasNotification(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(_landingActivity);
                        builder.setMessage(getString(R.string.home_map_pending_notifications));
                        builder.setCancelable(false);
                        builder.setTitle(R.string.confirmation_title);
                        builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                RegularizationUniActivity.Show(_landingActivity, 999);
                            }
                        });
                        builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        Util.VibrateShort(_landingActivity);
                    }
                }
            });
        }
    }

    /**
     * Asks for a single location fix only when location permission is granted; without it the
     * device position stays at whatever was last stored.
     */
    private void findGPSCoordinates() {
        if (AppPermission.getInstance().getLocationGranted(_landingActivity)) {
            LocationFindOneTime.requestSingleUpdate(_landingActivity,
                    new LocationFindOneTime.LocationCallback() {
                        @Override
                        public void onNewLocationAvailable(double lat, double lng) {
                            _latitude = lat;
                            _longitude = lng;
                            // _updateMap is consumed by the first GPS fix after updateSelectedCity
                            // seeded the parking point, once the map is ready. That fix is stored,
                            // and the camera goes to the parking point, the city's coordinates.
                            if (_updateMap && _map != null) {
                                _updateMap = false;

                                LatLng pos = new LatLng(_parkingLatitude, _parkingLongitude);
                                _map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17.0f));
                                new LandingGeocoderThread().start();
                            }
                        }
                    });
        }
    }

    /**
     * Clears the flag first so each request triggers the review flow at most once. Failures of the
     * review request are ignored, and the completion listener of the launched flow does nothing.
     */
    private void requestAppReview() {
        _requestReview = false;

        ReviewManager manager = ReviewManagerFactory.create(_landingActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                try {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(_landingActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });
                    }
                } catch (Throwable t) {

                }
            }
        });
    }

    /**
     * Resets the parking point to 0,0 so updateSelectedCity seeds it from the new city's
     * coordinates, then disables the start button and shows the select-location prompt. A null
     * city stops there; otherwise the balance is redrawn, the tariff choice dropped and updateUI
     * recomputes the screen.
     */
    public void citySelected(GetCityResponseModel item) {
        _parkingLatitude = 0;
        _parkingLongitude = 0;

        _selectedCity = item;

        updateSelectedCity();


        _btStartParking.setEnabled(false);
        _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);

        _lstTariff.setVisibility(View.GONE);
        _lblTariffInfo.setVisibility(View.VISIBLE);
        _lblTariffInfo.setText(getString(R.string.confirm_parking_select_location));

        if (item == null) {
            return;
        }

        updateBalance();

        _selectedTariff = null;
        if (_tariffAdapter != null) {
            _tariffAdapter.setSelected(null);
        }
        updateUI();
    }

    /**
     * Populate vehicle list.
     */
    private void loadVehicle() {
        if (_controller.ListOfVehicles == null)
            return;

        _dsVehicle = new ArrayList<>();
        for (GetUserVehicleResponseModel item : _controller.ListOfVehicles) {
            _dsVehicle.add(item);
            // The break runs after the add, so the list stops at exactly five vehicle rows.
            if (_dsVehicle.size() >= 5) // First 5 vehicles
                break;
        }

        if (_controller.ListOfVehicles.size() >= 5) {
            GetUserVehicleResponseModel item = new GetUserVehicleResponseModel();
            item.setPlate("");
            item.setVehicleName("");
            item.setViewType(1);
            _dsVehicle.add(item);
        }

        if (ApplicationController.getProfileID().equalsIgnoreCase("0")) {
            GetUserVehicleResponseModel item = new GetUserVehicleResponseModel();
            item.setPlate("");
            item.setVehicleName("");
            item.setViewType(2);
            _dsVehicle.add(item);
        }

        updateVehicles();
    }

    /**
     * Builds a new adapter over the current rows and then clears the selection, so every refresh
     * leaves no vehicle selected and shows the select-vehicle prompt.
     */
    private void updateVehicles() {
        VehicleAdapter adapter = new VehicleAdapter(_landingActivity, _dsVehicle, new AddVehicleListener());
        _lstVehicle.setAdapter(adapter);

        _vehicleAdapter = adapter;
        _vehicleAdapter.notifyDataSetChanged();

        clearVehicle();
    }

    /**
     * A null vehicle or plate clears the selection. A vehicle not among the shown rows is inserted
     * first; if that makes six regular rows (view type 0), the last regular row is removed,
     * leaving the extra rows at the end. For example five cars plus a type-1 row, selecting a
     * sixth car drops the old fifth car. Exceptions are swallowed.
     */
    public void vehicleSelected(final GetUserVehicleResponseModel vehicleSelected) {
        try {
            if (_controller.ListOfVehicles == null || _dsVehicle == null)
                return;

            if (vehicleSelected == null || vehicleSelected.getPlate() == null) {
                clearVehicle();
                return;
            }

            boolean found = false;
            for (GetUserVehicleResponseModel item : _dsVehicle) {
                // Rows without a plate are skipped; the extra rows carry an empty plate and so
                // never match a real one.
                if (item.getPlate() == null)
                    continue;

                if (item.getPlate().equalsIgnoreCase(vehicleSelected.getPlate())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Put the vehicle first, keeping at most 5 regular vehicles in the list
                _dsVehicle.add(0, vehicleSelected);
                int count = 0;
                for (GetUserVehicleResponseModel item : _dsVehicle) {
                    if (item.getViewType() == 0) {
                        count++;
                    }
                }
                if (count > 5) {
                    for (int i = _dsVehicle.size() - 1; i >= 0; i--) {
                        if (_dsVehicle.get(i).getViewType() == 0) {
                            _dsVehicle.remove(i);
                            break;
                        }
                    }
                }
            }

            _selectedVehicle = vehicleSelected;

            _vehicleAdapter.setSelected(vehicleSelected);
            _vehicleAdapter.notifyDataSetChanged();

            // Try to bring it to view
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int offset = _vehicleAdapter.getOffset(vehicleSelected.getPlate());
                    int left = 0;
                    VehicleAdapter.ViewHolderVehicle vh;
                    if (offset > 0 && (vh = (VehicleAdapter.ViewHolderVehicle) _lstVehicle.findViewHolderForAdapterPosition(offset)) != null && vh.itemView != null) {
                        left = vh.itemView.getLeft();
                    }
                    _lstVehicle.scrollBy(left, 0);
                }
            }, MAP_UPDATE_TIME);

            // Without a city there are no tariffs to offer, so the selection just made is cleared
            // again.
            if (_selectedCity == null) {
                clearVehicle();
                return;
            }

            // Reset tariff
            _selectedTariff = null;
            if (_tariffAdapter != null) {
                _tariffAdapter.setSelected(null);
            }
            updateUI();

        } catch (Throwable ex) {
        }
    }

    /**
     * Drops the vehicle selection and shows the select-vehicle prompt instead of the tariff list;
     * any exception is swallowed.
     */
    private void clearVehicle() {
        try {
            _vehicleAdapter.setSelected(null);
            _selectedVehicle = null;

            if (_vehicleAdapter != null) {
                _vehicleAdapter.setSelected(null);
            }

            _lstTariff.setVisibility(View.GONE);
            _lblTariffInfo.setText(getString(R.string.confirm_parking_select_vehicle));
            _layTariffInfo.setVisibility(View.VISIBLE);

        } catch (Throwable ex) {
        }
    }

    /**
     * Called on every timer tick. End times are compared as strings against now in the same
     * FormatarDataHoraBanco format that getActiveParkings writes back; when something is removed
     * the section is redrawn.
     */
    private void checkActiveParkings() {
        if (_controller.ListOfActiveParkings == null || _controller.ListOfActiveParkings.size() == 0) {
            return;
        }

        String now = Util.FormatarDataHoraBanco(new Date());
        boolean update = false;
        for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++) {
            // Entries with zero duration are kept, except those with rule number 10, which are
            // checked like any other.
            if (_controller.ListOfActiveParkings.get(i).getBookingDuration() == 0 && _controller.ListOfActiveParkings.get(i).getRuleNumber() != 10) {
                continue; // do not remove
            }

            // <= 0 removes an entry as soon as its end time equals now; i is stepped back so the
            // entry that shifts into slot i is not skipped.
            if (_controller.ListOfActiveParkings.get(i).getBookingEndTime().compareTo(now) <= 0) {
                _controller.ListOfActiveParkings.remove(i);
                i--;
                update = true;
            }
        }

        // Refresh list
        if (update) {
            updateActiveParkings();
        }
    }



    /**
     * Shows the city name or the select-city prompt. The parking point is taken from the city only
     * when either coordinate is still 0 and the city has both coordinates non-zero; _updateMap
     * then asks the next GPS fix to move the camera there.
     */
    public synchronized void updateSelectedCity() {
        if (_selectedCity == null || _selectedCity.getCityName() == null) {
            _txtCity.setText(getString(R.string.header_select_city));
            return;
        }

        _txtCity.setText(_selectedCity.getCityName());

        if ((_parkingLatitude == 0 || _parkingLongitude == 0) && _selectedCity.getLatitude() != 0 && _selectedCity.getLongitude() != 0) {
            _parkingLatitude = _selectedCity.getLatitude();
            _parkingLongitude = _selectedCity.getLongitude();
            _updateMap = true;
        }
    }

    /**
     * Shows the cashMC balance for the fixed city id and the cash balance otherwise, both
     * formatted as "R$ " plus the controller's currency format. Any failure is logged and the
     * label keeps its old text.
     */
    public synchronized void updateBalance() {
        try {
            if (_controller == null || _controller.AccountBalance == null) {
                // With no controller or balance model yet, a zero amount is shown.
                _txtBalance.setText("R$ 0,00");
                return;
            }
            if (ApplicationController.getSelectedCity().equalsIgnoreCase("9999999899")) {
                _txtBalance.setText(String.format("R$ %s", ApplicationController.formatCurrency(_controller.AccountBalance.cashMC)));
            } else {
                _txtBalance.setText(String.format("R$ %s", ApplicationController.formatCurrency(_controller.AccountBalance.cash)));
            }
        } catch (Throwable ex) {
            ApplicationController.logApplicationError(getClass().getSimpleName(), "updateBalance", ex.getMessage());
        }
    }

    /**
     * Handles a new parking point in cities that operate on the map while the fragment is active.
     * It drops the tariff choice, asks the server for streets near the point, builds each street's
     * tariff list, then selects the first street or shows the no-tariff prompt. Errors are ignored
     * and the prompt stays.
     */
    private void locationChanged(double lat, double lng) {
        if (!ApplicationController.getSelectedCityOperatesOnMap() || !_isActive) {
            return;
        }

        // Changed the map location
        _selectedTariff = null;
        if (_tariffAdapter != null) {
            _tariffAdapter.setSelected(null);
        }

        _lstTariff.setVisibility(View.GONE);
        _lblTariffInfo.setText(getString(R.string.confirm_parking_select_location));
        _layTariffInfo.setVisibility(View.VISIBLE);

        // Change selected area/street based on the new map location
        DataManager.Function function =
                ApplicationController.getSelectedCityIsGuaruja() ? DataManager.Function.GET_STREETS_GUARUJA :
                        ApplicationController.getSelectedCityIsMaua() ? DataManager.Function.GET_STREETS_MAUA : DataManager.Function.GET_STREETS;

        DataManager dm = _landingActivity.getDataManager();
        dm.getStreetsForMap(function, lat, lng, new ResultListenerNG<GetStreetsResponseModel>() {
            @Override
            public void onSuccess(GetStreetsResponseModel response) {
                // A null street list becomes empty so the code below can iterate it; view changes
                // are posted to the UI thread.
                _streets = response.getStreets();
                if (_streets == null) {
                    _streets = new ArrayList<>();
                }

                // Complete tariffs
                ArrayList<SalvadorTariffModel> tariffs = response.getTariffs();
                // Joins tariffs to streets by street id: each matching tariff becomes a
                // DurationWithChargeModel carrying the street's area id, id and opening-hours
                // text. For example tariffs for streets 7, 7 and 9 give street 7 two entries and
                // street 9 one.
                for (SalvadorStreetModel street : _streets) {
                    ArrayList<DurationWithChargeModel> selTariffs = new ArrayList<>();
                    for (SalvadorTariffModel tariff : tariffs) {
                        if (tariff.getStreetID() == street.getID()) {
                            DurationWithChargeModel item = new DurationWithChargeModel();
                            item.setAreaID(street.getAreaID());
                            item.setStreetID(street.getID());
                            item.setChargesInfo(street.getHorarioFuncionamento());

                            item.setID(tariff.getID());
                            item.setName(tariff.getName());
                            item.setDuration(tariff.getTime());
                            item.setCharges(tariff.getAmount());
                            item.setTariffStreetID(tariff.getTariffStreetID());

                            selTariffs.add(item);
                        }
                    }
                    street.setTariffs(selTariffs);
                }

                if (_streets.size() > 0) {
                    _landingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The city can change between request and reply, so the map-operation
                            // check is repeated before touching the views.
                            if (!ApplicationController.getSelectedCityOperatesOnMap()) {
                                return;
                            }
                            if (_streets.size() > 0) {
                                // Only the first street is chosen automatically; update=false
                                // keeps the camera where the user left it.
                                locationSelected(_streets.get(0), false);
                            }
                        }
                    });
                } else {
                    // No street near the point: the street selection and tariffs are dropped so no
                    // earlier street can be booked here.
                    _selectedStreet = null;
                    _tariffs.clear();

                    _landingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ApplicationController.getSelectedCityOperatesOnMap()) {
                                return;
                            }
                            _lstTariff.setVisibility(View.GONE);
                            _lblTariffInfo.setText(getString(R.string.confirm_parking_no_tariff_general));
                            _layTariffInfo.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onError(ErrorModel error) {
            }
        });
    }

    /**
     * Makes a street current and shows its area, name and opening hours, hiding the empty ones.
     * update=true also moves the camera to the street, which needs _map to be set. updateUI then
     * rebuilds the tariffs for this street.
     */
    public void locationSelected(SalvadorStreetModel selStreet, boolean update) {
        _selectedStreet = selStreet;

        if (update) {
            LatLng pos = new LatLng(selStreet.getLatitude(), selStreet.getLongitude());
            _map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17.0f));
        }

        if (_selectedStreet.getAreaName() != null && !_selectedStreet.getAreaName().isEmpty()) {
            _txtArea.setVisibility(View.VISIBLE);
            _txtArea.setText(_selectedStreet.getAreaName());
        } else {
            _txtArea.setVisibility(View.GONE);
        }

        _txtStreet.setText(selStreet.getName());

        if (_selectedStreet.getHorarioFuncionamento() != null && _selectedStreet.getHorarioFuncionamento().length() > 0) {
            _txtStreetInfo.setText(_selectedStreet.getHorarioFuncionamento());
            _txtStreetInfo.setVisibility(View.VISIBLE);

        } else {
            _txtStreetInfo.setVisibility(View.GONE);
        }

        updateUI();
    }

    /**
     * Checks in order the city id, the adapter's selected vehicle, then the tariff in both the
     * field and the adapter; the first failure shows its message and returns false.
     */
    private boolean validate() {
        // Ensure a city was selected by checking its ID
        if (_selectedCity == null || _selectedCity.getCityId().length() == 0) {
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_city_not_selected));
            return false;
        }

        if (_vehicleAdapter == null || _vehicleAdapter.getSelected() == null) {
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_vehicle_not_selected));
            return false;
        }

        if (_selectedTariff == null || _tariffAdapter == null || _tariffAdapter.getSelected() == null) {
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_tariff_not_selected));
            return false;
        }

        return true;
    }

    /**
     * Passes the selection together with the device position, not the parking point, to the host's
     * confirmation dialog.
     */
    private void BuildConfirmParkingDialog(LandingActivity.ConfirmParkingResponseInterface responseInterface) {
        _landingActivity.showConfirmation(_selectedCity, _geocodeCity, _selectedVehicle, null, _selectedTariff, "", "",
                _latitude, _longitude, responseInterface);
    }

    /**
     * IMEI permission is checked first, so its request screen opens whatever the rest of the form
     * holds. After validation and a network check, _activationData is filled from the selected
     * city, vehicle and tariff, with booking type "P" and an empty transaction id, and
     * prebookParking continues.
     */
    public void StartParking() {
        // Ensure app has permission to read the phone's IMEI
        if (!AppPermission.getInstance().getIMEIGranted(_landingActivity)) {
            RequestPermissionActivity.Show(_landingActivity, AppConstants.REQUEST_IMEI_PERMISSION, AppPermission.PERMISSION_IMEI,
                    R.string.request_permission_imei_title,
                    R.drawable.permission_imei,
                    R.string.request_permission_imei_text,
                    true);
            return;
        }

        if (!validate()) {
            return;
        }

        // Internet is required for this operation
        if (!NetworkUtils.isNetworkAvailable(_landingActivity)) {
            _landingActivity.MsgInfo(getString(R.string.no_internet));
            return;
        }

        _activationData.setDeviceUid(Util.GetIMEI(_landingActivity));
        _activationData.setIMEI(Util.GetIMEI(_landingActivity));
        _activationData.setCityId(_selectedCity.getCityId());
        _activationData.setLicensePlate(_selectedVehicle.getPlate());
        _activationData.setVehicleName(_selectedVehicle.getVehicleName());
        _activationData.setTransactionId("");
        _activationData.setAreaId(_selectedTariff.getAreaID());
        _activationData.setStreetId(_selectedTariff.getStreetID());
        _activationData.setTariffId(_selectedTariff.getID());
        _activationData.setTariffStreetId(_selectedTariff.getTariffStreetID());
        _activationData.setTime(_selectedTariff.getDuration());
        _activationData.setValue(_selectedTariff.getCharges());
        _activationData.setBookingType("P");

        prebookParking();
    }

    /**
     * Entry for a request built elsewhere. The coordinates are added later from the current
     * parking point, and the tariff is rebuilt with only its duration, which is all the success
     * path stores.
     */
    public void StartParking(BookParkingSalvadorRequestModel requestModel) {
        _activationData = requestModel;
        // The activation's answer reads the selection: the parking's vehicle and time (and street, once the map has it).
        for (GetUserVehicleResponseModel vehicle : _controller.ListOfVehicles)
            if (vehicle.getPlate().equalsIgnoreCase(requestModel.getLicensePlate())) _selectedVehicle = vehicle;
        // _streets holds only the streets of the last map lookup, so a street not among them
        // leaves _selectedStreet as it was.
        for (SalvadorStreetModel street : _streets)
            if (street.getID() == requestModel.getStreetId()) _selectedStreet = street;
        _selectedTariff = new DurationWithChargeModel();
        _selectedTariff.setDuration(requestModel.getTime());
        prebookParking();
    }

    /**
     * These setters only raise flags that the next onResume reads.
     */
    public void setUpdateVehicleList() {
        _updateVehicleList = true;
    }

    public void setUpdateActiveParkings() {
        _updateActiveParkings = true;
    }

    /**
     * Finds the parked vehicle by plate (case-insensitive) and selects it MAP_UPDATE_TIME later
     * through the current thread's looper; an unknown plate changes nothing.
     */
    public void setParkingParams(ActiveParkingsModel activeParkingsModel) {
        // Find the vehicle
        GetUserVehicleResponseModel vehicleSelected = null;
        for (GetUserVehicleResponseModel item : _controller.ListOfVehicles) {
            if (item.getPlate().equalsIgnoreCase(activeParkingsModel.getVehicleLicensePlate())) {
                vehicleSelected = item;
                break;
            }
        }

        if (vehicleSelected != null) {
            final GetUserVehicleResponseModel vehicleSelectedFinal = vehicleSelected;

            // Change vehicle
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    vehicleSelected(vehicleSelectedFinal);
                }
            }, MAP_UPDATE_TIME);
        }
    }

    /**
     * Gives a new adapter the controller's shared list itself, so removals made by
     * checkActiveParkings and onClose act on the rows shown. A null or empty list hides the
     * section.
     */
    public void updateActiveParkings() {
        if (_controller.ListOfActiveParkings != null && _controller.ListOfActiveParkings.size() != 0) {
            _layActiveParking.setVisibility(View.VISIBLE);
            CurrentBookingSmallAdapter adapter = new CurrentBookingSmallAdapter(_landingActivity, _controller.ListOfActiveParkings, new BookingDetailListener());
            _lstActiveParking.setAdapter(adapter);
            _currentBookingAdapter = adapter;
            _currentBookingAdapter.notifyDataSetChanged();

        } else {
            _layActiveParking.setVisibility(View.GONE);
        }
    }

    /**
     * Retrieves Cities based on the country selected.
     */
    private void getCities() {
        try {
            // Updates city after retrieving the cities
            final GetCityResponseModel preferredCity = ApplicationController.getPreferredCity();

            // Check api to get cities:
            DataManager dm = _landingActivity.getDataManager();
            dm.getCitiesByCountry(ApplicationController.getCountry(), new ResultListenerNG<GetCitiesResponseModel>() {
                @Override
                public void onSuccess(GetCitiesResponseModel response) {
                    // An empty reply is reported as an error and leaves both stores untouched.
                    if (response.getGetCityResponseModels() == null || response.getGetCityResponseModels().size() == 0) {
                        _landingActivity.MsgError(getString(R.string.error_processing_request));
                        return;
                    }

                    ArrayList<GetCityResponseModel> items = new ArrayList<>();
                    for (GetCityResponseModel item : response.getGetCityResponseModels()) {
                        if (item.getListNotification() == null) {
                            item.setListNotification("N");
                        }

                        if (item.getValidUntil() != null) {
                            String validUntil = item.getValidUntil();
                            if (validUntil.length() > 0) {
                                Date validUntilTime = Util.ToDateTime(validUntil);
                                // compareTo > 0 means now is after the cutoff; an empty ValidUntil
                                // means the city never expires here.
                                if (new Date().compareTo(validUntilTime) > 0) {
                                    // Remove from recent and do not add to collection
                                    new DbHelper(_landingActivity).deleteRecentCity(item.getCityId());
                                    continue;
                                }
                            }
                        }

                        items.add(item);

                        // Updates city after retrieving the cities.
                        if (preferredCity != null && item.getCityId().equalsIgnoreCase(preferredCity.getCityId())) {
                            _selectedCity = item;
                        }
                    }

                    // Store the cities locally
                    _controller.Cities.DeleteAll();
                    for (GetCityResponseModel item : items) {
                        boolean result = _controller.Cities.New(item);
                        if (!result) {
                            _landingActivity.MsgError(getString(R.string.error_processing_request));
                            return;
                        }
                    }
                    _controller.ListOfCities = items;
                    // Only the label and parking point are refreshed here; tariffs are not reset
                    // as citySelected would do.
                    updateSelectedCity();
                }

                @Override
                public void onError(ErrorModel error) {
                    _landingActivity.MsgError(error.getErrorMsg());
                }
            });

        } catch (Throwable ex) {

            ApplicationController.logAPIError(getClass().getSimpleName(), "getCities", ex.getMessage());
        }
    }

    /**
     * Call the API to get current account balance
     */
    private void getBalance() {
        _updateBalance = true;

        // Prepare request model
        UserAcoountBalanceRequestModel request = new UserAcoountBalanceRequestModel();
        request.setUserId(ApplicationController.getUserID());
        request.setUserProfileId(ApplicationController.getProfileID());

        // Run api call
        DataManager dm = _landingActivity.getDataManager();
        dm.getUserAccountBalance(request, new ResultListenerNG<UserAcoountBalanceResponseModel>() {
            @Override
            public void onSuccess(UserAcoountBalanceResponseModel response) {
                if (response == null)
                    return;

                if (_controller.AccountBalance == null)
                    _controller.AccountBalance = new BalanceModel();

                _controller.AccountBalance.cash = response.getWalletBalance();
                _controller.AccountBalance.cashMC = response.getWalletBalanceMontesClaros();
                _controller.AccountBalance.cad = response.getCADBalance();
                _controller.AccountBalance.fad = response.getFADBalance();
                _controller.AccountBalance.rd = response.getRDBalance();
                _controller.AccountBalance.rdBonus = response.getRDBonus();
                _controller.AccountBalance.cadValue = response.getCADValue();
                _controller.AccountBalance.fadValue = response.getFADValue();
                _controller.AccountBalance.rdValue = response.getRDValue();
                _controller.AccountBalance.scsValue = response.getSCSValue();
                _controller.AccountBalance.mauaValue = response.getMauaValue();
                _controller.AccountBalance.amountMinBoleto = response.getAmountMinBoleto();
                _controller.AccountBalance.amountMinPix = response.getAmountMinPix();

                updateBalance();

                _updateBalance = false;
            }

            @Override
            public void onError(ErrorModel error) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "getBalance", error.getErrorMsg());
            }
        });
    }

    /**
     * Replaces the controller's vehicle list with the reply and rebuilds the rows; a null reply or
     * list, or an error, leaves everything as it was.
     */
    private void getVehicles() {
        DataManager dm = _landingActivity.getDataManager();
        dm.getProfileVehicleDetail(ApplicationController.getProfileID(), new ResultListenerNG<GetUserVehiclesResponseModel>() {
            @Override
            public void onSuccess(GetUserVehiclesResponseModel response) {
                if (response == null || response.getUserVehicleResponseModels() == null) {
                    return;
                }

                _controller.ListOfVehicles = response.getUserVehicleResponseModels();
                loadVehicle();

            }

            @Override
            public void onError(ErrorModel error) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "getVehicles", error.getErrorMsg());
            }
        });
    }

    /**
     * Empties the shared list first, so until the reply arrives the timer and updateUI see no
     * active parkings. On success each entry's times are converted to local time in its own time
     * zone and rewritten in the FormatarDataHoraBanco format, and entries that have already ended
     * are removed.
     */
    private void getActiveParkings() {
        _controller.ListOfActiveParkings = null;

        DataManager dm = _landingActivity.getDataManager();
        GetActiveParkingsRequestModel request = new GetActiveParkingsRequestModel();
        request.setUserProfileId(ApplicationController.getProfileID());
        request.setUserId(ApplicationController.getUserID());

        dm.getActiveParkings(request, new ResultListenerNG<ActiveParkingResponseModel>() {
            @Override
            public void onSuccess(ActiveParkingResponseModel response) {
                if (response == null || response.getActiveParkingsModels() == null) {
                    return;
                }

                _controller.ListOfActiveParkings = response.getActiveParkingsModels();

                String now = Util.FormatarDataHoraBanco(new Date());

                for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++) {
                    ActiveParkingsModel item = _controller.ListOfActiveParkings.get(i);

                    String bookingEndTime = Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(item.getBookingEndTime()), item.getTimeZone()));
                    // < 0 keeps an entry that ends exactly now; the next timer tick removes it
                    // with checkActiveParkings' <= 0 test.
                    if (bookingEndTime.compareTo(now) < 0) {
                        // Expired, dont care about it
                        _controller.ListOfActiveParkings.remove(i);
                        i--;
                        continue;
                    }

                    item.setBookingStartTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(item.getBookingStartTime()), item.getTimeZone())));
                    item.setBookingEndTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(item.getBookingEndTime()), item.getTimeZone())));

                    // Empty area times stay empty instead of being parsed as dates.
                    if (item.getAreaStartTime().length() > 0) {
                        item.setAreaStartTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(item.getAreaStartTime()), item.getTimeZone())));
                    } else {
                        item.setAreaStartTime("");
                    }
                    if (item.getAreaEndTime().length() > 0) {
                        item.setAreaEndTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(item.getAreaEndTime()), item.getTimeZone())));
                    } else {
                        item.setAreaEndTime("");
                    }
                }

                _controller.UpdateNotifications();

                updateActiveParkings();
            }

            @Override
            public void onError(ErrorModel error) {
                // A 404 means no active parkings: the null list hides the section and nothing is
                // logged.
                if (error.getStatusCode() == 404) {
                    updateActiveParkings();
                    return;
                }
                ApplicationController.logAPIError(getClass().getSimpleName(), "getActiveParkings", error.getErrorMsg());
            }
        });
    }

    /**
     * Update UI controls
     */
    private void updateUI() {
        // getString needs an attached fragment, so late callbacks after detaching do nothing here.
        if (!isAdded()) {
            return;
        }

        _btStartParking.setEnabled(false);
        _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);

        // Elements visibility
        if (_selectedCity == null || _selectedStreet == null) {
            clearVehicle();
            _lstTariff.setVisibility(View.GONE);
            _lblTariffInfo.setText(getString(R.string.confirm_parking_select_location));
            _layTariffInfo.setVisibility(View.VISIBLE);
            return;
        }

        if (_selectedVehicle == null) {
            _lstTariff.setVisibility(View.GONE);
            _lblTariffInfo.setText(getString(R.string.confirm_parking_select_vehicle));
            _layTariffInfo.setVisibility(View.VISIBLE);
            return;
        }

        // Filter tariffs based on vehicle
        // Keep current selection if it still exists
        _tariffs.clear();
        for (DurationWithChargeModel item : _selectedStreet.getTariffs()) {
            // The vehicle type must equal the tariff's type exactly; a type-2 vehicle sees only
            // type-2 tariffs.
            if (_selectedVehicle.getVehicleType() == item.getVehicleType()) {
                _tariffs.add(item);
            }
        }

        if (_tariffs.size() == 0) {
            _lstTariff.setVisibility(View.GONE);
            _lblTariffInfo.setText(getString(R.string.confirm_parking_no_tariff_general));
            _layTariffInfo.setVisibility(View.VISIBLE);
            return;
        }

        // If a selection, make sure it is still available
        boolean selectionFound = false;
        if (_selectedTariff != null) {
            for (DurationWithChargeModel tariff : _tariffs) {
                if (_selectedTariff.getID() == tariff.getID()) {
                    // Previous selection found
                    selectionFound = true;
                    break;
                }
            }
        }

        // When the old tariff is gone, the block below replaces these views with a fresh adapter
        // and the list.
        if (!selectionFound) {
            _selectedTariff = null;
            if (_tariffAdapter != null) {
                _tariffAdapter.setSelected(null);
            }
            _lstTariff.setVisibility(View.GONE);
            _lblTariffInfo.setText(getString(R.string.confirm_parking_select_tariff));
            _layTariffInfo.setVisibility(View.VISIBLE);
        }

        // A new adapter is built only without a kept selection; with one, the current adapter and
        // its highlight stay as they are.
        if (_selectedTariff == null) {
            TariffAdapter adapter = new TariffAdapter(_landingActivity, _selectedCity.getParkingRuleType(), _tariffs, new SetTariffListener());
            _lstTariff.setAdapter(adapter);

            _tariffAdapter = adapter;
            _tariffAdapter.notifyDataSetChanged();

            _layTariffInfo.setVisibility(View.GONE);
            _lstTariff.setVisibility(View.VISIBLE);
        }

        // An active parking for the same city, area and plate only changes the button text to
        // extend; the click runs the same booking path either way.
        boolean hasActive = false;
        if (_controller.ListOfActiveParkings != null && _controller.ListOfActiveParkings.size() > 0) {
            for (ActiveParkingsModel item : _controller.ListOfActiveParkings) {
                if (item.getCityID().equalsIgnoreCase(_selectedCity.getCityId()) &&
                        item.getAreaID() == _selectedStreet.getAreaID() &&
                        item.getVehicleLicensePlate().equalsIgnoreCase(_selectedVehicle.getPlate())) {
                    hasActive = true;
                    break;
                }
            }
        }

        if (hasActive) {
            _btStartParking.setText(_landingActivity.getString(R.string.home_extend_parking));
        } else {
            _btStartParking.setText(_landingActivity.getString(R.string.home_activate_now));
        }

        _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
        _btStartParking.setEnabled(true);
        // Posted so the scroll runs after the list and button have been laid out.
        _scl.post(new Runnable() {
            @Override
            public void run() {
                _scl.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Rejects a zero value parsed from the request, then compares it with the city's balance:
     * cashMC for the fixed city id, cash otherwise. Enough balance books directly; otherwise
     * profile "0" goes to card selection with the amount and whether any balance exists, and other
     * profiles get an insufficient-balance error. For example value 5.00, cash 3.00, profile "0"
     * opens card selection with 5.00 and true.
     */
    private void prebookParking() {
        double value = Util.ToDouble(_activationData.getValue());
        if (value == 0) {
            _landingActivity.MsgError(getString(R.string.home_tariff_not_selected));
            return;
        }

        // Check if there is enough balance
        double cashBalance = _controller.AccountBalance.cash;
        if (ApplicationController.getSelectedCity().equalsIgnoreCase("9999999899")) {
            // Montes Claros
            cashBalance = _controller.AccountBalance.cashMC;
        }
        if (cashBalance >= value) {
            // A null card selects the balance activation once the pre-check passes.
            bookParking(null);

        } else {
            if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
            } else {
                SelectCreditCardActivity.Show(_landingActivity, AppConstants.SELECT_CREDIT_CARD, value, cashBalance > 0);
            }
        }
    }

    /**
     * Server pre-check before any charge, with the pre-book function picked by city. The reply's
     * action type decides: 0 activates at once, 1 shows the server's message and activates only
     * after yes, 2 shows the server's error. Any other value only closes the progress dialog.
     */
    private void bookParking(final PurchaseCashCardDataModel card) {
        DataManager.Function function =
                ApplicationController.getSelectedCityIsGuaruja() ? DataManager.Function.PRE_BOOK_PARKING_GUARUJA :
                        ApplicationController.getSelectedCityIsMontesClaros() ? DataManager.Function.PRE_BOOK_PARKING_MONTESCLAROS : DataManager.Function.PRE_BOOK_PARKING_MAUA;

        _landingActivity.showProgressDialog();

        DataManager dm = _landingActivity.getDataManager();
        dm.preBookParkingForMap(_activationData.getDeviceUid(), _activationData.getLicensePlate(), _activationData.getAreaId(), _activationData.getStreetId(), function, new ResultListenerNG<PreBookParkingSalvadorResponseModel>() {
            @Override
            public void onSuccess(PreBookParkingSalvadorResponseModel response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    _landingActivity.dismissProgressDialog();
                    switch (response.getActionType()) {
                        case 0: // Proceed with booking
                            if (card == null) {
                                activateParking(_activationData);
                            } else {
                                activateParkingWithCard(_activationData, card);
                            }
                            break;

                        case 1: // Confirm
                            AlertDialog.Builder builder = new AlertDialog.Builder(_landingActivity);
                            builder.setMessage(response.getMessage());
                            builder.setCancelable(false);
                            builder.setTitle(R.string.confirmation_title);
                            builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (card == null) {
                                        activateParking(_activationData);
                                    } else {
                                        activateParkingWithCard(_activationData, card);
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            Util.VibrateShort(_landingActivity);
                            break;

                        case 2: // Error
                            _landingActivity.MsgError(response.getMessage());
                            break;
                    }
                } catch (Throwable ex) {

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
     * Entry used after card selection: runs the pre-book check with the card MAP_UPDATE_TIME later
     * through the current thread's looper.
     */
    public void bookParkingWithCard(final PurchaseCashCardDataModel card) {
        // Avoid running the activation while still in the fragment transaction
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bookParking(card);
            }
        }, MAP_UPDATE_TIME);
    }

    /**
     * Parking activation using the account balance
     *
     * @param activationData Storage model
     */
    private void activateParking(BookParkingSalvadorRequestModel activationData) {
        // Store the parking position
        activationData.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
        activationData.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

        // Determine function that must be called
        DataManager.Function function =
                ApplicationController.getSelectedCityIsGuaruja() ? DataManager.Function.BOOK_PARKING_GUARUJA :
                        ApplicationController.getSelectedCityIsMontesClaros() ? DataManager.Function.BOOK_PARKING_MONTESCLAROS : DataManager.Function.BOOK_PARKING_MAUA;

        _landingActivity.showProgressDialog();

        DataManager dm = _landingActivity.getDataManager();
        dm.bookParkingForMap(activationData, function, new ResultListenerNG<BookParkingSalvadorResponseModel>() {
            @Override
            public void onSuccess(BookParkingSalvadorResponseModel response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    // Only stored here; requestAppReview runs on the next onResume.
                    _requestReview = response.getRequestReview();
                    _landingActivity.dismissProgressDialog();
                    String autherization = response.getAutherization();
                    // Values for the success screen are read before vehicleSelected(null) clears
                    // _selectedVehicle.
                    String vehicleLicencePlate = _selectedVehicle.getPlate();
                    String bookingStartTime = response.getProcessingDate();
                    String bookingEndTime = response.getFinalProcessingDate();
                    String cityName = _selectedCity.getCityName();
                    // An extension from a reminder may come before the map has a street.
                    String areaName = _selectedStreet != null ? _selectedStreet.getAreaName() : "";

                    // The reply carries the new balances as strings; both are converted and shown
                    // at once.
                    _controller.AccountBalance.cash = Util.ToDouble(response.getBalanceCash());
                    _controller.AccountBalance.cashMC = Util.ToDouble(response.getBalanceCashMontesClaros());

                    updateBalance();

                    // Add start parking to local database
                    _controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), activationData.getAreaId(),
                            areaName,
                            _selectedVehicle.getVehicleName(), "", _selectedVehicle.getPlate(), _selectedVehicle.getVehicleType(),
                            response.getAutherization(), _selectedTariff.getDuration(), bookingStartTime, bookingEndTime, "", "",
                            response.getTimeZone(), _selectedCity.getParkingRuleType(),
                            "P", Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), response.getCancelTicket());

                    // Update list
                    updateActiveParkings();

                    // Reset booking values
                    vehicleSelected(null);

                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

                    Intent intent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                    intent.putExtra("ura", _selectedCity.getCityId());
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("areaName", areaName);
                    intent.putExtra("receiptNumber", autherization);
                    intent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
                    intent.putExtra("bookingStartTime", bookingStartTime);
                    intent.putExtra("bookingEndTime", bookingEndTime);
                    startActivity(intent);

                } catch (Throwable ex) {

                }
            }

            @Override
            public void onError(ErrorModel error) {
                // The error is logged, the progress dialog closed and the server's message shown.
                ApplicationController.logAPIError(getClass().getSimpleName(), "activateParkingForMap", error.getErrorMsg());
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Parking activation while paying immediately with credit card
     *
     * @param activationData Storage model
     * @param cashCard       Credit Card data
     */
    private void activateParkingWithCard(BookParkingSalvadorRequestModel activationData, PurchaseCashCardDataModel cashCard) {
        // Store the parking position
        activationData.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
        activationData.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

        // Prepare parameters
        double purchaseAmount = Util.ToDouble(activationData.getValue());

        // Determine function that must be called
        DataManager.Function function =
                ApplicationController.getSelectedCityIsGuaruja() ? DataManager.Function.PURCHASE_CASH_ACTIVATION_GUARUJA :
                        ApplicationController.getSelectedCityIsMontesClaros() ? DataManager.Function.PURCHASE_CASH_ACTIVATION_MONTESCLAROS : DataManager.Function.PURCHASE_CASH_ACTIVATION_MAUA;

        _landingActivity.showProgressDialog();

        DataManager dm = _landingActivity.getDataManager();
        dm.bookParkingWithCashPurchaseForMap(activationData, cashCard, purchaseAmount, function, new ResultListenerNG<BookParkingSalvadorResponseModel>() {
            @Override
            public void onSuccess(BookParkingSalvadorResponseModel response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    _requestReview = response.getRequestReview();
                    _landingActivity.dismissProgressDialog();
                    if (response.getStatus() == 0) {
                        _landingActivity.MsgError(response.getMessage());
                        _controller.AccountBalance.cash = Util.ToDouble(response.getBalanceCash());
                        return;
                    }

                    String autherization = response.getAutherization();
                    String vehicleLicencePlate = _selectedVehicle.getPlate();
                    String bookingStartTime = response.getProcessingDate();
                    String bookingEndTime = response.getFinalProcessingDate();
                    String cityName = _selectedCity.getCityName();
                    String areaName = _selectedStreet != null ? _selectedStreet.getAreaName() : "";

                    _controller.AccountBalance.cash = Util.ToDouble(response.getBalanceCash());
                    updateBalance();

                    // Add start parking to local database
                    _controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), activationData.getAreaId(),
                            areaName,
                            _selectedVehicle.getVehicleName(), "", _selectedVehicle.getPlate(), _selectedVehicle.getVehicleType(),
                            response.getAutherization(), _selectedTariff.getDuration(), bookingStartTime, bookingEndTime, "", "",
                            response.getTimeZone(), _selectedCity.getParkingRuleType(),
                            "P", Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), response.getCancelTicket());

                    // Update list
                    updateActiveParkings();

                    // Reset booking values
                    vehicleSelected(null);

                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

                    Intent intent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                    intent.putExtra("ura", _selectedCity.getCityId());
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("areaName", areaName);
                    intent.putExtra("receiptNumber", autherization);
                    intent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
                    intent.putExtra("bookingStartTime", bookingStartTime);
                    intent.putExtra("bookingEndTime", bookingEndTime);
                    startActivity(intent);

                } catch (Throwable ex) {

                }
            }

            @Override
            public void onError(ErrorModel error) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "activateParkingForMap", error.getErrorMsg());
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Shows each reminder slot as its minute value followed by the minutes abbreviation; a failure
     * leaves the labels as they were.
     */
    public void updateReminders() {
        try {
            _txtReminder1.setText(String.format("%d %s", ApplicationController.getReminder1(), getString(R.string.reminder_minutes_abbr)));
            _txtReminder2.setText(String.format("%d %s", ApplicationController.getReminder2(), getString(R.string.reminder_minutes_abbr)));
            _txtReminder3.setText(String.format("%d %s", ApplicationController.getReminder3(), getString(R.string.reminder_minutes_abbr)));
        } catch (Throwable ex) {

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        _latitude = location.getLatitude();
        _longitude = location.getLongitude();
    }

    // MAP

    private class MarkerHolder {
        public MarkerOptions options;
        public ParkingMapSpotModel spot;
    }

    private ArrayList<MarkerHolder> _markers = new ArrayList<>();

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;

        try {
            // Disable rotation
            _map.getUiSettings().setRotateGesturesEnabled(false);

            _map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    long last = System.currentTimeMillis();

                    // The first move after a resume only records its time, so the seeded parking
                    // point is not replaced by it.
                    if (_mapLastMove == Long.MIN_VALUE) {
                        _mapLastMove = last;
                        return;
                    }

                    _mapLastMove = last;
                    CameraPosition pos = _map.getCameraPosition();

                    _parkingLatitude = pos.target.latitude;
                    _parkingLongitude = pos.target.longitude;

                    // Allow some time to happen before starting the geolocation request
                    Handler handler = new Handler();
                    // Example: moves at 0, 200 and 400 ms post checks at 500, 700 and 900 ms. The
                    // first two find the last move only 100 and 300 ms old and stop; the third
                    // finds 500 ms and starts one geocode.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ApplicationController.getSelectedCityOperatesOnMap()) {
                                return;
                            }
                            // If during that time, the user did not change the map, then
                            // get the coordinates information
                            if (System.currentTimeMillis() - _mapLastMove < MAP_UPDATE_TIME) {
                                return;
                            }
                            new LandingGeocoderThread().start();
                        }
                    }, MAP_UPDATE_TIME);
                }
            });

        } catch (Throwable ex) {
        }
    }

    // EVENTS

    // From VehicleAdapter

    private class AddVehicleListener implements VehicleAdapter.AddVehicleDelegate {
        @Override
        public void onClickItem() {
            Intent intent = new Intent(_landingActivity, AddVehicleActivity.class);
            _landingActivity.startActivityForResult(intent, AppConstants.ADD_VEHICLE_FROM_HOME);
        }

        @Override
        public void onVehicleSelect(GetUserVehicleResponseModel vhSelected) {
            vehicleSelected(vhSelected);
        }
    }

    // From CurrentBookingSmallAdapter

    private class BookingDetailListener implements CurrentBookingSmallAdapter.BookingDetailDelegate {
        @Override
        public void onClickItem(int position) {
            if (_controller.ListOfActiveParkings == null || position < 0 || position >= _controller.ListOfActiveParkings.size()) {
                return;
            }

            Intent intent = new Intent(_landingActivity, CurrentActiveBookingActivity.class);
            intent.putExtra("active_booking_model", _controller.ListOfActiveParkings.get(position));
            _landingActivity.startActivityForResult(intent, AppConstants.SHOW_PARKING_DETAILS);
        }

        @Override
        public void onClose(int position) {
            // Closing removes the entry from the shared list only; no server request is made here.
            if (_controller.ListOfActiveParkings == null || position < 0 || position >= _controller.ListOfActiveParkings.size()) {
                return;
            }

            _controller.ListOfActiveParkings.remove(position);
            updateActiveParkings();
        }
    }

    /**
     * Starts the spot request from a background thread. On reply _markers is cleared, so it
     * mirrors only the latest reply, and each spot becomes a marker with its icon, a title from
     * the spot type, street name and number, and its id as tag.
     */
    private class GetParkingMapSpotsThread extends Thread {
        @Override
        public void run() {
            // Must have a city selected
            if (_selectedCity == null || _selectedCity.getCityId().length() == 0) {
                return;
            }

            DataManager dm = _landingActivity.getDataManager();
            dm.getParkingMapSpots(_selectedCity.getCityId(), new ResultListenerNG<ParkingMapSpotsResponseModel>() {
                @Override
                public void onSuccess(ParkingMapSpotsResponseModel response) {
                    if (_map == null) {
                        return;
                    }

                    _markers.clear();

                    for (ParkingMapSpotModel item : response.getList()) {
                        MarkerHolder markerHolder = new MarkerHolder();
                        markerHolder.spot = item;
                        markerHolder.options = new MarkerOptions()
                                .position(new LatLng(item.getLatitude(), item.getLongitude()))
                                .title(String.format("VAGA %s %s, %s", item.getSpotType(), item.getStreetName(), item.getStreetNumber()))
                                .icon(BitmapDescriptorFactory.fromResource(item.getIcon()));

                        Marker marker = _map.addMarker(markerHolder.options);
                        marker.setTag(item.getId());

                        _markers.add(markerHolder);
                    }
                }

                @Override
                public void onError(ErrorModel error) {
                }
            });
        }
    }

    /**
     * Draws each street with at least two positions as a polygon from its first two points, in the
     * street's color with a 20 px stroke; further points are not used and shorter entries are
     * skipped.
     */
    private class GetStreetLocationsThread extends Thread {
        @Override
        public void run() {
            // Must have a city selected
            if (_selectedCity == null || _selectedCity.getCityId().length() == 0) {
                return;
            }

            DataManager dm = _landingActivity.getDataManager();
            dm.getStreetLocations(_selectedCity.getCityId(), new ResultListenerNG<StreetLocationsResponseModel>() {
                @Override
                public void onSuccess(StreetLocationsResponseModel response) {
                    // Draw all available streets lines
                    if (_map == null) {
                        return;
                    }

                    for (StreetLocationModel item : response.getList()) {
                        ArrayList<StreetPositionModel> positions = item.getLocations();
                        if (positions.size() < 2) {
                            continue;
                        }

                        StreetPositionModel pos1 = positions.get(0);
                        StreetPositionModel pos2 = positions.get(1);

                        PolygonOptions options = new PolygonOptions();
                        options.add(new LatLng(pos1.getLatitude(), pos1.getLongitude()));
                        options.add(new LatLng(pos2.getLatitude(), pos2.getLongitude()));
                        options.fillColor(item.getColor());
                        options.strokeColor(item.getColor());
                        options.strokeWidth(20);

                        _map.addPolygon(options);
                    }
                }

                @Override
                public void onError(ErrorModel error) {
                }
            });
        }
    }

    // From TariffAdapter

    private class SetTariffListener implements TariffAdapter.SetTariffDelegate {
        @Override
        public void onClickItem(DurationWithChargeModel item, int position) {
            _selectedTariff = item;

            updateUI();
        }
    }

    /**
     * Reverse-geocodes the parking point on its own thread, since Geocoder.getFromLocation blocks.
     * It shows the address, stores the city name and, in cities operating on the map, calls
     * locationChanged on the UI thread; any failure shows the no-data text.
     */
    private class LandingGeocoderThread extends Thread {
        /**
         * Posts label changes to the UI thread. Every call in this class passes an empty first
         * value, so the area label is hidden and the address text goes to the street label.
         */
        private void notify(final String logradouro, final String bairro) {
            try {
                _landingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!ApplicationController.getSelectedCityOperatesOnMap()) {
                                return;
                            }

                            if (logradouro != null && !logradouro.isEmpty()) {
                                _txtArea.setVisibility(View.VISIBLE);
                                _txtArea.setText(logradouro);
                            } else {
                                _txtArea.setVisibility(View.GONE);
                            }

                            _txtStreet.setText(bairro);
                            _txtStreetInfo.setVisibility(View.GONE);

                        } catch (Throwable ex) {

                        }
                    }
                });
            } catch (Throwable ex) {

            }
        }

        @Override
        public void run() {
            try {
                Geocoder coder = new Geocoder(_landingActivity, Locale.getDefault());
                List<Address> address;

                try {
                    // May throw an IOException
                    address = coder.getFromLocation(_parkingLatitude, _parkingLongitude, 1);

                } catch (IOException ex) {
                    // Geocoder I/O failure: the no-data text is shown and the empty-result check
                    // below runs as well.
                    notify("", getString(R.string.confirm_parking_location_no_data));
                    address = null;

                } catch (IllegalArgumentException ex) {
                    // Latitude or Longitude not valid
                    notify("", getString(R.string.confirm_parking_location_no_data));
                    address = null;
                }

                if (address == null || address.size() == 0) {
                    // Some bogus latitude/longitude values
                    notify("", getString(R.string.confirm_parking_location_no_data));
                    return;
                }

                Address location = address.get(0);
                // A missing thoroughfare is left out with its comma, as a missing sublocality is
                // below.
                String logradouro = location.getThoroughfare();
                logradouro = logradouro == null ? "" : logradouro + ", ";
                String bairro = location.getSubLocality();
                String cidade = location.getSubAdminArea();
                if (cidade == null) {
                    cidade = "";
                }
                String endereco;
                if (bairro != null && bairro.length() > 0) {
                    // Example: thoroughfare "Street S", sublocality "District D" and sub-admin
                    // area "City C" give "Street S, District D, City C"; without a sublocality it
                    // is "Street S, City C".
                    endereco = logradouro + bairro + ", " + cidade;
                } else {
                    endereco = logradouro + cidade;
                }

                // Kept for the confirmation dialog; it is an empty string when the geocoder gives
                // no sub-admin area.
                _geocodeCity = cidade;
                notify("", endereco);

                // Only cities operating on the map load streets for the new point.
                if (ApplicationController.getSelectedCityOperatesOnMap()) {
                    // Change to this location
                    _landingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locationChanged(_parkingLatitude, _parkingLongitude);
                        }
                    });
                }

            } catch (Throwable ex) {
                notify("", getString(R.string.confirm_parking_location_no_data));
            }
        }
    }

    // EVENTS

    private class StartParkingListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Confirm valid regions are selected
            if (_selectedCity == null || _selectedCity.getCityId().length() == 0) {
                _landingActivity.MsgError(_landingActivity.getString(R.string.home_city_not_selected));
                return;
            }

            // Ensure app has permission to read the phone's IMEI
            if (!AppPermission.getInstance().getIMEIGranted(_landingActivity)) {
                RequestPermissionActivity.Show(_landingActivity, _selectedCity.getParkingRuleType() == 10 ? AppConstants.REQUEST_IMEI_PERMISSION_SHOPPING : AppConstants.REQUEST_IMEI_PERMISSION, AppPermission.PERMISSION_IMEI,
                        R.string.request_permission_imei_title,
                        R.drawable.permission_imei,
                        R.string.request_permission_imei_text,
                        true);
                return;
            }

            // Confirm if there will be alarms for the duration of the parking being registered
            try {
                DurationWithChargeModel currentTariff = _tariffAdapter.getSelected();
                // With no selected tariff, or a duration of 0, hasAlarm stays true and no warning
                // is shown.
                boolean hasAlarm = true;
                if (currentTariff != null && currentTariff.getDuration() > 0) {
                    int remainingTime = currentTariff.getDuration();
                    boolean alarm0 = false;
                    boolean alarm1 = false;
                    boolean alarm2 = false;

                    // A reminder counts when it is set (> 0) and not longer than the duration.
                    // Example: reminders 10, 0, 30 with duration 20 give no warning, because 10
                    // fits; reminders 30, 0, 45 with duration 20 fit none and the dialog appears.
                    if (ApplicationController.getReminder1() > 0 || ApplicationController.getReminder2() > 0 || ApplicationController.getReminder3() > 0) {
                        alarm0 = ApplicationController.getReminder1() > 0 && ApplicationController.getReminder1() <= remainingTime;
                        alarm1 = ApplicationController.getReminder2() > 0 && ApplicationController.getReminder2() <= remainingTime;
                        alarm2 = ApplicationController.getReminder3() > 0 && ApplicationController.getReminder3() <= remainingTime;
                    } else {
                        // No reminders configured, nothing to warn about
                        alarm0 = true;
                        alarm1 = true;
                        alarm2 = true;
                    }

                    hasAlarm = alarm0 || alarm1 || alarm2;
                }

                if (!hasAlarm) {
                    // Alert the user about the alarms being missed
                    (new androidx.appcompat.app.AlertDialog.Builder(_landingActivity))
                            .setTitle(getString(R.string.confirmation_title))
                            .setMessage(R.string.home_alarms_will_miss)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    // Yes continues with the booking; no just closes the dialog.
                                    continueParking();
                                }
                            })
                            .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
                    Util.VibrateShort(_landingActivity);
                    return;
                }

            } catch (Throwable ex) {

            }

            continueParking();
        }

        /**
         * Skips the call when _executing is already set; otherwise it sets the flag, runs
         * StartParking and clears it when StartParking returns.
         */
        private void continueParking() {
            if (_executing) {
                // Already executing
                return;
            }

            _executing = true;
            StartParking();
            _executing = false;
        }
    }
}
