/*
 * Wraps one SQLite database file for an Android app, and loads table definitions and data from
 * text files. The query and command methods each take a one-permit semaphore, open the database,
 * run one statement, close it in finally and release the permit; failures land in _mensagem, which
 * getMensagem exposes. ProcessarTabelasDoDicionario and ProcessarArquivo feed each file to
 * ProcessarTabela, which reads it line by line. It creates or rebuilds the table from *FLD:, sets
 * the unique PK_ index from *PKY:, syncs other indexes from *IDX:, clears rows on *TOT: and
 * applies I:, A: and D: records. Progress, the current table and errors go out as broadcast
 * intents whose extra "P" holds the value.
 */
package com.quarorel.biblioteca;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

/**
 * Classe generica com o objetivo de simplificar o tratamento
 * basico dos bancos de dados SQLite
 */
public class BancoSqlite extends SQLiteOpenHelper
{
    // dados do banco
	private String _nomeDoArquivo;
	/**
	 * Context used for the database path, the assets listing and sending every progress broadcast.
	 */
	private Context _contexto = null;
	/**
	 * Last error text. Most methods clear it when they start and set it on failure, so read it
	 * right after the call that failed; ProcessarTabelasDoDicionario and ProcessarArquivo also put
	 * it in the error broadcast.
	 */
	private String _mensagem = "";

    /**
     * How ProcessarRegistro reads N (decimal) values. SemPontuacao always inserts a point using
     * the declared decimals, Determinar inserts one only when the value has no point, and
     * ComPontuacao keeps the value as written.
     */
    public enum ModoValorDecimal {
        ComPontuacao,
        SemPontuacao,
        Determinar
    }
	/**
	 * Set by ProcessarArquivo on each call and Determinar after construction;
	 * ProcessarTabelasDoDicionario does not change it, so it keeps whatever the last
	 * ProcessarArquivo call chose.
	 */
	private ModoValorDecimal _modoValorDecimal;

    /**
     * Which line kinds ProcessarTabela acts on. mpSchema handles *FLD:, *PKY: and *IDX: and stops
     * reading at the first *TOT: or record line; mpDados skips the schema lines and handles *TOT:
     * and records; mpTudo handles both.
     */
    public enum ModoDeProcessamento {
        mpTudo,
        mpSchema,
        mpDados
    }

    /**
     * States of the line-order check in ProcessarTabela: *FLD: only from enNADA, *PKY: only from
     * enFLD, *IDX: only from enFLD or enPKY. enDAT means the first record has already set up the
     * key check, the table structure and the write connection.
     */
    private enum Entradas {
        enNADA,
        enFLD,
        enPKY,
        enIDX,
        enTOT,
        enDAT
    }

    /**
     * Broadcast actions. Each intent carries extra "P": the table name for TABELA, an int from 0
     * to 100 for PERCENTUAL, and the _mensagem text for ERRO.
     */
    public final static String BANCO_PROCESSAMENTO_TABELA = "bancosqlite.custom.intent.action.PROCESSAMENTO_TABELA";
    public final static String BANCO_PROCESSAMENTO_PERCENTUAL = "bancosqlite.custom.intent.action.PROCESSAMENTO_PERCENTUAL";
    public final static String BANCO_PROCESSAMENTO_ERRO = "bancosqlite.custom.intent.action.PROCESSAMENTO_ERRO";

	/**
	 * private atributo constante para a TAG utilizada na impressao trace 
	 */
	private static final String DEBUG_TAG = BancoSqlite.class.getSimpleName();

    public final Object CriticalSection = new Object();
    /**
     * Single permit taken by obterSemaforo before each query or command method opens the database,
     * and released by liberarSemaforo in its finally block.
     */
    private final Semaphore semaforo = new Semaphore(1);

	
	/**
	 * Construtor da classe
	 * Passar como parametro:
	 * Context contexto de execucao
	 * String nomeDoArquivo: Nome do arquivo do banco de dados
	 * int versao: Versao do banco de dados
	 */
	public BancoSqlite(Context contexto, String nomeDoArquivo, int versao)
    {
        // The null argument selects the default cursor factory. The version only drives onCreate
        // and onUpgrade, which do nothing here besides logging, so tables come from the dictionary
        // loader.
        super(contexto, nomeDoArquivo, null, versao);
		_mensagem = "";

        _modoValorDecimal = ModoValorDecimal.Determinar;
        // Maps an attach alias to its database file path; filled by BancoAnexado and read by
        // ComandoParaAnexarBanco.
        _bancosAnexados = new HashMap<String, String>();

		_contexto = contexto;
		_nomeDoArquivo = nomeDoArquivo;
		
		Log.d(DEBUG_TAG, "Classe criada");
	}
	
	/**
	 * Referente a um Override do metodo OpenHelper
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No schema is created here; tables are built when definition files are processed.
		Log.d(DEBUG_TAG,"onCreate");
		
	}

	/**
	 * Referente a um Override do metodo OpenHelper
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version changes no tables; schema changes come from reprocessing the *FLD:
		// lines.
		Log.d(DEBUG_TAG,"onUpgrade");
		
	}

	/**
	 * Acesso ao atributo _mensagem
	 */
	public String getMensagem()
	{
		return _mensagem;
	}


    /////////////////////////////////////////////////////////////////////////////
    // Metodos para controle de ATTACH para acesso a bancos externos          //
    /////////////////////////////////////////////////////////////////////////////

    private HashMap<String, String> _bancosAnexados;

    /**
     * Registering an alias that already exists replaces its path.
     */
    public synchronized void BancoAnexado(String caminhoEArquivo, String apelido) {
        _bancosAnexados.put(apelido, caminhoEArquivo);
    }

    public synchronized String ComandoParaAnexarBanco(String apelido) {
        // An unknown alias returns null, and callers then skip the ATTACH and run their statement
        // without it.
        if (!_bancosAnexados.containsKey(apelido))
            return null;
        // Example: alias EXT registered with path /data/ext.db gives ATTACH '/data/ext.db' AS EXT,
        // so the next statement on that connection can use EXT.tabela.
        return String.format("ATTACH '%s' AS %s", _bancosAnexados.get(apelido), apelido);
    }

    /////////////////////////////////////////////////////////////////////////////
    
    
    /**
	 * Realiza uma copia do banco de dados para o cartao SD removivel
	 */
	public void ExportarParaCartao()
	{
		// Copies the database file byte for byte to the root of external storage under the same
		// file name. Nothing happens if storage is not writable or the file does not exist, and
		// every exception is swallowed, so the caller gets no sign of success or failure.
		try
		{
			// cartao SD removivel
		    File sd = Environment.getExternalStorageDirectory();
		    
		    // verifica se o cartao permite gravacao
		    if (sd.canWrite())
		    {
		    	File currentDB = _contexto.getDatabasePath(_nomeDoArquivo);

		        // banco de dados backup
		        currentDB.getAbsolutePath();
		    	String backupDBPath = _nomeDoArquivo;
		        File backupDB = new File(sd, backupDBPath);

		        // transfere dados
		        if (currentDB.exists())
		        {
		            // transferFrom copies src.size() bytes starting at position 0 of the
		            // destination, which is the whole file.
		            FileChannel src = new FileInputStream(currentDB).getChannel();
		            FileChannel dst = null;
		            try
		            {
		                dst = new FileOutputStream(backupDB).getChannel();
		                dst.transferFrom(src, 0, src.size());
		            }
		            finally
		            {
		                // The nested finally closes dst even when closing src throws.
		                try { src.close(); }
		                finally { if (dst != null) dst.close(); }
		            }
		        }
		    }
		}
		catch (Exception e){
		}
	}	

    /**
     * acquire blocks until the permit is free. Each interruption counts as one attempt, so the
     * fifth interruption gives up and returns false instead of waiting forever.
     */
    private synchronized boolean obterSemaforo() {
        // Tenta adquirir o semáforo.
        int tentativas = 0;
        while (tentativas < 5) {
            try {
                semaforo.acquire();
                return true;
            } catch (InterruptedException e) {
                tentativas++;
            }
        }
        // The caller decides how to report this; ExecutarComando returns false and the other query
        // methods throw.
        _mensagem = "Banco de dados não pode atender à solicitação";
        return false;
    }

    /**
     * Must be called once for each successful obterSemaforo, or later calls block in acquire.
     */
    private synchronized void liberarSemaforo() {
        // Libera o semáforo.
        semaforo.release();
    }


    /**
	 * Verifica se uma tabela existe
	 */
	public synchronized boolean TabelaExiste(String nomeDaTabela)
	{
        // Case-insensitive check against sqlite_master. It throws SQLException both when the
        // permit cannot be obtained and when the query fails, so callers never get a false for an
        // error.
        if(!obterSemaforo()){
            throw new SQLException("Banco de dados está bloqueado");
        }

		boolean existe = true;
		SQLiteDatabase banco = null;
		SQLiteStatement stm = null;
		
		// esvazia mensagem de erro
		_mensagem = "";

		try
		{
			// Repeats getReadableDatabase until the returned database reports open; the same loop
			// opens the database in every method here.
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);

			// Both sides are upper-cased, so CLIENTE, cliente and Cliente all match; the name is
			// bound as a parameter rather than formatted into the SQL.
			stm = banco.compileStatement("select count(*) from sqlite_master where upper(type)='TABLE' and upper(name)=?");
			stm.bindString(1, nomeDaTabela.toUpperCase());
			long tabelasEncontradas = stm.simpleQueryForLong();
			
			// existe starts true and turns false only when the count is zero.
			if (tabelasEncontradas <= 0) existe = false;
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            // _mensagem keeps the raw driver text, while the thrown exception adds the table name.
            throw new SQLException(String.format("Erro ao verificar tabela %s. Erro: %s", nomeDaTabela, ex.getMessage()));
		}
		finally
		{
			try
			{
				if(stm != null) stm.close();
				// The database is closed after every call, and the next method opens it again.
				if (banco != null) banco.close();
			}
			catch (Exception e)
			{
			}

            // Runs in finally, so the permit is freed on both success and exception.
            liberarSemaforo();
		}

		return existe;
	}

	/**
	 * Verifica se um indice existe dentro de uma tabela
	 */
	public synchronized boolean IndiceExiste(String nomeDaTabela, String nomeDoIndice)
	{
        // Same pattern as TabelaExiste, but the index must belong to the given table; an index
        // with that name on another table returns false.
        if(!obterSemaforo()){
            throw new SQLException("Banco de dados está bloqueado");
        }

		boolean existe = true;
		SQLiteDatabase banco = null;
		SQLiteStatement stm = null;
		
		// esvazia mensagem de erro
		_mensagem = "";

		try
		{
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);

			stm = banco.compileStatement("select count(*) from sqlite_master where upper(type)='INDEX' and upper(tbl_name)=? and upper(name)=?");
			stm.bindString(1, nomeDaTabela.toUpperCase());
			stm.bindString(2, nomeDoIndice.toUpperCase());
			long tabelasEncontradas = stm.simpleQueryForLong();
			
			if (tabelasEncontradas <= 0) existe = false;
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            throw new SQLException(String.format("Erro ao verificar índice %s. Erro: %s", nomeDoIndice, ex.getMessage()));
		}
		finally
		{
			try
			{
				if(stm != null) stm.close();
				if (banco != null) banco.close();
			}
			catch (Exception e)
			{
			}

            liberarSemaforo();
		}

		return existe;
	}	
	
	
	/**
	 * Executa comandos
	 */
	public synchronized boolean ExecutarComando(String comandoSQL, String bancoExterno)
	{
		// Runs one SQL statement on a writable database. Only SQLException becomes a false result
		// with the text in _mensagem; other exceptions propagate after the finally has closed the
		// database and released the permit.
		boolean sucesso = true;

        // Unlike the query methods, a blocked permit gives false rather than an exception.
        if(!obterSemaforo()){
            return false;
        }
		
		Log.d(DEBUG_TAG, "ExecutarComando: " + comandoSQL);
		
		SQLiteDatabase banco = null;

		// esvazia mensagem de erro
		_mensagem = "";

		try
		{
			do
            {
				banco = getWritableDatabase();
	        }
			while (banco.isOpen() == false);

			// bancoExterno must not be null; an empty string means no ATTACH. The ATTACH runs on
			// the same connection just before the command, so the command can refer to the alias.
			if (bancoExterno.length() > 0)
            {
                String sqlAnexar = ComandoParaAnexarBanco(bancoExterno);
                if (sqlAnexar != null) banco.execSQL(sqlAnexar);
			}

			// execSQL runs a single statement that returns no rows.
			banco.execSQL(comandoSQL);
		}
		catch (SQLException ex)
		{
			sucesso = false;
			_mensagem = ex.getMessage();
			Log.d(DEBUG_TAG, String.format("Erro em ExecutarComando: %s. Erro: %s", comandoSQL, ex.getMessage()));
		}
		finally
		{
			if (banco != null)
			{
				try { banco.close(); } catch (Exception e) {}
			}

            liberarSemaforo();
        }
		
		return sucesso;
	}


    /**
     * Same as ExecutarComando with no attached database.
     */
    public synchronized boolean ExecutarComando(String comandoSQL)
    {
        return ExecutarComando(comandoSQL, "");
    }
	
	
	/**
	 * Realiza uma consulta com o select count(*), devolvendo o valor 
	 * numerico encontrado apos a consulta
	 */
	public synchronized int SelectCount(String nomeDaTabela, String condicao)
	{
        // Returns count(*) narrowed from long to int. Like the other query methods, it throws
        // SQLException on any failure.
        if(!obterSemaforo()){
            throw new SQLException("Banco de dados está bloqueado");
        }

		int contagem = 0;
		SQLiteDatabase banco = null;
		SQLiteStatement stm = null;

		// esvazia mensagem de erro
		_mensagem = "";

		try
		{
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);

			// A null or empty condition drops the WHERE clause. Otherwise the text is placed as
			// is: ("CLIENTE", "ATIVO=1") gives select count(*) from CLIENTE where ATIVO=1.
			if ((condicao == null) || (condicao.length() == 0))
			{
				stm = banco.compileStatement(String.format("select count(*) from %s", nomeDaTabela));
			}
			else
			{
				stm = banco.compileStatement(String.format("select count(*) from %s where %s", nomeDaTabela, condicao));
			}
			long count = stm.simpleQueryForLong();
			// The cast keeps only the low 32 bits, which matters only for counts above
			// Integer.MAX_VALUE.
			contagem = (int)count;
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            throw new SQLException(String.format("Erro ao executar SelectCount na tabela %s. Erro: %s",
                    nomeDaTabela,ex.getMessage()));
		}
		finally
		{
			try
			{
                if(stm != null) stm.close();
				if (banco != null) banco.close();
			}
			catch (Exception e)
			{
			}

            liberarSemaforo();
		}

		
		return contagem;
	}

	/**
	 * Realiza uma consulta com a sintaxe do select sum().
	 * O primeiro parametro eh o nome da tabela, o segundo
	 * o campo para o sum() e o terceiro eh a condicao de
	 * pesquisa. Tratado apenas valor decimal na resposta
	 * da soma
	 */
	public synchronized double SelectSum(String nomeDaTabela, String nomeDoCampo, String condicao)
	{
        if(!obterSemaforo()){
            throw new SQLException("Banco de dados está bloqueado");
        }

		double soma = 0.00;
		SQLiteDatabase banco = null;
		SQLiteStatement stm = null;

		// esvazia mensagem de erro
		_mensagem = "";

		try
		{
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);

			// Example: ("PEDIDO", "VALOR", "CLIENTE=5") gives select sum(VALOR) from PEDIDO where
			// CLIENTE=5.
			if ((condicao == null) || (condicao.length() == 0))
			{
				stm = banco.compileStatement(String.format("select sum(%s) from %s", nomeDoCampo, nomeDaTabela));
			}
			else
			{
				stm = banco.compileStatement(String.format("select sum(%s) from %s where %s", nomeDoCampo, nomeDaTabela, condicao));
			}
			String valor = stm.simpleQueryForString();
			soma = Util.ToDouble(valor);
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            throw new SQLException(String.format("Erro ao executar SelectSum na tabela %s. Erro: %s",
                    nomeDaTabela,ex.getMessage()));
		}
		finally
		{
			try
			{
                if(stm != null) stm.close();
				if (banco != null) banco.close();
			}
			catch (Exception e)
			{
			}

            liberarSemaforo();
		}
		
		return soma;
	}


	public synchronized double SelectSum(String comandoSQL, String bancoExterno)
	{
        if(!obterSemaforo()){
            throw new SQLException("Banco de dados está bloqueado");
        }

		double soma = 0.00;
		SQLiteDatabase banco = null;
		SQLiteStatement stm = null;

		// esvazia mensagem de erro
		_mensagem = "";

		try
		{
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);

            if (bancoExterno.length() > 0)
            {
                String sqlAnexar = ComandoParaAnexarBanco(bancoExterno);
                if (sqlAnexar != null) banco.execSQL(sqlAnexar);
            }

            // The caller's text is compiled unchanged, so it must be a single statement returning
            // one value.
            stm = banco.compileStatement(comandoSQL);

			String valor = stm.simpleQueryForString();
			soma = Util.ToDouble(valor);
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            throw new SQLException(String.format("Erro ao executar %s. Erro: %s", comandoSQL,ex.getMessage()));
		}
		finally
		{
			try
			{
                if(stm != null) stm.close();
				if (banco != null) banco.close();
			}
			catch (Exception e)
			{
			}

            liberarSemaforo();
		}

		return soma;
	}


    /**
     * Same as SelectSum(comandoSQL, bancoExterno) with no attached database.
     */
    public synchronized double SelectSum(String comandoSQL)
    {
        return SelectSum(comandoSQL, "");
    }


	/**
	 * Remove uma tabela do banco de dados
	 */
	public synchronized void DropTable(String nomeDaTabela)
	{
		// IF EXISTS means a missing table is not an error; any other failure shows only in
		// getMensagem, because the boolean from ExecutarComando is dropped.
		ExecutarComando(String.format("DROP TABLE IF EXISTS %s", nomeDaTabela));
	}


    /**
     * Executa o comando VACUUM
     */
    public synchronized void Vacuum()
    {
        // Rebuilds the database file through ExecutarComando; the result is visible only through
        // getMensagem.
        ExecutarComando("VACUUM");
    }


	/**
	 * Recupera o dicionario da tabela indicada como parametro. Ele 
	 * eh procurado no diretorio de assets e deverah ser um arquivo
	 * de texto com nome no formato padrao TAB_nomedatabela.TXT
	 */
	public synchronized String DicionarioDaTabela(String nomeDaTabela)
	{
		// Example: CLIENTE looks for TAB_CLIENTE.TXT. The match against the root assets list
		// ignores case, so tab_cliente.txt is also found.
		String nomeDoArquivo = String.format("TAB_%s.TXT", nomeDaTabela);
		AssetManager assets = _contexto.getAssets();
		
		try 
		{
			String[] arquivos = assets.list("");
			for (String arquivo : arquivos)
			{
				// verifica apenas o nome do arquivo
				if (arquivo.equalsIgnoreCase(nomeDoArquivo))
				{
					// recupera stream do arquivo
					InputStream stream = assets.open(arquivo);
					
					// buffer com tamanho previsto para o arquivo
					StringBuilder sb = new StringBuilder(stream.available());
					
					// recupera conteudo do arquivo
					Scanner dados = new Scanner(stream, "ISO-8859-1");
					// Lines are joined with '\n', so CRLF endings become LF and the result always
					// ends with a newline when the file has any line.
					while (dados.hasNextLine())
					{
						sb.append(dados.nextLine());
						sb.append('\n');
					}
					dados.close();
					
					// fecha o stream
					stream.close();

					// retorna o conteudo do arquivo
					return sb.toString();
				}
			}
		}
		catch (Exception ex)
		{
			// Both a missing file and a read error return null; only a read error sets _mensagem.
			_mensagem = ex.getMessage();
		}
		
		return null;
	}

	/**
	 * Processa todos os arquivos do diretorio assets cujo nome comeca
	 * com o prefixo informado. O nome da tabela eh o nome do arquivo
	 * sem os 4 primeiros e os 4 ultimos caracteres. Se processarDados
	 * for falso, apenas a estrutura das tabelas eh processada.
	 */
	public synchronized boolean ProcessarTabelasDoDicionario(String prefixo, boolean processarDados)
	{
		// Processes every root asset whose first four characters match prefixo, stopping at the
		// first file that fails, and broadcasts the table name before each file and the error
		// message on failure.
		Log.d(DEBUG_TAG, "Iniciou ProcessarTabelasDoDicionario");
		
		SQLiteDatabase banco = null;
		String nomeDaTabela = "";
		boolean retorno = true;

		// recuperar assets como InputStream
		AssetManager assets = _contexto.getAssets();
		
		try
		{
			// This writable connection stays open for the whole loop, while each nested query or
			// command opens and closes the database on its own.
			do
            {
				banco = getWritableDatabase();
	        }
			while (banco.isOpen() == false);
			
			String[] arquivos = assets.list("");
			for (String arquivo : arquivos)
			{
				// verifica apenas o nome do arquivo
				if (arquivo.length() >= 4)
				{
					// Only the first four characters are compared, so a prefix of any other length
					// never matches. Example: prefix TAB_ and asset TAB_CLIENTE.TXT give table
					// CLIENTE, after removing four leading characters and the four-character
					// extension.
					if (arquivo.substring(0,4).equalsIgnoreCase(prefixo))
					{
						nomeDaTabela = arquivo.substring(4, arquivo.length() - 4);
						InputStream stream = assets.open(arquivo);
						
						Intent i = new Intent();
						i.setAction(BANCO_PROCESSAMENTO_TABELA);
						i.putExtra("P", nomeDaTabela);
						_contexto.sendBroadcast(i);						

						// processarDados false selects mpSchema, so tables and indexes are updated
						// and reading stops before the data.
						if (!ProcessarTabela(nomeDaTabela, stream, processarDados ? ModoDeProcessamento.mpTudo : ModoDeProcessamento.mpSchema))
						{
							stream.close();
							retorno = false;

							i = new Intent();
							i.setAction(BANCO_PROCESSAMENTO_ERRO);
							i.putExtra("P", _mensagem);
							_contexto.sendBroadcast(i);							
		
							// Files after the failing one are not processed, and the result is
							// false.
							break;
						}
						stream.close();
					}
				}
			}
		}
		catch (IOException ex)
		{
			// Only IOException from listing, opening or closing assets lands here; ProcessarTabela
			// catches its own errors and returns false.
			_mensagem = ex.getMessage();
			Log.d(DEBUG_TAG, String.format("ProcessarTabelasDoDicionario: %s. Mensagem: %s", nomeDaTabela, _mensagem));
			return false;
		}
		finally
		{
			if (banco != null)
			{
				try { banco.close(); } catch (Exception e) {}
			}
		}
		
		Log.d(DEBUG_TAG, "Encerrou ProcessarTabelasDoDicionario");
		return retorno;
	}

	/**
	 * Processa arquivo fisico contendo conjunto de dados para uma tabela. 
	 */
	public synchronized boolean ProcessarArquivo(String nomeDoArquivo, ModoValorDecimal modoValorDecimal)
	{
		// Loads one definition-and-data file from a file system path, always in mpTudo mode, using
		// the given decimal mode for N values.
		Log.d(DEBUG_TAG, "Iniciou ProcessarArquivo");

		// Stored in the field rather than passed along, because ProcessarRegistro reads it from
		// there; it stays in effect for later loads.
		_modoValorDecimal = modoValorDecimal;

		SQLiteDatabase banco = null;
		boolean retorno = true;
		String nomeDaTabela = "";
		
		try
		{
			do
            {
				banco = getWritableDatabase();
	        }
			while (banco.isOpen() == false);
			
			File arquivo = new File(nomeDoArquivo);
			nomeDaTabela = arquivo.getName();
			// The table name is the file name minus four leading and four trailing characters:
			// /sdcard/TAB_PEDIDO.TXT gives PEDIDO. A name shorter than eight characters throws,
			// which the catch turns into false.
			nomeDaTabela = nomeDaTabela.substring(4, nomeDaTabela.length() - 4); 
			InputStream stream = new FileInputStream(nomeDoArquivo);
			
			Intent i = new Intent();
			i.setAction(BANCO_PROCESSAMENTO_TABELA);
			i.putExtra("P", nomeDaTabela);
			_contexto.sendBroadcast(i);						
			
			// mpTudo applies the schema lines and the data in one pass.
			if (!ProcessarTabela(nomeDaTabela, stream, ModoDeProcessamento.mpTudo))
			{
				i = new Intent();
				i.setAction(BANCO_PROCESSAMENTO_ERRO);
				i.putExtra("P", _mensagem);
				_contexto.sendBroadcast(i);							

				stream.close();
				retorno = false;
			}
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
			Log.d(DEBUG_TAG, String.format("ProcessarArquivo: %s. Mensagem: %s", nomeDaTabela, _mensagem));
			return false;
		}
		finally
		{
			if (banco != null)
			{
				try { banco.close(); } catch (Exception e) {}
			}
		}

		Log.d(DEBUG_TAG, "Encerrou ProcessarArquivo");
		return retorno;
	}

	/**
	 * Recupera o conteudo do stream e monta descricao da tabela
	 */
	public synchronized boolean ProcessarTabela(String nomeDaTabela, InputStream stream, ModoDeProcessamento modoDeProcessamento)
	{
		// Reads the stream line by line as a small state machine, applying only the line kinds
		// that the chosen mode allows. Returns false with _mensagem set on the first rejected
		// line; every exception also gives false.
		Log.d(DEBUG_TAG, "Iniciou ProcessarTabela " + nomeDaTabela);
		
		SQLiteDatabase banco = null;
		StringBuilder sb = new StringBuilder(1000);
		boolean retorno = true;
		// Taken from available(), which can be 0 or fail for some streams; then no progress
		// broadcasts go out except the final 100.
		int tamanhoDoArquivo = 0;
		int tamanhoLido = 0;
		int percentual = 0;
		int percentualAnterior = 0;
		ArrayList<EstruturaDoCampo> estruturaDaTabela = new ArrayList<EstruturaDoCampo>();
		ContentValues valores = new ContentValues();
		boolean temChavePrimaria = false;
		
		// especificar tamanho do arquivo para barra de progresso
		try { tamanhoDoArquivo = stream.available(); } catch (IOException e) { }
		
		try
		{
			Entradas entradas = Entradas.enNADA;
			
			// recupera conteudo do arquivo
			Scanner dados = new Scanner(stream, "ISO-8859-1");
			// Counts every line, including blank and comment lines, so the line number in an error
			// message matches the file.
			int linha = 0;

			while (dados.hasNextLine())
			{
				linha++;
				String conteudoDaLinha = dados.nextLine();
				if (conteudoDaLinha.length() == 0) continue;
				// Line terminators are not counted, so the percentage trails the real position a
				// little. Example: available 10000 and 2550 characters read give 25.
				tamanhoLido += conteudoDaLinha.length();
				
				// define percentual
				if (tamanhoDoArquivo > 0)
				{
					percentual = (int)(((double)tamanhoLido / (double)tamanhoDoArquivo) * 100);
					if (percentual > 100) percentual = 100;
					// A broadcast is sent only when the whole percent changes, which limits the
					// number of intents to about 101 per table.
					if (percentual != percentualAnterior)
					{
						Intent i = new Intent();
						i.setAction(BANCO_PROCESSAMENTO_PERCENTUAL);
						i.putExtra("P", percentual);
						_contexto.sendBroadcast(i);						
											
						percentualAnterior = percentual;
					}
				}
					
				// verifica comentarios
				if (conteudoDaLinha.length() >= 2)
				{
					// Lines starting with // are skipped before any keyword check.
					if (conteudoDaLinha.substring(0,2).equalsIgnoreCase("//"))
					{
						continue;
					}
				}
				
				// verifica declaracao dos campos
				if (conteudoDaLinha.length() >= 5)
				{
					if (conteudoDaLinha.substring(0,5).equalsIgnoreCase("*FLD:"))
					{
						// In mpDados the *FLD: line is ignored, and the structure is read from the
						// database at the first record instead.
						if ((modoDeProcessamento == ModoDeProcessamento.mpTudo) || (modoDeProcessamento == ModoDeProcessamento.mpSchema))
						{
							// *FLD: must be the first non-comment line and may appear only once,
							// because any earlier accepted line moves entradas away from enNADA.
							if (entradas != Entradas.enNADA)
							{
								_mensagem = "Especificação dos campos (*FLD:) deve ser a primeira linha do arquivo e deve ser utilizada apenas uma vez.";
								retorno = false;
								break;
							}
							
							// Creates the table or rebuilds it when fields changed, and fills
							// estruturaDaTabela in declaration order for the records that follow.
							if (ProcessarEstruturaDeCampos(nomeDaTabela, conteudoDaLinha.toCharArray(), estruturaDaTabela))
							{
								entradas = Entradas.enFLD;
							}
							else
							{
								retorno = false;
								break;
							}
						}						
					}
				}
				
				// declara primary key
				if (conteudoDaLinha.length() >= 5)
				{
					if (conteudoDaLinha.substring(0,5).equalsIgnoreCase("*PKY:"))
					{
						if ((modoDeProcessamento == ModoDeProcessamento.mpTudo) || (modoDeProcessamento == ModoDeProcessamento.mpSchema))
						{
							// *PKY: is accepted only straight after *FLD:, so a second *PKY: or
							// one placed after *IDX: fails.
							if (entradas != Entradas.enFLD)
							{
								_mensagem = "Especificação da chave primária (*PKY:) deve ser declarada logo após a entrada *FLD: e utilizada apenas uma vez.";
								retorno = false;
								break;
							}
							
							if (ProcessarChavePrimaria(nomeDaTabela, conteudoDaLinha.toCharArray(), estruturaDaTabela))
							{
								entradas = Entradas.enPKY;
							}
							else
							{
								retorno = false;
								break;
							}
						}
					}
				}
				
				// declara indices
				if (conteudoDaLinha.length() >= 5)
				{
					if (conteudoDaLinha.substring(0,5).equalsIgnoreCase("*IDX:"))
					{
						if ((modoDeProcessamento == ModoDeProcessamento.mpTudo) || (modoDeProcessamento == ModoDeProcessamento.mpSchema))
						{
							// *IDX: may follow *FLD: or *PKY:; after it entradas is enIDX, so a
							// second *IDX: line fails.
							if ((entradas != Entradas.enFLD) && (entradas != Entradas.enPKY))
							{
								_mensagem = "Especificação dos índices (*IDX:) deve ser declarada logo após a entrada *FLD: ou *PKY: e utilizada apenas uma vez.";
								retorno = false;
								break;
							}
							
							if (ProcessarIndices(nomeDaTabela, conteudoDaLinha.toCharArray()))
							{
								entradas = Entradas.enIDX;
							}
							else
							{
								retorno = false;
								break;
							}
						}
					}
				}
				
				// verifica total de registros
				if (conteudoDaLinha.length() >= 5)
				{
					if (conteudoDaLinha.substring(0,5).equalsIgnoreCase("*TOT:"))
					{
						if ((modoDeProcessamento == ModoDeProcessamento.mpTudo) || (modoDeProcessamento == ModoDeProcessamento.mpDados))
						{
							// *TOT: deletes every row, so the records that follow replace the
							// table's whole content. In mpSchema it ends the reading instead.
							if (ExecutarComando(String.format("DELETE FROM %s", nomeDaTabela)))
							{
								entradas = Entradas.enTOT;
							}
							else
							{
								retorno = false;
								break;
							}
						}
						else
						{
							// apenas estrutura: encerra a leitura ao chegar aos dados
							break;
						}
					}
				}				
				
				// recupera registro de dados
				if (conteudoDaLinha.length() >= 2)
				{
					// Record kinds: I: and A: insert or replace a row, and D: deletes by primary
					// key.
					if (conteudoDaLinha.substring(0,2).equalsIgnoreCase("I:") || 
						conteudoDaLinha.substring(0,2).equalsIgnoreCase("A:") || 
						conteudoDaLinha.substring(0,2).equalsIgnoreCase("D:"))
					{
						if ((modoDeProcessamento == ModoDeProcessamento.mpTudo) || (modoDeProcessamento == ModoDeProcessamento.mpDados))
						{
							// Setup done once, at the first record. It checks whether the PK_
							// index exists, reads the structure from the database when no *FLD:
							// line filled it, and opens the write connection kept for the rest of
							// the records.
							if (entradas != Entradas.enDAT)
							{
								// verifica existencia de chave primaria
								temChavePrimaria = IndiceExiste(nomeDaTabela, String.format("PK_%s", nomeDaTabela));

								// equivale ao inicio dos conjuntos de dados
								if (estruturaDaTabela.size() == 0)
								{
									// recupera estrutura da tabela
									EstruturaDaTabela(nomeDaTabela, estruturaDaTabela);
								}
								
								do
								{
									banco = getWritableDatabase();
						        }
								while (banco.isOpen() == false);
							}
							
							// valores is reused across records without being cleared;
							// ProcessarRegistro overwrites every column it fills, and fills
							// missing trailing columns with empty strings.
							if (ProcessarRegistro(nomeDaTabela, conteudoDaLinha.toCharArray(), estruturaDaTabela, valores))
							{
								if (conteudoDaLinha.substring(0,2).equalsIgnoreCase("I:") || conteudoDaLinha.substring(0,2).equalsIgnoreCase("A:"))
								{
                                    // replace também verifica a chave primária
                                    if (banco.insertWithOnConflict(nomeDaTabela, null, valores, SQLiteDatabase.CONFLICT_REPLACE) < 0)
                                    {
                                        _mensagem = String.format("Erro ao atualizar registro na tabela %s. Número da linha do arquivo com erro: %d", nomeDaTabela, linha);
                                        retorno = false;
                                        break;
                                    }
								}
								else if (conteudoDaLinha.substring(0,2).equalsIgnoreCase("D:"))
								{
                                    // apaga registros com a chave especificada
                                    if (temChavePrimaria)
                                    {
                                        sb.setLength(0);
                                        ArrayList<String> argumentos = new ArrayList<String>();
                                        for (EstruturaDoCampo campo : estruturaDaTabela)
                                        {
                                            if (campo.PK())
                                            {
                                                if (sb.length() > 0) sb.append(" AND ");

                                                String tipo = campo.Tipo();
                                                String nome = campo.Nome();

                                                if (tipo.equalsIgnoreCase("A"))
                                                {
                                                    sb.append(nome).append("=?");
                                                    argumentos.add(String.valueOf(valores.getAsString(nome)));
                                                }
                                                else if (tipo.equalsIgnoreCase("D"))
                                                {
                                                    sb.append(nome).append("=?");
                                                    argumentos.add(String.valueOf(valores.getAsString(nome)));
                                                }
                                                else if (tipo.equalsIgnoreCase("N"))
                                                {
                                                    sb.append(nome).append("=?");
                                                    argumentos.add(String.valueOf(valores.getAsString(nome)));
                                                }
                                                else if (tipo.equalsIgnoreCase("I"))
                                                {
                                                    sb.append(nome).append("=").append(valores.getAsString(nome));
                                                }
                                            }
                                        }
                                        // The number of deleted rows is ignored, so a D: line
                                        // matching no row is not an error.
                                        if (sb.length() > 0) banco.delete(nomeDaTabela, sb.toString(), argumentos.toArray(new String[0]));
                                    }
								}

								entradas = Entradas.enDAT;
							}
							else
							{
								retorno = false;
								break;
							}
						}
						else
						{
							// apenas estrutura: encerra a leitura ao chegar aos dados
							break;
						}
					}
				}				
			}
			// Closing the Scanner also closes the stream it reads from.
			dados.close();
			
			// termina o processamento com status no 100%
			Intent i = new Intent();
			i.setAction(BANCO_PROCESSAMENTO_PERCENTUAL);
			i.putExtra("P", 100);
			_contexto.sendBroadcast(i);						
	
			// liberar memória
			sb.setLength(0);
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
			Log.d(DEBUG_TAG, String.format("Erro ao processar tabela %s. Erro: %s", nomeDaTabela, ex.getMessage()));
			// The exception text is in _mensagem, and the final 100% broadcast is not sent on this
			// path.
			return false;
		}
		finally
		{
			// Closes the write connection opened at the first record, if there was one.
			if (banco != null)
			{
				try { banco.close(); } catch (Exception e) {}
			}
		}
		
		Log.d(DEBUG_TAG, "Encerrou ProcessarTabela " + nomeDaTabela);
		return retorno;
	}
	
	/**
	 * Parses *FLD:name;type;size|... into estruturaDaTabela and then creates or migrates the
	 * table. Example: *FLD:CODIGO;I;0|NOME;A;40|VALOR;N;12,2| gives three fields: I, A with size
	 * 40, and N with size 12 and 2 decimals.
	 */
	private boolean ProcessarEstruturaDeCampos(String nomeDaTabela, char[] conteudo, ArrayList<EstruturaDoCampo> estruturaDaTabela)
	{
		StringBuilder sb = new StringBuilder(1000);
		
		int t = 5;
		int n = conteudo.length;
		int info = 0;
		int posicao = 0;
		
		String campoNome = "";
		String campoTipo = "";
		String campoTamG = "";
		int campoTam = 0;
		int campoDec = 0;
		
		while (t <= n)
		{
			// When t reaches the end, a '|' is assumed, so the last field is closed even without a
			// trailing '|'; a real trailing '|' has already closed it, so the loop just stops.
			char ch = '|';
			if (t == n)
			{
				// termina o loop caso o caracter final seja um | de encerramento
				if (conteudo[t - 1] == '|') break;
			}
			else
			{
				ch = conteudo[t];
			}

			if ((ch == '|') || (ch == ';'))
			{
				// A fourth ';' segment makes info 3 on the next separator, which is rejected.
				if (info > 2)
				{
					_mensagem = String.format("Erro na especificação da estrutura dos campos da tabela %s. Campo %d está declarado com mais informações do que o padrão. Contate suporte técnico.", nomeDaTabela, posicao);
					return false;
				}

				switch (info)
				{
					case 0:
						campoNome = sb.toString();
						break;
					case 1:
						campoTipo = sb.toString();
						break;
					case 2:
						campoTamG = sb.toString();
						break;
				}
				info++;
				sb.setLength(0);
				
				// A ';' only moves on to the next attribute; a field is validated and added only
				// when its '|' arrives.
				if (ch == ';')
				{
					t++;
					continue;
				}
				
				if ((campoNome.length() == 0) || (campoTipo.length() == 0) || (campoTamG.length() == 0))
				{
					_mensagem = String.format("Tabela: %s - Campo %d tem informações incorretas. Contate suporte técnico.", nomeDaTabela, posicao);
					return false;
				}
				
				if ((!campoTipo.equalsIgnoreCase("A")) && 
					(!campoTipo.equalsIgnoreCase("D")) && 
					(!campoTipo.equalsIgnoreCase("I")) && 
					(!campoTipo.equalsIgnoreCase("N")))
				{
					_mensagem = String.format("Tabela: %s - Campo %d tem um tipo de dado não suportado: %s. Contate suporte técnico.", nomeDaTabela, posicao, campoTipo);
					return false;
				}
				
				if ((campoTipo.equalsIgnoreCase("D")) || (campoTipo.equalsIgnoreCase("I")))
				{
					campoTam = 0;
					campoDec = 0;
				}
				else if (campoTipo.equalsIgnoreCase("A"))
				{
					try
					{
						// The size of an A field must parse as a plain integer, for example 40.
						campoTam = Integer.parseInt(campoTamG);
						campoDec = 0;
					}
					catch (NumberFormatException e)
					{
						_mensagem = String.format("Tabela: %s - Campo %d declarado com formato inválido para campos alfanuméricos: %s. Contate suuporte técnico.", nomeDaTabela, posicao, campoTamG);
						return false;
					}
				}
				else if (campoTipo.equalsIgnoreCase("N"))
				{
					// N sizes need a comma between total digits and decimals: 12,2 gives campoTam
					// 12 and campoDec 2. The comma does not clash with the separators, which are
					// ';' and '|'.
					int v = campoTamG.indexOf(',');
					if (v < 0)
					{
						_mensagem = String.format("Tabela: %s - Campo %d declarado com formato inválido para campos decimais: %s. Contate suuporte técnico.", nomeDaTabela, posicao, campoTamG);
						return false;
					}
					else
					{
						try
						{
							campoTam = Integer.parseInt(campoTamG.substring(0,v));
							campoDec = Integer.parseInt(campoTamG.substring(v + 1));
						}
						catch (NumberFormatException e)
						{
							_mensagem = String.format("Tabela: %s - Campo %d declarado com formato inválido para campos decimais: %s. Contate suuporte técnico.", nomeDaTabela, posicao, campoTamG);
							return false;
						}
					}
				}
				
				// The pk flag starts false and is set later by ProcessarChavePrimaria from the
				// *PKY: line.
				EstruturaDoCampo campo = new EstruturaDoCampo(campoNome, campoTipo, campoTam, campoDec, false);
				estruturaDaTabela.add(campo);
				
				posicao++;
				info = 0;
			}
			else
			{
				sb.append(ch);
			}
			
			t++;
		}
		
		// A line with nothing after *FLD: adds no field and is rejected.
		if (estruturaDaTabela.size() == 0)
		{
			_mensagem = String.format("Não há informações de campos para a tabela %s. Contate suporte técnico.", nomeDaTabela);
			return false;
		}

		// verifica se precisa criar a tabela
		if (TabelaExiste(nomeDaTabela))
		{
			// recupera estrutura da tabela atual
			ArrayList<EstruturaDoCampo> estruturaAtual = new ArrayList<EstruturaDoCampo>();
			// Reads the existing columns back as type codes, sizes and decimals, so they can be
			// compared with the new definition.
			EstruturaDaTabela(nomeDaTabela, estruturaAtual);
			
			// verifica se tabela precisa de novos campos
			boolean alterarTabela = false;
			// Fields are matched by name, ignoring case. A rebuild is needed when a new field is
			// missing from the table or differs in type, size or decimals.
			for (EstruturaDoCampo novoCampo : estruturaDaTabela)
			{
				int posicaoAtual = -1;
				for (int i = 0; i < estruturaAtual.size(); i++)
				{
					if (estruturaAtual.get(i).Nome().equalsIgnoreCase(novoCampo.Nome()))
					{
						posicaoAtual = i;
						break;
					}
				}
				
				if (posicaoAtual < 0)
				{
					// campo existe na nova definicao, mas não na atual
					alterarTabela = true;
					break;
				}
				
				if ((!novoCampo.Tipo().equalsIgnoreCase(estruturaAtual.get(posicaoAtual).Tipo())) ||
					(novoCampo.Tamanho() != estruturaAtual.get(posicaoAtual).Tamanho()) ||
					(novoCampo.Decimais() != estruturaAtual.get(posicaoAtual).Decimais()))
				{
					alterarTabela = true;
					break;
				}
			}
			
			// tabela não tem alteração
			if (!alterarTabela)
			{
				// No new or changed field, so the table is kept as is, including any column that
				// the new definition no longer lists.
				return true;
			}
			
			// apaga tabela nova, se necessario
			if (!ExecutarComando(String.format("DROP TABLE IF EXISTS NOVA_%s", nomeDaTabela)))
			{
				return false;
			}
			
			// cria tabela nova
			String comando = CreateTable(String.format("NOVA_%s", nomeDaTabela), estruturaDaTabela);
			// The rebuild runs as separate commands: drop any leftover NOVA_ table, create NOVA_
			// from the new definition, copy the shared columns, drop the old table and rename
			// NOVA_. A false result stops the sequence at that step.
			if (!ExecutarComando(comando))
			{
				return false;
			}			

			// define lista dos campos antigos e novos
			sb.setLength(0);
			// Only columns present in both definitions are copied, and new columns take their
			// DEFAULT. Example: old (CODIGO,NOME) and new (CODIGO,NOME,EMAIL) give INSERT INTO
			// NOVA_X (CODIGO,NOME) SELECT CODIGO,NOME FROM X.
			for (EstruturaDoCampo novo : estruturaDaTabela)
			{
				int posicaoAtual = -1;
				for (int i = 0; i < estruturaAtual.size(); i++)
				{
					if (estruturaAtual.get(i).Nome().equalsIgnoreCase(novo.Nome()))
					{
						posicaoAtual = i;
						break;
					}
				}
				
				if (posicaoAtual >= 0)
				{
					if (sb.length() > 0) sb.append(",");
					sb.append(novo.Nome());
				}
			}
			
			// transfere dados da tabela antiga
			if (!ExecutarComando(String.format("INSERT INTO NOVA_%s (%s) SELECT %s FROM %s", nomeDaTabela, sb.toString(), sb.toString(), nomeDaTabela)))
			{
				return false;
			}
			
			// apaga tabela antiga
			if (!ExecutarComando(String.format("DROP TABLE %s", nomeDaTabela)))
			{
				return false;
			}
			
			// renomeia tabela
			if (!ExecutarComando(String.format("ALTER TABLE NOVA_%s RENAME TO %s", nomeDaTabela, nomeDaTabela)))
			{
				return false;
			}
			
			// libera buffer
			sb.setLength(0);
			
			// Dropping the old table also drops its indexes, so the *PKY: and *IDX: lines that
			// follow find none and create them again on the renamed table.
			return true;
		}
		else
		{
			// define comando para criar a tabela
			String comando = CreateTable(nomeDaTabela, estruturaDaTabela);
			// New table: CreateTable emits no PRIMARY KEY clause, so key uniqueness comes only
			// from the PK_ index built later.
			return ExecutarComando(comando);
		}		
	}

	/**
	 * Parses *PKY:CAMPO1;CAMPO2, marks those fields as key in estruturaDaTabela and keeps a unique
	 * index PK_<tabela> matching the list. Names not found in the structure are still used for the
	 * index but mark no field.
	 */
	private boolean ProcessarChavePrimaria(String nomeDaTabela, char[] conteudo, ArrayList<EstruturaDoCampo> estruturaDaTabela)
	{
		StringBuilder sb = new StringBuilder(250);
		
		int t = 5;
		int n = conteudo.length;
		
		ArrayList<String> novaChave = new ArrayList<String>();
		
		while (t <= n)
		{
			// At the end of the line a ';' is assumed, so the last name is taken without a
			// trailing separator; a real trailing ';' or '|' just stops the loop.
			char ch = ';';
			if (t == n)
			{
				// termina o loop caso o caracter final seja um ; ou | de encerramento
				if ((conteudo[t - 1] == ';') || (conteudo[t - 1] == '|')) break;
			}
			else
			{
				ch = conteudo[t];
			}

			if ((ch == ';') || (ch == '|'))
			{
				String nomeDoCampo = sb.toString();
				novaChave.add(nomeDoCampo);
				sb.setLength(0);
				
				t++;
				continue;
			}
			else
			{
				sb.append(ch);
			}
			
			t++;
		}
		
		if (novaChave.size() == 0)
		{
			_mensagem = String.format("Não há informações de campos para a chave primária da tabela %s. Contate suporte técnico.", nomeDaTabela);
			return false;
		}

		// define campos que farão parte da chave primária
		for (String campo : novaChave)
		{
			for (int i = 0; i < estruturaDaTabela.size(); i++)
			{
				EstruturaDoCampo item = estruturaDaTabela.get(i);
				if (item.Nome().equalsIgnoreCase(campo))
				{
					item.PK(true);
					estruturaDaTabela.set(i, item);
					break;
				}
			}
		}
			
		// recupera chave primária da tabela atual
		ArrayList<String> chaveAtual = new ArrayList<String>();
		// The current key comes from the PK_ index columns plus any column that table_info marks
		// as primary key.
		ChavePrimariaDaTabela(nomeDaTabela, chaveAtual);

		// verifica se precisa recriar a chave primária. Só não precisa se
		// os campos forem exatamente iguais
		boolean recriarIndice = false;
		// The comparison is positional: CODIGO,SERIE against SERIE,CODIGO recreates the index,
		// while only a difference in case does not.
		if (chaveAtual.size() == 0)
		{
			recriarIndice = true;
		}
		else
		{
			if (novaChave.size() == chaveAtual.size())
			{
				for (int i = 0; i < novaChave.size(); i++)
				{
					if (!novaChave.get(i).equalsIgnoreCase(chaveAtual.get(i)))
					{
						recriarIndice = true;
						break;
					}
				}
			}
			else
			{
				recriarIndice = true;
			}
		}
		
		if (recriarIndice)
		{
			// apaga chave primária, se necessário
			if (IndiceExiste(nomeDaTabela, String.format("PK_%s", nomeDaTabela)))
			{
				// An index cannot be changed in place, so the old PK_ index is dropped before the
				// new one is created.
				if(!ExecutarComando(String.format("DROP INDEX PK_%s", nomeDaTabela)))
				{
					return false;
				}
			}
			
			// define chave primária
			sb.setLength(0);
			for (String campo : novaChave)
			{
				if (sb.length() > 0) sb.append(",");
				sb.append(campo);
			}
			// This index makes CONFLICT_REPLACE in ProcessarTabela replace rows by key, and its
			// existence turns on deletion for D: records.
			if (!ExecutarComando(String.format("CREATE UNIQUE INDEX PK_%s ON %s (%s)", nomeDaTabela, nomeDaTabela, sb.toString())))
			{
				return false;
			}
		}
		
		// sucesso!!!
		sb.setLength(0);
		return true;
	}
	
	/**
	 * Parses *IDX:NOME;CAMPO1;CAMPO2|NOME2;CAMPO|: the first ';' segment is the index name, the
	 * rest are fields, and '|' closes each index. It then drops every other index of the table
	 * whose name does not start with PK_, so an empty *IDX: removes them all.
	 */
	private boolean ProcessarIndices(String nomeDaTabela, char[] conteudo)
	{
		StringBuilder sb = new StringBuilder(250);
		
		int t = 5;
		int n = conteudo.length;
		int info = 0;
		String indiceNome = "";
		ArrayList<String> indiceCampos = new ArrayList<String>();
		ArrayList<String> novosIndices = new ArrayList<String>();
		
		// especificacao dos indices pode estar vazia. caso deseje-se remover
		// todos os indices de uma tabela, por exemplo
		if (conteudo.length > 5)
		{
			// processar os novos indices definidos
			while (t <= n)
			{
				// At the end of the line a '|' is assumed, so the last index is processed without
				// a trailing '|'.
				char ch = '|';
				if (t == n)
				{
					// termina o loop caso o caracter final seja um | de encerramento
					if (conteudo[t - 1] == '|') break;
				}
				else
				{
					ch = conteudo[t];
				}
	
				if ((ch == '|') || (ch == ';'))
				{
					if (info == 0)
					{
						indiceNome = sb.toString();
					}
					else
					{
						String campoNome = sb.toString();
						indiceCampos.add(campoNome);
					}
					sb.setLength(0);
					
					// t is advanced here, and both paths end in continue, so the t++ at the bottom
					// of the loop does not run again for a separator.
					t++;
					
					if (ch == ';')
					{
						// info goes from 0 to 1 after the name, and later ';' separators just add
						// more fields.
						if (info == 0) info++;
						continue;
					}
	
					// verifica se nome do indice foi preenchido
					if (indiceNome.length() == 0)
					{
						_mensagem = String.format("Nome do índice não foi informado na estrutura de índices da tabela %s. Contate suporte técnico.", nomeDaTabela);
						return false;
					}
					
					// verifica se nome dos campos foram informados
					if (indiceCampos.size() == 0)
					{
						_mensagem = String.format("Não há informações de campos para o índice %s da tabela %s. Contate suporte técnico.", indiceNome, nomeDaTabela);
						return false;
					}
	
					// recupera campos do indice atual. Se o indice nao estiver cadastrado crie
					ArrayList<String> indiceAtualCampos = new ArrayList<String>();
					CamposDoIndice(indiceNome, indiceAtualCampos);
	
					// verifica se precisa recriar o indice. Só nao precisa se
					// os campos forem exatamente iguais
					boolean recriarIndice = false;
					if (indiceAtualCampos.size() == 0)
					{
						recriarIndice = true;
					}
					else
					{
						if (indiceCampos.size() == indiceAtualCampos.size())
						{
							for (int i = 0; i < indiceCampos.size(); i++)
							{
								if (!indiceCampos.get(i).equalsIgnoreCase(indiceAtualCampos.get(i)))
								{
									recriarIndice = true;
									break;
								}
							}
						}
						else
						{
							recriarIndice = true;
						}
					}
					
					if (recriarIndice)
					{
						// apaga indice, se necessario
						if (IndiceExiste(nomeDaTabela, indiceNome))
						{
							if (!ExecutarComando(String.format("DROP INDEX %s", indiceNome)))
							{ 
								return false;
							}
						}
						
						// traslada campos para definicao do indice
						sb.setLength(0);
						// Example: index IX_NOME on CLIENTE with fields NOME,CIDADE gives CREATE
						// INDEX IX_NOME ON CLIENTE (NOME,CIDADE).
						sb.append("CREATE INDEX ").append(indiceNome).append(" ON ").append(nomeDaTabela).append(" (");
						boolean primeiro = true;
						for (String campo : indiceCampos)
						{
							if (!primeiro) sb.append(",");
							sb.append(campo);
							primeiro = false;
						}
						sb.append(")");
						if (!ExecutarComando(sb.toString()))
						{
							return false;
						}
					}
					
					// Every declared index is recorded, recreated or not, so the cleanup below
					// keeps it.
					novosIndices.add(indiceNome);
					indiceNome = "";
					indiceCampos.clear();
					info = 0;
					sb.setLength(0);
					continue;
				}
				else
				{
					sb.append(ch);
				}
				
				t++;
			}
		}
		
		// fazer a limpeza de todos os indices (exceto a chave primaria a nao ser pelos campos explicitamente informados)
		ArrayList<String> indicesDaTabela = new ArrayList<String>();
		// IndicesDaTabela leaves out names starting with PK_, so this cleanup never drops the
		// primary key index.
		IndicesDaTabela(nomeDaTabela, indicesDaTabela);
		if (indicesDaTabela.size() > 0)
		{
			// exclui indices nao utilizados
			for (String indice : indicesDaTabela)
			{
				boolean remover = true;
				if (novosIndices.size() > 0)
				{
					for (String novo : novosIndices)
					{
						if (novo.equalsIgnoreCase(indice))
						{
							remover = false;
							break;
						}
					}
				}
				if (remover)
				{
					// Checked again right before the drop, so an index that is already gone does
					// not turn into a failed command.
					if (IndiceExiste(nomeDaTabela, indice))
					{
						if (!ExecutarComando(String.format("DROP INDEX %s", indice)))
						{
							return false;
						}
					}
				}
			}
		}
		
		// liberar buffer e retornar sucesso
		sb.setLength(0);
		return true;
	}
	
	
	private class EstruturaDoCampo
	{
		private String nome;
		private String tipo;
		private int tamanho;
		private int decimais;
		private boolean pk;
		
		public EstruturaDoCampo(String nome, String tipo, int tamanho, int decimais, boolean pk)
		{
			this.nome = nome;
			this.tipo = tipo;
			this.tamanho = tamanho;
			this.decimais = decimais;
			this.pk = pk;
		}
		
		public String Nome()
		{
			return nome;
		}
		
		public String Tipo()
		{
			return tipo;
		}
		
		public int Tamanho()
		{
			return tamanho;
		}
		
		public int Decimais()
		{
			return decimais;
		}
		
		public boolean PK()
		{
			return pk;
		}
		
		/**
		 * Called by ProcessarChavePrimaria for each field named in *PKY:.
		 */
		public void PK(boolean valor)
		{
			pk = valor;
		}
	}	
	
	
	/**
	 * Verifica estrutura atual da tabela
	 */
	private void EstruturaDaTabela(String nomeDaTabela, ArrayList<EstruturaDoCampo> estruturaAtual)
	{
		// Appends the live columns of a table to estruturaAtual, turning declared SQL types back
		// into A, I, D and N codes so ProcessarEstruturaDeCampos can compare them; a missing table
		// adds nothing.
		_mensagem = "";
		SQLiteDatabase banco = null;

		ArrayList<String> camposDaChave = new ArrayList<String>();
		// Tables built by CreateTable declare no PRIMARY KEY, so key membership is taken from the
		// PK_ index columns as well as from table_info.
		CamposDoIndice(String.format("PK_%s", nomeDaTabela), camposDaChave);
		
		try
		{
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);
            	            
            Cursor dados = banco.rawQuery(String.format("PRAGMA table_info('%s')", nomeDaTabela), null);
            // colunas do resultado: cid, name, type, notnull, dflt_value, pk
            
            int quantidade = dados.getCount();
            if (quantidade == 0)
            {
                dados.close();
            	return;
            }
            
            dados.moveToFirst();
            while (!dados.isAfterLast())
            {
            	String nomeDoCampo = dados.getString(1).toUpperCase();
            	String tipoDoCampo = dados.getString(2).toUpperCase();
            	int isPK = dados.getInt(5);
            	int tamanho = 0;
                int decimais = 0;
            	
            	// VARCHAR2(40) maps to A with size 40, INT... to I, and DATE... or TIME... to D.
            	// Any other type keeps its upper-cased text as the code, never matches a
            	// definition code and therefore forces a rebuild.
            	if (tipoDoCampo.startsWith("VARCHAR"))
            	{
            		int t = tipoDoCampo.indexOf('(');
                    int d = tipoDoCampo.indexOf(')');
                    if ((t > 0) && (d > t))
                    {
                        try	{ tamanho = Integer.parseInt(tipoDoCampo.substring(t + 1, d)); }
                        catch (NumberFormatException e) {}
                    }
		            tipoDoCampo = "A";
            	}
            	else if (tipoDoCampo.startsWith("INT"))
            	{
		            tipoDoCampo = "I";
            	}
            	else if (tipoDoCampo.startsWith("DATE"))
            	{
		            tipoDoCampo = "D";
            	}
            	else if (tipoDoCampo.startsWith("TIME"))
            	{
		            tipoDoCampo = "D";
            	}
            	else if (tipoDoCampo.startsWith("NUMERIC"))
            	{
            		// Example: NUMERIC(12,2) has '(' at 7, ',' at 10 and ')' at 12, giving size 12
            		// and 2 decimals. A parse failure leaves the values not yet read at 0.
            		int t = tipoDoCampo.indexOf('(');
                    int v = tipoDoCampo.indexOf(',');
                    int d = tipoDoCampo.indexOf(')');
                    // falha no tamanho dispensa a leitura dos decimais
                    try
                    {
                        if ((t > 0) && (v > t))
                        {
                            tamanho = Integer.parseInt(tipoDoCampo.substring(t + 1, v));
                        }
                        if ((d > 0) && (d > v))
                        {
                            decimais = Integer.parseInt(tipoDoCampo.substring(v + 1, d));
                        }
                    }
                    catch (NumberFormatException e) {}

		            tipoDoCampo = "N";
            	}
	            	
            	EstruturaDoCampo campo = new EstruturaDoCampo(nomeDoCampo, tipoDoCampo, tamanho, decimais, (isPK > 0) || camposDaChave.contains(nomeDoCampo));
            	estruturaAtual.add(campo);
                dados.moveToNext();
	        }   
            
            dados.close();
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            throw new SQLException(String.format("Erro ao recuperar estrutura da tabela %s. Erro: %s",
                    nomeDaTabela,ex.getMessage()));
		}
		finally
		{
			try { banco.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Verifica campos da chave primaria
	 */
	private void ChavePrimariaDaTabela(String nomeDaTabela, ArrayList<String> camposDaChavePrimaria)
	{
		// Fills camposDaChavePrimaria with the PK_ index columns in index order, then adds the
		// table_info primary key columns; for tables built by CreateTable only the index columns
		// appear.
		SQLiteDatabase banco = null;

		CamposDoIndice(String.format("PK_%s", nomeDaTabela), camposDaChavePrimaria);
		
		try
		{
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);
            	            
            Cursor dados = banco.rawQuery(String.format("PRAGMA table_info('%s')", nomeDaTabela), null);

            int quantidade = dados.getCount();
            if (quantidade == 0)
            {
                dados.close();
            	return;
            }
            
            dados.moveToFirst();
            while (!dados.isAfterLast())
            {
            	String nomeDoCampo = dados.getString(1).toUpperCase();
            	int isPK = dados.getInt(5);
            	if (isPK > 0)
            	{
            		camposDaChavePrimaria.add(nomeDoCampo);
            	}
                dados.moveToNext();
	        }   
            
            dados.close();
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            throw new SQLException(String.format("Erro ao recuperar chave primária da tabela %s. Erro: %s",
                    nomeDaTabela,ex.getMessage()));
		}
		finally
		{
			if (banco != null)
			{
				try { banco.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * Verifica campos de um determinado indice
	 */
	private void CamposDoIndice(String nomeDoIndice, ArrayList<String> camposDoIndice)
	{
		// Appends the column names of the named index, upper-cased, to camposDoIndice; a missing
		// index adds nothing.
		SQLiteDatabase banco = null;
		
		try
		{
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);
            	            
            Cursor dados = banco.rawQuery(String.format("PRAGMA index_info('%s')", nomeDoIndice), null);

            int quantidade = dados.getCount();
            if (quantidade == 0)
            {
                dados.close();
            	return;
            }
            
            dados.moveToFirst();
            while (!dados.isAfterLast())
            {
            	String nomeDoCampo = dados.getString(2).toUpperCase();
        		camposDoIndice.add(nomeDoCampo);
                dados.moveToNext();
	        }   
            
            dados.close();
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            throw new SQLException(String.format("Erro ao recuperar índice %s. Erro: %s",
                    nomeDoIndice,ex.getMessage()));
		}
		finally
		{
			if (banco != null)
			{
				try { banco.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * Verifica todos os indices existentes na tabela
	 */
	private void IndicesDaTabela(String nomeDaTabela, ArrayList<String> indicesDaTabela)
	{
		// Lists the upper-cased names of the table's indexes whose names do not start with PK_.
		SQLiteDatabase banco = null;
		
		try
		{
			do
            {
				banco = getReadableDatabase();
	        }
			while (banco.isOpen() == false);
            	            
            // Names are compared upper-cased, so the match ignores case; the table name is
            // formatted into the quoted literal.
            Cursor dados = banco.rawQuery(String.format("select upper(name) from sqlite_master where upper(type)='INDEX' and upper(tbl_name)='%s'", nomeDaTabela.toUpperCase()), null);

            int quantidade = dados.getCount();
            if (quantidade == 0)
            {
                dados.close();
            	return;
            }
            
            dados.moveToFirst();
            while (!dados.isAfterLast())
            {
            	String nomeDoIndice = dados.getString(0).toUpperCase();
        		if (!nomeDoIndice.startsWith("PK_"))
        		{
            		indicesDaTabela.add(nomeDoIndice);
        		}
                dados.moveToNext();
	        }   
            
            dados.close();
		}
		catch (Exception ex)
		{
			_mensagem = ex.getMessage();
            throw new SQLException(String.format("Erro ao recuperar índices da tabela %s. Erro: %s",
                    nomeDaTabela,ex.getMessage()));
		}
		finally
		{
			if (banco != null)
			{
				try { banco.close(); } catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Monta o comando CREATE TABLE a partir da estrutura dos campos.
	 * Tipos de campo: A=Alfanumerico, N=Numerico, I=Inteiro, D=Data/Hora.
	 * Para campos alfa eh usado o tamanho; para numericos, o tamanho
	 * total e o numero de decimais.
	 */
	private String CreateTable(String nomeDaTabela, ArrayList<EstruturaDoCampo> estruturaDaTabela)
	{
		// Builds the CREATE TABLE text with every column NOT NULL and a default. Example: CODIGO
		// I, NOME A 40, VALOR N 12,2 on cliente gives CREATE TABLE CLIENTE(CODIGO INTEGER NOT NULL
		// DEFAULT 0,NOME VARCHAR2(40) NOT NULL DEFAULT '',VALOR NUMERIC(12,2) NOT NULL DEFAULT 0).
		StringBuilder sql = new StringBuilder(5000);
		sql.append("CREATE TABLE ").append(nomeDaTabela.toUpperCase()).append("(");
		
		boolean primeiraTabela = true;
		for (EstruturaDoCampo campo : estruturaDaTabela)
		{
			// adiciona , como delimitador se nao for o primeiro campo
			if (!primeiraTabela) sql.append(",");
			
			// coloca o nome do campo
			sql.append(campo.Nome());
			
			// define tipo e tamanho do campo
			String tipo = campo.Tipo();
			int tamanho = campo.Tamanho();
			int decimais = campo.Decimais();
			
			if (tipo.equalsIgnoreCase("A"))
			{
				sql.append(String.format(" VARCHAR2(%d)", tamanho));
			}
			else if (tipo.equalsIgnoreCase("D"))
			{
				// D fields become TIMESTAMP, which EstruturaDaTabela reads back through its TIME
				// prefix as D.
				sql.append(" TIMESTAMP");
			}
			else if (tipo.equalsIgnoreCase("I"))
			{
				sql.append(" INTEGER");
			}
			else if (tipo.equalsIgnoreCase("N"))
			{
				sql.append(String.format(" NUMERIC(%d,%d)", tamanho, decimais));
			}
			else
			{
				// The message is set, but the column is still written with no type and the command
				// is returned as usual.
				_mensagem = String.format("Tipo do campo %s não está previsto no sistema!", tipo);
			}
			
			// coloca not null
			sql.append(" NOT NULL");

			// coloca default
			if (tipo.equalsIgnoreCase("A"))
			{
				sql.append(" DEFAULT ''");
			}
			else
			{
				sql.append(" DEFAULT 0");
			}
			
			// os proximos campos nao sao o primeiro
			primeiraTabela = false;
		}
		sql.append(")");
		
		// guarda o comando
		String resultado = sql.toString();

		// libera recursos
		sql.setLength(0);
		
		// agora sim, retorna o comando final
		return resultado;
	}
	
	/**
	 * Processa o conteudo do registro para adicionar um novo registro na tabela.
	 * O conteudo eh a linha no arquivo registro que foi recuperado do dicionario
	 * de dados e lido atraves do stream
	 */
	private boolean ProcessarRegistro(String nomeDaTabela, char[] conteudo, ArrayList<EstruturaDoCampo> estruturaDaTabela, ContentValues valores)
	{
		// Splits the text after the two-character record prefix on '|' and puts each value into
		// valores under the field at the same position in estruturaDaTabela. Lines of three
		// characters or fewer, such as I: or I:|, change nothing and return true.
		StringBuilder sb = new StringBuilder(conteudo.length);
		
		int t = 2;
		int n = conteudo.length;
		int coluna = 0;
		
		if (conteudo.length > 3)
		{
			while (t <= n)
			{
				char ch = '|';
				if (t == n)
				{
					// termina o loop caso o caracter final seja um | de encerramento
					if (conteudo[t - 1] == '|') break;
				}
				else
				{
					ch = conteudo[t];
				}
				
				if (ch == '|')
				{
					// More '|' separated values than declared fields rejects the whole record.
					if (coluna >= estruturaDaTabela.size())
					{
						_mensagem = String.format("Tabela: %s - Arquivo de importação tem mais colunas do que a definição da tabela!", nomeDaTabela);
						return false;
					}
					
					String campo = sb.toString();
					// A values longer than the declared size are cut: size 3 and ABCDE store ABC.
					if (estruturaDaTabela.get(coluna).Tipo().equalsIgnoreCase("A"))
					{
						if (campo.length() > estruturaDaTabela.get(coluna).Tamanho())
						{
							valores.put(estruturaDaTabela.get(coluna).Nome(), campo.substring(0, estruturaDaTabela.get(coluna).Tamanho()));
						}
						else
						{
							valores.put(estruturaDaTabela.get(coluna).Nome(), campo);
						}
					}
					else if (estruturaDaTabela.get(coluna).Tipo().equalsIgnoreCase("D"))
					{
						if (campo.length() == 0)
						{
							// An empty date becomes 1899-01-01 to satisfy NOT NULL; other date
							// text is stored without any check.
							valores.put(estruturaDaTabela.get(coluna).Nome(), "1899-01-01");
						}
						else
						{
							valores.put(estruturaDaTabela.get(coluna).Nome(), campo);
						}
					}
					else if (estruturaDaTabela.get(coluna).Tipo().equalsIgnoreCase("I"))
					{
						try
						{
							// The value is cut at the first ',' and then at the first '.', so 12,7
							// stores 12 and 3.99 stores 3; an empty value stores 0.
							if (campo.contains(","))
							{
								int x = campo.indexOf(",");
								campo = campo.substring(0, x);
							}
							
							if (campo.contains("."))
							{
								int k = campo.indexOf(".");
								campo = campo.substring(0, k);
							}
							
							if (campo.length() == 0)
							{
								valores.put(estruturaDaTabela.get(coluna).Nome(), 0);
							}
							else
							{
								valores.put(estruturaDaTabela.get(coluna).Nome(), Integer.parseInt(campo));
							}
						}
						catch (NumberFormatException e)
						{
							_mensagem = String.format("Tabela: %s - Erro nos Dados. Valor %s não corresponde a um inteiro válido para o campo %s. Contate suporte técnico!", nomeDaTabela, campo, estruturaDaTabela.get(coluna).Nome());
							return false;
						}
					}
					else if (estruturaDaTabela.get(coluna).Tipo().equalsIgnoreCase("N"))
					{
						try
						{
							if (campo.length() == 0)
							{
								// Empty decimal values are stored as the text 0.00.
								valores.put(estruturaDaTabela.get(coluna).Nome(), "0.00");
							}
							else
							{
                                if (campo.contains(","))
                                {
                                    // A decimal comma becomes a point, so 12,50 becomes 12.50.
                                    campo = campo.replace(',', '.');
                                }

                                // In this mode values are expected to be digits only. After
                                // Util.PadLeft, the last Decimais characters become the fraction:
                                // padded text 1250 with 2 decimals becomes 12.50.
                                if (_modoValorDecimal == ModoValorDecimal.SemPontuacao)
                                {
                                    // valor sem pontuacao: insere o ponto conforme o numero de decimais
                                    int decimais = estruturaDaTabela.get(coluna).Decimais();
                                    campo = Util.PadLeft(campo, decimais, '0');
                                    int numeroDeInteiros = campo.length() - decimais;
                                    campo = String.format("%s.%s", campo.substring(0, numeroDeInteiros), campo.substring(numeroDeInteiros));
                                }
                                else if (_modoValorDecimal == ModoValorDecimal.Determinar)
                                {
                                    // A value that already has a point, including one made from a
                                    // comma above, is kept; 1250 with 2 decimals becomes 12.50.
                                    if (!campo.contains("."))
                                    {
                                        // valor sem pontuacao: insere o ponto conforme o numero de decimais
                                        int decimais = estruturaDaTabela.get(coluna).Decimais();
                                        campo = Util.PadLeft(campo, decimais, '0');
                                        int numeroDeInteiros = campo.length() - decimais;
                                        campo = String.format("%s.%s", campo.substring(0, numeroDeInteiros), campo.substring(numeroDeInteiros));
                                    }
                                }

                                // consistir o valor através do Double.parseDouble()
                                Double.parseDouble(campo);

								valores.put(estruturaDaTabela.get(coluna).Nome(), campo);
							}
						}
						catch (Exception e)
						{
							_mensagem = String.format("Tabela: %s - Erro nos Dados. Valor %s não corresponde a um decimal válido para o campo %s. Contate suporte técnico!", nomeDaTabela, campo, estruturaDaTabela.get(coluna).Nome());
							return false;
						}
					}
					
					sb.setLength(0);
					coluna++;
				}
				else
				{
					sb.append(ch);
				}
				
				t++;
			}
			
			// Missing trailing values are filled with an empty string for every field type, so a
			// short line does not leave values from the previous record in valores.
			if (coluna < estruturaDaTabela.size())
			{
				for (int c = coluna; c < estruturaDaTabela.size(); c++)
				{
					valores.put(estruturaDaTabela.get(c).Nome(), "");
				}
			}
		}
		
		// libera recursos
		sb.setLength(0);
		return true;
	}

}
