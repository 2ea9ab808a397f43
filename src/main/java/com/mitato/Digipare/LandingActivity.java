/*
 * Runs the main screen: a five-tab bottom bar swaps fragments into one container, and the Home tab
 * uses a map-based or a list-based fragment depending on whether the selected city operates on a
 * map. onActivityResult routes the results of the activities it launches, by request code, to
 * whichever Home fragment applies, or to the account, history or more fragment. A profile switch
 * starts a chain of four requests (balance, saved cards, vehicles, active parkings), each storing
 * its result on the shared ApplicationController before starting the next, and the chain ends by
 * returning to Home. showConfirmation opens a confirm-parking overlay filled by the inner
 * ConfirmParking class. For rule type 7 or two listed city IDs, that overlay shows a Google map:
 * camera moves feed a reverse-geocoder thread and a street and tariff lookup, which share
 * _streets, _selectedArea and _tariffSelected with the adapters and the confirm button.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.SalvadorTariffAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.fragment.AccountFragment;
import com.mitato.Digipare.fragment.HistoryFragment;
import com.mitato.Digipare.fragment.HomeFragment;
import com.mitato.Digipare.fragment.HomeFragmentMap;
import com.mitato.Digipare.fragment.MoreFragment;
import com.mitato.Digipare.model.ActiveParkingResponseModel;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.FilterByDaysModel;
import com.mitato.Digipare.model.FilterByTypeModel;
import com.mitato.Digipare.model.GetActiveParkingsRequestModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetSavedCardsResponseModel;
import com.mitato.Digipare.model.GetStreetsResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.GetUserVehiclesResponseModel;
import com.mitato.Digipare.model.HistoryFilterRequestModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.SalvadorStreetModel;
import com.mitato.Digipare.model.SalvadorTariffModel;
import com.mitato.Digipare.model.UserAcoountBalanceRequestModel;
import com.mitato.Digipare.model.UserAcoountBalanceResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;
import com.mitato.Digipare.utils.UiUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.onesignal.OneSignal;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State is kept in activity fields instead of inside ConfirmParking, so values such as _map,
 * _streets, _tariffSelected and _mapLastMove carry over from one opening of the confirm overlay to
 * the next until something resets them.
 */
public class LandingActivity extends AbstractActivity {

    /**
     * Assigned lazily in onResume from getApplication(). The result handlers and the update chain
     * read the shared lists and the balance through it, while ConfirmParking fetches its own local
     * reference.
     */
    private ApplicationController _controller;

    private RelativeLayout _layMain;
    /**
     * The confirm overlay; showConfirmation and parkingCancelled toggle it against _layMain, so
     * exactly one of the two is visible once either has run.
     */
    private RelativeLayout _layConfirmParking;
    /**
     * Captured in initUI from the layout's vehicle image before any code replaces it, so
     * ConfirmParking can restore it for vehicle types that have no specific drawable.
     */
    private Drawable _vehicleImageDefault;

    private TextView _txtHeader;
    private ImageButton _btHome;
    private ImageButton _btAccount;
    private ImageButton _btRegularization;
    private ImageButton _btHistory;
    private ImageButton _btMore;
    private TextView _lblHome;
    private TextView _lblAccount;
    private TextView _lblRegularization;
    private TextView _lblHistory;
    private TextView _lblMore;
    private TextView _txtEditProfile;
    /**
     * Public so fragments can reach it; selectTab shows it only on the History tab.
     */
    public ImageButton _btFilter;

    /**
     * The five fragments are created once in initUI and reused; loadFragment swaps these same
     * instances in and out of the container.
     */
    private AccountFragment _accountFragment;
    private HistoryFragment _historyFragment;
    private MoreFragment _moreFragment;
    private HomeFragment _homeFragment;
    private HomeFragmentMap _homeFragmentMap;

    /**
     * Set by ConfirmParking.onMapReady and used by the my-location button and the camera listener;
     * it stays null until the map has loaded at least once.
     */
    private GoogleMap _map;
    /**
     * Debounce window in milliseconds. A reverse-geocode runs only after the camera has been still
     * for at least this long.
     */
    private static final int MAP_UPDATE_TIME = 500;
    /**
     * Time of the last camera move. Long.MIN_VALUE marks that no move has been seen yet, and only
     * the first move after that is skipped; the field is never reset, so later openings of the
     * overlay do not skip a move again.
     */
    private long _mapLastMove = Long.MIN_VALUE;

    /**
     * Set by showConfirmation; read by the confirm callback for the city-name check and by the
     * geocoder thread to decide whether to load streets for rule type 7.
     */
    private GetCityResponseModel _selectedCity;

    /**
     * Holds the localized tab label last passed to selectTab, or null before the first call;
     * onBackPressed compares it with the Home label.
     */
    private String _tabSelected;

    /**
     * Written by the geocoder thread with the address's sub-admin area. The confirm callback then
     * overwrites it with the value given to showConfirmation before comparing it with the selected
     * city.
     */
    private String _geocodeCity = "";
    /**
     * Backs SelectLocationAdapter and locationSelected. Each street response replaces the list, so
     * positions in the list view and indexes passed to locationSelected refer to the latest
     * response.
     */
    private ArrayList<SalvadorStreetModel> _streets = new ArrayList<SalvadorStreetModel>();
    /**
     * Built by locationSelected from the chosen street's ID and name; for rule type 7 the confirm
     * button sends this instead of the area passed to showConfirmation.
     */
    private CityAreaModel _selectedArea = new CityAreaModel();
    /**
     * Set by a tap in the tariff list and reset to null by every new name search or location
     * change. The confirm button refuses rule type 7 while it is null.
     */
    private DurationWithChargeModel _tariffSelected = null;
    private SalvadorTariffAdapter _tariffAdapter;

    /**
     * Created on the first street response and then reused; it reads _streets directly instead of
     * holding its own copy.
     */
    private SelectLocationAdapter _locationAdapter;

    /**
     * Text typed while a name search is in flight. The in-flight search's success handler reruns
     * the search with it and then empties it.
     */
    private String _locationName = "";
    /**
     * Kept so the previous watcher can be removed before the street field is cleared and a new one
     * attached on the next opening.
     */
    private TextWatcher _locationWatcher;
    /**
     * True while a name search is pending or in flight, so keystrokes during that time only update
     * _locationName instead of starting parallel requests.
     */
    private boolean _executingLocation = false;

    /**
     * History filter sent to FilterActivity and replaced by its result; onCreate gives it defaults
     * so the first history load has a day filter and a type filter.
     */
    private HistoryFilterRequestModel _filterParams = new HistoryFilterRequestModel();

    private Typeface _fontAllerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run after setContentView because it looks up every view by ID, and it loads
        // the first fragment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landling);

        _fontAllerta = createTypeFace("Allerta-Regular.ttf");

        initUI();

        // add default fifteen filter
        FilterByDaysModel requestModel = new FilterByDaysModel();
        // The day filter stores the resource's text, not a number of days, so readers of the
        // filter must match against that same string resource.
        requestModel.setDays(getString(R.string.filter_by_fifteen_days));
        _filterParams.setFilterByDaysModel(requestModel);

        // add default all type male filter
        FilterByTypeModel typeModel = new FilterByTypeModel();
        // The default type filter likewise stores the localized text of the "all" option.
        typeModel.setFilterType(getString(R.string.filter_by_all_type_male));
        _filterParams.setFilterByTypeModel(typeModel);
    }

    @Override
    public void initUI() {
        super.initUI();

        // Save the references
        _layMain = (RelativeLayout) findViewById(R.id.landing_layMain);
        // Overlay root; it starts in whatever visibility the layout gives it until
        // showConfirmation shows it.
        _layConfirmParking = (RelativeLayout) findViewById(R.id.landing_layConfirmParking);
        // Must be read before ConfirmParking calls setImageResource on this view, otherwise the
        // layout's image is lost for vehicle types that have no specific drawable.
        _vehicleImageDefault = ((ImageView) findViewById(R.id.landing_confirm_parking_imgVehicle)).getDrawable();

        // Header initiation
        RelativeLayout layHeader = (RelativeLayout) findViewById(R.id.landing_header);
        // The header text stays hidden until selectTab picks a tab other than Home.
        _txtHeader = (TextView) layHeader.findViewById(R.id.txt_landing_header);
        _txtHeader.setVisibility(View.GONE);
        // The back arrow is hidden on this screen; the system back key is handled by onBackPressed
        // instead.
        ImageView btBack = (ImageView) layHeader.findViewById(R.id.ibtn_back);
        btBack.setVisibility(View.GONE);

        // Shown only on the Account tab, and only when the profile ID is empty or "0".
        _txtEditProfile = (TextView) layHeader.findViewById(R.id.txt_landing_edit_profile);
        _txtEditProfile.setVisibility(View.GONE);
        _txtEditProfile.setOnClickListener(new EditAccountClickListener());

        // Hidden until the History tab is selected.
        _btFilter = (ImageButton) layHeader.findViewById(R.id.ibtn_filter);
        _btFilter.setVisibility(View.GONE);
        _btFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FilterActivity receives the current filter so it can show it; its result comes
                // back under FILTER_REQUEST_CODE and replaces _filterParams.
                FilterActivity.Show(LandingActivity.this, AppConstants.FILTER_REQUEST_CODE, _filterParams);
            }
        });

        // Manager the bar with the options
        LinearLayout layTabs = (LinearLayout) findViewById(R.id.tab_bar);

        // Icons and labels kept for selectTab, which resets all of them to the unselected style
        // before highlighting one.
        _btHome = (ImageButton) layTabs.findViewById(R.id.ib_home);
        _btAccount = (ImageButton) layTabs.findViewById(R.id.ib_account);
        _btRegularization = (ImageButton) layTabs.findViewById(R.id.ib_regularization);
        _btHistory = (ImageButton) layTabs.findViewById(R.id.ib_history);
        _btMore = (ImageButton) layTabs.findViewById(R.id.ib_more);

        _lblHome = (TextView) layTabs.findViewById(R.id.txt_home_tab);
        _lblAccount = (TextView) layTabs.findViewById(R.id.txt_account_tab);
        _lblRegularization = (TextView) layTabs.findViewById(R.id.txt_regularization);
        _lblHistory = (TextView) layTabs.findViewById(R.id.txt_history_tab);
        _lblMore = (TextView) layTabs.findViewById(R.id.txt_more_tab);

        // The whole tab cell is clickable, and the tab's string resource text serves as the key
        // selectTab compares against.
        LinearLayout layHome = (LinearLayout) layTabs.findViewById(R.id.ln_home);
        layHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(getString(R.string.tab_home));
            }
        });

        LinearLayout layAccount = (LinearLayout) layTabs.findViewById(R.id.ln_account);
        layAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(getString(R.string.tab_account));
            }
        });

        LinearLayout layRegularize = (LinearLayout) layTabs.findViewById(R.id.ln_regularize);
        layRegularize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(getString(R.string.tab_regularization));
            }
        });

        LinearLayout layHistory = (LinearLayout) layTabs.findViewById(R.id.ln_history);
        layHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(getString(R.string.tab_history));
            }
        });

        LinearLayout layMore = (LinearLayout) layTabs.findViewById(R.id.ln_more);
        layMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(getString(R.string.tab_more));
            }
        });

        // Both Home variants are created so that a city change can switch between them without
        // recreating anything.
        _accountFragment = new AccountFragment();
        _historyFragment = new HistoryFragment();
        _moreFragment = new MoreFragment();
        _homeFragmentMap = new HomeFragmentMap();
        _homeFragment = new HomeFragment();

        // The first fragment is loaded without calling selectTab, so _tabSelected stays null and
        // the tab icons keep their layout defaults until the first tab tap.
        if (ApplicationController.getSelectedCityOperatesOnMap()) {
            // Initialize first fragment
            loadFragment(_homeFragmentMap, "HOME_FRAGMENT_MAP");
        } else {
            loadFragment(_homeFragment, "HOME_FRAGMENT");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resolved here rather than in onCreate; every method that reads _controller runs after
        // the first onResume.
        if (_controller == null)
            _controller = (ApplicationController) getApplication();

        // Reloads the cached data if any of the three collections is missing, for example after
        // the application object has been recreated.
        if ((_controller.Cities == null) ||
                (_controller.CityAreas == null) ||
                (_controller.CityTariffs == null))
            _controller.InitializeData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data){
        // Only passes through to the superclass.
        super.onActivityReenter(requestCode, data);
    }

    @Override
    public void onBackPressed(){
        try {
            // On any tab other than Home, or before any tab has been chosen, back returns to Home
            // instead of leaving.
            if ((_tabSelected == null) || (!_tabSelected.equalsIgnoreCase(getString(R.string.tab_home))))  {
                selectTab(getString(R.string.tab_home));
                return;
            }
        }
        catch (Throwable ex) {
            // If the comparison throws for any reason, falling back to Home keeps the back key
            // from leaving the app.
            selectTab(getString(R.string.tab_home));
            return;
        }

        // Exibe caixa de diálogo de confirmação de saída
        new AlertDialog.Builder(this).setTitle(getString(R.string.confirmation_title))
                .setMessage(R.string.home_exit)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                    // Confirming exit tears down every activity and then the process itself.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Finishes the other activities on the shared stack before this one
                        // closes.
                        UiUtils.clearActivityStack();

                        LandingActivity.this.finish();

                        // Kills the process after finishing, so the next launch starts with a
                        // fresh ApplicationController.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining only closes the dialog and stays on Home.
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Returns the field itself, so a caller that changes it also changes what FilterActivity
     * receives next.
     */
    public HistoryFilterRequestModel getFilterParams() {
        return _filterParams;
    }

    /**
     * Callers set the selected city in ApplicationController before calling this, then the Home
     * variant chosen for that flag is loaded and given the city.
     */
    private void citySelected(GetCityResponseModel model) {
        if (ApplicationController.getSelectedCityOperatesOnMap()) {
            // Initialize first fragment
            loadFragment(_homeFragmentMap, "HOME_FRAGMENT_MAP");
            // Runs right after the transaction is queued; commit() executes later on the main
            // thread.
            _homeFragmentMap.citySelected(model);
        } else {
            loadFragment(_homeFragment, "HOME_FRAGMENT");
            _homeFragment.citySelected(model);
        }
    }

    /**
     * Every branch runs inside one catch-all, so a failure while switching tabs is swallowed and
     * leaves the bar partly updated.
     */
    private void selectTab(final String tab) {
        try {
            // Tab names come from resources on each call, so they match the labels the click
            // listeners pass in for the current locale.
            final String HOME = getString(R.string.tab_home);
            final String ACCOUNT = getString(R.string.tab_account);
            final String REGULARIZATION = getString(R.string.tab_regularization);
            final String HISTORY = getString(R.string.tab_history);
            final String MORE = getString(R.string.tab_more);

            // Recorded before any UI change, so onBackPressed sees the new tab even if a later
            // step throws.
            _tabSelected = tab;
            // Only Home has no header title; the other tabs set their own text below.
            _txtHeader.setVisibility(tab.equals(HOME) ? View.GONE : View.VISIBLE);
            // Hidden for every tab here; only the Account branch may show it again.
            _txtEditProfile.setVisibility(View.GONE);

            // All five tabs return to the unselected style first, so exactly one highlight remains
            // after the branch below.
            _btHome.setImageResource(R.drawable.home_unselected);
            _lblHome.setTextColor(getResources().getColor(R.color.color_tab_unselected));

            _btAccount.setImageResource(R.drawable.account_unselected);
            _lblAccount.setTextColor(getResources().getColor(R.color.color_tab_unselected));

            _btRegularization.setImageResource(R.drawable.regularization_unselected);
            _lblRegularization.setTextColor(getResources().getColor(R.color.color_tab_unselected));

            _btHistory.setImageResource(R.drawable.history_unselected);
            _lblHistory.setTextColor(getResources().getColor(R.color.color_tab_unselected));

            _btMore.setImageResource(R.drawable.more_unselected);
            _lblMore.setTextColor(getResources().getColor(R.color.color_tab_unselected));

            // Home hides the filter and loads the map or list variant for the selected city.
            if (tab.equals(HOME)) {
                _btFilter.setVisibility(View.GONE);

                _btHome.setImageResource(R.drawable.home_selected);
                _lblHome.setTextColor(getResources().getColor(R.color.signup_login));

                if (ApplicationController.getSelectedCityOperatesOnMap()) {
                    loadFragment(_homeFragmentMap, "HOME_FRAGMENT_MAP");
                } else {
                    loadFragment(_homeFragment, "HOME_FRAGMENT");
                }
            }
            else if (tab.equals(ACCOUNT)) {
                // Account shows its title and hides the filter.
                _txtHeader.setText(getString(R.string.my_account));
                _btFilter.setVisibility(View.GONE);

                _btAccount.setImageResource(R.drawable.account_selected);
                _lblAccount.setTextColor(getResources().getColor(R.color.signup_login));

                // An empty profile ID or "0" shows the edit-profile link; any other profile hides
                // it.
                if (ApplicationController.getProfileID().length() == 0 || ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                    _txtEditProfile.setVisibility(View.VISIBLE);
                } else {
                    _txtEditProfile.setVisibility(View.GONE);
                }

                loadFragment(_accountFragment, "ACCOUNT_FRAGMENT");
                // Called right after commit() is queued, before the fragment is necessarily
                // attached.
                _accountFragment.setUpdateAccount();
            }
            else if (tab.equals(REGULARIZATION)) {
                // Looks up the selected city in the cached list by case-insensitive ID, stopping
                // at the first match.
                String selectedCity = ApplicationController.getSelectedCity();
                if (selectedCity != null
                        && _controller.ListOfCities != null
                        && !_controller.ListOfCities.isEmpty()) {
                    for (GetCityResponseModel itemCity : _controller.ListOfCities) {
                        if (itemCity.getCityId().equalsIgnoreCase(selectedCity)) {
                            // The result of this check is not used
                            itemCity.getListNotification().equalsIgnoreCase("S");
                            break;
                        }
                    }
                }

                // Regularization does not replace the fragment: it highlights the Home icon and
                // opens a separate activity, and the result returns as REGULARIZATION.
                _btHome.setImageResource(R.drawable.home_selected);
                _lblHome.setTextColor(getResources().getColor(R.color.signup_login));

                // _tabSelected now holds the regularization label, so a later onBackPressed moves
                // to Home instead of showing the exit dialog.
                RegularizationUniActivity.Show(this, AppConstants.REGULARIZATION);
            }
            else if (tab.equals(HISTORY)) {
                _txtHeader.setText(getString(R.string.tab_history));
                // History is the only tab that shows the filter button.
                _btFilter.setVisibility(View.VISIBLE);

                _btHistory.setImageResource(R.drawable.history_selected);
                _lblHistory.setTextColor(getResources().getColor(R.color.signup_login));

                loadFragment(_historyFragment, "HISTORY_FRAGMENT");
                // Setting the flag after loadFragment lets the fragment reload when it resumes,
                // which happens after the queued commit runs.
                _historyFragment.loadOnResume = true;
            }
            else if (tab.equals(MORE)) {
                _txtHeader.setText(getString(R.string.tab_more));
                _btFilter.setVisibility(View.GONE);

                _btMore.setImageResource(R.drawable.more_selected);
                _lblMore.setTextColor(getResources().getColor(R.color.signup_login));

                loadFragment(_moreFragment, "MORE_FRAGMENT");
            }
        }
        catch (Throwable ex) { }
    }

    /**
     * Replaces whatever occupies the container with the given instance and tag.
     */
    private void loadFragment(Fragment fragment, String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.landing_container, fragment, name);
        // commit() is asynchronous, so the fragment is attached on a later pass of the main
        // thread, not before this method returns.
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code above 1000 goes to MoreFragment's sign-in handlers, so the AppConstants
        // codes handled below must be 1000 or less to be reached.
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook and google instance, need check before others
        if (requestCode > 1000) {
            // Only the Google sign-in code goes to googleActivityResult; every other code above
            // 1000 goes to the Facebook handler.
            if (requestCode == MoreFragment.RC_GOOGLE_SIGN_IN) {
                _moreFragment.googleActivityResult(requestCode, resultCode, data);
            }
            else
                _moreFragment.fbActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == AppConstants.ADD_VEHICLE_FROM_HOME) {
            // VEHICLE ADDED
            // Add the vehicle to the list
            if (resultCode == Activity.RESULT_OK)
                if ((data != null) && (data.getExtras() != null)) {
                    // Adds the vehicle returned from the plate screen to the shared list. An
                    // exception while reading the extras or building the model is swallowed, and
                    // the vehicle is not added.
                    try {
                        // Read the result parameters
                        Object obPlate = data.getExtras().get("vehicleNumber");
                        // A missing plate becomes an empty string rather than null.
                        String strPlate = obPlate == null ? "" : obPlate.toString();

                        Object obVehicleName = data.getExtras().get("vehicleName");
                        String vehicleName = obVehicleName != null ? obVehicleName.toString() : "";

                        Object obVehicleType = data.getExtras().get("vehicleType");
                        // The extra is cast to Integer; a value of another type throws
                        // ClassCastException, which the catch below swallows.
                        int vehicleType = obVehicleType != null ? (Integer) data.getExtras().get("vehicleType") : 0;

                        Object obPreferred = data.getExtras().get("vehiclePreferred");
                        // The preferred flag defaults to "N" when the extra is absent.
                        String vehiclePreferred = obPreferred != null ? obPreferred.toString() : "N";

                        // Populate the model
                        GetUserVehicleResponseModel vehicle = new GetUserVehicleResponseModel();
                        vehicle.setPlate(strPlate);
                        vehicle.setVehicleName(vehicleName);
                        vehicle.setVehicleType(vehicleType);
                        vehicle.setViewType(0);
                        vehicle.setPreferred(vehiclePreferred);

                        // Inserted at index 0, so the newest vehicle is first in the list.
                        _controller.ListOfVehicles.add(0, vehicle);

                        // The new vehicle is passed on only when the Home variant for the current
                        // city is on screen.
                        if (ApplicationController.getSelectedCityOperatesOnMap()) {
                            if (_homeFragmentMap != null && _homeFragmentMap.isVisible()) {
                                _homeFragmentMap.vehicleSelected(vehicle);
                            }
                        } else {
                            if (_homeFragment != null && _homeFragment.isVisible()) {
                                _homeFragment.vehicleSelected(vehicle);
                            }
                        }
                    } catch (Throwable ex) {
                    }
                }
        }
        else if (requestCode == AppConstants.ADD_VEHICLE_FROM_ACCOUNT) {
            // VEHICLE ADDED (VINDO DE TELA DE PLACA NA TAB MINHA CONTA)
            // Add the vehicle to the list
            if (resultCode == Activity.RESULT_OK)
                if ((data != null) && (data.getExtras() != null)) {
                    try {
                        // The whole branch, including adding to the shared list, runs only while
                        // the account fragment is visible; otherwise the returned vehicle is
                        // ignored.
                        if (_accountFragment != null && _accountFragment.isVisible()) {
                            // Read the result parameters
                            Object obPlate = data.getExtras().get("vehicleNumber");
                            String strPlate = obPlate == null ? "" : obPlate.toString();

                            Object obVehicleName = data.getExtras().get("vehicleName");
                            String vehicleName = obVehicleName != null ? obVehicleName.toString() : "";

                            Object obVehicleType = data.getExtras().get("vehicleType");
                            int vehicleType = obVehicleType != null ? (Integer) data.getExtras().get("vehicleType") : 0;

                            Object obPreferred = data.getExtras().get("vehiclePreferred");
                            String vehiclePreferred = obPreferred != null ? obPreferred.toString() : "N";

                            // Populate the model
                            GetUserVehicleResponseModel vehicle = new GetUserVehicleResponseModel();
                            vehicle.setPlate(strPlate);
                            vehicle.setVehicleName(vehicleName);
                            vehicle.setVehicleType(vehicleType);
                            vehicle.setViewType(0);
                            vehicle.setPreferred(vehiclePreferred);

                            // Newest first, as in the branch for vehicles added from Home.
                            _controller.ListOfVehicles.add(0, vehicle);
                            _accountFragment.setData(vehicle);

                            // The Home variant is told to refresh so its vehicle list includes the
                            // new entry.
                            if (ApplicationController.getSelectedCityOperatesOnMap()) {
                                _homeFragmentMap.setUpdateVehicleList();
                            } else {
                                _homeFragment.setUpdateVehicleList();
                            }
                        }
                    }
                    catch (Throwable ex) { }
                }
        }
        else if (requestCode == AppConstants.SELECT_CITY) {
            // Municipality confirmation
            if (resultCode == Activity.RESULT_OK && data != null) {

                // Nothing is done while the list-variant fragment is unset, even when the map
                // variant is in use.
                if (_homeFragment == null) return;

                // The city arrives serialized under "userCity"; the 200 ms delay below runs on the
                // main thread's Handler.
                final GetCityResponseModel city = (GetCityResponseModel) data.getSerializableExtra("userCity");

                // The delay lets the returning activity finish before the fragment is replaced; a
                // failure inside is swallowed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            ApplicationController.setSelectedCity(city);
                            citySelected(city);
                        } catch (Throwable ex) {
                        }
                    }
                }, 200);
            }
        }
        else if (requestCode == AppConstants.FILTER_REQUEST_CODE) {
            // BOOK FILTER
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The deserialized filter replaces the field, so the next FilterActivity call
                // starts from the user's choice.
                if (data.hasExtra("FILTER")) {
                    HistoryFilterRequestModel model = (HistoryFilterRequestModel) data.getSerializableExtra("FILTER");
                    _filterParams = model;

                    if (_historyFragment != null) {
                        // Pushed to the history fragment whether or not it is currently showing.
                        _historyFragment.setFilter(model);
                    }
                }
            }
        }
        else if (requestCode == AppConstants.SELECTED_VEHICLE_FROM_SEARCH) {
            // FILTER VEHICLES
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Try to book the parking
                GetUserVehicleResponseModel vehicleModel = (GetUserVehicleResponseModel) data.getSerializableExtra("selected_vehicle_for_parking");

                // A vehicle chosen in the search screen goes to the visible Home variant; the
                // preference flag is set first so the fragment can tell where the choice came
                // from.
                if (ApplicationController.getSelectedCityOperatesOnMap()) {
                    if (vehicleModel != null) {
                        if (_homeFragmentMap != null && _homeFragmentMap.isVisible()) {
                            // The flag is written only when the fragment is visible, so a result
                            // arriving on another tab neither sets it nor selects the vehicle.
                            AppPreference.getAppPreferences(LandingActivity.this).putBoolean("isFromSearchVehicle", true);
                            _homeFragmentMap.vehicleSelected(vehicleModel);
                        }
                    }
                } else {
                    if (vehicleModel != null) {
                        if (_homeFragment != null && _homeFragment.isVisible()) {
                            AppPreference.getAppPreferences(LandingActivity.this).putBoolean("isFromSearchVehicle", true);
                            _homeFragment.vehicleSelected(vehicleModel);
                        }
                    }
                }
            }
        }
        else if (requestCode == AppConstants.REQUEST_IMEI_PERMISSION) {
            // READ IMEI RESPONSE
            if (resultCode == 0) {
                // A result code of 0, which is RESULT_CANCELED, means the permission was refused;
                // the refusal is logged and shown, and parking does not start.
                ApplicationController.logPermissionDenied("IMEI");
                MsgError(getString(R.string.request_permission_imei_not_granted));
                return;
            }

            // Any other result starts parking after 300 ms on the main looper, in the Home variant
            // for the current city.
            if (ApplicationController.getSelectedCityOperatesOnMap()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _homeFragmentMap.StartParking();
                    }
                }, 300);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _homeFragment.StartParking();
                    }
                }, 300);
            }
        }
        else if (requestCode == AppConstants.REQUEST_IMEI_PERMISSION_SHOPPING) {
            // READ IMEI RESPONSE
            if (resultCode == 0) {
                // Same refusal handling as the parking request, with the same message.
                ApplicationController.logPermissionDenied("IMEI");
                MsgError(getString(R.string.request_permission_imei_not_granted));
                return;
            }

            // Ticket scanning always goes to the list-variant fragment, whichever variant the city
            // uses.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    _homeFragment.ScanParkingTicket();
                }
            }, 300);
        }
        else if (requestCode == AppConstants.EDIT_VEHICLE_FROM_ACCOUNT) {
            // EDIT VEHICLE RESPONSE
            // Code for edit

            if (resultCode == 0)
                // CANCEL
                return;

            // Any result other than 0 means a vehicle was edited; the account list and the Home
            // variant both refresh.
            _accountFragment.updateVehicles();

            if (ApplicationController.getSelectedCityOperatesOnMap()) {
                _homeFragmentMap.setUpdateVehicleList();
            } else {
                _homeFragment.setUpdateVehicleList();
            }
        }
        else if (requestCode == AppConstants.SHOW_PARKING_DETAILS) {
            // PARKING RENEW OR CANCELED
            if (resultCode == 0)
                // BACK/CANCEL
                return;

            // 0 is back, 2 is cancellation; any other code is read as a renewal carrying the
            // booking in "active_booking_model".
            if (resultCode == 2) {

                // PARKING WAS CANCELLED, FORCE LOAD ACTIVE PARKINGS
                if (ApplicationController.getSelectedCityOperatesOnMap()) {
                    // After a cancellation, only the active parkings are reloaded.
                    _homeFragmentMap.setUpdateActiveParkings();
                } else {
                    _homeFragment.setUpdateActiveParkings();
                }

                return;
            }

            // SUCCESS
            // Try to book the parking
            ActiveParkingsModel activeBooking = (ActiveParkingsModel) data.getSerializableExtra("active_booking_model");
            // Search for the city
            for (GetCityResponseModel cityItem :_controller.ListOfCities)
                if (cityItem.getCityId().equalsIgnoreCase(activeBooking.getCityID())) {
                    // Switches to the booking's city when it is in the cached list. With no match
                    // the city stays as it was, but the booking is still passed on below.
                    ApplicationController.setSelectedCity(cityItem);
                    citySelected(cityItem);
                    break;
                }

            // Load active parkings again
            if (ApplicationController.getSelectedCityOperatesOnMap()) {
                // The booking's parameters go to the Home variant chosen for the city that is now
                // selected.
                _homeFragmentMap.setParkingParams(activeBooking);
            } else {
                _homeFragment.setParkingParams(activeBooking);
            }
        }
        else if (requestCode == AppConstants.BONUS_REDEMPTION) {
            // BALANCE CHANGED
            if (resultCode == 0)
                // BACK/CANCEL
                return;

            // Balance refreshes on the UI thread, then after 200 ms a simulated back press runs;
            // if Home is already selected, that back press shows the exit confirmation.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ApplicationController.getSelectedCityOperatesOnMap()) {
                        _homeFragmentMap.updateBalance();
                    } else {
                        _homeFragment.updateBalance();
                    }

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // CLOSE TAB HISTORIC
                                LandingActivity.this.onBackPressed();
                            }
                            catch (Throwable ex) { }
                        }
                    }, 200);
                }
            });
        }
        else if (requestCode == AppConstants.REGULARIZATION) {
            // BALANCE CHANGED
            if (resultCode == 0)
                // BACK/CANCEL
                return;

            // After regularization, balance and active parkings refresh, then the "R" extra picks
            // a tab after 200 ms.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ApplicationController.getSelectedCityOperatesOnMap()) {
                        _homeFragmentMap.updateBalance();
                        _homeFragmentMap.updateActiveParkings();
                    } else {
                        _homeFragment.updateBalance();
                        _homeFragment.updateActiveParkings();
                    }

                    new Handler().postDelayed(() -> {
                        // -1 is only the starting value; it is overwritten as soon as the extra is
                        // present.
                        int result = -1;
                        if (data != null && data.hasExtra("R")) {
                            result = data.getIntExtra("R", 0);
                            // Mapping: 1 is Account, 3 is History, 4 is More, and any other value,
                            // including 2, goes to Home.
                            switch (result) {
                                case 1:
                                    selectTab(getString(R.string.tab_account));
                                    break;
                                case 3:
                                    selectTab(getString(R.string.tab_history));
                                    break;
                                case 4:
                                    selectTab(getString(R.string.tab_more));
                                    break;
                                default:
                                    selectTab(getString(R.string.tab_home));
                            }
                        } else {
                            // With no "R" extra, back is simulated; because selectTab stored the
                            // regularization tab, this moves to Home.
                            try {
                                // CLOSE TAB HISTORIC
                                LandingActivity.this.onBackPressed();
                            }
                            catch (Throwable ex) { }
                        }
                    }, 200);
                }
            });
        }
        else if (requestCode == AppConstants.SWITCH_PROFILE) {
            // TARIFF VALUES CHANGED
            if (resultCode == 0)
                // BACK/CANCEL
                return;

            // Clears cached tariffs so they are reloaded for the new profile, then runs the update
            // chain.
            if (_controller != null && _controller.CityTariffs != null)
                _controller.CityTariffs.DeleteAll();

            startUpdate();
        }
        else if (requestCode == AppConstants.SELECT_CREDIT_CARD) {
            // CASH CARD TO BOOK PARKING SELECTED FROM BUY CREDITS
            if (resultCode == 0)
                // BACK/CANCEL
                return;

            // The card chosen to pay for parking arrives under "Card" and goes to the Home variant
            // for the current city.
            PurchaseCashCardDataModel cashCardDataModel = (PurchaseCashCardDataModel) data.getSerializableExtra("Card");
            if (ApplicationController.getSelectedCityOperatesOnMap()) {
                _homeFragmentMap.bookParkingWithCard(cashCardDataModel);
            } else {
                _homeFragment.bookParkingWithCard(cashCardDataModel);
            }
        }
        else if (requestCode == AppConstants.PREFERRED_CITY) {
            // CHANGE PREFERRED CITY
            if (resultCode == 0)
                // BACK/CANCEL
                return;

            // The city arrives under "userCity" and becomes both the preferred and the selected
            // city.
            final GetCityResponseModel city = (GetCityResponseModel) data.getSerializableExtra("userCity");

            // Save the preferred city
            ApplicationController.setPreferredCity(city);

            // Tags the push-notification user with the city ID under the key "ura".
            OneSignal.sendTag("ura", city.getCityId());

            ApplicationController.setSelectedCity(city);
            // Unlike SELECT_CITY, the Home fragment is not given the new city here; only the
            // account fragment stores it.
            _accountFragment.savePreferredCity(city.getCityId());

        }
        else if (requestCode == AppConstants.SET_REMINDER) {
            // REMINDERS CHANGED
            if (resultCode == 0)
                // BACK/CANCEL
                return;

            // Reminders changed; the Home variant reloads them.
            if (ApplicationController.getSelectedCityOperatesOnMap()) {
                _homeFragmentMap.updateReminders();
            } else {
                _homeFragment.updateReminders();
            }
        }
        else if (requestCode == AppConstants.CAMERA_PERMISSION) {
            // READ SPOT NUMBER
            if (resultCode == 0) {
                // Camera refusal is logged and shown; the spot-number reader is not opened.
                ApplicationController.logPermissionDenied("Camera");
                MsgError(getString(R.string.request_permission_camera_qrcode_not_granted));
                return;
            }

            // Spot reading goes only to the list-variant fragment.
            _homeFragment.readSpotNumber();
        }
        else if (requestCode == AppConstants.CAMERA_PERMISSION_SHOPPING) {
            // SCAN PARKING TICKET
            if (resultCode == 0) {
                // Same refusal handling for ticket scanning.
                ApplicationController.logPermissionDenied("Camera");
                MsgError(getString(R.string.request_permission_camera_qrcode_not_granted));
                return;
            }

            // Ticket scanning also goes only to the list-variant fragment.
            _homeFragment.ScanParkingTicket();
        }
        else if (requestCode == AppConstants.SEARCH_STREET) {
            // SALVADOR LOCATION SELECTED
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                // The street chosen in the search screen arrives under "C" and is applied only
                // while the map variant is visible; errors are swallowed.
                try {
                    if (_homeFragmentMap != null && _homeFragmentMap.isVisible()) {
                        // Get the street
                        SalvadorStreetModel street = (SalvadorStreetModel) data.getExtras().get("C");
                        if (street != null)
                            _homeFragmentMap.locationSelected(street, true);
                    }
                }
                catch (Throwable ex) { }
            }

        }
        else if (requestCode == AppConstants.EXTEND_PARKING_OPTIONS) {
            // START SALVADOR PARKING
            if (resultCode == 0)
                // BACK/CANCEL
                return;

            // The parking request arrives under "A"; without it nothing starts, and with it
            // parking always starts on the map variant.
            BookParkingSalvadorRequestModel requestModel = (BookParkingSalvadorRequestModel) data.getSerializableExtra("A");
            if (requestModel == null)
                return;

            _homeFragmentMap.StartParking(requestModel);
        }
        else if (requestCode == AppConstants.READ_SPOT_NUMBER) {
            // This screen reports success as 1, not RESULT_OK (-1), and sends the spot number
            // under "B".
            if (resultCode == 1) {
                String spotNumber = data.getStringExtra("B");
                if (spotNumber != null) {
                    // A null spot number is ignored.
                    _homeFragment.spotNumberRead(spotNumber);
                }
            }
        }
        else if (requestCode == AppConstants.SCAN_PARKING_TICKET) {
            // Success is 1 here too; the scanned value under "B" is passed on even if null.
            if (resultCode == 1) {
                String result = data.getStringExtra("B");
                _homeFragment.parkingTicketRead(result);
            }
        }
        else if (requestCode == AppConstants.MESSAGE_READ) {
            // Messages are rechecked for every result code, including cancel.
            _homeFragment.checkUserMessages();
        }
    }

    /**
     * Entry point of the profile-switch refresh: balance, cards, vehicles, active parkings, then
     * finishUpdate. Any failing step dismisses the dialog and stops the chain.
     */
    private void startUpdate() {
        // Show the progress dialog
        showProgressDialog();

        // The next step starts only from the previous step's success callback, so the steps never
        // overlap.
        updateBalance();
    }

    private void updateBalance() {
        // The balance request is keyed by both the user ID and the current profile ID.
        UserAcoountBalanceRequestModel request = new UserAcoountBalanceRequestModel();
        request.setUserId(ApplicationController.getUserID());
        request.setUserProfileId(ApplicationController.getProfileID());

        // Try to update the balance model
        getDataManager().getUserAccountBalance(request, new ResultListenerNG<UserAcoountBalanceResponseModel>() {
            @Override
            public void onSuccess(UserAcoountBalanceResponseModel resultModel) {
                // A null body is treated as an error: the dialog closes and the chain stops.
                if (resultModel == null)
                    // ERROR
                {
                    dismissProgressDialog();

                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                // Creates the balance holder on first use so the copies below never hit null.
                if (_controller.AccountBalance == null)
                    _controller.AccountBalance = new BalanceModel();

                // Each field of the shared balance is overwritten from the response, so no stale
                // value from the previous profile remains.
                _controller.AccountBalance.cash = resultModel.getWalletBalance();
                _controller.AccountBalance.cashMC = resultModel.getWalletBalanceMontesClaros();
                _controller.AccountBalance.cad = resultModel.getCADBalance();
                _controller.AccountBalance.fad = resultModel.getFADBalance();
                _controller.AccountBalance.rd = resultModel.getRDBalance();
                _controller.AccountBalance.rdBonus = resultModel.getRDBonus();

                _controller.AccountBalance.cadValue = resultModel.getCADValue();
                _controller.AccountBalance.fadValue = resultModel.getFADValue();
                _controller.AccountBalance.rdValue = resultModel.getRDValue();
                _controller.AccountBalance.scsValue = resultModel.getSCSValue();
                _controller.AccountBalance.mauaValue = resultModel.getMauaValue();
                _controller.AccountBalance.amountMinBoleto = resultModel.getAmountMinBoleto();
                _controller.AccountBalance.amountMinPix = resultModel.getAmountMinPix();

                // Cards load only after the balance is stored.
                updateCreditCards();
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // Inside this callback, this is the listener object, so its class name is what
                // gets logged.
                ApplicationController.logAPIError(this.getClass().getSimpleName(), "getUserAccountBalance", errorModel.getErrorMsg());
                dismissProgressDialog();

                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    private void updateCreditCards() {
        // Try to update the credit cards
        getDataManager().getSavedCards(new ResultListenerNG<GetSavedCardsResponseModel>() {
            @Override
            public void onSuccess(GetSavedCardsResponseModel resultObject) {
                // A missing body or a missing card list stops the chain with a generic error.
                if ((resultObject == null) || (resultObject.getSavedCardDataModels() == null)) {
                    // ERROR
                    dismissProgressDialog();

                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                // Replaces the shared card list with the response's list.
                _controller.ListOfCreditCards = resultObject.getSavedCardDataModels();

                updateVehicles();
            }

            @Override
            public void onError(ErrorModel errorModel) {
                dismissProgressDialog();

                ApplicationController.logAPIError(this.getClass().getSimpleName(), "getSavedCards", errorModel.getErrorMsg());

                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    private void updateVehicles() {
        // Try to update the vehicles
        getDataManager().getProfileVehicleDetail(ApplicationController.getProfileID(), new ResultListenerNG<GetUserVehiclesResponseModel>() {
            @Override
            public void onSuccess(GetUserVehiclesResponseModel resultObject) {
                // Same null handling as the card step.
                if ((resultObject == null) || (resultObject.getUserVehicleResponseModels() == null)) {
                    // ERROR
                    dismissProgressDialog();

                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                // Replaces the shared vehicle list, so vehicles added locally earlier are dropped
                // in favour of the server list.
                _controller.ListOfVehicles = resultObject.getUserVehicleResponseModels();

                updateActiveParkings();
            }

            @Override
            public void onError(ErrorModel errorModel) {
                ApplicationController.logAPIError(this.getClass().getSimpleName(), "getProfileVehicleDetail", errorModel.getErrorMsg());

                dismissProgressDialog();

                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * The list is set to null before the request, so readers see null until the response arrives
     * or when the server answers 404.
     */
    private void updateActiveParkings() {
        _controller.ListOfActiveParkings = null;

        // The request is final so the listener below can see it.
        final GetActiveParkingsRequestModel request = new GetActiveParkingsRequestModel();
        request.setUserProfileId(ApplicationController.getProfileID());
        request.setUserId(ApplicationController.getUserID());

        // Show the progress dialog
        showProgressDialog();

        // Try to update the active parkings list
        getDataManager().getActiveParkings(request, new ResultListenerNG<ActiveParkingResponseModel>() {
            // The progress dialog is shown again here, although startUpdate already showed it.
            @Override
            public void onSuccess(ActiveParkingResponseModel result) {
                // A null body or list stops the chain with a generic error.
                if ((result == null) || (result.getActiveParkingsModels() == null)) {
                    // ERROR
                    dismissProgressDialog();

                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                // Stored first, then trimmed in place below.
                _controller.ListOfActiveParkings = result.getActiveParkingsModels();

                // Remove expired parkings
                String now = Util.FormatarDataHoraBanco(new Date());
                // The index advances only when an item is kept, because remove shifts later items
                // down. For example, [expired, active]: index 0 is removed, the list becomes
                // [active], index 0 is checked again and kept, and index 1 ends the loop.
                int index = 0;

                // The end time and now are compared as strings, which is lexicographic, so this
                // matches time order only when the format puts the year first and pads every
                // field.
                while (index < _controller.ListOfActiveParkings.size())
                    if (_controller.ListOfActiveParkings.get(index).getBookingEndTime().compareTo(now) < 0)
                        _controller.ListOfActiveParkings.remove(index);
                    else
                        index += 1;

                // Notifications are rebuilt from the trimmed list only.
                _controller.UpdateNotifications();

                finishUpdate();
            }

            @Override
            public void onError( ErrorModel errorModel) {
                // A 404 means no active parkings. It finishes like a success, and
                // ListOfActiveParkings stays null instead of an empty list.
                if (errorModel.getStatusCode() == 404) {
                    // NON ACTIVE PARKINGS
                    finishUpdate();
                    return;
                }

                ApplicationController.logAPIError(this.getClass().getSimpleName(), "getActiveParkings", errorModel.getErrorMsg());

                dismissProgressDialog();

                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Last step of the chain: closes the dialog and returns to Home, loading the variant for the
     * current city.
     */
    private void finishUpdate() {
        dismissProgressDialog();

        selectTab(getString(R.string.tab_home));
    }

    /**
     * Opens account editing. The account fragment is flagged to refresh first, so it reloads when
     * the user comes back.
     */
    private class EditAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            _accountFragment.setUpdateAccount();
            // No extras are passed; EditAccountActivity works from the shared state.
            goToActivity(LandingActivity.this, EditAccountActivity.class, null);
        }
    }

    /**
     * Callback for a confirmed parking. The booking type is "P" or "B", and the coordinates are
     * the map centre when the map was shown, otherwise the location passed in.
     */
    public interface ConfirmParkingResponseInterface {
        void onConfirm(String bookingType, CityAreaModel areaSelected, DurationWithChargeModel tariffSelected, double parkingLatitude, double parkingLongitude);
    }

    /**
     * Closes the overlay without confirming; used by the overlay's back button and when
     * ConfirmParking fails to fill the views.
     */
    private void parkingCancelled() {
        Util.CloseKeyboard(this);

        // Hiding the overlay and showing the main layout restores the same state showConfirmation
        // changed.
        _layConfirmParking.setVisibility(View.GONE);
        _layMain.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the overlay for one vehicle and city and wraps the caller's callback. On confirm, the
     * overlay closes and the selected city's name is compared with geocodeCity. An empty
     * geocodeCity or a match confirms at once; a mismatch asks first. The other parameters are
     * handed to ConfirmParking unchanged.
     */
    public void showConfirmation(final GetCityResponseModel city, String geocodeCity, GetUserVehicleResponseModel vehicleSelected, CityAreaModel areaSelected, final DurationWithChargeModel tariffSelected, String startsAt,
                                 String spotNumber, double latitude, double longitude, final ConfirmParkingResponseInterface response) {
        _selectedCity = city;
        // Copied into a final local so the anonymous callback can use the caller's value.
        final String finalGeocodeCity = geocodeCity;

        // The panel is shown before ConfirmParking fills it. If filling fails, the constructor
        // calls parkingCancelled, which hides the panel again.
        _layMain.setVisibility(View.GONE);
        _layConfirmParking.setVisibility(View.VISIBLE);

        // The constructor does all the view setup synchronously; the map part finishes later in
        // onMapReady.
        new ConfirmParking(city, vehicleSelected, areaSelected, tariffSelected,
                startsAt, spotNumber, latitude, longitude, new ConfirmParkingResponseInterface() {
            @Override
            public void onConfirm(String bookingType, CityAreaModel areaSelected, DurationWithChargeModel tariffSelected,
                                       double parkingLatitude, double parkingLongitude) {
                // Replaces whatever the geocoder thread stored, so the comparison below always
                // uses the caller's geocodeCity.
                _geocodeCity = finalGeocodeCity;

                // The overlay closes before the city check, so declining the dialog leaves the
                // main layout showing with nothing confirmed.
                _layConfirmParking.setVisibility(View.GONE);
                _layMain.setVisibility(View.VISIBLE);

                // Both names are uppercased and reduced with Util.OnlyLetters, then compared
                // ignoring case.
                String selectedCity = Util.OnlyLetters(_selectedCity.getCityName().toUpperCase());
                String geocodeCity = Util.OnlyLetters(_geocodeCity.toUpperCase());

                // An empty geocoded city skips the check, because there is nothing to compare.
                if (_geocodeCity.length() == 0 || selectedCity.equalsIgnoreCase(geocodeCity)) {
                    // Confirm the parking
                    if (response != null) {
                        response.onConfirm(bookingType, areaSelected, tariffSelected,
                                parkingLatitude, parkingLongitude);
                    }
                } else {
                    // Show the confirmation
                    new AlertDialog.Builder(LandingActivity.this).setTitle(getString(R.string.confirmation_title))
                            .setMessage(getString(R.string.confirm_parking_different_city))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                                // Yes confirms even though the cities differ.
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The area and tariff the confirm button passed into this
                                    // callback are sent here.
                                    dialog.cancel();

                                    // Confirm the parking
                                    if (response != null)
                                        response.onConfirm(bookingType, areaSelected, tariffSelected,
                                                parkingLatitude, parkingLongitude);
                                }
                            })
                            .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                                // No only closes the dialog, and the overlay is already hidden.
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();

                    // A short vibration draws attention to the city warning.
                    Util.VibrateShort(LandingActivity.this);
                }
            }
        });
    }

    /**
     * Fills the overlay's views from the constructor's arguments inside a single try; any
     * exception closes the overlay through parkingCancelled. As the map callback, it centres the
     * map, tracks the centre as the parking point and starts reverse-geocoding.
     */
    private class ConfirmParking implements OnMapReadyCallback {

        /**
         * Package-private; read by the confirm click to decide between the panel's street and
         * tariff and the ones passed in.
         */
        GetCityResponseModel _city;
        /**
         * The position passed in, kept so the my-location button can return to it.
         */
        private double _latitude;
        private double _longitude;
        /**
         * Current parking point: starts equal to the position passed in, then follows the map
         * centre on camera moves.
         */
        private double _parkingLatitude;
        private double _parkingLongitude;
        /**
         * "P" for personal, "B" for the other booking type; the toggle buttons switch it and the
         * confirm click sends it.
         */
        private String _bookingTypeSelected = "P";
        /**
         * The wrapped callback from showConfirmation; the confirm button is ignored if it is null.
         */
        private ConfirmParkingResponseInterface  _callback;

        /**
         * Runs on every opening and reassigns every listener it sets. A null vehicle, or a null
         * area or tariff where the chosen branch reads it, throws, and the overlay closes.
         */
        public ConfirmParking(GetCityResponseModel city, GetUserVehicleResponseModel vehicleSelected,
                              CityAreaModel areaSelected, final DurationWithChargeModel tariffSelected,
                              String startsAt, String spotNumber, double latitude, double longitude, ConfirmParkingResponseInterface callback) {
            _city = city;
            _latitude = latitude;
            _longitude = longitude;
            _parkingLatitude = latitude;
            _parkingLongitude = longitude;
            _callback = callback;

            // Local reference used only to check whether the vehicle already has an active
            // parking.
            ApplicationController controller = (ApplicationController) getApplication();

            try {
                // setOnClickListener replaces the previous opening's listener, so only one handler
                // is ever attached.
                ImageButton btBack = (ImageButton) findViewById(R.id.landing_confirm_parking_btBack);
                btBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel the parking
                        parkingCancelled();
                    }
                });

                // The button label depends on the rule type and on whether the vehicle already has
                // an active parking.
                Button btConfirm = (Button) findViewById(R.id.landing_confirm_parking_btConfirm);
                btConfirm.setTypeface(_fontSFCompactDisplayBold);

                // Rule type 1 checks for an active parking with area 0; types 2, 3, 5 and 6 use
                // the chosen area's ID. Any other type keeps whatever label the button already
                // had.
                if (city.getParkingRuleType() == 1) {
                    if (controller.isActiveParkingForVehicle(city.getCityId(), 0, vehicleSelected.getPlate())) {
                        // A vehicle that already has an active parking gets the extend label
                        // instead of start.
                        btConfirm.setText(getString(R.string.home_extend_parking));
                    }
                    else {
                        btConfirm.setText(getString(R.string.confirm_parking_startparking));
                    }
                }
                else if (city.getParkingRuleType() == 2 ||
                        city.getParkingRuleType() == 3 ||
                        city.getParkingRuleType() == 5 ||
                        city.getParkingRuleType() == 6) {
                    // USING ZONE
                    if (controller.isActiveParkingForVehicle(city.getCityId(), areaSelected.getId(), vehicleSelected.getPlate())) {
                        // Reads areaSelected.getId(), so a null area for these rule types throws
                        // and the overlay closes.
                        btConfirm.setText(getString(R.string.home_extend_parking));
                    }
                    else {
                        btConfirm.setText(getString(R.string.confirm_parking_startparking));
                    }
                }

                // Confirm the parking
                btConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Salvador requires tariff
                        if (_city.getParkingRuleType() == 7 && _tariffSelected == null) {
                            // Rule type 7 cannot be confirmed until a tariff has been tapped in
                            // the list.
                            MsgError(getString(R.string.confirm_parking_select_tariff));
                            return;
                        }

                        // For rule type 7 the current field values are sent, so a street and
                        // tariff picked in the panel are the ones confirmed. Other types send the
                        // area and tariff passed in.
                        if (_callback != null) {
                            // The booking type and coordinates are read at click time, so toggles
                            // and map moves made after opening are included.
                            if (_city.getParkingRuleType() == 7)
                                _callback.onConfirm(_bookingTypeSelected, _selectedArea, _tariffSelected,
                                        _parkingLatitude, _parkingLongitude);
                            else
                                _callback.onConfirm(_bookingTypeSelected, areaSelected, tariffSelected,
                                        _parkingLatitude, _parkingLongitude);
                        }
                    }
                });

                // The image is reset to the layout default first, because an earlier opening may
                // have replaced it.
                ImageView imgVehicle = (ImageView) findViewById(R.id.landing_confirm_parking_imgVehicle);

                // Type 2 and any unlisted type show the layout's original image.
                imgVehicle.setImageDrawable(_vehicleImageDefault);
                // Motofreight reuses the motorcycle image and load/unload reuses the truck image;
                // other types keep the default.
                if (vehicleSelected.getVehicleType() == AppConstants.VEHICLE_TYPE_CAR)
                    imgVehicle.setImageResource(R.drawable.car);
                else if (vehicleSelected.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE)
                    imgVehicle.setImageResource(R.drawable.motorcycle);
                else if (vehicleSelected.getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK)
                    imgVehicle.setImageResource(R.drawable.truck);
                else if (vehicleSelected.getVehicleType() == AppConstants.VEHICLE_TYPE_BUS)
                    imgVehicle.setImageResource(R.drawable.bus);
                else if (vehicleSelected.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT)
                    imgVehicle.setImageResource(R.drawable.motorcycle);
                else if (vehicleSelected.getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD)
                    imgVehicle.setImageResource(R.drawable.truck);

                // The plate is written into both the general and the rule-type-7 layouts, since
                // either may be the visible one.
                TextView txtPlate = (TextView) findViewById(R.id.landing_confirm_parking_txtVehiclePlate);
                txtPlate.setText(vehicleSelected.getPlate());
                txtPlate.setTypeface(_fontSFCompactDisplayMedium);

                TextView txtLicensePlate = (TextView)findViewById(R.id.landing_confirm_parking_salvador_txtLicensePlate);
                txtLicensePlate.setText(vehicleSelected.getPlate());
                txtLicensePlate.setTypeface(_fontAllerta);

                // A null vehicle name shows as an empty string.
                String vehicleName = vehicleSelected.getVehicleName() == null ? "" : vehicleSelected.getVehicleName();

                TextView txtVehicleName = (TextView) findViewById(R.id.landing_confirm_parking_txtVehicleName);
                txtVehicleName.setText(vehicleName);
                txtVehicleName.setTypeface(_fontSFCompactDisplayMedium);

                // These three views are shared by the map branch and the static-image branch
                // below.
                final ImageButton btMyLocation = (ImageButton)findViewById(R.id.landing_confirm_btMyLocation);
                final RelativeLayout layMap = (RelativeLayout) findViewById(R.id.landing_confirm_parking_layMap);
                final ImageView imgMap = (ImageView) findViewById(R.id.landing_confirm_parking_imgMap);

                // Rule type 7 and the two listed city IDs get the live map and the street row; all
                // other cities get a static image.
                if (city.getParkingRuleType() == 7 || city.getCityId().equals("9999999934") || city.getCityId().equals("9999999972")) {
                    imgMap.setVisibility(View.GONE);
                    layMap.setVisibility(View.VISIBLE);
                    findViewById(R.id.landing_confirm_parking_layStreet).setVisibility(View.VISIBLE);

                    // Initiate the map
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.landing_confirm_parking_map);

                    TextView txtMessage = (TextView) findViewById(R.id.landing_confirm_parking_txtMessage);
                    TextView lblChangeLocation = (TextView) findViewById(R.id.landing_confirm_parking_lblChangeLocation);

                    // Without the location permission, the map and both location controls are
                    // hidden and a message is shown instead.
                    if (!AppPermission.getInstance()
                            .getLocationGranted(LandingActivity.this)) {
                        if ((mapFragment != null) && (mapFragment.getView() != null))
                            mapFragment.getView().setVisibility(View.GONE);

                        txtMessage.setVisibility(View.VISIBLE);
                        txtMessage.setText(getString(R.string.confirm_parking_permission));
                        txtMessage.setTypeface(_fontSFCompactDisplayBold);

                        lblChangeLocation.setVisibility(View.GONE);
                        btMyLocation.setVisibility(View.GONE);
                    }
                    else {
                        // The live map needs both the network and the GPS providers enabled; if
                        // either is off, the same message as for a missing permission is shown.
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if ((locationManager != null) && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) &&
                                (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                            if ((mapFragment != null) && (mapFragment.getView() != null)) {
                                mapFragment.getView().setVisibility(View.VISIBLE);
                                lblChangeLocation.setVisibility(View.VISIBLE);
                                txtMessage.setVisibility(View.GONE);
                                // onMapReady runs later; until then _map may still be null or left
                                // over from an earlier opening.
                                mapFragment.getMapAsync(this);

                                btMyLocation.setVisibility(View.VISIBLE);
                                // Returns the parking point to the position passed in, recentres
                                // at zoom 17 and geocodes that point again.
                                btMyLocation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        _parkingLatitude = _latitude;
                                        _parkingLongitude = _longitude;

                                        LatLng latLng = new LatLng(_latitude, _longitude);
                                        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));

                                        new landingGeocoderThread().start();
                                    }
                                });
                            }
                        }
                        else {
                            if ((mapFragment != null) && (mapFragment.getView() != null))
                                mapFragment.getView().setVisibility(View.GONE);

                            txtMessage.setVisibility(View.VISIBLE);
                            txtMessage.setText(getString(R.string.confirm_parking_permission));
                            txtMessage.setTypeface(_fontSFCompactDisplayBold);

                            lblChangeLocation.setVisibility(View.GONE);
                            btMyLocation.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    // Static branch: the street row and live map are hidden and a per-city image
                    // is shown.
                    LinearLayout laySpot = (LinearLayout)findViewById(R.id.landing_confirm_parking_layStreet);
                    laySpot.setVisibility(View.GONE);

                    layMap.setVisibility(View.GONE);
                    imgMap.setVisibility(View.VISIBLE);

                    // The drawable is looked up by name "map" plus the city ID; for example, ID
                    // "123" looks up "map123". A missing resource returns 0 and falls back to the
                    // default map.
                    int resID = getResources().getIdentifier(String.format("map%s", city.getCityId()), "drawable", getPackageName());
                    if (resID > 0) {
                        imgMap.setBackgroundResource(resID);
                    }
                    else {
                        imgMap.setBackgroundResource(R.drawable.map0000000000);
                    }
                }

                //**
                // PreActivation message
                //**
                RelativeLayout layMsg = (RelativeLayout) findViewById(R.id.landing_confirm_layPreActivationMessage);
                // The pre-activation message appears only when the city enables it, with the
                // city's own text.
                if (city.getShowPreActivationMessage()) {
                    TextView txtMessage = (TextView) findViewById(R.id.landing_confirm_txtPreActivationMessage);
                    txtMessage.setText(city.getPreActivationMessage());
                    layMsg.setVisibility(View.VISIBLE);
                }
                else
                    layMsg.setVisibility(View.GONE);

                //**
                // Tabs to select the booking type
                //**
                _bookingTypeSelected = "P";

                // Booking type is reset to "P" above on every opening, then the toggles are shown
                // only for profile "0".
                LinearLayout layBookingTypeProfiles = (LinearLayout)findViewById(R.id.landing_confirm_parking_layBookingType);
                LinearLayout laySalvadorBookingTypeProfiles = (LinearLayout)findViewById(R.id.landing_confirm_parking_salvador_layBookingType);

                // Both layouts get a toggle because only one of them is visible for a given rule
                // type; other profiles always book as "P".
                if (ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                    layBookingTypeProfiles.setVisibility(View.VISIBLE);
                    laySalvadorBookingTypeProfiles.setVisibility(View.VISIBLE);
                    final Button btBookingType = (Button) findViewById(R.id.landing_confirm_parking_btBookingType);
                    btBookingType.setTypeface(_fontSFCompactDisplayBold);

                    final Button btBookingTypeSalvador = (Button) findViewById(R.id.landing_confirm_parking_salvador_btBookingType);
                    btBookingTypeSalvador.setTypeface(_fontSFCompactDisplayBold);

                    // The label is set from the current value before any tap.
                    btBookingType.setText(_bookingTypeSelected.equalsIgnoreCase("P") ?
                            getString(R.string.confirm_parking_personal) : getString(R.string.confirm_parking_corporate));
                    btBookingType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap flips P and B. Both buttons change the same field but each
                            // relabels only itself, so the hidden layout's label can lag behind.
                            if (_bookingTypeSelected.equalsIgnoreCase("P"))
                                _bookingTypeSelected = "B";
                            else
                                _bookingTypeSelected = "P";

                            btBookingType.setText(_bookingTypeSelected.equalsIgnoreCase("P") ?
                                    getString(R.string.confirm_parking_personal) : getString(R.string.confirm_parking_corporate));
                        }
                    });

                    btBookingTypeSalvador.setText(_bookingTypeSelected.equalsIgnoreCase("P") ?
                            getString(R.string.confirm_parking_personal) : getString(R.string.confirm_parking_corporate));
                    btBookingTypeSalvador.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same toggle for the rule-type-7 layout.
                            if (_bookingTypeSelected.equalsIgnoreCase("P"))
                                _bookingTypeSelected = "B";
                            else
                                _bookingTypeSelected = "P";

                            btBookingTypeSalvador.setText(_bookingTypeSelected.equalsIgnoreCase("P") ?
                                    getString(R.string.confirm_parking_personal) : getString(R.string.confirm_parking_corporate));
                        }
                    });
                }
                else {
                    layBookingTypeProfiles.setVisibility(View.GONE);
                    laySalvadorBookingTypeProfiles.setVisibility(View.GONE);
                }

                // Two different possible layout for parking rule type 7
                RelativeLayout layGeneral = (RelativeLayout)findViewById(R.id.landing_confirm_parking_layGeneral);
                // Only one of the general and rule-type-7 layouts is made visible below.
                RelativeLayout laySalvador = (RelativeLayout)findViewById(R.id.landing_confirm_parking_laySalvador);
                RelativeLayout layLocationSearch = (RelativeLayout)findViewById(R.id.landing_confirm_parking_layLocationSearch);

                // Rule type 7 swaps in street search and a tariff list in place of the fixed area
                // and tariff rows.
                if (city.getParkingRuleType() == 7) {
                    // Layout to allow searching the street and select the tariff
                    layGeneral.setVisibility(View.GONE);
                    // The search box is shown only for rule type 7 and hidden in the other branch.
                    laySalvador.setVisibility(View.VISIBLE);
                    layLocationSearch.setVisibility(View.VISIBLE);

                    EditText txtLocationName = (EditText) findViewById(R.id.landing_confirm_parking_txtLocationName);
                    // The old watcher is removed before clearing the field, so the clear does not
                    // start a search and watchers do not pile up across openings.
                    if (_locationWatcher != null)
                        txtLocationName.removeTextChangedListener(_locationWatcher);
                    txtLocationName.setText("");
                    // Starts a name search on each change, unless one is already running, in which
                    // case the latest text waits in _locationName.
                    _locationWatcher = new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Stored first so that a search already in flight can pick up this
                            // text when it completes.
                            _locationName = s.toString();

                            // While a search is pending, the keystroke is only remembered.
                            if (_executingLocation)
                                return;

                            // Set before the call; locationNameChanged releases it at once for
                            // text shorter than 3 characters.
                            _executingLocation = true;
                            locationNameChanged(_locationName);
                            // Emptied because this text is now being searched and must not be
                            // searched again by the success handler.
                            _locationName = "";
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void afterTextChanged(Editable s) { }
                    };
                    // Attached only after the field is cleared, so the clear starts no search.
                    txtLocationName.addTextChangedListener(_locationWatcher);

                    final ListView lstLocationName = (ListView)findViewById(R.id.landing_confirm_parking_lstLocationSearch);
                    // The tapped position indexes _streets, which is the list the adapter shows.
                    lstLocationName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view,
                                                int index, long id) {

                            // Street selected
                            locationSelected(index);
                        }
                    });
                    // Hidden until a name search returns streets.
                    lstLocationName.setVisibility(View.GONE);

                    // Init the tariff list
                    LinearLayoutManager layoutManager = new LinearLayoutManager(LandingActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    // Horizontal list of the chosen street's tariffs; a new adapter is created on
                    // every opening.
                    RecyclerView lstTariff = (RecyclerView) findViewById(R.id.landing_confirm_parking_salvador_lstTariff);
                    lstTariff.setLayoutManager(layoutManager);
                    // A tap stores the tariff for the confirm button; the adapter's own selection
                    // display is not handled here.
                    _tariffAdapter = new SalvadorTariffAdapter(LandingActivity.this, new SalvadorTariffAdapter.TariffSelectedDelegate() {
                        @Override
                        public void onClickItem(DurationWithChargeModel model, int position) {
                            // SAVE THE ITEM SELECTED
                            _tariffSelected = model;
                        }
                    });
                    lstTariff.setAdapter(_tariffAdapter);
                }
                else {
                    // Layout with the original fields
                    laySalvador.setVisibility(View.GONE);
                    // Original layout for every rule type other than 7.
                    layGeneral.setVisibility(View.VISIBLE);
                    layLocationSearch.setVisibility(View.GONE);

                    LinearLayout layArea = (LinearLayout)findViewById(R.id.landing_confirm_parking_layArea);
                    // The area row is shown only when an area was passed in.
                    if (areaSelected != null) {
                        layArea.setVisibility(View.VISIBLE);
                        TextView txtArea = (TextView) findViewById(R.id.landing_confirm_parking_txtArea);
                        txtArea.setText(areaSelected.getName());

                        txtArea.setTypeface(_fontSFCompactDisplayBold);
                    }
                    else
                        layArea.setVisibility(View.GONE);

                    LinearLayout layTariff = (LinearLayout)findViewById(R.id.landing_confirm_parking_layTariff);

                    // Rule type 4 has no tariff row; for the others tariffSelected must be
                    // non-null or the format call throws and the overlay closes.
                    if (city.getParkingRuleType() != 4) {
                        layTariff.setVisibility(View.VISIBLE);
                        TextView txtTariff = (TextView) findViewById(R.id.landing_confirm_parking_txtTariff);
                        txtTariff.setTypeface(_fontSFCompactDisplayMedium);
                        // Every type other than 3 shows duration and price, as "<duration> <min
                        // label> - <currency symbol><formatted charges>".
                        if (city.getParkingRuleType() != 3) {
                            // String.format uses the default locale and %d, so getDuration must be
                            // an integer type.
                            txtTariff.setText(String.format("%d %s - %s%s",
                                    tariffSelected.getDuration(),
                                    getString(R.string.confirm_parking_min),
                                    Util.getCurrencySymbol(LandingActivity.this),
                                    ApplicationController.formatCurrency(tariffSelected.getCharges())));
                        } else {
                            // Type 3 shows the number of CADs, singular label for exactly 1 and
                            // plural otherwise; for example, 2 CADs use the plural label.
                            txtTariff.setText(String.format("%d %s - %d %s",
                                    tariffSelected.getDuration(),
                                    getString(R.string.confirm_parking_min),
                                    tariffSelected.getCads(),
                                    getString(tariffSelected.getCads() == 1 ? R.string.home_cad :
                                            R.string.home_cads)));
                        }

                        TextView txtStartsAt = (TextView) findViewById(R.id.landing_confirm_parking_txtStartsAt);

                        txtStartsAt.setTypeface(_fontSFCompactDisplayBold);

                        // Start time appears only for type 3 with a non-empty value. The "activate
                        // now" text is shown alone; any other value is prefixed with the starts-at
                        // label.
                        if (city.getParkingRuleType() == 3 && startsAt.length() > 0) {
                            txtStartsAt.setVisibility(View.VISIBLE);
                            if (startsAt.equalsIgnoreCase(getString(R.string.home_activate_now)))
                                txtStartsAt.setText(getString(R.string.home_activate_now));
                            else
                                txtStartsAt.setText(String.format("%s %s", getString(R.string.confirm_parking_startsat), startsAt));
                        } else
                            txtStartsAt.setVisibility(View.GONE);
                    } else
                        layTariff.setVisibility(View.GONE);

                    LinearLayout laySpotNumber = (LinearLayout)findViewById(R.id.landing_confirm_parking_laySpotNumber);
                    // The spot number row follows the city's flag and shows the value passed in.
                    if (city.isSpotNumber()) {
                        laySpotNumber.setVisibility(View.VISIBLE);
                        TextView txtSpotNumber = (TextView) findViewById(R.id.landing_confirm_parking_txtSpotNumber);
                        txtSpotNumber.setText(spotNumber);
                        txtSpotNumber.setTypeface(_fontSFCompactDisplayBold);
                    } else
                        laySpotNumber.setVisibility(View.GONE);
                }
            }
            catch (Throwable ex) {
                // Cancel the parking
                parkingCancelled();
            }
        }

        /**
         * Stores the map in the activity field so the my-location button can move it, disables
         * rotation, installs the debounced camera listener, centres at zoom 17 and geocodes once.
         * Setup errors are swallowed, leaving the map without these settings.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            _map = googleMap;

            try {
            	// Enable map settings
                _map.getUiSettings().setRotateGesturesEnabled(false);

                // Debounce: each move records the time and the new centre and schedules a check
                // 500 ms later, and only a check that finds no newer move geocodes. Moves at 0,
                // 200 and 400 ms give checks at 500, 700 and 900 ms; only the one at 900 ms sees a
                // gap of 500 ms, which is not under 500, so it geocodes once.
                _map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        long now = System.currentTimeMillis();

                        // The very first move only records its time; its centre is not taken as
                        // the parking point.
                        if (_mapLastMove == Long.MIN_VALUE) {
                            // First move
                            _mapLastMove = now;
                            return;
                        }

                        // Each move refreshes the timestamp, which invalidates every check already
                        // scheduled.
                        _mapLastMove = now;

                        // The parking point follows the map centre immediately, even before the
                        // address text updates.
                        CameraPosition position = _map.getCameraPosition();
                        _parkingLatitude = position.target.latitude;
                        _parkingLongitude = position.target.longitude;

                        // Runs on the thread's looper; camera callbacks arrive on the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A newer move happened within the window, so that move's own
                                // check will handle it.
                                if ((System.currentTimeMillis() - _mapLastMove) < MAP_UPDATE_TIME)
                                    return;

                                // A new thread for each geocode, because Geocoder.getFromLocation
                                // blocks.
                                new landingGeocoderThread().start();
                            }
                        }, MAP_UPDATE_TIME);
                    }
                });

                // Center the map in the geolocalized point
                LatLng latLng = new LatLng(_latitude, _longitude);
                // The camera starts at the position passed in; moveCamera may itself fire the move
                // listener above.
                _map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));

                // Start the geocoder thread
                new landingGeocoderThread().start();
            }
            catch (Throwable ex) { }
        }

        /**
         * Background thread that turns the current parking point into an address line, writes it
         * into both street labels on the UI thread, and for rule type 7 then loads nearby streets.
         */
        private class landingGeocoderThread extends Thread {

            /**
             * Overloads Object.notify with a String parameter; the UI work is posted, because
             * views may only be touched from the main thread.
             */
            private void notify(final String addressInfo)
            {
                try {
                    // Both street labels get the same text, since either layout may be visible.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TextView txtStreet = (TextView) findViewById(R.id.landing_confirm_parking_txtStreet);
                                txtStreet.setText(addressInfo);
                                txtStreet.setTypeface(_fontSFCompactDisplayBold);

                                TextView txtSalvadorStreet = (TextView) findViewById(R.id.landing_confirm_parking_salvador_txtStreet);
                                txtSalvadorStreet.setText(addressInfo);
                                txtSalvadorStreet.setTypeface(_fontSFCompactDisplayBold);
                            }
                            catch (Throwable ex) {
                            }
                        }
                    });
                }
                catch (Throwable ex) { }
            }

            @Override
            public void run() {
                // Filled from the geocoder; the catch below returns before it is used unset.
                List<Address> addresses;

                try {
                    // Uses the device's default locale for the address wording.
                    Geocoder geocoder = new Geocoder (LandingActivity.this, Locale.getDefault());

                    // At most one address is requested; I/O failures and invalid coordinates show
                    // the not-available text.
                    try
                    {
                        // Try to get the address
                        addresses = geocoder.getFromLocation(_parkingLatitude, _parkingLongitude, 1);
                    }
                    catch (IOException | IllegalArgumentException exIO)
                    {
                        notify(getString(R.string.confirm_parking_location_not_available));
                        return;
                    }

                    // No match also shows the not-available text, and _geocodeCity keeps its
                    // previous value.
                    if ((addresses == null) || (addresses.size() == 0))
                    {
                        notify(getString(R.string.confirm_parking_location_not_available));
                        return;
                    }

                    // Only the first, best match is used.
                    Address address = addresses.get(0);

                    // A missing street is left out with its comma, as a missing district is
                    // below.
                    String street = address.getThoroughfare();
                    // The street, if present, keeps its trailing comma so the parts can be joined
                    // directly.
                    street = street == null ? "" : street + ", ";
                    // A null or empty district is left out below; a null city becomes an empty
                    // string.
                    String district = address.getSubLocality();
                    String city = address.getSubAdminArea();

                    // With street "Rua A", district "Centro" and city "X" the line is "Rua A,
                    // Centro, X"; without a district it is "Rua A, X"; with neither street nor
                    // district it is just "X".
                    if (city == null) {
                        city = "";
                    }

                    // Get the complete address information
                    String addressInfo = district != null && district.length() > 0 ?
                                         street + district + ", " + city :
                                         street + city;

                    // Written from this background thread; the confirm callback later overwrites
                    // it.
                    _geocodeCity = city;

                    notify(addressInfo);

                    // For rule type 7, the new point also loads nearby streets and tariffs, posted
                    // to the UI thread because it touches views.
                    if (_selectedCity.getParkingRuleType() == 7) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                locationChanged(_parkingLatitude, _parkingLongitude);
                            }
                        });
                    }
                } catch (Throwable ex) {
                    // Any other failure still puts the not-available text in the labels.
                    notify(getString(R.string.confirm_parking_location_not_available));
                }
            }
        }

        /**
         * Clears any tariff choice, then, for names of 3 or more characters, waits 1 second and
         * fetches matching streets. Each street gets its tariffs attached and the list shows them.
         * If text arrived while the request was in flight, the search runs again with that text.
         * Shorter names hide the list and release the search flag.
         */
        private void locationNameChanged(String name)
        {
            // Copied into a final local for use in the delayed runnable.
            final String value = name;

            // Any earlier tariff choice is invalid once the street may change.
            _tariffSelected = null;
            _tariffAdapter.setData(null);
            _tariffAdapter.notifyDataSetChanged();

            // The tariff list stays hidden and the info label asks for a location until a street
            // is chosen.
            RecyclerView lstTariff = (RecyclerView) findViewById(R.id.landing_confirm_parking_salvador_lstTariff);
            lstTariff.setVisibility(View.GONE);

            TextView lblTariff = (TextView) findViewById(R.id.landing_confirm_parking_salvador_lblTariff);
            lblTariff.setText(getString(R.string.confirm_parking_select_location));

            RelativeLayout layTariffInfo = (RelativeLayout) findViewById(R.id.landing_confirm_parking_salvador_layTariffInfo);
            layTariffInfo.setVisibility(View.VISIBLE);

            final ListView lstLocationName = (ListView)findViewById(R.id.landing_confirm_parking_lstLocationSearch);

            // Fewer than 3 characters: no request, the flag is released and the list hidden.
            if (value.length() < 3) {
                _executingLocation = false;
                lstLocationName.setVisibility(View.GONE);

                return;
            }

            // Stays true for the 1 second delay plus the request, so keystrokes in between only
            // update _locationName.
            _executingLocation = true;

            final Handler _handler = new Handler();
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends the name fixed when this run was scheduled, not the field's current
                    // text.
                    getDataManager().getStreets(value, new ResultListenerNG<GetStreetsResponseModel>() {
                        @Override
                        public void onSuccess(final GetStreetsResponseModel responseModel) {
                    		// Released at once, so later keystrokes can start a new search.
                    		_executingLocation = false;
                    		
                    		EditText txtLocation = (EditText)findViewById(R.id.landing_confirm_parking_txtLocationName);

                    		// If the field was cut below 3 characters while waiting, the results
                    		// are discarded and the list hidden.
                    		if (txtLocation != null && txtLocation.length() < 3) {
                    		    // Clear the list if has less than 3 chars

                                _streets.clear();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lstLocationName.setVisibility(View.GONE);
                                    }
                                });

                                return;
                            }

                            // Replaces the adapter's data; the list view is refreshed below on the
                            // UI thread.
                            _streets = responseModel.getStreets();
                            ArrayList<SalvadorTariffModel> tariffs = responseModel.getTariffs();

                            // Group the tariffs by items
                            for (SalvadorStreetModel streetItem: _streets) {
                                ArrayList<DurationWithChargeModel> durationItems = new ArrayList<DurationWithChargeModel>();

                                // Each street receives copies of the tariffs whose street ID
                                // equals its own ID. Streets 10 and 11 with tariffs T1 and T2 for
                                // street 10 give street 10 two entries and street 11 an empty
                                // list, which locationSelected shows as "no tariff".
                                for (SalvadorTariffModel tariffItem: tariffs)
                                    if (tariffItem.getStreetID() == streetItem.getID()) {
                                        DurationWithChargeModel tariffSelected = new DurationWithChargeModel();
                                        // The street ID is stored as the area ID, matching how
                                        // _selectedArea is built in locationSelected.
                                        tariffSelected.setAreaID(streetItem.getID());
                                        tariffSelected.setID(tariffItem.getID());
                                        tariffSelected.setName(tariffItem.getName());
                                        tariffSelected.setDuration(tariffItem.getTime());
                                        tariffSelected.setCharges(tariffItem.getAmount());

                                        durationItems.add(tariffSelected);
                                    }

                                streetItem.setTariffs(durationItems);
                            }

                            // View work is posted to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Created once; later responses only call
                                    // notifyDataSetChanged, since the adapter reads _streets
                                    // directly.
                                    if (_locationAdapter == null)
                                        _locationAdapter = new SelectLocationAdapter(LandingActivity.this);
                                    lstLocationName.setAdapter(_locationAdapter);
                                    _locationAdapter.notifyDataSetChanged();
                                    lstLocationName.setVisibility(View.VISIBLE);

                                    // Text that arrived during this request is searched now, so
                                    // the list catches up with the last keystroke.
                                    if (_locationName.length() > 0) {
                                        locationNameChanged(_locationName);
                                        _locationName = "";
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(ErrorModel errorModel) {
                            // Released on failure too. Text typed in the meantime stays in
                            // _locationName and is searched only when the next keystroke arrives.
                            _executingLocation = false;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lstLocationName.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Loads the streets near a point and auto-selects the first one, or shows "no tariff" when
     * there are none. Any previous tariff choice is cleared first. Errors are ignored, leaving the
     * "select location" label shown.
     */
    private void locationChanged(double latitude, double longitude)
    {
        // Reset before the request, so a stale tariff cannot be confirmed while streets load.
        _tariffSelected = null;
        _tariffAdapter.setData(null);
        _tariffAdapter.notifyDataSetChanged();

        RecyclerView lstTariff = (RecyclerView) findViewById(R.id.landing_confirm_parking_salvador_lstTariff);
        lstTariff.setVisibility(View.GONE);

        TextView lblTariff = (TextView) findViewById(R.id.landing_confirm_parking_salvador_lblTariff);
        lblTariff.setText(getString(R.string.confirm_parking_select_location));

        RelativeLayout layTariffInfo = (RelativeLayout) findViewById(R.id.landing_confirm_parking_salvador_layTariffInfo);
        layTariffInfo.setVisibility(View.VISIBLE);

        // Get the streets near the location
        getDataManager().getStreets(latitude, longitude, new ResultListenerNG<GetStreetsResponseModel>() {
            // Streets and tariffs are grouped exactly as in the name search.
            @Override
            public void onSuccess(GetStreetsResponseModel responseModel) {
                // Replaces the list the adapter and locationSelected index.
                _streets = responseModel.getStreets();
                ArrayList<SalvadorTariffModel> tariffs = responseModel.getTariffs();

                // Group the tariffs by items
                for (SalvadorStreetModel streetItem: _streets) {
                    ArrayList<DurationWithChargeModel> durationItems = new ArrayList<DurationWithChargeModel>();

                    // Each tariff is matched by street ID and copied with the street ID as its
                    // area ID.
                    for (SalvadorTariffModel tariffItem: tariffs)
                        if (tariffItem.getStreetID() == streetItem.getID()) {
                            DurationWithChargeModel tariffSelected = new DurationWithChargeModel();
                            tariffSelected.setAreaID(streetItem.getID());
                            tariffSelected.setID(tariffItem.getID());
                            tariffSelected.setName(tariffItem.getName());
                            tariffSelected.setDuration(tariffItem.getTime());
                            tariffSelected.setCharges(tariffItem.getAmount());

                            durationItems.add(tariffSelected);
                        }

                    streetItem.setTariffs(durationItems);
                }

                // Select the first street automatically
                if (_streets.size() > 0) {
                    // The first street is chosen automatically, which also fills the tariff list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locationSelected(0);
                        }
                    });
                }
                else {
                    // No streets near the point: the tariff list stays hidden and the "no tariff"
                    // text is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView lstTariff = (RecyclerView) findViewById(R.id.landing_confirm_parking_salvador_lstTariff);
                            lstTariff.setVisibility(View.GONE);

                            TextView lblTariff = (TextView) findViewById(R.id.landing_confirm_parking_salvador_lblTariff);
                            lblTariff.setText(getString(R.string.confirm_parking_no_tariff));

                            RelativeLayout layTariffInfo = (RelativeLayout) findViewById(R.id.landing_confirm_parking_salvador_layTariffInfo);
                            layTariffInfo.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            // A failed lookup changes nothing further.
            @Override
            public void onError(ErrorModel errorModel) {

            }
        });
    }

    /**
     * Applies the street at an index of _streets: closes the search list and keyboard, sets
     * _selectedArea and the street labels, and shows that street's tariffs. No tariff is selected
     * until the user taps one.
     */
    private void locationSelected(int index) {
        // Get the item selected
        ListView lstLocationName = (ListView)findViewById(R.id.landing_confirm_parking_lstLocationSearch);
        lstLocationName.setVisibility(View.GONE);

        EditText txtLocation = (EditText)findViewById(R.id.landing_confirm_parking_txtLocationName);
        // With the watcher attached and no search running, this clear calls
        // locationNameChanged(""), which resets the tariff views and releases the search flag. The
        // steps below then set the tariff views for the chosen street.
        txtLocation.setText("");

        Util.CloseKeyboard(LandingActivity.this);

        // An index outside _streets throws IndexOutOfBoundsException.
        SalvadorStreetModel streetSelected = _streets.get(index);
        // A new object each time, so an area sent with an earlier confirmation is not changed.
        _selectedArea = new CityAreaModel();

        _selectedArea.setId(streetSelected.getID());
        _selectedArea.setName(streetSelected.getName());

        // Both street labels show the chosen name, replacing the geocoded address.
        TextView txtStreet = (TextView) findViewById(R.id.landing_confirm_parking_txtStreet);
        txtStreet.setText(streetSelected.getName());
        txtStreet.setTypeface(_fontSFCompactDisplayBold);

        TextView txtSalvadorStreet = (TextView) findViewById(R.id.landing_confirm_parking_salvador_txtStreet);
        txtSalvadorStreet.setText(streetSelected.getName());
        txtSalvadorStreet.setTypeface(_fontSFCompactDisplayBold);

        RelativeLayout layTariffInfo = (RelativeLayout) findViewById(R.id.landing_confirm_parking_salvador_layTariffInfo);
        RecyclerView lstTariff = (RecyclerView) findViewById(R.id.landing_confirm_parking_salvador_lstTariff);

        // A street with tariffs shows them; an empty list shows "no tariff".
        if (streetSelected.getTariffs().size() > 0) {
            layTariffInfo.setVisibility(View.GONE);
            lstTariff.setVisibility(View.VISIBLE);

            // _tariffSelected remains null here, so the user must tap a tariff before confirming.
            _tariffAdapter.setData(streetSelected.getTariffs());
        }
        else {
            lstTariff.setVisibility(View.GONE);

            TextView lblTariff = (TextView) findViewById(R.id.landing_confirm_parking_salvador_lblTariff);
            lblTariff.setText(getString(R.string.confirm_parking_no_tariff));

            layTariffInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List adapter over the activity's _streets field; replacing that field and calling
     * notifyDataSetChanged changes what it shows. Item IDs are simply positions.
     */
    private class SelectLocationAdapter extends BaseAdapter {
        private LayoutInflater _inflater;
        /**
         * One holder field shared by all rows; it only briefly refers to the row being built in
         * getView.
         */
        private ViewHolder _holder;

        public class ViewHolder {
            public TextView txtName;
            /**
             * Position of the row last bound with this holder.
             */
            public int index;
        }

        public SelectLocationAdapter(Context context){
            _inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the field each time, so the count follows whichever list _streets currently
            // refers to.
            return _streets.size();
        }

        @Override
        public SalvadorStreetModel getItem(int position) {
            return _streets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
            {
                // Inflated without a parent, so the root's layout parameters from XML are not
                // applied.
                convertView = _inflater.inflate(R.layout.item_location_search, null);
                _holder = new ViewHolder();
                convertView.setTag(_holder);
            }
            else
                _holder = (ViewHolder)convertView.getTag();

            // Updated on every bind, because recycled rows move between positions.
            _holder.index = position;

            // Looked up on every bind rather than only when the row is created.
            _holder.txtName = (TextView) convertView.findViewById(R.id.item_location_search_txtName);

            SalvadorStreetModel model = _streets.get(position);
            // Each row shows only the street name.
            _holder.txtName.setText(model.getName());

            return convertView;
        }
    }
}
