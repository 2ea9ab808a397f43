/*
 * Replacement server (test code): the city routes. Cities of a country and their streets with
 * tariffs (searched by name or by distance from a point), map spots and street lines come from the
 * seed; free places on a street and the sensors' spot states are computed from the parkings active
 * at the time asked.
 */
package parkingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import parkingserver.Router.Req;

import static parkingserver.Router.obj;

public class CityRoutes {

    /** The keys of GetCityResponseModel: what of a seed city the city list sends. */
    private static final String[] CITY_KEYS = {"CityId", "CityName", "StateAbbr", "IsBonus", "IsBonusBalance", "ParkingRuleType",
            "IsRegularization", "IsStopParking", "TimeZone", "MinimumTime", "IsSpotNumber", "ListNotificationPlate", "ValidUntil",
            "Latitude", "Longitude", "ExibiMsgPreAtivacao", "MsgPreAtivacao", "ExibiMsgRegularizacao", "MsgRegularizacao",
            "ExibiListaMsg", "ExibiMsgAtivacao", "ValorRecargaLivre"};
    /** How far from the point (in metres) a street is still "here". */
    private static final double NEAR = 300;

    private final State state;

    private CityRoutes(State state) {
        this.state = state;
    }

    public static void register(Router router, State state) {
        CityRoutes r = new CityRoutes(state);
        router.addPublic("GET", "city/get-citylist-countryV3", r::cities);
        router.add("GET", "city/get-rua-tarifa-v2", r::streets);
        router.add("GET", "city/get-rua-tarifa-guaruja", r::streets);
        router.add("GET", "city/get-rua-tarifa-maua", r::streets);
        router.add("GET", "city/get_vaga_mapa", r::spots);
        router.add("GET", "city/get-coordenadas-vaga", r::streetLines);
        router.add("GET", "temp/sensores", r::sensors);
    }

    private JsonElement cities(Req req) {
        String country = req.need("country", "Informe o país.");
        JsonArray answer = new JsonArray();
        for (JsonElement e : state.cities()) {
            JsonObject city = e.getAsJsonObject();
            if (city.get("Country").getAsString().equalsIgnoreCase(country)) {
                answer.add(view(city));
            }
        }
        return answer;
    }

    /** The seed city as GetCityResponseModel. */
    static JsonObject view(JsonObject city) {
        JsonObject copy = new JsonObject();
        for (String key : CITY_KEYS) {
            if (city.has(key)) {
                copy.add(key, city.get(key));
            }
        }
        return copy;
    }

    /** Streets whose name holds the text (accents and case ignored), or those near the point, nearest first. */
    private JsonElement streets(Req req) {
        JsonObject city = state.city(req.need("cityId", "Informe a cidade."));
        String text = plain(req.str("text"));
        double lat = req.num("latitude");
        double lng = req.num("longitude");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : State.list(city, "Streets")) {
            JsonObject street = e.getAsJsonObject();
            if (req.has("text") ? text.length() >= 3 && plain(street.get("log_nome").getAsString()).contains(text)
                    : distance(street, lat, lng) <= NEAR) {
                found.add(street);
            }
        }
        if (!req.has("text")) {
            found.sort(Comparator.comparingDouble(s -> distance(s, lat, lng)));
        }
        JsonArray streets = new JsonArray();
        JsonArray tariffs = new JsonArray();
        for (JsonObject street : found) {
            JsonObject copy = obj("id_Logradouro", street.get("id_Logradouro"), "log_nome", street.get("log_nome"),
                    "id_area", street.get("id_area"), "area_nome", street.get("area_nome"), "latitude", street.get("latitude"),
                    "longitude", street.get("longitude"), "horarioFuncionamento", street.get("horarioFuncionamento"));
            streets.add(copy);
            for (JsonElement t : State.list(street, "tarifas")) {
                JsonObject tariff = t.getAsJsonObject().deepCopy();
                tariff.add("id_logradouro", street.get("id_Logradouro"));
                tariffs.add(tariff);
            }
        }
        return obj("ruas", streets, "tarifas", tariffs);
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Metres from the street's point to the given one. */
    private static double distance(JsonObject street, double lat, double lng) {
        double dLat = Math.toRadians(street.get("latitude").getAsDouble() - lat);
        double dLng = Math.toRadians(street.get("longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    private JsonElement spots(Req req) {
        return State.list(state.city(req.need("cityId", "Informe a cidade.")), "Spots");
    }

    /** Each street's line, green while it has free places and orange when full. */
    private JsonElement streetLines(Req req) {
        String cityId = req.need("cityId", "Informe a cidade.");
        LocalDateTime now = state.now();
        JsonArray answer = new JsonArray();
        for (JsonElement e : State.list(state.city(cityId), "Streets")) {
            JsonObject street = e.getAsJsonObject();
            int id = street.get("id_Logradouro").getAsInt();
            long taken = state.parkings.stream().filter(p -> p.cityId.equals(cityId) && p.streetId == id && p.activeAt(now)).count();
            long free = Math.max(0, street.get("Vagas").getAsInt() - taken);
            answer.add(obj("DescTempoVaga", street.get("DescTempoVaga"), "DescQtdVaga", free + " vagas livres",
                    "CorLinha", free > 0 ? "verde" : "laranja", "coordenadas", street.get("coordenadas")));
        }
        return answer;
    }

    /**
     * The city's sensors: all of them when no date is sent, else those whose state changed since
     * that date. A spot (type 0) is occupied (state 1) while a parking holds its number.
     */
    private JsonElement sensors(Req req) {
        String cityId = req.need("cityId", "Informe a cidade.");
        JsonArray sensors = State.list(state.city(cityId), "Sensors");
        LocalDateTime now = state.now();
        String since = req.str("updateDate");
        JsonArray locations = new JsonArray();
        for (JsonElement e : sensors) {
            JsonObject sensor = e.getAsJsonObject().deepCopy();
            int current = occupied(cityId, sensor, now);
            if (since.isEmpty() || current != occupied(cityId, sensor, LocalDateTime.parse(since, State.DATE_TIME))) {
                sensor.addProperty("State", String.valueOf(current));
                locations.add(sensor);
            }
        }
        return obj("UpdateDate", State.format(now), "Locations", locations);
    }

    private int occupied(String cityId, JsonObject sensor, LocalDateTime time) {
        String number = sensor.get("Number").getAsString();
        return sensor.get("Type").getAsString().equals("0") && state.parkings.stream()
                .anyMatch(p -> p.cityId.equals(cityId) && number.equals(p.spot) && p.activeAt(time)) ? 1 : 0;
    }
}
