/*
 * Shows a web page in a WebView under a header title, and the caller supplies both through the
 * intent extras set in Show. onCreate reads the title's string resource id and the address, wires
 * the back button to the normal back behaviour, and configures the WebView before loading the
 * address.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class ShowHtmlFileActivity extends AbstractActivity
{
    // region STATIC METHOD
    public static void Show(Activity activity, int titleId, String address)
    {
        Intent v_Intent = new Intent(activity, ShowHtmlFileActivity.class);
        v_Intent.putExtra("TITLE", titleId);
        v_Intent.putExtra("URL", address);
        activity.startActivity(v_Intent);
    }
    // endregion


    // region EVENTS
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_html_file);

        Intent v_Intent = getIntent();
        ((TextView)findViewById(R.id.txt_header_title)).setText(getString(v_Intent.getIntExtra("TITLE", 0)));
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ShowHtmlFileActivity.this.onBackPressed();
            }
        });

        WebView v_WebView = findViewById(R.id.showhtmlfile_content);
        v_WebView.getSettings().setJavaScriptEnabled(true);
        v_WebView.getSettings().setDomStorageEnabled(true);
        // Pages are fetched from the network instead of the WebView cache, so each visit shows the
        // current content.
        v_WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        v_WebView.getSettings().setLoadsImagesAutomatically(true);
        v_WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        v_WebView.loadUrl(v_Intent.getStringExtra("URL"));
    }
    // endregion
}
