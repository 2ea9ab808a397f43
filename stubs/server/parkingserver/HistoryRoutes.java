/*
 * Replacement server (test code): the history routes. The history search filters the profile's
 * history lines (parkings, purchases, …) by days, booking type, plates and cities, newest first and
 * paged; the e-mail route sends the same selection; the order route lists the activations an
 * order's credit paid for.
 */
package parkingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import parkingserver.Router.ApiError;
import parkingserver.Router.Req;
import parkingserver.State.HistoryEntry;

import static parkingserver.Router.obj;

public class HistoryRoutes {

    private final State state;

    private HistoryRoutes(State state) {
        this.state = state;
    }

    public static void register(Router router, State state) {
        HistoryRoutes r = new HistoryRoutes(state);
        router.add("POST", "user/search-history-v3", r::search);
        router.add("POST", "user/send-history-email", r::sendEmail);
        router.add("GET", "user/search-history-pedido", r::orderActivations);
    }

    /** The lines SearchHistoryRequestModel selects, newest first. */
    private List<HistoryEntry> select(Req req) {
        String profile = req.profile("UserProfileId");
        int days = req.integer("NumberOfDays");
        // A positive NumberOfDays keeps lines from that many days before now onward, the boundary
        // included; zero or less uses LocalDateTime.MIN, so no line is dropped for its age.
        LocalDateTime since = days > 0 ? state.now().minusDays(days) : LocalDateTime.MIN;
        String bookingType = req.str("BookingType");
        // Both sets hold upper-cased strings, and a line's plate is upper-cased before the lookup,
        // so plates match whatever their case.
        Set<String> plates = strings(req.list("stringVehicleArrayList"));
        Set<String> cities = strings(req.list("stringCityArrayList"));
        // An empty booking type, plate set or city set applies no filter; a line with no plate is
        // dropped only when plates are asked for.
        return state.history.stream()
                .filter(h -> h.userId == req.user.id && h.profile.equals(profile) && !h.time.isBefore(since))
                .filter(h -> bookingType.isEmpty() || bookingType.equals(h.bookingType))
                .filter(h -> plates.isEmpty() || (h.plate != null && plates.contains(h.plate.toUpperCase())))
                .filter(h -> cities.isEmpty() || cities.contains(h.cityId))
                .sorted(Comparator.comparing((HistoryEntry h) -> h.time).reversed())
                .collect(Collectors.toList());
    }

    private static Set<String> strings(JsonArray array) {
        Set<String> set = new HashSet<>();
        array.forEach(e -> set.add(e.getAsString().toUpperCase()));
        return set;
    }

    private JsonElement search(Req req) {
        List<HistoryEntry> lines = select(req);
        int size = req.integer("NumberOfRecord");
        // A page number below 1 is treated as the first page.
        int page = Math.max(1, req.integer("PageNumber"));
        JsonArray answer = new JsonArray();
        int from = size > 0 ? (page - 1) * size : 0;
        int to = size > 0 ? Math.min(lines.size(), from + size) : lines.size();
        for (int i = from; i < to; i++) {
            // Each line's view is built at this call, so it reflects the state at this moment.
            answer.add(lines.get(i).view.get());
        }
        return answer;
    }

    private JsonElement sendEmail(Req req) {
        // Without an e-mail address the answer is Code 0 and nothing is sent.
        if (req.user.email == null || req.user.email.isEmpty()) {
            return obj("Code", 0, "Message", "Cadastre um e-mail para receber o extrato.");
        }
        StringBuilder text = new StringBuilder("Extrato:");
        for (HistoryEntry h : select(req)) {
            // Each selected line goes in as its view's JSON text, in the same newest-first order
            // and unpaged.
            text.append('\n').append(h.view.get());
        }
        state.send("EMAIL", req.user.email, text.toString());
        return obj("Code", 1, "Message", "Extrato enviado para " + req.user.email + ".");
    }

    private JsonElement orderActivations(Req req) {
        int number = req.integer("requestNumber");
        // An order belonging to another user gives the same 404 as a missing one.
        State.Order order = state.orders.stream().filter(o -> o.id == number && o.userId == req.user.id).findFirst()
                .orElseThrow(() -> new ApiError(404, "Pedido não encontrado."));
        JsonArray answer = new JsonArray();
        order.activations.forEach(h -> answer.add(h.view.get()));
        return answer;
    }
}
