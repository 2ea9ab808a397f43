/*
 * Replacement server (test code): the vehicle routes (the list of a profile's vehicles, add, update,
 * delete, all on the path "vehicle" told apart by HTTP method) and the make/model lookup by plate
 * from the seed's table.
 */
package parkingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import parkingserver.Router.ApiError;
import parkingserver.Router.Req;
import parkingserver.State.Vehicle;

import static parkingserver.Router.obj;

public class VehicleRoutes {

    private final State state;

    private VehicleRoutes(State state) {
        this.state = state;
    }

    public static void register(Router router, State state) {
        VehicleRoutes r = new VehicleRoutes(state);
        router.add("GET", "vehicle", r::list);
        router.add("POST", "vehicle", r::add);
        router.add("PUT", "vehicle", r::update);
        router.add("DELETE", "vehicle", r::delete);
        router.add("GET", "vehicle/get-marca-modelo", r::makeModel);
    }

    private static String plate(Req req) {
        return ParkingRoutes.plate(req.need("Plate", "Informe a placa."));
    }

    private JsonElement list(Req req) {
        String profile = req.profile("profileId");
        JsonArray answer = new JsonArray();
        for (Vehicle v : state.vehicles) {
            if (v.userId == req.user.id && v.profile.equals(profile)) {
                answer.add(obj("VehicleId", v.id, "UserId", String.valueOf(v.userId), "UserProfileId", Integer.valueOf(v.profile),
                        "Plate", v.plate, "VehicleName", v.name, "VehicleType", v.type, "CarMotorcycle", String.valueOf(v.type),
                        "Preferred", v.preferred, "AutoDebit", v.autoDebit, "RDBalance", v.rd, "RDBonus", v.rdBonus));
            }
        }
        return answer;
    }

    private JsonElement add(Req req) {
        String profile = req.profile("UserProfileId");
        String plate = plate(req);
        if (state.vehicles.stream().anyMatch(v -> v.userId == req.user.id && v.profile.equals(profile) && v.plate.equals(plate))) {
            throw new ApiError(409, "Veículo já cadastrado.");
        }
        Vehicle v = new Vehicle();
        v.id = state.nextId();
        v.userId = req.user.id;
        v.profile = profile;
        v.plate = plate;
        state.vehicles.add(v);
        fill(v, req);
        return obj("Status", 0, "Mensagem", "Veículo cadastrado.");
    }

    private JsonElement update(Req req) {
        Vehicle v = find(req);
        String plate = plate(req);
        if (state.vehicles.stream().anyMatch(o -> o != v && o.userId == v.userId && o.profile.equals(v.profile) && o.plate.equals(plate))) {
            throw new ApiError(409, "Veículo já cadastrado.");
        }
        v.plate = plate;
        fill(v, req);
        return obj("Status", 0, "Mensagem", "Veículo atualizado.");
    }

    private JsonElement delete(Req req) {
        Vehicle v = find(req);
        if (state.parked(v.plate, "")) {
            throw new ApiError(409, "O veículo tem um estacionamento ativo.");
        }
        state.vehicles.remove(v);
        return obj("Status", 0, "Mensagem", "Veículo excluído.");
    }

    /** The user's vehicle named by VehicleId, or by Plate when no id is sent. */
    private Vehicle find(Req req) {
        int id = req.integer("VehicleId");
        String plate = req.str("Plate").replaceAll("[\\s-]", "");
        return state.vehicles.stream()
                .filter(v -> v.userId == req.user.id && (id > 0 ? v.id == id : v.plate.equalsIgnoreCase(plate)))
                .findFirst().orElseThrow(() -> new ApiError(404, "Veículo não encontrado."));
    }

    private void fill(Vehicle v, Req req) {
        v.name = req.str("VehicleName");
        v.type = req.integer("VehicleType");
        v.preferred = req.str("Preferred").equalsIgnoreCase("S") ? "S" : "N";
        v.autoDebit = req.bool("AutoDebit");
        if (v.preferred.equals("S")) {
            state.vehicles.stream().filter(o -> o != v && o.userId == v.userId && o.profile.equals(v.profile)).forEach(o -> o.preferred = "N");
        }
    }

    private JsonElement makeModel(Req req) {
        String plate = req.str("plate").replaceAll("[\\s-]", "");
        for (JsonElement e : state.seed.getAsJsonArray("MakeModel")) {
            if (e.getAsJsonObject().get("Plate").getAsString().equalsIgnoreCase(plate)) {
                return obj("marca", e.getAsJsonObject().get("marca"), "modelo", e.getAsJsonObject().get("modelo"));
            }
        }
        return obj();
    }
}
