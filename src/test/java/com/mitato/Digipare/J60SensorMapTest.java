/*
 * Logs in a user of a city with sensor spots, opens the sensor map and taps spot 104 until its
 * footer shows, then checks the navigation intent. onMap turns a latitude and longitude into a
 * pixel in the map view with the Web Mercator projection, using mercatorY for the vertical axis.
 * tap then sends a touch down and up at that pixel.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import parkingserver.State;

/** J60: the user sees the free spots on the sensor map and navigates to one. */
public class J60SensorMapTest extends ServerTest {

    @Test
    public void aSpotOfTheSensorMapIsNavigatedTo() {
        State.Account account = account("52998224725", "senha123");
        account.ura = "9999999929"; // Sorocaba, whose spots have sensors
        LandingActivity landing = logIn(account);
        click(landing, R.id.ln_more);
        click(landing, R.id.more_layMap);
        MapSensorActivity map = open(nextStarted(MapSensorActivity.class));

        // spot 104, tapped right of its icon's centre, clear of the point of sale drawn over its left side
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map_sensor_map).getView();
        float density = view.getResources().getDisplayMetrics().density;
        // The map is centred on (-23.5015, -47.4526) at zoom 17. The spot lies 0.00005° west and
        // 0.00005° south of that centre. That puts it about 4.7 density pixels left of the centre
        // and 5.1 below it.
        float[] spot = onMap(view, -23.501550, -47.452650, -23.5015, -47.4526, 17);
        View footer = map.findViewById(R.id.map_sensor_layFooter);
        // Each try taps again, so a marker not yet drawn is retried. The loop ends once the spot's
        // footer shows.
        idleUntil("the spot's marker", () -> {
            tap(view, spot[0] + 10 * density, spot[1] - 16 * density);
            return footer.getVisibility() == View.VISIBLE;
        });

        click(map, R.id.map_sensor_btNavigate);
        Intent navigation = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        // Uri.decode lets the expected text be written unescaped. The coordinates carry eight
        // decimals.
        assertEquals("geo:0,0?z=8&q=Vaga 104@-23.50155000,-47.45265000", Uri.decode(navigation.getDataString()));
    }

    /** Where a point shows on a Web Mercator map centred on (centreLat, centreLng) at that zoom. */
    private static float[] onMap(View map, double lat, double lng, double centreLat, double centreLng, int zoom) {
        // This is the world's width in pixels at this zoom: 256 dp tiles, doubled per level. At
        // zoom 17 it is 33,554,432 times density.
        double size = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        return new float[] {
                (float) (map.getWidth() / 2.0 + (lng - centreLng) / 360 * size),
                (float) (map.getHeight() / 2.0 + (mercatorY(lat) - mercatorY(centreLat)) * size) };
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        // Half the log of (1+sin)/(1−sin) is the Mercator y in radians, and dividing by 2π scales
        // it to world widths. The minus puts south below, so y grows downward like screen pixels.
        return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 50 ms after a down at the same point makes one tap. Idling then runs the map's
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
