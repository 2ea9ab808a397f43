package com.mitato.Digipare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

import parkingserver.Server;

/**
 * The host's part of the start, run by `mvn -B test -Dtest=Start`: starts the replacement server,
 * lets Robolectric create the app's ApplicationController from the manifest, points the app at the
 * server, launches SplashActivity, runs the main looper until the next screen, and prints that
 * screen's class and visible texts. With -Drobolectric.graphicsMode=NATIVE (x86_64 Linux) it also
 * saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Server server = Server.start();
        try {
            ApplicationController.setServerAddress(server.getBaseUrl());
            Robolectric.buildActivity(SplashActivity.class).setup();
            Activity screen = Screens.open(Screens.nextStarted());
            View window = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println(Screens.visibleTexts(window));

            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(bitmap));
                File png = new File("target/start.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: " + png.getPath());
            }
        } finally {
            server.stop();
        }
    }
}
