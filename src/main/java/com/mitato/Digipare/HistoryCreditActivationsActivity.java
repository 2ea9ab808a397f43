/*
 * Shows purchased and used credit counts from one history record, with a list of related history
 * cards below. Show passes the record and the list as Serializable extras "D" and "L". onCreate
 * reads both and fills the views at once, so both must be present. Continue returns result 1 and
 * the back button returns 0.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.HistoryCardAdapter;
import com.mitato.Digipare.model.GetSearchHistroyDetails;
import com.mitato.Digipare.model.SearchHistoryResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.calnotro.MainApplication;

public class HistoryCreditActivationsActivity extends AbstractActivity {

    /**
     * The int named resultCode is used as the request code for startActivityForResult.
     */
    public static void Show(Activity caller, int resultCode, SearchHistoryResponseModel data, GetSearchHistroyDetails list) {
        Intent intent = new Intent(caller, HistoryCreditActivationsActivity.class);
        intent.putExtra("D", data);
        intent.putExtra("L", list);
        caller.startActivityForResult(intent, resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_credit_activations);

        Intent intent = getIntent();
        SearchHistoryResponseModel data = (SearchHistoryResponseModel) intent.getSerializableExtra("D");
        GetSearchHistroyDetails list = (GetSearchHistroyDetails) intent.getSerializableExtra("L");

        TextView txtTitle = findViewById(R.id.history_credit_activations_lblTitle);
        txtTitle.setTypeface(_fontSFCompactDisplayBold);

        Button continueButton = findViewById(R.id.history_credit_activations_btContinue);
        continueButton.setTypeface(_fontSFCompactDisplayMedium);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1 lets the caller tell Continue apart from the back button's 0.
                setResult(1);
                finish();
            }
        });

        TextView lblPurchase = findViewById(R.id.history_credit_activations_lblPurchase);
        lblPurchase.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtPurchase = findViewById(R.id.history_credit_activations_txtPurchase);
        txtPurchase.setTypeface(_fontSFCompactDisplayMedium);
        // A purchase count of 3 shows as "3" followed by the currency string; the used count on
        // the next label is formatted the same way.
        txtPurchase.setText(String.format("%d %s", data.getCads(), getString(R.string.currency_rotativobh)));

        TextView lblUsed = findViewById(R.id.history_credit_activations_lblUsed);
        lblUsed.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtUsed = findViewById(R.id.history_credit_activations_txtUsed);
        txtUsed.setTypeface(_fontSFCompactDisplayMedium);
        txtUsed.setText(String.format("%d %s", data.getCadsUsed(), getString(R.string.currency_rotativobh)));

        RecyclerView lstData = findViewById(R.id.history_credit_activations_lst);
        // The layout manager gets the application context from MainApplication rather than this
        // activity.
        lstData.setLayoutManager(new LinearLayoutManager(MainApplication.getContext()));
        lstData.setAdapter(new HistoryCardAdapter(this, list.getSearchHistoryResponseModelArrayList()));

        ImageButton btnBack = findViewById(R.id.history_credit_activations_btBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with result 0 instead of going through onBackPressed.
                setResult(0);
                finish();
            }
        });
    }
}
