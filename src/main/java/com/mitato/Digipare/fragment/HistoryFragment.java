/*
 * Lists the user's parking history in a RecyclerView and loads it one page at a time through the
 * LandingActivity's data manager. onCreateView seeds searchHistoryRequestModel with user, profile,
 * country, language and a page size of FETCH_ITEMS, and initUI attaches the adapter and a scroll
 * listener. Loading starts in setFilter, which onResume calls once while loadOnResume is true; it
 * resets paging, rebuilds the request filters and calls getHistoryData. Scrolling down to the last
 * item requests the next page. The scroll listener and the network callbacks share _isLoading,
 * _reachedEnd and _pagenumber, and _requestSerial lets responses to a superseded filter be
 * ignored.
 */
package com.mitato.Digipare.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.adapter.HistoryCardAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.dialog.AlertMessage;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetSearchHistroyDetails;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.HistoryFilterRequestModel;
import com.mitato.Digipare.model.SearchHistoryRequestModel;
import com.mitato.Digipare.model.SearchHistoryResponseModel;
import com.mitato.Digipare.model.SendEmailResponse;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;

public class HistoryFragment extends AbstractFragment {

    /**
     * Page size sent with each request. It is also the threshold for paging: if fewer than 30
     * items have been loaded, no further page is requested.
     */
    private static final int FETCH_ITEMS = 30;

    private TextView _lblNoHistory;

    private LandingActivity _landingActivity;

    private RecyclerView _rvDetails;
    private LinearLayoutManager _layoutManager;

    private ArrayList<SearchHistoryResponseModel> _dsHistory;
    private HistoryCardAdapter _adapter;

    /**
     * A single request object is kept for the fragment's lifetime. setFilter rewrites its filters
     * and getHistoryData stamps the page number before each call, so the email action always sends
     * the current filters.
     */
    private SearchHistoryRequestModel searchHistoryRequestModel = new SearchHistoryRequestModel();

    /**
     * Set when the scroll listener requests another page and cleared on every callback path, so
     * that further scroll events cannot start a second request for the same page.
     */
    private boolean _isLoading = false;
    /**
     * The page number starts at 1. It is incremented before a next-page request and rolled back
     * when that request fails, so the same page is retried on the next scroll.
     */
    private int _pagenumber = 1;
    /**
     * Set when a page after the first comes back empty; further next-page requests stop until
     * setFilter resets it.
     */
    private boolean _reachedEnd = false;
    /**
     * Incremented by setFilter. Each request captures the value current when it started, and its
     * callbacks drop the response if the value has changed since.
     */
    private int _requestSerial = 0;

    /**
     * Public, so code outside the fragment can set it back to true to force a reload on the next
     * onResume.
     */
    public boolean loadOnResume = true;

    public HistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        // The header belongs to the hosting activity, which must therefore contain landing_header.
        // Its share button is hidden here, but its listener still emails the current history
        // request.
        View headerView = getActivity().findViewById(R.id.landing_header);
        headerView.setVisibility(View.VISIBLE);

        ImageButton share = (ImageButton) headerView.findViewById(R.id.ibtn_share);
        share.setVisibility(View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(searchHistoryRequestModel != null){
                    sendEmail(searchHistoryRequestModel);
                }
            }
        });

        _dsHistory = new ArrayList<SearchHistoryResponseModel>();

        // Fetch first page
        _reachedEnd = false;
        _pagenumber = 1;

        searchHistoryRequestModel.setUserId(ApplicationController.getUserID());
        searchHistoryRequestModel.setUserProfileId(ApplicationController.getProfileID());
        searchHistoryRequestModel.setCountry(ApplicationController.getCountry());
        searchHistoryRequestModel.setLanguage(ApplicationController.getLanguage());
        searchHistoryRequestModel.setNumberOfRecord(FETCH_ITEMS);

        // Empty vehicle and city lists until setFilter fills them from the activity's filter.
        ArrayList<String> vehicleArrayList = new ArrayList<>();
        searchHistoryRequestModel.setStringVehicleArrayList(vehicleArrayList);

        ArrayList<String> cityArrayList = new ArrayList<>();
        searchHistoryRequestModel.setStringCityArrayList(cityArrayList);

        initUI(rootView);

        return rootView;
    }

    @Override
    public void initUI(View view) {
        super.initUI();

        _layoutManager = new LinearLayoutManager(getContext());
        // The cast requires the host activity to be a LandingActivity; any other host throws a
        // ClassCastException.
        _landingActivity = ((LandingActivity) getActivity());

        // Obtem os controles da view.
        _lblNoHistory = (TextView) view.findViewById(R.id.txt_history_no_records);

        // RecyclerView
        _rvDetails = (RecyclerView) view.findViewById(R.id.history_details);
        _rvDetails.setLayoutManager(_layoutManager);

        // Set the Adapter
        try {
            _adapter = new HistoryCardAdapter(_landingActivity, _dsHistory);
            _rvDetails.setAdapter(_adapter);

        } catch (Throwable ex) {
        }

        // Detect the scrolls to load more data
        _rvDetails.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Ignores scrolling while a page request is in flight and only reacts to downward
                // scrolls (dy > 0).
                if (_isLoading == true)
                    return;

                if (dy > 0) {

                    int totalItemCount = _dsHistory.size();
                    int visibleItemCount = _layoutManager.findLastVisibleItemPosition();

                    // With 30 items loaded (positions 0–29), a last visible position of 29 gives
                    // 29 + 1 == 30, so page 2 is requested. A first page with fewer than 30 rows
                    // never triggers paging.
                    if (_reachedEnd == false && totalItemCount >= FETCH_ITEMS && (totalItemCount == (visibleItemCount + 1))) {
                        // End has been reached, load the next page
                        _pagenumber++;
                        _isLoading = true;
                        getHistoryData();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loadOnResume) {
            // Loads through the activity's current filter once, then clears the flag so that
            // returning to this fragment does not reload the list.
            HistoryFilterRequestModel historyFilterRequestModel = _landingActivity.getFilterParams();
            setFilter(historyFilterRequestModel);
            loadOnResume = false;
        }
    }

    /**
     * Asks the server to email the history matching the given request. It checks connectivity
     * first and shows a progress dialog until the callback answers.
     */
    private void sendEmail(SearchHistoryRequestModel searchHistoryRequestModel) {
        if (!NetworkUtils.isNetworkAvailable(_landingActivity)) {
            _landingActivity.MsgInfo(getString(R.string.no_internet));
            return;
        }

        _landingActivity.showProgressDialog();
        _landingActivity.getDataManager().sendEmail(searchHistoryRequestModel, new ResultListenerNG<SendEmailResponse>() {
            @Override
            public void onSuccess(SendEmailResponse response) {

                // Skips the UI work if the fragment has been detached, since getString would throw
                // when no context is attached.
                if (!isAdded())
                    return;

                try {

                    _landingActivity.dismissProgressDialog();
                    // Only response code 1 counts as success; any other code shows the failure
                    // alert.
                    if(response.getCode() ==1 ) {
                        AlertMessage.showOneButtonAlert(_landingActivity, getString(R.string.alert_success), getString(R.string.email_send_successfully), getString(R.string.alert_message_ok));
                    }
                    else{
                        AlertMessage.showOneButtonAlert(_landingActivity, getString(R.string.alert_header),  getString(R.string.email_senbd_fail), getString(R.string.alert_message_ok));
                    }

                } catch (Throwable ex) {
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                _landingActivity.dismissProgressDialog();
                AlertMessage.showOneButtonAlert(_landingActivity, getString(R.string.alert_header), errorModel.getErrorMsg(), getString(R.string.alert_message_ok));
            }
        });
    }


    /**
     * Applies a new filter. It clears the list, resets paging, invalidates any pending response
     * through _requestSerial, maps the filter choices into the request and fetches page 1. A null
     * filter changes nothing.
     */
    public void setFilter(HistoryFilterRequestModel historyFilterRequestModel) {
        if (historyFilterRequestModel == null)
            return;
        try {

            // The list is cleared and the adapter notified before the request, so old results
            // disappear right away instead of staying on screen until the new page arrives.
            _dsHistory.clear();

            _reachedEnd = false;
            _pagenumber = 1;
            _requestSerial++;

            _adapter.notifyDataSetChanged();

            // Save filter parameters
            if (historyFilterRequestModel.getFilterByDaysModel() != null) {
                // The day filter is matched against the localized labels. A label that matches
                // none of them leaves the previous number of days in the request.
                if (historyFilterRequestModel.getFilterByDaysModel().getDays().equalsIgnoreCase(_landingActivity.getString(R.string.filter_by_fifteen_days))) {
                    searchHistoryRequestModel.setNumberOfDays(15);
                } else if (historyFilterRequestModel.getFilterByDaysModel().getDays().equalsIgnoreCase(_landingActivity.getString(R.string.filter_by_thirty_days))) {
                    searchHistoryRequestModel.setNumberOfDays(30);
                } else if (historyFilterRequestModel.getFilterByDaysModel().getDays().equalsIgnoreCase(_landingActivity.getString(R.string.filter_by_sixty_days))) {
                    searchHistoryRequestModel.setNumberOfDays(60);
                } else if (historyFilterRequestModel.getFilterByDaysModel().getDays().equalsIgnoreCase(_landingActivity.getString(R.string.filter_by_ninety_days))) {
                    searchHistoryRequestModel.setNumberOfDays(90);
                } else if (historyFilterRequestModel.getFilterByDaysModel().getDays().equalsIgnoreCase(_landingActivity.getString(R.string.filter_by_one_twenty_days))) {
                    searchHistoryRequestModel.setNumberOfDays(120);
                } else if (historyFilterRequestModel.getFilterByDaysModel().getDays().equalsIgnoreCase(_landingActivity.getString(R.string.filter_by_one_eighty_days))) {
                    searchHistoryRequestModel.setNumberOfDays(180);
                } else if (historyFilterRequestModel.getFilterByDaysModel().getDays().equalsIgnoreCase(_landingActivity.getString(R.string.filter_by_one_year))) {
                    searchHistoryRequestModel.setNumberOfDays(365);
                }
            }

            // Save filter by type
            searchHistoryRequestModel.setBookingType("");
            if (historyFilterRequestModel.getFilterByTypeModel() != null) {
                if (historyFilterRequestModel.getFilterByTypeModel().getFilterType().equalsIgnoreCase(getString(R.string.personal))) {
                    searchHistoryRequestModel.setBookingType("P");
                } else if (historyFilterRequestModel.getFilterByTypeModel().getFilterType().equalsIgnoreCase(getString(R.string.business))) {
                    searchHistoryRequestModel.setBookingType("B");
                }
            }

            // Save filter by vehicle
            ArrayList<String> vehicleArrayList = new ArrayList<>();

            if (historyFilterRequestModel.getFilterVehicleModel() != null) {
                for (GetUserVehicleResponseModel getUserVehicleResponseModel : historyFilterRequestModel.getFilterVehicleModel()) {
                    vehicleArrayList.add(getUserVehicleResponseModel.getPlate());
                }
            }

            searchHistoryRequestModel.setStringVehicleArrayList(vehicleArrayList);

            // Save filter by city
            ArrayList<String> cityArrayPlate = new ArrayList<>();

            if (historyFilterRequestModel.getGetCityResponseModel() != null) {
                for (GetCityResponseModel getCityResponseModel : historyFilterRequestModel.getGetCityResponseModel()) {
                    cityArrayPlate.add(getCityResponseModel.getCityId());
                }
            }

            searchHistoryRequestModel.setStringCityArrayList(cityArrayPlate);

            getHistoryData();

        } catch (Throwable ex) {
        }
    }

    /**
     * Requests the page held in _pagenumber with the current filters. Its callbacks merge the
     * results into _dsHistory and update the adapter.
     */
    private void getHistoryData() {

        searchHistoryRequestModel.setPageNumber(_pagenumber);
        // Captures the serial so the callbacks can tell whether setFilter has run since this
        // request started.
        final int requestSerial = _requestSerial;

        if (!NetworkUtils.isNetworkAvailable(_landingActivity)) {
            _landingActivity.MsgInfo(getString(R.string.no_internet));
            _isLoading = false;
            // Rolls back the page increment made by the scroll listener, so the next scroll asks
            // for the same page again.
            if (_pagenumber > 1)
                _pagenumber--;
            return;
        }

        _landingActivity.showProgressDialog();
        _landingActivity.getDataManager().getSearchHistoryDeatils(searchHistoryRequestModel, new ResultListenerNG<GetSearchHistroyDetails>() {
            @Override
            public void onSuccess(GetSearchHistroyDetails response) {

                // Drops the response if the fragment is detached or a newer filter has been
                // applied since the request started.
                if (!isAdded() || requestSerial != _requestSerial)
                    return;

                try {

                    _landingActivity.dismissProgressDialog();

                    if (response == null) {
                        _isLoading = false;
                        return;
                    }

                    // An empty first page shows the no-records label. An empty later page only
                    // marks the end, so the rows already loaded stay visible.
                    if (response.getSearchHistoryResponseModelArrayList() == null || response.getSearchHistoryResponseModelArrayList().size() == 0) {
                        if (_pagenumber == 1) {
                            // no results
                            _lblNoHistory.setVisibility(View.VISIBLE);
                            _rvDetails.setVisibility(View.GONE);
                        } else {
                            _reachedEnd = true;
                        }

                        _isLoading = false;

                        return;
                    }

                    // Page 1 replaces the list, so a result for page 1 never adds to rows left
                    // over from an earlier load.
                    if (_pagenumber == 1) {
                        _dsHistory.clear();
                    }

                    int intCurrentSize = _dsHistory.size();

                    _dsHistory.addAll(response.getSearchHistoryResponseModelArrayList());

                    try {

                        // Page 1 refreshes the whole list; later pages only announce the appended
                        // range. For example, 30 existing rows plus 30 new ones calls
                        // notifyItemRangeInserted(30, 30).
                        if (_pagenumber <= 1)
                            _adapter.notifyDataSetChanged();
                        else
                            _adapter.notifyItemRangeInserted(intCurrentSize, _dsHistory.size() - intCurrentSize);

                    } catch (Throwable ex) {
                    }

                    // hide the no-history label
                    _lblNoHistory.setVisibility(View.GONE);
                    _rvDetails.setVisibility(View.VISIBLE);

                    _isLoading = false;

                } catch (Throwable ex) {
                    _isLoading = false;
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // Errors from a superseded request are ignored, so they do not roll back the
                // paging state of the current filter.
                if (requestSerial != _requestSerial)
                    return;
                _isLoading = false;
                if (_pagenumber > 1)
                    _pagenumber--;
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(errorModel.getErrorMsg());
            }
        });
    }
    /**
     * Captures the RecyclerView as it is currently drawn, using its drawing cache, and returns
     * that bitmap.
     */
    public Bitmap saveToBitmap()
    {
        _rvDetails.buildDrawingCache();
        return _rvDetails.getDrawingCache();
    }

}
