package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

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

    @After
    public void stopServer() {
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
        return open(nextStarted(LandingActivity.class));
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
