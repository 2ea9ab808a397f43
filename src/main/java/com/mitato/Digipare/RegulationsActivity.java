/*
 * Shows the regulations web page in a WebView with JavaScript enabled, under a bold header titled
 * from a string resource. The shared header's back button is hidden and a close button is shown in
 * its place; pressing it performs normal back navigation.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class RegulationsActivity extends AbstractActivity {
	private WebView wvRegulationsContent;
	private TextView txtHeader;
	private ImageButton ibtnClose;
	private ImageButton ibtnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regulations);
		
		initUI();
		setListener();
	}
	
    public void initUI() {
        super.initUI();

        txtHeader = (TextView) findViewById(R.id.txt_header_title);
        txtHeader.setTypeface(_fontSFCompactDisplayBold);
    	ibtnClose = (ImageButton) findViewById(R.id.ibtn_regulations_close);
    	ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
    	txtHeader.setText(getString(R.string.regulations));
    	// Only the close button gets a listener; the hidden back button has none.
    	ibtnClose.setVisibility(View.VISIBLE);
    	ibtnBack.setVisibility(View.GONE);
    	wvRegulationsContent = (WebView) findViewById(R.id.wv_regulations_content);
    	wvRegulationsContent.getSettings().setJavaScriptEnabled(true);
        wvRegulationsContent.loadUrl("https://www.parking-app.example/Politica/infosp.html");
    }
	
    private void  setListener() {
    	ibtnClose.setOnClickListener(new CloseListener());
    }
    
    /**
     * Calls onBackPressed, so closing behaves like the system back key.
     */
    private class CloseListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
    }
}
