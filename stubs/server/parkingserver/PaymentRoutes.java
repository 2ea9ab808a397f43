/*
 * Replacement server (test code): saved cards and credit purchases. Card payments go through a
 * gateway that refuses unless a test approved cards (Server.approveCards), a debit card's approval
 * answering the address of the bank's authentication page; boleto and Pix orders are issued
 * pending (a boleto e-mailed to the user) and pay only through Server.settleOrder. Paid orders
 * credit the profile's wallet (cash, CADs, Rotativo Digital or Montes Claros cash) and show in the
 * history; a refund request marks the order as in analysis.
 */
package parkingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;

import parkingserver.Router.ApiError;
import parkingserver.Router.Req;
import parkingserver.State.Card;
import parkingserver.State.Order;

import static parkingserver.Router.obj;

public class PaymentRoutes {

    private static final String[] CITY_OF_ORIGIN = {"", "9999999972", "9999999948", "9999999899"};
    /** The app's codes of the debit cards (Visa Electron, Maestro): the bank authenticates them on a page. */
    private static final Set<String> DEBIT_CARD_TYPES = Set.of("51", "52");

    private final State state;

    PaymentRoutes(State state) {
        this.state = state;
    }

    public static void register(Router router, State state) {
        PaymentRoutes r = new PaymentRoutes(state);
        router.add("GET", "card", r::cards);
        router.add("DELETE", "card", r::deleteCard);
        router.add("GET", "payment/cad-to-value", r::cadPrices);
        router.add("POST", "payment/purchase-cashV3", req -> r.cardPurchase(req, false));
        router.add("POST", "payment/purchase-cad", req -> r.cardPurchase(req, true));
        router.add("POST", "payment/purchase-bankslip", r::boleto);
        router.add("POST", "payment/resend-bankslip", req -> r.resend(req, "OrderNumber", "BOLETO", "Boleto"));
        router.add("POST", "payment/purchase-pix", r::pix);
        router.add("POST", "payment/enviar-email-pix", req -> r.resend(req, "RequestNumber", "PIX", "Pix"));
        router.add("POST", "payment/credit-cancellation", r::refund);
    }

    // Cards

    private JsonElement cards(Req req) {
        JsonArray answer = new JsonArray();
        for (Card c : state.cards) {
            if (c.userId == req.user.id) {
                answer.add(obj("UserCardId", c.id, "CardNumber", "**** **** **** " + c.number.substring(c.number.length() - 4),
                        "FlagId", state.seed.getAsJsonObject("CardFlags").get(c.brand)));
            }
        }
        return answer;
    }

    private JsonElement deleteCard(Req req) {
        state.cards.remove(card(req.user, req.integer("UserCardId")));
        return Router.message("Cartão excluído.");
    }

    private Card card(State.Account user, int id) {
        return state.cards.stream().filter(c -> c.id == id && c.userId == user.id).findFirst()
                .orElseThrow(() -> new ApiError(404, "Cartão não encontrado."));
    }

    private JsonElement cadPrices(Req req) {
        JsonArray answer = new JsonArray();
        double unit = state.prices().get("ValorUnitCad").getAsDouble();
        for (JsonElement q : state.prices().getAsJsonArray("CadQuantities")) {
            answer.add(obj("Quantidade", q.getAsInt(), "Valor", State.round(q.getAsInt() * unit)));
        }
        return answer;
    }

    // Card purchases

    private JsonElement cardPurchase(Req req, boolean cads) {
        int origin = cads ? 1 : req.integer("CreditType");
        if (origin == 1 && !cads) {
            throw new ApiError(400, "Tipo de crédito inválido.");
        }
        Order order = payByCard(req, req.profile("ProfileId"), origin, req.num("CreditAmount"), req.integer("CreditQuantity"),
                req.obj("PurchaseCashCardDataModel"));
        State.Wallet wallet = state.wallet(req.user, order.profile);
        if (order.status.equals("REFUSED")) {
            return payment(wallet, "5", "Transação não autorizada.", null);
        }
        JsonObject answer = payment(wallet, "6", "", state.banners());
        answer.addProperty("NumberDP", String.valueOf(order.id));
        answer.addProperty("ValueDP", String.format(Locale.ROOT, "%.2f", order.value));
        answer.addProperty("AutherizationNumber", order.authorization);
        answer.addProperty("DateTimeDP", State.format(order.paid));
        if (DEBIT_CARD_TYPES.contains(text(req.obj("PurchaseCashCardDataModel"), "CardType"))) {
            // The debit authentication address points to this server itself, with the order id as
            // its only parameter, and not to a bank's page.
            answer.addProperty("Message", state.baseUrl + "/debit-authentication?Order=" + order.id);
        }
        return answer;
    }

    /**
     * A card payment of the profile's credit through the gateway: stored REFUSED unless a test
     * approved cards, else PAID with its credit added, the card saved when asked, and in the history.
     */
    Order payByCard(Req req, String profile, int origin, double value, int quantity, JsonObject data) {
        Order order = order(req, "CARD", profile, origin, value, quantity);
        int savedId = data.has("ID") ? data.get("ID").getAsInt() : 0;
        Card card = savedId > 0 ? card(req.user, savedId) : newCard(req.user, data);
        state.orders.add(order);
        // No card is actually charged here. Approval depends only on the test switch
        // state.cardsApproved and not on the card data, unlike a real card gateway. An approved
        // order is credited at once.
        if (!state.cardsApproved) {
            order.status = "REFUSED";
            return order;
        }
        state.credit(order);
        if (savedId == 0 && (req.bool("GernerateCardToken") || (data.has("SaveCard") && data.get("SaveCard").getAsBoolean()))) {
            card.id = state.nextId();
            state.cards.add(card);
        }
        addHistory(order);
        return order;
    }

    private static JsonObject payment(State.Wallet wallet, String status, String message, JsonArray banners) {
        return obj("Status", status, "Message", message, "CashBalance", wallet.cash, "CashBalanceMontesClaros", wallet.cashMontesClaros,
                "CadBalance", wallet.cads, "RDBalance", wallet.rd, "RDBonus", wallet.rdBonus, "Banner", banners);
    }

    /** A card typed in: number, brand, month and a year not past. */
    private Card newCard(State.Account user, JsonObject data) {
        Card card = new Card();
        card.userId = user.id;
        card.number = text(data, "CardNumber").replaceAll("\\D", "");
        card.brand = text(data, "CardType");
        card.month = text(data, "ExpirationMonth");
        card.year = text(data, "ExpirationYear");
        int month = card.month.matches("\\d{1,2}") ? Integer.parseInt(card.month) : 0;
        int year = card.year.matches("\\d{2}|\\d{4}") ? Integer.parseInt(card.year) % 100 + 2000 : 0;
        LocalDateTime now = state.now();
        if (card.number.length() < 13 || !state.seed.getAsJsonObject("CardFlags").has(card.brand) || month < 1 || month > 12 || year * 100 + month < now.getYear() * 100 + now.getMonthValue()
                || !text(data, "CVV").matches("\\d{3,4}")) {
            throw new ApiError(400, "Dados do cartão inválidos.");
        }
        return card;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    /** A new order of the user's profile; not yet stored. */
    private Order order(Req req, String method, String profile, int origin, double value, int quantity) {
        if (origin < 0 || origin > 3) {
            throw new ApiError(400, "Tipo de crédito inválido.");
        }
        if (value <= 0 || ((origin == 1 || origin == 2) && quantity <= 0)) {
            throw new ApiError(400, "Valor inválido.");
        }
        Order order = new Order();
        order.id = state.nextId();
        order.userId = req.user.id;
        order.profile = profile;
        order.origin = origin;
        order.method = method;
        order.value = State.round(value);
        order.quantity = quantity;
        order.created = state.now();
        return order;
    }

    // Boleto and Pix

    private JsonElement boleto(Req req) {
        double min = state.prices().get("ValorBoletoMin").getAsDouble();
        if (req.num("Value") < min) {
            return obj("status", 1, "mensagem", "O valor mínimo para boleto é " + State.money(min) + ".");
        }
        Order order = order(req, "BOLETO", req.profile("UserProfileId"), req.integer("Origin"), req.num("Value"), req.integer("Quantity"));
        order.status = "PENDING";
        order.due = order.created.plusDays(3);
        order.line = String.format("00190.00009 %05d.%06d %011d 1 %014d", order.id / 1000000, order.id % 1000000,
                order.userId, Math.round(order.value * 100));
        state.orders.add(order);
        addHistory(order);
        state.send("EMAIL", req.user.email, "Boleto " + order.id + ": " + order.line);
        return obj("status", 0, "mensagem", "", "linhadigitavel", order.line, "vencimento", State.format(order.due),
                "numeropedido", String.valueOf(order.id));
    }

    private JsonElement pix(Req req) {
        double min = state.prices().get("ValorPixMin").getAsDouble();
        if (req.num("Value") < min) {
            return obj("Status", "RECUSADA", "Key", "O valor mínimo para Pix é " + State.money(min) + ".");
        }
        return pixCharge(pixOrder(req, req.profile("UserProfileId"), req.integer("Origin"), req.num("Value"), req.integer("Quantity")));
    }

    /** A pending Pix order of the profile, in the history. */
    Order pixOrder(Req req, String profile, int origin, double value, int quantity) {
        Order order = order(req, "PIX", profile, origin, value, quantity);
        order.status = "PENDING";
        order.pixCode = String.format(Locale.ROOT, "PIX-%d-%d-%.2f", order.id, order.userId, order.value);
        state.orders.add(order);
        addHistory(order);
        return order;
    }

    /** The Pix order as PurchasePixResponseModel. */
    static JsonObject pixCharge(Order order) {
        return obj("Status", "ATIVA", "Id", order.id, "Qrcode", order.pixCode,
                "Calendar", obj("Creation", order.created.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)));
    }

    /** E-mails the user's unpaid boleto or Pix charge with that number again: Code 1, or Code 0 when there is none. */
    private JsonElement resend(Req req, String key, String method, String name) {
        int id = req.integer(key);
        Order order = state.orders.stream().filter(o -> o.id == id && o.userId == req.user.id && o.method.equals(method)
                && o.status.equals("PENDING")).findFirst().orElse(null);
        if (order == null) {
            return obj("Code", 0, "Message", name + " não encontrado ou já pago.");
        }
        state.send("EMAIL", req.user.email, name + " " + order.id + ": " + (method.equals("PIX") ? order.pixCode : order.line));
        return obj("Code", 1, "Message", name + " enviado para " + req.user.email + ".");
    }

    // Refund

    private JsonElement refund(Req req) {
        int id = req.integer("RequestNumber");
        Order order = state.orders.stream().filter(o -> o.id == id && o.userId == req.user.id).findFirst().orElse(null);
        if (order == null || !order.status.equals("PAID")) {
            return obj("Status", 1, "Mensagem", "Pedido não encontrado ou não pago.");
        }
        if (order.refundRequested != null) {
            return obj("Status", 1, "Mensagem", "O cancelamento deste pedido já foi solicitado.");
        }
        if (order.used >= order.units()) {
            return obj("Status", 1, "Mensagem", "Todo o crédito deste pedido já foi utilizado.");
        }
        order.refundReason = req.need("Reason", "Informe o motivo.");
        order.refundRequested = state.now();
        return obj("Status", 0, "Mensagem", "Solicitação registrada.");
    }

    // History

    void addHistory(Order order) {
        State.HistoryEntry entry = new State.HistoryEntry();
        entry.userId = order.userId;
        entry.profile = order.profile;
        entry.time = order.created;
        entry.cityId = CITY_OF_ORIGIN[order.origin];
        entry.view = () -> view(order);
        state.addHistory(entry);
    }

    /** The order as SearchHistoryResponseModel. */
    private JsonObject view(Order o) {
        String type = o.method.equals("BOLETO") ? "BOL" : o.method.equals("PIX") ? "PIX"
                : o.origin == 1 ? "CAD" : o.origin == 2 ? "ROT" : "SAL";
        String cityId = CITY_OF_ORIGIN[o.origin];
        double left = o.units() - o.used;
        String progress = o.refundRequested != null ? "2" : o.status.equals("PAID") && left > 0 ? "0" : "1";
        return obj("ID", o.id, "ProfileID", Integer.valueOf(o.profile), "OperationType", type, "TipoAquisicao", o.origin,
                "CityID", cityId, "BarCodeUrl", cityId, "CADs", o.quantity, "QtdUtilizada", (int) o.used, "Value", o.value,
                "Data", State.format(o.created), "ParkingStartTime", State.format(o.created), "DataVencimento", State.format(o.due),
                "LinhaDigitavel", o.method.equals("PIX") ? o.pixCode : o.line, "AuthorizationNumber", o.authorization,
                "PaymentMethod", o.method.equals("CARD") ? "Cartão de crédito" : o.method.equals("PIX") ? "Pix" : "Boleto",
                "ActivationMessage", o.status.equals("PAID") ? "Pagamento aprovado" : "Aguardando pagamento",
                "Progress", progress, "RequestDate", State.format(o.refundRequested), "ReturnDate", "", "ReturnMessage", "",
                "ReturnValue", o.refundRequested == null ? "0" : String.format(Locale.ROOT, "%.2f", left * o.value / o.units()),
                "BookingType", "", "VehicleType", "");
    }
}
