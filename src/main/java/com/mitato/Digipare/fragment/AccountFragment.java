/*
 * Shows the signed-in user's account screen inside LandingActivity: personal details, notification
 * toggles, counts of saved cards and active parkings, preferred city, and a horizontal list of
 * vehicles. initUI binds the views and click listeners once, when the view is created. onResume
 * sets visibility by profile, fetches account info again if setUpdateAccount was called, and then
 * calls updateInfo. updateInfo reads counts from lists held on the ApplicationController and
 * fetches the profile's vehicles, which rebuilds the adapter. Saving a preferred city takes two
 * chained requests: fetch the account, then send its fields back with the new ura value.
 */
package com.mitato.Digipare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.AddCityActivity;
import com.mitato.Digipare.AddVehicleActivity;
import com.mitato.Digipare.ChangePasswordActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.SaldoConfirmPayActivity;
import com.mitato.Digipare.SelectProfileActivity;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.VehicleDetailsAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.AccountInfoRequestModel;
import com.mitato.Digipare.model.AccountInfoResponseModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.GetUserVehiclesResponseModel;
import com.mitato.Digipare.model.UpdateAccountInfoResponseModel;
import com.mitato.Digipare.model.UpdateAccountRequestModel;
import com.mitato.Digipare.model.UpdateNotificationStatusReqModel;
import com.mitato.Digipare.model.UserProfileModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;

/**
 * Must be hosted by LandingActivity, because initUI casts getActivity() to that type and uses its
 * progress dialog, messages and data manager.
 */
public class AccountFragment extends AbstractFragment {

    //region Variables
    private RelativeLayout _laySwitchProfile;
    private RecyclerView _lstVehicle;
    private TextView lblAccountCpf;
    private TextView txtAccountCpf;
    private TextView txtAccountEmail;
    private TextView txtAccountMobileNumber;
    private TextView txtAccountBirthDate;
    private TextView txtAccountTotalParkings;
    private TextView txtAccountSavedCards;
    private TextView txtAccountPreferredCity;
    private TextView txtAccountUserName;
    private ToggleButton tbtnEmail;
    private ToggleButton tbtnNews;
    private ToggleButton tbtnPurchase;
    private ToggleButton tbtnActivation;
    private TextView txtChangePassword;
    private TextView txtTapOnVehicle;
    private RelativeLayout layExtraNotification;
    private TextView txtSavedCardsLabel;
    private TextView txtPreferredCityLabel;
    private TextView txtNoVehicleAvailable;
    private TextView txtBookingType;
    private ImageView imgUser;

    /**
     * Set in initUI; any other host activity makes the cast throw ClassCastException.
     */
    private LandingActivity _activity;
    /**
     * Set lazily in the first onResume; updateInfo and SaveCardsListener dereference it, so
     * updateInfo must not run before then.
     */
    private ApplicationController _controller;
    /**
     * One-shot flag: set by setUpdateAccount and cleared by onResume just before it fetches
     * account info.
     */
    private boolean _updateAccount = false;

    /**
     * Backing list handed to the vehicle adapter; each successful vehicle fetch clears and refills
     * it, and it can end with an added item of view type 1.
     */
    private ArrayList<GetUserVehicleResponseModel> _dsVehicle;
    /**
     * Starts as an empty list owned by the fragment; getAccountInfo may replace it with the
     * response's own list, which SwitchProfileClickListener later passes to SelectProfileActivity.
     */
    private ArrayList<UserProfileModel> userProfileModels;
    private VehicleDetailsAdapter _vehicleAdapter;

    /**
     * Null until an account fetch succeeds; then it names the profile image file, so "123" loads
     * "123.png".
     */
    private String _cpf = null;

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        // Runs before the view is returned, so every view field is bound before onResume uses it.
        initUI(rootView);
        return rootView;
    }

    @Override
    public void initUI(View self) {
        super.initUI(self);

        this._activity = (LandingActivity) getActivity();
        this._lstVehicle = (RecyclerView) self.findViewById(R.id.rv_account_my_vehicles);

        _laySwitchProfile = (RelativeLayout) self.findViewById(R.id.rt_switch_profile);
        _laySwitchProfile.setOnClickListener(new SwitchProfileClickListener());

        txtChangePassword = (TextView) self.findViewById(R.id.txt_account_change_password);
        txtChangePassword = (TextView) self.findViewById(R.id.txt_account_change_password);
        txtChangePassword.setOnClickListener(new ChangePasswordListener());

        lblAccountCpf = (TextView) self.findViewById(R.id.txt_account_cpf_label);
        txtAccountCpf = (TextView) self.findViewById(R.id.txt_account_cpf_value);
        txtAccountEmail = (TextView) self.findViewById(R.id.txt_account_email_value);
        txtAccountMobileNumber = (TextView) self.findViewById(R.id.txt_account_mobile_number_value);
        txtAccountBirthDate = (TextView) self.findViewById(R.id.txt_account_birth_date_value);
        txtAccountTotalParkings = (TextView) self.findViewById(R.id.txt_account_total_parking_value);
        txtAccountSavedCards = (TextView) self.findViewById(R.id.txt_account_saved_cards_value);

        txtAccountSavedCards.setOnClickListener(new SaveCardsListener());

        txtAccountPreferredCity = (TextView) self.findViewById(R.id.txt_account_preferred_city_value);

        txtAccountPreferredCity.setOnClickListener(new PreferredCityListener());

        txtAccountUserName = (TextView) self.findViewById(R.id.txt_account_profile_name);
        tbtnEmail = (ToggleButton) self.findViewById(R.id.btn_account_email_notification);
        tbtnEmail.setOnClickListener(new ChangeNotiStatusListener());
        tbtnNews = (ToggleButton) self.findViewById(R.id.btn_account_news_notification);
        tbtnNews.setOnClickListener(new ChangeNotiStatusListener());

        layExtraNotification = (RelativeLayout)self.findViewById(R.id.account_layExtraNotification);

        String selectedCity = ApplicationController.getSelectedCity();
        // The extra notification row is shown only when the selected city code equals "000",
        // ignoring case; a null city code hides it.
        if(selectedCity != null && selectedCity.equalsIgnoreCase("000")){
            layExtraNotification.setVisibility(View.VISIBLE);
        }else{
            layExtraNotification.setVisibility(View.GONE);
        }

        tbtnActivation = (ToggleButton) self.findViewById(R.id.btn_account_activation);
        tbtnActivation.setOnClickListener(new ChangeNotiStatusListener());
        tbtnPurchase = (ToggleButton) self.findViewById(R.id.btn_account_purchase);
        tbtnPurchase.setOnClickListener(new ChangeNotiStatusListener());

        txtSavedCardsLabel = (TextView) self.findViewById(R.id.txt_account_saved_cards_label);
        txtPreferredCityLabel = (TextView) self.findViewById(R.id.txt_account_preferred_city_label);

        txtNoVehicleAvailable = (TextView) self.findViewById((R.id.txt_account_no_vehicle_alert_corp));
        txtTapOnVehicle = (TextView) self.findViewById(R.id.txt_account_tap_on_vehicle);
        txtBookingType = (TextView) self.findViewById(R.id.txt_account_activate_profile);
        imgUser = (ImageView) self.findViewById(R.id.img_account_profile);

        _dsVehicle = new ArrayList<>();
        userProfileModels = new ArrayList<>();

        // Horizontal and not reversed, so vehicles scroll left to right in list order.
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(this._activity, RecyclerView.HORIZONTAL, false);
        _lstVehicle.setLayoutManager(HorizontalLayout);

        // Set New Header.
        View header = getActivity().findViewById(R.id.landing_header);
        // The header belongs to the activity, not this layout; the fragment forces it visible and
        // hides its filter and share buttons while the screen is shown.
        if (header.getVisibility() == View.GONE)
            header.setVisibility(View.VISIBLE);

        ImageButton ibtnFilter = (ImageButton) header.findViewById(R.id.ibtn_filter);
        ibtnFilter.setVisibility(View.GONE);
        ImageButton ibtnSearch = (ImageButton) header.findViewById(R.id.ibtn_share);
        ibtnSearch.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this._controller == null)
            this._controller = (ApplicationController) this._activity.getApplication();

        // When the screen is shown again, the profile picture is reloaded from the CPF remembered
        // by an earlier account fetch.
        if (this._cpf != null && this._cpf.length() > 0) {
            imgUser.setImageBitmap(Util.loadImageProfile(this._activity, String.format("%s.png", this._cpf)));
        }

        // A non-empty profile id other than "0" is treated as a non-personal profile, as
        // getAccountInfo shows; cards, preferred city, password change and the vehicle hint are
        // then hidden, and otherwise shown.
        if (ApplicationController.getProfileID().length() > 0 && !ApplicationController.getProfileID().equalsIgnoreCase("0")) {
            txtSavedCardsLabel.setVisibility(View.GONE);
            txtAccountSavedCards.setVisibility(View.GONE);

            txtPreferredCityLabel.setVisibility(View.GONE);
            txtAccountPreferredCity.setVisibility(View.GONE);

            txtChangePassword.setVisibility(View.GONE);

            txtTapOnVehicle.setVisibility(View.GONE);
        }else {
            txtSavedCardsLabel.setVisibility(View.VISIBLE);
            txtAccountSavedCards.setVisibility(View.VISIBLE);

            txtPreferredCityLabel.setVisibility(View.VISIBLE);
            txtAccountPreferredCity.setVisibility(View.VISIBLE);

            txtChangePassword.setVisibility(View.VISIBLE);

            txtTapOnVehicle.setVisibility(View.VISIBLE);
        }

        // The flag is cleared before the fetch, so each setUpdateAccount call causes at most one
        // request.
        if (_updateAccount) {
            _updateAccount = false;
            this.getAccountInfo();
        }

        // Runs on every resume; when a fetch was started above, its success calls updateInfo a
        // second time with the new data.
        updateInfo();
    }

    /**
     * Lets other code ask for the account details to be fetched again the next time this fragment
     * resumes.
     */
    public void setUpdateAccount() {
        _updateAccount = true;
    }

    //region Helper Method
    public void updateInfo() {

        int size;
        // Update Card.
        if (this._controller.ListOfCreditCards != null)
            size = this._controller.ListOfCreditCards.size();
        else
            size = 0;
        // Card label: only counts above 1 use the plural string, so 0 and 1 both take the singular
        // account_card.
        if (size > 1)
            txtAccountSavedCards.setText(String.format("%d %s", size, getString(R.string.account_cards)));
        else
            txtAccountSavedCards.setText(String.format("%d %s", size, getString(R.string.account_card)));

        // Get Preferred City.
        GetCityResponseModel selectedCity = ApplicationController.getPreferredCity();
        // With no preferred city the text keeps whatever it showed before.
        if (selectedCity != null)
            txtAccountPreferredCity.setText(selectedCity.getCityName());

        if (this._controller.ListOfActiveParkings != null)
            size = this._controller.ListOfActiveParkings.size();
        else
            size = 0;
        // Parking label differs from cards: 0 and counts above 1 take the plural, so only exactly
        // 1 uses account_parking.
        if (size == 0 || size > 1)
            txtAccountTotalParkings.setText(String.format("%d %s", size, getString(R.string.account_parkings)));
        else
            txtAccountTotalParkings.setText(String.format("%d %s", size, getString(R.string.account_parking)));

        // Get Vehicle Info.
        if (ApplicationController.getProfileID().equalsIgnoreCase("0"))
            txtNoVehicleAvailable.setVisibility(View.GONE);
        else {
            // This check reads the vehicle list as it stands before the request below refreshes
            // it; profile "0" never shows the no-vehicle notice.
            if (this._controller.ListOfVehicles != null && this._controller.ListOfVehicles.size() > 0)
                txtNoVehicleAvailable.setVisibility(View.GONE);
            else
                txtNoVehicleAvailable.setVisibility(View.VISIBLE);
        }
        this._activity.showProgressDialog();
        // Vehicles are fetched for the current profile id each time updateInfo runs.
        this._activity.getDataManager().getProfileVehicleDetail(ApplicationController.getProfileID(), new ResultListenerNG<GetUserVehiclesResponseModel>() {
            @Override
            public void onSuccess(GetUserVehiclesResponseModel response) {
                _activity.dismissProgressDialog();
                // A null response or a null vehicle list leaves the list, the adapter and the
                // shared controller data unchanged.
                if (response != null && response.getUserVehicleResponseModels() != null) {
                    // Stored on the shared controller, so the next updateInfo and other screens
                    // read this list.
                    _controller.ListOfVehicles = response.getUserVehicleResponseModels();

                    _dsVehicle.clear();
                    if (_controller.ListOfVehicles != null) {
                        _dsVehicle.addAll(_controller.ListOfVehicles);
                    }

                    // For the personal profile (empty id or "0") one blank item of view type 1
                    // goes at the end, so 2 vehicles give the adapter 3 items.
                    if (ApplicationController.getProfileID().length() == 0 || ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                        GetUserVehicleResponseModel vehicleInfo = new GetUserVehicleResponseModel();
                        vehicleInfo.setPlate("");
                        vehicleInfo.setVehicleName("");
                        vehicleInfo.setViewType(1);
                        _dsVehicle.add(vehicleInfo);
                    }

                    // A new adapter is built on each success; _vehicleAdapter stays null until the
                    // first one, and updateVehicles relies on it being set.
                    _vehicleAdapter = new VehicleDetailsAdapter(_activity, _dsVehicle, new AddVehicleListener());
                    _lstVehicle.setAdapter(_vehicleAdapter);
                    _vehicleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ErrorModel error) {
                // Errors only close the dialog, so the previous vehicle list stays on screen
                // without a message.
                _activity.dismissProgressDialog();
            }
        });
    }

    public void getAccountInfo() {

        // Offline, only a message is shown: no dialog opens and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this._activity)) {
            this._activity.MsgInfo(getString(R.string.no_internet));
            return;
        }

        String userID = ApplicationController.getUserID();

        AccountInfoRequestModel account = new AccountInfoRequestModel();
        account.setUserId(userID);
        account.setUserProfileId(ApplicationController.getProfileID());
        this._activity.showProgressDialog();
        this._activity.getDataManager().getAccountInfo(account, new ResultListenerNG<AccountInfoResponseModel>() {
            @Override
            public void onSuccess(AccountInfoResponseModel model) {
                // The reply can arrive after the fragment is detached, when getString would throw.
                // The dialog belongs to the activity, so it is dismissed before returning.
                _activity.dismissProgressDialog();
                if (!isAdded()) return;

                // Any Throwable while filling the views is swallowed, so the views filled so far
                // stay and the final updateInfo is skipped.
                try {

                    // Emptied first, so profiles from an earlier response do not linger when this
                    // one has none.
                    userProfileModels.clear();

                    // The identity label text is chosen by country code BR, CR or GT; any other
                    // country keeps the label from the layout.
                    if (ApplicationController.getCountry().equalsIgnoreCase("BR"))
                        lblAccountCpf.setText(getString(R.string.account_cnpjcpf));
                    else if (ApplicationController.getCountry().equalsIgnoreCase("CR"))
                        lblAccountCpf.setText(getString(R.string.account_cedula));
                    else if (ApplicationController.getCountry().equalsIgnoreCase("GT"))
                        lblAccountCpf.setText(getString(R.string.account_dpi));

                    txtAccountCpf.setText(model.getCpf());
                    _cpf = model.getCpf();
                    if (_cpf != null && _cpf.length() > 0) {
                        imgUser.setImageBitmap(Util.loadImageProfile(_activity, String.format("%s.png", _cpf)));
                    }

                    txtAccountEmail.setText(model.getEmail());
                    txtAccountMobileNumber.setText(model.getPhoneNumber());
                    // A null birth date shows as empty; otherwise the raw value is parsed with
                    // Util.ToDateTime and then formatted for display.
                    txtAccountBirthDate.setText(model.getDob() == null ? "" : Util.FormatarData(Util.ToDateTime(model.getDob())));

                    tbtnEmail.setChecked(model.isDigiPareEmailNotificationBoolVal());
                    tbtnNews.setChecked(model.isDigipareNewsNotificationBoolVal());

                    // A single profile whose userId is "0" hides the switcher and active-profile
                    // text; one or more other profiles show them and keep the list; a null or
                    // empty list leaves their visibility unchanged.
                    if(model.getUserProfileModels()!=null && model.getUserProfileModels().size()==1 && "0".equals(model.getUserProfileModels().get(0).getUserId())){
                        _laySwitchProfile.setVisibility(View.GONE);
                        txtBookingType.setVisibility(View.GONE);
                    } else if (model.getUserProfileModels() != null && model.getUserProfileModels().size() >= 1) {
                        _laySwitchProfile.setVisibility(View.VISIBLE);
                        txtBookingType.setVisibility(View.VISIBLE);

                        userProfileModels = model.getUserProfileModels();
                    }

                    // Personal profile: the account's own name is shown with the personal-profile
                    // label.
                    if(ApplicationController.getProfileID().length() == 0 || ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                        txtAccountUserName.setText(model.getName());
                        txtBookingType.setText(_activity.getString(R.string.account_personal_profile_active));
                    } else {

                        if (userProfileModels != null && userProfileModels.size() != 0) {
                            // The loop runs only when userProfileModels was replaced by the
                            // response list, so index i points to the same entry in both; the
                            // match is case-sensitive, and if several entries match, the last one
                            // wins.
                            for (int i = 0; i < userProfileModels.size(); i++) {

                                    if (ApplicationController.getProfileID().equals(userProfileModels.get(i).getUserId())) {
                                        txtBookingType.setText(String.format("%s %s", model.getUserProfileModels().get(i).getUserName(), _activity.getString(R.string.corp_profile_active)));
                                        txtAccountUserName.setText(model.getUserProfileModels().get(i).getUserProfileName());
                                    }
                            }
                        }
                    }

                    // Once details are shown, counts and vehicles are refreshed as well.
                    updateInfo();
                } catch (Throwable throwable) {
                }
            }

            @Override
            public void onError(ErrorModel error) {
                _activity.dismissProgressDialog();
                _activity.MsgError(error.getErrorMsg());

            }
        });

    }

    /**
     * Sends the account fields from a freshly fetched model back unchanged, with only ura set to
     * the new value, through updateAccountInfoV2.
     */
    private void updatePreferredCity(AccountInfoResponseModel model, String ura) {
        this._activity.showProgressDialog();
        UpdateAccountRequestModel req = new UpdateAccountRequestModel();
        req.setUserId(ApplicationController.getUserID());
        req.setCpf(model.getCpf());
        req.setName(model.getName());
        req.setEmail(model.getEmail());
        req.setPhoneNumber(model.getPhoneNumber());
        req.setAddress(model.getAddress());
        req.setDob(model.getDob());
        req.setUra(ura);

        this._activity.getDataManager().updateAccountInfoV2(req, new ResultListenerNG<UpdateAccountInfoResponseModel>() {
            @Override
            public void onSuccess(UpdateAccountInfoResponseModel updateAccount) {
                _activity.dismissProgressDialog();
                // Success refreshes the screen through updateInfo, which opens the progress dialog
                // again for its own vehicle request.
                updateInfo();
            }

            @Override
            public void onError(ErrorModel error) {
                // Inside the anonymous listener, this is the listener, so the logged name is that
                // anonymous class's name, not AccountFragment.
                ApplicationController.logAPIError(this.getClass().getSimpleName(), "updateAccountInfo", error.getErrorMsg());
                _activity.dismissProgressDialog();
                _activity.MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Fetches the current account first so the update request can carry its existing fields; ura
     * is final so the anonymous listener can capture it.
     */
    public void savePreferredCity(final String ura) {
        this._activity.showProgressDialog();
        AccountInfoRequestModel account = new AccountInfoRequestModel();
        account.setUserId(ApplicationController.getUserID());
        account.setUserProfileId(ApplicationController.getProfileID());
        this._activity.getDataManager().getAccountInfo(account, new ResultListenerNG<AccountInfoResponseModel>() {
            @Override
            public void onSuccess(AccountInfoResponseModel model) {
                // Closed before updatePreferredCity opens the dialog again for the second request.
                _activity.dismissProgressDialog();
                updatePreferredCity(model, ura);
            }

            @Override
            public void onError(ErrorModel error) {
                _activity.dismissProgressDialog();
                _activity.MsgError(error.getErrorMsg());
            }
        });
    }

    private void changeEmailNotificationStatus(UpdateNotificationStatusReqModel req) {

        if (!NetworkUtils.isNetworkAvailable(_activity)) {
            _activity.MsgInfo(getString(R.string.no_internet));
            return;
        }

        _activity.showProgressDialog();

        // The success callback is typed with the request model class; its payload is not read.
        this._activity.getDataManager().updateNotificationStatus(req, new ResultListenerNG<UpdateNotificationStatusReqModel>() {


            @Override
            public void onSuccess(UpdateNotificationStatusReqModel model) {

                // The dialog belongs to the activity, so it is dismissed even when the fragment is
                // no longer attached.
                try {
                    _activity.dismissProgressDialog();
                } catch (Throwable throwable) {
                }

            }

            @Override
            public void onError(ErrorModel error) {
                // On failure the toggles keep their new checked state; only the error message is
                // shown.
                _activity.dismissProgressDialog();
                _activity.MsgError(error.getErrorMsg());

            }
        });
    }

    /**
     * The argument is ignored; any call just reruns the full updateInfo refresh.
     */
    public void setData(GetUserVehicleResponseModel response) {
        updateInfo();
    }

    public void updateVehicles() {
        // Only notifies the adapter already set; it does not copy the controller's vehicle list
        // into _dsVehicle.
        this._vehicleAdapter.notifyDataSetChanged();
    }

    //region Listener
    private class SwitchProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            // Selection flags are cleared before the list is handed over; with a null or empty
            // list the click does nothing.
            if(userProfileModels!=null && userProfileModels.size()!=0){

                for (UserProfileModel item : userProfileModels) {
                   item.setSelected(false);
                }

                SelectProfileActivity.Show(_activity, AppConstants.SWITCH_PROFILE, userProfileModels);
            }
        }
    }

    private class ChangePasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(_activity, ChangePasswordActivity.class));
        }
    }

    private class SaveCardsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // With no saved cards an error is shown and no screen opens.
            if (_controller.ListOfCreditCards == null || _controller.ListOfCreditCards.size() == 0) {
                _activity.MsgError(getString(R.string.account_no_cards));
            } else {

                AppPreference pref = AppPreference.getAppPreferences(_activity);
                // The flag is stored in app preferences before SaldoConfirmPayActivity starts, so
                // it is set by the time that screen opens.
                pref.putBoolean("isFromAccount", true);

                Intent intent = new Intent(_activity, SaldoConfirmPayActivity.class);
                _activity.startActivity(intent);
            }
        }
    }

    private class PreferredCityListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The request code tells the receiving screen it was opened to choose the preferred
            // city.
            AddCityActivity.Show(_activity, AppConstants.PREFERRED_CITY);
        }
    }

    private class ChangeNotiStatusListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A ToggleButton changes its checked state before onClick runs, so the request carries
            // the new states; only the email and news toggles are sent, whichever of the four
            // buttons was tapped.
            UpdateNotificationStatusReqModel req = new UpdateNotificationStatusReqModel();
            req.setUserId(ApplicationController.getUserID());
            req.setDigiPareEmailNotification(tbtnEmail.isChecked());
            req.setDigipareNewsNotification(tbtnNews.isChecked());
            req.setMessage("");

            changeEmailNotificationStatus(req);
        }
    }

    private class AddVehicleListener implements VehicleDetailsAdapter.AddVehicleDelegate {
        @Override
        public void onClickItem() {
            Intent i = new Intent(_activity, AddVehicleActivity.class);
            // Started through the activity, so the result with this request code arrives in the
            // activity's onActivityResult, not the fragment's.
            _activity.startActivityForResult(i, AppConstants.ADD_VEHICLE_FROM_ACCOUNT);
        }
    }
    //endregion
}
