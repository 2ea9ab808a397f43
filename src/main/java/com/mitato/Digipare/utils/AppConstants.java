/*
 * Holds the app's shared constants in one interface. They cover one-letter codes for gender,
 * privacy, post and comment states, string keys, menu and request codes, folder fragments,
 * file-name suffixes, media numbers and font file names. Every field is implicitly public static
 * final. Classes read them as AppConstants.X or by implementing the interface. Most are
 * compile-time constants, which the compiler copies into each class that reads them.
 * EXTERNAL_STORAGE_DIR and EXTERNAL_STORAGE_DIR_WO instead call Environment once, when the
 * interface is first initialized.
 */
package com.mitato.Digipare.utils;

import android.os.Environment;

public interface AppConstants {

    String isEmpty = "";

    String Male = "M";
    String Female = "F";

    /**
     * Letters repeat across groups: "F" is both Female and FRIENDS, and "P" is both PUBLIC and
     * COMMENT_STATUS_PUBLISHED. A stored letter only has a meaning together with the field it was
     * written to.
     */
    String Normal = "N";
    String FRIENDS = "F";
    String High = "H";

    /**
     * The three post-type letters I, V and S differ from each other, so one field can hold any of
     * them without ambiguity.
     */
    String POST_TYPE_IMAGE = "I";
    String POST_TYPE_VIDEO = "V";
    String POST_TYPE_STORY = "S";

    String PUBLIC = "P";
    String TAGGED = "T";

    /**
     * The four comment-status letters P, R, B and D are distinct, so a status check can rely on
     * one equals test per state.
     */
    String COMMENT_STATUS_PUBLISHED = "P";
    String COMMENT_STATUS_REPORTED = "R";
    String COMMENT_STATUS_BLOCKED_BY_ADMIN = "B";
    String COMMENT_STATUS_DELETED = "D";

    String FRUITY = "FRUITY";
    String FLIRTY = "FLIRTY";
    String HAPPY = "HAPPY";
    String PARTY = "PARTY";
    String CODE = "4030";
    String OTP_CHECK_CODE = "4012";
    /**
     * Changing any compile-time value here means rebuilding every class that reads it, because the
     * old number or string is copied into those classes.
     */
    int FEED_QUERY_LIMIT = 10;
    /**
     * Both paths start with a slash and Config.BASE_URL has no trailing one, so BASE_URL +
     * SETTING_URL puts exactly one slash before update-settings.
     */
    String SETTING_URL = "/update-settings";
    String UPDATE_PROFILE = "/update-profile";

    String ERROR = "Error";
    String SUCCESS = "Success";

    String FAQ = "FAQ";

    String ARGS_DIALOG_TITLE = "dialog_title";
    String ARGS_DIALOG_SUB_TITLE = "dialog_sub_title";
    String ARGS_DIALOG_MESSAGE = "dialog_message";
    String ARGS_DIALOG_SUB_MESSAGE = "dialog_sub_message";
    String ARGS_DIALOG_BUTTON_NEGATIVE_TEXT = "dialog_btn_negative_text";
    String ARGS_DIALOG_BUTTON_POSITIVE_TEXT = "dialog_btn_positive_text";
    String EXTRA_DOWN_MESSAGE = "message";
    String LOCATION_DATA = "location_data";

    String LOCATION_TYPE_GPS = "GPS";
    String LOCATION_TYPE_MANUAL = "MANUAL";

    String DEVICE_TYPE = "Android";
    /**
     * The device code is the String "8", not an int, so it must be compared with equals against
     * other strings.
     */
    String DEVICE_TYPE_CODE = "8";


    String POST_ID = "post_id";
    String USER_PROFILES = "USER_PROFILES";
    String EXTERNAL_DIR = "/Digipare";
    /**
     * EXTERNAL_DIR + NOMEDIA_FILE gives "/Digipare/.nomedia". By Android convention, a .nomedia
     * file keeps the media scanner from listing that folder's files.
     */
    String NOMEDIA_FILE = ".nomedia";
    /**
     * The value is built once, at interface initialization, from the public DCIM directory plus
     * "/Hash". For example, a DCIM path of /storage/emulated/0/DCIM yields
     * /storage/emulated/0/DCIM/Hash, and the value stays fixed for the process.
     */
    String EXTERNAL_STORAGE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Hash";
    /**
     * Concatenating the File with + uses its toString(), which is its path. The result is the
     * storage root plus "/Hash", not a folder under DCIM as above.
     */
    String EXTERNAL_STORAGE_DIR_WO = Environment.getExternalStorageDirectory() + "/Hash";
    String SAVED_TO_SD_CARD = "Saved To SD Card";

    String SAVED_AND_GO_TO_NEXT = "SAVED_AND_GO_TO_NEXT";
    String SAVED_AND_GO_TO_POST = "SAVED_AND_GO_TO_POST";

    String USER_FEED = "user_feed";
    String HOME_FRAGMENT = "HOME_FRAGMENT";
    String HOME_FRAGMENT_MAP = "HOME_FRAGMENT_MAP";
    String MORE_FRAGMENT = "MORE_FRAGMENT";
    String RECENT_SELECTED_CITY = "recentCity";
    String SELECTED_CITY = "USER_SELECT_CITY";
    String SELECTED_CITY_INFO = "SELECTED_CITY_INFO";
    String RECENT_CITY_INFO = "RECENT_CITY_INFO";
    String SELECTED_CITY_ID = "USER_SELECT_CITY_ID";
    String VEHICLE_REMINDER = "VEHICLE_REMINDER";
    /**
     * The two prefixes are different single characters, so a string's first character tells the
     * two kinds apart.
     */
    String SEARCH_SECURED_GROUP_STARTUP = "#";
    String UNSECURED_GROUP_CALL_STARTUP = "@";
    String LOGIN_FIRSTTIME = "isLoginFirstTime";
    String ZERO = "00:00";
    String EXTENDED_DATA = "EXTENDED_DATA";
    String EXTENDED_DATA_SAOPAULO = "EXTENDED_DATA_SAOPAULO";

    String GUATEMALA = "GT";
    String COSTA_RICA = "CR";
    String BRASIL = "BR";

    /**
     * These codes are uppercase, while java.util.Locale reports language codes in lowercase. A
     * plain equals against Locale.getLanguage() would therefore not match.
     */
    String ENGLISH_CODE = "EN";
    String PORTUGUESE_CODE ="PT";
    String SPANISH_CODE = "ES";


    String M4A_EXTENSION = ".m4a";
    String IMAGE_EXTENSION = ".png";
    String MPEG4_EXTENSION = ".mp4";
    /**
     * Extension tests see ".GIF" and ".gif" as different strings, so file-name checks must test
     * both or ignore case.
     */
    String GIF_EXTENSION = ".GIF";
    String GIF_LOWER_EXTENSION = ".gif";
    String JPG_EXTENSION = ".jpg";

    String CAPTURE_SELFIE = "/Selfie";

    int READ_SPOT_NUMBER = 24;

    String MEDIA_IMAGES = "Pictures";
    String MEDIA_VIDEO = "Video";
    String MEDIA_AUDIO = "Audio";
    String MEDIA_GIF = "Gif";
    String MEDIA_EMOJI = "Emoji";

    String CHAT_MEDIA = "/chat_media";
    /**
     * CHAT_MEDIA_PHOTO and CAPTURE_SELFIE_PHOTO are both "/Photo", so the prefix decides the
     * folder. For example, CHAT_MEDIA + CHAT_MEDIA_PHOTO gives "/chat_media/Photo", while
     * CAPTURE_SELFIE + CAPTURE_SELFIE_PHOTO gives "/Selfie/Photo".
     */
    String CHAT_MEDIA_PHOTO = "/Photo";
    String CHAT_MEDIA_GIF = "/Gif";
    String CHAT_MEDIA_AUDIO = "/Audio";

    String CAPTURE_SELFIE_PHOTO = "/Photo";
    String CAPTURE_SELFIE_VIDEO = "/Video";
    String CAPTURE_SELFIE_EDITED = "/Edited";
    /**
     * The base ends with a slash, so a key is appended without a leading one, e.g. base + "a.jpg".
     */
    String S3_URL_BASE = "https://media-store.example/";
    int MESSAGE_READ = 26;

    String SELECTED_VEHICLE_FOR_PARKING = "selected_vehicle_for_parking";
    String HISTORY_FRAGMENT = "HISTORY_FRAGMENT";
    String CURRENT_BOOKING_DETAIL_FRAGMENT = "CURRENT_BOOKING_DETAIL_FRAGMENT";
    String BOOKING_DETAIL_FRAGMENT = "BOOKING_DETAIL_FRAGMENT";
    String ACCOUNT_FRAGMENT = "ACCOUNT_FRAGMENT";
    String BONUS_FRAGMENT = "BONUS_FRAGMENT";
    String EXTEND_TIME_FRAGMENT = "EXTEND_TIME_FRAGMENT";


    /**
     * Suffixes are appended to a base name, e.g. "123" + FILE_EXTENTION_THUMB gives
     * "123_thumb.jpg". IMAGE_LOWER and PROFILE_LOWER share "_lower.jpg" and cannot be told apart
     * by suffix alone.
     */
    String FILE_EXTENTION_THUMB = "_thumb.jpg";
    String FILE_EXTENTION_IMAGE_LOWER = "_lower.jpg";
    String FILE_EXTENTION_PROFILE_LOWER = "_lower.jpg";
    String FILE_EXTENTION_PROFILE_SMALL = "_small.jpg";
    String FILE_EXTENTION_PROFILE_MIN = "_min.jpg";
    int SCAN_PARKING_TICKET = 25;

    String VEHICLE_AUTO_DEBIT = "vehicelAutoDebit";
    String VEHICLE_PREFERRED = "vehiclePreferred";
    String VEHICLE_ID = "vehicleId";
    String VEHICLE_TYPE = "vehicleType";
    String VEHICLE_NUMBER = "vehicleNumber";


    /**
     * The vehicle type numbers run 0, 1, 3, 4, 5, 6, and no constant here has the value 2.
     */
    int VEHICLE_TYPE_CAR = 0;
    int VEHICLE_TYPE_MOTORCYCLE = 1;
    int VEHICLE_TYPE_TRUCK = 3;
    int VEHICLE_TYPE_BUS = 4;
    int VEHICLE_TYPE_MOTOFREIGHT = 5;
    int VEHICLE_TYPE_LOADUNLOAD = 6;

    String VERSION_MANDATORY_RELEASE = "MANDATORY_RELEASE";
    String VERSION_OPTIONAL_RELEASE = "OPTIONAL_RELEASE_AVAILABLE";
    String VERSION_NO_NEW_RELEASE = "NO_NEW_RELEASE";

    String NEW_SERVICE_REQUEST = "NEW_SERVICE_REQUEST";

    boolean OAUTH_USED = true;
    boolean OAUTH_NOT_USED = false;



    /********
     Tags for passing and getting data from another activity using bundle
     ****/
    String TAG = "tagValue";

    /*****
     Tags for URL to web view
     ****/
    String WEB_VIEW_TITLE_KEY = "webViewTitle";

    /**
     * Several menu values collide: MAIN and MAP are 0, FEEDS and FILTER are 1, CHAT and TEXT are
     * 2, STICKER and MORE are 4, and SMILEY and LOCATION_SEARCH are 7. Java rejects duplicate case
     * labels, so a paired name cannot share a switch with its partner.
     */
    int MENU_MAIN = 0;

    int MENU_FEEDS = 1;
    int MENU_MAP = 0;
    int MENU_CHAT = 2;
    int MENU_DOODLE = 3;
    int MENU_STICKER = 4;
    int MENU_MORE = 4;
    int MENU_SELFIE_SET = 5;
    int MENU_POST_SELFIE = 6;
    int MENU_FILTER = 1;
    int MENU_TEXT = 2;
    int SMILEY = 7;
    int MENU_LOCATION_SEARCH = 7;
    int MENU_FOLLOWER_LIST = 8;


    /**
     * These values run 110 to 116. FILTER_REQUEST_CODE, FILTER_ALL_VEHICLES_REQUEST_CODE and
     * FILTER_ALL_CITIES_REQUEST_CODE reuse 111 to 113, so those numbers have meaning only in the
     * context they are used in.
     */
    int MENU_CHAT_MAIN = 112;
    int MENU_CHAT_SEARCH = 113;
    int MENU_FEED_MAIN = 110;
    int MENU_FEED_SEARCH = 111;
    int MENU_CREATE_GROUP = 114;
    int MENU_CHAT_ADD_MEMBER = 115;
    int MENU_CHAT_SINGLE = 116;
    int MENU_CHAT_WALLPAPER_1 = 1;
    int MENU_CHAT_WALLPAPER_2 = 2;
    int MENU_CHAT_WALLPAPER_3 = 3;

    /***
     * Numeric Static Values for use across the application * start here
     */
    int IS_CHANGED = 0;

    //POST PRIVACY SETTING
    int POST_PRIVACY_PUBLIC = 101;
    /**
     * The privacy values 101 to 103 sit above the small request and menu numbers, so they do not
     * clash with them.
     */
    int POST_PRIVACY_TAGGED_FRIEND = 102;
    int POST_PRIVACY_MY_FRIENDS = 103;
    int LOGIN = 1;

    /**
     * Each pair uses 0 and 1 (IS_LOGIN/IS_SETTING, IS_POST/IS_LOCATION), so a value only picks
     * between the two names of its own pair.
     */
    int IS_LOGIN = 0;
    int IS_SETTING = 1;
    int IS_POST = 0;
    int IS_LOCATION = 1;
    int IS_POST_SELFIE_VIEW = 1;

    /*****
     * ACTIVITY RESULT CONSTANTS***** START HERE
     */

    int EXTEND_PARKING_OPTIONS = 23;
    /**
     * Request numbers repeat elsewhere: GIF and FB_LOGIN are both 2, and LOCATION and
     * ADD_VEHICLE_FROM_ACCOUNT are both 6. Codes must be distinct only among those one screen
     * handles together.
     */
    int REQUEST_IMEI_PERMISSION = 10;
    int REQUEST_IMEI_PERMISSION_SHOPPING = 20;
    int CAMERA_PERMISSION = 19;
    int CAMERA_PERMISSION_SHOPPING = 21;
    int TEXT = 0;
    int GALLERY = 1;
    int FB_LOGIN = 2;
    int MEDIA_HINT = 270;
    int MEDIA_HINT_0 = 90;
    int CAPTION = 3;

    int PIC_CROP = 32;
    int GIF = 2;
    int LOCATION = 6;
    int AUDIO = 5;
    /******
     * ACTIVITY RESULT CONSTANTS****** END HERE
     */

    // Dimensions
    int VIDEO_WIDTH = 480;
    /**
     * 480 by 320 is a 3:2 frame.
     */
    int VIDEO_HEIGHT = 320;
    int VIDEO_MAX_SECONDS = 5000;

    int AUDIO_BITRATE = 96000;
    int AUDIO_SAMPLING_RATE = 44100;

    int VIDEO_BITRATE = 2000000;
    int VIDEO_FRAME_RATE = 30;

    /*******
     * FONT LIST WHICH WILL BE USE FREQUENTLY IN THE APPLICATION **** START HERE
     ***/

    String FONT_INCONSOLATA = "Inconsolata-Medium.ttf";
    /**
     * These names must match the bundled font files exactly, including case and the .ttf or .otf
     * ending.
     */
    String FONT_ALLERTA = "Allerta-Regular.ttf";
    String FONT_SF_MEDIUM = "SF-UI-Text-Medium.ttf";

    String FONT_SF_COMPACT_DISPLAY_BOLD = "SFCompactDisplay-Bold.otf";
    String FONT_SF_COMPACT_DISPLAY_MEDIUM = "SFCompactDisplay-Medium.otf";
    String FONT_SF_COMPACT_DISPLAY_REGULAR = "SFCompactDisplay-Regular.otf";
    /*******
     * FONT LIST WHICH WILL BE USE FREQUENTLY IN THE APPLICATION**** END HERE
     ***/



    String MAD = "MAD";

    String TUTORIAL_SHOWN = "tutorial_shown";
    String SETTING_CHECK = "setting_check";
    String BOOK_PARKING_REQUEST_MODEL = "book_parking_request_model";

    String CURRENT_ACTIVE_BOOKING_MODEL = "active_booking_model";
    String CURRENT_ACTIVE_BOOKING_MODEL_EXTEND_FROM_HOME = "active_booking_model_extend_from_home";
    String CURRENT_ACTIVE_BOOKING_MODEL_EXTEND_FROM_LIST = "active_booking_model_extend_from_list";
    String CURRENT_ACTIVE_BOOKING_MODEL_FOR_EXTEND = "active_booking_model_for_extend";
    String HISTORY_DETAILS_INFO = "HISTORY_DETAILS_INFO";

    String USER_SELECTED_CITY = "userCity";
    /**
     * 3333, 1111 and 2222 are set well apart from the small request numbers, so they don't collide
     * with them.
     */
    int EXTENDED_SUCCESSFULLY = 3333;
    int SHOW_PARKING_DETAILS = 11;

    int SELECTED_VEHICLE_FROM_SEARCH = 12;
    int SWITCH_PROFILE = 14;


    /**
     * Payment origins use the ints 0 to 3, while the history categories further down use 1 to 4.
     * The same number therefore means different things in the two groups.
     */
    int PAYMENT_ORIGIN_SALDO = 0;
    int PAYMENT_ORIGIN_CAD = 1;
    int PAYMENT_ORIGIN_RD = 2;
    int PAYMENT_ORIGIN_MONTES_CLAROS = 3;
    int REGULARIZATION = 15;
    int SELECT_CREDIT_CARD = 16;
    int PREFERRED_CITY = 17;

    int SET_REMINDER = 18;

    /**
     * All ten history codes are distinct three-letter strings, so each one maps to exactly one
     * entry type.
     */
    String HISTORY_CAD = "CAD";
    String HISTORY_BONUS_VAL = "BON";
    String HISTORY_REGULARIZATION_VAL = "REG";
    String HISTORY_SALDO = "SAL";
    String HISTORY_PARKING = "PAR";
    String HISTORY_BOLETO = "BOL";
    String HISTORY_PIX = "PIX";
    String HISTORY_ROTATIVOBH = "ROT";
    String HISTORY_PURCHSE_REFUND = "PRF";
    String HISTORY_TICKET_REFUND = "TRF";


    int HISTORY_VEHICLE = 1;
    int HISTORY_PAYMENT = 2;
    int HISTORY_BONUS = 3;
    int HISTORY_REGULARIZATION = 4;

    String PAYMENT_ORIGIN = "PAYMENT_ORIGIN";


    int ADD_VEHICLE_FROM_ACCOUNT = 6;
    int EDIT_VEHICLE_FROM_ACCOUNT = 8;
    int BONUS_REDEMPTION = 13;
    int ADD_VEHICLE_FROM_HOME = 9;
    /**
     * 64 and 128 are not used by any other request constant here.
     */
    int SELECT_PICTURE_FROM_GALLERY = 64;
    int REQUEST_TAKE_PHOTO = 128;


    String GALLERY_CLICK_DATA = "GalleryClick";
    String CAPTURE_PATHS = "capture_paths";
    String CAPTURE_LOCATION_LAT = "capture_location_lat";
    String CAPTURE_LOCATION_LNG = "capture_location_lng";

    /**
     * The action string is fully qualified, so it is distinct from other apps' action names.
     */
    String ACTION_CAPTURE_SELFIE = "com.hash.app.action.CAPTURE_SELFIE";

    int DURATION_MODEL = 20;

    String REMIND_ME_USER_CPF = "REMIND_ME_USER_CPF";
    String REMIND_ME_USER_PASSWORD = "REMIND_ME_USER_PASSWORD";


    String SIGNUP_REQUEST = "signup_request";
    int MAX_DISTANCE = 500;



    int SEARCH_STREET = 22;
    String VEHICLE_NAME = "vehicleName";
    String OWNER_PHONE_NUMBER = "phoneNumber";

    int LOGIN_ID_GOOGLE = 1111;
    int LOGIN_ID_FB = 2222;
    String IS_EDIT_SELFIE = "is_edit_selfie";
    String PROFILE_SELECTED_TAB = "profile_selected_tab";
    String FB_DATA = "fb_data";
    String EMAIL_ID = "emailId";
    String FRIEND_LIST = "friendList";

    String GROUP = "group";
    String FLOATING_BUTTON_COLOR = "floatingButtonColor";
    String TERMS_URL = "termsUrl";
    String PRIVACY_POLICY_URL = "privacyPolicy";
    String PROFILE_USER_ID = "profile_user_id";
    int SELECT_CITY = 7;
    String GROUP_TYPE_GROUP = "GROUP";
    String GROUP_TYPE_INDIVIDUAL = "INDIVIDUAL";

    int FILTER_REQUEST_CODE = 111;
    int FILTER_ALL_VEHICLES_REQUEST_CODE = 112;
    int FILTER_ALL_CITIES_REQUEST_CODE = 113;

    String ACTIVITY_NAME = "activity_name";

    /********
     *
     * Signup firsttime Share preference define this key
     *
     ******/
    String SIGNUP_FIRSTTIME = "isFirstTime";
}
