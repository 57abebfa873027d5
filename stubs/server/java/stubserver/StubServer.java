// Stand-in for the rental company's servers: the top server that lists the tenants (cities) and each
// tenant's client API, served on 127.0.0.1 from the seed data in stubs/server/data/seed.json. It also
// stands in for the services those servers front: the SMS gateway (codes are printed to stdout), the
// bank (the 3-D Secure form always ends unpaid at BaseUrl + "bank/failed"); no station lock is commanded.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class StubServer {
    /** Access token lifetime in seconds (system property stub.tokenSeconds); lower it to let tokens expire. */
    public static volatile long tokenLifetimeSeconds = Long.getLong("stub.tokenSeconds", 3600);

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Seed { List<Tenant> Tenants; }
    static class Tenant {
        int Id; double RentPrice; JsonObject Info;
        String Definition, Address, PhoneNumber, ClientApiPath, DataVersion, Thumbnail, Logo, LogoBanner, BannerBackColor;
        List<User> Users = new ArrayList<>(); List<Station> Stations = new ArrayList<>(); List<Ride> Rides = new ArrayList<>();
        List<Move> Movements = new ArrayList<>(); List<Ticket> Tickets = new ArrayList<>();
    }
    static class User { int UserId, Gender, UserRoleId; String IdentityNo, Password, Name, FirstName, LastName, PhoneNumber, Email, Address, BirthDate; }
    static class Station { String Id, Definition, name; boolean Status; double Latitude, Longitude; List<Park> Parks = new ArrayList<>(); }
    static class Park { int BikeId, ParkId, ParkNo, BikeStatus, ParkStatus; boolean ParkReserved; }
    static class Ride { int UserId, BalanceType; double Debit; String BikeId, TakeStationId, ReleaseStationId, StartTime, EndTime; }
    static class Move { int UserId, BalanceType, MoveType; double Amount; String Timestamp; }
    static class Ticket { int Id, UserId, Type, Status; String Subject, OpenTime, OpenByName, CloseByName; List<Msg> Messages = new ArrayList<>(); }
    static class Msg { int UserId; String UserName, Message, Timestamp; }
    static class Tok { Tenant t; User u; String access, refresh; long expires; }
    static class Answer { int code = 200; String type = "application/json; charset=utf-8", body; }

    final HttpServer http;
    final List<Tenant> tenants;
    /**
     * Each Tok is stored twice, under "A" plus its access token and under "R" plus its refresh
     * token, so a refresh can drop both entries; an expired token stays in the map until a refresh
     * removes it.
     */
    final Map<String, Tok> tokens = new HashMap<>();      // "A"+access token, "R"+refresh token
    final Map<String, String> smsCodes = new HashMap<>(); // tenant:purpose:identity -> code
    final Random random = new Random();
    String lastSmsCode;

    StubServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            tenants = GSON.fromJson(r, Seed.class).Tenants;
        }
        for (Tenant t : tenants) {
            t.Rides.forEach(x -> { x.StartTime = time(x.StartTime); x.EndTime = time(x.EndTime); });
            t.Movements.forEach(x -> x.Timestamp = time(x.Timestamp));
            for (Ticket k : t.Tickets) { k.OpenTime = time(k.OpenTime); k.Messages.forEach(x -> x.Timestamp = time(x.Timestamp)); }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try { return new StubServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public int getPort() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }
    public String topUrl() { return baseUrl() + "api/mobile/"; }
    /** The code of the last SMS "sent" (signup or password reset). */
    public synchronized String lastSmsCode() { return lastSmsCode; }
    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Top server: " + s.topUrl());
    }

    // ---- time helpers: seed times are ISO instants or durations before now ("-P1DT2H")
    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }
    /**
     * A seed time such as -P1DT2H becomes now minus one day and two hours, as an ISO instant cut
     * to whole seconds; null and absolute instants pass through unchanged.
     */
    static String time(String s) {
        return s == null || !s.startsWith("-P") ? s : Instant.now().plus(Duration.parse(s)).truncatedTo(ChronoUnit.SECONDS).toString();
    }
    static boolean inFilter(JsonObject b, String iso) {
        Instant at = Instant.parse(iso);
        ZoneId zone = ZoneId.systemDefault();
        // A missing FilterType reads as 0 and keeps the last 7 days, 1 keeps the last month in the
        // system zone, and any other value needs StartDate and EndDate as yyyy-MM-dd and keeps
        // times from the start of StartDate to the end of EndDate; a bad date ends in handle's
        // "dates are not valid" answer.
        switch ((int) num(b, "FilterType")) {
            case 0: return at.isAfter(Instant.now().minus(Duration.ofDays(7)));
            case 1: return at.isAfter(ZonedDateTime.now(zone).minusMonths(1).toInstant());
            default:
                LocalDate s = LocalDate.parse(str(b, "StartDate")), e = LocalDate.parse(str(b, "EndDate"));
                return !at.isBefore(s.atStartOfDay(zone).toInstant()) && at.isBefore(e.plusDays(1).atStartOfDay(zone).toInstant());
        }
    }

    // ---- JSON helpers
    static String str(JsonObject b, String k) { JsonElement e = b.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static double num(JsonObject b, String k) { JsonElement e = b.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }
    static Answer ok(Object payload) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        o.add("Payload", GSON.toJsonTree(payload));
        return answer(200, o);
    }
    static Answer fail(int code, String message) { return fail(200, code, message); }
    static Answer fail(int http, int code, String message) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        e.addProperty("ErrorCode", code);
        e.addProperty("ErrorMessage", message);
        o.addProperty("Success", false);
        o.add("Error", e);
        return answer(http, o);
    }
    static Answer answer(int code, JsonElement o) { Answer a = new Answer(); a.code = code; a.body = GSON.toJson(o); return a; }
    static Answer html(String body) {
        Answer a = new Answer();
        a.type = "text/html; charset=utf-8";
        a.body = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
        return a;
    }

    void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) { a = route(ex, body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject()); }
        } catch (java.time.DateTimeException e) {
            a = fail(400, "The dates are not valid");
        } catch (Exception e) {
            a = fail(500, 500, "Server error: " + e);
        }
        byte[] bytes = a.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    Answer route(HttpExchange ex, JsonObject b) {
        String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath();
        if (p.equals("/api/mobile/tenant/list") && m.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (Tenant t : tenants) list.add(tenantJson(t));
            return ok(list);
        }
        if (p.startsWith("/api/mobile/tenant/info/") && m.equals("GET")) {
            for (Tenant t : tenants) if (p.equals("/api/mobile/tenant/info/" + t.Id)) return ok(tenantJson(t));
            return fail(404, "Unknown city");
        }
        if (p.equals("/bank/failed")) return html("<h3>Payment failed</h3><p>The bank did not approve the payment.</p>");
        if (p.startsWith("/docs/")) return html("<h3>" + p.substring(6) + "</h3><p>Document text.</p>");
        for (Tenant t : tenants) {
            String c = "/" + t.ClientApiPath;
            if (p.equals("/" + t.Info.get("PaymentApiPath").getAsString() + "/pay")) return tenantCall(t, ex, m + " #pay", b);
            if (p.startsWith(c + "/")) return tenantCall(t, ex, m + " " + p.substring(c.length()), b);
        }
        return fail(404, 404, "Not found");
    }

    JsonObject tenantJson(Tenant t) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", t.Id);
        o.addProperty("Definition", t.Definition);
        o.addProperty("Address", t.Address);
        o.addProperty("PhoneNumber", t.PhoneNumber);
        o.addProperty("ClientApiPath", t.ClientApiPath);
        o.addProperty("DataVersion", t.DataVersion);
        o.addProperty("BaseUrl", baseUrl());
        o.addProperty("Thumbnail", t.Thumbnail);
        o.addProperty("Logo", t.Logo);
        o.addProperty("LogoBanner", t.LogoBanner);
        o.addProperty("BannerBackColor", t.BannerBackColor);
        return o;
    }

    Answer tenantCall(Tenant t, HttpExchange ex, String call, JsonObject b) {
        String arg = "";
        for (String prefix : new String[]{"GET /station/park/", "GET /ticket/message/list/"})
            if (call.startsWith(prefix)) { arg = call.substring(prefix.length()); call = prefix + "{id}"; }
        switch (call) {   // calls made before logging in
            case "GET /tenant/info": {
                JsonObject info = t.Info.deepCopy();
                for (String k : new String[]{"ManualPath", "AgreementPath", "PrivacyPath", "PricePath", "OnlineSalesPath"})
                    if (info.has(k) && !info.get(k).getAsString().startsWith("http")) info.addProperty(k, baseUrl() + info.get(k).getAsString());
                return ok(info);
            }
            case "POST /user/login": return login(t, b);
            case "POST /user/signup/verify": return signupVerify(t, b);
            case "POST /user/signup/save": return signupSave(t, b);
            case "POST /user/profile/password/reset/request": {
                User u = user(t, str(b, "Identity"));
                if (u == null) return fail(404, "No user has this identity number");
                sendSms(t, "reset", u.IdentityNo, u.PhoneNumber);
                return ok(null);
            }
            case "POST /user/profile/password/reset/change": {
                User u = user(t, str(b, "Identity"));
                String key = t.Id + ":reset:" + str(b, "Identity");
                if (u == null || !str(b, "SmsCode").equals(smsCodes.get(key))) return fail(403, "The SMS code is wrong");
                if (str(b, "Password").length() < 3) return fail(400, "The password must have at least 3 characters");
                u.Password = str(b, "Password");
                smsCodes.remove(key);
                return ok(null);
            }
        }
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Tok k = h == null || !h.startsWith("Bearer ") ? null : tokens.get("A" + h.substring(7).trim());
        if (k == null || k.t != t || k.expires < System.currentTimeMillis()) return fail(401, 401, "Unauthorized");
        User u = k.u;
        switch (call) {
            case "GET /user/info": return ok(userJson(u));
            case "POST /user/profile/update":
                if (!str(b, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(400, "The e-mail address is not valid");
                u.Email = str(b, "email");
                return ok(null);
            case "POST /user/profile/password/change":
                if (!u.Password.equals(str(b, "OldPassword"))) return fail(403, "The current password is wrong");
                if (str(b, "NewPassword").length() < 3) return fail(400, "The password must have at least 3 characters");
                u.Password = str(b, "NewPassword");
                return ok(null);
            case "GET /station/list": {
                List<JsonObject> list = new ArrayList<>();
                for (Station s : t.Stations) list.add(stationJson(s));
                return ok(list);
            }
            case "GET /station/park/{id}":
                for (Station s : t.Stations) if (s.Id.equals(arg)) return ok(s.Parks);
                return fail(404, "Unknown station");
            case "POST /rent/request": return rent(t, u, b);
            case "GET /rent/active":
            case "POST /rent/list": {
                List<JsonObject> list = new ArrayList<>();
                for (Ride r : t.Rides)
                    if (r.UserId == u.UserId && (call.startsWith("GET") ? r.EndTime == null : inFilter(b, r.StartTime))) list.add(actionJson(t, r));
                list.sort(Comparator.comparing((JsonObject o) -> o.get("StartTime").getAsString()).reversed());
                return ok(list);
            }
            case "GET /balance/list": {
                Map<Integer, Double> sums = new TreeMap<>();
                sums.put(1, 0.0);
                sums.put(2, 0.0);
                for (Move v : t.Movements) if (v.UserId == u.UserId) sums.merge(v.BalanceType, v.MoveType == 2 ? -v.Amount : v.Amount, Double::sum);
                List<JsonObject> list = new ArrayList<>();
                sums.forEach((type, sum) -> { JsonObject o = new JsonObject(); o.addProperty("BalanceType", type); o.addProperty("Amount", sum); list.add(o); });
                return ok(list);
            }
            case "POST /balance/history": {
                List<JsonObject> list = new ArrayList<>();
                for (Move v : t.Movements)
                    if (v.UserId == u.UserId && v.BalanceType == (int) num(b, "BalanceType") && inFilter(b, v.Timestamp)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("MoveType", v.MoveType);
                        o.addProperty("Amount", v.Amount);
                        o.addProperty("Timestamp", v.Timestamp);
                        list.add(o);
                    }
                list.sort(Comparator.comparing((JsonObject o) -> o.get("Timestamp").getAsString()).reversed());
                return ok(list);
            }
            case "POST #pay": return pay(t, b);
            case "POST /ticket/list": {
                List<JsonObject> list = new ArrayList<>();
                for (Ticket x : t.Tickets) if (x.UserId == u.UserId && inFilter(b, x.OpenTime)) list.add(ticketJson(x));
                list.sort(Comparator.comparing((JsonObject o) -> o.get("OpenTime").getAsString()).reversed());
                return ok(list);
            }
            case "POST /ticket/createticket": {
                int type = (int) num(b, "Type");
                if (type != 1 && type != 2) return fail(400, "Choose the kind of the message");
                if (str(b, "Subject").trim().isEmpty() || str(b, "Message").trim().isEmpty()) return fail(400, "Subject and message are required");
                Ticket x = new Ticket();
                x.Id = t.Tickets.stream().mapToInt(y -> y.Id).max().orElse(0) + 1;
                x.UserId = u.UserId;
                x.Type = type;
                x.Status = 1;
                x.Subject = str(b, "Subject");
                x.OpenTime = now();
                x.OpenByName = u.Name;
                x.Messages.add(message(u, str(b, "Message")));
                t.Tickets.add(x);
                return ok(ticketJson(x));
            }
            case "POST /ticket/createmessage": {
                Ticket x = ticket(t, u, (int) num(b, "TicketId"));
                if (x == null) return fail(404, "Unknown ticket");
                if (x.Status >= 4) return fail(409, "The ticket is closed");
                if (str(b, "Message").trim().isEmpty()) return fail(400, "The message is empty");
                x.Messages.add(message(u, str(b, "Message")));
                x.Status = 2;
                return ok(null);
            }
            case "GET /ticket/message/list/{id}": {
                Ticket x = ticket(t, u, arg.matches("\\d+") ? Integer.parseInt(arg) : -1);
                return x == null ? fail(404, "Unknown ticket") : ok(x.Messages);
            }
            case "PUT /ticket/closeticket": {
                String q = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
                Ticket x = ticket(t, u, q.matches("ticketId=\\d+") ? Integer.parseInt(q.substring(9)) : -1);
                if (x == null) return fail(404, "Unknown ticket");
                if (x.Status >= 4) return fail(409, "The ticket is already closed");
                x.Status = 4;
                x.CloseByName = u.Name;
                return ok(null);
            }
        }
        return fail(404, 404, "Not found");
    }

    Answer login(Tenant t, JsonObject b) {
        User u;
        if ("refresh_token".equals(str(b, "GrantType"))) {
            Tok old = tokens.remove("R" + str(b, "RefreshToken"));
            if (old == null || old.t != t) return fail(401, "The session has ended, please log in again");
            tokens.remove("A" + old.access);
            u = old.u;
        } else {
            u = user(t, str(b, "Identity"));
            if (u == null || !u.Password.equals(str(b, "Password"))) return fail(403, "Identity number or password is wrong");
        }
        Tok k = new Tok();
        k.t = t;
        k.u = u;
        k.access = UUID.randomUUID().toString();
        k.refresh = UUID.randomUUID().toString();
        k.expires = System.currentTimeMillis() + tokenLifetimeSeconds * 1000;
        tokens.put("A" + k.access, k);
        tokens.put("R" + k.refresh, k);
        JsonObject o = new JsonObject();
        o.addProperty("AccessToken", k.access);
        o.addProperty("TokenType", "bearer");
        o.addProperty("RefreshToken", k.refresh);
        o.addProperty("ValidFor", tokenLifetimeSeconds);
        return ok(o);
    }

    /** Checks the fields both signup steps carry; null when they are fine. */
    Answer signupCheck(Tenant t, JsonObject b) {
        if (!str(b, "IdentityNo").matches("\\d{11}")) return fail(400, "The identity number must have 11 digits");
        if (user(t, str(b, "IdentityNo")) != null) return fail(409, "This identity number is already registered");
        if (str(b, "FirstName").trim().length() < 2 || str(b, "LastName").trim().length() < 2) return fail(400, "Name and surname are required");
        if (!str(b, "PhoneNumber").matches("\\d{10}")) return fail(400, "The phone number must have 10 digits");
        LocalDate birth;
        try { birth = LocalDate.parse(str(b, "BirthDate")); } catch (Exception e) { return fail(400, "The birth date is not valid"); }
        if (birth.plusYears(18).isAfter(LocalDate.now())) return fail(400, "You must be at least 18 years old");
        return null;
    }

    Answer signupVerify(Tenant t, JsonObject b) {
        Answer a = signupCheck(t, b);
        if (a != null) return a;
        sendSms(t, "signup", str(b, "IdentityNo"), str(b, "PhoneNumber"));
        return ok(null);
    }

    Answer signupSave(Tenant t, JsonObject b) {
        Answer a = signupCheck(t, b);
        if (a != null) return a;
        String key = t.Id + ":signup:" + str(b, "IdentityNo");
        if (!str(b, "SmsPassword").equals(smsCodes.get(key))) return fail(403, "The SMS code is wrong");
        if (str(b, "Password").length() < 3) return fail(400, "The password must have at least 3 characters");
        if (!b.has("LicenceAgreement") || !b.get("LicenceAgreement").getAsBoolean()) return fail(400, "The user agreement must be accepted");
        User u = new User();
        u.UserId = tenants.stream().flatMap(x -> x.Users.stream()).mapToInt(x -> x.UserId).max().orElse(0) + 1;
        u.IdentityNo = str(b, "IdentityNo");
        u.Password = str(b, "Password");
        u.FirstName = str(b, "FirstName").trim();
        u.LastName = str(b, "LastName").trim();
        u.Name = u.FirstName + " " + u.LastName;
        u.PhoneNumber = str(b, "PhoneNumber");
        u.Email = str(b, "Email");
        u.Gender = (int) num(b, "Gender");
        u.Address = str(b, "Address");
        u.BirthDate = str(b, "BirthDate");
        u.UserRoleId = 1;
        t.Users.add(u);
        smsCodes.remove(key);
        return ok(null);
    }

    void sendSms(Tenant t, String purpose, String identity, String phone) {
        // The code is always six digits, from 100000 to 999999; a new request for the same tenant,
        // purpose and identity replaces the stored code, and lastSmsCode holds the newest code for
        // any tenant.
        lastSmsCode = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(t.Id + ":" + purpose + ":" + identity, lastSmsCode);
        System.out.println("SMS to " + phone + ": your " + t.Definition + " " + purpose + " code is " + lastSmsCode);
    }

    Answer rent(Tenant t, User u, JsonObject b) {
        int parkId = (int) num(b, "parkId"), type = (int) num(b, "balanceType");
        JsonObject info = t.Info;
        Station station = null;
        Park park = null;
        for (Station s : t.Stations) for (Park p : s.Parks) if (p.ParkId == parkId) { station = s; park = p; }
        if (park == null) return fail(404, "There is no park " + parkId);
        if (park.BikeId <= 0) return fail(409, "There is no bike in park " + parkId);
        if (park.BikeStatus != 0 || park.ParkStatus != 0) return fail(409, "The bike in park " + parkId + " is out of order");
        if (park.ParkReserved) return fail(409, "Park " + parkId + " is reserved");
        boolean supervisor = false;
        for (JsonElement role : info.getAsJsonArray("SupervisorRoleIds")) supervisor |= role.getAsInt() == u.UserRoleId;
        supervisor &= info.get("AllowSupervisorToTakeBike").getAsBoolean();
        // Types 1 and 2 are always allowed, 3 only when CityCardExist is set, and 4 only for a
        // user whose role is in SupervisorRoleIds while AllowSupervisorToTakeBike is true; a type
        // 4 ride skips the balance check and costs nothing.
        if (type < 1 || type > 4 || type == 3 && !info.get("CityCardExist").getAsBoolean() || type == 4 && !supervisor)
            return fail(400, "This payment type can not be used");
        long riding = t.Rides.stream().filter(r -> r.UserId == u.UserId && r.EndTime == null).count();
        int permitted = info.get("PermittedBikeCount").getAsInt();
        if (riding >= permitted) return fail(403, "You may not ride more than " + permitted + " bikes at once");
        double balance = 0;
        for (Move v : t.Movements) if (v.UserId == u.UserId && v.BalanceType == type) balance += v.MoveType == 2 ? -v.Amount : v.Amount;
        if (type != 4 && balance < info.get("MinBalanceAmountForRent").getAsDouble()) return fail(402, "Your balance is not enough to rent a bike");
        if (info.get("UseLocationForRent").getAsBoolean() && distance(num(b, "latitude"), num(b, "longitude"), station) > info.get("DistanceForRent").getAsDouble())
            return fail(403, "You are too far from the station");
        Ride r = new Ride();
        r.UserId = u.UserId;
        r.BalanceType = type;
        r.BikeId = String.valueOf(park.BikeId);
        r.TakeStationId = station.Id;
        r.StartTime = now();
        r.Debit = type == 4 ? 0 : t.RentPrice;
        t.Rides.add(r);
        if (r.Debit > 0) {
            Move v = new Move();
            v.UserId = u.UserId;
            v.BalanceType = type;
            v.MoveType = 2;
            v.Amount = r.Debit;
            v.Timestamp = r.StartTime;
            t.Movements.add(v);
        }
        // Emptying the park makes stationJson count it as free from then on, since rent only gets
        // here for a working, unreserved park.
        park.BikeId = 0;
        return ok(null);
    }

    /** Metres between a position and a station. */
    static double distance(double lat, double lng, Station s) {
        double dLat = Math.toRadians(s.Latitude - lat), dLng = Math.toRadians(s.Longitude - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.Latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static User user(Tenant t, String identity) {
        for (User u : t.Users) if (u.IdentityNo.equals(identity)) return u;
        return null;
    }
    static Ticket ticket(Tenant t, User u, int id) {
        for (Ticket x : t.Tickets) if (x.Id == id && x.UserId == u.UserId) return x;
        return null;
    }
    static Msg message(User u, String text) {
        Msg m = new Msg();
        m.UserId = u.UserId;
        m.UserName = u.Name;
        m.Message = text;
        m.Timestamp = now();
        return m;
    }
    static JsonObject userJson(User u) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.remove("Password");
        o.addProperty("BirthDate", u.BirthDate + "T12:00:00Z");
        return o;
    }
    static JsonObject ticketJson(Ticket x) {
        JsonObject o = GSON.toJsonTree(x).getAsJsonObject();
        o.remove("Messages");
        o.remove("UserId");
        return o;
    }
    static JsonObject stationJson(Station s) {
        JsonObject o = GSON.toJsonTree(s).getAsJsonObject();
        o.remove("Parks");
        int bikes = 0, free = 0, brokenBikes = 0, brokenParks = 0;
        for (Park p : s.Parks) {
            if (p.BikeId > 0) bikes++;
            if (p.BikeId > 0 && p.BikeStatus != 0) brokenBikes++;
            if (p.ParkStatus != 0) brokenParks++;
            else if (p.BikeId <= 0 && !p.ParkReserved) free++;
        }
        o.addProperty("Capacity", s.Parks.size());
        o.addProperty("BikeCount", bikes);
        o.addProperty("FreeParkCount", free);
        o.addProperty("BrokenBikeCount", brokenBikes);
        o.addProperty("BrokenParkCount", brokenParks);
        o.addProperty("TotalBrokenCount", brokenBikes + brokenParks);
        return o;
    }
    static JsonObject actionJson(Tenant t, Ride r) {
        JsonObject o = new JsonObject();
        o.addProperty("BikeId", r.BikeId);
        for (Station s : t.Stations) {
            if (s.Id.equals(r.TakeStationId)) o.addProperty("TakeStationDefinition", s.Definition);
            if (s.Id.equals(r.ReleaseStationId)) o.addProperty("ReleaseStationDefinition", s.Definition);
        }
        o.addProperty("Debit", r.Debit);
        o.addProperty("StartTime", r.StartTime);
        if (r.EndTime != null) o.addProperty("EndTime", r.EndTime);
        Instant end = r.EndTime == null ? Instant.now() : Instant.parse(r.EndTime);
        o.addProperty("ElapsedSecond", Duration.between(Instant.parse(r.StartTime), end).getSeconds());
        return o;
    }

    Answer pay(Tenant t, JsonObject b) {
        JsonObject card = b.has("CardInfo") ? b.getAsJsonObject("CardInfo") : new JsonObject();
        int amount = (int) num(b, "Amount");
        if (!str(card, "CardNo").matches("\\d{16}")) return fail(400, "The card number must have 16 digits");
        if (!str(card, "Cvv").matches("\\d{3}")) return fail(400, "The CVV must have 3 digits");
        LocalDate expiry;
        try { expiry = LocalDate.of(Integer.parseInt(str(card, "ExpiryYear")), Integer.parseInt(str(card, "ExpiryMonth")), 1); }
        catch (Exception e) { return fail(400, "The expiry date is not valid"); }
        if (expiry.plusMonths(1).isBefore(LocalDate.now().plusDays(1))) return fail(400, "The card has expired");
        double unit = t.Info.get("UnitPriceForProvision").getAsDouble();
        if (amount <= 0) return fail(400, "The amount must be above zero");
        // With a UnitPriceForProvision of 50, an Amount of 120 and TransactionType 1 fails because
        // 120 % 50 is 20, and the message shows the unit as 50 rather than 50.0.
        if ((int) num(b, "TransactionType") == 1 && amount % unit != 0) return fail(400, "The amount must be a multiple of " + java.math.BigDecimal.valueOf(unit).stripTrailingZeros().toPlainString());
        JsonObject page = new JsonObject();
        page.addProperty("PostBackForm", "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + baseUrl()
                + "bank/failed\"><input type=\"hidden\" name=\"Amount\" value=\"" + amount + "\"/><p>3-D Secure: connecting to your bank...</p>"
                + "<noscript><input type=\"submit\" value=\"Continue\"/></noscript></form></body></html>");
        return ok(page);
    }
}
