/*
 * Drives the app's sign-in screen: it takes a document or e-mail and a password, or a Facebook or
 * Google identity, sends one login request, and then walks the signed-in user through a chain of
 * asynchronous loads before opening the landing screen. After a successful response, loginResponse
 * stores the session through ApplicationController and may branch to a forced password change,
 * profile selection or preferred-city selection, whose results come back through onActivityResult.
 * The main chain is startUpdate, updateBalance, updateCities, updateCreditCards, updateVehicles,
 * updateActiveParkings and showHomeScreen, each step starting the next from its callback. A
 * progress dialog opened at the start stays up across the chain, and the chain's failure branches
 * dismiss it and show an error. The _ura field carries the user's city ID from the login response
 * into updateCities, where it picks the preferred and selected city.
 */
package com.mitato.Digipare;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.dao.DbHelper;
import com.mitato.Digipare.location.LocationFindOneTime;
import com.mitato.Digipare.model.ActiveParkingResponseModel;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.CADInfoListModel;
import com.mitato.Digipare.model.CADInfoResponseModel;
import com.mitato.Digipare.model.GetActiveParkingsRequestModel;
import com.mitato.Digipare.model.GetCitiesResponseModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetSavedCardsResponseModel;
import com.mitato.Digipare.model.GetUserVehiclesResponseModel;
import com.mitato.Digipare.model.LoginRequestModel;
import com.mitato.Digipare.model.LoginResponseModel;
import com.mitato.Digipare.model.UserAcoountBalanceRequestModel;
import com.mitato.Digipare.model.UserAcoountBalanceResponseModel;
import com.mitato.Digipare.model.UserProfileModel;
import com.mitato.Digipare.model.WebTicketModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fonts, progress dialog, message helpers and getDataManager are used here without being declared,
 * so they come from AbstractActivity; login state is read and written through static
 * ApplicationController calls rather than kept in fields of this class.
 */
public class LoginActivity extends AbstractActivity {

    // Variáveis

    private Button _btLogin;
    /**
     * Visibility is set from the web ticket settings fetched in onResume, and a tap opens
     * _webTicketUrl.
     */
    private Button _btWebticket;
    private TextView _lblSignUp;
    private EditText _txtUserName;
    /**
     * Decides whether a normal login saves the document and password, and whether showHomeScreen
     * turns auto login on.
     */
    private CheckBox _chkSavePassword;
    private EditText _txtPassword;
    private TextView _txtTogglePassword;
    private TextView txtPageTxt;
    /**
     * Created in initUI; it must exist before onActivityResult forwards results to it, and the
     * Facebook button registers its callback on it.
     */
    private CallbackManager _callbackManager;
    /**
     * Request code used when loginResponse opens SelectProfileActivity; its result continues with
     * the city check in onActivityResult.
     */
    private static final int RC_PROFILE = 1;
    /**
     * Request code for PreferredCityActivity opened by updateCities("L"); its result resumes the
     * chain with startUpdate(true).
     */
    private static final int RC_LOGIN = 2;
    /**
     * Request code for the Google sign-in intent; its result goes to handleGoogleSignInResult.
     */
    private static final int RC_GOOGLE_SIGN_IN = 100;
    /**
     * Re-entry guard read and written by LoginListener around its call to login().
     */
    private boolean _executing = false;
    private GoogleSignInClient _gsc;
    /**
     * Cached by googleIsLoggedIn and replaced by handleGoogleSignInResult after a fresh sign-in.
     */
    private GoogleSignInAccount _googleAccount;
    private GoogleApiClient mGoogleApiClient;
    private ApplicationController _controller;
    /**
     * Sent with every login request; these stay at zero until the one-shot location callback from
     * onCreate writes them.
     */
    private double _latitude;
    private double _longitude;
    private TextView _lblForgotPassword;
    /**
     * City ID taken from the login response or from the preferred-city screen; null, empty or "0"
     * all count as no city chosen, which routes the user to preferred-city selection.
     */
    private String _ura = "";
    /**
     * Stays empty until the web ticket response arrives; WebTicketListener ignores taps while it
     * is empty.
     */
    private String _webTicketUrl = "";
    /**
     * Input layouts whose hints setText fills, the document hint changing with the country.
     */
    private TextInputLayout txtCpf, txtPassword;
    private TextView txtDontHaveAccount;
    /**
     * Flipped by PasswordToggleListener; setText reads it so the toggle label matches the field
     * after onResume.
     */
    private boolean _passwordVisible = false;

    /**
     * Selects which login endpoint login() calls; only Normal runs field validation, credential
     * saving and the empty-password check.
     */
    private enum LoginType {
        Normal,
        Facebook,
        Google,
    }

    /**
     * Fade from full to 0.8 opacity played on the forgot-password label when it is tapped.
     */
    private AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0.8F);

    // Eventos

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Instancia a classe de estado da aplicação
        _controller = (ApplicationController) getApplication();

        // Placeholder coordinates; a login sent before the location callback fires carries these
        // zeros.
        _latitude = 00.000;
        _longitude = 00.000;

        // Se estiver com a permissão de localização concedida, inclui a localização atual do usuário
        if (AppPermission.getInstance().getLocationGranted(this))
        {
            // Requested only when location permission is already granted; the callback just stores
            // the values, so it affects only logins sent after it runs.
            LocationFindOneTime.requestSingleUpdate(LoginActivity.this, (latitude, longitude) ->
            {
                _latitude = latitude;
                _longitude = longitude;
            });
        }

        // Prepara config de login com google
        String serverClientId = getString(R.string.server_client_id);
        // The ID token is requested for the server client ID so handleGoogleSignInResult can read
        // getIdToken and hand it to ApplicationController.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(serverClientId)
                .build();
        // Client kept for the whole screen; loginWithGoogle and logoutGoogle both go through it.
        _gsc = GoogleSignIn.getClient(LoginActivity.this, gso);

        // Must run before setText and before any login call, since both read the views it binds,
        // and it fills the saved document and password that a normal auto-login sends.
        initUI();

        setText();

        // Auto-login precedence is Facebook, then Google, then a saved normal session; the first
        // one that matches starts a login and returns.
        if (ApplicationController.getAutoLogin())
        {
            // Se estiver logado no facebook, efetua o login
            if (fbIsLoggedIn() && ApplicationController.hasFacebookData())
            {
                // Needs both a live Facebook token and stored Facebook data, so a token with no
                // stored profile falls through to the next check.
                login(LoginType.Facebook);
                return;
            }

            // Se estiver logado no google, efetua o login
            if (googleIsLoggedIn() && ApplicationController.hasGoogleData())
            {
                login(LoginType.Google);
                return;
            }

            // Obtém informações salvas para login
            String token = ApplicationController.getToken();
            String userId = ApplicationController.getUserID();
            String name = ApplicationController.getUserName();
            String profileId = ApplicationController.getProfileID();

            // A normal auto-login needs all four stored values to be non-empty; if any is empty
            // the flag is cleared so the next launch shows the form.
            if (token.length() != 0 && userId.length() != 0
                    && name.length() != 0 && profileId.length() != 0) {
                login(LoginType.Normal);
            } else {
                // Zera a flag de auto login
                ApplicationController.setAutoLogin(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The controller is fetched again here in case onResume finds the field unset.
        if(_controller == null)
            _controller = (ApplicationController) getApplication();

        // Obtém a url do webticket
        getDataManager().getWebTicket(new ResultListenerNG<WebTicketModel>() {

            @Override
            public void onSuccess(WebTicketModel model) {
                if(model != null)
                {
                    // Only the exact value "S" shows the button; any other value hides it, and
                    // INVISIBLE keeps its space in the layout.
                    _btWebticket.setVisibility(model.getActive().equals("S") ?
                            View.VISIBLE : View.INVISIBLE);
                    _webTicketUrl = model.getUrl();
                }
            }

            @Override
            public void onError(ErrorModel error) {

            }
        });

        // Se a coleção de cidades, áreas ou tarifas de cidades forem nulas, inicializa os dados da tela
        if(_controller.Cities == null || _controller.CityAreas == null || _controller.CityTariffs == null)
             _controller.InitializeData();

        // Reapplied on every resume so labels and the document hint follow the current country and
        // password-visibility state.
        setText();
        // Se acabou de concluir o cadastro, realiza o login
        if(ApplicationController.getRegistrationExecuted())
        {
            // Right after sign-up, the fields are filled from the stored document and password and
            // remember-me is checked, so the normal login saves them again and showHomeScreen
            // enables auto login.
            _txtUserName.setText(ApplicationController.getDocument());
            _txtPassword.setText(ApplicationController.getPassword());
            _chkSavePassword.setChecked(true);
            // Cleared before logging in so a later onResume does not repeat this login.
            ApplicationController.setRegistrationExecuted(false);

            LoginType type;

            // A social login wins when both stored data and a live session exist, Facebook checked
            // before Google as in onCreate; otherwise the filled fields are used.
            if (ApplicationController.hasFacebookData() && fbIsLoggedIn())
                type = LoginType.Facebook;
            else if (ApplicationController.hasGoogleData() && googleIsLoggedIn())
                type = LoginType.Google;
            else
                type = LoginType.Normal;

            login(type);
            return;
        }

        // Se foi solicitado alteração de cidade preferida
        if(_controller.Destination == 1)
        {
            // Reset before starting the screen so returning here does not open it again.
            _controller.Destination = 0;
            Intent intent = new Intent(LoginActivity.this, PreferredCityActivity.class);
            // Same "O" = "S" extra that updateCities sends for the sign-up path.
            intent.putExtra("O", "S");
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a garbage collection when the system reports low memory.
        System.gc();
    }

    /**
     * Closes this screen instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        // Fecha o app
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code before the branches below, so the Facebook LoginButton
        // callback registered in initUI gets its result.
        _callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_PROFILE) {
            // A cancelled profile choice stops here; loginResponse already dismissed the progress
            // dialog before opening the profile screen.
            if (resultCode == RESULT_CANCELED) {
                return;
            }

            // Same no-city test as in loginResponse: with no city, preferred-city selection opens
            // for result instead of the update chain.
            if (_ura == null || _ura.equalsIgnoreCase("0") || _ura.length() == 0) {
                updateCities("L");
                return;
            }

            // With a city known, the full chain runs, starting with the balance.
            startUpdate(true);
        }
        // Se for retorno da tela de cidades preferidas
        else if (requestCode == RC_LOGIN)
        {
            // Se o resultado for cancelado, não continua a tela
            if (resultCode == RESULT_CANCELED)
                return;

            // Obtém a URA definida como padrão
            _ura = ApplicationController.getSelectedCity();

            // Atualiza a tela
            startUpdate(true);
        }
        else if (requestCode == RC_GOOGLE_SIGN_IN) {
            // Extracts the sign-in task from the returned intent; handleGoogleSignInResult turns a
            // failure into an error message.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    // Implementações

    // Método que inicializa a interface do usuário
    @Override
    public void initUI() {
        // Base setup runs first so the inherited fonts used below are available.
        super.initUI();
        // FLAG_LAYOUT_NO_LIMITS lets the window draw beyond the screen's decor limits, behind the
        // system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Created before the Facebook button registers its callback on it.
        _callbackManager = CallbackManager.Factory.create();

        _txtPassword = findViewById(R.id.login_txtPassword);
        _txtPassword.setTypeface(this._fontSFCompactDisplayRegular);
        // Enables the show/hide toggle only while the password field has text.
        _txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one character makes the toggle clickable and colours it; clearing the
                // field disables it and greys it out.
                if(s.toString().length() > 0)
                {
                    // _txtTogglePassword is assigned a few lines below; the watcher only reads it
                    // on later edits, the first being the programmatic fill at the end of initUI,
                    // so it is set by then.
                    _txtTogglePassword.setClickable(true);
                    _txtTogglePassword.setEnabled(true);
                    _txtTogglePassword.setTextColor(ContextCompat.getColor(LoginActivity.this,
                            R.color.signup_login));
                }
                else
                {
                    _txtTogglePassword.setClickable(false);
                    _txtTogglePassword.setEnabled(false);
                    _txtTogglePassword.setTextColor(ContextCompat.getColor(LoginActivity.this,
                            R.color.color_tab_unselected));
                }
            }
        });

        _txtTogglePassword = findViewById(R.id.login_txtTogglePassword);
        _txtTogglePassword.setTypeface(this._fontSFCompactDisplayRegular);
        // Tapping switches the password between masked and visible.
        _txtTogglePassword.setOnClickListener(new PasswordToggleListener());

        _lblForgotPassword = findViewById(R.id.txt_forgot_password);
        _lblForgotPassword.setTypeface(_fontSFCompactDisplayRegular);
        _lblForgotPassword.setOnClickListener(new ForgotPasswordListener());

        _btLogin = findViewById(R.id.login_bt);
        _btLogin.setTypeface(this._fontSFCompactDisplayBold);
        // A tap resets the stored profile and runs a normal login.
        _btLogin.setOnClickListener(new LoginListener());

        _btWebticket = findViewById(R.id.webTicket_bt);
        _btWebticket.setTypeface(this._fontSFCompactDisplayBold);
        // Opens the web ticket page when a URL has been received.
        _btWebticket.setOnClickListener(new WebTicketListener());

        Button btImagemOffline = findViewById(R.id.webTicket_btMapOffline);
        btImagemOffline.setTypeface(this._fontSFCompactDisplayBold);

        // Exibe o botão apenas em ambientes de homologação ou teste
        btImagemOffline.setVisibility("https://api.service.example/ApiProducao".toLowerCase().contains("homologa") || "https://api.service.example/ApiProducao".toLowerCase().contains("teste") ? View.VISIBLE : View.GONE);

        LoginButton btFacebook = findViewById(R.id.login_btLoginFacebookNative);
        btFacebook.setPermissions("public_profile");
        btFacebook.setPermissions("email");
        btFacebook.setPermissions("user_birthday");

        // If a Facebook token already exists when the screen is built, the profile fetch and
        // Facebook login start at once, whatever the auto-login flag says.
        if( fbIsLoggedIn() )
            fbContinueLogin();

        // After the native Facebook button completes its login, the same continuation runs.
        btFacebook.registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if( fbIsLoggedIn() )
                    fbContinueLogin();
            }

            // Cancel and error from the Facebook button are ignored without a message.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });

        FrameLayout googleLogin = findViewById(R.id.login_btLoginGoogle);
        // Both Google views start the same sign-in flow.
        googleLogin.setOnClickListener(view -> loginWithGoogle());

        ImageButton googleLoginButton = findViewById(R.id.login_btLoginGoogle1);
        googleLoginButton.setOnClickListener(view -> loginWithGoogle());

        _lblSignUp = findViewById(R.id.login_lblSignUp);
        _lblSignUp.setTypeface(this._fontSFCompactDisplayRegular);
        // Sign-up first loads the country's cities, then opens preferred-city selection.
        _lblSignUp.setOnClickListener(new SignUpListener());

        _txtUserName = findViewById(R.id.login_txtDocument);
        _txtUserName.setTypeface(this._fontSFCompactDisplayRegular);

        _chkSavePassword = findViewById(R.id.chk_remember_me);
        _chkSavePassword.setTypeface(this._fontSFCompactDisplayRegular);

        txtPageTxt = findViewById(R.id.login_lblMessage);
        txtPageTxt.setTypeface(this._fontSFCompactDisplayRegular);

        txtDontHaveAccount = findViewById(R.id.login_lblNoAccount);
        txtDontHaveAccount.setTypeface(this._fontSFCompactDisplayRegular);

        txtCpf = findViewById(R.id.login_txtInputDocument);
        txtPassword = findViewById(R.id.login_txtInputPassword);

        // Preenche automaticamente os dados caso seja solicitado lembrar a senha
        String document = ApplicationController.getDocument();
        // The saved document is filled in whenever one exists, even when no password is stored.
        if(document.length() > 0)
            _txtUserName.setText(document);

        String password = ApplicationController.getPassword();
        // The checkbox mirrors whether a password is stored, so a stored password keeps
        // remember-me on for the next login.
        if (password.length() > 0) {
            _txtPassword.setText(password);
            _chkSavePassword.setChecked(true);
        } else
            _chkSavePassword.setChecked(false);
    }

    /**
     * Reapplies every visible string and hint; it reads views bound in initUI, so it can only run
     * after that.
     */
    private void setText() {
        _chkSavePassword.setText(R.string.login_save_password);
        txtPageTxt.setText(R.string.login_message);

        // Label follows _passwordVisible so it stays consistent with the field after the screen is
        // refreshed.
        if (_passwordVisible)
            _txtTogglePassword.setText(R.string.login_hide_password);
        else
            _txtTogglePassword.setText(R.string.login_show_password);

        _lblForgotPassword.setText(R.string.login_forgot_password);
        _btLogin.setText(R.string.login_button);
        _lblSignUp.setText(R.string.login_hint_signup);
        txtPassword.setHint(getString(R.string.login_hint_password));
        txtDontHaveAccount.setText(R.string.login_account_sign_up);

        // Document hint by country code: "CR" gets the cedula text, "GT" the DPI text, every other
        // country the CNPJ/CPF text.
        if (ApplicationController.getCountry().equals("CR"))
            txtCpf.setHint(getString(R.string.login_cedula));
        else if (ApplicationController.getCountry().equals("GT"))
            txtCpf.setHint(getString(R.string.login_dpi));
        else
            txtCpf.setHint(getString(R.string.login_cnpjcpf));
    }

    // Verifica se está logado no facebook
    private boolean fbIsLoggedIn() {
        // Only checks that a current token exists; it does not look at its expiry.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    // Obtem informações após fazer login no facebook
    private void fbContinueLogin() {
        AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();

        // Se o acess token vier vazio, desloga do facebook
        if(accessToken == null || accessToken.getUserId() == null || accessToken.getToken() == null)
        {
            LoginManager.getInstance().logOut();
            MsgError(getString(R.string.login_fb_login_error));
            return;
        }

        // Graph "me" request; the login itself only starts inside this callback, once the profile
        // data is stored.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            // Caso ocorra algum erro ao obter os dados, realiza o logoff
            if(response.getError() != null)
            {
                //noinspection deprecation
                ApplicationController.clearFacebookData();
                LoginManager.getInstance().logOut();
                MsgError(getString(R.string.login_fb_login_error));
                return;
            }

            // Missing name or e-mail becomes an empty string.
            String name = object.has("name") ? object.optString("name") : "";
            String email = object.has("email") ? object.optString("email") : "";
            String birthday = "";
            if(object.has("birthday"))
            {
                birthday = object.optString("birthday");
                // A 10-character Graph birthday is reordered from month/day/year to
                // day/month/year: "04/25/1990" gives "25/04/1990"; any other length, such as a
                // year alone, is dropped to "".
                if(birthday.length() == 10)
                    birthday = birthday.substring(3,5) + "/" + birthday.substring(0,2) + "/" + birthday.substring(6);
                else
                    birthday = "";
            }

            // Stored before login so hasFacebookData passes on later launches and getFacebookID is
            // available to the picture download.
            ApplicationController.setFacebookData(accessToken.getUserId(), accessToken.getToken(), name, email, birthday);
            login(LoginType.Facebook);
        });

        Bundle parameters = new Bundle();
        // Fields requested from the Graph API; birthday is only returned when the user_birthday
        // permission was granted.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        // Runs asynchronously, so fbContinueLogin returns before any login request is sent.
        request.executeAsync();
    }

    // Verifica se está logado com o google
    private boolean googleIsLoggedIn() {
        // A cached account answers without asking the sign-in SDK again.
        if(_googleAccount != null)
            return true;

        _googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        return _googleAccount != null;
    }

    // Faz login com o google
    public void loginWithGoogle() {
        // Any cached account is signed out before the sign-in intent is launched; the sign-out
        // completion is not awaited.
        if(googleIsLoggedIn())
            logoutGoogle();

        Intent signInIntent = _gsc.getSignInIntent();
        // The result comes back through onActivityResult under RC_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    // Desconecta do google
    private void logoutGoogle() {
        // Sign-out runs asynchronously with an empty completion listener.
        _gsc.signOut().addOnCompleteListener(LoginActivity.this, task -> {

        });
    }

    // Obtém o bitmap a partir de uma URL
    public Bitmap getBitmapFromURL(String src) {
        // Blocking network read; in this class it is only called from background threads.
        try {
            URLConnection connection = new URL(src).openConnection();
            // The stream is closed by try-with-resources and the HTTP connection is disconnected
            // in finally, whether decoding succeeds or not.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                if (connection instanceof HttpURLConnection)
                    ((HttpURLConnection) connection).disconnect();
            }
        } catch (IOException e) {
            // An I/O failure returns null, as does a body BitmapFactory cannot decode; callers
            // skip saving when they get null.
            return null;
        }
    }

    // Quando a resposta do login for recebida
    public void loginResponse(final LoginResponseModel result) {
        // The whole handler is wrapped so any exception, including from a response missing fields,
        // ends in a generic error message.
        try {
            // Dismissed first; the branches that keep loading reopen it through startUpdate.
            dismissProgressDialog();

            // The session is stored before any branching so the profile and city screens and later
            // requests can read it.
            ApplicationController.setToken(result.getToken());
            ApplicationController.setUserID(result.getUserId());
            ApplicationController.setUserName(result.getUserName());
            ApplicationController.setEmail(result.getEmail());
            ApplicationController.setCpf(result.getCpf());
            // Marks the notification list as enabled for the session.
            ApplicationController.setListNotification("S");
            ApplicationController.setHasNotification(result.hasNotifications());

            _ura = result.getUra();

            // Push tags let notifications be targeted by city and by user.
            OneSignal.sendTag("ura", _ura);
            OneSignal.sendTag("user_id", result.getUserId());

            // Atualiza as informações de conta
            _controller.AccountBalance = new BalanceModel();
            _controller.AccountBalance.cash = result.getCashBalance();
            _controller.AccountBalance.cashMC = result.getCashBalanceMontesClaros();
            _controller.AccountBalance.cad = result.getCadBalance();
            _controller.AccountBalance.fad = result.getFadBalance();
            _controller.AccountBalance.rd = result.getRDBalance();
            _controller.AccountBalance.rdBonus = result.getRDBonus();
            _controller.AccountBalance.cadValue = result.getCadvalue();
            _controller.AccountBalance.fadValue = result.getFadvalue();
            _controller.AccountBalance.rdValue = result.getRDValue();
            _controller.MsgSpots = result.getMsgSpots();

            // When the country differs from the last login's, cached cities, areas, tariffs,
            // recent cities and the selected and preferred city are cleared, since they belong to
            // the other country.
            if (!ApplicationController.getLoginCountry().equalsIgnoreCase(ApplicationController.getCountry())) {
                _controller.Cities.DeleteAll();
                _controller.CityAreas.DeleteAll();
                _controller.CityTariffs.DeleteAll();
                new DbHelper(LoginActivity.this).clearRecentCities();
                ApplicationController.setSelectedCity(null);
                ApplicationController.setPreferredCity(null);
            }

            // Recorded so the next login can detect a country change.
            ApplicationController.setLoginCountry(ApplicationController.getCountry());

            // A value of "N" forces a password change and stops the chain here; the dialog only
            // appears once the saved-cards request succeeds, and a failure shows its error
            // instead.
            if (result.getValue() != null && result.getValue().equalsIgnoreCase("N"))
            {
                getDataManager().getSavedCards(new ResultListenerNG<GetSavedCardsResponseModel>() {

                    @Override
                    public void onSuccess(GetSavedCardsResponseModel model) {

                        new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(getString(R.string.info_title))
                        .setMessage(getString(R.string.login_changepassword))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.info_ok), (dialog, which) -> ChangePasswordActivity.ShowForceChangePasword(LoginActivity.this, _txtPassword.getText().toString(), _chkSavePassword.isChecked()))
                        .show();
                        Util.VibrateShort(LoginActivity.this);
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        dismissProgressDialog();
                        MsgError(error.getErrorMsg());
                    }
                });
                return;
            }

            // Se ainda não tiver selecionado o perfil do usuário, exibe a tela de seleção do mesmo
            String profileId = ApplicationController.getProfileID();
            ArrayList<UserProfileModel> profiles = result.getUserProfileModels();
            // Profile selection is shown only when the server lists profiles and none is stored
            // yet; the result returns under RC_PROFILE.
            if (profiles != null && profiles.size() != 0 && profileId.length() == 0)
            {
                SelectProfileActivity.Show(LoginActivity.this, RC_PROFILE, profiles);
                return;
            }

            // An empty stored profile becomes "0": no profiles returned and none saved gives
            // profile "0" for later requests.
            ApplicationController.setProfileID(profileId.length() == 0 ? "0" : profileId);

            // With no city, preferred-city selection opens for result and the chain resumes from
            // onActivityResult under RC_LOGIN.
            if (_ura == null || _ura.equalsIgnoreCase("0") || _ura.length() == 0) {
                updateCities("L");
                return;
            }

            if (result.getImageUrl() != null) {

                // The image download runs on its own thread and is not awaited; startUpdate
                // continues at once.
                Thread thread = new Thread(() -> {
                    String imageUrl = result.getImageUrl();
                    // The URL is read again inside the thread, so it is checked for null again.
                    if (imageUrl == null) return;
                    Bitmap bitmap = getBitmapFromURL(imageUrl);
                    if (bitmap != null)
                        ApplicationController.saveImageToFile(getApplicationContext().getFilesDir(), "mapaguaruja.png",
                                bitmap, Bitmap.CompressFormat.PNG, 100);
                });
                thread.start();
            }

            // Atualiza a tela do usuário
            startUpdate(true);
        } catch (Throwable th) {
            // Reached for any exception in this handler; the progress dialog was already dismissed
            // at its start.
            MsgError(getString(R.string.error_processing_request));
        }
    }

    // Efetua o login
    private void login(final LoginType type) {
        // Se não tiver conexão
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network nothing else runs, not even validation.
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        // Se for login normal
        if (type == LoginType.Normal) {
            // Country code decides which document checks apply below.
            String country = ApplicationController.getCountry();

            // Valida o preenchimento do usuário
            if (TextUtils.isEmpty(_txtUserName.getText().toString())) {
                // An empty user field gets the CNPJ/CPF message in "BR" and the cedula message in
                // every other country.
                MsgError(getString(country.equals("BR") ? R.string.login_enter_cnpj_cpf : R.string.login_enter_cedula));
                return;
            } else if (country.equals("BR")) {
                // Trimmed so stray spaces do not defeat the digit and length tests.
                String cpfOuCnpj = _txtUserName.getText().toString().trim();

                // Se for CPF e não for válido
                if (TextUtils.isDigitsOnly(cpfOuCnpj) && cpfOuCnpj.length() == 11 && !Util.ValidateCpf(cpfOuCnpj)) {
                    // Only an all-digit value of exactly 11 characters is checked as a CPF:
                    // "12345678900" failing ValidateCpf stops here, while e-mails, formatted
                    // values or other lengths go on to the server.
                    MsgError(getString(R.string.login_invalid_cpf));
                    return;
                }
                // Se for CNPJ e não for válido
                else if (TextUtils.isDigitsOnly(cpfOuCnpj) && cpfOuCnpj.length() == 14 && !Util.ValidateCnpj(cpfOuCnpj)) {
                    // Likewise, only an all-digit value of exactly 14 characters is checked as a
                    // CNPJ.
                    MsgError(getString(R.string.login_invalid_cnpj));
                    return;
                }
            } else if (country.equals("CR")) {
                // Costa Rica needs at least 6 characters; the text is not trimmed for this count.
                if (_txtUserName.getText().toString().length() < 6) {
                    MsgError(getString(R.string.login_invalid_cedula));
                    return;
                }
            } else if (country.equals("GT")) {
                // Guatemala needs at least 11 characters; other countries get no length check.
                if (_txtUserName.getText().toString().length() < 11) {
                    MsgError(getString(R.string.login_invalid_dpi));
                    return;
                }
            }

            // Se for para lembrar do usuário, salva as informações de login
            if (_chkSavePassword.isChecked()) {
                // Both values are saved only when remember-me is checked; initUI and the
                // post-registration path read them back.
                ApplicationController.setDocument(_txtUserName.getText().toString());
                ApplicationController.setPassword(_txtPassword.getText().toString());
            }
            // Senão, limpa a senha salva
            else {
                // Unchecked clears only the saved password; the saved document is kept and still
                // prefills the field.
                ApplicationController.setPassword("");
            }
        }

        // One request object is built for every login type from the current text fields and
        // location.
        LoginRequestModel loginObj = new LoginRequestModel();

        if (TextUtils.isDigitsOnly(_txtUserName.getText().toString().trim())) {
            loginObj.setCpf(_txtUserName.getText().toString().trim());
            loginObj.setEmail("");
        } else {
            loginObj.setCpf("");
            loginObj.setEmail(_txtUserName.getText().toString().trim());
        }

        loginObj.setPassword(_txtPassword.getText().toString());
        loginObj.setLatitude(_latitude);
        loginObj.setLongitude(_longitude);

        // Obtem a versão do app
        String versionCode = "";

        try {
            // The package's version code is sent with the login; any failure leaves it as "" and
            // the request still goes out.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = String.valueOf(pInfo.versionCode);
        } catch (Throwable th) {
        }

        // Realiza o login
        if (type == LoginType.Normal) {
            // The empty-password check applies only to normal login and runs after the request
            // object is built.
            if (TextUtils.isEmpty(_txtPassword.getText().toString())) {
                MsgError(getString(R.string.login_enter_password));
                return;
            }

            // The dialog stays open into loginResponse, which dismisses it.
            showProgressDialog();
            getDataManager().login(loginObj, versionCode, new ResultListenerNG<LoginResponseModel>() {
                @Override
                public void onSuccess(final LoginResponseModel result) {
                    loginResponse(result);
                }

                @Override
                public void onError(ErrorModel error) {
                    dismissProgressDialog();
                    MsgError(error.getErrorMsg());
                }
            });
        } else if (type == LoginType.Facebook) {
            showProgressDialog();
            // Facebook login sends the same request object to the Facebook endpoint.
            getDataManager().loginFacebook(loginObj, versionCode, new ResultListenerNG<LoginResponseModel>() {
                @Override
                public void onSuccess(final LoginResponseModel result) {
                    // The profile picture is fetched on a background thread while loginResponse
                    // runs immediately without waiting.
                    Thread thread = new Thread(() -> {
                        // Graph picture URL built from the stored Facebook user ID.
                        String imageUrl = "https://graph.facebook.com/" + ApplicationController.getFacebookID() + "/picture?type=large";
                        Bitmap bitmap = getBitmapFromURL(imageUrl);
                        if (bitmap != null)
                            Util.saveImageProfile(LoginActivity.this, String.format("%s.png", result.getCpf()), bitmap);
                    });
                    thread.start();
                    loginResponse(result);
                }

                @Override
                public void onError(ErrorModel error) {
                    dismissProgressDialog();

                    // A non-cancelable dialog; OK clears stored Facebook data and logs out, so the
                    // next launch's auto-login check no longer matches Facebook.
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(getString(R.string.info_title))
                            .setMessage(error.getErrorMsg())
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.info_ok), (dialog, which) -> {
                                //noinspection deprecation
                                ApplicationController.clearFacebookData();
                                LoginManager.getInstance().logOut();
                            })
                            .show();
                    Util.VibrateShort(LoginActivity.this);
                }
            });
        } else if (type == LoginType.Google) {
            showProgressDialog();
            getDataManager().loginGoogle(loginObj, versionCode, new ResultListenerNG<LoginResponseModel>() {
                @Override
                public void onSuccess(LoginResponseModel result) {
                    // Google success follows the same path as normal login.
                    loginResponse(result);
                }

                @Override
                public void onError(ErrorModel error) {
                    dismissProgressDialog();

                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(getString(R.string.info_title))
                            .setMessage(error.getErrorMsg())
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.info_ok), (dialog, which) -> {
                                // OK signs out of Google and clears stored Google data, so
                                // auto-login will not retry Google.
                                logoutGoogle();
                                ApplicationController.clearGoogleData();
                            })
                            .show();
                    Util.VibrateShort(LoginActivity.this);
                }
            });
        }
    }

    // Atualiza as informações do usuário
    private void startUpdate(boolean updateInformation) {
        // Opened here and closed either by a failure branch down the chain or by showHomeScreen.
        showProgressDialog();

        // true starts with the balance; false skips it and goes to cities with origin "".
        if(updateInformation)
            updateBalance();
        else
            updateCities("");
    }

    // Atualiza as informações de saldos do usuário
    private void updateBalance() {
        // Balance is requested for the stored user and profile, so the profile must be set before
        // the chain starts.
        UserAcoountBalanceRequestModel request = new UserAcoountBalanceRequestModel();
        request.setUserId(ApplicationController.getUserID());
        request.setUserProfileId(ApplicationController.getProfileID());

        getDataManager().getUserAccountBalance(request, new ResultListenerNG<UserAcoountBalanceResponseModel>() {
            @Override
            public void onSuccess(UserAcoountBalanceResponseModel model) {
                // A null body is treated like an error and ends the chain.
                if(model == null) {
                    dismissProgressDialog();
                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                // Created when absent so the fields below can be assigned.
                if(_controller.AccountBalance == null)
                    _controller.AccountBalance = new BalanceModel();

                _controller.AccountBalance.cash = model.getWalletBalance();
                _controller.AccountBalance.cashMC = model.getWalletBalanceMontesClaros();
                _controller.AccountBalance.cad = model.getCADBalance();
                _controller.AccountBalance.fad = model.getFADBalance();
                _controller.AccountBalance.rd = model.getRDBalance();
                _controller.AccountBalance.rdBonus = model.getRDBonus();
                _controller.AccountBalance.cadValue = model.getCADValue();
                _controller.AccountBalance.fadValue = model.getFADValue();
                _controller.AccountBalance.rdValue = model.getRDValue();
                // These values, and the minimum boleto and Pix amounts, come only from this call,
                // not from the login response.
                _controller.AccountBalance.scsValue = model.getSCSValue();
                _controller.AccountBalance.mauaValue = model.getMauaValue();
                _controller.AccountBalance.amountMinBoleto = model.getAmountMinBoleto();
                _controller.AccountBalance.amountMinPix = model.getAmountMinPix();

                // Origin "" makes updateCities continue to credit cards.
                updateCities("");
            }

            @Override
            public void onError(ErrorModel error) {
                dismissProgressDialog();
                MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Origin "S" opens preferred-city selection for sign-up, "L" opens it for result, and anything
     * else continues the chain to credit cards.
     */
    private void updateCities(String origin) {
        try {
            _controller.Cities.DeleteAll();

            getDataManager().getCitiesByCountry(ApplicationController.getCountry(), new ResultListenerNG<GetCitiesResponseModel>() {
                @Override
                public void onSuccess(GetCitiesResponseModel result) {
                    try {
                        // An empty or missing city list is an error and ends the chain.
                        if (result.getGetCityResponseModels() == null || result.getGetCityResponseModels().isEmpty()) {
                            dismissProgressDialog();
                            MsgError(getString(R.string.error_processing_request));
                            return;
                        }

                        // Monta a lista de cidades ainda válidas
                        _controller.ListOfCities = new ArrayList<>();

                        // Each city gets "N" when it has no notification flag; a non-empty
                        // validUntil is parsed, and when now is after it the city is removed from
                        // recent cities and skipped: validUntil yesterday gives compareTo 1 and
                        // the city is dropped, while an exactly equal time keeps it.
                        for (GetCityResponseModel city : result.getGetCityResponseModels()) {
                            if (city.getListNotification() == null)
                                city.setListNotification("N");
                            if (city.getValidUntil() != null) {
                                String validUntil = city.getValidUntil();
                                if (validUntil.length() > 0) {
                                    Date dateValidUntil = Util.ToDateTime(validUntil);
                                    Date date = new Date();
                                    //  1 if date is after specified date
                                    //  0 if date is equal to specified date
                                    // -1 if date is before specified date
                                    if (date.compareTo(dateValidUntil) > 0) {
                                        // Data expirou, remove do banco de recentes
                                        new DbHelper(LoginActivity.this).deleteRecentCity(city.getCityId());
                                        // Expired cities are left out of ListOfCities and of the
                                        // stored table.
                                        continue;
                                    }
                                }
                            }
                            _controller.ListOfCities.add(city);
                        }

                        // Garante que os registros sejam gravados.
                        _controller.Cities.DeleteAll();

                        // Each valid city is inserted; the first failed insert stops with an
                        // error, and the city whose ID matches _ura, ignoring case, becomes both
                        // preferred and selected, with the ura tag sent again.
                        for (GetCityResponseModel city : _controller.ListOfCities) {
                            if (!_controller.Cities.New(city)) {
                                dismissProgressDialog();
                                MsgError(getString(R.string.error_processing_request));
                                return;
                            } else if (city.getCityId().equalsIgnoreCase(_ura)) {
                                ApplicationController.setPreferredCity(city);
                                OneSignal.sendTag("ura", _ura);
                                ApplicationController.setSelectedCity(city);
                            }
                        }
                        // "S" opens preferred-city selection without waiting for a result.
                        if (origin.equalsIgnoreCase("S")) {
                            Intent intent = new Intent(LoginActivity.this, PreferredCityActivity.class);
                            intent.putExtra("O", "S");
                            startActivity(intent);
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        } else if (origin.equalsIgnoreCase("L")) {
                            Intent intent = new Intent(LoginActivity.this, PreferredCityActivity.class);
                            intent.putExtra("O", "L");
                            // The result returns under RC_LOGIN, where onActivityResult reads the
                            // selected city into _ura and starts the update.
                            startActivityForResult(intent, RC_LOGIN);
                        } else {
                            // Default origin carries the chain on to credit cards.
                            updateCreditCards();
                        }
                    } catch (Throwable th) {
                        // Any exception while processing the response ends the chain with a
                        // generic error.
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
        } catch (Throwable th) {
            dismissProgressDialog();
            // An exception before the request goes out is reported as no cities.
            MsgError(getString(R.string.login_no_cities));
        }
    }

    /**
     * Stores the saved cards on the controller, then continues to vehicles.
     */
    private void updateCreditCards() {
        getDataManager().getSavedCards(new ResultListenerNG<GetSavedCardsResponseModel>() {
            @Override
            public void onSuccess(GetSavedCardsResponseModel result) {
                // A null response or card list ends the chain with an error.
                if (result == null || result.getSavedCardDataModels() == null) {
                    dismissProgressDialog();
                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                _controller.ListOfCreditCards = result.getSavedCardDataModels();
                updateVehicles();
            }

            @Override
            public void onError(ErrorModel error) {
                dismissProgressDialog();
                MsgError(error.getErrorMsg());
            }
        });
    }

    private void updateVehicles() {
        // Vehicles are loaded for the currently stored profile.
        getDataManager().getProfileVehicleDetail(ApplicationController.getProfileID(), new ResultListenerNG<GetUserVehiclesResponseModel>() {
            @Override
            public void onSuccess(GetUserVehiclesResponseModel result) {
                if (result == null || result.getUserVehicleResponseModels() == null) {
                    dismissProgressDialog();
                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                _controller.ListOfVehicles = result.getUserVehicleResponseModels();
                updateActiveParkings();
            }

            @Override
            public void onError(ErrorModel error) {
                dismissProgressDialog();
                MsgError(error.getErrorMsg());
            }
        });
    }

    private void updateActiveParkings() {
        // Cleared first so a failure does not leave an earlier list in place.
        _controller.ListOfActiveParkings = null;
        GetActiveParkingsRequestModel request = new GetActiveParkingsRequestModel();
        request.setUserProfileId(ApplicationController.getProfileID());
        request.setUserId(ApplicationController.getUserID());

        getDataManager().getActiveParkings(request, new ResultListenerNG<ActiveParkingResponseModel>() {
            @Override
            public void onSuccess(ActiveParkingResponseModel result) {
                if (result == null || result.getActiveParkingsModels() == null) {
                    dismissProgressDialog();
                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                _controller.ListOfActiveParkings = result.getActiveParkingsModels();
                // Now is formatted the same way as the parking end times so the two can be
                // compared as strings.
                String dateOfServer = Util.FormatarDataHoraBanco(new Date());

                // Remove os agendamentos que já finalizaram
                for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++) {
                    // remove(i--) steps the index back so the element that slides into slot i is
                    // not skipped: removing at i = 2 sets i to 1, the loop raises it to 2, and the
                    // next parking is checked.
                    ActiveParkingsModel parking = _controller.ListOfActiveParkings.get(i);
                    Date endDate = Util.ToDateTime(parking.getBookingEndTime());
                    // Converte a data de fim para o fuso horário da vaga antes de comparar
                    Date endDateUTC = Util.toLocalTime(endDate, parking.getTimeZone());
                    // The end time is converted with the parking's time zone and formatted; the
                    // string comparison relies on this format ordering the same way as the times
                    // it encodes.
                    String endDateStr = Util.FormatarDataHoraBanco(endDateUTC);
                    // Se a data de fim já passou, remove
                    if (endDateStr.compareTo(dateOfServer) < 0)
                        _controller.ListOfActiveParkings.remove(i--);
                        // Senão, converte as horas do início e fim para o fuso da vaga
                    else {
                        // Tratamento para exibir as vagas ativas com as horas corretas
                        Date startDate = Util.ToDateTime(parking.getBookingStartTime());
                        // Parkings still running have their start and end rewritten in the
                        // parking's time zone, in the same format.
                        Date startDateUTC = Util.toLocalTime(startDate, parking.getTimeZone());
                        Date endDateConvUTC = Util.toLocalTime(endDate, parking.getTimeZone());
                        parking.setBookingStartTime(Util.FormatarDataHoraBanco(startDateUTC));
                        parking.setBookingEndTime(Util.FormatarDataHoraBanco(endDateConvUTC));

                        // Area start and end are converted only when present; null or empty values
                        // are normalised to "".
                        if (parking.getAreaStartTime() != null && parking.getAreaStartTime().length() > 0) {
                            Date areaStartDate = Util.ToDateTime(parking.getAreaStartTime());
                            Date areaStartDateUTC = Util.toLocalTime(areaStartDate, parking.getTimeZone());
                            parking.setAreaStartTime(Util.FormatarDataHoraBanco(areaStartDateUTC));
                        } else
                            parking.setAreaStartTime("");

                        if (parking.getAreaEndTime() != null && parking.getAreaEndTime().length() > 0) {
                            Date areaEndDate = Util.ToDateTime(parking.getAreaEndTime());
                            Date areaEndDateUTC = Util.toLocalTime(areaEndDate, parking.getTimeZone());
                            parking.setAreaEndTime(Util.FormatarDataHoraBanco(areaEndDateUTC));
                        } else
                            parking.setAreaEndTime("");
                    }
                }

                // Atualiza as notificações armazenadas do usuário
                _controller.UpdateNotifications();

                // Home is opened only after notifications are refreshed.
                showHomeScreen();
            }

            @Override
            public void onError(ErrorModel error) {
                // A 404 is taken as no active parkings: the list stays null and home opens anyway.
                if(error.getStatusCode() == 404)
                {
                    showHomeScreen();
                    return;
                }

                dismissProgressDialog();
                MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Stores the CAD options and sets the unit CAD value from the entry whose quantity is 1, then
     * opens home.
     */
    private void updateListOfCADs() {
        getDataManager().getCadInfo(new ResultListenerNG<CADInfoListModel>() {
            @Override
            public void onSuccess(CADInfoListModel result) {
                if (result == null || result.getCardInfoResponseModels() == null) {
                    dismissProgressDialog();
                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                _controller.ListOfCADs = result.getCardInfoResponseModels();

                // Atualiza o valor padrão do cad (valor da unidade)
                _controller.AccountBalance.cadValue = 0;

                // The first entry with quantity 1 sets the value: entries with quantities 5 and 1
                // take the price of the quantity-1 entry.
                for (CADInfoResponseModel cad : _controller.ListOfCADs) {
                    if (cad.getQuantidade() == 1) {
                        _controller.AccountBalance.cadValue = cad.getValor();
                        break;
                    }
                }

                // No quantity-1 entry, or a value of zero or less, leaves cadValue unusable and
                // ends with an error.
                if (_controller.AccountBalance.cadValue <= 0) {
                    dismissProgressDialog();
                    MsgError(getString(R.string.error_processing_request));
                    return;
                }

                showHomeScreen();
            }

            @Override
            public void onError(ErrorModel error) {
                dismissProgressDialog();
                MsgError(error.getErrorMsg());
            }
        });
    }

    private void showHomeScreen() {
        // Auto login is switched on only when remember-me is checked; it is never switched off
        // here.
        if (_chkSavePassword.isChecked())
            ApplicationController.setAutoLogin(true);

        dismissProgressDialog();
        // The login screen finishes after starting the landing screen, so back from there does not
        // return here.
        startActivity(new Intent(LoginActivity.this, LandingActivity.class));
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Google Sign In was successful
            _googleAccount = completedTask.getResult(ApiException.class);

            // ID, ID token, display name and e-mail are stored before login, so hasFacebookData's
            // Google counterpart passes on later launches.
            ApplicationController.setGoogleData(_googleAccount.getId(), _googleAccount.getIdToken(), _googleAccount.getDisplayName(), _googleAccount.getEmail());
            login(LoginType.Google);
        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            Log.w("tagValue", "signInResult:failed code=" + e.getStatusCode());
            // The failure is logged with its status code and the user sees a generic Google error.
            MsgError(getString(R.string.login_google_login_error));
        }
    }

    // Classes

    // Class interna que implementa o evento do Button btLogin
    private class LoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap is dropped while the flag is set.
            if (_executing)
                return;

            _executing = true;
            // The stored profile is reset before every manual login.
            ApplicationController.setProfileID(null);
            login(LoginType.Normal);
            _executing = false;
        }
    }

    // Class interna que implementa o evento do Label lblForgotPassword
    private class ForgotPasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Plays the fade, then opens the forgot-password screen.
            v.startAnimation(alphaAnimation);
            goToActivity(LoginActivity.this, ForgotPasswordActivity.class, null);

            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    private class PasswordToggleListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Flips the state, then updates the label and the input type to match.
            _passwordVisible = !_passwordVisible;

            if (_passwordVisible)
            {
                _txtTogglePassword.setText(getString(R.string.login_hide_password));
                // The class and variation constants are separate bits, so adding them combines
                // them like a bitwise OR.
                _txtPassword.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Moves the cursor back to the end of the text after the input type change.
                _txtPassword.setSelection(_txtPassword.getText().length());
            }
            else
            {
                _txtTogglePassword.setText(getString(R.string.login_show_password));
                _txtPassword.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                _txtPassword.setSelection(_txtPassword.getText().length());
            }
        }
    }

    // Class interna que implementa o evento do Label lblSignUp
    private class SignUpListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sign-up goes through city loading with origin "S", which then opens preferred-city
            // selection.
            updateCities("S");
        }
    }

    private class OfflineMapListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    // Class interna que realiza o processamento quando o botão é pressionado
    private class WebTicketListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An empty URL, before the settings arrive or when none was given, makes the tap do
            // nothing.
            if(_webTicketUrl.length() == 0)
                return;

            // 99999 is passed as the request code; onActivityResult has no branch for it, so the
            // result is ignored.
            BrowserGeneralActivity.Show(LoginActivity.this, 99999, getString(R.string.login_webticket), _webTicketUrl);
        }
    }
}
