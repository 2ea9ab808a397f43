/*
 * Shows an info panel whose return button is passed on to the Eventos listener when one is set.
 * The constructor inflates the infosp layout and sets the bold Roboto asset font on the return
 * label. Inicializar must be called afterwards with the application and the parent activity. It
 * stores the controller and, when the activity's ScreenHeight is 900 or less, shrinks the
 * navigation bar once.
 */
package com.mitato.Digipare;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewInfoSP extends RelativeLayout {

	// ************************
	// * DELEGATES DE EVENTOS
	// ************************
	
	public Eventos Eventos;

	// ************************
	// * EVENTOS
	// ************************
	
	public interface Eventos {
		/**
		 * The only callback here, raised from the return button's click listener.
		 */
		void retornarSelecionado();
	}

	// ************************
	// * ATRIBUTOS
	// ************************

	private AppBaseActivity _activityPai;
	private Context _contexto;
	private Controle _controle;

	/**
	 * Guards the one-time shrink in Inicializar, so that calling it again does not scale the bar a
	 * second time.
	 */
	private boolean _resolucaoAjustada;

	// ************************
	// * CONSTRUTORES
	// ************************
	
	public ViewInfoSP(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ViewInfoSP(Context context) {
		super(context);
		initView(context);
	}

	// ************************
	// * INICIALIZAR DA VIEW
	// ************************
	
	private void initView(Context context) {
		_resolucaoAjustada = false;
		
		_contexto = context;
		// Inflated without a parent, so layout_ attributes on the layout's root element are
		// ignored and addView attaches it with default params.
		View view = LayoutInflater.from(context).inflate(R.layout.infosp, null);
		addView(view);
		
		Typeface tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");
		TextView lblRetornar = (TextView) findViewById(R.id.infosp_lblRetornar);
		lblRetornar.setTypeface(tfArialBold);

		// ** EVENTOS

		LinearLayout btRetornar = (LinearLayout) view.findViewById(R.id.infosp_btRetornar);
		btRetornar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no listener set, a tap does nothing.
				if (Eventos != null) {
					Eventos.retornarSelecionado();
				}
			}
		});
	}

	// ************************
	// * INICIALIZAR DA VIEW
	// ************************
	
	public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai) {
		_controle = aplicacao.Controle;
		_activityPai = activityPai;

		// Reduz a barra de navegação em telas de baixa resolução
		if (_activityPai.ScreenHeight <= 900 && !_resolucaoAjustada) {
			RelativeLayout layNavegacao = (RelativeLayout) findViewById(R.id.infosp_layNavegacao);
			// The cast assumes layNavegacao sits inside a RelativeLayout in the inflated layout,
			// since its params type comes from its parent.
			LayoutParams paramsRL = (LayoutParams) layNavegacao.getLayoutParams();			
			paramsRL.height = (int) (paramsRL.height * 0.8);
			// Setting the params back is what requests a new layout pass, so the changed height is
			// actually used.
			layNavegacao.setLayoutParams(paramsRL);
			
			_resolucaoAjustada = true;
		}
	}
	
}
