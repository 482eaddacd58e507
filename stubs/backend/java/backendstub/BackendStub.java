// Stand-in for the app's backend, the CPF validation service and Google's geocoding and place-search
// web APIs, used by the tests and by the start command. One in-memory HTTP server on 127.0.0.1,
// seeded from seed.json; every answer is computed from its data and the request.
package backendstub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {

    /** Billing stand-in: charges a saved card. The default declines every charge. */
    public interface CardCharger {
        boolean charge(String userId, String cardId, double amount);
    }

    interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    /** An error answer: an HTTP status with {"success":false,"message","error"}. */
    static class Fail extends RuntimeException {
        final int status;
        final String error;

        Fail(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern BEARER = Pattern.compile("Bearer {1,2}(\\S+)");
    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:[+-]\\d+[dhm])*");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final List<String> ACTIVE = Arrays.asList("SEARCHING", "ACCEPTED", "STARTED", "ARRIVED", "PICKEDUP", "DROPPED");
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>();        // access token -> user id
    private final Map<String, String> sentCodes = new HashMap<>();     // mobile digits or email -> last code
    private final Map<String, String[]> phoneChecks = new HashMap<>(); // user id -> {mobile, code}
    private final Map<String, String> resetCodes = new HashMap<>();    // email -> reset code
    private final Map<String, byte[]> uploads = new HashMap<>();       // "uploads/x.jpg" -> bytes
    private JsonObject db;
    private int nextId;
    private CardCharger cardCharger = (userId, cardId, amount) -> false;

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        routes();
        reset();
    }

    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub(port);
        stub.server.start();
        return stub;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void setCardCharger(CardCharger charger) {
        cardCharger = charger;
    }

    /** The last OTP or reset code sent to a mobile number or an email address, or null. */
    public synchronized String lastOtp(String mobileOrEmail) { return sentCodes.get(codeKey(mobileOrEmail)); }

    /** Reloads the seed and forgets sessions, codes and uploads. */
    public synchronized void reset() {
        db = new JsonParser().parse(readSeed()).getAsJsonObject();
        resolveTimes(db);
        tokens.clear();
        sentCodes.clear();
        phoneChecks.clear();
        resetCodes.clear();
        uploads.clear();
        nextId = 1000;
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = start(Integer.parseInt(System.getProperty("stub.port", "8089")));
        System.out.println(stub.url());
        Thread.currentThread().join();
    }

    private static String readSeed() {
        try {
            String file = System.getProperty("stub.seed");
            InputStream in = file != null ? new FileInputStream(file) : BackendStub.class.getResourceAsStream("/seed.json");
            if (in == null) in = new FileInputStream(new File("stubs/backend/resources/seed.json"));
            try {
                return new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    // ---------------------------------------------------------------- routing

    private void routes() {
        open("POST", "oauth/token", this::login);
        open("POST", "api/user/auth/social", this::socialLogin);
        open("POST", "api/user/signup", this::register);
        open("POST", "api/user/forgot/password", this::forgotPassword);
        open("POST", "api/user/reset/password", this::resetPassword);
        open("GET", "cpf", this::cpf);
        open("GET", "google/maps/api/geocode/json", this::geocode);
        open("GET", "google/maps/api/place/autocomplete/json", this::autocomplete);
        open("GET", "google/maps/api/place/details/json", this::placeDetails);
        on("GET", "api/user/details", r -> ok("welcome_image", img(str(settings(), "welcome_image")), "data", profile(r.user)));
        on("POST", "api/user/update/profile", this::updateProfile);
        on("POST", "api/user/sendOTP", this::sendOtp);
        on("POST", "api/user/verify", this::verify);
        on("POST", "api/user/change/password", this::changePassword);
        on("GET", "get_card", r -> ok("data", cards(r.user)));
        on("POST", "add_card", this::addCard);
        on("POST", "add_money", this::addMoney);
        on("GET", "api/user/fleets", r -> ok("fleets", nearest(arr("fleets"), r, false)));
        on("GET", "api/user/show/providers", r -> ok("data", nearest(arr("providers"), r, true)));
        on("GET", "api/user/emergency_contacts", r -> ok("contacts", contacts(r.user)));
        on("POST", "api/user/emergency_contacts", this::addContact);
        on("POST", "api/user/emergency_contacts/delete", this::deleteContact);
        on("POST", "api/user/sendSOSAlert", this::sendSos);
        on("GET", "api/user/mlm", this::network);
        on("GET", "referrals", r -> ok("user_referals", referred(arr("users"), Collections.singleton(id(r.user))).size(),
                "driver_referals", referred(arr("providers"), Collections.singleton(id(r.user))).size()));
        on("GET", "api/user/trips", r -> ok("data", trips(r.user, Arrays.asList("COMPLETED", "CANCELLED"), false)));
        on("GET", "api/user/upcoming/trips", r -> ok("data", trips(r.user, Collections.singletonList("SCHEDULED"), true)));
        on("POST", "api/user/cancel/request", this::cancelRequest);
        on("GET", "api/user/services", this::services);
        on("POST", "api/user/estimated/fare", this::estimate);
        on("GET", "api/user/promocodes_list", this::promocodes);
        on("GET", "api/user/location", this::locations);
        on("POST", "api/user/location/delete", this::deleteLocation);
        on("POST", "change_destination", this::changeDestination);
        on("POST", "changepayment", this::changePayment);
        on("GET", "api/user/chat/messages", this::messages);
        on("POST", "api/user/chat/send", this::sendMessage);
    }

    private void on(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    private void open(String method, String path, Handler handler) {
        on(method, path, handler);
        open.add(method + " " + path);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            synchronized (this) {
                String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
                if (path.startsWith("uploads/") && uploads.containsKey(path)) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(path));
                    return;
                }
                String key = ex.getRequestMethod() + " " + (path.startsWith("cpf/") ? "cpf" : path);
                Handler handler = routes.get(key);
                if (handler == null) throw new Fail(404, "not_found", "Endereço não encontrado.");
                Req r = new Req(ex, path);
                if (!open.contains(key)) r.user = authenticate(ex);
                out = handler.handle(r);
            }
        } catch (JsonParseException e) {
            status = 400;
            out = obj("success", false, "message", "JSON inválido.", "error", "invalid_json");
        } catch (Fail f) {
            status = f.status;
            out = obj("success", false, "message", f.getMessage(), "error", f.error);
        } catch (Exception e) {
            status = 500;
            out = obj("success", false, "message", "Erro interno do servidor.", "error", String.valueOf(e));
        }
        send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject authenticate(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = header == null ? null : BEARER.matcher(header.trim());
        String userId = m != null && m.matches() ? tokens.get(m.group(1)) : null;
        JsonObject user = userId == null ? null : byId("users", userId);
        if (user == null) throw new Fail(401, "unauthenticated", "Unauthenticated.");
        return user;
    }

    /** One request: its query, its body fields (JSON, form or multipart text parts), an uploaded picture and the caller. */
    static class Req {
        final String path;
        final JsonObject in = new JsonObject();
        byte[] picture;
        String pictureName = "";
        JsonObject user;

        Req(HttpExchange ex, String path) throws IOException {
            this.path = path;
            readForm(ex.getRequestURI().getRawQuery(), in);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("multipart/form-data")) {
                readMultipart(body, ex.getRequestHeaders().getFirst("Content-Type").replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                readForm(text, in);
            } else if (text.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) in.add(e.getKey(), e.getValue());
            }
        }

        private static void readForm(String raw, JsonObject into) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.addProperty(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void readMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0 && pos + delimiter.length + 1 < body.length && body[pos + delimiter.length] != '-') {
                int start = pos + delimiter.length + 2;
                int end = indexOf(body, headEnd, start);
                int next = end < 0 ? -1 : indexOf(body, delimiter, end + 4);
                if (next < 0) return;
                String head = new String(body, start, end - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, end + 4, next - 2);
                String name = headerAttr(head, "name"), file = headerAttr(head, "filename");
                if (file == null) {
                    in.addProperty(name, new String(content, StandardCharsets.UTF_8));
                } else if ("picture".equals(name) && content.length > 0) {
                    picture = content;
                    pictureName = file;
                }
                pos = next;
            }
        }

        private static String headerAttr(String head, String attr) {
            Matcher m = Pattern.compile("(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        /** The field as text; "" when absent or JSON null. */
        String str(String name) {
            JsonElement e = in.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        boolean has(String name) {
            return !str(name).isEmpty() && !"null".equals(str(name));
        }

        String need(String name, String label) {
            if (!has(name)) throw new Fail(422, "validation", "O campo " + label + " é obrigatório.");
            return str(name).trim();
        }

        double number(String name, String label) {
            try {
                return Double.parseDouble(need(name, label).replace(',', '.'));
            } catch (NumberFormatException e) {
                throw new Fail(422, "validation", "O campo " + label + " deve ser um número.");
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject login(Req r) {
        if (!"password".equals(r.str("grant_type"))) throw new Fail(400, "unsupported_grant_type", "Tipo de concessão não suportado.");
        JsonObject client = find(arr("clients"), "id", r.str("client_id"));
        if (client == null || !str(client, "secret").equals(r.str("client_secret"))) throw new Fail(401, "invalid_client", "Cliente não autorizado.");
        String email = r.has("username") ? r.str("username") : r.str("email");
        JsonObject user = userByEmail(email.trim());
        if (user == null || !user.has("password") || !str(user, "password").equals(r.str("password"))) {
            throw new Fail(401, "invalid_credentials", "E-mail ou senha incorretos.");
        }
        return tokenAnswer(user);
    }

    private JsonObject socialLogin(Req r) {
        String loginBy = r.str("login_by").toLowerCase(Locale.ROOT);
        if (!loginBy.equals("facebook") && !loginBy.equals("google")) throw new Fail(422, "validation", "Login social inválido.");
        String socialId = r.need("social_unique_id", "identificador social");
        JsonObject user = null;
        for (JsonElement e : arr("users")) {
            if (socialId.equals(str(e.getAsJsonObject(), "social_unique_id"))) user = e.getAsJsonObject();
        }
        if (user == null && r.has("email")) user = userByEmail(r.str("email"));
        if (user == null) {
            user = newUser(r);
            if (r.has("avatar")) user.addProperty("picture", r.str("avatar"));
        }
        user.addProperty("social_unique_id", socialId);
        user.addProperty("login_by", loginBy);
        if (r.has("cpf") && !validCpf(digits(r.str("cpf")))) throw new Fail(422, "validation", "CPF inválido.");
        for (String field : new String[]{"mobile", "country_code", "cpf"}) {
            if (r.has(field)) user.addProperty(field, field.equals("cpf") ? digits(r.str(field)) : r.str(field).trim());
        }
        return tokenAnswer(user);
    }

    private JsonObject register(Req r) {
        String email = r.need("email", "e-mail").toLowerCase(Locale.ROOT);
        String error = null;
        if (!r.has("first_name") || !r.has("last_name")) error = "Informe nome e sobrenome.";
        else if (!EMAIL.matcher(email).matches()) error = "E-mail inválido.";
        else if (userByEmail(email) != null) error = "Este e-mail já está cadastrado.";
        else if (r.str("password").length() < 6) error = "A senha deve ter pelo menos 6 caracteres.";
        else if (!r.str("password").equals(r.str("password_confirmation"))) error = "A confirmação de senha não confere.";
        else if (!r.has("mobile")) error = "Informe o número de celular.";
        else if (r.has("cpf") && !validCpf(digits(r.str("cpf")))) error = "CPF inválido.";
        else if (r.has("referral") && find(arr("users"), "referal", r.str("referral").trim()) == null) error = "Código de indicação inválido.";
        if (error != null) return obj("success", false, "error_message", error, "message", error);
        JsonObject user = newUser(r);
        user.addProperty("email", email);
        user.addProperty("password", r.str("password"));
        user.addProperty("login_by", "manual");
        for (String field : new String[]{"mobile", "country_code"}) user.addProperty(field, r.str(field).trim());
        if (r.has("cpf")) user.addProperty("cpf", digits(r.str("cpf")));
        if (r.has("referral")) user.add("referred_by", find(arr("users"), "referal", r.str("referral").trim()).get("id"));
        if (r.picture != null) user.addProperty("picture", store(r));
        JsonObject data = profile(user);
        data.add("access_token", obj("accessToken", issueToken(user), "token_type", "Bearer"));
        return ok("message", "Cadastro realizado com sucesso.", "data", data);
    }

    private JsonObject newUser(Req r) {
        JsonObject user = obj("id", nextId++, "first_name", r.str("first_name").trim(), "last_name", r.str("last_name").trim(),
                "email", r.str("email").trim().toLowerCase(Locale.ROOT), "mobile", "", "country_code", "", "cpf", "", "picture", "",
                "wallet_balance", 0, "fleet", "", "otp_activation", "0");
        String prefix = Normalizer.normalize(str(user, "first_name"), Normalizer.Form.NFD).replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        user.addProperty("referal", (prefix.length() > 5 ? prefix.substring(0, 5) : prefix) + id(user));
        arr("users").add(user);
        return user;
    }

    private JsonObject tokenAnswer(JsonObject user) {
        return ok("token_type", "Bearer", "expires_in", 31536000, "access_token", issueToken(user), "refresh_token", randomHex(20));
    }

    private String issueToken(JsonObject user) {
        String token = randomHex(24);
        tokens.put(token, id(user));
        return token;
    }

    private JsonObject profile(JsonObject u) {
        JsonObject s = settings();
        return obj("id", u.get("id").getAsInt(), "first_name", str(u, "first_name"), "last_name", str(u, "last_name"),
                "email", str(u, "email"), "mobile", str(u, "mobile"), "country_code", str(u, "country_code"), "cpf", str(u, "cpf"),
                "picture", img(str(u, "picture")), "wallet_balance", money(dbl(u, "wallet_balance")), "referal", str(u, "referal"),
                "fleet", str(u, "fleet"), "time_out", str(s, "time_out"), "welcome_image", img(str(s, "welcome_image")),
                "otp_activation", str(u, "otp_activation"), "sos_number", str(s, "sos_number"), "login_by", str(u, "login_by"));
    }

    private JsonObject updateProfile(Req r) {
        JsonObject u = r.user;
        if (r.has("email")) {
            String email = r.str("email").trim().toLowerCase(Locale.ROOT);
            JsonObject other = userByEmail(email);
            if (!EMAIL.matcher(email).matches()) throw new Fail(422, "validation", "E-mail inválido.");
            if (other != null && other != u) throw new Fail(422, "validation", "Este e-mail já está cadastrado.");
            u.addProperty("email", email);
        }
        if (r.has("cpf")) {
            if (!validCpf(digits(r.str("cpf")))) throw new Fail(422, "validation", "CPF inválido.");
            u.addProperty("cpf", digits(r.str("cpf")));
        }
        if (r.in.has("fleet")) {
            if (r.has("fleet") && byId("fleets", r.str("fleet")) == null) throw new Fail(422, "validation", "Frota não encontrada.");
            u.addProperty("fleet", r.str("fleet"));
        }
        for (String field : new String[]{"first_name", "last_name", "mobile", "country_code"}) {
            if (r.has(field)) u.addProperty(field, r.str(field).trim());
        }
        if (r.picture != null) u.addProperty("picture", store(r));
        return ok("message", "Perfil atualizado com sucesso.", "data", profile(u));
    }

    private JsonObject sendOtp(Req r) {
        String to = digits(r.need("to", "celular"));
        if (to.length() < 8) throw new Fail(422, "validation", "Número de celular inválido.");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sentCodes.put(to, code);
        phoneChecks.put(id(r.user), new String[]{to, code});
        return ok("otp", code, "message", "Código de verificação enviado.");
    }

    private JsonObject verify(Req r) {
        String[] check = phoneChecks.get(id(r.user));
        if (check == null || !check[1].equals(r.need("otp", "código").trim())) throw new Fail(422, "invalid_otp", "Código de verificação inválido.");
        phoneChecks.remove(id(r.user));
        r.user.addProperty("mobile", check[0]);
        r.user.addProperty("otp_activation", "1");
        return ok("message", "Celular verificado com sucesso.", "data", profile(r.user));
    }

    private JsonObject changePassword(Req r) {
        if (r.has("old_password") && !r.str("old_password").equals(str(r.user, "password"))) {
            throw new Fail(422, "invalid_password", "A senha atual está incorreta.");
        }
        newPassword(r.user, r);
        return ok("message", "Senha alterada com sucesso.");
    }

    private void newPassword(JsonObject user, Req r) {
        if (r.str("password").length() < 6) throw new Fail(422, "validation", "A senha deve ter pelo menos 6 caracteres.");
        if (!r.str("password").equals(r.str("password_confirmation"))) throw new Fail(422, "validation", "A confirmação de senha não confere.");
        user.addProperty("password", r.str("password"));
    }

    private JsonObject forgotPassword(Req r) {
        JsonObject user = userByEmail(r.need("email", "e-mail"));
        if (user == null) throw new Fail(404, "not_found", "Nenhuma conta encontrada com este e-mail.");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        resetCodes.put(str(user, "email"), code);
        sentCodes.put(str(user, "email"), code);
        return ok("message", "Enviamos um código de redefinição para o seu e-mail.");
    }

    private JsonObject resetPassword(Req r) {
        JsonObject user = userByEmail(r.need("email", "e-mail"));
        String code = user == null ? null : resetCodes.get(str(user, "email"));
        if (code == null || !code.equals(r.need("otp", "código").trim())) throw new Fail(422, "invalid_otp", "Código de redefinição inválido.");
        newPassword(user, r);
        resetCodes.remove(str(user, "email"));
        return ok("message", "Senha redefinida com sucesso.");
    }

    // ---------------------------------------------------------------- cards and wallet

    private JsonArray cards(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(user, "cards")) {
            JsonObject c = e.getAsJsonObject();
            out.add(obj("card_id", str(c, "card_id"), "last_four", str(c, "last_four"), "brand", str(c, "brand"), "is_default", str(c, "is_default")));
        }
        return out;
    }

    private JsonObject addCard(Req r) {
        String number = digits(r.need("cardNumber", "número do cartão"));
        r.need("cardholderName", "nome do titular");
        int month = (int) r.number("expirationMonth", "mês de validade");
        r.need("expirationYear", "ano de validade");
        if (number.length() < 12 || !luhn(number)) throw new Fail(422, "invalid_card", "Número do cartão inválido.");
        if (month < 1 || month > 12) throw new Fail(422, "invalid_card", "Mês de validade inválido.");
        if (!r.str("securityCode").matches("\\d{3,4}")) throw new Fail(422, "invalid_card", "Código de segurança inválido.");
        JsonArray cards = list(r.user, "cards");
        boolean isDefault = "1".equals(r.str("is_default")) || cards.size() == 0;
        if (isDefault) for (JsonElement e : cards) e.getAsJsonObject().addProperty("is_default", "0");
        String brand = r.has("brand") ? r.str("brand").toUpperCase(Locale.ROOT) : number.startsWith("4") ? "VISA" : number.matches("5[1-5].*") ? "MASTERCARD" : "CARD";
        JsonObject card = obj("card_id", "card_" + nextId++, "last_four", number.substring(number.length() - 4), "brand", brand,
                "is_default", isDefault ? "1" : "0", "holder", r.str("cardholderName"));
        cards.add(card);
        return ok("message", "Cartão adicionado com sucesso.", "card_id", str(card, "card_id"));
    }

    private JsonObject addMoney(Req r) {
        double amount = r.number("amount", "valor");
        if (amount <= 0) throw new Fail(422, "validation", "Informe um valor maior que zero.");
        String cardId = r.need("card_id", "cartão");
        if (find(list(r.user, "cards"), "card_id", cardId) == null) throw new Fail(404, "not_found", "Cartão não encontrado.");
        if (!cardCharger.charge(id(r.user), cardId, amount)) throw new Fail(402, "payment_declined", "Pagamento recusado pela operadora do cartão.");
        double balance = dbl(r.user, "wallet_balance") + amount;
        r.user.addProperty("wallet_balance", balance);
        return ok("message", "R$" + money(amount).replace('.', ',') + " adicionados à carteira.", "wallet_balance", money(balance));
    }

    // ---------------------------------------------------------------- fleets, drivers, contacts, SOS

    /** Rows of the table with their distance from the request's latitude/longitude, nearest first. */
    private JsonArray nearest(JsonArray rows, Req r, boolean nearbyOnly) {
        double lat = r.number("latitude", "latitude"), lng = r.number("longitude", "longitude");
        double radius = dbl(settings(), "search_radius_km");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            double km = km(lat, lng, dbl(row, "latitude"), dbl(row, "longitude"));
            if (nearbyOnly && (km > radius || !"active".equals(str(row, "status")))) continue;
            row.addProperty("distance", round(km));
            if (row.has("logo")) row.addProperty("logo", img(str(row, "logo")));
            if (row.has("avatar")) row.addProperty("avatar", img(str(row, "avatar")));
            found.add(row);
        }
        found.sort(Comparator.comparingDouble(o -> dbl(o, "distance")));
        JsonArray out = new JsonArray();
        for (JsonObject o : found) out.add(o);
        return out;
    }

    private JsonArray contacts(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(user, "emergency_contacts")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("picture", img(str(c, "picture")));
            out.add(c);
        }
        return out;
    }

    private JsonObject addContact(Req r) {
        String mobile = digits(r.need("mobile", "celular"));
        JsonObject contact = obj("id", nextId++, "first_name", r.need("first_name", "nome"), "last_name", r.str("last_name").trim(),
                "email", r.str("email").trim(), "mobile", mobile, "country_code", r.str("country_code"),
                "picture", r.picture != null ? store(r) : "");
        list(r.user, "emergency_contacts").add(contact);
        JsonArray all = contacts(r.user);
        return ok("message", "Contato de emergência adicionado.", "contact", all.get(all.size() - 1));
    }

    private JsonObject deleteContact(Req r) {
        JsonArray contacts = list(r.user, "emergency_contacts");
        JsonObject contact = find(contacts, "id", r.need("contact_id", "contato"));
        if (contact == null) throw new Fail(404, "not_found", "Contato não encontrado.");
        contacts.remove(contact);
        return ok("message", "Contato removido.");
    }

    private JsonObject sendSos(Req r) {
        JsonObject request = byId("requests", r.str("request_id"));
        if (request == null || !str(request, "user_id").equals(id(r.user))) {
            return obj("success", false, "message", "Corrida não encontrada para este usuário.");
        }
        int count = list(r.user, "emergency_contacts").size();
        if (count == 0) return obj("success", false, "message", "Cadastre um contato de emergência antes de enviar o alerta.");
        return ok("message", "Alerta enviado para " + count + (count == 1 ? " contato de emergência." : " contatos de emergência."));
    }

    // ---------------------------------------------------------------- referrals and network

    /** Rows of a table whose referred_by is one of the given user ids. */
    private List<JsonObject> referred(JsonArray rows, Set<String> by) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) {
            if (by.contains(str(e.getAsJsonObject(), "referred_by"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject network(Req r) {
        Set<String> users = new HashSet<>();
        Set<String> level = Collections.singleton(id(r.user));
        while (!level.isEmpty()) {
            Set<String> next = new HashSet<>();
            for (JsonObject u : referred(arr("users"), level)) if (!id(u).equals(id(r.user)) && users.add(id(u))) next.add(id(u));
            level = next;
        }
        Set<String> referrers = new HashSet<>(users);
        referrers.add(id(r.user));
        Set<String> drivers = new HashSet<>();
        for (JsonObject p : referred(arr("providers"), referrers)) drivers.add(id(p));
        int userTrips = 0, driverTrips = 0;
        double userSpent = 0, driverEarned = 0;
        for (JsonElement e : arr("requests")) {
            JsonObject t = e.getAsJsonObject();
            if (!"COMPLETED".equals(str(t, "status"))) continue;
            double total = dbl(payment(t), "total");
            if (users.contains(str(t, "user_id"))) { userTrips++; userSpent += total; }
            if (drivers.contains(str(t, "provider_id"))) { driverTrips++; driverEarned += total; }
        }
        double rate = dbl(settings(), "cashback_percentage") / 100;
        return ok("mlm", obj("user_trips", String.valueOf(userTrips), "driver_trips", String.valueOf(driverTrips),
                "total_trips", String.valueOf(userTrips + driverTrips), "user_cashback", money(userSpent * rate),
                "driver_cashback", money(driverEarned * rate), "total_cashback", money((userSpent + driverEarned) * rate),
                "user_network", String.valueOf(users.size()), "driver_network", String.valueOf(drivers.size()),
                "total_network", String.valueOf(users.size() + drivers.size())));
    }

    // ---------------------------------------------------------------- trips

    private JsonArray trips(JsonObject user, List<String> statuses, boolean soonestFirst) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("requests")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "user_id").equals(id(user)) && statuses.contains(str(t, "status"))) found.add(t);
        }
        Comparator<JsonObject> byTime = Comparator.comparing(t -> soonestFirst ? str(t, "schedule_at")
                : str(t, "finished_at").isEmpty() ? str(t, "assigned_at") : str(t, "finished_at"));
        found.sort(soonestFirst ? byTime : byTime.reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : found) out.add(trip(t));
        return out;
    }

    /** A request as the trip screens read it: with user, provider, provider_profiles, service_type and, once finished, payment. */
    private JsonObject trip(JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonObject user = byId("users", str(t, "user_id")), provider = byId("providers", str(t, "provider_id"));
        o.add("user", user == null ? new JsonObject() : obj("id", user.get("id"), "first_name", str(user, "first_name"),
                "last_name", str(user, "last_name"), "picture", img(str(user, "picture"))));
        o.add("provider", provider == null ? JsonNull.INSTANCE : obj("id", provider.get("id"), "first_name", str(provider, "first_name"),
                "last_name", str(provider, "last_name"), "mobile", str(provider, "mobile"), "country_code", str(provider, "country_code"),
                "avatar", img(str(provider, "avatar")), "rating", provider.get("rating")));
        o.add("provider_profiles", provider == null ? JsonNull.INSTANCE : obj("car_make", str(provider, "car_make"),
                "car_registration", str(provider, "car_registration"), "car_picture", img(str(provider, "car_picture"))));
        o.add("service_type", serviceType(byId("service_types", str(t, "service_type_id"))));
        o.addProperty("distance", round(km(t)));
        if ("COMPLETED".equals(str(t, "status"))) o.add("payment", payment(t));
        return o;
    }

    /** The fare of a finished trip: its straight-line distance and its minutes from start to finish at the service type's prices. */
    private JsonObject payment(JsonObject t) {
        double km = km(t);
        long minutes = Duration.between(time(str(t, "started_at")), time(str(t, "finished_at"))).toMinutes();
        JsonObject fare = fare(byId("service_types", str(t, "service_type_id")), km, minutes);
        double subtotal = dbl(fare, "total"), discount = 0;
        JsonObject promo = byId("promocodes", str(t, "promocode_id"));
        if (promo != null) {
            discount = "percent".equals(str(promo, "discount_type")) ? subtotal * dbl(promo, "discount") / 100 : Math.min(subtotal, dbl(promo, "discount"));
        }
        double total = subtotal - discount, wallet = "WALLET".equals(str(t, "payment_mode")) ? total : 0;
        return obj("request_id", t.get("id"), "payment_mode", str(t, "payment_mode"), "fixed", str(fare, "fixed"),
                "distance_price", str(fare, "distance_price"), "time_price", str(fare, "time_price"), "minimum_fare", money(0),
                "tax", money(0), "discount", money(discount), "wallet", money(wallet), "total", money(total),
                "payable", money(total - wallet), "distance_taken", money(km), "time_taken", minutes);
    }

    private JsonObject cancelRequest(Req r) {
        JsonObject t = byId("requests", r.need("id", "corrida"));
        if (t == null || !str(t, "user_id").equals(id(r.user))) throw new Fail(404, "not_found", "Corrida não encontrada.");
        if (!"SCHEDULED".equals(str(t, "status")) && !ACTIVE.contains(str(t, "status"))) {
            throw new Fail(422, "not_cancellable", "Esta corrida não pode mais ser cancelada.");
        }
        t.addProperty("status", "CANCELLED");
        t.addProperty("cancelled_by", "USER");
        t.addProperty("cancelled_reason", r.str("reason").trim());
        return ok("message", "Corrida cancelada com sucesso.");
    }

    private JsonObject changeDestination(Req r) {
        JsonObject t = activeRequest(r);
        double lat = r.number("latitude", "latitude"), lng = r.number("longitude", "longitude");
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new Fail(422, "validation", "Coordenadas inválidas.");
        t.addProperty("d_latitude", lat);
        t.addProperty("d_longitude", lng);
        t.addProperty("d_address", r.need("address", "endereço"));
        return ok("message", "Destino alterado com sucesso.");
    }

    private JsonObject changePayment(Req r) {
        String mode = r.need("payment_mode", "forma de pagamento").toUpperCase(Locale.ROOT);
        if (!Arrays.asList("CASH", "CARD", "WALLET").contains(mode)) throw new Fail(422, "validation", "Forma de pagamento inválida.");
        JsonObject t = activeRequest(r);
        t.addProperty("payment_mode", mode);
        return ok("message", "Forma de pagamento alterada com sucesso.");
    }

    private JsonObject activeRequest(Req r) {
        JsonObject t = byId("requests", r.need("request_id", "corrida"));
        if (t == null || !str(t, "user_id").equals(id(r.user))) throw new Fail(404, "not_found", "Corrida não encontrada.");
        if (!ACTIVE.contains(str(t, "status"))) throw new Fail(422, "not_active", "Esta corrida não está em andamento.");
        return t;
    }

    // ---------------------------------------------------------------- services, estimate, promo codes, places

    private JsonObject serviceType(JsonObject s) {
        if (s == null) return new JsonObject();
        return obj("id", s.get("id"), "name", str(s, "name"), "image", img(str(s, "image")), "description", str(s, "description"),
                "fixed", money(dbl(s, "fixed")), "price", money(dbl(s, "price")), "minute", money(dbl(s, "minute")),
                "time", str(s, "time"), "capacity", str(s, "capacity"), "is_delivery", str(s, "is_delivery"));
    }

    /** base price + km × price per km + minutes × price per minute. */
    private JsonObject fare(JsonObject type, double km, long minutes) {
        double fixed = dbl(type, "fixed"), distance = km * dbl(type, "price"), time = minutes * dbl(type, "minute");
        return obj("fixed", money(fixed), "distance_price", money(distance), "time_price", money(time),
                "total", money(fixed + distance + time));
    }

    private long minutesFor(double km) { return (long) Math.ceil(km / dbl(settings(), "average_speed_kmh") * 60); }

    private JsonObject services(Req r) {
        boolean estimate = r.has("s_latitude") && r.has("s_longitude") && r.has("d_latitude") && r.has("d_longitude");
        double km = estimate ? km(r.number("s_latitude", "s_latitude"), r.number("s_longitude", "s_longitude"),
                r.number("d_latitude", "d_latitude"), r.number("d_longitude", "d_longitude")) : 0;
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("service_types")) {
            JsonObject s = serviceType(e.getAsJsonObject());
            if (estimate) s.addProperty("estimated_fare", str(fare(e.getAsJsonObject(), km, minutesFor(km)), "total"));
            out.add(s);
        }
        return ok("data", out);
    }

    private JsonObject estimate(Req r) {
        JsonObject type = byId("service_types", r.need("service_type", "tipo de serviço"));
        if (type == null) throw new Fail(422, "validation", "Tipo de serviço não encontrado.");
        double km = km(r.number("s_latitude", "origem"), r.number("s_longitude", "origem"),
                r.number("d_latitude", "destino"), r.number("d_longitude", "destino"));
        long minutes = minutesFor(km);
        JsonObject fare = fare(type, km, minutes);
        return ok("estimated_fare", str(fare, "total"), "distance", round(km), "minutes", minutes, "time", minutes + " min",
                "base_price", str(fare, "fixed"), "distance_price", str(fare, "distance_price"), "time_price", str(fare, "time_price"),
                "service_type", type.get("id"), "wallet_balance", money(dbl(r.user, "wallet_balance")));
    }

    private JsonObject promocodes(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("promocodes")) {
            JsonObject p = e.getAsJsonObject();
            if (!time(str(p, "expiration")).toLocalDate().isBefore(LocalDate.now())) out.add(p);
        }
        return ok("data", out);
    }

    private JsonObject locations(Req r) {
        JsonObject out = ok("home", new JsonArray(), "work", new JsonArray(), "others", new JsonArray(), "recent", new JsonArray());
        for (JsonElement e : list(r.user, "locations")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.add("location_id", l.get("id"));
            out.getAsJsonArray(out.has(str(l, "type")) ? str(l, "type") : "others").add(l);
        }
        return out;
    }

    private JsonObject deleteLocation(Req r) {
        JsonArray locations = list(r.user, "locations");
        JsonObject location = find(locations, "id", r.need("location_id", "local"));
        if (location == null) throw new Fail(404, "not_found", "Local não encontrado.");
        locations.remove(location);
        return ok("message", "Local removido com sucesso.");
    }

    // ---------------------------------------------------------------- chat

    private JsonObject userRequest(Req r) {
        JsonObject t = byId("requests", r.need("request_id", "corrida"));
        if (t == null || !str(t, "user_id").equals(id(r.user))) throw new Fail(404, "not_found", "Corrida não encontrada.");
        return t;
    }

    private JsonObject message(JsonObject m, JsonObject request) {
        boolean mine = "up".equals(str(m, "type"));
        JsonObject who = mine ? byId("users", str(request, "user_id")) : byId("providers", str(request, "provider_id"));
        return obj("id", m.get("id"), "request_id", m.get("request_id"), "type", str(m, "type"), "sender", mine ? "user" : "provider",
                "message", str(m, "message"), "timestamp", str(m, "created_at"),
                "user_image", who == null ? "" : img(str(who, mine ? "picture" : "avatar")));
    }

    private JsonObject messages(Req r) {
        JsonObject request = userRequest(r);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("messages")) {
            if (str(e.getAsJsonObject(), "request_id").equals(id(request))) found.add(e.getAsJsonObject());
        }
        found.sort(Comparator.comparing(m -> str(m, "created_at")));
        JsonArray out = new JsonArray();
        for (JsonObject m : found) out.add(message(m, request));
        return ok("data", out);
    }

    private JsonObject sendMessage(Req r) {
        JsonObject request = userRequest(r);
        String text = r.need("message", "mensagem").trim();
        JsonObject m = obj("id", nextId++, "request_id", request.get("id"), "type", "up", "message", text,
                "created_at", LocalDateTime.now().format(TIME));
        arr("messages").add(m);
        return ok("data", message(m, request));
    }

    // ---------------------------------------------------------------- CPF service and Google web APIs

    private JsonObject cpf(Req r) {
        String[] parts = r.path.split("/");
        if (parts.length != 4 || parts[1].isEmpty()) throw new Fail(400, "invalid_request", "Requisição inválida.");
        String cpf = digits(parts[3]);
        if (!validCpf(cpf)) return obj("status", 0, "erro", "CPF inválido.", "message", "CPF inválido.");
        return obj("status", 1, "cpf", cpf.replaceAll("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4"));
    }

    /**
     * Google's reverse geocoding can answer several results for one point. This stub gives at most
     * one: the seeded place nearest to latlng, however far away it lies. It reads no other
     * parameter, so a missing or wrong key is never refused, whereas Google refuses such a call
     * with REQUEST_DENIED.
     */
    private JsonObject geocode(Req r) {
        // Only lookups by latlng are served. A request that gives an address instead fails the
        // parse below and gets INVALID_REQUEST, whereas Google would geocode the address.
        String[] latlng = r.str("latlng").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(latlng[0].trim());
            lng = Double.parseDouble(latlng[1].trim());
        } catch (RuntimeException e) {
            return obj("status", "INVALID_REQUEST", "results", new JsonArray(), "error_message", "Parâmetro latlng inválido.");
        }
        JsonObject best = null;
        for (JsonElement e : arr("places")) {
            JsonObject p = e.getAsJsonObject();
            if (best == null || km(lat, lng, dbl(p, "latitude"), dbl(p, "longitude")) < km(lat, lng, dbl(best, "latitude"), dbl(best, "longitude"))) best = p;
        }
        JsonArray results = new JsonArray();
        if (best != null) results.add(googlePlace(best));
        return obj("status", best == null ? "ZERO_RESULTS" : "OK", "results", results);
    }

    /**
     * Every seeded place whose accent-folded name or address contains the input anywhere becomes a
     * prediction, with no cap on their number, whereas Google answers at most five. The key is
     * ignored here as well.
     */
    private JsonObject autocomplete(Req r) {
        String input = fold(r.str("input").trim());
        JsonArray predictions = new JsonArray();
        for (JsonElement e : arr("places")) {
            JsonObject p = e.getAsJsonObject();
            if (!input.isEmpty() && (fold(str(p, "name")).contains(input) || fold(address(p)).contains(input))) {
                // Predictions carry only place_id and description, whereas Google's also carry
                // fields such as terms, types and structured_formatting.
                predictions.add(obj("place_id", str(p, "place_id"), "description", str(p, "name") + ", " + address(p)));
            }
        }
        return obj("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    /**
     * Only place_id, formatted_address, address_components, geometry and name come back, whatever
     * fields the request asks for. Google's answer can hold many more fields and honours a fields
     * parameter.
     */
    private JsonObject placeDetails(Req r) {
        JsonObject p = find(arr("places"), "place_id", r.has("placeid") ? r.str("placeid") : r.str("place_id"));
        if (p == null) return obj("status", "NOT_FOUND");
        JsonObject result = googlePlace(p);
        result.addProperty("name", str(p, "name"));
        return obj("status", "OK", "result", result);
    }

    private JsonObject googlePlace(JsonObject p) {
        JsonArray components = new JsonArray();
        String[][] parts = {{"number", "street_number"}, {"street", "route"}, {"neighborhood", "sublocality"},
                {"city", "administrative_area_level_2"}, {"state", "administrative_area_level_1"}, {"postal_code", "postal_code"}};
        for (String[] part : parts) {
            JsonArray types = new JsonArray();
            types.add(part[1]);
            // Each of the six parts is listed with a single type even when the seeded value is
            // empty. Google lists only the parts an address has, often with extra types such as
            // political.
            components.add(obj("long_name", str(p, part[0]), "short_name", str(p, part[0]), "types", types));
        }
        JsonArray country = new JsonArray();
        country.add("country");
        // The country is fixed to Brasil/BR for every place, whereas Google names the country the
        // coordinates lie in.
        components.add(obj("long_name", "Brasil", "short_name", "BR", "types", country));
        return obj("place_id", str(p, "place_id"), "formatted_address", address(p), "address_components", components,
                "geometry", obj("location", obj("lat", dbl(p, "latitude"), "lng", dbl(p, "longitude"))));
    }

    private static String address(JsonObject p) {
        return str(p, "street") + ", " + str(p, "number") + " - " + str(p, "neighborhood") + ", " + str(p, "city") + " - "
                + str(p, "state") + ", " + str(p, "postal_code") + ", Brasil";
    }

    /** Lower case without accents, for matching "sao" against "São". */
    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- helpers

    static boolean validCpf(String cpf) {
        if (!cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) sum += (cpf.charAt(i) - '0') * (n + 1 - i);
            if (sum * 10 % 11 % 10 != cpf.charAt(n) - '0') return false;
        }
        return true;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static double km(JsonObject t) {
        return km(dbl(t, "s_latitude"), dbl(t, "s_longitude"), dbl(t, "d_latitude"), dbl(t, "d_longitude"));
    }

    /** Haversine distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String store(Req r) {
        String name = "uploads/" + randomHex(8) + (r.pictureName.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg");
        uploads.put(name, r.picture);
        return name;
    }

    /** Stored picture paths become URLs under this server; full URLs stay as they are. */
    private String img(String value) { return value.isEmpty() || value.startsWith("http") ? value : url() + value; }
    private JsonObject settings() { return db.getAsJsonObject("settings"); }
    private JsonArray arr(String table) { return db.getAsJsonArray(table); }
    private JsonObject byId(String table, String id) { return find(arr(table), "id", id); }

    private JsonObject userByEmail(String email) {
        for (JsonElement e : arr("users")) {
            if (!email.isEmpty() && str(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The row's list field, created empty when the row has none. */
    private static JsonArray list(JsonObject row, String field) {
        if (!row.has(field)) row.add(field, new JsonArray());
        return row.getAsJsonArray(field);
    }

    private static String id(JsonObject row) { return str(row, "id"); }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double dbl(JsonObject o, String field) {
        String s = str(o, field);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private static String money(double value) { return String.format(Locale.ROOT, "%.2f", value); }
    private static double round(double value) { return Math.round(value * 100) / 100.0; }
    private static String digits(String s) { return s.replaceAll("\\D", ""); }

    private static String codeKey(String mobileOrEmail) {
        return mobileOrEmail.contains("@") ? mobileOrEmail.trim().toLowerCase(Locale.ROOT) : digits(mobileOrEmail);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static LocalDateTime time(String value) { return LocalDateTime.parse(value, TIME); }

    /** Seed times written as "now", "now-3d", "now+26h", "now-2d+30m" become dates relative to the load time. */
    private static void resolveTimes(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) resolveTimes(item);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && RELATIVE_TIME.matcher(v.getAsString()).matches()) {
                    LocalDateTime t = LocalDateTime.now().withNano(0);
                    Matcher m = Pattern.compile("([+-]\\d+)([dhm])").matcher(v.getAsString());
                    while (m.find()) {
                        long n = Long.parseLong(m.group(1));
                        t = m.group(2).equals("d") ? t.plusDays(n) : m.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
                    }
                    entry.setValue(new JsonPrimitive(t.format(TIME)));
                } else {
                    resolveTimes(v);
                }
            }
        }
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject ok(Object... pairs) {
        JsonObject o = obj(pairs);
        o.addProperty("success", true);
        return o;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
