package com.mitato.Digipare.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mitato.Digipare.AddCadsActivity;
import com.mitato.Digipare.BarcodeReaderActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.PatioShoppingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.SelectCreditCardActivity;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.TariffAdapter;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetPatioShoppingTicketResponseModel;
import com.mitato.Digipare.model.PreBookingFortalezaRequestModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

/**
 * Home screen fragment that builds the booking request for the selected city's parking rule type,
 * checks the balance and starts payment or booking. It also reads parking tickets from scanned
 * codes.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {
    private LandingActivity _landingActivity;
    private ApplicationController _controller;
    private EditText _txtSpotNumber;
    private GetCityResponseModel _selectedCity;
    private double _parkingLatitude;
    private double _parkingLongitude;
    private VehicleAdapter _vehicleAdapter;
    private TariffAdapter _tariffAdapter;
    private CityAreaModel _selectedArea;
    private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;
    private PreBookingFortalezaRequestModel preBookingFortalezaRequestModel;
    private BookParkingRequestModel bookParkingRequestModel;
    private DurationWithChargeModel durationWithChargeModel;
    private String _bookingTypeSelected;
    private DurationWithChargeModel _tariffSelected;
    private BookParkingSalvadorRequestModel bookParkingSalvadorRequestModel;

    /**
     * Requires _selectedCity and a selected vehicle. Rules 3 and 6 also need _tariffSelected, and
     * the other branches need a selection in _tariffAdapter. The first chain fills the request
     * model; the second chain decides what to do with it.
     */
    private void continueParking() {

        if (_selectedCity.getParkingRuleType() == 3) {
            preBookingSaoPauloRequestModel.setCountry(ApplicationController.getCountry());
            preBookingSaoPauloRequestModel.setLanguage(ApplicationController.getLanguage());
            preBookingSaoPauloRequestModel.setUserId(ApplicationController.getUserID());
            preBookingSaoPauloRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
            preBookingSaoPauloRequestModel.setDeviceUId(Util.GetIMEI(_landingActivity));
            preBookingSaoPauloRequestModel.setCityId(_selectedCity.getCityId());
            preBookingSaoPauloRequestModel.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
            // Rules 3 and 6 take the tariff from the _tariffSelected field, while the last branch
            // takes it from the tariff adapter's current selection.
            preBookingSaoPauloRequestModel.setTariffId(_tariffSelected.getID());
            preBookingSaoPauloRequestModel.setTariff(_tariffSelected.getDuration());
            preBookingSaoPauloRequestModel.setCads(_tariffSelected.getCads());
            preBookingSaoPauloRequestModel.setDeviceType(8);
        } else if (_selectedCity.getParkingRuleType() == 6) {
            preBookingFortalezaRequestModel.setCountry(ApplicationController.getCountry());
            preBookingFortalezaRequestModel.setLanguage(ApplicationController.getLanguage());
            preBookingFortalezaRequestModel.setUserId(ApplicationController.getUserID());
            preBookingFortalezaRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
            preBookingFortalezaRequestModel.setDeviceUId(Util.GetIMEI(_landingActivity));
            preBookingFortalezaRequestModel.setCityId(_selectedCity.getCityId());
            preBookingFortalezaRequestModel.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
            preBookingFortalezaRequestModel.setTariffId(_tariffSelected.getID());
            preBookingFortalezaRequestModel.setTariff(_tariffSelected.getDuration());
            preBookingFortalezaRequestModel.setCads(_tariffSelected.getCads());
            preBookingFortalezaRequestModel.setDeviceType(8);
        } else if (_selectedCity.getParkingRuleType() == 7) {
            // The device uid and IMEI fields both get the same value.
            bookParkingSalvadorRequestModel.setDeviceUid(Util.GetIMEI(_landingActivity));
            bookParkingSalvadorRequestModel.setIMEI(Util.GetIMEI(_landingActivity));
            bookParkingSalvadorRequestModel.setCityId(_selectedCity.getCityId());
            bookParkingSalvadorRequestModel.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
            bookParkingSalvadorRequestModel.setVehicleName(_vehicleAdapter.getSelected().getVehicleName());
            bookParkingSalvadorRequestModel.setTransactionId("");
        } else {
            bookParkingRequestModel.setCountry(ApplicationController.getCountry());
            bookParkingRequestModel.setLanguage(ApplicationController.getLanguage());
            bookParkingRequestModel.setUserId(ApplicationController.getUserID());
            bookParkingRequestModel.setUserProfileId(Util.ToInt(ApplicationController.getProfileID()));
            bookParkingRequestModel.setDeviceUid(Util.GetIMEI(_landingActivity));
            bookParkingRequestModel.setCityId(_selectedCity.getCityId());
            bookParkingRequestModel.setLicensePlate(_vehicleAdapter.getSelected().getPlate());
            bookParkingRequestModel.setTariffId(_tariffAdapter.getSelected().getID());
            bookParkingRequestModel.setDeviceType(8);
            bookParkingRequestModel.setTransactionId("");
        }

        // This runs for every rule type, so bookParkingRequestModel must exist even when rule 3, 6
        // or 7 filled another model.
        bookParkingRequestModel.setBookingType(_bookingTypeSelected);

        // Rules 2 and 5 copy the area of the selected tariff onto durationWithChargeModel.
        if (_selectedCity.getParkingRuleType() == 2 || _selectedCity.getParkingRuleType() == 5) {
            durationWithChargeModel.setAreaID(_tariffAdapter.getSelected().getAreaID());
        }

        // Rule 4, or any city flagged for spot numbers, sends the typed spot through Util.ToInt.
        if (_selectedCity.getParkingRuleType() == 4 || _selectedCity.isSpotNumber()) {
            bookParkingRequestModel.setVaga(Util.ToInt(_txtSpotNumber.getText().toString()));
        }

        // Rules 1, 2 and 4 hand the generic model to an alert, and rule 5 books directly. Rules 3,
        // 6 and 7 act only after the confirm dialog calls onConfirm. Any other rule type fills the
        // generic model here and goes no further.
        if (_selectedCity.getParkingRuleType() == 1) {
            showAlertMessageForRuleOne(bookParkingRequestModel);
        } else if (_selectedCity.getParkingRuleType() == 2) {
            showAlertMessageForRuleTwo(bookParkingRequestModel);
        } else if (_selectedCity.getParkingRuleType() == 3) {
            LandingActivity.ConfirmParkingResponseInterface cpri = new LandingActivity.ConfirmParkingResponseInterface() {
                @Override
                public void onConfirm(String bookingType, CityAreaModel selectedArea, DurationWithChargeModel tariffSelected,
                                      double parkingLatitude, double parkingLongitude) {

                    _bookingTypeSelected = bookingType;
                    _parkingLatitude = parkingLatitude;
                    _parkingLongitude = parkingLongitude;

                    // Rule 3 compares balances in cads, not in cash.
                    if (accountBalanceInCads() < preBookingSaoPauloRequestModel.getCads()) {

                        // Any profile other than "0" gets the corporate insufficient-balance
                        // message and is offered no payment.
                        if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                            _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
                        } else {
                            // With a cad value of zero, the cash charge below would be zero, so
                            // the user is offered to buy cads instead.
                            if (_controller.AccountBalance.cadValue == 0) {

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        Class c = AddCadsActivity.class;
                                        Intent intent = new Intent(_landingActivity, c);
                                        startActivity(intent);
                                        _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                    }
                                };

                                new AlertDialog.Builder(_landingActivity)
                                        .setTitle(getString(R.string.confirmation_title))
                                        .setMessage(R.string.home_no_cads)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.confirmation_yes), listener)
                                        .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .show();
                                Util.VibrateShort(_landingActivity);
                            } else {
                                // Converts the cads still needed to cash, e.g. 2 cads at a cad
                                // value of 1.90 give 3.80.
                                double chargeInCash = preBookingSaoPauloRequestModel.getCads() * _controller.AccountBalance.cadValue;

                                // A zero charge means the request carries no cads, so it is
                                // reported as no tariff selected.
                                if (chargeInCash != 0) {
                                    // The cash option is offered if either the cad or the cash
                                    // balance is positive.
                                    boolean showCash = _controller.AccountBalance.cad > 0 || _controller.AccountBalance.cash > 0;

                                    // Rules 3, 6 and 7 all open the card screen with request code
                                    // 16.
                                    SelectCreditCardActivity.Show(_landingActivity, 16, chargeInCash, showCash);
                                } else {
                                    _landingActivity.MsgError(getString(R.string.home_tariff_not_selected));
                                }
                            }

                        }

                    } else {
                        // The cad balance covers the tariff, so booking goes ahead without card
                        // data.
                        bookParkingSaoPaulo(preBookingSaoPauloRequestModel, null);
                    }
                }
            };

            BuildConfirmParkingDialog(cpri);
        } else if (_selectedCity.getParkingRuleType() == 4) {
            showAlertMessageForRuleFour(bookParkingRequestModel);
        } else if (_selectedCity.getParkingRuleType() == 5) {
            bookParkingBeloHorizonte(null);
        } else if (_selectedCity.getParkingRuleType() == 6) {
            LandingActivity.ConfirmParkingResponseInterface cpri = new LandingActivity.ConfirmParkingResponseInterface() {
                @Override
                public void onConfirm(String bookingType, CityAreaModel selectedArea, DurationWithChargeModel tariffSelected,
                                      double parkingLatitude, double parkingLongitude) {

                    // This callback ignores the tariffSelected and selectedArea arguments. The
                    // balance check below uses the _tariffSelected field set earlier.
                    _bookingTypeSelected = bookingType;
                    _parkingLatitude = parkingLatitude;
                    _parkingLongitude = parkingLongitude;

                    // Rules 6 and 7 compare the cash balance with the tariff charge in cash.
                    if (_controller.AccountBalance.cash < _tariffSelected.getCharges()) {

                        if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                            _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
                        } else {
                            double chargeInCash = _tariffSelected.getCharges();
                            if (chargeInCash != 0) {
                                // The cash option here depends only on the cash balance, unlike
                                // rule 3.
                                boolean showCCard = _controller.AccountBalance.cash > 0;

                                SelectCreditCardActivity.Show(_landingActivity, 16, chargeInCash, showCCard);
                            } else {
                                _landingActivity.MsgError(getString(R.string.home_tariff_not_selected));
                            }
                        }

                    } else {
                        bookParkingFortaleza(preBookingFortalezaRequestModel, null);
                    }
                }
            };

            BuildConfirmParkingDialog(cpri);
        } else if (_selectedCity.getParkingRuleType() == 7) {
            LandingActivity.ConfirmParkingResponseInterface cpri = new LandingActivity.ConfirmParkingResponseInterface() {
                @Override
                public void onConfirm(String bookingType, CityAreaModel selectedArea, DurationWithChargeModel tariffSelected,
                                      double parkingLatitude, double parkingLongitude) {

                    _bookingTypeSelected = bookingType;
                    _selectedArea = selectedArea;
                    // Rule 7 replaces _tariffSelected before the balance check, so the check and
                    // bookParkingSalvador use the tariff chosen in the dialog.
                    _tariffSelected = tariffSelected;
                    _parkingLatitude = parkingLatitude;
                    _parkingLongitude = parkingLongitude;

                    if (_controller.AccountBalance.cash < _tariffSelected.getCharges()) {

                        if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                            _landingActivity.MsgError(_landingActivity.getString(R.string.home_corp_insufficient_balance));
                        } else {
                            double chargeInCash = _tariffSelected.getCharges();

                            if (chargeInCash != 0) {
                                boolean showCCard = _controller.AccountBalance.cash > 0;
                                SelectCreditCardActivity.Show(_landingActivity, 16, chargeInCash, showCCard);
                            } else {
                                _landingActivity.MsgError(getString(R.string.home_tariff_not_selected));
                            }
                        }

                    } else {
                        // bookParkingSalvador takes no arguments and reads the fields set above.
                        bookParkingSalvador();
                    }
                }
            };

            BuildConfirmParkingDialog(cpri);
        }
    }

    // Ordinary action to read parking ticket code
    public void ScanParkingTicket() {
        // The result comes back under request code 25.
        BarcodeReaderActivity.Show(_landingActivity, 25);
    }

    // After reading the code, the ticket data is looked up
    public void parkingTicketRead(String codeScanned) {
        boolean error = false;

        if (!(codeScanned == null)) {
            if (codeScanned.length() == 12) {
                getParkingData(codeScanned);
            } else {
                // The marker is searched case-insensitively, but the code is cut from the original
                // string, so its case is kept.
                int tktStart = codeScanned.toLowerCase().indexOf("tkt=");

                // A marker at index 0 is rejected too, because the test is > 0.
                if (tktStart > 0) {
                    tktStart += 4; // tkt= takes 4 chars
                    // e.g. "x?tkt=ABC": marker at 2, plus 4 gives 6, so the code is "ABC".
                    String shopCode = codeScanned.substring(tktStart);
                    getParkingData(shopCode);
                } else {
                    error = true;
                }
            }
        } else {
            error = true;
        }

        // Every rejected input ends here with the same invalid-code message.
        if (error) {
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_patio_chapeco_invalid_code));
        }

    }

    // Fetches data for parking ticket
    private void getParkingData(String barCode) {
        // Both the success and error callbacks dismiss this dialog.
        _landingActivity.showProgressDialog();
        _landingActivity.getDataManager().getPatioShoppingTicket(Util.GetIMEI(_landingActivity), barCode, new ResultListenerNG<GetPatioShoppingTicketResponseModel>() {
            public void onSuccess(GetPatioShoppingTicketResponseModel response) {
                // A response that arrives after the fragment is detached is dropped.
                if (!isAdded()) {
                    return;
                }

                try {
                    _landingActivity.dismissProgressDialog();

                    // A positive errorCode is a server-side rejection, and its message is shown as
                    // info.
                    if (response.errorCode > 0) {
                        _landingActivity.MsgInfo(response.message);
                    } else {
                        // Hands on the current city and parking coordinates along with the ticket.
                        PatioShoppingActivity.Show(_landingActivity, response, _selectedCity, _parkingLatitude, _parkingLongitude);
                    }
                } catch (Throwable t) {
                }
            }

            public void onError(ErrorModel errorModel) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "getPatioShoppingTicket", errorModel.getErrorMsg());
                _landingActivity.dismissProgressDialog();

                _landingActivity.MsgError(errorModel.getErrorMsg());
            }
        });
    }

}
