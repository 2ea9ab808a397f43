/*
 * Shows the payment success layout and closes as soon as its parent layout is tapped.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class PatioShoppingSuccessActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patio_shopping_success);

        RelativeLayout patio_shopping_success_parent = (RelativeLayout)findViewById(R.id.patio_shopping_success_parent);
        patio_shopping_success_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
