/*
 * Keeps two local SQLite tables behind one open helper: a history of chosen cities and the
 * reminder settings of parking bookings. Each public operation opens the writable database, runs
 * one statement or query, closes it and catches any Throwable, so on failure callers get an empty
 * list, false or no effect. Adding a city inserts a row and then prunes the table to the three
 * newest distinct city ids. Reminder records are written per booking, read back by plate and city
 * or as the newest record overall to compute notification delays, and later updated with new
 * reminder minutes and notification ids.
 */
package com.mitato.Digipare.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitato.Digipare.Util;
import com.mitato.Digipare.model.BookParkingResponseModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.PreBookingSaoPauloResponseModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Local SQLite store of recently chosen cities, pruned to three distinct city ids after each
 * insert, and of the reminders of bookings; every operation swallows its own errors.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * Autoincrement key of recent cities; every query here that wants the newest row sorts by this
     * column descending, in both tables.
     */
    static final String KEY_ID = "id";
    private static final String KEY_CITY_ID = "city_id";
    static final String KEY_CITY_NAME = "city_name";
    private static final String KEY_PARKING_RULE_TYPE = "rule_type";
    private static final String TABLE_RECENT_CITIES = "recent_cities";

    // Reminders of a booking (DbMigrationHelper creates the table): the minutes before its end of
    // reminders one to three and the ids of their scheduled notifications. A Sao Paulo record comes
    // from the pre-booking answer, which names no city: it has none and matches any city name.
    static final String TABLE_REMINDERS = "reminders";
    static final String KEY_PLATE = "plate";
    static final String KEY_BOOKING_START_TIME = "booking_start_time";
    static final String KEY_BOOKING_END_TIME = "booking_end_time";
    static final String KEY_REMINDER_ONE = "reminder_one";
    static final String KEY_REMINDER_TWO = "reminder_two";
    static final String KEY_REMINDER_THREE = "reminder_three";
    static final String KEY_NOTIFICATION_ID_ONE = "notification_id_one";
    static final String KEY_NOTIFICATION_ID_TWO = "notification_id_two";
    static final String KEY_NOTIFICATION_ID_THREE = "notification_id_three";
    /**
     * Binds plate first and city second; the IS NULL branch lets a Sao Paulo record match whatever
     * city name is passed.
     */
    private static final String WHERE_PLATE_CITY = KEY_PLATE + "=? AND (" + KEY_CITY_NAME + "=? OR " + KEY_CITY_NAME + " IS NULL)";

    public static final String DB_NAME = "digipareLocalDb.db";
    public static final int DB_VERSION = 1;
    /**
     * Kept so that onCreate and onUpgrade can hand the application context to DbMigrationHelper.
     */
    public Context context;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The migration helper builds the reminders table first; the recent cities table is
        // created separately afterwards.
        new DbMigrationHelper(db, context.getApplicationContext()).migrateToDbVersion(1);

        createRecentCitiesTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DbMigrationHelper(db, context.getApplicationContext()).upgradeToVersion(oldVersion, newVersion);

        // An upgrade discards the whole city history and recreates the table empty, while the
        // reminders table is left to the migration helper.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_CITIES);
        createRecentCitiesTable(db);
    }

    private void createRecentCitiesTable(SQLiteDatabase db) {
        // Column order gives id index 0, city_id 1, city_name 2 and rule_type 3;
        // getAllRecentCities reads city_id by index 1, so reordering these columns changes what it
        // returns.
        db.execSQL(
                "CREATE TABLE " + TABLE_RECENT_CITIES + "(" +
                        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        KEY_CITY_ID + " TEXT ," +
                        KEY_CITY_NAME + " TEXT ," +
                        KEY_PARKING_RULE_TYPE + " TEXT" + ")");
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
            // The handle is closed before pruning, which opens its own. Pruning runs after the
            // insert so the new city counts among the newest: with A, B and C stored, adding D
            // keeps D, C and B and deletes every A row.
            db.close();
            clearOldRecentCities();
        } catch (Throwable e) {
            // insert failed
        }
    }

    public ArrayList<String> getAllRecentCities() {
        ArrayList<String> response = new ArrayList<String>();

        try {
            SQLiteDatabase db = getWritableDatabase();

            // GROUP BY collapses repeated rows of one city id into one, so the list holds at most
            // three distinct city ids.
            final String query = "SELECT * FROM " + TABLE_RECENT_CITIES + " GROUP BY " + KEY_CITY_ID + " ORDER BY id DESC LIMIT 3 ";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // A fresh cursor sits before the first row, so the first moveToNext lands on
                    // row zero.
                    cursor.moveToNext();
                    // column 1 is city_id
                    String cityName = cursor.getString(1);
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
            // Rows whose city_id is outside the three-city subquery go; a row with a NULL city_id
            // is kept, because NOT IN yields NULL rather than true for it.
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
            // String.valueOf turns a null id into the text "null", so a null argument matches only
            // rows holding that text, not NULL rows.
            db.execSQL(deleteQuery, new Object[]{String.valueOf(cityId)});

            db.close();
        } catch (Throwable e) {
            // delete failed
        }
    }

    // Reminders

    /**
     * Minutes before the end of reminders one, two and three of the vehicle's newest booking in the
     * city; empty when there is none.
     */
    public ArrayList<Integer> getReminderValuesToShowOnCurrentBooking(String plate, String cityName) {
        return getReminderColumns(new String[]{KEY_REMINDER_ONE, KEY_REMINDER_TWO, KEY_REMINDER_THREE}, plate, cityName);
    }

    /**
     * Notification ids of reminders one, two and three of the vehicle's newest booking in the city;
     * empty when there is none.
     */
    public ArrayList<Integer> getNotificationIds(String plate, String cityName) {
        return getReminderColumns(new String[]{KEY_NOTIFICATION_ID_ONE, KEY_NOTIFICATION_ID_TWO, KEY_NOTIFICATION_ID_THREE}, plate, cityName);
    }

    private ArrayList<Integer> getReminderColumns(String[] columns, String plate, String cityName) {
        ArrayList<Integer> response = new ArrayList<Integer>();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Newest first with limit one picks the single latest matching record; through the IS
            // NULL branch that may be a Sao Paulo record of the same plate.
            Cursor cursor = db.query(TABLE_REMINDERS, columns, WHERE_PLATE_CITY, new String[]{plate, cityName}, null, null, KEY_ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                for (int i = 0; i < columns.length; i++) {
                    // Cursor indexes follow the order of the requested columns, so the list keeps
                    // the order of the columns array.
                    response.add(cursor.getInt(i));
                }
            }
            cursor.close();
            db.close();
        } catch (Throwable e) {
            // query failed
        }
        return response;
    }

    /**
     * Delays in milliseconds from now to reminders one, two and three of the newest record: its end
     * time less each reminder's minutes. A reminder left at 0 gets delay 0, which schedules nothing.
     */
    public ArrayList<Long> getReminderValuesToShowLocalNotification() {
        ArrayList<Long> response = new ArrayList<Long>();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // No filter: the newest record of any plate or city is used.
            Cursor cursor = db.query(TABLE_REMINDERS, new String[]{KEY_BOOKING_END_TIME, KEY_REMINDER_ONE, KEY_REMINDER_TWO, KEY_REMINDER_THREE},
                    null, null, null, null, KEY_ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                Date end = Util.ToDateTime(cursor.getString(0));
                for (int i = 1; i <= 3; i++) {
                    int minutes = cursor.getInt(i);
                    // The long literal keeps the multiplication in long arithmetic. Example: end
                    // 18:00, reminder 15, now 17:30 gives 30 minutes minus 15, a delay of 900000
                    // ms; a reminder time already past gives a negative delay. A missing end date
                    // yields 0 as well.
                    response.add(minutes > 0 && end != null ? end.getTime() - minutes * 60000L - System.currentTimeMillis() : 0L);
                }
            }
            cursor.close();
            db.close();
        } catch (Throwable e) {
            // query failed
        }
        return response;
    }

    public void insertReminderToDb(BookParkingResponseModel booking, int reminderOne, int reminderTwo, int reminderThree) {
        insertReminder(booking.getVehicleLicensePlate(), booking.getCityName(), booking.getBookingStartTime(), booking.getBookingEndTime(),
                reminderOne, reminderTwo, reminderThree);
    }

    public void insertReminderToDbForSaoPaulo(String plate, PreBookingSaoPauloResponseModel booking, int reminderOne, int reminderTwo, int reminderThree) {
        // A null city name is what marks the record as Sao Paulo for the IS NULL matches
        // elsewhere.
        insertReminder(plate, null, booking.getStartDate(), booking.getEndDate(), reminderOne, reminderTwo, reminderThree);
    }

    private void insertReminder(String plate, String cityName, String startTime, String endTime, int reminderOne, int reminderTwo, int reminderThree) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // Notification id columns are not set here; the updateNotificationIdForReminder
            // methods fill them in later.
            values.put(KEY_PLATE, plate);
            values.put(KEY_CITY_NAME, cityName);
            values.put(KEY_BOOKING_START_TIME, startTime);
            values.put(KEY_BOOKING_END_TIME, endTime);
            values.put(KEY_REMINDER_ONE, reminderOne);
            values.put(KEY_REMINDER_TWO, reminderTwo);
            values.put(KEY_REMINDER_THREE, reminderThree);
            db.insert(TABLE_REMINDERS, null, values);
            db.close();
        } catch (Throwable e) {
            // insert failed
        }
    }

    /**
     * Deletes the vehicle's Sao Paulo record; true when there was one.
     */
    public boolean deleteVehicleRecordIfExistsSP(String plate) {
        return deleteReminders(KEY_PLATE + "=? AND " + KEY_CITY_NAME + " IS NULL", plate);
    }

    /**
     * Deletes the vehicle's record of the booking that started at that time; true when there was one.
     */
    public boolean deleteVehicleRecordIfExists(String plate, String bookingStartTime) {
        return deleteReminders(KEY_PLATE + "=? AND " + KEY_BOOKING_START_TIME + "=?", plate, bookingStartTime);
    }

    private boolean deleteReminders(String where, String... args) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The result counts the rows removed; false therefore means no row matched or the
            // delete failed, and the caller cannot tell which.
            int deleted = db.delete(TABLE_REMINDERS, where, args);
            db.close();
            return deleted > 0;
        } catch (Throwable e) {
            // delete failed
            return false;
        }
    }

    /**
     * Sets the three reminders of the vehicle's booking that ends at that time in that city.
     */
    public void updateVehicleReminders(int reminderOne, int reminderTwo, int reminderThree, String plate, String bookingEndTime, String cityName) {
        ContentValues values = new ContentValues();
        values.put(KEY_REMINDER_ONE, reminderOne);
        values.put(KEY_REMINDER_TWO, reminderTwo);
        values.put(KEY_REMINDER_THREE, reminderThree);
        // Arguments must follow the order of the placeholders: plate, city, then end time.
        updateReminders(values, WHERE_PLATE_CITY + " AND " + KEY_BOOKING_END_TIME + "=?", plate, cityName, bookingEndTime);
    }

    public void updateNotificationIdForReminderOne(int notificationId, String plate, String cityName) {
        updateNotificationId(KEY_NOTIFICATION_ID_ONE, notificationId, plate, cityName);
    }

    public void updateNotificationIdForReminderTwo(int notificationId, String plate, String cityName) {
        updateNotificationId(KEY_NOTIFICATION_ID_TWO, notificationId, plate, cityName);
    }

    public void updateNotificationIdForReminderThree(int notificationId, String plate, String cityName) {
        updateNotificationId(KEY_NOTIFICATION_ID_THREE, notificationId, plate, cityName);
    }

    private void updateNotificationId(String column, int notificationId, String plate, String cityName) {
        ContentValues values = new ContentValues();
        values.put(column, notificationId);
        // This updates every record of the plate in that city or with no city, not only the newest
        // one.
        updateReminders(values, WHERE_PLATE_CITY, plate, cityName);
    }

    private void updateReminders(ContentValues values, String where, String... args) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The number of rows changed is ignored, so an update that matches nothing passes
            // unnoticed just like a failed one.
            db.update(TABLE_REMINDERS, values, where, args);
            db.close();
        } catch (Throwable e) {
            // update failed
        }
    }

}
