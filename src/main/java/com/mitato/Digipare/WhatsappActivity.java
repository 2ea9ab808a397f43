/*
 * Contact screen that opens a wa.me chat link with a message prefix chosen in a radio group.
 * onCreate only sets up the header, the back button and the fonts. No code here registers
 * btStartContact_onClick; its public (View) signature is the form a layout onClick attribute binds
 * to by name.
 */
package com.mitato.Digipare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitato.Digipare.uiutils.AbstractActivity;

public class WhatsappActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whatsapp);

        ((ImageButton)findViewById(R.id.ibtn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply finishes the screen without setting a result.
                finish();
            }
        });

        TextView txtHeaderTitle = findViewById(R.id.txt_header_title);
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
        txtHeaderTitle.setText(getString(R.string.whatsapp_title));

        Button button = findViewById(R.id.whatsapp_btStartContact);
        button.setTypeface(_fontSFCompactDisplayBold);
    }

    public void btStartContact_onClick(View v) {
        // Texto para contultar o WhatsApp
        String text;
        String uri;
        Intent intent;

        RadioGroup radio = findViewById(R.id.whatsapp_rgType);
        // Each radio id maps to a fixed opening phrase; if no option is checked, an info message
        // is shown and no link opens.
        if (radio.getCheckedRadioButtonId() == R.id.whatsapp_btQuestion) {
            text = "Tenho uma dúvida: ";
        } else if (radio.getCheckedRadioButtonId() == R.id.whatsapp_btProblem) {
            text = "Estou com um problema: ";
        } else if (radio.getCheckedRadioButtonId() == R.id.whatsapp_btComplaint) {
            text = "Quero fazer uma reclamação: ";
        } else if (radio.getCheckedRadioButtonId() == R.id.whatsapp_btCompliment) {
            text = "Quero elogiar o Digipare! ";
        } else {
            MsgError(getString(R.string.whatsapp_info));
            return;
        }

        // The chosen phrase becomes the text query parameter of a link to a fixed number.
        uri = String.format("https://wa.me/5500000000000?text=%s", text);
        // ACTION_VIEW on an https link lets the system choose the handler, either a browser or an
        // app registered for the link.
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

}
