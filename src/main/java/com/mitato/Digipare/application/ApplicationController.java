/*
 * Serves as the Android Application object that shares app-wide state among screens and schedules
 * local parking-end reminders. onCreate sets the server address, creates the notification channel,
 * and starts the OneSignal, Facebook and country/language setup. Screens keep session data in the
 * public instance lists. Static accessors store login, city, reminder and social-login values in
 * the shared preferences returned by getCalnoTroSharedPreferences. Adding a parking through
 * newParking, or calling UpdateNotifications directly, cancels every reminder and rebuilds them
 * from ListOfActiveParkings. Each reminder is an exact AlarmManager broadcast to
 * NotificationPublisher that carries a prebuilt Notification, keyed by an ID derived from the city
 * ID and plate.
 */
package com.mitato.Digipare.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.multidex.MultiDex;

import com.mitato.Digipare.NotificationSelectedActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.SqliteDB;
import com.mitato.Digipare.Tab_Cities;
import com.mitato.Digipare.Tab_CityAreas;
import com.mitato.Digipare.Tab_CityTariffs;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.broadcastreceiver.NotificationPublisher;
import com.mitato.Digipare.dao.DbHelper;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.BannerModel;
import com.mitato.Digipare.model.CADInfoResponseModel;
import com.mitato.Digipare.model.CountryLanguageModel;
import com.mitato.Digipare.model.CountryModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.LanguageModel;
import com.mitato.Digipare.model.SavedCardDataModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.stringencryptionlib.Lib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.calnotro.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A single instance is created by the platform for the whole process. Instance fields live as long
 * as the process, and the static helpers read and write the shared preferences of the base class.
 */
public class ApplicationController extends MainApplication {

	
	public static final int ANALYTICS_DIMENSION = 1;

	// ###################################################################################################################
	
	public static final String DATABASE_NAME = "digipare_local.db";
    /**
     * The name and version are passed unchanged to every SqliteDB that InitializeData opens, so
     * all three table wrappers open the same local database file.
     */
    public static final int DATABASE_VERSION = 1;

	// ###################################################################################################################

	public static Stack<Activity> ACTIVITY_STACK = new Stack<Activity>();
	
	// ###################################################################################################################

	public static final String DEFAULT_COUNTRY = "BR";

	// ###################################################################################################################
	
	public static final String NOTIFICATION_CHANNEL_ID = "com.mitato.digipare.REMINDER";
	
    // ###################################################################################################################
	
    public ArrayList <CountryLanguageModel> CountryLanguage;
    
    // ###################################################################################################################

    public Tab_Cities Cities;
    public Tab_CityAreas CityAreas;
    public Tab_CityTariffs CityTariffs;
	
	// ###################################################################################################################
    
	public double Latitude;
	public double Longitude;
	public int Destination;
		
	// ###################################################################################################################

	public String MsgSpots;
	
	// ###################################################################################################################
	
	public BalanceModel AccountBalance;
	
	// ###################################################################################################################
	
	public static String AdvertisingID = null;

	// ###################################################################################################################

	public ArrayList <GetCityResponseModel> ListOfCities;
	public ArrayList <GetUserVehicleResponseModel> ListOfVehicles;
	public ArrayList <SavedCardDataModel> ListOfCreditCards;
	/**
	 * Holds the session's active parkings. newParking inserts or replaces entries here.
	 * UpdateNotifications turns them into alarms, and isActiveParkingForVehicle searches them. It
	 * stays null until it is assigned or newParking creates it.
	 */
	public ArrayList <ActiveParkingsModel> ListOfActiveParkings;
	public ArrayList <CADInfoResponseModel> ListOfCADs;
	public ArrayList <BannerModel> Banners;
	
	// ###################################################################################################################
	
	//Instancia do Google Analytics
	private static GoogleAnalytics Analytics;
	
	//Tracker do Google Analytics
	private static Tracker Tracker;
	
	 // #####################################################################
  	
	public static final String USERID = "UserID";
	/**
	 * These are preference key names. setUserID, getUserID, setUserName and getUserName use
	 * literal strings that equal USERID and USERNAME, so the constants and the literals address
	 * the same entries.
	 */
	public static final String USERNAME = "UserName";
	public static final String EMAIL = "Email";
	public static final String DOCUMENT = "Document";
	public static final String PASSWORD = "Password";
	public static final String PROFILE = "Profile";
	public static final String CPF = "Cpf";
	public static final String LOCATION_REQUESTED = "Location_Requested";
	public static final String NOTIFICATION_REQUESTED = "Notification_Requested";
	public static final String ALARM_REQUESTED = "Alarm_Requested";
	public static final String AUTO_LOGIN = "Auto_Login";
	public static final String REGISTRATION_EXECUTED = "REGISTRATION_EXECUTED";
	public static final String REFERRER = "REFERRER";
	public static final String SELECTED_CITY = "Selected_City";
	public static final String PREFERRED_CITY = "Preferred_City";
	public static final String HAS_NOTIFICATION = "HAS_NOTIFICATION";
	public static final String LIST_NOTIFICATION = "LIST_NOTIFICATION";
	public static final String FB_ID = "FB_ID";
	public static final String FB_TOKEN = "FB_TOKEN";
	public static final String FB_NAME = "FB_NAME";
	public static final String FB_EMAIL = "FB_EMAIL";
	public static final String FB_BIRTH = "FB_BIRTH";
	public static final String GOOGLE_ID = "GOOGLE_ID";
	public static final String GOOGLE_TOKEN = "GOOGLE_TOKEN";
	public static final String GOOGLE_NAME = "GOOGLE_NAME";
	public static final String GOOGLE_EMAIL = "GOOGLE_EMAIL";

	// ###################################################################################################################
	
	public static final  String URAGuaruja = "000";
	/**
	 * City identifiers are compared against getCityID values. URAMaua and URAGuaruja hold the same
	 * value, so one stored city ID makes both getSelectedCityIsGuaruja and getSelectedCityIsMaua
	 * return true.
	 */
	public static final  String URAMaua = "000";
	public static final  String URABH = "9999999948";
	public static final  String URASalvador = "9999999944";
	public static final  String URASP = "9999999972";
	public static final  String URAIndaiatuba = "9999999903";
	public static final  String URAPatioShopping = "9999999922";
	public static final  String URAFortaleza = "9999999949";
	public static final  String URAXaxim = "9999999968";
	public static final  String URACuiaba = "9999999917";
	public static final  String URAMaringa = "9999999934";
	public static final  String URAMontesClaros = "9999999899";
	
	// ###################################################################################################################

	private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
	
	/**
	 * The steps run in order once per process, before any activity is created. The base class must
	 * be set up first because setServerAddress is inherited from it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// The address is given to the base class before anything else runs, so later requests
		// through that class go to it.
		setServerAddress("https://api.parking-service.example/ApiProduction");

        // The channel is created only below API 33 from here. createNotificationChannel also does
        // nothing below API 26, so the channel is registered only on API 26 through 32.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            createNotificationChannel();
        }

		// OneSignal Initialization
		OneSignal.initWithContext(this);
		OneSignal.setAppId(ONESIGNAL_APP_ID);

		// promptForPushNotifications will show the native Android notification permission prompt.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
			OneSignal.promptForPushNotifications();
		}

        // The Facebook SDK is initialised with the application context and app activation is
        // logged on every process start.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        
        // Builds the fixed country list in the order Brazil, Costa Rica, Guatemala. Each country
        // is paired with one language: Portuguese for Brazil and Spanish for the other two.
        CountryLanguage = new ArrayList <CountryLanguageModel>();
        CountryLanguage.add(new CountryLanguageModel(new CountryModel(1, "Brasil", "BR"), new LanguageModel[] {new LanguageModel(2, "Português", "PT")}));
        CountryLanguage.add(new CountryLanguageModel(new CountryModel(2, "Costa Rica", "CR"), new LanguageModel[] {new LanguageModel(5, "Español", "ES")}));
        CountryLanguage.add(new CountryLanguageModel(new CountryModel(2, "Guatemala", "GT"), new LanguageModel[] {new LanguageModel(5, "Español", "ES")}));
	}
	
	// ###################################################################################################################

	/*
	 * Abre as tabelas locais de cidades, áreas e tarifas
	 * 
	 */	
    public void InitializeData() {
    	// Each table wrapper gets its own SqliteDB helper on the same database name and version.
    	// Until this runs, Cities, CityAreas and CityTariffs stay null, and updateCityBonus would
    	// fail on its final call.
    	Cities = new Tab_Cities(new SqliteDB(this, ApplicationController.DATABASE_NAME, ApplicationController.DATABASE_VERSION),this);
    	CityAreas = new Tab_CityAreas(new SqliteDB(this, ApplicationController.DATABASE_NAME, ApplicationController.DATABASE_VERSION),this);
    	CityTariffs = new Tab_CityTariffs(new SqliteDB(this, ApplicationController.DATABASE_NAME, ApplicationController.DATABASE_VERSION),this);
    }	
	
	// ###################################################################################################################
    
    public void createNotificationChannel() {
		// Any failure is swallowed, so a missing string resource or a system error leaves the app
		// running without the channel.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	            CharSequence name = getString(R.string.channel_name);
	            String description = getString(R.string.channel_description);
		        // The ID must match the one used in getNotification. On API 26 and above, the
		        // channel's importance, lights and vibration decide how reminders behave, not the
		        // builder.
		        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
	            channel.setDescription(description);
	            
	            channel.enableLights(true);
	            channel.setLightColor(Color.RED);
	            channel.enableVibration(true);
	            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
	            
	            // Register the channel with the system; you can't change the importance
	            // or other notification behaviors after this
	            NotificationManager notificationManager = getSystemService(NotificationManager.class);
	            // Registering a channel ID that already exists does not throw, so calling this on
	            // every start is harmless.
	            if (notificationManager != null) {
		            notificationManager.createNotificationChannel(channel);
	            }
			}
		} catch (Throwable e) {
		}
    }
	
	// ###################################################################################################################

    @Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
	    // MultiDex must be installed in attachBaseContext, before onCreate, so that classes in
	    // secondary dex files can load on pre-Lollipop devices. On newer versions the call does
	    // nothing.
	    MultiDex.install(this);
	}
    
	// ###################################################################################################################

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	// ###################################################################################################################

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	// ###################################################################################################################
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// ###################################################################################################################
	
	public synchronized Tracker getDefaultTracker() {
		// Both the analytics instance and the tracker are static and built lazily under the
		// instance lock. If creation throws, the method returns null, or the tracker from an
		// earlier successful call.
		try {
			if(Analytics == null) {
				Analytics = GoogleAnalytics.getInstance(this);
			}
			
			if(Tracker == null) {
				Tracker = Analytics.newTracker(R.xml.global_tracker);
			}
		} catch (Throwable e) {
		}

        return Tracker;
    }

	// ###################################################################################################################
	
	public void updateCityBonus(String CityID,double BonusValue) {
		// A null city ID or a city list that is not loaded returns at once and does not touch the
		// database either. Only the first in-memory city with an equal ID is updated.
		if(CityID==null) return;
		if(ListOfCities==null) return;
		for(GetCityResponseModel AuxCity: ListOfCities) {
			if(AuxCity.getCityId().equals(CityID)) {
				AuxCity.setBonusValue(BonusValue);
				break;
			}
		}
		// The database row is written even when no in-memory city matched. Cities must have been
		// set by InitializeData, or this throws.
		Cities.UpdateBonusValue(CityID, BonusValue);
	}

	// ###################################################################################################################

	public static void setUserID(String UserID) {
        // apply writes asynchronously, so a getUserID call in the same process right after this
        // already sees the new value from memory.
        getCalnoTroSharedPreferences().edit().putString("UserID", UserID).apply();
	}

	public static String getUserID() {
		return getCalnoTroSharedPreferences().getString("UserID","");
	}

	public static void setUserName(String Username) {
        getCalnoTroSharedPreferences().edit().putString("UserName", Username).apply();
	}

	public static String getDocument() {
		return getCalnoTroSharedPreferences().getString(DOCUMENT,"");
	}

	public static void setDocument(String Document) {
        getCalnoTroSharedPreferences().edit().putString(DOCUMENT, Document).apply();
	}

	public static String getUserName() {
		return getCalnoTroSharedPreferences().getString("UserName","");
	}

	public static void setPassword(String Password) {
        getCalnoTroSharedPreferences().edit().putString(PASSWORD, Password).apply();
	}

	public static String getPassword() {
		return getCalnoTroSharedPreferences().getString(PASSWORD,"");
	}

	public static void setProfileID(String ProfileID) {
        getCalnoTroSharedPreferences().edit().putString(PROFILE, ProfileID).apply();
	}

	public static String getProfileID() {
		return getCalnoTroSharedPreferences().getString(PROFILE,"");
	}

	public static void setEmail(String Email) {
        getCalnoTroSharedPreferences().edit().putString(EMAIL, Email).apply();
	}

	public static String getEmail() {
		return getCalnoTroSharedPreferences().getString(EMAIL,"");
	}

	public static void setCpf(String Cpf) {
        getCalnoTroSharedPreferences().edit().putString(CPF, Cpf).apply();
	}

	public static String getCpf() {
		return getCalnoTroSharedPreferences().getString(CPF,"");
	}
	
	public static void setLocationRequested(boolean Requested) {
        getCalnoTroSharedPreferences().edit().putBoolean(LOCATION_REQUESTED, Requested).apply();
	}

	public static boolean getLocationRequested() {
		return getCalnoTroSharedPreferences().getBoolean(LOCATION_REQUESTED,false);
	}

	public static void setNotificationRequested(boolean Requested) {
        getCalnoTroSharedPreferences().edit().putBoolean(NOTIFICATION_REQUESTED, Requested).apply();
	}

	public static boolean getNotificationRequested() {
		return getCalnoTroSharedPreferences().getBoolean(NOTIFICATION_REQUESTED,false);
	}

	public static void setAlarmRequested(boolean Requested) {
        getCalnoTroSharedPreferences().edit().putBoolean(ALARM_REQUESTED, Requested).apply();
	}

	public static boolean getAlarmRequested() {
		return getCalnoTroSharedPreferences().getBoolean(ALARM_REQUESTED,false);
	}

	public static void setAutoLogin(boolean AutoLogin) {
        getCalnoTroSharedPreferences().edit().putBoolean(AUTO_LOGIN, AutoLogin).apply();
	}

	public static boolean getAutoLogin() {
		return getCalnoTroSharedPreferences().getBoolean(AUTO_LOGIN,false);
	}

	public static void setRegistrationExecuted(boolean RegistrationExecuted) {
        getCalnoTroSharedPreferences().edit().putBoolean(REGISTRATION_EXECUTED, RegistrationExecuted).apply();
	}

	public static boolean getRegistrationExecuted() {
		return getCalnoTroSharedPreferences().getBoolean(REGISTRATION_EXECUTED,false);
	}
	
	/**
	 * The reminder values are minutes before the parking's end time. Zero, the default, disables
	 * that reminder slot in UpdateNotifications and setReminders.
	 */
	public static final String REMINDER1 = "Reminder1";
	public static final String REMINDER2 = "Reminder2";
	public static final String REMINDER3 = "Reminder3";

	public static void setReminder1(int Tempo) {
        getCalnoTroSharedPreferences().edit().putInt(REMINDER1, Tempo).apply();
	}

	public static int getReminder1() {
		return getCalnoTroSharedPreferences().getInt(REMINDER1,0);
	}

	public static void setReminder2(int Tempo) {
        getCalnoTroSharedPreferences().edit().putInt(REMINDER2, Tempo).apply();
	}

	public static int getReminder2() {
		return getCalnoTroSharedPreferences().getInt(REMINDER2,0);
	}

	public static void setReminder3(int Tempo) {
        getCalnoTroSharedPreferences().edit().putInt(REMINDER3, Tempo).apply();
	}

	public static int getReminder3() {
		return getCalnoTroSharedPreferences().getInt(REMINDER3,0);
	}

	// ###################################################################################################################

	public static void setReferrer(String Referrer){
		getCalnoTroSharedPreferences().edit().putString(REFERRER, Referrer).apply();
	}

	public static String getReferrer(){
		return getCalnoTroSharedPreferences().getString(REFERRER, null);
	}

	// ###################################################################################################################

	public static void setSelectedCity(GetCityResponseModel data) {
		
		// The whole city model is stored as Gson JSON. getSelectedCity reads back only the ID, and
		// getSelectedCityData reads back the full model.
		String JSONData = new Gson().toJson(data);
        getCalnoTroSharedPreferences().edit().putString(SELECTED_CITY, JSONData).apply();
	}

	public static String getSelectedCity() {
		// An absent key gives an empty string and returns null. JSON that Gson cannot parse, or
		// that parses to null, also returns null.
		String JSONData = getCalnoTroSharedPreferences().getString(SELECTED_CITY,"");
		if(JSONData.length() == 0) {
			return null;
		}
		
		try {
			GetCityResponseModel AuxCity = new Gson().fromJson(JSONData, GetCityResponseModel.class);
			if(AuxCity != null)
				return AuxCity.getCityId();
		} catch (Throwable e) {
		}
		
		return null;
	}

	public static GetCityResponseModel getSelectedCityData() {
		String JSONData = getCalnoTroSharedPreferences().getString(SELECTED_CITY,"");
		if(JSONData.length() == 0) {
			return null;
		}
		
		try {
			return new Gson().fromJson(JSONData, GetCityResponseModel.class);
		} catch (Throwable e) {
		}
		
		return null;
	}
	
	public static boolean getSelectedCityOperatesOnMap() {
        // Returns true only when the selected city ID equals URAGuaruja, URAMaua or
        // URAMontesClaros, ignoring case. A missing selection returns false.
        String SelectedCity = getSelectedCity();
        
        if(SelectedCity == null) {
            return false;
        }
        else if(SelectedCity.equalsIgnoreCase(ApplicationController.URAGuaruja)
                ||SelectedCity.equalsIgnoreCase(ApplicationController.URAMaua)
                ||SelectedCity.equalsIgnoreCase(ApplicationController.URAMontesClaros)) {
        	return true;
        }
        else {
        	return false;
        }
	}
	
	public static boolean getSelectedCityIsGuaruja() {
		String SelectedCity = getSelectedCity();
        
        if(SelectedCity == null) {
        	return false;
        }
        else if(SelectedCity.equalsIgnoreCase(ApplicationController.URAGuaruja)) {
        	return true;
        }
        else {
        	return false;
        }
	}
	
	public static boolean getSelectedCityIsMaua() {
		String SelectedCity = getSelectedCity();
        
        if(SelectedCity == null) {
        	return false;
        }
        else if(SelectedCity.equalsIgnoreCase(ApplicationController.URAMaua)) {
        	return true;
        }
        else {
        	return false;
        }
	}
	
	public static boolean getSelectedCityIsMontesClaros() {
		String SelectedCity = getSelectedCity();
        
        if(SelectedCity == null) {
        	return false;
        }
        else if(SelectedCity.equalsIgnoreCase(ApplicationController.URAMontesClaros)) {
        	return true;
        }
        else {
        	return false;
        }
	}

	// ###################################################################################################################
	
	public static void setPreferredCity(GetCityResponseModel Data) {
		
		String JSONData = new Gson().toJson(Data);
        getCalnoTroSharedPreferences().edit().putString(PREFERRED_CITY, JSONData).apply();
	}

	public static GetCityResponseModel getPreferredCity() {
		// Works like getSelectedCityData but under a separate key, so the preferred city and the
		// selected city are stored independently.
		String JSONData = getCalnoTroSharedPreferences().getString(PREFERRED_CITY,"");
		if(JSONData.length() == 0) {
			return null;
		}
		
		try {
			return new Gson().fromJson(JSONData, GetCityResponseModel.class);
		} catch (Throwable e) {
		}
		
		return null;
	}

	// ###################################################################################################################

	public static String formatLicensePlate(String LicensePlate) {
		
		// A null plate becomes an empty string, and any plate outside the default country is
		// returned unchanged.
		if(LicensePlate == null) {
			return "";
		}
		
		if(getCountry().equalsIgnoreCase(DEFAULT_COUNTRY)) {
			// Only a seven-character plate made of three uppercase letters and four digits gets a
			// space. For example, ABC1234 becomes "ABC 1234", while ABC1D23 or abc1234 is returned
			// as given.
			if(LicensePlate.length() > 4) {
				if(LicensePlate.length() == 7) {
					//Old: ABC1234 -> ABC 1234
					if((LicensePlate.charAt(0) >= 'A' && LicensePlate.charAt(0) <= 'Z')
							&&(LicensePlate.charAt(1) >= 'A' && LicensePlate.charAt(1) <= 'Z')
							&&(LicensePlate.charAt(2) >= 'A' && LicensePlate.charAt(2) <= 'Z')
							&&(LicensePlate.charAt(3) >= '0' && LicensePlate.charAt(3) <= '9')
							&&(LicensePlate.charAt(4) >= '0' && LicensePlate.charAt(4) <= '9')
							&&(LicensePlate.charAt(5) >= '0' && LicensePlate.charAt(5) <= '9')
							&&(LicensePlate.charAt(6) >= '0' && LicensePlate.charAt(6) <= '9')) {
						LicensePlate = String.format("%s %s", LicensePlate.substring(0,3),LicensePlate.substring(3));
					}
				}
			}
		}
		
		return LicensePlate;
	}
	
	// ###################################################################################################################
	
	/*
	 * Valida a placa conforme o país atual
	 * 
	 * @param LicensePlate Placa que deve ser validada
	 */		
	public static boolean validateLicensePlate(String LicensePlate) {
		// For the default country, the plate must be exactly seven characters: three uppercase
		// letters, a digit, then a letter A to J or a digit, then two digits. ABC1234 and ABC1D23
		// pass. ABC1K23 fails because K is past J, and abc1234 fails because of the lowercase
		// letters.
		if(LicensePlate == null) {
			return false;
		}
		
		if(getCountry().equalsIgnoreCase(DEFAULT_COUNTRY)) {
			//MERCOSUL: ABC1D23
			//Old: ABC1234
			
			if(LicensePlate.length() != 7) {
				return false;
			}
			
			if((LicensePlate.charAt(0) >= 'A' && LicensePlate.charAt(0) <= 'Z')
					&&(LicensePlate.charAt(1) >= 'A' && LicensePlate.charAt(1) <= 'Z')
					&&(LicensePlate.charAt(2) >= 'A' && LicensePlate.charAt(2) <= 'Z')
					&&(LicensePlate.charAt(3) >= '0' && LicensePlate.charAt(3) <= '9')
					&&((LicensePlate.charAt(4) >= 'A' && LicensePlate.charAt(4) <= 'J') || (LicensePlate.charAt(4) >= '0' && LicensePlate.charAt(4) <= '9'))
					&&(LicensePlate.charAt(5) >= '0' && LicensePlate.charAt(5) <= '9')
					&&(LicensePlate.charAt(6) >= '0' && LicensePlate.charAt(6) <= '9')) {
				return true;
			} else {
				return false;
			}
		}
		else 
		{
			// Outside the default country, only the length is checked. Any string of up to 12
			// characters, including an empty one, is accepted.
			if(LicensePlate.length() > 12) {
				return false;
			}
			else
				return true;
		}
	}

	// ###################################################################################################################
	
	static {
	    // The native library loads when the class is initialised. If it cannot be found, the class
	    // fails to initialise with an UnsatisfiedLinkError. Lib.encryptString in getDeviceInfo
	    // depends on it.
	    System.loadLibrary("stringencryptionlib");
	}

	// ###################################################################################################################
	
	public static boolean containsOnlyLettersAndNumbers(String str) {
		// Null and empty input count as valid. Otherwise only ASCII letters and digits match, so
		// "ABC123" is true and "ABC-1" or "ÁBC" is false.
		if(str == null || str.isEmpty()) {
			return true;
		}
		
		String pattern= "^[a-zA-Z0-9]*$";
		Pattern p = Pattern.compile(pattern);
		java.util.regex.Matcher m =p.matcher(str);
		
		return m.matches();
	}
	
	// ###################################################################################################################

	public void UpdateNotifications() {
		
		// On API 33 and above, without notification permission, nothing is cancelled or scheduled
		// and existing alarms stay in place.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			if(!AppPermission.getInstance().getNotificationGranted(this)) {
				return;
			}
		}
		
		try {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (mNotificationManager != null) {
				// Clears every notification this app has already shown before the alarms are
				// rebuilt.
				mNotificationManager.cancelAll();
			}
			
			if(ListOfActiveParkings != null && ListOfActiveParkings.size() != 0) {
				// Each parking's four alarm IDs are cancelled before any new one is scheduled.
				// This way, alarms for reminder slots that are now disabled do not survive.
				for(ActiveParkingsModel Parking: ListOfActiveParkings)
					cancelReminder(Parking.getCityID(), Parking.getVehicleLicensePlate());
				
				// If all three reminder settings are zero, the alarms stay cancelled. setReminders
				// still adds the end-time alarm when any slot is non-zero.
				if(getReminder1() != 0 || getReminder2() != 0 || getReminder3() != 0) {
					for(ActiveParkingsModel Parking: ListOfActiveParkings) {
						// Parkings with zero booking duration are skipped. The per-parking try
						// means that a bad end time or a null city ID skips only that parking.
						if(Parking.getBookingDuration() == 0)
							continue;
						
						try {
							// Xaxim
							if(Parking.getCityID().equals("9999999968"))
								continue;
							
							// Parkings whose city ID equals URAXaxim's value are skipped by the
							// check above. The booking end time string is parsed by
							// Util.ToDateTime, and a null result makes setReminders return without
							// scheduling.
							setReminders(Parking, Parking.getCityID(), Parking.getVehicleLicensePlate(), Util.ToDateTime(Parking.getBookingEndTime()));
						} catch (Throwable e) {
						}
					}
				}
			}
		} catch (Throwable e) {
		}
	}
	
	// ###################################################################################################################

	private void setReminders(ActiveParkingsModel Parking, String CityID, String LicensePlate, Date FormattedEndMinus24) {
		
		// All three arguments are required. An empty city ID or plate, or a missing end date,
		// schedules nothing.
		if(CityID == null || CityID.length() == 0)
			return;
		else if(LicensePlate == null || LicensePlate.length() == 0)
			return;
		else if(FormattedEndMinus24 == null)
			return;
		
		try {
			// The base ID is the sum of the character codes of the city ID and the plate. For
			// example, city "12" and plate "AB" give 49+50+65+66 = 230, so the alarms use 230,
			// 231, 232 and 233. cancelReminder(String, String) computes the same sum.
			int IDBase = 0;
			
			for(int i=0;i<CityID.length();i++) {
				IDBase += CityID.charAt(i);
			}
			
			for(int i=0;i<LicensePlate.length();i++) {
				IDBase += LicensePlate.charAt(i);
			}
			
			// Each enabled slot fires its minutes times 60000 ms before the end. For example, 15
			// minutes before a 10:00 end gives 900000 ms, so the alarm is at 09:45. The fourth
			// alarm, IDBase+3, fires at the end time itself. For URAPatioShopping the messages
			// leave out the plate.
			long AuxReminderPeriod;
			
			// ###################################################################################################################
			
			if(getReminder1() > 0) {
				// ###################################################################################################################
				
		        AuxReminderPeriod = getReminder1() * (60 * 1000L);
				// ###################################################################################################################
				
				addReminder(Parking, IDBase, new Date(FormattedEndMinus24.getTime() - AuxReminderPeriod), FormattedEndMinus24, 
						(CityID.equalsIgnoreCase(ApplicationController.URAPatioShopping) ?
								String.format(getString(R.string.notification_message_patioshopping)
										                   ,getReminder1()
										                   ,Util.FormatarHoraHHMM(FormattedEndMinus24))
						:
							String.format(getString(R.string.notification_message)
	                               ,LicensePlate
	                               ,getReminder1()
	                               ,Util.FormatarHoraHHMM(FormattedEndMinus24))));
			}
			
			// ###################################################################################################################
			
			if(getReminder2() > 0) {
				// ###################################################################################################################
				
		        AuxReminderPeriod = getReminder2() * (60 * 1000L);
				// ###################################################################################################################
				
				addReminder(Parking, IDBase + 1, new Date(FormattedEndMinus24.getTime() - AuxReminderPeriod), FormattedEndMinus24
						, CityID.equalsIgnoreCase(ApplicationController.URAPatioShopping) ?
								String.format(getString(R.string.notification_message_patioshopping)
										                   ,getReminder2()
										                   ,Util.FormatarHoraHHMM(FormattedEndMinus24))
						:
							String.format(getString(R.string.notification_message)
	                               ,LicensePlate
	                               ,getReminder2()
	                               ,Util.FormatarHoraHHMM(FormattedEndMinus24)));
			}
			
			// ###################################################################################################################
			
			if(getReminder3() > 0) {
				// ###################################################################################################################
				
		        AuxReminderPeriod = getReminder3() * (60 * 1000L);
				// ###################################################################################################################
				
				addReminder(Parking, IDBase + 2, new Date(FormattedEndMinus24.getTime() - AuxReminderPeriod), FormattedEndMinus24
						, CityID.equalsIgnoreCase(ApplicationController.URAPatioShopping) ?
								String.format(getString(R.string.notification_message_patioshopping)
										                   ,getReminder3()
										                   ,Util.FormatarHoraHHMM(FormattedEndMinus24))
						:
							String.format(getString(R.string.notification_message)
	                               ,LicensePlate
	                               ,getReminder3()
	                               ,Util.FormatarHoraHHMM(FormattedEndMinus24)));
			}
			
			// ###################################################################################################################
				
			addReminder(Parking, IDBase + 3, FormattedEndMinus24, FormattedEndMinus24
				, CityID.equalsIgnoreCase(ApplicationController.URAPatioShopping) ?
						getString(R.string.notification_message_patioshopping_end)
				:
					String.format(getString(R.string.notification_parking_end)
						                   ,LicensePlate));
			
		} catch (Throwable e) {
		}
	}
	
	// ###################################################################################################################

	@SuppressLint("UnspecifiedImmutableFlag")
	public void addReminder(ActiveParkingsModel Parking, int ID,Date dateReminder, Date dateEnd, String Message) {
		// All failures are swallowed, so a reminder that cannot be scheduled produces no error for
		// the caller.
		try {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (mNotificationManager != null) {
				// Removes any notification already shown with this ID and its pending alarm, so
				// rescheduling replaces rather than duplicates.
				mNotificationManager.cancel(ID);
			}
			
			cancelReminder(ID);
			
			// A time already in the past, or later than the end, is dropped. The end-time alarm
			// passes because its time equals dateEnd, and before() is false for equal dates.
			if(dateReminder.before(new Date()) || dateReminder.after(dateEnd))
				return;
			
	        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
	        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, ID);
	        // The finished Notification is built now and carried in the intent.
	        // NotificationPublisher shows it under NOTIFICATION_ID when the alarm fires.
	        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, getNotification(Parking, ID, Message));
	
	        PendingIntent pending;
	        
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
	        	// The request code is the reminder ID, so each ID gets its own PendingIntent.
	        	// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same ID.
	        	pending = PendingIntent.getBroadcast(this, ID, notificationIntent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
	        }
	        else {
	        	pending = PendingIntent.getBroadcast(this, ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        }
	
	        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {        	
	        	// RTC_WAKEUP uses wall-clock time and wakes the device. On API 23 and above,
	        	// setExactAndAllowWhileIdle lets the alarm fire during Doze as well.
	        	alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dateReminder.getTime(), pending);
	        }
	        else {
	        	alarmManager.setExact(AlarmManager.RTC_WAKEUP, dateReminder.getTime(), pending);
	        }
		} catch (Throwable e) {
		}
	}
    
	// ###################################################################################################################
    
	public void cancelReminder(int ID) {
		try {
	    	Intent intent = new Intent(this, NotificationPublisher.class);
			intent.putExtra(NotificationPublisher.NOTIFICATION_ID, ID);
			
			// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so only alarms
			// that addReminder created are looked up and cancelled. Matching uses the component
			// and request code, and ignores extras.
			PendingIntent sender = PendingIntent.getBroadcast(this, ID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
	        
	        if(sender != null) {
				AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
				if(alarmManager != null) {
					alarmManager.cancel(sender);
				}
	        }
		} catch (Throwable e) {
		}
    }

	// ###################################################################################################################

	public void cancelReminder(String CityID, String LicensePlate) {
		// Both arguments must be non-null, or length() throws. The sum must stay identical to the
		// one in setReminders so that these four IDs hit the same alarms.
		int IDBase = 0;
		
		for(int i=0;i<CityID.length();i++) {
			IDBase += CityID.charAt(i);
		}
		
		for(int i=0;i<LicensePlate.length();i++) {
			IDBase += LicensePlate.charAt(i);
		}
		
		// All four IDs are cancelled whether or not each slot was ever scheduled. Cancelling an ID
		// that has no alarm does nothing.
		cancelReminder(IDBase);
		cancelReminder(IDBase + 1);
		cancelReminder(IDBase + 2);
		cancelReminder(IDBase + 3);
	}
	
	// ###################################################################################################################
    
	public static void logPermissionDenied(String PermissionID) {
    }
    
    // ###################################################################################################################
    
    public static void checkReferral(){
		try {
			if(getReferrer() == null)
				return;

			setReferrer(null);
		} catch (Throwable e) {
		}
	}

    // ###################################################################################################################
    
    public static void logAPIError(String ClassName,String MethodName,String Message) {
    	try {
    		Message = Util.OnlyLettersAndDigits(Message);
    		if(Message.length() > 250) {
    			Message = Message.substring(0,250);
    		}
		} catch (Throwable e) {
		}
    }

    // ###################################################################################################################
    
    public static void logApplicationError(String ClassName,String MethodName,String Message) {
    	try {
    		Message = Util.OnlyLettersAndDigits(Message);
    		if(Message.length() > 250) {
    			Message = Message.substring(0,250);
    		}
		} catch (Throwable e) {
		}
    }

    // ###################################################################################################################
    
    public static void logAPIDebug(String DebugInfo) {
    	try {
    		String Auxvalor = Util.OnlyLettersAndDigits(DebugInfo);
    		if(Auxvalor.length() > 250) {
    			Auxvalor = Auxvalor.substring(0,250);
    		}
		} catch (Throwable e) {
		}
    }
    	
    // ###################################################################################################################
    
    private Notification getNotification(ActiveParkingsModel Parking, int ID, String content) {
    	Notification notification;
    	
    	// The sound URI points to the raw alarm resource. It is applied only on the pre-O path,
    	// because on API 26 and above the channel controls sound.
    	Uri alarmSound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm);
    	Notification.Builder builder;
    	// On API 26 and above the builder is tied to NOTIFICATION_CHANNEL_ID. Below that, sound,
    	// vibration and lights are set on the notification itself.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
    		builder = new Notification.Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
    		.setContentTitle(getString(R.string.info_title));
    	}
    	else {
    		builder = new Notification.Builder(this)
    			.setContentTitle(getString(R.string.info_title))
    	    	.setSound(alarmSound)
    	    	.setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
    	    	.setLights(Color.RED, 3000, 3000);
    	}

    	Intent selectedIntent = new Intent(this,NotificationSelectedActivity.class);
    	// Tapping the notification opens NotificationSelectedActivity with the parking under extra
    	// "P". The request code is the reminder ID, so each reminder keeps its own parking extras.
    	selectedIntent.putExtra("P", Parking);
		
    	PendingIntent selectedPending;
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
    		selectedPending = PendingIntent.getActivity(this, ID, selectedIntent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
    	}
    	else {
    		selectedPending = PendingIntent.getActivity(this, ID, selectedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	}
		
    	// The custom RemoteViews layout is the collapsed view. BigTextStyle gives the expanded
    	// view the full message text.
    	Notification.Builder builder2 = builder.setContent(getComplexNotificationView(content));
        builder2.setSmallIcon(R.drawable.remainder_alarm);
        builder2.setContentIntent(selectedPending);
        builder2.setStyle(new Notification.BigTextStyle().bigText(content));
        notification = builder2.build();
        
        return notification;
    }
    
    // ###################################################################################################################

    private RemoteViews getComplexNotificationView(String content) {
    	// The layout gets the alert icon, the info_title string and the message text. This matches
    	// the title set on the builder in getNotification.
    	RemoteViews notificationView = new RemoteViews(getContext().getPackageName(), R.layout.local_notification_layout);
            
        // Set the alert image
        notificationView.setImageViewResource(R.id.img_notification_alert, R.drawable.remainder_alarm);
  
        // Set Notification Title
        notificationView.setTextViewText(R.id.notification_title, getString(R.string.info_title));
        // Set Notification Text
        notificationView.setTextViewText(R.id.notification_message, content);
        
        return notificationView;
    }
    
    // ###################################################################################################################
    
	public static String formatCurrency(double Value) {
		// For the default country, the value is formatted with FormatarValorVirgula to two
		// decimals. For "CR" it uses FormatarValorParaApresentacao with no decimals. For "GT" and
		// any other country it uses FormatarValor with two decimals.
		if(ApplicationController.getCountry().equalsIgnoreCase(ApplicationController.DEFAULT_COUNTRY))
			return Util.FormatarValorVirgula(Value, 2);
		else if(ApplicationController.getCountry().equalsIgnoreCase("CR"))
			return Util.FormatarValorParaApresentacao(Value, 0);
		else if(ApplicationController.getCountry().equalsIgnoreCase("GT"))
			return Util.FormatarValor(Value, 2);
		else
			return Util.FormatarValor(Value, 2);
	}
	
    // ###################################################################################################################
    
	public boolean isActiveParkingForVehicle(String CityID, int AreaID, String LicensePlate) {
		// A null or empty list returns false. An entry that throws during comparison, for example
		// because its city ID is null, is skipped, and the search continues.
		boolean AuxResult = false;
		
		try {
			//Procura nos estacionamentos se ja possui um com os mesmos dados do estacionamento parametrizado
			if(ApplicationController.this.ListOfActiveParkings != null && ApplicationController.this.ListOfActiveParkings.size() != 0) {
				for(ActiveParkingsModel Parking: ApplicationController.this.ListOfActiveParkings) {
					try {
						// A positive AreaID must match as well. Zero or a negative value matches
						// on city ID (exact case) and plate (ignoring case) only.
						if(AreaID > 0) {
							//Caso tenha encontrado
							if(Parking.getCityID().equals(CityID) && Parking.getAreaID() == AreaID && Parking.getVehicleLicensePlate().equalsIgnoreCase(LicensePlate)) {
								AuxResult = true;
								break;
							}
						} else {
							//Caso tenha encontrado
							if(Parking.getCityID().equals(CityID) && Parking.getVehicleLicensePlate().equalsIgnoreCase(LicensePlate)) {
								AuxResult = true;
								break;
							}
						}
					} catch (Throwable e) {
					}
				}
			}
		} catch (Throwable e) {}
		
		return AuxResult;
	}

    // ###################################################################################################################
	
	public void newParking(GetCityResponseModel City, String CityID, String CityName, int AreaID, String AreaName, String VehicleName, String SpotNumber, String LicensePlate, int VehicleType, String AuthorizationNumber,
		int BookingDuration, String BookingStartTime, String BookingEndTime, String AreaStartTime, String AreaEndTime, int CityTimeZoneDiff, int RuleNumber, String BookingType, String Latitude, String Longitude, String CancelTicket) {
		
		// Null area times become empty strings so the length checks below can tell whether an area
		// window was given.
		if(AreaStartTime == null) {
			AreaStartTime = "";
		}
		
		if(AreaEndTime == null) {
			AreaEndTime = "";
		}
		
		ActiveParkingsModel NewParking = new ActiveParkingsModel();
		NewParking.setOrigin("APP Digipare");
		NewParking.setCityID(CityID);
		NewParking.setCityName(CityName);
		NewParking.setAreaID(AreaID);
		NewParking.setAreaName(AreaName);
		NewParking.setVehicleName(VehicleName);
		NewParking.setSpotNumber(SpotNumber);
		NewParking.setVehicleLicensePlate(LicensePlate);
		NewParking.setAuthorizationNumber(AuthorizationNumber);
		NewParking.setBookingDuration(BookingDuration);
		NewParking.setTimeZone(CityTimeZoneDiff);
		NewParking.setRuleNumber(RuleNumber);
		NewParking.setVehicleType(VehicleType);
		NewParking.setBookingType(BookingType);
		NewParking.setLatitude(Latitude);
		NewParking.setLongitude(Longitude);
		NewParking.setCity(City);
		NewParking.setCancelTicket(CancelTicket);
		
		// The list is created on first use, so newParking works even before any list was loaded.
		if(ApplicationController.this.ListOfActiveParkings == null){
			ApplicationController.this.ListOfActiveParkings = new ArrayList<ActiveParkingsModel>();
		}
		
		// Booking times are parsed, shifted by CityTimeZoneDiff through Util.toLocalTime, and
		// reformatted with FormatarDataHoraBanco. UpdateNotifications later parses the stored end
		// time to place the alarms.
		NewParking.setBookingStartTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(BookingStartTime), CityTimeZoneDiff)));
		NewParking.setBookingEndTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(BookingEndTime), CityTimeZoneDiff)));

		if(AreaStartTime.length() > 0) {
			NewParking.setAreaStartTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(AreaStartTime), CityTimeZoneDiff)));
		} else {
			NewParking.setAreaStartTime("");
		}
		
		if(AreaEndTime.length() > 0) {
			NewParking.setAreaEndTime(Util.FormatarDataHoraBanco(Util.toLocalTime(Util.ToDateTime(AreaEndTime), CityTimeZoneDiff)));
		} else {
			NewParking.setAreaEndTime("");
		}

		//Procura se existe e então adicionar o novo estacionamento
		int ActiveParkingIndex = -1;
		
		// Finds the first existing entry to replace. It matches on city and plate, and also on
		// area unless the existing entry's city is one of the five listed constants.
		for (int p = 0; p < ApplicationController.this.ListOfActiveParkings.size();p++) {

			ActiveParkingsModel Parking = ApplicationController.this.ListOfActiveParkings.get(p);
			
			// For these cities, one vehicle has at most one active parking per city, whatever the
			// area. For example, a new area for the same plate in URABH replaces the old entry
			// instead of adding a second one.
			if(Parking.getCityID().equalsIgnoreCase(ApplicationController.URABH)
				||Parking.getCityID().equalsIgnoreCase(ApplicationController.URASalvador)
				||Parking.getCityID().equalsIgnoreCase(ApplicationController.URAGuaruja)
				||Parking.getCityID().equalsIgnoreCase(ApplicationController.URAMaua)
				||Parking.getCityID().equalsIgnoreCase(ApplicationController.URAMontesClaros)) {

				if(Parking.getCityID().equalsIgnoreCase(NewParking.getCityID()) && Parking.getVehicleLicensePlate().equalsIgnoreCase(NewParking.getVehicleLicensePlate())) {
					ActiveParkingIndex = p;
					break;
				}
			} else if(Parking.getCityID().equalsIgnoreCase(NewParking.getCityID()) && Parking.getVehicleLicensePlate().equalsIgnoreCase(NewParking.getVehicleLicensePlate()) && Parking.getAreaID() == NewParking.getAreaID()) {
				ActiveParkingIndex = p;
				break;
			}
		}

		// An existing match is replaced at its position, which keeps the list order. Otherwise the
		// new parking is appended.
		if(ActiveParkingIndex >= 0) {
			ApplicationController.this.ListOfActiveParkings.set(ActiveParkingIndex, NewParking);
		} else {
			ApplicationController.this.ListOfActiveParkings.add(NewParking);
		}
		
		// All alarms are rebuilt from the updated list, so the new or replaced parking gets its
		// reminders right away.
		UpdateNotifications();
	}
    
    // ###################################################################################################################

	public ArrayList <GetCityResponseModel> getAllRecentCities(Context CurrentContext) {
		ArrayList <GetCityResponseModel> RecentCities = new ArrayList <GetCityResponseModel>();
		
		try {
			// The result follows the order of the IDs returned by DbHelper.getAllRecentCities. IDs
			// with no matching city in ListOfCities are left out. If ListOfCities is null, the
			// exception is swallowed and an empty or partial list is returned.
			DbHelper CurrentDbHelper = new DbHelper(CurrentContext);
			
			ArrayList <String> AuxRecentCities = CurrentDbHelper.getAllRecentCities();
		
			for(String AuxCityID: AuxRecentCities) {
				for(GetCityResponseModel AuxCity: ApplicationController.this.ListOfCities) {
					if(AuxCity.getCityId().equalsIgnoreCase(AuxCityID)) {
						RecentCities.add(AuxCity);
						break;
					}
				}
			}
		} catch (Throwable e) {
		}
		
		return RecentCities;
	}

    // ###################################################################################################################

    public static boolean ignoreAITFormatForModel()
    {
        // Any device whose manufacturer contains "asus", ignoring case, returns true before the
        // model list is checked.
        if (Build.MANUFACTURER.toLowerCase().contains("asus"))
            return true;

        // The model is uppercased and checked for any entry as a substring. For example, a model
        // "sm-g610f/ds" becomes "SM-G610F/DS", which contains "SM-G610F" and returns true.
        String[] modelList = {"SM-G610F","SM-A720F","J500", "J600", "A510", "A205", "X013", "ZB551", "ZE500"
                , "ZE520", "ZE550", "ZE551", "ZE552", "ZE553", "A9100", "M571H", "M2102"};

        try {
            String currentModel = Build.MODEL.toUpperCase();

            //Verifica em cada item da lista
            for (String s : modelList) {
                //Se contem um dos modelos
                if (currentModel.contains(s)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}

        return false;
    }

    // ###################################################################################################################

    public static boolean ignoreFormatForModel()
    {
    	// The same asus rule applies here as in ignoreAITFormatForModel, with a longer substring
    	// list checked the same way against the uppercased model.
    	if(Build.MANUFACTURER.toLowerCase().contains("asus"))
    		return true;

    	String[] modelList = {"SM-A720F","Z002", "T00G", "T00P", "T00K", "T00J", "T00F", "T00Q", "T00I", "X00HD", "X00ID", "Z00AD", "Z008D", "Z00D", "Z00LD", "Z00ED", "Z012D", "Z017D", "X00GD", "Z01HDA"
    		, "A001"
    		, "X00DD", "X008D", "Z01BD", "Z01FD", "Z016D", "Z01KD", "Z01GD", "Z01MD", "X00LD", "Z00UD"
    		, "A007"
    		, "A002"
    		, "L001"
    		, "X013", "X00BD", "X007D", "X00AD", "X009D", "Z00VD"
    		, "Z007"
    		, "T00N", "T00E", "T00C", "T008", "T004", "T003"
    		, "LPCS23"
    		, "Z00YD"
    		, "G500TG"
    		, "Z00M"
    		, "ZB500"
    		, "J500", "J600", "A510", "A205"
    		, "ZB551", "ZE500", "ZE520", "ZE550", "ZE551", "ZE552", "ZE553"
    		, "A9100", "M571H", "M2102" };
    	try
    	{
    		//Modelo do aparelho
    		String currentModel = Build.MODEL.toUpperCase();

    		//Verifica em cada item da lista
    		for (String s : modelList) {
    			//Se contem um dos modelos
    			if(currentModel.contains(s)) {
    				return true;
    			}
    		}

    	} catch(Throwable e) { }
    	return false;
    }
    
    // ###################################################################################################################


	public static void setFacebookData(String ID, String Token, String Name, String Email, String Birth) {
		// Each key is written in its own apply, so the five values are not committed as one atomic
		// edit.
		getCalnoTroSharedPreferences().edit().putString(FB_ID, ID).apply();
		getCalnoTroSharedPreferences().edit().putString(FB_TOKEN, Token).apply();
		getCalnoTroSharedPreferences().edit().putString(FB_NAME, Name).apply();
		getCalnoTroSharedPreferences().edit().putString(FB_EMAIL, Email).apply();
		getCalnoTroSharedPreferences().edit().putString(FB_BIRTH, Birth).apply();
	}
	public static void clearFacebookData() {
		// Values are set to empty strings rather than removed. hasFacebookData therefore reports
		// false after clearing, because it checks lengths.
		getCalnoTroSharedPreferences().edit().putString(FB_ID, "").apply();
		getCalnoTroSharedPreferences().edit().putString(FB_TOKEN, "").apply();
		getCalnoTroSharedPreferences().edit().putString(FB_NAME, "").apply();
		getCalnoTroSharedPreferences().edit().putString(FB_EMAIL, "").apply();
		getCalnoTroSharedPreferences().edit().putString(FB_BIRTH, "").apply();
	}

	public static boolean hasFacebookData() {
		// Both the ID and the token must be non-empty. Name, email and birth date do not affect
		// the result.
		return  (getFacebookID().length() > 0 && getFacebookToken().length() > 0);
	}

	public static String getFacebookID() {
		return getCalnoTroSharedPreferences().getString(FB_ID, "");
	}
	public static String getFacebookToken() {
		return getCalnoTroSharedPreferences().getString(FB_TOKEN, "");
	}
	
	public static String getFacebookName() {
		return getCalnoTroSharedPreferences().getString(FB_NAME, "");
	}
	public static String getFacebookEmail() {
		return getCalnoTroSharedPreferences().getString(FB_EMAIL, "");
	}
	public static String getFacebookBirth() {
		return getCalnoTroSharedPreferences().getString(FB_BIRTH, "");
	}
	

	// ###################################################################################################################


	public static void setGoogleData(String ID, String Token, String Name, String Email) {
		getCalnoTroSharedPreferences().edit().putString(GOOGLE_ID, ID).apply();
		getCalnoTroSharedPreferences().edit().putString(GOOGLE_TOKEN, Token).apply();
		getCalnoTroSharedPreferences().edit().putString(GOOGLE_NAME, Name).apply();
		getCalnoTroSharedPreferences().edit().putString(GOOGLE_EMAIL, Email).apply();
	}
	public static void clearGoogleData() {
		getCalnoTroSharedPreferences().edit().putString(GOOGLE_ID, "").apply();
		getCalnoTroSharedPreferences().edit().putString(GOOGLE_TOKEN, "").apply();
		getCalnoTroSharedPreferences().edit().putString(GOOGLE_NAME, "").apply();
		getCalnoTroSharedPreferences().edit().putString(GOOGLE_EMAIL, "").apply();
	}
	
	public static boolean hasGoogleData() {
		return  (getGoogleID().length() > 0 && getGoogleToken().length() > 0);
	}

	public static String getGoogleID() {
		return getCalnoTroSharedPreferences().getString(GOOGLE_ID, "");
	}
	public static String getGoogleToken() {
		return getCalnoTroSharedPreferences().getString(GOOGLE_TOKEN, "");
	}
	
	public static String getGoogleName() {
		return getCalnoTroSharedPreferences().getString(GOOGLE_NAME, "");
	}
	public static String getGoogleEmail() {
		return getCalnoTroSharedPreferences().getString(GOOGLE_EMAIL, "");
	}

	public static String getListNotification() {
		return getCalnoTroSharedPreferences().getString(LIST_NOTIFICATION, "");
	}
	public static void setListNotification(String notification) {
		getCalnoTroSharedPreferences().edit().putString(LIST_NOTIFICATION, notification).apply();
	}
	public static Boolean getHasNotification() {
		return getCalnoTroSharedPreferences().getBoolean(HAS_NOTIFICATION,false);
	}
	public static void setHasNotification(boolean hasNotification) {
		getCalnoTroSharedPreferences().edit().putBoolean(HAS_NOTIFICATION, hasNotification).apply();
	}

	public static final String OPEN_PARKING_EXTENSION = "OPEN_PARKING_EXTENSION";
	public static final String OPEN_PARKING_EXTENSION_DATA = "OPEN_PARKING_EXTENSION_DATA";

	public static Boolean getOpenParkingExtension() {
		return getCalnoTroSharedPreferences().getBoolean(OPEN_PARKING_EXTENSION,false);
	}
	public static void setOpenParkingExtension(boolean data) { getCalnoTroSharedPreferences().edit().putBoolean(OPEN_PARKING_EXTENSION, data).apply(); }

	public static ActiveParkingsModel getOpenParkingExtensionData() {
		// The reverse of setOpenParkingExtensionData. An empty string, whether stored for null or
		// never set, and JSON that cannot be parsed both return null.
		String JSONData = getCalnoTroSharedPreferences().getString(OPEN_PARKING_EXTENSION_DATA,"");
		if(JSONData.length() == 0) {
			return null;
		}

		try {
			return new Gson().fromJson(JSONData, ActiveParkingsModel.class);
		} catch (Throwable e) {
		}

		return null;
	}

	public static void setOpenParkingExtensionData(ActiveParkingsModel data) {

		// A null parking is stored as an empty string, which getOpenParkingExtensionData reads
		// back as null.
		String parkingData = "";
		if (data != null) {
			parkingData = new Gson().toJson(data);
		}
		getCalnoTroSharedPreferences().edit().putString(OPEN_PARKING_EXTENSION_DATA,parkingData).apply();
	}

	public static String getDeviceInfo(String Cpf) {
		try {
			// Collects the manufacturer, model, SDK level, device, fingerprint, hardware, build ID
			// and the given Cpf into one JSON object.
			JSONObject AuxData = new JSONObject();

			AuxData.put("Manufacturer", Build.MANUFACTURER);
			AuxData.put("Model", Build.MODEL);
			AuxData.put("SDK", android.os.Build.VERSION.SDK_INT);
			AuxData.put("Device", Build.DEVICE);

			AuxData.put("Fingerprint", Build.FINGERPRINT);
			AuxData.put("Hardware", Build.HARDWARE);
			AuxData.put("ID", Build.ID);

			AuxData.put("CPF", Cpf);

			// The JSON text is encrypted by the native library loaded in the static block. Any
			// failure, including in the native call, returns an empty string.
			return Lib.encryptString(AuxData.toString());

		} catch (Throwable ignored) {
		}
		return "";
	}

	public static boolean saveImageToFile(File path, String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int compression) {
		// The file is created or overwritten at path/fileName and the bitmap is written with the
		// given format and quality.
		File file = new File(path, fileName);
		boolean result = false;
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
			bitmap.compress(format, compression, stream);
			stream.close();
			// True is returned only after compress and close both complete without throwing. An
			// IOException closes the stream and returns false.
			result = true;
		} catch (IOException e) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignore) {
				}
			}
		} catch (Throwable e) {
		}

		return result;
	}

}
