/*
 * Keeps a local table of parking tariffs per city. The key is city plus tariff ID, so area and
 * vehicle type are ordinary columns. New stamps each written row with the current date. DeleteOld
 * and UpdateRequired compare that stamp with SQLite's CURRENT_DATE to drop stale rows or decide on
 * a reload. get lists one city's tariffs ordered by area and then duration.
 */
package com.mitato.Digipare;

import android.content.Context;

import com.mitato.Digipare.model.CityParkingChargeModel;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_CityTariffs extends BaseTable {
    private static final String TABLE_NAME = "CITYTARIFFS";

    @Table_Field_Key
    public String CityID;
    @Table_Field_Key
    public int ID;
    @Table_Field
    public String Name;
    @Table_Field
    public int AreaID;
    @Table_Field
    public int VehicleType;
    @Table_Field
    public int Duration;
    @Table_Field
    public double Value;
    @Table_Field
    public int CADs;
    @Table_Field
    public String DateTime;

    public Tab_CityTariffs(SqliteDB db, Context context) {
        super(context);

        _db = db;
        _tableName = TABLE_NAME;
    }

    public boolean New(String cityId, int id, String name, int vehicleType, int duration, double value, int cads, int areaId) {
        CityID = cityId;
        ID = id;
        // Only CityID and ID make up the key. Writing the same ID again with a different area or
        // vehicle type updates the existing row.
        boolean exists = RecordExists();

        CityID = cityId;
        ID = id;
        Name = name;
        VehicleType = vehicleType;
        Duration = duration;
        Value = value;
        CADs = cads;
        AreaID = areaId;
        // Stamped on every write, insert or update, so a row reloaded today gets a new date.
        DateTime = Util.FormatarDataBanco(new Date());

        return (exists ? Update() : Insert());
    }

    public void DeleteOld() {
        // Removes rows of every city whose stamp is earlier than CURRENT_DATE.
        _db.ExecuteSql(String.format("DELETE FROM %s WHERE DATETIME < CURRENT_DATE", TABLE_NAME));
    }

    public void DeleteAll() {
        _db.ExecuteSql(String.format("DELETE FROM %s", TABLE_NAME));
    }

    /**
     * True when the table is empty, this city has no rows, or this city has a row dated before today.
     */
    public boolean UpdateRequired(String cityId) {
        if (!TableHasData()) return true;
        // The city ID is quote-doubled in both counts. An empty table or a city with no rows
        // returns true before the date check runs.
        if (_db.SelectCount(TABLE_NAME, String.format("CITYID = '%s'", String.valueOf(cityId).replace("'", "''"))) == 0) return true;

        return _db.SelectCount(TABLE_NAME, String.format("CITYID = '%s' AND DATETIME < CURRENT_DATE", String.valueOf(cityId).replace("'", "''"))) > 0;
    }

    public ArrayList<CityParkingChargeModel> get(String cityId) {
        // Returns null if there is no data set or a row fails to convert. DateTime and CityID are
        // not copied into the models.
        JSONArray ja = DataSet(String.format("SELECT * FROM %s WHERE CITYID = '%s' ORDER BY AREAID, DURATION", TABLE_NAME, String.valueOf(cityId).replace("'", "''")));

        if (ja == null) return null;

        ArrayList<CityParkingChargeModel> tariffs = new ArrayList<CityParkingChargeModel>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joTariff = ja.getJSONObject(i);

                CityParkingChargeModel tariff = new CityParkingChargeModel();

                tariff.setId(Util.ToInt(joTariff.getString("ID")));
                tariff.setAreaID(Util.ToInt(joTariff.getString("AREAID")));
                tariff.setName(joTariff.getString("NAME"));
                tariff.setVehicleType(Util.ToInt(joTariff.getString("VEHICLETYPE")));
                tariff.setDuration(Util.ToInt(joTariff.getString("DURATION")));
                tariff.setValue(Util.ToDouble(joTariff.getString("VALUE")));
                tariff.setCads(Util.ToInt(joTariff.getString("CADS")));

                tariffs.add(tariff);
            }

            return tariffs;
        }  catch (Throwable t) {
            return null;
        }
    }
}
