// Stand-in for the cloud server of the smart-home app. The real server also commands the
// gateways, so it is not rebuilt here; this one only keeps each account's data (masters,
// floors, rooms, devices, scenes, shortcuts, weather) in memory and answers the app's
// requests from what the app, or the /stub/... control API, stored before.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;

public class CloudServer {

    /** An app endpoint; acc is the caller (null for the endpoints that need no token). */
    public interface Endpoint { JsonObject handle(Account acc, Map<String, String> p); }

    /** A zigbeeCMDs command, chosen by the "cmd" field of the cmd JSON. */
    public interface Command { JsonObject handle(Account acc, Master m, JsonObject cmd, Map<String, String> p); }

    /** A control call under /stub/NAME, taking and giving JSON. */
    public interface Control { JsonObject handle(JsonObject body); }

    public static class Account {
        String userId, oneNetUserId, mobile, password, token, present = "";
        final Map<String, String> access = new LinkedHashMap<>(); // master id -> access ("1" admin)
    }

    public static class Master {
        String id, name, mac, onenetId, type, online;
        String alarmTrigger = "-1", doorbellTrigger = "-1", ssid = "";
        JsonObject weather = new JsonObject();
        final Map<String, List<JsonObject>> lists = new HashMap<>(); // "devices", "rooms", ...

        List<JsonObject> list(String kind) { return lists.computeIfAbsent(kind, k -> new ArrayList<>()); }
    }

    static final String TOKEN_MSG = "账号或者token无效，请重新登入";
    static final Set<String> OPEN = Set.of("SendCode", "register", "forgetpwd", "newLogin");
    static final String[] WEATHER = {"weather", "temperature", "wind_direction", "wind_power", "sd", "area", "quality", "pm2_5"};
    /** Keys of each stored list, as the app reads them; the first key is the id. */
    static final Map<String, String[]> KEYS = Map.of(
            "floors", new String[]{"id", "name", "sort"},
            "rooms", new String[]{"id", "name", "order", "floor_id"},
            "devices", new String[]{"id", "room_id", "name", "type", "icon", "setting", "status", "devid", "mac", "battery", "is_password"},
            "scenes", new String[]{"id", "icon", "name", "is_push", "message", "enable", "devid", "action", "condition", "condition_type", "roomId"},
            "scene_shortcuts", new String[]{"id", "scene_id", "order", "devid"},
            "device_shortcuts", new String[]{"shortcut_id", "device_id", "devid", "type", "icon", "name", "status", "room_name"});

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    final Map<String, Command> commands = new LinkedHashMap<>();
    final Map<String, Control> controls = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>(); // by mobile
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, Master> masters = new LinkedHashMap<>();
    final Map<String, String> pendingCodes = new HashMap<>(); // mobile -> code not used yet
    final Map<String, String> lastCodes = new HashMap<>();    // mobile -> last code sent
    final Set<String> aliases = new LinkedHashSet<>();
    final Map<String, List<String>> pushQueue = new HashMap<>();
    int nextId = 1000;
    final int requestedPort;
    HttpServer server;

    public CloudServer(int port) {
        requestedPort = port;
        endpoints.put("SendCode", this::sendCode);
        endpoints.put("register", this::register);
        endpoints.put("forgetpwd", this::forgetPwd);
        endpoints.put("newLogin", this::newLogin);
        endpoints.put("swap_master", this::swapMaster);
        endpoints.put("get_master_list", (acc, p) -> ok(masterArray(acc, "master_mac")));
        endpoints.put("get_master_user", this::masterUsers);
        endpoints.put("get_devices", (acc, p) -> listOf(acc, p.get("master_id"), "devices"));
        endpoints.put("get_scene_lists", (acc, p) -> listOf(acc, p.get("master_id"), "scenes"));
        endpoints.put("get_scene_shortcut", (acc, p) -> listOf(acc, p.get("master_id"), "scene_shortcuts"));
        endpoints.put("get_device_shortcut", (acc, p) -> listOf(acc, p.get("master_id"), "device_shortcuts"));
        endpoints.put("floor_lists", (acc, p) -> listOf(acc, p.get("master_id"), "floors"));
        endpoints.put("get_rooms", (acc, p) -> listOf(acc, p.get("master_id"), "rooms"));
        endpoints.put("getWeather", this::weather);
        endpoints.put("zigbeeCMDs", this::zigbeeCmds);
        commands.put("get", this::masterInfo);
        controls.put("code", b -> lastCode(str(b, "mobile")) == null ? err("404", "没有发送过验证码")
                : ok(lastCode(str(b, "mobile"))));
        controls.put("seed", this::seed);
        controls.put("expire", this::expire);
        controls.put("alias", this::alias);
        controls.put("push_poll", this::pushPoll);
    }

    // ---------------------------------------------------------------- lifecycle

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() { if (server != null) server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) {
        CloudServer s = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println("http://127.0.0.1:" + s.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    void serve(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            if (name.startsWith("stub/")) {
                reply = control(name.substring(5), body);
            } else {
                String query = ex.getRequestURI().getRawQuery();
                String form = query == null ? body : body.isEmpty() ? query : query + "&" + body;
                reply = call(name, ex.getRequestHeaders().getFirst("token"), form);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    /** Form parameters "a=b&c=d", split at the first '=', never URL-decoded (the app does not encode). */
    static Map<String, String> parseForm(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        if (form == null) return p;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) p.put(pair, "");
            else p.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return p;
    }

    /** Handles one app request (also usable in-process): endpoint name, token header, raw form body. */
    public synchronized String call(String name, String token, String form) {
        Map<String, String> p = parseForm(form);
        String out = gson.toJson(reply(name, token, p));
        System.out.println("[cloud] " + name + " " + p + " -> " + out);
        return out;
    }

    JsonObject reply(String name, String token, Map<String, String> p) {
        Endpoint e = endpoints.get(name);
        if (e == null) return err("404", "接口不存在");
        Account acc = token == null ? null : tokens.get(token);
        if (!OPEN.contains(name) && acc == null) return err("401", TOKEN_MSG);
        try {
            return e.handle(OPEN.contains(name) ? null : acc, p);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return err("500", "服务器内部错误");
        }
    }

    /** Control API: the same for /stub/NAME over HTTP and for in-process callers. */
    public synchronized String control(String name, String json) {
        Control c = controls.get(name);
        if (c == null) return gson.toJson(err("404", "没有这个控制命令"));
        JsonObject body;
        try {
            JsonElement el = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json);
            body = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            return gson.toJson(err("400", "JSON格式错误"));
        }
        try {
            return gson.toJson(c.handle(body));
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return gson.toJson(err("400", "控制命令参数错误: " + ex.getMessage()));
        }
    }

    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    public synchronized void queuePush(String alias, String messageJson) {
        pushQueue.computeIfAbsent(alias, k -> new ArrayList<>()).add(messageJson);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.addProperty("msg", "成功");
        if (data instanceof JsonElement) o.add("data", (JsonElement) data);
        else if (data != null) o.addProperty("data", data.toString());
        return o;
    }

    static JsonObject err(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** A member as a string: "" when missing or null, the JSON text for arrays/objects. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String orEmpty(String s) { return s == null ? "" : s; }

    String freshId() { return String.valueOf(nextId++); }

    /** The master with this id if the account is bound to it, else null. */
    Master boundMaster(Account acc, String masterId) {
        return masterId != null && acc.access.containsKey(masterId) ? masters.get(masterId) : null;
    }

    JsonObject masterJson(Account acc, Master m, String macKey) {
        JsonObject o = new JsonObject();
        o.addProperty(macKey, m.mac);
        o.addProperty("master_id", m.id);
        o.addProperty("master_name", m.name);
        o.addProperty("onenet_id", m.onenetId);
        o.addProperty("online", m.online);
        o.addProperty("present", m.id.equals(acc.present) ? "1" : "0");
        o.addProperty("type", m.type);
        o.addProperty("access", acc.access.get(m.id));
        return o;
    }

    JsonArray masterArray(Account acc, String macKey) {
        JsonArray a = new JsonArray();
        for (String id : acc.access.keySet()) a.add(masterJson(acc, masters.get(id), macKey));
        return a;
    }

    // ---------------------------------------------------------------- account endpoints

    JsonObject sendCode(Account none, Map<String, String> p) {
        String mobile = orEmpty(p.get("mobile")), type = orEmpty(p.get("type"));
        if (!mobile.matches("\\d{11}")) return err("400", "手机号格式错误");
        if (type.equals("1") && accounts.containsKey(mobile)) return err("400", "该手机号已注册");
        if (type.equals("2") && !accounts.containsKey(mobile)) return err("400", "该手机号未注册");
        if (!type.equals("1") && !type.equals("2")) return err("400", "验证码类型错误");
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok(null);
    }

    /** Checks and uses up the code sent to this mobile; returns an error reply or null. */
    JsonObject useCode(String mobile, String code) {
        String expected = pendingCodes.get(mobile);
        if (expected == null || !expected.equals(code)) return err("400", "验证码错误");
        pendingCodes.remove(mobile);
        return null;
    }

    JsonObject register(Account none, Map<String, String> p) {
        String mobile = orEmpty(p.get("mobile")), password = orEmpty(p.get("password"));
        if (accounts.containsKey(mobile)) return err("400", "该手机号已注册");
        if (password.isEmpty()) return err("400", "密码不能为空");
        JsonObject bad = useCode(mobile, p.get("code"));
        if (bad != null) return bad;
        Account a = new Account();
        a.mobile = mobile;
        a.password = password;
        a.userId = freshId();
        a.oneNetUserId = freshId();
        accounts.put(mobile, a);
        JsonObject data = new JsonObject();
        data.addProperty("userId", a.userId);
        data.addProperty("oneNetUserId", a.oneNetUserId);
        return ok(data);
    }

    JsonObject forgetPwd(Account none, Map<String, String> p) {
        Account a = accounts.get(orEmpty(p.get("mobile")));
        String password = orEmpty(p.get("password"));
        if (a == null) return err("400", "该手机号未注册");
        if (password.isEmpty() || !password.equals(p.get("repassword"))) return err("400", "两次输入的密码不一致");
        JsonObject bad = useCode(a.mobile, p.get("code"));
        if (bad != null) return bad;
        a.password = password;
        return ok(null);
    }

    JsonObject newLogin(Account none, Map<String, String> p) {
        Account a = accounts.get(orEmpty(p.get("mobile")));
        if (a == null || !a.password.equalsIgnoreCase(orEmpty(p.get("password")))) return err("400", "账号或密码错误");
        if (a.token != null) tokens.remove(a.token);
        a.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a.token, a);
        JsonObject user = new JsonObject();
        user.addProperty("token", a.token);
        user.addProperty("userid", a.userId);
        user.addProperty("username", a.mobile);
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("master", masterArray(a, "mac"));
        return ok(data);
    }

    // ---------------------------------------------------------------- master data endpoints

    JsonObject swapMaster(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        acc.present = m.id;
        return ok(null);
    }

    JsonObject masterUsers(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        JsonArray a = new JsonArray();
        for (Account u : accounts.values()) {
            if (!u.access.containsKey(m.id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("userid", u.userId);
            o.addProperty("username", u.mobile);
            o.addProperty("mobile", u.mobile);
            o.addProperty("access", u.access.get(m.id));
            a.add(o);
        }
        return ok(a);
    }

    /** One of the master's stored lists, each row with master_id (and master_mac / userid where the app reads them). */
    JsonObject listOf(Account acc, String masterId, String kind) {
        Master m = boundMaster(acc, masterId);
        if (m == null) return err("400", "主机不存在或无权限");
        JsonArray a = new JsonArray();
        for (JsonObject row : m.list(kind)) {
            JsonObject o = row.deepCopy();
            if (!kind.equals("scenes")) o.addProperty("master_id", m.id);
            if (kind.equals("devices")) o.addProperty("master_mac", m.mac);
            if (kind.equals("scene_shortcuts")) o.addProperty("userid", acc.userId);
            a.add(o);
        }
        return ok(a);
    }

    JsonObject weather(Account acc, Map<String, String> p) {
        String masterId = orEmpty(p.get("masterId"));
        if (masterId.isEmpty()) return ok(new JsonObject());
        Master m = boundMaster(acc, masterId);
        if (m == null) return err("400", "主机不存在或无权限");
        JsonObject o = new JsonObject();
        for (String k : WEATHER) o.addProperty(k, str(m.weather, k));
        return ok(o);
    }

    JsonObject zigbeeCmds(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        JsonObject cmd;
        try {
            cmd = JsonParser.parseString(orEmpty(p.get("cmd"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return err("400", "命令格式错误");
        }
        Command c = commands.get(str(cmd, "cmd"));
        return c == null ? err("400", "不支持的命令") : c.handle(acc, m, cmd, p);
    }

    JsonObject masterInfo(Account acc, Master m, JsonObject cmd, Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("type", m.type);
        JsonObject alter = new JsonObject(), doorbell = new JsonObject(), wifi = new JsonObject();
        alter.addProperty("trigger_id", m.alarmTrigger);
        doorbell.addProperty("trigger_id", m.doorbellTrigger);
        wifi.addProperty("sta_ssid", m.ssid);
        data.add("alter", alter);
        data.add("doorbell", doorbell);
        data.add("wifi", wifi);
        return ok(data);
    }

    // ---------------------------------------------------------------- control calls

    JsonObject seed(JsonObject b) {
        String mobile = str(b, "mobile");
        Account acc = accounts.get(mobile);
        if (acc == null) return err("400", "该手机号未注册");
        JsonObject mj = b.has("master") && b.get("master").isJsonObject() ? b.getAsJsonObject("master") : new JsonObject();
        String id = str(mj, "master_id").isEmpty() ? freshId() : str(mj, "master_id");
        Master m = masters.get(id);
        if (m == null) {
            m = new Master();
            m.id = id;
            m.name = "网关" + id;
            m.mac = String.format("00124B%010X", Long.parseLong(freshId()));
            m.onenetId = freshId();
            m.type = "34001";
            m.online = "1";
            masters.put(id, m);
        }
        if (mj.has("master_name")) m.name = str(mj, "master_name");
        if (mj.has("mac")) m.mac = str(mj, "mac");
        if (mj.has("onenet_id")) m.onenetId = str(mj, "onenet_id");
        if (mj.has("type")) m.type = str(mj, "type");
        if (mj.has("online")) m.online = str(mj, "online");
        acc.access.put(m.id, "1");
        if (acc.access.size() == 1) acc.present = m.id;
        for (String kind : KEYS.keySet()) {
            if (b.has(kind) && b.get(kind).isJsonArray())
                for (JsonElement e : b.getAsJsonArray(kind)) store(m, kind, e.getAsJsonObject());
        }
        if (b.has("weather") && b.get("weather").isJsonObject()) {
            m.weather = new JsonObject();
            for (String k : WEATHER) m.weather.addProperty(k, str(b.getAsJsonObject("weather"), k));
        }
        JsonObject data = new JsonObject();
        data.addProperty("userid", acc.userId);
        data.addProperty("master_id", m.id);
        data.addProperty("mac", m.mac);
        data.addProperty("onenet_id", m.onenetId);
        return ok(data);
    }

    /** Adds a row to one of the master's lists (replacing a row with the same id); missing keys become "". */
    void store(Master m, String kind, JsonObject in) {
        String[] keys = KEYS.get(kind);
        JsonObject row = in.deepCopy();
        if (str(row, keys[0]).isEmpty()) row.addProperty(keys[0], freshId());
        if (kind.equals("devices") && str(row, "devid").isEmpty()) row.addProperty("devid", freshId());
        List<JsonObject> list = m.list(kind);
        for (String k : keys) {
            if (k.equals("sort") || (k.equals("order") && kind.equals("rooms"))) {
                String v = str(row, k);
                row.addProperty(k, v.matches("-?\\d+") ? Integer.parseInt(v) : list.size() + 1);
            } else if (k.equals("setting")) {
                row.add(k, settingArray(row.get(k)));
            } else if (!row.has(k) || row.get(k).isJsonNull()) {
                row.addProperty(k, "");
            }
        }
        String id = str(row, keys[0]);
        list.removeIf(old -> str(old, keys[0]).equals(id));
        list.add(row);
    }

    /** A device's setting as a JSON array, whether given as an array or as its JSON text. */
    static JsonElement settingArray(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e;
        try {
            JsonElement parsed = JsonParser.parseString(e.getAsString());
            if (parsed.isJsonArray()) return parsed;
        } catch (RuntimeException ignored) {
            // keep as given
        }
        return e.getAsString().isEmpty() ? new JsonArray() : e;
    }

    JsonObject expire(JsonObject b) {
        Account a = accounts.get(str(b, "mobile"));
        if (a == null) return err("400", "该手机号未注册");
        if (a.token != null) tokens.remove(a.token);
        a.token = null;
        return ok(null);
    }

    JsonObject alias(JsonObject b) {
        String alias = str(b, "alias");
        if (alias.isEmpty()) return err("400", "别名不能为空");
        aliases.add(alias);
        return ok(null);
    }

    JsonObject pushPoll(JsonObject b) {
        JsonArray a = new JsonArray();
        List<String> queued = pushQueue.remove(str(b, "alias"));
        if (queued != null) queued.forEach(a::add);
        return ok(a);
    }
}
