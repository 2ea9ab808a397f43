/*
 * Collects a written reason for refunding one request, identified by the number passed in the
 * launch intent, and sends it through the data manager. A reason shorter than 10 characters after
 * trimming is rejected before any network call. A progress dialog shows while the call runs. A
 * failure, or a status above 0, shows an error and keeps the screen open. Success shows an info
 * dialog whose OK button finishes with result 1. The back button finishes with RESULT_CANCELED.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.model.GenericResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class RequestRefundActivity extends AbstractActivity {

    /**
     * Number of the request being refunded, read once from the launch intent and sent unchanged
     * with the reason.
     */
    private int _requestNumber;

    /**
     * The request number travels as extra "R"; a missing extra reads as 0.
     */
    public static void Show(Activity activity, int requestCode, int requestNumber) {
        Intent i = new Intent(activity, RequestRefundActivity.class);
        i.putExtra("R", requestNumber);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_refund);

        Intent i = getIntent();
        _requestNumber = i.getIntExtra("R", 0);

        TextView lblTitle = findViewById(R.id.request_refund_lblTitle);
        lblTitle.setTypeface(_fontSFCompactDisplayBold);

        TextView lblReason = findViewById(R.id.request_refund_lblReason);
        lblReason.setTypeface(_fontSFCompactDisplayBold);

        EditText txtReason = findViewById(R.id.request_refund_txtReason);
        txtReason.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblReasonInfo = findViewById(R.id.request_refund_lblReasonInfo);
        lblReasonInfo.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblInfo = findViewById(R.id.request_refund_lblInfo);
        lblInfo.setTypeface(_fontSFCompactDisplayMedium);

        Button btContinue = findViewById(R.id.request_refund_btContinue);
        btContinue.setTypeface(_fontSFCompactDisplayMedium);
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length check and the text that is sent both ignore leading and trailing
                // spaces.
                if (txtReason.getText().toString().trim().length() < 10) {
                    // For example, "  too short " trims to 9 characters and shows this error.
                    MsgError(getString(R.string.request_refund_reason_error));
                } else {
                    requestRefund(txtReason.getText().toString().trim());
                }
            }
        });
        ImageButton btBack = findViewById(R.id.request_refund_btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * The progress dialog is dismissed first in both callbacks, so it closes whichever way the
     * call ends.
     */
    private void requestRefund(String message) {
        showProgressDialog();

        getDataManager().requestRefund(_requestNumber, message, new ResultListenerNG<GenericResponseModel>() {
            @Override
            public void onSuccess(GenericResponseModel result) {
                dismissProgressDialog();
                // Any status above 0 counts as a failure and shows the returned message; 0 or
                // below counts as success.
                if (result.getStatus() > 0) {
                    MsgError(result.getMessage());
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(RequestRefundActivity.this, R.style.AlertDialogCustom).create();
                    alertDialog.setTitle(getString(R.string.info_title));
                    alertDialog.setMessage(getString(R.string.request_refund_success));
                    alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                    alertDialog.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(1);
                            finish();
                        }
                    });
                    // Touching outside cannot close the dialog, leaving OK as the usual way to
                    // return result 1.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();

                    // A short vibration accompanies the success dialog, right after it is shown.
                    Util.VibrateShort(RequestRefundActivity.this);
                }
            }

            @Override
            public void onError(ErrorModel error) {
                dismissProgressDialog();
                MsgError(error.getErrorMsg());
            }
        });
    }

}
