/*
 * Shows the details of a boleto for a purchase and lets the user copy its code line, ask the
 * server to resend it, share a picture of it, or close the screen. Show packs the purchase data
 * into intent extras, and onCreate reads them back to fill the labels. resendBoleto sends the
 * order number from the response model to the data manager and reports the outcome in a dialog.
 * shareReceipt renders the receipt layout to an image once, keeps its Uri in _imageUri and reuses
 * it for later shares.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.PurchaseBoletoResponseModel;
import com.mitato.Digipare.model.ResendBoletoResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.mitato.Digipare.utils.SaveBitmapUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.Date;

public class BoletoActivity extends AbstractActivity {
    /**
     * onCreate and the click handlers read this model without a null check, so Show must be given
     * a non-null model.
     */
    private PurchaseBoletoResponseModel _data;
    /**
     * When true, this flag shows the message text and makes Close return to LandingActivity.
     */
    private boolean _showHome;
    /**
     * Stays null until the first share saves the image, and is reused after that so the receipt is
     * rendered only once per activity instance.
     */
    private Uri _imageUri = null;

    /**
     * Keys here and in onCreate must match in name and type: "P" String, "V" double, "D"
     * Serializable model, "S" String, "H" boolean.
     */
    public static void Show(Activity activity, String purchaseNumber, double purchaseAmount, int quantity,
                            PurchaseBoletoResponseModel data, String status, boolean showHome) {
        Intent intent = new Intent(activity, BoletoActivity.class);
        intent.putExtra("P", purchaseNumber);
        intent.putExtra("V", purchaseAmount);
        intent.putExtra("Q", quantity);
        intent.putExtra("D", data);
        intent.putExtra("S", status);
        intent.putExtra("H", showHome);
        activity.startActivity(intent);
    }

    /**
     * Called when the activity is first created, configures the layout and the attributes
     *
     * @param savedInstanceState Used to restore the state of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boleto);

        Intent intent = getIntent();
        String purchaseNumber = intent.getStringExtra("P");
        // A missing amount defaults to 0 and a missing "H" flag defaults to false.
        double purchaseAmount = intent.getDoubleExtra("V", 0);
        _data = (PurchaseBoletoResponseModel) intent.getSerializableExtra("D");
        String status = intent.getStringExtra("S");
        _showHome = intent.getBooleanExtra("H", false);
        TextView txtTitle = findViewById(R.id.boleto_lbltitle);
        txtTitle.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtMsg = findViewById(R.id.boleto_txtMsg);
        txtMsg.setTypeface(_fontSFCompactDisplayMedium);
        txtMsg.setVisibility(_showHome ? View.VISIBLE : View.GONE);
        TextView lblPurchase = findViewById(R.id.boleto_lblPurchase);
        lblPurchase.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtPurchase = findViewById(R.id.boleto_txtPurchase);
        txtPurchase.setTypeface(_fontSFCompactDisplayBold);
        txtPurchase.setText(purchaseNumber);

        TextView lblAmount = findViewById(R.id.boleto_lblAmount);
        lblAmount.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtAmount = findViewById(R.id.boleto_txtAmount);
        txtAmount.setTypeface(_fontSFCompactDisplayMedium);
        // The currency symbol is placed directly before the formatted amount, with nothing between
        // them.
        txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(purchaseAmount)));

        TextView lblStatus = findViewById(R.id.boleto_lblStatus);
        lblStatus.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtStatus = findViewById(R.id.boleto_txtStatus);
        txtStatus.setTypeface(_fontSFCompactDisplayMedium);
        txtStatus.setText(status);

        TextView lblDueDate = findViewById(R.id.boleto_lblDueDate);
        lblDueDate.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtDueDate = findViewById(R.id.boleto_txtDueDate);
        txtDueDate.setTypeface(_fontSFCompactDisplayMedium);
        // If the due date from the server cannot be converted, ToDateTime returns null and the
        // screen shows today's date plus three days.
        Date dueDate = Util.ToDateTime(_data.getVencimento());
        if (dueDate == null)
            // Add 3 days
            dueDate = Util.DateAddDays(new Date(), 3);
        txtDueDate.setText(Util.FormatarData(dueDate));

        TextView lblCodeLine = findViewById(R.id.boleto_lblCodeLine);
        lblCodeLine.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtCodeLine = findViewById(R.id.boleto_txtCodeLine);
        txtCodeLine.setTypeface(_fontSFCompactDisplayBold);
        txtCodeLine.setText(_data.getLinhaDigitavel());

        TextView lblCopyCodeLine = findViewById(R.id.boleto_lblCopyCodeLine);
        lblCopyCodeLine.setTypeface(_fontSFCompactDisplayMedium);

        Button btnCopyCodeLine = findViewById(R.id.boleto_btCopyCodeLine);
        btnCopyCodeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is plain text labelled with the code-line string. If the clipboard
                // service is unavailable, the click does nothing and no toast appears.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getString(R.string.boleto_code_line), _data.getLinhaDigitavel());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(BoletoActivity.this, R.string.boleto_code_line_copied, Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView lblResend = findViewById(R.id.boleto_lblResend);
        lblResend.setTypeface(_fontSFCompactDisplayMedium);
        Button btnResend = findViewById(R.id.boleto_btResend);
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendBoleto();
            }
        });

        TextView lblShare = findViewById(R.id.boleto_lblShare);
        lblShare.setTypeface(_fontSFCompactDisplayMedium);
        Button btnShare = findViewById(R.id.boleto_btShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareReceipt();
            }
        });

        Button btnClose = findViewById(R.id.boleto_btClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP removes any activities above an existing LandingActivity in the task
                // before it is shown. This activity is finished whether or not home is shown.
                if (_showHome) {
                    Intent homeIntent = new Intent(BoletoActivity.this, LandingActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                }
                finish();
            }
        });
    }

    private void resendBoleto() {
        // Connectivity is checked first so no progress dialog appears for a request that cannot be
        // sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        showProgressDialog();

        getDataManager().resendBoleto(_data.getNumeroDoPedido(), new ResultListenerNG<ResendBoletoResponseModel>() {
            @Override
            public void onSuccess(final ResendBoletoResponseModel result) {
                dismissProgressDialog();
                try {
                    // A response code of 0 counts as failure and the server's message is shown as
                    // an error. Any other code counts as success. If reading the result throws,
                    // the error is logged and a generic resend error is shown.
                    if (result.getCode() == 0) {
                        MsgError(result.getMessage());
                    } else {
                        MsgInfo(getString(R.string.boleto_resent));
                    }
                } catch (Throwable tr) {
                    ApplicationController.logAPIError(getClass().getSimpleName(), "resendBoleto", tr.getMessage());
                    MsgError(getString(R.string.boleto_resend_error));
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // Request errors are logged with the class and operation name, then the progress
                // dialog is dismissed and the error text is shown.
                ApplicationController.logAPIError(getClass().getSimpleName(), "resendBoleto", errorModel.getErrorMsg());
                dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    private void shareReceipt() {
        try {
            // The receipt is captured only on the first share. Later shares reuse the saved Uri,
            // so they do not reflect any later change to the layout.
            if (_imageUri == null) {
                Bitmap bitmap;
                RelativeLayout layReceipt = findViewById(R.id.boleto_layReceipt);
                // Enabling the drawing cache lets the current rendering of the receipt layout be
                // read back as a bitmap. The cache is turned off again right after.
                layReceipt.setDrawingCacheEnabled(true);
                bitmap = Bitmap.createBitmap(layReceipt.getDrawingCache());
                layReceipt.setDrawingCacheEnabled(false);

                _imageUri = SaveBitmapUtils.prepareBitmapToShare(this, bitmap);
            }

            Intent intent = ShareCompat.IntentBuilder.from(this)
                    .setType("image/*")
                    .setChooserTitle(getString(R.string.receipt_share_title))
                    .addStream(_imageUri)
                    .createChooserIntent();

            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the saved image through its
            // Uri. setFlags replaces any flags the builder had set on the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Throwable tr) {
            // Failures in capture, saving or launching the chooser are logged and shown as a
            // generic error. If saving throws, _imageUri stays null, so the next tap tries the
            // capture again.
            Log.e(getClass().getSimpleName(), "shareReceipt", tr);
            MsgError(getString(R.string.error_processing_request));
        }
    }
}
