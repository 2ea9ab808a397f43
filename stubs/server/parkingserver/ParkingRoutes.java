/*
 * Replacement server (test code): the parking routes every city shares and the booking engine that
 * CityParkingRoutes and RegularizationRoutes use. A booking is checked against the seed (the
 * city's tariff for the area and vehicle type, or a street's tariff; the area's hours; a spot
 * where the city numbers them) and against who holds the plate, debits the profile's wallet as
 * the city's rule says (bonus then cash, cash, Montes Claros cash, CADs or Rotativo Digital
 * credits) and creates a parking, or extends the one the plate already has in that city. Also
 * here: a city's areas and tariffs, its activation message, the active parkings (404 when there
 * are none), stopping with the refund the city allows, and the tariffs that renew a street parking.
 */
package parkingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Function;

import parkingserver.Router.ApiError;
import parkingserver.Router.Req;
import parkingserver.State.Account;
import parkingserver.State.Parking;

import static parkingserver.Router.obj;

public class ParkingRoutes {

    /** What a booking is paid with. */
    enum Pay { BONUS_CASH, CASH, MONTES_CLAROS, CADS, RD }

    /** Minutes in which a Salvador parking may still be cancelled, as the app counts them. */
    static final int CANCEL_MINUTES = 15;

    /** A booking checked against the seed and the state, not yet paid. */
    static class Booking {
        Account user;
        String profile;
        JsonObject city;
        String plate;
        String vehicleName;
        int vehicleType;
        int areaId;
        String areaName = "";
        int streetId;
        String streetName = "";
        String spot;
        String bookingType;
        String latitude;
        String longitude;
        int minutes;
        double value;
        int cads;
        LocalDateTime start;
        /** The plate's parking in the city that this booking extends, or null. */
        Parking extended;
    }

    private final State state;
    private final PaymentRoutes payments;

    ParkingRoutes(State state) {
        this.state = state;
        this.payments = new PaymentRoutes(state);
    }

    public static void register(Router router, State state) {
        ParkingRoutes r = new ParkingRoutes(state);
        router.add("POST", "city/get-parking-chargeV5", r::charges);
        router.add("GET", "user/get-message-user-ativation", r::activationMessage);
        router.add("POST", "parking/current-active-parkingV3", r::active);
        router.add("POST", "parking/book-parking", r::book);
        router.add("POST", "parking/stop-parking", r::stop);
        router.add("POST", "parking/stop-parking-salvador", r::cancel);
        router.add("GET", "parking/renova-tiquete", r::renewOptions);
    }

    // The city's tariffs and activation message

    private JsonElement charges(Req req) {
        req.profile("UserProfileId");
        String cityId = req.need("CityId", "Informe a cidade.");
        JsonObject city = state.city(cityId);
        return obj("Bonus", req.user.bonus.getOrDefault(cityId, 0.0), "CityArea", State.list(city, "Areas"),
                "CityParkingCharges", State.list(city, "Tariffs"), "Url", city.get("Url"), "Message", State.list(city, "VehicleMessages"));
    }

    /** The city's message shown before each activation, or the body null when it has none. */
    private JsonElement activationMessage(Req req) {
        JsonObject city = state.city(req.need("cityId", "Informe a cidade."));
        String text = city.has("MsgAtivacao") ? city.get("MsgAtivacao").getAsString() : "";
        return text.isEmpty() ? JsonNull.INSTANCE : obj("MessageId", 0, "Message", text, "DataHora", State.format(state.now()));
    }

    // Active parkings

    private JsonElement active(Req req) {
        String profile = req.profile("UserProfileId");
        LocalDateTime now = state.now();
        JsonArray answer = new JsonArray();
        state.parkings.stream().filter(p -> p.userId == req.user.id && p.profile.equals(profile) && p.end.isAfter(now))
                .sorted(Comparator.comparing((Parking p) -> p.start)).forEach(p -> answer.add(activeView(p)));
        if (answer.size() == 0) {
            throw new ApiError(404, "Nenhum estacionamento ativo.");
        }
        return answer;
    }

    /** The parking as ActiveParkingsModel. */
    private JsonObject activeView(Parking p) {
        JsonObject city = state.city(p.cityId);
        return obj("TransactionId", p.id, "CityID", p.cityId, "CityName", city.get("CityName"), "AreaID", p.areaId, "AreaName", p.areaName,
                "VehicleName", p.vehicleName, "VehicleLicensePlate", p.plate, "VehicleType", p.vehicleType,
                "RuleNumber", city.get("ParkingRuleType"), "AuthorizationNumber", p.authorization, "ParkedLocation", p.streetName,
                "BardCodeImgUrl", "", "BookingDuration", p.minutes, "BookingStartTime", State.format(p.start),
                "BookingEndTime", State.format(p.end), "AreaStartTime", areaStart(city, p),
                "AreaEndTime", areaEnd(city, p), "TimeZone", timeZone(city), "SpotNumber", p.spot == null ? "" : p.spot,
                "City", CityRoutes.view(city), "CancelTicket", p.cancelTicket ? "S" : "N", "Origin", "Aplicativo",
                "BookingType", p.bookingType, "Latitude", p.latitude, "Longitude", p.longitude);
    }

    // Generic booking (rules 1, 2 and 4)

    private JsonElement book(Req req) {
        Booking b = booking(req, req.need("CityId", "Informe a cidade."), req.str("LicensePlate"), req.profile("UserProfileId"));
        int rule = b.city.get("ParkingRuleType").getAsInt();
        if (rule != 1 && rule != 2 && rule != 4) {
            throw new ApiError(400, "Esta cidade tem a sua própria ativação.");
        }
        tariff(b, req.integer("TariffId"), req.integer("AreaId"));
        if (rule == 4 || b.city.get("IsSpotNumber").getAsString().equals("S")) {
            int spot = req.integer("Vaga");
            if (spot <= 0) {
                throw new ApiError(400, "Informe o número da vaga.");
            }
            b.spot = String.valueOf(spot);
            LocalDateTime now = state.now();
            if (state.parkings.stream().anyMatch(p -> p.cityId.equals(b.city.get("CityId").getAsString()) && b.spot.equals(p.spot)
                    && !p.plate.equals(b.plate) && p.activeAt(now))) {
                throw new ApiError(409, "A vaga " + b.spot + " já está ocupada.");
            }
        }
        Parking p = activate(b, Pay.BONUS_CASH);
        State.Wallet w = state.wallet(b.user, b.profile);
        return obj("CityName", b.city.get("CityName"), "AreaName", p.areaName, "VehicleLicensePlate", p.plate,
                "BookingStartTime", State.format(p.start), "BookingEndTime", State.format(p.end),
                "AreaStartTime", areaStart(b.city, p), "AreaEndTime", areaEnd(b.city, p),
                "AuthorizationNumber", p.authorization, "ParkedLocation", p.streetName, "BookingDuration", p.minutes,
                "BalanceCash", w.cash, "BalanceBonus", b.user.bonus.getOrDefault(p.cityId, 0.0), "BalanceCad", w.cads,
                "TimeZone", timeZone(b.city), "AvaliacaoLoja", review(b), "Banner", state.banners());
    }

    // Stop and cancel

    /** Ends the plate's parking where the city allows it: the unused minutes beyond its minimum time go back as cash. */
    private JsonElement stop(Req req) {
        Parking p = own(req, req.need("CityId", "Informe a cidade."), req.str("LicensePlate"));
        JsonObject city = state.city(p.cityId);
        if (city.get("ParkingRuleType").getAsInt() != 4 && city.get("IsStopParking").getAsInt() <= 0) {
            throw new ApiError(400, "Nesta cidade o estacionamento não pode ser encerrado antes do fim.");
        }
        LocalDateTime now = state.now();
        long used = p.start.isAfter(now) ? 0 : (Duration.between(p.start, now).getSeconds() + 59) / 60;
        long charged = Math.max(used, city.get("MinimumTime").getAsInt());
        return end(req, p, charged >= p.minutes ? 0 : State.round(p.cash * (p.minutes - charged) / p.minutes));
    }

    /** Cancels a Salvador parking in its first minutes, with all its cash back. */
    private JsonElement cancel(Req req) {
        Parking p = own(req, req.need("CityId", "Informe a cidade."), req.str("LicensePlate"));
        if (!p.cancelTicket || !state.now().isBefore(p.start.plusMinutes(CANCEL_MINUTES))) {
            throw new ApiError(400, "O prazo de " + CANCEL_MINUTES + " minutos para cancelar este estacionamento terminou.");
        }
        return end(req, p, p.cash);
    }

    private JsonElement end(Req req, Parking p, double refund) {
        State.Wallet w = state.wallet(req.user, p.profile);
        w.cash = State.round(w.cash + refund);
        p.cash = State.round(p.cash - refund);
        p.value = State.round(p.value - refund);
        LocalDateTime now = state.now();
        if (p.start.isAfter(now)) {
            p.start = now;
        }
        p.end = now;
        return obj("CashBalance", w.cash);
    }

    /** The user's parking of the plate in the city that has not ended; 404 when there is none. */
    private Parking own(Req req, String cityId, String plate) {
        String wanted = plate(plate);
        LocalDateTime now = state.now();
        return state.parkings.stream().filter(p -> p.userId == req.user.id && p.cityId.equals(cityId) && p.plate.equals(wanted)
                && p.end.isAfter(now)).findFirst().orElseThrow(() -> new ApiError(404, "Nenhum estacionamento ativo para este veículo."));
    }

    /** The tariffs of the street of the plate's parking, to book more time there. */
    private JsonElement renewOptions(Req req) {
        Parking p = own(req, req.need("cityId", "Informe a cidade."), req.str("plate"));
        JsonArray tariffs = new JsonArray();
        for (JsonElement e : State.list(state.city(p.cityId), "Streets")) {
            if (e.getAsJsonObject().get("id_Logradouro").getAsInt() == p.streetId) {
                for (JsonElement t : State.list(e.getAsJsonObject(), "tarifas")) {
                    JsonObject tariff = t.getAsJsonObject();
                    tariffs.add(obj("id_tarifa", tariff.get("id_tarifa"), "tar_tempoPermanencia", tariff.get("tar_tempoPermanencia"),
                            "id_logradouro", p.streetId, "UserId", req.user.id, "LicensePlate", p.plate, "CityId", p.cityId,
                            "tar_nome", tariff.get("tar_nome"), "Valor", tariff.get("Valor")));
                }
            }
        }
        return obj("Tarifas", tariffs);
    }

    // The engine

    static String plate(String plate) {
        return plate.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
    }

    /**
     * What every booking checks: the city, the plate (409 while another user has it parked there;
     * the user's own parking of it is extended), the vehicle, the area's opening hours.
     */
    Booking booking(Req req, String cityId, String plate, String profile) {
        Booking b = new Booking();
        b.user = req.user;
        b.profile = profile;
        b.city = state.city(cityId);
        b.plate = plate(plate);
        if (b.plate.isEmpty()) {
            throw new ApiError(400, "Informe a placa.");
        }
        State.Vehicle vehicle = vehicle(b);
        b.vehicleName = vehicle != null ? vehicle.name : req.str("VehicleName");
        b.vehicleType = vehicle != null ? vehicle.type : req.integer("VehicleType");
        b.bookingType = req.str("BookingType").isEmpty() ? "P" : req.str("BookingType");
        b.latitude = req.str("Latitude");
        b.longitude = req.str("Longitude");
        LocalDateTime now = state.now();
        for (Parking p : state.parkings) {
            if (p.cityId.equals(cityId) && p.plate.equals(b.plate) && p.end.isAfter(now)) {
                if (p.userId != b.user.id) {
                    throw new ApiError(409, "O veículo " + b.plate + " já está estacionado por outro usuário.");
                }
                b.extended = p;
            }
        }
        LocalTime opens = LocalTime.parse(b.city.get("AreaStartTime").getAsString());
        LocalTime closes = LocalTime.parse(b.city.get("AreaEndTime").getAsString());
        if (now.toLocalTime().isBefore(opens) || now.toLocalTime().isAfter(closes)) {
            throw new ApiError(400, "Área fora do horário de funcionamento (das " + hhmm(opens) + " às " + hhmm(closes) + ").");
        }
        b.start = b.extended != null ? b.extended.end : now;
        return b;
    }

    /** The user's vehicle of that plate in the booking's profile, or null. */
    State.Vehicle vehicle(Booking b) {
        return state.vehicles.stream().filter(v -> v.userId == b.user.id && v.profile.equals(b.profile) && v.plate.equals(b.plate))
                .findFirst().orElse(null);
    }

    /** The city's seed tariff: it must hold for the area asked (if any) and the vehicle's type. */
    void tariff(Booking b, int tariffId, int areaId) {
        for (JsonElement e : State.list(b.city, "Tariffs")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("ID").getAsInt() == tariffId) {
                if (areaId > 0 && t.get("AreaID").getAsInt() != areaId) {
                    throw new ApiError(400, "A tarifa não pertence à área escolhida.");
                }
                if (t.get("VehicleType").getAsInt() != b.vehicleType) {
                    throw new ApiError(400, "A tarifa não vale para este tipo de veículo.");
                }
                b.areaId = t.get("AreaID").getAsInt();
                for (JsonElement a : State.list(b.city, "Areas")) {
                    if (a.getAsJsonObject().get("ID").getAsInt() == b.areaId) {
                        b.areaName = a.getAsJsonObject().get("Name").getAsString();
                    }
                }
                b.minutes = t.get("Duration").getAsInt();
                b.value = t.get("Value").getAsDouble();
                b.cads = t.get("CADs").getAsInt();
                return;
            }
        }
        throw new ApiError(400, "Tarifa não encontrada.");
    }

    /** The city's street with that id, which the booking then parks in. */
    JsonObject street(Booking b, int streetId) {
        for (JsonElement e : State.list(b.city, "Streets")) {
            JsonObject street = e.getAsJsonObject();
            if (street.get("id_Logradouro").getAsInt() == streetId) {
                b.streetId = streetId;
                b.streetName = street.get("log_nome").getAsString();
                b.areaId = street.get("id_area").getAsInt();
                b.areaName = street.get("area_nome").getAsString();
                return street;
            }
        }
        throw new ApiError(400, "Rua não encontrada.");
    }

    /** One of the street's tariffs: its minutes and price. */
    void streetTariff(Booking b, JsonObject street, int tariffId) {
        for (JsonElement e : State.list(street, "tarifas")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id_tarifa").getAsInt() == tariffId) {
                b.minutes = Integer.parseInt(t.get("tar_tempoPermanencia").getAsString());
                b.value = Double.parseDouble(t.get("Valor").getAsString());
                return;
            }
        }
        throw new ApiError(400, "Tarifa não encontrada.");
    }

    /** Debits the booking's price (400 when the credit is short) and creates or extends its parking. */
    Parking activate(Booking b, Pay pay) {
        State.Wallet w = state.wallet(b.user, b.profile);
        String cityId = b.city.get("CityId").getAsString();
        double cash = 0;
        int origin = 0;
        double spent = 0;
        switch (pay) {
            case BONUS_CASH:
                cash = payBonusThenCash(b.user, b.profile, cityId, b.value);
                spent = cash;
                break;
            case CASH:
                enough(w.cash >= b.value);
                w.cash = State.round(w.cash - b.value);
                cash = spent = b.value;
                break;
            case MONTES_CLAROS:
                enough(w.cashMontesClaros >= b.value);
                w.cashMontesClaros = State.round(w.cashMontesClaros - b.value);
                origin = 3;
                spent = b.value;
                break;
            case CADS:
                enough(w.cads >= b.cads);
                w.cads -= b.cads;
                origin = 1;
                spent = b.cads;
                break;
            default:
                State.Vehicle vehicle = vehicle(b);
                boolean bonus = b.areaId == 2; // as the app checks: area 2 takes the Rotativo bonus, area 1 its credits
                int fromVehicle = vehicle == null ? 0 : Math.min(bonus ? vehicle.rdBonus : vehicle.rd, b.cads);
                int fromWallet = b.cads - fromVehicle;
                enough(fromWallet <= (bonus ? w.rdBonus : w.rd));
                if (bonus) {
                    if (vehicle != null) {
                        vehicle.rdBonus -= fromVehicle;
                    }
                    w.rdBonus -= fromWallet;
                } else {
                    if (vehicle != null) {
                        vehicle.rd -= fromVehicle;
                    }
                    w.rd -= fromWallet;
                    spent = fromWallet;
                }
                origin = 2;
        }
        Parking p = park(b);
        p.value = State.round(p.value + b.value);
        p.cash = State.round(p.cash + cash);
        p.cads += pay == Pay.CADS || pay == Pay.RD ? b.cads : 0;
        state.useCredit(b.user, b.profile, origin, spent, p.history);
        return p;
    }

    /** Takes the value from the user's bonus in the city first, then from cash; returns the cash part. */
    double payBonusThenCash(Account user, String profile, String cityId, double value) {
        State.Wallet w = state.wallet(user, profile);
        double bonus = user.bonus.getOrDefault(cityId, 0.0);
        double fromBonus = Math.min(bonus, value);
        double cash = State.round(value - fromBonus);
        enough(w.cash >= cash);
        user.bonus.put(cityId, State.round(bonus - fromBonus));
        w.cash = State.round(w.cash - cash);
        return cash;
    }

    private static void enough(boolean enough) {
        if (!enough) {
            throw new ApiError(400, "Saldo insuficiente.");
        }
    }

    /** Creates the booking's parking, with its history line, or moves the end of the one it extends. */
    Parking park(Booking b) {
        Parking p = b.extended;
        if (p == null) {
            p = new Parking();
            p.id = state.nextId();
            p.userId = b.user.id;
            p.profile = b.profile;
            p.cityId = b.city.get("CityId").getAsString();
            p.areaId = b.areaId;
            p.areaName = b.areaName;
            p.streetId = b.streetId;
            p.streetName = b.streetName;
            p.spot = b.spot;
            p.plate = b.plate;
            p.vehicleName = b.vehicleName;
            p.vehicleType = b.vehicleType;
            p.bookingType = b.bookingType;
            p.latitude = b.latitude;
            p.longitude = b.longitude;
            p.start = b.start;
            p.end = b.start;
            p.authorization = String.format("%09d", p.id);
            p.cancelTicket = b.city.get("ParkingRuleType").getAsInt() == 7;
            state.parkings.add(p);
            Parking parking = p;
            p.history = new State.HistoryEntry();
            p.history.userId = p.userId;
            p.history.profile = p.profile;
            p.history.time = p.start;
            p.history.plate = p.plate;
            p.history.cityId = p.cityId;
            p.history.bookingType = p.bookingType;
            p.history.view = () -> historyView(parking);
            state.addHistory(p.history);
        }
        p.end = p.end.plusMinutes(b.minutes);
        p.minutes += b.minutes;
        return p;
    }

    /** The parking as SearchHistoryResponseModel. */
    private JsonObject historyView(Parking p) {
        JsonObject city = state.city(p.cityId);
        return obj("ID", p.id, "ProfileID", Integer.valueOf(p.profile), "OperationType", "PAR", "BookingType", p.bookingType,
                "VehicleLicensePlate", p.plate, "VehicleName", p.vehicleName, "VehicleType", String.valueOf(p.vehicleType),
                "CityID", p.cityId, "BarCodeUrl", p.cityId, "CityName", city.get("CityName"), "State", city.get("StateAbbr"),
                "Area", p.streetName.isEmpty() ? p.areaName : p.streetName, "Data", State.format(p.start),
                "ParkingStartTime", State.format(p.start), "ParkingEndTime", State.format(p.end), "AuthorizationNumber", p.authorization,
                "CADs", p.cads, "Duration", p.minutes, "Value", p.value, "PaymentMethod", "Saldo", "Origin", "Aplicativo",
                "ParkingSpace", p.spot);
    }

    /**
     * Pays the booking by card first, through the gateway: the price in CADs, Montes Claros cash or
     * cash is bought and then spent on the booking. Status 0 with the refusal, else the answer with Status 1.
     */
    JsonObject activateWithCard(Req req, Booking b, Pay pay, Function<Parking, JsonObject> answer) {
        int origin = pay == Pay.CADS ? 1 : pay == Pay.MONTES_CLAROS ? 3 : 0;
        double value = pay == Pay.CADS ? b.cads * state.prices().get("ValorUnitCad").getAsDouble() : b.value;
        State.Order order = payments.payByCard(req, b.profile, origin, value, pay == Pay.CADS ? b.cads : 0, req.obj("PurchaseCashCardDataModel"));
        if (order.status.equals("REFUSED")) {
            return obj("Status", 0, "Message", "Transação não autorizada.", "BalanceCash", text(state.wallet(b.user, b.profile).cash));
        }
        JsonObject result = answer.apply(activate(b, pay));
        result.addProperty("Status", 1);
        return result;
    }

    /** What every city's booking answer holds (the keys the city response models share). */
    JsonObject receipt(Booking b, Parking p) {
        State.Wallet w = state.wallet(b.user, b.profile);
        return obj("Autherization", p.authorization, "ProcessingDate", State.format(p.start), "FinalProcessingDate", State.format(p.end),
                "ResultDate", State.format(state.now()), "TransactionId", String.valueOf(p.id), "LicensePlate", p.plate,
                "TimeZone", timeZone(b.city), "BalanceCash", text(w.cash), "SearchCADAmount", w.cads);
    }

    /** 1 (ask for a store review) on the user's third parking. */
    int review(Booking b) {
        return b.extended == null && state.parkings.stream().filter(p -> p.userId == b.user.id).count() == 3 ? 1 : 0;
    }

    /** The day's opening or closing time of the city's areas, as a date and time. */
    static String areaTime(JsonObject city, LocalDateTime day, String key) {
        return State.format(day.toLocalDate().atTime(LocalTime.parse(city.get(key).getAsString())));
    }

    /**
     * The app counts an overnight parking's time from the opening of its end day and up to the
     * closing of its start day; a parking within one day has no area times and counts from now.
     */
    static String areaStart(JsonObject city, Parking p) {
        return p.end.toLocalDate().equals(p.start.toLocalDate()) ? "" : areaTime(city, p.end, "AreaStartTime");
    }

    static String areaEnd(JsonObject city, Parking p) {
        return p.end.toLocalDate().equals(p.start.toLocalDate()) ? "" : areaTime(city, p.start, "AreaEndTime");
    }

    /** Hours between the city's clock and the server's, which the app adds to the times it is sent. */
    static int timeZone(JsonObject city) {
        return city.get("TimeZone").getAsInt() - State.ZONE.getTotalSeconds() / 3600;
    }

    static String text(double money) {
        return String.format(Locale.ROOT, "%.2f", money);
    }

    static String hhmm(TemporalAccessor time) {
        return DateTimeFormatter.ofPattern("HH:mm").format(time);
    }
}
