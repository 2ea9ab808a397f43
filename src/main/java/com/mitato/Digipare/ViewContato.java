/*
 * Contact form that sends the user's typed message to the server. Tapping send checks for text,
 * asks for confirmation, then shows a progress dialog and runs EnviarMensagem in the background,
 * with a 30-second handler timeout in parallel. Whichever finishes first, the reply runnable or
 * the timeout, closes the progress dialog held in _aguarde. The reply also cancels the pending
 * timeout through _handler. Inicializar must run before sending, because the task reads the
 * Controle and the parent activity it stores.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;

public class ViewContato extends RelativeLayout
{
	public interface Eventos
	{
		void retornarSelecionado();
	}
	public Eventos Eventos;
	
	/**
	 * Context used for the confirmation and info dialogs; the progress dialog uses the parent
	 * activity instead.
	 */
	private Context _contexto;
	private Controle _controle;
	private AppBaseActivity _activityPai;
	private EditText _txtMensagem;
	/**
	 * The progress dialog currently open. It is set to null by whichever of the reply and the
	 * timeout closes it first, so the other side skips it.
	 */
	private ProgressDialog _aguarde;
	/**
	 * Created for each send so the reply can remove that send's pending timeout.
	 */
	private Handler _handler;
	private boolean _resolucaoAjustada;
	
	public ViewContato(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public ViewContato(Context context) 
	{
		super(context);
		initView(context);
	}

	private void initView(final Context context)
	{
		_resolucaoAjustada = false;
		_contexto = context;
		View view = LayoutInflater.from(context).inflate(R.layout.contato, null);
		addView(view);
		
		Typeface tfArial = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Light.ttf");
		Typeface tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");

		TextView lblRetornar = (TextView)findViewById(R.id.contato_lblRetornar);
		lblRetornar.setTypeface(tfArialBold);
		LinearLayout btRetornar = (LinearLayout) view.findViewById(R.id.contato_btRetornar);
		btRetornar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				if(Eventos != null)
					Eventos.retornarSelecionado();
			}
		});
		
		TextView lblMensagem = (TextView)findViewById(R.id.contato_lblMensagem);
		lblMensagem.setTypeface(tfArial);
		_txtMensagem = (EditText)findViewById(R.id.contato_txtMensagem);

		Button btEnviar = (Button)findViewById(R.id.contato_btEnviar);
		btEnviar.setTypeface(tfArialBold);
		btEnviar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Trims first, so a message of only spaces counts as empty and gets the warning.
				String mensagem = _txtMensagem.getText().toString().trim();
				if(mensagem.length() == 0)
				{
					MsgInfo("É necessário preencher a mensagem!");
					return;
				}
				
				AlertDialog alerta = new AlertDialog.Builder(_contexto)
				.setMessage("Confirma o envio da mensagem?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						// Closes the confirmation before the send starts, so the progress dialog
						// is not stacked over it.
						enviarMensagem();
					}
				})
				.setNegativeButton("Não", new DialogInterface.OnClickListener() 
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
						// Consome as teclas do device, inclusive o botao de retorno
						return true;
					}
				}).create();
				alerta.show();
			}
		});
	}

	public void Inicializar(Digipare app, AppBaseActivity activityPai)
	{
		_controle = app.Controle;
		_activityPai = activityPai;
		
		//Altera o tamanho dos objetos na tela de acordo com o tamanho da tela de dispositivo
		if(_activityPai.ScreenHeight <= 900 && !_resolucaoAjustada)
		{
			RelativeLayout layNavegacao = (RelativeLayout)findViewById(R.id.contato_layNavegacao);
			LayoutParams paramsRL = (RelativeLayout.LayoutParams)layNavegacao.getLayoutParams();
			// Shrinks the navigation bar to 80%, e.g. 100 px becomes 80 px; the flag stops
			// repeated calls from shrinking it further.
			paramsRL.height = (int)(paramsRL.height * 0.8);
			layNavegacao.setLayoutParams(paramsRL);
			
			TextView txt = (TextView)findViewById(R.id.contato_lblMensagem);
			txt.setTextSize(16);

			Button btOK = (Button) findViewById(R.id.contato_btEnviar);
			btOK.setTextSize(18);
			
			_resolucaoAjustada = true;
		}
	}

	private void apresentarProgresso(String texto)
	{
		// Closes any earlier progress dialog so only one is open at a time.
		if (_aguarde != null) _aguarde.dismiss();
		_aguarde = AppBaseActivity.CreateProgress(_activityPai, texto);
	}

	private void MsgInfo(String mensagem)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(_contexto).create();
		alertDialog.setTitle("Informação");
		alertDialog.setMessage(mensagem);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.show();
	}

	private void enviarMensagem()
	{
		String mensagem = _txtMensagem.getText().toString().trim();

		apresentarProgresso("Enviando a mensagem para o servidor");
		EnviarMensagem enviarMensagem = new EnviarMensagem();
		enviarMensagem.execute(mensagem);

		// The handler is made on the UI thread (this runs from a dialog click), so the timeout
		// runnable also runs there, after 30*1000 ms, which is 30 seconds.
		_handler = new Handler();
		_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
								
				// Acts only while the task is still running; a finished send has already removed
				// this callback through removeCallbacksAndMessages.
				if (enviarMensagem.getStatus() == AsyncTask.Status.RUNNING) 
				{
					enviarMensagem.cancel(true);
					if (_aguarde != null)
					{
						_aguarde.dismiss();
						_aguarde = null;
					}
					MsgInfo("Houve um erro no envio da mensagem ao servidor. Tente novamente!");
				}
			}
		}, 30*1000);
	}

	//Efetua o envio da mensagem do contato
	protected class EnviarMensagem extends AsyncTask<String, Integer, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			final Parametro<String> mensagem = new Parametro<String>();
			// mensagem is an out parameter that receives the server's text, which is shown to the
			// user whatever the outcome; resultado only decides whether the screen closes.
			final boolean resultado = _controle.WS.EnviarMensagem(params[0], mensagem);
			
			// The UI work is posted to the main thread because doInBackground runs on a worker
			// thread.
			_activityPai.runOnUiThread(new Runnable()
			{
				public void run() 
				{
					// Removes the pending timeout so the error dialog does not appear after a
					// reply has arrived.
					_handler.removeCallbacksAndMessages(null);
					if (_aguarde != null)
					{
						_aguarde.dismiss();
						_aguarde = null;
					}
					// The typed text is cleared on every reply, whether or not the send succeeded.
					_txtMensagem.setText("");
					MsgInfo(mensagem.getValor());
					if(resultado && Eventos != null)
						Eventos.retornarSelecionado();
				}
			});
			return null;
		}
	}
	
}
