package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.dialogTexts;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import parkingserver.Server;
import parkingserver.State;

/**
 * A job's test: the replacement server runs in-process, the app points at it, the permissions the
 * start asks for are granted, and a returning user logs in through the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected Server server;

    @Before
    public void startServer() {
        server = Server.start();
        ApplicationController.setServerAddress(server.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ApplicationController.setCountry("BR");
    }

    /** FileProvider keeps the folders of the first test's app; each test's app has its own. */
    @Before
    public void forgetFileProviderFolders() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        // no answer of this test's requests reaches the next test's screens
        com.calnotro.managers.RequestManager.getRequestQueue().cancelAll(request -> true);
        com.calnotro.managers.RequestManager.getRequestQueue().stop();
        server.stop();
    }

    /** An account on the server, of São Paulo's Americana (rule 1) unless changed. */
    protected State.Account account(String document, String password) {
        synchronized (server.getState()) {
            State.Account account = new State.Account();
            account.id = server.getState().nextId();
            account.document = document;
            account.password = password;
            account.email = document + "@example.com";
            account.name = "Maria Souza";
            account.phone = "11987654321";
            account.dob = "1985-04-12 00:00:00";
            account.ura = "9999999927";
            account.country = "BR";
            account.language = "pt";
            server.getState().accounts.add(account);
            return account;
        }
    }

    /** The launcher's way to the login screen of a returning user. */
    protected LoginActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(nextStarted(LoginActivity.class));
    }

    /** Logs the account in from the login screen and opens the screen that follows. */
    protected LandingActivity logIn(State.Account account) {
        LoginActivity login = launch();
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, account.password);
        click(login, R.id.login_bt);
        LandingActivity landing = open(nextStarted(LandingActivity.class));
        Screens.idleUntilAnswered(); // Home has its city's tariffs
        return landing;
    }

    /** A Visa card the account saved on the server earlier. */
    protected State.Card savedCard(State.Account account, String number) {
        synchronized (server.getState()) {
            State.Card card = new State.Card();
            card.id = server.getState().nextId();
            card.userId = account.id;
            card.number = number;
            card.brand = "1";
            card.month = "12";
            card.year = "2035";
            server.getState().cards.add(card);
            return card;
        }
    }

    /** From the home screen's cash balance, adds the amounts of the given buttons and goes on to the payment choice. */
    protected SaldoConfirmPayActivity creditPayment(LandingActivity landing, int... amountButtons) {
        click(landing, R.id.home_btBalanceCash);
        AddSaldoActivity amount = open(nextStarted(AddSaldoActivity.class));
        for (int button : amountButtons) {
            click(amount, button);
        }
        click(amount, R.id.btn_add_saldo);
        return open(nextStarted(SaldoConfirmPayActivity.class));
    }

    /**
     * Pays with the screen's button, confirming: the card is refused until the test approves cards, then
     * paid. Returns the confirmation's question.
     */
    protected String payRefusedThenApproved(Activity screen, int payButton) {
        click(screen, payButton);
        String question = answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil("the refusal", () -> dialogTexts().contains("Transação não autorizada."));
        answer(DialogInterface.BUTTON_POSITIVE);

        server.approveCards(true);
        click(screen, payButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        return question;
    }

    /** Goes to another tab and back home, which shows the balance the server holds now. */
    protected void backHome(LandingActivity landing) {
        click(landing, R.id.ln_history);
        click(landing, R.id.ln_home);
    }

    /** Opens the history tab and taps its first entry once the server's history shows. */
    protected void openFirstHistoryEntry(LandingActivity landing) {
        click(landing, R.id.ln_history);
        Screens.idleUntil("the history", () -> landing.findViewById(R.id.cv_history_details) != null);
        click(landing, R.id.cv_history_details);
    }

    /** A car of the account's personal profile on the server. */
    protected State.Vehicle vehicle(State.Account account, String plate, String name) {
        return vehicle(account, plate, name, 0);
    }

    /** The account's vehicle, parked now in its city (account.ura) for that many minutes. */
    protected State.Parking parked(State.Account account, String plate, int minutes) {
        synchronized (server.getState()) {
            State.Vehicle vehicle = vehicle(account, plate);
            State.Parking parking = new State.Parking();
            parking.id = server.getState().nextId();
            parking.userId = account.id;
            parking.profile = "0";
            parking.cityId = account.ura;
            parking.plate = plate;
            parking.vehicleName = vehicle.name;
            parking.start = server.getState().now();
            parking.end = parking.start.plusMinutes(minutes);
            parking.minutes = minutes;
            parking.authorization = String.format("%09d", parking.id);
            parking.latitude = "-22.739200";
            parking.longitude = "-47.331400";
            server.getState().parkings.add(parking);
            return parking;
        }
    }

    /** A car of the account, "Meu carro", its preferred one. */
    protected State.Vehicle vehicle(State.Account account, String plate) {
        State.Vehicle vehicle = vehicle(account, plate, "Meu carro");
        vehicle.preferred = "S";
        return vehicle;
    }

    /** The screens in front; paused after the test so their timers stop posting into the next one. */
    private final Set<Activity> inFront = new HashSet<>();

    @Before
    public void followScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { inFront.add(activity); }
            public void onActivityPaused(Activity activity) { inFront.remove(activity); }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    @After
    public void pauseScreens() {
        for (Activity activity : new ArrayList<>(inFront)) {
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        }
    }

    /** A vehicle of the account's personal profile on the server. */
    protected State.Vehicle vehicle(State.Account account, String plate, String name, int type) {
        synchronized (server.getState()) {
            State.Vehicle vehicle = new State.Vehicle();
            vehicle.id = server.getState().nextId();
            vehicle.userId = account.id;
            vehicle.profile = "0";
            vehicle.plate = plate;
            vehicle.name = name;
            vehicle.type = type;
            vehicle.preferred = "N";
            server.getState().vehicles.add(vehicle);
            return vehicle;
        }
    }

    /**
     * The camera stand-in sees a QR code holding the text (a PNG file named by its system
     * property); the device plays sounds (Robolectric's MediaPlayer needs their length).
     */
    protected static void cameraSees(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        java.io.File file = java.io.File.createTempFile("code", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(image, "png", file);
        System.setProperty(androidx.camera.lifecycle.ProcessCameraProvider.IMAGE_PROPERTY, file.getPath());
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void clearCamera() {
        System.clearProperty(androidx.camera.lifecycle.ProcessCameraProvider.IMAGE_PROPERTY);
    }

    /** The device has an Android id, as every phone has (the app sends it as the device's IMEI). */
    @Before
    public void deviceId() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }
}
