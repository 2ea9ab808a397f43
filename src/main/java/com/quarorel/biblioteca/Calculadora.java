/*
 * Activity that drives a Calculos engine from a button layout. Each public handler taking a View
 * is a click target that forwards one action to the engine and then calls apresentarValores. That
 * method copies the current entry, memory and last answer into the three text fields and
 * re-highlights the pending operation button. Operation buttons are told apart by their tag, which
 * must equal the title of the matching Operacoes constant, both for dispatch in btOperacao_onClick
 * and for highlighting in configurarCor.
 */
package com.quarorel.biblioteca;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class Calculadora extends Activity {

    private Calculos _calculos=new Calculos();
    private EditText _txtResultado;
    private TextView _txtMemoria;
    private TextView _txtResposta;
    /**
     * The five operation buttons, kept so configurarCor can tint the one whose tag matches the
     * pending operation and clear the rest.
     */
    private ArrayList<Button> _operacoes=new ArrayList<Button>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculadora);
        _txtResultado=(EditText) findViewById(R.id.calculadora_txtResultado);
		_txtMemoria=(TextView) findViewById(R.id.calculadora_txtMemoria);
		_txtResposta=(TextView) findViewById(R.id.calculadora_txtResposta);  
		
		_operacoes.add((Button) findViewById(R.id.calculadora_btSomar));
		_operacoes.add((Button) findViewById(R.id.calculadora_btSubtrair));
		_operacoes.add((Button) findViewById(R.id.calculadora_btMultiplicar));
		_operacoes.add((Button) findViewById(R.id.calculadora_btDividir));
		_operacoes.add((Button) findViewById(R.id.calculadora__btPotenciaN));
		
		// Resets the engine and fills the fields so the screen starts from the engine's state of
		// "0" with no pending operation.
		limparTudo();
    }    
    
    public void apresentarValores() {
    	_txtResultado.setText(_calculos.getValorString());
    	_txtMemoria.setText("M="+_calculos.getMemoria());
    	_txtResposta.setText("ULT="+_calculos.getUltimaResposta());
    	configurarCor();
    }

	private void limparTudo() {
		_calculos.limparTudo();
		apresentarValores();
	}    
    
	// Highlights the button of the current operation
	private void configurarCor() {
		// In the error state the engine reports NONE, so normally no tag matches and every button
		// is cleared.
		Operacoes ope=_calculos.getOperacaoAtual();
		String tit=ope.getTitulo();
		Drawable drawbleVerde;
		Drawable drawbleBranco;
		
		int corVerde = -8618884;
		int corBranca = -16777046;
		 
		// Per LightingColorFilter, the first argument multiplies and the second adds to each color
		// channel of the tinted background.
		LightingColorFilter filtroVerde = new LightingColorFilter(corVerde, corBranca);
		
		for (Button item: _operacoes) {
			if (tit.equals(item.getTag())) {
				drawbleVerde=item.getBackground();
				drawbleVerde.setColorFilter(filtroVerde);
			} else {
				drawbleBranco=item.getBackground();
				drawbleBranco.clearColorFilter();
				item.setBackgroundDrawable(drawbleBranco);
			}			
		}
	}    
    
    public void btLimparTudo_onClick(View v) {
    	_calculos.limparTudo();
    	apresentarValores();
    }
    
    public void btBS_onClick(View v) {
    	_calculos.backspace();
    	apresentarValores();
    }    
    
    public void btInverterSinal_onClick(View v) {
    	_calculos.inverterSinal();
    	apresentarValores();
    }     
    
    public void btLimpar_onClick(View v) {
    	_calculos.limparValor();
    	apresentarValores();
    }     
    
    public void btSeparadorDecimal_onClick(View v) {
    	// The separator goes through the char overload, which rejects a second separator in the
    	// same entry.
    	_calculos.adicionarDigito(_calculos.SEPARADOR_DECIMAL);
    	apresentarValores();
    }       

    /**
     * Resolves the pending operation, and any parked lower-ranked one, into the entry field.
     */
    public void btIgual_onClick(View v) {
    	_calculos.igual();
    	apresentarValores();
    } 
    
    /**
     * Recalls the last computed result as the entry; the next digit starts a new number.
     */
    public void btUltimaResposta_onClick(View v) {
    	_calculos.ultimaResposta();
    	apresentarValores();
    } 
    
    /**
     * Memory handlers change only the memory line, except restore; each marks the entry so the
     * next digit replaces it.
     */
    public void btSomarMemoria_onClick(View v) {
    	_calculos.somarMemoria();
    	apresentarValores();
    }    
    
    public void btLimparMemoria_onClick(View v) {
    	_calculos.limparMemoria();
    	apresentarValores();
    }   
    
    public void btRestaurarMemoria_onClick(View v) {
    	_calculos.restaurarMemoria();
    	apresentarValores();
    }       
    
    public void btArmazenarMemoria_onClick(View v) {
    	_calculos.armazenarNaMemoria();
    	apresentarValores();
    }      
    
    public void btSubtrairMemoria_onClick(View v) {
    	_calculos.subtrairDaMemoria();
    	apresentarValores();
    }      
    
    public void btNumero_onClick(View v) {
    	// Reads the clicked button's label; only its first character reaches the engine, so digit
    	// buttons must be labeled with the digit itself.
    	Button item=(Button)findViewById(v.getId());
    	String valor=item.getText().toString();
    	_calculos.adicionarDigito(valor);
    	apresentarValores();
    }   
    
    public void btOperacao_onClick(View v) {
    	// A tag matching none of the five titles changes nothing but still refreshes the display.
    	if (v.getTag().equals(Operacoes.ADD.getTitulo())) {
    		_calculos.somar();
    	} else if (v.getTag().equals(Operacoes.SUBTRACT.getTitulo())) {
    		_calculos.subtrair();
    	} else if (v.getTag().equals(Operacoes.MULTIPLY.getTitulo())) {
    		_calculos.multiplicar();
    	} else if (v.getTag().equals(Operacoes.DIVIDE.getTitulo())) {
    		_calculos.dividir();
    	} else if (v.getTag().equals(Operacoes.POWER.getTitulo())) {
    		_calculos.potenciaN();
    	}
    	apresentarValores();
    } 
     
    public void btPercentual_onClick(View v) {
    	_calculos.percentual();
    	apresentarValores();
    }     

    public void btElevarAoQuadrado_onClick(View v) {
    	_calculos.elevarAoQuadrado();
    	apresentarValores();
    }       
    
    /**
     * Closes the screen; memory and last answer are held in this activity's engine object.
     */
    public void btFechar_onClick(View v) {
    	finish();
    }   
}
