/*
 * ShopServer: a small stand-in for the shop server, written for this project (ichto_learning).
 * It serves the endpoints the app calls (news, category, product, stylist and certificate sync;
 * device, buyer and order registration; images and videos) from its own data files under
 * <stubsDir>/data (TSV) and <stubsDir>/files. It is NOT the real server and copies none of its code.
 *
 * By hand:  java stubs/shopstub/ShopServer.java [port] [stubsDir]   (defaults 18765, "stubs")
 * In tests: ShopServer s = ShopServer.start(18765, new File("stubs")); ... s.stop();
 * Binds 127.0.0.1 only. Pure JDK (com.sun.net.httpserver), no third-party libraries.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {
    /** Table name (= data/<name>.tsv) to the JSON key of its array in the sync answer. */
    private static final String[][] TABLES = {
            {"news", "news"}, {"categories", "cats"}, {"products", "products"},
            {"stylists", "stylist"}, {"certificates", "certify"}};
    private static final List<String> IMG_DIRS = Arrays.asList("news", "category", "product", "stylist", "msg");
    private static final Map<Integer, ShopServer> RUNNING = new HashMap<Integer, ShopServer>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dir;
    private HttpServer server;
    private int port;
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
    private final List<String> requests = new ArrayList<String>();
    private final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> buyers = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

    private ShopServer(File dir) throws IOException {
        this.dir = dir;
        reset();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        File dir = new File(args.length > 1 ? args[1] : "stubs");
        ShopServer s = start(port, dir);
        System.out.println("ShopServer (stub) listening on http://127.0.0.1:" + s.port() + "/ with data from " + dir.getAbsolutePath());
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port) serving dir (the stubs folder holding
     * data/ and files/). If this JVM already runs one on that port, that instance is returned as is.
     */
    public static synchronized ShopServer start(int port, File dir) throws IOException {
        ShopServer running = RUNNING.get(port);
        if (running != null) return running;
        ShopServer s = new ShopServer(dir);
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (java.net.BindException e) { // e.g. started by another process or another class loader
            throw new IOException("port " + port + " is in use by something this class did not start", e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        s.port = s.server.getAddress().getPort();
        RUNNING.put(s.port, s);
        return s;
    }

    public void stop() {
        synchronized (ShopServer.class) {
            if (RUNNING.get(port) == this) RUNNING.remove(port);
        }
        server.stop(0);
    }

    public int port() { return port; }

    /** Reloads the data files and forgets requests, devices, buyers and orders. */
    public synchronized void reset() throws IOException {
        tables.clear();
        for (String[] t : TABLES) tables.put(t[0], readTsv(new File(dir, "data/" + t[0] + ".tsv")));
        requests.clear();
        devices.clear();
        buyers.clear();
        orders.clear();
    }

    /** Received request URIs (path + query as sent, not decoded), oldest first. */
    public synchronized List<String> requests() { return new ArrayList<String>(requests); }

    /** Registered devices: id, phone, uniq, code. */
    public synchronized List<Map<String, String>> devices() { return copy(devices); }

    /** Registered buyers: id, firstName, lastName, address, phone, mobile, deviceId, user, pass. */
    public synchronized List<Map<String, String>> buyers() { return copy(buyers); }

    /** Stored orders: id, userId, deviceId, productId, desc. */
    public synchronized List<Map<String, String>> orders() { return copy(orders); }

    /** Current rows of a table (news, categories, products, stylists, certificates). */
    public synchronized List<Map<String, String>> rows(String table) { return copy(table(table)); }

    /**
     * Adds a row, or changes the row with the same id (first column), to the given values and gives
     * it a new date: the table's newest date + 1, unless values holds "date". Returns that date.
     */
    public synchronized long putRow(String table, Map<String, String> values) {
        List<Map<String, String>> rows = table(table);
        Map<String, String> row = rows.isEmpty() ? null : find(rows, values.get(rows.get(0).keySet().iterator().next()));
        if (row == null) {
            row = new LinkedHashMap<String, String>();
            if (!rows.isEmpty()) for (String k : rows.get(0).keySet()) row.put(k, "");
            rows.add(row);
        }
        row.putAll(values);
        long date = values.containsKey("date") ? Long.parseLong(values.get("date")) : newest(rows) + 1;
        row.put("date", Long.toString(date));
        return date;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // The URI text as received: java.net.URI would read a path like "//img/msg/x" as a host.
            String uri = ex.getRequestURI().toString().replaceFirst("^https?://[^/]*", "");
            requests.add(uri);
            int qi = uri.indexOf('?');
            String q = qi < 0 ? null : uri.substring(qi + 1);
            String path = (qi < 0 ? uri : uri.substring(0, qi)).replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> p = parseQuery(q);
            if (path.startsWith("img/")) {
                String[] parts = path.split("/");
                if (parts.length == 3 && IMG_DIRS.contains(parts[1])) sendFile(ex, parts[1], decode(parts[2]));
                else send(ex, 404, "text/plain", "Not Found");
            } else if (path.equals("phone/getimagenew.php")) {
                String img = p.containsKey("img") ? p.get("img") : "";
                sendFile(ex, "msg", img.substring(img.lastIndexOf('/') + 1));
            } else if (path.equals("phone/getnews.php")) sync(ex, "news", p, null);
            else if (path.equals("phone/get_categories.php")) sync(ex, "categories", p, p.get("parent"));
            else if (path.equals("phone/getallproducts.php")) sync(ex, "products", p, null);
            else if (path.equals("phone/getstylist.php")) sync(ex, "stylists", p, null);
            else if (path.equals("phone/getcertification.php")) sync(ex, "certificates", p, null);
            else if (path.equals("phone/reg_device.php")) regDevice(ex, p);
            else if (path.equals("phone/reg_buyer.php")) regBuyer(ex, p);
            else if (path.equals("phone/reg_order.php")) regOrder(ex, p);
            else send(ex, 404, "text/plain", "Not Found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Error");
        } finally {
            ex.close();
        }
    }

    /** Answers {"newdate":N,"<key>":[rows dated after lasttime]}; parent (categories) limits to a subtree. */
    private void sync(HttpExchange ex, String table, Map<String, String> p, String parent) throws IOException {
        List<Map<String, String>> rows = table(table);
        long last = toLong(p.get("lasttime"), 0);
        List<String> ids = null;
        if (parent != null && toLong(parent, -1) != -1) {
            ids = new ArrayList<String>(Arrays.asList(Long.toString(toLong(parent, -1))));
            for (int i = 0; i < ids.size(); i++)
                for (Map<String, String> r : rows) if (r.get("pid").equals(ids.get(i))) ids.add(r.get("id"));
            ids.remove(0);
        }
        String key = null;
        for (String[] t : TABLES) if (t[0].equals(table)) key = t[1];
        StringBuilder sb = new StringBuilder("{\"newdate\":").append(newest(rows)).append(",\"").append(key).append("\":[");
        boolean first = true;
        for (Map<String, String> r : rows) {
            if (toLong(r.get("date"), 0) <= last) continue;
            if (ids != null && !ids.contains(r.values().iterator().next())) continue;
            sb.append(first ? "{" : ",{");
            first = false;
            boolean firstField = true;
            for (Map.Entry<String, String> f : r.entrySet()) {
                if (f.getKey().equals("date")) continue;
                sb.append(firstField ? "" : ",").append(quote(f.getKey())).append(':');
                firstField = false;
                sb.append(isNumeric(f.getKey()) && f.getValue().matches("-?\\d+") ? f.getValue() : quote(f.getValue()));
            }
            sb.append('}');
        }
        send(ex, 200, "application/json; charset=utf-8", sb.append("]}").toString());
    }

    private void regDevice(HttpExchange ex, Map<String, String> p) throws IOException {
        String phone = p.get("phone");
        if (empty(phone)) { send(ex, 200, "application/json", "{\"id\":-1}"); return; }
        String code = Integer.toString(10000 + RANDOM.nextInt(90000));
        String id = Integer.toString(1001 + devices.size());
        devices.add(record("id", id, "phone", phone, "uniq", p.get("uniq"), "code", code));
        System.out.println("ShopServer: SMS to " + phone + ": verification code " + code + " (device id " + id + ")");
        send(ex, 200, "application/json", "{\"id\":" + id + ",\"code\":" + quote(code) + "}");
    }

    private void regBuyer(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, String> device = find(devices, p.get("deviceId"));
        boolean ok = device != null && device.get("code").equals(p.get("pass"));
        for (String k : new String[]{"firstName", "lastName", "address", "phone"}) ok &= !empty(p.get(k));
        if (!ok) { send(ex, 200, "application/json", "{\"id\":-1}"); return; }
        String id = Integer.toString(5001 + buyers.size());
        Map<String, String> buyer = record("id", id);
        for (String k : new String[]{"firstName", "lastName", "address", "phone", "mobile", "deviceId", "user", "pass"})
            buyer.put(k, p.containsKey(k) ? p.get(k) : "");
        buyers.add(buyer);
        send(ex, 200, "application/json", "{\"id\":" + id + "}");
    }

    private void regOrder(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, String> product = find(table("products"), p.get("productId"));
        if (find(buyers, p.get("userId")) == null || find(devices, p.get("deviceId")) == null
                || product == null || !"1".equals(product.get("state"))) {
            send(ex, 200, "text/plain; charset=utf-8", "Failed");
            return;
        }
        orders.add(record("id", Integer.toString(9001 + orders.size()), "userId", p.get("userId"),
                "deviceId", p.get("deviceId"), "productId", p.get("productId"), "desc", p.get("desc")));
        send(ex, 200, "text/plain; charset=utf-8", "Success");
    }

    private void sendFile(HttpExchange ex, String sub, String name) throws IOException {
        File f = new File(dir, "files/img/" + sub + "/" + name);
        if (name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\") || !f.isFile()) {
            send(ex, 404, "text/plain", "Not Found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Splits a raw query at '&' and the first '='; values are URL-decoded (UTF-8), raw if malformed. */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (rawQuery == null) return m;
        // The request line is read as ISO-8859-1; undo that so unencoded UTF-8 text survives.
        String q = new String(rawQuery.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Reads a UTF-8 TSV with a header row; cells may use \n, \t and \\ escapes. */
    private static List<Map<String, String>> readTsv(File f) throws IOException {
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String[] head = lines.get(0).replace("\uFEFF", "").split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < head.length; i++) row.put(head[i].trim(), i < cells.length ? unescape(cells[i]) : "");
            rows.add(row);
        }
        return rows;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else sb.append(c);
        }
        return sb.toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Ids, parent ids, states and priorities are sent as JSON numbers, everything else as strings. */
    private static boolean isNumeric(String col) {
        return col.equals("id") || col.equals("pid") || col.equals("parent") || col.equals("state")
                || col.endsWith("_id") || col.endsWith("_state") || col.endsWith("_priority");
    }

    private List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        if (t == null) throw new IllegalArgumentException("unknown table " + name + ", expected one of " + tables.keySet());
        return t;
    }

    private static long newest(List<Map<String, String>> rows) {
        long max = 0;
        for (Map<String, String> r : rows) max = Math.max(max, toLong(r.get("date"), 0));
        return max;
    }

    /** The row whose first column (its id) equals id, or null. */
    private static Map<String, String> find(List<Map<String, String>> rows, String id) {
        for (Map<String, String> r : rows) if (!r.isEmpty() && r.values().iterator().next().equals(id)) return r;
        return null;
    }

    private static Map<String, String> record(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rows) out.add(new LinkedHashMap<String, String>(r));
        return out;
    }

    private static long toLong(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }
}
