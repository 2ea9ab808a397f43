/*
 * Shows the receipt screen for a completed credit purchase. initView loads the fonts and points
 * both the back link and the close button at Eventos.retornarSelecionado. Inicializar stores the
 * app's Controle and shrinks the layout once on short screens. Atualizar then fills the title,
 * date, card logo, description and authorizer from that Controle, so it must be called after
 * Inicializar.
 */
package com.mitato.Digipare;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Util;

import java.util.Date;

public class ViewComprarCreditoRecibo extends RelativeLayout
{
	public interface Eventos
	{
		void retornarSelecionado();
	}
	/**
	 * Host listener; the back link and the close button both call the same method, and neither
	 * does anything while this is null.
	 */
	public Eventos Eventos;
	
	private Controle _controle;
	/**
	 * Makes the small-screen shrink happen only once, because the navigation bar height is scaled
	 * from its current value on each run.
	 */
	private boolean _resolucaoAjustada;
	
	public ViewComprarCreditoRecibo(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public ViewComprarCreditoRecibo(Context context) 
	{
		super(context);
		initView(context);
	}

	private void initView(final Context context)
	{
		_resolucaoAjustada = false;
		View view = LayoutInflater.from(context).inflate(R.layout.comprarcreditorecibo, null);
		addView(view);
		
		Typeface tfArial = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		Typeface tfArialBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

		TextView lblRetornar = (TextView)findViewById(R.id.comprarcreditorecibo_lblRetornar);
		lblRetornar.setTypeface(tfArialBold);
		
		LinearLayout btRetornar = (LinearLayout) view.findViewById(R.id.comprarcreditorecibo_btRetornar);
		btRetornar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				if(Eventos != null)
					Eventos.retornarSelecionado();
			}
		});
		
		Button btEncerrar = (Button)findViewById(R.id.comprarcreditorecibo_btEncerrar);
		btEncerrar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(Eventos != null)
					Eventos.retornarSelecionado();
			}
		});
		
		TextView lblTitulo1 = (TextView)findViewById(R.id.comprarcreditorecibo_lblTitulo1);
		lblTitulo1.setTypeface(tfArialBold);

		TextView lblTitulo2 = (TextView)findViewById(R.id.comprarcreditorecibo_lblTitulo2);
		lblTitulo2.setTypeface(tfArialBold);
		
		TextView lblData = (TextView)findViewById(R.id.comprarcreditorecibo_lblData);
		lblData.setTypeface(tfArial);
		TextView txtData = (TextView)findViewById(R.id.comprarcreditorecibo_txtData);
		txtData.setTypeface(tfArial);
		
		TextView lblStatus = (TextView)findViewById(R.id.comprarcreditorecibo_lblStatus);
		lblStatus.setTypeface(tfArial);
		
		TextView txtValor = (TextView)findViewById(R.id.comprarcreditorecibo_txtValor);
		txtValor.setTypeface(tfArialBold);
		
		TextView lblAutorizador = (TextView)findViewById(R.id.comprarcreditorecibo_lblAutorizador);
		lblAutorizador.setTypeface(tfArial);
		TextView txtAutorizador = (TextView)findViewById(R.id.comprarcreditorecibo_txtAutorizador);
		txtAutorizador.setTypeface(tfArialBold);
	}

	/**
	 * Reads only ScreenHeight from the activity and does not keep a reference to it; the Controle
	 * kept here is what Atualizar reads.
	 */
	public void Inicializar(Digipare app, AppBaseActivity activityPai)
	{
		_controle = app.Controle;
		
		//Altera o tamanho dos objetos na tela de acordo com o tamanho da tela de dispositivo
		if(activityPai.ScreenHeight <= 900 && !_resolucaoAjustada)
		{
			RelativeLayout layNavegacao = (RelativeLayout)findViewById(R.id.comprarcreditorecibo_layNavegacao);
			LayoutParams paramsRL = (RelativeLayout.LayoutParams)layNavegacao.getLayoutParams();
			// Reduces the navigation bar to 80% of its height, e.g. 100 px becomes 80 px.
			paramsRL.height = (int)(paramsRL.height * 0.8);
			layNavegacao.setLayoutParams(paramsRL);
			
			TextView lblTitulo1 = (TextView)findViewById(R.id.comprarcreditorecibo_lblTitulo1);
			lblTitulo1.setTextSize(18);
			TextView lblTitulo2 = (TextView)findViewById(R.id.comprarcreditorecibo_lblTitulo2);
			lblTitulo2.setTextSize(16);
			TextView lblData = (TextView)findViewById(R.id.comprarcreditorecibo_lblData);
			lblData.setTextSize(10);
			TextView txtData = (TextView)findViewById(R.id.comprarcreditorecibo_txtData);
			txtData.setTextSize(10);
			TextView lblStatus = (TextView)findViewById(R.id.comprarcreditorecibo_lblStatus);
			lblStatus.setTextSize(10);
			TextView txtValor = (TextView)findViewById(R.id.comprarcreditorecibo_txtValor);
			txtValor.setTextSize(22);
			TextView lblAutorizador = (TextView)findViewById(R.id.comprarcreditorecibo_lblAutorizador);
			lblAutorizador.setTextSize(12);
			TextView txtAutorizador = (TextView)findViewById(R.id.comprarcreditorecibo_txtAutorizador);
			txtAutorizador.setTextSize(12);
			
			_resolucaoAjustada = true;
		}
	}

	/**
	 * An operacao of 0x01 takes the credit-in-R$ path. Any other value is shown as a CAD purchase,
	 * with the card, zone image and authorizer fields visible.
	 */
	public void Atualizar(int operacao)
	{
		TextView lblTitulo2 = (TextView)findViewById(R.id.comprarcreditorecibo_lblTitulo2);
		// For a non-0x01 operation, the title depends on Controle.NumeroDeCADs: a value of exactly
		// 10 gets the discounted-CADs title, and any other count gets the single-CAD title.
		lblTitulo2.setText(operacao == 0x01 ? "Compra de Crédito em R$" : _controle.NumeroDeCADs == 10 ? "Compra de CADs com desconto" : "Compra de CAD avulso");
		
		TextView txtData = (TextView)findViewById(R.id.comprarcreditorecibo_txtData);
		// Stamps the device's current time when Atualizar runs; no time is taken from Controle.
		txtData.setText(Util.FormatarDataHoraHHMM(new Date()));
		
		ImageView imgCartao = (ImageView)findViewById(R.id.comprarcreditorecibo_imgCartao);
		// Only "V" selects the Visa image, and every other value falls back to Mastercard.
		// CartaoSelecionado must be non-null because equals is called on it.
		if(_controle.CartaoSelecionado.equals("V"))
			imgCartao.setImageResource(R.drawable.cartaovisa);
		else
			imgCartao.setImageResource(R.drawable.cartaomastercard);
		
		TextView txtValor = (TextView)findViewById(R.id.comprarcreditorecibo_txtValor);
		txtValor.setText(_controle.DescricaoDaCompra);
		
		ImageView imgZonaAzul = (ImageView)findViewById(R.id.comprarcreditorecibo_imgZonaAzul);
		TextView lblAutorizador = (TextView)findViewById(R.id.comprarcreditorecibo_lblAutorizador);
		TextView txtAutorizador = (TextView)findViewById(R.id.comprarcreditorecibo_txtAutorizador);
		// Visibility is set in both branches, so calling Atualizar again with a different
		// operation correctly hides or reshows the zone and authorizer views.
		if(operacao == 0x01)
		{
			imgZonaAzul.setVisibility(View.GONE);
			lblAutorizador.setVisibility(View.GONE);
			txtAutorizador.setVisibility(View.GONE);
		}
		else
		{
			imgZonaAzul.setVisibility(View.VISIBLE);
			lblAutorizador.setVisibility(View.VISIBLE);
			txtAutorizador.setVisibility(View.VISIBLE);

			txtAutorizador.setText(_controle.UsuarioAutorizador);
		}
	}
}
