/*
 * Shows a contract page from the app's assets in a custom web view and reports the user's accept
 * or decline to the calling activity. A caller opens it through the static launcher with a request
 * code, and onCreate styles the buttons and loads the page. Accept returns RESULT_FIRST_USER only
 * when the web view's RolagemAteFinal flag is true, and decline returns RESULT_CANCELED.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ViewContrato extends AppBaseActivity
{
	private WebViewCustom _wv;

	/**
	 * The caller gets identificador back as the requestCode in onActivityResult, so it can tell
	 * this result apart from others.
	 */
	public static void Apresentar(Activity contexto, int identificador)
	{
		Intent i=new Intent(contexto, ViewContrato.class);
		contexto.startActivityForResult(i, identificador);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.contrato);
	
	    Typeface tfArialBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

	    Button btNaoAceitar=(Button) findViewById(R.id.contrato_btNaoAceitar);
	    btNaoAceitar.setTypeface(tfArialBold);
	
	    Button btAceitar=(Button) findViewById(R.id.contrato_btAceitar);
	    btAceitar.setTypeface(tfArialBold);
	    
	    // On screens up to 900 in ScreenHeight, tighter margins and smaller text keep both buttons
	    // visible.
	    if (ScreenHeight<=900)
	    {
	    	LinearLayout.LayoutParams paramsLL;
	    	paramsLL = (LinearLayout.LayoutParams) btNaoAceitar.getLayoutParams();
	    	paramsLL.topMargin = 5;
	    	paramsLL.bottomMargin = 5;
	    	btNaoAceitar.setLayoutParams(paramsLL);
	    	btNaoAceitar.setTextSize(14);

	    	paramsLL = (LinearLayout.LayoutParams) btAceitar.getLayoutParams();
	    	paramsLL.topMargin = 5;
	    	paramsLL.bottomMargin = 5;
	    	btAceitar.setLayoutParams(paramsLL);
	    	btAceitar.setTextSize(14);
	    }
	    
	    // The cast assumes the layout declares contrato_wv as a WebViewCustom; any other view type
	    // throws ClassCastException here.
	    _wv = (WebViewCustom) findViewById(R.id.contrato_wv);
	    _wv.loadUrl("file:///android_asset/contrato.html");
	}

	public void btNaoAceitar_onClick(View v)
	{
		// Back without setResult also yields RESULT_CANCELED, so the caller treats declining and
		// leaving the same way.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void btAceitar_onClick(View v)
	{
		// While the flag is false, accept only shows a message and sets no result.
		if (!_wv.RolagemAteFinal)
		{
			MsgInfo("É necessário ler o contrato até o final. Faça a rolagem do texto para ler todas as cláusulas do contrato.");
		}
		else
		{
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
	}
}
