/*
 * Replacement server (test code): parking notices (AIT) and what can be done with them, from the
 * fines tests add and each city's regularization terms in the seed (fee, deadline in hours, minutes,
 * bonus, and WithParking: the notice is settled by buying a parking period instead of the fee).
 * Check a notice by number and plate, regularize it from the balance (bonus first), list the open
 * notices on the user's plates and pay a selection of them by balance, card (refused unless a test
 * approved cards) or Pix (pending until a test settles it), and redeem the bonus of a notice the
 * user regularized.
 */
package parkingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import parkingserver.ParkingRoutes.Booking;
import parkingserver.Router.ApiError;
import parkingserver.Router.Req;
import parkingserver.State.Fine;

import static parkingserver.Router.obj;

public class RegularizationRoutes {

    private final State state;
    private final ParkingRoutes parking;
    private final PaymentRoutes payments;

    private RegularizationRoutes(State state) {
        this.state = state;
        this.parking = new ParkingRoutes(state);
        this.payments = new PaymentRoutes(state);
    }

    public static void register(Router router, State state) {
        RegularizationRoutes r = new RegularizationRoutes(state);
        router.add("POST", "regularization/check-regularization", r::check);
        router.add("POST", "regularization/activate-regularization", r::regularize);
        router.add("GET", "regularization/ListNotificationPlate", r::list);
        router.add("POST", "regularization/activate-regularization-list", r::payList);
        router.add("POST", "regularization/redeem-bonus", r::redeemBonus);
    }

    /** The city's regularization terms; 400 when it has none. */
    private JsonObject terms(String cityId) {
        JsonObject city = state.city(cityId);
        if (!city.has("Regularization")) {
            throw new ApiError(400, "Esta cidade não tem regularização de avisos.");
        }
        return city.getAsJsonObject("Regularization");
    }

    /** 0: the notice is settled by buying a parking period from the city's tariffs; 1: by the fee. */
    private static int actionType(JsonObject terms) {
        return terms.has("WithParking") && terms.get("WithParking").getAsBoolean() ? 0 : 1;
    }

    private Fine find(String cityId, String ait, String plate) {
        Fine fine = state.fines.stream().filter(f -> f.cityId.equals(cityId) && f.ait.equalsIgnoreCase(ait.trim())).findFirst()
                .orElseThrow(() -> new ApiError(404, "Aviso de irregularidade não encontrado."));
        if (!fine.plate.equals(ParkingRoutes.plate(plate))) {
            throw new ApiError(400, "A placa informada não confere com a do aviso.");
        }
        return fine;
    }

    /** The notice, still open and within its deadline. */
    private Fine open(String cityId, String ait, String plate) {
        Fine fine = find(cityId, ait, plate);
        if (fine.paid) {
            throw new ApiError(400, "Este aviso já foi regularizado.");
        }
        LocalDateTime deadline = deadline(fine);
        if (state.now().isAfter(deadline)) {
            throw new ApiError(400, "O prazo para regularizar este aviso terminou em "
                    + deadline.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) + ".");
        }
        return fine;
    }

    private LocalDateTime deadline(Fine fine) {
        return fine.date.plusHours(terms(fine.cityId).get("DeadlineHours").getAsInt());
    }

    // Regularize one notice

    private JsonElement check(Req req) {
        String cityId = req.need("CityId", "Informe a cidade.");
        JsonObject terms = terms(cityId);
        Fine fine = open(cityId, req.need("ACT", "Informe o número do aviso."), req.str("LicensePlate"));
        int vehicleType = state.vehicles.stream().filter(v -> v.userId == req.user.id && v.plate.equals(fine.plate))
                .mapToInt(v -> v.type).findFirst().orElse(0);
        double bonus = req.user.bonus.getOrDefault(cityId, 0.0);
        return obj("ActionType", actionType(terms), "ID_Multa", fine.id, "ACT", fine.ait, "LicensePlate", fine.plate,
                "VehicleType", String.valueOf(vehicleType), "InfringementDate", State.format(fine.date), "Value", terms.get("Value"),
                "FinalDate", State.format(deadline(fine)), "cod_aproveitamento", 0, "cont_pesquisa", 0, "type_bonus", bonus > 0 ? 1 : 0,
                "value_bonus", bonus, "ticketing_time", terms.get("Minutes"));
    }

    /**
     * Pays the notice from the balance, bonus first: the fee (ActionType 1), or the city's tariff
     * for the minutes chosen, which also starts a parking of the plate (ActionType 0).
     */
    private JsonElement regularize(Req req) {
        String cityId = req.need("CityId", "Informe a cidade.");
        JsonObject terms = terms(cityId);
        Fine fine = open(cityId, req.str("ACT"), req.str("LicensePlate"));
        String profile = req.profile("ProfileID");
        double value = req.num("ValueRegularization");
        State.Wallet w = state.wallet(req.user, profile);
        if (actionType(terms) == 0) {
            int minutes = req.integer("Minutes");
            Booking b = parking.booking(req, cityId, fine.plate, profile);
            boolean found = false;
            for (JsonElement e : State.list(b.city, "Tariffs")) {
                JsonObject t = e.getAsJsonObject();
                found |= t.get("Duration").getAsInt() == minutes && Math.abs(t.get("Value").getAsDouble() - value) < 0.005;
            }
            if (!found) {
                throw new ApiError(400, "Período de regularização inválido.");
            }
            b.minutes = minutes;
            b.value = value;
            State.Parking p = parking.activate(b, ParkingRoutes.Pay.BONUS_CASH);
            paid(fine, req.user);
            return obj("ActionType", 0, "BalanceCash", w.cash, "BalanceBonus", req.user.bonus.getOrDefault(cityId, 0.0),
                    "BookingStartTime", State.format(p.start), "BookingEndTime", State.format(p.end),
                    "AreaStartTime", ParkingRoutes.areaStart(b.city, p),
                    "AreaEndTime", ParkingRoutes.areaEnd(b.city, p), "TimeZone", ParkingRoutes.timeZone(b.city));
        }
        if (Math.abs(value - terms.get("Value").getAsDouble()) >= 0.005) {
            throw new ApiError(400, "Valor da regularização inválido.");
        }
        double cash = parking.payBonusThenCash(req.user, profile, cityId, value);
        state.useCredit(req.user, profile, 0, cash, history(fine, req.user, profile, "REG", value));
        paid(fine, req.user);
        return obj("ActionType", 1, "BalanceCash", w.cash, "BalanceBonus", req.user.bonus.getOrDefault(cityId, 0.0),
                "TimeZone", ParkingRoutes.timeZone(state.city(cityId)));
    }

    private static void paid(Fine fine, State.Account user) {
        fine.paid = true;
        fine.paidBy = user.id;
    }

    // The list of open notices

    private JsonElement list(Req req) {
        String cityId = req.need("cityId", "Informe a cidade.");
        JsonObject terms = terms(cityId);
        LocalDateTime now = state.now();
        JsonArray answer = new JsonArray();
        for (Fine f : state.fines) {
            if (f.cityId.equals(cityId) && !f.paid && !now.isAfter(deadline(f))
                    && state.vehicles.stream().anyMatch(v -> v.userId == req.user.id && v.plate.equals(f.plate))) {
                answer.add(obj("placa", f.plate, "ait", f.ait, "data", State.format(f.date), "descricao", "Estacionamento sem ativação",
                        "valorRegularizacao", ParkingRoutes.text(terms.get("Value").getAsDouble()),
                        "valorExcedente", ParkingRoutes.text(exceeding(f)), "valorTotal", ParkingRoutes.text(total(f)),
                        "tempoExcedente", f.minutes, "andamento", "Em aberto"));
            }
        }
        return answer;
    }

    /** The minutes the car used the spot, at the city's cheapest price per minute for cars. */
    private double exceeding(Fine fine) {
        double perMinute = 0;
        for (JsonElement e : State.list(state.city(fine.cityId), "Tariffs")) {
            JsonObject t = e.getAsJsonObject();
            double price = t.get("Value").getAsDouble() / t.get("Duration").getAsInt();
            if (t.get("VehicleType").getAsInt() == 0 && (perMinute == 0 || price < perMinute)) {
                perMinute = price;
            }
        }
        return State.round(fine.minutes * perMinute);
    }

    private double total(Fine fine) {
        return State.round(terms(fine.cityId).get("Value").getAsDouble() + exceeding(fine));
    }

    /** OperationType 0 balance, 1 card, 2 Pix; the items' values and their sum must be today's. */
    private JsonElement payList(Req req) {
        String cityId = req.need("CityId", "Informe a cidade.");
        terms(cityId);
        String profile = req.profile("UserProfileId");
        List<Fine> fines = new ArrayList<>();
        double sum = 0;
        for (JsonElement e : req.list("List")) {
            JsonObject item = e.getAsJsonObject();
            Fine fine = open(cityId, item.get("Ait").getAsString(), item.get("Placa").getAsString());
            if (Math.abs(Double.parseDouble(item.get("Valor").getAsString().replace(',', '.')) - total(fine)) >= 0.005) {
                return obj("Status", 0, "Message", "O valor do aviso " + fine.ait + " mudou. Atualize a lista.");
            }
            fines.add(fine);
            sum = State.round(sum + total(fine));
        }
        if (fines.isEmpty()) {
            throw new ApiError(400, "Selecione os avisos.");
        }
        if (Math.abs(sum - req.num("CreditAmount")) >= 0.005) {
            return obj("Status", 0, "Message", "O valor total não confere com os avisos escolhidos.");
        }
        int operation = req.integer("OperationType");
        if (operation == 2) {
            State.Order order = payments.pixOrder(req, profile, 0, sum, 0);
            order.fines.addAll(fines);
            return obj("Status", 1, "Message", "", "PixData", PaymentRoutes.pixCharge(order));
        }
        if (operation == 1 && payments.payByCard(req, profile, 0, sum, 0, req.obj("CardData")).status.equals("REFUSED")) {
            return obj("Status", 0, "Message", "Transação não autorizada.");
        }
        State.Wallet w = state.wallet(req.user, profile);
        if (w.cash < sum) {
            return obj("Status", 0, "Message", "Saldo insuficiente.");
        }
        w.cash = State.round(w.cash - sum);
        for (Fine fine : fines) {
            double value = total(fine);
            state.useCredit(req.user, profile, 0, value, history(fine, req.user, profile, "REG", value));
            paid(fine, req.user);
        }
        return obj("Status", 1, "Message", "Avisos regularizados.");
    }

    // Bonus

    /** The bonus of a notice the user regularized, credited once to the user's bonus in the city. */
    private JsonElement redeemBonus(Req req) {
        String cityId = req.need("CityId", "Informe a cidade.");
        JsonObject terms = terms(cityId);
        if (!state.city(cityId).get("IsBonus").getAsBoolean()) {
            throw new ApiError(400, "Esta cidade não tem resgate de bônus.");
        }
        Fine fine = find(cityId, req.need("ACT", "Informe o número do aviso."), req.str("LicensePlate"));
        if (!fine.paid || fine.paidBy != req.user.id) {
            throw new ApiError(400, "O bônus só pode ser resgatado de um aviso que você regularizou.");
        }
        if (fine.bonusRedeemed) {
            throw new ApiError(400, "O bônus deste aviso já foi resgatado.");
        }
        double value = terms.get("BonusValue").getAsDouble();
        double bonus = State.round(req.user.bonus.getOrDefault(cityId, 0.0) + value);
        req.user.bonus.put(cityId, bonus);
        fine.bonusRedeemed = true;
        history(fine, req.user, req.profile("ProfileID"), "BON", value);
        return obj("BalanceBonus", bonus, "message", "Bônus resgatado.");
    }

    /** A history line (REG regularization, BON bonus) of the notice. */
    private State.HistoryEntry history(Fine fine, State.Account user, String profile, String type, double value) {
        State.HistoryEntry entry = new State.HistoryEntry();
        entry.userId = user.id;
        entry.profile = profile;
        entry.time = state.now();
        entry.plate = fine.plate;
        entry.cityId = fine.cityId;
        JsonObject city = state.city(fine.cityId);
        JsonObject view = obj("ID", fine.id, "ProfileID", Integer.valueOf(profile), "OperationType", type, "ACT", fine.ait,
                "VehicleLicensePlate", fine.plate, "CityID", fine.cityId, "BarCodeUrl", fine.cityId, "CityName", city.get("CityName"),
                "Value", value, "Data", State.format(entry.time), "ParkingStartTime", State.format(entry.time), "BookingType", "",
                "VehicleType", "");
        entry.view = () -> view;
        state.addHistory(entry);
        return entry;
    }
}
