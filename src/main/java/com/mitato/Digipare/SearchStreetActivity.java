/*
 * Lets the user type a street name, looks it up through the data manager and returns the chosen
 * street to the calling activity. Each text change stores the latest text. While a lookup is
 * pending, further edits only update _locationName, and when results arrive any pending text
 * starts another lookup. Text shorter than three characters skips the lookup and hides the list.
 * Each returned street gets the tariffs whose street ID matches its own. The list adapter reads
 * the shared _streets list, and a tap returns that street with RESULT_OK.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.datamanager.DataManager;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetStreetsResponseModel;
import com.mitato.Digipare.model.SalvadorStreetModel;
import com.mitato.Digipare.model.SalvadorTariffModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchStreetActivity extends AbstractActivity {

	private ListView _lstLocationName;
	private EditText _txtLocationName;
	/**
	 * Replaced wholesale by each successful response; the adapter and locationSelected both index
	 * into it, so the positions shown match the positions returned.
	 */
	private ArrayList<SalvadorStreetModel> _streets = new ArrayList<>();
	private SelectStreetAdapter _streetAdapter;
	/**
	 * Holds the latest text typed while a lookup was in flight; empty means nothing is waiting.
	 */
	private String _locationName = "";

	/**
	 * Starts the screen for a result under the caller's request code; the caller gets RESULT_OK
	 * with the street in extra "C", or RESULT_CANCELED on back.
	 */
	public static void Show(Activity parent, int code) {
		Intent intent = new Intent(parent, SearchStreetActivity.class);
		parent.startActivityForResult(intent, code);
	}

	// Variable to set if the location changed method is executing.
	private boolean _executingLocation = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_street);
		initUI();

		_txtLocationName = (EditText) findViewById(R.id.searchstreet_txtLocationName);
		_txtLocationName.setText("");
		_txtLocationName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recorded before the busy check so text typed during a lookup is kept for the
				// success callback to pick up.
				_locationName = s.toString();
				if (_executingLocation == true) {
					return;
				}
				_executingLocation = true;
				locationNameChanged(_locationName);
				// Cleared after the lookup starts, so only edits made while busy stay queued.
				_locationName = "";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// getWindowToken is null until the view is attached to a window, so focusing and forcing
		// the keyboard wait 100 ms instead of running inline.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_txtLocationName.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.toggleSoftInputFromWindow(_txtLocationName.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
			}
		}, 100);

		_lstLocationName = (ListView) findViewById(R.id.searchstreet_lstLocationSearch);
		_lstLocationName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				locationSelected(position);
			}
		});
		// Stays hidden until a lookup returns streets.
		_lstLocationName.setVisibility(View.GONE);
	}

	@Override
	public void initUI() {
		super.initUI();

		// //////////////////////////////////////////////
		// Header implementation
		// //////////////////////////////////////////////

		// Titulo
		TextView txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
		txtHeaderTitle.setText(getString(R.string.confirm_parking_locate_street));

		// Back button de tab menu
		ImageButton backButton = (ImageButton) findViewById(R.id.header_btBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				onBackPressed();
			}
		});

		ImageButton lateralButton = (ImageButton) findViewById(R.id.ibtn_back);
		lateralButton.setVisibility(View.INVISIBLE);

		createCustomCursor();
	}

	@Override
	public void onBackPressed() {

		hideKeyboard(_txtLocationName);

		// Codigo de result
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	private void locationNameChanged(String locationName) {
		_lstLocationName = (ListView) findViewById(R.id.searchstreet_lstLocationSearch);

		// Example: "Av" (2 characters) hides the list and releases the busy flag so the next edit
		// can start a lookup; "Ave" goes on to the query.
		if (locationName.length() < 3) {
			_executingLocation = false;
			_lstLocationName.setVisibility(View.GONE);
			return;
		}
		_executingLocation = true;

		final String boletoNumber = locationName;
		Handler handler = new Handler();
		// The query runs one second after the edit; edits made in that second only update
		// _locationName.
		handler.postDelayed(new Runnable() {
			public void run() {
				DataManager.Function function;
				// Picks the city-specific street function from the selected city, and falls back
				// to the generic GET_STREETS.
				if (ApplicationController.getSelectedCityIsGuaruja()) {
					function = DataManager.Function.GET_STREETS_GUARUJA;
				} else if (ApplicationController.getSelectedCityIsMaua()) {
					function = DataManager.Function.GET_STREETS_MAUA;
				} else {
					function = DataManager.Function.GET_STREETS;
				}

				getDataManager().getStreetsForMap(function, boletoNumber, new ResultListenerNG<GetStreetsResponseModel>() {

					@Override
					public void onSuccess(GetStreetsResponseModel response) {

						_executingLocation = false;

						// If the field was shortened below three characters while waiting, the
						// response is discarded and the list hidden; the check uses the field's
						// current length, not the text that was searched.
						if (_txtLocationName != null && _txtLocationName.length() < 3) {
							_streets.clear();

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									_lstLocationName.setVisibility(View.GONE);
								}
							});
							return;
						}
						_streets = response.getStreets();

						ArrayList<SalvadorTariffModel> tariffs = response.getTariffs();
						// Joins tariffs to streets by street ID. Each street gets a fresh list of
						// its matching tariffs, empty if none match, built from tariff name, time
						// and amount. This takes streets × tariffs comparisons.
						for (SalvadorStreetModel street : _streets) {
							ArrayList<DurationWithChargeModel> listDuration = new ArrayList<>(); 
							for (SalvadorTariffModel tariff : tariffs) {
								if (tariff.getStreetID() == street.getID()) {
									DurationWithChargeModel durationModel = new DurationWithChargeModel();
									durationModel.setAreaID(street.getAreaID());
									durationModel.setStreetID(street.getID());
									durationModel.setTariffStreetID(tariff.getTariffStreetID());
									durationModel.setID(tariff.getID());
									durationModel.setName(tariff.getName());
									durationModel.setDuration(tariff.getTime());
									durationModel.setCharges(tariff.getAmount());

									listDuration.add(durationModel);
								}
							}
							street.setTariffs(listDuration);
						}

						// View changes are posted to the UI thread, where Android requires them to
						// happen.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Create the custom adapter to bind the array list to the listview
								if (_streetAdapter == null) {
									// The adapter is created once and reads _streets directly, so
									// notifyDataSetChanged is enough to show a new response.
									_streetAdapter = new SelectStreetAdapter(SearchStreetActivity.this);
								}

								_lstLocationName.setAdapter(_streetAdapter);
								_streetAdapter.notifyDataSetChanged();
								_lstLocationName.setVisibility(View.VISIBLE);

								// Example: "Ave" was being looked up when the user typed "Aven";
								// _locationName holds "Aven", so a second lookup runs for it now.
								if (_locationName.length() > 0) {
									locationNameChanged(_locationName);
									_locationName = "";
								}
							}
						});
					}

					@Override
					public void onError(ErrorModel error) {
						_executingLocation = false;

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_lstLocationName.setVisibility(View.GONE);
							}
						});
					}
				});
			}
		}, 1000);
	}

	private void locationSelected(int position) {
		Intent data = new Intent();

		// position comes from the list, which shows _streets in order, so it indexes the same
		// element the user tapped.
		SalvadorStreetModel street = _streets.get(position);
		data.putExtra("C", street);
		setResult(RESULT_OK, data);

		hideKeyboard(_txtLocationName);
		finish();
	}

	private void createCustomCursor() {
		try {
			// Sets TextView's private cursor drawable field by reflection on whatever
			// _txtLocationName holds; any exception, such as the field not existing, is swallowed
			// and the default cursor stays.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(_txtLocationName, R.drawable.select_city_cursor);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Shows each street's name in a row; rows reuse the views the ListView passes back and keep
	 * their holder in the view tag.
	 */
	private class SelectStreetAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		private ViewHolder _holder;

		public SelectStreetAdapter(Context context) {
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return _streets.size();
		}

		@Override
		public SalvadorStreetModel getItem(int position) {
			return _streets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View row, ViewGroup parent) {

			if (row == null) {
				row = _inflater.inflate(R.layout.item_location_search, null);
				_holder = new ViewHolder();
				row.setTag(_holder);

			} else {
				_holder = (ViewHolder) row.getTag();
			}

			// The name view is looked up on every bind, not only when the row is inflated.
			_holder.index = position;
			_holder.txtName = (TextView) row.findViewById(R.id.item_location_search_txtName);

			SalvadorStreetModel street = _streets.get(position);
			_holder.txtName.setText(street.getName());

			return row;
		}

		public class ViewHolder {
			public int index;
			public TextView txtName;
		}
	}
}
