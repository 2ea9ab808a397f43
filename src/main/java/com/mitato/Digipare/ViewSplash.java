/*
 * Startup screen that gets runtime permissions and opens the local database before showing the
 * main screen. When permissions are in place it waits 500 ms on the UI thread. Then the Iniciar
 * thread opens the database, creates and initialises the controller in the shared _aplicacao,
 * opens ViewPrincipal and finishes. Otherwise it requests the whole list, and
 * onRequestPermissionsResult either resumes the same path or ends with a dialog.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;

import com.quarorel.biblioteca.BancoSqlite;

public class ViewSplash extends AppBaseActivity
{
	/**
	 * All entries are requested in one call, and startup continues only when every one is granted,
	 * so adding an entry makes it mandatory.
	 */
	private static String[] PERMISSOES =
	{
		android.Manifest.permission.INTERNET,
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION,
		android.Manifest.permission.ACCESS_NETWORK_STATE,
		android.Manifest.permission.CAMERA,
		android.Manifest.permission.FLASHLIGHT,
		android.Manifest.permission.READ_PHONE_STATE,
		android.Manifest.permission.VIBRATE,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static void Apresentar(Activity contexto)
	{
		Intent i = new Intent(contexto, ViewSplash.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contexto.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// Below API 22 the check is skipped; on API 22 the helper returns true anyway, so only API
		// 23 and up can reach the request.
		if ((Build.VERSION.SDK_INT < 22) || (permissoesConcedidas(this, PERMISSOES)))
		{
			Handler handler = new Handler();

			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					iniciar();
				}
			}, 500);
		}
		else
		{
			solicitarPermissoes();
		}
	}

	/**
	 * Left empty so the back key cannot dismiss the splash while startup runs.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Returns false at the first permission not granted; below API 23, or with a null context or
	 * array, it returns true without checking.
	 */
	private boolean permissoesConcedidas(Context contexto, String... permissoes)
	{
		if ((Build.VERSION.SDK_INT >= 23) && (contexto != null) && (permissoes != null))
		{
			for (String p : permissoes)
			{
				if (ActivityCompat.checkSelfPermission(contexto, p) != PackageManager.PERMISSION_GRANTED)
				{
					return false;
				}
			}
		}

		return true;
	}

	private void solicitarPermissoes()
	{
		int PERMISSION_ALL = 1;

		ActivityCompat.requestPermissions(this, PERMISSOES, PERMISSION_ALL);
	}

	private void finalizarComMensagem(String mensagem)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Informação");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(mensagem);
		builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// One denial ends startup with the dialog. An empty result array, as from an interrupted
		// request, passes this loop and the recheck below asks again if anything is still missing.
		for (int resultado : grantResults)
		{
			if (resultado != PackageManager.PERMISSION_GRANTED)
			{
				finalizarComMensagem("DigiPare necessita da permissão para lhe oferecer todas as facilidades do nosso produto.");
				return;
			}
		}

		if (permissoesConcedidas(this, PERMISSOES))
		{
			Handler handler = new Handler();

			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					iniciar();
				}
			}, 500);
		}
		else
		{
			solicitarPermissoes();
		}
	}

	private void iniciar()
	{
		Iniciar iniciar = new Iniciar();

		iniciar.start();
	}

	protected class Iniciar extends Thread
	{
		/**
		 * Dialogs must be built on the UI thread, so the message is posted there.
		 */
		private void erro(final String mensagem)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					finalizarComMensagem(mensagem);
				}
			});
		}

		private boolean abrirBanco()
		{
			boolean sucesso = true;

			_aplicacao.Banco = new BancoSqlite(_aplicacao, "digipare.db", 1);

			if (!_aplicacao.Banco.TabelaExiste("android_metadata"))
			{
				_aplicacao.Banco.ExecutarComando("CREATE TABLE android_metadata (locale TEXT DEFAULT 'pt_BR')");
				_aplicacao.Banco.ExecutarComando("INSERT INTO android_metadata VALUES ('pt_BR')");
			}

			// On failure the database's own message is shown, and false stops run before the
			// controller is built.
			if (!_aplicacao.Banco.ProcessarTabelasDoDicionario("TAB_", true))
			{
				erro(_aplicacao.Banco.getMensagem());
				sucesso = false;
			}

			return sucesso;
		}

		@Override
		public void run()
		{
			if (abrirBanco())
			{
				// Banco is assigned before Controle is created and initialised; the main screen
				// opens only after both, and finish keeps the splash out of the back stack.
				_aplicacao.Controle = new Controle(_aplicacao);
				_aplicacao.Controle.Inicializar(ViewSplash.this);

				ViewPrincipal.Apresentar(ViewSplash.this);

				finish();
			}
		}
	}
}
