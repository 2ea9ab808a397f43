/*
 * Shows the privacy policy web page in a WebView with JavaScript enabled, under a header whose
 * title comes from a string resource. The header's back button triggers normal back navigation.
 * initUI looks up views, so it must run after setContentView.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class PrivacyPolicyActivity extends AbstractActivity {

	private WebView wvPrivacyPolicyContent;
	private TextView txtHeader;
	private ImageButton ibtnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		initUI();
		setListener();
	}
    
    /**
     * Overrides the parent's initUI and calls it first.
     */
    public void initUI() {
        super.initUI();
    	wvPrivacyPolicyContent = (WebView) findViewById(R.id.wv_privacy_policy);
    	txtHeader = (TextView) findViewById(R.id.txt_header_title);
    	ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
    	txtHeader.setText(getString(R.string.more_menu_privacy));
    	wvPrivacyPolicyContent.getSettings().setJavaScriptEnabled(true);
        wvPrivacyPolicyContent.loadUrl("https://www.parking-app.example/Politica/infosp.html");
    }
    
    private void  setListener() {
    	ibtnBack.setOnClickListener(new CloseListener());
    }
    
    /**
     * Delegates to onBackPressed, so the button acts like the system back key.
     */
    private class CloseListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
    }
}
