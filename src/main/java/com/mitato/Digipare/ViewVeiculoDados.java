/*
 * Registers a vehicle: the user types the plate twice and picks one of four types, then the data
 * is sent to the server in the background. btAdicionar_onClick validates the input, shows
 * progress, starts IncluirVeiculo and arms a 40 second timeout on _handler. The task then either
 * disarms that timeout and shows the server's message, or reloads Controle.Veiculos and finishes
 * with result 1. btCancelar_onClick finishes with RESULT_CANCELED, so the caller of Apresentar
 * learns the outcome from the result code. On short screens onCreate shrinks the title, button,
 * radio buttons and plate text to 80%.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.MaskedEditText;
import com.quarorel.biblioteca.Parametro;

public class ViewVeiculoDados extends AppBaseActivity {

	/**
	 * Timer for the request timeout; it is created on each submit and cleared by the task's result
	 * runnables so the timeout message does not follow a reply.
	 */
	private Handler _handler;
	/**
	 * The plate fields are MaskedEditText in the layout but are held through the EditText type.
	 */
	private EditText _txtPlaca;
	private EditText _txtConfirmarPlaca;
	private RadioButton _rbTipoCarro;
	private RadioButton _rbTipoMoto;
	private RadioButton _rbTipoCaminhao;
	private RadioButton _rbTipoOnibus;
	
	// Apresentação da Activity
	public static void Apresentar(Activity contexto, int identificador)
	{
		// Starts this screen for a result; identificador comes back as the request code in the
		// caller's onActivityResult.
		Intent i;
		i = new Intent(contexto, ViewVeiculoDados.class);
		contexto.startActivityForResult(i, identificador);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.veiculodados);

        // Fontes
        Typeface tfArial = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        Typeface tfArialBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        // Controles
        TextView lblTitulo = (TextView) findViewById(R.id.veiculodados_lblTitulo);
        lblTitulo.setTypeface(tfArialBold);

        _rbTipoCarro = (RadioButton) findViewById(R.id.veiculodados_rbTipoCarro);
        _rbTipoMoto = (RadioButton) findViewById(R.id.veiculodados_rbTipoMoto);
        _rbTipoCaminhao = (RadioButton) findViewById(R.id.veiculodados_rbTipoCaminhao);
        _rbTipoOnibus = (RadioButton) findViewById(R.id.veiculodados_rbTipoOnibus);

        _txtPlaca = (MaskedEditText) findViewById(R.id.veiculodados_txtPlaca);
        _txtPlaca.setTypeface(tfArial);

        _txtConfirmarPlaca = (MaskedEditText) findViewById(R.id.veiculodados_txtConfirmarPlaca);
        _txtConfirmarPlaca.setTypeface(tfArial);
        
        Button btAdicionar = (Button) findViewById(R.id.veiculodados_btAdicionar);
        btAdicionar.setTypeface(tfArialBold);
        
        // Ajustar resolução de tela pequena
        if (ScreenHeight <= 900)
        {
    		RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) lblTitulo.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * 0.8);
    		lblTitulo.setLayoutParams(paramsRL);
    		lblTitulo.setTextSize(18);
    		
    		paramsRL = (RelativeLayout.LayoutParams) btAdicionar.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * 0.8);
    		btAdicionar.setLayoutParams(paramsRL);
    		btAdicionar.setTextSize(18);
    		
    		// These buttons sit in a RadioGroup, so their params are RadioGroup.LayoutParams;
    		// width and height both shrink, so a button 50 wide becomes 40.
    		RadioGroup.LayoutParams paramsRG = (RadioGroup.LayoutParams) _rbTipoCarro.getLayoutParams();
    		paramsRG.width = (int)(paramsRG.width * 0.8);
    		paramsRG.height = (int)(paramsRG.height * 0.8);
    		_rbTipoCarro.setLayoutParams(paramsRG);
    		
    		paramsRG = (RadioGroup.LayoutParams) _rbTipoMoto.getLayoutParams();
    		paramsRG.width = (int)(paramsRG.width * 0.8);
    		paramsRG.height = (int)(paramsRG.height * 0.8);
    		_rbTipoMoto.setLayoutParams(paramsRG);
    		
    		paramsRG = (RadioGroup.LayoutParams) _rbTipoCaminhao.getLayoutParams();
    		paramsRG.width = (int)(paramsRG.width * 0.8);
    		paramsRG.height = (int)(paramsRG.height * 0.8);
    		_rbTipoCaminhao.setLayoutParams(paramsRG);
    		
    		paramsRG = (RadioGroup.LayoutParams) _rbTipoOnibus.getLayoutParams();
    		paramsRG.width = (int)(paramsRG.width * 0.8);
    		paramsRG.height = (int)(paramsRG.height * 0.8);
    		_rbTipoOnibus.setLayoutParams(paramsRG);

    		_txtPlaca.setTextSize(18);
    		_txtConfirmarPlaca.setTextSize(18);
    		
        }
	}

	public void btCancelar_onClick(View v)
	{
		// Leaves without sending anything; the caller sees RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void btAdicionar_onClick(View v)
	{
        // Normalization turns " abc-1234" into "ABC1234", so both the mask hyphen and lowercase
        // input pass.
        String placa = _txtPlaca.getText().toString().trim().toUpperCase().replace("-", "");
        String confirmarPlaca = _txtConfirmarPlaca.getText().toString().trim().toUpperCase().replace("-", "");

        // The checks run in order and stop at the first failure: length 7, then three letters A to
        // Z followed by four digits, then a match with the confirmation, then a chosen type.
        // "ABC123" fails on length and "AB1C234" on the pattern.
        if (placa.length() != 7)
        	MsgInfo("A placa do veículo deve conter 3 letras e 4 números. Verifique!!");
        else if (!(placa.charAt(0) >= 'A' && placa.charAt(0) <= 'Z'
        		&& placa.charAt(1) >= 'A' && placa.charAt(1) <= 'Z'
        		&& placa.charAt(2) >= 'A' && placa.charAt(2) <= 'Z'
        		&& placa.charAt(3) >= '0' && placa.charAt(3) <= '9'
        		&& placa.charAt(4) >= '0' && placa.charAt(4) <= '9'
        		&& placa.charAt(5) >= '0' && placa.charAt(5) <= '9'
        		&& placa.charAt(6) >= '0' && placa.charAt(6) <= '9'))
        	MsgInfo("A placa do veículo deve conter 3 letras e 4 números. Verifique!!");
        else if (!placa.equals(confirmarPlaca))
        	MsgInfo("Placa do veículo não confere. Verifique!");
        else if (!(_rbTipoCarro.isChecked() || _rbTipoMoto.isChecked() || _rbTipoCaminhao.isChecked() || _rbTipoOnibus.isChecked()))
        	MsgInfo("É necessário selecionar o tipo do veículo (Carro / Moto / Caminhão/ Ônibus)!");
        else
        {
        	String tipoDoVeiculo;

        	// Type codes sent to the server are car 0, motorcycle 1, truck 3 and bus 4; the final
        	// else means bus, because the check above ensures one button is checked.
        	if (_rbTipoCarro.isChecked()) tipoDoVeiculo = "0";
        	else if (_rbTipoMoto.isChecked()) tipoDoVeiculo = "1";
        	else if (_rbTipoCaminhao.isChecked()) tipoDoVeiculo = "3";
        	else tipoDoVeiculo = "4";
        	
        	showProgress("Enviando a solicitação para o servidor");
        	IncluirVeiculo incluirVeiculo = new IncluirVeiculo();
        	// The arguments become args[0] as the plate, args[1] as the type code and args[2] as
        	// the fixed flag "N".
        	incluirVeiculo.execute(placa, tipoDoVeiculo, "N");
        	
		    _handler = new Handler();
	        // After 40000 ms, a task still running is cancelled and an error is shown; if the task
	        // has finished, this runnable does nothing.
	        _handler.postDelayed(new Runnable()
	        {
	        	@Override
	            public void run() 
	        	{
	        		if (incluirVeiculo.getStatus() == AsyncTask.Status.RUNNING) 
	        		{
	        			incluirVeiculo.cancel(true);
	        			showMessage("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
	        		}
	            }
	        }, 40000L);

        }

	}
	
	// Incluir veículo
	private class IncluirVeiculo extends AsyncTask<String, Integer, Void> 
	{
		/**
		 * Calls the web service off the UI thread and makes every view change through
		 * runOnUiThread; it returns null because the outcome is delivered by those runnables, not
		 * by onPostExecute.
		 */
		@Override
		protected Void doInBackground(String... args) 
		{
			final Parametro<String> mensagem = new Parametro<String>(); 
			// The call fills mensagem with the server's text, which is shown when resultado is
			// false.
			boolean resultado = _controle.WS.IncluirVeiculo(args[0], args[1], args[2], "", "", mensagem);
        	if (!resultado)
        	{
	        	runOnUiThread(new Runnable() { 
	        		public void run() 
	        		{ 
	        			// Removing all callbacks with a null token cancels the pending timeout.
	        			_handler.removeCallbacksAndMessages(null);
	        			showMessage(mensagem.getValor());
	        		} 
	        	});        		
        	}
        	else
        	{
        		// The vehicle list is reloaded on the background thread before finishing, so the
        		// caller reads an updated Controle.Veiculos.
        		_controle.Veiculos = _controle.WS.ObterVeiculos();
				runOnUiThread(new Runnable() { 
	        		public void run() 
	        		{ 
	        			_handler.removeCallbacksAndMessages(null);
	        			removeProgress();
	        			// Result code 1 tells the caller a vehicle was added, as distinct from
	        			// RESULT_CANCELED, which is 0.
	        			setResult(1);
	        			finish();
	        		} 
	        	});        		

        		
        	}
			return null;
		}
	}

	
}
