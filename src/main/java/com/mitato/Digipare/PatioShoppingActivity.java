/*
 * Shows a previously fetched parking ticket with its entrance time, amount and allowed exit time,
 * and lets the user pay it before a payment deadline. onCreate reads the ticket and city from the
 * intent that Show builds, fills the views and starts a one-second timer that redraws the
 * remaining time and disables the pay button once the deadline passes. btPay_onClick pays from the
 * account balance when it covers the amount; otherwise it opens card selection, whose result
 * returns through onActivityResult. Both routes end in pay, which asks for confirmation, calls the
 * server and, on success, records a parking, stops the timer and opens
 * PatioShoppingSuccessActivity.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetPatioShoppingTicketResponseModel;
import com.mitato.Digipare.model.PayPatioShoppingTicketResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PatioShoppingActivity extends AbstractActivity {

    private ApplicationController _controller;
    private GetPatioShoppingTicketResponseModel _model;
    private GetCityResponseModel _city;
    /**
     * Location passed by the caller, sent with the payment and stored on the new parking; a
     * missing extra defaults to 0.
     */
    private double _latitude;
    private double _longitude;

    /**
     * A single timer drives the countdown. It is cancelled on back, after a successful payment
     * and when the activity is destroyed.
     */
    private final Timer _timer = new Timer();
    /**
     * Payment deadline parsed from dataPermitidaPagamento; each countdown tick compares the
     * current time against it.
     */
    private Date _endTime;
    private TextView _txtRemaining;
    private Button _btPay;

    /**
     * The extra keys here must match those read in onCreate; both models travel as Serializable
     * extras and come back through getSerializableExtra.
     */
    public static void Show(Activity activity, GetPatioShoppingTicketResponseModel model, GetCityResponseModel city, double latitude, double longitude) {
        Intent cIntent = new Intent(activity, PatioShoppingActivity.class);
        cIntent.putExtra("M", model);
        cIntent.putExtra("C", city);
        cIntent.putExtra("LA", latitude);
        cIntent.putExtra("LO", longitude);

        activity.startActivity(cIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patio_shopping);

        _controller = (ApplicationController)getApplication();

        Intent intent = getIntent();
        _model = (GetPatioShoppingTicketResponseModel)intent.getSerializableExtra("M");
        _city = (GetCityResponseModel)intent.getSerializableExtra("C");
        _latitude = intent.getDoubleExtra("LA", 0);
        _longitude = intent.getDoubleExtra("LO", 0);

        ImageButton ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        ibtn_back.setVisibility(View.VISIBLE);
        ibtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txt_header_title = ((TextView) findViewById(R.id.txt_header_title));
        txt_header_title.setTypeface(_fontSFCompactDisplayBold);
        txt_header_title.setText(getString(R.string.home_patio_chapeco_payment));

        TextView patio_shopping_lblTicketNumber = (TextView)findViewById(R.id.patio_shopping_lblTicketNumber) ;
        patio_shopping_lblTicketNumber.setTypeface(_fontSFCompactDisplayBold);
        TextView patio_shopping_txtTicketNumber = (TextView)findViewById(R.id.patio_shopping_txtTicketNumber) ;
        patio_shopping_txtTicketNumber.setTypeface(_fontSFCompactDisplayBold);
        patio_shopping_txtTicketNumber.setText(_model.numeroTicket);

        TextView patio_shopping_lblDateTimeEntrance = (TextView)findViewById(R.id.patio_shopping_lblDateTimeEntrance) ;
        patio_shopping_lblDateTimeEntrance.setTypeface(_fontSFCompactDisplayBold);
        TextView patio_shopping_txtDateTimeEntrance = (TextView)findViewById(R.id.patio_shopping_txtDateTimeEntrance) ;
        patio_shopping_txtDateTimeEntrance.setTypeface(_fontSFCompactDisplayBold);
        // Dashes become slashes and the last three characters are cut, e.g. a value ending in
        // "14:30:45" is shown ending in "14:30"; the string must be non-null and at least three
        // characters long or this throws.
        String entranceDate = _model.dataDeEntrada.replaceAll("-", "/");
        patio_shopping_txtDateTimeEntrance.setText(entranceDate.substring(0, entranceDate.length() - 3));

        TextView patio_shopping_lblAmount = (TextView)findViewById(R.id.patio_shopping_lblAmount) ;
        patio_shopping_lblAmount.setTypeface(_fontSFCompactDisplayBold);
        TextView patio_shopping_txtAmount = (TextView)findViewById(R.id.patio_shopping_txtAmount) ;
        patio_shopping_txtAmount.setTypeface(_fontSFCompactDisplayBold);
        // The displayed amount is tarifa divided by the same constant that btPay_onClick uses for
        // the amount it compares with the balance.
        patio_shopping_txtAmount.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(_model.tarifa / 99.99999)));

        TextView patio_shopping_lblDateTimeExit = (TextView)findViewById(R.id.patio_shopping_lblDateTimeExit) ;
        patio_shopping_lblDateTimeExit.setTypeface(_fontSFCompactDisplayBold);
        TextView patio_shopping_txtDateTimeExit = (TextView)findViewById(R.id.patio_shopping_txtDateTimeExit) ;
        patio_shopping_txtDateTimeExit.setTypeface(_fontSFCompactDisplayBold);
        String exitDate = _model.dataPermitidaSaida.replaceAll("-", "/");
        patio_shopping_txtDateTimeExit.setText(exitDate.substring(0, exitDate.length() - 3));

        _btPay = (Button)findViewById(R.id.patio_shopping_btPay);
        _btPay.setTypeface(_fontSFCompactDisplayBold);

        _txtRemaining = (TextView)findViewById(R.id.patio_shopping_txtCountDown);
        _txtRemaining.setTypeface(_fontSFCompactDisplayBold);

        // The deadline gets the same dash-to-slash conversion before parsing.
        _endTime = Util.ToDateTime(_model.dataPermitidaPagamento.replaceAll("-", "/"));

        // First run after one second, then every second; the view updates are posted to the main
        // thread because Timer tasks run on the timer's own thread.
        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Past the deadline every tick reapplies the expired state; the timer
                        // keeps running, so the pay button stays disabled.
                        if(_endTime.before(new Date())) {
                            _txtRemaining.setText("00:00:00");
                            _txtRemaining.setTextColor(ContextCompat.getColor(PatioShoppingActivity.this, R.color.red_color));

                            TextView patio_shopping_lblRemaining = (TextView)findViewById(R.id.patio_shopping_lblRemaining);
                            patio_shopping_lblRemaining.setTextColor(ContextCompat.getColor(PatioShoppingActivity.this, R.color.red_color));
                            patio_shopping_lblRemaining.setText(getString(R.string.home_patio_chapeco_expired));

                            _btPay.setEnabled(false);
                            _btPay.setBackgroundResource(R.drawable.disable_saldo_cads_button_bg);
                        } else {
                            // Splits the remaining seconds into hours, minutes and seconds; ss
                            // subtracts the whole hours and minutes from the total so the three
                            // parts add back up, e.g. 3725 seconds, about 62.08 minutes, shows as
                            // 01:02:05 when whole parts are kept.
                            long remaining = Util.SecondsBetween(new Date(), _endTime);

                            float rem = remaining / 60f;
                            long hh = (long) Util.TruncarValor(rem / 60, 0);
                            long mm = (long) Util.TruncarValor(rem, 0) - (hh * 60);
                            long ss = remaining - (hh * 60 * 60) - (mm * 60);

                            _txtRemaining.setText(String.format("%02d:%02d:%02d", hh, mm, ss));

                            // The countdown turns red in the last minute.
                            if(remaining < 60)
                                _txtRemaining.setTextColor(ContextCompat.getColor(PatioShoppingActivity.this, R.color.red_color));
                            else
                                _txtRemaining.setTextColor(ContextCompat.getColor(PatioShoppingActivity.this, R.color.colorPrimary));
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stops ticks that would otherwise touch the views of a finished activity; onDestroy
        // cancels again, which has no further effect on a cancelled Timer.
        _timer.cancel();

        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onDestroy() {
        _timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 0, RESULT_CANCELED, means no card was chosen; any other code is
        // expected to carry a Card extra.
        if(resultCode == 0)
            return;

        PurchaseCashCardDataModel card = (PurchaseCashCardDataModel)data.getSerializableExtra("Card");
        pay(card);
    }

    private void pay(final PurchaseCashCardDataModel card) {
        // Asks for confirmation first; the dialog cannot be cancelled and its key listener
        // consumes every key, back included, so only the yes and no buttons close it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.home_patio_chapeco_confirm_pay))
                .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        showProgressDialog();

                        getDataManager().payPatioShoppingTicket(Util.GetIMEI(PatioShoppingActivity.this),
                                _city.getCityId(), _latitude, _longitude,
                                card, _model, new ResultListenerNG<PayPatioShoppingTicketResponseModel>() {
                                    @Override
                                    public void onSuccess(PayPatioShoppingTicketResponseModel model) {
                                        dismissProgressDialog();

                                        // A positive errorCode shows the server's message and a
                                        // response with ticketPago false shows a generic error;
                                        // only when both checks pass is the payment applied
                                        // locally.
                                        if(model.errorCode > 0) {
                                            MsgError(model.message);
                                            return;
                                        }

                                        if(!model.ticketPago) {
                                            MsgError(getString(R.string.home_patio_chapeco_error_pay));
                                            return;
                                        }

                                        // The cached cash balance is replaced by the balance the
                                        // server returns rather than reduced locally.
                                        _controller.AccountBalance.cash = model.saldo;

                                        String paymentDate = model.dataPagamento.replaceAll("-", "/");
                                        String exitDateTime = model.dataHoraSaida.replaceAll("-", "/");

                                        // Records the paid ticket as a new parking with the
                                        // payment and exit times, the flag "P" and coordinates at
                                        // six decimals; the remaining arguments are empty or zero.
                                        _controller.newParking(_city, _city.getCityId(), _city.getCityName(),
                                                               0, "", "", "", "", 0,
                                                               "", 0, paymentDate, exitDateTime, "",
                                                               "", 0, 0, "P",
                                                               Util.FormatarValor(_latitude, 6), Util.FormatarValor(_longitude, 6), "N");

                                        // The timer stops and this screen closes before the
                                        // success screen opens, so going back from there does not
                                        // return here.
                                        _timer.cancel();
                                        finish();

                                        Intent intent = new Intent(PatioShoppingActivity.this, PatioShoppingSuccessActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError(ErrorModel errorModel) {
                                        ApplicationController.logAPIError(getClass().getSimpleName(),"payPatioShoppingTicket", errorModel.getErrorMsg());

                                        dismissProgressDialog();
                                        MsgError(errorModel.getErrorMsg());
                                    }
                                });
                    }
                }).setCancelable(false)
                .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent arg2) {
                        return true;
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public void btPay_onClick(View v) {
        // The same quotient shown on screen, passed through TruncarValor with 2, is compared with
        // the cash balance; the last argument tells card selection whether any balance exists.
        double atual = Util.TruncarValor(_model.tarifa / 99.99999, 2);

        if (_controller.AccountBalance.cash < atual) {
            SelectCreditCardActivity.Show(this, 1, atual, _controller.AccountBalance.cash > 0);
        }
        // Pagar com o saldo
        else {
            // Balance payment uses a card with ID 0 and empty fields, so pay and the server call
            // take the same path for both routes.
            PurchaseCashCardDataModel card = new PurchaseCashCardDataModel();
            card.setID(0);
            card.setCardNumber("");
            card.setCardType("");
            card.setCVV("");
            card.setExpirationMonth("");
            card.setExpirationYear("");
            card.setSaveCard(false);

            pay(card);
        }
    }

}
