/*
 * Keeps a calculator's typed entry as text and evaluates binary operations on BigDecimal with a
 * two-level precedence scheme. Digits build _valorAtual. An operation call stores the entry as the
 * left operand and, depending on the rank of the new operation against the pending one, either
 * computes now or parks the pending pair in _operacaoSalva and _numeroSalvo for igual or a
 * lower-ranked operation to finish. Results pass through formatNumber, which caps the display at
 * MAX_DIGITOS characters. An exception during a calculation sets an error flag that makes every
 * other public mutator return early until limparTudo.
 */
package com.quarorel.biblioteca;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Calculos {
	
	public char SEPARADOR_DECIMAL='.';
	/**
	 * Static but assigned in the constructor, so each new instance sets these shared values again.
	 */
	public static int MAX_DIGITOS;  
	public static String STATUS_ERRO; 
	
    private StringBuilder _valorAtual;
    private Operacoes _operacaoAtual;
    private BigDecimal _ultimoNumero;
    /**
     * True when the entry shows a result or a just-stored operand, so the next digit replaces it
     * instead of appending.
     */
    private boolean _limparEntrada;
    /**
     * Pending lower-ranked operation and its left operand, parked while a higher-ranked one is
     * entered.
     */
    private Operacoes _operacaoSalva;
    private BigDecimal _numeroSalvo;
    private boolean _emErro;
    private BigDecimal _ultimaResposta=BigDecimal.ZERO;
    private BigDecimal _memoria=BigDecimal.ZERO;

	public Calculos() {
		MAX_DIGITOS=20;
		STATUS_ERRO="- ERRO -";
		limparTudo();
	}
	    
    /**
     * Memory and last answer survive a full clear; the null checks only guard them. This is the
     * only method that leaves the error state.
     */
    public void limparTudo() {
    	_valorAtual = new StringBuilder("0");
        _ultimoNumero = BigDecimal.ZERO;
        _numeroSalvo = BigDecimal.ZERO;
        _operacaoAtual = Operacoes.NONE;
        _operacaoSalva = Operacoes.NONE;        
        if (_memoria==null) {
        	_memoria=BigDecimal.ZERO;
        }
        if (_ultimaResposta==null) {
        	_ultimaResposta=BigDecimal.ZERO;
        }
        _limparEntrada = true;
        _emErro = false;
    }       
    
    public void limparValor() {
        if (_emErro) return;
        _valorAtual.setLength(0);
        _valorAtual.append("0");
        _limparEntrada = true;
    }    

    /**
     * Division by zero, a non-finite power or a result too long for the display puts the
     * calculator in error.
     */
    private void calcular() {
        if (_emErro) return;
        try {
        	_ultimaResposta= executarCalculo(_operacaoAtual, _ultimoNumero, getValorNumerico());
        	configurarValor(formatNumber(_ultimaResposta));
        	_limparEntrada = true;
        } catch(Exception ex) {
        	setErro(true);
        }        
    }
    
    private BigDecimal executarCalculo(Operacoes operacao, BigDecimal ultimoNumero, BigDecimal atual) {
    	BigDecimal resposta=atual;
        // Indexes 1 to 5 select add, subtract, multiply, divide and power; any other index returns
        // the entry unchanged.
        switch (operacao.getIndice()) {
        case 1:
        	resposta= ultimoNumero.add(atual);
            break;
        case 2:
        	resposta= ultimoNumero.subtract(atual);
            break;
        case 3:
        	resposta=  ultimoNumero.multiply(atual);
            break;
        case 4:
        	// Keeps MAX_DIGITOS decimal places rounded half up, then drops trailing zeros: 1/3
        	// gives 0.33333333333333333333 and 6/4 gives 1.5.
        	resposta=ultimoNumero.divide(atual, MAX_DIGITOS, RoundingMode.HALF_UP).stripTrailingZeros();
            break;
        case 5:
        	// Goes through double, so large or fractional results lose precision, and NaN or
        	// infinity makes the BigDecimal constructor throw.
        	resposta=new BigDecimal(Math.pow(ultimoNumero.doubleValue(), atual.doubleValue()));
        	break;
        }
    	
    	return resposta;
    }

    /**
     * Text that does not parse, such as the error text, reads as zero.
     */
    private BigDecimal getValorNumerico() {
        BigDecimal bigd;
        try {
            bigd = new BigDecimal(getValorString());
        } catch (Exception e) {
            bigd = new BigDecimal(0);
        }
        return bigd;
    }  
    
    public String getValorString(){
    	return _valorAtual.toString();
    }
    
    private boolean isDecimal() {
        return _valorAtual.toString().indexOf(SEPARADOR_DECIMAL) >= 0 ? true : false;
    }   
    
    private void configurarValor(String novoValor) {
        _valorAtual.setLength(0);
        _valorAtual.append(novoValor);
    }
    
    private void configurarValor(BigDecimal novoValor) {
    	try {
            configurarValor(formatNumber(novoValor));
    	} catch (Exception ex) {
    		setErro(true);
    	}
    }
    
    private void setErro(boolean valor) {
        _emErro = valor; 
        _limparEntrada = true; 
        if (!valor) {
        	limparValor();
        } else {
        	configurarValor(STATUS_ERRO);
        }
    }
    
    public void adicionarDigito(char numero) {
        // The length and separator limits are skipped while _limparEntrada is set, because the
        // entry is about to be replaced.
        if (_emErro ||
        		(_valorAtual.length() >= MAX_DIGITOS && !_limparEntrada) ||
        		(numero==SEPARADOR_DECIMAL && isDecimal() && !_limparEntrada) ||
        		(numero!=SEPARADOR_DECIMAL && (numero < '0' || numero > '9')) ||
        		(_valorAtual.toString().equals("0") && numero=='0')
        	) return;

        if (_limparEntrada) {
            configurarValor("0");
            _limparEntrada = false;
        }

        // A lone "0" is replaced by a digit but kept before the separator, whose char code is
        // below '0': on a fresh entry '.' gives "0." and '7' gives "7".
        if (_valorAtual.toString().equals("0") && numero >= '0') {
            configurarValor("");
        }
        _valorAtual.append(numero);
    }  
    
    public void adicionarDigito(String valor){
    	if (_emErro) {
    		return;
    	}
    	
    	// Only the first character is used, so the string must not be empty.
    	adicionarDigito(valor.charAt(0));
    }
    
    private void iniciarOperacao(Operacoes operacaoAtual) {
        if (_emErro)
            return;

        // Nothing is computed when no operation is pending or no number has been typed since the
        // last operation, so pressing several operations in a row just replaces the pending one.
        if (_operacaoAtual != Operacoes.NONE && !_limparEntrada) {
            // If MULTIPLY ranks above ADD, typing 2 + 3 × 4 + parks ADD with 2 at ×. At the second
            // +, it computes 3×4=12, then 2+12=14, and 14 becomes the left operand.
            if (operacaoAtual.getPrecedencia()== _operacaoAtual.getPrecedencia()) {
                calcular();
            } else if (operacaoAtual.getPrecedencia() > _operacaoAtual.getPrecedencia()) {
                _operacaoSalva = _operacaoAtual;
                _numeroSalvo = _ultimoNumero;
            } else if (operacaoAtual.getPrecedencia() < _operacaoAtual.getPrecedencia()) {
                calcular();
                _operacaoAtual = _operacaoSalva;
                _ultimoNumero = _numeroSalvo;
                calcular();
                _operacaoSalva = Operacoes.NONE;
            }
        }

        if (!_emErro) {
            _limparEntrada = true;
            _operacaoAtual = operacaoAtual;
            _ultimoNumero = getValorNumerico();
        }
    }    
    
    public void backspace() {
        if (_emErro) return;

         // An emptied entry, or one left as a lone minus sign, falls back to "0".
         _valorAtual.deleteCharAt(_valorAtual.length()-1);
         if (_valorAtual.length()==0) {
        	 _valorAtual.append('0');
         }
         if (_valorAtual.toString().equals("-")) {
             configurarValor("0");
         }
    }
    
    public void somar() {
        if (_emErro) return;
        iniciarOperacao(Operacoes.ADD);
    }    

    public void dividir() {
        if (_emErro) return;
        iniciarOperacao(Operacoes.DIVIDE);
    }    
    
    public void multiplicar() {
        if (_emErro) return;
        iniciarOperacao(Operacoes.MULTIPLY);
    }   
    
    public void percentual() {
        if (_emErro) return;

        // Dividing by 100 is always exact. With add or subtract pending, the percent is taken of
        // the left operand: 200 + 10 % turns the entry into 20, so = gives 220.
        BigDecimal r = getValorNumerico().divide(new BigDecimal(100));
        if (_operacaoAtual == Operacoes.ADD ||  _operacaoAtual == Operacoes.SUBTRACT ) {
            configurarValor(_ultimoNumero.multiply(r));
        } else {
            configurarValor(r);
        }
    }
    
    public void potenciaN() {
        if (_emErro) return;
        iniciarOperacao(Operacoes.POWER);
    }     
    
    public void elevarAoQuadrado() {
        if (_emErro) return;
        // Squares exactly; a result too long to display puts the calculator in error through
        // configurarValor.
        configurarValor(getValorNumerico().pow(2));
    }     
    
    public void subtrair() {
        if (_emErro) return;
        iniciarOperacao(Operacoes.SUBTRACT);
    }     
    
    public void inverterSinal() {
        if (_emErro) return;
        // Toggles a minus on the text itself, so "0" becomes "-0", which still parses as zero.
        if (_valorAtual.charAt(0) != '-') {
            _valorAtual.insert(0, '-');
        } else {
        	_valorAtual.deleteCharAt(0);
        }        
    }     
    
    public void igual() {
        if (_emErro) return;

        // A parked operation is finished after the pending one, whose result becomes its right
        // operand.
        if (_operacaoSalva != Operacoes.NONE) {
            calcular();
            _operacaoAtual = _operacaoSalva;
            _ultimoNumero = _numeroSalvo;
            _operacaoSalva = Operacoes.NONE;
            _numeroSalvo = BigDecimal.ZERO;
        }

        calcular();
        // With no operation pending, the next operation starts from the shown result instead of
        // computing again.
        _operacaoAtual = Operacoes.NONE;
        _ultimoNumero = BigDecimal.ZERO;
    }    
    
    public String formatNumber(BigDecimal value) throws Exception {
        String result = "";
        if (value != null) {
            BigDecimal r = value.stripTrailingZeros();
            // The integer digit count is the plain text length minus sign, separator and decimals:
            // -12.5 gives 5-1-1-1=2, leaving 20-2-1-1=16 optional decimal places.
            int signal=(r.signum()>=0)?0:1;
            int casas=r.scale();
            int sep=(casas>0) ? 1:0;        
            // A negative scale, as for 1000 stripped to 1E+3, counts no decimals, while
            // toPlainString still writes all four integer digits.
            int tamInt=r.toPlainString().length()-Math.max(casas,0)-sep-signal;
            
            if (tamInt>MAX_DIGITOS) {
            	throw new ArithmeticException("Número muito grande");
            } 
            
            int tamDecimais=MAX_DIGITOS-tamInt-sep-signal;
            
            DecimalFormat f;
            if (casas<=0) { 
            	f=new DecimalFormat("0");
            } else {
            	char[] zeros = new char[tamDecimais];
             	// A new char array is filled with '\0', so the replace yields tamDecimais '#'
             	// signs, each an optional digit in the pattern.
             	String casasDecimais= new String(zeros).replace("\0", "#");
                f=new DecimalFormat("0."+casasDecimais);            	
            }
            // English symbols make the output use '.', matching SEPARADOR_DECIMAL and BigDecimal
            // parsing; extra decimals round with DecimalFormat's default half-even mode.
            f.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
                              
            result=f.format(r);
            if (result.length()>MAX_DIGITOS) {
               throw new ArithmeticException("Número muito grande");
            }
        }
        
        return result.toString();
    } 
    
    public Operacoes getOperacaoAtual() {
    	// Reports NONE in error so the screen highlights no operation.
    	return !_emErro ? _operacaoAtual : Operacoes.NONE;
    }

    public String getUltimaResposta() {
    	// Returns an empty string when the value cannot be formatted, as getMemoria does.
    	String resposta="";
    	try {
    		resposta=formatNumber(_ultimaResposta);
    	} catch (Exception ex) {
    	}
    	return resposta;
    }    
 
    
    public String getMemoria() {
    	String resposta="";
    	
    	try {
    		resposta=formatNumber(_memoria);
    	} catch (Exception ex) {
    	}
    	return resposta;
    }    
    
    /**
     * Keeps only digits and the separator, each still passing the char overload's limits.
     */
    public void entrada(String entrada) {
        if (_emErro)
            return;
        for(int i=0;i<entrada.length();i++){
        	char valor=entrada.charAt(i);
        	if(valor>='0' && valor<='9') {
        		adicionarDigito(valor);
        	}
        	if(valor==SEPARADOR_DECIMAL) {
        		adicionarDigito(SEPARADOR_DECIMAL);
        	}
        }
    }   
    
    public void ultimaResposta() {
        if (_emErro) return;
        // Marking the entry lets the next digit start a new number rather than extend the recalled
        // one.
        configurarValor(_ultimaResposta);
        _limparEntrada = true;
    }
    
    public void somarMemoria() {
        if (_emErro) return;
        // Memory operations read the entry as shown, so text that does not parse counts as zero.
        _memoria=_memoria.add(getValorNumerico());
        _limparEntrada = true;
    }     
    
    public void limparMemoria() {
        if (_emErro) return;
        _memoria=BigDecimal.ZERO;
        _limparEntrada = true;
    }    
    
    public void restaurarMemoria() {
        if (_emErro) return;
        configurarValor(_memoria);
        _limparEntrada = true;
    }       
    
    public void armazenarNaMemoria() {
        if (_emErro) return;
        _memoria=getValorNumerico();
        _limparEntrada = true;
    }     
    
    public void subtrairDaMemoria() {
        if (_emErro) return;
        _memoria=_memoria.subtract(getValorNumerico());
        _limparEntrada = true;
    }     
}
