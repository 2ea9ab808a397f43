/*
 * Password-change panel that checks three typed passwords locally and then sends the current and
 * new password to _controle.WS.AlterarSenha on an AsyncTask. Inicializar must run before Gravar is
 * used, because the dialogs, the progress box and the server call go through _activityPai and
 * _controle, which it sets. A 20-second Handler timer and the task's UI-thread reply share
 * _handler and _aguarde: the reply clears the timer and closes the progress box, while the timer
 * cancels a task still running. The host hears of a return request, or of a finished change once
 * its message is closed, through Eventos.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;

public class ViewAlterarSenha extends RelativeLayout
{
    /**
     * Set after the short-screen changes are applied, so a second Inicializar call does not shrink
     * the Gravar button again.
     */
    private boolean _resolucaoAjustada;

    private Context _contexto;
    private Controle _controle;
    private AppBaseActivity _activityPai;

    private EditText _txtSenhaAtual;
    private EditText _txtSenhaNova;
    private EditText _txtSenhaConfirmar;

    /**
     * Holds the timeout Runnable posted in alterarSenha; the task's reply removes all of its
     * callbacks.
     */
    private Handler _handler;
    /**
     * Progress dialog of the pending request; both the timeout and the reply check it for null and
     * clear it after dismissing.
     */
    private ProgressDialog _aguarde;


    /**
     * Implemented by the host to leave this panel; fired by the Retornar button and by the
     * Encerrar button of the success dialog.
     */
    public interface Eventos
    {
        void retornarSelecionado();
    }

    public Eventos Eventos;

    public ViewAlterarSenha(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ViewAlterarSenha(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * Shared by both constructors: inflates R.layout.alterarsenha into this layout, applies the
     * bold Roboto asset font, caches the three password fields and wires both buttons.
     */
    private void initView(Context context)
    {
        _resolucaoAjustada = false;

        _contexto = context;

        View view = LayoutInflater.from(context).inflate(R.layout.alterarsenha, null);
        addView(view);

        Typeface tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");

        TextView lblTitulo = (TextView)findViewById(R.id.alterarsenha_lblTitulo);
        lblTitulo.setTypeface(tfArialBold);

        TextView lblRetornar = (TextView)findViewById(R.id.alterarsenha_lblRetornar);
        lblRetornar.setTypeface(tfArialBold);

        _txtSenhaAtual = (EditText)findViewById(R.id.alterarsenha_txtSenhaAtual);
        _txtSenhaAtual.setTypeface(tfArialBold);
        _txtSenhaNova = (EditText)findViewById(R.id.alterarsenha_txtSenhaNova);
        _txtSenhaNova.setTypeface(tfArialBold);
        _txtSenhaConfirmar = (EditText)findViewById(R.id.alterarsenha_txtSenhaConfirmar);
        _txtSenhaConfirmar.setTypeface(tfArialBold);

        LinearLayout btRetornar = (LinearLayout)findViewById(R.id.alterarsenha_btRetornar);
        btRetornar.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // EVENTO - Solicita o retorno
                if (Eventos != null) Eventos.retornarSelecionado();
            }
        });

        Button btGravar = (Button)findViewById(R.id.alterarsenha_btGravar);
        btGravar.setTypeface(tfArialBold);
        btGravar.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                alterarSenha();
            }
        });

    }

    // -------------------------------------------------------------------------------------------------------
    // >> AÇÕES AO SER APRESENTADO
    // -------------------------------------------------------------------------------------------------------

    public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai)
    {
        // armazena as propriedades de acesso
        _controle = aplicacao.Controle;
        // MsgInfo, apresentarProgresso and the task's runOnUiThread all use this reference, so it
        // must be set before Gravar is pressed.
        _activityPai = activityPai;

        // Se necessário modifica o layout
        if (_activityPai.ScreenHeight <= 900)
        {
            // With ScreenHeight 900 or less, texts get smaller and the Gravar height is multiplied
            // by 0.8, e.g. 100 becomes 80; without the flag a second call would make it 64.
            if (!_resolucaoAjustada)
            {
                TextView lblTitulo = (TextView)findViewById(R.id.alterarsenha_lblTitulo);
                lblTitulo.setTextSize(18);

                Button btGravar = (Button)findViewById(R.id.alterarsenha_btGravar);
                RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams)btGravar.getLayoutParams();
                paramsRL.height = (int)(paramsRL.height * 0.8);
                btGravar.setLayoutParams(paramsRL);
                btGravar.setTextSize(18);

                _txtSenhaAtual.setTextSize(16);
                _txtSenhaNova.setTextSize(16);
                _txtSenhaConfirmar.setTextSize(16);

                _resolucaoAjustada = true;
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // >> APRESENTAÇÃO PARA O USUÁRIO
    // -------------------------------------------------------------------------------------------------------

    private void apresentarProgresso(String texto)
    {
        // Closes any dialog left from an earlier request before replacing the reference.
        if (_aguarde != null) _aguarde.dismiss();
        _aguarde = AppBaseActivity.CreateProgress(_activityPai, texto);
    }

    private void MsgInfo(String mensagem)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
        builder.setTitle("Informação");
        builder.setMessage(mensagem);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.show();
    }

    // -------------------------------------------------------------------------------------------------------
    // >> MÉTODOS DE AÇÃO
    // -------------------------------------------------------------------------------------------------------

    void LimparDados()
    {
        _txtSenhaAtual.setText("");
        _txtSenhaNova.setText("");
        _txtSenhaConfirmar.setText("");

    }

    /**
     * Validation happens before anything is sent: each password is trimmed, the current and new
     * one need at least 6 characters, and the confirmation must equal the new one exactly. For
     * example, "12345 " trims to five characters and is rejected, and "abc123" confirmed as
     * "ABC123" fails the equality check.
     */
    private void alterarSenha()
    {
        String senhaAtual = _txtSenhaAtual.getText().toString().trim();
        if (senhaAtual.length() < 6)
        {
            MsgInfo("A senha atual deve ser informada corretamente, com no mínimo 6 dígitos. Verifique!");
            return;
        }

        final String novaSenha = _txtSenhaNova.getText().toString().trim();
        String confirmaSenha = _txtSenhaConfirmar.getText().toString().trim();

        if (novaSenha.length() < 6)
        {
            MsgInfo("A nova senha deve ter ao menos 6 dígitos. Verifique!");
            return;
        }
        if (!novaSenha.equals(confirmaSenha))
        {
            MsgInfo("A confirmação da senha não coincide com a senha informada. Verifique!");
            return;
        }

        apresentarProgresso("Enviando a solicitação para o servidor");

        final AlterarSenha alterarSenha = new AlterarSenha();
        // The order matters: doInBackground reads args[0] as the current password and args[1] as
        // the new one.
        alterarSenha.execute(senhaAtual, novaSenha);

        // Created on the UI thread, so the timeout Runnable also runs there and may safely touch
        // the dialogs.
        _handler = new Handler();
        _handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // After 20000 ms a task still RUNNING is treated as failed: it is cancelled with
                // interruption, the progress box closed and a retry message shown. A task that
                // already replied removed this Runnable, and a finished task fails the status
                // check.
                if (alterarSenha.getStatus() == AsyncTask.Status.RUNNING)
                {
                    alterarSenha.cancel(true);

                    if (_aguarde != null)
                    {
                        _aguarde.dismiss();
                        _aguarde = null;
                    }
                    MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
                }
            }
        }, 20000);

    }

    /**
     * Does the server call off the UI thread and posts its outcome from inside doInBackground with
     * runOnUiThread, so onPostExecute is not used and the result type is Void.
     */
    private class AlterarSenha extends AsyncTask<String, Integer, Void>
    {
        @Override
        protected Void doInBackground(String... args)
        {
            final String novaSenha = args[1];
            // Filled by the WS call with the server's text, which is shown on both failure and
            // success.
            final Parametro<String> mensagem = new Parametro<>();

            // executa a alteração e obtém o resultado
            final boolean resultado = _controle.WS.AlterarSenha(args[0], novaSenha, mensagem);

            _activityPai.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Removes the pending timeout so it cannot report an error after this reply.
                    _handler.removeCallbacksAndMessages(null);
                    if (_aguarde != null)
                    {
                        _aguarde.dismiss();
                        _aguarde = null;
                    }

                    if (!resultado)
                    {
                        // em caso de erro apresenta a mensagem de retorno
                        MsgInfo(mensagem.getValor());
                    }
                    else
                    {
                        // se a senha está salva apresenta a nova senha como padrão
                        if (_controle.Configuracao.SalvarSenha != null && !_controle.Configuracao.SalvarSenha.equals("N"))
                        {
                            // The saved password is replaced unless SalvarSenha is null or exactly
                            // "N", and GravarRegistro is called right after to store the changed
                            // Configuracao.
                            _controle.Configuracao.Senha = novaSenha;
                            _controle.Configuracao.GravarRegistro();
                        }

                        // se foi realizada apresenta a mensagem retornada e encerra a apresentação
                        AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
                        builder.setTitle("Informação");
                        builder.setMessage(mensagem.getValor());
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        // Unlike MsgInfo, this button also asks the host to leave the panel, so
                        // the screen closes only after the server's message is acknowledged.
                        builder.setPositiveButton("Encerrar", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (Eventos != null) Eventos.retornarSelecionado();
                            }
                        });
                        builder.show();
                    }
                }
            });
            return null;
        }
    }

}
