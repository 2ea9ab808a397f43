/*
 * Keeps a local table of cities: one row per city ID, filled from server city models and read back
 * as a list of models. New looks the ID up first and then updates or inserts the row. get turns
 * each row back into a model. Yes/no flags are stored as "S" or "N" and turned back into booleans
 * by comparing with "S". The other methods edit or check single values in place.
 */
package com.mitato.Digipare;

import android.content.Context;

import com.mitato.Digipare.model.GetCityResponseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_Cities extends BaseTable {
    private static final String TABLE_NAME = "CITIES";

    @Table_Field_Key
    public String ID;
    @Table_Field
    public String Name;
    @Table_Field
    public String StateAbbr;
    @Table_Field
    public String Bonus;
    @Table_Field
    public String BonusBalance;
    @Table_Field
    public int ParkingRuleType;
    @Table_Field
    public String Regularization;
    @Table_Field
    public int TimeZone;
    @Table_Field
    public String SpotNumber;
    @Table_Field
    public double Latitude;
    @Table_Field
    public double Longitude;
    @Table_Field
    public int StopParking;
    @Table_Field
    public int MinimumTime;
    @Table_Field
    public String ListNotification;
    @Table_Field
    public String ValidUntil;
    @Table_Field
    public double BonusValue;


    public Tab_Cities(SqliteDB db, Context context) {
        super(context);

        _db = db;
        _tableName = TABLE_NAME;
    }

    /**
     * The ID is assigned again after RecordExists, so the row is written with the model's values
     * whatever the lookup left in the fields. A null ValidUntil is stored as an empty string.
     */
    public boolean New(GetCityResponseModel model) {
        ID = model.getCityId();
        boolean exists = RecordExists();

        ID = model.getCityId();
        Name = model.getCityName();
        StateAbbr = model.getStateAbbr();
        // Booleans become "S" or "N". For example, isBonus() true is stored as "S", and get later
        // turns it back into true.
        Bonus = model.isBonus() ? "S" : "N";
        BonusBalance = model.isBonusBalance() ? "S" : "N";
        ParkingRuleType = model.getParkingRuleType();
        Regularization = model.isRegularization() ? "S" : "N";
        TimeZone = model.getTimeZone();
        SpotNumber = model.isSpotNumber() ? "S" : "N";
        Latitude = model.getLatitude();
        Longitude = model.getLongitude();
        StopParking = model.getIsStopParking();
        MinimumTime = model.getMinimumTime();
        ListNotification = model.getListNotification();
        String validUntil = model.getValidUntil() == null ? "" : model.getValidUntil();
        ValidUntil = validUntil;
        BonusValue = model.getBonusValue();

        return (exists ? Update() : Insert());
    }

    public void UpdateBonusValue(String cityId, double bonusValue) {
        // Single quotes in the city ID are doubled before being placed in the SQL string. For
        // example, O'X becomes 'O''X'. The value goes through Util.FormatarValor.
        _db.ExecuteSql(String.format("UPDATE %s SET BONUSVALUE = %s WHERE ID = '%s'", TABLE_NAME, Util.FormatarValor(bonusValue), String.valueOf(cityId).replace("'", "''")));
    }
    /**
     * Returns -1 when no row has the ID or when the lookup throws. Otherwise it returns the
     * BonusValue field as it stands after RecordExists.
     */
    public double RetrieveBonusValue(String cityId) {
        try {
            ID = cityId;
            if (RecordExists()) return BonusValue;
        } catch (Throwable ignored) {
        }
        return -1;
    }
    public void DeleteAll() {
        _db.ExecuteSql(String.format("DELETE FROM %s", TABLE_NAME));
    }

    /**
     * Also true when the table has no rows at all.
     */
    public boolean UpdateRequired() {
        if (!TableHasData()) return true;

        return _db.SelectCount(TABLE_NAME, "DATETIME < CURRENT_DATE") > 0;
    }

    /**
     * Returns null if the query gives no data set or any row fails to convert. The rows come back
     * sorted by NAME.
     */
    public ArrayList<GetCityResponseModel> get() {
        JSONArray ja = DataSet(String.format("SELECT * FROM %s ORDER BY NAME", TABLE_NAME));

        if (ja == null) return null;

        ArrayList<GetCityResponseModel> cities = new ArrayList<>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joCidade = ja.getJSONObject(i);

                GetCityResponseModel cidade = new GetCityResponseModel();

                cidade.setCityId(joCidade.getString("ID"));
                cidade.setCityName(joCidade.getString("NAME"));
                cidade.setStateAbbr(joCidade.getString("STATEABBR"));
                cidade.setBonus(joCidade.getString("BONUS").equals("S"));
                cidade.setBonusBalance(joCidade.getString("BONUSBALANCE").equals("S"));
                cidade.setParkingRuleType(Util.ToInt(joCidade.getString("PARKINGRULETYPE")));
                cidade.setRegularization(joCidade.getString("REGULARIZATION").equals("S"));
                cidade.setTimeZone(Util.ToInt(joCidade.getString("TIMEZONE")));
                cidade.setSpotNumber(joCidade.getString("SPOTNUMBER").equals("S"));
                cidade.setLatitude(Util.ToDouble(joCidade.getString("LATITUDE")));
                cidade.setLongitude(Util.ToDouble(joCidade.getString("LONGITUDE")));
                cidade.setIsStopParking(Util.ToInt(joCidade.getString("STOPPARKING")));
                cidade.setMinimumTime(Util.ToInt(joCidade.getString("MINIMUMTIME")));
                cidade.setListNotification(joCidade.getString("LISTNOTIFICATION"));
                cidade.setValidUntil(joCidade.getString("VALIDUNTIL"));
                cidade.setBonusValue(Util.ToDouble(joCidade.getString("BONUSVALUE")));

                cities.add(cidade);
            }

            return cities;
        }  catch (Throwable t) {
            return null;
        }
    }
}
