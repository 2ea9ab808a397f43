package com.mitato.Digipare.fragment;

import android.content.Intent;
import android.location.LocationListener;
import android.widget.Button;
import android.widget.EditText;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.ParkingSuccessActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.BannerModel;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.BookParkingResponseModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.BookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;
import java.util.ArrayList;

/**
 * Home screen for starting a parking session. It holds the current city, area, vehicle and tariff
 * selections and sends the booking for the city's parking rule.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {
    private ApplicationController _controller;
    private LandingActivity _landingActivity;

    private GetCityResponseModel _selectedCity;
    private CityAreaModel _selectedArea;
    private GetUserVehicleResponseModel _vehicleSelected;
    private DurationWithChargeModel _tariffSelected;

    private Button _btStartParking;
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;

    private String vehiclePLate;

    private EditText _txtSpotNumber;

    private String _bookingTypeSelected;
    private double _parkingLatitude;
    private double _parkingLongitude;

    private boolean _requestReview = false;

    /**
     * Starts a Salvador booking paid by card. The stored parking position goes into the request.
     * On success it records the parking, refreshes the balance and the active parkings, and opens
     * the success screen.
     */
    private void activateParkingSalvadorWithCard(BookParkingSalvadorRequestModel salvadorBookParkingRequestModel, PurchaseCashCardDataModel cashCardDataModel) {

        salvadorBookParkingRequestModel.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
        salvadorBookParkingRequestModel.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

        // The amount sent with the card purchase is the charge of the selected tariff.
        double bookingValue = _tariffSelected.getCharges();

        _landingActivity.showProgressDialog();
        _landingActivity.getDataManager().bookParkingSalvadorWithCashPurchase(salvadorBookParkingRequestModel, cashCardDataModel, bookingValue, new ResultListenerNG<BookParkingSalvadorResponseModel>() {
            @Override
            public void onSuccess(BookParkingSalvadorResponseModel resultModel) {
                // The response can arrive after the fragment has left its activity. Returning here
                // keeps startActivity and the button updates from running on a detached fragment.
                if (!isAdded()) return;

                try {

                    _requestReview = resultModel.getRequestReview();

                    _landingActivity.dismissProgressDialog();
                    // Status 0 marks a refused booking. The server's message is shown, but the
                    // cash balance from the response is still stored before returning. No parking
                    // record is made and the button stays enabled.
                    if (resultModel.getStatus() == 0) {
                        _landingActivity.MsgError(resultModel.getMessage());
                        _controller.AccountBalance.cash = Util.ToDouble(resultModel.getBalanceCash());

                        return;
                    }

                    final String receiptNumber = resultModel.getAutherization();
                    // The plate shown on the success screen comes from this field, not from the
                    // response as in the other flows.
                    final String vehicleLicencePlate = vehiclePLate;
                    final String bookingStartTime = resultModel.getProcessingDate();
                    final String bookingEndTime = resultModel.getFinalProcessingDate();

                    final String cityName = _selectedCity.getCityName();

                    //create parking entity
                    _controller.AccountBalance.cash = Util.ToDouble(resultModel.getBalanceCash());
                    updateBalance();

                    // The Salvador record has no spot number and no area start or end time, so
                    // empty strings are passed. The duration comes from the locally selected
                    // tariff. The cancel flag comes from the response, whereas the other flows
                    // always pass "N".
                    _controller.newParking(_selectedCity, _selectedCity.getCityId(),
                            _selectedCity.getCityName(), _selectedArea.getId(),
                            _selectedArea.getName(), _vehicleSelected.getVehicleName(),
                            "", _vehicleSelected.getPlate(),
                            _vehicleSelected.getVehicleType(), resultModel.getAutherization(),
                            _tariffSelected.getDuration(),
                            bookingStartTime, bookingEndTime,
                            "", "", resultModel.getTimeZone(), _selectedCity.getParkingRuleType(),_bookingTypeSelected,
                            Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6),resultModel.getCancelTicket());

                    // newParking must run before vehicleSelected(null), because it reads the
                    // plate, name and type from _vehicleSelected.
                    updateActiveParkings();

                    vehicleSelected(null);

                    // The start button is disabled once a booking succeeds. It stays disabled
                    // until something else re-enables it.
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

                    Intent parkingSuccessIntent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                    // The "ura" extra carries the city id.
                    parkingSuccessIntent.putExtra("ura", _selectedCity.getCityId());
                    parkingSuccessIntent.putExtra("cityName", cityName);
                    parkingSuccessIntent.putExtra("areaName", _selectedArea.getName());
                    parkingSuccessIntent.putExtra("receiptNumber", receiptNumber);
                    parkingSuccessIntent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
                    parkingSuccessIntent.putExtra("bookingStartTime", bookingStartTime);
                    parkingSuccessIntent.putExtra("bookingEndTime", bookingEndTime);

                    startActivity(parkingSuccessIntent);

                } catch (Throwable th) {
                    //do nothing
                }
            }

            @Override
            public void onError(ErrorModel error) {
                // The error is logged under the request name, and then the server's message is
                // shown.
                ApplicationController.logAPIError(getClass().getSimpleName(), "activateParkingSalvador", error.getErrorMsg());

                _landingActivity.dismissProgressDialog();
                _landingActivity.MsgError(error.getErrorMsg());
            }
        });
    }

    /**
     * Shows the parking confirmation dialog. On confirmation it sends the booking for rule one and
     * handles the result.
     */
    private void showAlertMessageForRuleOne(final BookParkingRequestModel bookParkingRequestModel) {
        // Clears banners left from an earlier booking. A booking that fails or is cancelled then
        // has no old banners, and a successful one replaces the list with the banners from its
        // response.
        _controller.Banners = new ArrayList<>();

        BuildConfirmParkingDialog(new LandingActivity.ConfirmParkingResponseInterface() {
            @Override
            public void onConfirm(String bookingType, CityAreaModel areaSelected, DurationWithChargeModel tariffSelected, double latitude, double longitude) {
                // The dialog's booking type and position are kept in fields because the success
                // callback reuses them when it creates the parking record.
                _bookingTypeSelected = bookingType;
                _parkingLatitude = latitude;
                _parkingLongitude = longitude;
                bookParkingRequestModel.setBookingType(_bookingTypeSelected);
                bookParkingRequestModel.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
                bookParkingRequestModel.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

                _landingActivity.showProgressDialog();
                _landingActivity.getDataManager().bookParking(bookParkingRequestModel, new ResultListenerNG<BookParkingResponseModel>() {
                    @Override
                    public void onSuccess(BookParkingResponseModel resultModel) {
                        // The response can arrive after the fragment has left its activity.
                        // Returning here keeps startActivity and the button updates from running
                        // on a detached fragment.
                        if (!isAdded()) return;

                        try {

                            _requestReview = resultModel.getRequestReview();

                            final String cityName = resultModel.getCityName();
                            final String areaName = resultModel.getAreaName();
                            final String receiptNumber = resultModel.getAuthorizationNumber();
                            final String vehicleLicencePlate = resultModel.getVehicleLicensePlate();
                            final String bookingStartTime = resultModel.getBookingStartTime();

                            final String bookingEndTime = resultModel.getBookingEndTime();

                            String _spotNumber = "";
                            // The spot number is read only for cities that use spot numbers.
                            // Otherwise an empty string is stored.
                            if (_selectedCity.isSpotNumber()) _spotNumber = _txtSpotNumber.getText().toString();

                            //create parking entity
                            _controller.AccountBalance.cash = resultModel.getBalanceCash();
                            // The bonus is updated both in the controller's per-city data and on
                            // the selected city object, so both keep the same value.
                            _controller.updateCityBonus(_selectedCity.getCityId(), resultModel.getBalanceBonus());

                            _selectedCity.setBonusValue(resultModel.getBalanceBonus());

                            updateBalance();
                            // Rule one records area id 0 and an empty area name. The area shown on
                            // the success screen comes from the response instead.
                            _controller.newParking(_selectedCity, _selectedCity.getCityId(),
                                    _selectedCity.getCityName(), 0,
                                    "", _vehicleSelected.getVehicleName(), _spotNumber, _vehicleSelected.getPlate(),
                                    _vehicleSelected.getVehicleType(), resultModel.getAuthorizationNumber(),
                                    resultModel.getBookingDuration(),
                                    bookingStartTime, bookingEndTime, resultModel.getAreaStartTime(), resultModel.getAreaEndTime(), resultModel.getTimeZone(),
                                    _selectedCity.getParkingRuleType(),_bookingTypeSelected,Util.FormatarValor(_parkingLatitude, 6),
                                    Util.FormatarValor(_parkingLongitude, 6), "N");

                            updateActiveParkings();

                            vehicleSelected(null);

                            // The start button is disabled once a booking succeeds. It stays
                            // disabled until something else re-enables it.
                            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                            _btStartParking.setEnabled(false);

                            _controller.Banners = resultModel.getBanner();

                            // Banner images are fetched on a separate thread. The progress dialog
                            // stays up until every image is loaded. The success screen opens only
                            // after that, so it can show the banners.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A null or empty banner list skips loading and goes
                                        // straight to the success screen.
                                        if (_controller.Banners != null && _controller.Banners.size() > 0) {
                                            for (BannerModel bm : _controller.Banners) {
                                                bm.image = Util.getBitmapFromURL(bm.urlImage);
                                            }
                                        }

                                        // Dismissing the dialog and starting the activity touch
                                        // the UI, so they are posted back to the UI thread.
                                        _landingActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                _landingActivity.dismissProgressDialog();

                                                Intent parkingSuccessIntent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                                                parkingSuccessIntent.putExtra("ura", _selectedCity.getCityId());
                                                parkingSuccessIntent.putExtra("cityName", cityName);

                                                // Rule type 5 with vehicle type 1 shows a fixed area
                                                // label instead of the area from the response. Both
                                                // fields are read when this runnable runs, and the
                                                // null checks fall back to the response's area name.
                                                if (_selectedCity != null && _selectedCity.getParkingRuleType() == 5 && _vehicleSelected != null && _vehicleSelected.getVehicleType() == 1) {
                                                    parkingSuccessIntent.putExtra("areaName", "MOTO FRETE C/D");
                                                } else {
                                                    parkingSuccessIntent.putExtra("areaName", areaName);
                                                }

                                                parkingSuccessIntent.putExtra("receiptNumber", receiptNumber);
                                                parkingSuccessIntent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
                                                parkingSuccessIntent.putExtra("bookingStartTime", bookingStartTime);
                                                parkingSuccessIntent.putExtra("bookingEndTime", bookingEndTime);

                                                startActivity(parkingSuccessIntent);
                                            }
                                        });

                                    } catch (Exception ex) {
                                        // An exception while loading banners is only printed. In
                                        // that case the success screen is not opened from this
                                        // thread.
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();

                        } catch (Throwable th) {
                            //do nothing
                        }
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        ApplicationController.logAPIError(getClass().getSimpleName(), "bookParking", error.getErrorMsg());

                        _landingActivity.dismissProgressDialog();
                        _landingActivity.MsgError(error.getErrorMsg());
                    }
                });
            }
        });
    }

    /**
     * Same flow as rule one, except that the selected area is stored with the parking.
     */
    private void showAlertMessageForRuleTwo(final BookParkingRequestModel bookParkingRequestModel) {
        // Clears banners left from an earlier booking. A booking that fails or is cancelled then
        // has no old banners, and a successful one replaces the list with the banners from its
        // response.
        _controller.Banners = new ArrayList<>();

        BuildConfirmParkingDialog(new LandingActivity.ConfirmParkingResponseInterface() {
            @Override
            public void onConfirm(String bookingType, CityAreaModel areaSelected, DurationWithChargeModel tariffSelected, double latitude, double longitude) {
                // The dialog's booking type and position are kept in fields because the success
                // callback reuses them when it creates the parking record.
                _bookingTypeSelected = bookingType;
                _parkingLatitude = latitude;
                _parkingLongitude = longitude;
                bookParkingRequestModel.setBookingType(_bookingTypeSelected);
                bookParkingRequestModel.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
                bookParkingRequestModel.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

                _landingActivity.showProgressDialog();
                _landingActivity.getDataManager().bookParking(bookParkingRequestModel, new ResultListenerNG<BookParkingResponseModel>() {
                    @Override
                    public void onSuccess(BookParkingResponseModel resultModel) {
                        // The response can arrive after the fragment has left its activity.
                        // Returning here keeps startActivity and the button updates from running
                        // on a detached fragment.
                        if (!isAdded()) return;

                        try {

                            _requestReview = resultModel.getRequestReview();

                            final String cityName = resultModel.getCityName();
                            final String areaName = resultModel.getAreaName();
                            final String receiptNumber = resultModel.getAuthorizationNumber();
                            final String vehicleLicencePlate = resultModel.getVehicleLicensePlate();
                            final String bookingStartTime = resultModel.getBookingStartTime();

                            final String bookingEndTime = resultModel.getBookingEndTime();

                            String _spotNumber = "";
                            // The spot number is read only for cities that use spot numbers.
                            // Otherwise an empty string is stored.
                            if (_selectedCity.isSpotNumber()) _spotNumber = _txtSpotNumber.getText().toString();

                            //create parking entity
                            _controller.AccountBalance.cash = resultModel.getBalanceCash();
                            _controller.updateCityBonus(_selectedCity.getCityId(), resultModel.getBalanceBonus());

                            _selectedCity.setBonusValue(resultModel.getBalanceBonus());

                            updateBalance();
                            // Unlike rule one, rule two records the selected area's id and name
                            // with the parking.
                            _controller.newParking(_selectedCity, _selectedCity.getCityId(),
                                    _selectedCity.getCityName(), _selectedArea.getId(),
                                    _selectedArea.getName(), _vehicleSelected.getVehicleName(),
                                    _spotNumber, _vehicleSelected.getPlate(),
                                    _vehicleSelected.getVehicleType(), resultModel.getAuthorizationNumber(),
                                    resultModel.getBookingDuration(),
                                    resultModel.getBookingStartTime(), resultModel.getBookingEndTime(), resultModel.getAreaStartTime(), resultModel.getAreaEndTime(), resultModel.getTimeZone(),
                                    _selectedCity.getParkingRuleType(),_bookingTypeSelected,Util.FormatarValor(_parkingLatitude, 6),
                                    Util.FormatarValor(_parkingLongitude, 6), "N");

                            updateActiveParkings();

                            vehicleSelected(null);

                            // The start button is disabled once a booking succeeds. It stays
                            // disabled until something else re-enables it.
                            _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                            _btStartParking.setEnabled(false);

                            _controller.Banners = resultModel.getBanner();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (_controller.Banners != null && _controller.Banners.size() > 0) {
                                            for (BannerModel bm : _controller.Banners) {
                                                bm.image = Util.getBitmapFromURL(bm.urlImage);
                                            }
                                        }

                                        _landingActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                _landingActivity.dismissProgressDialog();

                                                Intent parkingSuccessIntent = new Intent(_landingActivity, ParkingSuccessActivity.class);
                                                parkingSuccessIntent.putExtra("ura", _selectedCity.getCityId());
                                                parkingSuccessIntent.putExtra("cityName", cityName);
                                                parkingSuccessIntent.putExtra("areaName", areaName);

                                                parkingSuccessIntent.putExtra("receiptNumber", receiptNumber);
                                                parkingSuccessIntent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
                                                parkingSuccessIntent.putExtra("bookingStartTime", bookingStartTime);
                                                parkingSuccessIntent.putExtra("bookingEndTime", bookingEndTime);

                                                startActivity(parkingSuccessIntent);
                                            }
                                        });

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();

                        } catch (Throwable th) {
                            //do nothing
                        }
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        ApplicationController.logAPIError(getClass().getSimpleName(), "bookParking", error.getErrorMsg());

                        _landingActivity.dismissProgressDialog();
                        _landingActivity.MsgError(error.getErrorMsg());
                    }
                });
            }
        });
    }

    /**
     * Card bookings are routed by the city's parking rule type: 3, 6 or 7. Any other rule type
     * does nothing.
     */
    public void bookParkingWithCard(final PurchaseCashCardDataModel cashCardDataModel) {
        if (_selectedCity.getParkingRuleType() == 3) {
            bookParkingSaoPauloWithCard(cashCardDataModel);
        } else if (_selectedCity.getParkingRuleType() == 6) {
            bookParkingFortalezaWithCard(cashCardDataModel);
        } else if (_selectedCity.getParkingRuleType() == 7) {
            bookParkingSalvador(cashCardDataModel);
        }
    }

    /**
     * Reuses the stored São Paulo pre-booking request, so that field must be set before this call.
     */
    public void bookParkingSaoPauloWithCard(final PurchaseCashCardDataModel cashCardDataModel) {
        bookParkingSaoPaulo(preBookingSaoPauloRequestModel, cashCardDataModel);
    }


}
