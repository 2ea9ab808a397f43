/*
 * Shows the success screen after credit is added. It reads the amount or count from the intent
 * extras and picks a message by the stored payment origin. It wires four buttons that all return
 * to the landing screen, and for one city id it reveals an extra block whose button opens an
 * image. When the application controller holds banners it fills a pager; with two or more,
 * setTimer starts a self-rescheduling rotation that onPause stops through _timerActive, onResume
 * restarts and onDestroy cancels. Banner impressions and taps are each reported through the data
 * manager.
 */
package com.mitato.Digipare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mitato.Digipare.adapter.BannerAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.CirclePageIndicator;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.MessageResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.Timer;
import java.util.TimerTask;

public class ConfirmAddAmountActivity extends AbstractActivity {

    /**
     * Set to this in initUI and used as the context of the landing intent in goToLandingActivity.
     */
    private AbstractActivity activity;

    /**
     * Filled from the "addedValue" and "cads_qty" extras; both stay zero when the intent carries
     * no extras.
     */
    private double addedValue = 0.0d;
    private int creditCAD = 0;

    /**
     * The pending one-shot rotation timer; each tick replaces it with a new Timer through
     * setTimer.
     */
    private Timer _timer;
    private ViewPager _pager;
    /**
     * Gates rotation: setTimer returns without scheduling when this is false, so clearing it ends
     * the chain at the next tick.
     */
    private boolean _timerActive;
    /**
     * Index of the banner currently shown; it wraps to 0 after the last banner.
     */
    private int _position = 0;
    private ApplicationController _controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_save_credit_card);
        _controller = (ApplicationController) getApplication();
        initUI();
    }

    @Override
    protected void onPause() {
        // Only the flag is cleared; a task already scheduled still fires once, advances _position
        // and then stops in setTimer.
        _timerActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts rotation only when the pager was built and there are at least two banners, the
        // same condition initUI uses to start it.
        if (!_timerActive && _pager != null && _controller.Banners != null && _controller.Banners.size() > 1) {
            _timerActive = true;
            setTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any pending tick so no task moves the pager after the activity is gone.
        if (_timer != null)
            _timer.cancel();
        super.onDestroy();
    }

    @Override
    public void initUI() {
        super.initUI();
        activity = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            creditCAD = bundle.getInt("cads_qty");
            addedValue = bundle.getDouble("addedValue");
        }

        Button btnOkay = (Button) findViewById(R.id.btn_amount_added_successfully);
        btnOkay.setTypeface(_fontSFCompactDisplayBold);
        btnOkay.setOnClickListener(new OkayOnClickListener());

        btnOkay = (Button) findViewById(R.id.btn_amount_added_successfully2);
        btnOkay.setTypeface(_fontSFCompactDisplayBold);
        btnOkay.setOnClickListener(new OkayOnClickListener());

        btnOkay = (Button) findViewById(R.id.btn_amount_added_successfully3);
        btnOkay.setTypeface(_fontSFCompactDisplayBold);
        btnOkay.setOnClickListener(new OkayOnClickListener());

        btnOkay = (Button) findViewById(R.id.btn_amount_added_successfully4);
        btnOkay.setTypeface(_fontSFCompactDisplayBold);
        btnOkay.setOnClickListener(new OkayOnClickListener());

        TextView txtMessage = (TextView) findViewById(R.id.txt_amount_added_message_1);
        txtMessage.setTypeface(_fontSFCompactDisplayMedium);
        // Falls back to the balance origin when no origin has been stored.
        int paymentOrigin = AppPreference.getAppPreferences(this).getInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO);

        // Amount-based origins show the currency symbol plus the formatted addedValue; the CAD and
        // RD origins show the integer creditCAD instead, e.g. creditCAD 1 picks the singular CAD
        // string and 2 the plural; any other origin leaves the text as the layout has it.
        if (paymentOrigin == AppConstants.PAYMENT_ORIGIN_SALDO) {
            txtMessage.setText(String.format("%s%s %s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(addedValue), getString(R.string.purchase_credit_success)));
        } else if (paymentOrigin == AppConstants.PAYMENT_ORIGIN_MONTES_CLAROS) {
            txtMessage.setText(String.format("%s%s %s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(addedValue), getString(R.string.purchase_credit_success_montesclaros)));
        } else if (paymentOrigin == AppConstants.PAYMENT_ORIGIN_CAD) {
            txtMessage.setText(String.format("%d %s %s", creditCAD, getString(creditCAD == 1 ? R.string.home_cad : R.string.home_cads), getString(R.string.purchase_credit_success)));
        } else if (paymentOrigin == AppConstants.PAYMENT_ORIGIN_RD) {
            txtMessage.setText(String.format("%d %s %s", creditCAD, getString(R.string.currency_rotativobh), getString(R.string.purchase_credit_success)));
        }

        GetCityResponseModel preferredCity = ApplicationController.getPreferredCity();
        String city = preferredCity != null ? preferredCity.getCityId() : "";
        // When no preferred city is set the id is empty, never matches, and the block stays
        // hidden.
        if (city.equalsIgnoreCase("9999999903")) {
            LinearLayout layIndaiatuba = (LinearLayout) findViewById(R.id.confirmaddamount_layIndaiatuba);
            layIndaiatuba.setVisibility(View.VISIBLE);
            Button btCartaoCNPJ = (Button) findViewById(R.id.confirmaddamount_btCartaoCNPJ);
            btCartaoCNPJ.setOnClickListener(view -> ViewImageActivity.Show(this, 99999, "Cartão CNPJ", R.drawable.cartaocnpjprimeira, true));
        }

        // The banner area appears only when the shared list has at least one banner; otherwise
        // _pager stays null and onResume never starts a timer.
        if (_controller.Banners != null && _controller.Banners.size() > 0) {
            _pager = findViewById(R.id.confirm_purchase_lstBanner);
            // Each tap reports the banner id with action code 1, ignoring the result, then opens
            // the banner's urlTarget in a view intent when it is non-empty.
            _pager.setAdapter(new BannerAdapter(this, new BannerAdapter.BannerAdapterDelegate() {
                @Override
                public void onClickItem(int position) {

                    // Se for o caso envia acao do banner
                    getDataManager().sendBannerAction(_controller.Banners.get(position).id, 1, new ResultListenerNG<MessageResponseModel>() {
                        @Override
                        public void onSuccess(MessageResponseModel result) {
                        }

                        @Override
                        public void onError(ErrorModel error) {
                        }
                    });

                    // Se for o caso efetua a acao do banner
                    String url = _controller.Banners.get(position).urlTarget;
                    if (url != null && url.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }));

            CirclePageIndicator indicator = findViewById(R.id.confirm_purchase_lstIndicator);
            // The indicator and auto-rotation are used only for two or more pages; a single banner
            // hides the indicator.
            if (_controller.Banners.size() > 1) {
                indicator.setViewPager(_pager);
                _timerActive = true;
                setTimer();
            } else {
                indicator.setVisibility(View.GONE);
            }

            RelativeLayout layBanner = findViewById(R.id.confirm_purchase_layBanner);
            layBanner.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Cancels any previous timer, then, while active, reports the current banner's impression and
     * schedules a one-shot task after that banner's duration. The task advances _position on the
     * timer thread and switches to the UI thread to move the pager and call setTimer again, so
     * rotation is a chain of one-shot timers rather than a repeating one.
     */
    private void setTimer() {
        if (_timer != null)
            _timer.cancel();
        if (!_timerActive)
            return;

        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {

                _position++;
                // With 3 banners, position 2 becomes 3 and wraps to 0.
                if (_position >= _controller.Banners.size())
                    _position = 0;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The jump back to the first page is not animated, so the pager does not
                        // scroll back across every page; forward moves animate.
                        if (_position == 0)
                            _pager.setCurrentItem(_position, false);
                        else
                            _pager.setCurrentItem(_position, true);

                        setTimer();
                    }
                });
            }
        };

        // Se for o caso envia acao do banner de exibicao
        if (!_controller.Banners.get(_position).isActionSent) {
            // Guarda o status para nao solicitar mais
            _controller.Banners.get(_position).isActionSent = true;

            // The flag lives on the banner object in the controller's shared list and is set
            // before the request, so each banner's impression (action code 0) is sent at most
            // once, whatever the request's outcome or the number of rotations.
            getDataManager().sendBannerAction(_controller.Banners.get(_position).id, 0, new ResultListenerNG<MessageResponseModel>() {
                @Override
                public void onSuccess(MessageResponseModel result) {
                }

                @Override
                public void onError(ErrorModel error) {
                }
            });
        }

        // Holds milliseconds: the banner's duration in seconds times 1000, e.g. 5 gives 5000.
        int sec = _controller.Banners.get(_position).duration * 1000;

        _timer = new Timer();
        _timer.schedule(doAsynchronousTask, sec);
    }


    /**
     * One instance is attached to each of the four okay buttons.
     */
    private class OkayOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            goToLandingActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the screen also navigates to the landing
        // activity.
        super.onBackPressed();
        goToLandingActivity();
    }

    private void goToLandingActivity() {
        // CLEAR_TOP removes activities stacked above an existing landing instance, and finish
        // removes this screen from the stack.
        Intent intent = new Intent(activity, LandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
