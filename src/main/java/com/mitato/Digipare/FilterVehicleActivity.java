/*
 * Lets the user choose which of the application's vehicles a history filter covers, then hands the
 * edited filter back to the caller. A caller starts it through Show with a serialized filter.
 * onCreate reads that filter, and initUI builds the list, preselecting the filter's vehicles or
 * selecting all of them when none are given. Row taps and the select-all and select-none buttons
 * set the selected flag on the controller's shared vehicle objects and keep a plate-keyed map in
 * step. The search box swaps the adapter between the full list and a filtered one. Apply returns
 * RESULT_OK with the updated filter; back returns RESULT_CANCELED.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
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

import com.mitato.Digipare.adapter.FilterByVehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.HistoryFilterRequestModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterVehicleActivity extends AbstractActivity {

    /**
     * The int named resultCode is passed to startActivityForResult as the request code, so the
     * caller's onActivityResult gets it back. The filter travels as a Serializable extra under
     * "FILTER", the same key apply uses for the result.
     */
    public static void Show(Activity caller, int resultCode, HistoryFilterRequestModel data) {
        Intent intent = new Intent(caller, FilterVehicleActivity.class);
        intent.putExtra("FILTER", data);
        caller.startActivityForResult(intent, resultCode);
    }

    private FilterByVehicleAdapter _vehicleAdapter;
    private EditText _txtVehicle;
    private ImageView _imgClear;
    private TextView _txtCount;

    private ApplicationController _controller;
    /**
     * Overwritten in onCreate by the filter taken from the intent, which initUI then reads.
     */
    private HistoryFilterRequestModel _filterData = new HistoryFilterRequestModel();

    /**
     * Null means no search text is active, so adapter positions index ListOfVehicles directly.
     * When non-null it holds the matches on screen, and positions index this list instead.
     */
    private ArrayList<GetUserVehicleResponseModel> _searchList = null;
    /**
     * Selections keyed by plate, so toggling the same plate twice leaves at most one entry. Its
     * size drives the count label and apply's all-selected check.
     */
    private HashMap<String, GetUserVehicleResponseModel> _selectedVehicles = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_vehicle);

        _controller = (ApplicationController) getApplication();

        Intent intent = getIntent();
        // Must be assigned before initUI, which reads the filter's vehicle list.
        _filterData = (HistoryFilterRequestModel) intent.getSerializableExtra("FILTER");

        initUI();

    }

    @Override
    public void initUI() {
        super.initUI();

        RelativeLayout header = (RelativeLayout) findViewById(R.id.selectvehicle_header);

        TextView txtHeader = header.findViewById(R.id.txt_header_title);
        txtHeader.setTypeface(_fontSFCompactDisplayBold);
        txtHeader.setText(getString(R.string.selectvehicle_header));

        ImageButton backButton = header.findViewById(R.id.header_btBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                onBackPressed();
            }
        });

        ImageButton anotherBack = header.findViewById(R.id.ibtn_back);
        anotherBack.setVisibility(View.INVISIBLE);

        ImageButton selectAll = findViewById(R.id.selectvehicle_btSelectAll);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset(true);
            }
        });

        ImageButton selectNone = findViewById(R.id.selectvehicle_btSelectNone);
        selectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset(false);
            }
        });

        _imgClear = findViewById(R.id.selectvehicle_imgClear);
        _imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _txtVehicle.setText("");
            }
        });

        Button apply = findViewById(R.id.selectvehicle_btApply);
        apply.setTypeface(_fontSFCompactDisplayBold);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView lstVehicle = (RecyclerView) findViewById(R.id.selectvehicle_lstVehicle);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        lstVehicle.addItemDecoration(decoration);
        lstVehicle.setLayoutManager(manager);
        // A row tap is resolved against whichever list the adapter is showing, so the same
        // position means different vehicles with and without a search.
        lstVehicle.addOnItemTouchListener(new VehicleSelected(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                GetUserVehicleResponseModel data;

                if (_searchList != null) {
                    // Out-of-range positions are ignored, including RecyclerView.NO_POSITION (-1),
                    // which getChildAdapterPosition returns when the view has no bound item.
                    if (position < 0 || position >= _searchList.size()) return;
                    data = _searchList.get(position);
                } else {
                    if (position < 0 || position >= _controller.ListOfVehicles.size()) return;
                    data = _controller.ListOfVehicles.get(position);
                }

                // Flips the tapped object's flag first; vehicleSelected then copies that state to
                // the same plate in both lists and the map.
                data.setSelected(!data.isSelected());

                vehicleSelected(data);
            }
        }));

        _txtVehicle = (EditText) findViewById(R.id.selectvehicle_txtSearch);
        _txtVehicle.setTypeface(_fontSFCompactDisplayBold);
        _txtVehicle.addTextChangedListener(new SearchVehicleTextWatcher());
        _txtVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _txtVehicle.setCursorVisible(true);
            }
        });

        _txtCount = findViewById(R.id.selectvehicle_txtCount);
        _txtCount.setTypeface(_fontSFCompactDisplayMedium);

        // The adapter starts on the controller's list, the same objects the selection methods
        // change.
        _vehicleAdapter = new FilterByVehicleAdapter(this, _controller.ListOfVehicles);
        lstVehicle.setAdapter(_vehicleAdapter);
        _vehicleAdapter.notifyDataSetChanged();

        ArrayList<GetUserVehicleResponseModel> selectedVehicles = _filterData.getFilterVehicleModel();
        if (selectedVehicles == null) {
            selectedVehicles = new ArrayList<>();
        }

        // An absent or empty filter list means every vehicle: reset(true) selects all and fills
        // the map, and the whole list is passed on for prepopulating the rows.
        if (selectedVehicles.size() == 0) {
            reset(true);
            selectedVehicles.addAll(_controller.ListOfVehicles);
        } else {
            // Otherwise the map is rebuilt from the filter's vehicles, keyed by plate, so a later
            // tap on that plate replaces or removes the entry.
            for (GetUserVehicleResponseModel x : selectedVehicles) {
                _selectedVehicles.put(x.getPlate(), x);
            }
        }

        _vehicleAdapter.prepareModelToPrepopulateUi(selectedVehicles);
        _vehicleAdapter.notifyDataSetChanged();
        updateCount();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * An empty map shows the "all" wording rather than zero, because an empty filter list is read
     * back as all vehicles. With one entry the singular string follows "1"; with three, "3" is
     * followed by the plural string.
     */
    private void updateCount() {
        if (_selectedVehicles.size() == 0) {
            _txtCount.setText(String.format("%s %s", getString(R.string.filter_by_all_type_female), getString(R.string.selectvehicle_select_count)));
        } else {
            _txtCount.setText(String.format("%d %s", _selectedVehicles.size(), _selectedVehicles.size() == 1 ? getString(R.string.selectvehicle_select_count_one) : getString(R.string.selectvehicle_select_count)));
        }
    }

    /**
     * The tapped object may come from the search list, so the same plate is found in both the
     * search list and the controller list and given the same flag. That way the row keeps its
     * state after the search is cleared. Each loop stops at the first matching plate.
     */
    private void vehicleSelected(GetUserVehicleResponseModel data) {

        if (_searchList != null) {
            for (GetUserVehicleResponseModel x : _searchList) {
                if (x.getPlate().equals(data.getPlate())) {
                    x.setSelected(data.isSelected());
                    break;
                }
            }
        }

        for (GetUserVehicleResponseModel x : _controller.ListOfVehicles) {
            if (x.getPlate().equals(data.getPlate())) {
                x.setSelected(data.isSelected());
                break;
            }
        }

        if (data.isSelected()) {
            _selectedVehicles.put(data.getPlate(), data);
        } else {
            _selectedVehicles.remove(data.getPlate());
        }

        _vehicleAdapter.notifyDataSetChanged();
        updateCount();
    }

    /**
     * Map values come out in hash order, not list order. When every vehicle is selected, the list
     * is emptied so the filter stores "all" as empty, which initUI reads back as select-all. For
     * example, 5 of 5 selected gives an empty list, while 4 of 5 gives four entries.
     */
    private void apply() {

        ArrayList<GetUserVehicleResponseModel> selected = new ArrayList<>(_selectedVehicles.values());

        if (selected.size() == _controller.ListOfVehicles.size()) {
            selected.clear();
        }

        _filterData.setFilterVehicleModel(selected);

        Intent data = new Intent();
        data.putExtra("FILTER", _filterData);
        setResult(RESULT_OK, data);
        finish();
        // Called after finish to set the exit animation for this screen.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * With flag true, every vehicle is marked and put in the map; with false, all are cleared. The
     * map is cleared first so no stale plates survive. It is filled from the controller list, so
     * vehicles hidden by the search count too.
     */
    private void reset(boolean flag) {

        _selectedVehicles.clear();

        if (_searchList != null) {
            for (GetUserVehicleResponseModel x : _searchList) {
                x.setSelected(flag);
            }
        }

        for (GetUserVehicleResponseModel x : _controller.ListOfVehicles) {
            x.setSelected(flag);
            if (flag) {
                _selectedVehicles.put(x.getPlate(), x);
            }
        }

        _vehicleAdapter.notifyDataSetChanged();
        updateCount();
    }

    private class SearchVehicleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            _txtVehicle.setCursorVisible(true);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while there is search text.
            if (s.length() == 0) {
                _imgClear.setVisibility(View.GONE);
            } else {
                _imgClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {

                // Empty text ends the search: the list goes back to null so taps index the full
                // list again.
                if (s.length() == 0) {
                    _searchList = null;
                    _vehicleAdapter.setVehicleList(_controller.ListOfVehicles);
                    _vehicleAdapter.notifyDataSetChanged();
                    return;
                }

                // Built fresh on each change from the full list, not the previous matches, so
                // deleting characters widens the results.
                _searchList = new ArrayList<>();

                // Matching is a case-insensitive substring test on name or plate: typing "abc"
                // matches plate "ABC-1234".
                String temp = s.toString().toUpperCase();

                for (GetUserVehicleResponseModel x : _controller.ListOfVehicles) {
                    if (x.getVehicleName().toUpperCase().contains(temp) || x.getPlate().toUpperCase().contains(temp)) {
                        _searchList.add(x);
                    }
                }

                _vehicleAdapter.setVehicleList(_searchList);
                _vehicleAdapter.notifyDataSetChanged();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Turns single taps on list rows into OnItemClickListener calls with the adapter position.
     */
    private class VehicleSelected implements RecyclerView.OnItemTouchListener {

        private GestureDetector _gestureDetector;
        private OnItemClickListener _listener;

        public VehicleSelected(AbstractActivity context, final OnItemClickListener listener) {

            _listener = listener;

            // With onSingleTapUp returning true, the detector's onTouchEvent returns true on the
            // up event of a tap. Scrolls and long presses therefore don't fire a click.
            _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View childView = rv.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && _listener != null && _gestureDetector.onTouchEvent(e)) {
                _listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }

            // Returning false leaves the touch stream with the RecyclerView, so scrolling still
            // works while taps are observed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
