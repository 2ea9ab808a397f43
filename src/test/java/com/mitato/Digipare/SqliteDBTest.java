package com.mitato.Digipare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.CityParkingChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The start's local database: the dictionary files in assets make the tables that the city cache
 * writes and reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteDBTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dictionaryMakesTheTablesTheCityCacheUses() {
        // The tariffs are old once dated before SQLite's CURRENT_DATE, which is UTC's: the rows are
        // written on UTC's day, so that "written today" holds at any hour of the run.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Context context = RuntimeEnvironment.getApplication();
        SqliteDB db = new SqliteDB(context, "digipare_local.db", 1);
        assertTrue(db.getMessage(), db.ProcessDictionary("TAB_", true));
        assertTrue(db.TableExists("CITIES"));
        assertTrue(db.TableExists("CITYAREASB"));
        assertTrue(db.TableExists("CITYTARIFFS"));

        Tab_Cities cities = new Tab_Cities(db, context);
        GetCityResponseModel city = new GetCityResponseModel();
        city.setCityId("9999999972");
        city.setCityName("São Paulo");
        city.setStateAbbr("SP");
        city.setParkingRuleType(3);
        city.setBonus(true);
        city.setLatitude(-23.55);
        assertTrue(cities.New(city));
        cities.UpdateBonusValue("9999999972", 2.5);

        Tab_CityAreas areas = new Tab_CityAreas(db, context);
        assertTrue(areas.UpdateRequired("9999999972"));
        assertTrue(areas.New("9999999972", 1, "Centro", "Zona azul", 1));

        Tab_CityTariffs tariffs = new Tab_CityTariffs(db, context);
        assertTrue(tariffs.New("9999999972", 7, "1 hora", 1, 60, 5.0, 1, 1));

        // a second start reads the same dictionary and keeps the rows
        assertTrue(db.getMessage(), db.ProcessDictionary("TAB_", true));

        ArrayList<GetCityResponseModel> cityRows = cities.get();
        assertEquals(1, cityRows.size());
        assertEquals("São Paulo", cityRows.get(0).getCityName());
        assertEquals(3, cityRows.get(0).getParkingRuleType());
        assertTrue(cityRows.get(0).isBonus());
        assertFalse(cityRows.get(0).isRegularization());
        assertEquals(2.5, cities.RetrieveBonusValue("9999999972"), 0.001);
        // a city without an id has no row, so no other city's bonus
        assertEquals(-1, cities.RetrieveBonusValue(null), 0.001);

        ArrayList<CityAreaModel> areaRows = areas.get("9999999972");
        assertEquals("Centro", areaRows.get(0).getName());
        assertFalse(areas.UpdateRequired("9999999972"));

        ArrayList<CityParkingChargeModel> tariffRows = tariffs.get("9999999972");
        assertEquals(60, tariffRows.get(0).getDuration());
        assertEquals(5.0, tariffRows.get(0).getValue(), 0.001);
        assertFalse(tariffs.UpdateRequired("9999999972"));
    }
}
