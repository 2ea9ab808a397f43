/*
 * Shows a post-purchase prompt offering to save the ticket to the gallery or to skip it. Both
 * choices play the same fade on the tapped view, close the activity and apply the
 * right_in/right_out transition, the same one the back key uses. Neither listener does anything
 * else.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class PurchaseParkingTicketActivity extends AbstractActivity {

	private Button btnSaveTicket;
	private TextView txtNotSavingTicket;
    /**
     * Fades from full opacity to 0.8. The same instance is shared by both listeners.
     */
    private AlphaAnimation saveButtonClick = new AlphaAnimation(1F, .8F); 
    /**
     * Holds this activity, set in initUI, so the inner listeners can finish it.
     */
    private AbstractActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_parking_ticket);
        initUI();
        setListener();
    }
    
    public void initUI() {
        super.initUI();
        
        activity = this;
        btnSaveTicket = (Button) findViewById(R.id.btn_save_ticket_to_gallery);
        txtNotSavingTicket = (TextView) findViewById(R.id.txt_not_saving_ticket_to_gallery);
    }
    
    public void setListener() {
    	btnSaveTicket.setOnClickListener(new SaveTicketListener());
    	txtNotSavingTicket.setOnClickListener(new NotSavingTicket());
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Must follow the back handling so that the exit uses these animations instead of the
    	// default ones.
    	overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
    
    private class SaveTicketListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.startAnimation(saveButtonClick);
			activity.finish();
	     	overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}	
    }
    
    /**
     * Behaves exactly like SaveTicketListener.
     */
    private class NotSavingTicket implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.startAnimation(saveButtonClick);
			activity.finish();
	     	overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
    	
    }
}
