/*
 * Applies schema steps between two database versions in order; each step is a branch of
 * migrateToDbVersion keyed by the version it reaches.
 */
package com.mitato.Digipare.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Brings the local database to a version, one step at a time. Version 1 holds the reminders of the
 * bookings (DbHelper creates recent_cities itself).
 */
public class DbMigrationHelper {
    private final SQLiteDatabase db;

    public DbMigrationHelper(SQLiteDatabase db, Context appContext) {
        this.db = db;
    }

    public void migrateToDbVersion(int version) {
        // Only version 1 has a step: it creates the reminders table with its flags and
        // notification ids defaulting to 0. Any other version does nothing.
        if (version == 1) {
            db.execSQL(
                    "CREATE TABLE " + DbHelper.TABLE_REMINDERS + "(" +
                            DbHelper.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            DbHelper.KEY_PLATE + " TEXT," +
                            DbHelper.KEY_CITY_NAME + " TEXT," +
                            DbHelper.KEY_BOOKING_START_TIME + " TEXT," +
                            DbHelper.KEY_BOOKING_END_TIME + " TEXT," +
                            DbHelper.KEY_REMINDER_ONE + " INTEGER DEFAULT 0," +
                            DbHelper.KEY_REMINDER_TWO + " INTEGER DEFAULT 0," +
                            DbHelper.KEY_REMINDER_THREE + " INTEGER DEFAULT 0," +
                            DbHelper.KEY_NOTIFICATION_ID_ONE + " INTEGER DEFAULT 0," +
                            DbHelper.KEY_NOTIFICATION_ID_TWO + " INTEGER DEFAULT 0," +
                            DbHelper.KEY_NOTIFICATION_ID_THREE + " INTEGER DEFAULT 0" + ")");
        }
    }

    /**
     * Runs each version's step after oldVersion up to newVersion.
     */
    public void upgradeToVersion(int oldVersion, int newVersion) {
        // The loop starts one past oldVersion, so the current version's step never runs again.
        // Going from 0 to 1 runs step 1 only, and equal versions run nothing.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            migrateToDbVersion(version);
        }
    }
}
