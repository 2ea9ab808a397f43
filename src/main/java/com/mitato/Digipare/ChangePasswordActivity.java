package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.MessageResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

/**
 * Changes the user's password: the current one and a new one that follows the sign-up rules. When
 * the password is saved for the login, the new one replaces it.
 */
public class ChangePasswordActivity extends AbstractActivity {

    private EditText _txtOld, _txtNew;
    private String _currentPassword;
    private boolean _savePassword;

    /**
     * Opened by the login when the server asks for a new password: the password just typed is the
     * current one and is not asked again; savePassword is the login's "save password" choice.
     */
    public static void ShowForceChangePasword(Activity activity, String currentPassword, boolean savePassword) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        intent.putExtra("P", currentPassword);
        intent.putExtra("S", savePassword);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        _currentPassword = getIntent().getStringExtra("P");
        // Opened from the account: the password is saved when the login saved it.
        _savePassword = getIntent().getBooleanExtra("S", ApplicationController.getPassword().length() > 0);

        View header = findViewById(R.id.changepassword_header);
        TextView txtHeader = header.findViewById(R.id.txt_header_title);
        txtHeader.setTypeface(_fontSFCompactDisplayBold);
        txtHeader.setText(getString(R.string.changepassword_title));
        header.findViewById(R.id.ibtn_back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.changepassword_layOld).setVisibility(_currentPassword == null ? View.VISIBLE : View.GONE);
        _txtOld = findViewById(R.id.changepassword_txtOld);
        _txtOld.setTypeface(_fontSFCompactDisplayMedium);
        _txtNew = findViewById(R.id.changepassword_txtNew);
        _txtNew.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtOldToggle = findViewById(R.id.changepassword_txtOldPasswordToggle);
        txtOldToggle.setText(R.string.login_show_password);
        txtOldToggle.setOnClickListener(new PasswordToggleListener(_txtOld));
        TextView txtNewToggle = findViewById(R.id.changepassword_txtNewPasswordToggle);
        txtNewToggle.setText(R.string.login_show_password);
        txtNewToggle.setOnClickListener(new PasswordToggleListener(_txtNew));

        Button btSave = findViewById(R.id.changepassword_btSave);
        btSave.setTypeface(_fontSFCompactDisplayBold);
        btSave.setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        hideKeyboard(_txtNew);
        String currentPassword = _currentPassword != null ? _currentPassword : _txtOld.getText().toString();
        final String newPassword = _txtNew.getText().toString();

        if (currentPassword.length() == 0) {
            MsgError(getString(R.string.changepassword_enter_current));
            return;
        }
        if (!isValidPassword(newPassword)) {
            MsgError(getString(R.string.signup_password_info));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        showProgressDialog();
        getDataManager().changePassword(currentPassword, newPassword, new ResultListenerNG<MessageResponseModel>() {
            @Override
            public void onSuccess(MessageResponseModel result) {
                dismissProgressDialog();
                if (_savePassword) {
                    ApplicationController.setPassword(newPassword);
                }

                // Closing the message closes the screen.
                AlertDialog alertDialog = new AlertDialog.Builder(ChangePasswordActivity.this, R.style.AlertDialogCustom).create();
                alertDialog.setTitle(getString(R.string.info_title));
                alertDialog.setMessage(getString(R.string.changepassword_success));
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                Util.VibrateShort(ChangePasswordActivity.this);
            }

            @Override
            public void onError(ErrorModel error) {
                ApplicationController.logAPIError(ChangePasswordActivity.class.getSimpleName(), "changePassword", error.getErrorMsg());
                dismissProgressDialog();
                MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * The sign-up rules: 8 to 20 characters with an upper-case and a lower-case letter (A-Z, a-z),
     * a digit and another character.
     */
    private static boolean isValidPassword(String password) {
        return password.length() >= 8 && password.length() <= 20
                && password.matches(".*[A-Z].*") && password.matches(".*[a-z].*")
                && password.matches(".*[0-9].*") && password.matches(".*[^A-Za-z0-9].*");
    }

    /**
     * Shows or hides the password of its field.
     */
    private class PasswordToggleListener implements View.OnClickListener {
        private final EditText _txtPassword;
        private boolean _visible = false;

        PasswordToggleListener(EditText txtPassword) {
            _txtPassword = txtPassword;
        }

        @Override
        public void onClick(View v) {
            _visible = !_visible;
            ((TextView) v).setText(_visible ? R.string.login_hide_password : R.string.login_show_password);
            _txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | (_visible ?
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            _txtPassword.setSelection(_txtPassword.getText().length());
        }
    }
}
