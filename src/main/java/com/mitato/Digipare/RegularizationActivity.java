/*
 * Lets a user look up an infraction notice for a vehicle plate in a chosen city and then pay or
 * settle it from one screen. The user picks a city, types or scans the notice code and the plate,
 * and taps the check button. That sends a lookup request whose response is stored in
 * regularizationResponseModel, fills the date and amount fields, and locks the inputs. When the
 * response's action type is 0, a second request loads the city's parking durations into a time
 * spinner before the execute button is enabled. The execute button sends an activation request
 * built from the stored response, updates the application's cached balance, may register a new
 * parking session, and closes the screen with a result.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.ActivateRegularizationRequestModel;
import com.mitato.Digipare.model.ActivateRegularizationResponseModel;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.CityParkingChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetParkingChargesRequestModel;
import com.mitato.Digipare.model.GetParkingChargesResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.RegularizationRequestModel;
import com.mitato.Digipare.model.RegularizationResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;

public class RegularizationActivity extends AbstractActivity {

    /**
     * Application object cast in initUI. Gives access to the city list, the vehicle list and the
     * cached account balance that the activation success handler updates.
     */
    ApplicationController _controller;

    /**
     * Request code for the camera permission screen, matched in onActivityResult, which starts the
     * scanner once permission is granted.
     */
    private final int REQUEST_PERMISSION = 1;
    /**
     * Request code for the barcode scanner screen; onActivityResult reads the scanned text for
     * this code only.
     */
    private final int READ_BARCODE = 2;

    private Typeface _fontAllerta;

    /**
     * Panel that shows the lookup result (dates, amount, execute button). It is hidden before each
     * check and by the header reset, and shown only after a successful lookup.
     */
    private RelativeLayout _layRegularize;

    /**
     * City spinner whose positions line up one-to-one with _dsCity, so the selected position is
     * used directly as an index into _dsCity.
     */
    private Spinner _cmbCity;
    private EditText _txtAIT;
    private EditText _txtLicense1;
    private ImageButton _btQRCode;

    private TextView _txtDate;
    private TextView _txtLimitDate;
    private TextView _txtAmount;

    /**
     * Container for the duration spinner. It is shown only after getParkingTariffs succeeds, which
     * happens only for lookups with action type 0.
     */
    private RelativeLayout _layTime;
    private Spinner _cmbTime;

    private Button _btExecute;

    /**
     * Cities that allow regularization, filtered in initUI from the application city list; indexes
     * match the spinner entries in regularizationCitynames.
     */
    private ArrayList<GetCityResponseModel> _dsCity;
    private ArrayList<String> regularizationCitynames = new ArrayList<>();

    /**
     * Plate with spaces removed, set by validate and read later by the lookup request, the
     * activation success handler's vehicle match and newParking.
     */
    String _licensePlate;

    /**
     * Re-entrancy guard for the plate watchers: setText inside onTextChanged fires onTextChanged
     * again, and the flag makes that nested call return at once.
     */
    boolean _txtLicense1Change = false;
    /**
     * Re-entrancy guard for the notice-code watcher; it keeps the replace call inside
     * onTextChanged from filtering its own edit again.
     */
    boolean _txtAITChange = false;

    /**
     * Latest lookup response. btExecute_onClick reads its action type, value, time and identifiers
     * to build the activation request.
     */
    private RegularizationResponseModel regularizationResponseModel;
    /**
     * Minutes sent with the activation. It comes from the chosen duration (action type 0) or the
     * response's ticketing time, and is passed to newParking on success.
     */
    private int _timeRegularization;

    /**
     * Parallel lists: regularizationTimes holds one charge per distinct duration and
     * regularizationTimeList its "N min" label at the same index, so a spinner position picks the
     * matching charge.
     */
    private ArrayList<CityParkingChargeModel> regularizationTimes = new ArrayList<>();
    private ArrayList<String> regularizationTimeList = new ArrayList<>();

    // ---------------------------------------------------------------------------------------------
    public static void Show(Activity context, int resultCodeBack) {
        // Starts this screen for a result with the caller's request code, so the caller gets
        // result 1 and, for tab taps, the "R" extra.
        Intent it = new Intent(context, RegularizationActivity.class);
        context.startActivityForResult(it, resultCodeBack);
        // Applies the slide-in animation pair for this screen.
        context.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
    //----------------------------------------------------------------------------------------------

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regularization);

        // The font must be loaded before initUI, because initUI applies _fontAllerta to the plate
        // field.
        _fontAllerta = createTypeFace("Allerta-Regular.ttf");

        initUI();
    }
    //----------------------------------------------------------------------------------------------

    public void initUI() {
        super.initUI();

        // Cast once here; the later city filtering and success handlers depend on this field being
        // set.
        _controller = (ApplicationController)getApplication();

        RelativeLayout top_navbar = findViewById(R.id.regularization_header);

        TextView txt_landing_header = (TextView) top_navbar.findViewById(R.id.txt_landing_header);
        txt_landing_header.setTypeface(_fontSFCompactDisplayBold);
        txt_landing_header.setVisibility(View.VISIBLE);
        txt_landing_header.setText(getString(R.string.more_menu_lblRegularization));

        ImageView header_btBack = (ImageView) top_navbar.findViewById(R.id.header_btBack);
        header_btBack.setVisibility(View.VISIBLE);
        header_btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageButton imageViewBack = (ImageButton)top_navbar.findViewById(R.id.ibtn_back);
        imageViewBack.setVisibility(View.GONE);

        TextView header_txtReset = (TextView) top_navbar.findViewById(R.id.header_txtReset);
        header_txtReset.setTypeface(_fontSFCompactDisplayMedium);
        header_txtReset.setVisibility(View.VISIBLE);
        // Reset undoes the lock that a successful lookup applies: it hides the result panel,
        // re-enables the city, notice code, scan button and plate, and clears both text fields so
        // a new lookup can start.
        header_txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _layRegularize.setVisibility(View.GONE);

                _cmbCity.setEnabled(true);

                _txtAIT.setText("");
                _txtAIT.setEnabled(true);
                _btQRCode.setEnabled(true);

                _txtLicense1.setText("");
                _txtLicense1.setEnabled(true);

                // Focus moves to the notice-code field, the first input the user fills.
                _txtAIT.requestFocus();
            }
        });

        TextView regularization_lblCity = (TextView) findViewById(R.id.regularization_lblCity);
        regularization_lblCity.setTypeface(_fontSFCompactDisplayMedium);

        _cmbCity = (Spinner) findViewById(R.id.selectarea_cmbSelect);

        _txtAIT = (EditText)findViewById(R.id.regularization_txtAIT);
        _txtAIT.setTypeface(_fontSFCompactDisplayMedium);

        _txtLicense1 = (EditText)findViewById(R.id.regularization_txtLicense1);
        _txtLicense1.setTypeface(_fontAllerta);

        // Plate input rules depend on country. "BR" gets a seven-character filter unless
        // ignoreFormatForModel says to skip it. Any other country gets a 12-character length limit
        // and an uppercase-letter-and-digit filter.
        if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
            if (!ApplicationController.ignoreFormatForModel()) {
                TextInputLayout regularization_layLicense1 = findViewById(R.id.regularization_layLicense1);
                LinearLayout.LayoutParams   layLicense1Params = (LinearLayout.LayoutParams)regularization_layLicense1.getLayoutParams();
                layLicense1Params.weight = 1;
                layLicense1Params.setMargins(15, 0, 15, 0);
                regularization_layLicense1.setLayoutParams(layLicense1Params);

                regularization_layLicense1.setHint(getString(R.string.vehicle_details_hint_cr));

                _txtLicense1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Nested call caused by the setText below; returning here stops endless
                        // recursion.
                        if (_txtLicense1Change) {
                            return;
                        }

                        _txtLicense1Change = true;

                        // Empty text needs no filtering; the flag is cleared so the next edit is
                        // processed.
                        if (s.length() == 0) {
                            _txtLicense1Change = false;
                            return;
                        }

                        // Walks at most the first seven source characters. Indexes 0 to 5 keep A-Z
                        // and 0-9, and index 6 keeps only a digit. The index is into the source
                        // text, not the result, so with "ABC-1234" the dash at 3 is dropped,
                        // 'A','B','C','1','2','3' are kept and '4' at index 7 is never examined,
                        // giving "ABC123". Lowercase letters are dropped, not uppercased.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < s.length() && i < 7; i++) {
                            if (i == 6) {
                                if ((s.charAt(i) >= '0' && s.charAt(i) <= '9')) {
                                    sb.append(s.charAt(i));
                                }
                            } else {
                                if ((s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') || (s.charAt(i) >= '0' && s.charAt(i) <= '9')) {
                                    sb.append(s.charAt(i));
                                }
                            }
                        }

                        // Rewrites the field with the filtered text; this re-enters onTextChanged,
                        // where the guard flag makes it return.
                        _txtLicense1.setText(sb.toString());

                        _txtLicense1Change = false;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // setText puts the cursor at the start, so it is moved back to the end
                        // after each change.
                        _txtLicense1.setSelection(_txtLicense1.getText().length());
                    }
                });
            }
        } else {
            // Limits the raw plate input to 12 characters before the watcher filters it.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(12);
            _txtLicense1.setFilters(filterArray);

            TextInputLayout regularization_layLicense1 = findViewById(R.id.regularization_layLicense1);
            LinearLayout.LayoutParams   layLicense1Params = (LinearLayout.LayoutParams)regularization_layLicense1.getLayoutParams();
            layLicense1Params.weight = 1;
            layLicense1Params.setMargins(15, 0, 15, 0);
            regularization_layLicense1.setLayoutParams(layLicense1Params);

            regularization_layLicense1.setHint(getString(R.string.vehicle_details_hint_cr));

            _txtLicense1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (_txtLicense1Change) {
                        return;
                    }

                    _txtLicense1Change = true;

                    if (s.length() == 0) {
                        _txtLicense1Change = false;
                        return;
                    }

                    StringBuilder sb = new StringBuilder();
                    // Keeps only uppercase A-Z and digits at any position, with no length cap
                    // beyond the 12-character filter. For example "ab-12CD" becomes "12CD",
                    // because lowercase letters are dropped, not converted.
                    for (int i = 0; i < s.length(); i++) {
                        if ((s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') || (s.charAt(i) >= '0' && s.charAt(i) <= '9')) {
                            sb.append(s.charAt(i));
                        }
                    }

                    _txtLicense1.setText(sb.toString());

                    _txtLicense1Change = false;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the cursor at the end after the rewrite moves it.
                    _txtLicense1.setSelection(_txtLicense1.getText().length());
                }
            });
        }

        // On the keyboard's Done action the keyboard is hidden. Returning false leaves default
        // handling of the action in place.
        _txtLicense1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(_txtLicense1.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        Button regularization_btCheckACT = (Button) findViewById(R.id.regularization_btCheckACT);
        regularization_btCheckACT.setTypeface(_fontSFCompactDisplayBold);
        regularization_btCheckACT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btCheckACT_onClick();
            }
        });

        _btQRCode = (ImageButton)findViewById(R.id.regularization_btQRCode);
        _btQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the permission screen opens first, and
                // onActivityResult with REQUEST_PERMISSION starts the scanner once it returns a
                // non-zero result. Otherwise the scanner opens directly.
                if (!AppPermission.getInstance().getCameraGranted(RegularizationActivity.this)) {
                    RequestPermissionActivity.Show(RegularizationActivity.this, REQUEST_PERMISSION, AppPermission.PERMISSION_CAMERA,
                            R.string.request_permission_camera_title, R.drawable.permission_camera, R.string.request_permission_camera_qrcode_text, false);
                    return;
                }

                readBarcode();
            }
        });

        // The notice-code filter is applied unless ignoreAITFormatForModel says to skip it.
        if (!ApplicationController.ignoreAITFormatForModel()) {
            _txtAIT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (_txtAITChange) {
                        return;
                    }

                    _txtAITChange = true;

                    if (s.length() == 0) {
                        _txtAITChange = false;
                        return;
                    }

                    // Uppercases first, then keeps only A-Z and 0-9, so "ab-12" becomes "AB12".
                    // Unlike the plate filters, lowercase input is kept as uppercase.
                    StringBuilder sb = new StringBuilder();
                    String str = s.toString().toUpperCase();
                    for (int i = 0; i < str.length(); i++) {
                        if ((str.charAt(i) >= 'A' && str.charAt(i) <= 'Z') || (str.charAt(i) >= '0' && str.charAt(i) <= '9')) {
                            sb.append(str.charAt(i));
                        }
                    }

                    // Replaces the whole editable in place: str has the same length as the current
                    // text, so the range covers all of it. The guard flag blocks the nested
                    // callback this edit causes.
                    _txtAIT.getText().replace(0, str.length(), sb.toString(), 0, sb.length());

                    _txtAITChange = false;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Moves the cursor to the end after the replacement.
                    _txtAIT.setSelection(_txtAIT.getText().length());
                }
            });
        }

        _layRegularize = (RelativeLayout) findViewById(R.id.regularization_layRegularize);

        _txtDate = (TextView) findViewById(R.id.regularization_txtDate);
        _txtDate.setTypeface(_fontSFCompactDisplayMedium);
        _txtLimitDate = (TextView) findViewById(R.id.regularization_txtLimitDate);
        _txtLimitDate.setTypeface(_fontSFCompactDisplayMedium);
        _txtAmount = (TextView) findViewById(R.id.regularization_txtAmount);
        _txtAmount.setTypeface(_fontSFCompactDisplayMedium);

        _layTime = (RelativeLayout) findViewById(R.id.regularization_layTime);

        _cmbTime = (Spinner) findViewById(R.id.regularization_cmbTime);

        _btExecute = (Button) findViewById(R.id.regularization_btExecute);
        _btExecute.setTypeface(_fontSFCompactDisplayBold);
        // The execute button lives in the result panel and is usable only after a lookup sets
        // regularizationResponseModel.
        _btExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btExecute_onClick();
            }
        });

        _dsCity = new ArrayList<>();

        // Keeps only cities flagged for regularization and leaves out the two listed city ids.
        // With no application city list, _dsCity stays empty and validate later reports that no
        // cities exist.
        if (_controller.ListOfCities != null && _controller.ListOfCities.size() > 0) {
            for (GetCityResponseModel city : _controller.ListOfCities) {
                if (!city.getCityId().equalsIgnoreCase("9999999917") && !city.getCityId().equalsIgnoreCase("000") && city.isRegularization()) {
                    _dsCity.add(city);
                }
            }
        }

        // Bottom
        LinearLayout tab_top_base_navbar = (LinearLayout) findViewById(R.id.regularization_tabbar);

        //Home
        LinearLayout ln_home = (LinearLayout) tab_top_base_navbar.findViewById(R.id.ln_home);
        ImageButton ib_home = (ImageButton) tab_top_base_navbar.findViewById(R.id.ib_home);
        TextView txt_home_tab = (TextView) tab_top_base_navbar.findViewById(R.id.txt_home_tab);
        ib_home.setImageResource(R.drawable.home_unselected);
        txt_home_tab.setTextColor(getResources().getColor(R.color.color_tab_unselected));
        // The tab handlers close this screen with result 1 and the tab index in "R"; the caller
        // decides where to go. Indexes 0, 1, 3 and 4 are wired; the regularization tab gets no
        // handler because it is marked as the current one.
        ln_home.setOnClickListener((view) -> {
            tabbar(0);
        });

        //Minha Conta
        LinearLayout ln_account = (LinearLayout) tab_top_base_navbar.findViewById(R.id.ln_account);
        ImageButton ib_account = (ImageButton) tab_top_base_navbar.findViewById(R.id.ib_account);
        TextView txt_account_tab = (TextView) tab_top_base_navbar.findViewById(R.id.txt_account_tab);
        ib_account.setImageResource(R.drawable.account_unselected);
        txt_account_tab.setTextColor(getResources().getColor(R.color.color_tab_unselected));
        ln_account.setOnClickListener((view) -> {
            tabbar(1);
        });

        //Regularização
        ImageButton ib_regularization = (ImageButton) tab_top_base_navbar.findViewById(R.id.ib_regularization);
        TextView txt_regularization = (TextView) tab_top_base_navbar.findViewById(R.id.txt_regularization);
        ib_regularization.setImageResource(R.drawable.regularization_selected);
        txt_regularization.setTextColor(getResources().getColor(R.color.signup_login));

        //Minhas Reservas
        LinearLayout ln_history = (LinearLayout) tab_top_base_navbar.findViewById(R.id.ln_history);
        ImageButton ib_history = (ImageButton) tab_top_base_navbar.findViewById(R.id.ib_history);
        TextView txt_history_tab = (TextView) tab_top_base_navbar.findViewById(R.id.txt_history_tab);
        ib_history.setImageResource(R.drawable.history_unselected);
        txt_history_tab.setTextColor(getResources().getColor(R.color.color_tab_unselected));
        ln_history.setOnClickListener((view) -> {
            tabbar(3);
        });

        //Mais
        LinearLayout ln_more = (LinearLayout) tab_top_base_navbar.findViewById(R.id.ln_more);
        ImageButton ib_more = (ImageButton) tab_top_base_navbar.findViewById(R.id.ib_more);
        TextView txt_more_tab = (TextView) tab_top_base_navbar.findViewById(R.id.txt_more_tab);
        ib_more.setImageResource(R.drawable.more_unselected);
        txt_more_tab.setTextColor(getResources().getColor(R.color.color_tab_unselected));
        ln_more.setOnClickListener((view) -> {
            tabbar(4);
        });

        // Builds the spinner labels in the same order as _dsCity so spinner positions index
        // _dsCity directly.
        for (int i=0; i < _dsCity.size(); i++) {
            regularizationCitynames.add(_dsCity.get(i).getCityName());
        }

        // Defaults to the first city. It changes only when the preferred city's id matches,
        // case-insensitively, an entry in _dsCity; a preferred city that was filtered out leaves
        // index 0.
        int regularizationCityIndex = 0;

        GetCityResponseModel preferredCity = ApplicationController.getPreferredCity();
        if (preferredCity != null) {
            for (int i = 0; i < _dsCity.size(); i++) {
                if (_dsCity.get(i).getCityId().equalsIgnoreCase(preferredCity.getCityId())) {
                    regularizationCityIndex = i;
                    break;
                }
            }
        }

        ArrayAdapter<String> _dsCityadp = new ArrayAdapter<String>(RegularizationActivity.this, android.R.layout.simple_spinner_item, regularizationCitynames);
        _dsCityadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _cmbCity.setAdapter(_dsCityadp);

        // Selection is set only when there is at least one city, because selecting index 0 on an
        // empty adapter has no entry to select.
        if (_dsCity.size() > 0) {
            _cmbCity.setSelection(regularizationCityIndex);
        }
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Hides the keyboard for whatever view has focus before the screen closes.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        // Returns result 1 with an empty intent. The missing "R" extra tells the caller this was a
        // back press, not a tab tap.
        setResult(1, new Intent());
        finish();
    }
    //----------------------------------------------------------------------------------------------

    protected void onActivityResult(int requestCode ,int resultCode, Intent it) {
        super.onActivityResult(requestCode, resultCode, it);

        // A result code of 0 from the permission screen counts as denied: it is logged and
        // reported, and the scanner is not opened.
        if (requestCode == REQUEST_PERMISSION) {
            if (resultCode == 0) {
                ApplicationController.logPermissionDenied("Camera");
                MsgError(getString(R.string.request_permission_camera_qrcode_not_granted));
                return;
            }

            readBarcode();
        } else if (requestCode == READ_BARCODE) {
            // The scanner's success result is 1 and its text comes in the "B" extra; any other
            // result code, or a null extra, is ignored.
            if (resultCode == 1) {
                String barcode = it.getStringExtra("B");

                if (barcode != null) {
                    // A scan containing the checked domain text is treated as a web link, not a
                    // notice code. The user is asked whether to open it in a browser, and the
                    // input fields are left unchanged.
                    if (barcode.toLowerCase().contains("digipare.com")) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.confirmation_title))
                                .setMessage(R.string.regularization_externalurl)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( barcode));
                                        startActivity( browse);
                                    }
                                })
                                .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                })
                                .show();

                        Util.VibrateShort(RegularizationActivity.this);
                        return;
                    }

                    // Text with more than two ";"-separated parts fills the notice code from part
                    // 0 and the plate from part 1. For example "X1;ABC1234;Z" splits into 3 parts,
                    // giving notice "X1" and plate "ABC1234". With 2 parts or fewer, such as
                    // "A;B", the whole text goes into the notice-code field and focus moves to the
                    // plate.
                    String[] data = barcode.split(";");
                    if (data.length > 2) {
                        _txtAIT.setText(data[0]);
                        _txtLicense1.setText(data[1]);
                    } else {
                        _txtAIT.setText(barcode);
                        _txtLicense1.requestFocus();
                    }

                    // Shows the keyboard again after 100 ms on the plate field's window, giving
                    // the just-returned screen time to take focus first.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.toggleSoftInputFromWindow(_txtLicense1.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                    }, 100);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------
    private void tabbar(int e){
        // Sends the chosen tab index back in "R" with result 1, then closes the screen.
        Intent it = new Intent();
        it.putExtra("R", e);
        setResult(1, it);
        finish();
    }

    //----------------------------------------------------------------------------------------------

    private boolean validate() {
        // Checks run in order and stop at the first failure, each showing its own message: an
        // empty city list, no spinner selection, an empty notice code, an empty plate, and a plate
        // that fails validateLicensePlate.
        if (_dsCity.size() == 0) {
            MsgError(getString(R.string.regularization_no_cities));
            return false;
        }

        if (_cmbCity.getSelectedItemPosition() < 0) {
            MsgError(getString(R.string.regularization_city_not_selected));
            return false;
        }

        if (TextUtils.isEmpty(_txtAIT.getText().toString())) {
            MsgError(getString(R.string.regularization_ait_required));
            return false;
        }

        // Side effect: spaces are stripped and the result is stored in _licensePlate, which the
        // lookup request and the activation handler read later. A plate of only spaces therefore
        // fails the empty check.
        _licensePlate = _txtLicense1.getText().toString().replace(" ", "");

        if (_licensePlate.length() == 0) {
            MsgError(getString(R.string.regularization_license_plate_required));
            return false;
        }

        // The format error shown here uses the same message for every country.
        if (!ApplicationController.validateLicensePlate(_licensePlate)) {
            MsgError(getString(R.string.regularization_license_plate_wrong_format_br));
            return false;
        }

        return true;
    }
    //----------------------------------------------------------------------------------------------

    private void btCheckACT_onClick() {
        // Both result panels are hidden first, so a failed validation, a missing network or a
        // failed lookup never leaves results from an earlier lookup on screen.
        _layRegularize.setVisibility(View.GONE);
        _layTime.setVisibility(View.GONE);

        if (!validate()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        showProgressDialog();

        RegularizationRequestModel model = new RegularizationRequestModel();
        // The notice code is trimmed, while the plate is the space-stripped value from validate.
        model.setWarningNumber(_txtAIT.getText().toString().trim());
        model.setVehicleNumber(_licensePlate);
        model.setUserId(ApplicationController.getUserID());
        model.setProfileId(Util.ToInt(ApplicationController.getProfileID()));
        // The selected spinner position indexes _dsCity; validate has already rejected a negative
        // position.
        model.setCityId(_dsCity.get(_cmbCity.getSelectedItemPosition()).getCityId());

        getDataManager().checkForRegularization(model, new ResultListenerNG<RegularizationResponseModel>() {
            @Override
            public void onSuccess(RegularizationResponseModel result) {
                try {
                    // Stored before the fields are filled, so btExecute_onClick always reads the
                    // response that produced the visible panel.
                    regularizationResponseModel = result;

                    _txtDate.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(result.getInfringementDate())));
                    _txtLimitDate.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(result.getFinalDate())));
                    _txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(RegularizationActivity.this), ApplicationController.formatCurrency(result.getValue())));

                    // Action type 0 needs a chosen parking duration. The execute button stays
                    // disabled and the progress dialog stays open until getParkingTariffs fills
                    // the time spinner and closes it. Any other type can be executed at once, so
                    // the dialog is closed here.
                    if (regularizationResponseModel.getActionType() == 0) {
                        _btExecute.setBackgroundResource(R.drawable.disable_start_parking);
                        _btExecute.setEnabled(false);

                        GetParkingChargesRequestModel chargeModel = new GetParkingChargesRequestModel();
                        chargeModel.setUserId(ApplicationController.getUserID());
                        chargeModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                        chargeModel.setCityId(_dsCity.get(_cmbCity.getSelectedItemPosition()).getCityId());

                        getParkingTariffs(chargeModel);
                    } else {
                        _btExecute.setBackgroundResource(R.drawable.button_bg_rounded_corners);
                        _btExecute.setEnabled(true);
                        dismissProgressDialog();
                    }

                    // Inputs are locked so the city, code and plate cannot drift from the stored
                    // response; the header reset unlocks them.
                    _cmbCity.setEnabled(false);

                    _txtAIT.setEnabled(false);
                    _btQRCode.setEnabled(false);

                    _txtLicense1.setEnabled(false);

                    _layRegularize.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    dismissProgressDialog();
                    MsgError(getString(R.string.regularization_error));
                }
            }

            @Override
            public void onError(ErrorModel err) {
                dismissProgressDialog();
                MsgError(err.getErrorMsg());
            }
        });
    }
    //----------------------------------------------------------------------------------------------

    private void btExecute_onClick() {
        final ActivateRegularizationRequestModel requestModel = new ActivateRegularizationRequestModel();

        // For action type 0 the minutes and value come from the selected duration entry. Otherwise
        // they come from the lookup response's ticketing time and value.
        if (regularizationResponseModel.getActionType() == 0) {
            // Request start parking
            if (_cmbTime.getSelectedItemPosition() < 0) {
                MsgError(getString(R.string.regularization_select_time));
                return;
            }

            Double value = 0.0;

            // The spinner position indexes the parallel regularizationTimes list. Any failure
            // there sets the time to 0, which the next check rejects; value then stays 0.0, but
            // the method returns before using it.
            try {
                CityParkingChargeModel chargeModel = regularizationTimes.get(_cmbTime.getSelectedItemPosition());
                _timeRegularization = chargeModel.getDuration();
                value = chargeModel.getValue();
            } catch (Throwable e) {
                _timeRegularization = 0;
            }

            if (_timeRegularization == 0) {
                MsgError(getString(R.string.regularization_select_time));
                return;
            }

            requestModel.setValueRegularization(value);
        } else {
            _timeRegularization = regularizationResponseModel.getTicketingTime();
            requestModel.setValueRegularization(regularizationResponseModel.getValue());
        }

        // The city spinner is locked after a lookup, so this is still the city the lookup used.
        final GetCityResponseModel selectedCity = _dsCity.get(_cmbCity.getSelectedItemPosition());

        // Postando os dados da requisição
        requestModel.setMinutes(_timeRegularization);
        requestModel.setUserId(ApplicationController.getUserID());
        requestModel.setProfileId(Util.ToInt(ApplicationController.getProfileID()));

        requestModel.setCityid(selectedCity.getCityId());
        requestModel.setIdMulta(regularizationResponseModel.getIdMulta());

        requestModel.setCountry(ApplicationController.getCountry());
        requestModel.setLanguage(ApplicationController.getLanguage());
        requestModel.setInfringementDate(regularizationResponseModel.getInfringementDate());
        requestModel.setVehicleNumber(regularizationResponseModel.getVehicleNumber());
        requestModel.setVehicleType(regularizationResponseModel.getVehicleType());
        requestModel.setWarningNumber(regularizationResponseModel.getWarningNumber());

        requestModel.setCodAproveita(regularizationResponseModel.getCodAproveitamento());
        requestModel.setContPesquisa(regularizationResponseModel.getContPesquisa());

        // Bonus type and action type go out as their string forms, while the type and
        // regularization type fields use the fixed codes given next.
        requestModel.setBonusType(String.valueOf(regularizationResponseModel.getTypeBonus()));
        requestModel.setBonusValue(regularizationResponseModel.getValueBonus());
        requestModel.setStatus(String.valueOf(regularizationResponseModel.getActionType()));

        requestModel.setType("11");
        requestModel.setTypeRegularization("7");

        // The network check comes after the request is built, so going offline only shows a
        // message; the user can tap again and the request is rebuilt from the same state.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        showProgressDialog();

        getDataManager().activateRegularization(requestModel, new ResultListenerNG<ActivateRegularizationResponseModel>() {
            @Override
            public void onSuccess(ActivateRegularizationResponseModel result) {
                dismissProgressDialog();

                // Creates the shared balance object when none is cached yet, so the cash value
                // always has somewhere to be stored.
                if (_controller.AccountBalance == null) {
                    _controller.AccountBalance = new BalanceModel();
                }

                _controller.AccountBalance.cash = result.getBalanceCash();
                GetCityResponseModel city = _dsCity.get(_cmbCity.getSelectedItemPosition());
                // The bonus balance is stored per city, keyed by the id of the city selected on
                // this screen.
                _controller.updateCityBonus(city.getCityId(), result.getBalanceBonus());

                // Action type 0 in the activation response means a parking session was started. It
                // is registered through newParking and the success message shows its start and end
                // times. Any other type shows a message with the new cash balance only.
                if (result.getActionType() == 0) {
                    try {
                        String vehicleName = "";
                        int vehicleType = 0;

                        // Looks up the vehicle name and type by matching the plate
                        // case-insensitively in the cached vehicle list. With no list or no match
                        // they stay "" and 0.
                        if (_controller.ListOfVehicles != null) {
                            for (GetUserVehicleResponseModel vehicle : _controller.ListOfVehicles) {
                                if (vehicle.getPlate().equalsIgnoreCase(_licensePlate)) {
                                    vehicleName = vehicle.getVehicleName();
                                    vehicleType = vehicle.getVehicleType();
                                    break;
                                }
                            }
                        }

                        // Registers the session locally with the activation's booking and area
                        // times, the time zone and the minutes sent in the request.
                        _controller.newParking(city,
                                city.getCityId(),
                                city.getCityName(),
                                0,
                                "",
                                vehicleName,
                                "",
                                _licensePlate,
                                vehicleType,
                                "",
                                _timeRegularization,
                                result.getBookingStartTime(),
                                result.getBookingEndTime(),
                                result.getAreaStartTime(),
                                result.getAreaEndTime(),
                                result.getTimeZone(),
                                1,
                                "P",
                                "0.000000",
                                "0.000000",
                                "N"
                        );

                        // The format string is rendered as HTML and converted back to plain text
                        // for the dialog message.
                        String message = Html.fromHtml(String.format(getString(R.string.regularization_success_with_activation),
                                Util.FormatarDataHoraHHMM(Util.ToDateTime(result.getBookingStartTime())),
                                Util.FormatarDataHoraHHMM(Util.ToDateTime(result.getBookingEndTime())),
                                Util.getCurrencySymbol(RegularizationActivity.this),
                                ApplicationController.formatCurrency(result.getBalanceCash()))).toString();

                        android.app.AlertDialog.Builder alertMsg = new android.app.AlertDialog.Builder(RegularizationActivity.this);
                        alertMsg.setMessage(message);
                        // The dialog cannot be cancelled, so the screen closes only through OK,
                        // which calls onBackPressed and returns result 1.
                        alertMsg.setCancelable(false);
                        alertMsg.setTitle(R.string.info_title);
                        alertMsg.setPositiveButton(R.string.info_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onBackPressed();
                            }
                        });

                        android.app.AlertDialog alertInfo = alertMsg.create();
                        alertInfo.show();

                        Util.VibrateShort(RegularizationActivity.this);
                    } catch (Throwable e) {
                        ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateRegularization", e.getMessage());
                        onBackPressed();
                    }
                } else {
                    String message = Html.fromHtml(String.format(getString(R.string.regularization_success_no_activation),
                            Util.getCurrencySymbol(RegularizationActivity.this),
                            ApplicationController.formatCurrency(result.getBalanceCash()))).toString();

                    android.app.AlertDialog.Builder alertMsg = new android.app.AlertDialog.Builder(RegularizationActivity.this);
                    alertMsg.setMessage(message);
                    alertMsg.setCancelable(false);
                    alertMsg.setTitle(R.string.info_title);
                    alertMsg.setPositiveButton(R.string.info_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });

                    android.app.AlertDialog alertInfo = alertMsg.create();
                    alertInfo.show();

                    Util.VibrateShort(RegularizationActivity.this);
                }
            }

            @Override
            public void onError(ErrorModel err) {
                // The error is logged before the dialog is closed and the server's message shown;
                // the inputs stay as they were, so the user can retry.
                ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateRegularization", err.getErrorMsg());
                dismissProgressDialog();
                MsgError(err.getErrorMsg());
            }
        });
    }
    //----------------------------------------------------------------------------------------------

    private void getParkingTariffs(GetParkingChargesRequestModel model) {
        getDataManager().getParkingCharges(model, new ResultListenerNG<GetParkingChargesResponseModel>() {
            @Override
            public void onSuccess(GetParkingChargesResponseModel result) {
                // Closes the dialog left open by btCheckACT_onClick on the action type 0 path, on
                // both success and error.
                dismissProgressDialog();

                if (result == null) {
                    // Error
                    MsgError(getString(R.string.error_invalid_response));
                    return;
                }

                // Fresh lists replace the earlier ones, so a second lookup does not add to entries
                // from the first.
                regularizationTimes = new ArrayList<>();
                regularizationTimeList = new ArrayList<>();

                // Keeps only the first charge for each duration, matched by its "N min" label. For
                // example, durations 30, 30 and 60 give "30 min" and "60 min", with the first
                // 30-minute charge kept, so list indexes stay aligned.
                for (CityParkingChargeModel chargeModel: result.getCityParkingChargeModelArrayList()) {
                    // Filtra os tempos para não aparecer entradas duplicadas
                    String timeLabel = String.format("%d min", chargeModel.getDuration());
                    if (regularizationTimeList.indexOf(timeLabel) < 0) {
                        regularizationTimes.add(chargeModel);
                        regularizationTimeList.add(timeLabel);
                    }
                }

                _layTime.setVisibility(View.VISIBLE);

                ArrayAdapter<String> _dsTimeadp = new ArrayAdapter<String>(RegularizationActivity.this, android.R.layout.simple_spinner_item, regularizationTimeList);
                _dsTimeadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                _cmbTime.setAdapter(_dsTimeadp);

                // The first duration is preselected only if there is one; an empty list leaves no
                // selection.
                if (regularizationTimeList.size() > 0) {
                    _cmbTime.setSelection(0);
                }

                // Execute is enabled even when no durations were returned; btExecute_onClick then
                // blocks the click with the select-time message.
                _btExecute.setBackgroundResource(R.drawable.button_bg_rounded_corners);
                _btExecute.setEnabled(true);
            }

            @Override
            public void onError(ErrorModel err) {
                // On error the time panel stays hidden and the execute button stays disabled, so
                // only a new lookup or the header reset moves on from here.
                dismissProgressDialog();
                MsgError(err.getErrorMsg());
            }
        });
    }
    //----------------------------------------------------------------------------------------------

    public void readBarcode() {
        // Hides the keyboard so it does not stay over the scanner screen.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        // The scan result comes back through onActivityResult with READ_BARCODE.
        BarcodeReaderActivity.Show(this, READ_BARCODE);
    }
    //----------------------------------------------------------------------------------------------
}
