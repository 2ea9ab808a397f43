/*
 * Collects a CPF/CNPJ number and an email, checks their form, and asks _controle.WS to resend the
 * password from an Executar background task. btSolicitarSenha_onClick shows progress, starts the
 * task and arms a 20-second timeout on _handler. The task's UI-thread callback cancels that
 * timeout, removes the progress and shows the server's message in a dialog. Confirming the dialog
 * closes the screen only when the request succeeded.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;

public class ViewReenviarSenha extends AppBaseActivity {
  private Handler _handler;
  private ProgressDialog _aguarde;
  private EditText _txtCnpjCpf, _txtEmail;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.reenviarsenha);
    Typeface tfArial = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
    Typeface tfArialBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    TextView lblRetornar = (TextView)findViewById(R.id.reenviarsenha_lblRetornar);
    lblRetornar.setTypeface(tfArialBold);
    TextView lblCnpjCpf = (TextView)findViewById(R.id.reenviarsenha_lblCnpjCpf);
    lblCnpjCpf.setTypeface(tfArialBold);
    _txtCnpjCpf = (EditText)findViewById(R.id.reenviarsenha_txtCnpjCpf);
    _txtCnpjCpf.setTypeface(tfArial);
    TextView lblEmail = (TextView)findViewById(R.id.reenviarsenha_lblEmail);
    lblEmail.setTypeface(tfArialBold);
    _txtEmail = (EditText)findViewById(R.id.reenviarsenha_txtEmail);
    _txtEmail.setTypeface(tfArial);
    Button btSolicitar = (Button)findViewById(R.id.reenviarsenha_btSolicitar);
    btSolicitar.setTypeface(tfArialBold);
  }

  /**
   * Opens the screen with plain startActivity, so nothing is returned to the caller.
   */
  public static void Apresentar(Activity contexto) {
    Intent i = new Intent(contexto, ViewReenviarSenha.class);
    i.setFlags(71303168);
    contexto.startActivity(i);
  }

  public void btRetornar_onClick(View v) {finish();}

  public void btSolicitarSenha_onClick(View v) {
    final Executar reenviarSenha;
    String cpf = _txtCnpjCpf.getText().toString().trim();
    // Only the length is checked: 11 or 14 characters pass, and any other length shows the
    // message.
    if(cpf.length() != 11 && cpf.length() != 14) MsgInfo("O número informado não é um CPF ou CNPJ válido. Verifique!");
    else {
      String email = _txtEmail.getText().toString().trim();
      if(email.length() < 10 || Util.ValidarEmail(email) == false) MsgInfo("O email informado não é válido. Verifique!");
      else {
        showProgress("Solicitando reenvio da senha");
        reenviarSenha = new Executar();
        reenviarSenha.execute(new String[]{cpf, email});
        _handler = new Handler();
        // After 20000 ms, a request that is still running is cancelled and an error is shown; a
        // task that has finished leaves this runnable with nothing to do.
        _handler.postDelayed(new Runnable() {
          public void run() {
            if(reenviarSenha.getStatus() == AsyncTask.Status.RUNNING) {
              reenviarSenha.cancel(true);
              removeProgress();
              MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
            }
          }
        }, 20000);
      }
    }
  }

  /**
   * args[0] is the CPF/CNPJ text and args[1] the email; the result and message are kept in finals
   * so the UI-thread runnable can read them.
   */
  protected class Executar extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... args) {
      final Parametro<String> mensagem = new Parametro<String>();
      final boolean resultado = _controle.WS.ReenviarSenha(args[0], args[1], mensagem);
      runOnUiThread(new Runnable() {
        public void run() {
          // Clearing the handler stops the timeout from showing a second error after the reply
          // dialog.
          _handler.removeCallbacksAndMessages(null);
          removeProgress();
          AlertDialog.Builder builder = new AlertDialog.Builder(ViewReenviarSenha.this);
          builder.setTitle("Informação");
          builder.setMessage(mensagem.getValor());
          builder.setIcon(android.R.drawable.ic_dialog_info);
          builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener() {
            // On success the screen closes; on failure it stays open so the user can correct the
            // fields and try again.
            public void onClick(DialogInterface dialogInterface, int i) {if(resultado) finish();}
          });
          builder.show();
        }
      });
      return null;
    }
  }
}
