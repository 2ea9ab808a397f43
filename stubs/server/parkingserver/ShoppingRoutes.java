/*
 * Replacement server (test code): the shopping-centre garage tickets that tests add, looked up by
 * code (the fee in cents from the time since entry and the garage's table in the seed) and paid
 * from the balance or by card (refused unless a test approved cards); and the web ticket link of
 * the seed, shown before login.
 */
package parkingserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import parkingserver.Router.Req;
import parkingserver.State.Ticket;

import static parkingserver.Router.obj;

public class ShoppingRoutes {

    /** How the garage writes its dates. */
    private static final DateTimeFormatter GARAGE_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    private final State state;
    private final PaymentRoutes payments;

    private ShoppingRoutes(State state) {
        this.state = state;
        this.payments = new PaymentRoutes(state);
    }

    public static void register(Router router, State state) {
        ShoppingRoutes r = new ShoppingRoutes(state);
        router.add("GET", "shopping/get_tiquete_shopping", r::ticket);
        router.add("POST", "shopping/pagar_tiquete_shopping", r::pay);
        router.addPublic("GET", "temp/TiqueteAvulso", req -> state.seed.getAsJsonObject("WebTicket").deepCopy());
    }

    private Ticket find(String code) {
        return state.tickets.stream().filter(t -> t.code.equals(code)).findFirst().orElse(null);
    }

    private JsonObject garage(Ticket ticket) {
        return state.city(ticket.cityId).getAsJsonObject("Garage");
    }

    /** The fee in cents for the time since entry: the first tier of the garage's table that covers it, else the last. */
    private int cents(Ticket ticket, LocalDateTime now) {
        long minutes = Duration.between(ticket.entry, now).toMinutes();
        int cents = 0;
        for (JsonElement e : garage(ticket).getAsJsonArray("Tariffs")) {
            cents = e.getAsJsonObject().get("Cents").getAsInt();
            if (minutes <= e.getAsJsonObject().get("UpToMinutes").getAsInt()) {
                break;
            }
        }
        return cents;
    }

    /** errorCode 1 unknown, 2 already paid; else the fee and the deadlines to pay and to leave. */
    private JsonElement ticket(Req req) {
        Ticket ticket = find(req.need("ticket", "Leia o tíquete."));
        if (ticket == null) {
            return obj("errorCode", 1, "ticketValido", false, "mensagem", "Tíquete não encontrado.");
        }
        if (ticket.paid != null) {
            return obj("errorCode", 2, "ticketValido", false, "mensagem", "Este tíquete já foi pago. Saída permitida até "
                    + ParkingRoutes.hhmm(ticket.exit) + ".");
        }
        JsonObject garage = garage(ticket);
        LocalDateTime now = state.now();
        LocalDateTime payBy = now.plusMinutes(garage.get("PayMinutes").getAsInt());
        int cents = cents(ticket, now);
        return obj("errorCode", 0, "ticketValido", true, "idGaragem", garage.get("IdGaragem"), "numeroTicket", ticket.code,
                "dataDeEntrada", ticket.entry.format(GARAGE_DATE), "tarifa", cents, "tarifaPaga", 0, "tarifaSemDesconto", cents,
                "mensagem", "", "dataPermitidaSaida", payBy.plusMinutes(garage.get("ExitMinutes").getAsInt()).format(GARAGE_DATE),
                "dataPermitidaPagamento", payBy.format(GARAGE_DATE), "dataConsulta", now.format(GARAGE_DATE), "cnpjGaragem", garage.get("Cnpj"));
    }

    /**
     * Pays the fee the user was shown (errorCode 3 when it has changed since): by card when a saved
     * card or a card number is sent (errorCode 4 when refused), else from the balance (5 when short).
     */
    private JsonElement pay(Req req) {
        Ticket ticket = find(req.need("NumeroTicket", "Leia o tíquete."));
        if (ticket == null || ticket.paid != null) {
            return notPaid(ticket == null ? 1 : 2, ticket == null ? "Tíquete não encontrado." : "Este tíquete já foi pago.");
        }
        LocalDateTime now = state.now();
        int cents = cents(ticket, now);
        if (req.integer("Tarifa") != cents) {
            return notPaid(3, "O valor do tíquete mudou. Leia o tíquete novamente.");
        }
        String profile = req.profile("UserProfileId");
        double value = cents / 100.0;
        JsonObject card = req.obj("PurchaseCashCardDataModel");
        boolean byCard = (card.has("ID") && card.get("ID").getAsInt() > 0)
                || (card.has("CardNumber") && !card.get("CardNumber").getAsString().isEmpty());
        if (byCard && payments.payByCard(req, profile, 0, value, 0, card).status.equals("REFUSED")) {
            return notPaid(4, "Transação não autorizada.");
        }
        State.Wallet w = state.wallet(req.user, profile);
        if (w.cash < value) {
            return notPaid(5, "Saldo insuficiente.");
        }
        w.cash = State.round(w.cash - value);
        ticket.paid = now;
        ticket.exit = now.plusMinutes(garage(ticket).get("ExitMinutes").getAsInt());
        String receipt = String.format("%09d", state.nextId());
        state.useCredit(req.user, profile, 0, value, history(ticket, req.user, profile, value, receipt));
        return obj("ticketPago", true, "errorCode", 0, "mensagem", "", "dataPagamento", now.format(GARAGE_DATE),
                "numeroTicket", ticket.code, "dataHoraSaida", ticket.exit.format(GARAGE_DATE), "saldo", w.cash, "comprovante", receipt);
    }

    private static JsonObject notPaid(int errorCode, String message) {
        return obj("ticketPago", false, "errorCode", errorCode, "mensagem", message);
    }

    /** The paid ticket as a parking line of the history. */
    private State.HistoryEntry history(Ticket ticket, State.Account user, String profile, double value, String receipt) {
        State.HistoryEntry entry = new State.HistoryEntry();
        entry.userId = user.id;
        entry.profile = profile;
        entry.time = ticket.paid;
        entry.cityId = ticket.cityId;
        entry.bookingType = "P";
        JsonObject view = obj("ID", Integer.valueOf(receipt), "ProfileID", Integer.valueOf(profile), "OperationType", "PAR",
                "BookingType", "P", "CityID", ticket.cityId, "BarCodeUrl", ticket.cityId,
                "CityName", state.city(ticket.cityId).get("CityName"), "Value", value, "Data", State.format(ticket.paid),
                "ParkingStartTime", State.format(ticket.entry), "ParkingEndTime", State.format(ticket.exit),
                "AuthorizationNumber", receipt, "VehicleLicensePlate", "", "VehicleName", "", "VehicleType", "", "Area", "");
        entry.view = () -> view;
        state.addHistory(entry);
        return entry;
    }
}
