/*
 * Maps a subclass's public annotated fields onto one row of an SQLite table and back, using
 * reflection. Fields marked Table_Field or Table_Field_Key are the columns. Key fields also build
 * the WHERE clause that RecordExists, SqlUpdate and Delete use, and the Decimal annotations fix
 * how many decimal places a double gets in SQL text. RecordExists copies the first matching row
 * into the fields; SqlInsert, SqlUpdate and RegistroJson read the fields back out; DataSet and
 * Array turn any query into JSON or strings. Errors are not thrown: methods return false or null
 * and leave the text in _message, read with getMessage.
 */
package com.mitato.Digipare;

import android.content.Context;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseTable {
	/**
	 * Used only to load error message templates from the string resources.
	 */
	private Context _context;
	/**
	 * The constructor assigns neither _db nor _tableName, so a subclass must set both before any
	 * call that reaches the database.
	 */
	protected SqliteDB _db;
	protected String _tableName;
	/**
	 * Column name to field type map used by DataSet in restricted mode. It stays null unless a
	 * subclass assigns it, for example from FieldTypes(), whose upper-cased keys match DataSet's
	 * upper-cased column names.
	 */
	protected Map<String, Class<?>> _fieldTypes = null;
	/**
	 * Last error text. Successful calls do not clear it, so it is only meaningful right after a
	 * call returned false or null.
	 */
	protected String _message;
	/**
	 * When true, Insert, Update and Delete also write each statement and the current stack trace
	 * into a DEBUG table.
	 */
	protected boolean _debug;
	
	public BaseTable(Context context) {
		_context = context;
		_debug = false;
		// This runs before the subclass's own field initializers, so any initial value a subclass
		// declares replaces the defaults set here.
		InitValues();
	}
	
	public String getMessage() {
		return _message;
	}
		
	public boolean TableExists() {
		return _db.TableExists(_tableName);
	}
	
	public synchronized boolean TableHasData() {
		return _db.SelectCount(_tableName, "") > 0;
	}
	
	
	//tipos dos dados para todos os campos - incluindo tipo
	public synchronized Class<?> FieldType(String field) {
		// Only public fields, declared or inherited, are seen because getFields is used. The name
		// match ignores case, so "Id" finds a field named ID, and null comes back when no
		// annotated field has that name.
		Field[] fields;
		Class<?> classe = this.getClass();
		if (classe == null)
			return null;
				
		fields = classe.getFields();
		
		for (Field f : fields) {
			Annotation annotation;
			annotation = f.getAnnotation(Table_Field.class);
			if (annotation == null)
				annotation = f.getAnnotation(Table_Field_Key.class);
			if (annotation != null) {
				if (f.getName().equalsIgnoreCase(field))
					return f.getType();
			}
		}
	
		return null;
	}
	
	// mapa com os tipos das classes
	public synchronized Map<String, Class<?>> FieldTypes() {
		// Keys are upper-cased field names so they line up with the upper-cased column names
		// DataSet looks up; fields without Table_Field or Table_Field_Key are left out.
		Map<String, Class<?>> fieldTypes;
		Field[] fields;
		Class<?> classe = this.getClass();
		fieldTypes = new HashMap<String, Class<?>>();

		if (classe == null)
			return fieldTypes;
				
		fields = classe.getFields();
		
		for (Field f : fields) {
			Annotation annotation;
			annotation = f.getAnnotation(Table_Field.class);
			if (annotation == null)
				annotation = f.getAnnotation(Table_Field_Key.class);
			if (annotation != null) {
					fieldTypes.put(f.getName().toUpperCase(), f.getType());
			}
		}
	
		return fieldTypes;
	}
		
	
	/**
	 * Called by the constructor; calling it again resets an instance to the same defaults, for
	 * example before loading another row.
	 */
	public synchronized void InitValues() {
		Field[] fields;
		Class<?> classe = this.getClass();
		
		if (classe == null)
			return;
			
		// percorre os campos da classe que estão marcados com a annotation Table_Field	e Table_Field_Key 
		fields = classe.getFields();
		// Strings become "", int, double and float become 0, and both date types become null; any
		// other field type keeps its value, and reflection errors are swallowed.
		for (Field f : fields) {
			Annotation annotation;
			annotation = f.getAnnotation(Table_Field.class);
			if (annotation == null)
				annotation = f.getAnnotation(Table_Field_Key.class);
			
			if (annotation != null) {
				try {
					if (f.getType() == String.class) {
						f.set(this, "");
					} else if (f.getType() == int.class) {
						f.setInt(this, 0);
					} else if (f.getType() == GregorianCalendar.class) {
						f.set(this, null);
					} else if (f.getType() == Date.class) {
						f.set(this, null);
					} else if (f.getType() == double.class) {
						f.setDouble(this, 0d);
					} else if (f.getType() == float.class) {
						f.setFloat(this, 0f);
					}
						
				} catch (Exception e) {
				}

			}
		}
	}
	
	/**
	 * True when the class has a Table_Field_Key field. With one, a null WhereClause means that a key
	 * value cannot be read.
	 */
	private boolean HasKeyField() {
		for (Field f : this.getClass().getFields())
			if (f.getAnnotation(Table_Field_Key.class) != null)
				return true;
		return false;
	}
	
	/**
	 * Builds "WHERE k1=v1 AND k2=v2" from every Table_Field_Key field in getFields order; keys
	 * id=7 and code O'Hara give WHERE id=7 AND code='O''Hara'. It returns null when the class has
	 * no key field (with no message) or when reading a key value throws (with _message set).
	 */
	private String WhereClause() {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		Field[] fields;
		Class<?> classe = this.getClass();

		if (classe == null)
			return null;
		// WHERE is appended up front; if no key turns up, the text is dropped and null is
		// returned.
		sb.append("WHERE ");
				
		fields = classe.getFields();

		// percorre os campos da classe para montar a clausula WHERE com as chaves
		for (Field f : fields) {
			Annotation annotation;
			annotation = f.getAnnotation(Table_Field_Key.class);
			if (annotation != null) {
				// The separator goes before every key except the first, so a single key gives no
				// AND.
				if (!isFirst)
					sb.append(" AND ");
				sb.append(f.getName());
				sb.append("=");
				isFirst = false;
				
				try {
					if (f.getType() == String.class) {
						// Single quotes are doubled so the value stays inside the SQL string
						// literal; a null String key throws here and is caught below.
						sb.append(String.format("'%s'", f.get(this).toString().replace("'", "''")));
					} else if (f.getType() == int.class) {
						sb.append(String.valueOf(f.getInt(this)));
					} else if (f.getType() == GregorianCalendar.class) {
						sb.append(String.format("'%s'", Util.FormatarDataHoraBanco((GregorianCalendar) f.get(this))));
					} else if (f.getType() == Date.class) {
						sb.append(String.format("'%s'", Util.FormatarDataHoraBanco((Date) f.get(this))));
					} else if (f.getType() == double.class) {
						int nCasas;
						String sMascara;
						Annotation annotation1 = f.getAnnotation(Table_Field_Decimal1.class);
						Annotation annotation2 = f
								.getAnnotation(Table_Field_Decimal2.class);
						Annotation annotation3 = f
								.getAnnotation(Table_Field_Decimal3.class);
						Annotation annotation4 = f
								.getAnnotation(Table_Field_Decimal4.class);
						Annotation annotation5 = f
								.getAnnotation(Table_Field_Decimal5.class);
						Annotation annotation6 = f
								.getAnnotation(Table_Field_Decimal6.class);
						Annotation annotation7 = f
								.getAnnotation(Table_Field_Decimal7.class);
						Annotation annotation8 = f
								.getAnnotation(Table_Field_Decimal8.class);

						// Decimal annotations are checked from 1 upward and the first one present
						// wins. With none, or with Decimal4, four places are used.
						if (annotation1 != null)
							nCasas = 1;
						else if (annotation2 != null)
							nCasas = 2;
						else if (annotation3 != null)
							nCasas = 3;
						else if (annotation4 == null)
							if (annotation5 != null)
								nCasas = 5;
							else if (annotation6 != null)
								nCasas = 6;
							else if (annotation7 != null)
								nCasas = 7;
							else if (annotation8 != null)
								nCasas = 8;
							else
								nCasas = 4;
						else
							nCasas = 4;

						// The mask has one zero per decimal place, so nCasas 2 gives ########0.00,
						// which Util.FormatarValor applies to the key value.
						sMascara = "########0." + Util.StringOfChar("0", nCasas);

						sb.append(Util.FormatarValor(f.getDouble(this),
								sMascara));
					}
				} catch (Exception e) {
					_message = String.format(_context.getString(R.string.db_error_retrieving_data_class), e.getMessage());
					return null;
				}
			}
		}

		//ERRO: a tabela nao tem chave
		if (isFirst)
			return null;
		else
			return sb.toString();
	}
	

	/**
	 * Runs the query, copies the first row into the matching annotated fields and returns true. An
	 * empty result returns false and leaves the fields untouched.
	 */
	public synchronized boolean RecordExists(String sql) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
				
		try {
			// Asks for a readable database again until the handle is open; the loop ends only on
			// an open handle or an exception.
			while(true) {
				db = _db.getReadableDatabase(); 
				if (db.isOpen())
					break;
			}
			cursor = db.rawQuery(sql, null);
			// dataset vazio?
			if (cursor.getCount() == 0)
				return false;
			
			// le o primeiro registro
			cursor.moveToFirst();
			
			Field[] fields;
			Class<?> classe = this.getClass();

			if (classe == null)
				return false;
			
			fields = classe.getFields();
			// percorre as colunas existentes no dataset 
			for (String s : cursor.getColumnNames()) {
				try {
					Field fx = null;
					// procura um campo na classe que tenha o mesmo nome da coluna corrente do dataset 
					for (Field f : fields) {
						if (f.getName().toUpperCase().equals(s.toUpperCase())) {
							Annotation annotation;
							annotation = f.getAnnotation(Table_Field.class);
							if (annotation == null)
								annotation = f.getAnnotation(Table_Field_Key.class);
							
							if (annotation != null) {
								fx = f;
								break;
							}
						}
					}
					
					if (fx != null) { 
						if (fx.getType() == String.class) {
							// A NULL column loads as "" for strings, 0 for numbers and a date at
							// time 0 (the epoch) for both date types, never as null.
							if (cursor.isNull(cursor.getColumnIndex(s)))
								fx.set(this, "");
							else
								fx.set(this, cursor.getString(cursor.getColumnIndex(s))); 
						} else if (fx.getType() == int.class) {
							if (cursor.isNull(cursor.getColumnIndex(s)))
								fx.set(this, 0);
							else
								fx.setInt(this, cursor.getInt(cursor.getColumnIndex(s)));
						} else if (fx.getType() == GregorianCalendar.class) {
							if (cursor.isNull(cursor.getColumnIndex(s))) {
								GregorianCalendar gZero = new GregorianCalendar();
								gZero.setTime(new Date(0));
								fx.set(this, gZero);
							} else {
								// The text is parsed by Util.ToDateTime and wrapped in a new
								// calendar.
								String sDataTime = cursor.getString(cursor.getColumnIndex(s));
								GregorianCalendar gDataTime = new GregorianCalendar(); 
								gDataTime.setTime(Util.ToDateTime(sDataTime));
								fx.set(this, gDataTime);
							}
						} else if (fx.getType() == Date.class) {
							if (cursor.isNull(cursor.getColumnIndex(s)))
								fx.set(this, new Date(0));
							else
								fx.set(this, Util.ToDateTime(cursor.getString(cursor.getColumnIndex(s))));
						} else if (fx.getType() == double.class) {
							if (cursor.isNull(cursor.getColumnIndex(s)))
								fx.set(this, 0D);
							else
								fx.setDouble(this, cursor.getDouble(cursor.getColumnIndex(s)));
						}
					}
				} catch (Exception e) {
					// The message names the failing column; fields filled from earlier columns
					// keep their new values.
					_message = _context.getString(R.string.db_error_retrieving_data_column);
					_message = String.format(_message, s, e.getMessage());
					return false;
				}
			}
			
			return true;
		} catch (SQLiteException e) {
			_message = String.format(_context.getString(R.string.db_error_retrieving_data_class), e.getMessage());
			return false;
		} finally {
			// Cursor and database are closed on every path, including the early returns above;
			// errors while closing are ignored.
			try {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			} catch (Exception e) {}
		}
		
	}
	
	/**
	 * Without a key field, WhereClause is null and the first row of the whole table is loaded
	 * instead. A key that cannot be read finds no record.
	 */
	public synchronized boolean RecordExists() {
		String sql = null;
		String WhereClause = null;
		WhereClause = WhereClause();
		if (WhereClause == null && HasKeyField())
			return false;
		// LIMIT 1 keeps the read to one row, which is all RecordExists(String) copies.
		if (WhereClause == null)
			sql = String.format("SELECT * FROM %s LIMIT 1", _tableName);
		else
			sql = String.format("SELECT * FROM %s %s LIMIT 1", _tableName, WhereClause);
		return RecordExists(sql);
	}
	
	/**
	 * Turns every row of the query into a JSONObject keyed by upper-cased column name, in cursor
	 * order. An empty result gives an empty array, while any failure gives null with _message set.
	 */
	public synchronized JSONArray DataSet(String sql, String databaseAuxiliar, boolean restricted) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSONArray json = new JSONArray();
		try {
			while(true) {
				db = _db.getReadableDatabase(); 
				if (db.isOpen())
					break;
			}
			// se tem banco de dados auxiliar?
			if (databaseAuxiliar.length() > 0) {
				String sql2 = _db.SqlAttachDatabase(databaseAuxiliar);
				if (sql2 != null)
					db.execSQL(sql2);
			}
			cursor = db.rawQuery(sql, null);
			// dataset vazio?
			if (cursor.getCount() == 0) 
				return json;
			// percorre os registros do dataset
			while(cursor.moveToNext()) {
				JSONObject obj = new JSONObject();
				// In unrestricted mode, or while _fieldTypes is null, every non-null value goes in
				// as text from getString.
				int nCol = cursor.getColumnCount();
				for (int i = 0; i < nCol; i++) {
					String sCol = cursor.getColumnName(i);
					sCol = sCol.toUpperCase();
					// NULL is always written as "", whatever the column type.
					if (cursor.isNull(i)) {
						obj.put(sCol, "");
					} else if (restricted && _fieldTypes != null ) {
							// recupera o tipo da classe
							Class<?> cSouce = _fieldTypes.get(sCol);
							if (cSouce == null) cSouce = String.class;
							
							if (cSouce == String.class || cSouce == Date.class || cSouce == GregorianCalendar.class) {
								obj.put(sCol, cursor.getString(i));
							} else if (cSouce == int.class) {
								obj.put(sCol, cursor.getInt(i));
							} else if (cSouce == double.class) {
								// Doubles are formatted with 8 decimal places and floats with 4.
								// Any other mapped type puts no key for that column.
								obj.put(sCol, Util.FormatarValor(cursor.getDouble(i),8));
							} else if (cSouce == float.class) {
								obj.put(sCol,  Util.FormatarValor(cursor.getFloat(i),4));
							}
					} else
						obj.put(sCol, cursor.getString(i));
				}
				json.put(obj);
			}
		} catch (Exception e) {
			// Any exception, including attach or JSON errors, is reported with the table name and
			// discards the rows read so far.
			_message = String.format(_context.getString(R.string.db_error_retrieving_data_table), _tableName, e.getMessage());
			json = null;
		} finally {
			try {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			} catch (Exception e) {}
		}
		
		return json;
	}
	
	/**
	 * Same as DataSet with no attached database.
	 */
	public synchronized JSONArray DataSet(String sql, boolean restricted) {
		return DataSet(sql, "", restricted);
	}
	
	/**
	 * Same as DataSet with no attached database and no type conversion, so every value comes back
	 * as a string.
	 */
	public synchronized JSONArray DataSet(String sql) {
		return DataSet(sql, "", false);
	}
	
	
	/**
	 * Returns the first column of every row as a string, with NULL as "". Unlike DataSet, an empty
	 * result returns null, the same as an error, so a null result alone does not tell the two
	 * apart.
	 */
	public synchronized String[] Array(String sql) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String array[] = null;
		
		try {
			while(true) {
				db = _db.getReadableDatabase(); 
				if (db.isOpen())
					break;
			}
			
			cursor = db.rawQuery(sql, null);
			// dataset vazio?
			if (cursor.getCount() == 0) 
				return null;
			
			// The array is sized from the row count up front, so i fills exactly one slot per row.
			array = new String[cursor.getCount()];
			
			int i = 0;
			while(cursor.moveToNext()) {
				if (cursor.isNull(0))
					array[i++] = "";
				else 
					array[i++] = cursor.getString(0);
			}
		} catch (Exception e) {
			_message = String.format(_context.getString(R.string.db_error_retrieving_data_table), _tableName, e.getMessage());
			return null;
		} finally {
			try {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			} catch (Exception e) {}
		}
		
		return array;
	}

	/**
	 * Builds an INSERT of every Table_Field and Table_Field_Key field for the given table name; it
	 * only builds text and runs nothing. Any field of another type, such as float, makes it return
	 * null with a not-supported message.
	 */
	public String SqlInsert(String table) {
		String sql = null;
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		boolean isFirst = true;
		Field[] fields;
		Class<?> classe = this.getClass();
		
		if (classe == null)
			return null;
						
		fields = classe.getFields();
		
		// percorre os campos da classe que estão marcados com a annotation Table_Field	e Table_Field_Key
		for (Field f : fields) {
			Annotation annotation;
			annotation = f.getAnnotation(Table_Field.class);
			if (annotation == null)
				annotation = f.getAnnotation(Table_Field_Key.class);
						
			if (annotation != null) {
				if (!isFirst) {
					sb1.append(",");
					sb2.append(",");
				}
				isFirst = false;
				
				try {
					if (f.getType() == String.class) {
						sb1.append(f.getName());
						sb2.append(String.format("'%s'", String.valueOf(f.get(this)).replace("'", "''")));
					} else if (f.getType() == int.class) {
						sb1.append(f.getName());
						sb2.append(String.valueOf(f.getInt(this)));
					} else if (f.getType() == GregorianCalendar.class) {
						sb1.append(f.getName());
						GregorianCalendar data = (GregorianCalendar) f.get(this);
						// A null date is written as the SQL literal null; any other date is quoted
						// as FormatarDataHoraBanco renders it.
						if (data == null)
							sb2.append("null");
						else
							sb2.append(String.format("'%s'", Util.FormatarDataHoraBanco((GregorianCalendar) f.get(this))));
					} else if (f.getType() == Date.class) {
						sb1.append(f.getName());
						Date data = (Date)f.get(this);
						if (data == null)
							sb2.append("null");
						else
							sb2.append(String.format("'%s'", Util.FormatarDataHoraBanco((Date) f.get(this))));
					} else if (f.getType() == double.class) {
						sb1.append(f.getName());
						
						int nCasas;
						String sMascara;
						Annotation annotation1 = f.getAnnotation(Table_Field_Decimal1.class);
						Annotation annotation2 = f.getAnnotation(Table_Field_Decimal2.class);
						Annotation annotation3 = f.getAnnotation(Table_Field_Decimal3.class);
						Annotation annotation4 = f.getAnnotation(Table_Field_Decimal4.class);
						Annotation annotation5 = f.getAnnotation(Table_Field_Decimal5.class);
						Annotation annotation6 = f.getAnnotation(Table_Field_Decimal6.class);
						Annotation annotation7 = f.getAnnotation(Table_Field_Decimal7.class);
						Annotation annotation8 = f.getAnnotation(Table_Field_Decimal8.class);
						
						// Same precedence as in WhereClause: the lowest Decimal annotation present
						// wins, and the default is four places.
						if (annotation1 != null)
							nCasas = 1;
						else if (annotation2 != null)
							nCasas = 2;
						else if (annotation3 != null)
							nCasas = 3;
						else
							if (annotation4 == null)
								if (annotation5 != null)
									nCasas = 5;
								else 
									if (annotation6 != null)
										nCasas = 6;
									else
										if (annotation7 != null)
											nCasas = 7;
										else
											if (annotation8 != null)
												nCasas = 8;
											else
												nCasas = 4;
							else
								nCasas = 4;
						
						sMascara = "########0." + Util.StringOfChar("0", nCasas);

						sb2.append(Util.FormatarValor(f.getDouble(this), sMascara));
					} else {
						_message = String.format(_context.getString(R.string.db_error_type_not_supported), f.getType());
						return null;
					}
				} catch (Exception e) {
					_message = String.format(_context.getString(R.string.db_error_retrieving_data_class), e.getMessage());
					return null;	
				}
			}
		}
		
		// For fields id=3 and name Ana this gives INSERT INTO t (id,name) VALUES (3,'Ana'), with
		// the columns in getFields order.
		sql = String.format("INSERT INTO %s (%s) VALUES (%s)", table, sb1.toString(), sb2.toString());
		return sql;
	}
	
	/**
	 * Returns false without touching the database when SqlInsert gives no statement, and SqlInsert
	 * has then already set _message. Otherwise a failed statement leaves the database's error text
	 * in _message.
	 */
	public synchronized boolean Insert() {
		boolean result; 
		String sql = null;
		sql = SqlInsert(_tableName);
		if (sql == null)
			return false;
		result = _db.ExecuteSql(sql);
		if (!result)
			_message = _db.getMessage();
		
		// The debug row is written whether or not the statement succeeded, and its own result is
		// ignored. The stack trace text is cut to 4000 characters, and its quotes are doubled like
		// those of the SQL.
		if (_debug) {
			String stacktrace = Arrays.toString(Thread.currentThread().getStackTrace());
			if (stacktrace.length() > 4000) 
				stacktrace = stacktrace.substring(0,4000);
			String sqlDebug = String.format("INSERT INTO DEBUG VALUES ('%s', '%s', '%s')", 
					Util.FormatarDataHoraBanco(new Date()), 
					sql.replace("'", "''"),
					stacktrace.replace("'", "''"));
									
			_db.ExecuteSql(sqlDebug);			
		}
					
		return result;
	}
	
	
	/**
	 * Builds an UPDATE that sets every Table_Field field. Key fields are left out of SET and
	 * appear only in the WHERE clause. It returns null when a key exists but cannot be read, or
	 * when a field has an unsupported type.
	 */
	public String SqlUpdate(String table) {
		String sql = null;
		String WhereClause = null;
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		Field[] fields;
		Class<?> classe = this.getClass();
		
		if (classe == null)
			return null;
		
		// The WHERE clause is built first, so a bad key fails before any SET text is assembled.
		WhereClause = WhereClause();
		if (WhereClause == null && HasKeyField())
			return null;
		
		sb.append("UPDATE ");
		sb.append(table);
		sb.append(" SET ");
		
		fields = classe.getFields();
				
		// percorre os campos da classe que estão marcados com a annotation Table_Field
		for (Field f : fields) {
			Annotation annotation;
			annotation = f.getAnnotation(Table_Field.class);
							
			if (annotation != null) {
				if (!isFirst) 
					sb.append(",");
				
				isFirst = false;
				try {
					if (f.getType() == String.class) {
						sb.append(String.format("%s='%s'", f.getName(), String.valueOf(f.get(this)).replace("'", "''")));
					} else if (f.getType() == int.class) {
						// Ints go in unquoted through %d, as in qty=5.
						sb.append(String.format("%s=%d", f.getName(), f.getInt(this)));
					} else if (f.getType() == GregorianCalendar.class) {
						// A null date is written as the SQL literal null, as SqlInsert does.
						sb.append(f.get(this) == null ? f.getName() + "=null" : String.format("%s='%s'", f.getName(), Util.FormatarDataHoraBanco((GregorianCalendar) f.get(this))));
					} else if (f.getType() == Date.class) {
						sb.append(f.get(this) == null ? f.getName() + "=null" : String.format("%s='%s'", f.getName(), Util.FormatarDataHoraBanco((Date) f.get(this))));
					} else if (f.getType() == double.class) {
						int nCasas;
						String sMascara;
						Annotation annotation1 = f.getAnnotation(Table_Field_Decimal1.class);
						Annotation annotation2 = f.getAnnotation(Table_Field_Decimal2.class);
						Annotation annotation3 = f.getAnnotation(Table_Field_Decimal3.class);
						Annotation annotation4 = f.getAnnotation(Table_Field_Decimal4.class);
						Annotation annotation5 = f.getAnnotation(Table_Field_Decimal5.class);
						Annotation annotation6 = f.getAnnotation(Table_Field_Decimal6.class);
						Annotation annotation7 = f.getAnnotation(Table_Field_Decimal7.class);
						Annotation annotation8 = f.getAnnotation(Table_Field_Decimal8.class);
						
						// Doubles follow the same Decimal precedence as WhereClause; Decimal3
						// gives a mask ending in .000.
						if (annotation1 != null)
							nCasas = 1;
						else if (annotation2 != null)
							nCasas = 2;
						else if (annotation3 != null)
							nCasas = 3;
						else
							if (annotation4 == null)
								if (annotation5 != null)
									nCasas = 5;
								else 
									if (annotation6 != null)
										nCasas = 6;
									else
										if (annotation7 != null)
											nCasas = 7;
										else
											if (annotation8 != null)
												nCasas = 8;
											else
												nCasas = 4;
							else
								nCasas = 4;
						
						sMascara = "########0." + Util.StringOfChar("0", nCasas);
						
						double dValue = f.getDouble(this);
						sb.append(String.format("%s=%s", f.getName(), Util.FormatarValor(dValue, sMascara)));
					} else {
						_message = String.format(_context.getString(R.string.db_error_type_not_supported), f.getType());
						return null;
					}
				} catch (Exception e) {
					_message = String.format(_context.getString(R.string.db_error_retrieving_data_class), e.getMessage());
					return null;
				}
			}
		}
		
		// A key that cannot be read gives no statement (null above). Without any key field the
		// statement has no WHERE and changes the table's only row, as Tab_Configuracao's does.
		if (WhereClause != null) {
			sb.append(" ");
			sb.append(WhereClause);
		}
		
		sql = sb.toString();
		return sql;
	}
	
	
	/**
	 * Same flow as Insert: returns false if SqlUpdate gave no statement, otherwise runs it, keeps
	 * the database's error text on failure and optionally logs to DEBUG.
	 */
	public synchronized boolean Update() {
		boolean result;
		String sql;
		sql = SqlUpdate(_tableName);
		if (sql == null)
			return false;
		result = _db.ExecuteSql(sql);
		if (!result)
			_message = _db.getMessage();
		
		if (_debug) {
			String stacktrace = Arrays.toString(Thread.currentThread().getStackTrace());
			if (stacktrace.length() > 4000) 
				stacktrace = stacktrace.substring(0,4000);
			String sqlDebug = String.format("INSERT INTO DEBUG VALUES ('%s', '%s', '%s')", 
					Util.FormatarDataHoraBanco(new Date()), 
					sql.replace("'", "''"),
					stacktrace.replace("'", "''"));
									
			_db.ExecuteSql(sqlDebug);			
		}
					
		return result;
	}
	
	/**
	 * This refuses to run without a usable key, also on a table without key field (where Update
	 * changes the only row), and returns false. It never deletes the whole table.
	 */
	public synchronized boolean Delete() {
		Class<?> classe = this.getClass();
		if (classe == null)
			return false;
		
		// monta a string WHERE
		String WhereClause = WhereClause();
		// This also returns false without setting a message when there is no key field, since
		// WhereClause sets none in that case.
		if (WhereClause == null)
			return false;
		
		
		boolean result;
		String sql;
		// WhereClause starts with WHERE, so this reads as DELETE FROM t WHERE id=7.
		sql = String.format("DELETE FROM %s %s", _tableName, WhereClause);
		
		result = _db.ExecuteSql(sql);
		if (!result)
			_message = _db.getMessage();
		
		// Debug logging works as in Insert and runs after the delete, whatever its result.
		if (_debug) {
			String stacktrace = Arrays.toString(Thread.currentThread().getStackTrace());
			if (stacktrace.length() > 4000) 
				stacktrace = stacktrace.substring(0,4000);
			String sqlDebug = String.format("INSERT INTO DEBUG VALUES ('%s', '%s', '%s')", 
					Util.FormatarDataHoraBanco(new Date()), 
					sql.replace("'", "''"),
					stacktrace.replace("'", "''"));
									
			_db.ExecuteSql(sqlDebug);			
		}
		
		
		return result;
	}
	
	/**
	 * Puts every annotated field into a JSONObject under its upper-cased name, matching DataSet's
	 * keys. Doubles go in as plain numbers, not through a Decimal mask, and a float or any other
	 * type makes it return null.
	 */
	public synchronized JSONObject RegistroJson() {
		JSONObject json = new JSONObject();

		Field[] fields;
		Class<?> classe = this.getClass();
		if (classe == null)
			return null;

		fields = classe.getFields();
		// percorre os campos da classe que estão marcados com a annotation Table_Field e Table_Field_Key
		for (Field f : fields) {
			Annotation annotation;
			annotation = f.getAnnotation(Table_Field.class);
			if (annotation == null)
				annotation = f.getAnnotation(Table_Field_Key.class);
			if (annotation != null) {
				try {
					if (f.getType() == String.class) {
						// String.valueOf turns a null String field into the text "null".
						json.put(f.getName().toUpperCase(), String.valueOf(f.get(this)));
					} else if (f.getType() == int.class) {
						json.put(f.getName().toUpperCase(), f.getInt(this));
					} else if (f.getType() == GregorianCalendar.class) {
						// A null date is output as "", as DataSet outputs NULL.
						json.put(f.getName().toUpperCase(), f.get(this) == null ? "" : Util.FormatarDataHoraBanco((GregorianCalendar) f.get(this)));
					} else if (f.getType() == Date.class) {
						json.put(f.getName().toUpperCase(), f.get(this) == null ? "" : Util.FormatarDataHoraBanco((Date) f.get(this)));
					} else if (f.getType() == double.class) {
						json.put(f.getName().toUpperCase(), f.getDouble(this));
					} else {
						_message = String.format(_context.getString(R.string.db_error_type_not_supported), f.getType());
						return null;
					}
				} catch (Exception e) {
					_message = String.format(_context.getString(R.string.db_error_retrieving_data_class), e.getMessage());
					return null;
				}
			}
		}		
		return json;
	}
	
	/**
	 * Removes every row of _tableName whatever the field values hold. It returns nothing, so a
	 * failure shows only in _message.
	 */
	public synchronized void DeleteAll() {
		String sql;
		sql = String.format("DELETE FROM %s", _tableName); 		
		if (!_db.ExecuteSql(sql))
			_message = _db.getMessage();
	}
	
	/********************************************************
	 * ANNOTATIONS
	 ********************************************************/
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field {
		
	}
	
	/**
	 * Marks a public key field: it joins the WHERE clause built by WhereClause, is included in
	 * INSERT and JSON output, and is left out of UPDATE's SET list. RUNTIME retention is what lets
	 * getAnnotation see these markers.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Key {
		
	}

	/**
	 * Decimal1 to Decimal8 choose how many decimal places a double field has in WHERE, INSERT and
	 * UPDATE text. With several on one field the lowest number wins, and without any of them four
	 * places are used.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Decimal1 {
		
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Decimal2 {
		
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Decimal3 {
		
	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Decimal4 {
		
	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Decimal5 {
		
	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Decimal6 {
		
	}
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Decimal7 {
		
	}
	
	/**
	 * Eight places is the largest precision the masks support.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	protected @interface Table_Field_Decimal8 {
		
	}
	
	


}
