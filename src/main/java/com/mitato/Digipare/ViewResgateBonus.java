/*
 * A RelativeLayout screen for redeeming a bonus: the user picks a city from
 * _controle.MunicipiosResgateBonus in a SelecaoView, enters a notice number (typed, or filled by
 * CodigoDeBarrasLido after a barcode scan) and a vehicle plate, then confirms. The request runs in
 * the EfetivarResgate AsyncTask, guarded by a 40-second timer on _handler. The constructors only
 * inflate the layout and wire the listeners. Inicializar must run before the user touches
 * anything, because the listeners, the adapter and Atualizar all read _controle and _activityPai,
 * which stay null until then. On success, the task writes the returned bonus into
 * _controle.Municipios and fires Eventos once the user presses OK.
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
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;
import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewResgateBonus extends RelativeLayout {
	public interface Eventos {
		public void retornarSelecionado();
	}
	/**
	 * Callback fired by the return button and after OK on a successful redemption. When it is
	 * null, both actions do nothing beyond closing what they close.
	 */
	public Eventos Eventos;
	private AppBaseActivity _activityPai;
	private Controle _controle;
	private JSONArray _cartoes;
	private SelecaoView _selCidade;
	private EditText _txtAviso,_txtPlaca;
	private Context _contexto;
	private ImageButton _btProximaCidade,_btCidadeAnterior;
	private ProgressDialog _aguarde;
	/**
	 * Makes the shrinking in Inicializar run once. The factors multiply the current layout params,
	 * so a second pass would shrink again, for example a height of 100 going to 80 and then to 64.
	 */
	private boolean _resolucaoAjustada;
	private String[] _tempos;
	/**
	 * Holds the timeout runnable posted by efetivarResgate. The task's UI-thread callbacks clear
	 * it so the timeout message cannot follow a real answer.
	 */
	private Handler _handler;
	private Typeface _tfArialBold;
public ViewResgateBonus(Context context, AttributeSet attrs) {
	super(context, attrs);
	initView(context);
}
public ViewResgateBonus(Context context) {
	super(context);
	initView(context);
}
private void initView(Context context) {
	_resolucaoAjustada = false;
	_contexto=context;
	View view=LayoutInflater.from(context).inflate(R.layout.resgatebonus, null);
	this.addView(view);
	Typeface tfArial=Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Light.ttf");
	_tfArialBold=Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");
	TextView lblRetornar=(TextView)findViewById(R.id.resgatebonus_lblRetornar);
	lblRetornar.setTypeface(_tfArialBold);
	LinearLayout btRetornar=(LinearLayout)view.findViewById(R.id.resgatebonus_btRetornar);
	btRetornar.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (Eventos!=null) {
				Eventos.retornarSelecionado();
			}
		}
	});
	TextView lblCidade=(TextView)findViewById(R.id.resgatebonus_lblCidade);
	lblCidade.setTypeface(_tfArialBold);
	_selCidade=(SelecaoView)findViewById(R.id.resgatebonus_selCidade);
	SelCidadeAdapter selCidadeAdapter=new SelCidadeAdapter(_contexto);
	_selCidade.setViewAdapter(selCidadeAdapter);
	// After a scroll settles, the arrows are recomputed so they match the item that ended up
	// centred.
	_selCidade.addScrollingListener(new SelecaoEvento() {
		@Override
		public void selecaoIniciada(SelecaoView selecao) {
		}
		@Override
		public void selecaoFinalizada(SelecaoView selecao) {
			atualizarSetas();
		}
		@Override
		public void selecaoDoItem(SelecaoView selecao) {
		}
    });
	_btProximaCidade=(ImageButton)findViewById(R.id.resgatebonus_btProximaCidade);
	_btProximaCidade.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			selecionarCidade(true);
		}
	});
	_btCidadeAnterior=(ImageButton)findViewById(R.id.resgatebonus_btCidadeAnterior);
	_btCidadeAnterior.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			selecionarCidade(false);
		}
	});
	ImageButton btCodBarras=(ImageButton)findViewById(R.id.resgatebonus_btCodBarras);
	btCodBarras.setOnClickListener(new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stores 2 in the shared _controle.CodigoBarrasOrigem before the scan starts. The scan
			// is launched through _activityPai, and CodigoDeBarrasLido is this view's way to
			// receive the code into the notice field.
			_controle.CodigoBarrasOrigem=2;
			// Starts the ZXing scanner for 1D formats, with an 800x200 scan area and the result
			// shown for 500 ms.
			IntentIntegrator integrator=new IntentIntegrator(_activityPai);
			integrator.addExtra("SCAN_WIDTH",800);
			integrator.addExtra("SCAN_HEIGHT",200);
			integrator.addExtra("RESULT_DISPLAY_DURATION_MS",500);
			integrator.addExtra("PROMPT_MESSAGE","Faça a leitura do ACT");
			integrator.initiateScan(IntentIntegrator.ONE_D_CODE_TYPES);
		}
		});
	_txtAviso=(EditText)findViewById(R.id.resgatebonus_txtAviso);
	_txtAviso.setTypeface(tfArial);
	_txtPlaca=(EditText)findViewById(R.id.resgatebonus_txtPlaca);
	_txtPlaca.setTypeface(tfArial);
	RelativeLayout btResgatar=(RelativeLayout)findViewById(R.id.resgatebonus_btResgatar);
	btResgatar.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Checks run in order (cities present, notice not blank, plate length, plate pattern),
			// and only the first failure is reported.
			if (_controle.MunicipiosResgateBonus==null || _controle.MunicipiosResgateBonus.length()==0) {
				MsgInfo("Não há Municípios!");
			}
			else if (_txtAviso.getText().toString().trim().length()==0) {
				MsgInfo("Número do Aviso não foi informado!");
			}
			else {
				// The plate is trimmed and uppercased before checking, so " abc1234 " passes as
				// "ABC1234". doInBackground repeats the same normalisation before sending.
				String placa=_txtPlaca.getText().toString().trim().toUpperCase();
				if (placa.length()!=7) {
					MsgInfo("A placa do veículo deve conter 3 letras e 4 números. Verifique!!");
				}
				else if (		placa.charAt(0)<'A' || placa.charAt(0)>'Z' ||
							placa.charAt(1)<'A' || placa.charAt(1)>'Z' ||
							placa.charAt(2)<'A' || placa.charAt(2)>'Z' ||
							placa.charAt(3)<'0' || placa.charAt(3)>'9' ||
							placa.charAt(4)<'0' || placa.charAt(4)>'9' ||
							placa.charAt(5)<'0' || placa.charAt(5)>'9' ||
							placa.charAt(6)<'0' || placa.charAt(6)>'9') {
					MsgInfo("A placa do veículo deve conter 3 letras e 4 números. Verifique!!");
				}
				else {
					// Only "Sim" continues to efetivarResgate. The key listener swallows every
					// key, so Back cannot dismiss the dialog.
					AlertDialog dialog=new AlertDialog.Builder(_contexto)
						.setMessage("Confirma o resgate do bônus?")
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								efetivarResgate();
							}
						})
						.setNegativeButton("Não", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
			                @Override
			                public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
			                    // Consumes every key so the dialog is only closed by its buttons
			                    return true;
			                }
			            })
						.create();
					dialog.show();
				}
			}
		}
	});
}
/**
 * Reads _controle.MunicipiosResgateBonus live on every call, so the selector reflects whatever
 * list the shared state holds at that moment, and shows zero items while it is null.
 */
private class SelCidadeAdapter extends SelecaoAdapterTexto {
	protected SelCidadeAdapter(Context context) {
		super(context,R.layout.selecaotexto,0);
		setItemTextResource(R.id.selecaotexto_txtDescricao);
	}
	@Override
	public int getItemsCount() {
		return _controle.MunicipiosResgateBonus==null ? 0 : _controle.MunicipiosResgateBonus.length();
	}
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		// Sizes each item to the selector's full width and height, so one city fills the view at a
		// time.
		view.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), parent.getHeight()));
		JSONObject cidade=_controle.MunicipiosResgateBonus.optJSONObject(index); 
		TextView txtDescricao = (TextView)view.findViewById(R.id.selecaotexto_txtDescricao);
		txtDescricao.setTypeface(_tfArialBold);
		txtDescricao.setText(cidade.optString("DESCRICAO"));
		txtDescricao.setTextColor(Color.BLACK);
		// Smaller text for screens with ScreenHeight <= 900, and smaller still at <= 480. Other screens
		// keep the layout's size.
		if (_activityPai.ScreenHeight<=900) {
			txtDescricao.setTextSize(18f);
			if (_activityPai.ScreenHeight<=480) {
				txtDescricao.setTextSize(16f);
			}
		}
		return view;
	}
	/**
	 * Returns empty because getItem writes the city's DESCRICAO itself.
	 */
	@Override
	protected CharSequence getItemText(int index) {
		return "";
	}
}
/**
 * Dismisses any earlier progress dialog first, so at most one is ever tracked in _aguarde.
 */
private void apresentarProgresso(String texto) {
	if (_aguarde!=null) {
		_aguarde.dismiss();
	}
	_aguarde=AppBaseActivity.CreateProgress(_activityPai,texto);
}
/**
 * Informational alert whose OK button only closes it.
 */
private void MsgInfo(String mensagem) {
	AlertDialog alertDialog=new AlertDialog.Builder(_contexto).create();
	alertDialog.setTitle("Informação");
	alertDialog.setMessage(mensagem);
	alertDialog.setIcon(android.R.drawable.ic_dialog_info);
	alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,final int which) {}
	});
	alertDialog.show();
}
/**
 * Must be called before use. It binds the shared state and the host activity, then resets the form
 * via Atualizar.
 */
public void Inicializar(Digipare aplicacao,AppBaseActivity activityPai) {
	_controle=aplicacao.Controle;
	_activityPai=activityPai;
	Atualizar();
	// Small screens only: ScreenHeight <= 480 uses factors 0.6/0.7, ScreenHeight <= 900 uses 0.7/0.8. Larger
	// screens keep the layout sizes.
	if (_activityPai.ScreenHeight<=900) {
		if (!_resolucaoAjustada) {
			RelativeLayout layNavegacao=(RelativeLayout)findViewById(R.id.resgatebonus_layNavegacao);
			RelativeLayout.LayoutParams paramsRL=(RelativeLayout.LayoutParams)layNavegacao.getLayoutParams();
			// The navigation bar uses 0.8 on both small-screen tiers, unlike the other elements.
			paramsRL.height=(int)(paramsRL.height*0.8);
			layNavegacao.setLayoutParams(paramsRL);
			TextView lblCidade=(TextView)findViewById(R.id.resgatebonus_lblCidade);
			lblCidade.setTextSize((_activityPai.ScreenHeight<=480) ? 12 : 14);
			paramsRL=(RelativeLayout.LayoutParams)_selCidade.getLayoutParams();
			paramsRL.height=(int)(paramsRL.height*((_activityPai.ScreenHeight<=480) ? 0.6 : 0.7));
			_selCidade.setLayoutParams(paramsRL);
			_selCidade.setMargemSuperior((_activityPai.ScreenHeight<=480) ? 0 : 5);
			ImageButton btProximaCidade=(ImageButton)findViewById(R.id.resgatebonus_btProximaCidade);
			paramsRL=(RelativeLayout.LayoutParams)btProximaCidade.getLayoutParams();
			paramsRL.width=(int)(paramsRL.width*((_activityPai.ScreenHeight<=480) ? 0.6 : 0.7));
			paramsRL.height=(int)(paramsRL.height*((_activityPai.ScreenHeight<=480) ? 0.6 : 0.7));
			btProximaCidade.setLayoutParams(paramsRL);
			ImageButton btCidadeAnterior=(ImageButton)findViewById(R.id.resgatebonus_btCidadeAnterior);
			paramsRL=(RelativeLayout.LayoutParams)btCidadeAnterior.getLayoutParams();
			paramsRL.width=(int)(paramsRL.width*((_activityPai.ScreenHeight<=480) ? 0.6 : 0.7));
			paramsRL.height=(int)(paramsRL.height*((_activityPai.ScreenHeight<=480) ? 0.6 : 0.7));
			btCidadeAnterior.setLayoutParams(paramsRL);
			TextView lblSeparador=(TextView)findViewById(R.id.resgatebonus_lblSeparador);
			paramsRL=(RelativeLayout.LayoutParams)lblSeparador.getLayoutParams();
			// Collapses the separator completely to gain vertical space.
			paramsRL.height=0;
			paramsRL.topMargin=0;
			lblSeparador.setLayoutParams(paramsRL);
			RelativeLayout layAviso=(RelativeLayout)findViewById(R.id.resgatebonus_layAviso);
			paramsRL=(RelativeLayout.LayoutParams)layAviso.getLayoutParams();
			paramsRL.height=(int)(paramsRL.height*((_activityPai.ScreenHeight<=480) ? 0.7 : 0.8));
			layAviso.setLayoutParams(paramsRL);
			ImageButton btCodBarras=(ImageButton)findViewById(R.id.resgatebonus_btCodBarras);
			paramsRL=(RelativeLayout.LayoutParams)btCodBarras.getLayoutParams();
			paramsRL.width=(int)(paramsRL.width*((_activityPai.ScreenHeight<=480) ? 0.7 : 0.8));
			paramsRL.height=(int)(paramsRL.height*((_activityPai.ScreenHeight<=480) ? 0.7 : 0.8));
			btCodBarras.setLayoutParams(paramsRL);
			paramsRL=(RelativeLayout.LayoutParams)_txtAviso.getLayoutParams();
			paramsRL.height=(int)(paramsRL.height*((_activityPai.ScreenHeight<=480) ? 0.7 : 0.8));
			_txtAviso.setLayoutParams(paramsRL);
			_txtAviso.setTextSize(18);
			RelativeLayout layPlaca=(RelativeLayout)findViewById(R.id.resgatebonus_layPlaca);
			paramsRL=(RelativeLayout.LayoutParams)layPlaca.getLayoutParams();
			paramsRL.height=(int)(paramsRL.height*((_activityPai.ScreenHeight<=480) ? 0.7 : 0.8));
			layPlaca.setLayoutParams(paramsRL);
			paramsRL=(RelativeLayout.LayoutParams)_txtPlaca.getLayoutParams();
			paramsRL.height=(int)(paramsRL.height*((_activityPai.ScreenHeight<=480) ? 0.7 : 0.8));
			_txtPlaca.setLayoutParams(paramsRL);
			_txtPlaca.setTextSize(18);
			_resolucaoAjustada=true;
		}
	}	
}
/**
 * Preselects the city whose URA equals _controle.UsuarioCidade. It stays on index 0 when none
 * matches, and leaves the selector untouched when either value is missing. It then clears both
 * fields and refreshes the arrows.
 */
public void Atualizar() {
	if (_controle.MunicipiosResgateBonus!=null && _controle.MunicipiosResgateBonus.length()>0 && _controle.UsuarioCidade!=null && _controle.UsuarioCidade.length()>0) {
		int indiceDaCidade=0;
		for (int x=0;x<_controle.MunicipiosResgateBonus.length();x++) {
			if (_controle.MunicipiosResgateBonus.optJSONObject(x).optString("URA").equals(_controle.UsuarioCidade)) {
				indiceDaCidade=x;
				break;
			}
		}
		_selCidade.setCurrentItem(indiceDaCidade);
	}
	_txtAviso.setText("");
	_txtPlaca.setText("");
	atualizarSetas();
}
public void CodigoDeBarrasLido(String codigo) {
	_txtAviso.setText(codigo);
}
/**
 * Moves one step and clamps to the list bounds. With 3 cities at index 2, "next" gives 3, which is
 * clamped back to 2.
 */
private void selecionarCidade(boolean proxima) {
	if (_controle.MunicipiosResgateBonus!=null) {
		int indice=_selCidade.getCurrentItem();
		if (proxima) {
			indice=indice+1;
		}
		else {
			indice=indice-1;
		}
		if (indice<0) indice=0;
		if (indice>=_controle.MunicipiosResgateBonus.length()) indice=_controle.MunicipiosResgateBonus.length()-1;
		_selCidade.setCurrentItem(indice);
		atualizarSetas();
	}
}
private void atualizarSetas() {
	// Each arrow shows only with more than one city and when not at that end. INVISIBLE keeps the
	// arrow's space, so the layout does not shift.
	_btCidadeAnterior.setVisibility((_controle.MunicipiosResgateBonus!=null && _controle.MunicipiosResgateBonus.length()>1 && _selCidade.getCurrentItem()>0) ? VISIBLE : INVISIBLE);
	_btProximaCidade.setVisibility((_controle.MunicipiosResgateBonus!=null && _controle.MunicipiosResgateBonus.length()>1 && _selCidade.getCurrentItem()<_controle.MunicipiosResgateBonus.length()-1) ? VISIBLE : INVISIBLE);
}
private void efetivarResgate() {
	apresentarProgresso("Efetivando resgate");
	final EfetivarResgate efetivarResgate=new EfetivarResgate();
	efetivarResgate.execute(_contexto);
	// The handler is created after execute, but doInBackground reaches the UI only through
	// runOnUiThread. Since this method runs on the UI thread, those callbacks cannot run before
	// _handler is assigned here.
	_handler=new Handler();
	// Cancels the request if the server has not answered within 40 seconds
	_handler.postDelayed(new Runnable() {
		@Override
		public void run() {
			// Acts only while the task still runs. cancel(true) interrupts the background thread,
			// and the progress dialog is closed before the error is shown.
			if (efetivarResgate.getStatus()==AsyncTask.Status.RUNNING) {
				efetivarResgate.cancel(true);
				if (_aguarde!=null) {
					_aguarde.dismiss();
					_aguarde=null;
				}
				MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
			}
		}},40000);
}
/**
 * Collects the chosen city's URA, the notice and the plate, then calls
 * _controle.WS.EfetivarResgate. The two Parametro holders come back carrying the bonus value and
 * the message shown to the user in either outcome.
 */
protected class EfetivarResgate extends AsyncTask<Context,Void,Void> {
	@Override
	protected Void doInBackground(Context... contexto) {
		JSONObject cidadeResgate=_controle.MunicipiosResgateBonus.optJSONObject(_selCidade.getCurrentItem());
		cidadeResgate.optString("NOME");
		String ura=cidadeResgate.optString("URA");
		String placa=_txtPlaca.getText().toString().trim().toUpperCase();
		String act=_txtAviso.getText().toString().trim().toUpperCase();
		final Parametro<Double> vlBonus=new Parametro<Double>();
		final Parametro<String> mensagem=new Parametro<String>();
		boolean resultado=_controle.WS.EfetivarResgate(ura, act, placa, vlBonus, mensagem);
		if (!resultado) {
			_activityPai.runOnUiThread(new Runnable() {
				public void run() {
					// Removes the pending 40-second timeout so it cannot report a second error.
					_handler.removeCallbacksAndMessages(null);
					if (_aguarde!=null) {
						_aguarde.dismiss();
						_aguarde=null;
					}
					MsgInfo(mensagem.getValor());
				}
			});
		}
		else {
			try {
				// Copies the bonus into the entry of _controle.Municipios (a separate list from
				// MunicipiosResgateBonus) with the same URA, stopping at the first match. Any
				// exception is swallowed, so the success dialog still appears.
				for (int x=0;x<_controle.Municipios.length();x++) {
					JSONObject cidade=_controle.Municipios.getJSONObject(x);
					if (cidade.getString("URA").equals(ura)) {
						cidade.put("VLBONUS", vlBonus.getValor());
						break;
					}
				}
			}
			catch (Exception ex) {}
			_activityPai.runOnUiThread(new Runnable() {
				public void run() {
					_handler.removeCallbacksAndMessages(null);
					if (_aguarde!=null) {
						_aguarde.dismiss();
						_aguarde=null;
					}
					// Only pressing OK on this success dialog fires Eventos, which returns the
					// user from this screen.
					AlertDialog alertDialog=new AlertDialog.Builder(_activityPai).create();
					alertDialog.setTitle("Informação");
					alertDialog.setMessage(mensagem.getValor());
					alertDialog.setIcon(android.R.drawable.ic_dialog_info);
					alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (Eventos!=null) {
								Eventos.retornarSelecionado();
							}
						}
					});
					alertDialog.show();
				}
			});
		}
		return null;
	}
}
}
