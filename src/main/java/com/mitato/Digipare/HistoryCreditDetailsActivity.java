/*
 * Shows the details of one credit history entry passed in the launching Intent, and picks which
 * layout sections to show from its operation type and progress code. Show packs the entry under
 * the extra "D", and onCreate reads it back, fills the labels and wires the buttons. A refund
 * request runs as a chain: requestRefund loads the purchase details and opens the activations
 * screen with request code 1. A non-cancelled result from that screen opens the refund screen with
 * code 2, whose own non-cancelled result ends this screen with RESULT_FIRST_USER. share captures
 * the main layout once and reuses the stored Uri afterwards.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetSearchHistroyDetails;
import com.mitato.Digipare.model.SearchHistoryResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.SaveBitmapUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class HistoryCreditDetailsActivity extends AbstractActivity {
	
	/**
	 * Set in onCreate before any click handler is wired, and read by every later step, including
	 * the refund chain in onActivityResult.
	 */
	private SearchHistoryResponseModel _data;
	/**
	 * Stays null until the first share; later shares send the same stored image without capturing
	 * the layout again.
	 */
	private Uri _imageUri = null;

	/**
	 * onCreate reads the entry back with getSerializableExtra under the same key "D", so the two
	 * keys must stay identical.
	 */
	public static void Show(Activity act, SearchHistoryResponseModel data) {
		Intent i = new Intent(act, HistoryCreditDetailsActivity.class);
		i.putExtra("D", data);
		act.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_history_credit_details);
		
		// All later calls on _data assume the screen was started through Show, which supplies this
		// extra.
		_data = (SearchHistoryResponseModel)getIntent().getSerializableExtra("D");
		
		TextView lblTitle = (TextView)findViewById(R.id.history_credit_details_lblTitle);
		lblTitle.setTypeface(_fontSFCompactDisplayBold);
		
		TextView lblHeader = (TextView)findViewById(R.id.history_credit_details_lblHeader);
		lblHeader.setTypeface(_fontSFCompactDisplayBold);
		
		TextView lblAuthorization = (TextView)findViewById(R.id.history_credit_details_lblAuthorization);
		lblAuthorization.setTypeface(_fontSFCompactDisplayMedium);
		
		TextView txtAuthorization = (TextView)findViewById(R.id.history_credit_details_txtAuthorization);
		txtAuthorization.setTypeface(_fontSFCompactDisplayMedium);
		
		TextView lblType = (TextView)findViewById(R.id.history_credit_details_lblType);
		lblType.setTypeface(_fontSFCompactDisplayMedium);
		
		TextView txtType = (TextView)findViewById(R.id.history_credit_details_txtType);
		txtType.setTypeface(_fontSFCompactDisplayMedium);
		
		TextView lblPurchaseDate = (TextView)findViewById(R.id.history_credit_details_lblPurchaseDate);
		lblPurchaseDate.setTypeface(_fontSFCompactDisplayMedium);
		
		TextView txtPurchaseDate = (TextView)findViewById(R.id.history_credit_details_txtPurchaseDate);
		txtPurchaseDate.setTypeface(_fontSFCompactDisplayMedium);
		// The purchase date comes from the parking start time and is filled before the branches,
		// so every entry type shows it.
		txtPurchaseDate.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(_data.getParkingStartTime())));
		
		RelativeLayout amountRefundLayout = (RelativeLayout)findViewById(R.id.history_credit_details_layAmountRefund);
		RelativeLayout purchaseLayout = (RelativeLayout)findViewById(R.id.history_credit_details_layPurchase);
		RelativeLayout status = (RelativeLayout)findViewById(R.id.history_credit_details_layStatus);
		
		// For type "SAL", only the amount row is shown under the purchase title; the header,
		// authorization, type, refund and status rows are hidden. Every other type takes the
		// refund-progress branch below.
		if(_data.getOperationType().equalsIgnoreCase("SAL"))
		{
			lblTitle.setText(getString(R.string.history_purchase_credit));
			RelativeLayout header = (RelativeLayout)findViewById(R.id.history_credit_details_layHeader);
			header.setVisibility(View.GONE);
			
			RelativeLayout authorization = (RelativeLayout)findViewById(R.id.history_credit_details_layAuthorization);
			authorization.setVisibility(View.GONE);
			
			RelativeLayout type = (RelativeLayout)findViewById(R.id.history_credit_details_layType);
			type.setVisibility(View.GONE);
			
			amountRefundLayout.setVisibility(View.VISIBLE);
			RelativeLayout refund = (RelativeLayout)findViewById(R.id.history_credit_details_layRefund);
			refund.setVisibility(View.GONE);
			
			TextView lblAmount = (TextView)findViewById(R.id.history_credit_details_lblAmount);
			lblAmount.setTypeface(_fontSFCompactDisplayMedium);
			
			TextView txtAmount = (TextView)findViewById(R.id.history_credit_details_txtAmount);
			txtAmount.setTypeface(_fontSFCompactDisplayMedium);
			txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this),ApplicationController.formatCurrency(_data.getValue())));
			
			status.setVisibility(View.GONE);
			
			// cityId starts empty, so when there is no preferred city the comparison below is
			// simply false.
			String cityId = "";
			GetCityResponseModel cityResponse = ApplicationController.getPreferredCity();
			if(cityResponse != null) cityId = cityResponse.getCityId();
			
			// The extra panel and its button appear only for this exact city id; for every other
			// city they keep their layout visibility.
			if(cityId.equalsIgnoreCase("9999999903")){
				LinearLayout layIndaiatuba = (LinearLayout)findViewById(R.id.history_credit_details_layIndaiatuba);
				layIndaiatuba.setVisibility(View.VISIBLE);
				Button btCartaoCNPJ = (Button)findViewById(R.id.history_credit_details_btCartaoCNPJ);
 				btCartaoCNPJ.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewImageActivity.Show(HistoryCreditDetailsActivity.this, 99999, "Cart\u00e3o CNPJ", R.drawable.cartaocnpjprimeira, true);
					}
				});
			 }
			
			ImageButton btShare = (ImageButton)findViewById(R.id.history_credit_details_btShare);
			btShare.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 share();
				 }
			});
			 
		} else {

			// The authorization number is shown only for non-"SAL" entries.
			txtAuthorization.setText(_data.getAuthorizationNumber());
			
			// Progress codes other than "0" and "1" replace the purchase row with the amount,
			// refund and status rows. For example, progress "3" takes this branch, and the switch
			// below shows the refunded text and colour.
			if(!_data.getProgress().equals("0") && !_data.getProgress().equals("1"))
			{
				amountRefundLayout.setVisibility(View.VISIBLE);
				purchaseLayout.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				
				
				TextView lblAmount = (TextView)findViewById(R.id.history_credit_details_lblAmount);
				lblAmount.setTypeface(_fontSFCompactDisplayMedium);
				
				TextView txtAmount = (TextView)findViewById(R.id.history_credit_details_txtAmount);
				txtAmount.setTypeface(_fontSFCompactDisplayMedium);
				txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this),ApplicationController.formatCurrency(_data.getValue())));
				
				TextView lblRefund = (TextView)findViewById(R.id.history_credit_details_lblRefund);
				lblRefund.setTypeface(_fontSFCompactDisplayMedium);
				
				TextView txtRefund = (TextView)findViewById(R.id.history_credit_details_txtRefund);
				txtRefund.setTypeface(_fontSFCompactDisplayMedium);
				txtRefund.setText(String.format("-%s%s", Util.getCurrencySymbol(this),ApplicationController.formatCurrency(Util.ToDouble(_data.getReturnValue()))));
				
				TextView txtStatus = (TextView)findViewById(R.id.history_credit_details_txtStatus);
				txtStatus.setTypeface(_fontSFCompactDisplayMedium);
				
				// Codes other than "2", "3" and "4" match no case, so the status text and colour
				// keep their layout defaults.
				switch(_data.getProgress())
				{
					case "2":
						txtStatus.setText(getString(R.string.history_credit_details_status_inanalisys));
						txtStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_inanalysis));
						break;
					case "3":
						txtStatus.setText(getString(R.string.history_credit_details_status_refunded));
						txtStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_refunded));
						break;
					case "4":
						txtStatus.setText(getString(R.string.history_credit_details_status_denied));
						txtStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_denied));
						break;
				}
				
				TextView lblRequestDate = (TextView)findViewById(R.id.history_credit_details_lblRequestDate);
				lblRequestDate.setTypeface(_fontSFCompactDisplayMedium);
				
				TextView txtRequestDate = (TextView)findViewById(R.id.history_credit_details_txtRequestDate);
				txtRequestDate.setTypeface(_fontSFCompactDisplayMedium);
				txtRequestDate.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(_data.getRequestDate())));
				
				RelativeLayout statusDate = (RelativeLayout)findViewById(R.id.history_credit_details_layStatusDate);
				// An empty return date hides the whole status-date row instead of showing a blank
				// date.
				if(_data.getReturnDate().length() > 0){
					statusDate.setVisibility(View.VISIBLE);
					
					TextView lblStatusDate = (TextView)findViewById(R.id.history_credit_details_lblStatusDate);
					lblStatusDate.setTypeface(_fontSFCompactDisplayMedium);
					
					TextView txtStatusDate = (TextView)findViewById(R.id.history_credit_details_txtStatusDate);
					txtStatusDate.setTypeface(_fontSFCompactDisplayMedium);
					txtStatusDate.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(_data.getReturnDate())));
				} else statusDate.setVisibility(View.GONE);
				
				RelativeLayout layMessage = (RelativeLayout)findViewById(R.id.history_credit_details_layMessage);
				// The message section is shown only when the return message is non-empty.
				if(_data.getReturnMessage().length() > 0){
					layMessage.setVisibility(View.VISIBLE);
					
					TextView lblMessage = (TextView)findViewById(R.id.history_credit_details_lblMessage);
					lblMessage.setTypeface(_fontSFCompactDisplayBold);
					
					TextView txtMessage = (TextView)findViewById(R.id.history_credit_details_txtMessage);
					txtMessage.setTypeface(_fontSFCompactDisplayMedium);
					txtMessage.setText(_data.getReturnMessage());
				} else layMessage.setVisibility(View.GONE);
				
				ImageButton btShare = (ImageButton)findViewById(R.id.history_credit_details_btShare);
				btShare.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
						 share();
					 }
				});
			}
			else
			{
				// Progress "0" or "1": the purchase row with its amount and payment method is
				// shown instead of the refund rows.
				amountRefundLayout.setVisibility(View.GONE);
				purchaseLayout.setVisibility(View.VISIBLE);
				status.setVisibility(View.GONE);
				
				TextView txtPurchaseAmount = (TextView)findViewById(R.id.history_credit_details_txtPurchaseAmount);
				txtPurchaseAmount.setTypeface(_fontSFCompactDisplayMedium);
				txtPurchaseAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this),ApplicationController.formatCurrency(_data.getValue())));
				
				TextView txtPaidVia = (TextView)findViewById(R.id.history_credit_details_txtPaidVia);
				txtPaidVia.setTypeface(_fontSFCompactDisplayMedium);
				txtPaidVia.setText(String.format("%s %s", getString(R.string.history_details_paid_through),_data.getPaymentMethod()));
				
				Button btRequestRefund = (Button)findViewById(R.id.history_credit_details_btRequestRefund);
				btRequestRefund.setTypeface(_fontSFCompactDisplayMedium);
				// The refund button is visible only for progress "0"; for "1" it is hidden, though
				// its listener is still attached.
				btRequestRefund.setVisibility(_data.getProgress().equals("0") ? View.VISIBLE : View.GONE);
				btRequestRefund.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
						 requestRefund();
					 }
				});
			}
		}
		
		ImageButton btBack = (ImageButton)findViewById(R.id.history_credit_details_btBack);
		btBack.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // Back reports RESULT_CANCELED, unlike the RESULT_FIRST_USER set after the refund
				 // chain finishes.
				 setResult(RESULT_CANCELED);
				 finish();
			 }
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen at either step stops the chain here and leaves this screen
		// open.
		if(resultCode == RESULT_CANCELED) return;
		// Code 1 is the activations screen opened by requestRefund; its result opens the refund
		// request screen for the same request number under code 2.
		if(requestCode == 1)
		{
			RequestRefundActivity.Show(HistoryCreditDetailsActivity.this,2,_data.getRequestNumber());
		} else if(requestCode == 2)
		{
			// Code 2 is the refund request screen; its result closes this screen with
			// RESULT_FIRST_USER.
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}
	
	private void share()
	{
		try{
			// The layout is captured only on the first share; later calls go straight to building
			// the chooser.
			if(_imageUri == null) {
				RelativeLayout lay = (RelativeLayout)findViewById(R.id.history_credit_details_layMain);
				// The drawing cache is turned on only for the capture and turned off again
				// straight after.
				lay.setDrawingCacheEnabled(true);
				Bitmap bmp = Bitmap.createBitmap(lay.getDrawingCache());
				lay.setDrawingCacheEnabled(false);
				_imageUri = SaveBitmapUtils.prepareBitmapToShare(this, bmp);
			}
			
			// Builds a chooser for any app that accepts an image stream, using the stored Uri.
			Intent intent = ShareCompat.IntentBuilder.from(this)
	                .setType("image/*")
	                .setChooserTitle(getString(R.string.receipt_share_title))
	                .addStream(_imageUri)
	                .createChooserIntent();
	
			// Provide read access
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	
			startActivity(intent);
		}catch (Throwable th){
			MsgError(getString(R.string.error_processing_request));
		}
	}
	
	private void requestRefund()
	{
		// The progress dialog is dismissed in both the success and the error callback.
		showProgressDialog();
		getDataManager().getPurchaseHistoryDetails(_data.getRequestNumber(), new ResultListenerNG<GetSearchHistroyDetails>() {
			@Override
			public void onSuccess(GetSearchHistroyDetails response) {
				try {
					dismissProgressDialog();
					// A null response closes the dialog and leaves the user on this screen.
					if(response == null) return;
					// Request code 1 routes this screen's result back into onActivityResult, where
					// the next step of the chain starts.
					HistoryCreditActivationsActivity.Show(HistoryCreditDetailsActivity.this,1,_data,response);
				} catch (Throwable th) {
				}
			}

			@Override
			public void onError(ErrorModel errorModel) {
				dismissProgressDialog();
				// The error text shown comes from the returned ErrorModel.
				MsgError(errorModel.getErrorMsg());
			}
		});
	}
}
