/*
 * Shows a receipt panel for a parking activation paid with credit, inflating its layout into this
 * RelativeLayout and setting fonts and the two buttons. A host must call Inicializar before
 * Atualizar, because Inicializar stores the shared Controle that Atualizar reads the activation
 * time, plate, sector, description, authorizer and start and end times from. The return area and
 * the close button both report through the single Eventos callback, so the host cannot tell them
 * apart. When ScreenHeight is 900 or less, Inicializar shrinks the navigation bar and the text
 * once.
 */
package com.mitato.Digipare;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Util;

public class ViewUtilizarCreditoSPRecibo extends RelativeLayout {

	/**
	 * Shared application state taken from Digipare in Inicializar; it stays null until then, so
	 * Atualizar would throw if it ran first.
	 */
	private Controle _controle;
	/**
	 * Set after the small-screen shrink has run, so a second Inicializar does not scale again: a
	 * bar 100 high would otherwise go to 80 and then 64.
	 */
	private boolean _resolucaoAjustada;
	/**
	 * Listener set by the host; both click handlers check it for null, so clicks before it is set
	 * do nothing.
	 */
	public Eventos Eventos;

	public interface Eventos 
	{
		void retornarSelecionado();
	}
	
	/**
	 * Used when the view is inflated from XML; both constructors go through initView, so the child
	 * layout exists either way.
	 */
	public ViewUtilizarCreditoSPRecibo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewUtilizarCreditoSPRecibo(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) 
	{
		_resolucaoAjustada = false;
		
		// Inflating with a null root drops the layout attributes of the XML root, and addView then
		// gives the child default layout params.
		final View view = LayoutInflater.from(context).inflate(R.layout.utilizarcreditosprecibo, null);
		addView(view);
		
        // Fonts are loaded from assets for each instance; the Light face goes to labels and
        // secondary text, the Bold face to titles and values.
        Typeface tfArial = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        Typeface tfArialBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        // The inflated view is already a child here, so this.findViewById and view.findViewById
        // find the same controls.
        TextView lblRetornar = (TextView) findViewById(R.id.utilizarcreditosprecibo_lblRetornar);
        lblRetornar.setTypeface(tfArialBold);
        LinearLayout btRetornar = (LinearLayout) view.findViewById(R.id.utilizarcreditosprecibo_btRetornar);
        // The return area and the close button below fire the same retornarSelecionado.
        btRetornar.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { if (Eventos != null) Eventos.retornarSelecionado(); } });

        Button btEncerrar = (Button) findViewById(R.id.utilizarcreditosprecibo_btEncerrar);
        btEncerrar.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { if (Eventos != null) Eventos.retornarSelecionado(); } });

        TextView lblTitulo1 = (TextView) findViewById(R.id.utilizarcreditosprecibo_lblTitulo1);
        lblTitulo1.setTypeface(tfArialBold);
        TextView txtAtivacao = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtAtivacao);
        txtAtivacao.setTypeface(tfArialBold);
        TextView txtPlaca = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtPlaca);
        txtPlaca.setTypeface(tfArialBold);
        TextView txtMunicipio = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtMunicipio);
        txtMunicipio.setTypeface(tfArialBold);
        TextView txtSetor = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtSetor);
        txtSetor.setTypeface(tfArial);
        TextView txtDescricao = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtDescricao);
        txtDescricao.setTypeface(tfArial);
        TextView lblInicio = (TextView) findViewById(R.id.utilizarcreditosprecibo_lblInicio);
        lblInicio.setTypeface(tfArial);
        TextView txtInicio = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtInicio);
        txtInicio.setTypeface(tfArialBold);
        TextView lblFim = (TextView) findViewById(R.id.utilizarcreditosprecibo_lblFim);
        lblFim.setTypeface(tfArial);
        TextView txtFim = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtFim);
        txtFim.setTypeface(tfArialBold);
        TextView lblAutorizador = (TextView) findViewById(R.id.utilizarcreditosprecibo_lblAutorizador);
        lblAutorizador.setTypeface(tfArial);
        TextView txtAutorizador = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtAutorizador);
        txtAutorizador.setTypeface(tfArialBold);
        
	}

	/**
	 * Stores the Controle and, on small screens, applies the one-time size reduction; setTextSize
	 * values are in sp and setMargins values in pixels.
	 */
	public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai) 
	{
		// Variável controle
		_controle = aplicacao.Controle;
		
        // Ajustar resolução
		if (activityPai.ScreenHeight <= 900 && !_resolucaoAjustada)
        {
        	// Área de navegação
        	RelativeLayout layNavegacao = (RelativeLayout) findViewById(R.id.utilizarcreditosprecibo_layNavegacao);
            RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) layNavegacao.getLayoutParams();
            // The cast truncates: a height of 73 gives 73 * 0.8 = 58.4, stored as 58.
            paramsRL.height = (int)(paramsRL.height * 0.8);
            layNavegacao.setLayoutParams(paramsRL);

            // Formulário
    		TextView lblTitulo1 = (TextView) findViewById(R.id.utilizarcreditosprecibo_lblTitulo1);
    		lblTitulo1.setTextSize(14);
    		TextView txtAtivacao = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtAtivacao);
    		txtAtivacao.setTextSize(12);
    		TextView txtPlaca = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtPlaca);
    		paramsRL = (RelativeLayout.LayoutParams) txtPlaca.getLayoutParams();
    		// These margins replace the ones from XML: 60 left, 10 top, zero right and bottom.
    		paramsRL.setMargins(60, 10, 0, 0);
    		txtPlaca.setLayoutParams(paramsRL);
            txtPlaca.setTextSize(18);
    		TextView txtMunicipio = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtMunicipio);
    		txtMunicipio.setTextSize(14);
    		TextView txtSetor = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtSetor);
    		txtSetor.setTextSize(12);
    		TextView txtDescricao = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtDescricao);
    		txtDescricao.setTextSize(12);
    		TextView lblAutorizador = (TextView) findViewById(R.id.utilizarcreditosprecibo_lblAutorizador);
    		lblAutorizador.setTextSize(12);
    		TextView txtAutorizador = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtAutorizador);
    		txtAutorizador.setTextSize(12);
			
            // Resolução de tela pequena já ajustada
            _resolucaoAjustada = true;
        }
		
	}
	
	/**
	 * Fills the receipt from _controle, overwriting every shown value each time it runs; it is
	 * package-private, so only code in this package can refresh the panel.
	 */
	void Atualizar() 
	{
        TextView txtAtivacao = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtAtivacao);
        // The activation date and time is formatted by Util and placed after the fixed "Ativado
        // em" text.
        txtAtivacao.setText(String.format("Ativado em %s", Util.FormatarDataHora(_controle.EstacionamentoAtivacao)));
        TextView txtPlaca = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtPlaca);
        txtPlaca.setText(_controle.PlacaSelecionada);
        TextView txtMunicipio = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtMunicipio);
        // The city is always this fixed text, whatever Controle holds.
        txtMunicipio.setText("São Paulo");
        TextView txtSetor = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtSetor);
        // The sector text is read from the selected sector by the key DESCRICAO through optString.
        txtSetor.setText(_controle.SetorSelecionado.optString("DESCRICAO"));
        TextView txtDescricao = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtDescricao);
        txtDescricao.setText(_controle.DescricaoDaCompra);
        TextView txtAutorizador = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtAutorizador);
        txtAutorizador.setText(_controle.UsuarioAutorizador);
        TextView txtInicio = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtInicio);
        txtInicio.setText(Util.FormatarHoraHHMM(_controle.EstacionamentoInicio1));
        TextView txtFim = (TextView) findViewById(R.id.utilizarcreditosprecibo_txtFim);
        // The end time prefers the second end when present: with Fim1 at 10:00 and Fim2 at 11:00
        // it shows 11:00; with Fim2 null it shows 10:00.
        txtFim.setText(Util.FormatarHoraHHMM(_controle.EstacionamentoFim2 != null ? _controle.EstacionamentoFim2 : _controle.EstacionamentoFim1));
	}
	
}
