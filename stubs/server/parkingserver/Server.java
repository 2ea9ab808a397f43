/*
 * Replacement server (test code) for the parking app's backend, which can't be had: the JDK's
 * com.sun.net.httpserver on a free loopback port, serving under /ApiProduction the routes the app's
 * DataManager calls, computing every answer from the State it keeps in memory and the reference
 * data of seed.json; beside JSON, the banners' images (plain PNGs of one colour) and the bank's page
 * that authenticates a debit card payment. Tests start it in-process, point the app at getBaseUrl()
 * and stop it after.
 * Billing: card payments are refused and boleto/Pix orders stay unpaid unless a test calls
 * approveCards(true) or settleOrder(id).
 */
package parkingserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;

import javax.imageio.ImageIO;

public class Server {

    public static final String BASE_PATH = "/ApiProduction";

    private final State state = new State();
    private final HttpServer http;

    private Server() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Router router = new Router(BASE_PATH, state);
        UserRoutes.register(router, state);
        HistoryRoutes.register(router, state);
        VehicleRoutes.register(router, state);
        PaymentRoutes.register(router, state);
        CityRoutes.register(router, state);
        ParkingRoutes.register(router, state);
        CityParkingRoutes.register(router, state);
        RegularizationRoutes.register(router, state);
        ShoppingRoutes.register(router, state);
        http.createContext(BASE_PATH + "/", router);
        http.createContext(BASE_PATH + "/images/", this::image);
        http.createContext(BASE_PATH + "/debit-authentication", this::debitAuthentication);
        state.baseUrl = getBaseUrl();
    }

    /**
     * GET debit-authentication?Order=N: the bank's page where the holder authenticates a debit card
     * payment; its link returns to the app with the result 0 (authenticated).
     */
    private void debitAuthentication(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        State.Order order;
        synchronized (state) {
            order = state.orders.stream().filter(o -> query.equals("Order=" + o.id)).findFirst().orElse(null);
        }
        byte[] page = (order == null ? "" : "<html><body><p>Pedido " + order.id + ": " + State.money(order.value)
                + " no cartão de débito.</p><a href=\"http://retorno?0\">Confirmar</a></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(order == null ? 404 : 200, page.length == 0 ? -1 : page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    /** GET images/NAME: a seed banner's image, a plain placeholder PNG of one colour; 404 for other names. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring((BASE_PATH + "/images/").length());
        boolean known = false;
        for (JsonElement banner : state.seed.getAsJsonArray("Banners")) {
            known |= banner.getAsJsonObject().get("UrlImagem").getAsString().equals(name);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (known) {
            BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x1565C0));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(known ? 200 : 404, known ? png.size() : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** Starts a server on a free port of the loopback interface. */
    public static Server start() {
        try {
            Server server = new Server();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What the app's setServerAddress takes: http://localhost:PORT/ApiProduction. */
    public String getBaseUrl() {
        return "http://localhost:" + getPort() + BASE_PATH;
    }

    public State getState() {
        return state;
    }

    /** Test control: card payments from now on are approved (true) or refused (false, the default). */
    public void approveCards(boolean approve) {
        synchronized (state) {
            state.cardsApproved = approve;
        }
    }

    /** Test control: the pending boleto or Pix order with that number is paid and its credit added. */
    public void settleOrder(int orderId) {
        synchronized (state) {
            State.Order order = state.orders.stream()
                    .filter(o -> o.id == orderId && o.status.equals("PENDING")).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no pending order " + orderId));
            state.credit(order);
        }
    }

    /** Test control: the server's clock reads that time from now on, and goes on running. */
    public void setClock(LocalDateTime time) {
        synchronized (state) {
            Clock system = Clock.system(State.ZONE);
            state.clock = Clock.offset(system, Duration.between(LocalDateTime.now(system), time));
        }
    }

    /** Test control: moves the server's clock forward (or back, for a negative duration). */
    public void advanceClock(Duration duration) {
        synchronized (state) {
            state.clock = Clock.offset(state.clock, duration);
        }
    }

    /**
     * Test control: a parking notice with that number against the plate in the city, issued at
     * date, after the car had used the spot for minutesInSpot minutes; returns its id.
     */
    public int addFine(String cityId, String plate, String ait, LocalDateTime date, int minutesInSpot) {
        synchronized (state) {
            state.city(cityId);
            State.Fine fine = new State.Fine();
            fine.id = state.nextId();
            fine.cityId = cityId;
            fine.plate = ParkingRoutes.plate(plate);
            fine.ait = ait;
            fine.date = date;
            fine.minutes = minutesInSpot;
            state.fines.add(fine);
            return fine.id;
        }
    }

    /** Test control: a ticket of the seed's shopping-centre garage, taken at entry. */
    public void addShoppingTicket(String code, LocalDateTime entry) {
        synchronized (state) {
            State.Ticket ticket = new State.Ticket();
            ticket.code = code;
            ticket.entry = entry;
            for (JsonElement city : state.cities()) {
                if (ticket.cityId == null && city.getAsJsonObject().has("Garage")) {
                    ticket.cityId = city.getAsJsonObject().get("CityId").getAsString();
                }
            }
            state.tickets.add(ticket);
        }
    }

    /** Test control: gives the account with that document a corporate profile; returns its id. */
    public int addCorporateProfile(String document, String company) {
        synchronized (state) {
            State.Profile profile = new State.Profile();
            profile.id = state.nextId();
            profile.company = company;
            state.accountByDocument(document).profiles.add(profile);
            return profile.id;
        }
    }

    /**
     * Test control: a parking the account with that document made from start, for minutes, at value
     * (no wallet moves); bookingType "P" personal or "B" business. Returns its id.
     */
    public int addParking(String document, String cityId, String plate, String bookingType, LocalDateTime start, int minutes, double value) {
        synchronized (state) {
            ParkingRoutes.Booking b = new ParkingRoutes.Booking();
            b.user = state.accountByDocument(document);
            b.profile = "0";
            b.city = state.city(cityId);
            b.plate = ParkingRoutes.plate(plate);
            b.vehicleName = "";
            b.bookingType = bookingType;
            b.latitude = "";
            b.longitude = "";
            b.start = start;
            b.minutes = minutes;
            State.Parking p = new ParkingRoutes(state).park(b);
            p.value = value;
            p.cash = value;
            return p.id;
        }
    }

    /**
     * Test control: a purchase the account with that document paid by card now, of value, for
     * origin 0 cash, 1 CADs, 2 Rotativo Digital or 3 Montes Claros cash (quantity units); its credit
     * added and in the history. Returns the order number.
     */
    public int addPurchase(String document, int origin, int quantity, double value) {
        synchronized (state) {
            State.Order order = new State.Order();
            order.id = state.nextId();
            order.userId = state.accountByDocument(document).id;
            order.profile = "0";
            order.origin = origin;
            order.method = "CARD";
            order.value = value;
            order.quantity = quantity;
            order.created = state.now();
            state.orders.add(order);
            state.credit(order);
            new PaymentRoutes(state).addHistory(order);
            return order.id;
        }
    }
}
