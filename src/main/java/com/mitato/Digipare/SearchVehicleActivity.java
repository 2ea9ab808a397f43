/*
 * Shows the user's vehicles from the application-wide ApplicationController.ListOfVehicles,
 * narrows them as the search text changes, and returns the one tapped. filter builds a fresh list
 * and hands it to the adapter. The adapter reports a tap through the SelectedVehicleName delegate,
 * which copies the vehicle into _vehicleSelected and finishes with RESULT_OK. Vehicles added
 * through AddVehicleActivity are inserted at the front of the shared list, and the current filter
 * is reapplied. Back or the header button finishes without setting a result.
 */
package com.mitato.Digipare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.SearchVehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class SearchVehicleActivity extends AbstractActivity {
    /**
     * The application instance that owns the shared vehicle list, which filter reads and
     * onActivityResult writes.
     */
    private ApplicationController _controller;

    private SearchVehicleAdapter _vehicleAdapter;

    /**
     * The last filtered list passed to the adapter; each filter call replaces it rather than
     * changing it.
     */
    private ArrayList<GetUserVehicleResponseModel> _filter;

    private GetUserVehicleResponseModel _vehicleSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_vehicle);

        _controller = (ApplicationController) getApplication();

        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();

        TextView txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
        txtHeaderTitle.setText(getString(R.string.search_vehicle_title));

        EditText txtSearch = (EditText) findViewById(R.id.search_vehicle_txtID);
        txtSearch.setTypeface(_fontSFCompactDisplayMedium);
        txtSearch.addTextChangedListener(new SearchVehicleTextWatcher());

        ImageButton lateralButton = (ImageButton) findViewById(R.id.ibtn_back);
        lateralButton.setVisibility(View.GONE);

        // Back button de tab menu
        ImageButton backButton = (ImageButton) findViewById(R.id.header_btBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });

        Button btnAdd = (Button) findViewById(R.id.search_vehicle_btAdd);
        btnAdd.setTypeface(_fontSFCompactDisplayBold);
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchVehicleActivity.this, AddVehicleActivity.class);
                // Request code 1 is the only request this screen starts, so onActivityResult does
                // not check the code.
                startActivityForResult(intent, 1);
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        _vehicleAdapter = new SearchVehicleAdapter(this, new SelectedVehicleName());

        RecyclerView lstVehicles = (RecyclerView) findViewById(R.id.search_vehicle_lst);
        lstVehicles.setLayoutManager(mLayoutManager);
        lstVehicles.setAdapter(_vehicleAdapter);
        // Empty text shows every vehicle.
        filter("");

        // Receives the copied fields of a tapped vehicle; it is created here because the delegate
        // writes into it.
        _vehicleSelected = new GetUserVehicleResponseModel();
        _vehicleSelected.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK) {
            return;
        }

        if (data == null || data.getExtras() == null) {
            return;
        }

        // Missing extras fall back to an empty plate and name, type 0 and preference "N". Any
        // exception, such as vehicleType not being an Integer, drops the vehicle silently.
        try {
            String vehicleId = "";
            String vehicleName = "";
            int vehicleType = 0;
            String vehiclePreferred = "N";


            Object response = data.getExtras().get("vehicleNumber");
            vehicleId = response == null ? "" : response.toString();

            response = data.getExtras().get("vehicleName");
            vehicleName = response == null ? "" : response.toString();

            if (data.getExtras().get("vehicleType") != null) {
                vehicleType = (int) data.getExtras().get("vehicleType");
            }

            response = data.getExtras().get("vehiclePreferred");
            vehiclePreferred = response == null ? "N" : response.toString();

            GetUserVehicleResponseModel vehicle = new GetUserVehicleResponseModel();
            vehicle.setPlate(vehicleId);
            vehicle.setVehicleName(vehicleName);
            vehicle.setVehicleType(vehicleType);
            vehicle.setViewType(0);
            vehicle.setPreferred(vehiclePreferred);

            // Index 0 puts the new vehicle first; because the list belongs to the application, the
            // addition outlives this screen.
            _controller.ListOfVehicles.add(0, vehicle);
            // Reapplies the text now in the search field, so the new vehicle shows only if it
            // matches.
            filter(((EditText) findViewById(R.id.search_vehicle_txtID)).getText().toString());
        } catch (Throwable ignored) {
        }
    }

    private void close() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, so the keyboard is hidden only through a
        // focused view's window token.
        if(imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // No setResult call is made here, so the caller receives RESULT_CANCELED.
        finish();
    }

    private class SelectedVehicleName implements SearchVehicleAdapter.ShowSelectedVehicleNameDelegate {

        @Override
        public void setVehicleName(GetUserVehicleResponseModel vehicle) {
            // Copies the vehicle field by field into _vehicleSelected, the object sent back under
            // "selected_vehicle_for_parking".
            _vehicleSelected.setSelected(vehicle.isSelected());
            _vehicleSelected.setMessage(vehicle.getMessage());
            _vehicleSelected.setIsActive(vehicle.getIsActive());
            _vehicleSelected.setCarMotorcycle(vehicle.getCarMotorcycle());
            _vehicleSelected.setVehicleType(vehicle.getVehicleType());
            _vehicleSelected.setAutoDebit(vehicle.isAutoDebit());
            _vehicleSelected.setUserProfileId(vehicle.getUserProfileId());
            _vehicleSelected.setVehicleName(vehicle.getVehicleName());
            _vehicleSelected.setImage(vehicle.getImage());
            _vehicleSelected.setPhone(vehicle.getPhone());
            _vehicleSelected.setPlate(vehicle.getPlate());
            _vehicleSelected.setPhoneNumber(vehicle.getPhoneNumber());
            _vehicleSelected.setUserId(vehicle.getUserId());
            _vehicleSelected.setVehicleId(vehicle.getVehicleId());
            _vehicleSelected.setViewType(vehicle.getViewType());

            Intent data = new Intent();
            data.putExtra("selected_vehicle_for_parking", _vehicleSelected);
            setResult(RESULT_OK, data);

            finish();
        }
    }

    private void filter(String text) {

        _filter = new ArrayList<>();
        // A null or empty vehicle list gives the adapter an empty dataset.
        if(_controller.ListOfVehicles != null && _controller.ListOfVehicles.size() > 0) {
            for(GetUserVehicleResponseModel item : _controller.ListOfVehicles) {
                if(text.length() != 0) {
                    // Case-insensitive substring match on name or plate: text "abc" matches plate
                    // "XABC123" or name "Abcar". A null name is skipped and only the plate is
                    // tested.
                    if(((item.getVehicleName() != null && item.getVehicleName().toUpperCase().contains(text.toUpperCase())) || item.getPlate().toUpperCase().contains(text.toUpperCase()))) {
                        _filter.add(item);
                    }
                }
                else {
                    _filter.add(item);
                }
            }
        }

        _vehicleAdapter.updateDataset(_filter);
        _vehicleAdapter.notifyDataSetChanged();
    }

    private class SearchVehicleTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit and filters the whole list against the full current text.
            filter(s.toString());
        }
    }
}
