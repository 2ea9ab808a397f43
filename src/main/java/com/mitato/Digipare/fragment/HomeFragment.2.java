package com.mitato.Digipare.fragment;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.mitato.Digipare.AddVehicleActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.CurrentBookingAdapter;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.location.LocationFindOneTime;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetUserMessageResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.UserMessageModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends AbstractFragment implements
		LocationListener {
	private TextView _lblNoVehicles;
	private TextView _lblNoBalance;
	private TextView _lblBalanceCash;
	private TextView _lblBalanceCash2;
	private TextView _lblBalanceCADs;
	private TextView _lblBalanceCADs2;

	private Button _btBalanceCash;
	private Button _btBalanceCADs;

	private RecyclerView _lstVehicle;

	private VehicleAdapter _vehicleAdapter;
	private ArrayList<GetUserVehicleResponseModel> _dsVehicle;
	private boolean _updateVehicleList = false;
	private boolean _updateActiveParkings = false;
	private boolean _updateBalance = false;
	private boolean _requestReview = false;

	private LinearLayout _layBalance;

	private ImageView _imgBalanceCADs;

	private LandingActivity _landingActivity;
	private ApplicationController _controller;

	private CurrentBookingAdapter _currentBookingAdapter;

	private TextView _lblSelectVehicle;

	private GetUserVehicleResponseModel _vehicleSelected;

	private LinearLayout _laySalvadorCity;
	private TextView _lblSelectCity;
	private ImageView _imgSelectCity;

	private TextView _txtBalanceCash;
	private TextView _txtBalanceCADs;
	private RelativeLayout _layBalanceCash;
	private RelativeLayout _layBalanceCAD;
	private RelativeLayout _layBalanceBonus;
	private TextView _txtBalanceBonus;
	private GetCityResponseModel _selectedCity;

	private Timer _timer;

	private TextView _lblSelectTariff;
	private RecyclerView _lstTariff;
	private RecyclerView _lstTariffSP;

	private LinearLayout _layLineBH;

	private RelativeLayout _layCorporate;

	private TextView _txtReminder1;
	private TextView _txtReminder2;
	private TextView _txtReminder3;

	private long _messageCheckTime = 0;
	private boolean _checkingMessage = false;
	private ArrayList<UserMessageModel> _userMessages = null;
	private ImageView _imgMessage;

	private RelativeLayout _laySelectArea;
	private RelativeLayout _laySpotNumber;
	private RelativeLayout _layStartTimeSP;

	private double _latitude;
	private double _longitude;

	private class AddVehicleListener implements
			VehicleAdapter.AddVehicleDelegate {
		@Override
		public void onClickItem() {
			// Started from the activity, so the result goes to LandingActivity's onActivityResult,
			// not this fragment's.
			Intent intent = new Intent(_landingActivity,
					AddVehicleActivity.class);
			// request code for the add-vehicle screen
			_landingActivity.startActivityForResult(intent, 9);

		}

		@Override
		public void onVehicleSelect(GetUserVehicleResponseModel vehicleSet) {
			vehicleSelected(vehicleSet);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (_landingActivity == null)
			_landingActivity = (LandingActivity) getActivity();

		if (_controller == null)
			_controller = (ApplicationController) _landingActivity
					.getApplication();

		if (_controller.Cities == null || _controller.CityAreas == null
				|| _controller.CityTariffs == null)
			_controller.InitializeData();

		if (_controller.ListOfVehicles == null)
			getVehicles();
		else {
			if (_updateVehicleList) {
				loadVehicles();
				_updateVehicleList = false;
			}
		}

		ArrayList<GetCityResponseModel> cities = _controller.Cities.get();
		// A size mismatch between Cities and ListOfCities counts as stale and triggers a refetch.
		if (cities == null
				|| cities.size() == 0
				|| _controller.ListOfCities == null
				|| _controller.ListOfCities.size() != cities.size()) {
			getCities();
		} else {
			updateSelectedCity();
		}

		// An empty balance is set before the fetch so that updateProfileUI below can read cash and
		// cad without a null check.
		if (_controller.AccountBalance == null) {
			_controller.AccountBalance = new BalanceModel();
			getBalance();
		} else {
			// When a refresh was requested, the cached balance is not drawn first. Otherwise the
			// cached values show at once and are then refreshed.
			if (_updateBalance) {
				getBalance();
				_updateBalance = false;
			} else {
				updateBalance();
				getBalance();
			}
		}

		updateReminders();

		if (_updateActiveParkings) {
			getActiveParkings();
			_updateActiveParkings = false;
		} else {
			updateActiveParkings();
		}

		if (_requestReview)
			requestAppReview();

		updateProfileUI();
		// A new Timer is built on every resume, because a cancelled Timer cannot take new tasks.
		startTimer();
		findGPSCoordinates();
	}

	/**
	 * Stops the ticks while paused so they do not touch views. Nulling the field lets startTimer
	 * build a fresh one.
	 */
	@Override
	public void onPause() {
		_timer.cancel();

		if (_timer != null) {
			_timer.purge();
			_timer = null;
		}

		super.onPause();
	}

	private void findGPSCoordinates() {
		// Without location permission nothing is requested, and the last coordinates are kept.
		if (AppPermission.getInstance().getLocationGranted(_landingActivity)) {
			LocationFindOneTime.requestSingleUpdate(_landingActivity,
					new LocationFindOneTime.LocationCallback() {
						@Override
						public void onNewLocationAvailable(double latitude,
								double longitude) {
							_latitude = latitude;
							_longitude = longitude;

							(new geocodeCityThread()).start();
						}
					});
		}
	}

	private void startTimer() {
		_timer = new Timer("Digipare");
		// The first tick runs at once, then one every 1000 ms on the timer thread. The work is
		// posted to the UI thread because it touches views.
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				_landingActivity.runOnUiThread(new TimerTask() {
					@Override
					public void run() {
						// Every Throwable is swallowed so that one bad tick cannot crash the UI
						// thread; the next tick runs as usual.
						try {
							checkActiveParkings();

							if (_currentBookingAdapter != null)
								_currentBookingAdapter.notifyDataSetChanged();

							checkUserMessages();
						} catch (Throwable ex) {
							// Do nothing
						}
					}
				});
			}
		}, 0, 1000);
	}

	private void checkActiveParkings() {
		if (_controller.ListOfActiveParkings != null
				&& _controller.ListOfActiveParkings.size() != 0) {
			String currTimeSt = Util.FormatarDataHoraBanco(new Date());
			boolean removed = false;
			// drop timed parkings whose end time has passed
			for (int i = 0; i < _controller.ListOfActiveParkings.size(); i++) {
				if (_controller.ListOfActiveParkings.get(i)
						.getBookingDuration() != 0
						|| _controller.ListOfActiveParkings.get(i)
								.getRuleNumber() == 10) {
					// End times are compared as strings, so this is only correct while both sides
					// use the same fixed-width format from FormatarDataHoraBanco. Equal means
					// expired.
					if (_controller.ListOfActiveParkings.get(i)
							.getBookingEndTime().compareTo(currTimeSt) <= 0) {
						_controller.ListOfActiveParkings.remove(i);
						removed = true;
						i--;
					}
				}
			}

			// The list view is refreshed once after the whole pass, not once per removal.
			if (removed)
				updateActiveParkings();
		}
	}

	public synchronized void checkUserMessages() {
		// runOnUiThread runs the task at once when already on the UI thread, as it is from the
		// timer tick.
		_landingActivity.runOnUiThread(new TimerTask() {
			@Override
			public void run() {
				try {
					if (_selectedCity == null
							|| !_selectedCity.getMessageList()) {
						_imgMessage.setVisibility(View.GONE);
						return;
					}

					// Polls at most once per 5000 ms after the last successful fetch and never
					// while a request is in flight. After an error the time is not updated, so the
					// next one-second tick retries.
					if (System.currentTimeMillis() - _messageCheckTime <= 5000
							|| _checkingMessage)
						return;

					_checkingMessage = true;
					_landingActivity.getDataManager().getMessageUser(
							_selectedCity.getCityId(),
							new ResultListenerNG<GetUserMessageResponseModel>() {
								@Override
								public void onSuccess(
										GetUserMessageResponseModel model) {
									_userMessages = model.getList();
									if (_userMessages != null
											&& !_userMessages.isEmpty()) {
										// Fades from full to 0.2 alpha over 1000 ms and reverses
										// forever, so one pulse lasts 2 s.
										Animation animation = new AlphaAnimation(
												1, 0.2f);
										animation.setDuration(1000);
										animation
												.setInterpolator(new LinearInterpolator());
										animation
												.setRepeatCount(Animation.INFINITE);
										animation
												.setRepeatMode(Animation.REVERSE);
										_imgMessage.startAnimation(animation);
										_imgMessage.setVisibility(View.VISIBLE);
									} else {
										_imgMessage.setVisibility(View.GONE);
									}

									_checkingMessage = false;
									_messageCheckTime = System
											.currentTimeMillis();
								}

								@Override
								public void onError(ErrorModel errorModel) {
									_checkingMessage = false;
								}
							});
				} catch (Throwable ex) {
					// Do nothing
				}
			}
		});
	}

	public synchronized void updateSelectedCity() {
		if (_selectedCity != null && _selectedCity.getCityName() != null) {
			_lblSelectCity.setText(_selectedCity.getCityName());

			// The logo is found by resource name, e.g. city ID "123" looks up drawable "logo123".
			// getIdentifier returns 0 when there is no such drawable, and the icon is then hidden.
			int logoID = _landingActivity.getResources().getIdentifier(
					String.format("logo%s", _selectedCity.getCityId()),
					"drawable", _landingActivity.getPackageName());
			if (logoID > 0) {
				_imgSelectCity.setImageResource(logoID);
			}

			_imgSelectCity.setVisibility(logoID > 0 ? View.VISIBLE : View.GONE);
			_laySalvadorCity
					.setVisibility(_selectedCity.getParkingRuleType() == 7 ? View.VISIBLE
							: View.GONE);
		} else {
			_lblSelectCity.setText(getString(R.string.header_select_city));
			_laySalvadorCity.setVisibility(View.GONE);
		}
	}

	/**
	 * The balance strip is shown only for profile "0". Cash gets weight 1.5 when a second box
	 * shares the row and 3.0 when it is alone.
	 */
	public synchronized void updateBalance() {
		try {
			boolean showBalance = ApplicationController.getProfileID()
					.equalsIgnoreCase("0");

			_layBalance.setVisibility(showBalance ? View.VISIBLE : View.GONE);
			_layLineBH.setVisibility(View.GONE);

			if (_controller != null && _controller.AccountBalance != null) {
				if (_selectedCity != null) {
					double bonusValue;
					LinearLayout.LayoutParams params;

					if (_selectedCity.getCityId().equalsIgnoreCase(
							"9999999972")) {
						params = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
						_layBalanceCash.setLayoutParams(params);

						_lblBalanceCash.setText(getString(R.string.home_cash));

						// Only BR, CR and GT set a symbol; any other country keeps the label's
						// current text.
						if (ApplicationController.getCountry().equalsIgnoreCase(
								"BR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_br));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("CR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_cr));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("GT"))
							_lblBalanceCash2.setText(getString(R.string.symbol_gt));

						_txtBalanceCash.setText(ApplicationController
								.formatCurrency(_controller.AccountBalance.cash));

						_layBalanceBonus.setVisibility(View.GONE);
						_layBalanceCAD.setVisibility(View.VISIBLE);

						_imgBalanceCADs.setVisibility(View.VISIBLE);
						_lblBalanceCADs.setText(getString(R.string.home_balance_cad));
						_lblBalanceCADs2.setText(getString(R.string.home_balance_cad_2));
						_txtBalanceCADs.setText(String
								.valueOf(_controller.AccountBalance.cad));

					} else if (_selectedCity.getCityId().equalsIgnoreCase(
							"9999999948")) {
						params = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
						_layBalanceCash.setLayoutParams(params);

						_lblBalanceCash.setText(getString(R.string.home_rotativo_bh));
						_lblBalanceCash2
								.setText(getString(R.string.home_rotativo_bh2));

						// This layout shows rd and rdBonus as plain numbers, not formatted as
						// currency.
						_txtBalanceCash.setText(String
								.valueOf(_controller.AccountBalance.rd));

						_layBalanceBonus.setVisibility(View.GONE);
						_layBalanceCAD.setVisibility(View.VISIBLE);

						_imgBalanceCADs.setVisibility(View.GONE);
						_lblBalanceCADs.setText(getString(R.string.home_rotativo_bh_bonus));
						_lblBalanceCADs2.setText(getString(R.string.home_rotativo_bh_bonus_min));
						_txtBalanceCADs.setText(String
								.valueOf(_controller.AccountBalance.rdBonus));

						_layLineBH.setVisibility(View.VISIBLE);
					} else if (_selectedCity.isBonusBalance()) {
						params = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
						_layBalanceCash.setLayoutParams(params);

						_lblBalanceCash.setText(getString(R.string.home_cash));

						if (ApplicationController.getCountry().equalsIgnoreCase(
								"BR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_br));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("CR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_cr));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("GT"))
							_lblBalanceCash2.setText(getString(R.string.symbol_gt));

						_txtBalanceCash.setText(ApplicationController
								.formatCurrency(_controller.AccountBalance.cash));

						_layBalanceBonus.setVisibility(View.VISIBLE);
						_layBalanceCAD.setVisibility(View.GONE);

						// A negative bonus is not stored on the city but is still displayed. A
						// failed lookup displays 0.
						try {
							bonusValue = _controller.Cities
									.RetrieveBonusValue(_selectedCity.getCityId());
							if (bonusValue >= 0)
								try {
									_selectedCity.setBonusValue(bonusValue);
								} catch (Throwable ex) {
									// Do nothing
								}
						} catch (Throwable ex) {
							bonusValue = 0;
						}

						_txtBalanceBonus.setText(ApplicationController
								.formatCurrency(bonusValue));
					} else {
						params = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
						_layBalanceCash.setLayoutParams(params);

						_lblBalanceCash.setText(getString(R.string.home_cash));

						if (ApplicationController.getCountry().equalsIgnoreCase(
								"BR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_br));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("CR"))
							_lblBalanceCash2.setText(getString(R.string.symbol_cr));
						else if (ApplicationController.getCountry()
								.equalsIgnoreCase("GT"))
							_lblBalanceCash2.setText(getString(R.string.symbol_gt));

						_txtBalanceCash.setText(ApplicationController
								.formatCurrency(_controller.AccountBalance.cash));

						_layBalanceBonus.setVisibility(View.GONE);
						_layBalanceCAD.setVisibility(View.GONE);
					}
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);

					_layBalanceCash.setLayoutParams(params);
					_lblBalanceCash.setText(getString(R.string.home_cash));

					if (ApplicationController.getCountry().equalsIgnoreCase(
							"BR"))
						_lblBalanceCash2.setText(getString(R.string.symbol_br));
					else if (ApplicationController.getCountry()
							.equalsIgnoreCase("CR"))
						_lblBalanceCash2.setText(getString(R.string.symbol_cr));
					else if (ApplicationController.getCountry()
							.equalsIgnoreCase("GT"))
						_lblBalanceCash2.setText(getString(R.string.symbol_gt));

					_txtBalanceCash.setText(ApplicationController
							.formatCurrency(_controller.AccountBalance.cash));

					_layBalanceBonus.setVisibility(View.GONE);
					_layBalanceCAD.setVisibility(View.GONE);
				}
			}
		} catch (Throwable ex) {
			ApplicationController.logApplicationError(getClass()
					.getSimpleName(), "updateBalance", ex.getMessage());
		}
	}

	/**
	 * Adds the cash converted to whole CADs, truncated. Example: cad 3, cash 10.0, cadValue 4.0
	 * gives 3 + 2 = 5. The zero check skips the conversion when cadValue is 0.
	 */
	private int accountBalanceInCads() {
		if (_controller.AccountBalance.cadValue == 0)
			return _controller.AccountBalance.cad;
		else
			return _controller.AccountBalance.cad
					+ (int) (_controller.AccountBalance.cash / _controller.AccountBalance.cadValue);
	}

	public void updateReminders() {
		try {
			// %d needs an integral reminder value. A format error is swallowed and the old text
			// stays.
			_txtReminder1.setText(String.format("%d %s",
					ApplicationController.getReminder1(), getString(R.string.reminder_minutes_abbr)));
			_txtReminder2.setText(String.format("%d %s",
					ApplicationController.getReminder2(), getString(R.string.reminder_minutes_abbr)));
			_txtReminder3.setText(String.format("%d %s",
					ApplicationController.getReminder3(), getString(R.string.reminder_minutes_abbr)));
		} catch (Throwable ex) {
			// Do nothing
		}
	}

	/**
	 * Profiles other than "0" cannot use the balance buttons. The corporate panel appears when
	 * there are no vehicles or cash and cad are both zero, and the labels show which of these
	 * applies.
	 */
	private void updateProfileUI() {
		if (!ApplicationController.getProfileID().equalsIgnoreCase("0")) {
			_btBalanceCash.setEnabled(false);
			_btBalanceCADs.setEnabled(false);

			if (_controller.ListOfVehicles == null
					|| _controller.ListOfVehicles.size() == 0
					|| (_controller.AccountBalance.cash == 0 && _controller.AccountBalance.cad == 0)) {
				if (_controller.ListOfVehicles == null
						|| _controller.ListOfVehicles.size() == 0)
					_lblNoVehicles.setVisibility(View.VISIBLE);
				else
					_lblNoVehicles.setVisibility(View.GONE);

				if (_controller.AccountBalance.cash == 0
						&& _controller.AccountBalance.cad == 0)
					_lblNoBalance.setVisibility(View.VISIBLE);
				else
					_lblNoBalance.setVisibility(View.GONE);

				_layCorporate.setVisibility(View.VISIBLE);
			} else {
				_layCorporate.setVisibility(View.GONE);
			}
		} else {
			_btBalanceCash.setEnabled(true);
			_btBalanceCADs.setEnabled(true);

			_layCorporate.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows at most 5 vehicles. Reaching 5 adds a view-type 1 row, and profile "0" also gets a
	 * view-type 2 row, both after the vehicles. Example: 7 vehicles with profile "0" give 5 + 1 +
	 * 1 = 7 rows.
	 */
	public void loadVehicles() {
		if (_controller.ListOfVehicles == null)
			return;

		if (_controller.ListOfVehicles.size() > 0)
			_lblSelectVehicle
					.setText(getString(R.string.home_select_vehicle_list));
		else
			_lblSelectVehicle.setText(getString(R.string.home_add_vehicle));

		_dsVehicle = new ArrayList<GetUserVehicleResponseModel>();
		for (GetUserVehicleResponseModel vehicleSet : _controller.ListOfVehicles) {
			_dsVehicle.add(vehicleSet);

			if (_dsVehicle.size() >= 5)
				break;
		}

		if (_dsVehicle.size() >= 5) {
			GetUserVehicleResponseModel model = new GetUserVehicleResponseModel();
			model.setPlate("");
			model.setVehicleName("");
			model.setViewType(1);
			_dsVehicle.add(model);
		}

		if (ApplicationController.getProfileID().equalsIgnoreCase("0")) {
			GetUserVehicleResponseModel model = new GetUserVehicleResponseModel();
			model.setPlate("");
			model.setVehicleName("");
			model.setViewType(2);
			_dsVehicle.add(model);
		}

		_vehicleAdapter = new VehicleAdapter(_landingActivity, _dsVehicle,
				new AddVehicleListener());

		_lstVehicle.setAdapter(_vehicleAdapter);
		_vehicleAdapter.notifyDataSetChanged();

		// The new adapter starts with no selection, so the selection state and the panels that
		// depend on it are reset to match.
		clearVehicle();
	}

	/**
	 * The flag is read and cleared on the next onResume.
	 */
	public void setUpdateVehicleList() {
		_updateVehicleList = true;
	}

	public void setUpdateActiveParkings() {
		_updateActiveParkings = true;
	}

	/**
	 * Takes the sub-admin area as the city, or "" when the address has none. A failed lookup
	 * returns early and leaves the previous value.
	 */
	private class geocodeCityThread extends Thread {

		@Override
		public void run() {
			try {
				Geocoder geoCoder = new Geocoder(_landingActivity,
						Locale.getDefault());
				List<Address> address = null;
				Address addressTemp;
				String tempCity;
				try {
					address = geoCoder.getFromLocation(_latitude, _longitude, 1);
				} catch (Exception ex) {
					return;
				}
				addressTemp = address.get(0);

				addressTemp.getThoroughfare();
				addressTemp.getSubLocality();

				if (addressTemp.getSubAdminArea() != null)
					tempCity = addressTemp.getSubAdminArea();
				else
					tempCity = "";

				_geocodeCity = tempCity;

			} catch (Throwable ex) {
				// Do nothing
			}
		}
	}

	private void clearVehicle() {
		// Any failure here, such as no adapter yet, is ignored and also skips showInfo.
		try {
			_vehicleAdapter.setSelected(null);
			_vehicleSelected = null;

			_laySelectArea.setVisibility(View.GONE);
			_lblSelectTariff.setVisibility(View.GONE);
			_layStartTimeSP.setVisibility(View.GONE);
			_laySpotNumber.setVisibility(View.GONE);
			_lstTariff.setVisibility(View.GONE);
			_lstTariffSP.setVisibility(View.GONE);

			showInfo();
		} catch (Throwable ex) {
			// Do nothing
		}
	}
}
