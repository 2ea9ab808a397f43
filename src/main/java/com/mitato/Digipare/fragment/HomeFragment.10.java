package com.mitato.Digipare.fragment;

import android.content.DialogInterface;
import android.location.LocationListener;

import androidx.appcompat.app.AlertDialog;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.BookParkingBeloHorizonteRequestModel;
import com.mitato.Digipare.model.BookParkingFortalezaRequestModel;
import com.mitato.Digipare.model.BookParkingSaoPauloReqModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.PreBookParkingBeloHorizonteResponseModel;
import com.mitato.Digipare.model.PreBookingFortalezaRequestModel;
import com.mitato.Digipare.model.PreBookingFortalezaResponseModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.model.PreBookingSaoPauloResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

/**
 * Fragment that runs the per-city parking booking flows. Each flow shows a progress dialog and
 * pre-books. It then activates directly, asks for confirmation first, or shows an error, depending
 * on the returned action type.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {


    private LandingActivity _landingActivity;
    private VehicleAdapter _vehicleAdapter;
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;
    private PreBookingFortalezaRequestModel preBookingFortalezaRequestModel;
    /**
     * The current city, tariff and booking type choices live in these fields, and the booking
     * request models read them when they are built.
     */
    private GetCityResponseModel _selectedCity;
    private DurationWithChargeModel _tariffSelected;
    private String _bookingTypeSelected;
    private double _parkingLatitude, _parkingLongitude;


    /**
     * Pre-books in São Paulo, then activates the booking according to the server's action type.
     * selectedCard may be null, which selects activation without a cash card.
     */
    private void bookParkingSaoPaulo(final PreBookingSaoPauloRequestModel bookingSaoPauloRequestModel, final PurchaseCashCardDataModel selectedCard){
        // Shown before the request. It is closed in onSuccess (only while the fragment is still
        // attached) and in onError.
        _landingActivity.showProgressDialog();

        _landingActivity.getDataManager().preBookingSaopaulo(bookingSaoPauloRequestModel, new ResultListenerNG<PreBookingSaoPauloResponseModel>() {

            @Override
            public void onSuccess(final PreBookingSaoPauloResponseModel preBookingSaoPauloResponseModel) {

                // If the fragment has been detached, the response is dropped without touching the
                // activity, and the progress dialog is left as it is.
                if (!isAdded()) return;

                // Anything thrown while handling the response is caught here and not reported to
                // the user.
                try {
                    _landingActivity.dismissProgressDialog();
                    // The confirmation callback reads start date, end date and extended flag from
                    // this copy.
                    final PreBookingSaoPauloResponseModel responseModel = new PreBookingSaoPauloResponseModel();
                    responseModel.setStartDate(preBookingSaoPauloResponseModel.getStartDate());
                    responseModel.setMessage(preBookingSaoPauloResponseModel.getMessage());
                    responseModel.setEndDate(preBookingSaoPauloResponseModel.getEndDate());
                    responseModel.setActionType(preBookingSaoPauloResponseModel.getActionType());
                    responseModel.setExtendedFlag(preBookingSaoPauloResponseModel.getExtendedFlag());


                    // Action type 0 books right away. 1 asks the user first and books only on Yes.
                    // 2 shows the server message as an error. Any other value does nothing beyond
                    // closing the progress dialog.
                    if (preBookingSaoPauloResponseModel.getActionType() == 0) {

                        BookParkingSaoPauloReqModel model = new BookParkingSaoPauloReqModel();
                        model.setCountry(ApplicationController.getCountry());
                        model.setLanguage(ApplicationController.getLanguage());
                        model.setUserId(ApplicationController.getUserID());
                        model.setStartDate(responseModel.getStartDate());
                        model.setEndDate(responseModel.getEndDate());
                        model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                        // Request values are read from the preBookingSaoPauloRequestModel field,
                        // not from the method parameter, so that field must already hold the
                        // request being booked when the response arrives.
                        model.setDeviceUid(preBookingSaoPauloRequestModel.getDeviceUId());
                        model.setDeviceType(preBookingSaoPauloRequestModel.getDeviceType());
                        model.setCityId(preBookingSaoPauloRequestModel.getCityId());
                        model.setAreaId(preBookingSaoPauloRequestModel.getAreaId());
                        model.setTariffId(preBookingSaoPauloRequestModel.getTariffId());
                        model.setCads(preBookingSaoPauloRequestModel.getCads());
                        //we need to send extended flag whether its N or Y, so assign N if it was null
                        if (responseModel.getExtendedFlag() == null)
                            model.setExtendeFlag("N");
                        else
                            model.setExtendeFlag(responseModel.getExtendedFlag());

                        model.setVehicleName(preBookingSaoPauloRequestModel.getVehicleName());
                        model.setLicensePlate(preBookingSaoPauloRequestModel.getLicensePlate());
                        model.setBookingType(_bookingTypeSelected);
                        model.setTransactionId("");
                        // Activation time is the start date returned by pre-booking.
                        model.setActivateOnTime(responseModel.getStartDate());
                        model.setTariff(preBookingSaoPauloRequestModel.getTariff());
                        // IMEI and device UID are sent with the same value.
                        model.setIMEI(preBookingSaoPauloRequestModel.getDeviceUId());
                        model.setVehicleType(preBookingSaoPauloRequestModel.getVehicleType());
                        // A null card selects the plain activation call; otherwise the cash card
                        // variant is used.
                        if(selectedCard == null)
                            activateParkingSaoPaulo(model);
                        else
                            activateParkingSaoPauloWithCard(model, selectedCard);

                    } else if (preBookingSaoPauloResponseModel.getActionType() == 1) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
                        builder.setMessage(preBookingSaoPauloResponseModel.getMessage());
                        // Not cancelable, so the dialog closes only through Yes or No.
                        builder.setCancelable(false);
                        builder.setTitle(R.string.confirmation_title);
                        builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                BookParkingSaoPauloReqModel model = new BookParkingSaoPauloReqModel();
                                model.setCountry(ApplicationController.getCountry());
                                model.setLanguage(ApplicationController.getLanguage());
                                model.setUserId(ApplicationController.getUserID());
                                model.setStartDate(responseModel.getStartDate());
                                model.setEndDate(responseModel.getEndDate());
                                model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                                model.setDeviceUid(preBookingSaoPauloRequestModel.getDeviceUId());
                                model.setDeviceType(preBookingSaoPauloRequestModel.getDeviceType());
                                model.setCityId(preBookingSaoPauloRequestModel.getCityId());
                                model.setAreaId(preBookingSaoPauloRequestModel.getAreaId());
                                model.setTariffId(preBookingSaoPauloRequestModel.getTariffId());
                                model.setCads(preBookingSaoPauloRequestModel.getCads());
                                //we need to send extended flag whether its N or Y, so assign N if it was null
                                if (responseModel.getExtendedFlag() == null)
                                    model.setExtendeFlag("N");
                                else
                                    model.setExtendeFlag(responseModel.getExtendedFlag());
                                model.setVehicleName(preBookingSaoPauloRequestModel.getVehicleName());
                                model.setLicensePlate(preBookingSaoPauloRequestModel.getLicensePlate());
                                model.setBookingType(_bookingTypeSelected);
                                model.setTransactionId("");
                                model.setActivateOnTime(responseModel.getStartDate());
                                model.setTariff(preBookingSaoPauloRequestModel.getTariff());
                                model.setIMEI(preBookingSaoPauloRequestModel.getDeviceUId());
                                model.setVehicleType(preBookingSaoPauloRequestModel.getVehicleType());

                                if(selectedCard == null)
                                    activateParkingSaoPaulo(model);
                                else
                                    activateParkingSaoPauloWithCard(model, selectedCard);
                            }
                        });

                        // No only closes the dialog; nothing is booked and no further request is
                        // sent.
                        builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                        // A short vibration accompanies the confirmation prompt.
                        Util.VibrateShort(_landingActivity);

                    } else if (preBookingSaoPauloResponseModel.getActionType() == 2) {
                        // The shown message is the one returned in the pre-booking response.
                        _landingActivity.MsgError(preBookingSaoPauloResponseModel.getMessage());
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(errorModel.getErrorMsg());
            }
        });

    }

    //if the user used cash card
    public void bookParkingFortalezaWithCard(PurchaseCashCardDataModel selectedCard){
        // Reuses the request stored in preBookingFortalezaRequestModel, so an earlier Fortaleza
        // pre-booking must have set it. The card is passed through to activation.
        bookParkingFortaleza(preBookingFortalezaRequestModel, selectedCard);
    }

    /**
     * Same flow as São Paulo: pre-book, then activate directly, after confirmation, or show the
     * error, depending on the action type.
     */
    private void bookParkingFortaleza(final PreBookingFortalezaRequestModel bookingFortalezaRequestModel, final PurchaseCashCardDataModel selectedCard){
        _landingActivity.showProgressDialog();

        _landingActivity.getDataManager().preBookingFortaleza(bookingFortalezaRequestModel, new ResultListenerNG<PreBookingFortalezaResponseModel>() {

            @Override
            public void onSuccess(final PreBookingFortalezaResponseModel preBookingFortalezaResponseModel) {

                if (!isAdded()) return;

                try {
                    _landingActivity.dismissProgressDialog();
                    final PreBookingFortalezaResponseModel responseModel = new PreBookingFortalezaResponseModel();
                    responseModel.setStartDate(preBookingFortalezaResponseModel.getStartDate());
                    responseModel.setMessage(preBookingFortalezaResponseModel.getMessage());
                    responseModel.setEndDate(preBookingFortalezaResponseModel.getEndDate());
                    responseModel.setActionType(preBookingFortalezaResponseModel.getActionType());
                    responseModel.setExtendedFlag(preBookingFortalezaResponseModel.getExtendedFlag());


                    if (preBookingFortalezaResponseModel.getActionType() == 0) {

                        BookParkingFortalezaRequestModel model = new BookParkingFortalezaRequestModel();
                        model.setCountry(ApplicationController.getCountry());
                        model.setLanguage(ApplicationController.getLanguage());
                        model.setUserId(ApplicationController.getUserID());
                        model.setStartDate(responseModel.getStartDate());
                        model.setEndDate(responseModel.getEndDate());
                        model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                        // As in the São Paulo flow, request values come from the
                        // preBookingFortalezaRequestModel field rather than from the parameter.
                        model.setDeviceUid(preBookingFortalezaRequestModel.getDeviceUId());
                        model.setDeviceType(preBookingFortalezaRequestModel.getDeviceType());
                        model.setCityId(preBookingFortalezaRequestModel.getCityId());
                        model.setAreaId(preBookingFortalezaRequestModel.getAreaId());
                        model.setTariffId(preBookingFortalezaRequestModel.getTariffId());
                        model.setCads(preBookingFortalezaRequestModel.getCads());
                        //we need to send extended flag whether its N or Y, so assign N if it was null
                        if (responseModel.getExtendedFlag() == null)
                            model.setExtendeFlag("N");
                        else
                            model.setExtendeFlag(responseModel.getExtendedFlag());

                        model.setVehicleName(preBookingFortalezaRequestModel.getVehicleName());
                        model.setLicensePlate(preBookingFortalezaRequestModel.getLicensePlate());
                        model.setBookingType(_bookingTypeSelected);
                        model.setTransactionId("");
                        model.setActivateOnTime(responseModel.getStartDate());
                        model.setTariff(preBookingFortalezaRequestModel.getTariff());
                        model.setIMEI(preBookingFortalezaRequestModel.getDeviceUId());
                        model.setVehicleType(preBookingFortalezaRequestModel.getVehicleType());
                        if(selectedCard == null)
                            activateParkingFortaleza(model);
                        else
                            activateParkingFortalezaWithCard(model, selectedCard);

                    } else if (preBookingFortalezaResponseModel.getActionType() == 1) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
                        builder.setMessage(preBookingFortalezaResponseModel.getMessage());
                        builder.setCancelable(false);
                        builder.setTitle(R.string.confirmation_title);
                        builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                BookParkingFortalezaRequestModel model = new BookParkingFortalezaRequestModel();
                                model.setCountry(ApplicationController.getCountry());
                                model.setLanguage(ApplicationController.getLanguage());
                                model.setUserId(ApplicationController.getUserID());
                                model.setStartDate(responseModel.getStartDate());
                                model.setEndDate(responseModel.getEndDate());
                                model.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
                                model.setDeviceUid(preBookingFortalezaRequestModel.getDeviceUId());
                                model.setDeviceType(preBookingFortalezaRequestModel.getDeviceType());
                                model.setCityId(preBookingFortalezaRequestModel.getCityId());
                                model.setAreaId(preBookingFortalezaRequestModel.getAreaId());
                                model.setTariffId(preBookingFortalezaRequestModel.getTariffId());
                                model.setCads(preBookingFortalezaRequestModel.getCads());
                                //we need to send extended flag whether its N or Y, so assign N if it was null
                                if (responseModel.getExtendedFlag() == null)
                                    model.setExtendeFlag("N");
                                else
                                    model.setExtendeFlag(responseModel.getExtendedFlag());
                                model.setVehicleName(preBookingFortalezaRequestModel.getVehicleName());
                                model.setLicensePlate(preBookingFortalezaRequestModel.getLicensePlate());
                                model.setBookingType(_bookingTypeSelected);
                                model.setTransactionId("");
                                model.setActivateOnTime(responseModel.getStartDate());
                                model.setTariff(preBookingFortalezaRequestModel.getTariff());
                                model.setIMEI(preBookingFortalezaRequestModel.getDeviceUId());
                                model.setVehicleType(preBookingFortalezaRequestModel.getVehicleType());

                                if(selectedCard == null)
                                    activateParkingFortaleza(model);
                                else
                                    activateParkingFortalezaWithCard(model, selectedCard);
                            }
                        });

                        builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                        Util.VibrateShort(_landingActivity);

                    } else if (preBookingFortalezaResponseModel.getActionType() == 2) {
                        _landingActivity.MsgError(preBookingFortalezaResponseModel.getMessage());
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(errorModel.getErrorMsg());
            }
        });
    }


    /**
     * Opens the confirm dialog first. Pre-booking and activation happen only after the user
     * confirms there, and activation always goes through activateParkingBeloHorizonte.
     */
    private void bookParkingBeloHorizonte(final PurchaseCashCardDataModel selectedCard){
        //first open the confirm dialog
         BuildConfirmParkingDialog(new LandingActivity.ConfirmParkingResponseInterface() {
             @Override
             public void onConfirm(String selectedBookingType, CityAreaModel selectedArea, DurationWithChargeModel selectedDurationWithChargeModel, double parkingLat, double parkingLng) {
                 // Stored in fields so that the model built after the server responds, possibly
                 // after a second confirmation, uses the choices made here.
                 _bookingTypeSelected = selectedBookingType;
                 _parkingLatitude = parkingLat;
                 _parkingLongitude = parkingLng;
                    //pre book before activating
                 _landingActivity.showProgressDialog();

                 // The pre-booking sends only the device IMEI and the plate of the vehicle
                 // selected in the adapter. getSelected() is dereferenced directly, so a vehicle
                 // must be selected.
                 _landingActivity.getDataManager().preBookParkingBeloHorizonte(Util.GetIMEI(_landingActivity), _vehicleAdapter.getSelected().getPlate(), new ResultListenerNG<PreBookParkingBeloHorizonteResponseModel>() {

                     @Override
                     public void onSuccess(final PreBookParkingBeloHorizonteResponseModel response) {

                         if (!isAdded()) return;

                         try {
                             // The progress dialog is closed before branching, so every action
                             // type, including unknown ones, leaves it closed.
                             _landingActivity.dismissProgressDialog();


                             if (response.getActionType() == 0) {

                                 BookParkingBeloHorizonteRequestModel model = new BookParkingBeloHorizonteRequestModel();
                                 model.setDeviceUid(Util.GetIMEI(_landingActivity));
                                 model.setDeviceType(8);
                                 // City, area and tariff come from _selectedCity and
                                 // _tariffSelected, not from the area and duration passed to
                                 // onConfirm, so both fields must be set before this response
                                 // arrives.
                                 model.setCityId(_selectedCity.getCityId());
                                 model.setAreaId(_tariffSelected.getAreaID());
                                 model.setTariff(_tariffSelected.getDuration());
                                 model.setTariffId(_tariffSelected.getID());
                                 // Vehicle name and plate are read again at this point, so a
                                 // change of the adapter's selection while the request runs
                                 // changes the vehicle that gets booked.
                                 model.setVehicleName(_vehicleAdapter.getSelected().getVehicleName());
                                 model.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
                                 model.setBookingType(_bookingTypeSelected);
                                 model.setTransactionId("0");
                                 model.setIMEI(Util.GetIMEI(_landingActivity));
                                 activateParkingBeloHorizonte(model);

                             } else if (response.getActionType() == 1) {
                                 android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
                                 builder.setMessage(response.getMessage());
                                 builder.setCancelable(false);
                                 builder.setTitle(R.string.confirmation_title);
                                 builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int id) {
                                         dialog.dismiss();

                                         BookParkingBeloHorizonteRequestModel model = new BookParkingBeloHorizonteRequestModel();
                                         model.setDeviceUid(Util.GetIMEI(_landingActivity));
                                         model.setDeviceType(8);
                                         model.setCityId(_selectedCity.getCityId());
                                         model.setAreaId(_tariffSelected.getAreaID());
                                         model.setTariff(_tariffSelected.getDuration());
                                         model.setTariffId(_tariffSelected.getID());
                                         model.setVehicleName(_vehicleAdapter.getSelected().getVehicleName());
                                         model.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
                                         model.setBookingType(_bookingTypeSelected);
                                         model.setTransactionId("");
                                         model.setIMEI(Util.GetIMEI(_landingActivity));
                                         activateParkingBeloHorizonte(model);
                                     }
                                 });

                                 builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int id) {
                                         dialog.dismiss();
                                     }
                                 });

                                 android.app.AlertDialog alert = builder.create();
                                 alert.show();
                                 Util.VibrateShort(_landingActivity);

                             } else if (response.getActionType() == 2) {
                                 _landingActivity.MsgError(response.getMessage());
                             }
                         } catch (Throwable e) {
                         }

                     }

                     @Override
                     public void onError(ErrorModel errorModel) {
                         _landingActivity.dismissProgressDialog();
                         _landingActivity.MsgError(errorModel.getErrorMsg());
                     }
                 });
             }
         });

    }


    /**
     * Delegates to the overload with null as its argument.
     */
    private void bookParkingSalvador() {
        bookParkingSalvador(null);
    }
}
