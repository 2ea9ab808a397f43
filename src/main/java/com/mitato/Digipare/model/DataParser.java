/*
 * Turns a JSON text into a list of maps, one for each element of its "results" array, with the
 * keys place_name, vicinity, lat, lng and reference. parse reads the array, getPlaces walks it,
 * and getPlace pulls the fields from one element. Errors from malformed JSON are caught rather
 * than thrown: an unreadable document gives an empty list, and an element missing a required field
 * gives an empty map.
 */
package com.mitato.Digipare.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {
    public List<HashMap<String, String>> parse(String jSONdata) {
        // Starts empty so that when the text is not valid JSON or has no "results" array,
        // getPlaces loops zero times and parse returns an empty list instead of null.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jSONdata);
            jsonArray = jsonObject.getJSONArray("results");// results nothing but a Json Array name

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getPlaces(jsonArray);
    }

    private List<HashMap<String, String>> getPlaces(JSONArray jsonArray) {
        int placesCount = jsonArray.length();
        List<HashMap<String, String>> placesList = new ArrayList<>();
        HashMap<String, String> placeMap = null;

        for (int i = 0; i < placesCount; i++) {
            try {
                placeMap = getPlace((JSONObject) jsonArray.get(i));
                // getPlace catches its own errors and always returns a map, so for an array of
                // objects the list has one entry per element, some of them possibly empty.
                placesList.add(placeMap);

            } catch (JSONException ignored) {
            }
        }
        return placesList;
    }


    /*
     *
     * Getting a single place
     * @param google_place json Data
     * @return hashMap with place name, vicinity, latitude, lng and reference
     */

    private HashMap<String, String> getPlace(JSONObject google_place) {

        HashMap<String, String> map = new HashMap<>();
        // Name and vicinity fall back to "-NA-" when the key is absent or JSON null, so these two
        // are always filled in any map that is completed.
        String placeName = "-NA-";
        String vicinity = "-NA-";
        String latitude;
        String longitude;
        String reference;


        try {
            if (!google_place.isNull("name")) {
                placeName = google_place.getString("name");
            }
            if (!google_place.isNull("vicinity")) {
                vicinity = google_place.getString("vicinity");
            }
            // If geometry, location, lat, lng or reference is missing, a JSONException is thrown
            // before any put runs, so the map comes back empty rather than half filled; for
            // example, an element with a name but no reference gives an empty map.
            latitude = google_place.getJSONObject("geometry").getJSONObject("location").getString("lat");
            longitude = google_place.getJSONObject("geometry").getJSONObject("location").getString("lng");
            reference = google_place.getString("reference");
            map.put("place_name", placeName);
            map.put("vicinity", vicinity);
            map.put("lat", latitude);
            map.put("lng", longitude);
            map.put("reference", reference);

        } catch (JSONException ignored) {
        }
        return map;
    }
}
