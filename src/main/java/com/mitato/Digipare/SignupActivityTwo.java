/*
 * Collects the second sign-up page (email entered twice, phone, birth date, address, terms consent
 * and, for some accounts, a validation code), checks it and submits the SignupRequestModel passed
 * in the launching intent. onCreate reads that model and decides whether the validation-code
 * section is shown, then initUI binds the views and click handlers. Requesting a code goes through
 * requestSms, which starts a two-minute countdown stored in _timer. The register button runs
 * validate, copies the field values into the model and calls signupApiCall, which picks the
 * Facebook, Google or plain signup request and opens LoginActivity on success. The countdown is
 * cancelled on submit, on some signup errors and in onDestroy.
 */
package com.mitato.Digipare;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.location.LocationFindOneTime;
import com.mitato.Digipare.model.SignupRequestModel;
import com.mitato.Digipare.model.SignupResponseModel;
import com.mitato.Digipare.model.StatusResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.Calendar;
import java.util.Date;

/**
 * Hosts the form and its state; relies on AbstractActivity for the fonts, hideKeyboard, the
 * progress dialog, the MsgInfo/MsgError messages and getDataManager.
 */
public class SignupActivityTwo extends AbstractActivity {

    //region Definitions
    private EditText _txtEmail;
    private EditText _txtEmail2;
    private EditText _txtBirthDate;
    private EditText _txtPhone;
    private EditText _txtAddress;
    /**
     * Assigned in initUI; its text goes into the model as the SMS code on submit, and requestSms
     * focuses it once a code has been sent.
     */
    private EditText _txtValidationCode;
    private CheckBox _chkTerms;
    /**
     * The button, radio group and label below are hidden together while a code countdown runs and
     * shown again when it ends or a signup call fails.
     */
    private Button _btValidationCode;
    /**
     * Picks the delivery channel for the code; initUI checks the SMS option by default.
     */
    private RadioGroup _rgValidationCode;
    private TextView _lblValidationCode;
    private TextView _lblTimeRemaining;

    /**
     * Set only by attachKeyboardListeners, so it stays null until that method runs; onDestroy
     * checks keyboardListenersAttached before using it.
     */
    private ViewGroup rootLayout;
    private boolean keyboardListenersAttached = false;
    /**
     * Built by the previous sign-up page and received through the "signup_request" extra; it stays
     * null when the intent has no extras.
     */
    private SignupRequestModel signupRequestModel;
    /**
     * Brief fade applied to the register button on a click that passes validation, dimming it from
     * full opacity to 80 percent.
     */
    private AlphaAnimation signupButtonClick = new AlphaAnimation(1.0f, 0.80f);
    /**
     * Guard flag in SignupClickListener that skips a submit while it is set.
     */
    private boolean _executing = false;
    /**
     * Start at zero in onCreate and are overwritten only if the one-time location callback fires.
     */
    private double _latitude;
    private double _longitude;
    /**
     * Decided once in onCreate from the model's ura value; controls whether the validation-code
     * layout is visible and whether signup errors reset the code controls.
     */
    private boolean _showValidationCode = false;
    /**
     * Shared by requestSms, the signup error callbacks, the register click handler and onDestroy;
     * each one cancels it and sets it to null, and onFinish checks that it is still set before
     * touching the views.
     */
    private CountDownTimer _timer = null;
    //endregion

    //region Private Methods

    //region Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_two);

        // Each of these steps assumes the previous page passed the model; language and country
        // come from ApplicationController so the request carries the app's current settings.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            signupRequestModel = (SignupRequestModel) extras.getSerializable("signup_request");

            signupRequestModel.setLanguage(ApplicationController.getLanguage());
            signupRequestModel.setCountry(ApplicationController.getCountry());
        }

        if (signupRequestModel != null) {
            // Both comparisons test the same fixed code, ignoring case; the result decides whether
            // initUI shows the validation-code section.
            _showValidationCode = signupRequestModel.getUra().equalsIgnoreCase("000") || signupRequestModel.getUra().equalsIgnoreCase("000");
        }

        _latitude = 0;
        _longitude = 0;

        // Asks for a single location fix only when the permission is already granted, so nothing
        // prompts the user here; the callback may arrive later than initUI.
        if (AppPermission.getInstance().getLocationGranted(this)) {
            LocationFindOneTime.requestSingleUpdate(this, new LocationFindOneTime.LocationCallback() {
                @Override
                public void onNewLocationAvailable(double latitude, double longitude) {
                    _latitude = latitude;
                    _longitude = longitude;
                }
            });
        }

        // Runs last because initUI reads _showValidationCode, which is set above.
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the layout listener only if attachKeyboardListeners added it; otherwise
        // rootLayout would still be null.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        // Stops the countdown so its callbacks do not update views of a destroyed activity.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Empty hooks called by keyboardLayoutListener; they let a subclass react to the keyboard as
     * well as the broadcasts.
     */
    protected void onShowKeyboard(int keyboardHeight) {
    }

    protected void onHideKeyboard() {
    }

    /**
     * Registers keyboardLayoutListener on the root layout once; later calls return early because
     * of the flag.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // Infers the soft keyboard from how much shorter the layout is than the root view. For
            // example, with a 2000 px root, a 1200 px layout and content starting at 80 px, the
            // difference is 800, which exceeds 80, so the keyboard height reported is 720.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop =
                    getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            // Sends the result as a local broadcast ("KeyboardWillHide" or "KeyboardWillShow" with
            // "KeyboardHeight") so other components in the app can react.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SignupActivityTwo.this);
            // A difference no larger than the content offset is treated as keyboard closed, which
            // covers the status-bar gap.
            if (heightDiff <= contentViewTop) {
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };
    //endregion

    //region Service Call
    private void requestSms() {
        // Checks run in order and stop at the first failure: network, phone, email, confirmation
        // email, matching emails, then a selected channel. Unlike validate, this path does not
        // check the email pattern.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        String phone = _txtPhone.getText().toString();
        if (phone.length() == 0) {
            MsgError(getString(R.string.phone_number_is_mandatory));
            return;
        }

        String email = _txtEmail.getText().toString();
        if (email.length() == 0) {
            MsgError(getString(R.string.email_is_mandatory));
            return;
        }

        String email2 = _txtEmail2.getText().toString();
        if (email2.length() == 0) {
            MsgError(getString(R.string.confirm_email_is_mandatory));
            return;
        }

        if (!email.equals(email2)) {
            MsgError(getString(R.string.email_does_not_match));
            return;
        }

        if (_rgValidationCode.getCheckedRadioButtonId() < 0) {
            MsgError(getString(R.string.signup_sms));
            return;
        }

        // Maps the checked radio button to the channel string sent to the server; any id that is
        // neither SMS nor WhatsApp falls through to "EMAIL".
        String type = _rgValidationCode.getCheckedRadioButtonId() == R.id.signup2_rgTypeSms ? "SMS" :
                _rgValidationCode.getCheckedRadioButtonId() == R.id.signup2_rgTypeWA ? "WHATSAPP" :
                        "EMAIL";

        showProgressDialog();
        // The document number comes from the model built on the previous page; the phone and email
        // come straight from the fields.
        getDataManager().requestValidationCode(signupRequestModel.getDocument(), phone, email, type, new ResultListenerNG<StatusResponseModel>() {
            @Override
            public void onSuccess(StatusResponseModel responseModel) {
                dismissProgressDialog();

                // A non-zero status counts as a refusal, and the request controls stay visible so
                // the user can try again.
                if (responseModel.getStatus() != 0) {
                    MsgError(getString(R.string.signup_request_sms_error));
                    return;
                }

                // Hides the request controls and shows the countdown label so no new code can be
                // requested while the timer runs.
                _rgValidationCode.setVisibility(View.GONE);
                _btValidationCode.setVisibility(View.GONE);
                _lblValidationCode.setVisibility(View.GONE);
                _lblTimeRemaining.setVisibility(View.VISIBLE);

                // Two minutes counted down in one-second ticks.
                _timer = new CountDownTimer(2 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Formats the time left as mm:ss; for example, 95000 ms gives 95 seconds,
                        // shown as 01:35.
                        long totalSeconds = millisUntilFinished / 1000;
                        long minutes = totalSeconds / 60;
                        long seconds = totalSeconds % 60;

                        _lblTimeRemaining.setText(String.format("%s %02d:%02d", getString(R.string.signup_sms_remaining), minutes, seconds));
                    }

                    @Override
                    public void onFinish() {
                        // Cancelling the timer stops onFinish from being called, and every place
                        // that cancels it also sets _timer to null; this check skips the view
                        // reset once the field no longer refers to a timer.
                        if (_timer != null) {
                            _rgValidationCode.setVisibility(View.VISIBLE);
                            _btValidationCode.setVisibility(View.VISIBLE);
                            _lblValidationCode.setVisibility(View.VISIBLE);
                            _lblTimeRemaining.setVisibility(View.GONE);
                        }
                    }
                };

                _timer.start();

                // The 100 ms delay lets the visibility changes take effect before the code field
                // takes focus and the keyboard is forced open.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        _txtValidationCode.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.toggleSoftInputFromWindow(_txtValidationCode.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        }

                    }
                }, 100);
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // Logged under the name "getSms" for this screen before the error message is
                // shown.
                ApplicationController.logAPIError(getClass().getSimpleName(), "getSms", errorModel.getErrorMsg());
                dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * The branch follows how the user arrived: Facebook data wins over Google data, and the plain
     * signup runs when neither is present. All three success paths run the same steps.
     */
    private void signupApiCall(SignupRequestModel requestModel) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        showProgressDialog();
        if (ApplicationController.hasFacebookData()) {
            getDataManager().signupFacebook(requestModel, new ResultListenerNG<SignupResponseModel>() {
                @Override
                public void onSuccess(SignupResponseModel signupResponseModel) {
                    dismissProgressDialog();

                    // Stores the credentials from the signupRequestModel field, which is the same
                    // object the register click passes in, so LoginActivity can use them; then it
                    // clears the back stack above LoginActivity and finishes this screen.
                    ApplicationController.setDocument(signupRequestModel.getDocument());
                    ApplicationController.setPassword(signupRequestModel.getPassword());
                    ApplicationController.setRegistrationExecuted(true);

                    Intent intent = new Intent(SignupActivityTwo.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(ErrorModel errorModel) {
                    // For accounts that show the code section, a failed signup cancels any running
                    // countdown and brings back the request controls, so a new code can be asked
                    // for at once.
                    if (_showValidationCode) {
                        if (_timer != null) {
                            _timer.cancel();
                            _timer = null;
                        }

                        _rgValidationCode.setVisibility(View.VISIBLE);
                        _btValidationCode.setVisibility(View.VISIBLE);
                        _lblValidationCode.setVisibility(View.VISIBLE);
                        _lblTimeRemaining.setVisibility(View.GONE);
                    }

                    ApplicationController.logAPIError(getClass().getSimpleName(), "signup", errorModel.getErrorMsg());
                    dismissProgressDialog();
                    MsgError(errorModel.getErrorMsg());
                }
            });
        } else if (ApplicationController.hasGoogleData()) {
            getDataManager().signupGoogle(requestModel, new ResultListenerNG<SignupResponseModel>() {
                @Override
                public void onSuccess(SignupResponseModel responseModel) {
                    dismissProgressDialog();

                    ApplicationController.setDocument(signupRequestModel.getDocument());
                    ApplicationController.setPassword(signupRequestModel.getPassword());
                    ApplicationController.setRegistrationExecuted(true);

                    Intent intent = new Intent(SignupActivityTwo.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(ErrorModel errorModel) {
                    if (_showValidationCode) {
                        if (_timer != null) {
                            _timer.cancel();
                            _timer = null;
                        }

                        _rgValidationCode.setVisibility(View.VISIBLE);
                        _btValidationCode.setVisibility(View.VISIBLE);
                        _lblValidationCode.setVisibility(View.VISIBLE);
                        _lblTimeRemaining.setVisibility(View.GONE);
                    }

                    ApplicationController.logAPIError(getClass().getSimpleName(), "signup", errorModel.getErrorMsg());
                    dismissProgressDialog();
                    MsgError(errorModel.getErrorMsg());
                }
            });
        } else {
            getDataManager().signup(requestModel, new ResultListenerNG<SignupResponseModel>() {
                @Override
                public void onSuccess(SignupResponseModel signupResponseModel) {
                    dismissProgressDialog();

                    ApplicationController.setDocument(signupRequestModel.getDocument());
                    ApplicationController.setPassword(signupRequestModel.getPassword());
                    ApplicationController.setRegistrationExecuted(true);

                    Intent intent = new Intent(SignupActivityTwo.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(ErrorModel errorModel) {

                    // Decides from the request's ura value directly, not from _showValidationCode,
                    // whether to reset the countdown and code controls.
                    if (requestModel.getUra().equalsIgnoreCase("000")) {
                        if (_timer != null) {
                            _timer.cancel();
                            _timer = null;
                        }

                        _rgValidationCode.setVisibility(View.VISIBLE);
                        _btValidationCode.setVisibility(View.VISIBLE);
                        _lblValidationCode.setVisibility(View.VISIBLE);
                        _lblTimeRemaining.setVisibility(View.GONE);
                    }

                    ApplicationController.logAPIError(getClass().getSimpleName(), "signup", errorModel.getErrorMsg());
                    dismissProgressDialog();
                    MsgError(errorModel.getErrorMsg());
                }
            });
        }
    }

    /**
     * Returns false at the first failed check, after showing a message: email present and well
     * formed, confirmation present and equal, phone present and long enough, birth date valid, age
     * at least 18, terms accepted.
     */
    private boolean validate() {

        String email = _txtEmail.getText().toString();
        if (email.length() == 0) {
            MsgError(getString(R.string.editaccount_no_email));
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            MsgError(getString(R.string.editaccount_invalid_email));
            return false;
        }

        String email2 = _txtEmail2.getText().toString();
        if (email2.length() == 0) {
            MsgError(getString(R.string.confirm_email_is_mandatory));
            return false;
        }

        if (!email.equals(email2)) {
            MsgError(getString(R.string.email_does_not_match));
            return false;
        }

        String phone = _txtPhone.getText().toString();
        if (phone.length() == 0) {
            MsgError(getString(R.string.editaccount_no_phone));
            return false;
        }

        // The minimum phone length depends on the configured country: 10 for BR, 7 for CR and 4
        // for GT; for any other country only a non-empty phone is required.
        if (ApplicationController.getCountry().equalsIgnoreCase("BR") && phone.length() < 10) {
            MsgError(getString(R.string.editaccount_invalid_phone));
            return false;
        } else if (ApplicationController.getCountry().equalsIgnoreCase("CR") && phone.length() < 7) {
            MsgError(getString(R.string.editaccount_invalid_phone));
            return false;
        } else if (ApplicationController.getCountry().equalsIgnoreCase("GT") && phone.length() < 4) {
            MsgError(getString(R.string.editaccount_invalid_phone));
            return false;
        }

        // Expects exactly 10 characters in three slash-separated parts, read as day, month and
        // year, for example "05/03/1990" gives day 5, month 3 and year 1990.
        String birthDate = _txtBirthDate.getText().toString().trim();
        if (birthDate.length() != 10) {
            MsgInfo(getString(R.string.editaccount_invalid_birth_date));
            return false;
        }

        String[] parts = birthDate.split("/");
        if (parts.length != 3) {
            MsgInfo(getString(R.string.editaccount_invalid_birth_date));
            return false;
        }

        int day = Util.ToInt(parts[0]);
        int month = Util.ToInt(parts[1]);
        int year = Util.ToInt(parts[2]);

        // Checks only the overall ranges; February is the only month that gets its own limit
        // below.
        if (day < 1 || day > 31 || month < 1 || month > 12) {
            MsgInfo(getString(R.string.editaccount_invalid_birth_date));
            return false;
        }

        // February 29 is only valid in leap years
        boolean leapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        // Rejects February days above 28 unless the day is 29 in a leap year; for example,
        // 29/02/2000 passes, while 29/02/1900 and 30/02/2000 fail.
        if (day > 28 && month == 2 && !(day == 29 && leapYear)) {
            MsgInfo(getString(R.string.editaccount_invalid_birth_date));
            return false;
        }

        // A final parse through Util; a null result also counts as an invalid date.
        Date dt = Util.ToDateTime(birthDate);
        if (dt == null) {
            MsgInfo(getString(R.string.editaccount_invalid_birth_date));
            return false;
        }

        // A birth date later than today minus 18 years means the user is under 18; someone born
        // one day after that cutoff is rejected.
        Date now = new Date();
        Calendar minimumAgeCalendar = Calendar.getInstance();
        minimumAgeCalendar.setTime(now);
        minimumAgeCalendar.add(Calendar.YEAR, -18);
        if (dt.compareTo(minimumAgeCalendar.getTime()) > 0) {
            MsgInfo(getString(R.string.editaccount_minimum_age));
            return false;
        }

        if (!_chkTerms.isChecked()) {
            MsgError(getString(R.string.signup_please_agree));
            return false;
        }

        return true;
    }
    //endregion

    //region On Click Handlers
    private class TNCOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Picks the terms page by language, English for "EN", Spanish for "ES", and the
            // Portuguese page for any other value, then shows it through ShowHtmlFileActivity.
            String language = ApplicationController.getLanguage();
            String TNCUrl;
            if (language.equalsIgnoreCase("EN")) {
                TNCUrl = "https://www.parking-app.example/Politica/terms_in_english.html";
            } else if (language.equalsIgnoreCase("ES")) {
                TNCUrl = "https://www.parking-app.example/Politica/terms_in_spanish.html";
            } else {
                TNCUrl = "https://www.parking-app.example/Politica/terms_in_port.html";
            }

            ShowHtmlFileActivity.Show(SignupActivityTwo.this, R.string.terms_conditions, TNCUrl);
        }
    }

    private class PrivacyPolicyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens PrivacyPolicyActivity with a title extra and a slide-in transition.
            Intent intent = new Intent(SignupActivityTwo.this, PrivacyPolicyActivity.class);
            intent.putExtra("Title", getString(R.string.sign_up_tnc));
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    private class SignupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Hides the keyboard from every input field first, so error messages are not covered.
            hideKeyboard(_txtPhone);
            hideKeyboard(_txtEmail);
            hideKeyboard(_txtEmail2);
            hideKeyboard(_txtBirthDate);
            hideKeyboard(_txtValidationCode);

            // Nothing is sent and the countdown keeps running when validation fails.
            if (!validate()) {
                return;
            }

            // A valid submit stops the countdown; if the signup then fails, the error callbacks
            // may show the request controls again.
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }

            if (_executing)
                return;

            _executing = true;

            v.startAnimation(signupButtonClick);
            // Copies the current field values into the shared model; the birth date is parsed with
            // Util.ToDateTime and reformatted with Util.FormatarDataHoraBanco before it is stored.
            signupRequestModel.setEmail(_txtEmail.getText().toString());
            signupRequestModel.setDateOfBirth(Util.FormatarDataHoraBanco(Util.ToDateTime(_txtBirthDate.getText().toString())));
            signupRequestModel.setPhoneNumber(_txtPhone.getText().toString());
            signupRequestModel.setAddress(_txtAddress.getText().toString());
            signupRequestModel.setSmsCode(_txtValidationCode.getText().toString());

            signupApiCall(signupRequestModel);
            // signupApiCall returns once the request is started, before its callback runs, so the
            // flag is cleared right away.
            _executing = false;
        }
    }

    //endregion

    @Override
    public void initUI() {
        super.initUI();

        TextView lblMax = (TextView) findViewById(R.id.signup2_pagenumbermax);
        lblMax.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblPage = (TextView) findViewById(R.id.signup2_pagenumber);
        lblPage.setTypeface(_fontSFCompactDisplayMedium);

        _txtBirthDate = (EditText) findViewById(R.id.signup2_txtBirthDate);
        _txtBirthDate.setTypeface(_fontSFCompactDisplayMedium);
        // The Done key on the birth-date field closes the keyboard and consumes the action.
        _txtBirthDate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(_txtBirthDate);
                    return true;
                }
                return false;
            }
        });

        _txtPhone = (EditText) findViewById(R.id.signup2_txtPhone);
        _txtPhone.setTypeface(_fontSFCompactDisplayMedium);

        _txtEmail = (EditText) findViewById(R.id.signup2_txtEmail);
        _txtEmail.setTypeface(_fontSFCompactDisplayMedium);
        _txtEmail.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        }});

        _txtEmail2 = (EditText) findViewById(R.id.signup2_txtEmail2);
        _txtEmail2.setTypeface(_fontSFCompactDisplayMedium);
        _txtEmail2.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        }});

        _txtAddress = (EditText) findViewById(R.id.signup2_txtAddress);
        _txtAddress.setTypeface(_fontSFCompactDisplayMedium);

        // Fills the birth date and both email fields from Facebook data when present, skipping
        // empty values.
        if (ApplicationController.hasFacebookData()) {
            String date = ApplicationController.getFacebookBirth();
            if (date.length() > 0) {
                _txtBirthDate.setText(date);
            }

            String email = ApplicationController.getFacebookEmail();
            if (email.length() > 0) {
                _txtEmail.setText(email);
                _txtEmail2.setText(email);
            }
        }

        // Runs after the Facebook block, so a non-empty Google email replaces any email filled
        // from Facebook.
        if (ApplicationController.hasGoogleData()) {
            String email = ApplicationController.getGoogleEmail();
            if (email.length() > 0) {
                _txtEmail.setText(email);
                _txtEmail2.setText(email);
            }
        }

        _chkTerms = (CheckBox) findViewById(R.id.signup2_chkTerms);
        _chkTerms.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtService = (TextView) findViewById(R.id.signup2_txtService);
        txtService.setTypeface(_fontSFCompactDisplayMedium);
        txtService.setText(R.string.signup_service);
        txtService.setOnClickListener(new TNCOnclickListener());

        TextView txtPrivacyPolicy = (TextView) findViewById(R.id.signup2_txtPrivacy);
        txtPrivacyPolicy.setTypeface(_fontSFCompactDisplayMedium);
        txtPrivacyPolicy.setText(R.string.signup_privacy_policy);
        // The privacy-policy text is set up but hidden.
        txtPrivacyPolicy.setVisibility(View.GONE);

        TextView btBack = (TextView) findViewById(R.id.signup2_btBack);
        btBack.setTypeface(_fontSFCompactDisplayMedium);
        btBack.setText(R.string.signup_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                onBackPressed();
            }
        });

        Button btNext = (Button) findViewById(R.id.signup2_btNext);
        btNext.setTypeface(_fontSFCompactDisplayBold);
        btNext.setText(R.string.signup_register);
        btNext.setOnClickListener(new SignupClickListener());

        TextView lblTerms = (TextView) findViewById(R.id.signup2_lblTerms);
        lblTerms.setTypeface(_fontSFCompactDisplayMedium);
        lblTerms.setText(R.string.signup_terms);

        TextInputLayout layBirthDate = (TextInputLayout) findViewById(R.id.signup2_layBirthDate);
        layBirthDate.setHint(getString(R.string.editaccount_birth_date));

        TextInputLayout layPhone = (TextInputLayout) findViewById(R.id.signup2_layPhone);
        layPhone.setHint(getString(R.string.editaccount_mobile_number));

        TextInputLayout layEmail = (TextInputLayout) findViewById(R.id.signup2_layEmail);
        layEmail.setHint(getString(R.string.editaccount_email));

        RelativeLayout layValidationCode = (RelativeLayout) findViewById(R.id.signup2_layValidationCode);
        // Depends on _showValidationCode, which onCreate sets before calling initUI.
        layValidationCode.setVisibility(_showValidationCode ? View.VISIBLE : View.GONE);

        _txtValidationCode = (EditText) findViewById(R.id.signup2_txtValidationCode);
        _txtValidationCode.setTypeface(_fontSFCompactDisplayMedium);

        _lblValidationCode = (TextView) findViewById(R.id.signup2_lblValidationCode);
        _lblValidationCode.setTypeface(_fontSFCompactDisplayMedium);

        _lblTimeRemaining = (TextView) findViewById(R.id.signup2_lblTimeRemaining);
        _lblTimeRemaining.setTypeface(_fontSFCompactDisplayMedium);

        _rgValidationCode = (RadioGroup) findViewById(R.id.signup2_rgCodeType);
        // SMS is checked by default, so requestSms only sees no selection if the check is cleared
        // later.
        _rgValidationCode.check(R.id.signup2_rgTypeSms);

        RadioButton radioButton = (RadioButton) findViewById(R.id.signup2_rgTypeSms);
        radioButton.setTypeface(_fontSFCompactDisplayRegular);

        radioButton = (RadioButton) findViewById(R.id.signup2_rgTypeWA);
        radioButton.setTypeface(_fontSFCompactDisplayRegular);

        radioButton = (RadioButton) findViewById(R.id.signup2_rgTypeEmail);
        radioButton.setTypeface(_fontSFCompactDisplayRegular);

        _btValidationCode = (Button) findViewById(R.id.signup2_btValidationCode);
        _btValidationCode.setTypeface(_fontSFCompactDisplayBold);
        // Sends the code request; the button is hidden while the countdown runs.
        _btValidationCode.setOnClickListener(view -> {
            requestSms();
        });
    }
    //endregion
}
