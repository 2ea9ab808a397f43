/*
 * Lets the user pick a set of cities for a history filter and returns the edited filter to the
 * caller. Show starts the screen for a result with the filter under the "FILTER" extra, and initUI
 * seeds the selection from it; an empty city list there means all cities. Selection is kept in two
 * places that must agree: the selected flag on each city model, shared by reference between the
 * controller's full list and the search results, and the _selectedCities map, which drives the
 * count label and the result. Typing in the search box swaps the full list for a filtered list,
 * and apply turns the map back into the filter's city list.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.SelectCityAdapter;
import com.mitato.Digipare.adapter.SelectRecentCityAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.HistoryFilterRequestModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCityActivity extends AbstractActivity {
    private SelectCityAdapter _allCitiesAdapter;
    private EditText _txtCity;
    private TextView _txtCount;
    private RecyclerView _lstRecent;
    private TextView _lblRecent;
    private ApplicationController _controller;
    private ImageView _imgClear;
    private HistoryFilterRequestModel _filterData = new HistoryFilterRequestModel();
    /**
     * Null while the search box is empty. Otherwise it holds the cities matching the current text,
     * and clicks on the full list index into it instead of the controller's list.
     */
    private ArrayList<GetCityResponseModel> _searchList = null;
    private ArrayList<GetCityResponseModel> _dsRecent;
    private SelectRecentCityAdapter _recentCitiesAdapter;
    /**
     * Holds the selected cities keyed by name, so a city toggled from both the recent and the full
     * list is counted once. Two cities with the same name collapse into one entry.
     */
    private HashMap<String, GetCityResponseModel> _selectedCities = new HashMap<>();

    /**
     * Starts the picker for a result. dataModel must be non-null, because initUI reads its city
     * list without a null check.
     */
    public static void Show(Activity activity, int requestCode, HistoryFilterRequestModel dataModel) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        intent.putExtra("FILTER", dataModel);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        _controller = (ApplicationController) getApplication();
        // Replaces the empty model created at the field with the caller's filter, which apply
        // later edits and sends back.
        _filterData = (HistoryFilterRequestModel) getIntent().getSerializableExtra("FILTER");
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        RelativeLayout header = (RelativeLayout) findViewById(R.id.selectcity_header);
        TextView txtHeaderTitle = (TextView) header.findViewById(R.id.txt_header_title);
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
        txtHeaderTitle.setText(getString(R.string.selectcity_header));
        ImageButton btBack = header.findViewById(R.id.header_btBack);
        btBack.setVisibility(View.VISIBLE);
        // Hides the keyboard before leaving, then ends through onBackPressed with RESULT_CANCELED.
        btBack.setOnClickListener(v -> {
            hideKeyboard(v);
            onBackPressed();
        });
        ImageButton btLeftBack = header.findViewById(R.id.ibtn_back);
        btLeftBack.setVisibility(View.INVISIBLE);
        ImageButton btSelectAll = findViewById(R.id.selectcity_btSelectAll);
        btSelectAll.setOnClickListener(v -> reset(true));
        ImageButton btSelectNone = findViewById(R.id.selectcity_btSelectNone);
        btSelectNone.setOnClickListener(v -> reset(false));
        _imgClear = findViewById(R.id.selectcity_imgClear);
        _imgClear.setOnClickListener(v -> _txtCity.setText(""));
        Button btOk = findViewById(R.id.selectcity_btApply);
        btOk.setTypeface(_fontSFCompactDisplayBold);
        btOk.setOnClickListener(v -> apply());
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        _lstRecent = findViewById(R.id.selectcity_lstRecent);
        _lstRecent.setVisibility(View.VISIBLE);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        _lstRecent.addItemDecoration(dividerItemDecoration);
        _lstRecent.setLayoutManager(lm);
        // A separate SelectRecentCityAdapter instance is used only as the touch listener that
        // reports clicked positions. The adapter that is displayed is built further down.
        // Positions outside _dsRecent are ignored.
        _lstRecent.addOnItemTouchListener(new SelectRecentCityAdapter(this, new SelectRecentCityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (_dsRecent != null && position >= 0 && position < _dsRecent.size()) {
                    GetCityResponseModel city = _dsRecent.get(position);
                    // Flips the model's flag first. citySelected then copies that flag onto the
                    // matching entries and updates the map.
                    city.setSelected(!city.isSelected());
                    citySelected(city);
                }
            }
        }));
        RecyclerView.LayoutManager lm1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView lstAll = findViewById(R.id.selectcity_lstAll);
        DividerItemDecoration dividerItemDecoration1 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        lstAll.addItemDecoration(dividerItemDecoration1);
        lstAll.setLayoutManager(lm1);
        lstAll.addOnItemTouchListener(new SelectCityAdapter(this, new SelectCityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position refers to the list the adapter currently shows: the search results
                // while a search is active, otherwise the controller's full list. An out-of-range
                // position returns without any change.
                GetCityResponseModel city;
                if (_searchList != null) {
                    if (position < 0 || position >= _searchList.size())
                        return;
                    city = _searchList.get(position);
                } else {
                    if (position < 0 || position >= _controller.ListOfCities.size())
                        return;
                    city = _controller.ListOfCities.get(position);
                }
                city.setSelected(!city.isSelected());
                citySelected(city);
            }
        }));

        _txtCity = findViewById(R.id.selectcity_txtCity);
        _txtCity.setTypeface(_fontSFCompactDisplayMedium);
        _txtCity.addTextChangedListener(new SelectCityTextwatcher());
        _txtCity.setOnClickListener(v -> _txtCity.setCursorVisible(true));

        _txtCount = findViewById(R.id.selectcity_txtCount);
        _txtCount.setTypeface(_fontSFCompactDisplayMedium);

        _lblRecent = findViewById(R.id.selectcity_lblRecent);
        _lblRecent.setTypeface(_fontSFCompactDisplayMedium);
        _lblRecent.setVisibility(View.VISIBLE);
        RelativeLayout layRecent = findViewById(R.id.selectcity_layRecent);
        _dsRecent = _controller.getAllRecentCities(this);
        _recentCitiesAdapter = new SelectRecentCityAdapter(this, _dsRecent);
        // A null or empty recent list hides the whole recent section and never attaches the
        // adapter to the list.
        if (_dsRecent == null || _dsRecent.size() == 0) {
            layRecent.setVisibility(View.GONE);
        } else {
            _lstRecent.setAdapter(_recentCitiesAdapter);
            _recentCitiesAdapter.notifyDataSetChanged();
            layRecent.setVisibility(View.VISIBLE);
        }

        _allCitiesAdapter = new SelectCityAdapter(this, _controller.ListOfCities);
        lstAll.setAdapter(_allCitiesAdapter);
        _allCitiesAdapter.notifyDataSetChanged();

        // An empty filter list means every city is selected
        ArrayList<GetCityResponseModel> cities = _filterData.getGetCityResponseModel();
        // A missing city list is treated the same as an empty one.
        if (cities == null) {
            cities = new ArrayList<>();
        }
        if (cities.size() == 0) {
            // reset(true) flags every city and fills the map. The full list is then copied into
            // cities so that both adapters prepopulate every row. Example: an empty filter on a
            // 40-city list gives a map of 40 entries and a label of "40" plus the plural string.
            reset(true);
            cities.addAll(_controller.ListOfCities);
        } else {
            // Otherwise only the filter's cities seed the map, keyed by name.
            for (GetCityResponseModel item : cities) {
                _selectedCities.put(item.getCityName(), item);
            }
        }
        // Both adapters receive the same initial selection, and the count label is updated last.
        _allCitiesAdapter.prepareModelToPrepopulatedUi(cities);
        _allCitiesAdapter.notifyDataSetChanged();
        _recentCitiesAdapter.prepareModelToPrepopulatedUi(cities);
        _recentCitiesAdapter.notifyDataSetChanged();
        updateCount();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private class SelectCityTextwatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Shows the cursor as soon as any edit starts.
            _txtCity.setCursorVisible(true);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The clear icon is visible only while there is text to clear.
            if (s.length() == 0) {
                _imgClear.setVisibility(View.GONE);
            } else {
                _imgClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Clearing the text leaves search mode. Nulling _searchList makes later clicks index
            // into the full list again, and the recent section is shown again.
            if (text.length() == 0) {
                _searchList = null;
                _lstRecent.setVisibility(View.VISIBLE);
                _lblRecent.setVisibility(View.VISIBLE);
                _allCitiesAdapter.setCityList(_controller.ListOfCities);
                _allCitiesAdapter.notifyDataSetChanged();
            } else {
                _lstRecent.setVisibility(View.GONE);
                _lblRecent.setVisibility(View.GONE);
                // A new list is built on every change. It holds the same model objects as the
                // controller's list, so their selected flags are shared.
                _searchList = new ArrayList<>();
                // The query and each city name both pass through Util.RemoveDiacritics and
                // toUpperCase before a contains test, so a match can sit anywhere in the name.
                String search = Util.RemoveDiacritics(text.toString()).toUpperCase();
                for (GetCityResponseModel city : _controller.ListOfCities) {
                    if (Util.RemoveDiacritics(city.getCityName()).toUpperCase().contains(search)) {
                        _searchList.add(city);
                    }
                }
                _allCitiesAdapter.setCityList(_searchList);
                _allCitiesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * An empty map shows the all-cities wording. Exactly one selected city uses the singular
     * string; any larger count shows the number with the plural string, e.g. 3 selected gives "3"
     * plus the plural text.
     */
    private void updateCount() {
        if (_selectedCities.size() == 0) {
            _txtCount.setText(String.format("%s %s", getString(R.string.filter_by_all_type_female), getString(R.string.filter_select_city_count)));
        } else {
            _txtCount.setText(String.format("%d %s", _selectedCities.size(),
                    _selectedCities.size() == 1 ? getString(R.string.filter_select_city_count_one) : getString(R.string.filter_select_city_count)));
        }
    }

    /**
     * The clicked model's flag has already been toggled. This copies it onto the entry with the
     * same id in the search list and in the controller list, so the change reaches those lists
     * even when the clicked object is a separate instance.
     */
    private void citySelected(GetCityResponseModel city) {
        if (_searchList != null) {
            for (GetCityResponseModel item : _searchList) {
                if (item.getCityId().equals(city.getCityId())) {
                    item.setSelected(city.isSelected());
                    break;
                }
            }
        }
        for (GetCityResponseModel item : _controller.ListOfCities) {
            if (item.getCityId().equals(city.getCityId())) {
                item.setSelected(city.isSelected());
                break;
            }
        }
        // The map follows the new flag: a selected city is added by name and a deselected one is
        // removed.
        if (city.isSelected()) {
            _selectedCities.put(city.getCityName(), city);
        } else {
            _selectedCities.remove(city.getCityName());
        }
        // Both lists are redrawn and the count is refreshed after every toggle.
        _recentCitiesAdapter.notifyDataSetChanged();
        _allCitiesAdapter.notifyDataSetChanged();
        updateCount();
    }

    private void apply() {
        ArrayList<GetCityResponseModel> cities = new ArrayList<>(_selectedCities.values());
        // All cities selected is sent as an empty list
        if (cities.size() == _controller.ListOfCities.size()) {
            cities.clear();
        }
        _filterData.setGetCityResponseModel(cities);
        Intent intent = new Intent();
        intent.putExtra("FILTER", _filterData);
        // The edited filter goes back under the same "FILTER" key that Show used.
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish, so the slide animation applies to the closing of this screen.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Clears the map, then sets every flag in the search, recent and full lists. Only the full
     * list refills the map when selecting all, so the map ends either with every city name or
     * empty.
     */
    private void reset(boolean selectAll) {
        _selectedCities.clear();
        if (_searchList != null) {
            for (GetCityResponseModel item : _searchList) {
                item.setSelected(selectAll);
            }
        }
        if (_dsRecent != null) {
            for (GetCityResponseModel item : _dsRecent) {
                item.setSelected(selectAll);
            }
        }
        for (GetCityResponseModel item : _controller.ListOfCities) {
            item.setSelected(selectAll);
            if (selectAll) {
                _selectedCities.put(item.getCityName(), item);
            }
        }
        _recentCitiesAdapter.notifyDataSetChanged();
        _allCitiesAdapter.notifyDataSetChanged();
        updateCount();
    }

}
