/*
 * Shows two overlay panels in turn: a tap on the first, semi-transparent panel hides it and
 * reveals the second, and a tap on the second closes the activity. onCreate must call initUI
 * before setListener, because the listeners are attached to the views that initUI looks up.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class InfoActivity extends AbstractActivity {

    private RelativeLayout rtFirstScreen;
    private RelativeLayout rtSecondScreen;

    private AbstractActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        initUI();
        setListener();
    }

    /**
     * Hides the first info screen and shows the second one.
     */
    private class InfoImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // INVISIBLE hides the first panel but keeps its layout space.
            rtFirstScreen.setVisibility(View.INVISIBLE);
            rtSecondScreen.setVisibility(View.VISIBLE);

        }
    }

    private class InfoSecondImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
          finish();
        }
    }

    @Override
    public void initUI() {
        super.initUI();
        activity = this;
        rtFirstScreen =  findViewById(R.id.rt_coach_mark);
        // The first panel is drawn at 80% opacity.
        rtFirstScreen.setAlpha(0.8f);
        rtSecondScreen =  findViewById(R.id.rt_saldo_info);
    }


    /**
     * Set click listeners for both info screens.
     */
    private void setListener() {
        rtFirstScreen.setOnClickListener(new InfoImageClickListener());
        rtSecondScreen.setOnClickListener(new InfoSecondImageClickListener());
    }
}
