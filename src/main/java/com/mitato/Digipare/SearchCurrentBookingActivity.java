/*
 * Lists the user's active parking bookings and filters them as the user types. Each time the
 * screen resumes, it requests the bookings for the stored user and profile. It keeps only bookings
 * whose end time is still ahead of the current time and binds them to a RecyclerView adapter. The
 * text watcher narrows that kept list by vehicle name or plate. The adapter can call back through
 * refreshCurrentParkings to run the same fetch again, for example after a booking changes.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.SearchCurrentBookingAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.dialog.AlertMessage;
import com.mitato.Digipare.model.ActiveParkingResponseModel;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.GetActiveParkingsRequestModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.Logger;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SearchCurrentBookingActivity extends AbstractActivity{

    private TextView txtHeader;
    private ImageButton ibtnBack,ibtnClose;
    /**
     * Keeps this activity as the context passed to alerts, the adapter and the input manager.
     */
    private AbstractActivity activity;
    private RecyclerView rvAllCurrentBookingDetails;
    /**
     * Holds the bookings kept after the end-time filter; the search always filters this list,
     * never the adapter's current view.
     */
    private ArrayList<ActiveParkingsModel> activeParkingsModels;
    private SearchCurrentBookingAdapter currentBookingAdapter;
    private EditText etVehicleName;
    private String textToSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_current_booking);
        activity = SearchCurrentBookingActivity.this;
        initUI();
        setListener();
    }

    @Override
    protected void onResume() {
        // Fetching in onResume rather than onCreate means the list is refreshed each time the
        // screen comes back into view.
        super.onResume();
        getActiveParkings();
    }

    /*initialize the ui component*/
    @Override
    public void initUI() {
        super.initUI();

        activeParkingsModels = new ArrayList<>();
        txtHeader = (TextView) findViewById(R.id.txt_header_title);
        txtHeader.setText(getString(R.string.current_booking_text));

        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        ibtnBack.setVisibility(View.GONE);
        ibtnClose = (ImageButton) findViewById(R.id.header_btBack);
        ibtnClose.setVisibility(View.VISIBLE);

        rvAllCurrentBookingDetails = (RecyclerView) findViewById(R.id.rv_all_booking_details);
        etVehicleName = (EditText) findViewById(R.id.et_vehicle_name_or_id);
    }

    /*set the listener*/
    private void setListener() {
        ibtnClose.setOnClickListener(new CloseListener());
        etVehicleName.addTextChangedListener(new SelectCityTextwatcher());
    }

    /*get the current bookings*/
    private void getActiveParkings() {
        // Without a network connection it shows an alert and leaves the current list untouched.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AlertMessage.showOneButtonAlert(activity, getString(R.string.alert_header), getString(R.string.no_internet), getString(R.string.alert_message_ok));
            return;
        }

        GetActiveParkingsRequestModel getActiveParkingsRequestModel = new GetActiveParkingsRequestModel();
        getActiveParkingsRequestModel.setUserProfileId(ApplicationController.getProfileID());
        getActiveParkingsRequestModel.setUserId(ApplicationController.getUserID());

        showProgressDialog();
        getDataManager().getActiveParkings(getActiveParkingsRequestModel, new ResultListenerNG<ActiveParkingResponseModel>() {
            @Override
            public void onSuccess(ActiveParkingResponseModel result) {
                dismissProgressDialog();
                Logger.verbose("<--- get current bookings list " + result);
                activeParkingsModels.clear();

                if(result.getActiveParkingsModels() != null){

                    // The current moment is formatted with the same "yyyy-MM-dd HH:mm:ss" pattern
                    // as the booking end times and parsed back, so both sides are compared in the
                    // same way. If that parse fails, the reference stays 0.
                    TimeZone timeZone = Calendar.getInstance().getTimeZone();
                    String serverDateTime = getTime(timeZone.toString());
                    long serverDateTimeInMillis = 0;
                    try {
                        serverDateTimeInMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serverDateTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A booking is kept only if its end time is after now. For example, an end of
                    // "… 18:00:00" at a current time of "… 17:30:00" is kept. An end time that
                    // fails to parse becomes 0 and is dropped, unless the reference also failed
                    // and is 0 too.
                    for(int i = 0; i<result.getActiveParkingsModels().size();i++){
                        long serverDateTimeInMillisEnd = 0;
                        try {
                            serverDateTimeInMillisEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((result.getActiveParkingsModels().get(i)).getBookingEndTime()).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(serverDateTimeInMillis < serverDateTimeInMillisEnd){
                            activeParkingsModels.add(result.getActiveParkingsModels().get(i));
                        }
                    }



                }
                // The adapter is created only once a non-empty list arrives. After that an empty
                // result just empties it, while an empty first result leaves the RecyclerView
                // without an adapter.
                if(activeParkingsModels != null && activeParkingsModels.size() !=0){
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    currentBookingAdapter = new SearchCurrentBookingAdapter(activity,activeParkingsModels,new refreshCurrentParkings());
                    rvAllCurrentBookingDetails.setLayoutManager(linearLayoutManager);
                    rvAllCurrentBookingDetails.setAdapter(currentBookingAdapter);
                } else if (currentBookingAdapter != null) {
                    currentBookingAdapter.setCityList(activeParkingsModels);
                    currentBookingAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(ErrorModel errorModel) {
                dismissProgressDialog();
                AlertMessage.showOneButtonAlert(activity, getString(R.string.alert_header), errorModel.getErrorMsg(), getString(R.string.alert_message_ok));
            }
        });
    }

    /**
     * Formats the present moment in the zone named by szTimeZone as "yyyy-MM-dd HH:mm:ss";
     * TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
     */
    public String getTime(String szTimeZone) {
        // Create Calendar Instance
        Calendar calendar = Calendar.getInstance();

        // Set Current Time Zone
        calendar.setTimeZone(TimeZone.getTimeZone(szTimeZone));

        // Get Date Object Instance
        Date calendarTime = calendar.getTime();

        // Format the date using SimpleDateFormat class
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String localTime = simpleDate.format(calendarTime);

        return localTime;
    }

    /*close click listener */
    private class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard before leaving so it does not stay open on the previous
            // screen.
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            // Check if no view has focus:
            if (imm.isActive() && activity.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

            onBackPressed();
        }
    }

    /*search string text watcher*/
    private class SelectCityTextwatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Searching has no effect until the first non-empty fetch has created the adapter.
            if (currentBookingAdapter != null) {

                ArrayList<ActiveParkingsModel> filteredList = new ArrayList<>();
                for (ActiveParkingsModel contactModel : activeParkingsModels) {
                    textToSearch = s.toString();
                    // Case-insensitive substring match on vehicle name, when present, or on
                    // license plate. For example, "abc" matches the plate "ABC1D23".
                    if ((contactModel.getVehicleName() != null && contactModel.getVehicleName().toLowerCase().contains(textToSearch.toLowerCase())) ||
                            contactModel.getVehicleLicensePlate().toLowerCase().contains(textToSearch.toLowerCase())) {
                        filteredList.add(contactModel);
                    }
                }
                currentBookingAdapter.setCityList(filteredList);
                currentBookingAdapter.notifyDataSetChanged();


                // Empty text puts back the full kept list; a substring test with "" would match
                // every entry anyway.
                if(s.length() == 0){
                    currentBookingAdapter.setCityList(activeParkingsModels);
                    currentBookingAdapter.notifyDataSetChanged();
                }


            }
        }
    }


    /*get the current bookings*/
    private class refreshCurrentParkings implements SearchCurrentBookingAdapter.GetCurrentParking {
        @Override
        public void getParkings() {
            getActiveParkings();
        }
    }
}
