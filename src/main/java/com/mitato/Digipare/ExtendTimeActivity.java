/*
 * Lets the user extend an active parking booking and, once the server accepts, re-creates the
 * local reminder alarms for it. initUI reads the booking from one of two intent extras into
 * extendParkingModel, shows the vehicle and place, and loads the saved reminder offsets for that
 * plate and city. The booking's ruleNumber picks the path: rules 1 and 2 ask for confirmation and
 * then call bookParking, while rule 3 first calls a pre-booking service whose actionType decides
 * whether to book at once, ask first or only show a message. The request models are shared fields,
 * filled partly when a tariff is picked and partly when the extend button is pressed, so a tariff
 * must be picked first. After a successful booking, the DbHelper reminder record is rewritten, old
 * alarms are cancelled and new ones are set through AlarmManager, and the response is returned to
 * the caller before the screen closes.
 */
package com.mitato.Digipare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mitato.Digipare.adapter.ExtendTimeVehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.broadcastreceiver.NotificationPublisher;
import com.mitato.Digipare.dao.DbHelper;
import com.mitato.Digipare.dialog.AlertMessage;
import com.mitato.Digipare.location.LocationTracker;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.BookParkingResponseModel;
import com.mitato.Digipare.model.BookParkingSaoPauloReqModel;
import com.mitato.Digipare.model.BookParkingSaopauloRespModel;
import com.mitato.Digipare.model.ExtendParkingModel;
import com.mitato.Digipare.model.ExtendParkingRuleThreeReqModel;
import com.mitato.Digipare.model.ExtendParkingRuleThreeResp;
import com.mitato.Digipare.model.ExtendTimeModel;
import com.mitato.Digipare.model.HomeActiveParkingModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.model.PreBookingSaoPauloResponseModel;
import com.mitato.Digipare.model.ReminderModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.Logger;
import com.mitato.Digipare.utils.NetworkUtils;
import com.mitato.Digipare.utils.UiUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the state of one extension flow: the merged booking data, the request models being built,
 * and the reminder values and notification ids read from DbHelper.
 */
public class ExtendTimeActivity extends AbstractActivity {
    private RecyclerView rvExtendDuration;
    private ExtendTimeVehicleAdapter extendTimeVehicleAdapter;
    private ImageButton ibtnBack;
    private TextView txtHeader, txt_vehicle_number, txt_vehicle_name;
    /**
     * Set to this in initUI and used as the Context for dialogs, the data manager and DbHelper, so
     * initUI must run before any of those calls.
     */
    private AbstractActivity activity;
    private ExtendTimeModel extendTimeModel;
    private TextView txt_current_booking_detail_location_value, txt_current_booking_detail_area_value;
    private ImageView img_vehicle, imgExtendParkingAlert;
    /**
     * Comes from the "active_booking_model_extend_from_home" extra; when it is present, initUI
     * takes its data and ignores the list model.
     */
    private HomeActiveParkingModel homeActiveParkingModel;
    private ActiveParkingsModel activeParkingsModel;
    /**
     * Common copy of the booking fields, filled from whichever intent model is present; every
     * later step reads city, area, plate, transaction id and booking type from here only.
     */
    private ExtendParkingModel extendParkingModel;
    private Button btnExtendParking;
    StringBuilder vehicleLicencePlateWithSpace;
    /**
     * Read from the booking in initUI. 1 and 2 lead to bookParking, 3 leads to the pre-booking
     * path, and any other value makes the extend button and the tariff selection do nothing. It
     * stays 0 if neither extra was passed.
     */
    private int ruleNumber;
    /**
     * Its tariff id is set when a tariff is picked for rules 1 and 2, and the remaining fields are
     * set when the extend button is pressed.
     */
    private BookParkingRequestModel bookParkingRequestModel;
    /**
     * tariffDuration holds the chosen duration, not a text description.
     */
    private int tarrifId, tariffDuration;
    /**
     * Filled in two steps as well: tariff id and tariff on selection for rule 3, then user, city,
     * vehicle and device fields on the button press.
     */
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;
    /**
     * Stored on pre-booking success, then written into the reminder record and sent back to the
     * caller under "EXTENDED_DATA_SAOPAULO".
     */
    private PreBookingSaoPauloResponseModel preBookingSaoPauloRespModel;
    /**
     * The plate without the display space. Together with the city name, it is the key used for
     * every DbHelper reminder and notification lookup.
     */
    String vehicleNumber = "";
    /**
     * Taken from the bookParking response and used to find the old reminder record to delete for
     * rules 1 and 2.
     */
    String vehicleBookingStartTime = "";
    private DbHelper dbHelper;
    /**
     * Ids of the alarms scheduled for this plate and city, read just before rescheduling so that
     * they can be cancelled.
     */
    private ArrayList<Integer> listOfNotificationIds;
    private ArrayList<Integer> savedReminderList = new ArrayList<>();
    /**
     * The three reminder offsets default to 0 when nothing is saved for this vehicle, and they are
     * passed unchanged into the new reminder record after a successful extension.
     */
    private int reminderOneValue = 0;
    private int reminderTwoValue = 0;
    private int reminderThreeValue = 0;
    private ReminderModel reminderModel = new ReminderModel();

    /**
     * initUI must come before setListener because the listeners attach to views found there, and
     * extendParking reads the city, area and vehicle type that initUI copies into
     * extendParkingModel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend_time);
        initUI();
        setListener();
        extendParking();
    }

    @Override
    public void initUI() {
        // Runs the base class setup before this class looks up its own views.
        super.initUI();
        activity = this;
        dbHelper = new DbHelper(activity);
        // Created empty here; its fields are only filled later, by tariff selection and by the
        // extend button.
        bookParkingRequestModel = new BookParkingRequestModel();
        txt_vehicle_number = findViewById(R.id.txt_vehicle_number);
        txt_vehicle_name = findViewById(R.id.current_booking_detail_txtName);
        txt_current_booking_detail_location_value = findViewById(R.id.current_booking_detail_txtLocation);
        txt_current_booking_detail_area_value = findViewById(R.id.current_booking_detail_txtArea);
        img_vehicle = findViewById(R.id.vehicledetails_imgType);
        rvExtendDuration = findViewById(R.id.rv_extend_duration);
        txtHeader = findViewById(R.id.txt_header_title);
        ibtnBack = findViewById(R.id.ibtn_back);
        imgExtendParkingAlert = findViewById(R.id.img_extend_parking_alert);
        preBookingSaoPauloRequestModel = new PreBookingSaoPauloRequestModel();
        extendParkingModel = new ExtendParkingModel();
        activeParkingsModel = new ActiveParkingsModel();
        btnExtendParking = findViewById(R.id.btn_extend_parking);

        txtHeader.setText(getString(R.string.extend_header));

        homeActiveParkingModel = (HomeActiveParkingModel) getIntent().getSerializableExtra("active_booking_model_extend_from_home");

        // Replaces the empty model created above with the list extra, which may be null. That null
        // is why the branch below is checked only after the home model.
        activeParkingsModel = (ActiveParkingsModel) getIntent().getSerializableExtra("active_booking_model_extend_from_list");

        // The home model wins when both extras exist. With neither, extendParkingModel keeps its
        // default values, and ruleNumber stays 0.
        if (homeActiveParkingModel != null) {
            ruleNumber = homeActiveParkingModel.getRuleNumber();
            txt_current_booking_detail_location_value.setText(homeActiveParkingModel.getCityName());
            // A missing area name is shown as "-" rather than as empty text.
            if (homeActiveParkingModel.getAreaName() != null)
                txt_current_booking_detail_area_value.setText(homeActiveParkingModel.getAreaName());
            else
                txt_current_booking_detail_area_value.setText("-");
            vehicleLicencePlateWithSpace = addSpaceInVehiclePlate(homeActiveParkingModel.getVehicleLicensePlate());
            txt_vehicle_number.setText(vehicleLicencePlateWithSpace);
            txt_vehicle_name.setText(homeActiveParkingModel.getVehicleName());

            // Only the four known vehicle types change the image. Any other type keeps whatever
            // the layout declares.
            if (homeActiveParkingModel.getVehicleType() == AppConstants.VEHICLE_TYPE_CAR) {
                img_vehicle.setImageResource(R.drawable.car);
            } else if (homeActiveParkingModel.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) {
                img_vehicle.setImageResource(R.drawable.motorcycle);
            } else if (homeActiveParkingModel.getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK) {
                img_vehicle.setImageResource(R.drawable.truck);
            } else if (homeActiveParkingModel.getVehicleType() == AppConstants.VEHICLE_TYPE_BUS) {
                img_vehicle.setImageResource(R.drawable.bus);
            }
            extendParkingModel.setCityId(homeActiveParkingModel.getCityID());
            extendParkingModel.setCityName(homeActiveParkingModel.getCityName());
            extendParkingModel.setAreaId(homeActiveParkingModel.getAreaID());
            extendParkingModel.setTransactionId(homeActiveParkingModel.getTransactionId());
            extendParkingModel.setVehicleName(homeActiveParkingModel.getVehicleName());
            extendParkingModel.setVehiclePlate(homeActiveParkingModel.getVehicleLicensePlate());
            extendParkingModel.setVehicleType(homeActiveParkingModel.getVehicleType());
            // The current booking's end time is stored as the start time of the extension.
            extendParkingModel.setBookingStartTime(homeActiveParkingModel.getBookingEndTime());
            extendParkingModel.setBookingType(homeActiveParkingModel.getBookingType());
        } else if (activeParkingsModel != null) {
            ruleNumber = activeParkingsModel.getRuleNumber();
            txt_current_booking_detail_location_value.setText(activeParkingsModel.getCityName());
            if (activeParkingsModel.getAreaName() != null)
                txt_current_booking_detail_area_value.setText(activeParkingsModel.getAreaName());
            else
                txt_current_booking_detail_area_value.setText("-");
            vehicleLicencePlateWithSpace = addSpaceInVehiclePlate(activeParkingsModel.getVehicleLicensePlate());
            txt_vehicle_number.setText(vehicleLicencePlateWithSpace);
            txt_vehicle_name.setText(activeParkingsModel.getVehicleName());
            if (activeParkingsModel.getVehicleType() == AppConstants.VEHICLE_TYPE_CAR) {
                img_vehicle.setImageResource(R.drawable.car);
            } else if (activeParkingsModel.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) {
                img_vehicle.setImageResource(R.drawable.motorcycle);
            } else if (activeParkingsModel.getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK) {
                img_vehicle.setImageResource(R.drawable.truck);
            } else if (activeParkingsModel.getVehicleType() == AppConstants.VEHICLE_TYPE_BUS) {
                img_vehicle.setImageResource(R.drawable.bus);
            }

            extendParkingModel.setCityId(activeParkingsModel.getCityID());
            extendParkingModel.setAreaId(activeParkingsModel.getAreaID());
            extendParkingModel.setCityName(activeParkingsModel.getCityName());
            // The list model's transaction id is turned into text here, while the home branch
            // passes its value straight through.
            extendParkingModel.setTransactionId(String.valueOf(activeParkingsModel.getTransactionId()));
            extendParkingModel.setVehicleName(activeParkingsModel.getVehicleName());
            extendParkingModel.setVehiclePlate(activeParkingsModel.getVehicleLicensePlate());
            extendParkingModel.setVehicleType(activeParkingsModel.getVehicleType());
            extendParkingModel.setBookingStartTime(activeParkingsModel.getBookingEndTime());
            extendParkingModel.setBookingType(activeParkingsModel.getBookingType());
        }

        // Reads the plate from the merged model so that both intent sources give the same DB key.
        vehicleNumber = extendParkingModel.getVehiclePlate();
        savedReminderList = dbHelper.getReminderValuesToShowOnCurrentBooking(vehicleNumber, extendParkingModel.getCityName());
        // A non-empty list is read at indexes 0, 1 and 2, so it must hold all three reminder
        // values. An empty list leaves all three at 0.
        if (savedReminderList.size() > 0) {
            reminderOneValue = savedReminderList.get(0);
            reminderTwoValue = savedReminderList.get(1);
            reminderThreeValue = savedReminderList.get(2);
            reminderModel.setReminderOneTime(reminderOneValue);
            reminderModel.setReminderTwoTime(reminderTwoValue);
            reminderModel.setReminderThreeTime(reminderThreeValue);
        }
        // The tariff durations scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvExtendDuration.setLayoutManager(linearLayoutManager);
        extendTimeModel = new ExtendTimeModel();

        // Shows the city, plate, name and vehicle image again from the merged model. What appears
        // on screen is then exactly what will be sent, whichever extra supplied it.
        txt_current_booking_detail_location_value.setText(extendParkingModel.getCityName());
        // The displayed plate gets a space after its third character, but vehicleNumber and the
        // requests keep the plate without it.
        vehicleLicencePlateWithSpace = addSpaceInVehiclePlate(extendParkingModel.getVehiclePlate());
        txt_vehicle_number.setText(vehicleLicencePlateWithSpace);
        txt_vehicle_name.setText(extendParkingModel.getVehicleName());

        if (extendParkingModel.getVehicleType() == AppConstants.VEHICLE_TYPE_CAR) {
            img_vehicle.setImageResource(R.drawable.car);
        } else if (extendParkingModel.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) {
            img_vehicle.setImageResource(R.drawable.motorcycle);
        } else if (extendParkingModel.getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK) {
            img_vehicle.setImageResource(R.drawable.truck);
        } else if (extendParkingModel.getVehicleType() == AppConstants.VEHICLE_TYPE_BUS) {
            img_vehicle.setImageResource(R.drawable.bus);
        }
    }

    /**
     * Wires the back, info and extend buttons.
     */
    private void setListener() {
        ibtnBack.setOnClickListener(new BackClickListener());
        imgExtendParkingAlert.setOnClickListener(new ExtendParkingAlertListener());
        btnExtendParking.setOnClickListener(new ExtendParkingClickListener());
        // The extend button starts grey and disabled. Only ExtendParkingListener.onClickItem
        // enables it, so no request can be built before a tariff id is known.
        btnExtendParking.setBackgroundResource(R.drawable.disable_start_parking);
        btnExtendParking.setEnabled(false);
    }

    /**
     * Builds a tariff query from the user, profile, city, area and vehicle type of the merged
     * booking. With a network it shows the progress dialog; without one it shows the no-internet
     * alert instead.
     */
    private void extendParking() {

        ExtendParkingRuleThreeReqModel extendParkingRuleThreeReqModel = new ExtendParkingRuleThreeReqModel();
        extendParkingRuleThreeReqModel.setUserId(ApplicationController.getUserID());
        extendParkingRuleThreeReqModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
        extendParkingRuleThreeReqModel.setCityId(extendParkingModel.getCityId());
        extendParkingRuleThreeReqModel.setAreaId(extendParkingModel.getAreaId());
        extendParkingRuleThreeReqModel.setVehicleType(extendParkingModel.getVehicleType());
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            activity.showProgressDialog();
        } else {
            AlertMessage.showOneButtonAlert(activity, getString(R.string.alert_header), getString(R.string.no_internet), getString(R.string.alert_message_ok));
        }
    }

    /**
     * Checks the network and then asks for confirmation. The dialog's OK button sends the field
     * bookParkingRequestModel, which is the same object the click listener passes in here.
     */
    private void startParkingForRuleOneTwo(final BookParkingRequestModel bookParkingRequestModel) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The confirmation is built as HTML so that the city, plate and duration appear in
            // bold. For example, a city "campinas", a plate "abc1234" and tariffDuration 60 render
            // as the confirm text, then CAMPINAS, the vehicle text, ABC1234, the duration text,
            // then 60 and the minute word. City and plate are upper-cased first.
            showAlertMessage(Html.fromHtml(getString(R.string.do_you_confirm_parking_at) + " " + "<b>" +
                    extendParkingModel.getCityName().toUpperCase() + "</b> " + getString(R.string.for_vehicle)
                    + " <b>" + extendParkingModel.getVehiclePlate().toUpperCase() + "</b> " + getString(R.string.for_val) + "<b>"
                    + tariffDuration + "</b> <b>" + getString(R.string.minute) + "</b>"));
        } else {
            AlertMessage.showOneButtonAlert(activity, getString(R.string.alert_header), getString(R.string.no_internet), getString(R.string.alert_message_ok));
        }
    }

    private void prebookingForExtend(final PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel) {
        // Returns before the progress dialog is shown, so going offline leaves only the alert on
        // screen.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AlertMessage.showOneButtonAlert(activity, getString(R.string.alert_header), getString(R.string.no_internet),
                    getString(R.string.alert_message_ok));
            return;
        }

        // The location is captured once, before the request, and its latitude and longitude go
        // into the booking request in both booking branches below.
        final Location currentLocation = LocationTracker.getInstance().getCurrentLocation();
        activity.showProgressDialog();
        activity.getDataManager().preBookingSaopaulo(preBookingSaoPauloRequestModel, new ResultListenerNG<PreBookingSaoPauloResponseModel>() {
            @Override
            public void onSuccess(PreBookingSaoPauloResponseModel data) {
                Logger.debug("<---park rule 3" + data);
                activity.dismissProgressDialog();
                // Kept in a field because the success dialog of requestRuleThreeStartParking later
                // stores it in the DB and returns it to the caller.
                ExtendTimeActivity.this.preBookingSaoPauloRespModel = data;
                // A copy holding only start and end date, message, action type and extended flag.
                // The booking requests below read their dates and flag from it.
                final PreBookingSaoPauloResponseModel responseModel = new PreBookingSaoPauloResponseModel();
                responseModel.setStartDate(data.getStartDate());
                responseModel.setMessage(data.getMessage());
                responseModel.setEndDate(data.getEndDate());
                responseModel.setActionType(data.getActionType());
                responseModel.setExtendedFlag(data.getExtendedFlag());


                // The server's actionType chooses the outcome: 0 books at once, 1 asks the user
                // first with the server message, and 2 only shows the message. Any other value
                // does nothing after the progress dialog is dismissed.
                if (data.getActionType() == 0) {


                    final BookParkingSaoPauloReqModel bookParkingSaoPauloReqModel;
                    bookParkingSaoPauloReqModel = new BookParkingSaoPauloReqModel();
                    DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                    bookParkingSaoPauloReqModel.setCountry(ApplicationController.getCountry());
                    bookParkingSaoPauloReqModel.setLanguage(ApplicationController.getLanguage());
                    bookParkingSaoPauloReqModel.setUserId(ApplicationController.getUserID());
                    bookParkingSaoPauloReqModel.setStartDate(responseModel.getStartDate());
                    bookParkingSaoPauloReqModel.setEndDate(responseModel.getEndDate());
                    bookParkingSaoPauloReqModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                    // The device uid from the pre-booking request is reused below as the IMEI
                    // field.
                    bookParkingSaoPauloReqModel.setDeviceUid(preBookingSaoPauloRequestModel.getDeviceUId());
                    bookParkingSaoPauloReqModel.setDeviceType(preBookingSaoPauloRequestModel.getDeviceType());
                    bookParkingSaoPauloReqModel.setCityId(preBookingSaoPauloRequestModel.getCityId());
                    bookParkingSaoPauloReqModel.setAreaId(preBookingSaoPauloRequestModel.getAreaId());
                    bookParkingSaoPauloReqModel.setTariffId(preBookingSaoPauloRequestModel.getTariffId());

                    // A null extended flag from the server is sent as "N"; any other value is
                    // passed through unchanged.
                    if (responseModel.getExtendedFlag() == null) {
                        bookParkingSaoPauloReqModel.setExtendeFlag("N");
                    } else {
                        bookParkingSaoPauloReqModel.setExtendeFlag(responseModel.getExtendedFlag());
                    }

                    bookParkingSaoPauloReqModel.setVehicleName(preBookingSaoPauloRequestModel.getVehicleName());
                    bookParkingSaoPauloReqModel.setLicensePlate(preBookingSaoPauloRequestModel.getLicensePlate());
                    // The stored booking type text is compared, ignoring case, with the localized
                    // personal and business strings and mapped to "P" or "B". Text that matches
                    // neither leaves the booking type unset.
                    if (extendParkingModel.getBookingType().equalsIgnoreCase(getString(R.string.personal))) {
                        bookParkingSaoPauloReqModel.setBookingType("P");
                    } else if (extendParkingModel.getBookingType().equalsIgnoreCase(getString(R.string.business))) {
                        bookParkingSaoPauloReqModel.setBookingType("B");
                    }

                    bookParkingSaoPauloReqModel.setLatitude(String.valueOf(currentLocation.getLatitude()));
                    bookParkingSaoPauloReqModel.setLongitude(String.valueOf(currentLocation.getLongitude()));
                    // Unlike rules 1 and 2, this path sends an empty transaction id instead of the
                    // existing booking's id.
                    bookParkingSaoPauloReqModel.setTransactionId("");
                    // The booking is set to activate at the start date the pre-booking returned.
                    bookParkingSaoPauloReqModel.setActivateOnTime(responseModel.getStartDate());
                    bookParkingSaoPauloReqModel.setTariff(preBookingSaoPauloRequestModel.getTariff());
                    bookParkingSaoPauloReqModel.setIMEI(preBookingSaoPauloRequestModel.getDeviceUId());
                    bookParkingSaoPauloReqModel.setVehicleType(preBookingSaoPauloRequestModel.getVehicleType());


                    requestRuleThreeStartParking(bookParkingSaoPauloReqModel);


                } else if (data.getActionType() == 1) {
                    // The prompt cannot be dismissed by tapping outside it, so the user must
                    // choose Okay or Cancel.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(data.getMessage());
                    builder.setCancelable(false);
                    builder.setTitle(R.string.confirm);

                    // Okay builds the same request as the actionType 0 branch, from the same
                    // sources, and then books.
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                            final BookParkingSaoPauloReqModel bookParkingSaoPauloReqModel;
                            bookParkingSaoPauloReqModel = new BookParkingSaoPauloReqModel();
                            bookParkingSaoPauloReqModel.setCountry(ApplicationController.getCountry());
                            bookParkingSaoPauloReqModel.setLanguage(ApplicationController.getLanguage());
                            bookParkingSaoPauloReqModel.setUserId(ApplicationController.getUserID());
                            bookParkingSaoPauloReqModel.setStartDate(responseModel.getStartDate());
                            bookParkingSaoPauloReqModel.setEndDate(responseModel.getEndDate());
                            bookParkingSaoPauloReqModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                            bookParkingSaoPauloReqModel.setDeviceUid(preBookingSaoPauloRequestModel.getDeviceUId());
                            bookParkingSaoPauloReqModel.setDeviceType(preBookingSaoPauloRequestModel.getDeviceType());
                            bookParkingSaoPauloReqModel.setCityId(preBookingSaoPauloRequestModel.getCityId());
                            bookParkingSaoPauloReqModel.setAreaId(preBookingSaoPauloRequestModel.getAreaId());
                            bookParkingSaoPauloReqModel.setTariffId(preBookingSaoPauloRequestModel.getTariffId());

                            if (responseModel.getExtendedFlag() == null) {
                                bookParkingSaoPauloReqModel.setExtendeFlag("N");
                            } else {
                                bookParkingSaoPauloReqModel.setExtendeFlag(responseModel.getExtendedFlag());
                            }
                            bookParkingSaoPauloReqModel.setVehicleName(preBookingSaoPauloRequestModel.getVehicleName());
                            bookParkingSaoPauloReqModel.setLicensePlate(preBookingSaoPauloRequestModel.getLicensePlate());

                            if (extendParkingModel.getBookingType().equalsIgnoreCase(getString(R.string.personal))) {
                                bookParkingSaoPauloReqModel.setBookingType("P");
                            } else if (extendParkingModel.getBookingType().equalsIgnoreCase(getString(R.string.business))) {
                                bookParkingSaoPauloReqModel.setBookingType("B");
                            }
                            bookParkingSaoPauloReqModel.setLatitude(String.valueOf(currentLocation.getLatitude()));
                            bookParkingSaoPauloReqModel.setLongitude(String.valueOf(currentLocation.getLongitude()));
                            bookParkingSaoPauloReqModel.setTransactionId("");
                            bookParkingSaoPauloReqModel.setActivateOnTime(responseModel.getStartDate());
                            bookParkingSaoPauloReqModel.setTariff(preBookingSaoPauloRequestModel.getTariff());
                            bookParkingSaoPauloReqModel.setIMEI(preBookingSaoPauloRequestModel.getDeviceUId());
                            bookParkingSaoPauloReqModel.setVehicleType(preBookingSaoPauloRequestModel.getVehicleType());
                            requestRuleThreeStartParking(bookParkingSaoPauloReqModel);
                        }
                    });
                    // Cancel only closes the dialog, and no booking is sent.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    Util.VibrateShort(ExtendTimeActivity.this);
                } else if (data.getActionType() == 2) {
                    // actionType 2 ends the flow with the server message, and no booking is made.
                    AlertMessage.showOneButtonAlert(activity, getString(R.string.alert_header), data.getMessage(), getString(R.string.alert_message_ok));
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // The progress dialog is dismissed before the error alert so that the alert is not
                // hidden behind it.
                activity.dismissProgressDialog();
                AlertMessage.showOneButtonAlert(activity, getString(R.string.alert_header), errorModel.getErrorMsg(), getString(R.string.alert_message_ok));
            }
        });
    }

    /**
     * Sends the rule 3 booking. On success it shows a dialog that cannot be cancelled, and
     * pressing its OK button rewrites the reminders, sets the activity result and closes the
     * screen.
     */
    private void requestRuleThreeStartParking(final BookParkingSaoPauloReqModel bookParkingSaoPauloReqModel) {

        activity.getDataManager().bookParkingSaopaulo(bookParkingSaoPauloReqModel, new ResultListenerNG<BookParkingSaopauloRespModel>() {

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(BookParkingSaopauloRespModel model) {
                activity.dismissProgressDialog();
                Logger.debug("<---park rule 3" + model);
                // The success dialog ignores the response model. Only preBookingSaoPauloRespModel
                // is stored and returned.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.title)).setMessage(getString(R.string.booking_exteneded)).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The ids are read before the record is deleted and re-inserted, so the
                        // ids of the earlier alarms are still available for cancelling.
                        listOfNotificationIds = dbHelper.getNotificationIds(vehicleNumber, extendParkingModel.getCityName());
                        // Indexes 0, 1 and 2 are the stored ids for reminders one, two and three.
                        // The list is read in that fixed order. With no stored ids, 0 means there
                        // is no earlier alarm to cancel.
                        int notificationIdOne = listOfNotificationIds.size() > 0 ? listOfNotificationIds.get(0) : 0;
                        int notificationIdTwo = listOfNotificationIds.size() > 1 ? listOfNotificationIds.get(1) : 0;
                        int notificationOneThree = listOfNotificationIds.size() > 2 ? listOfNotificationIds.get(2) : 0;
                        // Reminders are re-inserted and alarms rescheduled only when this delete
                        // reports true. The result is returned to the caller either way.
                        if (dbHelper.deleteVehicleRecordIfExistsSP(vehicleNumber)) {
                            // Writes the new record from the pre-booking response together with
                            // the three offsets loaded in initUI.
                            dbHelper.insertReminderToDbForSaoPaulo(vehicleNumber, preBookingSaoPauloRespModel, reminderOneValue, reminderTwoValue, reminderThreeValue);
                            /*
                            insert all reminder in milliseconds in arraylist*/
                            ArrayList<Long> arrayListReminders = dbHelper.getReminderValuesToShowLocalNotification();
                            // The list of reminder times is read at indexes 0 to 2, as is this
                            // list of offsets, so each is expected to hold at least three entries.
                            ArrayList<Integer> arrayListValueToShowOnScreen = dbHelper.getReminderValuesToShowOnCurrentBooking(vehicleNumber, extendParkingModel.getCityName());
                            long reminderOneTime = arrayListReminders.get(0);
                            long reminderTwoTime = arrayListReminders.get(1);
                            long reminderThreeTime = arrayListReminders.get(2);

                            long reminderValueOneToShow = arrayListValueToShowOnScreen.get(0);
                            long reminderValueTwoToShow = arrayListValueToShowOnScreen.get(1);
                            long reminderValueThreeToShow = arrayListValueToShowOnScreen.get(2);
                            // A reminder time of 0 or less is skipped, and in that case its old
                            // alarm is not cancelled either.
                            if (reminderOneTime > 0) {
                                // An id of 0 means no earlier alarm was stored, so there is
                                // nothing to cancel.
                                if (notificationIdOne > 0) {
                                    UiUtils.cancelScheduledNotification(getApplicationContext(), notificationIdOne);

                                }

                                /*
                                 * create new notification_id for reminder 1*/
                                int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
                                // Saving the new id lets the next extension find and cancel this
                                // alarm.
                                dbHelper.updateNotificationIdForReminderOne(notificationId, vehicleNumber, extendParkingModel.getCityName());
                                // The message joins the three template strings with the raw plate
                                // and the offset shown on screen for this reminder.
                                scheduleNotification(getNotification(getString(R.string.local_notification_message_1) + " " + vehicleNumber + " " + getString(R.string.local_notification_message_2) + " " + reminderValueOneToShow + " " + getString(R.string.local_notification_message_3)), reminderOneTime, notificationId);

                            }
                            if (reminderTwoTime > 0) {
                                if (notificationIdTwo > 0) {
                                    UiUtils.cancelScheduledNotification(getApplicationContext(), notificationIdTwo);

                                }

                                /*
                                 * create new notification_id for reminder 2*/
                                int notificationId = (int) ((System.currentTimeMillis() + 1) % Integer.MAX_VALUE);
                                dbHelper.updateNotificationIdForReminderTwo(notificationId, vehicleNumber, extendParkingModel.getCityName());
                                scheduleNotification(getNotification(getString(R.string.local_notification_message_1) + " " + vehicleNumber + " " + getString(R.string.local_notification_message_2) + " " + reminderValueTwoToShow + " " + getString(R.string.local_notification_message_3)), reminderTwoTime, notificationId);

                            }
                            if (reminderThreeTime > 0) {
                                if (notificationOneThree > 0) {
                                    UiUtils.cancelScheduledNotification(getApplicationContext(), notificationOneThree);

                                }

                                /*
                                 * create new notification_id for reminder 3*/
                                int notificationId = (int) ((System.currentTimeMillis() + 2) % Integer.MAX_VALUE);
                                dbHelper.updateNotificationIdForReminderThree(notificationId, vehicleNumber, extendParkingModel.getCityName());
                                scheduleNotification(getNotification(getString(R.string.local_notification_message_1) + " " + vehicleNumber + " " + getString(R.string.local_notification_message_2) + " " + reminderValueThreeToShow + " " + getString(R.string.local_notification_message_3)), reminderThreeTime, notificationId);

                            }


                        }
                        // The result goes back to the caller under "EXTENDED_DATA_SAOPAULO", while
                        // the rule 1 and 2 path uses "EXTENDED_DATA", so the caller can tell which
                        // path extended the booking.
                        Intent intent = new Intent(activity, CurrentActiveBookingActivity.class);
                        intent.putExtra("EXTENDED_DATA_SAOPAULO", preBookingSaoPauloRespModel);
                        // The result must be set before finish so that the caller receives
                        // RESULT_OK along with the data.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }).show();
                // A short vibration accompanies the success dialog.
                Util.VibrateShort(ExtendTimeActivity.this);
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // On failure the screen stays open and the user can pick a tariff and try again.
                activity.dismissProgressDialog();
                AlertMessage.showOneButtonAlert(activity, getString(R.string.title), errorModel.getErrorMsg(), getString(R.string.alert_message_ok));
            }
        });
    }

    /**
     * Hides the keyboard and closes the screen without setting a result.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideKeyboard(view);
            finish();
        }
    }

    /**
     * Called when a tariff is chosen. It enables the extend button and stores the tariff in the
     * request model for the current rule. A later choice overwrites an earlier one.
     */
    private class ExtendParkingListener implements ExtendTimeVehicleAdapter.ExtendBytimeListener {
        @Override
        public void onClickItem(ExtendParkingRuleThreeResp extendParkingRuleThreeResp) {
            btnExtendParking.setBackgroundResource(R.drawable.enable_start_parking);
            btnExtendParking.setEnabled(true);
            tarrifId = extendParkingRuleThreeResp.getID();
            // For example, picking an item with id 7 and duration 60 sets tarrifId to 7 and
            // tariffDuration to 60, and 60 is the number the rule 1 and 2 confirmation text shows.
            tariffDuration = extendParkingRuleThreeResp.getDuration();
            // For rule 3 the duration itself is sent as the tariff value, next to the tariff id.
            if (ruleNumber == 3) {
                preBookingSaoPauloRequestModel.setTariffId(tarrifId);
                preBookingSaoPauloRequestModel.setTariff(extendParkingRuleThreeResp.getDuration());
            } else if (ruleNumber == 1 || ruleNumber == 2) {
                bookParkingRequestModel.setTariffId(tarrifId);
            }
        }

    }

    /**
     * Completes the request for the current rule and starts its flow. Any other rule number does
     * nothing.
     */
    private class ExtendParkingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The location is read fresh on each press, so a retry sends the latest position.
            final Location currentLocation = LocationTracker.getInstance().getCurrentLocation();

            switch (ruleNumber) {
                case 1:
                    // Cases 1 and 2 fill the request identically; the rule only affects which rule
                    // number the booking was loaded with.
                    bookParkingRequestModel.setUserId(ApplicationController.getUserID());
                    bookParkingRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                    bookParkingRequestModel.setCountry(ApplicationController.getCountry());
                    bookParkingRequestModel.setLanguage(ApplicationController.getLanguage());
                    bookParkingRequestModel.setDeviceUid(Util.GetIMEI(ExtendTimeActivity.this));
                    // Every request built in this class uses the same device type value.
                    bookParkingRequestModel.setDeviceType(8);
                    bookParkingRequestModel.setCityId(extendParkingModel.getCityId());
                    bookParkingRequestModel.setAreaId(extendParkingModel.getAreaId());
                    bookParkingRequestModel.setVaga(0);
                    bookParkingRequestModel.setVehicleName(extendParkingModel.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(extendParkingModel.getVehiclePlate());
                    // The booking type is sent here as the stored text, while rule 3 maps it to
                    // "P" or "B".
                    bookParkingRequestModel.setBookingType(extendParkingModel.getBookingType());
                    bookParkingRequestModel.setLatitude(String.valueOf(currentLocation.getLatitude()));
                    bookParkingRequestModel.setLongitude(String.valueOf(currentLocation.getLongitude()));
                    // The existing booking's transaction id ties this request to the booking being
                    // extended.
                    bookParkingRequestModel.setTransactionId(extendParkingModel.getTransactionId());

                    startParkingForRuleOneTwo(bookParkingRequestModel);

                    break;

                case 2:
                    bookParkingRequestModel.setUserId(ApplicationController.getUserID());
                    bookParkingRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                    bookParkingRequestModel.setCountry(ApplicationController.getCountry());
                    bookParkingRequestModel.setLanguage(ApplicationController.getLanguage());
                    bookParkingRequestModel.setDeviceUid(Util.GetIMEI(ExtendTimeActivity.this));
                    bookParkingRequestModel.setDeviceType(8);
                    bookParkingRequestModel.setCityId(extendParkingModel.getCityId());
                    bookParkingRequestModel.setAreaId(extendParkingModel.getAreaId());
                    bookParkingRequestModel.setVaga(0);
                    bookParkingRequestModel.setVehicleName(extendParkingModel.getVehicleName());
                    bookParkingRequestModel.setLicensePlate(extendParkingModel.getVehiclePlate());
                    bookParkingRequestModel.setBookingType(extendParkingModel.getBookingType());
                    bookParkingRequestModel.setLatitude(String.valueOf(currentLocation.getLatitude()));
                    bookParkingRequestModel.setLongitude(String.valueOf(currentLocation.getLongitude()));
                    bookParkingRequestModel.setTransactionId(extendParkingModel.getTransactionId());

                    startParkingForRuleOneTwo(bookParkingRequestModel);

                    break;


                case 3:
                    // Tariff id and tariff were already set by ExtendParkingListener, so only the
                    // remaining fields are filled here.
                    preBookingSaoPauloRequestModel.setAreaId(extendParkingModel.getAreaId());
                    preBookingSaoPauloRequestModel.setUserId(ApplicationController.getUserID());
                    preBookingSaoPauloRequestModel.setCountry(ApplicationController.getCountry());
                    preBookingSaoPauloRequestModel.setLanguage(ApplicationController.getLanguage());
                    preBookingSaoPauloRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                    preBookingSaoPauloRequestModel.setCityId(extendParkingModel.getCityId());
                    preBookingSaoPauloRequestModel.setLicensePlate(extendParkingModel.getVehiclePlate());
                    preBookingSaoPauloRequestModel.setVehicleName(extendParkingModel.getVehicleName());
                    // An empty start time is sent, and the server's pre-booking reply supplies the
                    // dates used for the booking.
                    preBookingSaoPauloRequestModel.setStartTime("");
                    preBookingSaoPauloRequestModel.setDeviceUId(Util.GetIMEI(ExtendTimeActivity.this));
                    preBookingSaoPauloRequestModel.setDeviceType(8);

                    prebookingForExtend(preBookingSaoPauloRequestModel);
                    break;
            }

        }
    }

    /**
     * Shows an information view as a full-screen popup. The button inside the view closes it.
     */
    private class ExtendParkingAlertListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the popup window supplies the container.
            View view = layoutInflater.inflate(R.layout.view_unable_to_extend_time, null);
            final PopupWindow popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            Button btnExtendParkingAlert = view.findViewById(R.id.btn_extend_parking_info_alert);
            btnExtendParkingAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });


            // The clicked view only supplies the window to attach to; the popup sits at the
            // top-left corner and fills the screen.
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        }
    }


    /**
     * The confirmation dialog for rules 1 and 2. OK sends bookParking with the shared request
     * field, and Cancel just closes it.
     */
    private void showAlertMessage(Spanned spanned) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(getString(R.string.alert_header)).setMessage(spanned).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The progress dialog is shown only after the user confirms, and it is dismissed
                // in both callbacks below.
                dialog.cancel();
                activity.showProgressDialog();
                activity.getDataManager().bookParking(bookParkingRequestModel, new ResultListenerNG<BookParkingResponseModel>() {
                    @Override
                    public void onSuccess(final BookParkingResponseModel bookParkingResponseModel) {
                        Logger.debug("<--- " + bookParkingResponseModel);
                        // Saved before the success dialog because the delete in its OK handler
                        // needs the new booking start time.
                        vehicleBookingStartTime = bookParkingResponseModel.getBookingStartTime();
                        activity.dismissProgressDialog();
                        new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(getString(R.string.title)).setMessage(R.string.booking_extended).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                // Unlike the rule 3 path, missing ids are not replaced with 0. A
                                // non-empty list is read at indexes 0 to 2 directly, and an empty
                                // list skips every reminder step.
                                listOfNotificationIds = dbHelper.getNotificationIds(vehicleNumber, extendParkingModel.getCityName());
                                if (listOfNotificationIds.size() > 0) {

                                    int notificationIdOne = listOfNotificationIds.get(0);
                                    int notificationIdTwo = listOfNotificationIds.get(1);
                                    int notificationOneThree = listOfNotificationIds.get(2);
                                    // The old record is found by plate and the start time returned
                                    // by this booking.
                                    dbHelper.deleteVehicleRecordIfExists(vehicleNumber, vehicleBookingStartTime);
                                    // The new record is built from this booking's response and the
                                    // offsets loaded in initUI.
                                    dbHelper.insertReminderToDb(bookParkingResponseModel, reminderOneValue, reminderTwoValue, reminderThreeValue);
                                    /*
                                    insert all reminder in milliseconds in arraylist*/
                                    ArrayList<Long> arrayListReminders = dbHelper.getReminderValuesToShowLocalNotification();
                                    ArrayList<Integer> arrayListValueToShowOnScreen = dbHelper.getReminderValuesToShowOnCurrentBooking(vehicleNumber, extendParkingModel.getCityName());
                                    // Logs how many reminder times were read.
                                    Logger.verbose("------> " + arrayListReminders.size());
                                    long reminderOneTime = arrayListReminders.get(0);
                                    long reminderTwoTime = arrayListReminders.get(1);
                                    long reminderThreeTime = arrayListReminders.get(2);

                                    long reminderValueOneToShow = arrayListValueToShowOnScreen.get(0);
                                    long reminderValueTwoToShow = arrayListValueToShowOnScreen.get(1);
                                    long reminderValueThreeToShow = arrayListValueToShowOnScreen.get(2);


                                    // Stores the offsets against this vehicle and the response's
                                    // end time and city.
                                    dbHelper.updateVehicleReminders((int) reminderValueOneToShow, (int) reminderValueTwoToShow, (int) reminderValueThreeToShow, vehicleNumber, bookParkingResponseModel.getBookingEndTime(), bookParkingResponseModel.getCityName());
                                    if (reminderOneTime > 0) {
                                        if (notificationIdOne > 0) {
                                            UiUtils.cancelScheduledNotification(getApplicationContext(), notificationIdOne);

                                        }

                                /*
                                 * create new notification_id for reminder 1*/
                                        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
                                        dbHelper.updateNotificationIdForReminderOne(notificationId, vehicleNumber, extendParkingModel.getCityName());
                                        scheduleNotification(getNotification(getString(R.string.local_notification_message_1) + " " + vehicleNumber + " " + getString(R.string.local_notification_message_2) + " " + reminderValueOneToShow + " " + getString(R.string.local_notification_message_3)), reminderOneTime, notificationId);

                                    }
                                    if (reminderTwoTime > 0) {
                                        if (notificationIdTwo > 0) {
                                            UiUtils.cancelScheduledNotification(getApplicationContext(), notificationIdTwo);

                                        }

                                /*
                                 * create new notification_id for reminder 2*/
                                        int notificationId = (int) ((System.currentTimeMillis() + 1) % Integer.MAX_VALUE);
                                        dbHelper.updateNotificationIdForReminderTwo(notificationId, vehicleNumber, extendParkingModel.getCityName());
                                        scheduleNotification(getNotification(getString(R.string.local_notification_message_1) + " " + vehicleNumber + " " + getString(R.string.local_notification_message_2) + " " + reminderValueTwoToShow + " " + getString(R.string.local_notification_message_3)), reminderTwoTime, notificationId);

                                    }
                                    if (reminderThreeTime > 0) {
                                        if (notificationOneThree > 0) {
                                            UiUtils.cancelScheduledNotification(getApplicationContext(), notificationOneThree);

                                        }

                                /*
                                 * create new notification_id for reminder 3*/
                                        int notificationId = (int) ((System.currentTimeMillis() + 2) % Integer.MAX_VALUE);
                                        dbHelper.updateNotificationIdForReminderThree(notificationId, vehicleNumber, extendParkingModel.getCityName());
                                        scheduleNotification(getNotification(getString(R.string.local_notification_message_1) + " " + vehicleNumber + " " + getString(R.string.local_notification_message_2) + " " + reminderValueThreeToShow + " " + getString(R.string.local_notification_message_3)), reminderThreeTime, notificationId);

                                    }


                                }

                                // The caller receives the bookParking response under
                                // "EXTENDED_DATA".
                                Intent intent = new Intent(activity, CurrentActiveBookingActivity.class);
                                intent.putExtra("EXTENDED_DATA", bookParkingResponseModel);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }).show();
                        Util.VibrateShort(ExtendTimeActivity.this);
                    }

                    @Override
                    public void onError(ErrorModel errorModel) {
                        activity.dismissProgressDialog();
                        AlertMessage.showOneButtonAlert(activity, getString(R.string.alert_header), errorModel.getErrorMsg(), getString(R.string.alert_message_ok));
                    }
                });

            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                // Cancelling sends no request and leaves the chosen tariff in place.
                dialog.cancel();
            }
        }).show();

    }

    /**
     * Sends a broadcast to NotificationPublisher carrying the notification and its id after delay
     * milliseconds. Each id is also the request code, so each reminder gets its own PendingIntent,
     * and FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id. The time
     * counts from elapsedRealtime: a delay of 900000 fires 15 minutes after scheduling, even if
     * the device sleeps, because of ELAPSED_REALTIME_WAKEUP. setExact needs API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void scheduleNotification(Notification notification, long delay, int notification_id) {

        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notification_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notification_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private Notification getNotification(String message) {
        Notification.Builder builder = new Notification.Builder(activity);
        Intent intent = new Intent(activity, LandingActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Jelly Bean on, the custom layout from getComplexNotificationView is used; otherwise
        // a plain title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder = builder.setContent(getComplexNotificationView(message));
            builder.setSmallIcon(R.drawable.remainder_alarm);
            builder.setContentIntent(pendingIntent);
        } else {
            builder.setContentTitle(getString(R.string.alert_header));
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.remainder_alarm);
            builder.setContentIntent(pendingIntent);

        }
        return builder.build();
    }

    /**
     * Fills the custom notification layout with the alarm icon, the alert header as title and the
     * given message.
     */
    private RemoteViews getComplexNotificationView(String message) {
        RemoteViews notificationView = new RemoteViews(activity.getPackageName(), R.layout.local_notification_layout);
        notificationView.setImageViewResource(R.id.img_notification_alert, R.drawable.remainder_alarm);
        notificationView.setTextViewText(R.id.notification_title, getString(R.string.alert_header));
        notificationView.setTextViewText(R.id.notification_message, message);
        return notificationView;
    }

    // Inserts a space after the third character of the plate.
    public static StringBuilder addSpaceInVehiclePlate(String carPlate) {

        // For example, "ABC1234" gives "ABC 1234". A plate of three characters or fewer gets no
        // space at all, and an empty plate returns an empty builder.
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < carPlate.length(); i++) {
            result.append(carPlate.charAt(i));
            // Index 2 is the third character, so the space is appended right after it.
            if (i == 2) {
                result.append(" ");
            }
        }
        // Logs the formatted plate.
        Logger.verbose("Vehicle Plate" + result);
        return result;
    }
}
