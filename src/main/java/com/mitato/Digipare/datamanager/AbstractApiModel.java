/*
 * Holds the relative endpoint paths the app's server requests are built from, as public static
 * final String constants grouped loosely by area: user, payment, parking, city, vehicle, card,
 * regularization, shopping and temp. None begins with a slash, so each one is meant to be joined
 * onto a base address held elsewhere. Many operations come in a generic form plus city-specific
 * forms with the city name in the path, and some carry a version suffix such as V2, V3 or V5.
 * Because these are compile-time constants, Java copies their values into every class that uses
 * them, so changing a value needs those classes recompiled too.
 */
package com.mitato.Digipare.datamanager;

/**
 * Has no instance state and no methods; callers only read its static fields, so an instance is
 * never needed.
 */
public class AbstractApiModel {
    /**
     * The social login, logout and register paths differ only by the provider word at the end of
     * the path.
     */
    public static final String LOGIN_FACEBOOK = "user/loginfacebook";
    public static final String LOGIN_GOOGLE = "user/logingoogle";
    public static final String LOGOUT = "user/logout";
    /**
     * The version suffix is part of the path, so pointing at another login version means changing
     * this string, not adding a parameter.
     */
    public static final String LOGINV6 = "user/loginV6";
    public static final String SIGNUP = "user/register";
    public static final String SIGNUP_FACEBOOK = "user/registerfacebook";
    public static final String SIGNUP_GOOGLE = "user/registergoogle";
    public static final String GET_COUNTRY_LANGUAGE = "user/country-language";
    public static final String USER_ACCOUNT_BALANCE = "user/account-balanceV5";
    /**
     * Each city with its own cash activation has a separate path here; PURCHASE_CASH_ACTIVATION
     * below is the form without a city name.
     */
    public static final String PURCHASE_CASH_ACTIVATION_SALVADOR = "payment/purchase-cash-activation-salvador";
    public static final String PURCHASE_CASH_ACTIVATION_FORTALEZA = "payment/purchase-cash-activation-fortaleza";
    public static final String PURCHASE_CASH_ACTIVATION_GUARUJA = "payment/purchase-cash-activation-guaruja";
    public static final String PURCHASE_CASH_ACTIVATION_MAUA = "payment/purchase-cash-activation-maua";
    public static final String PURCHASE_CASH_ACTIVATION_MONTESCLAROS = "payment/purchase-cash-activation-montesclaros";
    public static final String PURCHASE_CASH_ACTIVATION = "payment/purchase-cash-activation";
    public static final String FORGOT_PASSWORD = "user/forgot-password";
    /**
     * The active-parkings lookup is pinned to its V3 path.
     */
    public static final String ACTIVE_PARKINGS = "parking/current-active-parkingV3";
    public static final String STOP_PARKING = "parking/stop-parking";
    /**
     * Salvador has its own stop-parking path; STOP_PARKING above is the form without a city name.
     */
    public static final String STOP_PARKING_SALVADOR = "parking/stop-parking-salvador";
    public static final String UNLINK_FACEBOOK = "user/desvinculafacebook";
    public static final String UNLINK_GOOGLE = "user/desvinculagoogle";
    public static final String LINK_FACEBOOK = "user/vinculafacebook";
    public static final String LINK_GOOGLE = "user/vinculagoogle";
    public static final String EXTERNAL_LOGIN = "user/external-login";
    public static final String ADDITIONAL_INFO = "user/external-register";
    public static final String PRE_BOOKING_SAOPAULO = "parking/pre-booking-saopaulo";
    /**
     * Although named for parking, this path sits under city/ rather than parking/, so the name and
     * the path prefix do not match.
     */
    public static final String EXTEND_PARKING_SAOPAULO = "city/get-extend-parking-charge";
    /**
     * ADD_VEHICLE, DELETE_VEHICLE, UPDATE_VEHICLE, GET_USER_VEHICLE and GET_PROFILE_VEHICLE all
     * hold the same string "vehicle", so the path alone cannot tell these requests apart; whatever
     * separates them is decided where the request is built.
     */
    public static final String ADD_VEHICLE = "vehicle";
    public static final String GET_CITIES = "city/GetCitiesV3";
    /**
     * DELETE_CARD and GET_SAVED_CARDS share the path "card", the same way the vehicle constants
     * share "vehicle".
     */
    public static final String DELETE_CARD = "card";
    public static final String DELETE_VEHICLE = "vehicle";
    public static final String UPDATE_VEHICLE = "vehicle";
    /**
     * Reads the version information from the user area.
     */
    public static final String VERSION_API = "user/get-version";
    public static final String MAKE_CAD_PURCHASE = "payment/purchase-cad";
    public static final String MAKE_CASH_PURCHASE = "payment/purchase-cashV3";
    public static final String MAKE_PAYMENT_BOLETO = "payment/purchase-bankslip";
    public static final String MAKE_PURCHASE_PIX = "payment/purchase-pix";
    public static final String SEND_EMAIL_PIX = "payment/enviar-email-pix";
    public static final String GET_STREETS = "city/get-rua-tarifa-v2";
    public static final String BONUS_BALANCE = "user/user-bonus";
    public static final String CARD_INFO = "payment/cad-to-value";
    public static final String CHANGE_PASSWORD = "user/change-password-v2";
    public static final String UPDATE_ACCOUNT_INFO = "user/user-info";
    /**
     * UPDATE_ACCOUNT_INFO, _V2 and _V3 are three separate paths; the V2 and V3 forms join the
     * version to the word with no separator ("user-infoV2"), so keep the spelling exactly as
     * written.
     */
    public static final String UPDATE_ACCOUNT_INFO_V2 = "user/user-infoV2";
    public static final String UPDATE_ACCOUNT_INFO_V3 = "user/user-infoV3";
    public static final String GET_ACCOUNT_INFO = "user/account-infoV2";
    public static final String GET_USER_DATA_HOME = "user/home";
    public static final String GET_PARKING_CHARGES = "city/get-parking-chargeV5";
    public static final String BOOK_PARKING = "parking/book-parking";
    public static final String GET_SEARCH_HISTORY = "user/search-history-v3";
    public static final String GET_USER_VEHICLE = "vehicle";
    public static final String GET_PROFILE_VEHICLE = "vehicle";
    /**
     * This path and a few others, such as "city/GetCitiesV3" and
     * "regularization/ListNotificationPlate", use capital letters, so copy each path with its case
     * unchanged.
     */
    public static final String CONTACT = "Contact/send";
    public static final String GET_SAVED_CARDS = "card";
    public static final String SEND_EMAIL_API = "user/send-history-email";
    public static final String UPDATE_NOTIFICATION_STATUS = "user/update-notification-setting";
    public static final String GET_AUTH_REGISTER = "user/get-autenticador-register";
    public static final String GET_MAKE_MODEL = "vehicle/get-marca-modelo";
    public static final String GET_STREETS_MAUA = "city/get-rua-tarifa-maua";
    public static final String GET_PARKING_RENEW_OPTIONS = "parking/renova-tiquete";
    public static final String SET_MESSAGE_USER = "user/set-message-user";
    public static final String GET_MESSAGE_USER = "user/get-message-user";
    public static final String REQUEST_REFUND = "payment/credit-cancellation";
    /**
     * GET_SENSORS and GET_WEBTICKET live under a temp/ prefix, unlike the other areas.
     */
    public static final String GET_SENSORS = "temp/sensores";
    public static final String GET_VAGA_MAPA = "city/get_vaga_mapa";
    public static final String GET_VAGA_COORDENADA = "city/get-coordenadas-vaga";
    /**
     * The regularization paths cover listing notifications by plate, activating one item or a
     * list, checking status and redeeming bonus.
     */
    public static final String LIST_NOTIFICATION = "regularization/ListNotificationPlate";
    public static final String ACTIVATE_REGULARIZATION_LIST = "regularization/activate-regularization-list";

    public static final String CHECK_REGULARIZATION = "regularization/check-regularization";
    public static final String PRE_BOOK_PARKING_BELO_HORIZONTE = "parking/pre-booking-bh";
    public static final String BOOK_PARKING_BELO_HORIZONTE = "parking/book-parking-bhV2";
    public static final String PRE_BOOK_PARKING_GUARUJA = "parking/pre-booking-guaruja";
    public static final String BOOK_PARKING_GUARUJA = "parking/book-parking-guaruja";
    public static final String PRE_BOOK_PARKING_MAUA = "parking/pre-booking-maua";
    public static final String BOOK_PARKING_MAUA = "parking/book-parking-maua";
    public static final String SEND_BANNER_ACTION = "parking/gravar-acao-banner";
    public static final String CONFIRM_PARKING_MESSAGE = "parking/confirm-parking-message";
    public static final String GET_STREETS_GUARUJA = "city/get-rua-tarifa-guaruja";
    /**
     * The Salvador pre-booking path writes "Salvador" with a capital S, while
     * BOOK_PARKING_SALVADOR uses lower case.
     */
    public static final String PRE_BOOK_PARKING_SALVADOR = "parking/pre-booking-Salvador";
    public static final String BOOK_PARKING_SALVADOR = "parking/book-parking-salvador";
    public static final String PRE_BOOKING_FORTALEZA = "parking/pre-booking-fortaleza";
    public static final String BOOK_PARKING_FORTALEZA = "parking/book-parking-fortaleza";
    /**
     * The shopping ticket paths mix underscores with Portuguese words, so they do not follow the
     * hyphenated style of the others.
     */
    public static final String PATIO_SHOPPING_GET_TICKET = "shopping/get_tiquete_shopping";
    public static final String PATIO_SHOPPING_PAY_TICKET = "shopping/pagar_tiquete_shopping";
    public static final String GET_WEBTICKET = "temp/TiqueteAvulso";
    public static final String PRE_BOOK_PARKING_MONTESCLAROS = "parking/pre-booking-montesclaros";
    public static final String BOOK_PARKING_MONTESCLAROS = "parking/book-parking-montesclaros";
    public static final String BOOK_PARKING_SAOPAULO = "parking/book-parking-saopaulo";
    public static final String CHECK_BONUS_REDEMPTION = "regularization/redeem-bonus";
    public static final String ACTIVATE_REGULARIZATION = "regularization/activate-regularization";
    public static final String RESEND_BOLETO = "payment/resend-bankslip";
    public static final String GET_PURCHASE_HISTORY = "user/search-history-pedido";
    /**
     * The country-filtered city list is a separate V3 path from GET_CITIES.
     */
    public static final String GET_CITIES_BY_COUNTRY = "city/get-citylist-countryV3";
    public static final String GET_MESSAGE_USER_ACTIVATION = "user/get-message-user-ativation";
}
