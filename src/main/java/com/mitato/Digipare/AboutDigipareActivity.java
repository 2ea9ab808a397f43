/*
 * Shows the about screen: a header title from string resources and a WebView, with JavaScript
 * enabled, that loads a fixed remote page. Its back button routes through onBackPressed.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class AboutDigipareActivity extends AbstractActivity {

    private TextView txtHeader;
    private ImageButton ibtnBack;
    private WebView wvAboutDigipareContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_digipare);

        // initUI must run before setListener, because setListener attaches the listener to
        // ibtnBack, which initUI looks up.
        initUI();
        setListener();
    }

    @Override
    public void initUI() {
        super.initUI();
        wvAboutDigipareContent = findViewById(R.id.wv_about_digipare_content);
        txtHeader = findViewById(R.id.txt_header_title);
        ibtnBack = findViewById(R.id.ibtn_back);

        txtHeader.setText(getString(R.string.more_menu_about));

        wvAboutDigipareContent.getSettings().setJavaScriptEnabled(true);
        wvAboutDigipareContent.loadUrl("https://www.parking-info.example/Politica/infosp.html");
    }

    private void setListener() {
        // The header button delegates to onBackPressed, so it leaves the screen the same way the
        // system back key does.
        ibtnBack.setOnClickListener(new CloseListener());
    }

    private class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
