/*
 * Numeric keypad screen that builds a number as text and hands it back to the caller. Apresentar
 * starts it for a result with the length limit, decimal count, label and starting value as extras;
 * onCreate reads them back and, on short screens, shrinks the fields and keys. Each key press goes
 * through CaracterAceito, which enforces the length and decimal limits, and the handlers tidy a
 * leading dot or sign before showing the text. _primeiroCaracter makes the first press replace the
 * preloaded value, and confirm returns the text to the caller.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Util;

public class ViewTecladoNumerico extends AppBaseActivity
{
	/**
	 * Maximum text length counting every character, dot and any sign included; 0 when the extra is
	 * missing, so nothing can be typed.
	 */
	private int _tamanhoMaximo;
	private int _decimais;
	private boolean _apenasInteiros;
	private TextView _txtNumero;
	/**
	 * True until the first key press, which clears the preloaded value so typing replaces it
	 * instead of appending to it.
	 */
	private boolean _primeiroCaracter;

	/**
	 * Integer-only form: passes 0 decimals and an empty starting value.
	 */
	public static void Apresentar(Activity contexto, String descricao, int tamanhoMaximo, int identificador)
	{
		Apresentar(contexto, descricao, tamanhoMaximo, 0, "", identificador);
	}

	/**
	 * identificador becomes the request code the caller sees in its result; REORDER_TO_FRONT
	 * brings an existing keypad instance forward instead of stacking a new one.
	 */
	public static void Apresentar(Activity contexto, String descricao, int tamanhoMaximo, int decimais, String valor, int identificador)
	{
		Intent i = new Intent(contexto, ViewTecladoNumerico.class);
		i.putExtra("TAM", tamanhoMaximo);
		i.putExtra("DEC", decimais);
		i.putExtra("DES", descricao);
		i.putExtra("VAL", valor);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		contexto.startActivityForResult(i, identificador);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tecladonumerico);

		// Controles
		_txtNumero = (TextView) findViewById(R.id.tecladonumerico_txtNumero);
		TextView txtDescricao = (TextView) findViewById(R.id.tecladonumerico_txtDescricao);

		// Parâmetros
		Intent i = getIntent();

		_tamanhoMaximo = i.getIntExtra("TAM", 0);
		_decimais = i.getIntExtra("DEC", 0);
		// Zero decimals means the dot key is never accepted.
		_apenasInteiros = (_decimais == 0);

		String descricao = i.getStringExtra("DES");

		if (descricao != null)
		{
			txtDescricao.setText(descricao);
		}

		String valor = i.getStringExtra("VAL");

		if (valor != null)
		{
			_txtNumero.setText(valor);
		}

		// Up to a ScreenHeight of 480 every key shrinks to half size with 24 text and the number
		// uses 20; from 481 to 900 keys scale by 0.8 with 30 text and the number uses 24; above
		// 900 the layout is left as it is.
		if (ScreenHeight <= 900)
		{
			// One typeface is loaded once and shared by the number, the description and every key.
			Typeface tfArialBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

			RelativeLayout.LayoutParams params;

			_txtNumero.setTextSize(ScreenHeight <= 480 ? 20.0f : 24.0f);
			_txtNumero.setTypeface(tfArialBold);

			params = (RelativeLayout.LayoutParams) txtDescricao.getLayoutParams();
			// The compound assignment multiplies as double and truncates back to int, so a height
			// of 75 times 0.8 gives 60.
			params.height *= (ScreenHeight <= 480 ? 0.7 : 0.8);
			txtDescricao.setLayoutParams(params);
			txtDescricao.setTextSize(ScreenHeight <= 480 ? 12.0f : 14.0f);
			txtDescricao.setTypeface(tfArialBold);

			// The same scaling block repeats for each key below; a key added to the layout needs
			// its own block to match the others.
			Button bt0 = (Button) findViewById(R.id.tecladonumerico_bt0);

			params = (RelativeLayout.LayoutParams) bt0.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt0.setLayoutParams(params);
			bt0.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt0.setTypeface(tfArialBold);

			Button bt1 = (Button) findViewById(R.id.tecladonumerico_bt1);

			params = (RelativeLayout.LayoutParams) bt1.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt1.setLayoutParams(params);
			bt1.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt1.setTypeface(tfArialBold);

			Button bt2 = (Button) findViewById(R.id.tecladonumerico_bt2);

			params = (RelativeLayout.LayoutParams) bt2.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt2.setLayoutParams(params);
			bt2.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt2.setTypeface(tfArialBold);

			Button bt3 = (Button) findViewById(R.id.tecladonumerico_bt3);

			params = (RelativeLayout.LayoutParams) bt3.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt3.setLayoutParams(params);
			bt3.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt3.setTypeface(tfArialBold);

			Button bt4 = (Button) findViewById(R.id.tecladonumerico_bt4);

			params = (RelativeLayout.LayoutParams) bt4.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt4.setLayoutParams(params);
			bt4.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt4.setTypeface(tfArialBold);

			Button bt5 = (Button) findViewById(R.id.tecladonumerico_bt5);

			params = (RelativeLayout.LayoutParams) bt5.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt5.setLayoutParams(params);
			bt5.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt5.setTypeface(tfArialBold);

			Button bt6 = (Button) findViewById(R.id.tecladonumerico_bt6);

			params = (RelativeLayout.LayoutParams) bt6.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt6.setLayoutParams(params);
			bt6.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt6.setTypeface(tfArialBold);

			Button bt7 = (Button) findViewById(R.id.tecladonumerico_bt7);

			params = (RelativeLayout.LayoutParams) bt7.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt7.setLayoutParams(params);
			bt7.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt7.setTypeface(tfArialBold);

			Button bt8 = (Button) findViewById(R.id.tecladonumerico_bt8);

			params = (RelativeLayout.LayoutParams) bt8.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt8.setLayoutParams(params);
			bt8.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt8.setTypeface(tfArialBold);

			Button bt9 = (Button) findViewById(R.id.tecladonumerico_bt9);

			params = (RelativeLayout.LayoutParams) bt9.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			bt9.setLayoutParams(params);
			bt9.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			bt9.setTypeface(tfArialBold);
			
			Button btPonto = (Button) findViewById(R.id.tecladonumerico_btPonto);

			params = (RelativeLayout.LayoutParams) btPonto.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			btPonto.setLayoutParams(params);
			btPonto.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			btPonto.setTypeface(tfArialBold);

			Button btApagar = (Button) findViewById(R.id.tecladonumerico_btApagar);

			params = (RelativeLayout.LayoutParams) btApagar.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			btApagar.setLayoutParams(params);
			btApagar.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			btApagar.setTypeface(tfArialBold);

			Button btConfirmar = (Button) findViewById(R.id.tecladonumerico_btConfirmar);

			params = (RelativeLayout.LayoutParams) btConfirmar.getLayoutParams();
			params.width *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			params.height *= (ScreenHeight <= 480 ? 0.5 : 0.8);
			btConfirmar.setLayoutParams(params);
			btConfirmar.setTextSize(ScreenHeight <= 480 ? 24.0f : 30.0f);
			btConfirmar.setTypeface(tfArialBold);
		}

		_primeiroCaracter = true;
	}

	/**
	 * Rejects everything once the text reaches _tamanhoMaximo. A dot passes only when decimals are
	 * allowed and none is present yet; a digit passes unless the decimal part is already full.
	 */
	private boolean CaracterAceito(char c)
	{
		boolean aceito = false;

		String numero = _txtNumero.getText().toString();

		if (numero.length() < _tamanhoMaximo)
		{
			aceito = (c != '.' || (!_apenasInteiros && _decimais != 0 && !numero.contains(".")));

			if (aceito && !_apenasInteiros && Character.isDigit(c))
			{
				boolean emDecimal = false;
				int nDecimais = 0;

				// The count starts at the dot and stops before the last character, so it equals
				// the digits after the dot. With _decimais 2, "1.2" counts 1 and takes another
				// digit, while "1.23" counts 2 and rejects the next.
				for (int x = 0; x < numero.length() - 1; x++)
				{
					if (numero.charAt(x) == '.')
					{
						if (numero.charAt(x) != '-')
						{
							emDecimal = true;
						}
					}

					if (emDecimal)
					{
						nDecimais++;
					}
				}

				if (emDecimal && nDecimais >= _decimais)
				{
					aceito = false;
				}
			}
		}

		return aceito;
	}

	/**
	 * Shared click handler of the digit and dot keys, which are told apart by view id.
	 */
	public void btNumero_onClick(View v)
	{
		char caracter= 0;

		switch (v.getId())
		{
			case R.id.tecladonumerico_bt7 : caracter = '7'; break;
			case R.id.tecladonumerico_bt8 : caracter = '8'; break;
			case R.id.tecladonumerico_bt9 : caracter = '9'; break;
			case R.id.tecladonumerico_bt4 : caracter = '4'; break;
			case R.id.tecladonumerico_bt5 : caracter = '5'; break;
			case R.id.tecladonumerico_bt6 : caracter = '6'; break;
			case R.id.tecladonumerico_bt1 : caracter = '1'; break;
			case R.id.tecladonumerico_bt2 : caracter = '2'; break;
			case R.id.tecladonumerico_bt3 : caracter = '3'; break;
			case R.id.tecladonumerico_bt0 : caracter = '0'; break;
			case R.id.tecladonumerico_btPonto : caracter = '.'; break;
		}

		// Clearing happens before the acceptance check, so the first press wipes the preloaded
		// value even if the key is then rejected.
		if (_primeiroCaracter)
		{
			_txtNumero.setText("");
			_primeiroCaracter = false;
		}

		if (CaracterAceito(caracter))
		{
			String numero = _txtNumero.getText().toString();

			// A leading dot becomes "0.", so "." on an empty field shows "0.".
			if (numero.length() == 0 && caracter == '.')
			{
				numero = "0" + String.valueOf(caracter);
			}
			else
			{
				numero += String.valueOf(caracter);
			}

			// A lone sign, which can only come from a preloaded value, is replaced by "0".
			if (numero.equals("-") || numero.length() == 0)
			{
				numero = "0";
			}

			if (Util.ToDouble(numero) == 0 && numero.indexOf("-") == 0)
			{
				numero = numero.substring(1);
			}

			_txtNumero.setText(numero);
		}
	}

	/**
	 * Removes the last character, while the first press instead clears the preloaded value
	 * entirely; a lone sign left behind is cleared too, so "-5" becomes empty.
	 */
	public void btApagar_onClick(View v)
	{
		if (_primeiroCaracter)
		{
			_txtNumero.setText("");
			_primeiroCaracter = false;
		}

		String numero = _txtNumero.getText().toString();

		if (numero.length() != 0)
		{
			if (numero.length() == 1)
			{
				numero = "";
			}
			else
			{
				numero = numero.substring(0, numero.length() - 1);
			}

			if (numero.equals("-"))
			{
				numero = "";
			}

			_txtNumero.setText(numero);
		}
	}

	/**
	 * Returns the shown text, which may be empty, under "R" with result code 1, whatever the
	 * number of decimals typed.
	 */
	public void btConfirmar_onClick(View v)
	{
		Intent i = new Intent();
		i.putExtra("R", _txtNumero.getText().toString());
		setResult(1, i);
		finish();
	}
}
