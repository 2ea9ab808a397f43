/*
 * Replacement server (test code): the HTTP side. Maps "METHOD path" under the base path to a route,
 * merges the query string, the JSON body and a form field "data" into one JSON object of parameters,
 * checks the login token sent raw in the Authorization header, and writes each answer as JSON with
 * HTTP 200, each error as its HTTP status with {"Message": "..."}.
 */
package parkingserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Router implements HttpHandler {

    /** One route: computes the answer (an object, an array, or JsonNull for the body "null") from the call. */
    public interface Route {
        JsonElement handle(Req req);
    }

    /** An answer other than 200: the HTTP status and the message shown to the user. */
    public static class ApiError extends RuntimeException {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One call: its parameters and, past the token check, the user. */
    public static class Req {
        public final JsonObject params;
        public final State.Account user;

        Req(JsonObject params, State.Account user) {
            this.params = params;
            this.user = user;
        }

        public boolean has(String key) {
            return params.has(key) && !params.get(key).isJsonNull();
        }

        public String str(String key) {
            return has(key) && params.get(key).isJsonPrimitive() ? params.get(key).getAsString().trim() : "";
        }

        public double num(String key) {
            try {
                return Double.parseDouble(str(key).replace(',', '.'));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int integer(String key) {
            return (int) num(key);
        }

        public boolean bool(String key) {
            return str(key).equalsIgnoreCase("true") || str(key).equalsIgnoreCase("S");
        }

        public JsonObject obj(String key) {
            return has(key) && params.get(key).isJsonObject() ? params.getAsJsonObject(key) : new JsonObject();
        }

        public JsonArray list(String key) {
            return has(key) && params.get(key).isJsonArray() ? params.getAsJsonArray(key) : new JsonArray();
        }

        /** A required text parameter: 400 with the given message when it is empty. */
        public String need(String key, String message) {
            String value = str(key);
            if (value.isEmpty()) {
                throw new ApiError(400, message);
            }
            return value;
        }

        /** The profile the call acts for: "0" (personal) or one of the user's corporate profiles. */
        public String profile(String key) {
            String profile = str(key);
            if (profile.isEmpty() || profile.equals("0")) {
                return "0";
            }
            if (user.profiles.stream().noneMatch(p -> String.valueOf(p.id).equals(profile))) {
                throw new ApiError(403, "Perfil não pertence ao usuário.");
            }
            return profile;
        }
    }

    private static final Gson GSON = new Gson();

    private final String basePath;
    private final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> publicRoutes = new HashMap<>();

    public Router(String basePath, State state) {
        this.basePath = basePath;
        this.state = state;
    }

    /** A route that needs the login token. */
    public void add(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** A route called before login. */
    public void addPublic(String method, String path, Route route) {
        add(method, path, route);
        publicRoutes.put(method + " " + path, true);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            synchronized (state) {
                answer = dispatch(exchange);
            }
        } catch (ApiError e) {
            status = e.status;
            answer = message(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = message(e.toString());
        }
        byte[] body = ascii(GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String key = exchange.getRequestMethod() + " " + (path.startsWith(basePath + "/") ? path.substring(basePath.length() + 1) : path);
        Route route = routes.get(key);
        if (route == null) {
            throw new ApiError(404, "Rota não encontrada: " + key);
        }

        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            addForm(params, query);
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        } else if (!body.isEmpty()) {
            addForm(params, body);
        }
        if (params.has("data") && params.get("data").isJsonPrimitive() && params.get("data").getAsString().startsWith("{")) {
            JsonParser.parseString(params.get("data").getAsString()).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        }

        State.Account user = null;
        if (!publicRoutes.containsKey(key)) {
            user = state.sessions.get(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                throw new ApiError(401, "Sessão expirada. Entre novamente.");
            }
            for (String idKey : new String[] {"UserId", "userId"}) {
                if (params.has(idKey) && params.get(idKey).isJsonPrimitive()) {
                    String sent = params.get(idKey).getAsString();
                    if (!sent.isEmpty() && !sent.equals(String.valueOf(user.id))) {
                        throw new ApiError(403, "Usuário diferente do usuário conectado.");
                    }
                }
            }
        }
        return route.handle(new Req(params, user));
    }

    /** Non-ASCII characters as JSON unicode escapes, so the answer reads the same in any client charset. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static void addForm(JsonObject params, String form) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    public static JsonObject message(String text) {
        return obj("Message", text);
    }

    /** A JSON object from key/value pairs; null values are left out, as Gson does. */
    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.add(key, new JsonPrimitive((Number) value));
            } else if (value instanceof Boolean) {
                o.add(key, new JsonPrimitive((Boolean) value));
            } else if (value != null) {
                o.add(key, new JsonPrimitive(value.toString()));
            }
        }
        return o;
    }
}
