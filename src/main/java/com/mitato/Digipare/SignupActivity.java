/*
 * Collects the first page of sign-up data (name, national document and password) and hands it to
 * SignupActivityTwo as a serialized SignupRequestModel. onCreate reads the launching intent's
 * extras, initUI wires the views, text watchers, toggles and sign-in clients, and setText then
 * labels the password toggles. A successful Google sign-in, or the Facebook Graph callback, stores
 * the account through ApplicationController, hides both password fields and prefills the name.
 * validate applies country-specific document rules taken from ApplicationController.getCountry and
 * checks the password only when no social sign-in is reported. The continue button runs validate
 * and, if it passes, starts the next screen.
 */
package com.mitato.Digipare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.SignupRequestModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

/**
 * Fonts, hideKeyboard and MsgError are not declared here, so they come from AbstractActivity.
 */
public class SignupActivity extends AbstractActivity {

    // Constants
    private static final int RC_GOOGLE_SIGN_IN = 1299;

    // UI references.
    private EditText _txtDocument;
    private EditText _txtName;
    private EditText _txtPassword;
    private EditText _txtPassword2;
    private TextView _txtTogglePassword;
    private TextView _txtTogglePassword2;
    private TextInputLayout _layPassword;
    private TextInputLayout _layPassword2;

    // Social network
    private GoogleSignInClient _gsc;
    private CallbackManager _callbackManager;

    // Resources
    private String _origin;
    /**
     * Value of the "URA" extra, copied unchanged into the sign-up request; it is null when the
     * launching intent does not carry it.
     */
    private String _ura;

    // Attributes
    private boolean _passwordVisible = false;
    private boolean _password2Visible = false;
    /**
     * Set by handleGoogleSignInResult on success, or filled lazily from the last signed-in account
     * by googleIsLoggedIn.
     */
    private GoogleSignInAccount _googleAccount;

    // Locks
    private boolean _executing = false;

    /**
     * setContentView must run before initUI because every findViewById depends on the inflated
     * layout, and setText must follow initUI because the toggle views are still null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getting resources
        setContentView(R.layout.activity_signup);
        Intent extras = getIntent();
        _origin = extras.getStringExtra("O");
        _ura = extras.getStringExtra("URA");
        initUI();
        setText();
    }

    @Override
    public void initUI() {
        super.initUI();
        // Created before any sign-in can start so that onActivityResult can forward every
        // non-Google result to it.
        _callbackManager = CallbackManager.Factory.create();
        // FLAG_LAYOUT_NO_LIMITS lets the window layout extend past the screen bounds and under the
        // system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                             WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // TopBar
        TextView leftButton = findViewById(R.id.signup_btBack);
        leftButton.setTypeface(_fontSFCompactDisplayMedium);
        leftButton.setOnClickListener(new View.OnClickListener() {

            // Stored Google data is cleared before leaving, because initUI launches Google sign-in
            // automatically whenever ApplicationController reports Google data.
            public void onClick(View view) {
                ApplicationController.clearGoogleData();
                hideKeyboard(view);
                onBackPressed();
            }
        });

        // TopTabBar Signup
        TextView txtPageNumberMax = findViewById(R.id.signup_pagenumbermax);
        txtPageNumberMax.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtPageNumber = findViewById(R.id.signup_pagenumber);
        txtPageNumber.setTypeface(_fontSFCompactDisplayMedium);

        // Others
        _txtDocument = findViewById(R.id.signup_txtDocumento);
        _txtDocument.setTypeface(_fontSFCompactDisplayMedium);

        _txtName = findViewById(R.id.signup_txtName);
        _txtName.setTypeface(_fontSFCompactDisplayMedium);

        _txtPassword = findViewById(R.id.signup_txtPassword);
        _txtPassword.setTypeface(_fontSFCompactDisplayMedium);
        // The watcher refers to _txtTogglePassword, which is assigned further down; this works
        // because afterTextChanged only runs on later edits, by which time the field is set.
        _txtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The show/hide toggle is clickable and coloured only while the field holds text;
                // when the field is emptied it is disabled and greyed with the unselected-tab
                // colour.
                if (s.toString().length() > 0) {
                    _txtTogglePassword.setClickable(true);
                    _txtTogglePassword.setEnabled(true);
                    _txtTogglePassword.setTextColor(ContextCompat.getColor(SignupActivity.this, R.color.signup_login));
                }
                else {
                    _txtTogglePassword.setClickable(false);
                    _txtTogglePassword.setEnabled(false);
                    _txtTogglePassword.setTextColor(ContextCompat.getColor(SignupActivity.this, R.color.color_tab_unselected));
                }
            }
        });

        // The confirmation field follows the same toggle-enabling rule, applied to its own toggle
        // view.
        _txtPassword2 = findViewById(R.id.signup_txtPassword2);
        _txtPassword2.setTypeface(_fontSFCompactDisplayMedium);
        _txtPassword2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    _txtTogglePassword2.setClickable(true);
                    _txtTogglePassword2.setEnabled(true);
                    _txtTogglePassword2.setTextColor(ContextCompat.getColor(SignupActivity.this, R.color.signup_login));
                }
                else {
                    _txtTogglePassword2.setClickable(false);
                    _txtTogglePassword2.setEnabled(false);
                    _txtTogglePassword2.setTextColor(ContextCompat.getColor(SignupActivity.this, R.color.color_tab_unselected));
                }
            }
        });

        _txtTogglePassword = findViewById(R.id.signup_txtTogglePassword);
        _txtTogglePassword.setTypeface(_fontSFCompactDisplayMedium);
        _txtTogglePassword.setOnClickListener(new PasswordToggleListener());

        _txtTogglePassword2 = findViewById(R.id.signup_txtTogglePassword2);
        _txtTogglePassword2.setTypeface(_fontSFCompactDisplayMedium);
        _txtTogglePassword2.setOnClickListener(new PasswordToggleListener2());

        Button btnNext = findViewById(R.id.signup_btNext);
        btnNext.setTypeface(_fontSFCompactDisplayBold);
        btnNext.setOnClickListener(new SignupListener());

        TextInputLayout layDocument = findViewById(R.id.signup_layDocumento);
        // The hint follows the country code: CR gets the cédula label, GT the DPI label, and every
        // other code the CNPJ/CPF label, which lines up with the BR rules in validate.
        if (ApplicationController.getCountry().equals("CR") )
            layDocument.setHint(getString(R.string.login_cedula));
        else if (ApplicationController.getCountry().equals("GT")) {
            layDocument.setHint(getString(R.string.login_dpi));
        }
        else
            layDocument.setHint(getString(R.string.editaccount_cnpjcpf));

        TextInputLayout layName = findViewById(R.id.signup_layName);
        layName.setHint(getString(R.string.editaccount_name));

        // Both password layouts are kept as fields because the Google and Facebook callbacks hide
        // them, and the Facebook error path shows them again.
        _layPassword = findViewById(R.id.signup_layPassword1);
        _layPassword.setHint(getString(R.string.signup_password));

        _layPassword2 = findViewById(R.id.signup_layPassword2_1);
        _layPassword2.setHint(getString(R.string.signup_confirm_password));

        // FB
        if(fbIsLoggedIn()) {
            fbContinue();
        }

        // Google
        // The ID token is requested for the server client id and later stored alongside the
        // account in setGoogleData.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        _gsc = GoogleSignIn.getClient(this, gso);
        // When Google data is already stored, the account picker opens as soon as the screen is
        // built, without waiting for the button.
        if(ApplicationController.hasGoogleData())
            loginWithGoogle();
        SignInButton btnGoogle = findViewById(R.id.signup_btGoogle);
        btnGoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loginWithGoogle();
            }
        });
    }

    // Resolve outcome
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Google results are recognised by RC_GOOGLE_SIGN_IN and handled here; every other request
        // code is passed to the Facebook callback manager.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RC_GOOGLE_SIGN_IN){
            // getSignedInAccountFromIntent returns a Task, and its failure only surfaces as an
            // ApiException inside handleGoogleSignInResult.
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
        else
            _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Facebook
    private boolean fbIsLoggedIn() {
        return false;
    }

    private void fbContinue() {
        // A missing token, user id or token string ends the flow with an error before any Graph
        // request is made.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.getUserId() == null
                || accessToken.getToken() == null) {
            MsgError(getString(R.string.login_fb_login_error));
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted( JSONObject object, GraphResponse response ) {
                        String name = "";
                        String email = "";
                        String bday = "";
                        // On a Graph error the Facebook session is logged out and the password
                        // fields are shown again, so the user can continue with a password
                        // instead.
                        FacebookRequestError error = response.getError();
                        if(error != null) {
                            LoginManager.getInstance().logOut();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    _layPassword.setVisibility(View.VISIBLE);
                                    _layPassword2.setVisibility(View.VISIBLE);
                                }
                            });
                            MsgError(getString(R.string.login_fb_login_error));
                            return;
                        }
                        if(object.has("name"))
                            name = object.optString("name");
                        if(object.has("email"))
                            email = object.optString("email");
                        if(object.has("birthday")) {
                            bday = object.optString("birthday");
                            // A 10-character birthday has its first two fields swapped, e.g.
                            // "12/25/1990" becomes "25" + "/" + "12" + "/" + "1990" =
                            // "25/12/1990"; any other length is stored as an empty string.
                            if(bday.length() == 10)
                                bday = bday.substring(3,5) + "/" + bday.substring(0,2) + "/" + bday.substring(6);
                            else
                                bday = "";
                        }
                        // The user id and token come from the access token itself, not from the
                        // Graph response; the UI update below is posted to the main thread because
                        // this callback may run elsewhere.
                        ApplicationController.setFacebookData(accessToken.getUserId(), accessToken.getToken() , name, email, bday);


                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                _layPassword.setVisibility(View.GONE);
                                _layPassword2.setVisibility(View.GONE);
                                _txtName.setText(ApplicationController.getFacebookName());
                            }
                        });
                    }
                });
        Bundle parameters = new Bundle();
        // These are the fields requested from the Graph "me" endpoint; only name, email and
        // birthday are read back in onCompleted.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    // Google
    private boolean googleIsLoggedIn() {
        // The cached account is returned first; otherwise the last signed-in account is looked up
        // and cached, so a later call skips the lookup.
        if(_googleAccount != null)
            return true;
        _googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        return (_googleAccount != null);
    }

    public void loginWithGoogle() {
        // Opens the Google account picker; its outcome comes back through onActivityResult under
        // RC_GOOGLE_SIGN_IN.
        Intent signInIntent = _gsc.getSignInIntent();
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult(ApiException.class) throws on a failed sign-in, so the storing and hiding
            // steps below run only when an account was returned.
            _googleAccount = completedTask.getResult(ApiException.class);
            // The ID token stored here is the one requested for the server client id in initUI.
            ApplicationController.setGoogleData(_googleAccount.getId(), _googleAccount.getIdToken(), _googleAccount.getDisplayName(), _googleAccount.getEmail());

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    _layPassword.setVisibility(View.GONE);
                    _layPassword2.setVisibility(View.GONE);
                    _txtName.setText(ApplicationController.getGoogleName());
                }
            });

        } catch (ApiException e) {

            // Only the status code is logged; the user sees a generic error and the password
            // fields stay visible.
            Log.w("tagValue", "signInResult:failed code=" + e.getStatusCode());
            MsgError(getString(R.string.login_google_login_error));

        }
    }

    // Listener
    private void setText() {
        // Labels follow the visibility flags; both flags start false, so both toggles first read
        // "show password".
        if (_passwordVisible)
            _txtTogglePassword.setText(R.string.login_hide_password);
        else
            _txtTogglePassword.setText(R.string.login_show_password);
        if (_password2Visible)
            _txtTogglePassword2.setText(R.string.login_hide_password);
        else
            _txtTogglePassword2.setText(R.string.login_show_password);
    }

    /**
     * Implementation of the button to toggle the password visibility
     */
    private class PasswordToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The flag is flipped first and the input type chosen from its new value; setSelection
            // then puts the cursor back at the end of the text after the input type change.
            _passwordVisible = !_passwordVisible;
            // If the password is visible
            if (_passwordVisible) {
                _txtTogglePassword.setText(getString(R.string.login_hide_password));
                _txtPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                                          InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                _txtPassword.setSelection(_txtPassword.getText().length());
            } else {
                _txtTogglePassword.setText(getString(R.string.login_show_password));
                _txtPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                                          InputType.TYPE_TEXT_VARIATION_PASSWORD);
                _txtPassword.setSelection(_txtPassword.getText().length());
            }
        }
    }

    /**
     * Implementation of the button to toggle the password visibility
     */
    private class PasswordToggleListener2 implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Same flip-and-apply sequence as PasswordToggleListener, applied to the confirmation
            // field with its own flag.
            _password2Visible = !_password2Visible;
            // If the password is visible
            if (_password2Visible) {
                _txtTogglePassword2.setText(getString(R.string.login_hide_password));
                _txtPassword2.setInputType(InputType.TYPE_CLASS_TEXT |
                                           InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                _txtPassword2.setSelection(_txtPassword2.getText().length());
            } else {
                _txtTogglePassword2.setText(getString(R.string.login_show_password));
                _txtPassword2.setInputType(InputType.TYPE_CLASS_TEXT |
                                           InputType.TYPE_TEXT_VARIATION_PASSWORD);
                _txtPassword2.setSelection(_txtPassword2.getText().length());
            }
        }
    }

    /**
     * Implementation of the continue button listener
     */
    private class SignupListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The keyboard is hidden through each field in turn before validation, so error
            // messages are not covered by it.
            hideKeyboard(_txtDocument);
            hideKeyboard(_txtName);
            hideKeyboard(_txtPassword);
            hideKeyboard(_txtPassword2);
            // Validation runs before the lock check, so invalid input always shows its message,
            // even on repeated taps.
            if(!validate())
                return;
            // The lock blocks re-entry while this handler runs; it is cleared at the end of this
            // method once startActivity has been called.
            if(_executing)
                return;
            _executing = true;
            SignupRequestModel signup = new SignupRequestModel();
            // The name is trimmed, matching the trimmed length that validate accepted; the
            // password is sent exactly as typed.
            signup.setName(_txtName.getText().toString().trim());
            signup.setPassword(_txtPassword.getText().toString());
            signup.setDocument(_txtDocument.getText().toString());
            signup.setUra(_ura);
            Bundle extras = new Bundle();
            // The request travels as a Serializable extra, together with the country and language,
            // to SignupActivityTwo.
            extras.putSerializable("signup_request", signup);
            extras.putString("country_name", ApplicationController.getCountry());
            extras.putString("country_language", ApplicationController.getLanguage());
            Context context = SignupActivity.this;
            Class destinationActivity = SignupActivityTwo.class;
            Intent startSignupActivityTwoIntent = new Intent(context, destinationActivity);
            startSignupActivityTwoIntent.putExtras(extras);
            startActivity(startSignupActivityTwoIntent);
            _executing = false;
        }
    }

    /**
     * Checks run in a fixed order; the first failure shows its message and returns false, so only
     * one error is reported per tap.
     */
    private boolean validate() {
        String temp = _txtName.getText().toString().trim();
        // The trimmed name must be 5 to 60 characters long; for example "Ana" (3) is rejected and
        // "Ana Lima" (8) passes.
        if (temp.length() < 5 || temp.length() > 60) {
            MsgError(getString(R.string.editaccount_invalid_name));
            return false;
        }
        // For BR only 11 (CPF) or 14 (CNPJ) characters are accepted, and the length then decides
        // whether Util.ValidateCpf or Util.ValidateCnpj is applied.
        if(ApplicationController.getCountry().equals("BR")) {

            temp = _txtDocument.getText().toString().trim();
            if (temp.length() != 11 && temp.length() != 14) {
                MsgError(getString(R.string.login_invalid_cnpj_cpf));
                return false;
            }
            if(temp.length() == 11 && !Util.ValidateCpf(temp)) {
                MsgError(getString(R.string.login_invalid_cpf));
                return false;
            }
            if(temp.length() == 14 && !Util.ValidateCnpj(temp)) {
                MsgError(getString(R.string.login_invalid_cnpj));
                return false;
            }
        }
        else if (ApplicationController.getCountry().equals("CR")) {
            // CR needs at least 6 characters and GT at least 13, counted without trimming; other
            // countries outside BR, CR and GT get no document check.
            if (_txtDocument.getText().toString().length() < 6) {
                MsgError(getString(R.string.login_invalid_cedula));
                return false;
            }
        }
        else if (ApplicationController.getCountry().equals("GT")) {
            if (_txtDocument.getText().toString().length() < 13) {
                MsgError(getString(R.string.login_invalid_dpi));
                return false;
            }
        }

        // Password rules apply only when neither social sign-in is reported, which matches the
        // social flows that hide the password fields.
        if(!(fbIsLoggedIn() || ApplicationController.hasGoogleData())) {
            // Check password fields
            if (TextUtils.isEmpty(_txtPassword.getText().toString())) {
                MsgError(getString(R.string.login_enter_password));
                return false;
            }
            temp = _txtPassword.getText().toString();
            // The length limits are 8 to 20 characters inclusive, and a violation shows the same
            // info message as the complexity check below.
            if(temp.length() < 8 || temp.length() > 20) {
                MsgError(getString(R.string.signup_password_info));
                return false;
            }
            if (TextUtils.isEmpty(_txtPassword2.getText().toString())) {
                MsgError(getString(R.string.login_enter_password_conf));
                return false;
            }

            // Check password consistence
            boolean upper = false;
            boolean lower = false;
            boolean number = false;
            boolean special = false;
            // Only ASCII A–Z, a–z and 0–9 count as letters or digits, so anything else, including
            // accented letters and spaces, counts as special; "Abcdefg1!" sets all four flags,
            // while "abcdefgh1" fails. The loop exits early once all four flags are set.
            for (char c : temp.toCharArray()) {
                if (c >= 'A' && c <= 'Z')
                    upper = true;
                else if (c >= 'a' && c <= 'z')
                    lower = true;
                else if (c >= '0' && c <= '9')
                    number = true;
                else
                    special = true;
                if (upper && lower && number && special)
                    break;
            }
            if (!(upper && lower && number && special)) {
                MsgError(getString(R.string.signup_password_info));
                return false;
            }

            // The confirmation is compared last, so it is only checked once the first password has
            // passed the length and complexity rules.
            if (!_txtPassword.getText().toString().equals(_txtPassword2.getText().toString())) {
                MsgError(getString(R.string.signup_password_different));
                return false;
            }
        }

        return true;
    }
}
