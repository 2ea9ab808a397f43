/*
 * Wraps every call the app makes to its server. Each public method builds a path with an optional
 * query string and a body, either a request model or a JsonObject. It then hands them to get, post
 * or send, which build one GsonRequest and add it to RequestManager's queue. The helpers user,
 * profile, withProfile, withCard, withFacebook and withGoogle add values read from
 * ApplicationController when the request is built. Answers arrive later on the listener: onSuccess
 * with the parsed class, or onError with DataManagerHelper's ErrorModel. The Function enum lets
 * callers choose the per-city path for streets, pre-booking, booking and card activation.
 */
package com.mitato.Digipare.datamanager;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.calnotro.MainApplication;
import com.calnotro.managers.DataManagerHelper;
import com.calnotro.managers.RequestManager;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.requests.GsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.AccountInfoRequestModel;
import com.mitato.Digipare.model.AccountInfoResponseModel;
import com.mitato.Digipare.model.ActivateParkingFortalezaWithPurchaseResponseModel;
import com.mitato.Digipare.model.ActivateParkingSaoPauloWithPurchaseResponseModel;
import com.mitato.Digipare.model.ActivateRegularizationListRequestModel;
import com.mitato.Digipare.model.ActivateRegularizationListResponseModel;
import com.mitato.Digipare.model.ActivateRegularizationRequestModel;
import com.mitato.Digipare.model.ActivateRegularizationResponseModel;
import com.mitato.Digipare.model.ActiveParkingResponseModel;
import com.mitato.Digipare.model.AddVehicleRequestModel;
import com.mitato.Digipare.model.AddVehicleResponseModel;
import com.mitato.Digipare.model.BonusBalanceResponseModel;
import com.mitato.Digipare.model.BonusRequestModel;
import com.mitato.Digipare.model.BonusResponseModel;
import com.mitato.Digipare.model.BookParkingBeloHorizonteRequestModel;
import com.mitato.Digipare.model.BookParkingBeloHorizonteResponseModel;
import com.mitato.Digipare.model.BookParkingFortalezaRequestModel;
import com.mitato.Digipare.model.BookParkingFortalezaResponseModel;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.BookParkingResponseModel;
import com.mitato.Digipare.model.BookParkingSalvadorRequestModel;
import com.mitato.Digipare.model.BookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.BookParkingSaoPauloReqModel;
import com.mitato.Digipare.model.BookParkingSaopauloRespModel;
import com.mitato.Digipare.model.CADInfoListModel;
import com.mitato.Digipare.model.ExtendParkingTariffListModel;
import com.mitato.Digipare.model.FacebookLinkResponseModel;
import com.mitato.Digipare.model.ForgotPasswordRequestModel;
import com.mitato.Digipare.model.GenericResponseModel;
import com.mitato.Digipare.model.GetActiveParkingsRequestModel;
import com.mitato.Digipare.model.GetCitiesResponseModel;
import com.mitato.Digipare.model.GetParkingChargesRequestModel;
import com.mitato.Digipare.model.GetParkingChargesResponseModel;
import com.mitato.Digipare.model.GetPatioShoppingTicketResponseModel;
import com.mitato.Digipare.model.GetSavedCardsResponseModel;
import com.mitato.Digipare.model.GetSearchHistroyDetails;
import com.mitato.Digipare.model.GetStreetsResponseModel;
import com.mitato.Digipare.model.GetUserMessageResponseModel;
import com.mitato.Digipare.model.GetUserVehiclesResponseModel;
import com.mitato.Digipare.model.ListNotificationResponseModel;
import com.mitato.Digipare.model.LoginRequestModel;
import com.mitato.Digipare.model.LoginResponseModel;
import com.mitato.Digipare.model.MessageResponseModel;
import com.mitato.Digipare.model.ParkingMapSpotsResponseModel;
import com.mitato.Digipare.model.PayPatioShoppingTicketResponseModel;
import com.mitato.Digipare.model.PaymentResponseModel;
import com.mitato.Digipare.model.PreBookParkingBeloHorizonteResponseModel;
import com.mitato.Digipare.model.PreBookParkingSalvadorResponseModel;
import com.mitato.Digipare.model.PreBookingFortalezaRequestModel;
import com.mitato.Digipare.model.PreBookingFortalezaResponseModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.model.PreBookingSaoPauloResponseModel;
import com.mitato.Digipare.model.PurchaseBoletoResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.PurchaseCashRequestModel;
import com.mitato.Digipare.model.PurchasePixResponseModel;
import com.mitato.Digipare.model.RegularizationRequestModel;
import com.mitato.Digipare.model.RegularizationResponseModel;
import com.mitato.Digipare.model.ResendBoletoResponseModel;
import com.mitato.Digipare.model.SavedCardDataModel;
import com.mitato.Digipare.model.SearchHistoryRequestModel;
import com.mitato.Digipare.model.SendEmailResponse;
import com.mitato.Digipare.model.SensorsResponseModel;
import com.mitato.Digipare.model.SignupRequestModel;
import com.mitato.Digipare.model.SignupResponseModel;
import com.mitato.Digipare.model.StatusResponseModel;
import com.mitato.Digipare.model.StopParkingRequestModel;
import com.mitato.Digipare.model.StopParkingResponseModel;
import com.mitato.Digipare.model.StreetLocationsResponseModel;
import com.mitato.Digipare.model.SuccessModel;
import com.mitato.Digipare.model.UpdateAccountInfoResponseModel;
import com.mitato.Digipare.model.UpdateAccountRequestModel;
import com.mitato.Digipare.model.UpdateNotificationStatusReqModel;
import com.mitato.Digipare.model.UserAcoountBalanceRequestModel;
import com.mitato.Digipare.model.UserAcoountBalanceResponseModel;
import com.mitato.Digipare.model.UserMessageModel;
import com.mitato.Digipare.model.VehicleMakeResponseModel;
import com.mitato.Digipare.model.WebTicketModel;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's calls to its server. Each method sends one request through GsonRequest on the shared
 * Volley queue to its AbstractApiModel path under MainApplication.getServerAddress(): a request
 * model goes as the JSON body (POST, PUT), plain values as the query string (GET, DELETE). The
 * parsed answer, or the error as DataManagerHelper's ErrorModel, goes to the listener. What a call's
 * arguments lack (user, profile, selected city, Facebook/Google account) is read from the app's
 * stored state.
 */
public class DataManager {

    /** Calls whose path the caller picks per city; each names its AbstractApiModel path. */
    public enum Function {
        /**
         * Each constant carries only a path. The method that receives it decides the HTTP method
         * and body: GET_STREETS* belongs with getStreetsForMap, PRE_BOOK_PARKING_* with
         * preBookParkingForMap, BOOK_PARKING_* with bookParkingForMap, and
         * PURCHASE_CASH_ACTIVATION_* with bookParkingWithCashPurchaseForMap.
         */
        GET_STREETS(AbstractApiModel.GET_STREETS),
        GET_STREETS_GUARUJA(AbstractApiModel.GET_STREETS_GUARUJA),
        GET_STREETS_MAUA(AbstractApiModel.GET_STREETS_MAUA),
        PRE_BOOK_PARKING_GUARUJA(AbstractApiModel.PRE_BOOK_PARKING_GUARUJA),
        PRE_BOOK_PARKING_MAUA(AbstractApiModel.PRE_BOOK_PARKING_MAUA),
        PRE_BOOK_PARKING_MONTESCLAROS(AbstractApiModel.PRE_BOOK_PARKING_MONTESCLAROS),
        BOOK_PARKING_GUARUJA(AbstractApiModel.BOOK_PARKING_GUARUJA),
        BOOK_PARKING_MAUA(AbstractApiModel.BOOK_PARKING_MAUA),
        BOOK_PARKING_MONTESCLAROS(AbstractApiModel.BOOK_PARKING_MONTESCLAROS),
        PURCHASE_CASH_ACTIVATION_GUARUJA(AbstractApiModel.PURCHASE_CASH_ACTIVATION_GUARUJA),
        PURCHASE_CASH_ACTIVATION_MAUA(AbstractApiModel.PURCHASE_CASH_ACTIVATION_MAUA),
        PURCHASE_CASH_ACTIVATION_MONTESCLAROS(AbstractApiModel.PURCHASE_CASH_ACTIVATION_MONTESCLAROS);

        /**
         * Path under the server address; send joins it after a slash.
         */
        private final String path;

        Function(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /** One attempt per call: a repeated purchase or booking would be charged twice. */
    private static final int TIMEOUT_MS = 30000;

    private final Activity activity;
    /**
     * One Gson instance serializes every body and builds the JSON trees that the helpers extend
     * before sending.
     */
    private final Gson gson = new Gson();

    public DataManager(Activity activity) {
        // Kept only so makePurchasePix can read the app's preferences.
        this.activity = activity;
    }

    //region Login, signup, social accounts

    public void login(LoginRequestModel request, String versionCode, ResultListenerNG<LoginResponseModel> listener) {
        // versionCode goes in the query string and the model goes as the JSON body. A null
        // versionCode leaves the path without a query.
        post(AbstractApiModel.LOGINV6 + query("versionCode", versionCode), request, LoginResponseModel.class, listener);
    }

    public void loginFacebook(LoginRequestModel request, String versionCode, ResultListenerNG<LoginResponseModel> listener) {
        // The model becomes a JsonObject so the stored Facebook id and token can be added.
        // addProperty replaces a member of the same name, so the stored values win over any the
        // model carried.
        post(AbstractApiModel.LOGIN_FACEBOOK + query("versionCode", versionCode), withFacebook(gson.toJsonTree(request).getAsJsonObject()),
                LoginResponseModel.class, listener);
    }

    public void loginGoogle(LoginRequestModel request, String versionCode, ResultListenerNG<LoginResponseModel> listener) {
        // Same as loginFacebook, with the stored Google id and token.
        post(AbstractApiModel.LOGIN_GOOGLE + query("versionCode", versionCode), withGoogle(gson.toJsonTree(request).getAsJsonObject()),
                LoginResponseModel.class, listener);
    }

    public void signup(SignupRequestModel request, ResultListenerNG<SignupResponseModel> listener) {
        // Plain signup: the model goes as given, with nothing added from stored state.
        post(AbstractApiModel.SIGNUP, request, SignupResponseModel.class, listener);
    }

    public void signupFacebook(SignupRequestModel request, ResultListenerNG<SignupResponseModel> listener) {
        // The signup model with the stored Facebook account added, as in loginFacebook.
        post(AbstractApiModel.SIGNUP_FACEBOOK, withFacebook(gson.toJsonTree(request).getAsJsonObject()), SignupResponseModel.class, listener);
    }

    public void signupGoogle(SignupRequestModel request, ResultListenerNG<SignupResponseModel> listener) {
        // The signup model with the stored Google account added.
        post(AbstractApiModel.SIGNUP_GOOGLE, withGoogle(gson.toJsonTree(request).getAsJsonObject()), SignupResponseModel.class, listener);
    }

    /** type is SMS, WHATSAPP or EMAIL. */
    public void requestValidationCode(String document, String phone, String email, String type, ResultListenerNG<StatusResponseModel> listener) {
        get(AbstractApiModel.GET_AUTH_REGISTER + query("document", document, "phone", phone, "email", email, "type", type),
                StatusResponseModel.class, listener);
    }

    public void forgotPassword(ForgotPasswordRequestModel request, ResultListenerNG<ForgotPasswordResponseModel> listener) {
        // The model goes as given; the answer is parsed into ForgotPasswordResponseModel.
        post(AbstractApiModel.FORGOT_PASSWORD, request, ForgotPasswordResponseModel.class, listener);
    }

    public void changePassword(String currentPassword, String newPassword, ResultListenerNG<MessageResponseModel> listener) {
        // Body is the stored UserId plus the current and the new password.
        JsonObject body = user();
        body.addProperty("CurrentPassword", currentPassword);
        body.addProperty("NewPassword", newPassword);
        post(AbstractApiModel.CHANGE_PASSWORD, body, MessageResponseModel.class, listener);
    }

    public void linkFacebook(ResultListenerNG<FacebookLinkResponseModel> listener) {
        // Link and unlink send the same body, the stored user and Facebook account; only the path
        // tells the server which action is meant.
        post(AbstractApiModel.LINK_FACEBOOK, withFacebook(user()), FacebookLinkResponseModel.class, listener);
    }

    public void unlinkFacebook(ResultListenerNG<FacebookLinkResponseModel> listener) {
        post(AbstractApiModel.UNLINK_FACEBOOK, withFacebook(user()), FacebookLinkResponseModel.class, listener);
    }

    public void linkGoogle(ResultListenerNG<FacebookLinkResponseModel> listener) {
        // Same pair as for Facebook, with the stored Google account.
        post(AbstractApiModel.LINK_GOOGLE, withGoogle(user()), FacebookLinkResponseModel.class, listener);
    }

    public void unlinkGoogle(ResultListenerNG<FacebookLinkResponseModel> listener) {
        post(AbstractApiModel.UNLINK_GOOGLE, withGoogle(user()), FacebookLinkResponseModel.class, listener);
    }

    //endregion

    //region Account, balance, bonus

    public void getAccountInfo(AccountInfoRequestModel request, ResultListenerNG<AccountInfoResponseModel> listener) {
        // The request model goes as given; nothing from stored state is added.
        post(AbstractApiModel.GET_ACCOUNT_INFO, request, AccountInfoResponseModel.class, listener);
    }

    public void updateAccountInfoV2(UpdateAccountRequestModel request, ResultListenerNG<UpdateAccountInfoResponseModel> listener) {
        post(AbstractApiModel.UPDATE_ACCOUNT_INFO_V2, request, UpdateAccountInfoResponseModel.class, listener);
    }

    public void updateNotificationStatus(UpdateNotificationStatusReqModel request, ResultListenerNG<UpdateNotificationStatusReqModel> listener) {
        // The answer is parsed into the request's own class.
        post(AbstractApiModel.UPDATE_NOTIFICATION_STATUS, request, UpdateNotificationStatusReqModel.class, listener);
    }

    public void getUserAccountBalance(UserAcoountBalanceRequestModel request, ResultListenerNG<UserAcoountBalanceResponseModel> listener) {
        // Balance request: the model goes as given, and the answer is parsed into
        // UserAcoountBalanceResponseModel.
        post(AbstractApiModel.USER_ACCOUNT_BALANCE, request, UserAcoountBalanceResponseModel.class, listener);
    }

    public void getBonusBalance(String userId, String profileId, String cityId, ResultListenerNG<BonusBalanceResponseModel> listener) {
        get(AbstractApiModel.BONUS_BALANCE + query("userId", userId, "profileId", profileId, "cityId", cityId),
                BonusBalanceResponseModel.class, listener);
    }

    //endregion

    //region History

    public void getSearchHistoryDeatils(SearchHistoryRequestModel request, ResultListenerNG<GetSearchHistroyDetails> listener) {
        // History and its email use the same request model on two different paths.
        post(AbstractApiModel.GET_SEARCH_HISTORY, request, GetSearchHistroyDetails.class, listener);
    }

    public void sendEmail(SearchHistoryRequestModel request, ResultListenerNG<SendEmailResponse> listener) {
        post(AbstractApiModel.SEND_EMAIL_API, request, SendEmailResponse.class, listener);
    }

    /**
     * requestNumber goes as its decimal text in the query string.
     */
    public void getPurchaseHistoryDetails(int requestNumber, ResultListenerNG<GetSearchHistroyDetails> listener) {
        get(AbstractApiModel.GET_PURCHASE_HISTORY + query("requestNumber", String.valueOf(requestNumber)), GetSearchHistroyDetails.class, listener);
    }

    //endregion

    //region Messages, contact, banners

    public void getMessageUser(String cityId, ResultListenerNG<GetUserMessageResponseModel> listener) {
        get(AbstractApiModel.GET_MESSAGE_USER + query("cityId", cityId), GetUserMessageResponseModel.class, listener);
    }

    public void setMessageUser(String cityId, int messageId, ResultListenerNG<UserMessageModel> listener) {
        // Body is the stored UserId plus the city and the message's id.
        JsonObject body = user();
        body.addProperty("CityId", cityId);
        body.addProperty("MessageId", messageId);
        post(AbstractApiModel.SET_MESSAGE_USER, body, UserMessageModel.class, listener);
    }

    /** The city's message shown before an activation; null when it has none. */
    public void getMessageUserActivation(String cityId, ResultListenerNG<UserMessageModel> listener) {
        get(AbstractApiModel.GET_MESSAGE_USER_ACTIVATION + query("cityId", cityId), UserMessageModel.class, listener);
    }

    public void contact(int userId, String country, String language, String message, ResultListenerNG<MessageResponseModel> listener) {
        // Starts from a fresh object rather than user(), so UserId is the argument, not the stored
        // user.
        JsonObject body = new JsonObject();
        body.addProperty("UserId", userId);
        body.addProperty("Country", country);
        body.addProperty("Language", language);
        body.addProperty("Message", message);
        post(AbstractApiModel.CONTACT, body, MessageResponseModel.class, listener);
    }

    /** action 1 = clicked, 0 = shown. */
    public void sendBannerAction(int bannerId, int action, ResultListenerNG<MessageResponseModel> listener) {
        // Body is the stored UserId with the banner's id and the action code.
        JsonObject body = user();
        body.addProperty("BannerId", bannerId);
        body.addProperty("Action", action);
        post(AbstractApiModel.SEND_BANNER_ACTION, body, MessageResponseModel.class, listener);
    }

    //endregion

    //region Vehicles

    public void addVehicle(AddVehicleRequestModel request, ResultListenerNG<AddVehicleResponseModel> listener) {
        post(AbstractApiModel.ADD_VEHICLE, request, AddVehicleResponseModel.class, listener);
    }

    public void updateVehicleDetail(AddVehicleRequestModel request, ResultListenerNG<AddVehicleResponseModel> listener) {
        // PUT with the model's JSON; post always sends POST, so send is called directly.
        send(Request.Method.PUT, AbstractApiModel.UPDATE_VEHICLE, gson.toJson(request), AddVehicleResponseModel.class, listener);
    }

    /** Volley sends no body with DELETE: the vehicle's keys go in the query string. */
    public void deleteVehicle(AddVehicleRequestModel request, ResultListenerNG<AddVehicleResponseModel> listener) {
        // The model is turned into its JSON members, and query(JsonObject) turns those into
        // key=value pairs.
        send(Request.Method.DELETE, AbstractApiModel.DELETE_VEHICLE + query(gson.toJsonTree(request).getAsJsonObject()), null,
                AddVehicleResponseModel.class, listener);
    }

    public void getProfileVehicleDetail(String profileId, ResultListenerNG<GetUserVehiclesResponseModel> listener) {
        get(AbstractApiModel.GET_PROFILE_VEHICLE + query("profileId", profileId), GetUserVehiclesResponseModel.class, listener);
    }

    /**
     * The plate is URL-encoded into the query; the answer carries the vehicle's make and model.
     */
    public void getMakeModel(String plate, ResultListenerNG<VehicleMakeResponseModel> listener) {
        get(AbstractApiModel.GET_MAKE_MODEL + query("plate", plate), VehicleMakeResponseModel.class, listener);
    }

    //endregion

    //region Cards, credit purchase, boleto, Pix, refund

    public void getSavedCards(ResultListenerNG<GetSavedCardsResponseModel> listener) {
        get(AbstractApiModel.GET_SAVED_CARDS, GetSavedCardsResponseModel.class, listener);
    }

    public void deleteCard(SavedCardDataModel card, ResultListenerNG<SuccessModel> listener) {
        // Only the card's id is sent, as UserCardId in the query string.
        send(Request.Method.DELETE, AbstractApiModel.DELETE_CARD + query("UserCardId", String.valueOf(card.getUserCardId())), null,
                SuccessModel.class, listener);
    }

    public void makePurchaseCash(PurchaseCashRequestModel request, ResultListenerNG<PaymentResponseModel> listener) {
        // Cash and CAD purchases take the same request model; only the path differs.
        post(AbstractApiModel.MAKE_CASH_PURCHASE, request, PaymentResponseModel.class, listener);
    }

    public void makePurchaseCad(PurchaseCashRequestModel request, ResultListenerNG<PaymentResponseModel> listener) {
        post(AbstractApiModel.MAKE_CAD_PURCHASE, request, PaymentResponseModel.class, listener);
    }

    /** origin is the credit bought: 0 cash, 1 CADs, 2 Rotativo BH, 3 Montes Claros cash. */
    public void makePurchaseBoleto(int origin, int quantity, double value, ResultListenerNG<PurchaseBoletoResponseModel> listener) {
        // Body is the stored UserId and UserProfileId, followed by Origin, Quantity and Value.
        JsonObject body = profile();
        body.addProperty("Origin", origin);
        body.addProperty("Quantity", quantity);
        body.addProperty("Value", value);
        post(AbstractApiModel.MAKE_PAYMENT_BOLETO, body, PurchaseBoletoResponseModel.class, listener);
    }

    public void resendBoleto(String orderNumber, ResultListenerNG<ResendBoletoResponseModel> listener) {
        // Body is the stored UserId with the order whose boleto is sent again.
        JsonObject body = user();
        body.addProperty("OrderNumber", orderNumber);
        post(AbstractApiModel.RESEND_BOLETO, body, ResendBoletoResponseModel.class, listener);
    }

    /** The credit bought is the payment origin the purchase screens stored. */
    public void makePurchasePix(double value, ResultListenerNG<PurchasePixResponseModel> listener) {
        JsonObject body = profile();
        // Reads the stored origin, or PAYMENT_ORIGIN_SALDO when none was saved, so whatever the
        // purchase screens stored last decides what is bought.
        body.addProperty("Origin", AppPreference.getAppPreferences(activity).getInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO));
        body.addProperty("Value", value);
        post(AbstractApiModel.MAKE_PURCHASE_PIX, body, PurchasePixResponseModel.class, listener);
    }

    public void sendEmailPix(int requestNumber, ResultListenerNG<ResendBoletoResponseModel> listener) {
        // Body is the stored UserId with the request whose Pix data is emailed.
        JsonObject body = user();
        body.addProperty("RequestNumber", requestNumber);
        post(AbstractApiModel.SEND_EMAIL_PIX, body, ResendBoletoResponseModel.class, listener);
    }

    public void requestRefund(int requestNumber, String reason, ResultListenerNG<GenericResponseModel> listener) {
        // Body is the stored UserId, the request to refund and the user's reason.
        JsonObject body = user();
        body.addProperty("RequestNumber", requestNumber);
        body.addProperty("Reason", reason);
        post(AbstractApiModel.REQUEST_REFUND, body, GenericResponseModel.class, listener);
    }

    public void getCadInfo(ResultListenerNG<CADInfoListModel> listener) {
        get(AbstractApiModel.CARD_INFO, CADInfoListModel.class, listener);
    }

    //endregion

    //region Cities, streets, maps, sensors

    public void getCitiesByCountry(String country, ResultListenerNG<GetCitiesResponseModel> listener) {
        get(AbstractApiModel.GET_CITIES_BY_COUNTRY + query("country", country), GetCitiesResponseModel.class, listener);
    }

    /** Streets of the selected city whose name holds the text. */
    public void getStreets(String text, ResultListenerNG<GetStreetsResponseModel> listener) {
        // Same path that map screens reach through Function.GET_STREETS.
        getStreetsForMap(Function.GET_STREETS, text, listener);
    }

    /** Streets of the selected city near the point. */
    public void getStreets(double latitude, double longitude, ResultListenerNG<GetStreetsResponseModel> listener) {
        getStreetsForMap(Function.GET_STREETS, latitude, longitude, listener);
    }

    /**
     * cityId is the selected city, read at call time. A null text drops that pair. text is
     * URL-encoded, so "Rua A" goes as Rua+A.
     */
    public void getStreetsForMap(Function function, String text, ResultListenerNG<GetStreetsResponseModel> listener) {
        get(function.getPath() + query("cityId", ApplicationController.getSelectedCity(), "text", text), GetStreetsResponseModel.class, listener);
    }

    /**
     * Coordinates go as String.valueOf text, so -23.5 is sent as "-23.5".
     */
    public void getStreetsForMap(Function function, double latitude, double longitude, ResultListenerNG<GetStreetsResponseModel> listener) {
        get(function.getPath() + query("cityId", ApplicationController.getSelectedCity(),
                "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude)), GetStreetsResponseModel.class, listener);
    }

    /**
     * cityId goes as given here rather than from the selected city; the same holds for
     * getStreetLocations below.
     */
    public void getParkingMapSpots(String cityId, ResultListenerNG<ParkingMapSpotsResponseModel> listener) {
        get(AbstractApiModel.GET_VAGA_MAPA + query("cityId", cityId), ParkingMapSpotsResponseModel.class, listener);
    }

    public void getStreetLocations(String cityId, ResultListenerNG<StreetLocationsResponseModel> listener) {
        get(AbstractApiModel.GET_VAGA_COORDENADA + query("cityId", cityId), StreetLocationsResponseModel.class, listener);
    }

    /** updateDate "" gives every sensor, else those changed since that answer's UpdateDate. */
    public void getSensors(String cityId, String updateDate, ResultListenerNG<SensorsResponseModel> listener) {
        get(AbstractApiModel.GET_SENSORS + query("cityId", cityId, "updateDate", updateDate), SensorsResponseModel.class, listener);
    }

    //endregion

    //region Parking: tariffs, active list, activation, extension, stop

    public void getParkingCharges(GetParkingChargesRequestModel request, ResultListenerNG<GetParkingChargesResponseModel> listener) {
        // Tariffs for a booking: the model goes as given.
        post(AbstractApiModel.GET_PARKING_CHARGES, request, GetParkingChargesResponseModel.class, listener);
    }

    /** An error with status code 404 means the profile has no active parking. */
    public void getActiveParkings(GetActiveParkingsRequestModel request, ResultListenerNG<ActiveParkingResponseModel> listener) {
        post(AbstractApiModel.ACTIVE_PARKINGS, request, ActiveParkingResponseModel.class, listener);
    }

    public void bookParking(BookParkingRequestModel request, ResultListenerNG<BookParkingResponseModel> listener) {
        post(AbstractApiModel.BOOK_PARKING, request, BookParkingResponseModel.class, listener);
    }

    public void preBookingSaopaulo(PreBookingSaoPauloRequestModel request, ResultListenerNG<PreBookingSaoPauloResponseModel> listener) {
        // São Paulo has its own pre-booking and booking models and paths; each is a separate
        // request, and this class keeps no state between them.
        post(AbstractApiModel.PRE_BOOKING_SAOPAULO, request, PreBookingSaoPauloResponseModel.class, listener);
    }

    public void bookParkingSaopaulo(BookParkingSaoPauloReqModel request, ResultListenerNG<BookParkingSaopauloRespModel> listener) {
        post(AbstractApiModel.BOOK_PARKING_SAOPAULO, request, BookParkingSaopauloRespModel.class, listener);
    }

    /** Buys the CADs of the booking with the card, amount being their price, and books. */
    public void activateParkingSaoPauloWithCashPurchase(BookParkingSaoPauloReqModel request, PurchaseCashCardDataModel card, double amount,
                                                        ResultListenerNG<ActivateParkingSaoPauloWithPurchaseResponseModel> listener) {
        // The booking's JSON plus the card and CreditAmount go to the activation path in one
        // request.
        post(AbstractApiModel.PURCHASE_CASH_ACTIVATION, withCard(gson.toJsonTree(request).getAsJsonObject(), card, amount),
                ActivateParkingSaoPauloWithPurchaseResponseModel.class, listener);
    }

    public void preBookingFortaleza(PreBookingFortalezaRequestModel request, ResultListenerNG<PreBookingFortalezaResponseModel> listener) {
        post(AbstractApiModel.PRE_BOOKING_FORTALEZA, request, PreBookingFortalezaResponseModel.class, listener);
    }

    public void bookParkingFortaleza(BookParkingFortalezaRequestModel request, ResultListenerNG<BookParkingFortalezaResponseModel> listener) {
        // The Fortaleza booking model goes as given, with no user or profile added.
        post(AbstractApiModel.BOOK_PARKING_FORTALEZA, request, BookParkingFortalezaResponseModel.class, listener);
    }

    public void activateParkingFortalezaWithCashPurchase(BookParkingFortalezaRequestModel request, PurchaseCashCardDataModel card, double amount,
                                                         ResultListenerNG<ActivateParkingFortalezaWithPurchaseResponseModel> listener) {
        // Same as for São Paulo, on the Fortaleza activation path.
        post(AbstractApiModel.PURCHASE_CASH_ACTIVATION_FORTALEZA, withCard(gson.toJsonTree(request).getAsJsonObject(), card, amount),
                ActivateParkingFortalezaWithPurchaseResponseModel.class, listener);
    }

    /** In the selected city. */
    public void preBookParkingBeloHorizonte(String imei, String plate, ResultListenerNG<PreBookParkingBeloHorizonteResponseModel> listener) {
        get(AbstractApiModel.PRE_BOOK_PARKING_BELO_HORIZONTE + query("cityId", ApplicationController.getSelectedCity(),
                "profileId", ApplicationController.getProfileID(), "imei", imei, "plate", plate), PreBookParkingBeloHorizonteResponseModel.class, listener);
    }

    public void bookParkingBeloHorizonte(BookParkingBeloHorizonteRequestModel request, ResultListenerNG<BookParkingBeloHorizonteResponseModel> listener) {
        // withProfile adds the stored UserId and UserProfileId to the model's JSON, replacing any
        // values it already had.
        post(AbstractApiModel.BOOK_PARKING_BELO_HORIZONTE, withProfile(request), BookParkingBeloHorizonteResponseModel.class, listener);
    }

    /** In the selected city; areaId is the street's id. */
    public void preBookParkingSalvador(String deviceUid, String plate, int areaId, ResultListenerNG<PreBookParkingSalvadorResponseModel> listener) {
        get(AbstractApiModel.PRE_BOOK_PARKING_SALVADOR + query("cityId", ApplicationController.getSelectedCity(),
                "profileId", ApplicationController.getProfileID(), "deviceUid", deviceUid, "plate", plate, "areaId", String.valueOf(areaId)),
                PreBookParkingSalvadorResponseModel.class, listener);
    }

    public void bookParkingSalvador(BookParkingSalvadorRequestModel request, ResultListenerNG<BookParkingSalvadorResponseModel> listener) {
        // Same body as bookParkingBeloHorizonte, on the Salvador path.
        post(AbstractApiModel.BOOK_PARKING_SALVADOR, withProfile(request), BookParkingSalvadorResponseModel.class, listener);
    }

    public void bookParkingSalvadorWithCashPurchase(BookParkingSalvadorRequestModel request, PurchaseCashCardDataModel card, double amount,
                                                    ResultListenerNG<BookParkingSalvadorResponseModel> listener) {
        // withProfile runs first, then withCard on the same object, so the body carries user,
        // profile, card and amount.
        post(AbstractApiModel.PURCHASE_CASH_ACTIVATION_SALVADOR, withCard(withProfile(request), card, amount),
                BookParkingSalvadorResponseModel.class, listener);
    }

    /** In the selected city, on the pre-booking path of function. */
    public void preBookParkingForMap(String deviceUid, String plate, int areaId, int streetId, Function function,
                                     ResultListenerNG<PreBookParkingSalvadorResponseModel> listener) {
        get(function.getPath() + query("cityId", ApplicationController.getSelectedCity(), "profileId", ApplicationController.getProfileID(),
                "deviceUid", deviceUid, "plate", plate, "areaId", String.valueOf(areaId), "streetId", String.valueOf(streetId)),
                PreBookParkingSalvadorResponseModel.class, listener);
    }

    /** On the booking path of function. */
    public void bookParkingForMap(BookParkingSalvadorRequestModel request, Function function, ResultListenerNG<BookParkingSalvadorResponseModel> listener) {
        // The Function chooses the city's path; the request is a POST with the profile added, as
        // in bookParkingSalvador.
        post(function.getPath(), withProfile(request), BookParkingSalvadorResponseModel.class, listener);
    }

    /** On the card activation path of function. */
    public void bookParkingWithCashPurchaseForMap(BookParkingSalvadorRequestModel request, PurchaseCashCardDataModel card, double amount,
                                                  Function function, ResultListenerNG<BookParkingSalvadorResponseModel> listener) {
        // Same body as bookParkingSalvadorWithCashPurchase, on the Function's path.
        post(function.getPath(), withCard(withProfile(request), card, amount), BookParkingSalvadorResponseModel.class, listener);
    }

    /** The tariffs that renew the plate's parking in the city; type is always 0. */
    public void getParkingExtensionOptions(String plate, String cityId, int type, ResultListenerNG<ExtendParkingTariffListModel> listener) {
        get(AbstractApiModel.GET_PARKING_RENEW_OPTIONS + query("plate", plate, "cityId", cityId, "type", String.valueOf(type)),
                ExtendParkingTariffListModel.class, listener);
    }

    public void stopParking(StopParkingRequestModel request, ResultListenerNG<StopParkingResponseModel> listener) {
        // The stop model goes as given; Salvador uses the method below instead.
        post(AbstractApiModel.STOP_PARKING, request, StopParkingResponseModel.class, listener);
    }

    public void stopParkingSalvador(String cityId, String plate, ResultListenerNG<StopParkingResponseModel> listener) {
        // Built from the city and the plate rather than a request model: the stored UserId, CityId
        // and LicensePlate.
        JsonObject body = user();
        body.addProperty("CityId", cityId);
        body.addProperty("LicensePlate", plate);
        post(AbstractApiModel.STOP_PARKING_SALVADOR, body, StopParkingResponseModel.class, listener);
    }

    //endregion

    //region Regularization, notification list, bonus

    public void checkForRegularization(RegularizationRequestModel request, ResultListenerNG<RegularizationResponseModel> listener) {
        // Checking and activating a regularization each send their model as given.
        post(AbstractApiModel.CHECK_REGULARIZATION, request, RegularizationResponseModel.class, listener);
    }

    public void activateRegularization(ActivateRegularizationRequestModel request, ResultListenerNG<ActivateRegularizationResponseModel> listener) {
        post(AbstractApiModel.ACTIVATE_REGULARIZATION, request, ActivateRegularizationResponseModel.class, listener);
    }

    /** The open notices on the user's plates in the city. */
    public void getNotificationList(String cityId, ResultListenerNG<ListNotificationResponseModel> listener) {
        get(AbstractApiModel.LIST_NOTIFICATION + query("cityId", cityId), ListNotificationResponseModel.class, listener);
    }

    public void activateRegularizationList(ActivateRegularizationListRequestModel request,
                                           ResultListenerNG<ActivateRegularizationListResponseModel> listener) {
        // The list request gets user and profile added, unlike the single activation above, which
        // sends its model as given.
        post(AbstractApiModel.ACTIVATE_REGULARIZATION_LIST, withProfile(request), ActivateRegularizationListResponseModel.class, listener);
    }

    public void checkForBonus(BonusRequestModel request, ResultListenerNG<BonusResponseModel> listener) {
        // The model goes as given; the answer says whether a bonus can be redeemed.
        post(AbstractApiModel.CHECK_BONUS_REDEMPTION, request, BonusResponseModel.class, listener);
    }

    //endregion

    //region Pátio shopping ticket, web ticket

    public void getPatioShoppingTicket(String imei, String ticketCode, ResultListenerNG<GetPatioShoppingTicketResponseModel> listener) {
        get(AbstractApiModel.PATIO_SHOPPING_GET_TICKET + query("imei", imei, "ticket", ticketCode), GetPatioShoppingTicketResponseModel.class, listener);
    }

    /** Pays the fee the ticket showed: with the card, or from the balance when the card has no id and no number. */
    public void payPatioShoppingTicket(String imei, String cityId, double latitude, double longitude, PurchaseCashCardDataModel card,
                                       GetPatioShoppingTicketResponseModel ticket, ResultListenerNG<PayPatioShoppingTicketResponseModel> listener) {
        // Body holds the stored user and profile, the device, the city, the position, and the
        // ticket's number and fee from the earlier lookup.
        JsonObject body = profile();
        body.addProperty("Imei", imei);
        body.addProperty("CityId", cityId);
        body.addProperty("Latitude", latitude);
        body.addProperty("Longitude", longitude);
        body.addProperty("NumeroTicket", ticket.numeroTicket);
        body.addProperty("Tarifa", ticket.tarifa);
        // The card goes whole as a nested object; which of its fields are filled decides between
        // paying by card and paying from the balance.
        body.add("PurchaseCashCardDataModel", gson.toJsonTree(card));
        post(AbstractApiModel.PATIO_SHOPPING_PAY_TICKET, body, PayPatioShoppingTicketResponseModel.class, listener);
    }

    public void getWebTicket(ResultListenerNG<WebTicketModel> listener) {
        get(AbstractApiModel.GET_WEBTICKET, WebTicketModel.class, listener);
    }

    //endregion

    //region Sending

    /** {"UserId": the logged-in user}. */
    private JsonObject user() {
        JsonObject body = new JsonObject();
        // Read when the request is built, so the body names whoever is logged in at that moment.
        body.addProperty("UserId", ApplicationController.getUserID());
        return body;
    }

    /** The user and the profile in use. */
    private JsonObject profile() {
        JsonObject body = user();
        // user()'s body with the stored profile id added.
        body.addProperty("UserProfileId", ApplicationController.getProfileID());
        return body;
    }

    /** The request's JSON with the user and the profile in use. */
    private JsonObject withProfile(Object request) {
        // Properties set after the conversion replace the model's own UserId and UserProfileId.
        JsonObject body = gson.toJsonTree(request).getAsJsonObject();
        body.addProperty("UserId", ApplicationController.getUserID());
        body.addProperty("UserProfileId", ApplicationController.getProfileID());
        return body;
    }

    /** A booking's JSON with the card that pays it and the amount, as a purchase sends them. */
    private JsonObject withCard(JsonObject body, PurchaseCashCardDataModel card, double amount) {
        // Changes and returns the same object, so it can follow withProfile in one expression.
        body.add("PurchaseCashCardDataModel", gson.toJsonTree(card));
        body.addProperty("CreditAmount", amount);
        return body;
    }

    private static JsonObject withFacebook(JsonObject body) {
        // The stored Facebook id and token, replacing any members of those names.
        body.addProperty("FacebookId", ApplicationController.getFacebookID());
        body.addProperty("FacebookToken", ApplicationController.getFacebookToken());
        return body;
    }

    private static JsonObject withGoogle(JsonObject body) {
        // The stored Google id and token, replacing any members of those names.
        body.addProperty("GoogleId", ApplicationController.getGoogleID());
        body.addProperty("GoogleToken", ApplicationController.getGoogleToken());
        return body;
    }

    /** "?key=value&…" of the pairs, URL-encoded; null values are left out. */
    private static String query(String... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Pairs with a null value are skipped. keyValues must hold an even count, since
            // keyValues[i + 1] is read for every key.
            if (keyValues[i + 1] != null) {
                // The '?' goes before the first pair actually written, so a skipped first pair
                // leaves no stray '&': query("a", null, "b", "x y") gives "?b=x+y". Keys are
                // written without encoding.
                sb.append(sb.length() == 0 ? '?' : '&').append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
            }
        }
        // Returns "" when every value is null, so the path is sent as it stands.
        return sb.toString();
    }

    /** The object's JSON members as a query string. */
    private static String query(JsonObject values) {
        // Two slots per member, filled key then value, then passed to the varargs query, which
        // drops null values.
        String[] keyValues = new String[values.size() * 2];
        int i = 0;
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            keyValues[i++] = e.getKey();
            // getAsString gives the text of numbers, booleans and strings. It throws for a nested
            // object, so each member must be a primitive.
            keyValues[i++] = e.getValue().getAsString();
        }
        return query(keyValues);
    }

    private <T> void get(String pathAndQuery, Class<T> clazz, ResultListenerNG<T> listener) {
        // GET carries no body: json is null and every value travels in the query string.
        send(Request.Method.GET, pathAndQuery, null, clazz, listener);
    }

    private <T> void post(String pathAndQuery, Object body, Class<T> clazz, ResultListenerNG<T> listener) {
        // The body, whether a model or a JsonObject, is serialized with the shared Gson.
        send(Request.Method.POST, pathAndQuery, gson.toJson(body), clazz, listener);
    }

    private <T> void send(int method, String pathAndQuery, String json, Class<T> clazz, final ResultListenerNG<T> listener) {
        // The URL is the server address, "/", then the path and query. The answer is parsed into
        // clazz and handed to onSuccess; a Volley error is first turned into an ErrorModel.
        GsonRequest<T> request = new GsonRequest<T>(method, MainApplication.getServerAddress() + "/" + pathAndQuery, json,
                DataManagerHelper.RequestContentType.JSON, clazz, TIMEOUT_MS,
                listener::onSuccess, error -> listener.onError(DataManagerHelper.getErrorModel(error)));
        // Zero retries with the same timeout: each request is sent once and waits up to TIMEOUT_MS
        // for its answer.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue. send returns at once, and the listener is called later when
        // the answer or the error arrives.
        RequestManager.getRequestQueue().add(request);
    }

    //endregion
}
