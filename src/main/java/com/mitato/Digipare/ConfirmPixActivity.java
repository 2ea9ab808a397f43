/*
 * Shows a payment's amount, date and key, with a QR code built from the key, and lets the user
 * copy the key, email the receipt or share a picture of the screen. Show starts the screen for a
 * result only when isListNotification is true, and in that case close returns RESULT_OK. Otherwise
 * close just finishes, first bringing LandingActivity to the front if showHome was set. Emailing
 * goes through the data manager behind a progress dialog. Sharing captures the layout once and
 * caches the resulting Uri.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.core.app.ShareCompat;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.ResendBoletoResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.mitato.Digipare.utils.SaveBitmapUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class ConfirmPixActivity extends AbstractActivity {

    /**
     * Chooses the close behavior and whether the regularization info text is shown.
     */
    private boolean _isListNotification;

    /**
     * Made on the first share and reused after that, so every later share sends the first
     * snapshot.
     */
    private Uri _imageUri = null;

    /**
     * The extra keys must match the ones onCreate reads. A request code matters only when
     * isListNotification is true, because only then is the screen started for a result.
     */
    public static void Show(Activity activity, int requetCode, double value, String date, String qr, int receiptNumber, boolean showHome, boolean isListNotification) {

        Intent intent = new Intent(activity, ConfirmPixActivity.class);
        intent.putExtra("V", value);
        intent.putExtra("D", date);
        intent.putExtra("Q", qr);
        intent.putExtra("R", receiptNumber);
        intent.putExtra("H", showHome);
        intent.putExtra("L", isListNotification);

        if (isListNotification)
            activity.startActivityForResult(intent, requetCode);
        else
            activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_pix);

        Intent intent = getIntent();
        double value = intent.getDoubleExtra("V", 0);
        String date = intent.getStringExtra("D");
        final String qr = intent.getStringExtra("Q");
        // Passed on to sendEmail when the send button is tapped; it is 0 if the extra is missing.
        final int receiptNumber = intent.getIntExtra("R", 0);
        final boolean showHome = intent.getBooleanExtra("H", false);

        _isListNotification = intent.getBooleanExtra("L", false);

        // Layout title
        TextView lbltitle = (TextView) findViewById(R.id.confirm_pix_lbltitle);
        lbltitle.setTypeface(_fontSFCompactDisplayMedium);

        // Layout information
        TextView lblInfo = (TextView) findViewById(R.id.confirm_pix_lblInfo);
        lblInfo.setTypeface(_fontSFCompactDisplayMedium);

        // Without the list-notification flag, the layout's default info text stays.
        if (_isListNotification)
            lblInfo.setText(getString(R.string.confirm_pix_info_regularization));

        // Layout amount
        TextView lblAmount = (TextView) findViewById(R.id.confirm_pix_lblAmount);
        lblAmount.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtAmount = (TextView) findViewById(R.id.confirm_pix_txtAmount);
        txtAmount.setTypeface(_fontSFCompactDisplayMedium);
        txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(value)));

        // Layout date
        TextView lblDate = (TextView) findViewById(R.id.confirm_pix_lblDate);
        lblDate.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtDate = (TextView) findViewById(R.id.confirm_pix_txtDate);
        txtDate.setTypeface(_fontSFCompactDisplayMedium);
        txtDate.setText(date);

        // Layout key
        TextView lblKey = (TextView) findViewById(R.id.confirm_pix_lblKey);
        lblKey.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtKey = (TextView) findViewById(R.id.confirm_pix_txtKey);
        txtKey.setTypeface(_fontSFCompactDisplayMedium);
        txtKey.setText(qr);


        // Close button
        Button btClose = (Button) findViewById(R.id.confirm_pix_btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In list-notification mode the caller gets RESULT_OK and showHome is ignored.
                if (_isListNotification) {

                    setResult(RESULT_OK);
                    finish();

                } else {

                    if (showHome) {

                        Intent intent = new Intent(ConfirmPixActivity.this, LandingActivity.class);
                        // With REORDER_TO_FRONT plus CLEAR_TOP, an existing LandingActivity is
                        // reused and any activities above it are removed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }

                    finish();

                }

            }
        });


        // Copy key
        Button btCopyKey = (Button) findViewById(R.id.confirm_pix_btCopyKey);
        btCopyKey.setTypeface(_fontSFCompactDisplayMedium);
        btCopyKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip, toast and short vibration happen only if the clipboard service exists;
                // otherwise the tap does nothing.
                if (clipboard != null) {

                    clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.confirm_pix_key), qr));

                    Toast.makeText(ConfirmPixActivity.this, R.string.confirm_pix_key_copied, Toast.LENGTH_SHORT).show();

                    Util.VibrateShort(ConfirmPixActivity.this);

                }

            }
        });


        // Send to e-mail
        TextView lblSend = (TextView) findViewById(R.id.confirm_pix_lblSend);
        lblSend.setTypeface(_fontSFCompactDisplayMedium);

        Button btSend = (Button) findViewById(R.id.confirm_pix_btSend);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendEmail(receiptNumber);

            }
        });


        // Share
        TextView lblShare = (TextView) findViewById(R.id.confirm_pix_lblShare);
        lblShare.setTypeface(_fontSFCompactDisplayMedium);

        Button btShare = (Button) findViewById(R.id.confirm_pix_btShare);
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                share();

            }
        });


        // QR code
        QRGEncoder qrgEncoder = new QRGEncoder(qr, null, "TEXT_TYPE", 256);

        // The encoder above renders the key as plain text at size 256. Any failure is swallowed
        // and leaves the image view empty.
        try {

            Bitmap bitmap = qrgEncoder.getBitmap();

            ImageView imgQR = (ImageView) findViewById(R.id.confirm_pix_img);
            imgQR.setImageBitmap(bitmap);

        } catch (Throwable e) {
        }

    }

    /**
     * Without a network it shows a message and sends no request. Otherwise the progress dialog
     * opens before the call and is dismissed in both callbacks.
     */
    private void sendEmail(final int requestNumber) {

        if (!NetworkUtils.isNetworkAvailable(this)) {

            MsgInfo(getString(R.string.no_internet));
            return;

        }

        showProgressDialog();

        getDataManager().sendEmailPix(requestNumber, new ResultListenerNG<ResendBoletoResponseModel>() {
            @Override
            public void onSuccess(ResendBoletoResponseModel response) {

                dismissProgressDialog();

                try {

                    // Here a code of 0 counts as failure and shows the server's message; any other
                    // code shows the sent confirmation. An exception while reading the response,
                    // such as a null response, is logged and shown as a generic send error.
                    if (response.getCode() == 0) {
                        MsgError(response.getMessage());
                    } else {
                        MsgInfo(getString(R.string.confirm_pix_sent));
                    }

                } catch (Throwable e) {

                    String errorMsg = e.getMessage();
                    ApplicationController.logAPIError(getClass().getSimpleName(), "sendPIXEmail", errorMsg);

                    MsgError(getString(R.string.confirm_pix_send_error));

                }

            }

            @Override
            public void onError(ErrorModel error) {

                // The error's own message is logged, then shown to the user after the dialog
                // closes.
                String errorMsg = error.getErrorMsg();
                ApplicationController.logAPIError(getClass().getSimpleName(), "sendPIXEmail", errorMsg);

                dismissProgressDialog();
                MsgError(errorMsg);

            }
        });

    }

    private void share() {

        try {

            if (_imageUri == null) {
                RelativeLayout layPix = (RelativeLayout) findViewById(R.id.confirm_pix_layPix);

                // The drawing cache gives a bitmap of the layout. It is copied with createBitmap
                // before the cache is turned off, because turning it off discards the cached
                // bitmap.
                layPix.setDrawingCacheEnabled(true);

                Bitmap bitmap = Bitmap.createBitmap(layPix.getDrawingCache());

                layPix.setDrawingCacheEnabled(false); // clear drawing cache

                _imageUri = SaveBitmapUtils.prepareBitmapToShare(this, bitmap);
            }

            Intent intent = ShareCompat.IntentBuilder.from(this)
                    .setType("image/*")
                    .setChooserTitle(getString(R.string.confirm_pix_share_title))
                    .addStream(_imageUri)
                    .createChooserIntent();
            // Grants read access so the chosen app can open the image Uri; setFlags replaces any
            // flags the chooser intent already had.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (Throwable e) {

            // Any failure in capture, saving or launch is logged and shown as a generic processing
            // error.
            Log.e(getClass().getSimpleName(), "share", e);

            MsgError(getString(R.string.error_processing_request));

        }

    }

}
