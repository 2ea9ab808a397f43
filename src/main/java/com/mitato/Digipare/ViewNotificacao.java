/*
 * Activity that shows the text passed in the launching intent's T extra and closes when the
 * acknowledge button is pressed.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ViewNotificacao extends Activity {
	
	// ************************
	// * MÉTODOS DE VIEW
	// ************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificacao);
        
        // If the extra is absent, getStringExtra returns null.
        String mensagem = getIntent().getStringExtra("T");

        TextView txtTexto = (TextView) findViewById(R.id.notificacao_txtTexto);
        txtTexto.setText(mensagem);
    }

	// ************************
	// * EVENTOS
	// ************************

    public void btCiente_onClick(View v) {
        // Ends this activity and returns to whatever launched it.
        finish();
    }

}
