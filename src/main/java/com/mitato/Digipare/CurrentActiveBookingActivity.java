/*
 * Shows one active parking booking passed in through the launching intent, with a live countdown,
 * a map preview and stop or cancel actions. onCreate reads the booking, and initUI wires the
 * views, picks which buttons appear from the city's stop flag and the booking's rule number, and
 * copies the booking into an ExtendParkingModel that the stop flows later read. onResume starts a
 * one-second timer whose ticks run updateParkingTimes on the UI thread; that method works out the
 * remaining seconds and passes them to updateCountdown, and onPause tears the timer down. Stopping
 * goes through StopParkingListener to one of two confirm-then-request flows, which update the
 * application's shared balance and active-parking list. The caller gets RESULT_CANCELED, 1
 * (booking handed back in the result) or 2 (booking ended or stopped).
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.ExtendParkingModel;
import com.mitato.Digipare.model.StopParkingRequestModel;
import com.mitato.Digipare.model.StopParkingResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.NetworkUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that also receives the map-ready callback, so the map fragment found in initUI calls
 * back into onMapReady on this instance.
 */
public class CurrentActiveBookingActivity extends AbstractActivity implements OnMapReadyCallback {

    /**
     * Application-wide state holder; its AccountBalance and ListOfActiveParkings are changed in
     * place after a successful stop, so other screens see the change.
     */
    private ApplicationController _controller;
    /**
     * Booking read from the intent extra "active_booking_model"; initUI and everything that reads
     * this field only runs when the extra was present.
     */
    private ActiveParkingsModel _currentParking;
    /**
     * First of three reminder labels; each shows a reminder offset in minutes and opens
     * ReminderActivity when tapped.
     */
    private TextView _txtReminder1;
    private TextView _txtReminder2;
    private TextView _txtReminder3;
    /**
     * Shows minutes and seconds left in the 15-minute cancel window, rewritten on every timer
     * tick.
     */
    private TextView _txtCancelTimer;
    /**
     * Created in startTimer and set to null in onPause, so each resume builds a fresh Timer
     * instead of reusing a cancelled one.
     */
    private Timer _timer;
    /**
     * Hour, minute and second fields of the countdown, each written as a two-digit value by
     * updateCountdown.
     */
    private TextView _txtTimeRemainingHr;
    private TextView _txtTimeRemainingMin;
    private TextView _txtTimeRemainingSec;
    private TextView _txtStartTime;
    /**
     * Copy of the booking fields built at the end of initUI; the stop flows take city id, plate,
     * area id and city name from here rather than from _currentParking.
     */
    private ExtendParkingModel extendParkingModel;
    private Typeface _fontAllerta;
    /**
     * Container for the cancel button and its countdown; its visibility is set in initUI and then
     * reset on every tick.
     */
    RelativeLayout _layCancelParking;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_current_booking_detail);
        _controller = (ApplicationController) getApplication();
        _fontAllerta = createTypeFace("Allerta-Regular.ttf");

        // The extra must have been put as a Serializable ActiveParkingsModel; anything else under
        // this key would fail the cast.
        _currentParking = (ActiveParkingsModel) getIntent().getSerializableExtra("active_booking_model");

        // Without a booking there is nothing to show, so the caller gets RESULT_CANCELED and
        // initUI, which dereferences the booking throughout, is skipped.
        if (_currentParking == null)
        {
            setResult(RESULT_CANCELED, (new Intent()));
            finish();
        }
        else
        {
            initUI();
        }
    }

    /**
     * Binds every view to the booking: fonts, optional rows shown only when their value is
     * present, the stop and cancel buttons chosen by city rules, vehicle icon, reminders, and
     * finally the ExtendParkingModel copy the stop flows depend on.
     */
    @Override
    public void initUI() {
        super.initUI();
        // A new model is made on every call, so data from an earlier booking cannot leak into a
        // later stop request.
        extendParkingModel = new ExtendParkingModel();
        TextView txtTitle = findViewById(R.id.txt_header_title);
        txtTitle.setTypeface(_fontSFCompactDisplayBold);
        txtTitle.setText(getString(R.string.current_booking_detail_title));

        ImageButton btnBack = findViewById(R.id.ibtn_back);
        btnBack.setOnClickListener(new BackClickListener());

        TextView lbl = findViewById(R.id.current_booking_detail_lblTimeRemainder);
        lbl.setTypeface(_fontSFCompactDisplayMedium);
        _txtTimeRemainingHr = findViewById(R.id.current_booking_detail_txtTimeRemainingHr);
        _txtTimeRemainingHr.setTypeface(_fontSFCompactDisplayMedium);
        _txtTimeRemainingMin = findViewById(R.id.current_booking_detail_txtTimeRemainingMin);
        _txtTimeRemainingMin.setTypeface(_fontSFCompactDisplayMedium);
        _txtTimeRemainingSec = findViewById(R.id.current_booking_detail_txtTimeRemainingSec);
        _txtTimeRemainingSec.setTypeface(_fontSFCompactDisplayMedium);

        lbl = findViewById(R.id.current_booking_detail_lblCancelTimer);
        lbl.setTypeface(_fontSFCompactDisplayMedium);
        _txtCancelTimer = findViewById(R.id.current_booking_detail_txtCancelTimer);
        _txtCancelTimer.setTypeface(_fontSFCompactDisplayMedium);

        // getMapAsync calls onMapReady later on this activity; the cast relies on the layout
        // holding a SupportMapFragment under this id.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.current_booking_detail_map);
        mapFragment.getMapAsync(this);

        Button btMap = findViewById(R.id.current_booking_detail_btMap);
        // A zero in either coordinate counts as no location, so a point on the equator or the
        // prime meridian would also show the no-location message.
        btMap.setOnClickListener(v -> {
            if (Util.ToDouble(_currentParking.getLatitude()) != 0 && Util.ToDouble(_currentParking.getLongitude()) != 0)
            {
                MapParkingActivity.Show(CurrentActiveBookingActivity.this, _currentParking);
            }
            else
            {
                MsgInfo(getString(R.string.current_booking_detail_no_location));
            }
        });

        TextView lblOrigin = findViewById(R.id.current_booking_detail_lblOrigin);
        lblOrigin.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtOrigin = findViewById(R.id.current_booking_detail_txtOrigin);
        txtOrigin.setTypeface(_fontSFCompactDisplayMedium);

        // The origin row is shown only for a non-null, non-empty value; otherwise both label and
        // value are removed from the layout with GONE.
        if(_currentParking.getOrigin() != null && _currentParking.getOrigin().length() > 0)
        {
            lblOrigin.setVisibility(View.VISIBLE);
            txtOrigin.setVisibility(View.VISIBLE);
            txtOrigin.setText(_currentParking.getOrigin());
        }
        else
        {
            lblOrigin.setVisibility(View.GONE);
            txtOrigin.setVisibility(View.GONE);
        }

        TextView lblAuthorization = findViewById(R.id.current_booking_detail_lblAuthorization);
        lblAuthorization.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtAuthorization = findViewById(R.id.current_booking_detail_txtAuthorization);
        txtAuthorization.setTypeface(_fontSFCompactDisplayMedium);

        // Same pattern as the origin row: the authorization number row appears only when the value
        // is non-empty.
        if(_currentParking.getAuthorizationNumber() != null && _currentParking.getAuthorizationNumber().length() > 0)
        {
            lblAuthorization.setVisibility(View.VISIBLE);
            txtAuthorization.setVisibility(View.VISIBLE);
            txtAuthorization.setText(_currentParking.getAuthorizationNumber());
        }
        else
        {
            lblAuthorization.setVisibility(View.GONE);
            txtAuthorization.setVisibility(View.GONE);
        }

        TextView lblTimeRemaining = findViewById(R.id.current_booking_detail_txtTimeRemaining);
        lblTimeRemaining.setTypeface(_fontSFCompactDisplayMedium);

        Button btStopExtend = findViewById(R.id.current_booking_detail_btStopExtend);
        btStopExtend.setTypeface(_fontSFCompactDisplayBold);
        btStopExtend.setOnClickListener(new StopParkingListener());
        // Hidden by default; only the branches below can make it visible again, so rule 7 and any
        // unlisted rule keep it hidden.
        btStopExtend.setVisibility(View.GONE);

        _layCancelParking = findViewById(R.id.current_booking_detail_layCancelParking);
        _layCancelParking.setVisibility(View.GONE);
        Button btCancelParking = findViewById(R.id.current_booking_detail_btCancelParking);
        btCancelParking.setOnClickListener(new StopParkingListener());

        // cidade permite parar o estacionamento depois do tempo minimo
        if (_currentParking.getCity().getIsStopParking() > 0 && _currentParking.getBookingDuration() >= _currentParking.getCity().getMinimumTime())
        {
            lblTimeRemaining.setText(getString(R.string.current_booking_detail_time_remaining));
            btStopExtend.setText(getString(R.string.current_booking_detail_stop));
            btStopExtend.setVisibility(View.VISIBLE);
        }
        else
        {
            // Only rule 4 makes the button visible, labelled stop and paired with an elapsed-time
            // label; rules 1 to 3, 5 and 6 set the extend text but keep it hidden, and rule 7 only
            // sets the label.
            switch (_currentParking.getRuleNumber())
            {
                case 1:
                    lblTimeRemaining.setText(getString(R.string.current_booking_detail_time_remaining));
                    btStopExtend.setText(getString(R.string.current_booking_detail_extend));
                    btStopExtend.setVisibility(View.GONE);
                    break;
                case 2:
                    lblTimeRemaining.setText(getString(R.string.current_booking_detail_time_remaining));
                    btStopExtend.setText(getString(R.string.current_booking_detail_extend));
                    btStopExtend.setVisibility(View.GONE);
                    break;
                case 3:
                    lblTimeRemaining.setText(getString(R.string.current_booking_detail_time_remaining));
                    btStopExtend.setText(getString(R.string.current_booking_detail_extend));
                    btStopExtend.setVisibility(View.GONE);
                    break;
                case 4:
                    lblTimeRemaining.setText(getString(R.string.current_booking_detail_time_elapsed));
                    btStopExtend.setText(getString(R.string.current_booking_detail_stop));
                    btStopExtend.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    lblTimeRemaining.setText(getString(R.string.current_booking_detail_time_remaining));
                    btStopExtend.setText(getString(R.string.current_booking_detail_extend));
                    btStopExtend.setVisibility(View.GONE);
                    break;
                case 6:
                    lblTimeRemaining.setText(getString(R.string.current_booking_detail_time_remaining));
                    btStopExtend.setText(getString(R.string.current_booking_detail_extend));
                    btStopExtend.setVisibility(View.GONE);
                    break;
                case 7:
                    lblTimeRemaining.setText(getString(R.string.current_booking_detail_time_remaining));
                    break;
            }
        }
        // mostrar o botão cancelar estacionamento nos primeiros 15 minutos
        if (_currentParking.getCity().getCityId().equalsIgnoreCase("9999999944")
                && _currentParking.getCancelTicket().equalsIgnoreCase("S")
                && Util.MinutosEntreDatas(Util.ToDateTime(_currentParking.getBookingStartTime()), new Date() ) < 15) {

            // These three conditions are checked again every second in updateParkingTimes, which
            // hides the layout once the 15 minutes have passed.
            _layCancelParking.setVisibility(View.VISIBLE);
        }

        lbl = findViewById(R.id.current_booking_detail_lblLocation);
        lbl.setTypeface(_fontSFCompactDisplayMedium);
        TextView txt = findViewById(R.id.current_booking_detail_txtLocation);
        txt.setTypeface(_fontSFCompactDisplayMedium);
        // Starts as the city name; the geocoder thread started from onMapReady may later replace
        // it with a street address.
        txt.setText(_currentParking.getCityName());
        lbl = findViewById(R.id.current_booking_detail_lblActivationTime);
        lbl.setTypeface(_fontSFCompactDisplayMedium);
        txt = findViewById(R.id.current_booking_detail_txtActivationTime);
        txt.setTypeface(_fontSFCompactDisplayMedium);
        // A booking type of "B" in any letter case shows the business label; every other value
        // shows the personal label.
        if (_currentParking.getBookingType().equalsIgnoreCase("B"))
        {
            txt.setText(getString(R.string.activation_business));
        }
        else
        {
            txt.setText(getString(R.string.activation_personal));
        }

        TextView lblArea = findViewById(R.id.current_booking_detail_lblArea);
        lblArea.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtArea = findViewById(R.id.current_booking_detail_txtArea);
        txtArea.setTypeface(_fontSFCompactDisplayMedium);

        if(_currentParking.getAreaID() > 0)
        {
            lblArea.setVisibility(View.VISIBLE);
            txtArea.setVisibility(View.VISIBLE);
            // For rule 5 with a motorcycle, a fixed label replaces the area name; otherwise a null
            // area name becomes an empty string.
            if( (_currentParking.getRuleNumber() == 5) && (_currentParking.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) ){
                txtArea.setText("MOTO FRETE C/D");
            }else{
                txtArea.setText(_currentParking.getAreaName() != null ? _currentParking.getAreaName(): "");
            }
        }
        else
        {
            lblArea.setVisibility(View.GONE);
            txtArea.setVisibility(View.GONE);

        }

        TextView lblSpotNumber = findViewById(R.id.current_booking_detail_lblSpotNumber);
        lblSpotNumber.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtSpotNumber = findViewById(R.id.current_booking_detail_txtSpotNumber);
        txtSpotNumber.setTypeface(_fontSFCompactDisplayMedium);
        // The spot number row is always hidden here, whatever the booking holds.
        lblSpotNumber.setVisibility(View.GONE);
        txtSpotNumber.setVisibility(View.GONE);
        lbl = findViewById(R.id.current_booking_detail_lblStartTime);
        lbl.setTypeface(_fontSFCompactDisplayMedium);
        _txtStartTime = findViewById(R.id.current_booking_detail_txtStartTime);
        _txtStartTime.setTypeface(_fontSFCompactDisplayMedium);
        txt = findViewById(R.id.current_booking_detail_txtLicensePlate);
        txt.setTypeface(_fontAllerta);
        // The plate is shown through the shared formatter so it matches the layout used elsewhere
        // in the app.
        String strPlate = ApplicationController.formatLicensePlate(_currentParking.getVehicleLicensePlate());
        txt.setText(strPlate);
        txt = findViewById(R.id.current_booking_detail_txtName);
        txt.setTypeface(_fontSFCompactDisplayMedium);
        if (_currentParking.getVehicleName() != null)
        {
            txt.setText(_currentParking.getVehicleName());
        }
        ImageView imgVehicle = findViewById(R.id.current_booking_detail_imgVehicle);
        // Motofreight reuses the motorcycle image and load/unload reuses the truck image; a type
        // not listed keeps whatever image the layout declares.
        switch (_currentParking.getVehicleType())
        {
            case AppConstants.VEHICLE_TYPE_CAR:
                imgVehicle.setImageResource(R.drawable.car);
                break;
            case AppConstants.VEHICLE_TYPE_MOTORCYCLE:
                imgVehicle.setImageResource(R.drawable.motorcycle);
                break;
            case AppConstants.VEHICLE_TYPE_TRUCK:
                imgVehicle.setImageResource(R.drawable.truck);
                break;
            case AppConstants.VEHICLE_TYPE_BUS:
                imgVehicle.setImageResource(R.drawable.bus);
                break;
            case AppConstants.VEHICLE_TYPE_MOTOFREIGHT:
                imgVehicle.setImageResource(R.drawable.motorcycle);
                break;
            case AppConstants.VEHICLE_TYPE_LOADUNLOAD:
                imgVehicle.setImageResource(R.drawable.truck);
                break;
        }
        _txtReminder1 = findViewById(R.id.current_booking_detail_txtReminder1);
        _txtReminder1.setTypeface(_fontSFCompactDisplayMedium);
        // Each reminder opens ReminderActivity with request code SET_REMINDER, and
        // onActivityResult refreshes all three labels when it returns.
        _txtReminder1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReminderActivity.Show(CurrentActiveBookingActivity.this, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.One);
            }
        });
        _txtReminder2 = findViewById(R.id.current_booking_detail_txtReminder2);
        _txtReminder2.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReminderActivity.Show(CurrentActiveBookingActivity.this, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.Two);
            }
        });
        _txtReminder3 = findViewById(R.id.current_booking_detail_txtReminder3);
        _txtReminder3.setTypeface(_fontSFCompactDisplayMedium);
        _txtReminder3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReminderActivity.Show(CurrentActiveBookingActivity.this, AppConstants.SET_REMINDER, ReminderActivity.ReminderType.Three);
            }
        });
        // Fills the reminder labels once now; later refreshes come only from onActivityResult.
        updateReminders();
        extendParkingModel.setCityName(_currentParking.getCityName());
        extendParkingModel.setCityId(_currentParking.getCityID());
        extendParkingModel.setAreaId(_currentParking.getAreaID());

        // The area name is copied only for a positive area id, matching the area row that initUI
        // shows only in that case.
        if(_currentParking.getAreaID() > 0)
            extendParkingModel.setAreaName(_currentParking.getAreaName());

        extendParkingModel.setVehiclePlate(_currentParking.getVehicleLicensePlate());
        extendParkingModel.setVehicleType(_currentParking.getVehicleType());
        extendParkingModel.setVehicleName(_currentParking.getVehicleName());
        extendParkingModel.setTransactionId(_currentParking.getAuthorizationNumber());
        extendParkingModel.setBookingEndTime(_currentParking.getBookingEndTime());
        extendParkingModel.setBookingStartTime(_currentParking.getBookingStartTime());
        extendParkingModel.setRuleNumber(_currentParking.getRuleNumber());
        extendParkingModel.setAreaEndTime(_currentParking.getAreaEndTime());
        extendParkingModel.setBookingType(_currentParking.getBookingType());
        extendParkingModel.setAreaStartTime(_currentParking.getAreaStartTime());
    }

    /**
     * The timer is started on every resume and paired with onPause, so the countdown runs only
     * while the screen is in front and is right again at once after returning.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        startTimer();
    }

    /**
     * cancel stops future ticks; purge and the null reset leave no old Timer behind for the next
     * startTimer.
     */
    @Override
    public void onPause()
    {
        _timer.cancel();
        if (_timer != null)
        {
            _timer.purge();
            _timer = null;
        }
        super.onPause();
    }

    /**
     * Only the reminder request is handled; a cancelled reminder screen leaves the labels as they
     * were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.SET_REMINDER)
        {
            if (resultCode == RESULT_CANCELED)
            {
                return;
            }
            updateReminders();
        }
    }

    /**
     * Timer tasks run on the Timer's own background thread, so each tick posts the real work to
     * the UI thread, where the views may be changed.
     */
    private void startTimer()
    {
        _timer = new Timer("Digipare");
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // A TimerTask is used here only as a Runnable; runOnUiThread just calls its run
                // method and never schedules it.
                runOnUiThread(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        updateParkingTimes();
                    }
                });
            }
        };
        // First tick at once, then every 1000 ms at a fixed rate, so delayed ticks are run in
        // quick succession to catch up.
        _timer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * Splits a second count into hours, minutes and seconds by division and subtraction. Example:
     * 3725 gives hr 1 with 125 left, then min 2 with 5 left, then sec 5, shown as 01, 02 and 05.
     */
    private void updateCountdown(long totalSeconds)
    {
        int hr = (int) (totalSeconds / 3600);
        totalSeconds = totalSeconds - (hr * 3600);
        int min = (int) (totalSeconds / 60);
        totalSeconds = totalSeconds - (min * 60);
        int sec = (int) (totalSeconds);
        _txtTimeRemainingHr.setText(String.format("%02d", hr));
        _txtTimeRemainingMin.setText(String.format("%02d", min));
        _txtTimeRemainingSec.setText(String.format("%02d", sec));

        // A count of exactly zero closes the screen with result 2; updateParkingTimes passes zero
        // whenever the booking end time has passed.
        if (hr == 0 && min == 0 && sec == 0)
        {
            setResult(2, (new Intent()));
            finish();
        }
    }

    /**
     * Runs once a second on the UI thread: refreshes the cancel window and start time, then works
     * out the seconds left from string-formatted booking and area times and passes them to
     * updateCountdown.
     */
    private void updateParkingTimes()
    {

        // cronometro de cancelamento (15 minutos)
        if (_currentParking.getCity().getCityId().equalsIgnoreCase("9999999944")
                && _currentParking.getCancelTicket().equalsIgnoreCase("S")
                && Util.MinutosEntreDatas(Util.ToDateTime(_currentParking.getBookingStartTime()), new Date() ) < 15) {

            // Remaining cancel time is 900 seconds minus the time since start. Example: started 4
            // min 10 s ago gives 900 - 250 = 650, shown as 10:50.
            long seconds = (15 * 60);
            seconds = seconds - Util.SecondsBetween(Util.ToDateTime(_currentParking.getBookingStartTime()), new Date());
            _txtCancelTimer.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));

           // The layout is shown again on every tick while the window lasts, and hidden by the
           // else branch once 15 minutes have passed.
           _layCancelParking.setVisibility(View.VISIBLE);
        }
        else{
            _layCancelParking.setVisibility(View.GONE);
        }

        // If the stored start time cannot be parsed or formatted, the raw string is shown instead
        // of leaving the field blank.
        try
        {
            Date startDate = Util.ToDateTime(_currentParking.getBookingStartTime());
            _txtStartTime.setText(Util.FormatarDataHoraHHMM(startDate));
        }
        catch (Throwable ex)
        {
            _txtStartTime.setText(_currentParking.getBookingStartTime());
        }
        String bookingStart = _currentParking.getBookingStartTime();
        String bookingEnd = _currentParking.getBookingEndTime();
        // Null or empty area times become "", which the comparisons below then treat as earlier
        // than any time.
        String areaStart = (_currentParking.getAreaStartTime() == null || _currentParking.getAreaStartTime().length() == 0) ? "" : _currentParking.getAreaStartTime();
        String areaEnd = (_currentParking.getAreaEndTime() == null || _currentParking.getAreaEndTime().length() == 0) ? "" : _currentParking.getAreaEndTime();

        // Later steps compare these strings lexicographically, which matches time order only if
        // the current time and the stored times share one fixed-width layout.
        String dateTimeNow = Util.FormatarDataHoraBanco(new Date());
        long seconds = 0;

        // Once now is at or past the booking end, seconds stays 0, and updateCountdown then
        // finishes the activity.
        if (dateTimeNow.compareTo(bookingEnd) < 0)
        {
            // Rule 6 always counts straight from now to the booking end, ignoring the day and
            // area-hour handling below.
            if(_currentParking.getRuleNumber() == 6){
                Date dateStart = Util.ToDateTime(dateTimeNow);
                Date dateEnd = Util.ToDateTime(bookingEnd);
                updateCountdown(Util.SecondsBetween(dateStart, dateEnd));
                return;
            }
            // The first 10 characters are taken as the calendar day, so a booking whose start and
            // end share them counts as a single day.
            String startDay = bookingStart.substring(0, 10);
            String endDay = bookingEnd.substring(0, 10);

            // Single-day booking with no area start: before the start, the full duration is shown.
            // Example: 10:00 to 12:00 at 09:30 shows 7200 seconds; at 11:15 it counts from now and
            // shows 2700.
            if (startDay.compareTo(endDay) == 0 && areaStart.equals(""))
            {
                if (dateTimeNow.compareTo(bookingStart) < 0)
                {
                    Date dateStart = Util.ToDateTime(bookingStart);
                    Date dateEnd = Util.ToDateTime(bookingEnd);
                    seconds = Util.SecondsBetween(dateStart, dateEnd);
                }
                else
                {
                    Date dateStart = Util.ToDateTime(dateTimeNow);
                    Date dateEnd = Util.ToDateTime(bookingEnd);
                    seconds = Util.SecondsBetween(dateStart, dateEnd);
                }
            }
            else
            {
                // Caso parking nao caia num unico dia, comeca somente a contar depois da hora inicial da area
                if (dateTimeNow.compareTo(areaEnd) < 0)
                {
                    // Tempo atual antes da hora de fim da area
                    seconds = Util.SecondsBetween(Util.ToDateTime(areaStart), Util.ToDateTime(bookingEnd));
                    // Example: areaEnd day 1 18:00, now day 1 17:30, areaStart day 2 08:00,
                    // bookingEnd day 2 09:00 gives 3600 + 1800 = 5400 seconds. With empty area
                    // times this branch is never taken, and the next one counts from now to the
                    // end.
                    seconds += Util.SecondsBetween(Util.ToDateTime(dateTimeNow), Util.ToDateTime(areaEnd));
                }
                else if (dateTimeNow.compareTo(areaStart) >= 0)
                {
                    // Verifica se o tempo atual passou da hora de inicio da area
                    seconds = Util.SecondsBetween(Util.ToDateTime(dateTimeNow), Util.ToDateTime(bookingEnd));
                }
                else
                {
                    // Antes da hora de inicio da area, contar o tempo todo
                    seconds = Util.SecondsBetween(Util.ToDateTime(areaStart), Util.ToDateTime(bookingEnd));
                }
            }
        }
        // Every path that does not return early ends here, including the 0 left by an expired
        // booking.
        updateCountdown(seconds);
    }

    /**
     * The reminder values are formatted with %d, so the getters must return integer types; the
     * minutes abbreviation comes from resources.
     */
    private void updateReminders()
    {
        _txtReminder1.setText(String.format("%d %s", ApplicationController.getReminder1(), getString(R.string.reminder_minutes_abbr)));
        _txtReminder2.setText(String.format("%d %s", ApplicationController.getReminder2(), getString(R.string.reminder_minutes_abbr)));
        _txtReminder3.setText(String.format("%d %s", ApplicationController.getReminder3(), getString(R.string.reminder_minutes_abbr)));
    }

    /**
     * Hides the keyboard and returns RESULT_CANCELED, so the caller treats the booking as
     * unchanged.
     */
    private class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            hideKeyboard(view);
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Attached to both the stop/extend button and the cancel-parking button, so both go through
     * the same expiry check and rule choice.
     */
    private class StopParkingListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Date dateEnd = Util.ToDateTime(_currentParking.getBookingEndTime());
            // A null end date (not parseable) skips the expiry dialog; an end already in the past
            // shows an error whose OK returns result 2, the same code as a finished countdown.
            if (dateEnd != null && dateEnd.compareTo(new Date()) < 0)
            {
                final AlertDialog alert = new AlertDialog.Builder(CurrentActiveBookingActivity.this, R.style.AlertDialogCustom).create();
                alert.setTitle(getString(R.string.error_title));
                alert.setMessage(getString(R.string.current_booking_detail_expired));
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setButton(getString(R.string.error_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        setResult(2, intent);
                        finish();
                    }
                });
                alert.setCanceledOnTouchOutside(false);
                alert.show();
                Util.VibrateShort(CurrentActiveBookingActivity.this);
            }
            else
            {
                // With rule below 4 and stop flag 0, no request is sent: the booking is returned
                // to the caller with result 1. Example: rule 2 with flag 0 lands here, while rule
                // 2 with flag 1 reaches the full stop request below.
                if (_currentParking.getRuleNumber() < 4 && _currentParking.getCity().getIsStopParking() == 0)
                {
                    Intent intent = new Intent();
                    intent.putExtra("active_booking_model", _currentParking);
                    setResult(1, intent);
                    finish();
                }
                else if (_currentParking.getRuleNumber() != 4 && _currentParking.getCity().getIsStopParking() <= 0)
                {
                    if(_currentParking.getRuleNumber() == 7){
                        stopParkingSalvador(extendParkingModel.getCityId(), extendParkingModel.getVehiclePlate());
                    }
                }
                else
                {
                    // Reached by rule 4 or any positive stop flag; the request combines the
                    // booking copy with the user, profile, country and language from
                    // ApplicationController, and the profile id is converted with Util.ToInt.
                    StopParkingRequestModel requestModel = new StopParkingRequestModel();
                    requestModel.setCityId(extendParkingModel.getCityId());
                    requestModel.setLicensePlate(extendParkingModel.getVehiclePlate());
                    requestModel.setUserId(ApplicationController.getUserID());
                    requestModel.setAreaId(extendParkingModel.getAreaId());
                    requestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                    requestModel.setCountry(ApplicationController.getCountry());
                    requestModel.setLanguage(ApplicationController.getLanguage());

                    stopParking(requestModel);
                }
            }
        }
    }

    /**
     * Without network only a message is shown. Otherwise a non-cancelable confirmation dialog is
     * shown, and Yes sends the request; success updates shared state and ends with result 2.
     */
    private void stopParking(final StopParkingRequestModel stopParkingRequestModel){

        if (!NetworkUtils.isNetworkAvailable(CurrentActiveBookingActivity.this))
        {
            MsgInfo(getString(R.string.no_internet));
        }
        else
        {

            // The city name is shown upper-cased and the message is rendered as HTML, so the
            // string resource may contain markup.
            String message = String.format(getString(R.string.current_booking_detail_confirm_stop), extendParkingModel.getCityName().toUpperCase());

            new androidx.appcompat.app.AlertDialog.Builder(CurrentActiveBookingActivity.this).setTitle(getString(R.string.confirmation_title)).setMessage(Html.fromHtml(message)).setCancelable(false)
                    .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // The confirmation closes before the progress dialog opens, so only
                            // one dialog is visible while the request runs.
                            dialog.cancel();
                            showProgressDialog();
                            getDataManager().stopParking(stopParkingRequestModel, new ResultListenerNG<StopParkingResponseModel>()
                            {
                                @Override
                                public void onSuccess(StopParkingResponseModel result)
                                {
                                    // The shared balance is created when absent so that the cash
                                    // value from the response always has somewhere to go.
                                    if (_controller.AccountBalance == null)
                                    {
                                        _controller.AccountBalance = new BalanceModel();
                                    }
                                    _controller.AccountBalance.cash = result.getCashBalance();
                                    // Removes the first entry with the same city id and plate,
                                    // compared without case, and cancels its reminder;
                                    // notifications are refreshed only when the list exists.
                                    if (_controller.ListOfActiveParkings != null)
                                    {
                                        for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++)
                                        {
                                            ActiveParkingsModel parking = _controller.ListOfActiveParkings.get(i);
                                            if (parking.getCityID().equalsIgnoreCase(extendParkingModel.getCityId()) && parking.getVehicleLicensePlate().equalsIgnoreCase(extendParkingModel.getVehiclePlate()))
                                            {
                                                _controller.cancelReminder(parking.getCityID(), parking.getVehicleLicensePlate());
                                                _controller.ListOfActiveParkings.remove(i);
                                                break;
                                            }
                                        }
                                        _controller.UpdateNotifications();
                                    }
                                    // Progress is dismissed before the result dialog, which needs
                                    // OK to close and then returns result 2 so the caller knows
                                    // the booking ended.
                                    dismissProgressDialog();
                                    String message = String.format(getString(R.string.current_booking_detail_stop_executed), extendParkingModel.getCityName().toUpperCase(),
                                            Util.getCurrencySymbol(CurrentActiveBookingActivity.this), ApplicationController.formatCurrency(_controller.AccountBalance.cash));
                                    final AlertDialog alert = new AlertDialog.Builder(CurrentActiveBookingActivity.this,R.style.AlertDialogCustom).create();
                                    alert.setTitle(getString(R.string.info_title));
                                    alert.setMessage(Html.fromHtml(message));
                                    alert.setIcon(android.R.drawable.ic_dialog_info);
                                    alert.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Intent intent = new Intent();
                                            setResult(2, intent);
                                            finish();
                                        }
                                    });
                                    alert.setCanceledOnTouchOutside(false);
                                    alert.show();
                                    Util.VibrateShort(CurrentActiveBookingActivity.this);
                                }

                                @Override
                                public void onError(ErrorModel error) {
                                    // The error is logged with this class name and operation, then
                                    // the progress dialog closes and the server message is shown;
                                    // the screen stays open.
                                    ApplicationController.logAPIError(getClass().getSimpleName(), "stopParking", error.getErrorMsg());
                                    dismissProgressDialog();
                                    MsgError(error.getErrorMsg());
                                }
                            });
                        }
                    }).setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                        }
                    }).show();
            // The vibration runs as soon as the confirmation is shown, not after the user answers.
            Util.VibrateShort(CurrentActiveBookingActivity.this);
        }
    }

    /**
     * Same flow as stopParking, but it sends only the city id and plate.
     */
    private void stopParkingSalvador(final String cityID, final String licensePlate){

        // The network check, confirmation, balance update and list cleanup match stopParking step
        // by step, so a change to one flow usually belongs in the other too.
        if (!NetworkUtils.isNetworkAvailable(CurrentActiveBookingActivity.this))
        {
            MsgInfo(getString(R.string.no_internet));
        }
        else
        {

            String message = String.format(getString(R.string.current_booking_detail_confirm_stop), extendParkingModel.getCityName().toUpperCase());

            new androidx.appcompat.app.AlertDialog.Builder(CurrentActiveBookingActivity.this).setTitle(getString(R.string.confirmation_title)).setMessage(Html.fromHtml(message)).setCancelable(false)
                    .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                            showProgressDialog();
                            // The city id and plate captured as final parameters are the only
                            // request data; area, user and profile are not sent.
                            getDataManager().stopParkingSalvador(cityID, licensePlate, new ResultListenerNG<StopParkingResponseModel>()
                            {
                                @Override
                                public void onSuccess(StopParkingResponseModel result)
                                {
                                    if (_controller.AccountBalance == null)
                                    {
                                        _controller.AccountBalance = new BalanceModel();
                                    }
                                    _controller.AccountBalance.cash = result.getCashBalance();
                                    if (_controller.ListOfActiveParkings != null)
                                    {
                                        for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++)
                                        {
                                            ActiveParkingsModel parking = _controller.ListOfActiveParkings.get(i);
                                            // Matching still uses extendParkingModel rather than
                                            // the cityID and licensePlate parameters, which hold
                                            // the same values when called from
                                            // StopParkingListener.
                                            if (parking.getCityID().equalsIgnoreCase(extendParkingModel.getCityId()) && parking.getVehicleLicensePlate().equalsIgnoreCase(extendParkingModel.getVehiclePlate()))
                                            {
                                                _controller.cancelReminder(parking.getCityID(), parking.getVehicleLicensePlate());
                                                _controller.ListOfActiveParkings.remove(i);
                                                break;
                                            }
                                        }
                                        _controller.UpdateNotifications();
                                    }
                                    dismissProgressDialog();
                                    String message = String.format(getString(R.string.current_booking_detail_stop_executed), extendParkingModel.getCityName().toUpperCase(),
                                            Util.getCurrencySymbol(CurrentActiveBookingActivity.this), ApplicationController.formatCurrency(_controller.AccountBalance.cash));
                                    final AlertDialog alert = new AlertDialog.Builder(CurrentActiveBookingActivity.this,R.style.AlertDialogCustom).create();
                                    alert.setTitle(getString(R.string.info_title));
                                    alert.setMessage(Html.fromHtml(message));
                                    alert.setIcon(android.R.drawable.ic_dialog_info);
                                    alert.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Intent intent = new Intent();
                                            setResult(2, intent);
                                            finish();
                                        }
                                    });
                                    alert.setCanceledOnTouchOutside(false);
                                    alert.show();
                                    Util.VibrateShort(CurrentActiveBookingActivity.this);
                                }

                                @Override
                                public void onError(ErrorModel error) {
                                    // Logged under the same "stopParking" operation name, so log
                                    // entries do not tell the two flows apart.
                                    ApplicationController.logAPIError(getClass().getSimpleName(), "stopParking", error.getErrorMsg());
                                    dismissProgressDialog();
                                    MsgError(error.getErrorMsg());
                                }
                            });
                        }
                    }).setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                        }
                    }).show();
            Util.VibrateShort(CurrentActiveBookingActivity.this);
        }
    }

    /**
     * Turns off rotation, centers the map at zoom 17 on the booking coordinates, then
     * reverse-geocodes on a separate thread because Geocoder lookups block. Any exception, such as
     * an unparseable coordinate, is swallowed and the map stays as it was.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        try
        {
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Util.ToDouble(_currentParking.getLatitude()), Util.ToDouble(_currentParking.getLongitude())), 17));
            currentActiveBookingGeocoderThread thread = new currentActiveBookingGeocoderThread();
            thread.start();
        }
        catch (Throwable ex)
        {

        }
    }

    /**
     * Looks up a street address for the booking's coordinates and, when one has a street name,
     * replaces the city name shown in the location field.
     */
    private class currentActiveBookingGeocoderThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                Geocoder gc = new Geocoder(CurrentActiveBookingActivity.this, Locale.getDefault());
                List<Address> addresses = null;
                try
                {
                    // Asks for at most one result; an exception leaves the list null, and the
                    // check below then ends the thread quietly.
                    addresses = gc.getFromLocation(Util.ToDouble(_currentParking.getLatitude()), Util.ToDouble(_currentParking.getLongitude()), 1);
                }
                catch (Throwable t)
                {
                }
                if (addresses == null || addresses.size() == 0)
                {
                    return;
                }
                Address address = addresses.get(0);
                String thoroughfare = address.getThoroughfare();
                // Without a street name the city name set in initUI stays on screen.
                if (thoroughfare == null || thoroughfare.length() == 0)
                {
                    return;
                }
                String subLocality = address.getSubLocality();
                // A sub-locality, when present, is appended, giving text such as "Street,
                // District".
                if (subLocality != null && subLocality.length() > 0)
                {
                    thoroughfare += ", " + subLocality;
                }
                notify(thoroughfare);
            }
            catch (Throwable ex)
            {

            }
        }

        /**
         * The geocoder runs off the UI thread, so the text change is posted back to it; it
         * overwrites the location field that initUI filled with the city name.
         */
        private void notify(final String address)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    TextView txt = findViewById(R.id.current_booking_detail_txtLocation);
                    txt.setText(address);
                }
            });
        }

    }
}
