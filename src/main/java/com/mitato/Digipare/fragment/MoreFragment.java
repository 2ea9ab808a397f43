/*
 * Builds the menu screen shown inside LandingActivity. onCreateView creates the Facebook callback
 * manager and then calls initUI, which connects each menu row to an activity launch, a dialog or
 * an external intent, and sets up a Google sign-in client. onResume checks again the visibility
 * that can change while the screen is away: the rows shown only for users without a profile, the
 * rows shown only for Brazil, and the location-permission prompt. Google linking spans two steps:
 * the confirm dialog starts the sign-in intent from the host activity, and the host must route the
 * result back through googleActivityResult. That method stores the account in
 * ApplicationController and asks the server to link it.
 */
package com.mitato.Digipare.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mitato.Digipare.AboutDigipareActivity;
import com.mitato.Digipare.AddRotativoBHActivity;
import com.mitato.Digipare.AddSaldoActivity;
import com.mitato.Digipare.BonusActivity;
import com.mitato.Digipare.DeleteAccountActivity;
import com.mitato.Digipare.HelpActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.ListNotificationActivity;
import com.mitato.Digipare.LoginActivity;
import com.mitato.Digipare.MapSensorActivity;
import com.mitato.Digipare.MessageActivity;
import com.mitato.Digipare.PDFFileActivity;
import com.mitato.Digipare.PrivacyPolicyActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.RequestPermissionActivity;
import com.mitato.Digipare.ShowHtmlFileActivity;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.FacebookLinkResponseModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractFragment;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;
import com.mitato.Digipare.utils.UiUtils;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class MoreFragment extends AbstractFragment {
	/**
	 * Request code given to the host activity's startActivityForResult for Google sign-in, so the
	 * host can recognise the result and forward it to googleActivityResult.
	 */
	public static final int RC_GOOGLE_SIGN_IN = 1299;

	/**
	 * Host activity, cast once in initUI; every listener and server callback below uses it for
	 * navigation, dialogs and the data manager, so a host that is not a LandingActivity fails the
	 * cast.
	 */
	private LandingActivity _activity;
	private ApplicationController _controller;
	private RelativeLayout _layBonus;
	private RelativeLayout _layListNotification;
	private RelativeLayout _layMap;
	private RelativeLayout _layAddRotativoBH;
	private RelativeLayout _layPermissionLocation;
	/**
	 * Receives Facebook login results forwarded through fbActivityResult; created in onCreateView
	 * before initUI runs.
	 */
	private CallbackManager _callbackManager;
	/**
	 * Built near the end of initUI; the link dialog reads it only when its button is pressed,
	 * which is after initUI has finished.
	 */
	private GoogleSignInClient _gsc;
	private GoogleSignInAccount _googleAccount;
	private TextView _lblFacebook;
	private TextView _lblGoogle;
    /**
     * Section and heading shown only when no profile is set; toggled in both initUI and onResume.
     */
    private LinearLayout _layOther;
    private TextView _lblOther;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		
		_callbackManager = CallbackManager.Factory.create();
		
		initUI(view);
		return view;
	}

	public void initUI(View view) {
		super.initUI(view);

		// The header belongs to the host activity, not to this fragment's view, and another screen
		// may have hidden it, so it is made visible again here; its filter and share buttons are
		// hidden further down.
		View hdr = getActivity().findViewById(R.id.landing_header);
		if (hdr.getVisibility() == View.GONE) {
			hdr.setVisibility(View.VISIBLE);
		}

		_activity = (LandingActivity)getActivity();
		_controller = (ApplicationController)_activity.getApplication();
		
		view.findViewById(R.id.more_layAbout).setOnClickListener(new AboutListener());
		view.findViewById(R.id.more_layTerms).setOnClickListener(new TermsConditionsListener());
		view.findViewById(R.id.more_layPrivacy).setOnClickListener(new PrivacyPolicyListener());
		view.findViewById(R.id.more_layHelp).setOnClickListener(new HelpListener());

		_layBonus = view.findViewById(R.id.more_layBonus);
		_layMap = view.findViewById(R.id.more_layMap);
		_layAddRotativoBH = view.findViewById(R.id.more_layAddRotativoBH);

        view.findViewById(R.id.more_layAddCash).setOnClickListener(v -> startActivity(new Intent(_activity, AddSaldoActivity.class)));
		view.findViewById(R.id.more_layContact).setOnClickListener(new ContactOnClickListener());
		view.findViewById(R.id.more_layWhatsApp).setOnClickListener(new WhatsAppOnClickListener());
		view.findViewById(R.id.more_layRating).setOnClickListener(new RateTheAppClickListener());
		view.findViewById(R.id.more_layLogout).setOnClickListener(new LogoutClickListener());
		view.findViewById(R.id.more_layDeleteAccount).setOnClickListener(new DeleteAccountClickListener());
		_layPermissionLocation = view.findViewById(R.id.more_layPermissionLocation);
		// The prompt row appears only while location permission is missing; onResume repeats this
		// check so that granting the permission on the request screen hides the row on return.
		_layPermissionLocation.setVisibility(AppPermission.getInstance().getLocationGranted(_activity) ? View.GONE : View.VISIBLE);
		_layPermissionLocation.setOnClickListener(v -> {
			// Opens the explanation screen for the location permission with request code 1 and its
			// title, image and text resources.
			RequestPermissionActivity.Show(_activity,1, AppPermission.PERMISSION_LOCATION,
					R.string.request_permission_location_title,
					R.drawable.permission_location,
					R.string.request_permission_location_text, true
			);
		});

		// Finds the selected city's record by a case-insensitive id match, stopping at the first
		// hit; cityInfo stays null if no city is selected or the list is not loaded.
		String cityId = ApplicationController.getSelectedCity();
		GetCityResponseModel cityInfo = null;
		if (cityId != null && _controller.ListOfCities != null) {
			for (GetCityResponseModel city : _controller.ListOfCities) {
				if (city.getCityId().equalsIgnoreCase(cityId)) {
					cityInfo = city;
					break;
				}
			}
		}

		_layListNotification = view.findViewById(R.id.more_layListNotification);
		// The notification list row starts hidden, and nothing in this class shows it again.
		_layListNotification.setVisibility(View.GONE);
		_layListNotification.setOnClickListener(v -> ListNotificationActivity.Show(_activity, 99999));

		RelativeLayout layFacebook = view.findViewById(R.id.more_layFacebook);
		_lblFacebook = view.findViewById(R.id.more_lblFacebook);
		// The label reflects whether Facebook data is stored: unlink when present, link otherwise.
		if (ApplicationController.hasFacebookData()) {
			_lblFacebook.setText(R.string.more_menu_unlink_facebook);
		} else {
			_lblFacebook.setText(R.string.more_menu_link_facebook);
		}
		layFacebook.setOnClickListener(v -> {

		});

		RelativeLayout layGoogle = view.findViewById(R.id.more_layGoogle);
		_lblGoogle = view.findViewById(R.id.more_lblGoogle);
		if (ApplicationController.hasGoogleData()) {
			_lblGoogle.setText(R.string.more_menu_unlink_google);
		} else {
			_lblGoogle.setText(R.string.more_menu_link_google);
		}
		// The link state is read again at click time rather than taken from the label, so the
		// dialog matches ApplicationController even if the label is out of date.
		layGoogle.setOnClickListener(v -> {
			if (ApplicationController.hasGoogleData()) {
				// Confirming calls unlinkGoogle, which clears the stored Google data only after
				// the server reports success.
				new AlertDialog.Builder(_activity)
						.setTitle(getString(R.string.confirmation_title))
						.setMessage(getString(R.string.more_menu_unlink_google_confirm))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.confirmation_yes), (dialog, id) -> unlinkGoogle()).setNegativeButton(getString(R.string.confirmation_no), (dialog, id) -> dialog.cancel()).show();
				Util.VibrateShort(_activity);
			} else {
				new AlertDialog.Builder(_activity)
						.setTitle(getString(R.string.confirmation_title))
						.setMessage(getString(R.string.more_menu_link_google_confirm))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.confirmation_yes), (dialog, id) -> {
                            // Started from the host activity, so the result arrives in the host's
                            // onActivityResult tagged RC_GOOGLE_SIGN_IN and must be passed to
                            // googleActivityResult to continue.
                            Intent signInIntent = _gsc.getSignInIntent();
                            _activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
                        }).setNegativeButton(getString(R.string.confirmation_no), (dialog, id) -> dialog.cancel()).show();
				Util.VibrateShort(_activity);
			}
		});

		RelativeLayout layManual =  view.findViewById(R.id.more_layManual);
		layManual.setOnClickListener(v -> {
			// The bare file name is passed where a url is expected, together with request code
			// 99999.
			String fileName = "manual.pdf";
			String url = fileName;
			PDFFileActivity.Show(_activity, 99999, url);
		});

		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		String serverClientId = getString(R.string.server_client_id);
		// requestIdToken makes the returned account carry an ID token for the server client id,
		// and handleGoogleSignInResult stores that token with the other account fields.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(serverClientId)
				.build();

		// Build a GoogleSignInClient with the options specified by gso.
		_gsc = GoogleSignIn.getClient(_activity, gso);

		ImageButton ibtnFilter = hdr.findViewById((R.id.ibtn_filter));
		ibtnFilter.setVisibility(View.GONE);

		ImageButton ibtnShare = hdr.findViewById(R.id.ibtn_share);
		ibtnShare.setVisibility(View.GONE);

		_layOther = view.findViewById(R.id.more_layOther);
		_lblOther = view.findViewById(R.id.more_lblOther);
		// A profile counts as set when its id is non-empty and not "0", and in that case the
		// section is hidden; for example, "" or "0" shows it and "42" hides it. getProfileID must
		// return non-null here, because length() is called on it.
		if (ApplicationController.getProfileID().length() != 0 && !ApplicationController.getProfileID().equalsIgnoreCase("0")) {
			_layOther.setVisibility(View.GONE);
			_lblOther.setVisibility(View.GONE);
		} else {
			_layOther.setVisibility(View.VISIBLE);
			_lblOther.setVisibility(View.VISIBLE);
		}

        // The version text is best effort: any failure while looking up package info leaves the
        // label as the layout defines it.
        try {
			PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			String version = pInfo.versionName;

			TextView txtView = view.findViewById(R.id.more_txtInfo);
			// Produces the app name followed by the version in parentheses; for example, a
			// versionName of 3.2 gives "name (3.2)".
			String s = String.format("%s (%s)", _activity.getString(R.string.digipare), version);
			txtView.setText(s);
		} catch (Throwable t) {
			// Ignore
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the profile check from initUI because login or account state may change while
		// another activity is on top.
		if (ApplicationController.getProfileID().length() != 0 && !ApplicationController.getProfileID().equalsIgnoreCase("0")) {
			_layOther.setVisibility(View.GONE);
			_lblOther.setVisibility(View.GONE);
		} else {
			_layOther.setVisibility(View.VISIBLE);
			_lblOther.setVisibility(View.VISIBLE);
		}
		// The bonus, map and rotativo rows exist only for country BR; their listeners are attached
		// here on each resume, replacing the previous ones, rather than once in initUI.
		if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
			_layBonus.setVisibility(View.VISIBLE);
			_layBonus.setOnClickListener(new BonusOnClickListener());

			_layMap.setVisibility(View.VISIBLE);
			_layMap.setOnClickListener(new MapOnClickListener());

			_layAddRotativoBH.setVisibility(View.VISIBLE);
			_layAddRotativoBH.setOnClickListener(view -> startActivity(new Intent(_activity, AddRotativoBHActivity.class)));
		} else {
			_layBonus.setVisibility(View.GONE);
			_layMap.setVisibility(View.GONE);
			_layAddRotativoBH.setVisibility(View.GONE);
		}
		_layPermissionLocation.setVisibility(AppPermission.getInstance().getLocationGranted(_activity) ? View.GONE : View.VISIBLE);
	}

	private class AboutListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent myIntent = new Intent(_activity, AboutDigipareActivity.class);
			startActivity(myIntent);
		}
	}


	private class TermsConditionsListener implements View.OnClickListener {
		public void onClick(View v) {
			String language = ApplicationController.getLanguage();
			String url;
			// The language codes EN and ES each pick their own terms page; any other language
			// falls back to the default page.
			if (language.equalsIgnoreCase("EN")) {
				url = "https://www.app-host.example/Politica/terms_in_english.html";
			} else if (language.equalsIgnoreCase("ES")) {
				url = "https://www.app-host.example/Politica/terms_in_spanish.html";
			} else {
				url = "https://www.app-host.example/Politica/terms_in_port.html";
			}
			ShowHtmlFileActivity.Show(_activity, R.string.terms_conditions, url);
		}
	}

	private class PrivacyPolicyListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent myIntent = new Intent(_activity, PrivacyPolicyActivity.class);
			startActivity(myIntent);
		}
	}

	private class HelpListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent myIntent = new Intent(_activity, HelpActivity.class);
			startActivity(myIntent);
		}
	}

	private class MapOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The checks run in order, and each one stops with a message: no selected city, city
			// not in the loaded list, missing coordinates, then missing location permission; the
			// map opens only when all of them pass.
			String cityId = ApplicationController.getSelectedCity();
			if (cityId == null) {
				_activity.MsgInfo(getString(R.string.home_city_not_selected));
				return;
			}

			GetCityResponseModel cityInfo = null;
			if (_controller.ListOfCities != null) {
				for (GetCityResponseModel city : _controller.ListOfCities) {
					if (city.getCityId().equalsIgnoreCase(cityId)) {
						cityInfo = city;
						break;
					}
				}
			}
			if (cityInfo == null) {
				_activity.MsgInfo(getString(R.string.home_city_not_selected));
				return;
			}

			// A latitude or longitude of exactly 0 is treated as meaning no coordinates were
			// recorded.
			if (cityInfo.getLatitude() == 0 || cityInfo.getLongitude() == 0) {
				_activity.MsgInfo(getString(R.string.map_sensor_no_data));
				return;
			}

			if (!AppPermission.getInstance().getLocationGranted(_activity)) {
				_activity.MsgInfo(getString(R.string.confirm_parking_permission));
				return;
			}


			MapSensorActivity.Show(_activity, cityInfo);
		}
	}

	private class BonusOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			BonusActivity.Show(_activity, AppConstants.BONUS_REDEMPTION);
		}
	}

	private class ContactOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent myIntent = new Intent(_activity, MessageActivity.class);
			startActivity(myIntent);
		}
	}

	private class WhatsAppOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			final String url = "https://wa.me/5500000000000";
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(url));
			_activity.startActivity(myIntent);
		}
	}

	private class RateTheAppClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The market scheme is handled by an installed store app; if none handles it, the
			// ActivityNotFoundException is caught and a toast is shown instead of a crash.
			final Uri uri = Uri.parse("market://details?id=com.mitato.Digipare");
			final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				_activity.startActivity(rateAppIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(_activity, getString(R.string.more_menu_rating_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class LogoutClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Logout always goes through a confirmation dialog; logout() runs only from its
			// positive button.
			confirmLogout(getString(R.string.more_menu_logout_confirmation));
		}
	}

	private class DeleteAccountClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DeleteAccountActivity.Show(_activity);
		}
	}

	/**
	 * Public so the host activity can forward Facebook activity results to the callback manager
	 * created in onCreateView.
	 */
	public void fbActivityResult(int requestCode, int resultCode, Intent data) {
		_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request and result codes are not checked here, so the host must call this only for
	 * RC_GOOGLE_SIGN_IN results; a cancelled or failed sign-in surfaces as an ApiException in
	 * handleGoogleSignInResult.
	 */
	public void googleActivityResult(int requestCode, int resultCode, Intent intent) {
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
		handleGoogleSignInResult(task);
	}

	/**
	 * Session values are cleared before the activity stack is cleared and LoginActivity opens, so
	 * the login screen sees no user, token or auto-login. Facebook is logged out only if its data
	 * exists, while Google data is cleared every time.
	 */
	private void logout() {
		AppPreference.getAppPreferences(_activity).putString("SELECTED_CITY_INFO", "");

		ApplicationController.setUserID(null);
		ApplicationController.setProfileID(null);
		ApplicationController.setToken("");
		ApplicationController.setAutoLogin(false);
		if (ApplicationController.hasFacebookData()) {
			LoginManager.getInstance().logOut();
			ApplicationController.clearFacebookData();
		}
		ApplicationController.clearGoogleData();

		UiUtils.clearActivityStack();
		_activity.switchToActivity(_activity, LoginActivity.class, null);
	}

	/**
	 * Asks the server to link the stored Facebook data. A status of 0 means refusal, and the local
	 * Facebook session and data are then dropped so the app matches the server; any other status
	 * flips the label to unlink and turns auto-login off.
	 */
	private void linkAccount() {
		_activity.showProgressDialog();
		_activity.getDataManager().linkFacebook(new ResultListenerNG<FacebookLinkResponseModel>() {
			@Override
			public void onSuccess(FacebookLinkResponseModel model) {
				_activity.dismissProgressDialog();
				if (model.getStatus() == 0) {
					LoginManager.getInstance().logOut();
					ApplicationController.clearFacebookData();

					_activity.MsgError(model.getMessage());
				} else {
					_lblFacebook.setText(R.string.more_menu_unlink_facebook);
					ApplicationController.setAutoLogin(false);
					_activity.MsgInfo(getString(R.string.more_menu_link_facebook_done));
				}
			}

			@Override
			public void onError(ErrorModel errorModel) {
				// A network or server error also discards the local Facebook login, just as a
				// status 0 reply does.
				LoginManager.getInstance().logOut();
				ApplicationController.clearFacebookData();
				_activity.dismissProgressDialog();
				_activity.MsgError(errorModel.getErrorMsg());
			}
		});
	}

	/**
	 * Local Facebook data is removed only when the server confirms the unlink with a non-zero
	 * status; on refusal or error the data stays and the label still offers unlink.
	 */
	private void unlinkAccount() {
		_activity.showProgressDialog();
		_activity.getDataManager().unlinkFacebook(new ResultListenerNG<FacebookLinkResponseModel>() {
			@Override
			public void onSuccess(FacebookLinkResponseModel model) {
				_activity.dismissProgressDialog();
				if (model.getStatus() == 0) {
					_activity.MsgError(model.getMessage());
				} else {
					LoginManager.getInstance().logOut();
					ApplicationController.clearFacebookData();
					_lblFacebook.setText(R.string.more_menu_link_facebook);
					_activity.MsgInfo(getString(R.string.more_menu_unlink_facebook_done));
				}
			}

			@Override
			public void onError(ErrorModel errorModel) {
				_activity.dismissProgressDialog();
				_activity.MsgError(errorModel.getErrorMsg());
			}
		});
	}

	/**
	 * getResult throws ApiException when sign-in failed or was cancelled. Otherwise the account's
	 * id, ID token, name and email are stored in ApplicationController; linkGoogle takes no
	 * arguments, so this storing must come before it.
	 */
	private void handleGoogleSignInResult (Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			_googleAccount = account;

			ApplicationController.setGoogleData(
					account.getId(),
					account.getIdToken(),
					account.getDisplayName(),
					account.getEmail());
			linkGoogle();
		} catch (ApiException e) {
			// Only the status code is logged; the user sees a generic Google login error.
			Log.w("tagValue", "signInResult:failed code=" + e.getStatusCode());
			_activity.MsgError(getString(R.string.login_google_login_error));
		}
	}

	/**
	 * Status 0 or an error clears the Google data stored just before, so a failed link leaves no
	 * Google data behind. Success turns auto-login on, whereas a successful Facebook link turns it
	 * off.
	 */
	private void linkGoogle() {
		_activity.showProgressDialog();
		_activity.getDataManager().linkGoogle(new ResultListenerNG<FacebookLinkResponseModel>() {
			@Override
			public void onSuccess(FacebookLinkResponseModel model) {
				_activity.dismissProgressDialog();
				if (model.getStatus() == 0) {
					ApplicationController.clearGoogleData();

					_activity.MsgError(model.getMessage());
				} else {
					_lblGoogle.setText(R.string.more_menu_unlink_google);
					ApplicationController.setAutoLogin(true);
					_activity.MsgInfo(getString(R.string.more_menu_link_google_done));
				}
			}

			@Override
			public void onError(ErrorModel errorModel) {
				ApplicationController.clearGoogleData();
				_activity.dismissProgressDialog();
				_activity.MsgError(errorModel.getErrorMsg());
			}
		});
	}

	/**
	 * Google data is cleared only after the server confirms with a non-zero status; status 0 or an
	 * error leaves both the data and the unlink label in place.
	 */
	private void unlinkGoogle() {
		_activity.showProgressDialog();
		_activity.getDataManager().unlinkGoogle(new ResultListenerNG<FacebookLinkResponseModel>() {
			@Override
			public void onSuccess(FacebookLinkResponseModel model) {
				_activity.dismissProgressDialog();
				if (model.getStatus() == 0) {
					_activity.MsgError(model.getMessage());
				} else {
					ApplicationController.clearGoogleData();
					_lblGoogle.setText(R.string.more_menu_link_google);
					_activity.MsgInfo(getString(R.string.more_menu_unlink_google_done));
				}
			}

			@Override
			public void onError(ErrorModel errorModel) {
				_activity.dismissProgressDialog();
				_activity.MsgError(errorModel.getErrorMsg());
			}
		});
	}

	private void confirmLogout(String confirmMessage) {
		// Non-cancellable, so only its two buttons dismiss it; a short vibration accompanies
		// showing it, as with the Google dialogs.
		new AlertDialog.Builder(_activity)
				.setTitle(getString(R.string.confirmation_title))
				.setMessage(confirmMessage)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.confirmation_yes), (dialog, id) -> logout()).setNegativeButton(getString(R.string.confirmation_no), (dialog, id) -> dialog.cancel()).show();
		Util.VibrateShort(_activity);
	}
}
