/*
 * Replacement server (test code): the cities that book in two steps. A pre-booking answers with the
 * ActionType the app reads: 0 go on, 1 ask first (the plate is already parked there: the booking
 * will extend it), 2 refused with the reason. Then the booking debits the city's credit: São Paulo
 * CADs, Fortaleza cash, Belo Horizonte Rotativo Digital credits, Salvador and the map cities
 * (Guarujá, Mauá) cash, Montes Claros its own cash. The purchase-cash-activation routes pay the
 * booking by card first; the gateway refuses unless a test approved cards.
 */
package parkingserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.function.Function;

import parkingserver.ParkingRoutes.Booking;
import parkingserver.ParkingRoutes.Pay;
import parkingserver.Router.ApiError;
import parkingserver.Router.Req;
import parkingserver.State.Parking;

import static parkingserver.Router.obj;

public class CityParkingRoutes {

    /** What a pre-booking check answers when it finds nothing in the way. */
    private interface Check {
        JsonObject answer(Booking b);
    }

    private final State state;
    private final ParkingRoutes parking;

    private CityParkingRoutes(State state) {
        this.state = state;
        this.parking = new ParkingRoutes(state);
    }

    public static void register(Router router, State state) {
        CityParkingRoutes r = new CityParkingRoutes(state);
        router.add("POST", "parking/pre-booking-saopaulo", req -> r.preBookTariff(req, 3));
        router.add("POST", "parking/book-parking-saopaulo", req -> r.bookTariff(req, 3, false));
        router.add("POST", "payment/purchase-cash-activation", req -> r.bookTariff(req, 3, true));
        router.add("POST", "parking/pre-booking-fortaleza", req -> r.preBookTariff(req, 6));
        router.add("POST", "parking/book-parking-fortaleza", req -> r.bookTariff(req, 6, false));
        router.add("POST", "payment/purchase-cash-activation-fortaleza", req -> r.bookTariff(req, 6, true));
        router.add("GET", "parking/pre-booking-bh", r::preBookBeloHorizonte);
        router.add("POST", "parking/book-parking-bhV2", r::bookBeloHorizonte);
        for (String city : new String[] {"Salvador", "guaruja", "maua", "montesclaros"}) {
            router.add("GET", "parking/pre-booking-" + city, r::preBookStreet);
        }
        for (String city : new String[] {"salvador", "guaruja", "maua", "montesclaros"}) {
            Pay pay = city.equals("montesclaros") ? Pay.MONTES_CLAROS : Pay.CASH;
            router.add("POST", "parking/book-parking-" + city, req -> r.bookStreet(req, pay, false));
            router.add("POST", "payment/purchase-cash-activation-" + city, req -> r.bookStreet(req, pay, true));
        }
    }

    /** ActionType 1 when the booking extends the plate's parking, else what the check answers; 2 with the reason of any refusal. */
    private JsonObject preBook(Check check, Req req, String cityId, String plate, String profile) {
        try {
            Booking b = parking.booking(req, cityId, plate, profile);
            JsonObject answer = check.answer(b);
            if (b.extended != null && answer.get("ActionType").getAsInt() == 0) {
                answer.addProperty("ActionType", 1);
                answer.addProperty("Message", "O veículo " + b.plate + " já está estacionado até " + ParkingRoutes.hhmm(b.extended.end)
                        + ". Deseja estender o estacionamento?");
            }
            return answer;
        } catch (ApiError e) {
            if (e.status == 403) {
                throw e;
            }
            return refused(e.getMessage());
        }
    }

    private static JsonObject refused(String message) {
        return obj("ActionType", 2, "Message", message);
    }

    private static void rule(Booking b, int rule) {
        if (b.city.get("ParkingRuleType").getAsInt() != rule) {
            throw new ApiError(400, "Esta ativação não vale para " + b.city.get("CityName").getAsString() + ".");
        }
    }

    // São Paulo (rule 3) and Fortaleza (rule 6): the city's tariffs, a chosen start (São Paulo)

    private JsonElement preBookTariff(Req req, int rule) {
        return preBook(b -> {
            rule(b, rule);
            parking.tariff(b, req.integer("TariffId"), req.integer("AreaId"));
            if (b.extended == null && !req.str("StartTime").isEmpty()) {
                try {
                    b.start = b.start.toLocalDate().atTime(LocalTime.parse(req.str("StartTime")));
                } catch (DateTimeParseException e) {
                    return refused("Horário de início inválido.");
                }
                if (b.start.isBefore(state.now())) {
                    return refused("O horário de início escolhido já passou.");
                }
            }
            return obj("ActionType", 0, "Message", "", "StartDate", State.format(b.start),
                    "EndDate", State.format(b.start.plusMinutes(b.minutes)), "ExtendedFlag", b.extended != null ? "S" : "N");
        }, req, req.need("CityId", "Informe a cidade."), req.str("LicensePlate"), req.profile("UserProfileId"));
    }

    private JsonElement bookTariff(Req req, int rule, boolean card) {
        Booking b = parking.booking(req, req.need("CityId", "Informe a cidade."), req.str("LicensePlate"), req.profile("UserProfileId"));
        rule(b, rule);
        parking.tariff(b, req.integer("TariffId"), req.integer("AreaId"));
        if (b.extended == null && !req.str("StartDate").isEmpty()) {
            LocalDateTime start = LocalDateTime.parse(req.str("StartDate"), State.DATE_TIME);
            if (start.isAfter(b.start)) {
                b.start = start;
            }
        }
        Pay pay = rule == 3 ? Pay.CADS : Pay.CASH;
        return card ? parking.activateWithCard(req, b, pay, p -> parking.receipt(b, p)) : parking.receipt(b, parking.activate(b, pay));
    }

    // Belo Horizonte (rule 5): Rotativo Digital credits

    private JsonElement preBookBeloHorizonte(Req req) {
        return preBook(b -> {
            rule(b, 5); // the app checks the credits of the area it books; the moto area is free
            return obj("ActionType", 0, "Message", "");
        }, req, req.need("cityId", "Informe a cidade."), req.str("plate"), req.profile("profileId"));
    }

    private JsonElement bookBeloHorizonte(Req req) {
        Booking b = parking.booking(req, req.need("CityId", "Informe a cidade."), req.str("LicensePlate"), req.profile("UserProfileId"));
        rule(b, 5);
        parking.tariff(b, req.integer("TariffId"), req.integer("AreaId"));
        Parking p = parking.activate(b, Pay.RD);
        State.Wallet w = state.wallet(b.user, b.profile);
        State.Vehicle vehicle = parking.vehicle(b);
        JsonObject answer = parking.receipt(b, p);
        answer.addProperty("AvaliacaoLoja", parking.review(b));
        answer.addProperty("Mensagem", b.cads + (b.cads == 1 ? " crédito" : " créditos") + " do Rotativo Digital utilizado" + (b.cads == 1 ? "." : "s."));
        answer.addProperty("RDRotativo", w.rd);
        answer.addProperty("RDBonus", w.rdBonus);
        answer.addProperty("RDRotativoVei", vehicle == null ? 0 : vehicle.rd);
        answer.addProperty("RDBonusVeic", vehicle == null ? 0 : vehicle.rdBonus);
        return answer;
    }

    // Salvador (rule 7) and the map cities: a street's tariffs

    /** Salvador sends the street as areaId, the map cities send streetId. */
    private JsonElement preBookStreet(Req req) {
        return preBook(b -> {
            parking.street(b, req.has("streetId") ? req.integer("streetId") : req.integer("areaId"));
            return obj("ActionType", 0, "Message", "");
        }, req, req.need("cityId", "Informe a cidade."), req.str("plate"), req.profile("profileId"));
    }

    private JsonElement bookStreet(Req req, Pay pay, boolean card) {
        Booking b = parking.booking(req, req.need("CityId", "Informe a cidade."), req.str("LicensePlate"), req.profile("UserProfileId"));
        parking.streetTariff(b, parking.street(b, req.integer("StreetId")), req.integer("TariffId"));
        Function<Parking, JsonObject> answer = p -> {
            JsonObject a = parking.receipt(b, p);
            a.addProperty("BalanceCashMontesClaros", ParkingRoutes.text(state.wallet(b.user, b.profile).cashMontesClaros));
            a.addProperty("CancelTicket", p.cancelTicket ? "S" : "N");
            a.addProperty("AvaliacaoLoja", parking.review(b));
            a.addProperty("Status", 1);
            return a;
        };
        return card ? parking.activateWithCard(req, b, pay, answer) : answer.apply(parking.activate(b, pay));
    }
}
