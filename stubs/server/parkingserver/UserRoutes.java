/*
 * Replacement server (test code): the user/… routes (login, social login and links, signup and its
 * validation code, password recovery and change, account data, notification settings, balances,
 * city bonus, city messages), Contact/send and the banner counter.
 */
package parkingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

import parkingserver.Router.ApiError;
import parkingserver.Router.Req;
import parkingserver.State.Account;

import static parkingserver.Router.obj;

public class UserRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final State state;

    private UserRoutes(State state) {
        this.state = state;
    }

    public static void register(Router router, State state) {
        UserRoutes r = new UserRoutes(state);
        router.addPublic("POST", "user/loginV6", r::login);
        router.addPublic("POST", "user/loginfacebook", req -> r.socialLogin(req, "Facebook"));
        router.addPublic("POST", "user/logingoogle", req -> r.socialLogin(req, "Google"));
        router.addPublic("POST", "user/register", req -> r.register(req, null));
        router.addPublic("POST", "user/registerfacebook", req -> r.register(req, "Facebook"));
        router.addPublic("POST", "user/registergoogle", req -> r.register(req, "Google"));
        router.addPublic("GET", "user/get-autenticador-register", r::validationCode);
        router.addPublic("POST", "user/forgot-password", r::forgotPassword);
        router.add("POST", "user/change-password-v2", r::changePassword);
        router.add("POST", "user/vinculafacebook", req -> r.link(req, "Facebook"));
        router.add("POST", "user/desvinculafacebook", req -> r.unlink(req, "Facebook"));
        router.add("POST", "user/vinculagoogle", req -> r.link(req, "Google"));
        router.add("POST", "user/desvinculagoogle", req -> r.unlink(req, "Google"));
        router.add("POST", "user/account-infoV2", r::accountInfo);
        router.add("POST", "user/user-infoV2", r::updateAccount);
        router.add("POST", "user/update-notification-setting", r::notificationSetting);
        router.add("POST", "user/account-balanceV5", r::balance);
        router.add("GET", "user/user-bonus", r::bonus);
        router.add("GET", "user/get-message-user", r::messages);
        router.add("POST", "user/set-message-user", r::readMessage);
        router.add("POST", "Contact/send", r::contact);
        router.add("POST", "parking/gravar-acao-banner", r::bannerAction);
    }

    // Login

    private JsonElement login(Req req) {
        String document = req.str("Cpf");
        String email = req.str("Email");
        Account user = state.accounts.stream()
                .filter(a -> document.isEmpty() ? a.email.equalsIgnoreCase(email) : a.document.equals(document))
                .findFirst().orElse(null);
        if ((document.isEmpty() && email.isEmpty()) || user == null || !req.str("Password").equals(user.password)) {
            throw new ApiError(401, "Usuário ou senha inválidos.");
        }
        return session(user);
    }

    private JsonElement socialLogin(Req req, String network) {
        String id = req.need(network + "Id", "Conta do " + network + " não informada.");
        req.need(network + "Token", "Conta do " + network + " não informada.");
        Account user = state.accounts.stream().filter(a -> id.equals(socialId(a, network))).findFirst()
                .orElseThrow(() -> new ApiError(404, "Nenhum cadastro vinculado a esta conta do " + network + ". Cadastre-se primeiro."));
        return session(user);
    }

    /** A new session and what LoginActivity reads: the user, the personal wallet, prices, profiles. */
    private JsonObject session(Account user) {
        String token = UUID.randomUUID().toString();
        state.sessions.put(token, user);
        State.Wallet wallet = state.wallet(user, "0");
        JsonObject prices = state.prices();
        return obj("Token", token, "UserId", String.valueOf(user.id), "UserName", user.name, "Email", user.email,
                "Cpf", user.document, "Ura", user.ura, "HasNotifications", state.hasOpenFines(user),
                "WalletBalance", wallet.cash, "CashBalanceMontesClaros", wallet.cashMontesClaros, "CADS", wallet.cads,
                "FADBalance", wallet.fads, "RDBalance", wallet.rd, "RDBonus", wallet.rdBonus,
                "ValorUnitCad", prices.get("ValorUnitCad"), "FADValue", prices.get("FADValue"), "RDValue", prices.get("RDValue"),
                "MsgSpots", prices.get("MsgSpots"), "Value", user.mustChangePassword ? "N" : "S",
                "UserProfileModels", user.profiles.isEmpty() ? new JsonArray() : profiles(user));
    }

    /** The personal profile ("0") followed by the user's corporate ones, as UserProfileModel. */
    private static JsonArray profiles(Account user) {
        JsonArray list = new JsonArray();
        list.add(obj("UserId", "0", "UserName", "Perfil pessoal", "UserProfileName", user.name));
        for (State.Profile p : user.profiles) {
            list.add(obj("UserId", String.valueOf(p.id), "UserName", p.company, "UserProfileName", user.name));
        }
        return list;
    }

    private static String socialId(Account user, String network) {
        return network.equals("Facebook") ? user.facebookId : user.googleId;
    }

    private static void setSocialId(Account user, String network, String id) {
        if (network.equals("Facebook")) {
            user.facebookId = id;
        } else {
            user.googleId = id;
        }
    }

    // Signup

    private JsonElement validationCode(Req req) {
        String document = req.need("document", "Informe o documento.");
        if (state.accountByDocument(document) != null) {
            return obj("status", 1);
        }
        String type = req.str("type");
        String to = type.equals("EMAIL") ? req.need("email", "Informe o e-mail.") : req.need("phone", "Informe o telefone.");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        state.codes.put(document, code);
        state.send(type.equals("WHATSAPP") || type.equals("EMAIL") ? type : "SMS", to, "Seu código de validação: " + code);
        return obj("status", 0);
    }

    private JsonElement register(Req req, String network) {
        String document = req.need("Document", "Informe o documento.");
        String name = req.need("Name", "Informe o nome.");
        String password = network == null ? req.need("Password", "Informe a senha.") : null; // the app sends none with a network
        String email = req.need("Email", "Informe o e-mail.");
        String ura = req.str("Ura");
        if (state.accountByDocument(document) != null) {
            throw new ApiError(409, "Documento já cadastrado.");
        }
        if (state.accounts.stream().anyMatch(a -> a.email.equalsIgnoreCase(email))) {
            throw new ApiError(409, "E-mail já cadastrado.");
        }
        String code = state.codes.get(document);
        boolean codeNeeded = !ura.isEmpty() && state.city(ura).has("ValidationCode") && state.city(ura).get("ValidationCode").getAsBoolean();
        if ((code != null || codeNeeded) && !req.str("SmsCode").equals(code)) {
            throw new ApiError(400, "Código de validação inválido.");
        }
        String socialId = null;
        if (network != null) {
            socialId = req.need(network + "Id", "Conta do " + network + " não informada.");
            String id = socialId;
            if (state.accounts.stream().anyMatch(a -> id.equals(socialId(a, network)))) {
                throw new ApiError(409, "Esta conta do " + network + " já está vinculada a outro cadastro.");
            }
        }
        Account user = new Account();
        user.id = state.nextId();
        user.document = document;
        user.name = name;
        user.password = password;
        user.email = email;
        user.ura = ura;
        user.phone = req.str("PhoneNumber");
        user.address = req.str("Address");
        user.dob = req.str("DateOfBirth");
        user.country = req.str("Country");
        user.language = req.str("Language");
        if (network != null) {
            setSocialId(user, network, socialId);
        }
        state.accounts.add(user);
        state.codes.remove(document);
        return obj("Status", 0, "Mensagem", "Cadastro realizado com sucesso.");
    }

    // Passwords

    private JsonElement forgotPassword(Req req) {
        String document = req.need("Cpf", "Informe o documento.");
        String email = req.need("Email", "Informe o e-mail.");
        Account user = state.accountByDocument(document);
        if (user == null || !user.email.equalsIgnoreCase(email)) {
            throw new ApiError(404, "Documento e e-mail não conferem com nenhum cadastro.");
        }
        user.password = String.format("%08d", RANDOM.nextInt(100000000));
        user.mustChangePassword = true;
        state.send("EMAIL", user.email, "Sua senha temporária: " + user.password);
        return obj("Status", 0, "Mensagem", "Senha temporária enviada para " + user.email + ".");
    }

    private JsonElement changePassword(Req req) {
        if (!req.str("CurrentPassword").equals(req.user.password)) {
            throw new ApiError(400, "Senha atual incorreta.");
        }
        req.user.password = req.need("NewPassword", "Informe a nova senha.");
        req.user.mustChangePassword = false;
        return Router.message("Senha alterada com sucesso.");
    }

    // Facebook and Google links

    private JsonElement link(Req req, String network) {
        String id = req.str(network + "Id");
        if (id.isEmpty() || req.str(network + "Token").isEmpty()) {
            return obj("status", 0, "message", "Conta do " + network + " não informada.");
        }
        if (state.accounts.stream().anyMatch(a -> a != req.user && id.equals(socialId(a, network)))) {
            return obj("status", 0, "message", "Esta conta do " + network + " já está vinculada a outro cadastro.");
        }
        setSocialId(req.user, network, id);
        return obj("status", 1, "message", "Conta do " + network + " vinculada.");
    }

    private JsonElement unlink(Req req, String network) {
        if (socialId(req.user, network) == null) {
            return obj("status", 0, "message", "Nenhuma conta do " + network + " vinculada.");
        }
        setSocialId(req.user, network, null);
        return obj("status", 1, "message", "Conta do " + network + " desvinculada.");
    }

    // Account

    private JsonElement accountInfo(Req req) {
        req.profile("UserProfileId");
        Account u = req.user;
        return obj("Name", u.name, "Cpf", u.document, "Email", u.email, "PhoneNumber", u.phone, "Address", u.address,
                "Dob", u.dob, "IsDigiPareEmailNotification", u.emailNotification,
                "IsDigipareNewsNotification", u.newsNotification, "UserProfileModels", profiles(u));
    }

    private JsonElement updateAccount(Req req) {
        Account u = req.user;
        if (!req.str("Cpf").equals(u.document)) {
            throw new ApiError(400, "O documento não pode ser alterado.");
        }
        String email = req.need("Email", "Informe o e-mail.");
        if (state.accounts.stream().anyMatch(a -> a != u && a.email.equalsIgnoreCase(email))) {
            throw new ApiError(409, "E-mail já cadastrado.");
        }
        String ura = req.str("Ura");
        if (!ura.isEmpty()) {
            state.city(ura);
            u.ura = ura;
        }
        u.name = req.need("Name", "Informe o nome.");
        u.email = email;
        u.phone = req.str("PhoneNumber");
        u.address = req.str("Address");
        u.dob = req.str("Dob");
        return Router.message("Dados atualizados com sucesso.");
    }

    private JsonElement notificationSetting(Req req) {
        req.user.emailNotification = req.bool("IsDigiPareEmailNotification");
        req.user.newsNotification = req.bool("IsDigipareNewsNotification");
        return obj("UserId", String.valueOf(req.user.id), "IsDigiPareEmailNotification", req.user.emailNotification,
                "IsDigipareNewsNotification", req.user.newsNotification, "Message", "Preferências salvas.");
    }

    private JsonElement balance(Req req) {
        State.Wallet w = state.wallet(req.user, req.profile("UserProfileId"));
        JsonObject p = state.prices();
        return obj("WalletBalance", w.cash, "CashBalanceMontesClaros", w.cashMontesClaros, "CADS", w.cads,
                "FADBalance", w.fads, "RDBalance", w.rd, "RDBonus", w.rdBonus,
                "ValorUnitCad", p.get("ValorUnitCad"), "FADValue", p.get("FADValue"), "RDValue", p.get("RDValue"),
                "ValorCompraMaua", p.get("ValorCompraMaua"), "ValorBoletoMin", p.get("ValorBoletoMin"),
                "ValorPixMin", p.get("ValorPixMin"));
    }

    private JsonElement bonus(Req req) {
        String cityId = req.need("cityId", "Informe a cidade.");
        state.city(cityId);
        return obj("SaldoBonus", req.user.bonus.getOrDefault(cityId, 0.0));
    }

    // City messages

    private JsonElement messages(Req req) {
        String cityId = req.need("cityId", "Informe a cidade.");
        JsonArray unread = new JsonArray();
        for (JsonElement m : State.list(state.city(cityId), "Messages")) {
            if (!req.user.readMessages.contains(cityId + "/" + m.getAsJsonObject().get("MessageId").getAsInt())) {
                unread.add(m);
            }
        }
        return unread;
    }

    private JsonElement readMessage(Req req) {
        String cityId = req.need("CityId", "Informe a cidade.");
        int id = req.integer("MessageId");
        for (JsonElement m : State.list(state.city(cityId), "Messages")) {
            if (m.getAsJsonObject().get("MessageId").getAsInt() == id) {
                req.user.readMessages.add(cityId + "/" + id);
                return m;
            }
        }
        throw new ApiError(404, "Mensagem não encontrada.");
    }

    // Contact and banners

    private JsonElement contact(Req req) {
        String text = req.need("Message", "Escreva a mensagem.");
        state.send("CONTACT", req.user.email, text);
        return Router.message("Mensagem enviada.");
    }

    private JsonElement bannerAction(Req req) {
        int id = req.integer("BannerId");
        int action = req.integer("Action");
        boolean known = false;
        for (JsonElement b : state.banners()) {
            known |= b.getAsJsonObject().get("IdBanner").getAsInt() == id;
        }
        if (!known || (action != 0 && action != 1)) {
            throw new ApiError(404, "Banner não encontrado.");
        }
        state.bannerActions.computeIfAbsent(id, k -> new int[2])[action]++;
        return Router.message("Ação registrada.");
    }
}
