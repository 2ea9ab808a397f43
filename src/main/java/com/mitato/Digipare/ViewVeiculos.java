/*
 * A screen panel that lists the vehicles held in the shared control object's Veiculos JSON array,
 * deletes one after the user confirms, and passes "return" and "add vehicle" taps to the Eventos
 * listener. The constructors inflate the layout and wire the buttons, but Inicializar must run
 * next: it supplies the control object, parent activity and adapter, and until then the list shows
 * no rows. A row's delete button leads to a confirmation dialog, then a progress dialog, then an
 * ExcluirVeiculo task that calls the web service. On success the task reloads the array and
 * refreshes the list, and a 40-second handler cancels the task if it is still running by then.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewVeiculos extends RelativeLayout {
	/**
	 * Receives the return and add button taps; when null, those taps are ignored.
	 */
	public Eventos Eventos;
	private ListView _lst;
	private Controle _controle;
	private AppBaseActivity _activityPai;
	private Context _contexto;
	private VeiculosAdapter _veiculosAdapter;
	/**
	 * Set once the small-screen changes are applied, so a second Inicializar call does not scale
	 * heights again (for example 50 to 40, then to 32).
	 */
	private boolean _resolucaoAjustada;
	/**
	 * A new handler is created for each deletion to post the timeout; both task outcomes clear its
	 * callbacks so the timeout message does not appear after the server has answered.
	 */
	private Handler _handler;
	/**
	 * Reset to null after dismissal so later paths do not dismiss the same dialog twice.
	 */
	private ProgressDialog _aguarde;
	
	
	/**
	 * args[0] is the vehicle ID. The web call runs off the UI thread, and every dialog and list
	 * change is sent back through runOnUiThread.
	 */
	private class ExcluirVeiculo extends AsyncTask<String, Void, Void> {
		 @Override
		 protected Void doInBackground(String... args) {
			String idVeiculo = args[0];
			// Filled by the web service with the text shown to the user when deletion fails.
			final Parametro<String> mensagem = new Parametro<String>();

			final boolean resultado = _controle.WS.ExcluirVeiculo(idVeiculo, mensagem);
			if (!resultado) {
				_activityPai.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						_handler.removeCallbacksAndMessages(null);
						if (_aguarde != null) {
							_aguarde.dismiss();
							_aguarde = null;
						}
						
						MsgInfo(mensagem.getValor());
					}
				});
			}
			else {
                // The list is fetched again on the background thread but assigned on the UI
                // thread, so the adapter only sees the new array on the thread that draws the
                // list.
                final JSONArray veiculos = _controle.WS.ObterVeiculos();
                _activityPai.runOnUiThread(new Runnable(){
					@Override
					public void run() {
                        _controle.Veiculos = veiculos;
                        _handler.removeCallbacksAndMessages(null);
                        if (_aguarde != null) {
                            _aguarde.dismiss();
                            _aguarde = null;
                        }

                        _veiculosAdapter.notifyDataSetChanged();
                    }
                });
            }
			return null;
		 }
	}	
	
	public ViewVeiculos(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	 }

	public ViewVeiculos(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		_resolucaoAjustada = false;
		_contexto = context;
	    // Inflated with no root and then added, so the layout's root becomes a child of this view.
	    View view = LayoutInflater.from(context).inflate(R.layout.veiculos, null);
	    this.addView(view);
	    
	    Typeface tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");

	    TextView lblTitulo = (TextView)findViewById(R.id.veiculos_lblTitulo);
	    lblTitulo.setTypeface(tfArialBold);
	    
	    TextView lblTipo = (TextView)findViewById(R.id.veiculos_lblTipo);
	    lblTipo.setTypeface(tfArialBold);
	    
	    TextView lblPlaca = (TextView)findViewById(R.id.veiculos_lblPlaca);
	    lblPlaca.setTypeface(tfArialBold);
	    
	    TextView lblExcluir = (TextView)findViewById(R.id.veiculos_lblExcluir);
	    lblExcluir.setTypeface(tfArialBold);
	    
	    TextView lblCadastrar = (TextView)findViewById(R.id.veiculos_lblCadastrar);
	    lblCadastrar.setTypeface(tfArialBold);
	    
	    TextView lblRetornar = (TextView)findViewById(R.id.veiculos_lblRetornar);
	    lblRetornar.setTypeface(tfArialBold);
	    
	    // The list gets no adapter until Inicializar runs.
	    _lst = (ListView)findViewById(R.id.veiculos_lst);
	    
	    LinearLayout btRetornar = (LinearLayout)findViewById(R.id.veiculos_btRetornar);
	    btRetornar.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (Eventos != null) {
					Eventos.retornarSelecionado();
				}
			}
		});
	    
	    
	    RelativeLayout btCadastrar = (RelativeLayout)view.findViewById(R.id.veiculos_btCadastrar);
	    btCadastrar.setOnClickListener(new OnClickListener() {			
			public void onClick(View view) {
				if (Eventos != null) {
					Eventos.adicionarVeiculo();
				}
			}
		});
	}
	
	/**
	 * Call this after construction. getCount returns 0 while the control object is unset.
	 */
	public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai) {
		_controle = aplicacao.Controle;
		_activityPai = activityPai;
		_veiculosAdapter = new VeiculosAdapter();
		_lst.setAdapter(_veiculosAdapter);
		
		// On screens 900 tall or less, the title text shrinks and the header heights are cut to
		// 80%, truncated to int (45 becomes 36).
		if (_activityPai.ScreenHeight <= 900 && !_resolucaoAjustada) {
			TextView lblTitulo = (TextView)findViewById(R.id.veiculos_lblTitulo);
			lblTitulo.setTextSize(18);
			
			TextView lblTipo = (TextView)findViewById(R.id.veiculos_lblTipo);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lblTipo.getLayoutParams();
			params.height = (int)(params.height * 0.8);
			lblTipo.setLayoutParams(params);
			
			TextView lblPlaca = (TextView)findViewById(R.id.veiculos_lblPlaca);
			params = (LinearLayout.LayoutParams)lblPlaca.getLayoutParams();
			params.height = (int)(params.height * 0.8);
			lblPlaca.setLayoutParams(params);
			
			TextView lblExcluir = (TextView)findViewById(R.id.veiculos_lblExcluir);
			params = (LinearLayout.LayoutParams)lblExcluir.getLayoutParams();
			params.height = (int)(params.height * 0.8);
			lblExcluir.setLayoutParams(params);
			
			TextView lblCadastrar = (TextView)findViewById(R.id.veiculos_lblCadastrar);
			lblCadastrar.setTextSize(18);			
			
			_resolucaoAjustada = true;
		}
	}

	/**
	 * Closes any earlier progress dialog before making a new one, so only one stays open.
	 */
	private void apresentarProgresso(String mensagem) {
		if (_aguarde != null) {
			_aguarde.dismiss();
		}
		
		_aguarde = AppBaseActivity.CreateProgress(_activityPai, mensagem);
	}
	
	/**
	 * Redraws the list from the current Controle.Veiculos array after another part of the app has
	 * changed it.
	 */
	void AtualizarVeiculos() {
		_veiculosAdapter.notifyDataSetChanged();
	}
	
	/**
	 * v is the row's delete button. Its parent's parent is the row LinearLayout that holds the
	 * ViewHolder tag, so this relies on that nesting in the veiculoslst layout.
	 */
	private void excluirVeiculo(View v) {
		RelativeLayout rl = (RelativeLayout)v.getParent();
		LinearLayout ll = (LinearLayout)rl.getParent();
		VeiculosAdapter.ViewHolder holder = (VeiculosAdapter.ViewHolder)ll.getTag();
			if (holder != null) {
				String placa = "";
				String idVeiculo = "";
				JSONObject obj = _controle.Veiculos.optJSONObject(holder.indice);
				if (obj != null) {
					placa = obj.optString("PLACA");
					idVeiculo = obj.optString("ID");
				}
				
				// An empty plate means the entry or its PLACA field is missing, so no confirmation
				// is offered.
				if (placa.length() == 0) {
					MsgInfo("Veículo não foi encontrado. Por favor contate o suporte técnico!");
					return;
				}
				
				final String id = idVeiculo;
				
		        AlertDialog dialog = new AlertDialog.Builder(_contexto)
	            .setMessage(String.format("Confirma a exclusão do veículo placas %s?", placa))
	            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						apresentarProgresso("Enviando a solicitação para o servidor");
						
						final ExcluirVeiculo excluirVeiculo = new ExcluirVeiculo();
						// The task starts before the handler exists; the timeout is posted right
						// after.
						excluirVeiculo.execute(id);
		                _handler = new Handler();
		               
		                // Cancela a solicitação se o servidor não responder a tempo
		                _handler.postDelayed(new Runnable() {
		     		       @Override
		     		       public void run() {
                               // After 40000 ms, the task is only cancelled if it is still
                               // running, and cancel(true) may interrupt its thread. A task that
                               // has already finished leaves nothing to do here.
                               if (excluirVeiculo.getStatus() == AsyncTask.Status.RUNNING) {
                                   excluirVeiculo.cancel(true);

                                   if (_aguarde != null) {
                                       _aguarde.dismiss();
                                       _aguarde = null;
                                   }

                                   MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
                               }
		     		       }
		                 }, 40000);    
	                }
	            })
	            .setNegativeButton("Não", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
	                }
	            }).create();
				// The user must press Sim or Não; a tap outside the dialog does not close it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();		
			}		
	}
	
	/**
	 * A plain information dialog on the parent activity; its "Ciente" button only closes it.
	 */
	private void MsgInfo(String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
		builder.setTitle("Informação");
		builder.setMessage(mensagem);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});

		builder.show();		
	}

	public interface Eventos {
		void retornarSelecionado();
		void adicionarVeiculo();
	}
	
	// ########################## Adapter da Lista #############################################
	
	private class VeiculosAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		/**
		 * -1 means nothing is selected, and getItemSelecionado then returns null.
		 */
		private int _itemSelecionado;
		/**
		 * The holder for the row being bound, replaced on each getView call.
		 */
		private ViewHolder _holder;
		
		VeiculosAdapter() {
			_inflater = LayoutInflater.from(_contexto);
			_itemSelecionado = -1;
		}
		
		/**
		 * Returns 0 if Inicializar has not run or the array is null.
		 */
		public int getCount() {
			if (_controle == null) {
				return 0;
			}
			
			if (_controle.Veiculos == null) {
				return 0;
			}
			
			return _controle.Veiculos.length();
		}

		/**
		 * Returns null when the position is out of range or is not a JSON object, since exceptions
		 * are swallowed.
		 */
		public JSONObject getItem(int posicao) {
			JSONObject object = null;
			try {
				object = _controle.Veiculos.getJSONObject(posicao);
			} catch (Exception e) {
			}

			return object;
		}

		public long getItemId(int posicao) {
			return posicao;
		}
		
		/**
		 * Recycled rows keep their holder, but the click listeners and index are bound again on
		 * each call, because a recycled row may have shown another position before.
		 */
		public View getView(final int posicao, View view, ViewGroup parent) {
			if (view == null) {
				view = _inflater.inflate(R.layout.veiculoslst, parent, false);
				_holder = new ViewHolder();
				view.setTag(_holder);
			}
			else {
				_holder = (ViewHolder)view.getTag();
			}
			
			view.setOnClickListener(new ItemSelecionado(posicao));

			Typeface tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");
			
			// excluirVeiculo reads this index to find the JSON entry for the row.
			_holder.indice = posicao;
			_holder.imgTipo = (ImageView)view.findViewById(R.id.veiculoslst_imgTipo);
			
			_holder.txtPlaca = (TextView)view.findViewById(R.id.veiculoslst_txtPlaca);
			_holder.txtPlaca.setTypeface(tfArialBold);
			
			_holder.btExcluir = (ImageButton)view.findViewById(R.id.veiculoslst_btExcluir);
			_holder.btExcluir.setOnClickListener(new OnClickListener() {			
				public void onClick(View view) {
					excluirVeiculo(view);
				}
			});
			
	    	JSONObject veiculo = getItem(posicao);
	    	
	    	// TIPO codes map to images: 0 car, 1 motorcycle, 3 truck, 4 bus. Any other value
	    	// leaves the image view as it was.
	    	String tipo = veiculo.optString("TIPO");
	    	if (tipo.equals("0")) {
	    		_holder.imgTipo.setImageResource(R.drawable.radio_carro);
	    	}
	    	else if (tipo.equals("1")) {
	    		_holder.imgTipo.setImageResource(R.drawable.radio_moto);
	    	}
	    	else if (tipo.equals("3")) {
	    		_holder.imgTipo.setImageResource(R.drawable.radio_caminhao);
	    	}
	    	else if (tipo.equals("4")) {
	    		_holder.imgTipo.setImageResource(R.drawable.radio_onibus);
	    	}
	    	
	    	_holder.txtPlaca.setText(veiculo.optString("PLACA"));
	    	
			return view;
		}
		
		public JSONObject getItemSelecionado() {
			if (_itemSelecionado < 0) {
				return null;
			}
			else {
	        	return getItem(_itemSelecionado);
			}
		}

		/**
		 * Stores the position and notifies the list so it redraws.
		 */
		void setItemSelecionado(int item) {
			_itemSelecionado = item;
			notifyDataSetChanged();
		}		
		
		class ViewHolder {
			/**
			 * The row's position in Controle.Veiculos, set on each bind.
			 */
			int indice;
			ImageView imgTipo;
			TextView txtPlaca;
			ImageButton btExcluir;
		}
		
		// ########################## Evento de Selecao do Item ############################
	
		private class ItemSelecionado implements OnClickListener {
			/**
			 * The position captured when the row was bound; a click selects that position.
			 */
			private int _posicao;
			
			ItemSelecionado(int posicao) {
				_posicao = posicao;
			}
			
	        public void onClick(View view) {
	        	setItemSelecionado(_posicao);
	        }
		}
	} 		
}
