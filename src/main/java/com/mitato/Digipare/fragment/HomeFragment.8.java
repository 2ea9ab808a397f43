package com.mitato.Digipare.fragment;
import android.content.Intent;
import android.location.LocationListener;
import android.widget.Button;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.ParkingSuccessActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.ActivateParkingFortalezaWithPurchaseResponseModel;
import com.mitato.Digipare.model.ActivateParkingSaoPauloWithPurchaseResponseModel;
import com.mitato.Digipare.model.BookParkingBeloHorizonteRequestModel;
import com.mitato.Digipare.model.BookParkingBeloHorizonteResponseModel;
import com.mitato.Digipare.model.BookParkingFortalezaRequestModel;
import com.mitato.Digipare.model.BookParkingFortalezaResponseModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.BookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.BookParkingSaoPauloReqModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

/**
 * Home screen that books parking. Each city has its own request flow, and every flow stamps the
 * request with the stored parking coordinates before sending it.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {


	private LandingActivity _landingActivity;
	private ApplicationController _controller;
	private GetCityResponseModel _selectedCity;
	private CityAreaModel _selectedArea;
	private GetUserVehicleResponseModel _vehicleSelected;
	private VehicleAdapter _vehicleAdapter;
	private Button _btStartParking;
	private String vehiclePLate;
	private DurationWithChargeModel _tariffSelected;
	private double _parkingLatitude, _parkingLongitude;
	private String _bookingTypeSelected;
    /**
     * False until a Belo Horizonte or Salvador booking reply sets it.
     */
    private boolean _requestReview = false;

	private void activateParkingSaoPauloWithCard(BookParkingSaoPauloReqModel _bookingRequest, final PurchaseCashCardDataModel _paymentData) {
		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));
		// The card purchase amount is a CAD count times the account's unit CAD value. For example,
		// 2 CADs at 1.50 each gives a rate of 3.0.
		double rate = _bookingRequest.getCads() * _controller.AccountBalance.cadValue;
		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().activateParkingSaoPauloWithCashPurchase(_bookingRequest, _paymentData, rate, new ResultListenerNG<ActivateParkingSaoPauloWithPurchaseResponseModel>() {
			@Override
			public void onSuccess(ActivateParkingSaoPauloWithPurchaseResponseModel _result) {
				// The reply can arrive after the fragment has been detached. In that case all UI
				// work is skipped, including closing the progress dialog.
				if (!isAdded()) {
					return;
				}
				try {
					_landingActivity.dismissProgressDialog();
					// A status of 0 means the activation was refused. The reply still carries a
					// cash balance, so it is stored before returning, and nothing is booked
					// locally.
					if (_result.getStatus() == 0) {
						_landingActivity.MsgError(_result.getMessage());
                        _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());

                        return;
					}
					String receipt = _result.getAutherization();
					// The plate is copied into a local here, before vehicleSelected(null) runs
					// further down. The success screen gets this copy.
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
                    _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
                    // The cast to int drops any fractional part of the CAD amount.
                    _controller.AccountBalance.cad = (int) _result.getSearchCADAmount();
					updateBalance();

					// The parking is recorded locally before the active list is refreshed, so
					// updateActiveParkings sees the new entry.
					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), _selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(), "", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAutherization(), _tariffSelected.getDuration(), horaInicial, horaFinal, "", "", _result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected, Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");
					updateActiveParkings();
                    vehicleSelected(null);
                    // The start button is disabled once a booking succeeds, so the same request
                    // cannot be sent twice from this screen.
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);
                    // Only the card-paid flows call getCreditCards after a successful booking.
                    getCreditCards();

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					// The success screen receives the city id under the key "ura".
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					startActivity(i);
				} catch (Throwable e) {

				}
			}

			@Override
			public void onError(ErrorModel _error) {
				// this.getClass() here is the anonymous listener class, so its name is logged, not
				// HomeFragment.
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateParkingSaoPauloWithCashPurchase", _error.getErrorMsg());
				// The progress dialog is closed on every error, so the screen is not left blocked.
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});
	}

	/**
	 * This flow has no separate card payment. The cash balance comes from the booking reply.
	 */
	private void activateParkingFortaleza(final BookParkingFortalezaRequestModel _bookingRequest) {

		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().bookParkingFortaleza(_bookingRequest, new ResultListenerNG<BookParkingFortalezaResponseModel>() {
			@Override
			public void onSuccess(BookParkingFortalezaResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
					_landingActivity.dismissProgressDialog();
					String receipt = _result.getAutherization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
					_controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
					updateBalance();
					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), _selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(), "", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAutherization(), _tariffSelected.getDuration(), horaInicial, horaFinal, "", "", _result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected, Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");
					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					startActivity(i);
				} catch (Throwable e) {

				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "bookParkingFortaleza", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});


	}

	private void activateParkingFortalezaWithCard(final BookParkingFortalezaRequestModel _bookingRequest, final PurchaseCashCardDataModel _paymentData) {
		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));
		// Unlike the Sao Paulo card flow, this rate is the selected tariff's charge as is, not a
		// CAD count times a CAD value.
		double rate = _tariffSelected.getCharges();
        _landingActivity.showProgressDialog();
		_landingActivity.getDataManager().activateParkingFortalezaWithCashPurchase(_bookingRequest, _paymentData, rate, new ResultListenerNG<ActivateParkingFortalezaWithPurchaseResponseModel>() {
			@Override
			public void onSuccess(ActivateParkingFortalezaWithPurchaseResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
					_landingActivity.dismissProgressDialog();
					// A status of 0 means the activation was refused. The cash balance from the
					// reply is still stored, and no parking is recorded.
					if (_result.getStatus() == 0) {
						_landingActivity.MsgError(_result.getMessage());
                        _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());

                        return;
					}
					String receipt = _result.getAutherization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
                    _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
					updateBalance();

					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), _selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(), "", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAutherization(), _tariffSelected.getDuration(), horaInicial, horaFinal, "", "", _result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected, Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");
					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);
                    getCreditCards();

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					startActivity(i);
				} catch (Throwable e) {

				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateParkingFortalezaWithCashPurchase", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});
	}

	private void activateParkingBeloHorizonte(final BookParkingBeloHorizonteRequestModel _bookingRequest) {
		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));
		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().bookParkingBeloHorizonte(_bookingRequest, new ResultListenerNG<BookParkingBeloHorizonteResponseModel>() {
			@Override
			public void onSuccess(BookParkingBeloHorizonteResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
                    // Only the Belo Horizonte and Salvador replies set this flag. The other flows
                    // leave it unchanged.
                    _requestReview = _result.getRequestReview();
                    _landingActivity.dismissProgressDialog();
					// This reply type spells the getter getAuthorization, while the other response
					// models use getAutherization.
					String receipt = _result.getAuthorization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
					String message = _result.getMessage();
                    _controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
					// The cast to int drops any fractional part of the CAD balance.
					_controller.AccountBalance.cad = (int) _result.getBalanceCAD();
					_controller.AccountBalance.rd = _result.getRDBalance();
					_controller.AccountBalance.rdBonus = _result.getRDBonus();
					updateBalance();

					// The RD values are also kept per vehicle. The adapter is refreshed so the
					// vehicle list shows the new values.
					_vehicleSelected.setRDBalance(_result.getRDBalanceVehicle());
					_vehicleSelected.setRDBonus(_result.getRDBonusVehicle());
					_vehicleAdapter.notifyDataSetChanged();

					// The coordinates are formatted to six decimals, the same way as in the
					// request, so the stored parking matches what was sent.
					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(),
							_selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(),
							"", _vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAuthorization(),
							_tariffSelected.getDuration(), horaInicial, horaFinal, "", "",
							_result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected,
							Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");

					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					// Only this flow forwards a server message to the success screen.
					i.putExtra("message", message);
					startActivity(i);
				} catch (Throwable e) {
					// Only this flow logs exceptions thrown while handling a successful reply.
					ApplicationController.logAPIError(this.getClass().getSimpleName(), "bookParkingBeloHorizonte", e.getMessage());
				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "bookParkingBeloHorizonte", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});
	}

	private void activateParkingSalvador(final BookParkingSalvadorRequestModel _bookingRequest) {
		_bookingRequest.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
		_bookingRequest.setLongitude(Util.FormatarValor(_parkingLongitude, 6));
		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().bookParkingSalvador(_bookingRequest, new ResultListenerNG<BookParkingSalvadorResponseModel>() {
			@Override
			public void onSuccess(BookParkingSalvadorResponseModel _result) {
				if (!isAdded()) {
					return;
				}
				try {
                    _requestReview = _result.getRequestReview();
                    _landingActivity.dismissProgressDialog();
					String receipt = _result.getAutherization();
					String plate = vehiclePLate;
					String horaInicial = _result.getProcessingDate();
					String horaFinal = _result.getFinalProcessingDate();
					String cidadeName = _selectedCity.getCityName();
					_controller.AccountBalance.cash = Util.ToDouble(_result.getBalanceCash());
					updateBalance();
					// Salvador is the only flow that passes the reply's cancel-ticket value here.
					// The others pass "N".
					_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(),
							_selectedArea.getId(), _selectedArea.getName(), _vehicleSelected.getVehicleName(),
							"",
							_vehicleSelected.getPlate(), _vehicleSelected.getVehicleType(), _result.getAutherization(),
							_tariffSelected.getDuration(), horaInicial, horaFinal, "", "", _result.getTimeZone(), _selectedCity.getParkingRuleType(), _bookingTypeSelected,
							Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), _result.getCancelTicket());

					updateActiveParkings();
                    vehicleSelected(null);
                    _btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
                    _btStartParking.setEnabled(false);

					Intent i = new Intent(_landingActivity, ParkingSuccessActivity.class);
					i.putExtra("ura", _selectedCity.getCityId());
					i.putExtra("cityName", cidadeName);
					i.putExtra("areaName", _selectedArea.getName());
					i.putExtra("receiptNumber", receipt);
					i.putExtra("vehicleLicencePlate", plate);
					i.putExtra("bookingStartTime", horaInicial);
					i.putExtra("bookingEndTime", horaFinal);
					startActivity(i);
				} catch (Throwable e) {

				}
			}

			@Override
			public void onError(ErrorModel _error) {
				ApplicationController.logAPIError(this.getClass().getSimpleName(), "activateParkingSalvador", _error.getErrorMsg());
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(_error.getErrorMsg());
			}
		});
	}

}
