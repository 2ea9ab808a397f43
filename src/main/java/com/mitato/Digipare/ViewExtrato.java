/*
 * A RelativeLayout that shows a statement of account movements: it inflates the extrato layout,
 * lets the user pick a lookback period on a wheel, fetches the movements for that period in the
 * background and lists them. Inicializar must run after construction and before Atualizar, because
 * it supplies the Controle, the parent activity, the default 30-day period and the list adapter.
 * Atualizar shows a progress dialog, starts ObterMovimentos and arms a 40-second timeout on
 * _handler. The task's UI-thread callback removes that timeout, and the timeout cancels the task
 * if it is still running. Results land in _dsExtrato, which ExtratoAdapter reads to fill one of
 * three row sections per JSON entry, while the host hears about the back button through the
 * Eventos interface.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;

import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewExtrato extends RelativeLayout {
	/**
	 * Labels shown on the wheel, matched by index to Periodo. Both arrays must keep the same
	 * length and order, because the wheel index taken from one is used to read the other.
	 */
	private static final String[] DescricaoDoPeriodo = {"15 dias", "30 dias", "60 dias", "120 dias", "180 dias", "360 dias"};
	/**
	 * Period lengths in days. Periodo[i] is the value behind the label DescricaoDoPeriodo[i], so
	 * index 2 means 60 days.
	 */
	private static final int[] Periodo = {15, 30, 60, 120, 180, 360};
	
	private Context _contexto;
	private AppBaseActivity _activityPai; 
	/**
	 * Gives ObterMovimentos its WS client. It is set only in Inicializar, so a fetch started
	 * before that call has nothing to call.
	 */
	private Controle _controle;
	/**
	 * Holds the pending timeout runnable of the latest Atualizar. Each call replaces it, and the
	 * task's result callbacks clear whichever handler is stored at that moment.
	 */
	private Handler _handler;
	private Typeface _tfArial, _tfArialBold; 
	/**
	 * Progress dialog now on screen, or null when none is shown. Every dismiss path checks it for
	 * null and then sets it back to null.
	 */
	private ProgressDialog _aguarde;
	/**
	 * Overlay that holds the wheel picker. Tapping the period bar shows it, and the confirm button
	 * or the back button hides it.
	 */
	private RelativeLayout _layDias;
	private TextView _lblPeriodo;
	private ListView _lst;
	private WheelView _pvDias;
	/**
	 * Selected period in days. ObterMovimentos reads it on its background thread to compute the
	 * start date.
	 */
	private int _dias;
	/**
	 * True while the user drags the wheel, so the values passed during a drag don't change _dias
	 * before the wheel settles.
	 */
	private boolean _diasScroll;
	/**
	 * Last array the server returned. It stays null until the first successful fetch, and while it
	 * is null the adapter reports zero rows.
	 */
	private JSONArray _dsExtrato;
	private ExtratoAdapter _extratoAdapter;
	/**
	 * Guards the one-time shrink of the navigation bar, so repeated Inicializar calls don't keep
	 * scaling it by 80%.
	 */
	private boolean _resolucaoAjustada;
	
    /**
     * Listener set by the host. It may be null, and the back button then only hides the picker.
     */
    public Eventos Eventos;	
	
    // Ordem de chamada dos construtores:
    // 1) ViewExtrato(Context context)
    // 2) usar o método Inicializar(...)
	
	public ViewExtrato(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ViewExtrato(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Inflates the layout, loads the two typefaces from assets, and wires the click and wheel
	 * listeners. It doesn't set _dias or the list adapter; Inicializar does that.
	 */
	private void initView(Context context) {
		_resolucaoAjustada = false;
		_contexto = context;
		
		// The layout is inflated without a parent and added as this view's child, so findViewById
		// on this view reaches every id in the layout.
		View view = LayoutInflater.from(context).inflate(R.layout.extrato, null);
		addView(view);
		
		
		// Aplicando a fonte Regular.
        _tfArial = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Light.ttf");
        
        // Aplicando a fonte Negrito.
        _tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");

        TextView lblRetornar = (TextView) findViewById(R.id.extrato_lblRetornar);
        lblRetornar.setTypeface(_tfArialBold);
        
		LinearLayout btRetornar = (LinearLayout) view.findViewById(R.id.extrato_btRetornar);
		btRetornar.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the picker overlay before telling the host, so the view is closed if it is
				// shown again.
				_layDias.setVisibility(View.GONE);
				if (Eventos != null) { Eventos.retornarSelecionado(); }
			}
		});
		
		RelativeLayout layPeriodo = (RelativeLayout) findViewById(R.id.extrato_layPeriodo);
		layPeriodo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only opens the overlay. The chosen period takes effect when btDias is pressed.
				_layDias.setVisibility(View.VISIBLE);
				
				
			}
		});
		
        // Aplicando a fonte Negrito.
		_lblPeriodo = (TextView) findViewById(R.id.extrato_lblPeriodo);
		_lblPeriodo.setTypeface(_tfArialBold);
		
		_lst = (ListView) findViewById(R.id.extrato_lst);
		
		_layDias = (RelativeLayout) findViewById(R.id.extrato_layDias);

        // Confirm button of the picker: it closes the overlay and fetches again with the current
        // _dias.
        ImageButton btDias = (ImageButton) findViewById(R.id.extrato_btDias);
        btDias.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_layDias.setVisibility(View.GONE);
				Atualizar();
			}
		});

		_pvDias = (WheelView) findViewById(R.id.extrato_pvDias);
		_pvDias.setVisibleItems(3); // Number of items
		_pvDias.setViewAdapter(new DiasAdapter(_contexto));

		// Keeps _dias in step with changes made in code, such as setCurrentItem in Inicializar.
		// During a user drag the scrolling listener sets it instead, once the drag ends.
		_pvDias.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!_diasScroll) {
					_dias = Periodo[newValue]; 
				}
			}
		});
		
		_pvDias.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				_diasScroll = true;
			}
			// When the wheel stops, its final index picks the period. For example, index 3 sets
			// _dias to Periodo[3] = 120.
			public void onScrollingFinished(WheelView wheel) {
				_diasScroll = false;
				_dias = Periodo[_pvDias.getCurrentItem()];
			}
		});
	}
	
	/**
	 * Binds the view to the application's Controle and to the parent activity. Call it once after
	 * construction and before any Atualizar, because the fetch and the adapter both need these
	 * references.
	 */
	public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai) {
		_controle = aplicacao.Controle;
		_activityPai = activityPai;
        // When ScreenHeight is 900 or less, the navigation bar is shrunk once.
        if (_activityPai.ScreenHeight <= 900) {
        	if (!_resolucaoAjustada) {
        		RelativeLayout layNavegacao = (RelativeLayout) findViewById(R.id.extrato_layNavegacao);
        		RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) layNavegacao.getLayoutParams();
        		// The compound assignment multiplies the int height by 0.8 and truncates the
        		// result, so a height of 100 becomes 80 and 45 becomes 36.
        		paramsRL.height *= 0.80;
        		layNavegacao.setLayoutParams(paramsRL);
        		_resolucaoAjustada = true;
        	}	
        }	
		
        // The default period is 30 days. The loop looks up its wheel index, which is 1, so the
        // wheel shows the matching label. If the value were missing from Periodo, indice would
        // stay -1.
        _dias = 30;
        int indice = -1;
        for (int x = 0; x < Periodo.length; x++) { if (Periodo[x] == _dias) { indice = x; break; } }
		_pvDias.setCurrentItem(indice);
		
		// The adapter is built here rather than in initView because its constructor needs
		// _activityPai for its inflater.
		_extratoAdapter = new ExtratoAdapter();
        _lst.setAdapter(_extratoAdapter);
	}
	
	/**
	 * Closes any open progress dialog before making a new one, so _aguarde tracks at most one
	 * dialog.
	 */
	private void apresentarProgresso(String texto) {
		if (_aguarde != null) {	_aguarde.dismiss();	} 
		_aguarde = AppBaseActivity.CreateProgress(_activityPai, texto);
	}
	
	/**
	 * Shows an information dialog with a single OK button. The button's handler is empty, so
	 * pressing it only closes the dialog.
	 */
	private void MsgInfo(String mensagem) {
		AlertDialog alertDialog = new AlertDialog.Builder(_contexto).create();
		alertDialog.setTitle("Informação");
		alertDialog.setMessage(mensagem);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		alertDialog.show();
	}	
	
	/**
	 * Starts a fetch for the current _dias: it updates the period label, shows the progress
	 * dialog, runs ObterMovimentos and schedules a 40,000 ms timeout check.
	 */
	public void Atualizar() {
		_lblPeriodo.setText(String.format("%d dias", _dias));
		apresentarProgresso("Solicitando movimentos");
		// Declared final so the timeout runnable can check the status of this very task.
		final ObterMovimentos obterMovimentos = new ObterMovimentos();
		obterMovimentos.execute(_contexto);
		
		// Criando a operação para verificar o Timeout.
    	_handler = new Handler();
    	_handler.postDelayed(new Runnable() {
	 	  public void run() {
	 		  // The runnable acts only if the task is still running after 40 seconds. A task that
	 		  // has already finished removes this runnable through its callback, so this path is
	 		  // the fallback.
	 		  if (obterMovimentos.getStatus() == AsyncTask.Status.RUNNING) {
	 			  // cancel(true) asks the running task to stop and interrupt its thread. The
	 			  // dialog is then closed and a retry message is shown.
	 			  obterMovimentos.cancel(true);
	 			  if (_aguarde != null) {
	 				  _aguarde.dismiss();
	 				  _aguarde = null;
	 			  }
				  MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
	 		  }
	 	  }	
    	}, 40000);
	}
	
	/**
	 * Runs the movement query off the UI thread. The web call is made synchronously here, and the
	 * result is handled through runOnUiThread, because the dialogs, _dsExtrato and the adapter are
	 * touched only on the UI thread.
	 */
	protected class ObterMovimentos extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... contexto) {
			final Parametro<String> mensagem = new Parametro<String>();
			final Parametro<JSONArray> dados = new Parametro<JSONArray>();
			
			Date dataFim = new Date();
			// Days are turned into milliseconds as a long. For example, 360 × 86,400,000 =
			// 31,104,000,000, which would overflow an int.
			long ms = ((long) _dias) * 86400000;
			Date dataInicio = new Date(dataFim.getTime() - ms); 
			// The call reports back through Parametro holders: dados receives the array and
			// mensagem the error text. The boolean result decides which one is used.
			boolean resultado = _controle.WS.ObterMovimentacao(dataInicio, dataFim, dados, mensagem);
			if (!resultado) { 
				_activityPai.runOnUiThread(new Runnable() {
                    public void run() {
    		    		// Removes the pending timeout, so it doesn't show a second error after
    		    		// this result has arrived.
    		    		_handler.removeCallbacksAndMessages(null);
    					if (_aguarde != null) { _aguarde.dismiss(); _aguarde = null; }
						MsgInfo(mensagem.getValor());
                    }
			    });
			} else  {
				_activityPai.runOnUiThread(new Runnable() {
                    public void run() {
    		    		_handler.removeCallbacksAndMessages(null);
    					if (_aguarde != null) { _aguarde.dismiss(); _aguarde = null; }
    					// Replacing the array and then notifying makes the ListView ask getCount
    					// and getView again. setSelection(0) scrolls back to the first entry.
    					_dsExtrato = dados.getValor();
    					_extratoAdapter.notifyDataSetChanged();
    					_lst.setSelection(0);
                    }
			    });

			}
			return null;
		}
	}
	
	/**
	 * Wheel adapter over DescricaoDoPeriodo. Its item count is that array's length, so every wheel
	 * index maps straight onto Periodo.
	 */
	private class DiasAdapter extends AbstractWheelTextAdapter {
        /**
         * Constructor
         */
        protected DiasAdapter(Context context) {
            super(context, R.layout.pickerview, -1);
            setItemTextResource(R.id.pickerview_txtDescricao);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The superclass creates or reuses the item view; the bold font and the label are then
            // set on it here.
            View view = super.getItem(index, cachedView, parent);
            TextView txtDescricao = (TextView) view.findViewById(R.id.pickerview_txtDescricao);
            txtDescricao.setTypeface(_tfArialBold);
            txtDescricao.setText(DescricaoDoPeriodo[index]);
            return view;
        }
        
        @Override
        public int getItemsCount() {
            return DescricaoDoPeriodo.length;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return DescricaoDoPeriodo[index];
        }
    }
	
	/**
	 * List adapter over _dsExtrato. Each row layout contains three alternative sections, and
	 * getView shows exactly one of them for each entry.
	 */
	protected class ExtratoAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		private ViewHolder _holder;

		public ExtratoAdapter() {
			_inflater = LayoutInflater.from(_activityPai);
		}

		@Override
		public int getCount() {
			// Before the first successful fetch the array is null, so the list shows no rows.
			return (_dsExtrato == null ? 0 : _dsExtrato.length());
		}

		@Override
		public JSONObject getItem(int posicao) {
			JSONObject object = null; 
			// If the element at posicao can't be read as an object, the exception is swallowed and
			// null is returned.
			try { object = _dsExtrato.getJSONObject(posicao); } 
			catch (JSONException e) {}
			return object;
		}

		@Override
		public long getItemId(int posicao) {
			return posicao;
		}

		@Override
		public View getView(int posicao, View convertView, ViewGroup arg2) {
			// Usual row recycling: a new row gets a fresh ViewHolder stored in its tag, and a
			// recycled row reuses the holder from its tag. The lookups below run on every call, so
			// the holder fields always point at this row's own views.
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.extratolst, null);
				_holder = new ViewHolder();
				convertView.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}
			_holder.indice = posicao;
			
			_holder.layUtilizacao = (RelativeLayout) convertView.findViewById(R.id.extratolst_layUtilizacao);
			_holder.lblData = (TextView) convertView.findViewById(R.id.extratolst_lblData); 
			_holder.lblData.setTypeface(_tfArialBold);
			_holder.txtData = (TextView) convertView.findViewById(R.id.extratolst_txtData);
			_holder.txtData.setTypeface(_tfArial);
			_holder.lblPlaca = (TextView) convertView.findViewById(R.id.extratolst_lblPlaca); 
			_holder.lblPlaca.setTypeface(_tfArialBold);
			_holder.txtPlaca = (TextView) convertView.findViewById(R.id.extratolst_txtPlaca);
			_holder.txtPlaca.setTypeface(_tfArial);
			_holder.lblInicio = (TextView) convertView.findViewById(R.id.extratolst_lblInicio); 
			_holder.lblInicio.setTypeface(_tfArialBold);
			_holder.txtInicio = (TextView) convertView.findViewById(R.id.extratolst_txtInicio);
			_holder.txtInicio.setTypeface(_tfArial);
			_holder.lblVia = (TextView) convertView.findViewById(R.id.extratolst_lblVia); 
			_holder.lblVia.setTypeface(_tfArialBold);
			_holder.txtVia = (TextView) convertView.findViewById(R.id.extratolst_txtVia);
			_holder.txtVia.setTypeface(_tfArial);
			_holder.lblFim = (TextView) convertView.findViewById(R.id.extratolst_lblFim); 
			_holder.lblFim.setTypeface(_tfArialBold);
			_holder.txtFim = (TextView) convertView.findViewById(R.id.extratolst_txtFim);
			_holder.txtFim.setTypeface(_tfArial);
			_holder.lblValor = (TextView) convertView.findViewById(R.id.extratolst_lblValor); 
			_holder.lblValor.setTypeface(_tfArialBold);
			_holder.txtValor = (TextView) convertView.findViewById(R.id.extratolst_txtValor);
			_holder.txtValor.setTypeface(_tfArial);
			_holder.lblCidade = (TextView) convertView.findViewById(R.id.extratolst_lblCidade); 
			_holder.lblCidade.setTypeface(_tfArialBold);
			_holder.txtCidade = (TextView) convertView.findViewById(R.id.extratolst_txtCidade);
			_holder.txtCidade.setTypeface(_tfArial);
			_holder.lblAutorizador = (TextView) convertView.findViewById(R.id.extratolst_lblAutorizador); 
			_holder.lblAutorizador.setTypeface(_tfArialBold);
			_holder.txtAutorizador = (TextView) convertView.findViewById(R.id.extratolst_txtAutorizador);
			_holder.txtAutorizador.setTypeface(_tfArial);
			
			_holder.layCompra = (RelativeLayout) convertView.findViewById(R.id.extratolst_layCompra);
			_holder.lblCompra = (TextView) convertView.findViewById(R.id.extratolst_lblCompra); 
			_holder.lblCompra.setTypeface(_tfArial);
			_holder.lblCompraVia = (TextView) convertView.findViewById(R.id.extratolst_lblCompraVia); 
			_holder.lblCompraVia.setTypeface(_tfArialBold);
			_holder.txtCompraVia = (TextView) convertView.findViewById(R.id.extratolst_txtCompraVia);
			_holder.txtCompraVia.setTypeface(_tfArial);
			_holder.lblCompraData = (TextView) convertView.findViewById(R.id.extratolst_lblCompraData); 
			_holder.lblCompraData.setTypeface(_tfArialBold);
			_holder.txtCompraData = (TextView) convertView.findViewById(R.id.extratolst_txtCompraData);
			_holder.txtCompraData.setTypeface(_tfArial);
			_holder.lblCompraValor = (TextView) convertView.findViewById(R.id.extratolst_lblCompraValor); 
			_holder.lblCompraValor.setTypeface(_tfArialBold);
			_holder.txtCompraValor = (TextView) convertView.findViewById(R.id.extratolst_txtCompraValor);
			_holder.txtCompraValor.setTypeface(_tfArial);
			_holder.lblCompraCidade = (TextView) convertView.findViewById(R.id.extratolst_lblCompraCidade); 
			_holder.lblCompraCidade.setTypeface(_tfArialBold);
			_holder.txtCompraCidade = (TextView) convertView.findViewById(R.id.extratolst_txtCompraCidade);
			_holder.txtCompraCidade.setTypeface(_tfArial);
			_holder.lblCompraAutorizador = (TextView) convertView.findViewById(R.id.extratolst_lblCompraAutorizador); 
			_holder.lblCompraAutorizador.setTypeface(_tfArialBold);
			_holder.txtCompraAutorizador = (TextView) convertView.findViewById(R.id.extratolst_txtCompraAutorizador);
			_holder.txtCompraAutorizador.setTypeface(_tfArial);
			
			_holder.layUtilizacaoSP = (RelativeLayout) convertView.findViewById(R.id.extratolst_layUtilizacaoSP);
			_holder.lblSPPlaca = (TextView) convertView.findViewById(R.id.extratolst_lblSPPlaca); 
			_holder.lblSPPlaca.setTypeface(_tfArialBold);
			_holder.txtSPPlaca = (TextView) convertView.findViewById(R.id.extratolst_txtSPPlaca);
			_holder.txtSPPlaca.setTypeface(_tfArial);
			_holder.lblSPQtdCad = (TextView) convertView.findViewById(R.id.extratolst_lblSPQtdCad); 
			_holder.lblSPQtdCad.setTypeface(_tfArialBold);
			_holder.txtSPQtdCad = (TextView) convertView.findViewById(R.id.extratolst_txtSPQtdCad);
			_holder.txtSPQtdCad.setTypeface(_tfArial);
			_holder.lblSPTempoCad = (TextView) convertView.findViewById(R.id.extratolst_lblSPTempoCad); 
			_holder.lblSPTempoCad.setTypeface(_tfArialBold);
			_holder.txtSPTempoCad = (TextView) convertView.findViewById(R.id.extratolst_txtSPTempoCad);
			_holder.txtSPTempoCad.setTypeface(_tfArial);
			_holder.lblSPValor = (TextView) convertView.findViewById(R.id.extratolst_lblSPValor); 
			_holder.lblSPValor.setTypeface(_tfArialBold);
			_holder.txtSPValor = (TextView) convertView.findViewById(R.id.extratolst_txtSPValor);
			_holder.txtSPValor.setTypeface(_tfArial);
			_holder.lblSPHoraAtivacao = (TextView) convertView.findViewById(R.id.extratolst_lblSPHoraAtivacao); 
			_holder.lblSPHoraAtivacao.setTypeface(_tfArialBold);
			_holder.txtSPHoraAtivacao = (TextView) convertView.findViewById(R.id.extratolst_txtSPHoraAtivacao);
			_holder.txtSPHoraAtivacao.setTypeface(_tfArial);
			_holder.lblSPHoraInicio = (TextView) convertView.findViewById(R.id.extratolst_lblSPHoraInicio); 
			_holder.lblSPHoraInicio.setTypeface(_tfArialBold);
			_holder.txtSPHoraInicio = (TextView) convertView.findViewById(R.id.extratolst_txtSPHoraInicio);
			_holder.txtSPHoraInicio.setTypeface(_tfArial);
			_holder.txtSPMensagem = (TextView) convertView.findViewById(R.id.extratolst_txtSPMensagem);
			_holder.txtSPMensagem.setTypeface(_tfArialBold);
			_holder.lblSPCidade = (TextView) convertView.findViewById(R.id.extratolst_lblSPCidade); 
			_holder.lblSPCidade.setTypeface(_tfArialBold);
			_holder.txtSPCidade = (TextView) convertView.findViewById(R.id.extratolst_txtSPCidade);
			_holder.txtSPCidade.setTypeface(_tfArial);
			_holder.lblSPAutenticacao = (TextView) convertView.findViewById(R.id.extratolst_lblSPAutenticacao); 
			_holder.lblSPAutenticacao.setTypeface(_tfArialBold);
			_holder.txtSPAutenticacao = (TextView) convertView.findViewById(R.id.extratolst_txtSPAutenticacao);
			_holder.txtSPAutenticacao.setTypeface(_tfArial);
			_holder.lblSPDadosUsuario = (TextView) convertView.findViewById(R.id.extratolst_lblSPDadosUsuario);
			_holder.lblSPDadosUsuario.setTypeface(_tfArial);
			
			// On short screens every field gets a smaller text size: 10 when ScreenHeight is 480
			// or less, 12 up to 900. Taller screens keep the sizes from the layout.
			if (_activityPai.ScreenHeight <= 900) { 
				int fonte = (_activityPai.ScreenHeight <= 480 ? 10 : 12);
				
				_holder.lblData.setTextSize(fonte);
				_holder.txtData.setTextSize(fonte);
				_holder.lblPlaca.setTextSize(fonte);
				_holder.txtPlaca.setTextSize(fonte);
				_holder.lblInicio.setTextSize(fonte);
				_holder.txtInicio.setTextSize(fonte);
				_holder.lblVia.setTextSize(fonte);
				_holder.txtVia.setTextSize(fonte);
				_holder.lblFim.setTextSize(fonte);
				_holder.txtFim.setTextSize(fonte);
				_holder.lblValor.setTextSize(fonte);
				_holder.txtValor.setTextSize(fonte);
				_holder.lblCidade.setTextSize(fonte);
				_holder.txtCidade.setTextSize(fonte);
				_holder.lblAutorizador.setTextSize(fonte);
				_holder.txtAutorizador.setTextSize(fonte);
				
				_holder.lblCompra.setTextSize(fonte);
				_holder.lblCompraVia.setTextSize(fonte);
				_holder.txtCompraVia.setTextSize(fonte);
				_holder.lblCompraData.setTextSize(fonte);
				_holder.txtCompraData.setTextSize(fonte);
				_holder.lblCompraValor.setTextSize(fonte);
				_holder.txtCompraValor.setTextSize(fonte);
				_holder.lblCompraCidade.setTextSize(fonte);
				_holder.txtCompraCidade.setTextSize(fonte);
				_holder.lblCompraAutorizador.setTextSize(fonte);
				_holder.txtCompraAutorizador.setTextSize(fonte);
				
				_holder.lblSPPlaca.setTextSize(fonte);
				_holder.txtSPPlaca.setTextSize(fonte);
				_holder.lblSPQtdCad.setTextSize(fonte);
				_holder.txtSPQtdCad.setTextSize(fonte);
				_holder.lblSPTempoCad.setTextSize(fonte);
				_holder.txtSPTempoCad.setTextSize(fonte);
				_holder.lblSPValor.setTextSize(fonte);
				_holder.txtSPValor.setTextSize(fonte);
				_holder.lblSPHoraAtivacao.setTextSize(fonte);
				_holder.txtSPHoraAtivacao.setTextSize(fonte);
				_holder.lblSPHoraInicio.setTextSize(fonte);
				_holder.txtSPHoraInicio.setTextSize(fonte);
				_holder.txtSPMensagem.setTextSize(fonte);
				_holder.lblSPCidade.setTextSize(fonte);
				_holder.txtSPCidade.setTextSize(fonte);
				_holder.lblSPAutenticacao.setTextSize(fonte);
				_holder.txtSPAutenticacao.setTextSize(fonte);
				_holder.lblSPDadosUsuario.setTextSize(fonte);
				
	        }	
			
			try {
				JSONObject movimento = getItem(posicao);
				
				// valorStr joins the formatted amount, used only when it is positive, and the
				// currency, added after " / " when it is not empty. For example, value 0 with
				// currency "X" gives "X". Any missing key throws JSONException, which the catch at
				// the end swallows, and the row is then returned as filled so far.
				double valor = Util.ToDouble(movimento.getString("VALOR"));
				String moeda = movimento.getString("MOEDA");
				String valorStr = "";
				if (valor > 0) { valorStr += Util.FormatarValorParaApresentacao(valor); }
				if (moeda.length() > 0) { valorStr += (valorStr.length() > 0 ? " / " : "") + moeda; }
				
				// Entries whose URA equals this fixed string use the SP section and hide the other
				// two. All other entries go through the TIPO and ORIGEM checks below.
				if (movimento.getString("URA").equals("9999999972")) {  
					_holder.layUtilizacaoSP.setVisibility(View.VISIBLE);
					_holder.layUtilizacao.setVisibility(View.GONE);
					_holder.layCompra.setVisibility(View.GONE);
					
					_holder.txtSPPlaca.setText(movimento.getString("PLACA"));
					_holder.txtSPQtdCad.setText(movimento.getString("QTD_CADS"));
					
					// TEMPO_CAD is treated as minutes. Whole hours are shown in hours, so 120
					// gives "2 horas" and 60 gives "1 hora", while 90 gives "90 minutos".
					int tempo = Util.ToInt(movimento.getString("TEMPO_CAD"));
					if (tempo % 60 == 0) {
						_holder.txtSPTempoCad.setText(String.format("%d %s", tempo / 60, (tempo > 60 ? "horas" : "hora")));
					} else {
						_holder.txtSPTempoCad.setText(String.format("%d minutos", tempo));
					}
					
					_holder.txtSPValor.setText(String.format("R$ %s",  Util.FormatarValorParaApresentacao(valor)));
					
					// When DATA_ATIVACAO is present, DATA goes in the activation field and the
					// activation date in the start field. Otherwise INICIO goes in the activation
					// field and the start field is hidden. Each branch sets visibility both ways
					// because rows are recycled.
					String ativacao = movimento.getString("DATA_ATIVACAO");
					if (ativacao.length() > 0) {
						_holder.txtSPHoraAtivacao.setText(movimento.getString("DATA"));
						_holder.lblSPHoraInicio.setVisibility(View.VISIBLE);
						_holder.txtSPHoraInicio.setVisibility(View.VISIBLE);
						_holder.txtSPHoraInicio.setText(ativacao);
					} else {
						_holder.txtSPHoraAtivacao.setText(movimento.getString("INICIO"));
						_holder.lblSPHoraInicio.setVisibility(View.GONE);
						_holder.txtSPHoraInicio.setVisibility(View.GONE);
					}
					
					String mensagem = movimento.getString("TIPO_ATIVACAO");
					if (mensagem.length() > 0) {
						_holder.txtSPMensagem.setVisibility(View.VISIBLE);
						_holder.txtSPMensagem.setText(mensagem);
					} else {
						_holder.txtSPMensagem.setVisibility(View.GONE);
					}
					
					_holder.txtSPAutenticacao.setText(movimento.getString("AUTORIZADOR"));
				} else {
					// The order of the checks matters: an entry whose TIPO contains "utilizado"
					// and whose ORIGEM contains "regular" has to be tested before the plain
					// "utilizado" branch, which would otherwise take it. The matching is a
					// case-insensitive substring test.
					if (movimento.getString("TIPO").toLowerCase().contains("utilizado") && 
							movimento.getString("ORIGEM").toLowerCase().contains("regular")) {
						_holder.layUtilizacao.setVisibility(View.GONE);
						_holder.layUtilizacaoSP.setVisibility(View.GONE);
						_holder.layCompra.setVisibility(View.VISIBLE);

						// Reuses the purchase section with a fixed title, a "Placa:" label holding
						// the plate, and the city shown.
						_holder.lblCompra.setText("Regularização"); 
						_holder.lblCompraVia.setText("Placa:");
						_holder.lblCompraVia.setVisibility(View.VISIBLE);
						_holder.txtCompraVia.setVisibility(View.VISIBLE);
						_holder.txtCompraVia.setText(movimento.getString("PLACA"));
						_holder.txtCompraData.setText(movimento.getString("DATA"));
						_holder.txtCompraValor.setText(valorStr);
						_holder.lblCompraCidade.setVisibility(View.VISIBLE);
						_holder.txtCompraCidade.setVisibility(View.VISIBLE);
						_holder.txtCompraCidade.setText(movimento.getString("CIDADE"));
					} else if (movimento.getString("TIPO").toLowerCase().contains("utilizado")) {
						// Regular use: the usage section is filled with every field, and the
						// authoriser line is hidden when AUTORIZADOR is empty.
						_holder.layUtilizacao.setVisibility(View.VISIBLE);
						_holder.layUtilizacaoSP.setVisibility(View.GONE);
						_holder.layCompra.setVisibility(View.GONE);

						_holder.txtData.setText(movimento.getString("DATA"));
						_holder.txtPlaca.setText(movimento.getString("PLACA"));
						_holder.txtInicio.setText(movimento.getString("INICIO"));
						_holder.txtVia.setText(movimento.getString("ORIGEM"));
						_holder.txtFim.setText(movimento.getString("FIM"));
						_holder.txtValor.setText(valorStr);
						_holder.txtCidade.setText(movimento.getString("CIDADE"));
						if (movimento.getString("AUTORIZADOR").length() == 0) {
							_holder.lblAutorizador.setVisibility(View.GONE);
							_holder.txtAutorizador.setVisibility(View.GONE);
						} else {
							_holder.lblAutorizador.setVisibility(View.VISIBLE);
							_holder.txtAutorizador.setVisibility(View.VISIBLE);
							_holder.txtAutorizador.setText(movimento.getString("AUTORIZADOR"));
						}
					} else if (movimento.getString("TIPO").toLowerCase().contains("compra")) {
						// Purchase: the section shows the "Via:" label with ORIGEM and hides the
						// city. The authoriser line appears only when AUTORIZADOR is not empty.
						_holder.layUtilizacao.setVisibility(View.GONE);
						_holder.layUtilizacaoSP.setVisibility(View.GONE);
						_holder.layCompra.setVisibility(View.VISIBLE);
						
						_holder.lblCompraVia.setText("Via:");
						_holder.lblCompraVia.setVisibility(View.VISIBLE);
						_holder.txtCompraVia.setVisibility(View.VISIBLE);
						_holder.txtCompraVia.setText(movimento.getString("ORIGEM"));
						_holder.txtCompraData.setText(movimento.getString("DATA"));
						_holder.txtCompraValor.setText(valorStr);
						_holder.lblCompraCidade.setVisibility(View.GONE);
						_holder.txtCompraCidade.setVisibility(View.GONE);
						if (movimento.getString("AUTORIZADOR").length() == 0) {
							_holder.lblCompraAutorizador.setVisibility(View.GONE);
							_holder.txtCompraAutorizador.setVisibility(View.GONE);
						} else {
							_holder.lblCompraAutorizador.setVisibility(View.VISIBLE);
							_holder.txtCompraAutorizador.setVisibility(View.VISIBLE);
							_holder.txtCompraAutorizador.setText(movimento.getString("AUTORIZADOR"));
						}
					} else {
						// Any other TIPO: the purchase section shows the raw TIPO as its title,
						// with only the date and the value.
						_holder.layUtilizacao.setVisibility(View.GONE);
						_holder.layUtilizacaoSP.setVisibility(View.GONE);
						_holder.layCompra.setVisibility(View.VISIBLE);
						
						_holder.lblCompra.setText(movimento.getString("TIPO"));
						_holder.lblCompraVia.setVisibility(View.GONE);
						_holder.txtCompraVia.setVisibility(View.GONE);
						_holder.txtCompraData.setText(movimento.getString("DATA"));
						_holder.txtCompraValor.setText(valorStr);
						_holder.lblCompraCidade.setVisibility(View.GONE);
						_holder.txtCompraCidade.setVisibility(View.GONE);
						_holder.lblCompraAutorizador.setVisibility(View.GONE);
						_holder.txtCompraAutorizador.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
			}

			return convertView;
		}
		
		/**
		 * Caches the views of one row and is stored in the row's tag. indice records the position
		 * the row was last bound to.
		 */
		protected class ViewHolder {
			public int indice;
			public RelativeLayout layUtilizacao;
			public TextView lblData;
			public TextView txtData;
			public TextView lblPlaca;
			public TextView txtPlaca;
			public TextView lblInicio;
			public TextView txtInicio;
			public TextView lblVia;
			public TextView txtVia;
			public TextView lblFim;
			public TextView txtFim;
			public TextView lblValor;
			public TextView txtValor;
			public TextView lblCidade;
			public TextView txtCidade;
			public TextView lblAutorizador;
			public TextView txtAutorizador;
			
			public RelativeLayout layCompra;
			public TextView lblCompra;
			public TextView lblCompraVia;
			public TextView txtCompraVia;
			public TextView lblCompraData;
			public TextView txtCompraData;
			public TextView lblCompraValor;
			public TextView txtCompraValor;
			public TextView lblCompraCidade;
			public TextView txtCompraCidade;
			public TextView lblCompraAutorizador;
			public TextView txtCompraAutorizador;
			
			public RelativeLayout layUtilizacaoSP;
			public TextView lblSPPlaca;
			public TextView txtSPPlaca;
			public TextView lblSPQtdCad;
			public TextView txtSPQtdCad;
			public TextView lblSPTempoCad;
			public TextView txtSPTempoCad;
			public TextView lblSPValor;
			public TextView txtSPValor;
			public TextView lblSPHoraAtivacao;
			public TextView txtSPHoraAtivacao;
			public TextView lblSPHoraInicio;
			public TextView txtSPHoraInicio;
			public TextView txtSPMensagem;
			public TextView lblSPCidade;
			public TextView txtSPCidade;
			public TextView lblSPAutenticacao;
			public TextView txtSPAutenticacao;
			public TextView lblSPDadosUsuario;
		}

	}	
	
    // Eventos em forma de interface
	public interface Eventos { 
		void retornarSelecionado();
	}	
}
