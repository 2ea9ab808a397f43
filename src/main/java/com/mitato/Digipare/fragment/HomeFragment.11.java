package com.mitato.Digipare.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mitato.Digipare.BarcodeReaderActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.ParkingSuccessActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.dao.DbHelper;
import com.mitato.Digipare.model.ActiveParkingResponseModel;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.BannerModel;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.BookParkingResponseModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetActiveParkingsRequestModel;
import com.mitato.Digipare.model.GetCitiesResponseModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetSavedCardsResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.GetUserVehiclesResponseModel;
import com.mitato.Digipare.model.PreBookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.UserAcoountBalanceRequestModel;
import com.mitato.Digipare.model.UserAcoountBalanceResponseModel;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;
import java.util.ArrayList;
import java.util.Date;

/**
 * Home screen fragment. It books parkings (regular and Salvador) and loads the cities, vehicles,
 * saved cards, balance and active parkings the screen shows. Results are kept on the shared
 * ApplicationController, so other screens see the same lists.
 */
public class HomeFragment extends AbstractFragment implements LocationListener {

	/** Views */
	private RelativeLayout _laySpotNumber;
	private EditText _txtSpotNumber;
	private Button _btStartParking;

	/** Data */
	private ApplicationController _controller;
	private LandingActivity _landingActivity;
	private GetCityResponseModel _selectedCity;
	private GetUserVehicleResponseModel _vehicleSelected;
	private DurationWithChargeModel _tariffSelected;
	private String _bookingTypeSelected;
	private double _parkingLatitude;
	private double _parkingLongitude;
	private boolean _updateBalance = false;
	private boolean _requestReview = false;

	/** Salvador */
	private BookParkingSalvadorRequestModel bookParkingSalvadorRequestModel;

	/**
	 * Pre-book a Salvador parking and activate it, with or without a card
	 * @param card - Card to pay with, or null to use the balance
	 */
	private void bookParkingSalvador(final PurchaseCashCardDataModel card) {
		_landingActivity.showProgressDialog();
		_landingActivity.getDataManager().preBookParkingSalvador(bookParkingSalvadorRequestModel.getDeviceUid(), bookParkingSalvadorRequestModel.getLicensePlate(), _tariffSelected.getAreaID(), new ResultListenerNG<PreBookParkingSalvadorResponseModel>() {
			@Override
			public void onSuccess(PreBookParkingSalvadorResponseModel result) {
				// The response can arrive after the fragment is detached. In that case nothing is
				// touched, not even the progress dialog.
				if (!isAdded()) {
					return;
				}

				try {
					_landingActivity.dismissProgressDialog();

					// The request fields are filled only after the pre-book succeeds, using the
					// tariff and booking type selected at that moment.
					bookParkingSalvadorRequestModel.setStreetId(_tariffSelected.getAreaID());
					bookParkingSalvadorRequestModel.setTariffId(_tariffSelected.getID());
					bookParkingSalvadorRequestModel.setTime(_tariffSelected.getDuration());
					bookParkingSalvadorRequestModel.setValue(_tariffSelected.getCharges());
					bookParkingSalvadorRequestModel.setBookingType(_bookingTypeSelected);

					// 0: activate directly, 1: ask for confirmation first, 2: show the error message
					if (result.getActionType() == 0) {
						// A null card means the parking is paid from the account balance.
						if (card == null) {
							activateParkingSalvador(bookParkingSalvadorRequestModel);
						} else {
							activateParkingSalvadorWithCard(bookParkingSalvadorRequestModel, card);
						}
					} else if (result.getActionType() == 1) {
						android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_landingActivity);
						builder.setMessage(result.getMessage());
						// The dialog cannot be dismissed by tapping outside it. "No" only closes
						// it, and nothing is activated.
						builder.setCancelable(false);
						builder.setTitle(R.string.confirmation_title);
						builder.setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (card == null) {
									activateParkingSalvador(bookParkingSalvadorRequestModel);
								} else {
									activateParkingSalvadorWithCard(bookParkingSalvadorRequestModel, card);
								}
							}
						});
						builder.setNegativeButton(R.string.confirmation_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						Util.VibrateShort(_landingActivity);
					} else if (result.getActionType() == 2) {
						_landingActivity.MsgError(result.getMessage());
					}
				} catch (Throwable th) {
				}
			}

			@Override
			public void onError(ErrorModel error) {
				_landingActivity.dismissProgressDialog();
				_landingActivity.MsgError(error.getErrorMsg());
			}
		});
	}

	/**
	 * Confirm and book a parking
	 * @param bookParkingRequestModel - Booking request
	 */
	private void showAlertMessageForRuleFour(final BookParkingRequestModel bookParkingRequestModel) {
		// Banners are cleared before booking. The success screen then only shows the banners
		// returned by this booking.
		_controller.Banners = new ArrayList<>();
		BuildConfirmParkingDialog(new LandingActivity.ConfirmParkingResponseInterface() {
			@Override
			public void onConfirm(String bookingType, CityAreaModel area, DurationWithChargeModel duration, double latitude, double longitude) {
				_bookingTypeSelected = bookingType;
				_parkingLatitude = latitude;
				_parkingLongitude = longitude;
				bookParkingRequestModel.setBookingType(_bookingTypeSelected);
				// Coordinates are sent with six decimals.
				bookParkingRequestModel.setLatitude(Util.FormatarValor(_parkingLatitude, 6));
				bookParkingRequestModel.setLongitude(Util.FormatarValor(_parkingLongitude, 6));

				_landingActivity.showProgressDialog();
				_landingActivity.getDataManager().bookParking(bookParkingRequestModel, new ResultListenerNG<BookParkingResponseModel>() {
					@Override
					public void onSuccess(BookParkingResponseModel result) {
						if (!isAdded()) {
							return;
						}

						try {
							_requestReview = result.getRequestReview();

							// The spot number is read before the field is cleared below. It is
							// sent only for cities that use spot numbers and is empty otherwise.
							final String spotNumber = _selectedCity.isSpotNumber() ? _txtSpotNumber.getText().toString() : "";
							_txtSpotNumber.setText("");
							_laySpotNumber.setVisibility(View.GONE);

							final String cityName = result.getCityName();
							final String areaName = result.getAreaName();
							final String receiptNumber = result.getAuthorizationNumber();
							final String vehicleLicencePlate = result.getVehicleLicensePlate();
							final String bookingStartTime = result.getBookingStartTime();
							final String bookingEndTime = result.getBookingEndTime();

							_controller.AccountBalance.cash = result.getBalanceCash();
							// The bonus is updated both in the controller's per-city data and on
							// the selected city object, so both stay in step.
							_controller.updateCityBonus(_selectedCity.getCityId(), result.getBalanceBonus());
							_selectedCity.setBonusValue(result.getBalanceBonus());
							updateBalance();

							_controller.newParking(_selectedCity, _selectedCity.getCityId(), _selectedCity.getCityName(), 0, "",
									_vehicleSelected.getVehicleName(), spotNumber, _vehicleSelected.getPlate(),
									_vehicleSelected.getVehicleType(), result.getAuthorizationNumber(),
									_tariffSelected.getDuration(), bookingStartTime, bookingEndTime,
									result.getAreaStartTime(), result.getAreaEndTime(), result.getTimeZone(),
									_selectedCity.getParkingRuleType(), _bookingTypeSelected,
									Util.FormatarValor(_parkingLatitude, 6), Util.FormatarValor(_parkingLongitude, 6), "N");

							updateActiveParkings();
							// The vehicle selection is reset and the start button is disabled, so
							// another booking needs a new choice.
							vehicleSelected(null);
							_btStartParking.setBackgroundResource(R.drawable.disable_start_parking);
							_btStartParking.setEnabled(false);

							_controller.Banners = result.getBanner();

							// Load banner images in background, then show the success screen
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										if (_controller.Banners != null && _controller.Banners.size() > 0) {
											for (BannerModel banner : _controller.Banners) {
												banner.image = Util.getBitmapFromURL(banner.urlImage);
											}
										}
										// Dismissing the dialog and starting the activity must
										// happen on the UI thread.
										_landingActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												_landingActivity.dismissProgressDialog();
												Intent intent = new Intent(_landingActivity, ParkingSuccessActivity.class);
												intent.putExtra("ura", _selectedCity.getCityId());
												intent.putExtra("cityName", cityName);
												intent.putExtra("areaName", areaName);
												intent.putExtra("receiptNumber", receiptNumber);
												intent.putExtra("vehicleLicencePlate", vehicleLicencePlate);
												intent.putExtra("bookingStartTime", bookingStartTime);
												intent.putExtra("bookingEndTime", bookingEndTime);
												startActivity(intent);
											}
										});
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}).start();
						} catch (Throwable th) {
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
	 * Read spot number using camera
	 */
	public void readSpotNumber() {
		BarcodeReaderActivity.Show(_landingActivity, 24);
	}

	/**
	 * Spot number read using camera
	 * @param number - Spot number
	 */
	public void spotNumberRead(String number)
	{
		// An empty read leaves the field unchanged. Longer reads keep the first four characters,
		// e.g. "12345" becomes "1234".
		if (!number.isEmpty()) {
			if (number.length() <= 4) {
				_txtSpotNumber.setText(number);
			} else {
				_txtSpotNumber.setText(number.substring(0, 4));
			}
		}

		// Delayed hide keyboard (probably is activated asynchronously)
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) _landingActivity.getSystemService(_landingActivity.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInputFromWindow(_txtSpotNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, 0);
				}
			}
		}, 100L);
	}

	/**
	 * Request app review
	 */
	private void requestAppReview()
	{
		// The flag is cleared first, so one booking result triggers at most one review request.
		_requestReview = false;

		final ReviewManager manager = ReviewManagerFactory.create(_landingActivity);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				try {
					// A failed review-info request is ignored. The review flow's outcome is never
					// acted on either.
					if (task.isSuccessful())
					{
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = manager.launchReviewFlow(_landingActivity, reviewInfo);
						flow.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> task) {
							}
						});
					}
				} catch (Throwable ex) {
				}
			}
		});
	}

    /*
        get credit cards
     */
    private void getCreditCards() {
        _landingActivity.getDataManager().getSavedCards(new ResultListenerNG<GetSavedCardsResponseModel>() {
            @Override
            public void onSuccess(GetSavedCardsResponseModel savedCards) {
                // The saved card list is replaced only when the response carries a list. Errors
                // are only logged, and the previous list is kept.
                if (savedCards != null) {
                    if (savedCards.getSavedCardDataModels() != null) {
						if (!isAdded()) {
							// Activity/Fragment foi destruído durante a operação
							return;
						}

    					try {
    						_controller.ListOfCreditCards = savedCards.getSavedCardDataModels();
						} catch (Throwable th) {
						}
                    }
                }
            }

            @Override
            public void onError(ErrorModel error) {
				ApplicationController.logAPIError(getClass().getSimpleName(), "getSavedCards", error.getErrorMsg());
            }
        });
    }

	/*
        get balance
     */
	private void getBalance() {
        // The flag is cleared only after a successful response. It stays set if the request fails.
        _updateBalance = true;

        UserAcoountBalanceRequestModel params = new UserAcoountBalanceRequestModel();
        params.setUserId(ApplicationController.getUserID());
        params.setUserProfileId(ApplicationController.getProfileID());

        _landingActivity.getDataManager().getUserAccountBalance(params, new ResultListenerNG<UserAcoountBalanceResponseModel>() {
            @Override
            public void onSuccess(UserAcoountBalanceResponseModel data) {
				if (data == null) {
					return;
				}

				// The balance holder is created on first use, so the fields below can be assigned.
				if (_controller.AccountBalance == null) {
					_controller.AccountBalance = new BalanceModel();
				}

				_controller.AccountBalance.cash = data.getWalletBalance();
				_controller.AccountBalance.cashMC = data.getWalletBalanceMontesClaros();
				_controller.AccountBalance.cad = data.getCADBalance();
				_controller.AccountBalance.fad = data.getFADBalance();
				_controller.AccountBalance.rd = data.getRDBalance();
				_controller.AccountBalance.rdBonus = data.getRDBonus();
				_controller.AccountBalance.cadValue = data.getCADValue();
				_controller.AccountBalance.fadValue = data.getFADValue();
				_controller.AccountBalance.rdValue = data.getRDValue();
				_controller.AccountBalance.scsValue = data.getSCSValue();
				_controller.AccountBalance.mauaValue = data.getMauaValue();
                _controller.AccountBalance.amountMinBoleto = data.getAmountMinBoleto();
                _controller.AccountBalance.amountMinPix = data.getAmountMinPix();

				updateBalance();
				// The bonus balance is fetched only after the main balance has been applied.
				getBonusBalance();

				_updateBalance = false;
            }
			
			@Override
			public void onError(ErrorModel error) {
				ApplicationController.logAPIError(getClass().getSimpleName(), "getBalance", error.getErrorMsg());
			}
        });
    }

    /*
        get cities
     */
    private void getCities() {
		try {
			final GetCityResponseModel preferredCity = ApplicationController.getPreferredCity();
    		_landingActivity.getDataManager().getCitiesByCountry(ApplicationController.getCountry(), new ResultListenerNG<GetCitiesResponseModel>() {
				@Override
				public void onSuccess(GetCitiesResponseModel cities) {
					// A null or empty city list is shown as an error, and the stored cities stay
					// unchanged.
					if (cities.getGetCityResponseModels() == null || cities.getGetCityResponseModels().size() == 0) {
						_landingActivity.MsgError(getString(R.string.error_processing_request));
						return;
					}

					ArrayList<GetCityResponseModel> list = new ArrayList<GetCityResponseModel>();

					for (GetCityResponseModel item : cities.getGetCityResponseModels())
					{
						if (item.getListNotification() == null) {
							item.setListNotification("N");
						}

						// Check city valid duration
						if (item.getValidUntil() != null) {
							String validUntil = item.getValidUntil();
							if (validUntil.length() > 0) {
								Date validDate = Util.ToDateTime(validUntil);
								Date now = new Date();
								if (now.compareTo(validDate) > 0) {
									// City should be removed from data base
									DbHelper db = new DbHelper(_landingActivity);
									db.deleteRecentCity(item.getCityId());
									continue; // no more processing, skip
								}
							}
						}
						list.add(item);

						// Matching the preferred city stops the loop. Cities after it are neither
						// checked for expiry nor added to the list.
						if (preferredCity != null && item.getCityId().equalsIgnoreCase(preferredCity.getCityId())) {
							// Select this city
							_selectedCity = item;
							break;
						}
					}
					/** City Data Bank Save **/
					// Delete all from memory and data base
					_controller.Cities.DeleteAll();
					for (GetCityResponseModel item : list) {
						if (!_controller.Cities.New(item)) {
                            _landingActivity.MsgError(getString(R.string.error_processing_request));
                            return;
                        }
					}
					_controller.ListOfCities = list;
					// The selected city is refreshed only after ListOfCities holds the new list.
					updateSelectedCity();
				}

				@Override
				public void onError(ErrorModel error) {
					_landingActivity.MsgError(error.getErrorMsg());
				}
			});
		} catch (Throwable th) {
			ApplicationController.logAPIError(getClass().getSimpleName(), "getCities", th.getMessage());
		}
    }

    /*
        get vehicles
     */
    private void getVehicles() {
		_landingActivity.getDataManager().getProfileVehicleDetail(ApplicationController.getProfileID(), new ResultListenerNG<GetUserVehiclesResponseModel>() {
			@Override
			public void onSuccess(GetUserVehiclesResponseModel result) {
				// Active parkings are requested only after a vehicle list has arrived and been
				// loaded.
				if (result != null && result.getUserVehicleResponseModels() != null) {
					_controller.ListOfVehicles = result.getUserVehicleResponseModels();
					loadVehicles();
                    getActiveParkings();
				}
			}

			@Override
			public void onError(ErrorModel error) {
				ApplicationController.logAPIError(getClass().getSimpleName(), "getVehicles", error.getErrorMsg());
			}
		});
    }

    /*
        get active parkings
     */
    private void getActiveParkings() {
		// The list is cleared before the request. Until a response arrives, and after a non-404
		// error, it stays null rather than showing the previous parkings.
		_controller.ListOfActiveParkings = null;

        GetActiveParkingsRequestModel params = new GetActiveParkingsRequestModel();
        params.setUserProfileId(ApplicationController.getProfileID());
        params.setUserId(ApplicationController.getUserID());

		_landingActivity.getDataManager().getActiveParkings(params, new ResultListenerNG<ActiveParkingResponseModel>() {
			@Override
			public void onSuccess(ActiveParkingResponseModel result) {
				if (result != null && result.getActiveParkingsModels() != null) {
					_controller.ListOfActiveParkings = result.getActiveParkingsModels();

					// Check dates
					String nowDate = Util.FormatarDataHoraBanco(new Date());
					for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++) {
						ActiveParkingsModel parking = _controller.ListOfActiveParkings.get(i);

						// The end time is moved into the parking's own time zone before being
						// compared with the current time. Both sides are compared as text in the
						// same FormatarDataHoraBanco format.
						String bookingEndDate = Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getBookingEndTime()), parking.getTimeZone()));
						if (bookingEndDate.compareTo(nowDate) < 0) {
							// Expired parkings are dropped in place. The i-- keeps the index on
							// the element that shifts into slot i, so no entry is skipped after a
							// removal.
							_controller.ListOfActiveParkings.remove(i--);
						} else {
							// Keep and replace times with local time
							parking.setBookingStartTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getBookingStartTime()), parking.getTimeZone())));
							parking.setBookingEndTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getBookingEndTime()), parking.getTimeZone())));
							// An empty area start time is kept as an empty string instead of being
							// parsed.
							if (parking.getAreaStartTime().length() > 0) {
								parking.setAreaStartTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getAreaStartTime()), parking.getTimeZone())));
							} else {
								parking.setAreaStartTime("");
							}
							if (parking.getAreaEndTime().length() > 0) {
								parking.setAreaEndTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(parking.getAreaEndTime()), parking.getTimeZone())));
							} else {
								parking.setAreaEndTime("");
							}
						}
					}

					// Notifications are rebuilt only from the filtered list, so expired parkings
					// get none.
					_controller.UpdateNotifications();
					updateActiveParkings();
				}
			}

			@Override
			public void onError(ErrorModel error) {
				// A 404 means the user has no active parkings. The view is still refreshed, with
				// the list left null.
				if (error.getStatusCode() == 404) {
					// No active parkings
					updateActiveParkings();
				}
				else {
					ApplicationController.logAPIError(getClass().getSimpleName(), "getActiveParkings", error.getErrorMsg());
				}
			}
		});
    }
}
