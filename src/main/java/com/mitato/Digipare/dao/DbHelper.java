package com.mitato.Digipare.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitato.Digipare.model.GetCityResponseModel;

import java.util.ArrayList;

/**
 * Local SQLite store of recently chosen cities, pruned to three distinct city ids after each
 * insert; every operation swallows its own errors.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String KEY_ID = "id";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_CITY_NAME = "city_name";
    private static final String KEY_PARKING_RULE_TYPE = "rule_type";
    private static final String TABLE_RECENT_CITIES = "recent_cities";

    public static final String DB_NAME = "digipareLocalDb.db";
    /**
     * Raising this makes existing installs go through onUpgrade.
     */
    public static final int DB_VERSION = 1;
    public Context context;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Migrations run before recent_cities is created on a fresh install.
        new DbMigrationHelper(db, context.getApplicationContext()).migrateToDbVersion(1);

        db.execSQL(
                "CREATE TABLE " + TABLE_RECENT_CITIES + "(" +
                        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        KEY_CITY_ID + " TEXT ," +
                        KEY_CITY_NAME + " TEXT ," +
                        KEY_PARKING_RULE_TYPE + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DbMigrationHelper(db, context.getApplicationContext()).upgradeToVersion(oldVersion, newVersion);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_CITIES);
    }


    // CRUD Operations
    public void addRecentCity(GetCityResponseModel city) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(KEY_CITY_ID, city.getCityId());
            values.put(KEY_CITY_NAME, city.getCityName());
            values.put(KEY_PARKING_RULE_TYPE, city.getParkingRuleType());

            db.insert(TABLE_RECENT_CITIES,
                    null,
                    values);
            db.close();
            // Runs after close because clearOldRecentCities opens its own database handle.
            clearOldRecentCities();
        } catch (Throwable e) {
            // insert failed
        }
    }

    public ArrayList<String> getAllRecentCities() {
        ArrayList<String> response = new ArrayList<String>();

        try {
            SQLiteDatabase db = getWritableDatabase();

            // Grouping by city_id collapses repeated picks of one city, so at most three distinct
            // cities come back; on any failure the list is empty.
            final String query = "SELECT * FROM " + TABLE_RECENT_CITIES + " GROUP BY " + KEY_CITY_ID + " ORDER BY id DESC LIMIT 3 ";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    // column 1 is city_id
                    String cityName = cursor.getString(1);
                    // Each entry is the city_id column value.
                    response.add(cityName);
                }
            }

            cursor.close();
            db.close();
        } catch (Throwable e) {
            // query failed
        }

        return response;
    }

    public void clearRecentCities() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_RECENT_CITIES);
            db.close();
        } catch (Throwable e) {
            // delete failed
        }
    }

    public void clearOldRecentCities() {
        try {
            // Every row whose city_id is among the three kept ids survives, duplicates included.
            String clearDBQuery = String.format("DELETE FROM %s WHERE %s NOT IN (SELECT %s FROM %s GROUP BY %s ORDER BY id DESC LIMIT 3)", TABLE_RECENT_CITIES, KEY_CITY_ID, KEY_CITY_ID, TABLE_RECENT_CITIES, KEY_CITY_ID);

            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(clearDBQuery);

            db.close();
        } catch (Throwable e) {
            // delete failed
        }
    }

    public void deleteRecentCity(String cityId) {
        try {
            String deleteQuery = "DELETE FROM " + TABLE_RECENT_CITIES + " WHERE " + KEY_CITY_ID + "=?";

            SQLiteDatabase db = getWritableDatabase();
            // String.valueOf turns a null cityId into the text "null", which only matches rows
            // storing that literal.
            db.execSQL(deleteQuery, new Object[]{String.valueOf(cityId)});

            db.close();
        } catch (Throwable e) {
            // delete failed
        }
    }

}
