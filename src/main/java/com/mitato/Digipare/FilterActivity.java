/*
 * Edits a history filter. A HistoryFilterRequestModel arrives in extra "FILTER" and goes back
 * under the same key with RESULT_OK when Apply is tapped. The day and booking-type grids write the
 * tapped option into the model, and the city and vehicle pickers replace the whole model with the
 * one they return. init wires every view, then builds the two option lists, then sets the city and
 * vehicle count labels, so both lists exist before reset can use them. Cancel returns
 * RESULT_CANCELED with no data, and Reset swaps in a fresh model preset to the first day and type
 * options.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.FilterByDaysAdapter;
import com.mitato.Digipare.adapter.FilterByTypeAdapter;
import com.mitato.Digipare.model.FilterByDaysModel;
import com.mitato.Digipare.model.FilterByTypeModel;
import com.mitato.Digipare.model.HistoryFilterRequestModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class FilterActivity extends AbstractActivity {

    /**
     * Seven day options built by createFilterByDays; reset relies on index 0 being the first one
     * added, the fifteen-day option.
     */
    private ArrayList<FilterByDaysModel> _dsDays;
    /**
     * Three booking type options, where index 0 is the "all" option that reset selects.
     */
    private ArrayList<FilterByTypeModel> _dsBookingType;

    private RecyclerView _lstDays;
    private RecyclerView _lstBookingType;
    private FilterByDaysAdapter _daysAdapter;
    private FilterByTypeAdapter _bookingTypeAdapter;
    private TextView _txtSelectCity, _txtSelectVehicle;

    /**
     * The filter being edited; onActivityResult replaces it with the pickers' results, reset
     * replaces it with a new model, and Apply returns it.
     */
    private HistoryFilterRequestModel _filterData;

    /**
     * Sends the filter under "FILTER"; the same key carries the edited filter back on RESULT_OK.
     */
    public static void Show(final Activity activity, final int requestCode, final HistoryFilterRequestModel requestData) {
        final Intent it = new Intent(activity, FilterActivity.class);
        it.putExtra("FILTER", requestData);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter);
        this._filterData = (HistoryFilterRequestModel) getIntent().getSerializableExtra("FILTER");
        init();
    }

    private void init() {
        final TextView txtCancel = findViewById(R.id.filter_txtCancel);
        txtCancel.setTypeface(this._fontSFCompactDisplayMedium);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent is set, so the caller receives null data; the slide transition is
                // applied after finish.
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        final TextView txtReset = findViewById(R.id.filter_txtReset);
        txtReset.setTypeface(this._fontSFCompactDisplayMedium);
        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        this._lstDays = findViewById(R.id.filter_lstDays);
        // Three columns: the seven day options fill rows of 3, 3 and 1.
        this._lstDays.setLayoutManager(new GridLayoutManager(this, 3));
        this._lstDays.addItemDecoration(new SpaceItemDecoration(10));
        this._txtSelectCity = findViewById(R.id.filter_txtCity);
        this._txtSelectCity.setTypeface(this._fontSFCompactDisplayMedium);
        this._txtSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 113 is the city picker and 112 the vehicle picker; both get the
                // current filter so they start from it, and onActivityResult accepts either code.
                SelectCityActivity.Show(FilterActivity.this, 113, _filterData);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        this._txtSelectVehicle = findViewById(R.id.filter_txtVehicle);
        this._txtSelectVehicle.setTypeface(this._fontSFCompactDisplayMedium);
        this._txtSelectVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterVehicleActivity.Show(FilterActivity.this, 112, _filterData);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        final Button btnApply = findViewById(R.id.filter_btApply);
        btnApply.setTypeface(this._fontSFCompactDisplayBold);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("FILTER", _filterData);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        this._lstBookingType = findViewById(R.id.filter_lstBookingType);
        this._lstBookingType.setLayoutManager(new GridLayoutManager(this, 3));
        this._lstBookingType.addItemDecoration(new SpaceItemDecoration(10));
        this.createFilterByDays();
        this.createFilterByBookingType();
        // Runs after the lists are built and sets the initial city and vehicle labels from the
        // incoming filter.
        updateCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from the two pickers that carry data are used; a missing extra or a null
        // model keeps the previous filter and labels. Only the count labels are refreshed, and the
        // two grids keep their current selection.
        if ((requestCode == 112 || requestCode == 113) && resultCode == Activity.RESULT_OK && data != null) {
            if (!data.hasExtra("FILTER")) return;
            this._filterData = (HistoryFilterRequestModel) data.getSerializableExtra("FILTER");
            if (this._filterData == null) return;
            updateCount();
        }
    }

    /**
     * Each label follows the same rule: a null or empty list shows the "all" word with the plural
     * label, 1 uses the singular label, and larger counts use the number with the plural label.
     * For example, 3 chosen cities give "3 " followed by filter_select_city_count.
     */
    private void updateCount() {
        int cityCount = 0;
        if (this._filterData.getGetCityResponseModel() != null)
            cityCount = this._filterData.getGetCityResponseModel().size();

        if (cityCount == 0) {
            this._txtSelectCity.setText(String.format("%s %s", getString(R.string.filter_by_all_type_female), getString(R.string.filter_select_city_count)));
        } else {
            this._txtSelectCity.setText(String.format("%d %s", cityCount, cityCount == 1 ? getString(R.string.filter_select_city_count_one) : getString(R.string.filter_select_city_count)));
        }

        int vehicleCount = 0;
        if (this._filterData.getFilterVehicleModel() != null)
            vehicleCount = this._filterData.getFilterVehicleModel().size();

        if (vehicleCount == 0) {
            this._txtSelectVehicle.setText(String.format("%s %s", getString(R.string.filter_by_all_type_male), getString(R.string.filter_select_vehicle_count)));
        } else {
            this._txtSelectVehicle.setText(String.format("%d %s", vehicleCount, vehicleCount == 1 ? getString(R.string.filter_select_vehicle_count_one) : getString(R.string.filter_select_vehicle_count)));
        }
    }

    private void createFilterByDays() {
        this._dsDays = new ArrayList<>();

        FilterByDaysModel itemDays = new FilterByDaysModel();
        itemDays.setDays(getString(R.string.filter_by_fifteen_days));
        this._dsDays.add(itemDays);

        itemDays = new FilterByDaysModel();
        itemDays.setDays(getString(R.string.filter_by_thirty_days));
        this._dsDays.add(itemDays);

        itemDays = new FilterByDaysModel();
        itemDays.setDays(getString(R.string.filter_by_sixty_days));
        this._dsDays.add(itemDays);

        itemDays = new FilterByDaysModel();
        itemDays.setDays(getString(R.string.filter_by_ninety_days));
        this._dsDays.add(itemDays);

        itemDays = new FilterByDaysModel();
        itemDays.setDays(getString(R.string.filter_by_one_twenty_days));
        this._dsDays.add(itemDays);

        itemDays = new FilterByDaysModel();
        itemDays.setDays(getString(R.string.filter_by_one_eighty_days));
        this._dsDays.add(itemDays);

        itemDays = new FilterByDaysModel();
        itemDays.setDays(getString(R.string.filter_by_one_year));
        this._dsDays.add(itemDays);

        // Without a filter or a stored day choice the fifteen-day option is preselected by its
        // text. Otherwise the option whose text matches the stored model ignoring case is
        // selected, so a stored text that matches none leaves every option unselected.
        if (this._filterData == null || this._filterData.getFilterByDaysModel() == null) {
            for (FilterByDaysModel model : this._dsDays)
                model.setDaysSelected(model.getDays().equalsIgnoreCase(getString(R.string.filter_by_fifteen_days)));
        } else {
            for (FilterByDaysModel model : this._dsDays)
                model.setDaysSelected(model.getDays().equalsIgnoreCase(this._filterData.getFilterByDaysModel().getDays()));
        }

        this._daysAdapter = new FilterByDaysAdapter(this, this._dsDays);
        this._daysAdapter.setListener(new FilterByDaysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final FilterByDaysModel model) {
                // Stores the tapped option object itself in the filter, so Apply returns exactly
                // that model.
                _filterData.setFilterByDaysModel(model);
            }
        });
        this._lstDays.setAdapter(this._daysAdapter);
        this._daysAdapter.notifyDataSetChanged();
    }

    private void createFilterByBookingType() {
        this._dsBookingType = new ArrayList<>();

        FilterByTypeModel itemBookingType = new FilterByTypeModel();
        itemBookingType.setFilterType(getString(R.string.filter_by_all_type_male));
        // The loop below overwrites every flag set here, so only that loop decides the initial
        // selection.
        itemBookingType.setFilterTypeSelected(true);
        this._dsBookingType.add(itemBookingType);

        itemBookingType = new FilterByTypeModel();
        itemBookingType.setFilterType(getString(R.string.activation_personal));
        itemBookingType.setFilterTypeSelected(true);
        this._dsBookingType.add(itemBookingType);

        itemBookingType = new FilterByTypeModel();
        itemBookingType.setFilterType(getString(R.string.activation_business));
        itemBookingType.setFilterTypeSelected(true);
        this._dsBookingType.add(itemBookingType);

        // Same matching as for days; the default is the "all" option.
        if (this._filterData == null || this._filterData.getFilterByTypeModel() == null) {
            for (FilterByTypeModel model : this._dsBookingType)
                model.setFilterTypeSelected(model.getFilterType().equalsIgnoreCase(getString(R.string.filter_by_all_type_male)));
        } else {
            for (FilterByTypeModel model : this._dsBookingType)
                model.setFilterTypeSelected(model.getFilterType().equalsIgnoreCase(this._filterData.getFilterByTypeModel().getFilterType()));
        }

        this._bookingTypeAdapter = new FilterByTypeAdapter(this, this._dsBookingType);
        this._bookingTypeAdapter.setListener(new FilterByTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final FilterByTypeModel model) {
                _filterData.setFilterByTypeModel(model);
            }
        });
        this._lstBookingType.setAdapter(this._bookingTypeAdapter);
        this._bookingTypeAdapter.notifyDataSetChanged();
    }

    private void reset() {
        // The new model drops any chosen cities and vehicles along with the old day and type
        // choices.
        this._filterData = new HistoryFilterRequestModel();
        // Selects only index 0 and stores that same object as the filter's day choice, so the grid
        // and the model agree.
        for (int i = 0; i < this._dsDays.size(); i++)
            this._dsDays.get(i).setDaysSelected(i == 0);
        this._filterData.setFilterByDaysModel(this._dsDays.get(0));
        this._daysAdapter.notifyDataSetChanged();

        for (int i = 0; i < this._dsBookingType.size(); i++)
            this._dsBookingType.get(i).setFilterTypeSelected(i == 0);
        this._filterData.setFilterByTypeModel(this._dsBookingType.get(0));
        this._bookingTypeAdapter.notifyDataSetChanged();

        // Labels are set to the "all" texts directly instead of through updateCount.
        this._txtSelectVehicle.setText(getString(R.string.filter_all_vehicles));
        this._txtSelectCity.setText(getString(R.string.filter_all_cities));
    }

    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offset in pixels applied to the left, right and bottom of every item.
         */
        private int space;

        SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // No top offset is set. Neighbouring items each add their own side, so with space 10
            // two adjacent cells sit 20 px apart, while outer edges get 10 px.
            outRect.left = this.space;
            outRect.right = this.space;
            outRect.bottom = this.space;
        }
    }
}
