// Stand-in for the app's backend, which can't be had here: a small HTTPS server on 127.0.0.1:443
// that answers only the calls the app makes, with the fields its listeners read. Members, tokens,
// passwords, profiles and receipts live in memory, seeded from stubs/seed.json; every answer is
// computed from that state. All the app's host names point here (stubs/hosts) and are served
// alike; stubs/stub.p12 is both the server key store and the client trust store.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    /** JVM-wide flag: the class may be loaded by several class loaders (Robolectric sandboxes). */
    private static final String STARTED = "stubs.backend.started";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter APP_DATE =
            DateTimeFormatter.ofPattern("d-M-uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static synchronized void ensureStarted() {
        synchronized (System.getProperties()) { // one object shared by every class loader
            if (System.getProperty(STARTED) != null) return;
            // Started from a daemon thread: the server's dispatcher thread inherits that, so the
            // server never keeps a test JVM alive.
            Exception[] failure = new Exception[1];
            Thread starter = new Thread(() -> {
                try {
                    start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null)
                throw new IllegalStateException("Could not start the stand-in backend on 127.0.0.1:443", failure[0]);
            System.setProperty(STARTED, "true");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("Stand-in backend listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Backend backend;
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/seed.json"), UTF_8)) {
            backend = new Backend(GSON.fromJson(in, Seed.class));
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", backend::handle);
        server.start();
    }

    // ---- Data (field names as in seed.json) ----

    static class Seed {
        JsonArray salutations, accountTypes, races, countries, regions;
        List<Page> pages;
        Map<String, JsonArray> menu;
        Map<String, String> announcements, expiryMessages;
        List<Member> members;
    }

    static class Page {
        int id;
        String title, description;
    }

    static class Member {
        String id, email, password, full_name, status;
        int type, vip_customer_id, account1point, totalavailablepoint, account2point, expiring_one, expiring_two;
        Profile profile = new Profile();
        List<Receipt> receipts = new ArrayList<>();
    }

    static class Profile {
        int salutation_id, country_id;
        String race = "", region = "", nationality_id = "", date_of_birth = "", gender = "", nric = "",
                mobile_no = "", telephone_no = "", address = "", city = "", postcode = "", company_name = "";
    }

    static class Receipt {
        int id, total_points, total_items, photo_count;
        String invoice_no, date_of_receipt, created_datetime, status, reseller;
        transient List<byte[]> photos = new ArrayList<>();
    }

    // ---- Request plumbing ----

    static class Req {
        String contentType;
        byte[] body;
        Map<String, String> query, params; // params = query parameters plus form fields
    }

    static class Reply {
        final int code;
        final Object body;
        Reply(int code, Object body) { this.code = code; this.body = body; }
    }

    interface Handler { Object handle(Req r, Member m); }

    private final Seed seed;
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<String, Handler> open = new HashMap<>();    // no token needed
    private final Map<String, Handler> guarded = new HashMap<>(); // need a valid access-token
    private final SecureRandom random = new SecureRandom();
    private int nextReceiptId;

    Backend(Seed seed) {
        this.seed = seed;
        for (Member m : seed.members)
            for (Receipt x : m.receipts) nextReceiptId = Math.max(nextReceiptId, x.id);
        nextReceiptId++;

        open.put("POST /login", (r, m) -> login(r));
        open.put("POST /login/signup", (r, m) -> signup(r));
        open.put("POST /login/forgot-password-email", (r, m) -> forgotPassword(r));
        open.put("GET /lists/salutation", (r, m) -> seed.salutations);
        open.put("GET /login/account-type", (r, m) -> seed.accountTypes);
        open.put("GET /lists/race", (r, m) -> seed.races);
        open.put("GET /country/country", (r, m) -> seed.countries);
        open.put("GET /country/regionlists", (r, m) -> seed.regions);

        guarded.put("GET /pages/menu", (r, m) -> seed.menu.get(lang(r)));
        guarded.put("GET /pages/view-page", (r, m) -> viewPage(r));
        guarded.put("GET /profile/announcement", (r, m) -> obj("message", seed.announcements.get(lang(r))));
        guarded.put("GET /profile/type", (r, m) -> obj("type", String.valueOf(m.type)));
        guarded.put("GET /profile/total-available-point", (r, m) -> obj(
                "account1point", String.valueOf(m.account1point),
                "totalavailablepoint", String.valueOf(m.totalavailablepoint)));
        guarded.put("GET /profile/point-expiring", (r, m) -> obj(
                "total_expiry_account_one", String.valueOf(m.expiring_one), "message", expiryMessage(r)));
        guarded.put("POST /profile/account-two", (r, m) -> obj("account2point", String.valueOf(m.account2point)));
        guarded.put("GET /profile/point-expiring-account-two", (r, m) -> obj(
                "total_expiry_account_two", String.valueOf(m.expiring_two), "message", expiryMessage(r)));
        guarded.put("GET /profile/edit", (r, m) -> editProfile(m));
        guarded.put("POST /profile/update", this::updateProfile);
        guarded.put("POST /profile/change-password", this::changePassword);
        guarded.put("GET /receipt/receipt-list-pending", (r, m) -> receipts(m, "pending"));
        guarded.put("GET /receipt/receipt-list-processing", (r, m) -> receipts(m, "processing"));
        guarded.put("GET /receipt/receipt-list-approves", (r, m) -> receipts(m, "approved"));
        guarded.put("GET /receipt/receipt-list-declines", (r, m) -> receipts(m, "declined"));
        guarded.put("POST /receipt/upload-receipt", this::uploadReceipt);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.contentType = ct == null ? "" : ct;
            r.query = parseForm(ex.getRequestURI().getRawQuery());
            r.params = new HashMap<>(r.query);
            if (r.contentType.toLowerCase().startsWith("application/x-www-form-urlencoded"))
                r.params.putAll(parseForm(new String(r.body, UTF_8)));

            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Reply reply;
            try {
                synchronized (this) {
                    reply = answer(route, r);
                }
            } catch (RuntimeException e) {
                reply = new Reply(500, obj("message", e.toString()));
            }
            byte[] out = GSON.toJson(reply.body).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.code, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private Reply answer(String route, Req r) {
        if (open.containsKey(route)) return new Reply(200, open.get(route).handle(r, null));
        if (!guarded.containsKey(route)) return new Reply(404, obj("message", "Not found"));
        Member m = tokens.get(r.query.get("access-token"));
        if (m == null)
            return new Reply(route.equals("GET /pages/menu") ? 401 : 200, obj("name", "Unauthorized", "message", "Unauthorized"));
        return new Reply(200, guarded.get(route).handle(r, m));
    }

    // ---- Calls ----

    private Object login(Req r) {
        Member m = byEmail(r.params.get("email"));
        if (m == null || !m.password.equals(r.params.get("password")))
            return obj("message", "Invalid email or password");
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), m);
        return obj("status", m.status, "access_token", token.toString(), "Type", m.type,
                "userinfo", obj("userID", m.id, "full_name", m.full_name, "vip_customer_id", m.vip_customer_id));
    }

    private Object signup(Req r) {
        Map<String, String> p = r.params;
        List<String> missing = new ArrayList<>();
        for (String field : List.of("full_name", "email", "password"))
            if (blank(p.get(field))) missing.add(field);
        if (!missing.isEmpty()) return obj("message", "Missing required field(s): " + String.join(", ", missing));
        if (byEmail(p.get("email")) != null) return obj("message", "The email address has already been taken.");

        int maxId = 0, maxVip = 0;
        for (Member m : seed.members) {
            maxId = Math.max(maxId, intOr(m.id, 0));
            maxVip = Math.max(maxVip, m.vip_customer_id);
        }
        Member n = new Member();
        n.id = String.valueOf(maxId + 1);
        n.vip_customer_id = maxVip + 1;
        n.email = p.get("email").trim();
        n.password = p.get("password");
        n.full_name = p.get("full_name").trim();
        n.type = 2;
        n.status = "Y";
        n.profile.salutation_id = intOr(p.get("salutation"), 0);
        n.profile.company_name = p.getOrDefault("company_name", "");
        n.profile.mobile_no = p.getOrDefault("mobile_no", "");
        seed.members.add(n);
        return obj("message", "true");
    }

    private Object forgotPassword(Req r) {
        String email = r.params.getOrDefault("email", "").trim();
        return obj("message", byEmail(email) != null
                ? "A link to reset your password has been sent to " + email + "."
                : "No account is registered with " + email + ".");
    }

    private Object viewPage(Req r) {
        String id = r.query.containsKey("id") ? r.query.get("id") : r.query.get("related_id");
        for (Page p : seed.pages)
            if (String.valueOf(p.id).equals(id)) return obj("page_title", p.title, "page_description", p.description);
        return obj("page_title", "", "page_description", "");
    }

    private Object editProfile(Member m) {
        Profile p = m.profile;
        return obj("userinfo", obj(
                "vip_customer_id", m.vip_customer_id, "userID", m.id, "salutation_id", p.salutation_id,
                "full_name", m.full_name, "date_of_Birth", p.date_of_birth, "gender", p.gender,
                "nric_passport_no", p.nric, "mobile_no", p.mobile_no, "telephone_no", p.telephone_no,
                "Race", p.race, "address", p.address, "city", p.city, "postcode", p.postcode,
                "nationality_id", p.nationality_id, "Region", p.region, "country_id", p.country_id));
    }

    /** Absent fields keep their stored value; vip_customer_id is ignored (the token names the member). */
    private Object updateProfile(Req r, Member m) {
        Map<String, String> f = r.params;
        Profile p = m.profile;
        p.salutation_id = intOr(f.get("salutation"), p.salutation_id);
        m.full_name = f.getOrDefault("full_name", m.full_name);
        p.nric = f.getOrDefault("nric", p.nric);
        p.date_of_birth = f.getOrDefault("date_of_birth", p.date_of_birth);
        p.mobile_no = f.getOrDefault("mobile_no", p.mobile_no);
        p.telephone_no = f.getOrDefault("telephone_no", p.telephone_no);
        p.race = f.getOrDefault("Race", p.race);
        p.gender = f.getOrDefault("gender", p.gender);
        p.country_id = intOr(f.get("country_id"), p.country_id);
        p.region = f.getOrDefault("Region", p.region);
        return obj("message", "success");
    }

    private Object changePassword(Req r, Member m) {
        String pw = r.params.get("new_password"), retype = r.params.get("retype_password");
        if (blank(pw) || blank(retype)) return obj("message", "new_password and retype_password are both required");
        if (!pw.equals(retype)) return obj("message", "The retyped password does not match");
        if (pw.length() < 6 || pw.length() > 12) return obj("message", "The password must be 6-12 characters long");
        m.password = pw;
        return obj("message", "Yes");
    }

    private Object receipts(Member m, String status) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt x : m.receipts) if (x.status.equals(status)) list.add(x);
        list.sort(Comparator.comparing((Receipt x) -> x.created_datetime).thenComparingInt(x -> x.id).reversed());
        List<Object> receipts = new ArrayList<>();
        List<Integer> points = new ArrayList<>(), items = new ArrayList<>();
        List<String> resellers = new ArrayList<>();
        for (Receipt x : list) {
            receipts.add(obj("invoice_no", x.invoice_no, "date_of_receipt", x.date_of_receipt,
                    "created_datetime", x.created_datetime));
            points.add(x.total_points);
            items.add(x.total_items);
            resellers.add(x.reseller == null ? "N/A" : x.reseller);
        }
        return obj("receipts", receipts, "totalpoint", points, "totalitem", items, "resellername", resellers);
    }

    private Object uploadReceipt(Req r, Member m) {
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (!r.contentType.toLowerCase().startsWith("multipart/form-data") || !b.find())
            return obj("message", "Expected a multipart/form-data body");
        String invoiceNo = null, date = null;
        List<byte[]> photos = new ArrayList<>();
        for (Part part : parseMultipart(r.body, b.group(1))) {
            if (part.filename != null) {
                if (part.data.length > 0) photos.add(part.data);
            } else if ("invoice_no".equals(part.name)) {
                invoiceNo = new String(part.data, UTF_8).trim();
            } else if ("date_of_receipt".equals(part.name)) {
                date = new String(part.data, UTF_8).trim();
            }
        }
        if (blank(invoiceNo)) return obj("message", "invoice_no is required");
        if (photos.isEmpty()) return obj("message", "At least one receipt photo (upfile[0]) is required");
        String isoDate = null;
        if (!blank(date)) {
            try {
                isoDate = LocalDate.parse(date, APP_DATE).toString();
            } catch (DateTimeParseException e) {
                return obj("message", "date_of_receipt must be day-month-year, e.g. 7-3-2026");
            }
        }
        Receipt x = new Receipt();
        x.id = nextReceiptId++;
        x.invoice_no = invoiceNo;
        x.date_of_receipt = isoDate;
        x.created_datetime = LocalDateTime.now().format(DATE_TIME);
        x.status = "pending";
        x.photos = photos;
        x.photo_count = photos.size();
        m.receipts.add(x);
        return obj("message", true, "url", "https://media.example/", "path", "receipts/" + x.id + ".jpg");
    }

    // ---- Helpers ----

    private Member byEmail(String email) {
        if (email == null) return null;
        for (Member m : seed.members) if (m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    private static String lang(Req r) {
        return "bm".equalsIgnoreCase(r.query.get("lang")) ? "bm" : "en";
    }

    private String expiryMessage(Req r) {
        return seed.expiryMessages.get(lang(r)) + Year.now();
    }

    /** JSON object with keys in the given order; values may be null. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int intOr(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return m;
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    /** Splits a multipart/form-data body into its parts (name, optional filename, raw bytes). */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] separator = ("\r\n--" + boundary).getBytes(ISO_8859_1), headEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(separator, 2, separator.length), 0);
        if (pos < 0) return parts;
        pos += separator.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) { // "--" ends the body
            int next = indexOf(body, separator, pos);
            int headersEnd = indexOf(body, headEnd, pos);
            if (next < 0) break;
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, pos, headersEnd - pos, UTF_8);
                Part part = new Part();
                part.name = headerParam(headers, "name");
                part.filename = headerParam(headers, "filename");
                part.data = Arrays.copyOfRange(body, headersEnd + headEnd.length, next);
                parts.add(part);
            }
            pos = next + separator.length;
        }
        return parts;
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
