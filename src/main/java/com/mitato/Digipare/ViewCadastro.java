/*
 * Activity that shows the ViewDadosCadastrais registration panel from R.layout.cadastro and turns
 * its events into an activity result. Apresentar starts it for a result with the caller's request
 * id, and onCreate prepares the panel and handles its two events. Returning finishes with
 * RESULT_CANCELED, while a finished save shows a confirmation and finishes with result code 1 when
 * OK is pressed.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class ViewCadastro extends AppBaseActivity
{
    /**
     * The id comes back as requestCode in the caller's onActivityResult.
     */
    public static void Apresentar(Activity contexto, int id)
    {
        Intent i = new Intent(contexto, ViewCadastro.class);
        contexto.startActivityForResult(i, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro);


        // Se necessário modifica o layout
        if (ScreenHeight <= 900)
        {
            // The header height is cut to 80% when ScreenHeight is 900 or less, e.g. 100 becomes 80.
            RelativeLayout layCabecalho = (RelativeLayout) findViewById(R.id.cadastro_layCabecalho);
            RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) layCabecalho.getLayoutParams();
            paramsRL.height = (int) (paramsRL.height * 0.8);
            layCabecalho.setLayoutParams(paramsRL);
        }

        ViewDadosCadastrais dadosCadastrais = (ViewDadosCadastrais) findViewById(R.id.cadastro_dados);
        // The panel receives the application and this activity before it is cleared and before its
        // listener is attached.
        dadosCadastrais.Inicializar(_aplicacao, this);
        dadosCadastrais.LimparDados();
        dadosCadastrais.Eventos = new ViewDadosCadastrais.Eventos()
        {
            @Override
            public void retornarSelecionado()
            {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void gravacaoExecutada()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(ViewCadastro.this).create();
                alertDialog.setTitle("Informação");
                alertDialog.setMessage("Cadastro realizado com sucesso!");
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int which)
                  {
                      // 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller must
                      // test for 1 itself.
                      setResult(1);
                      finish();
                  }
                });
                alertDialog.show();
            }
        };
    }

}
