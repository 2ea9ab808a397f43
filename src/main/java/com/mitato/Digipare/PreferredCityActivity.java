/*
 * Lets the user choose a preferred city during either the login ("L") or sign-up ("S") flow, which
 * is given by the "O" intent extra. Shortly after creation it loads the country's cities, drops
 * expired ones, stores the rest in the application controller and then shows the choose button.
 * The chosen city comes back through onActivityResult, which records it and sends a push tag.
 * Sign-up then starts SignupActivity with the city id; login fetches the account, saves it again
 * with the new city and finishes with result 1. The back key does nothing on this screen.
 */
package com.mitato.Digipare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.dao.DbHelper;
import com.mitato.Digipare.model.AccountInfoRequestModel;
import com.mitato.Digipare.model.AccountInfoResponseModel;
import com.mitato.Digipare.model.GetCitiesResponseModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.UpdateAccountInfoResponseModel;
import com.mitato.Digipare.model.UpdateAccountRequestModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.onesignal.OneSignal;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;
import java.util.Date;

public class PreferredCityActivity extends AbstractActivity {
    private ApplicationController _controller;
    /**
     * Flow marker from the "O" extra. It must be present, because equalsIgnoreCase is called on it
     * directly.
     */
    private String _origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferred_city);

        _controller = (ApplicationController) getApplication();

        _origin = getIntent().getStringExtra("O");

        TextView lblCity = (TextView) findViewById(R.id.preferred_city_lblCity);
        lblCity.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblInfo = (TextView) findViewById(R.id.preferred_city_lblInfo);
        lblInfo.setTypeface(_fontSFCompactDisplayMedium);

        // In the login flow the message, the page counters and the account area are hidden, and a
        // different info text is shown.
        if (_origin.equalsIgnoreCase("L")) {
            lblInfo.setText(getString(R.string.preferred_city_info_login));

            TextView lblMessage = (TextView) findViewById(R.id.preferred_city_lblMessage);
            lblMessage.setTypeface(_fontSFCompactDisplayMedium);
            lblMessage.setVisibility(View.GONE);

            TextView txtPageNumber = (TextView) findViewById(R.id.preferred_city_txtPageNumber);
            txtPageNumber.setTypeface(_fontSFCompactDisplayMedium);
            txtPageNumber.setVisibility(View.GONE);

            TextView txtPageNumberMax = (TextView) findViewById(R.id.preferred_city_txtPageNumberMax);
            txtPageNumberMax.setTypeface(_fontSFCompactDisplayMedium);
            txtPageNumberMax.setVisibility(View.GONE);

            RelativeLayout layAccount = (RelativeLayout) findViewById(R.id.preferred_city_layAccount);
            layAccount.setVisibility(View.GONE);
        }
        else {
            lblInfo.setText(getString(R.string.preferred_city_info_signup));
        }

        TextView lblSignIn = (TextView) findViewById(R.id.preferred_city_lblSignIn);
        lblSignIn.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtSignIn = (TextView) findViewById(R.id.preferred_city_txtSignIn);
        txtSignIn.setTypeface(_fontSFCompactDisplayMedium);
        // Tapping the sign-in text just closes this screen and returns to the caller.
        txtSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
       });

        Button btChooseCity = (Button) findViewById(R.id.preferred_city_btChooseCity);
        btChooseCity.setTypeface(_fontSFCompactDisplayBold);
        btChooseCity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 1 is the only code handled in onActivityResult.
                AddCityActivity.Show(PreferredCityActivity.this, 1);
            }
        });

        // The city fetch starts 100 ms after onCreate rather than inside it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataManager().getCitiesByCountry(ApplicationController.getCountry(), new ResultListenerNG<GetCitiesResponseModel>() {
                    @Override
                    public void onSuccess(GetCitiesResponseModel result) {
                        // A null or empty city list is reported as a processing error.
                        if (result.getGetCityResponseModels() != null && result.getGetCityResponseModels().size() != 0) {
                            // Each load replaces the list with a new one, so a reload never
                            // appends duplicates.
                            _controller.ListOfCities = new ArrayList<GetCityResponseModel>();

                            for (GetCityResponseModel city: result.getGetCityResponseModels()) {
                                // A missing notification flag defaults to "N".
                                if (city.getListNotification() == null)
                                    city.setListNotification("N");

                                if (city.getValidUntil() != null) {
                                    String validUntil = city.getValidUntil();

                                    // An empty valid-until string counts as no expiry. If the
                                    // current time is later than valid-until, the city is deleted
                                    // from the local recent-cities table and skipped, so it is
                                    // added to neither collection.
                                    if (validUntil.length() > 0) {
                                        Date vDate = Util.ToDateTime(validUntil);
                                        Date cDate = new Date();

                                        if (cDate.compareTo(vDate) > 0) {
                                            new DbHelper(PreferredCityActivity.this).deleteRecentCity(city.getCityId());
                                            continue;
                                        }
                                    }
                                }

                                // The city goes into ListOfCities before Cities.New is tried. If
                                // New fails, the method returns at once, so the loading bar stays
                                // visible and the choose button stays hidden.
                                _controller.ListOfCities.add(city);

                                if (!_controller.Cities.New(city)) {
                                    dismissProgressDialog();

                                    MsgError(getString(R.string.error_processing_request));

                                    return;
                                }
                            }

                            // These two view changes are reached only after every city was stored
                            // without a failure.
                            ProgressBar pbLoading = (ProgressBar) findViewById(R.id.preferred_city_pbLoading);
                            pbLoading.setVisibility(View.GONE);

                            Button btChooseCity = (Button) findViewById(R.id.preferred_city_btChooseCity);
                            btChooseCity.setVisibility(View.VISIBLE);
                        }
                        else {
                            dismissProgressDialog();

                            MsgError(getString(R.string.error_processing_request));
                        }
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        dismissProgressDialog();

                        MsgError(error.getErrorMsg());
                    }
                });
            }
        }, 100);
    }

    /**
     * Passes the flow marker and the chosen city id (as "URA") to SignupActivity. This screen is
     * not finished here.
     */
    private void signUp(String ura) {
        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtra("O", _origin);
        intent.putExtra("URA", ura);
        startActivity(intent);
    }

    /**
     * Builds the update request by copying every account field from the fetched model and setting
     * only ura to the chosen city id.
     */
    private void updateInfo(AccountInfoResponseModel model, final String ura) {
        showProgressDialog();

        UpdateAccountRequestModel req = new UpdateAccountRequestModel();
        req.setUserId(ApplicationController.getUserID());
        req.setCpf(model.getCpf());
        req.setName(model.getName());
        req.setEmail(model.getEmail());
        req.setPhoneNumber(model.getPhoneNumber());
        req.setAddress(model.getAddress());
        req.setDob(model.getDob());
        req.setUra(ura);

        getDataManager().updateAccountInfoV2(req, new ResultListenerNG<UpdateAccountInfoResponseModel>() {
            @Override
            public void onSuccess(UpdateAccountInfoResponseModel result) {
                dismissProgressDialog();

                Intent intent = new Intent();
                // Result code 1 is RESULT_FIRST_USER, not RESULT_OK (-1), so the caller must check
                // for 1.
                setResult(1, intent);

                finish();
            }

            @Override
            public void onError(ErrorModel error) {
                // The activity's class name is logged, not the anonymous listener's.
                ApplicationController.logAPIError(PreferredCityActivity.this.getClass().getSimpleName(), "updateAccountInfo", error.getErrorMsg());

                dismissProgressDialog();

                MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Fetches the current account by user and profile id, then chains into updateInfo. The dialog
     * is dismissed here and shown again there.
     */
    private void login(final String ura) {
        showProgressDialog();

        AccountInfoRequestModel req = new AccountInfoRequestModel();
        req.setUserId(ApplicationController.getUserID());
        req.setUserProfileId((ApplicationController.getProfileID()));

        getDataManager().getAccountInfo(req, new ResultListenerNG<AccountInfoResponseModel>() {
            @Override
            public void onSuccess(AccountInfoResponseModel result) {
                dismissProgressDialog();

                updateInfo(result, ura);
            }

            @Override
            public void onError(ErrorModel error) {
                dismissProgressDialog();

                MsgError(error.getErrorMsg());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled choice is ignored, and the user stays here because back is disabled.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
        case 1:
            // Expects the picked city as a serializable "userCity" extra.
            GetCityResponseModel userCity = (GetCityResponseModel) data.getSerializableExtra("userCity");

            // The preferred city, the "ura" push tag and the selected city are all set before the
            // flow branch. Any other origin value stops after these steps.
            ApplicationController.setPreferredCity(userCity);

            OneSignal.sendTag("ura", userCity.getCityId());

            ApplicationController.setSelectedCity(userCity);

            if (_origin.equalsIgnoreCase("S"))
                signUp(userCity.getCityId());
            else if (_origin.equalsIgnoreCase("L"))
                login(userCity.getCityId());

            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled until a city is chosen
    }
}
