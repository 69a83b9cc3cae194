/*
 * Runs an in-memory account model behind an HTTP server bound to loopback. handle() logs each
 * request and then, under the object's lock, sends /v1/ calls to api(), photo downloads to the
 * uploads map and the two PDF names to blankPdf(). api() first answers the calls that need no
 * bearer token (signup, promotion, login, rate). Every later call, refresh included, resolves the
 * token through user(). Any refusal is thrown as an Answer, whose status and message handle()
 * writes back, and any other runtime failure, such as malformed JSON or a missing number field,
 * becomes 400. Users, children, trophy rows and points rows all take ids from the one nextId
 * counter, and the test seeding methods share the request lock.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account's server, which cannot be reached here: the API at
 * https://api.example/v1/, the children's photos at https://api.example/app/uploads/ and the two
 * library PDFs at http://files.example/biblioteca/. A small HTTP server on loopback (the JDK's
 * com.sun.net.httpserver) on a free port, holding its data in memory. It answers every call of
 * WebServiceController as the client reads it: 200 with JSON on success, another status with
 * {"message": ...} on a refusal. pointApp() sets the system properties (api.url, api.uploads,
 * files.url) from which the app takes its addresses.
 */
public class AccountServer {

    static final Map<String, String> LOCALIDADES = new HashMap<String, String>();
    static {
        LOCALIDADES.put("01001", "Vitoria-Gasteiz");
        LOCALIDADES.put("08001", "Barcelona");
        LOCALIDADES.put("15001", "A Coruña");
        LOCALIDADES.put("18001", "Granada");
        LOCALIDADES.put("28001", "Madrid");
        LOCALIDADES.put("29001", "Málaga");
        LOCALIDADES.put("33001", "Oviedo");
        LOCALIDADES.put("41001", "Sevilla");
        LOCALIDADES.put("46001", "Valencia");
        LOCALIDADES.put("48001", "Bilbao");
        LOCALIDADES.put("50001", "Zaragoza");
    }
    static final String[] PDFS = {"guia_practica_padres_aep_1.pdf", "decalogo-importancialecheetapainfantil.pdf"};

    private HttpServer http;
    private int nextId = 1;
    // Each record is the JSON the client reads; users also hold "password".
    private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, Integer> childOwner = new HashMap<Integer, Integer>();
    private final Map<Integer, JsonObject> children = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> trophies = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> points = new LinkedHashMap<Integer, JsonObject>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<Integer, JsonObject> infos = new HashMap<Integer, JsonObject>();
    private final Map<String, Integer> jwts = new HashMap<String, Integer>();
    private final Map<String, Integer> refreshes = new HashMap<String, Integer>();
    private final List<String> calls = new ArrayList<String>();
    private JsonObject rate;

    public static AccountServer start() throws IOException {
        AccountServer s = new AccountServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String apiUrl() {
        return base() + "v1/";
    }

    public String uploadsUrl() {
        return base() + "app/uploads/";
    }

    public String filesUrl() {
        return base() + "biblioteca/";
    }

    /** Points the app's addresses at this server. */
    public void pointApp() {
        System.setProperty("api.url", apiUrl());
        System.setProperty("api.uploads", uploadsUrl());
        System.setProperty("files.url", filesUrl());
    }

    // ---- data for the tests: seeding and reading what reached the server

    public synchronized int addUser(String name, String email, String password) {
        int id = nextId++;
        JsonObject u = new JsonObject();
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("id_puleva", "" + id);
        u.addProperty("password", password);
        users.put(id, u);
        return id;
    }

    /** gender "M" girl / "V" boy; png may be null. Creates the child's trophy rows. */
    public synchronized int addChild(int userId, String name, String gender, String date, byte[] png) {
        int id = nextId++;
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("tx_nombre_hijo", name);
        c.addProperty("image_name", "");
        c.addProperty("gender", gender);
        c.addProperty("date", date);
        children.put(id, c);
        childOwner.put(id, userId);
        if (png != null) {
            setPhoto(c, png);
        }
        for (int game = 0; game <= 3; game++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", nextId);
            t.addProperty("child_id", id);
            t.addProperty("game_id", game);
            t.addProperty("times_played", 0);
            t.addProperty("medals", 0);
            trophies.put(nextId++, t);
        }
        return id;
    }

    public synchronized int addPoints(int childId, int gameId, int score, String date) {
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId);
        p.addProperty("child_id", childId);
        p.addProperty("game_id", gameId);
        p.addProperty("points", score);
        p.addProperty("date", date);
        points.put(nextId, p);
        return nextId++;
    }

    /** Stores the user's postal data, a JSON object with the keys GET user/info answers. */
    public synchronized void putInfo(int userId, String json) {
        infos.put(userId, JsonParser.parseString(json).getAsJsonObject());
    }

    /** The user's id, or -1 when no account has that email. */
    public synchronized int userId(String email) {
        for (Map.Entry<Integer, JsonObject> e : users.entrySet()) {
            if (e.getValue().get("email").getAsString().equalsIgnoreCase(email)) {
                return e.getKey();
            }
        }
        return -1;
    }

    /** What GET user/me answers for the user, or null when there is no such user. */
    public synchronized String me(int userId) {
        return users.containsKey(userId) ? meJson(userId).toString() : null;
    }

    public synchronized String password(int userId) {
        return users.get(userId).get("password").getAsString();
    }

    /** The stored postal data, as GET user/info answers it, or null. */
    public synchronized String info(int userId) {
        return infos.containsKey(userId) ? infos.get(userId).toString() : null;
    }

    /** Stars of the last rate call, or -1 when none arrived. */
    public synchronized int rateStars() {
        return rate == null ? -1 : rate.get("rate").getAsInt();
    }

    public synchronized String rateOpinion() {
        return rate == null ? null : str(rate, "opinion");
    }

    /** Every request received, in order, as "METHOD path" (e.g. "POST /v1/auth/refresh"). */
    public synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    // ---- HTTP

    static class Answer extends Exception {
        final int status;

        Answer(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] raw = read(ex.getRequestBody());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            synchronized (this) {
                calls.add(method + " " + path);
                if (path.startsWith("/v1/")) {
                    String api = path.substring(4);
                    String text = new String(raw, StandardCharsets.UTF_8);
                    JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                    out = api(method, api, body, ex.getRequestHeaders().getFirst("Authorization")).toString()
                            .getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/app/uploads/") && method.equals("GET")) {
                    user(ex.getRequestHeaders().getFirst("Authorization"));
                    out = uploads.get(path.substring("/app/uploads/".length()));
                    if (out == null) {
                        throw new Answer(404, "No existe la imagen");
                    }
                    type = "image/png";
                } else if (path.startsWith("/biblioteca/") && method.equals("GET")
                        && (path.endsWith(PDFS[0]) || path.endsWith(PDFS[1]))) {
                    // Both library files get the same generated blank page, not their own
                    // contents.
                    out = blankPdf();
                    type = "application/pdf";
                } else {
                    throw new Answer(404, "No encontrado");
                }
            }
        } catch (Answer a) {
            status = a.status;
            out = message(a.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = message("Petición no válida").toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonElement api(String method, String api, JsonObject body, String auth) throws Answer {
        String call = method + " " + api;
        if (call.equals("POST user/new")) {
            String email = str(body, "email");
            if (email.isEmpty() || str(body, "password").isEmpty()) {
                throw new Answer(400, "Faltan el email o la contraseña");
            }
            if (userId(email) != -1) {
                throw new Answer(400, "Ya existe una cuenta con este email");
            }
            JsonObject r = new JsonObject();
            r.addProperty("succeed", true);
            r.addProperty("message", addUser(str(body, "alias"), email, str(body, "password")));
            return r;
        }
        if (call.equals("POST user/promotion")) {
            JsonObject u = users.get(body.has("userId") ? body.get("userId").getAsInt() : -1);
            if (u == null) {
                throw new Answer(404, "No existe el usuario");
            }
            u.addProperty("promotion", true);
            return new JsonObject();
        }
        if (call.equals("POST auth/login")) {
            int id = userId(str(body, "email"));
            if (id == -1 || !password(id).equals(str(body, "password"))) {
                throw new Answer(400, "El email o la contraseña no son correctos");
            }
            return token(id);
        }
        if (call.equals("POST rate")) {
            rate = body;
            return new JsonObject();
        }
        if (call.equals("POST auth/refresh")) {
            int id = user(auth);
            Integer owner = refreshes.remove(str(body, "jwt_refresh"));
            if (owner == null || owner != id) {
                throw new Answer(401, "La sesión ha caducado");
            }
            return token(id);
        }

        int id = user(auth);
        JsonObject u = users.get(id);
        String[] parts = api.split("/");
        if (call.equals("GET user/me")) {
            return meJson(id);
        }
        if (call.equals("POST user/password")) {
            if (!password(id).equals(str(body, "old_password"))) {
                throw new Answer(400, "La contraseña actual no es correcta");
            }
            u.addProperty("password", str(body, "password"));
            return new JsonObject();
        }
        if (call.equals("DELETE user")) {
            for (Integer child : ownChildren(id)) {
                deleteChild(child);
            }
            users.remove(id);
            infos.remove(id);
            jwts.values().removeIf(v -> v == id);
            refreshes.values().removeIf(v -> v == id);
            return new JsonObject();
        }
        if (call.equals("POST child/new")) {
            int child = addChild(id, str(body, "name"), str(body, "gender"), str(body, "date"), photo(body));
            return children.get(child);
        }
        if (parts.length == 2 && parts[0].equals("child") && (method.equals("PUT") || method.equals("DELETE"))) {
            int child = number(parts[1]);
            ownChild(id, child);
            if (method.equals("DELETE")) {
                deleteChild(child);
                return new JsonObject();
            }
            JsonObject c = children.get(child);
            c.addProperty("tx_nombre_hijo", str(body, "name"));
            c.addProperty("gender", str(body, "gender"));
            c.addProperty("date", str(body, "date"));
            byte[] png = photo(body);
            if (png != null) {
                setPhoto(c, png);
            }
            return c;
        }
        if (call.equals("POST points")) {
            int child = body.get("child_id").getAsInt();
            ownChild(id, child);
            // child_id, game_id and date come back exactly as sent
            return points.get(addPoints(child, body.get("game_id").getAsInt(), body.get("points").getAsInt(), str(body, "date")));
        }
        if (parts.length == 2 && method.equals("PUT") && (parts[0].equals("points") || parts[0].equals("trophy"))) {
            JsonObject row = (parts[0].equals("points") ? points : trophies).get(number(parts[1]));
            if (row == null) {
                throw new Answer(404, "No existe el registro");
            }
            ownChild(id, row.get("child_id").getAsInt());
            if (parts[0].equals("points")) {
                row.addProperty("points", body.get("points").getAsInt());
            } else {
                row.addProperty("times_played", body.get("plays").getAsInt());
                row.addProperty("medals", body.get("medals").getAsInt());
            }
            return row;
        }
        if (call.equals("POST cities")) {
            String localidad = LOCALIDADES.get(str(body, "cp"));
            if (localidad == null) {
                throw new Answer(404, "Código postal no encontrado");
            }
            JsonObject l = new JsonObject();
            l.addProperty("tx_localidad", localidad);
            JsonArray a = new JsonArray();
            a.add(l);
            return a;
        }
        if (call.equals("GET user/info")) {
            if (!infos.containsKey(id)) {
                throw new Answer(404, "No hay datos postales");
            }
            return infos.get(id);
        }
        if (call.equals("POST user/info/new")) {
            if (!infos.containsKey(id)) {
                JsonObject info = new JsonObject();
                info.addProperty("id_ru_d_usuarios", body.has("id_ru_d_usuarios")
                        ? body.get("id_ru_d_usuarios").getAsString() : u.get("id_puleva").getAsString());
                infos.put(id, info);
            }
            return new JsonObject();
        }
        if (call.equals("POST user/info")) {
            JsonObject info = infos.containsKey(id) ? infos.get(id) : new JsonObject();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getKey().equals("primaryKey") && !e.getKey().equals("tx_new")) {
                    info.add(e.getKey(), e.getValue());
                }
            }
            // sent as yyyy-MM-dd'T'HH:mm:ss, answered as yyyy-MM-dd HH:mm:ss
            if (info.has("fh_nacimiento")) {
                info.addProperty("fh_nacimiento", info.get("fh_nacimiento").getAsString().replace('T', ' '));
            }
            infos.put(id, info);
            return new JsonObject();
        }
        throw new Answer(404, "No encontrado");
    }

    private JsonObject meJson(int id) {
        JsonObject u = users.get(id);
        JsonObject user = new JsonObject();
        for (String key : new String[]{"name", "email", "id_puleva"}) {
            user.add(key, u.get(key));
        }
        JsonArray cs = new JsonArray(), ts = new JsonArray(), ps = new JsonArray();
        List<Integer> own = ownChildren(id);
        for (Integer c : own) {
            cs.add(children.get(c));
        }
        for (JsonObject t : trophies.values()) {
            if (own.contains(t.get("child_id").getAsInt())) {
                ts.add(t);
            }
        }
        for (JsonObject p : points.values()) {
            if (own.contains(p.get("child_id").getAsInt())) {
                ps.add(p);
            }
        }
        JsonObject me = new JsonObject();
        me.add("user", user);
        me.add("children", cs);
        me.add("trophies", ts);
        me.add("points", ps);
        return me;
    }

    private JsonObject token(int id) {
        JsonObject t = new JsonObject();
        // Tokens are random UUIDs with no expiry. A refresh consumes its refresh token but leaves
        // the old jwt valid, and only account deletion drops a user's tokens.
        t.addProperty("jwt", UUID.randomUUID().toString());
        t.addProperty("jwt_refresh", UUID.randomUUID().toString());
        jwts.put(t.get("jwt").getAsString(), id);
        refreshes.put(t.get("jwt_refresh").getAsString(), id);
        return t;
    }

    private int user(String auth) throws Answer {
        Integer id = auth != null && auth.startsWith("Bearer ") ? jwts.get(auth.substring(7)) : null;
        if (id == null || !users.containsKey(id)) {
            throw new Answer(401, "Sesión no válida");
        }
        return id;
    }

    private List<Integer> ownChildren(int userId) {
        List<Integer> own = new ArrayList<Integer>();
        for (Integer c : children.keySet()) {
            if (childOwner.get(c) == userId) {
                own.add(c);
            }
        }
        return own;
    }

    private void ownChild(int userId, int child) throws Answer {
        if (!children.containsKey(child) || childOwner.get(child) != userId) {
            throw new Answer(404, "No existe el niño");
        }
    }

    private void deleteChild(int child) {
        uploads.remove(children.remove(child).get("image_name").getAsString());
        childOwner.remove(child);
        trophies.values().removeIf(t -> t.get("child_id").getAsInt() == child);
        points.values().removeIf(p -> p.get("child_id").getAsInt() == child);
    }

    private void setPhoto(JsonObject c, byte[] png) {
        String name = "child_" + c.get("id").getAsInt() + ".png";
        uploads.put(name, png);
        c.addProperty("image_name", name);
    }

    /** The Base64 PNG of "image" (Android's Base64 may break it into lines), or null. */
    private static byte[] photo(JsonObject body) {
        String image = str(body, "image");
        return image.isEmpty() ? null : Base64.getMimeDecoder().decode(image);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(String s) throws Answer {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Answer(404, "No encontrado");
        }
    }

    private static JsonObject message(String text) {
        JsonObject m = new JsonObject();
        m.addProperty("message", text);
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    /** A one-page blank A4 PDF, with its cross-reference table. */
    static byte[] blankPdf() {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << >> >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
