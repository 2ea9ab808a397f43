/*
 * Shows a help page in a WebView and opens InfoActivity when the help image or its layout is
 * tapped; the header back button closes the screen.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class HelpActivity extends AbstractActivity {

    private TextView txtHeader;
    private ImageButton ibtnBack;
    private ImageView imgViewHelp;
    private LinearLayout linearHelp;
    private WebView wvHelpContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initUI();
        setListener();
    }

    @Override
    public void initUI() {
        super.initUI();
        wvHelpContent = findViewById(R.id.wv_help_content);
        txtHeader = findViewById(R.id.txt_header_title);
        ibtnBack = findViewById(R.id.ibtn_back);
        imgViewHelp = findViewById(R.id.img_view_help);
        linearHelp = findViewById(R.id.linear_view_help);

        txtHeader.setText(getString(R.string.more_menu_help));
        // JavaScript is enabled before loading so scripts on the help page can run.
        wvHelpContent.getSettings().setJavaScriptEnabled(true);
        wvHelpContent.loadUrl("https://www.parking-help.example/Politica/infosp.html");
    }

    /**
     * Runs after initUI in onCreate because it uses the views initUI looks up; running it earlier
     * would leave those fields null.
     */
    private void setListener() {
        ibtnBack.setOnClickListener(new CloseListener());
        imgViewHelp.setOnClickListener(new ViewHelpListener());
        linearHelp.setOnClickListener(new LinearLayoutHelpListner());
    }

    private class CloseListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }


    /**
     * This listener and ViewHelpListener do the same thing: open InfoActivity with no extras.
     */
    private class LinearLayoutHelpListner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchToActivity(HelpActivity.this, InfoActivity.class, null);
        }
    }

    private class ViewHelpListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switchToActivity(HelpActivity.this, InfoActivity.class, null);
        }
    }
}
