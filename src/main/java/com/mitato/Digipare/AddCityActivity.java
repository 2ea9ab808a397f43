/*
 * Lets the user pick a city and returns it to a caller started through Show, as a
 * GetCityResponseModel in the "userCity" extra with RESULT_OK, or returns RESULT_CANCELED on back.
 * The screen shows recently used cities and the controller's full ListOfCities. Typing filters the
 * full list with a case-insensitive substring match after both sides pass through
 * Util.RemoveDiacritics, and hides the recent section until the field is empty again. A city can
 * be chosen from either list, or detected from a single GPS fix that is reverse-geocoded and
 * matched against the full list by letters only. Picks from the full list are also stored as
 * recent cities through DbHelper.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.AllCitiesAdapter;
import com.mitato.Digipare.adapter.RecentCitiesAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.dao.DbHelper;
import com.mitato.Digipare.location.LocationFindOneTime;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddCityActivity extends AbstractActivity {

    private RecyclerView _lstAll;
    private RecyclerView _lstRecent;
    private EditText _txtCity;
    private ImageView _imgClear;
    private TextView _lblRecent;
    private RelativeLayout _layRecent;

    private ApplicationController _controller;
    private AllCitiesAdapter _allCitiesAdapter;

    /**
     * Callers receive the pick in onActivityResult under the REQ code they pass here.
     */
    public static void Show(Activity parent, int REQ) {
        Intent in = new Intent(parent, AddCityActivity.class);
        parent.startActivityForResult(in, REQ);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        _controller = (ApplicationController) getApplication();

        // initUI must come first, because the recent-cities setup below uses _layRecent and
        // _lstRecent, which it assigns.
        initUI();
        ArrayList<GetCityResponseModel> list = _controller.getAllRecentCities(this);
        int count = list.size();
        // With no recent cities, the whole recent section, label included, is hidden.
        if (count == 0)
            _layRecent.setVisibility(View.GONE);
        else {
            _layRecent.setVisibility(View.VISIBLE);
            RecentCitiesAdapter adapter = new RecentCitiesAdapter(this, list, new SelectedRecentCity());
            _lstRecent.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // The adapter starts on the controller's list; the text watcher later swaps in filtered
        // copies and restores this list when the query is cleared.
        _allCitiesAdapter = new AllCitiesAdapter(this, _controller.ListOfCities, new SelectedCity());
        _lstAll.setAdapter(_allCitiesAdapter);
        _allCitiesAdapter.notifyDataSetChanged();
    }

    @Override
    public void initUI() {
        super.initUI();

        _imgClear = findViewById(R.id.addcity_imgClear);
        _imgClear.setOnClickListener(new ClearTextListener());

        TextView txtHeader = findViewById(R.id.txt_header_title);
        txtHeader.setTypeface(_fontSFCompactDisplayBold);
        txtHeader.setText(getString(R.string.selectcity_header));

        // Each list gets its own LinearLayoutManager because a layout manager can be attached to
        // only one RecyclerView.
        LinearLayoutManager layoutRecent = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        _lstRecent = findViewById(R.id.addcity_lstRecent);
        _lstRecent.setVisibility(View.VISIBLE);
        _lstRecent.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        _lstRecent.setLayoutManager(layoutRecent);

        LinearLayoutManager layoutAll = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        _lstAll = findViewById(R.id.home_lstAll);
        _lstAll.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        _lstAll.setLayoutManager(layoutAll);

        _txtCity = findViewById(R.id.addcity_txtCity);
        _txtCity.setTypeface(_fontSFCompactDisplayMedium);
        _txtCity.addTextChangedListener(new SelectCityTextwatcher());
        // Tapping the field shows the cursor again after ClearTextListener has hidden it.
        _txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _txtCity.setCursorVisible(true);
            }
        });

        TextView lblDetect = findViewById(R.id.addcity_lblDetect);
        lblDetect.setTypeface(_fontSFCompactDisplayMedium);

        ImageButton btClose = findViewById(R.id.header_btBack);
        btClose.setVisibility(View.VISIBLE);
        btClose.setOnClickListener(new CloseAddCityActivity());

        ImageButton btnHide = findViewById(R.id.ibtn_back);
        // The header's other back button is hidden but keeps its space, while header_btBack is the
        // active close control.
        btnHide.setVisibility(View.INVISIBLE);

        _imgClear = findViewById(R.id.addcity_imgClear);

        _lblRecent = findViewById(R.id.addcity_lblRecent);
        _lblRecent.setTypeface(_fontSFCompactDisplayMedium);
        _lblRecent.setVisibility(View.VISIBLE);

        _layRecent = findViewById(R.id.addcity_layRecent);

        TextView lblAll = findViewById(R.id.home_lblAll);
        lblAll.setTypeface(_fontSFCompactDisplayMedium);

        RelativeLayout layDetect = findViewById(R.id.addcity_layDetect);
        layDetect.setOnClickListener(new DetectLocationListener());

        // Runs after _txtCity is assigned, since the cursor drawable is set on that instance.
        createCustomCursor();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(_txtCity);
        // An empty intent with RESULT_CANCELED tells the caller no city was chosen; the header
        // close button also ends here.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private class ClearTextListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            _txtCity.setText("");
            _txtCity.setCursorVisible(false);
        }
    }

    private class SelectedRecentCity implements RecentCitiesAdapter.SelectedCityDelegate {
        @Override
        public void setCityName(GetCityResponseModel city) {
            hideKeyboard(_txtCity);
            Intent result = new Intent();
            // Recent picks are returned as they are and not written back to the database, unlike
            // picks from the full list.
            result.putExtra("userCity", city);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private class SelectedCity implements AllCitiesAdapter.SelectedCityDelegate {
        @Override
        public void setCityName(GetCityResponseModel city) {
            hideKeyboard(_txtCity);
            // Storing the recent city is best effort: any failure is dropped so the chosen city is
            // still returned.
            try {
                DbHelper dbHelper = new DbHelper(AddCityActivity.this);
                dbHelper.addRecentCity(city);
            } catch (Throwable t) {
            }
            Intent result = new Intent();
            result.putExtra("userCity", city);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private class SelectCityTextwatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            _txtCity.setCursorVisible(true);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while the field holds text.
            if (s.length() == 0) {
                _imgClear.setVisibility(View.GONE);
            } else {
                _imgClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Before the adapter exists, or without a city list, typing changes nothing.
                if (_allCitiesAdapter == null || _controller.ListOfCities == null)
                    return;
                // Clearing the query restores the recent section and the full, unfiltered list.
                if (s.length() == 0) {
                    _lstRecent.setVisibility(View.VISIBLE);
                    _lblRecent.setVisibility(View.VISIBLE);
                    _allCitiesAdapter.setCityList(_controller.ListOfCities);
                    _allCitiesAdapter.notifyDataSetChanged();
                    return;
                }
                _lstRecent.setVisibility(View.GONE);
                _lblRecent.setVisibility(View.GONE);
                ArrayList<GetCityResponseModel> list = new ArrayList<GetCityResponseModel>();
                // The query and each city name both go through RemoveDiacritics and uppercasing,
                // so the contains test compares them in the same normalised, case-insensitive
                // form; for example "pau" becomes "PAU" before matching.
                final String text = Util.RemoveDiacritics(s.toString()).toUpperCase();
                for (GetCityResponseModel c : _controller.ListOfCities) {
                    if (Util.RemoveDiacritics(c.getCityName()).toUpperCase().contains(text))
                        list.add(c);
                }
                _allCitiesAdapter.setCityList(list);
                _allCitiesAdapter.notifyDataSetChanged();
            } catch (Throwable t) {
            }
        }
    }

    private class CloseAddCityActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            onBackPressed();
        }
    }

    private class DetectLocationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Three checks run in order, each showing its own message and stopping: a location
            // service exists, the GPS provider is on, and location permission is granted.
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (lm == null) {
                MsgInfo(getString(R.string.city_location_gps_not_enabled));
                return;
            }
            boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                MsgInfo(getString(R.string.city_location_gps_not_enabled));
                return;
            }
            if (!AppPermission.getInstance().getLocationGranted(AddCityActivity.this)) {
                MsgInfo(getString(R.string.city_location_not_granted));
                return;
            }

            // The dialog is dismissed only when the one-time update delivers a location.
            showProgressDialog();
            LocationFindOneTime.requestSingleUpdate(AddCityActivity.this, new LocationFindOneTime.LocationCallback() {
                @Override
                public void onNewLocationAvailable(final double latitude, final double longitude) {
                    dismissProgressDialog();
                    setCity(latitude, longitude);
                }
            });
        }
    }

    private void setCity(double latitude, double longitude) {
        try {
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            // Asks for at most one address for the fix.
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address a = addresses.get(0);
                if (a != null) {

                    String city = "";
                    String state = "";

                    // City and state are read only when a country name is present; the city
                    // prefers the sub-admin area and falls back to the locality.
                    if (a.getCountryName() != null && !a.getCountryName().isEmpty()) {
                        if (a.getSubAdminArea() != null)
                            city = a.getSubAdminArea();
                        else if (a.getLocality() != null) {
                            city = a.getLocality();
                        }
                        if (a.getAdminArea() != null) {
                            state = a.getAdminArea();
                        }
                    }

                    // Without a derived city, the method returns without showing a message.
                    if (city.length() == 0)
                        return;

                    for(GetCityResponseModel m: _controller.ListOfCities){
                        // Names are compared letters only and ignoring case. The first matching
                        // list entry is returned just as a manual pick would be, though it is not
                        // stored as recent.
                        if(Util.OnlyLetters(m.getCityName()).equalsIgnoreCase(Util.OnlyLetters(city))){
                            hideKeyboard(_txtCity);
                            Intent result = new Intent();
                            result.putExtra("userCity", m);
                            setResult(RESULT_OK, result);
                            finish();
                            return;
                        }
                    }

                    String finalCity = city;
                    // For the message, a known state is appended to give "City, State"; otherwise
                    // only the city is shown.
                    if (state.length() > 0)
                        finalCity = city + ", " + state;

                    MsgInfo(String.format(getString(R.string.city_location_not_present), finalCity));
                }
            }
        } catch (Throwable t) {
            // Geocoder failures, such as an IOException when the lookup service is unreachable,
            // end in a generic error message instead of a crash.
            MsgInfo(getString(R.string.error_processing_request));
        }
    }

    // Swaps the cursor drawable through the private TextView field
    private void createCustomCursor() {
        try {
            // If the field cannot be found or set, the exception is ignored and the default cursor
            // stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(_txtCity, R.drawable.select_city_cursor);
        } catch (Exception ignored) {
        }
    }
}
