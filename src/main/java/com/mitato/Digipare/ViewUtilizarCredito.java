/*
 * Provides a parking screen where the user picks a municipality and a vehicle, loads the available
 * parking cards from the web service through _controle, and then starts or ends a parking session.
 * Inicializar must run after construction and before any selection, because it supplies _controle
 * and _activityPai and creates every adapter that the spinners and lists read from. Choosing a
 * municipality, vehicle or sector clears _controle.Cartoes and calls obterCartoes, whose AsyncTask
 * fills _controle.Setores and _controle.Cartoes. apresentarCartoes then picks one of four panels
 * from the municipality's URA: the sector/time list, the CAD sector spinner, the space-number
 * entry or the plain tariff list. Each network call shows a progress dialog held in _aguarde and
 * posts a timeout on _handler, which the task's completion removes. Results and navigation
 * requests reach the host through the Eventos callbacks.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

/**
 * Both constructors only inflate and wire views through initView; the screen cannot serve
 * selections until Inicializar supplies the controller and host activity.
 */
public class ViewUtilizarCredito extends RelativeLayout {
	
	/**
	 * Callbacks the host registers through the public Eventos field. Every call site in this class
	 * checks the field for null first, so if it is left unset the events are dropped without
	 * error.
	 */
	public interface Eventos {
		void municipioSelecionado(int indice);
		void atualizarEstacionamento(int indice);
		void comprarCredito();
		void extratoSelecionado();
		void ativarCadSelecionado();
		void ajudaSPSelecionado();
	}
	
	public Eventos Eventos;
	
	/**
	 * True from the moment a card request starts until onPostExecute or the 20-second timeout
	 * clears it. obterCartoes returns immediately while it is set, so overlapping requests are
	 * dropped rather than queued.
	 */
	private boolean _obtendoCartoes;
	private Context _contexto;
	/**
	 * Set once the small-screen reductions have run. Inicializar can be called again, and without
	 * this flag the 0.9 factors would compound: a 100 px row would become 90, then 81.
	 */
	private boolean _resolucaoAjustada;
	/**
	 * Holds the single progress dialog on screen. apresentarProgresso dismisses any previous one
	 * before replacing it, and task completion or a timeout dismisses it and sets it to null.
	 */
	private ProgressDialog _aguarde;
	private TextView _txtTempoAlarme;
	private TextView _txtSaldo;
	private TextView _txtBonus;
	private TextView _txtCads;
	private TextView _txtRegra;
	private TextView _txtMensagem;
	private RelativeLayout _layTempoAviso;
	private RelativeLayout _btSaldo;
	private RelativeLayout _btBonus;
	private RelativeLayout _btCads;
	private Spinner _cmbMunicipio;
	private Spinner _cmbVeiculo;
	private Spinner _cmbCadSetor;
	private WheelView _pvTempoAviso;
	/**
	 * Snapshots of the selected municipality and vehicle JSON, taken on the UI thread before a
	 * task starts. The background tasks read these fields instead of the spinners.
	 */
	private JSONObject _municipioSelecionado;
	private JSONObject _veiculoSelecionado;
	private Controle _controle;
	/**
	 * True while the alarm wheel is being dragged, so the intermediate positions passed over are
	 * not persisted.
	 */
	private boolean _tempoAvisoScroll;
	private LinearLayout _laySetor;
	private Button _btSetorTexto;
	private ListView _lstSetor;
	private ListView _lstSetorTempo;
	private ImageView _imgIsencaoMoto;
	private ImageView _imgIsencaoSetor;
	private RelativeLayout _layCad;
	private ListView _lstTarifa;
	private Typeface _tfArialBold;
	/**
	 * Index into _controle.Setores of the chosen sector, with -1 meaning none. ObterCartoes
	 * requests sector cards only when it is 0 or more.
	 */
	private int _setorSel;
	/**
	 * When non-empty, setorSelecionado labels the button with the first sector's description
	 * instead of the one at _setorSel.
	 */
	private String _setorDetalhe;
	/**
	 * Holds only the most recently created timeout handler, because each request replaces it.
	 * Completion code clears all of its pending callbacks with removeCallbacksAndMessages(null).
	 */
	private Handler _handler;
	private RelativeLayout _layVagaMinuto;
	private RelativeLayout _layVagaMinutoNumero;
	private EditText _txtVagaMinutoNumero;
	private Button _btVagaMinutoIniciar;
	private Button _btVagaMinutoEncerrar;
	/**
	 * Space number parsed from _txtVagaMinutoNumero by vagaMinutoIniciar. EfetivarEstacionamento
	 * sends it in place of a sector code.
	 */
	private int _vagaSelecionada;
	private MunicipioAdapter _municipioAdapter;
	private VeiculoAdapter _veiculoAdapter;
	private CadSetorAdapter _cadSetorAdapter;
	private SetorTempoAdapter _setorTempoAdapter;
	private SetorAdapter _setorAdapter;
	private TarifaAdapter _tarifaAdapter;
	/**
	 * Parallel arrays: the wheel shows DescricaoDoTempoDeAviso[i] and saves TempoDeAviso[i], so
	 * both must keep the same length and order. Index 2 shows "10 min" and stores 10; the last
	 * entry, "Nenhum", stores 0.
	 */
	private static final String[] DescricaoDoTempoDeAviso = {"20 min", "15 min", "10 min", "9 min", "8 min", "7 min", "6 min", "5 min", "4 min", "3 min", "2 min", "1 min", "Nenhum"};
	private static final int[] TempoDeAviso = {20, 15, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
	/**
	 * Supplies ScreenHeight, the dialog parent and runOnUiThread. It is set in Inicializar, and
	 * the adapters created there take their inflater from it.
	 */
	private AppBaseActivity _activityPai;
	
	public ViewUtilizarCredito(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ViewUtilizarCredito(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Inflates the layout, applies the bold typeface and attaches the click handlers. Handlers
	 * that touch _controle, such as the alarm confirm button and the wheel listeners, depend on
	 * Inicializar having run, because _controle is still null at this point.
	 */
	private void initView(Context context) {
		this._resolucaoAjustada = false;
		this._contexto = context;
		this._obtendoCartoes = false;
		View view = LayoutInflater.from(context).inflate(R.layout.utilizarcredito, null);
		addView(view);
		
		_tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");
		
		TextView lblAlarme = (TextView)this.findViewById(R.id.utilizarcredito_lblAlarme);
		lblAlarme.setTypeface(_tfArialBold);
		_txtTempoAlarme = (TextView)this.findViewById(R.id.utilizarcredito_txtTempoAlarme);
		_txtTempoAlarme.setTypeface(_tfArialBold);
		RelativeLayout btTempoAlarme = (RelativeLayout)this.findViewById(R.id.utilizarcredito_btAlarme);
		// Tapping the alarm box only reveals the wheel panel. The wheel listeners save the choice,
		// and btTempoAvisoSel or LimparSelecao hides the panel again.
		btTempoAlarme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_layTempoAviso.setVisibility(View.VISIBLE);
			}
		});
		
		TextView lblSaldo = (TextView)this.findViewById(R.id.utilizarcredito_lblSaldo);
		lblSaldo.setTypeface(_tfArialBold);
		_txtSaldo = (TextView)this.findViewById(R.id.utilizarcredito_txtSaldo);
		_txtSaldo.setTypeface(_tfArialBold);
		_btSaldo = (RelativeLayout)this.findViewById(R.id.utilizarcredito_btSaldo);
		// The balance, bonus and CAD-count boxes all open the same statement view through
		// extratoSelecionado.
		_btSaldo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Eventos != null) Eventos.extratoSelecionado();
			}
		});
		
		TextView lblBonus = (TextView)this.findViewById(R.id.utilizarcredito_lblBonus);
		lblBonus.setTypeface(_tfArialBold);
		_txtBonus = (TextView)this.findViewById(R.id.utilizarcredito_txtBonus);
		_txtBonus.setTypeface(_tfArialBold);
		_btBonus = (RelativeLayout)this.findViewById(R.id.utilizarcredito_btBonus);
		_btBonus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Eventos != null) Eventos.extratoSelecionado();
			}
		});
		
		TextView lblCads = (TextView)this.findViewById(R.id.utilizarcredito_lblCads);
		lblCads.setTypeface(_tfArialBold);
		_txtCads = (TextView)this.findViewById(R.id.utilizarcredito_txtCads);
		_txtCads.setTypeface(_tfArialBold);
		_btCads = (RelativeLayout)this.findViewById(R.id.utilizarcredito_btCads);
		_btCads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Eventos != null) Eventos.extratoSelecionado();
			}
		});
		
		_cmbMunicipio = (Spinner)this.findViewById(R.id.utilizarcredito_cmbMunicipio);
		
		_cmbVeiculo = (Spinner)this.findViewById(R.id.utilizarcredito_cmbVeiculo);
		
		_layTempoAviso = (RelativeLayout)this.findViewById(R.id.utilizarcredito_layTempoAviso);
		
		ImageButton btTempoAvisoSel = (ImageButton)this.findViewById(R.id.utilizarcredito_btTempoAvisoSel);
		// Closing the wheel panel re-runs AtualizarNotificacoes so that scheduled alerts follow
		// the time last saved by the wheel listeners.
		btTempoAvisoSel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_layTempoAviso.setVisibility(View.GONE);
				_controle.AtualizarNotificacoes();
			}
		});
		_pvTempoAviso = (WheelView)this.findViewById(R.id.utilizarcredito_pvTempoAviso);
		// Three rows are visible, so the selected value sits between its two neighbours.
		_pvTempoAviso.setVisibleItems(3);
		_pvTempoAviso.setViewAdapter(new TempoAvisoAdapter(_contexto));
		// A change made outside a drag is saved at once. During a drag, _tempoAvisoScroll
		// suppresses saving and onScrollingFinished saves only the final position: dragging from
		// 20 min to 5 min stores 5, not every value passed over.
		_pvTempoAviso.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
				if (!_tempoAvisoScroll) {
					_controle.Configuracao.TempoAviso = TempoDeAviso[newIndex];
					_controle.Configuracao.GravarRegistro();
					atualizarTempoAlarme();
				}
			}
		});
		_pvTempoAviso.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) { 
				_tempoAvisoScroll = true;
			}

			// Reads the wheel's final item rather than the last onChanged index, persists it
			// through GravarRegistro, then refreshes the label and the notifications.
			@Override
			public void onScrollingFinished(WheelView wheel) {
				_tempoAvisoScroll = false;
				_controle.Configuracao.TempoAviso = TempoDeAviso[_pvTempoAviso.getCurrentItem()];
				_controle.Configuracao.GravarRegistro();
				atualizarTempoAlarme();
			}
		});
		
		_laySetor = (LinearLayout)this.findViewById(R.id.utilizarcredito_laySetor);
		// Three controls open the same sector list, and btSetor_onClick refuses when no sectors
		// are loaded.
		Button btSetor = (Button)this.findViewById(R.id.utilizarcredito_btSetor);
		btSetor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btSetor_onClick();
			}
		});
		Button btSetor1 = (Button)this.findViewById(R.id.utilizarcredito_btSetor1);
		btSetor1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btSetor_onClick();
			}
		});
		this._btSetorTexto = (Button)this.findViewById(R.id.utilizarcredito_btSetorTexto);
		this._btSetorTexto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btSetor_onClick();
			}
		});
		this._lstSetorTempo = (ListView)this.findViewById(R.id.utilizarcredito_lstSetorTempo);
		this._lstSetor = (ListView)this.findViewById(R.id.utilizarcredito_lstSetor);
		// Confirms the chosen sector/time card. utilizarCredito checks every selection before any
		// request is made.
		Button btSetorUtilizar = (Button)this.findViewById(R.id.utilizarcredito_btSetorUtilizar);
		btSetorUtilizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				utilizarCredito();
			}
		});
		
		this._imgIsencaoMoto = (ImageView)findViewById(R.id.utilizarcredito_imgIsencaoMoto);
		this._imgIsencaoSetor = (ImageView)findViewById(R.id.utilizarcredito_imgIsencaoSetor);
		
		_layCad = (RelativeLayout)this.findViewById(R.id.utilizarcredito_layCad);
		
		_cmbCadSetor = (Spinner)this.findViewById(R.id.utilizarcredito_cmbCadSetor);
		
		Button btCadUtilizar = (Button)this.findViewById(R.id.utilizarcredito_btCadUtilizar);
		btCadUtilizar.setTypeface(_tfArialBold);
		// Activating a CAD sector stores the spinner choice in _setorSel and reloads the cards for
		// that sector.
		btCadUtilizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ativarCad();
			}
		});
		
		_txtRegra = (TextView)this.findViewById(R.id.utilizarcredito_txtRegra);
		// The rule and message texts start empty; apresentarMensagemDoSetor fills them from the
		// selected CAD sector.
		_txtRegra.setText("");
		_txtMensagem = (TextView)this.findViewById(R.id.utilizarcredito_txtMensagem);
		_txtMensagem.setText("");
		
		ImageButton btAjudaSP = (ImageButton) findViewById(R.id.utilizarcredito_btAjudaSP);
		btAjudaSP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Eventos != null)
					Eventos.ajudaSPSelecionado();
			}
		});
		
		_layVagaMinuto = (RelativeLayout)this.findViewById(R.id.utilizarcredito_layVagaMinuto);
		_layVagaMinutoNumero = (RelativeLayout)this.findViewById(R.id.utilizarcredito_layVagaMinutoNumero);
		TextView lblVagaMinutoNumero = (TextView)this.findViewById(R.id.utilizarcredito_lblVagaMinutoNumero);
		lblVagaMinutoNumero.setTypeface(_tfArialBold);
		_txtVagaMinutoNumero = (EditText)this.findViewById(R.id.utilizarcredito_txtVagaMinutoNumero);
		_txtVagaMinutoNumero.setTypeface(_tfArialBold);
		_btVagaMinutoIniciar = (Button)this.findViewById(R.id.utilizarcredito_btVagaMinutoIniciar);
		_btVagaMinutoIniciar.setTypeface(_tfArialBold);
		// The start button validates the input and checks for notices before asking for
		// confirmation. The end button (below) asks for confirmation and then runs the
		// deactivation task.
		_btVagaMinutoIniciar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vagaMinutoIniciar();
			}
		});
		_btVagaMinutoEncerrar = (Button)this.findViewById(R.id.utilizarcredito_btVagaMinutoEncerrar);
		_btVagaMinutoEncerrar.setTypeface(_tfArialBold);
		_btVagaMinutoEncerrar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vagaMinutoEncerrar();
			}
		});
	}
	
	/**
	 * Must run before the screen is used. It stores the controller and host activity, shrinks the
	 * layout once on screens up to 900 px high, restores the saved alarm time on the wheel, and
	 * creates the adapters, which read _controle's JSON arrays directly. It ends by refreshing the
	 * alarm label, which also reschedules notifications.
	 */
	public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai) {
		_controle = aplicacao.Controle;
		_activityPai=activityPai;
		
		// Small-screen adjustment: heights are scaled by 0.9 and label top margins removed.
		// Screens up to 480 px also drop the spinners' 5 px margin and use smaller text.
		if (_activityPai.ScreenHeight <= 900 && !this._resolucaoAjustada) {
			RelativeLayout layNavegacao = (RelativeLayout)this.findViewById(R.id.utilizarcredito_layNavegacao);
			RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams)layNavegacao.getLayoutParams();
			// The compound *= narrows the double result back to int, so fractions are truncated: a
			// height of 55 becomes 49, from 49.5.
			paramsRL.height *= .9;
			layNavegacao.setLayoutParams(paramsRL);
			
			TextView lblAlarme = (TextView)this.findViewById(R.id.utilizarcredito_lblAlarme);
			paramsRL = (RelativeLayout.LayoutParams)lblAlarme.getLayoutParams();
			paramsRL.topMargin = 0;
			lblAlarme.setLayoutParams(paramsRL);
			
			RelativeLayout btSaldo = (RelativeLayout)this.findViewById(R.id.utilizarcredito_btSaldo);
			LinearLayout.LayoutParams paramsLL = (LinearLayout.LayoutParams)btSaldo.getLayoutParams();
			paramsLL.height *= .9;
			btSaldo.setLayoutParams(paramsLL);
			
			ImageView imgSaldo = (ImageView)this.findViewById(R.id.utilizarcredito_imgSaldo);
			paramsRL = (RelativeLayout.LayoutParams)imgSaldo.getLayoutParams();
			paramsRL.height *= .9;
			imgSaldo.setLayoutParams(paramsRL);
			
			TextView lblSaldo = (TextView)this.findViewById(R.id.utilizarcredito_lblSaldo);
			lblSaldo.setTextSize(10);
			paramsRL = (RelativeLayout.LayoutParams)lblSaldo.getLayoutParams();
			paramsRL.topMargin = 0;
			lblSaldo.setLayoutParams(paramsRL);
			
			TextView txtSaldo = (TextView)this.findViewById(R.id.utilizarcredito_txtSaldo);
			txtSaldo.setTextSize(10);
			
			RelativeLayout btBonus = (RelativeLayout)this.findViewById(R.id.utilizarcredito_btBonus);
			paramsLL = (LinearLayout.LayoutParams)btBonus.getLayoutParams();
			paramsLL.height *= .9;
			btBonus.setLayoutParams(paramsLL);
			
			ImageView imgBonus = (ImageView)this.findViewById(R.id.utilizarcredito_imgBonus);
			paramsRL = (RelativeLayout.LayoutParams)imgBonus.getLayoutParams();
			paramsRL.height *= .9;
			imgBonus.setLayoutParams(paramsRL);
			
			TextView lblBonus = (TextView)this.findViewById(R.id.utilizarcredito_lblBonus);
			lblBonus.setTextSize(10);
			paramsRL = (RelativeLayout.LayoutParams)lblBonus.getLayoutParams();
			paramsRL.topMargin = 0;
			lblBonus.setLayoutParams(paramsRL);
			
			TextView txtBonus = (TextView)this.findViewById(R.id.utilizarcredito_txtBonus);
			txtBonus.setTextSize(10);
			
			RelativeLayout btCads = (RelativeLayout)this.findViewById(R.id.utilizarcredito_btCads);
			paramsLL = (LinearLayout.LayoutParams)btCads.getLayoutParams();
			paramsLL.height *= .9;
			btCads.setLayoutParams(paramsLL);
			
			ImageView imgCads = (ImageView)this.findViewById(R.id.utilizarcredito_imgCads);
			paramsRL = (RelativeLayout.LayoutParams)imgCads.getLayoutParams();
			paramsRL.height *= .9;
			imgCads.setLayoutParams(paramsRL);
			
			TextView lblCads = (TextView)this.findViewById(R.id.utilizarcredito_lblCads);
			lblCads.setTextSize(10);
			paramsRL = (RelativeLayout.LayoutParams)lblCads.getLayoutParams();
			paramsRL.topMargin = 0;
			lblCads.setLayoutParams(paramsRL);
			
			TextView txtCads = (TextView)this.findViewById(R.id.utilizarcredito_txtCads);
			txtCads.setTextSize(10);
			
			paramsRL = (RelativeLayout.LayoutParams)_cmbMunicipio.getLayoutParams();
			paramsRL.height *= .9;
			_cmbMunicipio.setLayoutParams(paramsRL);
			
			paramsRL = (RelativeLayout.LayoutParams)_cmbVeiculo.getLayoutParams();
			// The margin is 0 at 480 px or less and 5 otherwise, so an 800 px screen gets 5.
			paramsRL.topMargin = (_activityPai.ScreenHeight <= 480 ? 0 : 5);
			paramsRL.height *= .9;
			_cmbVeiculo.setLayoutParams(paramsRL);
			
			paramsRL = (RelativeLayout.LayoutParams)_cmbCadSetor.getLayoutParams();
			paramsRL.topMargin = (_activityPai.ScreenHeight <= 480 ? 0 : 5);
			paramsRL.height *= .9;
			_cmbCadSetor.setLayoutParams(paramsRL);
			
			Button btCadUtilizar = (Button)this.findViewById(R.id.utilizarcredito_btCadUtilizar);
			btCadUtilizar.setTextSize(20);
			
			_btSetorTexto.setTextSize(18);
			
			Button btSetorUtilizar = (Button)this.findViewById(R.id.utilizarcredito_btSetorUtilizar);
			btSetorUtilizar.setTextSize(20);
			_txtRegra.setTextSize(14);
			_txtMensagem.setTextSize(10);
			
			TextView lblVagaMinutoNumero = (TextView)this.findViewById(R.id.utilizarcredito_lblVagaMinutoNumero);
			lblVagaMinutoNumero.setTextSize((_activityPai.ScreenHeight <= 480 ? 14 : 16));
			_txtVagaMinutoNumero.setTextSize((_activityPai.ScreenHeight <= 480 ? 14 : 16));
			
			_resolucaoAjustada = true;
		}
		
		// Finds the wheel index of the saved minute value: a TempoAviso of 7 gives index 5. A
		// value absent from TempoDeAviso leaves indice at -1, and that is what setCurrentItem
		// receives.
		int indice = -1;
		for(int x=0; x<TempoDeAviso.length; x++) {
			if (TempoDeAviso[x] == _controle.Configuracao.TempoAviso) {
				indice = x;
				break;
			}
		}
		_pvTempoAviso.setCurrentItem(indice);
		
		_municipioAdapter = new MunicipioAdapter();
		_cmbMunicipio.setAdapter(_municipioAdapter);
		// Every municipality pick runs municipioSelecionado, which resets the sectors and cards
		// and fetches the cards again.
		_cmbMunicipio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int indice, long l) {
				municipioSelecionado();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		_veiculoAdapter = new VeiculoAdapter();
		_cmbVeiculo.setAdapter(_veiculoAdapter);
		_cmbVeiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int posicao, long l) {
				// The vehicle handling is deferred by 100 ms through a Handler on the UI thread,
				// so veiculoSelecionado runs after the selection event has returned.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						veiculoSelecionado();
					}
				},100);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// The sector choice starts empty. The sector list and the time list both read
		// _controle.Setores and _controle.Cartoes live.
		_setorSel = -1;
		_setorAdapter = new SetorAdapter();
		_lstSetor.setAdapter(_setorAdapter);
		_setorTempoAdapter = new SetorTempoAdapter();
		_lstSetorTempo.setAdapter(_setorTempoAdapter);
		// Tapping a time row only marks it as selected and highlights it. The card is used when
		// the utilize button is pressed.
		_lstSetorTempo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int indice, long arg3) {
				_setorTempoAdapter.setItemSelecionado(indice);
			}
		});
		_cadSetorAdapter = new CadSetorAdapter();
		_cmbCadSetor.setAdapter(_cadSetorAdapter);
		// Each CAD sector pick refreshes the rule and message texts for that sector.
		_cmbCadSetor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				apresentarMensagemDoSetor();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		_tarifaAdapter = new TarifaAdapter();
		_lstTarifa = (ListView) findViewById(R.id.utilizarcredito_lstTarifa);
		_lstTarifa.setAdapter(_tarifaAdapter);
		// In the tariff list, a single tap both selects the card and opens the confirmation
		// dialog.
		_lstTarifa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int item, long arg3) {
				_tarifaAdapter.setItemSelecionado(item);
				utilizarCredito();
			}
		});
		
		atualizarTempoAlarme();
	}
	
	/**
	 * Keeps at most one progress dialog referenced: any earlier one is dismissed before _aguarde
	 * is replaced.
	 */
	@SuppressWarnings("deprecation")
	private void apresentarProgresso(String texto) {
		if (_aguarde != null) _aguarde.dismiss();
		_aguarde = AppBaseActivity.CreateProgress(_activityPai,texto);
	}

	/**
	 * Shows a one-button information dialog titled "Informação". The button only closes it, so
	 * nothing runs after it is acknowledged.
	 */
	private void MsgInfo(String mensagem) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(_activityPai);
		builder.setTitle("Informação");
		builder.setMessage(mensagem);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder.show();
	}
	
	/**
	 * Returns the municipality spinner's position, which is -1 (INVALID_POSITION) when nothing is
	 * selected. This is why obterCartoes and utilizarCredito test for negative values before
	 * indexing.
	 */
	int MunicipioSelecionado() {
		return _cmbMunicipio.getSelectedItemPosition();
	}
	
	/**
	 * Reselects the user's city after _controle.Municipios changes. The first entry whose URA
	 * equals UsuarioCidade wins, otherwise index 0 is used; if the match is at position 3, the
	 * spinner moves to 3.
	 */
	void AtualizarMunicipios() {
		int indice = 0;
		if (_controle.UsuarioCidade != null && _controle.UsuarioCidade.length() > 0) {
			for (int x = 0; x < _controle.Municipios.length(); x++) {
				if (_controle.Municipios.optJSONObject(x).optString("URA").equals(_controle.UsuarioCidade)) {
					indice = x;
					break;
				}
			}
		}
		// Notifying first lets the spinner see the new item count before the selection index is
		// applied.
		_municipioAdapter.notifyDataSetChanged();
		_cmbMunicipio.setSelection(indice);
	}
	
	/**
	 * Refreshes after the vehicle list changes. When the list is null or empty, the cards are
	 * cleared and the tariff list emptied. In every case the first vehicle is selected and
	 * veiculoSelecionado is called directly, rather than waiting for the delayed spinner event.
	 */
	void AtualizarVeiculos() {
		if (_controle.Veiculos == null || _controle.Veiculos.length() == 0) {
			_controle.Cartoes = null;
			_tarifaAdapter.notifyDataSetChanged();
		}
		_veiculoAdapter.notifyDataSetChanged();
		_cmbVeiculo.setSelection(0);
		veiculoSelecionado();
	}
	
	/**
	 * Only forgets the sector index; lists and cards stay as they are until the next selection
	 * reloads them.
	 */
	void LimparSetorEscolhido() {
		_setorSel = -1;
	}
	
	/**
	 * Reloads the CAD sector spinner from _controle.Setores, selects the first sector and shows
	 * its rule and message.
	 */
	private void atualizarSetores() {
		_cadSetorAdapter.notifyDataSetChanged();
		_cmbCadSetor.setSelection(0);
		apresentarMensagemDoSetor();
	}
	
	/**
	 * The label prints the raw minute value with %d, so the "Nenhum" choice (0) reads "0 min.".
	 * AtualizarNotificacoes follows so that scheduled alerts use the new time.
	 */
	private void atualizarTempoAlarme() {
		_txtTempoAlarme.setText(String.format("%d min.", _controle.Configuracao.TempoAviso));
		_controle.AtualizarNotificacoes();
	}
	
	/**
	 * A company profile, meaning CodigoEmpresa parses to a positive integer, hides the three
	 * balance boxes. The bonus comes from the selected municipality's VLBONUS and defaults to 0
	 * when the index is out of range or the key is missing; a VLBONUS of 2.5 is shown as "R$ "
	 * followed by FormatarValorParaApresentacao(2.5).
	 */
	void AtualizarSaldo() {
		boolean perfilEmpresa = (Util.ToInt(_controle.Configuracao.CodigoEmpresa) > 0);
		_btSaldo.setVisibility((perfilEmpresa ? View.GONE : View.VISIBLE));
		_btBonus.setVisibility((perfilEmpresa ? View.GONE : View.VISIBLE));
		_btCads.setVisibility((perfilEmpresa ? View.GONE : View.VISIBLE));
		_txtSaldo.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(_controle.UsuarioSaldo)));
		double vlBonus = 0;
		if (_controle.Municipios.length() > 0 && MunicipioSelecionado() >= 0 && MunicipioSelecionado() < _controle.Municipios.length()) {
			JSONObject municipio = _controle.Municipios.optJSONObject(MunicipioSelecionado());
			if (municipio != null)
				vlBonus = municipio.optDouble("VLBONUS", 0);
		}
		_txtBonus.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(vlBonus)));
		_txtCads.setText(String.valueOf(_controle.UsuarioCads));
	}
	
	/**
	 * Hides the alarm wheel panel and the sector list popup, leaving all selections intact.
	 */
	void LimparSelecao() {
		_layTempoAviso.setVisibility(View.GONE);
		_lstSetor.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Applies the index to the spinner and informs the host only when the index is within
	 * _controle.Municipios. Any exception is swallowed, so a failing host callback does not
	 * interrupt municipioSelecionado.
	 */
	private void atualizarCidade(int indice) {	
		try {
			if (indice >= 0 && indice < _controle.Municipios.length()) {
				_cmbMunicipio.setSelection(indice);
				if (Eventos != null) Eventos.municipioSelecionado(indice);
			}
		} catch (Exception ex) {  
		}
	}
	
	/**
	 * Order matters. _setorSel and _controle.Setores are cleared before setorSelecionado, so the
	 * label resets to "Selecione o Setor" without starting a card request. Setting Setores to null
	 * also forces ObterCartoes to fetch the new city's sectors instead of reusing the old ones.
	 */
	private void municipioSelecionado() {
		if (_controle.Municipios.length() == 0) return;
		
		// Limpa setor
		_setorSel = -1;
		_controle.Setores = null;
		setorSelecionado();
		
		// Limpa cartões
		_controle.Cartoes = null;
		_setorTempoAdapter.setItemSelecionado(-1);
		
		// obterCartoes returns without effect if an earlier request is still running.
		obterCartoes();
		
		// The balance is refreshed after the index change so that the bonus shown belongs to the
		// new city.
		AtualizarSaldo();
		
		atualizarCidade(MunicipioSelecionado());
	}
	
	/**
	 * Returns early while the vehicle list is null. Otherwise it clears the cards and resets the
	 * time selection. For the URA handled by the CAD branch no request is made here; ativarCad
	 * loads those cards once a sector is chosen.
	 */
	private void veiculoSelecionado() {
		if (_controle.Veiculos == null) {
			return;
		}
		// Limpa cartões
		_controle.Cartoes = null;
		this._setorTempoAdapter.setItemSelecionado(-1);
		JSONObject municipio = _controle.Municipios.optJSONObject(MunicipioSelecionado());
		String ura = municipio.optString("URA");	
		if (!ura.equals("9999999972")) {
			obterCartoes();
		}
	}
	
	/**
	 * Entry point for every card reload. It returns at once while a request is running, clears the
	 * cards and hides all card panels, and checks that a municipality and a vehicle exist and are
	 * selected; each failed check shows a message and stops. It then snapshots both selections and
	 * starts ObterCartoes with a progress dialog and a 20-second timeout.
	 */
	void obterCartoes() {
		if (_obtendoCartoes) return;
		
		// Limpa visuais
		_controle.Cartoes = null;
		// Everything that depends on cards is hidden before validation, so a failed check leaves
		// the area empty rather than showing stale tariffs.
		_tarifaAdapter.notifyDataSetChanged();
		_laySetor.setVisibility(View.INVISIBLE);
		_layCad.setVisibility(View.INVISIBLE);
		_lstTarifa.setVisibility(View.INVISIBLE);
		_imgIsencaoMoto.setVisibility(View.INVISIBLE);
		_layVagaMinuto.setVisibility(View.INVISIBLE);
		
		if (_controle.Municipios == null || _controle.Municipios.length() == 0) {
			MsgInfo("Não há Municípios!");
			return;
		}
		
		if (MunicipioSelecionado() < 0 || MunicipioSelecionado() >= _controle.Municipios.length()) {
			MsgInfo("Não há Município selecionado!");
			return;
		}
		
		if (_controle.Veiculos == null || _controle.Veiculos.length() == 0) {
			MsgInfo("Não há Veículos!");
			return;
		}
		
		if (_cmbVeiculo.getSelectedItemPosition() < 0 || _cmbVeiculo.getSelectedItemPosition() >= _controle.Veiculos.length()) {
			MsgInfo("Não há Veículo selecionado!");
			return;
		}
		
		// These snapshots must be set before execute, because doInBackground reads them on the
		// worker thread.
		_municipioSelecionado = _controle.Municipios.optJSONObject(MunicipioSelecionado());
		if (_municipioSelecionado == null) {
			MsgInfo("Houve um erro ao obter os dados do Município. Tente novamente e se o problema persistir, contate o suporte técnico!");
			return;
		}
			
		_veiculoSelecionado = _controle.Veiculos.optJSONObject(_cmbVeiculo.getSelectedItemPosition());
		if (_veiculoSelecionado == null) {
			MsgInfo("Houve um erro ao obter os dados do Veículo. Tente novamente e se o problema persistir, contate o suporte técnico!");
			return;
		}
		
		// Both spinners are disabled while the request runs, so the selection the task read cannot
		// change under it.
		if (!_obtendoCartoes) {
			_obtendoCartoes = true;
			_cmbMunicipio.setEnabled(false);
			_cmbVeiculo.setEnabled(false);
			apresentarProgresso("Solicitando lista de Cartões");
			final ObterCartoes obterCartoes = new ObterCartoes();
			obterCartoes.execute(_contexto);
			// After 20 s this runnable cancels a still-running task, closes the progress dialog,
			// shows an error and re-enables the spinners. onPostExecute removes it when the task
			// finishes first.
			_handler = new Handler();
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (obterCartoes.getStatus() == AsyncTask.Status.RUNNING) {
						obterCartoes.cancel(true);
					}
					if (_aguarde != null) {
						_aguarde.dismiss();
						_aguarde = null;
					}
					MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
					_obtendoCartoes = false;
					_cmbMunicipio.setEnabled(true);
					_cmbVeiculo.setEnabled(true);
				}
			}, 20000L);
		}
	}
	
	/**
	 * Called from apresentarCartoes for the space-based URA. It records the plate and vehicle type
	 * in _controle. When that plate already has an active session under the same URA code, only
	 * the end button is shown; otherwise the space-number field and the start button are shown.
	 */
	void AtualizarVagaMinuto() {
		_veiculoSelecionado = _controle.Veiculos.optJSONObject(_cmbVeiculo.getSelectedItemPosition());
		if (_veiculoSelecionado == null) {
			MsgInfo("Houve um erro ao obter os dados do Veículo. Tente novamente e se o problema persistir, contate o suporte técnico!");
			return;
		}
		_controle.PlacaSelecionada = _veiculoSelecionado.optString("PLACA");
		_controle.TipoVeiculoSelecionado = _veiculoSelecionado.optString("TIPO");
		if (_controle.VerificaEstacionamentoAtivo("9999999968", _controle.PlacaSelecionada)) {
			_layVagaMinutoNumero.setVisibility(View.GONE);
			_btVagaMinutoIniciar.setVisibility(View.GONE);
			_btVagaMinutoEncerrar.setVisibility(View.VISIBLE);
		} else {
			_btVagaMinutoEncerrar.setVisibility(View.GONE);
			_layVagaMinutoNumero.setVisibility(View.VISIBLE);
			_btVagaMinutoIniciar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks the same preconditions as utilizarCredito plus a nonzero space number, and uses the
	 * first card's VALOR as the price. A user without a company code whose balance is below that
	 * price is offered a credit purchase. Otherwise it queries notices through
	 * VerificarOcorrencias, which leads to vagaMinutoConfirmar.
	 */
	private void vagaMinutoIniciar() {
		if (_controle.Municipios == null || _controle.Municipios.length() == 0) {
			MsgInfo("Não há Municípios!");
			return;
		}
		
		if (MunicipioSelecionado() < 0) {
			MsgInfo("Não há Município selecionado!");
			return;
		}

		String ura = _controle.Municipios.optJSONObject(MunicipioSelecionado()).optString("URA");

		if (_controle.Veiculos == null || _controle.Veiculos.length() == 0) {
			MsgInfo("Não há Veículos!");
			return;
		}
		
		if (_cmbVeiculo.getSelectedItemPosition() < 0) {
			MsgInfo("Não há Veículo selecionado!");
			return;
		}
		
		if (_controle.Cartoes == null || _controle.Cartoes.length() == 0) {
			MsgInfo("Não há Cartões!");
			return;
		}
		
		if (_txtVagaMinutoNumero.getText().toString().length() == 0) {
			MsgInfo("Número da vaga deve ser informada!");
			return;
		}
		// Util.ToInt converts the typed text, and a result of 0 is rejected: typing "0" shows the
		// invalid-number message.
		_vagaSelecionada = Util.ToInt(_txtVagaMinutoNumero.getText().toString());
		if (_vagaSelecionada == 0) {
			MsgInfo("Número da vaga não é válido!");
		} else {
			JSONObject cartao = _controle.Cartoes.optJSONObject(0);
			// With a UsuarioSaldo of 1.50, a company code of 0 and a first card VALOR of "2.00",
			// the buy-credits prompt appears. Unlike utilizarCredito, this check does not consider
			// the city bonus.
			if (Util.ToInt(_controle.Configuracao.CodigoEmpresa) == 0 && _controle.UsuarioSaldo < Util.ToDouble(cartao.optString("VALOR"))) {
				AlertDialog alertDialog = new AlertDialog.Builder(_contexto)
				.setMessage("Não há saldo disponível para ativar o estacionamento. Deseja comprar créditos agora?")
			    .setPositiveButton("Sim", new DialogInterface.OnClickListener() { // define o botão como SIM
			        @Override
					public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        	if (Eventos != null) Eventos.comprarCredito();
			        }		    
			    })
			    .setNegativeButton("Não", new DialogInterface.OnClickListener() { // define o botão como NÃO
			         @Override
					public void onClick(DialogInterface dialog, int which) {
			         	dialog.dismiss();
			         }		    
			    })
			    .setOnKeyListener(new DialogInterface.OnKeyListener() {
			        // The key listener returns true for every key, so Back does not dismiss the
			        // dialog and the user has to choose one of the buttons.
			        @Override
			        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			           if (keyCode == KeyEvent.KEYCODE_BACK) {
			        	   return true;
			           }
			           return true;
			        }})
			    .create();
				alertDialog.show();
			} else {
				// The 30-second timeout only cancels a running task, closes the progress dialog
				// and reports an error. VerificarOcorrencias clears it from the UI thread when it
				// completes.
				apresentarProgresso("Verificando ocorrências");
				final VerificarOcorrencias ocorrencias = new VerificarOcorrencias();
				ocorrencias.execute(_contexto);
				_handler = new Handler();
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ocorrencias.getStatus() == AsyncTask.Status.RUNNING) {
							ocorrencias.cancel(true);
						}
						if (_aguarde != null) {
							_aguarde.dismiss();
							_aguarde = null;
						}
						MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
					}
				}, 30000L);
			}
		}
	}
	
	/**
	 * Final confirmation before starting a space-based session. Sim calls efetivarEstacionamento,
	 * which takes the first card for this URA.
	 */
	private void vagaMinutoConfirmar() {
  		AlertDialog alertDialog = new AlertDialog.Builder(_contexto)
		.setMessage("Confirma o início do estacionamento?")
	    .setPositiveButton("Sim", new DialogInterface.OnClickListener() { // define o botão como SIM
	        @Override
			public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        	efetivarEstacionamento();
	        }		    
	    })
	    .setNegativeButton("Não", new DialogInterface.OnClickListener() { // define o botão como NÃO
	         @Override
			public void onClick(DialogInterface dialog, int which) {
	         	dialog.dismiss();
	         }		    
	    })
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	           if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	   return true;
	           }
	           return true;
	        }})
	    .create();
    	alertDialog.show();
	}
	
	/**
	 * Validates the municipality and vehicle, then asks the user to confirm ending the session for
	 * the selected plate. Sim runs desativarEstacionamento.
	 */
	private void vagaMinutoEncerrar() {
		if (_controle.Municipios == null || _controle.Municipios.length() == 0) {
			MsgInfo("Não há Municípios!");
			return;
		}
		
		if (MunicipioSelecionado() < 0) {
			MsgInfo("Não há Município selecionado!");
			return;
		}

		String ura = _controle.Municipios.optJSONObject(MunicipioSelecionado()).optString("URA");

		if (_controle.Veiculos == null || _controle.Veiculos.length() == 0) {
			MsgInfo("Não há Veículos!");
			return;
		}
		
		if (_cmbVeiculo.getSelectedItemPosition() < 0) {
			MsgInfo("Não há Veículo selecionado!");
			return;
		}
		
		_veiculoSelecionado = _controle.Veiculos.optJSONObject(_cmbVeiculo.getSelectedItemPosition());
		
		final String placa = _veiculoSelecionado.optString("PLACA");
		
		AlertDialog alertDialog = new AlertDialog.Builder(_contexto)
		.setMessage(String.format("Confirma a desativação do estacionamento para o veículo %s?", placa))
	    .setPositiveButton("Sim", new DialogInterface.OnClickListener() { // define o botão como SIM
	        @Override
			public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        	desativarEstacionamento();
	        }		    
	    })
	    .setNegativeButton("Não", new DialogInterface.OnClickListener() { // define o botão como NÃO
	         @Override
			public void onClick(DialogInterface dialog, int which) {
	         	dialog.dismiss();
	         }		    
	    })
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	           if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	   return true;
	           }
	           return true;
	        }})
	    .create();
    	alertDialog.show();
	}
	
	/**
	 * Renders the selected sector's DESCRICAO and MENSAGEM as HTML. Any failure, such as Setores
	 * being null, a spinner position of -1 or a missing key, is caught and both texts are cleared.
	 */
	private void apresentarMensagemDoSetor() {
		try {
			JSONObject setor = _controle.Setores.getJSONObject(_cmbCadSetor.getSelectedItemPosition());
			_txtRegra.setText(Html.fromHtml(setor.getString("DESCRICAO")));
			_txtMensagem.setText(Html.fromHtml(setor.getString("MENSAGEM")));
		} catch (Throwable ex) {
			_txtRegra.setText("");
			_txtMensagem.setText("");
		}
	}
	
	/**
	 * Chooses the panel from the municipality's URA once cards arrive. The three sector/vehicle
	 * codes show the sector panel with its time list. The CAD code shows the sector spinner or
	 * hands control to the host. The space-based code shows the number entry. Any other code shows
	 * the tariff list, or the exemption image when no cards came back.
	 */
	private void apresentarCartoes() {
		String ura = _controle.Municipios.optJSONObject(MunicipioSelecionado()).optString("URA");
		boolean modoSetorVeiculo = (ura.equals("9999999985") || ura.equals("9999999982") || ura.equals("9999999980"));
		if (modoSetorVeiculo) {
			_imgIsencaoMoto.setVisibility(View.INVISIBLE);
			_imgIsencaoSetor.setVisibility(View.INVISIBLE); 
			_lstTarifa.setVisibility(View.INVISIBLE); 
			_layCad.setVisibility(View.INVISIBLE); 
			_layVagaMinuto.setVisibility(View.INVISIBLE);
			_laySetor.setVisibility(View.VISIBLE);
			_setorAdapter.notifyDataSetChanged();
			_setorTempoAdapter.notifyDataSetChanged();
			// A chosen sector with no cards replaces the time list with _imgIsencaoSetor; this
			// happens with a _setorSel of 2 and an empty Cartoes array, for example.
			if (_setorSel >= 0 && (_controle.Cartoes == null || _controle.Cartoes.length() == 0)) {
				_lstSetorTempo.setVisibility(View.INVISIBLE);
				_imgIsencaoSetor.setVisibility(View.VISIBLE);
			} else {
				_lstSetorTempo.setVisibility(View.VISIBLE);
			}
		} else if (ura.equals("9999999972")) { //CAD
			_imgIsencaoMoto.setVisibility(View.INVISIBLE);
			_imgIsencaoSetor.setVisibility(View.INVISIBLE); 
			_lstTarifa.setVisibility(View.INVISIBLE); 
			_laySetor.setVisibility(View.INVISIBLE); 
			_layVagaMinuto.setVisibility(View.INVISIBLE);
			_layCad.setVisibility(View.VISIBLE);
			// When ativarCad has chosen a sector, the selections are copied into _controle and the
			// host continues through ativarCadSelecionado. Without a chosen sector, the sector
			// spinner is refreshed so the user can pick one.
			if (_setorSel >= 0) {
				_controle.SetorSelecionado = _controle.Setores.optJSONObject(_setorSel);
				if (_controle.Cartoes == null || _controle.Cartoes.length() == 0) {
					MsgInfo("Não há Tarifas para este tipo de veículo neste Setor!");
					return;
				}
				
				_municipioSelecionado = _controle.Municipios.optJSONObject(MunicipioSelecionado());
				if (_municipioSelecionado == null) {
					MsgInfo("Houve um erro ao obter os dados do Município. Tente novamente e se o problema persistir, contate o suporte técnico!");
					return;
				}
				_controle.MunicipioSelecionado = _municipioSelecionado.optString("URA");
					
				_veiculoSelecionado = _controle.Veiculos.optJSONObject(_cmbVeiculo.getSelectedItemPosition());
				if (_veiculoSelecionado == null) {
					MsgInfo("Houve um erro ao obter os dados do Veículo. Tente novamente e se o problema persistir, contate o suporte técnico!");
					return;
				}
				_controle.PlacaSelecionada = _veiculoSelecionado.optString("PLACA");
				_controle.TipoVeiculoSelecionado = _veiculoSelecionado.optString("TIPO");
				if (Eventos != null) Eventos.ativarCadSelecionado();
			} else {
				atualizarSetores();
			}
		} else {
			// In plain mode, a null or empty card list shows the exemption image instead of
			// tariffs.
			_laySetor.setVisibility(View.GONE);
			if (_controle.Cartoes == null || _controle.Cartoes.length() == 0) {
				// Veículo isento
				_imgIsencaoMoto.setVisibility(View.VISIBLE);
			} else {
				if (ura.equals("9999999968")) {
					// For the space-based URA, which buttons are shown depends on whether that
					// plate already has an active session.
					AtualizarVagaMinuto();
					_imgIsencaoMoto.setVisibility(View.INVISIBLE);
					_imgIsencaoSetor.setVisibility(View.INVISIBLE); 
					_lstTarifa.setVisibility(View.INVISIBLE); 
					_laySetor.setVisibility(View.INVISIBLE); 
					_layCad.setVisibility(View.INVISIBLE);
					_layVagaMinuto.setVisibility(View.VISIBLE);
				} else {
					_laySetor.setVisibility(View.INVISIBLE); 
					_layCad.setVisibility(View.INVISIBLE); 
					_layVagaMinuto.setVisibility(View.INVISIBLE);
					_tarifaAdapter.notifyDataSetChanged();
					_lstTarifa.setVisibility(View.VISIBLE);
					_imgIsencaoMoto.setVisibility(View.INVISIBLE);
					// Resetting the tariff selection means a fresh tap is needed before
					// utilizarCredito accepts a card.
					_tarifaAdapter.setItemSelecionado(-1);
				}
			}
		}
	}
	
	/**
	 * Requires loaded sectors and a spinner selection, then copies the spinner position into
	 * _setorSel and reloads the cards. When they arrive, apresentarCartoes takes the CAD branch
	 * with a sector set and passes control to the host.
	 */
	private void ativarCad() {
		if (_controle.Setores == null || _controle.Setores.length() == 0) {
			MsgInfo("Não há Setores!");
			return;
		}
		if (_cmbCadSetor.getSelectedItemPosition() < 0) {
			MsgInfo("Não há Setor selecionado!");
			return;
		}
		_setorSel = _cmbCadSetor.getSelectedItemPosition();
		
		obterCartoes();
	}
	
	/**
	 * Opens the sector list popup only when sectors are loaded. Picking a row goes through
	 * SetorSelecionado.
	 */
	private void btSetor_onClick() {
		if (_controle.Setores == null || _controle.Setores.length() == 0) {
			MsgInfo("Não há Setores para esta Cidade. Contate o suporte técnico!");
			return;
		}
		JSONObject municipio = _controle.Municipios.optJSONObject(MunicipioSelecionado());
		String ura = municipio.optString("URA");
		
		_lstSetor.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Updates the sector button label and hides the popup list. The label uses the sector at
	 * _setorSel when that index is within Setores, or the first sector when _setorDetalhe is
	 * non-empty, and otherwise falls back to "Selecione o Setor". For example, a _setorSel of 4
	 * with only 3 sectors shows the fallback text.
	 */
	private void setorSelecionado() {
		JSONObject setor = null;
		if (_setorSel >= 0 && _controle.Setores != null && _setorSel < _controle.Setores.length()) {
			if (_setorDetalhe != null && _setorDetalhe.length() > 0) {
				setor = _controle.Setores.optJSONObject(0);
			} else {
				setor = _controle.Setores.optJSONObject(_setorSel);
			}
		}
		if (setor == null) {
			_btSetorTexto.setText("Selecione o Setor");
		} else {
			_btSetorTexto.setText(setor.optString("DESCRICAO"));
		}
		
		_lstSetor.setVisibility(View.GONE);
		
		// Only a real sector triggers a new card request; municipioSelecionado relies on _setorSel
		// being -1 to reset the label without one.
		if (_setorSel >= 0) {
			_controle.Cartoes = null;
			_setorTempoAdapter.setItemSelecionado(-1);
			obterCartoes();
		}
	}
	
	/**
	 * Validates the municipality, the sector (sector-based codes only), the vehicle, the cards and
	 * the card choice, and each failure ends with a message. It then either offers a credit
	 * purchase or asks the user to confirm the chosen card before efetivarEstacionamento.
	 */
	private void utilizarCredito() {
		if (_controle.Municipios == null || _controle.Municipios.length() == 0) {
			MsgInfo("Não há Municípios!");
			return;
		}
		
		if (MunicipioSelecionado() < 0) {
			MsgInfo("Não há Município selecionado!");
			return;
		}
		
		JSONObject cidade = _controle.Municipios.optJSONObject(MunicipioSelecionado());
		
		String ura = cidade.optString("URA");
		boolean modoSetorVeiculo = (ura.equals("9999999985") || ura.equals("9999999982") || ura.equals("9999999980"));
		
		// Cities with the three sector/vehicle codes need a chosen sector before their card list
		// applies.
		if (modoSetorVeiculo && _setorSel < 0) {
			MsgInfo("Não há Setor selecionado!");
			return;
		}
		
		if (_controle.Veiculos == null || _controle.Veiculos.length() == 0) {
			MsgInfo("Não há Veículos!");
			return;
		}
		
		if (_cmbVeiculo.getSelectedItemPosition() < 0) {
			MsgInfo("Não há Veículo selecionado!");
			return;
		}
		
		if (_controle.Cartoes == null || _controle.Cartoes.length() == 0) {
			MsgInfo("Não há Cartões!");
			return;
		}

		JSONObject cartao;
		// The card index comes from the time list in sector mode and from the tariff list
		// otherwise. EfetivarEstacionamento repeats this choice from the same adapters, so the
		// selections must not change between confirmation and execution.
		if (modoSetorVeiculo) {
			if (_setorTempoAdapter.getItemSelecionado() < 0) {
				MsgInfo("Não há Tempo selecionado!");
				return;
			}
			cartao = _controle.Cartoes.optJSONObject(_setorTempoAdapter.getItemSelecionado());
		} else {
			if (_tarifaAdapter.getItemSelecionado() < 0) {
				MsgInfo("Não há Cartão selecionado!");
				return;
			}
			int posicao = _tarifaAdapter.getItemSelecionado();
			if (posicao < 0) {
				MsgInfo("Não há Cartão selecinando!");
				return;
			}
			cartao = _controle.Cartoes.optJSONObject(posicao);
		}
		final JSONObject cartaoSelecionado = cartao;

		// The buy-credits prompt appears only for a user without a company code whose balance is
		// below the card value and whose city has no bonus. A balance of 2.00 with a VALOR of
		// "3.00" and a VLBONUS of 0 prompts, while a VLBONUS of 1.50 goes straight to
		// confirmation.
		if (Util.ToInt(_controle.Configuracao.CodigoEmpresa) == 0 && _controle.UsuarioSaldo < Util.ToDouble(cartaoSelecionado.optString("VALOR")) && Util.ToDouble(cidade.optString("VLBONUS")) == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(_contexto)
			.setMessage("Não há saldo disponível para ativar o estacionamento. Deseja comprar créditos agora?")
		    .setPositiveButton("Sim", new DialogInterface.OnClickListener() { // define o botão como SIM
		        @Override
				public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        	if (Eventos != null)
		        		Eventos.comprarCredito();
		        }		    
		    })
		    .setNegativeButton("Não", new DialogInterface.OnClickListener() { // define o botão como NÃO
		         @Override
				public void onClick(DialogInterface dialog, int which) {
		         	dialog.dismiss();
		         }		    
		    })
		    .setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		           if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	   return true;
		           }
		           return true;
		        }
		    })
		    .create();
			alertDialog.show();
		} else {
			// The confirmation names the card's DESCRICAO, and Sim starts efetivarEstacionamento.
			AlertDialog alertDialog = new AlertDialog.Builder(_contexto)
			.setMessage(String.format("Você selecionou a tarifa %s. Confirma a utilização?", cartaoSelecionado.optString("DESCRICAO")))
			.setPositiveButton("Sim", new DialogInterface.OnClickListener() { // define o botão como SIM
		        @Override
				public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        	efetivarEstacionamento();
		        }		    
		    })
		    .setNegativeButton("Não", new DialogInterface.OnClickListener() { // define o botão como NÃO
		         @Override
				public void onClick(DialogInterface dialog, int which) {
		         	dialog.dismiss();
		         }		    
		    })
		    .setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		           if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	   return true;
		           }
		           return true;
		        }
		    })
		    .create();
			alertDialog.show();
		}
	}
	
	/**
	 * Re-reads the municipality and vehicle snapshots right before starting the task, because
	 * EfetivarEstacionamento reads them on its worker thread. The 30-second runnable cancels a
	 * still-running task and reports an error unless the task's UI callback has removed it first.
	 */
	private void efetivarEstacionamento() {
		_municipioSelecionado = _controle.Municipios.optJSONObject(MunicipioSelecionado());
		if (_municipioSelecionado == null) {
			MsgInfo("Houve um erro ao obter os dados do Município. Tente novamente e se o problema persistir, contate o suporte técnico!");
			return;
		}
			
		_veiculoSelecionado = _controle.Veiculos.optJSONObject(_cmbVeiculo.getSelectedItemPosition());
		if (_veiculoSelecionado == null) {
			MsgInfo("Houve um erro ao obter os dados do Veículo. Tente novamente e se o problema persistir, contate o suporte técnico!");
			return;
		}
		
		apresentarProgresso("Efetivando estacionamento");
		
		final EfetivarEstacionamento efetivar = new EfetivarEstacionamento();
		efetivar.execute(_contexto);
		
		_handler = new Handler();
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (efetivar.getStatus() == AsyncTask.Status.RUNNING) {
					efetivar.cancel(true);
				}
				if (_aguarde != null) {
					_aguarde.dismiss();
					_aguarde = null;
				}
				MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
			}
		}, 30000L);
	}
	
	/**
	 * Ends a session using the same pattern as efetivarEstacionamento: fresh snapshots, a progress
	 * dialog, the DesativarEstacionamento task and a 30-second timeout that the task's UI callback
	 * cancels.
	 */
	private void desativarEstacionamento() {
		_municipioSelecionado = _controle.Municipios.optJSONObject(MunicipioSelecionado());
		if (_municipioSelecionado == null) {
			MsgInfo("Houve um erro ao obter os dados do Município. Tente novamente e se o problema persistir, contate o suporte técnico!");
			return;
		}
			
		_veiculoSelecionado = _controle.Veiculos.optJSONObject(_cmbVeiculo.getSelectedItemPosition());
		if (_veiculoSelecionado == null) {
			MsgInfo("Houve um erro ao obter os dados do Veículo. Tente novamente e se o problema persistir, contate o suporte técnico!");
			return;
		}
		
		apresentarProgresso("Desativamento estacionamento");
		
		final DesativarEstacionamento desativar = new DesativarEstacionamento();
		desativar.execute(_contexto);
		
		_handler = new Handler();
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (desativar.getStatus() == AsyncTask.Status.RUNNING) {
					desativar.cancel(true);
				}
				if (_aguarde != null) {
					_aguarde.dismiss();
					_aguarde = null;
				}
				MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
			}
		}, 30000L);
	}
	
	/**
	 * Delegates to ViewRadar.Apresentar with the host activity.
	 */
	private void radarSelecionado() {
		ViewRadar.Apresentar(_activityPai);
	}
	
	/**
	 * Loads sectors and cards in the background. doInBackground fills only the task's own fields;
	 * onPostExecute copies them into _controle on the UI thread and then continues with
	 * apresentarCartoes or an error message.
	 */
	protected class ObterCartoes extends AsyncTask<Context, Void, Boolean> {
		
		private String _mensagem;
		private JSONArray _setores;
		private JSONArray _cartoes;
		
		/**
		 * Runs off the UI thread and reads only the snapshots and _controle, never the spinners.
		 */
		@Override
		protected Boolean doInBackground(Context... contexto) {
			try {
				String ura = _municipioSelecionado.optString("URA");
				String placa = _veiculoSelecionado.optString("PLACA");
				
				boolean modoSetorVeiculo = (ura.equals("9999999985") || ura.equals("9999999982") || ura.equals("9999999980"));
				
				// For sector-based codes the sector list is fetched once per city: the cached
				// _controle.Setores is reused, and the web service is called only when it is null.
				if (modoSetorVeiculo || ura.equals("9999999972")) { // Caso tenha setor
					JSONArray setores = _controle.Setores;
					if (setores == null) {
						setores = _controle.WS.ObterSetores(ura);
					}
					if (setores == null) {
						_mensagem = "Não foi possível obter a lista de Setores. Por favor, tente novamente.";
						return false;
					}
					_setores = setores;
					// Cards are requested only for a chosen sector. With none, _cartoes stays null
					// and the task still succeeds, so apresentarCartoes offers the sector choice.
					if (_setorSel >= 0) {
						JSONObject setor = setores.optJSONObject(_setorSel);
						if (setor == null) {
							_mensagem = "Não foi possível obter os dados do setor. Por favor, tente novamente.";
							return false;
						}
						_cartoes = _controle.WS.ObterCartoes(ura, setor.optString("CODIGO"), _veiculoSelecionado.optString("PLACA"));
					} else {
						_cartoes = null;
					}
				} else {
					// All other codes request cards by URA and plate only.
					_cartoes = _controle.WS.ObterCartoes(ura, placa);
				}
			} catch (Throwable ex) { 
				// Any error, including one thrown by the web service calls, becomes a failure with
				// this generic message.
				_mensagem = "Houve um erro no processamento dos cartões. Por favor, tente novamente e se o problema persistir contate o suporte técnico.";
				return false;
			}
			return true; 
		}

		/**
		 * Runs on the UI thread. It cancels the pending timeout, closes the progress dialog and
		 * unlocks the spinners before looking at the result.
		 */
		@Override
		protected void onPostExecute(Boolean resultado) {
			super.onPostExecute(resultado);
			try {
				if (_handler != null) {
					_handler.removeCallbacksAndMessages(null);
				}
				if (_aguarde != null) {
					_aguarde.dismiss();
					_aguarde = null;
				}
			} catch (Throwable ex) {
			}
			
			_obtendoCartoes = false;
			_cmbMunicipio.setEnabled(true);
			_cmbVeiculo.setEnabled(true);
			
			// Sectors are stored even when the task failed afterwards, for example when the list
			// loaded but the chosen index had no entry, so the next attempt reuses them.
			if (_setores != null) {
				_controle.Setores = _setores;
				_setorAdapter.notifyDataSetChanged();
				_cadSetorAdapter.notifyDataSetChanged();
			}
			// Cards replace _controle.Cartoes only on success. Both card adapters are notified
			// because they read that array directly.
			if (resultado) {
				_controle.Cartoes = _cartoes;
				_tarifaAdapter.notifyDataSetChanged();
				_setorTempoAdapter.notifyDataSetChanged();
			}
			
			if (!resultado) {
				MsgInfo(_mensagem);
			} else {
				apresentarCartoes();
			}
		}
	}
	
	/**
	 * Fetches notices for the city on the worker thread, with the text returned through a
	 * Parametro holder. It then posts the continuation to the UI thread itself rather than using
	 * onPostExecute.
	 */
	protected class VerificarOcorrencias extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... contexto) {
			final String ura = _municipioSelecionado.optString("URA");
			final Parametro<String> mensagem = new Parametro<String>();
			final boolean resultado = _controle.WS.ObterOcorrencias(ura, mensagem);
			_activityPai.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						_handler.removeCallbacksAndMessages(null);
						if (_aguarde != null) {
							_aguarde.dismiss();
							_aguarde = null;
						}
					} catch (Throwable ex) {
					}
					// With no notice (a failed call or empty text), it goes straight to the start
					// confirmation. Otherwise the notice is shown first, and its Ciente button
					// continues to vagaMinutoConfirmar.
					if (!resultado || mensagem.getValor().length() == 0) {
						vagaMinutoConfirmar();	
					} else {
						android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(_activityPai);
						alertbox.setMessage(mensagem.getValor());
						alertbox.setNeutralButton("Ciente", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								vagaMinutoConfirmar();	
							}
						});
						alertbox.show();
					}
				}
			});
			return null;
		}
	}
	
	/**
	 * Starts a session on the worker thread and posts the outcome to the UI thread itself. It
	 * reads the card, sector and space choices from the adapters and fields at run time, so these
	 * must still hold the confirmed values.
	 */
	protected class EfetivarEstacionamento extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... contexto) {
			final String ura = _municipioSelecionado.optString("URA");
			final String placa = _veiculoSelecionado.optString("PLACA");
			
			boolean modoSetorVeiculo = (ura.equals("9999999985") || ura.equals("9999999982") || ura.equals("9999999980"));
			
			JSONObject cartao;
			// Card index: the selected time row in sector mode, the first card for the space-based
			// code, and the selected tariff row otherwise.
			if (modoSetorVeiculo) {
				cartao = _controle.Cartoes.optJSONObject(_setorTempoAdapter.getItemSelecionado());
			} else if (ura.equals("9999999968")) { // VagaMinuto
				cartao = _controle.Cartoes.optJSONObject(0);
			} else {
				cartao = _controle.Cartoes.optJSONObject(_tarifaAdapter.getItemSelecionado());
			}
			String codigo = cartao.optString("CODIGO");
			String codigoDoSetor = "";
			String descricaoDoSetor = "";
			// Sector mode sends the chosen sector's CODIGO and keeps its DESCRICAO for the saved
			// session. The space-based code sends the typed space number in the sector slot, so
			// space 42 is sent as "42".
			if (modoSetorVeiculo) {
				JSONObject setor = _controle.Setores.optJSONObject(_setorSel);
				codigoDoSetor = setor.optString("CODIGO");
				descricaoDoSetor = setor.optString("DESCRICAO");
			}
			if (ura.equals("9999999968")) {
				codigoDoSetor = String.valueOf(_vagaSelecionada);
			}

			final Parametro<String> mensagem = new Parametro<String>();
			final Parametro<String> dados = new Parametro<String>();
			final Parametro<Boolean> verificarExtrato = new Parametro<Boolean>();
			// Final copies so that the UI-thread runnable can read them.
			final String codigoDoSetorAtivado = codigoDoSetor;
			final String descricaoDoSetorAtivado = descricaoDoSetor;
			
			// The call fills dados, mensagem and verificarExtrato through the Parametro holders.
			final boolean resultado = _controle.WS.EfetivarEstacionamento(ura, codigo, placa, codigoDoSetor, dados, verificarExtrato, mensagem);
			// On failure, a set verificarExtrato flag leads to a dialog that sends the user to the
			// statement to check whether the purchase went through. Without the flag, the server
			// message is shown.
			if (!resultado) {
				// O saldo atualizado é obtido ainda fora da thread da tela
				if (verificarExtrato.getValor())
					_controle.WS.ObterSaldo(mensagem);
				_activityPai.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							_handler.removeCallbacksAndMessages(null);
							if (_aguarde != null) {
								_aguarde.dismiss();
								_aguarde = null;
							}
						} catch (Throwable ex) {
						}
						if (verificarExtrato.getValor()) {
							AlertDialog.Builder builder  = new AlertDialog.Builder(_activityPai);
							builder.setTitle("Informação");
							builder.setMessage("Não foi possível receber a confirmação da efetivação do estacionamento. O Extrato será aberto agora, por favor confirme se a compra foi efetivada.");
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									if (Eventos != null) Eventos.extratoSelecionado();
								}
							});
							builder.show();
						} else {
							MsgInfo(mensagem.getValor());
						}
					}
				});
			} else {
				_activityPai.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							_handler.removeCallbacksAndMessages(null);
							if (_aguarde != null) {
								_aguarde.dismiss();
								_aguarde = null;
							}
						} catch (Throwable ex) {
						}
						
						String[] dadosDaResposta = dados.getValor().split(",");
						_controle.AtivarEstacionamento(ura, dadosDaResposta[1], dadosDaResposta[1], dadosDaResposta[2], dadosDaResposta[5], dadosDaResposta[4], descricaoDoSetorAtivado);
						
						// AtivarEstacionamento sets EstacionamentoAtivo. If it stays false, the
						// reply is reported as invalid and the session is not recorded.
						if (!_controle.EstacionamentoAtivo) {
							MsgInfo("A confirmação do horário do estacionamento recebida do servidor não é válida. Consulte a central de atendimento!");
						} else {
							// Records the session with the device's current time, formatted by
							// FormatarDataHoraBanco, alongside the server fields and the sector
							// chosen above.
							_controle.NovoEstacionamento(ura, 
									dadosDaResposta[1], 
									dadosDaResposta[2], 
									Util.FormatarDataHoraBanco(new Date()),
									dadosDaResposta[5], 
									dadosDaResposta[4], 
									codigoDoSetorAtivado, 
									descricaoDoSetorAtivado, 
									placa);
							_controle.AtualizarNotificacoes();
							
							// Writing VLBONUS back into the cached municipality keeps
							// AtualizarSaldo and the next utilizarCredito check in step with the
							// server. Errors here are ignored.
							try {
								JSONObject cidade = _controle.Municipios.getJSONObject(MunicipioSelecionado());
								cidade.put("VLBONUS", Util.ToDouble(dadosDaResposta[6]));
							} catch (Exception ex) {
								
							}
							
							_controle.UsuarioSaldo = Util.ToDouble(dadosDaResposta[3]);
							
							// The end shown is EstacionamentoFim2 when present, otherwise
							// EstacionamentoFim1. Each formatted string is cut by position, taking
							// the first 10 characters as the date and everything from index 11 as
							// the time, so it expects a 10-character date, one separator, then the
							// time.
							String dataHoraInicioStr = Util.FormatarDataHoraHHMM(_controle.EstacionamentoInicio1);
							String dataHoraFimStr = Util.FormatarDataHoraHHMM(_controle.EstacionamentoFim2 != null ? _controle.EstacionamentoFim2 : _controle.EstacionamentoFim1);
							String dataInicio = dataHoraInicioStr.substring(0, 10);
							String horaInicio = dataHoraInicioStr.substring(11);
							String dataFim = dataHoraFimStr.substring(0, 10);
							String horaFim = dataHoraFimStr.substring(11);
							
							MsgInfo(String.format("Estacionamento com início em %s às %s até %s às %s confirmado.\nSeu saldo atual é de R$ %s", dataInicio, horaInicio, dataFim, horaFim, Util.FormatarValorParaApresentacao(_controle.UsuarioSaldo)));
							
							AtualizarSaldo();
							
							// The index passed is length minus one, so it is 2 when three sessions
							// are active.
							if (Eventos != null) Eventos.atualizarEstacionamento(_controle.EstacionamentosAtivos.length() - 1);
							// The city used becomes the user's city and is saved, so
							// AtualizarMunicipios selects it the next time.
							_controle.UsuarioCidade = ura;
							_controle.Configuracao.Ura = ura;
							_controle.Configuracao.GravarRegistro();
							_controle.UsuarioAutorizador = "";
							
							_txtVagaMinutoNumero.setText("");
						}
					}
				});
			}
			return null;
		}
	}
	
	/**
	 * Ends the selected plate's session on the worker thread. On success it removes the session
	 * locally, reschedules notifications, updates the balance and shows the time used and the
	 * amount charged.
	 */
	protected class DesativarEstacionamento extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... contexto) {
			final String ura = _municipioSelecionado.optString("URA");
			final String placa = _veiculoSelecionado.optString("PLACA");
			final Parametro<String> mensagem = new Parametro<String>();
			// mensagem carries the reply in both outcomes: the error text on failure and the
			// pipe-separated fields on success.
			final boolean resultado = _controle.WS.DesativarEstacionamento(ura, placa, mensagem);
			if (!resultado) {
				_activityPai.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							_handler.removeCallbacksAndMessages(null);
							if (_aguarde != null) {
								_aguarde.dismiss();
								_aguarde = null;
							}
						} catch (Throwable ex) {
						}
						MsgInfo(mensagem.getValor());
					}
				});
			} else {
				_activityPai.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							_handler.removeCallbacksAndMessages(null);
							if (_aguarde != null) {
								_aguarde.dismiss();
								_aguarde = null;
							}
						} catch (Throwable ex) {
						}
						String[] dadosDaResposta = mensagem.getValor().split("\\|");
						
						// Desativa o estacionamento
						_controle.DesativarEstacionamento(ura, placa);
						_controle.AtualizarNotificacoes();
						
						//0: ok, 1: vaga, 2: tempo, 3: valor, 4: Data, 5: Saldo atual
						_controle.UsuarioSaldo = Util.ToDouble(dadosDaResposta[5]);
						// The pattern escapes | because split takes a regular expression, and a
						// bare | would split between every character.
						String vaga = dadosDaResposta[1];
						String tempo = dadosDaResposta[2];
						double valor = Util.ToDouble(dadosDaResposta[3]);
						// When the date field does not parse, the device's current time is shown
						// instead.
						Date dataDesativacao = Util.ToDateTime(dadosDaResposta[4]);
						if (dataDesativacao == null) {
							dataDesativacao = new Date();
						}
						
						MsgInfo(String.format("Estacionamento para a placa %s, vaga %s, foi desativado às %s.\nTempo Utilizado: %s minutos.\nValor do Estacionamento: R$ %s.\nSeu saldo atual é de R$ %s.", placa, vaga, Util.FormatarHoraHHMM(dataDesativacao), tempo, Util.FormatarValorParaApresentacao(valor), Util.FormatarValorParaApresentacao(_controle.UsuarioSaldo)));
						
						AtualizarSaldo();
						
						// Points the host at the last index of EstacionamentosAtivos after the
						// local removal.
						if (Eventos != null) Eventos.atualizarEstacionamento(_controle.EstacionamentosAtivos.length() - 1);
						
						_controle.UsuarioAutorizador = "";
						_txtVagaMinutoNumero.setText("");
					}
				});
			}
			return null;
		}
	}
	
	/**
	 * Reads _controle.Municipios at call time, so replacing that array needs only
	 * notifyDataSetChanged. getItem returns null for a bad position instead of throwing.
	 */
	private class MunicipioAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		private ViewHolder _holder;
		
		MunicipioAdapter() {
			_inflater = LayoutInflater.from(_activityPai);
		}
		
		@Override
		public int getCount() {
			return (_controle.Municipios == null ? 0 : _controle.Municipios.length());
		}

		@Override
		public JSONObject getItem(int posicao) {
			JSONObject object = null;
			try {
				object = _controle.Municipios.getJSONObject(posicao);
			} catch (JSONException ex) {
			}
			return object;
		}

		@Override
		public long getItemId(int posicao) {
			return posicao;
		}

		@Override
		public View getView(int posicao, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolder in the view tag. _holder is a single field
			// shared by all rows and is meaningful only within one getView call.
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.municipiolst, parent, false);
				_holder = new ViewHolder();
				convertView.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}
			_holder.indice = posicao;
			_holder.txtCidade = (TextView) convertView.findViewById(R.id.municipiolst_texto);
			_holder.txtCidade.setTypeface(_tfArialBold);
			// Text is 14 at 480 px or less and 16 up to 900 px; taller screens keep the layout
			// size.
			if (_activityPai.ScreenHeight <= 900) {
				_holder.txtCidade.setTextSize((_activityPai.ScreenHeight <= 480 ? 14 : 16));
			}
			try {
				JSONObject municipio = getItem(posicao);
				_holder.txtCidade.setText(municipio.getString("DESCRICAO"));
			} catch (JSONException ex) {
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView txtCidade;
			int indice;
		}
	}
	
	/**
	 * Lists _controle.Veiculos by plate with a type icon, reading the array live just as the
	 * municipality adapter does.
	 */
	private class VeiculoAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		private ViewHolder _holder;
		
		VeiculoAdapter() {
			_inflater = LayoutInflater.from(_activityPai);
		}
		
		@Override
		public int getCount() {
			return (_controle.Veiculos == null ? 0 : _controle.Veiculos.length());
		}

		@Override
		public JSONObject getItem(int posicao) {
			JSONObject object = null;
			try {
				object = _controle.Veiculos.getJSONObject(posicao);
			} catch (JSONException ex) {
			}
			return object;
		}

		@Override
		public long getItemId(int posicao) {
			return posicao;
		}

		@Override
		public View getView(int posicao, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.veiculolst, parent, false);
				_holder = new ViewHolder();
				convertView.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}
			_holder.indice = posicao;
			_holder.txtDescricao = (TextView) convertView.findViewById(R.id.veiculolst_txtDescricao);
			_holder.txtDescricao.setTypeface(_tfArialBold);
			_holder.imgCarro = (ImageView) convertView.findViewById(R.id.veiculoLst_imgCarro);
			_holder.imgMoto = (ImageView) convertView.findViewById(R.id.veiculolst_imgMoto);
			_holder.imgCaminhao = (ImageView) convertView.findViewById(R.id.veiculolst_imgCaminhao);
			if (_activityPai.ScreenHeight <= 900) {
				_holder.txtDescricao.setTextSize((_activityPai.ScreenHeight <= 480 ? 14 : 16));
			}
			JSONObject veiculo = _controle.Veiculos.optJSONObject(posicao);
			_holder.txtDescricao.setText(veiculo.optString("PLACA"));
			// TIPO selects one of three icons, and a missing TIPO counts as "0". TIPO "1" shows
			// imgMoto and hides the others; a value other than 0, 1 or 3 shows none.
			_holder.imgCarro.setVisibility((veiculo.optString("TIPO", "0").equals("0") ? View.VISIBLE : View.GONE));
			_holder.imgMoto.setVisibility((veiculo.optString("TIPO", "0").equals("1") ? View.VISIBLE : View.GONE));
			_holder.imgCaminhao.setVisibility((veiculo.optString("TIPO", "0").equals("3") ? View.VISIBLE : View.GONE));
			return convertView;
		}
		
		private class ViewHolder {
			TextView txtDescricao;
			ImageView imgCarro;
			ImageView imgMoto;
			ImageView imgCaminhao;
			int indice;
		}
	}
	
	/**
	 * Feeds the CAD sector spinner from _controle.Setores and shows each sector's DESCRICAO; a row
	 * whose JSON lacks a key is left partly filled.
	 */
	private class CadSetorAdapter extends BaseAdapter {
		
		private LayoutInflater _inflater;
		private ViewHolder _holder;
		
		CadSetorAdapter() {
			this._inflater = LayoutInflater.from(_activityPai);
		}

		@Override
		public int getCount() {
			return (_controle.Setores == null ? 0 : _controle.Setores.length());
		}

		@Override
		public JSONObject getItem(int posicao) {
			JSONObject object = null;
			try {
				object = _controle.Setores.getJSONObject(posicao);
			} catch (JSONException ex) {
			}
			return object;
		}

		@Override
		public long getItemId(int posicao) {
			return posicao;
		}

		@Override
		public View getView(int posicao, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this._inflater.inflate(R.layout.setorlst, parent, false);
				this._holder = new ViewHolder();
				convertView.setTag(_holder);
			} else {
				this._holder = (ViewHolder) convertView.getTag();
			}
			this._holder.indice = posicao;
			this._holder.lblTexto = (TextView) convertView.findViewById(R.id.setorlst_texto);
			
			this._holder.lblTexto.setTypeface(_tfArialBold);
			
			if (_activityPai.ScreenHeight <= 900) {
				this._holder.lblTexto.setTextSize((_activityPai.ScreenHeight <= 480 ? 14 : 16));
			}
			try {
				JSONObject setor = this.getItem(posicao);
				this._holder.codSetor = setor.getString("CODIGO");
				this._holder.lblTexto.setText(setor.getString("DESCRICAO"));
			} catch (JSONException ex) {
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView lblTexto;
			TextView lblTexto2;
			String codSetor;
			ImageButton btDetalhe;
			int indice;
		}
	}
	
	/**
	 * Lists _controle.Cartoes by DESCRICAO. _itemSelecionado starts at -1 and is the index that
	 * utilizarCredito and EfetivarEstacionamento read.
	 */
	protected class TarifaAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		private ViewHolder _holder;
		int _itemSelecionado;
		int _corNormal;
		int _corSelecao;
		
		public TarifaAdapter() {
			_inflater = LayoutInflater.from(_activityPai);
			_itemSelecionado = -1;
			_corNormal = Color.parseColor("#FFFFFF");
			_corSelecao = Color.parseColor("#FF9912");
		}
		
		@Override
		public int getCount() {
			return (_controle.Cartoes == null ? 0 : _controle.Cartoes.length());
		}

		@Override
		public JSONObject getItem(int posicao) {
			JSONObject object = null;
			try {
				object = _controle.Cartoes.getJSONObject(posicao);
			} catch (JSONException ex) {
			}
			return object;
		}

		@Override
		public long getItemId(int posicao) {
			return posicao;
		}

		@Override
		public View getView(int posicao, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.tarifalst, parent, false);
				_holder = new ViewHolder();
				convertView.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}
			_holder.indice = posicao;
			_holder.lblDescricao = (TextView) convertView.findViewById(R.id.tarifalst_texto);
			// Tariff text is larger than in the other lists: 16 at 480 px or less and 20 up to 900
			// px.
			if (_activityPai.ScreenHeight <= 900) {
				_holder.lblDescricao.setTextSize((_activityPai.ScreenHeight <= 480 ? 16 : 20));
			}
			JSONObject cartao = getItem(posicao);
			if (cartao != null) {
				_holder.lblDescricao.setText(cartao.optString("DESCRICAO"));
			}
			return convertView;
		}
		
		int getItemSelecionado() {
			return _itemSelecionado;
		}
		
		/**
		 * Setting the selection also refreshes the list.
		 */
		void setItemSelecionado(int item) {
			_itemSelecionado = item;
			notifyDataSetChanged();
		}
		
		protected class ViewHolder {
			TextView lblDescricao;
			int indice;
		}
	}
	
	/**
	 * Feeds the alarm wheel from DescricaoDoTempoDeAviso. getItemsCount uses that array's length,
	 * so a wheel index can address TempoDeAviso only while both arrays match.
	 */
	private class TempoAvisoAdapter extends AbstractWheelTextAdapter {
		protected TempoAvisoAdapter(Context context) {
			super(context, R.layout.pickerview, -1);
			setItemTextResource(R.id.pickerview_txtDescricao);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView txtDescricao = (TextView)view.findViewById(R.id.pickerview_txtDescricao);
			txtDescricao.setTypeface(_tfArialBold);
			txtDescricao.setText(DescricaoDoTempoDeAviso[index]);
			return view;
		}

		@Override
		public int getItemsCount() {
			return DescricaoDoTempoDeAviso.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return DescricaoDoTempoDeAviso[index];
		}
	}
	
	/**
	 * Lists _controle.Cartoes as price and minutes for sector mode and keeps the tapped row in
	 * _itemSelecionado, which starts at -1.
	 */
	private class SetorTempoAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		private ViewHolder _holder;
		private int _itemSelecionado;
		private int _corNormal;
		private int _corSelecao;
		
		public SetorTempoAdapter() {
			_inflater = LayoutInflater.from(_activityPai);
			_itemSelecionado = -1;
			_corNormal = Color.parseColor("#FFFFFF");
			_corSelecao = Color.parseColor("#FF9912");
		}
		
		@Override
		public int getCount() {
			return (_controle.Cartoes == null ? 0 : _controle.Cartoes.length());
		}

		@Override
		public JSONObject getItem(int posicao) {
			JSONObject object = null;
			try {
				object = _controle.Cartoes.getJSONObject(posicao);
			} catch (JSONException ex) {
			}
			return object;
		}

		@Override
		public long getItemId(int posicao) {
			return posicao;
		}

		@Override
		public View getView(int posicao, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.listasetortempo, parent, false);
				_holder = new ViewHolder();
				convertView.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}
			_holder.indice = posicao;
			_holder.separador = (TextView) convertView.findViewById(R.id.listasetortempo_separador);
			_holder.separador2 = (TextView) convertView.findViewById(R.id.listasetortempo_separador2);
			_holder.lblTexto = (TextView) convertView.findViewById(R.id.listasetortempo_texto);
			if (_activityPai.ScreenHeight <= 900) {
				_holder.lblTexto.setTextSize((_activityPai.ScreenHeight <= 480 ? 12 : 14));
			}
			try {
				JSONObject setor = this.getItem(posicao);
				// Row 0 shows separador2 and hides separador, and every later row does the
				// reverse, so only the top row gets the distinct divider.
				_holder.separador.setVisibility((posicao == 0 ? View.GONE : View.VISIBLE));
				_holder.separador2.setVisibility((posicao > 0 ? View.GONE : View.VISIBLE));
				// Each row reads VALOR and TEMPO: a VALOR of "2.5" and a TEMPO of "60" give "R$ ",
				// the formatted value and " - 60 minutos". A missing key silently stops filling
				// the row.
				_holder.lblTexto.setText(String.format("R$ %s - %s minutos", Util.FormatarValorParaApresentacao(Util.ToDouble(setor.getString("VALOR"))), setor.getString("TEMPO")));
			} catch (JSONException ex) {
			}
			// The selected row gets the highlight colour and all others get the setor_fundo
			// drawable, which also clears a highlight left on a recycled row.
			if (posicao == _itemSelecionado) {
				_holder.lblTexto.setBackgroundColor(_corSelecao);
			} else {
				_holder.lblTexto.setBackgroundResource(R.drawable.setor_fundo);
			}
			return convertView;
		}
		
		int getItemSelecionado() {
			return _itemSelecionado;
		}
		
		void setItemSelecionado(int item) {
			_itemSelecionado = item;
			notifyDataSetChanged();
		}
		
		class ViewHolder {
			TextView lblTexto;
			TextView separador;
			TextView separador2;
			int indice;
		}
	}
	
	/**
	 * Feeds the sector popup list from _controle.Setores and makes each row clickable to choose
	 * that sector.
	 */
	private class SetorAdapter extends BaseAdapter {
		
		private LayoutInflater _inflater;
		private ViewHolder _holder;
		
		public SetorAdapter() {
			this._inflater = LayoutInflater.from(_activityPai);
		}

		@Override
		public int getCount() {
			return (_controle.Setores == null ? 0 : _controle.Setores.length());
		}

		@Override
		public JSONObject getItem(int posicao) {
			JSONObject object = null;
			try {
				object = _controle.Setores.getJSONObject(posicao);
			} catch (JSONException ex) {
			}
			return object;
		}

		@Override
		public long getItemId(int posicao) {
			return posicao;
		}

		@Override
		public View getView(int posicao, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this._inflater.inflate(R.layout.setorlst, parent, false);
				this._holder = new ViewHolder();
				convertView.setTag(_holder);
			} else {
				this._holder = (ViewHolder) convertView.getTag();
			}
			// A new listener is attached on every bind with the current position, because a
			// recycled row may now show a different sector.
			convertView.setOnClickListener(new SetorSelecionado(posicao));
			this._holder.indice = posicao;
			this._holder.lblTexto = (TextView) convertView.findViewById(R.id.setorlst_texto);
			if (_activityPai.ScreenHeight <= 900) {
				this._holder.lblTexto.setTextSize((_activityPai.ScreenHeight <= 480 ? 14 : 16));
			}
			try {
				JSONObject setor = this.getItem(posicao);
				this._holder.codSetor = setor.getString("CODIGO");
				this._holder.lblTexto.setText(setor.getString("DESCRICAO"));
			} catch (JSONException ex) {
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView lblTexto;
			TextView lblTexto2;
			String codSetor;
			ImageButton btDetalhe;
			int indice;
		}
	}
	
	/**
	 * Click handler carrying a row position. It stores the position in _setorSel and runs
	 * setorSelecionado, which closes the list and reloads the cards for that sector.
	 */
	private class SetorSelecionado implements OnClickListener {
		private int _posicao;
		
		public SetorSelecionado(int posicao) {
			this._posicao = posicao;
		}
		@Override
		public void onClick(View arg0) {
			_setorSel = this._posicao;
			setorSelecionado();
		}
		
	}
}
