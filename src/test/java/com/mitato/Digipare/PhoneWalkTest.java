/*
 * Walks a new install of the app by touch on a 360 by 740 dp phone: the permission screens the
 * splash opens, the welcome and login screens, each tab of the landing screen, and the logout
 * question. Each step goes through touch, which first checks every clickable control in the window
 * with assertShown, then scrolls the view into sight. It then sends a real down and up at the
 * view's middle and checks that the down's chain of touch targets ends at that view. The server,
 * account and screen-following helpers come from ServerTest and Screens.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.idleUntilAnswered;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import parkingserver.State;

/**
 * A phone of 360 by 740 dp, walked by touch from the start: each control on the way has a size, lies
 * on the screen (after scrolling to it, as a user would) and takes the touch that lands on its middle.
 */
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneWalkTest extends ServerTest {

    @Test
    public void fromTheStartThroughTheTabsToTheLogoutEveryControlTakesATouch() {
        State.Account account = account("52998224725", "segredo1");
        vehicle(account, "ABC1D23", "Gol", 0);
        // Takes back two of the permissions ServerTest's setup grants, so the start has to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION); // a new install
        ApplicationController.setCountry("");

        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two rounds, as many as the permissions denied above; each round asks for one permission
        // and gets it granted.
        for (int i = 0; i < 2; i++) {
            Intent request = nextStarted(RequestPermissionActivity.class);
            RequestPermissionActivity permission = open(request);
            touch(permission, permission.findViewById(R.id.requestpermission_btContinue));
            String asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions[0];
            // Consumes the system's permission screen, so the next nextStarted finds the app's own
            // next screen.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission dialog
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // Robolectric shows no system answer, so the grant is handed to the screen's callback
            // here. The request code 1 is the one this call uses.
            permission.onRequestPermissionsResult(1, new String[] {asked}, new int[] {PackageManager.PERMISSION_GRANTED});
            // returnResult asserts that the permission screen is finishing before the splash gets
            // its result.
            returnResult(splash, permission, request);
        }

        WelcomeActivity welcome = open(nextStarted(WelcomeActivity.class));
        touch(welcome, welcome.findViewById(R.id.welcome_btRegistered));
        LoginActivity login = open(nextStarted(LoginActivity.class));
        type(login, R.id.login_txtDocument, account.document);
        type(login, R.id.login_txtPassword, account.password);
        touch(login, login.findViewById(R.id.login_bt));
        LandingActivity landing = open(nextStarted(LandingActivity.class));
        idleUntilAnswered();

        RecyclerView vehicles = landing.findViewById(R.id.home_lstVehicle);
        touch(landing, vehicles.getChildAt(0));
        // The tariff list appears only after the tap on the first vehicle row has been handled.
        idleUntil("the car's tariffs", () -> landing.findViewById(R.id.home_lstTariff).isShown());

        touch(landing, landing.findViewById(R.id.ln_account));
        idleUntilAnswered();
        assertTrue(landing.findViewById(R.id.txt_account_profile_name).isShown());
        touch(landing, landing.findViewById(R.id.ln_regularize));
        Intent request = nextStarted(RegularizationUniActivity.class);
        RegularizationUniActivity regularization = open(request);
        idleUntilAnswered();
        touch(regularization, regularization.findViewById(R.id.header_btBack));
        // Back must have finished the regularization screen, or returnResult fails.
        returnResult(landing, regularization, request);
        touch(landing, landing.findViewById(R.id.ln_history));
        idleUntilAnswered();
        assertTrue(landing.findViewById(R.id.txt_history_no_records).isShown());
        touch(landing, landing.findViewById(R.id.ln_more));

        touch(landing, landing.findViewById(R.id.more_layLogout));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja sair da sua conta?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // A dialog has its own window, so its decor view is the root that the touch goes through.
        touch(question.getWindow().getDecorView(), question.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(landing.isFinishing());
        // Logging out finishes the landing screen and starts the login screen.
        nextStarted(LoginActivity.class);
    }

    /** Checks the screen's controls, scrolls to the view, and touches its middle as a finger would. */
    private static void touch(Activity screen, View view) {
        touch(screen.getWindow().getDecorView(), view);
    }

    private static void touch(View window, View view) {
        // Checks every clickable control in the window, not only the one about to be touched.
        assertShown(window, window);
        // With immediate set, scrolling parents jump to bring the whole view into sight; idling
        // then lets layout settle before the location is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String name = name(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        // At xhdpi the window is 720 px wide. A 320 by 48 px view at (20, 600) is touched at (180,
        // 624), which must fall strictly inside the window.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(name + " is off the screen", x > 0 && y > 0 && x < window.getWidth() && y < window.getHeight());
        long now = SystemClock.uptimeMillis();
        // The down goes through the window's normal dispatch, so any parent that intercepts, or
        // any overlapping sibling, takes it as it would take a finger.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        View target = window; // the view that took the touch: the end of the chain of touch targets
        // Each ViewGroup keeps, in mFirstTouchTarget, the child that took the down. Following each
        // level's first target down reaches the deepest taker. If the view does not consume the
        // down, the chain stops at a parent.
        for (Object first; target instanceof ViewGroup && (first = ReflectionHelpers.getField(target, "mFirstTouchTarget")) != null; ) {
            target = ReflectionHelpers.getField(first, "child");
        }
        // Compared by identity: a parent or a sibling that took the touch fails here, with its
        // name in the message.
        assertTrue(name + " is not reached by a touch: " + name(target) + " takes it", target == view);
        // The up, 50 ms later at the same point, completes the tap; the following idle runs the
        // click that the view posts.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every control the screen shows has a size and lies across the screen's width, or within reach of a scroll. */
    private static void assertShown(View root, View view) {
        // An invisible or gone view hides its whole subtree, so its children are not checked
        // either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.isClickable() && view.isShown()) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            // Width must always fit. Height is checked only outside a scrolling parent: a button
            // at y 1500 in a ScrollView passes, but the same button outside one fails.
            assertTrue(name(view) + " is off the screen", at[0] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                    && (inScroll(view) || at[1] >= 0 && at[1] + view.getHeight() <= root.getHeight()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertShown(root, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static boolean inScroll(View view) {
        // The climb stops at the first parent that is not a View, the top of the window.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView || parent instanceof RecyclerView || parent instanceof android.widget.AbsListView) return true;
        }
        return false;
    }

    private static String name(View view) {
        // Views without an id are named by toString, which avoids a resource lookup with NO_ID.
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }
}
