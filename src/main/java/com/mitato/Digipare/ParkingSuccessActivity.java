/*
 * Shows a parking receipt built from string extras of the launching intent and, when the
 * application controller holds banners, a banner carousel below it. initUI fills the receipt views
 * and builds the carousel. setTimer then reschedules itself from the UI thread, advancing
 * _position and sending a one-time view action per banner, while onPause stops that loop and
 * onResume restarts it. Banner clicks send a separate action and open the banner's target link.
 * The share button captures the receipt area as an image and offers it through a chooser, reusing
 * that image on later taps.
 */
package com.mitato.Digipare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.viewpager.widget.ViewPager;

import com.mitato.Digipare.adapter.BannerAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.CirclePageIndicator;
import com.mitato.Digipare.model.MessageResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.SaveBitmapUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ParkingSuccessActivity extends AbstractActivity {

    private ApplicationController _controller;
    private Typeface _fontAllerta;
    /**
     * Set by the first successful capture in shareReceipt and reused afterwards, so later shares
     * send the same image rather than a fresh capture.
     */
    private Uri _imageUri = null;

    private ViewPager _pager;
    /**
     * The banner loop runs only while this is true. onPause clears it and cancels the pending
     * tick, and onResume starts the loop again.
     */
    private boolean _timerActive;
    /**
     * Every step of the banner loop schedules its one-shot task on this timer; setTimer creates it
     * lazily when it is null.
     */
    private Timer _timer;
    /**
     * Index into the controller's Banners of the page currently shown; pausing does not reset it,
     * so rotation continues from the same banner after resume.
     */
    private int _position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_success);

        _controller = (ApplicationController)getApplication();

        _fontAllerta = createTypeFace("Allerta-Regular.ttf");

        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();

        // Every extra defaults to an empty string, so the length and equals checks below never see
        // null, whether the intent has no extras or only some keys.
        String ura = "",
               cityName = "",
               areaName = "",
               receiptNumber = "",
               vehicleLicencePlate = "",
               bookingStartTime = "",
               bookingEndTime = "",
               message = "";

        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null) {
            ura = intent.getExtras().getString("ura");
            if (ura == null)
                ura = "";

            cityName = intent.getExtras().getString("cityName");
            if (cityName == null)
                cityName = "";

            areaName = intent.getExtras().getString("areaName");
            if (areaName == null)
                areaName = "";

            receiptNumber = intent.getExtras().getString("receiptNumber");
            if (receiptNumber == null)
                receiptNumber = "";

            vehicleLicencePlate = intent.getExtras().getString("vehicleLicencePlate");
            if (vehicleLicencePlate == null)
                vehicleLicencePlate = "";

            bookingStartTime = intent.getExtras().getString("bookingStartTime");
            if (bookingStartTime == null)
                bookingStartTime = "";

            bookingEndTime = intent.getExtras().getString("bookingEndTime");
            if (bookingEndTime == null)
                bookingEndTime = "";

            message = intent.getExtras().getString("message");
            if (message == null)
                message = "";
        }

        RelativeLayout parent = (RelativeLayout)findViewById(R.id.rl_parent);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView receipt_txtTime = (TextView)findViewById(R.id.receipt_txtTime) ;
        receipt_txtTime.setTypeface(_fontSFCompactDisplayMedium);

        // The time field shows the current time, not the booking time; if formatting throws, the
        // raw start time string is shown instead.
        try {
            receipt_txtTime.setText(Util.FormatarHoraHHMM(new Date()));
        } catch(Throwable ex) {
            receipt_txtTime.setText(bookingStartTime);
        }

        TextView receipt_txtDate = (TextView)findViewById(R.id.receipt_txtDate) ;
        receipt_txtDate.setTypeface(_fontSFCompactDisplayMedium);
        receipt_txtDate.setText(Util.FormatarData(new Date()));

        TextView receipt_lblLocation = (TextView)findViewById(R.id.receipt_lblLocation) ;
        receipt_lblLocation.setTypeface(_fontSFCompactDisplayMedium);

        TextView receipt_txtLocation = (TextView)findViewById(R.id.receipt_txtLocation) ;
        receipt_txtLocation.setTypeface(_fontSFCompactDisplayMedium);
        // With both parts the location reads "Area, City"; an empty area leaves just the city
        // name.
        if(areaName.length() > 0)
            receipt_txtLocation.setText(String.format("%s, %s", areaName, cityName));
        else
            receipt_txtLocation.setText(cityName);

        TextView receipt_lblAuthorization = (TextView)findViewById(R.id.receipt_lblAuthorization) ;
        receipt_lblAuthorization.setTypeface(_fontSFCompactDisplayMedium);

        TextView receipt_txtAuthorization = (TextView)findViewById(R.id.receipt_txtAuthorization) ;
        receipt_txtAuthorization.setTypeface(_fontSFCompactDisplayMedium);
        // The authorization label and its value are hidden together when no receipt number was
        // passed.
        if(receiptNumber.length() == 0) {
            receipt_lblAuthorization.setVisibility(View.GONE);
            receipt_txtAuthorization.setVisibility(View.GONE);
        } else {
            receipt_lblAuthorization.setVisibility(View.VISIBLE);
            receipt_txtAuthorization.setVisibility(View.VISIBLE);
            receipt_txtAuthorization.setText(receiptNumber);
        }

        TextView receipt_lblLicensePlate = (TextView)findViewById(R.id.receipt_lblLicensePlate) ;
        receipt_lblLicensePlate.setTypeface(_fontAllerta);

        TextView receipt_txtLicensePlate = (TextView)findViewById(R.id.receipt_txtLicensePlate) ;
        receipt_txtLicensePlate.setTypeface(_fontSFCompactDisplayMedium);
        receipt_txtLicensePlate.setText(ApplicationController.formatLicensePlate(vehicleLicencePlate));

        TextView receipt_lblStartTime = (TextView)findViewById(R.id.receipt_lblStartTime) ;
        receipt_lblStartTime.setTypeface(_fontSFCompactDisplayMedium);

        TextView receipt_txtStarTime = (TextView)findViewById(R.id.receipt_txtStarTime) ;
        receipt_txtStarTime.setTypeface(_fontSFCompactDisplayMedium);
        // The start time string is parsed and reformatted; any failure in parsing or formatting
        // falls back to showing the text as received.
        try {
            receipt_txtStarTime.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(bookingStartTime)));
        } catch(Throwable ex) {
            receipt_txtStarTime.setText(bookingStartTime);
        }

        TextView receipt_lblEndTime = (TextView)findViewById(R.id.receipt_lblEndTime) ;
        receipt_lblEndTime.setTypeface(_fontSFCompactDisplayMedium);

        TextView receipt_txtEndTime = (TextView)findViewById(R.id.receipt_txtEndTime) ;
        receipt_txtEndTime.setTypeface(_fontSFCompactDisplayMedium);
        try {
            receipt_txtEndTime.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(bookingEndTime)));
        } catch(Throwable ex) {
            receipt_txtEndTime.setText(bookingEndTime);
        }

        TextView receipt_lblThanks = (TextView)findViewById(R.id.receipt_lblThanks) ;
        receipt_lblThanks.setTypeface(_fontSFCompactDisplayMedium);

        TextView receipt_txtMessage = (TextView)findViewById(R.id.receipt_txtMessage) ;
        receipt_txtMessage.setTypeface(_fontSFCompactDisplayMedium);
        // The message view is only made visible when a message exists; otherwise it keeps the
        // visibility the layout gives it.
        if(message.length() > 0) {
            receipt_txtMessage.setText(message);
            receipt_txtMessage.setVisibility(View.VISIBLE);
        }

        ImageButton receipt_btShare = (ImageButton)findViewById(R.id.receipt_btShare);
        receipt_btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReceipt();
            }
        });

        // For this exact ura value the end time and the share button are hidden.
        if(ura.equals("9999999972")) {
            receipt_lblEndTime.setVisibility(View.GONE);
            receipt_txtEndTime.setVisibility(View.GONE);
            receipt_btShare.setVisibility(View.GONE);
        }

        // For this ura value, compared ignoring case, an extra section is shown whose button opens
        // a drawable image through ViewImageActivity.
        if (ura.equalsIgnoreCase("9999999903")) {
            LinearLayout receipt_layIndaiatuba = (LinearLayout) findViewById(R.id.receipt_layIndaiatuba);
            receipt_layIndaiatuba.setVisibility(View.VISIBLE);

            Button receipt_btCartaoCNPJ = (Button) findViewById(R.id.receipt_btCartaoCNPJ);
            receipt_btCartaoCNPJ.setOnClickListener(v -> ViewImageActivity.Show(ParkingSuccessActivity.this, 99999, "Cartão CNPJ", R.drawable.cartaocnpjprimeira, true));
        }

        // The carousel is built only when banners exist; with exactly one banner it shows without
        // an indicator and without rotation.
        if(_controller.Banners != null && _controller.Banners.size() > 0) {
            _pager = (ViewPager)findViewById(R.id.receipt_lstBanner);
            BannerAdapter adapter = new BannerAdapter(this, new BannerAdapter.BannerAdapterDelegate() {
                @Override
                public void onClickItem(final int position) {
                    // Action code 1 is sent for a click, while setTimer sends 0 for a shown
                    // banner; both results are ignored, so the link opens whatever the request's
                    // outcome.
                    getDataManager().sendBannerAction(_controller.Banners.get(position).id, 1, new ResultListenerNG<MessageResponseModel>() {
                        @Override
                        public void onSuccess(MessageResponseModel messageResponseModel) {
                        }

                        @Override
                        public void onError(ErrorModel errorModel) {
                        }
                    });

                    String link = _controller.Banners.get(position).urlTarget;

                    // A banner without a target link only records the click.
                    if(link != null && link.length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        startActivity(i);
                    }
                }
            });

            _pager.setAdapter(adapter);
            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.receipt_lstIndicator);

            if(_controller.Banners.size() > 1) {
                indicator.setViewPager(_pager);

                // The flag must be set before setTimer, which returns at once while it is false;
                // having it true here also keeps the first onResume from starting a second loop.
                _timerActive = true;

                setTimer();
            } else {
                indicator.setVisibility(View.GONE);
            }

            RelativeLayout receipt_layBanner = (RelativeLayout)findViewById(R.id.receipt_layBanner);
            receipt_layBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This clears the flag and cancels the pending banner tick.
     */
    @Override
    protected void onPause()
    {
        // Cleared before cancelling, so a tick already posted to the UI thread finds the flag
        // false in setTimer and does not reschedule.
        _timerActive = false;
        if (_timer != null) {
            _timer.cancel();
            // A cancelled Timer cannot schedule again, so the reference is dropped and setTimer
            // builds a new one after resume.
            _timer = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restarts rotation only when the loop is stopped and a carousel of more than one banner
        // was built; _pager stays null when initUI found no banners.
        if (!_timerActive && _pager != null && _controller.Banners != null && _controller.Banners.size() > 1) {
            _timerActive = true;
            setTimer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Schedules a single one-shot task for the current banner's duration; the task advances
     * _position and, on the UI thread, moves the pager and calls setTimer again, so the rotation
     * is a chain of one-shot tasks rather than a repeating timer.
     */
    private void setTimer() {
        if (!_timerActive)
            return;

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                _position++;
                // Wraps after the last banner, e.g. with three banners the index runs 0, 1, 2, 0.
                if (_position >= _controller.Banners.size())
                    _position = 0;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returning to the first page jumps without animation instead of scrolling
                        // back across every page.
                        if(_position == 0)
                            _pager.setCurrentItem(_position, false);
                        else
                            _pager.setCurrentItem(_position, true);

                        setTimer();
                    }
                });
            }
        };

        // The view action goes out once per banner object, because the isActionSent flag lives on
        // the controller's banners rather than on this activity and is set before sending.
        if(!_controller.Banners.get(_position).isActionSent) {
            _controller.Banners.get(_position).isActionSent = true;

            getDataManager().sendBannerAction(_controller.Banners.get(_position).id, 0, new ResultListenerNG<MessageResponseModel>() {
                @Override
                public void onSuccess(MessageResponseModel messageResponseModel) {
                }

                @Override
                public void onError(ErrorModel errorModel) {
                }
            });

        }

        // Durations are held in seconds, e.g. 5 becomes a 5000 ms delay; the delay belongs to the
        // banner now shown, since _position only advances when the task runs.
        int duration = _controller.Banners.get(_position).duration * 1000;

        if (_timer == null)
            _timer = new Timer();
        _timer.schedule(task, duration);
    }

    /**
     * Shares a picture of the receipt area. Any failure shows an error message.
     */
    private void shareReceipt() {
        try {
            // Only the first share captures; the drawing cache is switched on just long enough to
            // copy the receipt area into a bitmap.
            if(_imageUri == null) {
                RelativeLayout ll = (RelativeLayout)findViewById(R.id.receipt_layInfo);
                ll.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(ll.getDrawingCache());
                ll.setDrawingCacheEnabled(false);

                _imageUri = SaveBitmapUtils.prepareBitmapToShare(this, bitmap);
            }

            Intent sendIntent = ShareCompat.IntentBuilder.from(this)
                    .setType("image/*")
                    .setChooserTitle(getString(R.string.receipt_share_title))
                    .addStream(_imageUri)
                    .createChooserIntent();

            // Lets the app picked in the chooser read the image URI.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);
        } catch(Throwable ex) {
            MsgError(getString(R.string.error_processing_request));
        }
    }

}
