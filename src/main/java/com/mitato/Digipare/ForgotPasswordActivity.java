/*
 * Collects a document number and an email, checks them against country-specific rules, and sends a
 * password-reset request through the data manager. The submit listener validates the input, sets
 * _executing, and builds the request. callForgotPasswprdAPI then checks connectivity, shows
 * progress, and posts the request. Every exit path clears _executing so a later submit is
 * accepted. On success a dialog appears whose OK button closes the screen; on error the message is
 * logged and shown.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.datamanager.ForgotPasswordResponseModel;
import com.mitato.Digipare.model.ForgotPasswordRequestModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class ForgotPasswordActivity extends AbstractActivity {

    private ImageButton imgBack;
    private TextView txtHeader;
    private EditText _txtDocument, _txtEmail;
    private Button btnForgotPassword;

    /**
     * Blocks a second request while one is pending. It is set only by the submit listener and
     * cleared on no network, success and error.
     */
    private boolean _executing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader = findViewById(R.id.txt_header_title);
        txtHeader.setTypeface(_fontSFCompactDisplayBold);
        txtHeader.setText(getString(R.string.forgot_password_header));
        _txtDocument = findViewById(R.id.forgotpassword_txtDocument);
        _txtDocument.setTypeface(_fontSFCompactDisplayMedium);
        _txtEmail = findViewById(R.id.forgotpassword_txtEmail);
        _txtEmail.setTypeface(_fontSFCompactDisplayMedium);
        imgBack = findViewById(R.id.ibtn_back);
        imgBack.setOnClickListener(new BackListener());
        btnForgotPassword = findViewById(R.id.forgotpassword_btSubmit);
        btnForgotPassword.setTypeface(_fontSFCompactDisplayBold);
        btnForgotPassword.setOnClickListener(new ForgotPasswordClickListener());
    }

    /**
     * Calls the forgot password API.
     */
    private void callForgotPasswprdAPI(ForgotPasswordRequestModel model) {

        // The flag is cleared here because no callback will run to clear it.
        if (!NetworkUtils.isNetworkAvailable(this)){
            MsgInfo(getString(R.string.no_internet));
            _executing = false;
            return;
        }
        showProgressDialog();
        getDataManager().forgotPassword(model, new ResultListenerNG<ForgotPasswordResponseModel>() {
            @Override
            public void onSuccess(ForgotPasswordResponseModel forgotPasswordResponseModel) {
                _executing = false;
                dismissProgressDialog();
                AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this, R.style.AlertDialogCustom).create();
                alertDialog.setTitle(getString(R.string.info_title));
                alertDialog.setMessage(getString(R.string.forgotpassword_sent));
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Touching outside does not dismiss the dialog. Its OK button is what finishes the
                // activity after a successful request.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                Util.VibrateShort(ForgotPasswordActivity.this);
            }

            @Override
            public void onError(ErrorModel errorModel) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "forgotPassword", errorModel.getErrorMsg());
                _executing = false;
                dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });

    }

    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class ForgotPasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Validation runs before the in-flight check, so a tap during a request can still show
            // input errors but sends nothing.
            if (!validate()) return;
            if (_executing) {
                return;
            }

            _executing = true;
            ForgotPasswordRequestModel model = new ForgotPasswordRequestModel();
            // The raw text is sent; the trimmed copy in validate is used only for checking.
            model.setcPF(_txtDocument.getText().toString());
            model.setEmail(_txtEmail.getText().toString());
            callForgotPasswprdAPI(model);
        }
    }


    /**
     * For BR, the trimmed document must have 11 characters (checked as CPF) or 14 (checked as
     * CNPJ); 12 characters gives the combined invalid message. CR needs at least 6 characters and
     * GT at least 13, both counted untrimmed. Other countries skip the document check, and the
     * email checks run for every country.
     */
    private boolean validate() {

        if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {

            String temp = _txtDocument.getText().toString().trim();

            if (temp.length() != 11 && temp.length() != 14) {
                MsgError(getString(R.string.login_invalid_cnpj_cpf));
                return false;
            }

            if (temp.length() == 11 && !Util.ValidateCpf(temp)) {
                MsgError(getString(R.string.login_invalid_cpf));
                return false;
            }

            if (temp.length() == 14 && !Util.ValidateCnpj(temp)) {
                MsgError(getString(R.string.login_invalid_cnpj));
                return false;
            }

        } else if (ApplicationController.getCountry().equalsIgnoreCase("CR")) {

            if (_txtDocument.getText().toString().length() < 6) {
                MsgError(getString(R.string.login_invalid_cedula));
                return false;
            }

        } else if (ApplicationController.getCountry().equalsIgnoreCase("GT")) {
            if (_txtDocument.getText().toString().length() < 13) {
                MsgError(getString(R.string.login_invalid_dpi));
                return false;
            }
        }

        String email = _txtEmail.getText().toString();

        // An empty email gets its own message before the format check.
        if (email.length() == 0) {
            MsgError(getString(R.string.editaccount_no_email));
            return false;
        }

        // validating email id
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            MsgError(getString(R.string.editaccount_invalid_email));
            return false;
        }

        return true;
    }

}
