/*
 * Screen for settling a parking notice ("ACT"). The user picks a municipality, enters the notice
 * number (typed, or read by a linear-barcode scan) and a plate, and sends a query. After a
 * confirmation dialog, the notice is paid from the user's balance. Inicializar must run first,
 * because the shared Controle and the parent activity come from it and Atualizar reads the
 * municipality list from Controle. A query runs in ConsultarACT and fills _dados, _cartoes and the
 * result fields on the UI thread. Payment runs in EfetivarRegularizacao, which updates Controle's
 * parking and balance state and then calls Eventos.retornarSelecionado. Both requests share
 * _aguarde and _handler, which drive a progress dialog and a 40-second watchdog.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;
import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewRegularizacao extends RelativeLayout
{
	/**
	 * Selector whose current index points into _municipios. ConsultarACT reads that index as the
	 * chosen city, and the VLBONUS update after payment uses it too.
	 */
	private SelecaoView _selCidade;
	private ImageButton _btProximaCidade;
	private ImageButton _btCidadeAnterior;
	private EditText _txtAviso;
	private EditText _txtPlaca;
	private RelativeLayout _layRegularizar;
	private TextView _txtData;
	private TextView _txtDataLimite;
	private TextView _txtValor;
	private TextView _lblTempo;
	private Spinner _cmbTempo;
	private RelativeLayout _btRegularizar;
	/**
	 * Spinner labels built from _cartoes in the same order, so a spinner position is also an index
	 * into _cartoes.
	 */
	private String[] _tempos;
	
    private Context _contexto;
    private Digipare _aplicacao;
    private Controle _controle;
    /**
     * Stops the small-screen shrinking from running twice. Scaling twice would compound, for
     * example 100 px × 0.8 × 0.8 = 64 instead of 80.
     */
    private boolean _resolucaoAjustada;
    
    // Para os recursos de resoluçao de tela
	private AppBaseActivity _activityPai;
    
    private Typeface _tfArialBold;
    /**
     * Only one progress dialog exists at a time. apresentarProgresso dismisses the old one, and
     * each request end or timeout dismisses it and nulls it.
     */
    private ProgressDialog _aguarde;
    /**
     * Holds the 40-second timeout for the current request. Each task clears its callbacks when a
     * reply arrives, so the timeout message does not also appear.
     */
    private Handler _handler;
	/**
	 * Filtered copy of _controle.Municipios. The selector, its adapter and the queries all index
	 * this array, not the original.
	 */
	private JSONArray _municipios;
	/**
	 * Filled only when the query status is "0". tempoSelecionado and efetivarRegularizacao index
	 * it by spinner position.
	 */
	private JSONArray _cartoes;
	/**
	 * Null until a query succeeds, and reset to null by Atualizar.
	 */
	private DadosDaRegularizacao _dados;

	//=========================================================================================================
    // Eventos
	//

	// Uma activity pai deverá definir estes eventos.
	// Ao criar uma instancia deste controle vc deve chamar o metodo Inicializar(). 
    public interface Eventos
    {
    	/**
    	 * Called by the back button and by OK on either payment-success dialog.
    	 */
    	public void retornarSelecionado();
    }
    /**
     * May be left null; every call site checks it first.
     */
    public Eventos Eventos; // Instancia dos eventos escritos pela activity pai

	//=========================================================================================================
    // Construtores
	//
    public ViewRegularizacao(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    public ViewRegularizacao(Context context)
    {
        super(context);
        initView(context);
    }
    private void initView(Context context)
    {
    	_resolucaoAjustada = false;
    	_contexto = context;

        // Carrega a View
        View view = LayoutInflater.from(context).inflate(R.layout.regularizacao, null);
		addView(view);

        // The regular-weight face goes to the two input fields; the bold one goes to the labels
        // and result values.
        Typeface tfArial = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Light.ttf");
        _tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");

    	TextView lblRetornar  = (TextView)findViewById(R.id.regularizacao_lblRetornar);
    	lblRetornar.setTypeface(_tfArialBold);
    	LinearLayout btRetornar =  (LinearLayout)view.findViewById(R.id.regularizacao_btRetornar);
    	btRetornar.setOnClickListener
    	(
    			new OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
    					if (Eventos != null) Eventos.retornarSelecionado();
    				}
    			}
    	);

		TextView lblCidade = (TextView)findViewById(R.id.regularizacao_lblCidade);
		lblCidade.setTypeface(_tfArialBold);
		_selCidade = (SelecaoView)findViewById(R.id.regularizacao_selCidade);
		SelCidadeAdapter selCidadeAdapter = new SelCidadeAdapter(_contexto);
		// The adapter reads _municipios when asked for its count, so the list that Atualizar
		// builds later shows up without a new adapter.
		_selCidade.setViewAdapter(selCidadeAdapter);
		_selCidade.addScrollingListener
		(
			new SelecaoEvento()
			{
				@Override  public void selecaoIniciada(SelecaoView selecaoView) {}
				@Override  public void selecaoDoItem(SelecaoView selecaoView) {}
				// Arrows are refreshed only when a scroll finishes, not on every intermediate
				// item.
				@Override  public void selecaoFinalizada(SelecaoView selecaoView)
				{
					atualizarSetas();
				}
			}
		);        

		_btProximaCidade = (ImageButton)findViewById(R.id.regularizacao_btProximaCidade);
		_btProximaCidade.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					selecionarCidade(true);
				}
			}
		);

		_btCidadeAnterior = (ImageButton)findViewById(R.id.regularizacao_btCidadeAnterior);
		_btCidadeAnterior.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					selecionarCidade(false);
				}
			}
		);

		ImageButton btCodBarras = (ImageButton)findViewById(R.id.regularizacao_btCodBarras);
		btCodBarras.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Records in the shared Controle which origin started the scan. The result
					// goes to _activityPai, not to this view; CodigoDeBarrasLido is the way to put
					// it into the notice field.
					_controle.CodigoBarrasOrigem = 1;
					IntentIntegrator integrator = new IntentIntegrator(_activityPai);
					integrator.addExtra("SCAN_WIDTH", 800);
					integrator.addExtra("SCAN_HEIGHT", 200);
					integrator.addExtra("RESULT_DISPLAY_DURATION_MS", 500);
					integrator.addExtra("PROMPT_MESSAGE", "Faça a leitura do ACT");
					// Only linear (1D) barcode formats are accepted. The extras request an 800×200
					// scan window and show the result for 500 ms.
					integrator.initiateScan(IntentIntegrator.ONE_D_CODE_TYPES);
				}
			}
		);

		_txtAviso = (EditText)findViewById(R.id.regularizacao_txtAviso);
		_txtAviso.setTypeface(tfArial);

		_txtPlaca = (EditText)findViewById(R.id.regularizacao_txtPlaca);
		_txtPlaca.setTypeface(tfArial);

    	TextView lblConsultarACT  = (TextView)findViewById(R.id.regularizacao_lblConsultarACT);
    	lblConsultarACT.setTypeface(_tfArialBold);

    	RelativeLayout btConsultarACT =  (RelativeLayout)findViewById(R.id.regularizacao_btConsultarACT);
    	btConsultarACT.setOnClickListener
    	(
    			new OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
    					consultarACT();
    				}
    			}
    	);

    	_layRegularizar = (RelativeLayout)findViewById(R.id.regularizacao_layRegularizar);

    	TextView lblData = (TextView)findViewById(R.id.regularizacao_lblData);
		lblData.setTypeface(_tfArialBold);
    	
    	_txtData = (TextView)findViewById(R.id.regularizacao_txtData);
		_txtData.setTypeface(_tfArialBold);

    	TextView lblDataLimite = (TextView)findViewById(R.id.regularizacao_lblDataLimite);
		lblDataLimite.setTypeface(_tfArialBold);
		
    	_txtDataLimite = (TextView)findViewById(R.id.regularizacao_txtDataLimite); 
		_txtDataLimite.setTypeface(_tfArialBold);

    	TextView lblValor = (TextView)findViewById(R.id.regularizacao_lblValor);
		lblValor.setTypeface(_tfArialBold);

    	_txtValor = (TextView)findViewById(R.id.regularizacao_txtValor);
		_txtValor.setTypeface(_tfArialBold);

    	_lblTempo = (TextView)findViewById(R.id.regularizacao_lblTempo);
		_lblTempo.setTypeface(_tfArialBold);

    	_cmbTempo = (Spinner)findViewById(R.id.regularizacao_cmbTempo); 

    	TextView lblRegularizar  = (TextView)findViewById(R.id.regularizacao_lblRegularizar);
    	lblRegularizar.setTypeface(_tfArialBold);

    	_btRegularizar =  (RelativeLayout)findViewById(R.id.regularizacao_btRegularizar);
    	_btRegularizar.setOnClickListener
    	(
    			new OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
    					// The key listener returns true for every key, Back included, so the
    					// dialog can only be closed with "Sim" or "Não".
    					AlertDialog dialog = new AlertDialog.Builder(_contexto)
			    			.setMessage("Confirma a utilização do seu saldo para a regularização do ACT?")
			    			.setPositiveButton("Sim", new DialogInterface.OnClickListener()
			    			{
			    		        public void onClick(DialogInterface dialog, int which)
			    		        {
			    		        	dialog.dismiss();
			    		        	// The dialog is dismissed before the request starts, so only
			    		        	// the progress dialog remains on screen.
			    		        	efetivarRegularizacao();
			    		        }
			    		    })
			    			.setNegativeButton("Não",  new DialogInterface.OnClickListener()
			    			{
			    		        public void onClick(DialogInterface dialog, int which)
			    		        {
			    		        	dialog.dismiss();
			    		        }
			    		    })
			    		    .setOnKeyListener(new DialogInterface.OnKeyListener() {
	
			    		        @Override
			    		        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
			    		        {
			    	                return true;
			    		        }
			    		    })
			    		    .create();
					    dialog.show();
    				}
    			}
    	);
    }
    
	private void apresentarProgresso(String mensagem)
	{
		if (_aguarde != null) _aguarde.dismiss();
		// CreateProgress receives the parent activity, so Inicializar must have run.
		_aguarde = AppBaseActivity.CreateProgress(_activityPai, mensagem);
	}
    
    private void MsgInfo(String mensagem)
    {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(_contexto).create();
        alertDialog.setTitle("Informação");
        alertDialog.setMessage(mensagem);
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        // The handler is empty; pressing the button just closes the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    });
        alertDialog.show();
    }

	//=========================================================================================================
    public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai)
    {
    	_aplicacao = aplicacao;
		_controle = _aplicacao.Controle;
        
    	_activityPai = activityPai;
    	
    	// Runs after _controle is set, because Atualizar reads _controle.Municipios and
    	// _controle.UsuarioCidade.
    	Atualizar();
    	
    	/////////////////////////////////////////////////////////////////////////////////////
    	// Compatibilidade com tela menor
    	if (_activityPai.ScreenHeight <= 900 && !_resolucaoAjustada)
    	{
			// Navegacao
    		RelativeLayout layNavegacao = (RelativeLayout)findViewById(R.id.regularizacao_layNavegacao);
    		RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams)layNavegacao.getLayoutParams();
    		// The navigation bar uses 0.8 at every qualifying height, with no separate 480 px
    		// case.
    		paramsRL.height = (int)(paramsRL.height * 0.8);
    		layNavegacao.setLayoutParams(paramsRL);

		    TextView lblCidade = (TextView)findViewById(R.id.regularizacao_lblCidade);
		    lblCidade.setTextSize((_activityPai.ScreenHeight <= 480) ? 12 : 14);
		    
    		paramsRL = (RelativeLayout.LayoutParams)_selCidade.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.6 : 0.7));
    		_selCidade.setLayoutParams(paramsRL);
    		_selCidade.setMargemSuperior((_activityPai.ScreenHeight <= 480) ? 0 : 5);

    		ImageButton btProximaCidade = (ImageButton)findViewById(R.id.regularizacao_btProximaCidade);
    		paramsRL = (RelativeLayout.LayoutParams)btProximaCidade.getLayoutParams();
    		paramsRL.width = (int)(paramsRL.width * ((_activityPai.ScreenHeight <= 480) ? 0.6 : 0.7));
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.6 : 0.7));
    		btProximaCidade.setLayoutParams(paramsRL);

    		ImageButton btCidadeAnterior = (ImageButton)findViewById(R.id.regularizacao_btCidadeAnterior);
    		paramsRL = (RelativeLayout.LayoutParams)btCidadeAnterior.getLayoutParams();
    		paramsRL.width = (int)(paramsRL.width * ((_activityPai.ScreenHeight <= 480) ? 0.6 : 0.7));
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.6 : 0.7));
    		btCidadeAnterior.setLayoutParams(paramsRL);
    		
		    TextView lblSeparador = (TextView)findViewById(R.id.regularizacao_lblSeparador);
		    paramsRL = (RelativeLayout.LayoutParams)lblSeparador.getLayoutParams();
		    // The separator is collapsed completely, with zero height and zero top margin.
		    paramsRL.height = 0;
			paramsRL.topMargin = 0;
		    lblSeparador.setLayoutParams(paramsRL);

			// Aviso de Notificacao
			RelativeLayout layAviso = (RelativeLayout)findViewById(R.id.regularizacao_layAviso);
			paramsRL = (RelativeLayout.LayoutParams)layAviso.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.7 : 0.8));
    		layAviso.setLayoutParams(paramsRL);

    		ImageButton btCodBarras = (ImageButton)findViewById(R.id.regularizacao_btCodBarras);
    		paramsRL = (RelativeLayout.LayoutParams)btCodBarras.getLayoutParams();
    		paramsRL.width = (int)(paramsRL.width * ((_activityPai.ScreenHeight <= 480) ? 0.7 : 0.8));
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.7 : 0.8));
    		btCodBarras.setLayoutParams(paramsRL);

    		paramsRL = (RelativeLayout.LayoutParams)_txtAviso.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.7 : 0.8));	    
    		_txtAviso.setLayoutParams(paramsRL);
		    _txtAviso.setTextSize(18);
		    
    		RelativeLayout layPlaca = (RelativeLayout)findViewById(R.id.regularizacao_layPlaca);
			paramsRL = (RelativeLayout.LayoutParams)layPlaca.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.7 : 0.8));
    		layPlaca.setLayoutParams(paramsRL);

    		paramsRL = (RelativeLayout.LayoutParams)_txtPlaca.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.7 : 0.8));	    
    		_txtPlaca.setLayoutParams(paramsRL);
		    _txtPlaca.setTextSize(18);

    		RelativeLayout btConsultarACT = (RelativeLayout)findViewById(R.id.regularizacao_btConsultarACT);
    		paramsRL = (RelativeLayout.LayoutParams)btConsultarACT.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.7 : 0.8));
    		btConsultarACT.setLayoutParams(paramsRL);

		    TextView lblData = (TextView)findViewById(R.id.regularizacao_lblData);
		    lblData.setTextSize((_activityPai.ScreenHeight <= 480) ? 16 : 18);
		    _txtData.setTextSize((_activityPai.ScreenHeight <= 480) ? 16 : 18);
		    TextView lblDataLimite = (TextView)findViewById(R.id.regularizacao_lblDataLimite);
		    lblDataLimite.setTextSize((_activityPai.ScreenHeight <= 480) ? 16 : 18);
		    _txtDataLimite.setTextSize((_activityPai.ScreenHeight <= 480) ? 16 : 18);
		    TextView lblValor = (TextView)findViewById(R.id.regularizacao_lblValor);
		    lblValor.setTextSize((_activityPai.ScreenHeight <= 480) ? 16 : 18);
		    _txtValor.setTextSize((_activityPai.ScreenHeight <= 480) ? 16 : 18);
		    _lblTempo.setTextSize((_activityPai.ScreenHeight <= 480) ? 16 : 18);

    		RelativeLayout btRegularizar = (RelativeLayout)findViewById(R.id.regularizacao_btRegularizar);
    		paramsRL = (RelativeLayout.LayoutParams)btRegularizar.getLayoutParams();
    		paramsRL.height = (int)(paramsRL.height * ((_activityPai.ScreenHeight <= 480) ? 0.7 : 0.8));
    		btRegularizar.setLayoutParams(paramsRL);
    		
			_resolucaoAjustada = true;
    	}
    	/////////////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Rebuilds the city list and clears the form, hiding the result area. The selected city falls
     * back to index 0 when UsuarioCidade is empty or does not match.
     */
    public void Atualizar()
    {
		// Obtem os municipios
    	// Remove da lista o municipio de URA 9999999972
		_municipios = new JSONArray();
		JSONObject obj;
		int indiceDaCidade = 0;
		for (int x = 0; x < _controle.Municipios.length(); x++)
		{
			obj = _controle.Municipios.optJSONObject(x);
			if (obj.optString("URA").equals("9999999972"))
			{
				continue;
			}
			_municipios.put(obj);
			if (_controle.UsuarioCidade != null &&
				_controle.UsuarioCidade.length() > 0 &&
				obj.optString("URA").equals(_controle.UsuarioCidade))
			{
				// The index is taken in the filtered list, so skipped entries do not shift it.
				// Example: original [A, skipped, B] with UsuarioCidade equal to B's URA gives
				// index 1.
				indiceDaCidade = _municipios.length() - 1;
			}
		}
		_selCidade.setCurrentItem(indiceDaCidade);
    	
		// Clearing _dados, the fields and the spinner adapter means no earlier query's data can be
		// shown or paid after a refresh.
		_dados = null;
		_txtAviso.setText("");
		_txtPlaca.setText("");
    	_layRegularizar.setVisibility(View.GONE);
		_txtData.setText("");
		_txtDataLimite.setText("");
		_txtValor.setText("");
		_lblTempo.setVisibility(View.GONE);
    	_cmbTempo.setVisibility(View.GONE);
    	_cmbTempo.setAdapter(null);
    	_btRegularizar.setVisibility(View.GONE);
    	
		// Runs last, after the list and index are final, so the arrows match the new selection.
		atualizarSetas();
    }
    
    public void CodigoDeBarrasLido(String informacao)
    {
    	_txtAviso.setText(informacao);
    }
    
    private void selecionarCidade(boolean proxima)
    {
		// The index is clamped to the list. Example: with 3 cities at index 2, "next" gives 3,
		// which is clamped back to 2.
		if (_municipios != null)
		{
			int indice = _selCidade.getCurrentItem();
			if (proxima)
				indice++;
			else
				indice--;
			if (indice < 0) indice = 0;
			if (indice >= _municipios.length()) indice = _municipios.length()-1;
			_selCidade.setCurrentItem(indice);
			atualizarSetas();
		}
    }
	private void atualizarSetas()
	{
		// INVISIBLE keeps each arrow's space in the layout. Both arrows hide when the list is
		// empty or has one item.
		_btCidadeAnterior.setVisibility(_municipios != null && _municipios.length() > 0 && _selCidade.getCurrentItem() > 0 ? View.VISIBLE : View.INVISIBLE);
		_btProximaCidade.setVisibility(_municipios != null && _municipios.length() > 0 && _selCidade.getCurrentItem() < (_municipios.length()-1) ? View.VISIBLE : View.INVISIBLE);
	}
	//=========================================================================================================

    //=========================================================================================================
	// Consultar
	//
	private void consultarACT()
	{
		// Old results are hidden before validation, so a failed check leaves no stale data
		// visible.
		_layRegularizar.setVisibility(View.GONE);
		_lblTempo.setVisibility(View.GONE);
    	_cmbTempo.setVisibility(View.GONE);
    	_btRegularizar.setVisibility(View.GONE);
		if (_txtAviso.getText().toString().trim().length() == 0)
		{
			MsgInfo("Número do Aviso não foi informado!");
		}
		else
		{
			// The plate is uppercased, then must be exactly three letters A–Z followed by four
			// digits. Example: "abc1234" passes as "ABC1234"; "ABC1D23" fails at position 4.
			String placa = _txtPlaca.getText().toString().trim().toUpperCase();
			if (placa.length() != 7)
			{
				MsgInfo("A placa do veículo deve conter 3 letras e 4 números. Verifique!!");
			}
			else if (
		    	(placa.charAt(0) < 'A' || placa.charAt(0) > 'Z') ||
		    	(placa.charAt(1) < 'A' || placa.charAt(1) > 'Z') ||
		    	(placa.charAt(2) < 'A' || placa.charAt(2) > 'Z') ||
		    	(placa.charAt(3) < '0' || placa.charAt(3) > '9') ||
		    	(placa.charAt(4) < '0' || placa.charAt(4) > '9') ||
		    	(placa.charAt(5) < '0' || placa.charAt(5) > '9') ||
		    	(placa.charAt(6) < '0' || placa.charAt(6) > '9'))
			{
				MsgInfo("A placa do veículo deve conter 3 letras e 4 números. Verifique!!");
			}
			else
			{
		        apresentarProgresso("Consultando ACT");
				final ConsultarACT consultarACT = new ConsultarACT();
				consultarACT.execute(_contexto);
		        // The Handler is created on the UI thread, so the timeout runnable also runs
		        // there, 40000 ms later.
		        _handler = new Handler();
		        _handler.postDelayed(new Runnable()
				{
		            public void run()
		            {
		    	        // Fires only if the task is still running. It cancels the task, closes the
		    	        // progress dialog and shows a retry message.
		    	        if(consultarACT.getStatus() == AsyncTask.Status.RUNNING)
		    	        {
		    	        	consultarACT.cancel(true);
		    	            if (_aguarde != null) { _aguarde.dismiss();  _aguarde = null; }
		    	            MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
		    	        }
		            }
				}, 40000);
			}
		}
	}

	protected class ConsultarACT extends AsyncTask<Context, Void, Void>
	{
		@Override
		protected Void doInBackground(Context... contexto)
		{
			// The city, plate and notice are read at the moment the task starts, from the current
			// selector index and field text.
			JSONObject cidade = _municipios.optJSONObject(_selCidade.getCurrentItem());  
			final String nomeCidade = cidade.optString("NOME"); 
			final String ura = cidade.optString("URA");
			final String placa = _txtPlaca.getText().toString().trim().toUpperCase();
			final String act = _txtAviso.getText().toString().trim().toUpperCase();

			final Parametro<String> dados = new Parametro<String>();
			final Parametro<String> mensagem = new Parametro<String>();
			
			// WS fills the two Parametro outputs. On false, mensagem holds the text shown to the
			// user; on true, dados holds the comma-separated reply.
			boolean resultado = _controle.WS.ConsultarRegularizacao(act, placa, nomeCidade, dados, mensagem);
			if (!resultado)
			{
				_activityPai.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Removes the pending timeout so its message cannot follow this one.
						_handler.removeCallbacksAndMessages(null);
						if (_aguarde != null) { _aguarde.dismiss();  _aguarde = null; }
						MsgInfo(mensagem.getValor());
					}
				});
			}
			else
			{
				// Resultado OK
				final String[] dadosDaResposta = dados.getValor().split(",");
				
				// Se status 0, obtem os cartoes do municipio
				if (dadosDaResposta[0].equals("0"))
				{
					// Obtem os cartoes
					_cartoes = _controle.WS.ObterCartoes(ura, placa);
				}
				// For status "0", the cards were already fetched on this worker thread before
				// switching to the UI thread.
				_activityPai.runOnUiThread(new Runnable() 
				{
					public void run()
					{
						_handler.removeCallbacksAndMessages(null);
						if (_aguarde != null)
						{
							_aguarde.dismiss();
							_aguarde = null;
						}
						
						// Status "0" requires cards. Without them, _dados is not built and the
						// result area stays hidden; other statuses do not need cards.
						if (dadosDaResposta[0].equals("0") &&
							(_cartoes == null || _cartoes.length() == 0))
						{
							// Aviso de erro
							MsgInfo("Não foi possível obter os Cartões do Município selecionado. Tente novamente e se o problema persistir contate a central de atendimento!");
						}
						else
						{
							// Monta objeto com os dados consultados
							_dados = new DadosDaRegularizacao();
							// Reply fields by index: 0 status, 1 fine id, 2 AIT, 3 plate, 4 date,
							// 5 and 6 the whole and fractional parts of the value, 7 final date, 8
							// codAproveita, and an optional 9 for contPesquisa.
							_dados.status = dadosDaResposta[0];
							_dados.id_multa = dadosDaResposta[1];
							_dados.ura = ura;
							_dados.cidade = nomeCidade;
							_dados.ait = dadosDaResposta[2];
							_dados.placa = dadosDaResposta[3];
							_dados.data = dadosDaResposta[4];
							// The two parts are joined with a dot. Example: "12" and "50" give
							// "12.50", which becomes 12.5. For status "0", tempoSelecionado(0)
							// replaces this with the first card's VALOR.
							_dados.valor = Util.ToDouble(String.format("%s.%s", dadosDaResposta[5], dadosDaResposta[6]));
							_dados.dataFinal = dadosDaResposta[7];
							_dados.codAproveita = dadosDaResposta[8];
							// Field 9 is optional; a nine-field reply leaves contPesquisa empty.
							_dados.contPesquisa = (dadosDaResposta.length >= 10) ? dadosDaResposta[9] : "";
							
					    	_txtData.setText(_dados.data);
					    	_txtDataLimite.setText(_dados.dataFinal);
					    	_txtValor.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(_dados.valor)));
					    	_layRegularizar.setVisibility(View.VISIBLE);
					    	_btRegularizar.setVisibility(View.VISIBLE);
					    	
					    	if (dadosDaResposta[0].equals("0"))
					    	{
				    			// The time spinner is shown and filled only for status "0".
				    			_tempos = new String[_cartoes.length()];
					    		JSONObject cartao;
					    		for (int x = 0; x < _cartoes.length(); x++)
					    		{
					    			cartao = _cartoes.optJSONObject(x);
					    			// Example: TEMPO "60" gives the label "60 min".
					    			_tempos[x] = String.format("%s min", cartao.optString("TEMPO"));
					    		}

					    		ArrayAdapter<String> adapterTempos = new ArrayAdapter<String>(_contexto, android.R.layout.simple_spinner_item, _tempos);
					    		adapterTempos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					    		_cmbTempo.setAdapter(adapterTempos);
					    		_cmbTempo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					    		{
					    			@Override
					    			public void onItemSelected(AdapterView<?> arg0, View arg1, int indice, long arg3)
					    			{
					    				tempoSelecionado(indice);
					    			}

					    			@Override
					    			public void onNothingSelected(AdapterView<?> arg0)
					    			{
					    			}
					    		});
					    		_lblTempo.setVisibility(View.VISIBLE);
					    		_cmbTempo.setVisibility(View.VISIBLE);
					    		_cmbTempo.setSelection(0);
					    		// Called directly so the first card's value appears now, without
					    		// depending on when the spinner listener fires.
					    		tempoSelecionado(0);
					    	}
						}
					}
				});
			}

			return null;
		}
	}
    
	/**
	 * Overwrites _dados.valor with the selected card's VALOR and shows it. The index matches
	 * _cartoes because _tempos was built in the same order.
	 */
	private void tempoSelecionado(int indice)
	{
		JSONObject cartao = _cartoes.optJSONObject(indice);  
		_dados.valor = Util.ToDouble(cartao.optString("VALOR"));
    	_txtValor.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(_dados.valor)));
	}
	//=========================================================================================================

	//=========================================================================================================
	// Efetivar
	//
	private void efetivarRegularizacao()
	{
		JSONObject cartao;
		
		// The time stays 0 for any status other than "0" or "1".
		_dados.tempo = 0;

		// Define o tempo conforme o status da consulta
		if (_dados.status.equals("0"))
		{
			// The card at the spinner's current position decides the time, parsed from its TEMPO.
			cartao = _cartoes.optJSONObject(_cmbTempo.getSelectedItemPosition());
			_dados.tempo = Util.ToInt(cartao.optString("TEMPO"));
		}
		else
		if (_dados.status.equals("1"))
		{
			_dados.tempo = 2*60; // 120 minutos
		}

		// Same pattern as the query: a progress dialog, then the task, then a 40-second watchdog
		// that cancels it if it is still running.
		apresentarProgresso("Efetivando Regularização");
		final EfetivarRegularizacao efetivarRegularizacao = new EfetivarRegularizacao();
		efetivarRegularizacao.execute(_contexto);
		_handler = new Handler();
		_handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (efetivarRegularizacao.getStatus() == AsyncTask.Status.RUNNING)
				{
					efetivarRegularizacao.cancel(true);
					if (_aguarde != null)
					{
						_aguarde.dismiss();
						_aguarde = null;
					}
					MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
				}
			}
		}, 40000);
	}

	protected class EfetivarRegularizacao extends AsyncTask<Context, Void, Void>
	{
		@Override
		protected Void doInBackground(Context... contexto)
		{
			final Parametro<String> dados = new Parametro<String>();
			final Parametro<String> mensagem = new Parametro<String>();

			// The whole _dados object is sent, including the time chosen above and the value from
			// the query or the card.
			boolean resultado = _controle.WS.EfetivarRegularizacao(_dados, dados, mensagem);
			if (!resultado)
			{
				_activityPai.runOnUiThread(new Runnable() 
				{
					public void run()
					{
						_handler.removeCallbacksAndMessages(null);
						if (_aguarde != null)
						{
							_aguarde.dismiss();
							_aguarde = null;
						}
						MsgInfo(mensagem.getValor());
					}
				});
			}
			else
			{
				// Comma-separated reply whose layout depends on field 0, as used in the two
				// branches below.
				final String[] dadosDaResposta = dados.getValor().split(",");
				
				_activityPai.runOnUiThread(new Runnable() 
				{
					public void run()
					{
						_handler.removeCallbacksAndMessages(null);
						if (_aguarde != null)
						{
							_aguarde.dismiss();
							_aguarde = null;
						}
	
						// Status "0" reply: fields 1, 2, 4 and 5 describe the parking, 3 is the
						// new balance and 6 the bonus. Any other status: 1 is the balance and 2
						// the bonus.
						if (dadosDaResposta[0].equals("0"))
						{
							// Controle validates the parking times. If EstacionamentoAtivo stays
							// false afterwards, only an error is shown; the parking is not
							// recorded and the balance is not updated.
							_controle.AtivarEstacionamento(
								_dados.ura,
								dadosDaResposta[1],
								dadosDaResposta[1],
								dadosDaResposta[2],
								dadosDaResposta[5],
								dadosDaResposta[4],
								"");
							if (!_controle.EstacionamentoAtivo)
							{
								MsgInfo("A confirmação do horário do estacionamento recebida do servidor não é válida. Consulte a central de atendimento!");
							}
							else
							{
								// The argument order differs from the call above (field 2 is
								// second here but fourth there, field 1 the reverse), so keep each
								// order as it is when editing.
								_controle.NovoEstacionamento(
									_dados.ura,
									dadosDaResposta[1],
									dadosDaResposta[2],
									dadosDaResposta[1],
									dadosDaResposta[5],
									dadosDaResposta[4],
									"",
									"",
									_dados.placa);
		
								_controle.AtualizarNotificacoes();
								// In this branch the new balance is field 3; in the other branch
								// it is field 1.
								_controle.UsuarioSaldo = Util.ToDouble(dadosDaResposta[3]);
								// Any exception while storing the bonus on the selected city is
								// ignored, so the success dialog is still shown.
								try
								{
									JSONObject cidade = _municipios.getJSONObject(_selCidade.getCurrentItem()); 
									cidade.put("VLBONUS", Util.ToDouble(dadosDaResposta[6])); 
								}
								catch (Exception e) { }
								
								// Uses EstacionamentoFim2 when set, otherwise Fim1. The first ten
								// characters are taken as the date and index 11 onward as the
								// time, skipping the character at index 10.
								String dataHoraInicioStr = Util.FormatarDataHoraHHMM(_controle.EstacionamentoInicio1);
								String dataHoraFimStr = Util.FormatarDataHoraHHMM((_controle.EstacionamentoFim2 != null) ? _controle.EstacionamentoFim2 : _controle.EstacionamentoFim1);
								String dataInicio = dataHoraInicioStr.substring(0, 10);
								String horaInicio = dataHoraInicioStr.substring(11);
								String dataFim = dataHoraFimStr.substring(0, 10);
								String horaFim = dataHoraFimStr.substring(11);
	
								AlertDialog alertDialog;
								alertDialog = new AlertDialog.Builder(_activityPai).create();
								alertDialog.setTitle("Informação");
								alertDialog.setMessage(
			    				String.format(
			    						"Regularização efetivada com sucesso. Estacionamento com início em %s às %s até %s às %s confirmado.\nSeu saldo atual é de R$ %s",
			    						dataInicio,
			    						horaInicio,
			    						dataFim,
			    						horaFim,
			    						Util.FormatarValorParaApresentacao(_controle.UsuarioSaldo)));
								alertDialog.setIcon(android.R.drawable.ic_dialog_info);
								alertDialog.setButton("OK", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// Closing the success dialog returns to the parent through
										// the event.
										if (Eventos != null) Eventos.retornarSelecionado();
									}
								});
								alertDialog.show();
							}
						}
						else
						{
							// Atualiza o novo saldo
							_controle.UsuarioSaldo = Util.ToDouble(dadosDaResposta[1]);
							// Bonus is field 2 in this reply; failures are ignored as in the
							// branch above.
							try
							{
								JSONObject cidade = _municipios.getJSONObject(_selCidade.getCurrentItem()); 
								cidade.put("VLBONUS", Util.ToDouble(dadosDaResposta[2])); 
							}
							catch (Exception e) { }
							
							// Informa sucesso
							AlertDialog alertDialog;
							alertDialog = new AlertDialog.Builder(_activityPai).create();
							alertDialog.setTitle("Informação");
							alertDialog.setMessage(
		    				String.format(
		    						"Regularização efetivada com sucesso.\nSeu saldo atual é de R$ %s",
		    						Util.FormatarValorParaApresentacao(_controle.UsuarioSaldo)));
							alertDialog.setIcon(android.R.drawable.ic_dialog_info);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Same return path as the parking-success dialog.
									if (Eventos != null) Eventos.retornarSelecionado();
								}
							});
							alertDialog.show();
						}
					}
				});
			}

			return null;
		}
	}
	//=========================================================================================================
    
    //=========================================================================================================
	// Classes Internas
	//
	public class DadosDaRegularizacao
	{
		/**
		 * Filled by index from the query reply. valor can later be replaced by a card price, and
		 * tempo is set just before payment.
		 */
		String status;
		String id_multa;
		String ura;
		String cidade;
		String ait;
		String placa;
		String data;
		String dataFinal;
		double valor;
		String codAproveita;
		String contPesquisa;
		int tempo;
	}
    //=========================================================================================================

	//=========================================================================================================
	// Adaptadores
	//

	//=========================================================================================================
	// Lista de Cidades
	//
	private class SelCidadeAdapter extends SelecaoAdapterTexto
	{
		// Constructor
		protected SelCidadeAdapter(Context context)
		{
			// The item text resource is registered, but the text itself is set in getItem.
			super(context, R.layout.selecaotexto, 0);
	        setItemTextResource(R.id.selecaotexto_txtDescricao);
		}

	    @Override
	    public int getItemsCount()
	    {
	    	// Returns 0 while _municipios is null, so the selector is empty until Atualizar runs.
	    	return _municipios == null ? 0 : _municipios.length();
	    }

	    @Override
	    protected CharSequence getItemText(int index)
	    {
    		// Returns empty text because getItem writes DESCRICAO into the view itself.
    		return "";
	    }

	    @Override
	    public View getItem(int indice, View convertView, ViewGroup parent)
	    {
	        View view = super.getItem(indice, convertView, parent);

	        // Each item takes the parent's full width and height, so one city fills the selector
	        // at a time.
	        view.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), parent.getHeight()));
	        
	    	JSONObject cidade = _municipios.optJSONObject(indice);
	    	TextView txtDescricao = (TextView)view.findViewById(R.id.selecaotexto_txtDescricao);
	    	txtDescricao.setTypeface(_tfArialBold);
	    	txtDescricao.setText(cidade.optString("DESCRICAO"));
	    	txtDescricao.setTextColor(0xFF000000);
	    	// Heights up to 480 px use size 16 and up to 900 px use 18; larger screens keep the
	    	// layout's size.
	    	if (_activityPai.ScreenHeight <= 480)
	    		txtDescricao.setTextSize(16);
	    	else if (_activityPai.ScreenHeight <= 900)
	    		txtDescricao.setTextSize(18);

	        return view;
	    }
	}
}
