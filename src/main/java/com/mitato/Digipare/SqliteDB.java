/*
 * Builds and maintains SQLite tables on Android from pipe-delimited text files, and offers small
 * query helpers over the same database. ProcessDictionary and ProcessFile pass each file stream to
 * ProcessTable. ProcessTable reads the stream line by line and routes *FLD, *PKY, *IDX, *TOT and
 * record lines to ProcessFields, ProcessPrimaryKey, ProcessIndex and ProcessRecord. These compare
 * the declared layout with the catalog (TableFields, IndexFields, TableIndexes) and apply changes
 * through ExecuteSql. TableExists, IndexExists, ExecuteSql, SelectCount and SelectSum also take a
 * one-permit semaphore on top of the object monitor. Most operations open the helper's database,
 * use it and close it again, and failures end up either in the message read by getMessage or in an
 * SQLException.
 */
package com.mitato.Digipare;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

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
 * Extends SQLiteOpenHelper to obtain connections. onCreate and onUpgrade do nothing, so table
 * layouts come from the *FLD lines handled by ProcessFields and not from the helper's version
 * callbacks.
 */
public class SqliteDB extends SQLiteOpenHelper {

    /**
     * Chooses how ProcessRecord reads N values after commas have become dots. WithSeparator keeps
     * the text as written, and WithoutSeparator always treats the last Decimals digits as the
     * fraction. Determine does that split only when the value has no dot. With 2 decimals, 1234
     * becomes 12.34 under the last two modes.
     */
    public static enum DecimalMode {
        WithSeparator,
        WithoutSeparator,
        Determine
    }

    /**
     * Selects which line kinds ProcessTable acts on. mpAll handles layout and data. mpSchema
     * handles *FLD, *PKY and *IDX and stops at the first *TOT or record line. mpData ignores
     * layout lines and handles *TOT and records.
     */
    public static enum ProcessingMode {
        mpAll,
        mpSchema,
        mpData
    }

    private static final String DEBUG_TAG = "SqliteDB";
    /** THREAD Lock */
    final public Object CriticalSection = new Object();

    /** The semaphore */
    private final Semaphore		_semaphore = new Semaphore(1);

    /**
     * Supplies assets, localized error texts and the database path; set once by the constructor.
     */
    private Context _context = null;

    /**
     * Text of the last failure. Many operations clear it on entry, so read it right after a call
     * that returned false or threw.
     */
    private String _message = "";

    /**
     * Read by ProcessRecord for every N value. ProcessFile sets it, and it stays in effect for
     * later ProcessTable calls, including those made by ProcessDictionary.
     */
    private DecimalMode _decimalMode = DecimalMode.Determine;

    /**
     * Database name given to the helper; ExportToSDCard resolves it with getDatabasePath and
     * reuses it as the name of the copy.
     */
    private String _databaseFileName;
    /**
     * Maps alias to database file; registering an alias again replaces its file.
     */
    private HashMap<String,String> _attachedDBs = new HashMap<String,String>();

    // Definição de campo da tabela
    private class Field {
        private String name;
        private String dataType;
        /**
         * size is the VARCHAR2 length or NUMERIC precision and decimals the NUMERIC scale; both
         * are 0 for D and I.
         */
        private int size;
        private int decimals;
        /**
         * Set by ProcessPrimaryKey from *PKY lines, or by TableFields from the catalog; the D:
         * record handling builds its WHERE clause only from fields with this flag.
         */
        private boolean pk;

        public Field(String name, String dataType, int size, int decimals, boolean pk) {
            this.name = name;
            this.dataType = dataType;
            this.size = size;
            this.decimals = decimals;
            this.pk = pk;
        }

        public String Name() {
            return(name);
        }

        public String DataType() {
            return(dataType);
        }

        public int Size() {
            return(size);
        }

        public int Decimals() {
            return(decimals);
        }

        public boolean PK() {
            return(pk);
        }

        /**
         * Changes the object in place, so every list holding this Field sees the new flag.
         */
        public void PK(boolean pk) {
            this.pk = pk;
        }

    }

    /**
     * name serves both as the SQLite database name and as the file name used by ExportToSDCard. No
     * cursor factory is passed, so default cursors are used.
     */
    public SqliteDB(Context context, String name, int version) {
        super(context, name, null, version);

        this._context = context;
        this._databaseFileName = name;
    }

    /**
     * No tables are created here; ProcessFields creates them with CreateTable when a *FLD line
     * names a missing table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * A version change triggers nothing. Layout changes are found by ProcessFields comparing *FLD
     * lines with table_info, and it rebuilds the table when they differ.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the last failure text, an empty string after an operation that cleared it, or null
     * when the caught exception had no message.
     */
    public String getMessage() {
        return(_message);
    }

    /**
     * Adiciona banco de dados anexo associado a um alias.
     * A instrução ATTACH é adicionada na execução de cada
     * operação na base de dados.
     * @param databaseFileName Nome do arquivo de banco de dados a ser anexado
     * @param dbName Alias do banco de dados
     */
    synchronized public void BancoAnexado(String databaseFileName, String dbName) {
        // Only records the pair. ExecuteSql and SelectSum run the ATTACH from SqlAttachDatabase on
        // their own connection each time the alias is passed, because each connection is closed
        // after use and SQLite attachments belong to a connection.
        this._attachedDBs.put(dbName,databaseFileName);
    }

    /**
     * Obter a instrução SQL com ATTACH DATABASE
     * associado ao alias.
     */
    synchronized public String SqlAttachDatabase(String dbName) {
        // Returns null for an unknown alias, which callers treat as running without attachment.
        // After BancoAnexado("extra.db", "EXT") the result is ATTACH 'extra.db' AS EXT.
        String sql = null;

        if (_attachedDBs.containsKey(dbName)) {
            sql = String.format("ATTACH '%s' AS %s", _attachedDBs.get(dbName), dbName);
        }

        return(sql);
    }

    /**
     * Copies the database file byte for byte into the root of external storage under the same
     * name, truncating any earlier copy. Nothing happens when the storage is not writable or the
     * file does not exist, and every exception is swallowed, so the caller gets no result.
     */
    @SuppressWarnings("resource")
    public void ExportToSDCard() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {

                File data = _context.getDatabasePath(this._databaseFileName);

                data.getAbsolutePath();
                String currentDBPath = this._databaseFileName;
                File currentDB = new File(sd, currentDBPath);

                if (data.exists()) {
                    FileChannel src = new FileInputStream(data).getChannel();
                    try {
                        FileChannel dst = new FileOutputStream(currentDB).getChannel();
                        try {
                            // Copies src.size() bytes to position 0 of the destination. The nested
                            // finally blocks close the destination, then the source, even when the
                            // copy throws.
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            dst.close();
                        }
                    } finally {
                        src.close();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blocks until the single permit is free. An interrupt while waiting is retried, and after
     * five interrupted attempts the method returns false, which callers report as a locked
     * database. Each true result must be matched by one releaseSemaphore, which callers do in
     * their finally blocks.
     */
    synchronized private boolean getSemaphore() {
        int i;

        boolean bRet = false;
        for (i=0;i<5;i++) {
            try {
                _semaphore.acquire();
                bRet = true;
                break;
            } catch (InterruptedException e) { }
        }

        return(bRet);
    }

    /**
     * Must run exactly once for each successful getSemaphore; a missed release makes the next
     * acquire wait for good.
     */
    synchronized private void releaseSemaphore() {
        _semaphore.release();
    }

    /**
     * Case-insensitive lookup in sqlite_master: "clientes" matches a table stored as CLIENTES.
     * Returns false only when no such table exists. A busy semaphore or a query error is thrown as
     * SQLException with a localized text.
     */
    synchronized public boolean TableExists(String tableName) {
        SQLiteDatabase db = null;
        boolean bRet = false;
        SQLiteStatement cmdQuery = null;
        long count = 0;

        if (getSemaphore() == false) {
            String msg = _context.getString(R.string.db_locked);
            throw(new SQLException(msg));
        } else {
            try {

                this._message = "";
                // Repeats until the helper returns an open handle. The helper hands out one cached
                // instance, and the finally block closes it, so every call reopens it and also
                // closes it for any method still holding it.
                while ((db == null) || (db.isOpen() == false)) {
                    db = this.getReadableDatabase();
                }
                cmdQuery = db.compileStatement("select count(*) from sqlite_master where upper(type)='TABLE' and upper(name)=?");
                cmdQuery.bindString(1, tableName.toUpperCase());

                count = cmdQuery.simpleQueryForLong();
                if (count > 0) {
                    bRet = true;
                }

            } catch (Exception e) {

                this._message = e.getMessage();

                String msg = String.format(_context.getString(R.string.db_error_checking_table), tableName, e.getMessage());
                throw(new SQLException(msg));

            } finally {
                try {
                    if (cmdQuery!=null) cmdQuery.close();
                    // Close errors are ignored so that the permit below is always returned.
                    if (db!=null) db.close();
                } catch (Exception e) {
                    // do nothing
                }
                this.releaseSemaphore();
            }
        }

        return(bRet);
    }

    /**
     * Same contract as TableExists, but the index must also belong to tableName. Both names are
     * compared in upper case, so PK_clientes on clientes matches PK_CLIENTES on CLIENTES.
     */
    synchronized public boolean IndexExists(String tableName, String indexName) {
        SQLiteDatabase db = null;
        boolean bRet = false;
        SQLiteStatement cmdQuery = null;
        long count = 0;

        if (this.getSemaphore() == false) {
            String msg = _context.getString(R.string.db_locked);
            throw(new SQLException(msg));
        } else {
            try {

                this._message = "";
                while ((db == null) || (db.isOpen() == false)) {
                    db = this.getReadableDatabase();
                }
                cmdQuery = db.compileStatement("select count(*) from sqlite_master where upper(type)='INDEX' and upper(tbl_name)=? and upper(name)=?");
                cmdQuery.bindString(1, tableName.toUpperCase());
                cmdQuery.bindString(2, indexName.toUpperCase());

                count = cmdQuery.simpleQueryForLong();
                if (count > 0) {
                    bRet = true;
                }

            } catch (Exception e) {

                this._message = e.getMessage();

                String msg = String.format(_context.getString(R.string.db_error_checking_index), indexName, e.getMessage());
                throw(new SQLException(msg));

            } finally {
                try {
                    if (cmdQuery!=null) cmdQuery.close();
                    if (db!=null) db.close();
                } catch (Exception e) {
                    // do nothing
                }
                this.releaseSemaphore();
            }
        }

        return(bRet);
    }

    /**
     * Runs one statement on a writable connection, first attaching the database registered under
     * dbName when there is one. A busy semaphore or an SQLException does not throw: the method
     * returns false, and SQL errors leave their text for getMessage. dbName must not be null; pass
     * "" for no attachment.
     */
    synchronized public boolean ExecuteSql(String sql, String dbName) {
        SQLiteDatabase db = null;
        boolean bRet = false;
        String sqlAttached;

        if (this.getSemaphore() == false) {
            return(false);
        }

        try {

            this._message = "";
            while ((db == null) || (db.isOpen() == false)) {
                db = this.getWritableDatabase();
            }

            // An alias with no registered file is ignored, and the statement runs on the main
            // database alone.
            if (dbName.length() > 0) {
                sqlAttached = this.SqlAttachDatabase(dbName);
                if (sqlAttached != null) {
                    db.execSQL(sqlAttached);
                }
            }

            db.execSQL(sql);

            bRet = true;

        } catch (SQLException e) {
            this._message = e.getMessage();
        } finally {
            try {
                if (db!=null) db.close();
            } catch (Exception e) {
                // do nothing
            }

            this.releaseSemaphore();
        }

        return(bRet);
    }

    /**
     * Variant with no attachment, used for all DDL and DELETE statements issued while processing
     * definition files.
     */
    synchronized public boolean ExecuteSql(String sql) {
        return(this.ExecuteSql(sql,""));
    }

    /**
     * Builds select count(*) from the table, appending whereClause as written when non-empty; the
     * clause must therefore be SQL text such as STATUS='A'. Errors and a busy semaphore are thrown
     * as SQLException.
     */
    synchronized public int SelectCount(String tableName, String whereClause) {
        int nCount = 0;
        SQLiteDatabase db = null;
        SQLiteStatement cmdQuery = null;
        long count = 0;

        if (getSemaphore() == false) {
            String msg = _context.getString(R.string.db_locked);
            throw(new SQLException(msg));
        } else {
            try {

                this._message = "";
                while ((db == null) || (db.isOpen() == false)) {
                    db = this.getReadableDatabase();
                }
                if ((whereClause == null) || (whereClause.length() == 0)) {
                    cmdQuery = db.compileStatement(String.format("select count(*) from %s", tableName));
                } else {
                    cmdQuery = db.compileStatement(String.format("select count(*) from %s where %s", tableName, whereClause));
                }

                count = cmdQuery.simpleQueryForLong();
                // The long count is narrowed to int, so only values up to Integer.MAX_VALUE come
                // through unchanged.
                nCount = (int)count;

            } catch (Exception e) {

                this._message = e.getMessage();

                String msg = String.format(_context.getString(R.string.db_error_count_record), tableName, e.getMessage());
                throw(new SQLException(msg));

            } finally {
                try {
                    if (cmdQuery!=null) cmdQuery.close();
                    if (db!=null) db.close();
                } catch (Exception e) {
                    // do nothing
                }
                this.releaseSemaphore();
            }
        }

        return(nCount);
    }

    /**
     * Sums a column or expression with an optional WHERE text. colunm VALOR, table PEDIDOS and
     * clause STATUS='A' give select sum(VALOR) from PEDIDOS where STATUS='A'.
     */
    synchronized public double SelectSum(String tableName, String colunm, String whereClause) {
        double dRet = 0.0;
        SQLiteDatabase db = null;
        SQLiteStatement cmdQuery = null;
        String sum = null;

        if (getSemaphore() == false) {
            String msg = _context.getString(R.string.db_locked);
            throw(new SQLException(msg));
        } else {
            try {

                this._message = "";
                while ((db == null) || (db.isOpen() == false)) {
                    db = this.getReadableDatabase();
                }
                if ((whereClause == null) || (whereClause.length() == 0)) {
                    cmdQuery = db.compileStatement(String.format("select sum(%s) from %s", colunm, tableName));
                } else {
                    cmdQuery = db.compileStatement(String.format("select sum(%s) from %s where %s", colunm, tableName, whereClause));
                }

                sum = cmdQuery.simpleQueryForString();
                dRet = Util.ToDouble(sum);

            } catch (Exception e) {

                this._message = e.getMessage();

                String msg = String.format(_context.getString(R.string.db_error_sum_record), tableName, e.getMessage());
                throw(new SQLException(msg));

            } finally {
                try {
                    if (cmdQuery!=null) cmdQuery.close();
                    if (db!=null) db.close();
                } catch (Exception e) {
                    // do nothing
                }
                this.releaseSemaphore();
            }
        }

        return(dRet);
    }

    synchronized public double SelectSum(String sql, String dbName) {
        double dRet = 0.0;
        SQLiteDatabase db = null;
        String sqlAttached;
        SQLiteStatement cmdQuery = null;
        String sum;

        if (getSemaphore() == false) {
            String msg = _context.getString(R.string.db_locked);
            throw(new SQLException(msg));
        } else {
            try {

                this._message = "";
                while ((db == null) || (db.isOpen() == false)) {
                    db = this.getReadableDatabase();
                }

                if (dbName.length() > 0) {
                    sqlAttached = this.SqlAttachDatabase(dbName);
                    if (sqlAttached != null) {
                        db.execSQL(sqlAttached);
                    }
                }

                cmdQuery = db.compileStatement(sql);
                sum = cmdQuery.simpleQueryForString();

                dRet = Util.ToDouble(sum);

            } catch (Exception e) {

                this._message = e.getMessage();

                String msg = String.format(_context.getString(R.string.db_error_sum_record), sql, e.getMessage());
                throw(new SQLException(msg));

            } finally {
                try {
                    if (cmdQuery!=null) cmdQuery.close();
                    if (db!=null) db.close();
                } catch (Exception e) {
                    // do nothing
                }
                this.releaseSemaphore();
            }
        }

        return(dRet);
    }

    /**
     * Whole-query variant with no attached database.
     */
    synchronized public double SelectSum(String sql) {
        return(this.SelectSum(sql,""));
    }

    /**
     * Goes through ExecuteSql, so a failure is not thrown and shows only in getMessage.
     */
    synchronized public void DropTable(String tableName) {
        String sql = String.format("DROP TABLE IF EXISTS %s", tableName);
        this.ExecuteSql(sql);
    }

    /**
     * VACUUM rewrites the whole database file; as with DropTable, the outcome is visible only
     * through getMessage.
     */
    synchronized public void Vacuum() {
        this.ExecuteSql("VACUUM");
    }

    /**
     * Searches the root asset folder for TAB_<tableName>.TXT, comparing names case-insensitively,
     * and returns its text with every line ending in a newline. Returns null when no asset matches
     * or reading fails; a failure keeps its text for getMessage.
     */
    synchronized public String DicionarioDaTabela(String tableName) {
        String strStringBuilder = null;

        String fileName = String.format("TAB_%s.TXT", tableName);
        AssetManager assetManager = _context.getAssets();

        try{
            String[] fileList = assetManager.list("");
            for (String s : fileList) {
                if (s.equalsIgnoreCase(fileName)) {
                    InputStream stream = assetManager.open(s);
                    StringBuilder strBuilder = new StringBuilder(stream.available());
                    // Decodes as ISO-8859-1, the same charset ProcessTable uses for definition
                    // files; available() only sizes the builder.
                    Scanner scanner = new Scanner(stream, "ISO-8859-1");
                    while (scanner.hasNextLine()) {
                        strBuilder.append(scanner.nextLine());
                        strBuilder.append('\n');
                    }
                    scanner.close();
                    stream.close();
                    strStringBuilder = strBuilder.toString();
                    break;
                }
            }
        } catch (Exception e) {
            this._message = e.getMessage();
        }

        return(strStringBuilder);
    }

    /**
     * Applies every root asset whose first four characters match filePrefix, ignoring case, in the
     * order AssetManager.list returns them. bAll true loads data too (mpAll); false builds only
     * tables and indexes (mpSchema). The first failing table stops the run and returns false, and
     * tables already handled keep their changes. With no matching asset the result is true.
     */
    synchronized public boolean ProcessDictionary(String filePrefix, boolean bAll) {
        boolean bRet = false;
        SQLiteDatabase db = null;

        final AssetManager assetManager = _context.getAssets();
        try{
            while ((db == null) || (db.isOpen() == false)) {
                db = this.getWritableDatabase();
            }

            String[] fileList = assetManager.list("");
            for (String s : fileList) {
                // Names shorter than the four-character prefix are skipped before substring can
                // fail on them.
                if (s.length() < 4) {
                    continue;
                }

                String tableName = null;
                if (s.substring(0, 4).equalsIgnoreCase(filePrefix)) {
                    // Drops the four-character prefix and the four-character extension:
                    // TAB_CLIENTES.TXT becomes CLIENTES.
                    tableName = s.substring(4, s.length() - 4);
                } else {
                    continue;
                }

                InputStream stream = assetManager.open(s);
                if (!this.ProcessTable(tableName, stream, (bAll ? ProcessingMode.mpAll : ProcessingMode.mpSchema))) {
                    stream.close();
                    return false;
                }
                stream.close();
            }

            // Reached only after every matching asset succeeded; an IOException while listing or
            // opening assets returns false.
            bRet = true;
        } catch (IOException e) {
            this._message = e.getMessage();
            return false;
        } finally {
            try {
                if (db!=null) db.close();
            } catch (Exception e) { }
        }

        return(bRet);
    }

    // Processa DAT
    synchronized public boolean ProcessFile(String fileName, DecimalMode decimalMode) {
        // Loads one file from the file system in mpAll mode. The table name is the file name
        // without its first and last four characters, so /sdcard/DAT_PEDIDOS.TXT targets PEDIDOS.
        // Returns true only when ProcessTable succeeds. Any exception, including one from a name
        // shorter than eight characters, ends in false with its text in getMessage.
        SQLiteDatabase db = null;
        boolean bRet = false;
        String tableName;
        InputStream stream;

        // Must be set before ProcessTable runs, because ProcessRecord reads this field instead of
        // taking the mode as an argument.
        this._decimalMode = decimalMode;

        try {

            while ((db == null) || (db.isOpen() == false)) {
                db = this.getWritableDatabase();
            }

            File file = new File(fileName);
            String s = file.getName();
            tableName = s.substring(4, s.length() - 4);
            stream = new FileInputStream(fileName);
            if (!ProcessTable(tableName, stream, ProcessingMode.mpAll)) {
                stream.close();
            } else {
                bRet = true;
            }

        } catch (Exception e) {

            this._message = e.getMessage();

        } finally {
            try {
                if (db!=null) db.close();
            } catch (Exception e) {
            }
        }

        return(bRet);
    }

    /**
     * Applies a definition or data stream to tableName according to processingMode. Layout lines
     * have a fixed order: *FLD comes first, *PKY only directly after *FLD, and a single *IDX after
     * *FLD or *PKY. *TOT empties the table, and I:, A: and D: lines insert, replace or delete
     * rows. Blank lines, lines starting with // and unrecognized lines are skipped. The first
     * failing line stops the method, which returns false with the reason in getMessage.
     */
    synchronized public boolean ProcessTable(String tableName, InputStream stream, ProcessingMode processingMode) {
        SQLiteDatabase db = null;
        boolean bRet = false;
        boolean bFailed = false;
        // builder is reused for every D: WHERE clause, and values for every record's column
        // values.
        StringBuilder builder = new StringBuilder(1000);
        ArrayList<Field> fields = new ArrayList<Field>();
        ContentValues values = new ContentValues();
        int nPercent = 0;
        int nLastPercent = 0;
        int nCount = 0;
        int nLinesCount = 0;
        int nAvailable = 0;
        // Kind of the last accepted line; it enforces the layout order and marks when a run of
        // records starts.
        Entries enLastInserted = Entries.enNothing;
        boolean indexExist = false;

        try {
            // The byte estimate for progress; if it fails or is 0, the progress step is skipped.
            nAvailable = stream.available();
        } catch (IOException e) { }

        try {

            Scanner scanner = new Scanner(stream, "ISO-8859-1");
            while(scanner.hasNextLine()) {
                nLinesCount++;

                String line = scanner.nextLine();
                if(line.length() == 0){
                    continue;
                }

                // SHOW PROGRESS
                nCount += line.length();
                // Counts line lengths without line breaks. For example, 2500 characters read of
                // 10000 available gives 25, capped at 100. The value is kept only in nLastPercent.
                if (nAvailable > 0) {
                    nPercent = (int)(((double)nCount / (double)nAvailable) * 100);
                    if (nPercent > 100) {
                        nPercent = 100;
                    }
                    if (nPercent != nLastPercent) {
                        nLastPercent = nPercent;
                    }
                }

                // IGNORA COMENTÁRIOS
                if (line.length() >= 2) {
                    if (line.substring(0, 2).equalsIgnoreCase("//")) {
                        continue;
                    }
                }

                // Tags match ignoring case, so *fld: works as well as *FLD:.
                if ((line.length() >= 5) && line.substring(0, 5).equalsIgnoreCase("*FLD:")) {

                    // importação da estrutura da tabela
                    if ((processingMode == ProcessingMode.mpAll) || (processingMode == ProcessingMode.mpSchema)) {
                        // A *FLD line after any other accepted line fails, so a stream holds at
                        // most one layout line and it precedes keys, indexes and data.
                        if (enLastInserted != Entries.enNothing) {
                            this._message = _context.getString(R.string.db_error_fld_entry);
                            bFailed = true;
                            break;
                        } else if (this.ProcessFields(tableName, line.toCharArray(), fields)) {
                            enLastInserted = Entries.enFLD;
                            continue;
                        } else {
                            bFailed = true;
                            break;
                        }
                    } else {
                        continue;
                    }

                } else if ((line.length() >= 5) && line.substring(0, 5).equalsIgnoreCase("*PKY:")) {

                    // In mpData a *PKY line matches this branch but does nothing and falls through
                    // to the next line; *IDX behaves the same way.
                    if ((processingMode == ProcessingMode.mpAll) || (processingMode == ProcessingMode.mpSchema)) {
                        if (enLastInserted != Entries.enFLD) {
                            this._message = _context.getString(R.string.db_error_pky_entry);
                            bFailed = true;
                            break;
                        } else if (this.ProcessPrimaryKey(tableName, line.toCharArray(), fields)) {
                            enLastInserted = Entries.enPKY;
                            continue;
                        } else {
                            bFailed = true;
                            break;
                        }
                    }

                } else if ((line.length() >= 5) && line.substring(0, 5).equalsIgnoreCase("*IDX:")) {

                    if ((processingMode == ProcessingMode.mpAll) || (processingMode == ProcessingMode.mpSchema)) {
                        if ((enLastInserted == Entries.enFLD) || (enLastInserted == Entries.enPKY)) {
                            if (this.ProcessIndex(tableName, line.toCharArray())) {
                                enLastInserted = Entries.enIDX;
                                continue;
                            } else {
                                bFailed = true;
                                break;
                            }
                        } else {
                            this._message = _context.getString(R.string.db_error_idx_entry);
                            bFailed = true;
                            break;
                        }
                    }

                } else if ((line.length() >= 5) && line.substring(0, 5).equalsIgnoreCase("*TOT:")) {

                    if ((processingMode == ProcessingMode.mpAll) || (processingMode == ProcessingMode.mpData)) {
                        // Deletes every existing row so that the following records replace the
                        // table contents. No order is checked for *TOT. In mpSchema it ends
                        // reading instead.
                        if (this.ExecuteSql(String.format("DELETE FROM %s", tableName))) {
                            enLastInserted = Entries.enTOT;
                            continue;
                        } else {
                            bFailed = true;
                            break;
                        }
                    } else {
                        // somente estrutura: encerra ao chegar nos dados
                        break;
                    }

                } else if (line.length() >= 2) {

                    // registro
                    if (line.substring(0, 2).equalsIgnoreCase("I:") ||
                            line.substring(0, 2).equalsIgnoreCase("A:") ||
                            line.substring(0, 2).equalsIgnoreCase("D:")) {

                        // Records are not required to follow *TOT; without it, I: and A: rows
                        // merge into the existing data.
                        if ((processingMode == ProcessingMode.mpAll) || (processingMode == ProcessingMode.mpData)) {
                            if (enLastInserted != Entries.enDAT) {
                                // Runs once at the start of each run of records. D: lines can
                                // delete only when the PK_<table> unique index exists. When no
                                // *FLD line was read, for example in mpData, the column list comes
                                // from the database.
                                indexExist = this.IndexExists(tableName, String.format("PK_%s",tableName));
                                if (fields.size() == 0) {
                                    // obter campos da tabela da base de dados
                                    this.TableFields(tableName, fields);
                                }

                                // IndexExists and TableFields close the helper's shared
                                // connection, so the writable handle is reopened after them and
                                // kept for the inserts and deletes below.
                                do {
                                    db = this.getWritableDatabase();
                                } while (db.isOpen() == false);
                            }

                            if (this.ProcessRecord(tableName, line.toCharArray(), fields, values)) {

                                if (line.substring(0, 2).equalsIgnoreCase("I:") || line.substring(0, 2).equalsIgnoreCase("A:")) {
                                    // insere o registro
                                    long ret = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                    if (ret < 0) {
                                        this._message = String.format(_context.getString(R.string.db_error_dat_entry), tableName, nLinesCount);
                                        bFailed = true;
                                        break;
                                    }
                                } else {
                                    // exclui o registro pela chave primária
                                    if (indexExist) {
                                        builder.setLength(0);
                                        ArrayList<String> whereArgs = new ArrayList<String>();

                                        for (Field field : fields) {
                                            if (!field.PK()) {
                                                continue;
                                            }

                                            if (builder.length() > 0){
                                                builder.append(" AND ");
                                            }

                                            String dataType = field.DataType();
                                            String name = field.Name();

                                            // Each key field of a known type adds one condition.
                                            // Keys CODIGO and LOJA give CODIGO=? AND LOJA=?, with
                                            // the parsed values as arguments.
                                            if (dataType.equalsIgnoreCase("A") || dataType.equalsIgnoreCase("D") || dataType.equalsIgnoreCase("N")) {

                                                builder.append(name);
                                                builder.append("=?");
                                                whereArgs.add(values.getAsString(name));

                                            } else if (dataType.equalsIgnoreCase("I")) {

                                                builder.append(name);
                                                builder.append("=?");
                                                whereArgs.add(values.getAsString(name));

                                            }
                                        }

                                        // With no key field, no delete is issued, so a D: line
                                        // never runs an unrestricted DELETE.
                                        if (builder.length() > 0) {
                                            db.delete(tableName,builder.toString(),whereArgs.toArray(new String[0]));
                                        }
                                    }

                                }

                                enLastInserted = Entries.enDAT;
                            } else {
                                bFailed = true;
                                break;
                            }

                            continue;

                        } else {
                            // somente estrutura: encerra ao chegar nos dados
                            break;
                        }
                    }
                }
            }

            // Closing the Scanner also closes the stream it reads from.
            scanner.close();
            builder.setLength(0);
            // Reaching the end, or stopping at *TOT or at a record in mpSchema, counts as success;
            // a break from a failed line does not.
            bRet = !bFailed;

        } catch (Exception e) {
            // Exceptions, such as an SQLException from IndexExists or TableFields, also give false
            // with their text kept for getMessage.
            this._message = e.getMessage();
        } finally {
            try {
                if (db!=null) db.close();
            } catch (Exception e) { }
        }

        return(bRet);
    }

    /**
     * Parses a *FLD line into fields, then brings the table in line with it. Fields are separated
     * by | and each has name;type;length. *FLD:CODIGO;A;10|VALOR;N;12,2|DATA;D;0 gives text CODIGO
     * of 10, numeric VALOR 12 with 2 decimals, and date DATA. A missing table is created; an
     * existing one whose declared columns differ is rebuilt.
     */
    private boolean ProcessFields(String tableName, char[] lineChars, ArrayList<Field> fields) {
        // *FLD:
        boolean bRet = true;

        StringBuilder builder = new StringBuilder(1000);
        String fldName = "";
        String fldDataType = "";
        String fldLength = "";

        int lineLen = lineChars.length;
        int nField = 0;
        int nLastSize = 0;
        int nLastDec = 0;

        // The loop runs one step past the end so a virtual | closes the last field, unless the
        // line already ended with | and the field was closed there.
        for(int i=5;i<=lineLen;i++) {
            char ch;
            if (i == lineLen) {
                if (lineChars[i-1] == '|') {
                    break;
                }
                ch = '|';
            } else {
                ch = lineChars[i];
            }

            if ((ch != '|') && (ch != ';')) {
                builder.append(ch);
                continue;
            }

            // A fourth ;-part, as in CODIGO;A;10;X, fails the field.
            if (nField > 2) {
                this._message = String.format(_context.getString(R.string.db_error_field_declaration), tableName, fields.size());
                bRet = false;
                break;
            }

            if (nField == 0) {
                // obter nome do campo
                fldName = builder.toString();
            } else if (nField == 1) {
                // obter tipo de dado do campo
                fldDataType = builder.toString();
            } else if (nField == 2) {
                // obter a dimensão do campo
                fldLength = builder.toString();
            }

            nField++;
            builder.setLength(0);

            // A ; only advances to the next part of the same field. The field is checked and
            // stored at | or at the end of the line, after which nField restarts at 0.
            if (ch == ';') {
                continue;
            }

            nField = 0;

            // All three parts must be non-empty even for D and I, whose length is then ignored, as
            // in DATA;D;0.
            if ((fldName.length() > 0) && (fldDataType.length() > 0) && (fldLength.length() > 0)) {

                // verificar tipo de dado do campo
                if ((fldDataType.equalsIgnoreCase("A")) ||
                        (fldDataType.equalsIgnoreCase("D")) ||
                        (fldDataType.equalsIgnoreCase("I")) ||
                        (fldDataType.equalsIgnoreCase("N"))) {

                } else {
                    this._message = String.format(_context.getString(R.string.db_error_field_invalid_type), tableName, fields.size(), fldDataType);
                    bRet = false;
                    break;
                }

                if (fldDataType.equalsIgnoreCase("D") || fldDataType.equalsIgnoreCase("I")) {
                    // para tipos de dados Data e Inteiro deve ter comprimento zero
                    nLastSize = 0;
                    nLastDec = 0;
                } else if (fldDataType.equalsIgnoreCase("A")) {
                    // para tipos de dados alfanumérico deve ter um comprimento
                    try {
                        nLastSize = Integer.parseInt(fldLength);
                        nLastDec = 0;
                    } catch (NumberFormatException e) {
                        this._message = String.format(_context.getString(R.string.db_error_field_invalid_alpha_format), tableName, fields.size(), fldLength);
                        bRet = false;
                        break;
                    }
                } else if (fldDataType.equalsIgnoreCase("N")) {
                    // para tipos de dados numéricos deve ter comprimento e decimais
                    int nPos = fldLength.indexOf(',');
                    if (nPos < 0) {
                        this._message = String.format(_context.getString(R.string.db_error_field_invalid_decimal_format), tableName,fields.size(), fldLength);
                        bRet = false;
                        break;
                    } else {
                        try {
                            nLastSize = Integer.parseInt(fldLength.substring(0,nPos));
                            nLastDec = Integer.parseInt(fldLength.substring(nPos+1));
                        } catch (NumberFormatException e) {
                            this._message = String.format(_context.getString(R.string.db_error_field_invalid_decimal_format), tableName,fields.size(), fldLength);
                            bRet = false;
                            break;
                        }
                    }
                }

                // Fields are appended in line order, which is the column order for CreateTable and
                // the value order expected by record lines.
                fields.add(new Field(fldName, fldDataType, nLastSize, nLastDec, false));

            } else {
                this._message = String.format(_context.getString(R.string.db_error_field_missing_spec), tableName, fields.size());
                bRet = false;
                break;
            }
        }

        if (bRet) {

            if (fields.size() == 0) {
                this._message = String.format(_context.getString(R.string.db_error_no_fields), tableName);
                bRet = false;
            } else {

                if (!this.TableExists(tableName)) {
                    String sql = this.CreateTable(tableName, fields);
                    if (!this.ExecuteSql(sql)) {
                        bRet = false;
                    }
                } else {
                    // obter campos da tabela da base de dados
                    ArrayList<Field> dbFields = new ArrayList<Field>();
                    // TableFields maps VARCHAR2(10) back to A/10, NUMERIC(12,2) to N/12/2 and so
                    // on, so an unchanged *FLD line compares equal to the existing table.
                    this.TableFields(tableName, dbFields);

                    // verifica se existe algum campo novo ou alterado
                    boolean bChanged = false;
                    for (Field field : fields){
                        int nPos = -1;

                        for(int i=0;i<dbFields.size();i++){
                            String name = dbFields.get(i).Name();
                            if (name.equalsIgnoreCase(field.Name())) {
                                nPos = i;
                                break;
                            }
                        }

                        // A declared field missing from the table, or differing in type, size or
                        // decimals, marks a change. Columns present only in the table do not
                        // trigger a rebuild on their own.
                        if ((nPos < 0) ||
                                !field.DataType().equalsIgnoreCase(dbFields.get(nPos).DataType()) ||
                                (field.Size() != dbFields.get(nPos).Size()) ||
                                (field.Decimals() != dbFields.get(nPos).Decimals())) {
                            bChanged = true;
                            break;
                        }

                    }

                    // Rebuilds in steps: create NOVA_<table> with the new layout, copy the shared
                    // columns, drop the old table, then rename the copy. Each step is a separate
                    // ExecuteSql, so a failure part-way leaves the earlier steps applied; the DROP
                    // IF EXISTS first clears a leftover NOVA_ table. Dropping the old table also
                    // drops its indexes, which the *PKY and *IDX lines then recreate because
                    // IndexFields finds none.
                    if (bChanged) {
                        String sql = String.format("DROP TABLE IF EXISTS NOVA_%s",tableName);
                        if (!this.ExecuteSql(sql)) {
                            bRet = false;
                        } else {
                            sql = this.CreateTable(String.format("NOVA_%s", tableName), fields);
                            if (!this.ExecuteSql(sql)) {
                                bRet = false;
                            } else {
                                // copiar os dados para a nova tabela e remover a antiga

                                // make list fields of both
                                builder.setLength(0);
                                // Only columns also found in the old table are listed, in
                                // declaration order, and new columns take their DEFAULT. Old
                                // (CODIGO, NOME) and new (CODIGO, NOME, VALOR) give INSERT INTO
                                // NOVA_X (CODIGO,NOME) SELECT CODIGO,NOME FROM X.
                                for (Field field : fields) {
                                    int nPos = -1;
                                    for(int i=0;i<dbFields.size();i++){
                                        String name = dbFields.get(i).Name();
                                        if (name.equalsIgnoreCase(field.Name())) {
                                            nPos = i;
                                            break;
                                        }
                                    }
                                    if(nPos >= 0){
                                        if (builder.length() > 0) {
                                            builder.append(",");
                                        }
                                        builder.append(field.Name());
                                    }
                                }

                                // One list serves as both target and source because the shared
                                // columns have the same names in both tables.
                                sql = String.format("INSERT INTO NOVA_%s (%s) SELECT %s FROM %s", tableName, builder.toString(), builder.toString(), tableName);
                                if (!this.ExecuteSql(sql)) {
                                    bRet = false;
                                } else {
                                    sql = String.format("DROP TABLE %s",tableName);
                                    if (!this.ExecuteSql(sql)) {
                                        bRet = false;
                                    } else {
                                        sql = String.format("ALTER TABLE NOVA_%s RENAME TO %s",tableName,tableName);
                                        if (!this.ExecuteSql(sql)) {
                                            bRet = false;
                                        }
                                    }
                                }

                                builder.setLength(0);
                            }
                        }
                    }
                }

            }
        }

        return(bRet);
    }

    /**
     * Reads key columns from a *PKY line, marks the matching fields as pk, and keeps a unique
     * index PK_<table> on exactly those columns in that order. Names are separated by ; or |, so
     * *PKY:CODIGO;LOJA gives CODIGO and LOJA. A listed name that matches no field is not marked
     * but still goes into the index.
     */
    private boolean ProcessPrimaryKey(String tableName, char[] lineChars, ArrayList<Field> fields) {
        // *PKY:
        boolean bRet = true;

        StringBuilder builder = new StringBuilder(250);
        int lineLen = lineChars.length;
        ArrayList<String> fieldsList = new ArrayList<String>();

        // As in ProcessFields, the end of the line acts as a last separator unless the line
        // already ends with ; or |.
        for(int i=5;i<=lineLen; i++) {
            char ch = (i == lineLen ? ';' : lineChars[i]);

            if ((ch != '|') && (ch != ';')) {
                builder.append(ch);
                continue;
            } else if ((i == lineLen) && ((lineChars[i-1] == ';') || (lineChars[i-1] == '|'))) {
                break;
            }

            fieldsList.add(builder.toString());
            builder.setLength(0);
        }

        if (fieldsList.size() == 0) {
            this._message = String.format(_context.getString(R.string.db_error_pk_no_fields), tableName);
            return(false);
        } else {
            // Marcar campos como uma chave primária
            for(String fldName:fieldsList) {
            // Case-insensitive match; each listed name marks only the first field with that name.
            for (int i=0;i<fields.size();i++) {
                Field fld = fields.get(i);
                if (!fld.Name().equalsIgnoreCase(fldName)) {
                    continue;
                }

                fld.PK(true);
                fields.set(i, fld);
                break;
            }
        }
    }

    // verificar se nova primary key é diferente da antiga
    ArrayList<String> keys = new ArrayList<String>();
    // The current keys are the columns of PK_<table>, followed by any columns table_info reports
    // as part of a declared primary key.
    this.TablePrimaryKey(tableName, keys);
    boolean bChanged = false;

    // Compared by position, ignoring case. An empty current list, or CODIGO;LOJA against
    // LOJA,CODIGO, counts as a change.
    if ((keys.size() == 0) || (fieldsList.size() != keys.size())) {
        bChanged = true;
    } else {
        for (int i=0;i<fieldsList.size();i++){
            if (!fieldsList.get(i).equalsIgnoreCase(keys.get(i))) {
                bChanged = true;
                break;
            }
        }
    }

    // se chave primária mudou
    if (bChanged) {
        // delete existing pk
        if (this.IndexExists(tableName, String.format("PK_%s", tableName))) {
            // The old index must go first, because creating a unique index with the same name
            // fails while it exists.
            String sql = String.format("DROP INDEX PK_%s", tableName);
            if (!this.ExecuteSql(sql)) {
                bRet = false;
            }
        }
        if (bRet) {
            // create new primary key
            builder.setLength(0);
            for(String name:fieldsList){
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(name);
            }
            // A unique index instead of a PRIMARY KEY constraint. It is what CONFLICT_REPLACE in
            // ProcessTable uses to replace rows, and what D: lines check for. If existing rows
            // repeat a key, creation fails after the old index was dropped, and the table has no
            // PK_ index.
            String sql = String.format("CREATE UNIQUE INDEX PK_%s ON %s (%s)", tableName,tableName,builder.toString());
            if (!this.ExecuteSql(sql)) {
                bRet = false;
            }

            builder.setLength(0);
        }
    }

    return(bRet);
}

/**
 * Parses a *IDX line declaring any number of secondary indexes, then drops every other non-PK_
 * index of the table. Indexes are separated by | and each is name;column;column.
 * *IDX:IX_NOME;NOME|IX_DATA;DATA;CODIGO creates IX_NOME on (NOME) and IX_DATA on (DATA,CODIGO). An
 * index whose columns already match is left untouched.
 */
private boolean ProcessIndex(String tableName, char[] lineChars) {
    // *IDX:
    boolean bRet = true;

    StringBuilder builder = new StringBuilder(250);
    int lineLen = lineChars.length;
    String sql;
    int nField;
    ArrayList<String> fieldsList = new ArrayList<String>();
    ArrayList<String> indexesList = new ArrayList<String>();

    // With only the tag, parsing is skipped and the clean-up below drops all secondary indexes of
    // the table.
    if (lineLen > 5) {
        String indexName = "";
        nField = 0;

        // As in ProcessFields, a virtual | at the end closes the last index unless the line
        // already ends with |.
        for(int i=5;i<=lineLen; i++) {
            char ch;
            if (i == lineLen) {
                if (lineChars[i-1] == '|') {
                    break;
                }
                ch = '|';
            } else {
                ch = lineChars[i];
            }

            if ((ch != '|') && (ch != ';')) {
                builder.append(ch);
                continue;
            }

            // The first part before a ; is the index name; every later part is a column.
            if (nField == 0) {
                indexName = builder.toString();
            } else {
                fieldsList.add(builder.toString());
            }
            builder.setLength(0);

            // nField only moves from 0 to 1, so every ;-part after the name is a column.
            if (ch == ';') {
                if (nField == 0) {
                    nField++;
                }
                continue;
            }

            // An index without a name or without columns fails the whole line; both cases use the
            // same message text.
            if (indexName.length() == 0) {
                this._message = String.format(_context.getString(R.string.db_error_pk_no_index_name), tableName);
                return(false);
            } else if (fieldsList.size() == 0) {
                this._message = String.format(_context.getString(R.string.db_error_pk_no_index_name), tableName);
                return(false);
            } else {

                // verificar se existe indice anterior igual
                ArrayList<String> indexFields = new ArrayList<String>();
                // Looked up by index name; columns are compared by position, ignoring case, and
                // any difference or a missing index leads to drop and recreate.
                this.IndexFields(indexName, indexFields);
                boolean bChanged = false;

                if ((indexFields.size() == 0) || (fieldsList.size() != indexFields.size())) {
                    bChanged = true;
                } else {
                    for (int j=0;j<fieldsList.size();j++){
                        if (!fieldsList.get(j).equalsIgnoreCase(indexFields.get(j))) {
                            bChanged = true;
                            break;
                        }
                    }
                }

                // se indice mudou
                if (bChanged) {

                    // delete index if exist
                    if (this.IndexExists(tableName, indexName)) {
                        sql = String.format("DROP INDEX %s", indexName);
                        if (!this.ExecuteSql(sql)) {
                            return(false);
                        }
                    }

                    // create new index
                    builder.setLength(0);
                    builder.append("CREATE INDEX ");
                    builder.append(indexName);
                    builder.append(" ON ");
                    builder.append(tableName);
                    builder.append(" (");
                    nField = 0;
                    for(String name:fieldsList) {
                        if (nField > 0) {
                            builder.append(",");
                        }
                        builder.append(name);
                        nField++;
                    }
                    builder.append(")");
                    sql = builder.toString();
                    if (!this.ExecuteSql(sql)) {
                        return(false);
                    }
                }

                // Remembered so the clean-up keeps it; state is then reset for the next
                // |-separated index.
                indexesList.add(indexName);
                fieldsList.clear();
                builder.setLength(0);
                indexName = "";
                nField = 0;
            }

        }
    }

    // delete indexes that does not exist anymore in defition file
    ArrayList<String> indexes = new ArrayList<String>();
    // TableIndexes leaves out PK_ names, so the primary-key index is never dropped here.
    this.TableIndexes(tableName, indexes);

    if (indexes.size() > 0) {
        for(String indexName:indexes) {
            boolean bFound = false;

            if (indexesList.size() > 0) {
                for(String name:indexesList){
                    if (name.equalsIgnoreCase(indexName)) {
                        bFound = true;
                        break;
                    }
                }
            }
            // Names are matched ignoring case. A failed drop stops the clean-up and makes the
            // method return false.
            if (!bFound) {

                if (this.IndexExists(tableName, indexName)) {
                    sql = String.format("DROP INDEX %s", indexName);
                    if (!this.ExecuteSql(sql)) {
                        bRet = false;
                        break;
                    }
                }

            }
        }
    }
    builder.setLength(0);

    return(bRet);
}

private void TableFields(String tableName, ArrayList<Field> fields) {
    SQLiteDatabase db = null;

    this._message = "";

    ArrayList<String> pkFields = new ArrayList<String>();
    // Done before this method opens its connection: IndexFields closes the shared connection when
    // it finishes, which would end the one the cursor below reads from.
    this.IndexFields(String.format("PK_%s", tableName), pkFields);

    try {

        while ((db == null) || (db.isOpen() == false)) {
            db = this.getReadableDatabase();
        }

        // table_info gives the column name at index 1, the declared type at 2, and the primary-key
        // position at 5, which is above 0 only for columns in a declared PRIMARY KEY.
        Cursor cursor = db.rawQuery(String.format("PRAGMA table_info('%s')",tableName), null);
        int nCount = cursor.getCount();
        if (nCount == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String name = cursor.getString(1).toUpperCase();
            String dataType = cursor.getString(2).toUpperCase();
            int lengthCol = cursor.getInt(5);
            int size;
            int decimals;

            // CreateTable writes VARCHAR2(10), which starts with VARCHAR and gives size 10.
            // Without a readable length the size stays 0, and the labelled block skips the parse
            // while still setting A.
            if (dataType.startsWith("VARCHAR")) {
                header :{
                    int nPos1 = dataType.indexOf('(');
                    int nPos2 = dataType.indexOf(')');
                    size = 0;
                    decimals = 0;

                    if ((nPos1 <= 0) || (nPos2 <= nPos1)) {
                        break header;
                    }

                    String result = dataType.substring(nPos1 + 1, nPos2);
                    try {
                        size = Integer.parseInt(result);
                    } catch (Throwable t) { }

                }
                dataType = "A";
            } else if (dataType.startsWith("INT")) {
                // INTEGER from CreateTable maps to I; TIMESTAMP starts with TIME and maps to D
                // below.
                dataType = "I";
                size = 0;
                decimals = 0;
            } else if (dataType.startsWith("DATE") || dataType.startsWith("TIME")) {
                dataType = "D";
                size = 0;
                decimals = 0;
            } else if (dataType.startsWith("NUMERIC")) {
                // NUMERIC(12,2) gives size 12 and decimals 2; a parse failure keeps what was read
                // before it.
                int nPos1 = dataType.indexOf('(');
                int nPos2 = dataType.indexOf(',');
                int nPos3 = dataType.indexOf(')');
                size = 0;
                decimals = 0;
                try {
                    if ((nPos1 > 0) && (nPos2 > nPos1)) {
                        String result = dataType.substring(nPos1+1,nPos2);
                        size = Integer.parseInt(result);
                    }
                    if ((nPos3 > 0) && (nPos3 > nPos2)) {
                        String result = dataType.substring(nPos2+1,nPos3);
                        decimals = Integer.parseInt(result);
                    }
                } catch (Throwable t) {
                }
                dataType = "N";
            } else {
                size = 0;
                decimals = 0;
            }

            // A column counts as a key when table_info flags it or when it belongs to the
            // PK_<table> index, which is where *PKY keys are kept.
            fields.add(new Field(name, dataType, size, decimals, (lengthCol > 0) || pkFields.contains(name)));

            cursor.moveToNext();
        }

        cursor.close();

    } catch (Exception e) {

        this._message = e.getMessage();

        String msg = String.format(_context.getString(R.string.db_error_processing_fields), tableName, e.getMessage());
        throw(new SQLException(msg));

    } finally {
        try {
            db.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

}

/**
 * Fills keys with the columns of PK_<table>, then appends the columns table_info marks as part of
 * a declared primary key, all in upper case.
 */
private void TablePrimaryKey(String tableName, ArrayList<String> keys) {
    SQLiteDatabase db = null;

    this.IndexFields(String.format("PK_%s", tableName), keys);

    try {

        while ((db == null) || (db.isOpen() == false)) {
            db = this.getReadableDatabase();
        }

        Cursor cursor = db.rawQuery(String.format("PRAGMA table_info('%s')",tableName), null);
        int nCount = cursor.getCount();
        if (nCount == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String name = cursor.getString(1).toUpperCase();
            int lengthCol = cursor.getInt(5);

            if (lengthCol > 0) {
                keys.add(name);
            }

            cursor.moveToNext();
        }

        cursor.close();

    } catch (Exception e) {

        this._message = e.getMessage();

        String msg = String.format(_context.getString(R.string.db_error_processing_pk), tableName, e.getMessage());
        throw(new SQLException(msg));

    } finally {
        try {
            if (db!=null) db.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

}

private void IndexFields(String indexName, ArrayList<String> fields) {
    SQLiteDatabase db = null;

    try {

        while ((db == null) || (db.isOpen() == false)) {
            db = this.getReadableDatabase();
        }

        Cursor cursor = db.rawQuery(String.format("PRAGMA index_info('%s')",indexName), null);
        int nCount = cursor.getCount();
        if (nCount == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String name = cursor.getString(2).toUpperCase();
            fields.add(name);
            cursor.moveToNext();
        }

        cursor.close();

    } catch (Exception e) {

        this._message = e.getMessage();

        String msg = String.format(_context.getString(R.string.db_error_processing_index), indexName, e.getMessage());
        throw(new SQLException(msg));

    } finally {
        try {
            if (db!=null) db.close();
        } catch (Exception e) {
            // do nothing
        }
    }

}

/**
 * Collects upper-case names of the table's indexes from sqlite_master. Names starting with PK_ are
 * left out, so the index managed by ProcessPrimaryKey is never treated as a stale secondary index.
 */
private void TableIndexes(String tableName, ArrayList<String> indexes) {
    SQLiteDatabase db = null;

    try {

        while ((db == null) || (db.isOpen() == false)) {
            db = this.getReadableDatabase();
        }

        // Both sides are compared in upper case, so the table may be named in any case.
        Cursor cursor = db.rawQuery(String.format("select upper(name) from sqlite_master where upper(type)='INDEX' and upper(tbl_name)='%s'",tableName.toUpperCase()), null);
        int nCount = cursor.getCount();
        if (nCount == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String name = cursor.getString(0).toUpperCase();
            if (!name.startsWith("PK_")) {
                indexes.add(name);
            }
            cursor.moveToNext();
        }

        cursor.close();

    } catch (Exception e) {

        this._message = e.getMessage();

        String msg = String.format(_context.getString(R.string.db_error_retrieving_index), tableName, e.getMessage());
        throw(new SQLException(msg));

    } finally {
        try {
            if (db!=null) db.close();
        } catch (Exception e) {
            // do nothing
        }
    }

}

/**
 * Builds the CREATE TABLE statement without running it. CODIGO A 10 and VALOR N 12,2 give CREATE
 * TABLE CLIENTES(CODIGO VARCHAR2(10) NOT NULL DEFAULT '',VALOR NUMERIC(12,2) NOT NULL DEFAULT 0).
 * The table name is upper-cased while column names keep their case.
 */
private String CreateTable(String tableName, ArrayList<Field> fields) {
    StringBuilder ret = new StringBuilder(5000);
    boolean bFirst = true;

    ret.append("CREATE TABLE ");
    ret.append(tableName.toUpperCase());
    ret.append("(");

    for(Field field : fields) {
        if (!bFirst) {
            ret.append(",");
        }
        bFirst = false;
        ret.append(field.Name());

        String dataType = field.DataType();
        int nLength = field.Size();
        int nDec = field.Decimals();

        if (dataType.equalsIgnoreCase("A")) {
            ret.append(String.format(" VARCHAR2(%d)", nLength));
        } else if (dataType.equalsIgnoreCase("D")) {
            ret.append(" TIMESTAMP");
        } else if (dataType.equalsIgnoreCase("I")) {
            ret.append(" INTEGER");
        } else if (dataType.equalsIgnoreCase("N")) {
            ret.append(String.format(" NUMERIC(%d,%d)", nLength, nDec));
        } else {
            // An unknown type only sets the message; the column is written without a type and the
            // statement is still returned.
            this._message = String.format(_context.getString(R.string.db_error_invalid_field_type), dataType);
        }

        // Every column is NOT NULL; A defaults to '' and every other type to 0, which fills
        // columns added during a rebuild.
        ret.append(" NOT NULL");
        if (dataType.equalsIgnoreCase("A")) {
            ret.append(" DEFAULT ''");
        } else {
            ret.append(" DEFAULT 0");
        }
    }

    ret.append(")");
    String sql = ret.toString();
    ret.setLength(0);
    return(sql);
}

private boolean ProcessRecord(String name, char[] lineChars, ArrayList<Field> fields, ContentValues values) {
    // I:
    boolean bRet = true;

    StringBuilder builder = new StringBuilder(lineChars.length);
    int lineLen = lineChars.length;
    int nPos = 2;

    // A line of three characters or fewer, such as I:5, is not parsed, and true is returned with
    // values untouched.
    if(lineLen > 3) {
        bRet = true;
        int nField = 0;

        for(int i=nPos;i<=lineLen; i++) {
            // A virtual | at the end closes the last value; if the line already ends with |, that
            // value was closed there and the loop stops.
            char ch = (i==lineLen ? '|' : lineChars[i]);

            if (ch != '|') {
                builder.append(ch);
                continue;
            } else if ((i == lineLen) && (lineChars[i-1] == '|')){
                bRet = true;
                break;
            }

            // Extra values fail the line instead of being dropped.
            if (nField >= fields.size()) {
                // *** Uma linha do arquivo DAT não pode ter mais campos que a definição
                this._message = String.format(_context.getString(R.string.db_error_record_invalid_field), name);
                bRet = false;
                break;
            }

            String value = builder.toString();
            if (fields.get(nField).DataType().equalsIgnoreCase("A")) {
                // *** Tratar maiores que o tamanho do campo ?
                if (value.length() > fields.get(nField).Size()) {
                    // Text longer than the field size is cut: with size 5, ABCDEFG becomes ABCDE.
                    values.put(fields.get(nField).Name(), value.substring(0,fields.get(nField).Size()));
                } else {
                    values.put(fields.get(nField).Name(), value);
                }
            } else if (fields.get(nField).DataType().equalsIgnoreCase("D")) {
                // *** Tratar inválidos com algum valor padrão ??
                if (value.length() == 0) {
                    // An empty date is stored as 1899-01-01; other text is stored unchecked.
                    values.put(fields.get(nField).Name(), "1899-01-01");
                } else {
                    values.put(fields.get(nField).Name(), value);
                }
            } else if (fields.get(nField).DataType().equalsIgnoreCase("I")) {
                try {
                    // *** vazio -> zero
                    if (value.contains(",")) {
                        // Cutting at the first comma, then the first dot, drops the fraction
                        // without rounding, so 12,9 and 12.9 both become 12.
                        value = value.substring(0, value.indexOf(","));
                    }
                    if (value.contains(".")) {
                        value = value.substring(0, value.indexOf("."));
                    }
                    // Empty becomes 0. Text that is still not an int, including values beyond int
                    // range, fails the line.
                    if (value.length() == 0) {
                        values.put(fields.get(nField).Name(), 0);
                    } else {
                        values.put(fields.get(nField).Name(), Integer.parseInt(value));
                    }
                } catch (NumberFormatException e) {
                    this._message = String.format(_context.getString(R.string.db_error_record_no_integer), name, value, fields.get(nField).Name());
                    bRet = false;
                    break;
                }
            } else if (fields.get(nField).DataType().equalsIgnoreCase("N")) {
                try {
                    // An empty numeric is stored as the text 0.00; all N values are stored as
                    // text.
                    if (value.length() == 0) {
                        values.put(fields.get(nField).Name(), "0.00");
                    } else {

                        // Commas become dots first, so 12,34 and 12.34 are treated alike by the
                        // modes below.
                        if (value.contains(",")) {
                            value = value.replace(',','.');
                        }

                        if (this._decimalMode == DecimalMode.WithoutSeparator) {
                            // *** Fixo -> partes decimais
                            int nDecimals = fields.get(nField).Decimals();
                            // The last nDecimals characters of the padded text become the
                            // fraction, so 1234 with 2 decimals becomes 12.34. A value that
                            // already has a dot fails the double check in this mode.
                            value = Util.PadLeft(value, nDecimals, '0');
                            int nPos2 = value.length() - nDecimals;
                            value = String.format("%s.%s",value.substring(0,nPos2),value.substring(nPos2));
                        } else if (this._decimalMode == DecimalMode.Determine) {

                            // Only values without a dot are split: 12.34 stays, and 1234 becomes
                            // 12.34.
                            if (!value.contains(".")) {
                                // *** Fixo -> partes decimais
                                int nDecimals = fields.get(nField).Decimals();
                                value = Util.PadLeft(value, nDecimals, '0');
                                int nPos2 = value.length() - nDecimals;
                                value = String.format("%s.%s", value.substring(0, nPos2), value.substring(nPos2));
                            }
                        }

                        // testa se consegue converter em double
                        Double.parseDouble(value);
                        // Double.parseDouble above only validates. The text is what gets stored,
                        // and a parse failure goes to the catch and fails the line.
                        values.put(fields.get(nField).Name(), value);
                    }
                } catch (Exception e) {
                    this._message = String.format(_context.getString(R.string.db_error_record_no_numeric), name, value, fields.get(nField).Name());
                    bRet = false;
                    break;
                }
            }

            nField++;
            builder.setLength(0);
        }

        // Also runs after a trailing | ends the loop early. Fields beyond the given values get an
        // empty string, numeric and date fields included.
        if (nField < fields.size()) {
            // se ficou mais campos do que o DAT->preenche com brancos
            for(;nField<fields.size();nField++) {
                values.put(fields.get(nField).Name(), "");
            }
        }

    }

    builder.setLength(0);
    return(bRet);
}

/**
 * Kind of the last accepted line in ProcessTable, used to keep the FLD, PKY, IDX order and to spot
 * the first record of a run.
 */
private enum Entries {
    enNothing,
    enFLD,
    enPKY,
    enIDX,
    enTOT,
    enDAT
}
}
