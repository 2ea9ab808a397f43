/*
 * Entry screen whose two buttons, register and already registered, both open LoginActivity and
 * close this screen. Before leaving, each button writes its choice into the application object's
 * Destination field: 1 for register, 0 for already registered. That field is the only value this
 * screen passes on to login.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.uiutils.AbstractActivity;

public class WelcomeActivity extends AbstractActivity {
    public static void Show(Activity activity) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // With CLEAR_TOP, an existing WelcomeActivity in the task is brought forward and the
        // activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ((TextView)findViewById(R.id.welcome_lblInfo1)).setTypeface(createTypeFace("SFCompactDisplay-Bold.otf"));
        ((TextView)findViewById(R.id.welcome_lblInfo2)).setTypeface(createTypeFace("SFCompactDisplay-Bold.otf"));
        ((TextView)findViewById(R.id.welcome_lblInfo3)).setTypeface(createTypeFace("SFCompactDisplay-Bold.otf"));

        // The font is loaded by file name through createTypeFace on every call instead of reusing
        // a shared field.
        Button button = findViewById(R.id.welcome_btRegister);
        button.setTypeface(createTypeFace("SFCompactDisplay-Bold.otf"));
        // Destination is set before showLogin runs, because the choice reaches login only through
        // the application object.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ApplicationController) getApplication()).Destination = 1;
                showLogin();
            }
        });
        button = findViewById(R.id.welcome_btRegistered);
        button.setTypeface(createTypeFace("SFCompactDisplay-Medium.otf"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ApplicationController) getApplication()).Destination = 0;
                showLogin();
            }
        });
    }

    private void showLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing after the start removes the welcome screen from the back stack, so Back from
        // login does not return here.
        finish();
    }
}
