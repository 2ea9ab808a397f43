/*
 * Keeps a local table of parking areas per city, keyed by city, area ID and vehicle type. New
 * writes one area by updating or inserting it. DeleteOld clears one city's rows. get lists a
 * city's areas ordered by ID. UpdateRequired checks whether a city has any areas stored yet.
 */
package com.mitato.Digipare;

import android.content.Context;

import com.mitato.Digipare.model.CityAreaModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_CityAreas extends BaseTable {
    private static final String TABLE_NAME = "CITYAREASB";

    @Table_Field_Key
    public String CityID;
    @Table_Field_Key
    public int ID;
    @Table_Field
    public String Name;
    @Table_Field
    public String Message;
    @Table_Field_Key
    public int VehicleType;

    public Tab_CityAreas(SqliteDB db, Context context) {
        super(context);

        _db = db;
        _tableName = TABLE_NAME;
    }

    /**
     * VehicleType is a key field and is assigned before the lookup, together with the other
     * key fields.
     */
    public boolean New(String cityId, int id, String name, String message, int vehicleType) {
        CityID = cityId;
        ID = id;
        VehicleType = vehicleType;
        boolean exists = RecordExists();

        // The fields are assigned again after the lookup, so the stored values are the arguments,
        // not whatever RecordExists left in the fields.
        CityID = cityId;
        ID = id;
        Name = name;
        Message = message;
        VehicleType = vehicleType;

        return (exists ? Update() : Insert());
    }

    /**
     * True when the table is empty or holds no row for this city. Rows for one city never count as
     * out of date.
     */
    public boolean UpdateRequired(String cityId) {
        if (!TableHasData()) return true;

        return _db.SelectCount(TABLE_NAME, String.format("CITYID = '%s'", String.valueOf(cityId).replace("'", "''"))) == 0;
    }

    public void DeleteOld(String cityId) {
        // Removes every area of the given city. Quotes in the ID are doubled, as in the other
        // queries.
        _db.ExecuteSql(String.format("DELETE FROM %s WHERE cityID = '%s'", TABLE_NAME, String.valueOf(cityId).replace("'", "''")));
    }

    public void DeleteAll() {
        _db.ExecuteSql(String.format("DELETE FROM %s", TABLE_NAME));
    }

    /**
     * Returns null if there is no data set or a row fails to convert. CityID is not copied into
     * the models.
     */
    public ArrayList<CityAreaModel> get(String cityId) {
        JSONArray ja = DataSet(String.format("SELECT * FROM %s WHERE cityID = '%s' ORDER BY ID", TABLE_NAME, String.valueOf(cityId).replace("'", "''")));

        if (ja == null) return null;

        ArrayList<CityAreaModel> areas = new ArrayList<CityAreaModel>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joArea = ja.getJSONObject(i);

                CityAreaModel area = new CityAreaModel();

                area.setId(Util.ToInt(joArea.getString("ID")));
                area.setName(joArea.getString("NAME"));
                area.setMessage(joArea.getString("MESSAGE"));
                area.setVehicleType(Util.ToInt(joArea.getString("VEHICLETYPE")));

                areas.add(area);
            }

            return areas;
        }  catch (Throwable t) {
            return null;
        }
    }
}
