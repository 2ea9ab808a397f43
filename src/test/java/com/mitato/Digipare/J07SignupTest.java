/*
 * Three sign-up tests against the ServerTest server. On a new install the splash shows Welcome,
 * and its register button leads through the login screen to the preferred city step. Two forms
 * follow, with a validation code read back from the server's outbox and code map, and the run ends
 * logged in. A second run opens the sign-up directly and fills the account from a Google sign-in,
 * so no password or email is typed. A third shows that unequal passwords stop at a dialog.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.answer;
import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.idleUntil;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.pickCity;
import static com.mitato.Digipare.Screens.returnResult;
import static com.mitato.Digipare.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import parkingserver.State;

/** J7: sign up from Welcome with the validation code the server sends, or with Google, ending logged in. */
public class J07SignupTest extends ServerTest {

    @Test
    public void signUpFromWelcomeWithTheCodeSentBySmsEndsLoggedIn() {
        // An empty country is what sends the splash to Welcome instead of the login screen.
        ApplicationController.setCountry(""); // a new install
        Robolectric.buildActivity(SplashActivity.class).setup();
        WelcomeActivity welcome = open(nextStarted(WelcomeActivity.class));
        click(welcome, R.id.welcome_btRegister);
        // The login screen opened by register moves on to the preferred city step by itself.
        open(nextStarted(LoginActivity.class));

        Intent preferred = nextStarted(PreferredCityActivity.class);
        PreferredCityActivity city = open(preferred);
        assertEquals("1", ((TextView) city.findViewById(R.id.preferred_city_txtPageNumber)).getText().toString()); // the first step
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // it asks for the cities 100 ms after opening
        idleUntil("the cities", () -> city.findViewById(R.id.preferred_city_btChooseCity).getVisibility() == View.VISIBLE);
        click(city, R.id.preferred_city_btChooseCity);
        Intent choose = nextStarted(AddCityActivity.class);
        AddCityActivity cities = open(choose);
        pickCity(cities, "Guarujá");
        // Returning the chosen city opens the first sign-up form.
        returnResult(city, cities, choose);

        SignupActivity signup = open(nextStarted(SignupActivity.class));
        // 11144477735 has valid CPF check digits: the weighted sum 162 leaves remainder 8, giving
        // 3, and the next pass gives 5.
        type(signup, R.id.signup_txtDocumento, "11144477735");
        type(signup, R.id.signup_txtName, "João da Silva");
        type(signup, R.id.signup_txtPassword, "Senha@2024");
        type(signup, R.id.signup_txtPassword2, "Senha@2024");
        click(signup, R.id.signup_btNext);

        SignupActivityTwo two = open(nextStarted(SignupActivityTwo.class));
        type(two, R.id.signup2_txtPhone, "13987654321");
        type(two, R.id.signup2_txtEmail, "joao@example.com");
        type(two, R.id.signup2_txtEmail2, "joao@example.com");
        type(two, R.id.signup2_txtBirthDate, "12/04/1985");
        click(two, R.id.signup2_btValidationCode);
        // The remaining-time label appears only after the code request is answered, so the outbox
        // is read after that.
        idleUntil("the code", () -> two.findViewById(R.id.signup2_lblTimeRemaining).getVisibility() == View.VISIBLE);
        // The newest outbox entry must be an SMS to the phone typed above.
        State.Sent sms = server.getState().outbox.get(server.getState().outbox.size() - 1);
        assertEquals("SMS 13987654321", sms.channel + " " + sms.to);
        // The server keeps the sent code keyed by the document, so the test types the exact code.
        type(two, R.id.signup2_txtValidationCode, server.getState().codes.get("11144477735"));
        click(two, R.id.signup2_chkTerms);
        click(two, R.id.signup2_btNext);

        // After the second form the app returns to the login screen, which logs the new account
        // in.
        open(nextStarted(LoginActivity.class));
        nextStarted(LandingActivity.class);
        State.Account account = server.getState().accountByDocument("11144477735");
        // Name and email come from the forms as typed.
        assertEquals("João da Silva joao@example.com 000", account.name + " " + account.email + " " + account.ura);
    }

    @Test
    public void signUpWithGoogleNeedsNoPassword() {
        launch(); // the login screen, which opens the sign-up once Salvador is chosen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class);
        // These are the extras the login screen would pass to the sign-up; the test sets them by
        // hand instead.
        intent.putExtra("O", "S");
        intent.putExtra("URA", "9999999944"); // Salvador
        SignupActivity signup = open(intent);
        ((ViewGroup) signup.findViewById(R.id.signup_btGoogle)).getChildAt(0).performClick(); // SignInButton's own button
        Intent signIn = nextStarted();
        // The Google result is returned to the sign-up form, which is why no name or password is
        // typed.
        returnResult(signup, open(signIn), signIn);
        type(signup, R.id.signup_txtDocumento, "11144477735");
        click(signup, R.id.signup_btNext);

        SignupActivityTwo two = open(nextStarted(SignupActivityTwo.class));
        // No email is typed either; the second form accepts phone, birth date and terms alone.
        type(two, R.id.signup2_txtPhone, "71987654321");
        type(two, R.id.signup2_txtBirthDate, "12/04/1985");
        click(two, R.id.signup2_chkTerms);
        click(two, R.id.signup2_btNext);

        open(nextStarted(LoginActivity.class));
        nextStarted(LandingActivity.class);
        State.Account account = server.getState().accountByDocument("11144477735");
        // The account's name and Google id come from the sign-in result, not from typing.
        assertEquals("Usuário Google 100000000000000000001", account.name + " " + account.googleId);
    }

    @Test
    public void passwordsThatDifferAreShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class);
        intent.putExtra("O", "S");
        // Any ura works here, because the check fails before the server is reached.
        intent.putExtra("URA", "9999999927");
        SignupActivity signup = open(intent);
        type(signup, R.id.signup_txtDocumento, "11144477735");
        type(signup, R.id.signup_txtName, "João da Silva");
        type(signup, R.id.signup_txtPassword, "Senha@2024");
        type(signup, R.id.signup_txtPassword2, "Senha@2025");
        click(signup, R.id.signup_btNext);
        assertEquals("As senhas não conferem.", answer(DialogInterface.BUTTON_POSITIVE));
        // Besides the dialog, no next screen may be started when the passwords differ.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
