/*
 * Stand-in for the DriveMe app's backend server, which is not available: a small in-memory
 * replacement that answers every address in lorbera.driveme.Constant_url.Constant_url the way the
 * app's callers read the answers. State (users, bookings, chat, ratings, push tokens) lives in
 * memory, seeded from a plain-text data file (see driveme-data.txt for its format).
 *
 * Driver dispatch is a plain stand-in, since no driver's app exists: a new booking is given the
 * nearest free driver of the roster at once, and rides are started and ended only by the seed data.
 *
 * Run:   java stubs/server/DriveServer.java <port> <data file>
 * Tests: HttpServer s = DriveServer.start(0, dataFile); ... s.stop(0);
 *
 * Every answer is one JSON object (all values strings) with "code" and "message". Codes: "1"
 * success, "102" AuthToken not the one of UserId (the app logs out), "2" no bookings, "0" push
 * token stored (store_gcm) or a refusal; "3" refuses changing a started/finished/cancelled booking;
 * "01" a one-time code that is not the last one sent to the mobile (sent by SMS: printed on the console).
 * Booking status: "0" assigning (no driver yet), "1" assigned, "2" cancelled, "4" started,
 * "6" ended (bill shown), "5" completed (ended and the driver rated).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

public class DriveServer {

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: java DriveServer.java <port> <data file>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("DriveServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a fresh server on 127.0.0.1 (port 0 picks a free one) with state seeded from dataFile. */
    public static HttpServer start(int port, Path dataFile) {
        System.setProperty("java.awt.headless", "true");
        try {
            State state = new State(Files.readAllLines(dataFile, StandardCharsets.UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ex -> serve(state, ex));
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static void serve(State state, HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] png;
                synchronized (state) {
                    png = state.driverPhoto(path.substring("/images/".length()));
                }
                if (png == null) {
                    send(ex, 404, "application/json; charset=utf-8", new J().put("code", "404").put("message", "No such image").str());
                } else {
                    send(ex, 200, "image/png", png);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            J answer;
            try {
                synchronized (state) {
                    answer = state.route(path.startsWith("/") ? path.substring(1) : path, p);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "application/json; charset=utf-8", new J().put("code", "500").put("message", "Server error: " + e).str());
                return;
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", new J().put("code", "404").put("message", "Unknown address " + path).str());
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.str());
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Adds the pairs of an x-www-form-urlencoded text; empty segments and empty names (Volley's trailing '&', "=&=") are skipped. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty()) into.put(name, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a malformed %-escape is kept as typed
        }
    }

    // ------------------------------------------------------------------ JSON output

    /** One JSON object built by hand; values are Strings, J objects or Lists of them. */
    static final class J {
        final Map<String, Object> m = new LinkedHashMap<>();

        J put(String key, Object value) {
            m.put(key, value == null ? "" : value);
            return this;
        }

        String str() {
            StringBuilder sb = new StringBuilder();
            write(sb, this);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v instanceof J) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((J) v).m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else {
                quote(sb, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static J reply(String code, String message) {
        return new J().put("code", code).put("message", message);
    }

    // ------------------------------------------------------------------ state and handlers

    /** A record of the data file or the state: field name to value, "" for a missing field. */
    static final class Rec extends LinkedHashMap<String, String> {
        String g(String key) {
            String v = get(key);
            return v == null ? "" : v;
        }

        /** A record from name, value, name, value... */
        static Rec of(String... kv) {
            Rec r = new Rec();
            for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            return r;
        }
    }

    static final class State {
        static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.ROOT);
        final SecureRandom random = new SecureRandom();
        final Rec config = new Rec();
        final Map<String, Rec> users = new LinkedHashMap<>();
        final List<String> pins = new ArrayList<>();
        final Map<String, Rec> fares = new LinkedHashMap<>();
        final Map<String, Rec> drivers = new LinkedHashMap<>();
        final Map<String, Rec> cities = new LinkedHashMap<>();
        final Map<String, Rec> bookings = new LinkedHashMap<>();
        final Map<String, String> otps = new HashMap<>();          // mobile -> last OTP
        final Map<String, Rec> quotes = new HashMap<>();           // user id -> last getfare asked (addresses)
        final List<Rec> chats = new ArrayList<>();
        final List<Rec> feedback = new ArrayList<>();
        final List<Rec> ratings = new ArrayList<>();
        final Map<String, Rec> pushTokens = new HashMap<>();       // user id -> gcm_no, devicetype
        String aboutHtml = "", termsHtml = "";
        final String startedAt = LocalDateTime.now().format(STAMP);

        State(List<String> lines) {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\|", -1);
                Rec r = new Rec();
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    if (eq > 0) r.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
                }
                switch (parts[0].trim()) {
                    case "config": config.putAll(r); break;
                    case "user": users.put(r.g("id"), r); break;
                    case "pin": pins.add(r.g("code")); break;
                    case "fare": fares.put(r.g("travel_type"), r); break;
                    case "driver": drivers.put(r.g("id"), r); break;
                    case "city": cities.put(r.g("id"), r); break;
                    case "about": aboutHtml = r.g("html"); break;
                    case "terms": termsHtml = r.g("html"); break;
                    case "booking": bookings.put(r.g("id"), r); break;
                    default: throw new IllegalArgumentException("Unknown record kind in data file: " + line);
                }
            }
            for (Rec b : bookings.values()) {
                if (b.g("fare").isEmpty()) {
                    b.put("fare", String.valueOf(fare(b.g("travel_type"), b.g("time"), b.g("hours"), false)));
                }
            }
        }

        J route(String path, Map<String, String> p) {
            switch (path) {
                case "login": return login(p);
                case "get_otp": case "resend_otp": return otp(p);
                case "forgot_password": return forgot(p);
                case "register": return register(p);
                case "check_availability": return checkAvailability(p);
                case "get_user_booking_status": return bookingStatus(p);
                case "getfare": return getFare(p);
                case "book_driver": return bookDriver(p);
                case "cancel_booking": return cancel(p);
                case "my_booking": return myBookings(p);
                case "booking_details_complete": return bookingComplete(p);
                case "rate_driver": return rateDriver(p);
                case "driver_details": return driverDetails(p);
                case "driver_lat_long": return driverLatLong(p);
                case "about_us": return aboutUs(p);
                case "fare_chart": return fareChart(p);
                case "feedback": return feedback(p);
                case "help_numbers": return helpNumbers(p);
                case "city_list": return cityList();
                case "terms": return reply("1", "Terms and conditions").put("term&condition", termsHtml);
                case "chat_history": return chatHistory(p);
                case "send_message": return sendMessage(p);
                case "store_gcm": return storeGcm(p);
                case "user_profile": return userProfile(p);
                default: return null;
            }
        }

        // ---------------------------------------------------------- helpers

        static String v(Map<String, String> p, String key) {
            String s = p.get(key);
            return s == null ? "" : s.trim();
        }

        /** The user whose AuthToken was sent along with its UserId, or null (answer 102). */
        Rec auth(Map<String, String> p) {
            return authPair(v(p, "UserId"), v(p, "AuthToken"));
        }

        Rec authPair(String userId, String token) {
            Rec u = users.get(userId);
            return u != null && !token.isEmpty() && token.equals(u.g("AuthToken")) ? u : null;
        }

        static J denied() {
            return reply("102", "Your session has expired. Please sign in again.");
        }

        /** A user_id sent besides UserId must name the signed-in user. */
        static boolean notOwn(Rec u, String userId) {
            return !userId.isEmpty() && !userId.equals(u.g("id"));
        }

        static J notOwnReply() {
            return reply("0", "This account cannot be used for another user's data.");
        }

        Rec ownBooking(Rec u, String bookingId) {
            Rec b = bookings.get(bookingId);
            return b != null && b.g("user_id").equals(u.g("id")) ? b : null;
        }

        Rec userByMobile(String mobile) {
            for (Rec u : users.values()) if (u.g("mobile").equals(mobile)) return u;
            return null;
        }

        String newToken() {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        }

        static String nextId(Map<String, Rec> recs, long floor) {
            long max = floor;
            for (String id : recs.keySet()) {
                try { max = Math.max(max, Long.parseLong(id)); } catch (NumberFormatException ignored) { }
            }
            return String.valueOf(max + 1);
        }

        int cfg(String key, int dflt) {
            return config.g(key).matches("\\d+") ? Integer.parseInt(config.g(key)) : dflt;
        }

        static String money(double x) {
            return String.format(Locale.ROOT, "%.2f", x);
        }

        static String travelLabel(String t) {
            return t.equals("1") ? "One Way" : t.equals("2") ? "Round Trip" : "Outstation";
        }

        static boolean open(Rec b) {
            String s = b.g("status");
            return s.equals("0") || s.equals("1") || s.equals("4");
        }

        static boolean ended(Rec b) {
            return b.g("status").equals("5") || b.g("status").equals("6");
        }

        J userAnswer(Rec u, String message) {
            return reply("1", message).put("id", u.g("id")).put("name", u.g("name")).put("mobile", u.g("mobile"))
                    .put("email", u.g("email")).put("AuthToken", u.g("AuthToken"));
        }

        // ---------------------------------------------------------- fare

        /** "4.30" -> {4, 30}: whole part, then the part after the dot as a whole number below maxSecond ("4.5" is 4 and 5). */
        static int[] twoParts(String s, int maxSecond) {
            String[] a = s.trim().replace(',', '.').split("\\.", -1);
            if (a.length > 2 || a[0].isEmpty()) throw new IllegalArgumentException("Please choose how long you need the driver.");
            int x = Integer.parseInt(a[0]);
            int y = a.length < 2 || a[1].isEmpty() ? 0 : Integer.parseInt(a[1]);
            if (x < 0 || y < 0 || y >= maxSecond || x + y == 0) throw new IllegalArgumentException("Please choose how long you need the driver.");
            return new int[]{x, y};
        }

        /**
         * Whole-rupee fare from the chart. hours is "H.MM" for one way / round trip; for outstation it is
         * "D.H" (days, hours) as getfare receives it, or decimal hours ("60.00") as book_driver receives it
         * after the app multiplied the days by 24 (decimalHours true). Outstation charges whole days.
         */
        long fare(String travelType, String time, String hours, boolean decimalHours) {
            Rec chart = fares.get(travelType);
            if (chart == null) throw new IllegalArgumentException("Unknown travel type " + travelType + ".");
            int hour;
            try {
                hour = Integer.parseInt(time.trim().split(":")[0].trim());
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Please choose a valid start time.");
            }
            boolean night = hour >= cfg("night_from", 22) || hour < cfg("night_to", 6);
            double base = Double.parseDouble(chart.g(night ? "base_fare_night" : "base_fare_day"));
            try {
                if (travelType.equals("3")) {
                    double totalHours;
                    if (decimalHours) {
                        totalHours = Double.parseDouble(hours.trim().replace(',', '.'));
                        if (!(totalHours > 0)) throw new IllegalArgumentException("Please choose how long you need the driver.");
                    } else {
                        int[] dh = twoParts(hours, 24);
                        totalHours = dh[0] * 24.0 + dh[1];
                    }
                    long days = Math.max(1, (long) Math.ceil(totalHours / 24 - 1e-9));
                    return Math.round(days * base);
                }
                int[] hm = twoParts(hours, 60);
                int minutes = hm[0] * 60 + hm[1];
                double perHour = Double.parseDouble(chart.g(night ? "per_hour_night" : "per_hour_day"));
                int extra = Math.max(0, minutes - cfg("base_hours", 2) * 60);
                return Math.round(base + extra * perHour / 60.0);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Please choose how long you need the driver.");
            }
        }

        // ---------------------------------------------------------- sign in

        J otp(Map<String, String> p) {
            String mobile = v(p, "mobile");
            if (!mobile.matches("\\d{10}")) return reply("0", "Please enter a valid mobile number.");
            String code = String.valueOf(1000 + random.nextInt(9000));
            otps.put(mobile, code);
            System.out.println("SMS to " + mobile + " from SOCYTO: Your DriveMe code is " + code); // no SMS gateway here
            return reply("1", "Verification code sent to " + mobile).put("mobile", mobile);
        }

        J login(Map<String, String> p) {
            String mobile = v(p, "mobile");
            if (mobile.isEmpty()) return reply("0", "Mobile number required.");
            if (!v(p, "otp").equals(otps.get(mobile))) return reply("01", "Incorrect code..Please enter correct code");
            Rec u = userByMobile(mobile);
            if (u == null) return reply("0", "Mobile number not registered. Please sign up.");
            u.put("AuthToken", newToken());
            return userAnswer(u, "Welcome back, " + u.g("name"));
        }

        J register(Map<String, String> p) {
            String mobile = v(p, "mobile");
            if (mobile.isEmpty()) return reply("0", "Mobile number required.");
            if (userByMobile(mobile) != null) return reply("0", "Mobile number " + mobile + " is already registered. Please sign in.");
            Rec u = Rec.of("id", nextId(users, 0), "name", v(p, "name"), "mobile", mobile, "email", v(p, "email"),
                    "password", v(p, "password"), "code", v(p, "code"), "AuthToken", newToken());
            users.put(u.g("id"), u);
            return userAnswer(u, "Registration successful. Welcome, " + u.g("name"));
        }

        /** Pre-sign-in: the stored AuthToken and UserId it sends are empty, so no 102 check. */
        J forgot(Map<String, String> p) {
            String mobile = v(p, "mobile");
            if (userByMobile(mobile) == null) return reply("0", "Mobile number " + mobile + " is not registered.");
            return reply("1", "Password reset instructions sent to " + mobile);
        }

        J userProfile(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            if (notOwn(u, v(p, "user_id"))) return notOwnReply();
            return reply("1", "Profile").put("id", u.g("id")).put("name", u.g("name"))
                    .put("mobile", u.g("mobile")).put("email", u.g("email"));
        }

        J storeGcm(Map<String, String> p) {
            if (authPair(v(p, "user_id"), v(p, "AuthToken")) == null) return denied();
            String token = v(p, "gcm_no");
            if (token.isEmpty() || token.equals("null")) return reply("3", "Push token missing.");
            Rec t = Rec.of("gcm_no", token, "devicetype", v(p, "devicetype"));
            pushTokens.put(v(p, "user_id"), t);
            return reply("0", "Device registered for notifications.");
        }

        // ---------------------------------------------------------- booking

        J checkAvailability(Map<String, String> p) {
            if (auth(p) == null) return denied();
            String pin = v(p, "pin_code");
            if (pins.contains(pin)) return reply("1", "Service available at " + pin).put("pin_code", pin);
            return reply("0", "Sorry, DriveMe service is not available at pin code " + pin + " yet.").put("pin_code", pin);
        }

        J getFare(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            if (notOwn(u, v(p, "id"))) return notOwnReply();
            long fare;
            try {
                fare = fare(v(p, "travel_type"), v(p, "time"), v(p, "hours"), false);
            } catch (IllegalArgumentException e) {
                return reply("0", e.getMessage());
            }
            Rec q = Rec.of("pickup_address", v(p, "pickup_address"),
                    "destination_address", v(p, "destination_address"));
            quotes.put(u.g("id"), q);
            return reply("1", "Estimated fare " + fare).put("fare", String.valueOf(fare))
                    .put("pickup_address", v(p, "pickup_address")).put("destination_address", v(p, "destination_address"))
                    .put("date", v(p, "date")).put("time", v(p, "time")).put("hours", v(p, "hours"))
                    .put("car_type", v(p, "car_type")).put("car_name", v(p, "car_name")).put("travel_type", v(p, "travel_type"));
        }

        J bookDriver(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            if (notOwn(u, v(p, "user_id"))) return notOwnReply();
            if (v(p, "date").isEmpty()) return reply("0", "Please choose the date of the ride.");
            long fare;
            try {
                fare = fare(v(p, "travel_type"), v(p, "time"), v(p, "hours"), v(p, "travel_type").equals("3"));
            } catch (IllegalArgumentException e) {
                return reply("0", e.getMessage());
            }
            Rec q = quotes.getOrDefault(u.g("id"), new Rec());
            Rec b = Rec.of("id", nextId(bookings, 1000), "user_id", u.g("id"), "car_number", v(p, "car_nubmer"),
                    "pickup_address", q.g("pickup_address"), "destination_address", q.g("destination_address"),
                    "fare", String.valueOf(fare), "status", "0", "driver_id", "", "start_time", "", "end_time", "",
                    "booked_at", LocalDateTime.now().format(STAMP));
            for (String k : new String[]{"date", "time", "hours", "car_type", "car_name", "pickup_lat", "pickup_log",
                    "destination_lat", "destination_log", "booking_type", "travel_type"}) {
                b.put(k, v(p, k));
            }
            bookings.put(b.g("id"), b);
            Rec d = assignDriver(b);
            String msg = d != null ? "Your driver is booked. " + d.g("name") + " will drive you."
                    : "Your booking is received. A driver will be assigned shortly.";
            return reply("1", msg).put("booking_id", b.g("id")).put("status", b.g("status"))
                    .put("driver_id", b.g("driver_id")).put("fare", b.g("fare"));
        }

        /** Gives the booking the free driver nearest its pickup point (status "1"), or leaves it assigning ("0"). */
        Rec assignDriver(Rec b) {
            Rec best = null;
            double bestDist = Double.MAX_VALUE;
            for (Rec d : drivers.values()) {
                boolean busy = false;
                for (Rec o : bookings.values()) busy |= open(o) && o.g("driver_id").equals(d.g("id"));
                if (busy) continue;
                double dist;
                try {
                    double dLat = Double.parseDouble(d.g("lat")) - Double.parseDouble(b.g("pickup_lat"));
                    double dLog = Double.parseDouble(d.g("log")) - Double.parseDouble(b.g("pickup_log"));
                    dist = dLat * dLat + dLog * dLog;
                } catch (NumberFormatException e) {
                    dist = Double.MAX_VALUE / 2; // no usable coordinates: roster order
                }
                if (dist < bestDist) {
                    bestDist = dist;
                    best = d;
                }
            }
            if (best != null) {
                b.put("driver_id", best.g("id"));
                b.put("status", "1");
            }
            return best;
        }

        J cancel(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            Rec b = ownBooking(u, v(p, "booking_id"));
            if (b == null) return reply("0", "Booking " + v(p, "booking_id") + " not found.");
            switch (b.g("status")) {
                case "4": return reply("3", "Ride started, it cannot be cancelled.");
                case "5": case "6": return reply("3", "Ride already completed, it cannot be cancelled.");
                case "2": return reply("3", "Booking " + b.g("id") + " is already cancelled.");
                default: break;
            }
            b.put("status", "2");
            b.put("cancel_reason", v(p, "reason"));
            b.put("cancel_type", v(p, "cancel_type"));
            b.put("cancelled_at", LocalDateTime.now().format(STAMP));
            for (Rec o : new ArrayList<>(bookings.values())) {
                if (o.g("status").equals("0")) assignDriver(o); // the freed driver goes to a waiting booking
            }
            return reply("1", "Booking " + b.g("id") + " cancelled.");
        }

        J myBookings(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            if (notOwn(u, v(p, "user_id"))) return notOwnReply();
            List<J> list = new ArrayList<>();
            List<Rec> all = new ArrayList<>(bookings.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Rec b = all.get(i);
                if (!b.g("user_id").equals(u.g("id"))) continue;
                Rec d = drivers.getOrDefault(b.g("driver_id"), new Rec());
                list.add(new J().put("id", b.g("id")).put("user_id", b.g("user_id")).put("car_name", b.g("car_name"))
                        .put("car_type", b.g("car_type")).put("car_number", b.g("car_number")).put("hours", b.g("hours"))
                        .put("status", b.g("status")).put("flag", ended(b) ? "1" : "0")
                        .put("cancel", b.g("status").equals("2") ? "1" : "0").put("travel_type", b.g("travel_type"))
                        .put("cancel_reason", b.g("cancel_reason"))
                        .put("booking_type", b.g("booking_type")).put("total_fare", ended(b) ? bill(b).g("total") : b.g("fare"))
                        .put("driver_id", b.g("driver_id")).put("name", d.g("name")).put("mob", d.g("mobile"))
                        .put("user_img", d.g("img")).put("lat", d.g("lat")).put("log", d.g("log"))
                        .put("pickup_lat", b.g("pickup_lat")).put("pickup_log", b.g("pickup_log"))
                        .put("destination_lat", b.g("destination_lat")).put("destination_log", b.g("destination_log"))
                        .put("date", b.g("date")).put("time", b.g("time"))
                        .put("start_time", b.g("start_time")).put("end_time", b.g("end_time")));
            }
            if (list.isEmpty()) return reply("2", "You have no bookings yet.").put("list", list);
            return reply("1", list.size() + " booking(s)").put("list", list);
        }

        J bookingStatus(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            if (notOwn(u, v(p, "user_id"))) return notOwnReply();
            List<J> list = new ArrayList<>();
            for (Rec b : bookings.values()) {
                if (!b.g("user_id").equals(u.g("id")) || !b.g("status").equals("4")) continue;
                Rec d = drivers.getOrDefault(b.g("driver_id"), new Rec());
                list.add(new J().put("booking_id", b.g("id")).put("status", b.g("status")).put("driver_id", b.g("driver_id"))
                        .put("driver_name", d.g("name")).put("lat", d.g("lat")).put("log", d.g("log"))
                        .put("pickup_lat", b.g("pickup_lat")).put("pickup_log", b.g("pickup_log"))
                        .put("destination_lat", b.g("destination_lat")).put("destination_log", b.g("destination_log"))
                        .put("start_time", b.g("start_time")));
            }
            if (list.isEmpty()) return reply("0", "No ride in progress.").put("list", list);
            return reply("1", "Your ride is in progress").put("list", list);
        }

        J driverDetails(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            Rec b = ownBooking(u, v(p, "booking_id"));
            if (b == null) return reply("0", "Booking " + v(p, "booking_id") + " not found.");
            Rec d = drivers.get(b.g("driver_id"));
            if (d == null && !b.g("status").equals("2")) return reply("0", "A driver has not been assigned yet.");
            if (d == null) d = new Rec();
            J row = new J().put("booking_id", b.g("id")).put("status", b.g("status")).put("travel_type", b.g("travel_type"))
                    .put("driver_id", d.g("id")).put("name", d.g("name")).put("mob", d.g("mobile")).put("user_img", d.g("img"))
                    .put("dl", d.g("dl")).put("exp_date", d.g("exp_date")).put("lat", d.g("lat")).put("log", d.g("log"));
            List<J> list = new ArrayList<>();
            list.add(row);
            return reply("1", b.g("status").equals("2") ? "Your ride is cancelled" : "Driver details").put("list", list);
        }

        J driverLatLong(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            Rec b = ownBooking(u, v(p, "booking_id"));
            if (b == null) return reply("0", "Booking " + v(p, "booking_id") + " not found.");
            Rec d = drivers.get(b.g("driver_id"));
            if (d == null || !open(b)) return reply("0", "No driver to track for booking " + b.g("id") + ".");
            return reply("1", "Driver location").put("booking_id", b.g("id")).put("driver_id", d.g("id"))
                    .put("lat", d.g("lat")).put("log", d.g("log"));
        }

        /** Bill of an ended ride: ride amount = fare, service tax, subtotal, rounding up to a whole rupee, total. */
        Rec bill(Rec b) {
            double ride = Double.parseDouble(b.g("fare"));
            double tax = Math.round(ride * cfg("service_tax_percent", 5)) / 100.0;
            double sub = ride + tax;
            long total = (long) Math.ceil(sub - 1e-9);
            Rec r = Rec.of("acc_amount", money(ride), "service_tax", money(tax), "sub_total", money(sub),
                    "round_fare", money(total - sub), "total", String.valueOf(total));
            return r;
        }

        /** Ride length as the app writes hours ("3.15" = 3 h 15 min), from start/end time, else the booked hours. */
        static String rideHours(Rec b) {
            try {
                long min = Duration.between(LocalDateTime.parse(b.g("start_time"), STAMP),
                        LocalDateTime.parse(b.g("end_time"), STAMP)).toMinutes();
                return (min / 60) + "." + String.format("%02d", min % 60);
            } catch (RuntimeException e) {
                return b.g("hours");
            }
        }

        static String place(Rec b, String addressKey, String prefix) {
            if (!b.g(addressKey).isEmpty()) return b.g(addressKey);
            if (!b.g(prefix + "_lat").isEmpty()) return b.g(prefix + "_lat") + ", " + b.g(prefix + "_log");
            return "N.A";
        }

        J bookingComplete(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            Rec b = ownBooking(u, v(p, "booking_id"));
            if (b == null) return reply("0", "Booking " + v(p, "booking_id") + " not found.");
            if (!ended(b)) return reply("0", "The ride of booking " + b.g("id") + " has not ended yet.").put("status", b.g("status"));
            Rec d = drivers.getOrDefault(b.g("driver_id"), new Rec());
            Rec bill = bill(b);
            return reply("1", b.g("status").equals("5") ? "Your ride is complete" : "Your ride has ended")
                    .put("booking_id", b.g("id")).put("status", b.g("status"))
                    .put("start_travel_time", b.g("start_time")).put("end_travel_time", b.g("end_time"))
                    .put("source_add", place(b, "pickup_address", "pickup")).put("dest_add", place(b, "destination_address", "destination"))
                    .put("car_type", b.g("car_type")).put("car_name", b.g("car_name")).put("travel_type", travelLabel(b.g("travel_type")))
                    .put("total_hours", rideHours(b)).put("driver_id", d.g("id")).put("driver_name", d.g("name"))
                    .put("driver_img", d.g("img")).put("acc_amount", bill.g("acc_amount")).put("service_tax", bill.g("service_tax"))
                    .put("sub_total", bill.g("sub_total")).put("round_fare", bill.g("round_fare")).put("fare", bill.g("total"));
        }

        /** Callers read "status" (not "message") on failure, so both carry the text. */
        J rateDriver(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            if (notOwn(u, v(p, "user_id"))) return notOwnReply();
            Rec d = drivers.get(v(p, "driver_id"));
            if (d == null) return reply("0", "Unknown driver.").put("status", "Unknown driver.");
            double rating;
            try {
                rating = Double.parseDouble(v(p, "rating"));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            if (!(rating > 0 && rating <= 5)) return reply("0", "Please choose a rating.").put("status", "Please choose a rating.");
            boolean rode = false;
            for (Rec b : bookings.values()) {
                if (b.g("user_id").equals(u.g("id")) && b.g("driver_id").equals(d.g("id")) && ended(b)) {
                    rode = true;
                    b.put("status", "5");
                }
            }
            if (!rode) {
                String m = "You can rate " + d.g("name") + " after a ride with them.";
                return reply("0", m).put("status", m);
            }
            Rec r = Rec.of("driver_id", d.g("id"), "user_id", u.g("id"), "rating", v(p, "rating"),
                    "comments", v(p, "comments"));
            ratings.add(r);
            String m = "Thank you for rating " + d.g("name") + ".";
            return reply("1", m).put("status", m);
        }

        // ---------------------------------------------------------- information screens

        J aboutUs(Map<String, String> p) {
            if (auth(p) == null) return denied().put("Message", "Your session has expired. Please sign in again.");
            List<J> list = new ArrayList<>();
            list.add(new J().put("about_us", aboutHtml));
            return reply("1", "About us").put("Message", "About us").put("list", list);
        }

        J fareChart(Map<String, String> p) {
            if (auth(p) == null) return denied();
            List<J> list = new ArrayList<>();
            for (Rec f : fares.values()) {
                list.add(new J().put("travel_type", f.g("travel_type")).put("base_fare_day", f.g("base_fare_day"))
                        .put("base_fare_night", f.g("base_fare_night")).put("per_hour_day", f.g("per_hour_day"))
                        .put("per_hour_night", f.g("per_hour_night")));
            }
            return reply("1", "Fare chart").put("list", list);
        }

        /** Help reads "status" when the code is not 1, so every answer carries it. */
        J helpNumbers(Map<String, String> p) {
            if (auth(p) == null) return denied().put("status", "Your session has expired. Please sign in again.");
            List<J> list = new ArrayList<>();
            for (Rec c : cities.values()) {
                list.add(new J().put("city_id", c.g("id")).put("city", c.g("city_name")).put("name", c.g("name")).put("mobile", c.g("mobile")));
            }
            return reply("1", "Help numbers").put("status", "Help numbers").put("list", list);
        }

        J cityList() {
            List<J> list = new ArrayList<>();
            for (Rec c : cities.values()) list.add(new J().put("id", c.g("id")).put("city_name", c.g("city_name")));
            return reply("1", "Cities").put("list", list);
        }

        J feedback(Map<String, String> p) {
            Rec u = auth(p);
            if (u == null) return denied();
            if (notOwn(u, v(p, "user_id"))) return notOwnReply();
            if (v(p, "msg").isEmpty()) return reply("0", "Please enter feedback.");
            Rec f = Rec.of("user_id", u.g("id"), "msg", p.get("msg"),
                    "created_time", LocalDateTime.now().format(STAMP));
            feedback.add(f);
            return reply("1", "Thank you for your feedback");
        }

        // ---------------------------------------------------------- chat (sends no AuthToken)

        /** A chat is one booking_id and city_id; without a booking it is also per user. */
        boolean sameChat(Rec m, String bookingId, String cityId, String userId) {
            return m.g("booking_id").equals(bookingId) && m.g("city_id").equals(cityId)
                    && (!bookingId.isEmpty() || m.g("user_id").equals(userId));
        }

        J chatHistory(Map<String, String> p) {
            String bookingId = v(p, "booking_id"), cityId = v(p, "city_id"), userId = v(p, "user_id");
            if (!users.containsKey(userId)) return reply("0", "Unknown user.").put("list", new ArrayList<J>());
            List<J> list = new ArrayList<>();
            Rec city = cities.get(cityId);
            if (city != null) {
                list.add(new J().put("msg", city.g("greeting")).put("flag", "ADMIN").put("created_time", startedAt)
                        .put("sender", city.g("name")));
            }
            for (Rec m : chats) {
                if (sameChat(m, bookingId, cityId, userId)) {
                    list.add(new J().put("msg", m.g("msg")).put("flag", m.g("flag")).put("created_time", m.g("created_time"))
                            .put("sender", m.g("sender")));
                }
            }
            return reply("1", list.size() + " message(s)").put("list", list);
        }

        J sendMessage(Map<String, String> p) {
            Rec u = users.get(v(p, "user_id"));
            if (u == null) return reply("0", "Unknown user.");
            if (v(p, "msg").isEmpty()) return reply("0", "Cannot send empty text.");
            Rec m = Rec.of("booking_id", v(p, "booking_id"), "city_id", v(p, "city_id"), "user_id", u.g("id"),
                    "sender", u.g("name"), "msg", v(p, "msg"), "flag", "USER",
                    "created_time", LocalDateTime.now().format(STAMP));
            chats.add(m);
            return reply("1", "Message sent");
        }

        // ---------------------------------------------------------- driver photos

        /** A small generated PNG (one filled disc in a colour per name) for a roster photo name, else null. */
        byte[] driverPhoto(String name) {
            Rec driver = null;
            for (Rec d : drivers.values()) if (d.g("img").equals(name) && !name.isEmpty()) driver = d;
            if (driver == null) return null;
            // In this stub the photo is drawn on request as a 64-pixel disc, with its colour taken
            // from the name's hash, for any name in the roster's img field. The real server serves
            // driver photos by the file name it gives, so it returns the stored image instead.
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
            g.fillOval(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException | RuntimeException e) {
                return null; // no imaging available: the app shows its placeholder
            }
            return out.toByteArray();
        }
    }
}
