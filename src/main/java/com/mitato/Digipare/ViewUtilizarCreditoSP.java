/*
 * Shows the selected sector and plate, lets the user pick one of up to four parking tariffs and,
 * before 10:00, a later start hour, then activates parking with the user's credits. Inicializar
 * must receive the application and parent activity before Atualizar fills the labels from Controle
 * and rebuilds the hour list. The activate button checks the balance, asks for confirmation and
 * starts ConsultarEstacionamento. On the UI thread, that task either goes straight to
 * EfetivarEstacionamento or shows the server's message for a second confirmation. Each request
 * shares _aguarde and _handler with a 30-second timeout runnable, which the task's UI callback
 * removes when an answer arrives.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * A RelativeLayout whose content comes entirely from the utilizarcreditosp layout. It talks to its
 * host only through the public Eventos field, which may stay null.
 */
public class ViewUtilizarCreditoSP extends RelativeLayout
{
	private Context _contexto;
	private Digipare _aplicacao;
	private Controle _controle;
	private AppBaseActivity _activityPai;
	private Typeface _tfArialBold;
	private TextView _lblSetor;
	private TextView _lblPlaca;
	private RelativeLayout _btTarifa1;
	private TextView _lblTarifa1Descricao;
	private TextView _lblTarifa1Valor;
	private RelativeLayout _btTarifa2;
	private TextView _lblTarifa2Descricao;
	private TextView _lblTarifa2Valor;
	private RelativeLayout _btTarifa3;
	private TextView _lblTarifa3Descricao;
	private TextView _lblTarifa3Valor;
	private RelativeLayout _btTarifa4;
	private TextView _lblTarifa4Descricao;
	private TextView _lblTarifa4Valor;
	private SelecaoView _selHorario;
	/**
	 * Backing list for the hour wheel. SelHorarioAdapter reads it directly, so a wheel position is
	 * also an index into this list.
	 */
	private ArrayList<String> _horarios = new ArrayList<String>();
	private ImageButton _btHorarioAnterior;
	private ImageButton _btHorarioProximo;
	/**
	 * One-based number of the chosen tariff card, with 0 meaning none. The card is read from
	 * Controle.Cartoes at index _tarifaSelecionada - 1.
	 */
	private int _tarifaSelecionada;
	/**
	 * Chosen start hour text such as "09:00"; it stays empty when the user activates immediately.
	 * Both background requests send it as it was when the activate button was pressed.
	 */
	private String _horarioSel;
	private ProgressDialog _aguarde;
	/**
	 * Stops Inicializar from shrinking the layout twice. Each pass multiplies heights by 0.8, so a
	 * repeat would compound: 100 becomes 80 and then 64.
	 */
	private boolean _resolucaoAjustada;
	/**
	 * Replaced by each request. The task callbacks clear whatever timeout is pending on the
	 * instance current at that moment.
	 */
	private Handler _handler;
	/**
	 * Filled by a successful validation and sent on by the following effectuating request,
	 * together with _dataFim and _tiqueteEstendido.
	 */
	private String _dataInicio;
	private String _dataFim;
	private String _tiqueteEstendido;

	/**
	 * Used when the view is inflated from XML; both constructors end in initView.
	 */
	public ViewUtilizarCreditoSP(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
    
	public ViewUtilizarCreditoSP(Context context)
	{
		super(context);
		initView(context);
	}
    
	/**
	 * Builds the UI and wires listeners but does not read Controle yet. Controle is only used
	 * inside click handlers, so Inicializar can supply it later.
	 */
	private void initView(Context context)
	{
		_resolucaoAjustada = false;
		_contexto = context;
		// Inflating with a null parent ignores the root element's layout attributes. The inflated
		// tree is then added as this layout's single child.
		View view = LayoutInflater.from(context).inflate(R.layout.utilizarcreditosp, null);
		addView(view);
		
		Typeface tfArial = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Light.ttf");
		_tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");

        // findViewById on this layout searches the inflated child as well, so each id lookup below
        // finds the inflated widgets.
        TextView lblRetornar = (TextView)findViewById(R.id.utilizarcreditosp_lblRetornar);
		lblRetornar.setTypeface(_tfArialBold);
        LinearLayout btRetornar = (LinearLayout)view.findViewById(R.id.utilizarcreditosp_btRetornar);
        btRetornar.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The click does nothing when no listener has been assigned.
				if (Eventos != null)
					Eventos.retornarSelecionado();
			}
        });
        
		_lblSetor = (TextView)findViewById(R.id.utilizarcreditosp_lblSetor);
		_lblSetor.setTypeface(_tfArialBold);

		_lblPlaca = (TextView)findViewById(R.id.utilizarcreditosp_lblPlaca);
		_lblPlaca.setTypeface(_tfArialBold);
		
		TextView lblMensagem1 = (TextView)findViewById(R.id.utilizarcreditosp_lblMensagem1);
		lblMensagem1.setTypeface(_tfArialBold);
		
		TextView lblMensagem2 = (TextView)findViewById(R.id.utilizarcreditosp_lblMensagem2);
		lblMensagem2.setTypeface(tfArial);
		
        _btTarifa1 = (RelativeLayout)findViewById(R.id.utilizarcreditosp_btTarifa1);
        _btTarifa1.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Cards are numbered 1 to 4 here, matching _tarifaSelecionada's one-based
				// convention.
				tarifaSelecionada(1);
			}
        });
		_lblTarifa1Descricao = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa1Descricao);
		_lblTarifa1Descricao.setTypeface(tfArial);
		_lblTarifa1Valor = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa1Valor);
		_lblTarifa1Valor.setTypeface(_tfArialBold);

        _btTarifa2 = (RelativeLayout)findViewById(R.id.utilizarcreditosp_btTarifa2);
        _btTarifa2.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				tarifaSelecionada(2);
			}
        });
		_lblTarifa2Descricao = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa2Descricao);
		_lblTarifa2Descricao.setTypeface(tfArial);
		_lblTarifa2Valor = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa2Valor);
		_lblTarifa2Valor.setTypeface(_tfArialBold);

        _btTarifa3 = (RelativeLayout)findViewById(R.id.utilizarcreditosp_btTarifa3);
        _btTarifa3.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				tarifaSelecionada(3);
			}
        });
		_lblTarifa3Descricao = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa3Descricao);
		_lblTarifa3Descricao.setTypeface(tfArial);
		_lblTarifa3Valor = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa3Valor);
		_lblTarifa3Valor.setTypeface(_tfArialBold);

        _btTarifa4 = (RelativeLayout)findViewById(R.id.utilizarcreditosp_btTarifa4);
        _btTarifa4.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				tarifaSelecionada(4);
			}
        });
		_lblTarifa4Descricao = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa4Descricao);
		_lblTarifa4Descricao.setTypeface(tfArial);
		_lblTarifa4Valor = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa4Valor);
		_lblTarifa4Valor.setTypeface(_tfArialBold);

		TextView lblAntecipacao = (TextView)findViewById(R.id.utilizarcreditosp_lblAntecipacao);
		lblAntecipacao.setTypeface(_tfArialBold);
		
		_selHorario = (SelecaoView)findViewById(R.id.utilizarcreditosp_selHorario);
		SelHorarioAdapter selHorarioAdapter = new SelHorarioAdapter(_contexto);
		_selHorario.setViewAdapter(selHorarioAdapter);
		// Only the end of a scroll matters: it refreshes the arrow buttons once the wheel settles
		// on an item.
		_selHorario.addScrollingListener(new SelecaoEvento()
		{
			//O usuário clicou no item
			@Override
			public void selecaoDoItem(SelecaoView view)
			{
			}

			//Início do evento de seleção
			@Override
			public void selecaoIniciada(SelecaoView view)
			{
			}

			//Fim do evento de seleção
			@Override
			public void selecaoFinalizada(SelecaoView view)
			{
				atualizarSetas();
			}
		});
		
		_btHorarioAnterior = (ImageButton)findViewById(R.id.utilizarcreditosp_btHorarioAnterior);
		_btHorarioAnterior.setOnClickListener(new OnClickListener()
		{
			//O usuário clicou no botão
			@Override
			public void onClick(View arg0)
			{
				// Steps the wheel back one hour; the index is clamped at the first item.
				selecionarHorario(false);
			}
		});
		
		_btHorarioProximo = (ImageButton)findViewById(R.id.utilizarcreditosp_btHorarioProximo);
		_btHorarioProximo.setOnClickListener(new OnClickListener()
		{
			//O usuário clicou no botão
			@Override
			public void onClick(View arg0)
			{
				// Steps the wheel forward one hour; the index is clamped at the last item.
				selecionarHorario(true);
			}
		});
		
		Button btAtivar = (Button)findViewById(R.id.utilizarcreditosp_btAtivar);
		btAtivar.setTypeface(_tfArialBold);
		btAtivar.setOnClickListener(new OnClickListener()
		{
			//O usuário clicou no botão
			@Override
			public void onClick(View arg0)
			{
				// Atualizar resets the selection to 0, so the user must tap a card each time the
				// view is refreshed.
				if (_tarifaSelecionada <= 0)
				{
					MsgInfo("Não há tarifa selecionada!");
					return;
				}
				// Reset before every attempt, so an earlier choice never leaks into a new
				// activation.
				_horarioSel = "";
				if (_horarios.size() > 0 && _selHorario.getCurrentItem() >= 0)
				{
					String horario = _horarios.get(_selHorario.getCurrentItem());
					// The "Ativar agora" item leaves _horarioSel empty. For example, with ["Ativar
					// agora", "09:00", "10:00"] and item 1 selected, _horarioSel becomes "09:00".
					if (!horario.toLowerCase().contains("agora"))
						_horarioSel = horario;
				}
				JSONObject cartao = _controle.Cartoes.optJSONObject(_tarifaSelecionada - 1);
				// The purchase offer appears only when the company code parses to 0 and both the
				// money balance and the cads count are below the card's VALOR and CAD. For
				// example, a balance of 1.50 against VALOR 2.00, with 0 cads against CAD 1, offers
				// credit purchase. If either one suffices, the flow goes to confirmation instead.
				if (Util.ToInt(_controle.Configuracao.CodigoEmpresa) == 0 && _controle.UsuarioSaldo < Util.ToDouble(cartao.optString("VALOR")) && _controle.UsuarioCads < Util.ToInt(cartao.optString("CAD")))
				{
					AlertDialog alerta = new AlertDialog.Builder(_contexto)
						.setMessage("Não há saldo disponível para ativar o estacionamento. Deseja comprar créditos agora?")
						.setPositiveButton("Sim",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									if (Eventos != null)
										Eventos.comprarCredito();
								}
							})
						.setNegativeButton("Não",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							})
						.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							// Returning true consumes every key, including back, so the dialog
							// closes only through its two buttons.
							@Override
							public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
							{
		    					return true;
							}
						}).create();
					alerta.show();
				}
				else
				{
					// The confirmation shows the card's description and its value formatted for
					// display.
					String mensagem = String.format("Confirma a utilização da tarifa %s, R$ %s?", cartao.optString("DESCRICAO"), Util.FormatarValorParaApresentacao(Util.ToDouble(cartao.optString("VALOR"))));
					AlertDialog alerta = new AlertDialog.Builder(_contexto)
						.setMessage(mensagem)
						.setPositiveButton("Sim",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									// Validation starts only after the user confirms, and it
									// begins the server round trip.
									validarEstacionamento();
								}
							})
						.setNegativeButton("Não",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							})
						.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							@Override
							public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
							{
		    					return true;
							}
						}).create();
					alerta.show();
				}
				
			}
		});
	}
    
	//Inicialização da View
	public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai)
	{
		_aplicacao = aplicacao;
		_controle = aplicacao.Controle;
		_activityPai = activityPai;
		// Screens at most 900 px tall get smaller fonts, margins and heights. The flag keeps the
		// adjustment to once per view instance, even if Inicializar is called again.
		if (_activityPai.ScreenHeight <= 900 && !_resolucaoAjustada)
		{
			RelativeLayout layNavegacao = (RelativeLayout)findViewById(R.id.utilizarcreditosp_layNavegacao);
			RelativeLayout.LayoutParams paramsLayNavegacao = (RelativeLayout.LayoutParams)layNavegacao.getLayoutParams();
			// Heights shrink to 80 percent and are truncated to int; for example, a height of 75
			// becomes 60.
			paramsLayNavegacao.height = (int)(paramsLayNavegacao.height * 0.8);
			layNavegacao.setLayoutParams(paramsLayNavegacao);
			
			// Repeats the lookup made in initView; it finds the same TextView.
			_lblSetor = (TextView)findViewById(R.id.utilizarcreditosp_lblSetor);
			_lblSetor.setTextSize(18);
			
			TextView lblPlaca = (TextView)findViewById(R.id.utilizarcreditosp_lblPlaca);
			lblPlaca.setTextSize(18);
			
			TextView lblMensagem1 = (TextView)findViewById(R.id.utilizarcreditosp_lblMensagem1);
			lblMensagem1.setTextSize(14);
			RelativeLayout.LayoutParams paramsLblMensagem1 = (RelativeLayout.LayoutParams)lblMensagem1.getLayoutParams();
			paramsLblMensagem1.topMargin = 0;
			lblMensagem1.setLayoutParams(paramsLblMensagem1);
			
			TextView lblMensagem2 = (TextView)findViewById(R.id.utilizarcreditosp_lblMensagem2);
			lblMensagem2.setTextSize(14);
			
			LinearLayout layTarifa1 = (LinearLayout)findViewById(R.id.utilizarcreditosp_layTarifa1);
			RelativeLayout.LayoutParams paramsLayTarifa1 = (RelativeLayout.LayoutParams)layTarifa1.getLayoutParams();
			paramsLayTarifa1.height = (int)(paramsLayTarifa1.height * 0.8);
			paramsLayTarifa1.topMargin = 0;
			layTarifa1.setLayoutParams(paramsLayTarifa1);
			
			LinearLayout layTarifa2 = (LinearLayout)findViewById(R.id.utilizarcreditosp_layTarifa2);
			RelativeLayout.LayoutParams paramsLayTarifa2 = (RelativeLayout.LayoutParams)layTarifa2.getLayoutParams();
			paramsLayTarifa2.height = (int)(paramsLayTarifa2.height * 0.8);
			layTarifa2.setLayoutParams(paramsLayTarifa2);
			
			TextView lblTarifa1Descricao = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa1Descricao);
			lblTarifa1Descricao.setTextSize(12);
			RelativeLayout.LayoutParams paramsLblTarifa1Descricao = (RelativeLayout.LayoutParams)lblTarifa1Descricao.getLayoutParams();
			paramsLblTarifa1Descricao.topMargin = 0;
			lblTarifa1Descricao.setLayoutParams(paramsLblTarifa1Descricao);
			
			TextView lblTarifa1Valor = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa1Valor);
			lblTarifa1Valor.setTextSize(18);
			RelativeLayout.LayoutParams paramsLblTarifa1Valor = (RelativeLayout.LayoutParams)lblTarifa1Valor.getLayoutParams();
			paramsLblTarifa1Valor.topMargin = 0;
			lblTarifa1Valor.setLayoutParams(paramsLblTarifa1Valor);

			TextView lblTarifa2Descricao = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa2Descricao);
			lblTarifa2Descricao.setTextSize(12);
			RelativeLayout.LayoutParams paramsLblTarifa2Descricao = (RelativeLayout.LayoutParams)lblTarifa2Descricao.getLayoutParams();
			paramsLblTarifa2Descricao.topMargin = 0;
			lblTarifa2Descricao.setLayoutParams(paramsLblTarifa2Descricao);
			
			TextView lblTarifa2Valor = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa2Valor);
			lblTarifa2Valor.setTextSize(18);
			RelativeLayout.LayoutParams paramsLblTarifa2Valor = (RelativeLayout.LayoutParams)lblTarifa2Valor.getLayoutParams();
			paramsLblTarifa2Valor.topMargin = 0;
			lblTarifa2Valor.setLayoutParams(paramsLblTarifa2Valor);
			
			TextView lblTarifa3Descricao = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa3Descricao);
			lblTarifa3Descricao.setTextSize(12);
			RelativeLayout.LayoutParams paramsLblTarifa3Descricao = (RelativeLayout.LayoutParams)lblTarifa3Descricao.getLayoutParams();
			paramsLblTarifa3Descricao.topMargin = 0;
			lblTarifa3Descricao.setLayoutParams(paramsLblTarifa3Descricao);
			
			TextView lblTarifa3Valor = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa3Valor);
			lblTarifa3Valor.setTextSize(18);
			RelativeLayout.LayoutParams paramsLblTarifa3Valor = (RelativeLayout.LayoutParams)lblTarifa3Valor.getLayoutParams();
			paramsLblTarifa3Valor.topMargin = 0;
			lblTarifa3Valor.setLayoutParams(paramsLblTarifa3Valor);

			TextView lblTarifa4Descricao = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa4Descricao);
			lblTarifa4Descricao.setTextSize(12);
			RelativeLayout.LayoutParams paramsLblTarifa4Descricao = (RelativeLayout.LayoutParams)lblTarifa4Descricao.getLayoutParams();
			paramsLblTarifa4Descricao.topMargin = 0;
			lblTarifa4Descricao.setLayoutParams(paramsLblTarifa4Descricao);
			
			TextView lblTarifa4Valor = (TextView)findViewById(R.id.utilizarcreditosp_lblTarifa4Valor);
			lblTarifa4Valor.setTextSize(18);
			RelativeLayout.LayoutParams paramsLblTarifa4Valor = (RelativeLayout.LayoutParams)lblTarifa4Valor.getLayoutParams();
			paramsLblTarifa4Valor.topMargin = 0;
			lblTarifa4Valor.setLayoutParams(paramsLblTarifa4Valor);

			RelativeLayout layAntecipacao = (RelativeLayout)findViewById(R.id.utilizarcreditosp_layAntecipacao);
			RelativeLayout.LayoutParams paramsLayAntecipacao = (RelativeLayout.LayoutParams)layAntecipacao.getLayoutParams();
			paramsLayAntecipacao.topMargin = 0;
			layAntecipacao.setLayoutParams(paramsLayAntecipacao);
	
			TextView lblAntecipacao = (TextView)findViewById(R.id.utilizarcreditosp_lblAntecipacao);
			lblAntecipacao.setTextSize(14);
			
			RelativeLayout layHorario = (RelativeLayout)findViewById(R.id.utilizarcreditosp_layHorario);
			RelativeLayout.LayoutParams paramsLayHorario = (RelativeLayout.LayoutParams)layHorario.getLayoutParams();
			paramsLayHorario.topMargin = 0;
			layHorario.setLayoutParams(paramsLayHorario);

			Button btAtivar = (Button)findViewById(R.id.utilizarcreditosp_btAtivar);
			btAtivar.setTextSize(22);
			RelativeLayout.LayoutParams paramsBtAtivar = (RelativeLayout.LayoutParams)btAtivar.getLayoutParams();
			// The activate button keeps a small 5 unit top margin while the other margins above
			// are set to zero.
			paramsBtAtivar.topMargin = 5;
			btAtivar.setLayoutParams(paramsBtAtivar);
			
			_resolucaoAjustada = true;
		}
	}
	
	//Apresenta a animação de progresso
	private void apresentarProgresso(String texto)
	{
		// Dismisses any earlier progress dialog first, so _aguarde refers to at most one live
		// dialog.
		if (_aguarde != null)
			_aguarde.dismiss();
		_aguarde = AppBaseActivity.CreateProgress(_activityPai, texto);
	}

	//Apresenta a mensagem de informação
	private void MsgInfo(String mensagem)
	{
		// An informational dialog whose OK button has an empty listener. A button press on an
		// AlertDialog already closes it.
		AlertDialog alertDialog = new AlertDialog.Builder(_contexto).create();
		alertDialog.setTitle("Informação");
		alertDialog.setMessage(mensagem);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
            public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.show();
	}
    
	//Método é chamado quando a View for mostrada ou foi atualizado por outra janela
	public void Atualizar()
	{
		//Setor
		_lblSetor.setText(_controle.SetorSelecionado.optString("DESCRICAO"));

		//Placa
		_lblPlaca.setText(_controle.PlacaSelecionada);

		//Mensagem de informação
		TextView lblMensagem2 = (TextView)findViewById(R.id.utilizarcreditosp_lblMensagem2);
		// getString throws when MENSAGEM is missing, so the catch leaves the label empty.
		// Html.fromHtml renders any markup in the message.
		try
		{
			lblMensagem2.setText(Html.fromHtml(_controle.SetorSelecionado.getString("MENSAGEM")));
		}
		catch (Throwable ex)
		{
			lblMensagem2.setText("");
		}
		
		//Cartões
		JSONObject cartao = _controle.Cartoes.optJSONObject(0);
		// The first card's labels are always filled, and its button is never hidden here.
		_lblTarifa1Descricao.setText(cartao.optString("DESCRICAO"));
		_lblTarifa1Valor.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(Util.ToDouble(cartao.optString("VALOR")))));
		
		// Each further card button is visible only when the list is long enough. For example, with
		// three cards, buttons 1 to 3 show and button 4 is GONE.
		_btTarifa2.setVisibility(_controle.Cartoes != null && _controle.Cartoes.length() > 1 ? View.VISIBLE : View.GONE);
		if (_controle.Cartoes != null && _controle.Cartoes.length() > 1)
		{
			cartao = _controle.Cartoes.optJSONObject(1);
			_lblTarifa2Descricao.setText(cartao.optString("DESCRICAO"));
			_lblTarifa2Valor.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(Util.ToDouble(cartao.optString("VALOR")))));
		}
		
		_btTarifa3.setVisibility(_controle.Cartoes.length() > 2 ? View.VISIBLE : View.GONE);
		if (_controle.Cartoes.length() > 2)
		{
			cartao = _controle.Cartoes.optJSONObject(2);
			_lblTarifa3Descricao.setText(cartao.optString("DESCRICAO"));
			_lblTarifa3Valor.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(Util.ToDouble(cartao.optString("VALOR")))));
		}
		
		_btTarifa4.setVisibility(_controle.Cartoes.length() > 3 ? View.VISIBLE : View.GONE);
		if (_controle.Cartoes.length() > 3)
		{
			cartao = _controle.Cartoes.optJSONObject(3);
			_lblTarifa4Descricao.setText(cartao.optString("DESCRICAO"));
			_lblTarifa4Valor.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(Util.ToDouble(cartao.optString("VALOR")))));
		}

		//Apresenta layouts de acordo quantidade de dados
		LinearLayout layTarifa2 = (LinearLayout)findViewById(R.id.utilizarcreditosp_layTarifa2);
		// The second tariff row container appears only when there are more than two cards.
		layTarifa2.setVisibility(_controle.Cartoes.length() > 2 ? View.VISIBLE : View.GONE);
		
		//Horário
		RelativeLayout layAntecipacao = (RelativeLayout)findViewById(R.id.utilizarcreditosp_layAntecipacao);
		// A single timestamp is used for both the 10:00 comparison and the hour list, so the two
		// cannot disagree.
		Date agora = new Date();
		//Mostra a seleção de horário somente antes das 10:00
		Date inicioFuncionamento = Util.ToDateTime(String.format("%s 10:00:00", Util.FormatarDataBanco(agora)));
		layAntecipacao.setVisibility(agora.before(inicioFuncionamento) ? View.VISIBLE : View.GONE);

		//Apresenta as opções de horários somente para estacionamentos anteriores às 10:00
		_horarios.clear();
		// After 10:00 the list stays empty, so the wheel has no items and the activate button
		// sends an empty hour.
		if (agora.before(inicioFuncionamento))
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(agora);
			// Before 10:00, the 12-hour field equals the hour of day, so it can be used directly
			// as the starting hour.
			int hora = cal.get(Calendar.HOUR);
			// Any time before 07:00 is treated as 6, which yields 07:00 through 10:00 with no
			// immediate option. For example, at 05:30 the list is 07:00, 08:00, 09:00, 10:00. At
			// 08:15 it is Ativar agora, 09:00, 10:00.
			if (hora < 7)
				hora = 6;
			if (hora >= 7)
				_horarios.add("Ativar agora");
			for (int x = hora + 1; x <= 10; x++)
				_horarios.add(String.format("%02d:00", x));
			// The wheel caches its items, so it must be invalidated after the list changes and
			// then moved back to the first entry.
			_selHorario.invalidateWheel(true);
			_selHorario.setCurrentItem(0);
			atualizarSetas();
		}
		// Also runs when the list stayed empty, so both arrows are hidden after 10:00.
		atualizarSetas();
		
		// Clears any card highlight and selection from a previous visit.
		tarifaSelecionada(0);
	}

	//Seleciona o próximo horário
	private void selecionarHorario(boolean proxima)
	{
		// With no hours there is nothing to move; the arrows are refreshed so they stay hidden.
		if (_horarios == null || _horarios.size() == 0)
		{
			atualizarSetas();
			return;
		}
		int indice = _selHorario.getCurrentItem();
		if (proxima)
			indice++;
		else
			indice--;
		// Clamping keeps the index inside the list. For example, with 3 items at index 2, the next
		// button computes 3 and stays at 2.
		if (indice < 0)
			indice = 0;
		if (indice >= _horarios.size())
			indice = _horarios.size() - 1;
		_selHorario.setCurrentItem(indice);
		atualizarSetas();
	}
	
	//Atualiza os botões de setas de acordo com a seleção dos horários
	private void atualizarSetas()
	{
		// INVISIBLE rather than GONE keeps the arrows' space, so the wheel does not shift when an
		// end is reached.
		_btHorarioAnterior.setVisibility((_horarios.size() > 0 && _selHorario.getCurrentItem() > 0) ? View.VISIBLE : View.INVISIBLE);
		_btHorarioProximo.setVisibility((_horarios.size() > 0 && _selHorario.getCurrentItem() < _horarios.size() - 1) ? View.VISIBLE : View.INVISIBLE);
	}
	
	//Seleção da tarifa
	private void tarifaSelecionada(int indice)
	{
		// 0 turns every card back to white with black text; 1 to 4 highlights exactly one card.
		_tarifaSelecionada = indice;
		int branco;
		int preto;
		branco = getResources().getColor(R.color.branco);
    	preto = getResources().getColor(R.color.preto);

    	// The selected card gets the selection background and white text; the other cards get the
    	// white background and black text.
    	_btTarifa1.setBackgroundResource(indice == 1 ? R.drawable.roundrect_selecao_borda : R.drawable.roundrect_branco_borda);
    	_lblTarifa1Descricao.setTextColor(indice == 1 ? branco : preto);
    	_lblTarifa1Valor.setTextColor(indice == 1 ? branco : preto);
    	_btTarifa2.setBackgroundResource(indice == 2 ? R.drawable.roundrect_selecao_borda : R.drawable.roundrect_branco_borda);
    	_lblTarifa2Descricao.setTextColor(indice == 2 ? branco : preto);
    	_lblTarifa2Valor.setTextColor(indice == 2 ? branco : preto);
    	_btTarifa3.setBackgroundResource(indice == 3 ? R.drawable.roundrect_selecao_borda : R.drawable.roundrect_branco_borda);
    	_lblTarifa3Descricao.setTextColor(indice == 3 ? branco : preto);
    	_lblTarifa3Valor.setTextColor(indice == 3 ? branco : preto);
    	_btTarifa4.setBackgroundResource(indice == 4 ? R.drawable.roundrect_selecao_borda : R.drawable.roundrect_branco_borda);
    	_lblTarifa4Descricao.setTextColor(indice == 4 ? branco : preto);
    	_lblTarifa4Valor.setTextColor(indice == 4 ? branco : preto);
	}
	
	//Verifica se realmente deve ativar o estacionamento
	private void validarEstacionamento()
	{
		// Starts the query and arms a 30-second timeout on a new Handler. These steps run on the
		// UI thread because they are reached from a dialog click.
		apresentarProgresso("Consultando estacionamento");
		final ConsultarEstacionamento consultar = new ConsultarEstacionamento();
		consultar.execute(_contexto);
		_handler = new Handler();
		_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// If the task already answered, its UI callback removed this runnable. So this
				// code runs only when no answer arrived within 30 seconds; it cancels a
				// still-running task and reports the failure.
				if (consultar.getStatus() == AsyncTask.Status.RUNNING)
					consultar.cancel(true);
				if (_aguarde != null)
				{
					_aguarde.dismiss();
					_aguarde = null;
		        }
				MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
			}
		}, 30000);
	}
	
	//Confirma o estacionamento para pagamento
	private void confirmarEstacionamento(String mensagem)
	{
		// Shows the server's own validation message and continues to effectuation only on Sim. The
		// back key is swallowed, as in the other dialogs.
		AlertDialog alerta = new AlertDialog.Builder(_contexto)
		.setMessage(mensagem)
		.setPositiveButton("Sim",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					efetivarEstacionamento();
				}
			})
		.setNegativeButton("Não",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
		.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
			{
					return true;
			}
		}).create();
		alerta.show();
	}
	
	//Efetiva o estacionamento para pagamento
	private void efetivarEstacionamento()
	{
		// Same timeout pattern as validarEstacionamento. It is reached either directly from the
		// query callback or from the second confirmation.
		apresentarProgresso("Efetivando estacionamento");
		final EfetivarEstacionamento efetivar = new EfetivarEstacionamento();
		efetivar.execute(_contexto);
		_handler = new Handler();
		_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// A task that is still running after 30 seconds is cancelled with interruption,
				// and the user is asked to try again.
				if (efetivar.getStatus() == AsyncTask.Status.RUNNING)
					efetivar.cancel(true);
				if (_aguarde != null)
				{
					_aguarde.dismiss();
					_aguarde = null;
		        }
				MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
			}
		}, 30000);
	}
	
	//Classe de consulta dos dados do estacionamento
	private class ConsultarEstacionamento extends AsyncTask<Context, Void, Void>
	{
		//Código de processamento em threading
		@Override
		protected Void doInBackground(Context... contexto)
		{
			// Runs on a worker thread and reads _tarifaSelecionada, _horarioSel and Controle as
			// they are at that moment.
			JSONObject cartao = _controle.Cartoes.optJSONObject(_tarifaSelecionada - 1);
			int tempo = Util.ToInt(cartao.optString("TEMPO"));
			int cad = Util.ToInt(cartao.optString("CAD"));
			double valor = Util.ToDouble(cartao.optString("VALOR"));
			// Stores the purchase description as the card description plus the value formatted
			// with two decimals, for use elsewhere through Controle.
			_controle.DescricaoDaCompra = String.format("%s - R$ %s", cartao.optString("DESCRICAO"), Util.FormatarValorParaApresentacao(valor, 2));
			String codigoDoSetor = _controle.SetorSelecionado.optString("CODIGO");
			
			// Holders that the web service call fills as output values; they are final so the UI
			// runnables below can read them.
			final Parametro<String> codigoRetorno = new Parametro<String>();
			final Parametro<String> tiqueteEstendido = new Parametro<String>();
			final Parametro<String> dataInicio = new Parametro<String>();
			final Parametro<String> dataFim = new Parametro<String>();
			final Parametro<String> mensagem = new Parametro<String>();
			// A blocking network call, which is why it runs inside doInBackground rather than on
			// the UI thread.
			boolean resultado = _controle.WS.ValidarCompraDeCads(_controle.MunicipioSelecionado, _controle.PlacaSelecionada, tempo, cad, _horarioSel, codigoDoSetor, _aplicacao.Equipamento.IMEI, codigoRetorno, tiqueteEstendido, dataInicio, dataFim, mensagem);
			if (!resultado)
			{
				_activityPai.runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							// Removes the pending timeout before anything is shown. Exceptions
							// while closing the progress dialog are swallowed, so the message is
							// still shown.
							_handler.removeCallbacksAndMessages(null);
							if (_aguarde != null)
							{
								_aguarde.dismiss();
								_aguarde = null;
					        }
						}
						catch (Throwable e)
						{
						}
						// On failure the user sees the text the service returned.
						MsgInfo(mensagem.getValor());
				    }
				});
			}
			else
			{
				_activityPai.runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							_handler.removeCallbacksAndMessages(null);
							if (_aguarde != null)
							{
								_aguarde.dismiss();
								_aguarde = null;
					        }
						}
						catch (Throwable e)
						{
						}
						// After the timeout has told the user to try again, a late answer starts
						// nothing.
						if (isCancelled())
							return;
						// Keeps the dates and extended ticket from validation so
						// EfetivarEstacionamento can send them back.
						_dataInicio = dataInicio.getValor();
						_dataFim = dataFim.getValor();
						_tiqueteEstendido = tiqueteEstendido.getValor();
				        // Return code "0" skips the second question and effectuates at once; any
				        // other code shows the returned message for confirmation.
				        if (codigoRetorno.getValor().equals("0"))
							efetivarEstacionamento();
				        else
				        	confirmarEstacionamento(mensagem.getValor());
				    }
				});
			}
			return null;
		}
	}

	//Classe de gravação dos dados do estacionamento
	private class EfetivarEstacionamento extends AsyncTask<Context, Void, Void>
	{
		//Código de processamento em threading
		@Override
		protected Void doInBackground(Context... contexto)
		{
			// Reads the same card as the query, indexed by the current _tarifaSelecionada.
			JSONObject cartao = _controle.Cartoes.optJSONObject(_tarifaSelecionada - 1);
			String codigo = cartao.optString("CODIGO");
			String tempo = cartao.optString("TEMPO");
			// The value is sent as text with two decimals; the other card fields are passed
			// through unchanged.
			String valor = Util.FormatarValor(Util.ToDouble(cartao.optString("VALOR")), 2);
			String cad = cartao.optString("CAD");
			String codigoDoSetor = _controle.SetorSelecionado.optString("CODIGO");

			final Parametro<String> mensagem = new Parametro<String>();
			final Parametro<String> dados = new Parametro<String>();
			final Parametro<Boolean> verificarExtrato = new Parametro<Boolean>();
			// The call fills dados with the comma-separated activation data, verificarExtrato with
			// whether the outcome is uncertain, and mensagem with text for the user.
			boolean resultado = _controle.WS.EfetivarEstacionamentoCads(_controle.MunicipioSelecionado, _controle.PlacaSelecionada, _controle.TipoVeiculoSelecionado, codigoDoSetor, codigo, tempo, valor, cad, _horarioSel, _dataInicio, _dataFim, _tiqueteEstendido, _controle.Latitude, _controle.Longitude, _aplicacao.Equipamento.IMEI, dados, verificarExtrato, mensagem);
			if (!resultado)
			{
				//O saldo atualizado é obtido ainda fora da thread da tela
				if (verificarExtrato.getValor())
					_controle.WS.ObterSaldo(mensagem);
				_activityPai.runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							_handler.removeCallbacksAndMessages(null);
							if (_aguarde != null)
							{
								_aguarde.dismiss();
								_aguarde = null;
					        }
						}
						catch (Throwable e)
						{
						}
						// When the result is uncertain, the user is told to check the statement,
						// and Ciente asks the host to open it through Eventos.extrato.
						if (verificarExtrato.getValor())
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
							builder.setTitle("Informação");
							builder.setMessage("Não foi possível receber a confirmação da efetivação do estacionamento. O Extrato será aberto agora, por favor confirme se a compra foi efetivada.");
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialogInterface, int i)
								{
									if (Eventos != null)
										Eventos.extrato();
								}
							});
							builder.show();
						}
						else
							MsgInfo(mensagem.getValor());
				    }
				});
			}
			else
			{
				//Foi ativado corretamente
				String descricaoDoSetorAtivado = _controle.SetorSelecionado.optString("DESCRICAO");
				
				//Campos da resposta separados por vírgula
				String[] dadosDaResposta = dados.getValor().split(",");
				
				// Response fields are used by position: 6, 2 and 3 here, with 2 and 3 passed
				// twice, and later 4, 7 and 8. So the response must hold at least nine
				// comma-separated fields.
				_controle.AtivarEstacionamento(_controle.MunicipioSelecionado, dadosDaResposta[6], dadosDaResposta[2], dadosDaResposta[3], dadosDaResposta[2], dadosDaResposta[3], descricaoDoSetorAtivado);
				// AtivarEstacionamento sets EstacionamentoAtivo; if it stays false, nothing is
				// recorded and the user is told the server confirmation was not valid.
				if (!_controle.EstacionamentoAtivo)
				{
					_activityPai.runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								_handler.removeCallbacksAndMessages(null);
								if (_aguarde != null)
								{
									_aguarde.dismiss();
									_aguarde = null;
						        }
							}
							catch (Throwable e)
							{
							}
							MsgInfo("A confirmação do horário do estacionamento recebida do servidor não é válida. Consulte a central de atendimento!");
					    }
					});
				}
				else
				{
					//Registra o novo estacionamento
					_controle.NovoEstacionamento(_controle.MunicipioSelecionado, dadosDaResposta[2], dadosDaResposta[3], dadosDaResposta[6], dadosDaResposta[2], dadosDaResposta[3], codigoDoSetor, descricaoDoSetorAtivado, _controle.PlacaSelecionada);
					
					//Agenda as notificações
					_controle.AtualizarNotificacoes();
					
					//Atualiza o saldo
					_controle.UsuarioSaldo = Util.ToDouble(dadosDaResposta[4]);
					// The balance and cads counts come from fields 4 and 7 of the response,
					// replacing the values that the activate button checked.
					_controle.UsuarioCads = Util.ToInt(dadosDaResposta[7]);
					_controle.UsuarioAutorizador = dadosDaResposta[8];
						
					//Atualiza o último municipio acessado
					_controle.UsuarioCidade = _controle.MunicipioSelecionado;
					// The selected municipality is remembered both in the user data and in the
					// persisted configuration, which GravarRegistro saves.
					_controle.Configuracao.Ura = _controle.MunicipioSelecionado;
					_controle.Configuracao.GravarRegistro();
								
					_activityPai.runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								_handler.removeCallbacksAndMessages(null);
								if (_aguarde != null)
								{
									_aguarde.dismiss();
									_aguarde = null;
						        }
							}
							catch (Throwable e)
							{
							}
							// Only after every update above does the host learn that activation
							// succeeded.
							if (Eventos != null)
								Eventos.estacionamentoCadsEfetivado();
					    }
					});
				}
			}
			return null;
		}
	}

    //Adaptador dos itens do controle de seleção de horário
	private class SelHorarioAdapter extends SelecaoAdapterTexto
	{
		//Construtor
		protected SelHorarioAdapter(Context context)
		{
			// Items use the selecaotexto layout; the text resource id is set so the base adapter
			// can find the label.
			super(context, R.layout.selecaotexto, 0);
			setItemTextResource(R.id.selecaotexto_txtDescricao);
		}

        //Quantidade de elementos
		@Override
		public int getItemsCount()
		{
			// Reads the live list, so the count follows every rebuild in Atualizar once the wheel
			// is invalidated.
			return _horarios == null ? 0 : _horarios.size();
		}

		//Obtém o conteúdo de acordo com o indice informado
		@Override
		public View getItem(int indice, View cachedView, ViewGroup parent)
		{
			//Seta a descrição
			View view = super.getItem(indice, cachedView, parent);
			// Each item fills the parent's current width and height.
			view.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), parent.getHeight()));
			TextView txtDescricao = (TextView)view.findViewById(R.id.selecaotexto_txtDescricao);
			txtDescricao.setTypeface(_tfArialBold);
			txtDescricao.setText(_horarios.get(indice));
			txtDescricao.setTextColor(Color.BLACK);
			// Screens at most 900 px tall use text size 18, matching the smaller layout set in
			// Inicializar.
			if (_activityPai.ScreenHeight <= 900)
				txtDescricao.setTextSize(18);
			else if (_activityPai.ScreenHeight <= 480)
				txtDescricao.setTextSize(16);
			return view;
		}
		
		//Método que retorna o conteúdo textual do item
		@Override
		protected CharSequence getItemText(int index)
		{
			// Returns empty because getItem sets the label text itself from _horarios.
			return "";
		}
	}
	
    //Eventos chamados do control
    public interface Eventos
    {
        //O botão de retornar foi clicado
        abstract void retornarSelecionado();
        
        //A compra de créditos foi solicitada
        abstract void comprarCredito();
        
        //Chamado quando o estacionamento de cads foi efetivado
        abstract void estacionamentoCadsEfetivado();
        
        //A tela do extrato deve ser carregada
        abstract void extrato();
    }
 
    //Eventos dos controles do activity
    public Eventos Eventos;
}
