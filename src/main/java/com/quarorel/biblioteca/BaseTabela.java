/*
 * Maps the public annotated fields of a subclass onto rows of one SQLite table through reflection
 * and builds SQL text from the field values. Fields marked Tabela_Campo are plain columns and
 * fields marked Tabela_Campo_Chave are key columns; the key fields make up the WHERE clause for
 * lookups, updates and deletes. RegistroExiste loads the first matching row into the fields,
 * Insert, Update and Delete build a statement and run it through _banco, and DataSet, Array and
 * RegistroJson turn query results or the current field values into JSON or string arrays. Every
 * public method except the SQL builders is synchronized on the instance, and failures are reported
 * through _mensagemDeErro rather than exceptions.
 */
package com.quarorel.biblioteca;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseTabela {
	/**
	 * Marks a public field as a plain table column; only public fields are seen, because every
	 * lookup here goes through getClass().getFields().
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo {

	}

	/**
	 * Marks a public field as a key column: it goes into the WHERE clause built by ClausulaWhere,
	 * into inserts, loads and RegistroJson, but never into the SET list of SqlUpdate.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Chave {

	}

	/**
	 * Decimal1 to Decimal8 set how many digits after the point a double field gets in generated
	 * SQL; with none of them the count is 4, and when several are present the lowest number wins
	 * because the checks run from 1 upward.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Decimal1 {

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Decimal2 {

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Decimal3 {

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Decimal4 {

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Decimal5 {

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Decimal6 {

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Decimal7 {

	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	protected @interface Tabela_Campo_Decimal8 {

	}

	/**
	 * Database helper used for every query and command; it is never assigned in this class, so it
	 * must be set before any database method is called.
	 */
	protected BancoSqlite _banco;
	/**
	 * Only ever written on failure paths and never cleared, so after a success it can still hold
	 * the text of an earlier error.
	 */
	protected String _mensagemDeErro;
	/**
	 * Table name used by Insert, Update, Delete, RegistroExiste and TabelaExiste; like _banco it
	 * is not assigned here.
	 */
	protected String _nomeDaTabela;
	/**
	 * When true, each Insert, Update and Delete also writes a row into a DEBUG table with the
	 * time, the statement and the call stack.
	 */
	protected boolean _debug = false;

	public String getMensagemDeErro() {
		return _mensagemDeErro;
	}

	/**
	 * Runs before any subclass field initializers, so explicit initial values written in a
	 * subclass override the defaults set by InicializarValores.
	 */
	public BaseTabela() {
		InicializarValores();
	}

	public boolean TabelaExiste() {
		return _banco.TabelaExiste(_nomeDaTabela);
	}

    /**
     * True only when _banco.SelectCount returns a count above zero for this table.
     */
    public synchronized boolean TabelaTemDados(){
        String sql = "";

        return (_banco.SelectCount(_nomeDaTabela, sql) > 0);
    }

	/**
	 * Looks up an annotated public field by name, ignoring case, and returns its declared type; if
	 * no annotated field has that name the result is null.
	 */
	public synchronized Class<?> TipoDaPropriedade(String nomeDaPropriedade) {
		Class<?> c = null;
		Class<?> _obj = this.getClass();

		if (_obj != null) {
			Field[] allFields = _obj.getFields();

			for (Field field : allFields) {
				Annotation annotation = field
						.getAnnotation(Tabela_Campo.class);

				if (annotation == null) {
					annotation = field.getAnnotation(Tabela_Campo_Chave.class);
				}

				if (annotation != null) {
					if (field.getName().equalsIgnoreCase(nomeDaPropriedade)) {
						c = field.getType();
						break;
					}
				}
			}
		}

		return c;
	}

	/**
	 * Resets every annotated field: strings to "", int, double and float to zero,
	 * GregorianCalendar and Date to null; fields of other types keep their value and reflection
	 * errors are ignored field by field.
	 */
	public synchronized void InicializarValores() {
		Class<?> _obj = this.getClass();

		if (_obj != null) {
			Field[] allFields = _obj.getFields();

			for (Field field : allFields) {
				Annotation annotation = field
						.getAnnotation(Tabela_Campo.class);

				if (annotation == null) {
					annotation = field.getAnnotation(Tabela_Campo_Chave.class);
				}

				try {

					if (annotation != null) {
						if (field.getType() == String.class) {
							field.set(this, "");
						} else if (field.getType() == int.class) {
							field.setInt(this, 0);
						} else if (field.getType() == GregorianCalendar.class) {
							field.set(this, null);
						} else if (field.getType() == Date.class) {
							field.set(this, null);
						} else if (field.getType() == double.class) {
							field.setDouble(this, 0);
						} else if (field.getType() == float.class) {
							field.setFloat(this, 0);
						}
					}
				} catch (Exception ignored) {

				}
			}
		}
	}

	// Diz se a classe tem campo chave; com ele, ClausulaWhere nula quer dizer chave ilegível
	private boolean TemCampoChave() {
		for (Field field : this.getClass().getFields()) {
			if (field.getAnnotation(Tabela_Campo_Chave.class) != null) {
				return true;
			}
		}
		return false;
	}

	// Monta a cláusula WHERE com os campos chave; retorna null se não houver chave
	private String ClausulaWhere() {
		// Joins every key field as name=value with AND, for example codigo=5 AND nome='Ana' gives
		// WHERE codigo=5 AND nome='Ana'.
		StringBuilder where = new StringBuilder();
		Class<?> _obj = this.getClass();
		boolean primeiro = true;

		where.append("WHERE ");

		if (_obj != null) {
			Field[] allFields = _obj.getFields();

			for (Field field : allFields) {
				Annotation annotation = field
						.getAnnotation(Tabela_Campo_Chave.class);

				try {
					if (annotation != null) {
						if (!primeiro) {
							where.append(" AND ");
						}

						primeiro = false;
						where.append(field.getName());
						where.append("=");

						// Single quotes are doubled so the value stays inside its SQL string
						// literal; a null String key throws here and ends in the catch below with
						// a null result.
						if (field.getType() == String.class) {
							where.append(String.format("'%s'", field.get(this).toString().replace("'", "''")));
						} else if (field.getType() == int.class) {
							where.append(String.valueOf(field.getInt(this)));
						} else if (field.getType() == GregorianCalendar.class) {
                            GregorianCalendar data = (GregorianCalendar) field.get(this);
                            where.append(String.format("'%s'", Util.FormatarDataHoraBanco(data)));
						} else if (field.getType() == Date.class) {
							Date data = (Date) field.get(this);

							where.append(String.format("'%s'", Util.FormatarDataHoraBanco(data)));
						} else if (field.getType() == double.class) {
							int dec = 4;
							Annotation dec1 = field
									.getAnnotation(Tabela_Campo_Decimal1.class);
							Annotation dec2 = field
									.getAnnotation(Tabela_Campo_Decimal2.class);
							Annotation dec3 = field
									.getAnnotation(Tabela_Campo_Decimal3.class);
							Annotation dec4 = field
									.getAnnotation(Tabela_Campo_Decimal4.class);
							Annotation dec5 = field
									.getAnnotation(Tabela_Campo_Decimal5.class);
							Annotation dec6 = field
									.getAnnotation(Tabela_Campo_Decimal6.class);
							Annotation dec7 = field
									.getAnnotation(Tabela_Campo_Decimal7.class);
							Annotation dec8 = field
									.getAnnotation(Tabela_Campo_Decimal8.class);

							// With Tabela_Campo_Decimal2 the pattern handed to Util.FormatarValor
							// is ########0.00; no annotation leaves dec at 4, giving
							// ########0.0000.
							if (dec1 != null) {
								dec = 1;
							} else if (dec2 != null) {
								dec = 2;
							} else if (dec3 != null) {
								dec = 3;
							} else if (dec4 != null) {
								dec = 4;
							} else if (dec5 != null) {
								dec = 5;
							} else if (dec6 != null) {
								dec = 6;
							} else if (dec7 != null) {
								dec = 7;
							} else if (dec8 != null) {
								dec = 8;
							}

							where.append(Util.FormatarValor(field
									.getDouble(this), "########0."
									+ Util.StringOfChar("0", dec)));
						}
					}
				} catch (Exception erro) {
					// Any reflection or formatting error stops the clause at once and records the
					// cause for the caller.
					_mensagemDeErro = String.format(
							"Erro ao recuperar dados: %s", erro.getMessage());
					return null;
				}
			}

			// Null means no key field was found, and the exception path also returns null, so
			// callers can't tell the two apart. RegistroExiste then reads the first row of the
			// whole table, SqlUpdate emits no WHERE only where there is no key field, and Delete
			// runs nothing.
			return (primeiro ? null : where.toString());
		} else {
			_mensagemDeErro = "Erro ao obter instância da classe de dados. Contate o suporte técnico!";
			return null;
		}

	}

	/**
	 * Runs the given query and, if it returns rows, copies the first row into the annotated fields
	 * whose names match a column name, ignoring case. Columns with no matching field are skipped
	 * and fields with no matching column keep their current value. Returns false with the fields
	 * untouched when the query has no rows.
	 */
	public synchronized boolean RegistroExiste(String comandoSQL) {
		boolean sucesso;
		SQLiteDatabase db = null;
		Cursor dados = null;

		try {

			// Repeats getReadableDatabase until it hands back an open handle; the same loop
			// appears in DataSet and Array.
			while (true) {
				db = _banco.getReadableDatabase();

				if (db.isOpen()) {
					break;
				}
			}

			dados = db.rawQuery(comandoSQL, null);

			if (dados.getCount() == 0) {
				return false;
			} else {
				dados.moveToFirst();

				Class<?> _obj = this.getClass();

				if (_obj == null) {
					return false;
				} else {
					Field[] allFields = _obj.getFields();
					String[] nomeDasColunas = dados.getColumnNames();
					sucesso = false;
					String nomeDaColunaAtual = "";

					try {
						for (String coluna : nomeDasColunas) {
							nomeDaColunaAtual = coluna;

							Field campoAlvo = null;

							// Only fields with Tabela_Campo or Tabela_Campo_Chave can receive a
							// column, so a public field with a matching name but no annotation is
							// left alone.
							for (Field field : allFields) {
								if (field.getName().toUpperCase().equals(coluna.toUpperCase())) {
									if (field.isAnnotationPresent(Tabela_Campo.class)
											|| field.isAnnotationPresent(Tabela_Campo_Chave.class)) {
										campoAlvo = field;

										break;
									}
								}
							}

							if (campoAlvo != null) {
								if (campoAlvo.getType() == String.class) {
									// SQL NULL maps to the neutral value of the field type: "" for
									// String, 0 for int and 0.0 for double; fields of other types,
									// such as float, are not written.
									if (dados.isNull(dados.getColumnIndex(coluna))) {
										campoAlvo.set(this, "");
									} else {
										campoAlvo.set(this, dados.getString(dados.getColumnIndex(coluna)));
									}
								} else if (campoAlvo.getType() == int.class) {
									if (dados.isNull(dados.getColumnIndex(coluna))) {
										campoAlvo.set(this, 0);
									} else {
										campoAlvo.setInt(this, dados.getInt(dados.getColumnIndex(coluna)));
									}
								} else if (campoAlvo.getType() == GregorianCalendar.class) {
									// For dates a NULL becomes the instant new Date(0) rather than
									// null, so loaded date fields are never null, while text is
									// converted by Util.ToDateTime.
									if (dados.isNull(dados.getColumnIndex(coluna))) {
										GregorianCalendar data = new GregorianCalendar();
										data.setTime(new Date(0));
										campoAlvo.set(this, data);
									} else {
										String dataStr = dados.getString(dados.getColumnIndex(coluna));
										GregorianCalendar data = new GregorianCalendar();
										data.setTime(Util.ToDateTime(dataStr));
										campoAlvo.set(this, data);
									}
								} else if (campoAlvo.getType() == Date.class) {
									if (dados.isNull(dados.getColumnIndex(coluna))) {
										campoAlvo.set(this, new Date(0));
									}
									else {
										String dataStr = dados.getString(dados.getColumnIndex(coluna));
										Date data = Util.ToDateTime(dataStr);
										campoAlvo.set(this, data);
									}
								} else if (campoAlvo.getType() == double.class) {
									if (dados.isNull(dados.getColumnIndex(coluna))) {
										campoAlvo.set(this, 0.0);
									} else {
										double vlDouble = dados.getDouble(dados.getColumnIndex(coluna));
										campoAlvo.setDouble(this, vlDouble);
									}
								}
							}
						}

						// Reached only after every column has been copied; an exception midway
						// leaves the fields already written in place and names the failing column
						// in _mensagemDeErro.
						sucesso = true;
					} catch (Exception ex) {
						_mensagemDeErro = String.format("Erro ao recuperar dados da coluna %s: %s", nomeDaColunaAtual, ex.getMessage());
					}

				}
			}
		} catch (SQLiteException erro) {
			_mensagemDeErro = String.format("Erro ao recuperar dados: %s", erro.getMessage());
			sucesso = false;
		} finally {

			// Runs also after the early returns above, so the cursor and the database handle are
			// closed on every path; errors while closing are ignored.
			try {
				if (dados != null) {
					dados.close();
				}

				if (db != null) {
					db.close();
				}
			} catch (Exception ignored) {
			}
		}

		return sucesso;
	}

	public synchronized boolean RegistroExiste() {
		String where = ClausulaWhere();
		String comandoSQL;

		// Without a key field the query takes any first row, so the result is true whenever the
		// table has data. A key that cannot be read finds no record.
		if (where == null) {
			if (TemCampoChave()) {
				return false;
			}
			comandoSQL = String.format("SELECT * FROM %s LIMIT 1", _nomeDaTabela);
		} else {
			comandoSQL = String.format("SELECT * FROM %s %s LIMIT 1", _nomeDaTabela, where);
		}

		return RegistroExiste(comandoSQL);
	}

	/**
	 * Runs a query and returns a JSON object holding one array under nomeDoDataSet, with one
	 * object per row keyed by the upper-cased column name. For example SELECT codigo, nome with
	 * queroTiposOriginais true and an int field codigo gives {"DADOS":[{"CODIGO":5,"NOME":"x"}]}.
	 * Returns null on any error, including a null bancoExterno.
	 */
	public synchronized JSONObject DataSet(String comandoSQL,
                                           String nomeDoDataSet, String bancoExterno, boolean queroTiposOriginais) {

		JSONObject objGeral = new JSONObject();
		JSONArray jsonArray;
		SQLiteDatabase db = null;
		Cursor dados = null;
		ContentValues tiposDeDados = new ContentValues();

		Class<?> _obj = this.getClass();

		if (_obj == null) {
			objGeral = null;
		} else {
			Field[] allFields = _obj.getFields();

			if (queroTiposOriginais) {
				for (Field field : allFields) {
					Class<?> tipo = field.getType();

					if (tipo == String.class) {
						tiposDeDados.put(field.getName().toUpperCase(), "S");
					} else if (tipo == int.class) {
						tiposDeDados.put(field.getName().toUpperCase(), "I");
					} else if (tipo == Date.class) {
						tiposDeDados.put(field.getName().toUpperCase(), "T");
					} else if (tipo == double.class) {
						tiposDeDados.put(field.getName().toUpperCase(), "D");
					} else if (tipo == float.class) {
						tiposDeDados.put(field.getName().toUpperCase(), "F");
					}
				}
			}

			try {
                while (true) {
                    db = _banco.getReadableDatabase();

                    if (db.isOpen()) {
                        break;
                    }
                }

				// A non-empty name asks _banco for an attach command, which runs on the same
				// handle before the query so the query can refer to the attached database.
				if (bancoExterno.length() > 0) {
					String sql = _banco.ComandoParaAnexarBanco(bancoExterno);

					if (sql != null) {
						db.execSQL(sql);
					}
				}

				dados = db.rawQuery(comandoSQL, null);

				jsonArray = new JSONArray();

				// No rows still yields the data set name with an empty array, never null.
				if (dados.getCount() == 0) {
					objGeral.put(nomeDoDataSet, jsonArray);
				} else {
					while (dados.moveToNext()) {
						JSONObject jsonObject = new JSONObject();
						int count = dados.getColumnCount();
						int cc = 0;

						while (cc < count) {
							String nome = dados.getColumnName(cc)
									.toUpperCase();

							// NULL columns are always written as "" whatever their type, so
							// callers cannot tell an empty string from a NULL.
							if (dados.isNull(cc)) {
								jsonObject.put(nome, "");
							} else if (queroTiposOriginais) {
								String tipo = tiposDeDados.getAsString(nome);

								// Columns without a matching field, or whose field has a type
								// missing from the map, fall back to S and are read as text.
								if (tipo == null) {
									tipo = "S";
								}

								if (tipo.equals("S") || tipo.equals("T")) {
									jsonObject.put(nome, dados.getString(cc));
								} else if (tipo.equals("I")) {
									jsonObject.put(nome, dados.getInt(cc));
								} else if (tipo.equals("D")) {
									jsonObject.put(nome, dados.getDouble(cc));
								} else if (tipo.equals("F")) {
									jsonObject.put(nome, dados.getFloat(cc));
								}
							} else {
								jsonObject.put(nome, dados.getString(cc));
							}

							cc++;
						}

						jsonArray.put(jsonObject);
					}

					objGeral.put(nomeDoDataSet, jsonArray);
				}
			} catch (Exception erro) {
				// Any failure, including a bad query, JSONException or the attach command,
				// discards partial results and returns null.
				_mensagemDeErro = String.format("Erro ao obter dados da tabela %s: %s",
						_nomeDaTabela, erro.getMessage());
				objGeral = null;
			} finally {

				try {
					if (dados != null) {
						dados.close();
					}

					if (db != null) {
						db.close();
					}
				} catch (Exception ignored) {
				}
			}
		}

		return objGeral;
	}

	/**
	 * Same as the four-argument form with no database attached.
	 */
	public synchronized JSONObject DataSet(String comandoSQL,
                                           String nomeDoDataSet, boolean queroTiposOriginais) {

		return DataSet(comandoSQL, nomeDoDataSet, "", queroTiposOriginais);
	}

	/**
	 * Same as the four-argument form with no database attached and every value read as text.
	 */
	public synchronized JSONObject DataSet(String comandoSQL,
                                           String nomeDoDataSet) {

		return DataSet(comandoSQL, nomeDoDataSet, "", false);
	}

	/**
	 * Only the array stored under "DADOS" is returned; a failed query gives null.
	 */
	public synchronized JSONArray DataSet(String comandoSQL) {
		JSONObject dados = DataSet(comandoSQL, "DADOS", false);
		return dados == null ? null : dados.optJSONArray("DADOS");
	}

	/**
	 * Returns just the row array stored under DADOS, reading values with field types when
	 * queroTiposOriginais is true; null on failure.
	 */
	public synchronized JSONArray DataSet(String comandoSQL,
                                          boolean queroTiposOriginais) {
		JSONObject dados = DataSet(comandoSQL, "DADOS", queroTiposOriginais);
		return dados == null ? null : dados.optJSONArray("DADOS");
	}

	/**
	 * Returns the first column of each result row as a string, with NULL mapped to "".
	 */
	public synchronized String[] Array(String comandoSQL) {
		String[] registros;
		String[] Fail = null;
		SQLiteDatabase db = null;
		Cursor dados = null;

		try {
            while (true) {
                db = _banco.getReadableDatabase();

                if (db.isOpen()) {
                    break;
                }
            }

			dados = db.rawQuery(comandoSQL, null);

			// Zero rows and a failed query both give null, so only _mensagemDeErro can tell them
			// apart, and that field may still hold an older message.
			if (dados.getCount() == 0) {
				return null;
			} else {
				registros = new String[dados.getCount()];
				int c = 0;

				while (dados.moveToNext()) {
					if (dados.isNull(0)) {
						registros[c++] = "";
					} else {
						registros[c++] = dados.getString(0);
					}
				}

				return registros;
			}
		} catch (Exception erro) {
			_mensagemDeErro = String.format(
					"Erro ao obter array de dados da tabela %s: %s",
					_nomeDaTabela, erro.getMessage());
		} finally {

			try {
				if (dados != null) {
					dados.close();
				}

				if (db != null) {
					db.close();
				}
			} catch (Exception ignored) {
			}
		}

		return Fail;
	}

    /**
     * Builds an INSERT of every field carrying either annotation, in the order given by getFields,
     * which Java does not guarantee; names and values are appended together so they stay paired.
     */
    public String SqlInsert(String tabela) {
		StringBuilder campos = new StringBuilder();
		StringBuilder valores = new StringBuilder();

		Class<?> _obj = this.getClass();
		boolean primeiro = true;

		if (_obj != null) {
			Field[] allFields = _obj.getFields();

			for (Field field : allFields) {
				Annotation annotation = field
						.getAnnotation(Tabela_Campo.class);

				if (annotation == null) {
					annotation = field.getAnnotation(Tabela_Campo_Chave.class);
				}

				try {
					if (annotation != null) {
						if (!primeiro) {
							campos.append(",");
							valores.append(",");
						}

						// Example: codigo int 5 and nome "O'Neil" give INSERT INTO t (codigo,nome)
						// VALUES (5,'O''Neil').
						if (field.getType() == String.class) {
							campos.append(field.getName());
							valores.append(String.format("'%s'", String.valueOf(field.get(this))
                                    .replace("'", "''")));
						} else if (field.getType() == int.class) {
							campos.append(field.getName());
							valores.append(String.valueOf(field.getInt(this)));
						} else if (field.getType() == GregorianCalendar.class) {
							campos.append(field.getName());
							GregorianCalendar data = (GregorianCalendar) field
									.get(this);
							// A null date is written as the SQL literal null, without quotes.
							if (data == null) {
								valores.append("null");
							} else {
								valores.append(String.format("'%s'", Util.FormatarDataHoraBanco(data)));
							}

						} else if (field.getType() == Date.class) {
							campos.append(field.getName());
							Date data;

							data = (Date) field.get(this);

							if (data == null) {
								valores.append("null");
							} else {
								valores.append(String.format("'%s'", Util.FormatarDataHoraBanco(data)));
							}

						} else if (field.getType() == double.class) {
							campos.append(field.getName());

							int dec = 4;
							Annotation dec1 = field
									.getAnnotation(Tabela_Campo_Decimal1.class);
							Annotation dec2 = field
									.getAnnotation(Tabela_Campo_Decimal2.class);
							Annotation dec3 = field
									.getAnnotation(Tabela_Campo_Decimal3.class);
							Annotation dec4 = field
									.getAnnotation(Tabela_Campo_Decimal4.class);
							Annotation dec5 = field
									.getAnnotation(Tabela_Campo_Decimal5.class);
							Annotation dec6 = field
									.getAnnotation(Tabela_Campo_Decimal6.class);
							Annotation dec7 = field
									.getAnnotation(Tabela_Campo_Decimal7.class);
							Annotation dec8 = field
									.getAnnotation(Tabela_Campo_Decimal8.class);

							if (dec1 != null) {
								dec = 1;
							} else if (dec2 != null) {
								dec = 2;
							} else if (dec3 != null) {
								dec = 3;
							} else if (dec4 != null) {
								dec = 4;
							} else if (dec5 != null) {
								dec = 5;
							} else if (dec6 != null) {
								dec = 6;
							} else if (dec7 != null) {
								dec = 7;
							} else if (dec8 != null) {
								dec = 8;
							}

							valores.append(Util.FormatarValor(field.getDouble(this)
									, "########0." + Util.StringOfChar("0", dec)));
						} else {
							// Any other annotated type, float included, aborts the whole statement
							// with null and names the type in _mensagemDeErro.
							_mensagemDeErro = String.format("Tipo %s não suportado", field.getType());
							return null;
						}

						primeiro = false;
					}
				} catch (Exception erro) {
					_mensagemDeErro = String.format(
							"Erro ao recuperar dados: %s", erro.getMessage());
					return null;
				}
			}

            // With no annotated fields the result is INSERT INTO t () VALUES ().
            return String.format("INSERT INTO %s (%s) VALUES (%s)", tabela, campos.toString()
                    , valores.toString());
		} else {
			_mensagemDeErro = "Erro ao obter instância da classe para gravação dos dados. Contate o suporte técnico!";
			return null;
		}

	}

	/**
	 * Inserts the current field values into _nomeDaTabela; returns false when the statement cannot
	 * be built or when _banco reports failure.
	 */
	public synchronized boolean Insert() {
		boolean sucesso;
        String comando = SqlInsert(_nomeDaTabela);

        if (comando != null) {
            sucesso = _banco.ExecutarComando(comando);

            // The message from _banco is copied before the debug insert runs, so it describes the
            // insert itself.
            if (!sucesso) {
                _mensagemDeErro = _banco.getMensagem();
            }

            // The call stack is cut to its first 4000 characters and both texts get doubled
            // quotes; the outcome of this debug insert does not affect the returned result.
            if (_debug) {
                String stack = Arrays.toString(Thread.currentThread().getStackTrace());

                if (stack.length() > 4000) {
                    stack = stack.substring(0, 4000);
                }

                comando = String.format("INSERT INTO DEBUG VALUES ('%s', '%s', '%s')", Util.FormatarDataHoraBanco(new Date()),
                        comando.replace("'", "''"), stack.replace("'", "''"));
                _banco.ExecutarComando(comando);
            }
        }
        else {
        	sucesso = false;
		}

		return sucesso;
	}

    /**
     * Builds an UPDATE whose SET list holds only Tabela_Campo fields, formatted like SqlInsert,
     * followed by the key clause from ClausulaWhere.
     */
    public String SqlUpdate(String tabela) {
		StringBuilder campos = new StringBuilder();

		Class<?> _obj = this.getClass();
		boolean primeiro = true;

		if (_obj != null) {
            String where = ClausulaWhere();
            // A class that has key fields but whose key values could not be read gets no statement
            // at all.
            if (where == null && TemCampoChave()) {
                return null;
            }

			campos.append("UPDATE ");
            campos.append(tabela);
			campos.append(" SET ");

			Field[] allFields = _obj.getFields();

			for (Field field : allFields) {
				Annotation annotation = field
						.getAnnotation(Tabela_Campo.class);

				try {
					// Key fields carry only Tabela_Campo_Chave, so they are left out of the SET
					// list and can only appear in the WHERE clause.
					if (annotation != null) {
						if (!primeiro) {
							campos.append(",");
						}

						if (field.getType() == String.class) {
							campos.append(String.format("%s='%s'",
									field.getName(), String.valueOf(
											field.get(this)).replace("'", "''")));
						} else if (field.getType() == int.class) {
							campos.append(String.format("%s=%d",
									field.getName(), field.getInt(this)));
						} else if (field.getType() == GregorianCalendar.class) {
							// A null date is written as the SQL literal null, as Insert does.
							campos.append(field.get(this) == null ? field.getName() + "=null" : String.format("%s='%s'",
									field.getName(), Util.FormatarDataHoraBanco(
                                            (GregorianCalendar) field.get(this))));
						} else if (field.getType() == Date.class) {
							campos.append(field.get(this) == null ? field.getName() + "=null" : String.format("%s='%s'",
									field.getName(), Util.FormatarDataHoraBanco(
                                            (Date) field.get(this))));
						} else if (field.getType() == double.class) {
							int dec = 4;
							Annotation dec1 = field
									.getAnnotation(Tabela_Campo_Decimal1.class);
							Annotation dec2 = field
									.getAnnotation(Tabela_Campo_Decimal2.class);
							Annotation dec3 = field
									.getAnnotation(Tabela_Campo_Decimal3.class);
							Annotation dec4 = field
									.getAnnotation(Tabela_Campo_Decimal4.class);
							Annotation dec5 = field
									.getAnnotation(Tabela_Campo_Decimal5.class);
							Annotation dec6 = field
									.getAnnotation(Tabela_Campo_Decimal6.class);
							Annotation dec7 = field
									.getAnnotation(Tabela_Campo_Decimal7.class);
							Annotation dec8 = field
									.getAnnotation(Tabela_Campo_Decimal8.class);

							if (dec1 != null) {
								dec = 1;
							} else if (dec2 != null) {
								dec = 2;
							} else if (dec3 != null) {
								dec = 3;
							} else if (dec4 != null) {
								dec = 4;
							} else if (dec5 != null) {
								dec = 5;
							} else if (dec6 != null) {
								dec = 6;
							} else if (dec7 != null) {
								dec = 7;
							} else if (dec8 != null) {
								dec = 8;
							}

                            double valor = field.getDouble(this);
							campos.append(String.format("%s=%s",
									field.getName(), Util.FormatarValor(valor,
												"########0."
														+ Util.StringOfChar(
                                                        "0", dec))));
						} else {
							// As in SqlInsert, an unsupported type such as float cancels the whole
							// statement.
							_mensagemDeErro = String.format("Tipo %s não suportado", field.getType());
							return null;
						}

						primeiro = false;
					}
				} catch (Exception erro) {
					_mensagemDeErro = String.format(
							"Erro ao recuperar dados: %s", erro.getMessage());
					return null;
				}

			}

            // A key that cannot be read gives no statement (null above); without a key field the
            // statement has no WHERE and applies to every row. Example: UPDATE t
            // SET nome='x',valor=1.50 WHERE codigo=5.
            if (where != null) {
				campos.append(" ");
				campos.append(where);
			}

            return campos.toString();
		} else {
			_mensagemDeErro = "Erro ao obter instância da classe para alteração dos dados. Contate o suporte técnico!";
            return null;
		}
	}

	/**
	 * Updates the stored row matching the current key values; the result and debug handling follow
	 * Insert.
	 */
	public synchronized boolean Update() {
		boolean sucesso;

        String comando = SqlUpdate(_nomeDaTabela);

        if (comando != null) {
            sucesso = _banco.ExecutarComando(comando);

            if (!sucesso) {
                _mensagemDeErro = _banco.getMensagem();
            }

            if (_debug) {
                String stack = Arrays.toString(Thread.currentThread().getStackTrace());

                if (stack.length() > 4000) {
                    stack = stack.substring(0, 4000);
                }

                comando = String.format("INSERT INTO DEBUG VALUES ('%s', '%s', '%s')", Util.FormatarDataHoraBanco(new Date()),
                        comando.replace("'", "''"), stack.replace("'", "''"));
                _banco.ExecutarComando(comando);
            }
        }
        else {
			sucesso = false;
		}

		return sucesso;
	}

	/**
	 * Deletes the rows matching the current key values; returns false without running anything
	 * when ClausulaWhere gives null, either for a class without key fields or for a key that could
	 * not be read.
	 */
	public synchronized boolean Delete() {
		boolean sucesso = false;

		Class<?> _obj = this.getClass();

		if (_obj == null) {
			_mensagemDeErro = "Erro ao obter instância da classe para alteração dos dados. Contate o suporte técnico!";
		} else {
			String where = ClausulaWhere();

			// Only in the unreadable key case has _mensagemDeErro been set; a class without key
			// fields returns false with the message unchanged.
			if (where != null) {
                String comando = String.format("DELETE FROM %s %s", _nomeDaTabela, where);
				sucesso = _banco.ExecutarComando(comando);

				if (!sucesso) {
					_mensagemDeErro = _banco.getMensagem();
				}

				if (_debug) {
                    String stack = Arrays.toString(Thread.currentThread().getStackTrace());

					if (stack.length() > 4000) {
						stack = stack.substring(0, 4000);
					}

                    comando = String.format("INSERT INTO DEBUG VALUES ('%s', '%s', '%s')", Util.FormatarDataHoraBanco(new Date()),
                            comando.replace("'", "''"), stack.replace("'", "''"));
					_banco.ExecutarComando(comando);
				}
			}
		}

		return sucesso;
	}

	/**
	 * Builds a JSON object from the current values of all annotated fields, keyed by upper-cased
	 * field name, with dates formatted by Util.FormatarDataHoraBanco and doubles stored as numbers
	 * without the decimal annotations.
	 */
	public synchronized JSONObject RegistroJson() {
        JSONObject objeto = new JSONObject();
        Class<?> _obj = this.getClass();

		if (_obj != null) {
			Field[] allFields = _obj.getFields();

			for (Field field : allFields) {
				Annotation annotation = field
						.getAnnotation(Tabela_Campo.class);

				if (annotation == null) {
					annotation = field.getAnnotation(Tabela_Campo_Chave.class);
				}

				try {
					if (annotation != null) {
						if (field.getType() == String.class) {
                            objeto.put(field.getName().toUpperCase(), String
                                    .valueOf(field.get(this)));
						} else if (field.getType() == int.class) {
                            objeto.put(field.getName().toUpperCase(), field
                                    .getInt(this));
						} else if (field.getType() == GregorianCalendar.class) {
                            // A null date is output as "", as DataSet outputs NULL.
                            objeto.put(field.getName().toUpperCase(), field.get(this) == null ? "" : Util.FormatarDataHoraBanco(
                                    (GregorianCalendar) field.get(this)));
						} else if (field.getType() == Date.class) {
                            objeto.put(field.getName().toUpperCase(), field.get(this) == null ? "" : Util.FormatarDataHoraBanco(
                                    (Date) field.get(this)));
						} else if (field.getType() == double.class) {
                            objeto.put(field.getName().toUpperCase(), field
                                    .getDouble(this));
						} else {
							// An unsupported type or a reflection error stops the loop and the
							// whole result becomes null, with the reason in _mensagemDeErro.
							_mensagemDeErro = String.format("Tipo %s não suportado", field.getType());
                            objeto = null;
							break;
						}
					}
				} catch (Exception erro) {
					_mensagemDeErro = String.format(
							"Erro ao recuperar dados: %s", erro.getMessage());
                    objeto = null;
                    break;
				}
			}
		} else {
			_mensagemDeErro = "Erro ao obter instância da classe para alteração dos dados. Contate o suporte técnico!";
            objeto = null;
		}

        return objeto;
	}
}
