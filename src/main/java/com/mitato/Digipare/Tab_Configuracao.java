package com.mitato.Digipare;

import android.content.Context;

/**
 * Settings row that SplashActivity reads from the older digipare.db. SalvarSenha "S" there makes
 * Usuario and Senha get copied.
 */
public class Tab_Configuracao extends BaseTable {
	private static final String TABLE_NAME = "CONFIGURACAO";

	@Table_Field
	public String SalvarSenha;
	@Table_Field
	public String Usuario;
	@Table_Field
	public String Senha;
	@Table_Field
	public String CodigoEmpresa;
	@Table_Field
	public String NomeEmpresa;
	@Table_Field
	public String Acessar;
	@Table_Field
	public String Ura;
	@Table_Field
	public String NomeUsuario;
	@Table_Field
	public int TempoAviso;

	public Tab_Configuracao(SqliteDB db, Context context) {
		super(context);
		_db = db;
		_tableName = TABLE_NAME;
	}

	/**
	 * The older screens' load of the settings row: its values, else the initial ones.
	 */
	public void Inicializar() {
		if (!RecordExists())
			InitValues();
	}

	/**
	 * The older screens' save of the settings row: updates it, or inserts it when the table has none.
	 */
	public boolean GravarRegistro() {
		return TableHasData() ? Update() : Insert();
	}
}
