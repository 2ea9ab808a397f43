/*
 * Replacement server (test code): everything it keeps in memory (accounts, sessions, validation
 * codes, the outbox of e-mails/SMS/contact messages, wallets, vehicles, cards, orders, parkings,
 * history) and the reference data read from seed.json beside it. Routes compute their answers from
 * here; the only ways to change the billing outcome are the test controls of Server.
 */
package parkingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class State {

    /** The cities' local time (Brazil, UTC-3), written as the app reads it. */
    public static final ZoneOffset ZONE = ZoneOffset.ofHours(-3);
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Profile {
        public int id;
        public String company;
    }

    public static class Wallet {
        public double cash;
        public double cashMontesClaros;
        public int cads;
        public int fads;
        public int rd;
        public int rdBonus;
    }

    public static class Account {
        public int id;
        public String document;
        public String email;
        public String password;
        public String name;
        public String phone;
        public String address;
        public String dob;
        public String ura;
        public String country;
        public String language;
        public boolean emailNotification = true;
        public boolean newsNotification = true;
        public boolean mustChangePassword;
        public String facebookId;
        public String googleId;
        public final List<Profile> profiles = new ArrayList<>();
        public final Map<String, Wallet> wallets = new HashMap<>();
        /** Bonus per city id. */
        public final Map<String, Double> bonus = new HashMap<>();
        /** "cityId/messageId" of the city messages this user has read. */
        public final Set<String> readMessages = new HashSet<>();
    }

    public static class Vehicle {
        public int id;
        public int userId;
        public String profile;
        public String plate;
        public String name;
        public int type;
        public String preferred;
        public boolean autoDebit;
        /** Belo Horizonte's per-vehicle Rotativo Digital credits. */
        public int rd;
        public int rdBonus;
    }

    public static class Card {
        public int id;
        public int userId;
        public String number;
        public String brand;
        public String month;
        public String year;
    }

    /** Credit bought: origin 0 cash, 1 CADs, 2 Rotativo Digital (BH), 3 Montes Claros cash. */
    public static class Order {
        public int id;
        public int userId;
        public String profile;
        public int origin;
        /** CARD, BOLETO or PIX. */
        public String method;
        public double value;
        public int quantity;
        /** REFUSED, PENDING or PAID. */
        public String status;
        public LocalDateTime created;
        public LocalDateTime paid;
        public String authorization;
        public String line;
        public LocalDateTime due;
        public String pixCode;
        /** Units (money for origins 0 and 3, CADs or RDs otherwise) spent by activations. */
        public double used;
        public final List<HistoryEntry> activations = new ArrayList<>();
        public LocalDateTime refundRequested;
        public String refundReason;
        /** Parking notices this order pays instead of adding credit. */
        public final List<Fine> fines = new ArrayList<>();

        public double units() {
            return origin == 0 || origin == 3 ? value : quantity;
        }
    }

    /** A parking; an extension moves its end. Active while start <= now < end. */
    public static class Parking {
        public int id;
        public int userId;
        public String profile;
        public String cityId;
        public int areaId;
        public String areaName = "";
        public int streetId;
        public String streetName = "";
        public String spot;
        public String plate;
        public String vehicleName = "";
        public int vehicleType;
        public LocalDateTime start;
        public LocalDateTime end;
        public String authorization;
        public String bookingType = "P";
        public String latitude = "";
        public String longitude = "";
        /** Minutes booked, extensions included. */
        public int minutes;
        /** Money charged (bonus included) and the part of it taken from the cash wallet. */
        public double value;
        public double cash;
        /** CADs (São Paulo) or Rotativo Digital credits (Belo Horizonte) charged. */
        public int cads;
        /** Salvador: may be cancelled in its first minutes. */
        public boolean cancelTicket;
        public HistoryEntry history;

        public boolean activeAt(LocalDateTime time) {
            return !start.isAfter(time) && end.isAfter(time);
        }
    }

    /** A parking notice (AIT) against a plate: when, and how many minutes the car had used the spot. */
    public static class Fine {
        public int id;
        public String cityId;
        public String plate;
        public String ait;
        public LocalDateTime date;
        public int minutes;
        public boolean paid;
        /** Who regularized it, and whether that user has redeemed its bonus. */
        public int paidBy;
        public boolean bonusRedeemed;
    }

    /** A shopping-centre garage ticket: entry time and, once paid, the exit deadline. */
    public static class Ticket {
        public String code;
        public String cityId;
        public LocalDateTime entry;
        public LocalDateTime paid;
        public LocalDateTime exit;
    }

    /** One line of the user's history; its JSON (SearchHistoryResponseModel keys) is built when read. */
    public static class HistoryEntry {
        public int userId;
        public String profile;
        public LocalDateTime time;
        public String plate;
        public String cityId;
        /** "P" personal, "B" business, "" for purchases. */
        public String bookingType = "";
        public Supplier<JsonObject> view;
    }

    /** Something the server "sent": channel EMAIL, SMS, WHATSAPP or CONTACT. */
    public static class Sent {
        public final String channel;
        public final String to;
        public final String text;

        Sent(String channel, String to, String text) {
            this.channel = channel;
            this.to = to;
            this.text = text;
        }
    }

    public final JsonObject seed;
    public Clock clock = Clock.system(ZONE);
    public boolean cardsApproved;
    /** The server's address, http://localhost:PORT/ApiProduction, for the pages and images it hands out. */
    public String baseUrl = "";
    private int nextId = 1000;

    public final List<Account> accounts = new ArrayList<>();
    public final Map<String, Account> sessions = new HashMap<>();
    /** The last validation code issued per document. */
    public final Map<String, String> codes = new HashMap<>();
    public final List<Sent> outbox = new ArrayList<>();
    public final List<Vehicle> vehicles = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Parking> parkings = new ArrayList<>();
    public final List<HistoryEntry> history = new ArrayList<>();
    public final List<Fine> fines = new ArrayList<>();
    public final List<Ticket> tickets = new ArrayList<>();
    /** Banner id → [times shown, times clicked]. */
    public final Map<Integer, int[]> bannerActions = new HashMap<>();

    public State() {
        seed = JsonParser.parseReader(new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public int nextId() {
        return ++nextId;
    }

    public LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    public static String format(LocalDateTime time) {
        return time == null ? "" : time.format(DATE_TIME);
    }

    public static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A value as the app shows money: "R$ 12,50". */
    public static String money(double value) {
        return String.format(new Locale("pt", "BR"), "R$ %.2f", value);
    }

    public JsonObject prices() {
        return seed.getAsJsonObject("Prices");
    }

    public JsonArray cities() {
        return seed.getAsJsonArray("Cities");
    }

    /** The seed city with that id; 404 when there is none. */
    public JsonObject city(String cityId) {
        for (JsonElement c : cities()) {
            if (c.getAsJsonObject().get("CityId").getAsString().equals(cityId)) {
                return c.getAsJsonObject();
            }
        }
        throw new Router.ApiError(404, "Cidade não encontrada.");
    }

    /** A list of a city's seed data ("Streets", "Spots", …); empty when the city has none. */
    public static JsonArray list(JsonObject city, String key) {
        return city.has(key) ? city.getAsJsonArray(key) : new JsonArray();
    }

    public Wallet wallet(Account user, String profile) {
        return user.wallets.computeIfAbsent(profile, p -> new Wallet());
    }

    public Account accountByDocument(String document) {
        return accounts.stream().filter(a -> a.document.equals(document)).findFirst().orElse(null);
    }

    public void send(String channel, String to, String text) {
        outbox.add(new Sent(channel, to, text));
    }

    public void addHistory(HistoryEntry entry) {
        history.add(entry);
    }

    /** Puts a paid order's credit into the wallet of its profile, or regularizes the notices it pays. */
    public void credit(Order order) {
        order.status = "PAID";
        order.paid = now();
        order.authorization = String.valueOf(100000 + order.id);
        if (!order.fines.isEmpty()) {
            order.used = order.value;
            order.fines.forEach(f -> {
                f.paid = true;
                f.paidBy = order.userId;
            });
            return;
        }
        Wallet wallet = wallet(accounts.stream().filter(a -> a.id == order.userId).findFirst().get(), order.profile);
        switch (order.origin) {
            case 1:
                wallet.cads += order.quantity;
                break;
            case 2:
                wallet.rd += order.quantity;
                break;
            case 3:
                wallet.cashMontesClaros = round(wallet.cashMontesClaros + order.value);
                break;
            default:
                wallet.cash = round(wallet.cash + order.value);
        }
    }

    /**
     * Ties an activation to the paid orders of that origin it spends (oldest first): amount is
     * money for origins 0 and 3, CADs for 1, RDs for 2. What no order covers (bonus, refunds) is
     * left untied.
     */
    public void useCredit(Account user, String profile, int origin, double amount, HistoryEntry activation) {
        for (Order order : orders) {
            if (amount <= 0) {
                break;
            }
            if (order.userId == user.id && order.profile.equals(profile) && order.origin == origin
                    && order.status.equals("PAID") && order.used < order.units()) {
                double taken = Math.min(amount, order.units() - order.used);
                order.used = round(order.used + taken);
                order.activations.add(activation);
                amount -= taken;
            }
        }
    }

    /** Whether the plate has a parking active now in that city ("" = any city). */
    public boolean parked(String plate, String cityId) {
        LocalDateTime now = now();
        return parkings.stream().anyMatch(p -> p.plate.equalsIgnoreCase(plate) && (cityId.isEmpty() || p.cityId.equals(cityId)) && p.activeAt(now));
    }

    /** Whether unpaid notices stand against any of the user's plates. */
    public boolean hasOpenFines(Account user) {
        return fines.stream().anyMatch(f -> !f.paid
                && vehicles.stream().anyMatch(v -> v.userId == user.id && v.plate.equalsIgnoreCase(f.plate)));
    }

    /** The seed banners, as BannerModel keys, each image file's name made the address the server serves it at. */
    public JsonArray banners() {
        JsonArray banners = seed.getAsJsonArray("Banners").deepCopy();
        banners.forEach(b -> b.getAsJsonObject().addProperty("UrlImagem", baseUrl + "/images/" + b.getAsJsonObject().get("UrlImagem").getAsString()));
        return banners;
    }
}
