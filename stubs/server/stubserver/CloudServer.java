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
        String name;                                           // set by edit_userName; until then the mobile stands for it
        final Map<String, String> access = new LinkedHashMap<>(); // master id -> access ("1" admin)
    }

    public static class Master {
        String id, name, mac, onenetId, type, online;
        String alarmTrigger = "-1", doorbellTrigger = "-1", ssid = "";
        String defaultMusic = "";                      // device id chosen by music_set_default_music
        String firmware = "100";                       // firmware revision the gateway runs
        String upgradeTo = "";                         // revision being flashed, "" when none
        long upgradeStarted;                           // when the flashing began (ms)
        boolean permitJoin;                            // the Zigbee network open to new devices
        JsonObject weather = new JsonObject();
        JsonObject led = defaultLed();                 // the master's own LED (type 34001 edit/get)
        JsonObject musicControl = new JsonObject();    // last music_control command
        JsonArray ringtones = new JsonArray();         // the ringtones the gateway holds (seeded)
        JsonObject music = new JsonObject();           // its ringtone: the last play/stop it was told
        final Map<String, List<JsonObject>> lists = new HashMap<>(); // "devices", "rooms", ..., "triggers", "rf_triggers"
        final Map<String, Set<String>> roomRights = new HashMap<>(); // user id -> the rooms given to that user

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
            "in_range", new String[]{"mac", "type", "status"},
            "scenes", new String[]{"id", "icon", "name", "is_push", "message", "enable", "devid", "action", "condition", "condition_type", "roomId"},
            "scene_shortcuts", new String[]{"id", "scene_id", "order", "devid"},
            "device_shortcuts", new String[]{"shortcut_id", "device_id", "devid", "type", "icon", "name", "status", "room_name"},
            "rf_devices", new String[]{"id", "device_id", "type", "dataid", "name", "room_id", "icon", "code", "setting"});
    /** Shortcut types whose key is an infrared code: the app reads their dataid instead of ch. */
    static final Set<String> INFRARED = Set.of("12211", "12311", "12411", "12511", "12611", "12711", "12811", "12911", "13911");
    /** Fields of the master LED, as MasterControlActivity sends them. */
    static final String[] LED_KEYS = {"value", "level", "rgb", "blink_count", "blink_interval"};
    static final String OFFLINE_MSG = "主机已经掉线";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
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
    final Map<String, String> shareKeys = new HashMap<>();    // share key -> master id
    /** The latest gateway firmware, as get_last_firmware_info answers it; set through /stub/firmware. */
    JsonObject latestFirmware = firmware("100", "", "");
    /** How long a gateway takes to flash a new firmware. */
    static final long UPGRADE_MS = 10000;
    int nextId = 1000;
    final int requestedPort;
    HttpServer server;
    JsonObject latestApp;  // the newest app released (control app_version), null while the app is the latest
    byte[] appPackage;     // its package
    final Map<String, JsonObject> hotels = new LinkedHashMap<>(); // hotel id -> {hotel_id, hotel_name, users: [mobile], rooms: [{room_no, master_id}]}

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
        endpoints.put("floor_add", (acc, p) -> addPlace(acc, p, "floors"));
        endpoints.put("add__room", (acc, p) -> addPlace(acc, p, "rooms"));
        endpoints.put("floor_edit", (acc, p) -> editPlace(find(acc, "floors", "id", p.get("id")), p));
        endpoints.put("edit__room", (acc, p) -> editPlace(find(acc, "rooms", "id", p.get("room_id")), p));
        endpoints.put("floor_delete", (acc, p) -> deletePlace(find(acc, "floors", "id", p.get("id"))));
        endpoints.put("delete__room", (acc, p) -> deletePlace(find(acc, "rooms", "id", p.get("room_id"))));
        endpoints.put("getWeather", this::weather);
        endpoints.put("zigbeeCMDs", this::zigbeeCmds);
        endpoints.put("get_master_status", this::masterStatus);
        endpoints.put("trigger_scene", this::triggerScene);
        endpoints.put("get_scene_trigger_list", this::sceneTriggerList);
        endpoints.put("edit_scene", this::editScene);
        endpoints.put("add_scene", this::addScene);
        endpoints.put("delete_scene", this::deleteScene);
        endpoints.put("add_scene_shortcut", this::addSceneShortcut);
        endpoints.put("add_device_shortcut", this::addDeviceShortcut);
        endpoints.put("delete_scene_shortcut", (acc, p) -> deleteShortcut(acc, "scene_shortcuts", p.get("shortcut_id")));
        endpoints.put("delete_device_shortcut", (acc, p) -> deleteShortcut(acc, "device_shortcuts", p.get("shortcut_id")));
        endpoints.put("delete_devices", this::deleteDevice);
        endpoints.put("delete_lock_device", this::deleteDevice);
        endpoints.put("device_delete", this::deleteSubDevice);
        endpoints.put("get_ShareCode", this::shareCode);
        endpoints.put("music_set_default_music", this::defaultMusic);
        endpoints.put("bindZigbeeMaseter", this::bindMaster);
        endpoints.put("bindShareMaster", this::bindShareMaster);
        endpoints.put("edit_master_name", this::editMasterName);
        endpoints.put("delete_master", this::deleteMaster);
        endpoints.put("swap_master_auth", this::swapMasterAuth);
        endpoints.put("add_userOfaccount", this::addUser);
        endpoints.put("delete_user", this::deleteUser);
        endpoints.put("user_get_room", this::userRooms);
        endpoints.put("user_set_room", this::setUserRooms);
        endpoints.put("get_presonal_info", this::personalInfo);
        endpoints.put("edit_userName", (acc, p) -> {
            if (orEmpty(p.get("name")).trim().isEmpty()) return err("400", "名称不能为空");
            acc.name = p.get("name").trim();
            return ok(null);
        });
        endpoints.put("editpwd", (acc, p) -> {
            if (!acc.password.equalsIgnoreCase(orEmpty(p.get("old_password")))) return err("400", "原密码错误");
            if (orEmpty(p.get("new_password")).isEmpty() || !p.get("new_password").equals(p.get("re_password"))) return err("400", "两次输入的密码不一致");
            acc.password = p.get("new_password");
            return ok(null);
        });
        endpoints.put("update_mobile", this::updateMobile);
        endpoints.put("add_hotel", this::addHotel);
        endpoints.put("add_hotel_user", this::addHotelUser);
        endpoints.put("add_hotel_room_master", this::addHotelRoom);
        endpoints.put("get_hotel_master_list", this::hotelMasters);
        endpoints.put("get_app_version", (acc, p) -> latestApp == null ? err("203", "已是最新版本") : ok(latestApp.deepCopy()));
        endpoints.put("get_urls", (acc, p) -> { // the help and more-devices pages the app opens in a browser
            JsonObject data = new JsonObject(), help = new JsonObject(), device = new JsonObject();
            help.addProperty("url", "http://127.0.0.1:" + port() + "/page/help");
            device.addProperty("url", "http://127.0.0.1:" + port() + "/page/device");
            data.add("help", help);
            data.add("device", device);
            return ok(data);
        });
        endpoints.put("get_last_firmware_info", (acc, p) -> ok(latestFirmware.deepCopy()));
        endpoints.put("get_upgrade_progress", this::upgradeProgress);
        endpoints.put("get_master_devices", this::joinedDevices);
        endpoints.put("add_devices", (acc, p) -> addDevice(acc, p, orEmpty(p.get("type"))));
        endpoints.put("add_lock_device", (acc, p) -> addDevice(acc, p, "25911"));
        endpoints.put("deit_devices", this::editDevice);
        endpoints.put("edit_lock_device", this::editDevice);
        endpoints.put("get_devid", this::freeDevids);
        endpoints.put("device_adds", this::addScannedDevice);
        endpoints.put("device_update", this::updateScannedDevice);
        endpoints.put("CMDs", this::rfCmd);
        endpoints.put("rf_add_edit_device", this::addEditRfDevice);
        endpoints.put("rf_get_devices", this::rfDevices);
        endpoints.put("deit_setting", this::editSetting);
        endpoints.put("rf_enter_learn", this::enterLearn);
        endpoints.put("outlet_get_electric", this::electric);
        endpoints.put("get_device_detail", (acc, p) -> {
            Found d = find(acc, "devices", "id", p.get("device_id"));
            return d == null ? err("400", "设备不存在") : ok(d.row.deepCopy());
        });
        endpoints.put("lock_get_temp_pwd", this::guestPassword);
        endpoints.put("lock_compare_password", (acc, p) -> {
            Found d = find(acc, "devices", "id", p.get("device_id"));
            if (d == null) return err("400", "设备不存在");
            JsonObject data = new JsonObject();
            boolean same = !str(d.row, "pwd_md5").isEmpty() && str(d.row, "pwd_md5").equals(p.get("password"));
            data.addProperty("result", same ? 1 : 2);
            return ok(data);
        });
        endpoints.put("lock_set_password", this::setGesture);
        endpoints.put("lock_create_user", this::createLockUser);
        endpoints.put("lock_add_password", this::enrol);
        endpoints.put("lock_add_user", this::saveLockUser);
        endpoints.put("lock_get_user_list", (acc, p) -> {
            Found d = find(acc, "devices", "id", p.get("device_id"));
            if (d == null) return err("400", "设备不存在");
            JsonArray a = new JsonArray();
            for (JsonObject u : d.m.list("lock_users"))
                if (sameId(str(u, "device_id"), str(d.row, "id")) && !str(u, "id").isEmpty() && ("2".equals(p.get("type")) == "3".equals(str(u, "type")))) a.add(u.deepCopy());
            return ok(a);
        });
        endpoints.put("lock_get_user", (acc, p) -> {
            Found u = find(acc, "lock_users", "id", p.get("userid"));
            if (u == null) return err("400", "用户不存在");
            JsonObject data = u.row.deepCopy();
            for (String[] k : new String[][]{{"is_set_digit", "digit"}, {"is_set_fingerprint", "fingerprints"}, {"is_set_iccard", "iccard"}}) {
                StringBuilder set = new StringBuilder();
                for (int i = 1; i <= 3; i++) set.append(u.row.has(k[1] + i) ? "1" : "0");
                data.addProperty(k[0], set.toString());
            }
            return ok(data);
        });
        endpoints.put("lock_delete_user", (acc, p) -> deleteLockUser(acc, p));
        endpoints.put("lock_delete_user2", (acc, p) -> deleteLockUser(acc, p));
        endpoints.put("lock_get_warning", (acc, p) -> {
            Found d = find(acc, "devices", "id", p.get("device_id"));
            if (d == null) return err("400", "设备不存在");
            return ok(d.row.has("warning") ? d.row.getAsJsonObject("warning").deepCopy() : warningPolicy(Map.of()));
        });
        endpoints.put("lock_set_warning", (acc, p) -> {
            Found d = find(acc, "devices", "id", p.get("device_id"));
            if (d == null) return err("400", "设备不存在");
            JsonObject old = d.row.has("warning") ? d.row.getAsJsonObject("warning") : warningPolicy(Map.of());
            Map<String, String> form = new HashMap<>(); // what is not sent is left as it was
            for (Map.Entry<String, JsonElement> e : old.entrySet())
                form.put(e.getKey(), e.getValue().isJsonArray() ? e.getValue().toString().replaceAll("[\\[\\]]", "") : e.getValue().getAsString());
            form.putAll(p);
            d.row.add("warning", warningPolicy(form));
            return ok(null);
        });
        endpoints.put("lock_get_rest_user", (acc, p) -> {
            Found d = find(acc, "devices", "id", p.get("device_id"));
            JsonObject all = masterUsers(acc, p);
            if (d == null || !"200".equals(str(all, "code"))) return d == null ? err("400", "设备不存在") : all;
            JsonArray rest = new JsonArray();
            for (JsonElement u : all.getAsJsonArray("data"))
                if (d.m.list("lock_users").stream().noneMatch(l -> sameId(str(l, "device_id"), str(d.row, "id")) && str(l, "m_userid").equals(str(u.getAsJsonObject(), "userid")))) rest.add(u);
            return ok(rest);
        });
        endpoints.put("lock_out_learn", (acc, p) -> find(acc, "devices", "id", p.get("device_id")) == null ? err("400", "设备不存在") : ok(new JsonObject())); // the stand-in lock keeps no learn mode
        endpoints.put("lock_get_system_setting", (acc, p) -> {
            Found d = find(acc, "devices", "id", p.get("device_id"));
            if (d == null) return err("400", "设备不存在");
            JsonObject data = new JsonObject();
            data.addProperty("name", str(d.row, "name"));
            JsonObject room = rowOf(d.m, "rooms", "id", str(d.row, "room_id"));
            data.addProperty("room_name", room == null ? "" : str(room, "name"));
            for (String k : new String[]{"hardware_version", "software_version"}) data.addProperty(k, str(d.row, k)); // as the lock reports them (seeded)
            data.addProperty("is_set_password", str(d.row, "pwd_md5").isEmpty() ? 0 : 1);
            data.addProperty("is_password", "1".equals(str(d.row, "is_password")) ? 1 : 0);
            return ok(data);
        });
        endpoints.put("lock_get_open_log", (acc, p) -> lockLog(acc, p, "open"));
        endpoints.put("lock_get_warning_log", (acc, p) -> lockLog(acc, p, "warning"));
        endpoints.put("lock_cancel_temp_pwd", (acc, p) -> {
            Found t = find(acc, "guest_passwords", "id", p.get("id"));
            if (t == null) return err("400", "密码不存在");
            t.m.list("guest_passwords").remove(t.row);
            return ok(null);
        });
        endpoints.put("outlet_get_electric_log", this::electricLog);
        endpoints.put("outlet_get_timer_list", this::timerList);
        endpoints.put("outlet_get_timer_detail", (acc, p) -> {
            Found t = find(acc, "timers", "id", p.get("id"));
            return t == null ? err("400", "定时不存在") : ok(t.row.deepCopy());
        });
        endpoints.put("outlet_add_timer", this::addTimer);
        endpoints.put("outlet_edit_timer", this::editTimer);
        endpoints.put("outlet_delete_timer", (acc, p) -> {
            Found t = find(acc, "timers", "id", p.get("id"));
            if (t == null) return err("400", "定时不存在");
            t.m.list("timers").remove(t.row);
            return ok(null);
        });
        endpoints.put("outlet_get_count_down", this::countDown);
        endpoints.put("outlet_set_count_down", this::setCountDown);
        endpoints.put("rf_delete_devices", this::deleteRfDevice);
        endpoints.put("get_sensor_loglist", this::sensorLog);
        endpoints.put("device_status", this::deviceStatus);
        endpoints.put("device_commands", this::deviceCommands);
        commands.put("zb_permit_join", (acc, m, cmd, p) -> {
            m.permitJoin = "1".equals(str(cmd, "value"));
            return ok(new JsonObject());
        });
        commands.put("delete", this::leaveNetwork);
        commands.put("delete_password", (acc, m, cmd, p) -> {
            JsonObject lock = rowOf(m, "devices", "devid", str(cmd, "devid")), user = cmd.has("user") ? cmd.getAsJsonObject("user") : new JsonObject();
            JsonObject u = lock == null ? null : lockUser(new Found(m, lock), str(user, "id"));
            if (u == null) return err("400", "门锁用户不存在");
            JsonObject slot = user.has("password") ? user.getAsJsonObject("password") : new JsonObject();
            u.remove(str(slot, "type") + str(slot, "id"));
            return ok(null);
        });
        commands.put("door_lock_sync_data", (acc, m, cmd, p) -> rowOf(m, "devices", "mac", str(cmd, "mac")) == null
                ? deviceOffline() : ok(new JsonObject()));
        commands.put("query", this::query);
        commands.put("control", this::control);
        commands.put("get", this::masterInfo);
        commands.put("edit", this::edit);
        commands.put("trig_data", this::trigData);
        commands.put("send_data", this::trigData);
        commands.put("music_control", this::musicControl);
        controls.put("code", b -> lastCode(str(b, "mobile")) == null ? err("404", "没有发送过验证码")
                : ok(lastCode(str(b, "mobile"))));
        controls.put("seed", this::seed);
        controls.put("expire", this::expire);
        controls.put("alias", this::alias);
        controls.put("push_poll", this::pushPoll);
        controls.put("triggers", this::triggers);
        controls.put("share_key", b -> shareKeys.containsKey(str(b, "key")) ? ok(shareKeys.get(str(b, "key")))
                : err("404", "分享码不存在"));
        controls.put("device", this::deviceState);
        controls.put("master", b -> masters.containsKey(str(b, "master_id")) ? ok(masterState(masters.get(str(b, "master_id"))))
                : err("404", "主机不存在"));
        controls.put("set_online", this::setOnline);
        controls.put("gateway", this::gateway);
        controls.put("in_range", this::inRange);
        controls.put("rf_sensor", this::rfSensor);
        controls.put("wifi_device", this::wifiDevice);
        controls.put("sensor_event", this::sensorEvent);
        controls.put("outlet_reading", this::outletReading);
        controls.put("lock_event", this::lockEvent);
        controls.put("app_version", b -> { // a newer app released: version, desc, active ("2" forced), size of its package; none without a version
            if (str(b, "version").isEmpty()) return ok(latestApp = null);
            latestApp = new JsonObject();
            for (String k : new String[]{"version", "desc", "active"}) latestApp.addProperty(k, str(b, k));
            latestApp.addProperty("url", "http://127.0.0.1:" + port() + "/app/homeiot.apk");
            appPackage = new byte[intOf(str(b, "size"))];
            random.nextBytes(appPackage);
            return ok(latestApp.deepCopy());
        });
        controls.put("firmware", b -> ok(latestFirmware = firmware(str(b, "firmware_revision"), str(b, "firmware_note"), str(b, "iot_update_script"))));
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
            String query = ex.getRequestURI().getRawQuery();
            String token = ex.getRequestHeaders().getFirst("token");
            if (name.equals("app/homeiot.apk") && appPackage != null) { // the latest app's package, for its download
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, appPackage.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(appPackage); }
                return;
            }
            String page = Map.of("page/help", "帮助", "page/device", "更多智能设备").get(name); // the pages get_urls hands out
            if (page != null) {
                byte[] html = ("<html><body><h1>" + page + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, html.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(html); }
                return;
            }
            if (name.startsWith("stub/")) {
                reply = control(name.substring(5), body);
            } else if (name.equals("cmds") || name.startsWith("cmds/")) {
                reply = deviceCloud(name, query, body);
            } else if (orEmpty(ex.getRequestHeaders().getFirst("Content-Type")).contains("application/json")) {
                reply = callJson(name, token, query, body); // device_delete sends a JSON body
            } else {
                String form = query == null ? body : body.isEmpty() ? query : query + "&" + body;
                reply = call(name, token, form);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    /** Form parameters "a=b&c=d", split at the first '=' and URL-decoded (most screens send raw text, which decodes to itself). */
    static Map<String, String> parseForm(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        if (form == null) return p;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) p.put(pair, "");
            else p.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return p;
    }

    static String decode(String value) {
        try {
            return java.net.URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value; // a bare '%' in raw text
        }
    }

    /** Handles one app request (also usable in-process): endpoint name, token header, raw form body. */
    public synchronized String call(String name, String token, String form) {
        return respond(name, token, parseForm(form));
    }

    /** The same for a JSON body: its members (as strings) become the parameters, after any query ones. */
    public synchronized String callJson(String name, String token, String query, String json) {
        Map<String, String> p = parseForm(query);
        try {
            JsonElement el = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json);
            if (el.isJsonObject()) for (String k : el.getAsJsonObject().keySet()) p.put(k, str(el.getAsJsonObject(), k));
        } catch (RuntimeException ex) {
            return gson.toJson(err("400", "JSON格式错误"));
        }
        return respond(name, token, p);
    }

    String respond(String name, String token, Map<String, String> p) {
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

    /** A success that the app shows by its message. */
    static JsonObject done(String msg) {
        JsonObject o = ok(null);
        o.addProperty("msg", msg);
        return o;
    }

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

    /** Two ids are the same when equal as text or as numbers ("7" and "07"); an empty id matches nothing. */
    static boolean sameId(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) return false;
        if (a.equals(b)) return true;
        try {
            return Long.parseLong(a.trim()) == Long.parseLong(b.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A JSON number for a numeric text, else the text itself. */
    static JsonElement number(String s) {
        try {
            return new com.google.gson.JsonPrimitive(Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return new com.google.gson.JsonPrimitive(s);
        }
    }

    static JsonObject defaultLed() {
        JsonObject led = new JsonObject();
        led.addProperty("value", 0);
        led.addProperty("rgb", 16777215);
        led.addProperty("level", 500);
        return led;
    }

    /** A row of the master's list whose key holds this id, else null. */
    static JsonObject rowOf(Master m, String kind, String key, String id) {
        for (JsonObject row : m.list(kind)) if (sameId(str(row, key), id)) return row;
        return null;
    }

    /** A row and the master holding it. */
    static class Found {
        final Master m;
        final JsonObject row;
        Found(Master m, JsonObject row) { this.m = m; this.row = row; }
    }

    /** The first row of this kind, in any master the account is bound to, whose key holds this id. */
    Found find(Account acc, String kind, String key, String id) {
        for (String masterId : acc.access.keySet()) {
            Master m = masters.get(masterId);
            JsonObject row = m == null ? null : rowOf(m, kind, key, id);
            if (row != null) return new Found(m, row);
        }
        return null;
    }

    /** The entry of a device's setting array for this ch, else null. */
    static JsonObject keyOf(JsonObject device, String ch) {
        JsonElement setting = device.get("setting");
        if (setting == null || !setting.isJsonArray()) return null;
        for (JsonElement e : setting.getAsJsonArray())
            if (e.isJsonObject() && sameId(str(e.getAsJsonObject(), "ch"), ch)) return e.getAsJsonObject();
        return null;
    }

    /** The reply of a gateway that cannot reach the device: data.code 17. */
    static JsonObject deviceOffline() {
        JsonObject o = err("400", "设备不在线");
        JsonObject data = new JsonObject();
        data.addProperty("code", 17);
        o.add("data", data);
        return o;
    }

    /** Queues a push message to every account bound to the master (alias = userid), as the gateway's report. */
    void pushToMaster(Master m, JsonObject message) {
        String json = gson.toJson(message);
        for (Account a : accounts.values()) if (a.access.containsKey(m.id)) queuePush(a.userId, json);
    }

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
        if ((type.equals("1") || type.equals("3")) && accounts.containsKey(mobile)) return err("400", "该手机号已注册");
        if (type.equals("2") && !accounts.containsKey(mobile)) return err("400", "该手机号未注册");
        if (!type.matches("[123]")) return err("400", "验证码类型错误"); // 1 register, 2 new password, 3 a new mobile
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
        user.addProperty("username", nameOf(a));
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("master", masterArray(a, "mac"));
        return ok(data);
    }

    // ---------------------------------------------------------------- hotels

    JsonObject addHotel(Account acc, Map<String, String> p) {
        String id = orEmpty(p.get("hotel_id")), name = orEmpty(p.get("hotel_name")).trim();
        if (intOf(id) <= 0) return err("400", "酒店编号错误");
        if (name.isEmpty()) return err("400", "酒店名称不能为空");
        if (hotels.containsKey(id)) return err("400", "酒店已存在");
        JsonObject hotel = new JsonObject();
        hotel.addProperty("hotel_id", id);
        hotel.addProperty("hotel_name", name);
        hotel.add("users", new JsonArray());
        hotel.add("rooms", new JsonArray());
        hotels.put(id, hotel);
        return done("添加酒店成功");
    }

    /** add_hotel_user: the account runs the hotel's rooms, so it gets each room's master. */
    JsonObject addHotelUser(Account acc, Map<String, String> p) {
        JsonObject hotel = hotels.get(orEmpty(p.get("hotel_id")));
        if (hotel == null) return err("400", "酒店不存在");
        Account user = accounts.get(orEmpty(p.get("account")));
        if (user == null) return err("400", "账号未注册");
        if (!hotel.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(user.mobile))) hotel.getAsJsonArray("users").add(user.mobile);
        for (JsonElement room : hotel.getAsJsonArray("rooms")) user.access.putIfAbsent(str(room.getAsJsonObject(), "master_id"), "1");
        return done("绑定账号成功");
    }

    /** add_hotel_room_master: the master (by its mac, one the caller administers) serves this room number. */
    JsonObject addHotelRoom(Account acc, Map<String, String> p) {
        JsonObject hotel = hotels.get(orEmpty(p.get("hotel_id")));
        if (hotel == null) return err("400", "酒店不存在");
        if (intOf(p.get("room_no")) <= 0) return err("400", "房号错误");
        Master m = masterByMac(p.get("master_mac"));
        if (m == null || adminMaster(acc, m.id) == null) return err("400", "主机不存在或无权限");
        for (JsonElement room : hotel.getAsJsonArray("rooms"))
            if (str(room.getAsJsonObject(), "room_no").equals(p.get("room_no")) || str(room.getAsJsonObject(), "master_id").equals(m.id)) return err("400", "房间或主机已添加");
        JsonObject room = new JsonObject();
        room.addProperty("room_no", p.get("room_no"));
        room.addProperty("master_id", m.id);
        hotel.getAsJsonArray("rooms").add(room);
        for (JsonElement mobile : hotel.getAsJsonArray("users")) {
            Account user = accounts.get(mobile.getAsString());
            if (user != null) user.access.putIfAbsent(m.id, "1");
        }
        return done("添加房间成功");
    }

    /** get_hotel_master_list (account): the rooms of the hotels this account runs, each with its master. */
    JsonObject hotelMasters(Account acc, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject hotel : hotels.values()) {
            if (!hotel.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(orEmpty(p.get("account"))))) continue;
            for (JsonElement room : hotel.getAsJsonArray("rooms")) {
                Master m = masters.get(str(room.getAsJsonObject(), "master_id"));
                JsonObject o = new JsonObject();
                o.addProperty("master_id", m.id);
                o.addProperty("master_name", m.name);
                o.addProperty("room_no", str(room.getAsJsonObject(), "room_no"));
                o.addProperty("online", "1".equals(m.online) ? 1 : 0);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("master_list", list);
        return ok(data);
    }

    // ---------------------------------------------------------------- floors and rooms

    /** A floor, or a room with the floors it is on: those it is ordered among (by sort or order). */
    static List<JsonObject> siblings(Master m, JsonObject place) {
        boolean room = place.has("floor_id");
        String key = room ? "order" : "sort";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : m.list(room ? "rooms" : "floors")) if (!room || sameId(str(row, "floor_id"), str(place, "floor_id"))) out.add(row);
        out.sort(Comparator.comparingInt(row -> intOf(str(row, key))));
        return out;
    }

    /** Puts the place at this 1-based position among its siblings and numbers them 1..n. */
    static void placeAt(Master m, JsonObject place, int position) {
        List<JsonObject> rows = siblings(m, place);
        rows.remove(place);
        rows.add(Math.max(0, Math.min(rows.size(), position - 1)), place);
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty(place.has("floor_id") ? "order" : "sort", i + 1);
    }

    /** floor_add (name) / add__room (name, floor_id): the new one comes last. */
    JsonObject addPlace(Account acc, Map<String, String> p, String kind) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        if (orEmpty(p.get("name")).trim().isEmpty()) return err("400", "名称不能为空");
        JsonObject place = new JsonObject();
        place.addProperty("id", freshId());
        place.addProperty("name", p.get("name").trim());
        if (kind.equals("rooms")) {
            if (rowOf(m, "floors", "id", p.get("floor_id")) == null) return err("400", "楼层不存在");
            place.addProperty("floor_id", p.get("floor_id"));
        }
        m.list(kind).add(place);
        placeAt(m, place, Integer.MAX_VALUE);
        return ok(null);
    }

    /** floor_edit / edit__room: a new name and (order) a new place among its siblings. */
    JsonObject editPlace(Found f, Map<String, String> p) {
        if (f == null) return err("400", "楼层或房间不存在");
        if (p.containsKey("name")) {
            if (p.get("name").trim().isEmpty()) return err("400", "名称不能为空");
            f.row.addProperty("name", p.get("name").trim());
        }
        if (p.containsKey("order")) placeAt(f.m, f.row, intOf(p.get("order")));
        return ok(null);
    }

    /** floor_delete (with its rooms) / delete__room: refused while a device is in it. */
    JsonObject deletePlace(Found f) {
        if (f == null) return err("400", "楼层或房间不存在");
        List<JsonObject> rooms = new ArrayList<>();
        if (f.row.has("floor_id")) rooms.add(f.row);
        else for (JsonObject room : f.m.list("rooms")) if (sameId(str(room, "floor_id"), str(f.row, "id"))) rooms.add(room);
        for (JsonObject room : rooms)
            if (f.m.list("devices").stream().anyMatch(d -> sameId(str(d, "room_id"), str(room, "id")))) return err("400", "该房间有设备！请先修改设备房间，或者删除设备！");
        f.m.list("rooms").removeAll(rooms);
        if (!f.row.has("floor_id")) f.m.list("floors").remove(f.row);
        List<JsonObject> rest = siblings(f.m, f.row);
        for (int i = 0; i < rest.size(); i++) rest.get(i).addProperty(f.row.has("floor_id") ? "order" : "sort", i + 1);
        return ok(null);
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
            o.addProperty("username", nameOf(u));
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
        Found wifi = m == null ? find(acc, "devices", "id", p.get("master_id")) : null;
        if (wifi != null) m = wifi.m; // a Wi-Fi device (curtain, remote) is addressed by its own id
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
        if ("34002".equals(m.type)) { // only a master with an LED reports it
            JsonObject led = new JsonObject();
            for (String k : new String[]{"value", "rgb", "level"}) led.add(k, m.led.get(k));
            data.add("led", led);
            JsonObject music = m.music.deepCopy();
            music.add("music_list", m.ringtones.deepCopy());
            data.add("music", music);
        }
        return ok(data);
    }

    /** cmd "edit": a device key when it names a devid, else the master's own LED. */
    JsonObject edit(Account acc, Master m, JsonObject cmd, Map<String, String> p) {
        if (!cmd.has("devid") && cmd.has("led")) return editLed(m, cmd);
        if (!cmd.has("devid") && cmd.has("music") && cmd.get("music").isJsonObject()) { // the ringtone: play (name, volume, time) or stop
            if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
            m.music = cmd.getAsJsonObject("music").deepCopy();
            return ok(m.music.deepCopy());
        }
        if (!cmd.has("devid") && cmd.has("mac")) return editByMac(m, cmd);
        if (!cmd.has("devid")) return err("400", "命令格式错误");
        if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
        String value = str(cmd, "value"), level = str(cmd, "level");
        String ch = str(cmd, "ch").isEmpty() ? "1" : str(cmd, "ch");
        if (!value.matches("-?\\d+") || !ch.matches("\\d+") || (cmd.has("level") && !level.matches("-?\\d+")))
            return err("400", "命令格式错误");
        JsonObject device = rowOf(m, "devices", "devid", str(cmd, "devid"));
        if (device == null) return deviceOffline();
        JsonObject key = keyOf(device, ch);
        if (key == null) return err("400", "该设备没有这个按键");
        key.addProperty("status", value);
        if (cmd.has("level")) key.addProperty("level", level);
        for (String k : new String[]{"rgb", "action", "time"}) if (cmd.has(k)) key.addProperty(k, str(cmd, k)); // a colour light's colour and mode
        device.addProperty("status", "1"); // the device answered, so it is online
        for (JsonObject s : m.list("device_shortcuts"))
            if (sameId(str(s, "device_id"), str(device, "id")) && sameId(str(s, "ch"), ch)) s.addProperty("status", value);
        JsonObject report = new JsonObject();
        report.addProperty("onenetid", m.onenetId);
        report.addProperty("type", str(device, "type"));
        report.add("devid", number(str(device, "devid")));
        report.add("ch", number(ch));
        report.addProperty("value", Long.parseLong(value));
        if (cmd.has("level")) report.addProperty("level", Long.parseLong(level));
        pushToMaster(m, report);
        return ok(key.deepCopy());
    }

    /** Stores the LED fields given (value 0|1, level 0-1000, rgb 24-bit, blink_*); data = the stored LED. */
    JsonObject editLed(Master m, JsonObject cmd) {
        if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
        JsonObject in;
        try {
            JsonElement e = cmd.get("led");
            in = e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
        } catch (RuntimeException ex) {
            return err("400", "命令格式错误");
        }
        JsonObject next = m.led.deepCopy();
        for (String k : LED_KEYS) {
            if (!in.has(k)) continue;
            String v = str(in, k);
            if (!v.matches("-?\\d+")) return err("400", "命令格式错误");
            long n = Long.parseLong(v);
            boolean bad = (k.equals("value") && n != 0 && n != 1) || (k.equals("level") && (n < 0 || n > 1000))
                    || (k.equals("rgb") && (n < 0 || n > 0xFFFFFF));
            if (bad) return err("400", "参数超出范围: " + k);
            next.addProperty(k, n);
        }
        m.led = next;
        return ok(m.led.deepCopy());
    }

    /** cmd "trig_data": sends a learnt RF/infrared code (dataid) through the device devid; recorded on the master. */
    JsonObject trigData(Account acc, Master m, JsonObject cmd, Map<String, String> p) {
        if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
        JsonObject device = rowOf(m, "devices", "devid", str(cmd, "devid"));
        if (device == null) return deviceOffline();
        JsonObject t = new JsonObject();
        t.addProperty("devid", str(device, "devid"));
        t.addProperty("type", str(cmd, "type"));
        t.addProperty("dataid", str(cmd, "dataid"));
        t.addProperty("ch", str(cmd, "ch"));
        if (cmd.has("value")) t.addProperty("value", str(cmd, "value")); // send_data: the code itself
        t.addProperty("time", System.currentTimeMillis() / 1000);
        m.list("rf_triggers").add(t);
        return ok(t.deepCopy());
    }

    /** The songs a music device holds unless it was seeded with its own ("songs": title, artist, duration). */
    static final String SONGS = "[{title:'晨光',artist:'林夏',duration:200},{title:'雨后',artist:'林夏',duration:185},{title:'远方',artist:'周远',duration:240}]";

    /**
     * cmd "music_control", kept as the master's last music control: the music device (by mac) plays,
     * pauses, skips, sets its volume or mutes, and reports its state as a push, as a real one does.
     */
    JsonObject musicControl(Account acc, Master m, JsonObject cmd, Map<String, String> p) {
        if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
        JsonObject c = cmd.deepCopy();
        c.addProperty("time", System.currentTimeMillis() / 1000);
        m.musicControl = c;
        JsonObject device = rowOf(m, "devices", "mac", str(cmd, "mac"));
        if (device == null || !Set.of("34101", "34111").contains(str(device, "type"))) return deviceOffline();
        JsonObject params;
        try {
            JsonElement message = cmd.get("message");
            params = (message.isJsonObject() ? message.getAsJsonObject() : JsonParser.parseString(message.getAsString()).getAsJsonObject()).getAsJsonObject("params");
        } catch (RuntimeException e) {
            return err("400", "命令格式错误");
        }
        if (!device.has("music_state")) device.add("music_state", JsonParser.parseString("{playstate:'pause',volume:7,mute:false,songid:0}"));
        JsonObject state = device.getAsJsonObject("music_state"), report = new JsonObject();
        JsonArray songs = device.has("songs") ? device.getAsJsonArray("songs") : JsonParser.parseString(SONGS).getAsJsonArray();
        int song = state.get("songid").getAsInt();
        String play = str(params, "playstate");
        if (play.equals("play") || play.equals("pause") || play.equals("next") || play.equals("prev")) {
            if (play.equals("next") || play.equals("prev")) song = (song + (play.equals("next") ? 1 : songs.size() - 1)) % songs.size();
            state.addProperty("playstate", play.equals("pause") ? "pause" : "play");
            state.addProperty("songid", song);
            report.addProperty("playstate", str(state, "playstate"));
            report.addProperty("progress", 0);
            report.addProperty("songid", song);
        } else if (params.has("volume") || params.has("mute")) {
            if (params.has("volume")) state.addProperty("volume", params.get("volume").getAsInt());
            state.addProperty("mute", params.has("mute") && params.get("mute").getAsBoolean());
            report.addProperty("volume", state.get("mute").getAsBoolean() ? 0 : state.get("volume").getAsInt());
            report.addProperty("mute", state.get("mute").getAsBoolean());
        } else {
            return err("400", "命令格式错误");
        }
        report.add("currsong", songs.get(song));
        JsonObject data = new JsonObject(), push = new JsonObject();
        data.addProperty("cmd", "control");
        data.add("params", report);
        push.addProperty("onenetid", m.onenetId);
        push.addProperty("cmd", "music_report");
        push.addProperty("type", str(device, "type"));
        push.addProperty("mac", str(device, "mac"));
        push.addProperty("data", data.toString());
        pushToMaster(m, push);
        return ok(state.deepCopy());
    }

    // ---------------------------------------------------------------- status, scene, shortcut and device endpoints

    /** type 1 (or none): master_id is a master, data "true"/"false" from its online flag; type 2: a (wifi) device id. */
    JsonObject masterStatus(Account acc, Map<String, String> p) {
        String id = orEmpty(p.get("master_id")), type = orEmpty(p.get("type"));
        if (type.equals("2")) {
            Found d = find(acc, "devices", "id", id);
            if (d == null) return err("400", "设备不存在或无权限");
            return ok(String.valueOf("1".equals(str(d.row, "status"))));
        }
        if (!type.equals("1") && !type.isEmpty()) return err("400", "类型错误"); // MasterActivity sends no type
        Master m = boundMaster(acc, id);
        if (m == null) return err("400", "主机不存在或无权限");
        return ok(String.valueOf("1".equals(m.online)));
    }

    /** Runs a scene by hand: recorded as a trigger of type "0". */
    JsonObject triggerScene(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        JsonObject scene = rowOf(m, "scenes", "id", p.get("scene_id"));
        if (scene == null) return err("400", "情景不存在");
        if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
        runActions(acc, m, scene, new HashSet<>());
        List<JsonObject> triggers = m.list("triggers");
        JsonObject t = new JsonObject();
        t.addProperty("scene_id", str(scene, "id"));
        t.addProperty("time", System.currentTimeMillis() / 1000);
        t.addProperty("type", "0");
        t.addProperty("triggerOrde", String.valueOf(triggers.size() + 1));
        triggers.add(t);
        return ok(new JsonObject());
    }

    /**
     * Runs a scene's actions as the gateway would: a device command (cmd "edit" with a devid) sets
     * that device's key, a scene action (31011) enables, disables or runs that scene; a delay
     * (33011) and the master's own actions only wait or sound, and change no stored state.
     */
    void runActions(Account acc, Master m, JsonObject scene, Set<JsonObject> ran) {
        if (!ran.add(scene)) return; // a scene runs once per trigger, even when scenes run each other
        JsonArray actions;
        try {
            actions = JsonParser.parseString(str(scene, "action")).getAsJsonArray();
        } catch (RuntimeException e) {
            return;
        }
        for (JsonElement e : actions) {
            if (!e.isJsonObject()) continue;
            JsonObject a = e.getAsJsonObject();
            if ("31011".equals(str(a, "type"))) {
                JsonObject other = rowOf(m, "scenes", "devid", str(a, "devid"));
                if (other == null) continue;
                if ("edit".equals(str(a, "cmd"))) other.addProperty("enable", str(a, "sta"));
                else runActions(acc, m, other, ran);
            } else if ("34001".equals(str(a, "type"))) { // the master's own light or ringtone
                edit(acc, m, a, Map.of());
            } else if ("music_control".equals(str(a, "cmd"))) {
                musicControl(acc, m, a, Map.of());
            } else {
                if ("33121".equals(str(a, "type")) && a.has("data")) a = a.getAsJsonObject("data").getAsJsonObject("cmd"); // a Wi-Fi device's command
                JsonObject device = rowOf(m, "devices", "devid", str(a, "devid"));
                if (!"edit".equals(str(a, "cmd")) || device == null) continue;
                JsonObject key = keyOf(device, str(a, "ch").isEmpty() ? "1" : str(a, "ch"));
                if ("2".equals(str(a, "value")) && key != null) { // 反转: the key takes the other state
                    a = a.deepCopy();
                    a.addProperty("value", "1".equals(str(key, "status")) ? 0 : 1);
                }
                edit(acc, m, a, Map.of());
            }
        }
    }

    /** The master's triggers, newest first. */
    static JsonArray newestFirst(Master m) {
        JsonArray a = new JsonArray();
        List<JsonObject> triggers = m.list("triggers");
        for (int i = triggers.size() - 1; i >= 0; i--) a.add(triggers.get(i).deepCopy());
        return a;
    }

    /** A page (from 1) of the master's scene triggers, newest first; limit defaults to 20. */
    JsonObject sceneTriggerList(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        String page = orEmpty(p.get("page")), limit = orEmpty(p.get("limit"));
        int pg = page.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(page)) : 1;
        int lim = limit.matches("\\d{1,6}") && Integer.parseInt(limit) > 0 ? Integer.parseInt(limit) : 20;
        JsonArray all = newestFirst(m), out = new JsonArray();
        for (int i = (pg - 1) * lim; i < Math.min(all.size(), pg * lim); i++) out.add(all.get(i));
        return ok(out);
    }

    /** The scene's fields that the editor sends, kept as sent (condition and action are JSON arrays). */
    static final String[] SCENE_FIELDS = {"name", "icon", "condition", "action", "message", "is_push", "condition_type"};

    static String sceneError(Map<String, String> p) {
        if (orEmpty(p.get("name")).trim().isEmpty()) return "名称不能为空";
        try {
            JsonParser.parseString(orEmpty(p.get("condition"))).getAsJsonArray();
            JsonParser.parseString(orEmpty(p.get("action"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return "条件或动作格式错误";
        }
        return null;
    }

    /** add_scene: a new scene of the master, enabled. */
    JsonObject addScene(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        if (sceneError(p) != null) return err("400", sceneError(p));
        JsonObject row = new JsonObject();
        for (String k : SCENE_FIELDS) row.addProperty(k, orEmpty(p.get(k)));
        row.addProperty("devid", orEmpty(p.get("devid")));
        row.addProperty("enable", "1");
        store(m, "scenes", row);
        JsonObject data = new JsonObject();
        data.addProperty("scene_id", str(m.list("scenes").get(m.list("scenes").size() - 1), "id"));
        return ok(data);
    }

    /** edit_scene: with only enable, enables or disables the scene; otherwise replaces its fields as the editor sends them. */
    JsonObject editScene(Account acc, Map<String, String> p) {
        Found s = find(acc, "scenes", "id", p.get("scene_id"));
        if (s == null) return err("400", "情景不存在");
        String enable = orEmpty(p.get("enable"));
        if (!enable.equals("0") && !enable.equals("1")) return err("400", "参数错误");
        if (p.containsKey("action")) {
            if (sceneError(p) != null) return err("400", sceneError(p));
            for (String k : SCENE_FIELDS) s.row.addProperty(k, orEmpty(p.get(k)));
        }
        s.row.addProperty("enable", enable);
        return ok(s.row.deepCopy());
    }

    /** Removes the scene and its scene shortcuts. */
    JsonObject deleteScene(Account acc, Map<String, String> p) {
        Found s = find(acc, "scenes", "id", p.get("scene_id"));
        if (s == null) return err("400", "情景不存在");
        String id = str(s.row, "id");
        s.m.list("scenes").remove(s.row);
        s.m.list("scene_shortcuts").removeIf(r -> sameId(str(r, "scene_id"), id));
        return ok(null);
    }

    JsonObject addSceneShortcut(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        JsonObject scene = rowOf(m, "scenes", "id", p.get("scene_id"));
        if (scene == null) return err("400", "情景不存在");
        if (rowOf(m, "scene_shortcuts", "scene_id", str(scene, "id")) != null) return err("0", "该快捷方式已存在");
        JsonObject row = new JsonObject();
        row.addProperty("id", freshId());
        row.addProperty("userid", acc.userId);
        row.addProperty("scene_id", str(scene, "id"));
        row.addProperty("order", orEmpty(p.get("order")));
        row.addProperty("devid", str(scene, "devid"));
        store(m, "scene_shortcuts", row);
        JsonObject out = row.deepCopy();
        out.addProperty("master_id", m.id);
        return ok(out);
    }

    /**
     * A shortcut to one key (ch) of a device: name, icon and status from that key of the device's
     * setting (else the device's), room_name from its room. Infrared types carry the code as dataid
     * (CentTempMainActivity posts dataid instead of ch).
     */
    JsonObject addDeviceShortcut(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        JsonObject device = rowOf(m, "devices", "id", p.get("device_id"));
        JsonObject remote = device == null && INFRARED.contains(orEmpty(p.get("type"))) ? rowOf(m, "rf_devices", "id", p.get("device_id")) : null;
        if (remote != null) { // a transmitter's remote: its own id, name and room; the transmitter's devid
            device = remote.deepCopy();
            device.addProperty("devid", str(rowOf(m, "devices", "id", str(remote, "device_id")), "devid"));
        }
        if (device == null) return err("400", "设备不存在");
        String type = orEmpty(p.get("type")).isEmpty() ? str(device, "type") : p.get("type");
        String ch = orEmpty(p.get("ch")).isEmpty() ? orEmpty(p.get("dataid")) : p.get("ch");
        if (ch.isEmpty()) ch = "1";
        for (JsonObject s : m.list("device_shortcuts"))
            if (sameId(str(s, "device_id"), str(device, "id")) && sameId(str(s, "ch"), ch)) return err("0", "该快捷方式已存在");
        JsonObject key = INFRARED.contains(type) ? null : keyOf(device, ch);
        String keyName = key == null ? "" : str(key, "name");
        JsonObject room = rowOf(m, "rooms", "id", str(device, "room_id"));
        JsonObject row = new JsonObject();
        row.addProperty("shortcut_id", freshId());
        row.addProperty("device_id", str(device, "id"));
        row.addProperty("devid", str(device, "devid"));
        row.addProperty("type", type);
        row.addProperty("icon", key == null || str(key, "icon").isEmpty() ? str(device, "icon") : str(key, "icon"));
        row.addProperty("name", keyName.isEmpty() || keyName.equals("null") ? str(device, "name") : keyName);
        row.addProperty("status", key == null ? str(device, "status") : str(key, "status"));
        row.addProperty("room_name", room == null ? "" : str(room, "name"));
        row.addProperty("ch", ch);
        if (INFRARED.contains(type)) row.addProperty("dataid", ch);
        store(m, "device_shortcuts", row);
        JsonObject out = row.deepCopy();
        out.addProperty("master_id", m.id);
        return ok(out);
    }

    JsonObject deleteShortcut(Account acc, String kind, String shortcutId) {
        Found s = find(acc, kind, KEYS.get(kind)[0], shortcutId);
        if (s == null) return err("400", "快捷方式不存在");
        s.m.list(kind).remove(s.row);
        return ok(null);
    }

    /** delete_devices / delete_lock_device: the device and its device shortcuts. */
    JsonObject deleteDevice(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        String id = str(d.row, "id");
        d.m.list("devices").remove(d.row);
        d.m.list("device_shortcuts").removeIf(r -> sameId(str(r, "device_id"), id));
        if (sameId(d.m.defaultMusic, id)) d.m.defaultMusic = "";
        return ok(null);
    }

    /** device_delete (JSON body): the sub-device ch sub_device_id of the device with mac device_mac. */
    JsonObject deleteSubDevice(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "mac", p.get("device_mac"));
        if (d == null) return err("400", "设备不存在");
        if (!p.containsKey("sub_device_id") && d.row.has("parent_mac")) { // a transmitter's RF curtain or bath heater
            d.m.list("devices").remove(d.row);
            d.m.list("device_shortcuts").removeIf(r -> sameId(str(r, "device_id"), str(d.row, "id")));
            return ok(null);
        }
        JsonObject key = keyOf(d.row, p.get("sub_device_id"));
        if (key == null) return err("400", "子设备不存在");
        d.row.getAsJsonArray("setting").remove(key);
        String id = str(d.row, "id"), ch = str(key, "ch");
        d.m.list("device_shortcuts").removeIf(r -> sameId(str(r, "device_id"), id) && sameId(str(r, "ch"), ch));
        return ok(null);
    }

    /** data holds "?key=<share key>" after a path, as ShareDialogActivity cuts it out. */
    JsonObject shareCode(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        byte[] b = new byte[8];
        random.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) key.append(String.format("%02x", x));
        shareKeys.put(key.toString(), m.id);
        return ok("share/master?key=" + key + "&account=" + acc.mobile);
    }

    JsonObject defaultMusic(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("0", "设备不存在");
        String type = str(d.row, "type");
        if (!type.equals("34101") && !type.equals("34111")) return err("0", "该设备不是背景音乐");
        d.m.defaultMusic = str(d.row, "id");
        return ok(null);
    }

    // ---------------------------------------------------------------- zigbee devices

    /** Devices that joined the master's network and are not added yet; asking opens the network to joining. */
    JsonObject joinedDevices(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        m.permitJoin = true;
        JsonArray a = new JsonArray();
        for (JsonObject d : m.list("in_range")) {
            if (rowOf(m, "devices", "mac", str(d, "mac")) != null) continue;
            JsonObject o = d.deepCopy();
            o.addProperty("master_mac", m.mac);
            a.add(o);
        }
        return ok(a);
    }

    /** cmd "delete": the device leaves the master's network. */
    JsonObject leaveNetwork(Account acc, Master m, JsonObject cmd, Map<String, String> p) {
        if (!m.list("in_range").removeIf(d -> str(d, "mac").equalsIgnoreCase(str(cmd, "mac")))) return err("400", "设备不在网络中");
        return ok(new JsonObject());
    }

    /** cmd "edit" by mac: a device in the network, added or not (addr_485 is kept on an added one). */
    JsonObject editByMac(Master m, JsonObject cmd) {
        if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
        JsonObject joined = rowOf(m, "in_range", "mac", str(cmd, "mac"));
        if (joined == null) return deviceOffline();
        JsonObject added = rowOf(m, "devices", "mac", str(cmd, "mac"));
        if (added != null && cmd.has("addr_485")) added.addProperty("addr_485", str(cmd, "addr_485"));
        return ok(cmd.deepCopy());
    }

    /** add_devices / add_lock_device: a device of the master's network, with a name and a room. */
    JsonObject addDevice(Account acc, Map<String, String> p, String type) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        String name = orEmpty(p.get("name")).trim(), mac = orEmpty(p.get("mac"));
        if (name.isEmpty()) return err("400", "名称不能为空");
        if (type.isEmpty()) return err("400", "设备类型错误");
        if (rowOf(m, "rooms", "id", p.get("room_id")) == null) return err("400", "房间不存在");
        if (!mac.isEmpty() && rowOf(m, "devices", "mac", mac) != null) return err("400", "设备已添加");
        String icon = orEmpty(p.get("icon")).isEmpty() ? type : p.get("icon");
        boolean rfSensor = type.equals("5") && icon.matches("25[1-8]11");
        if (rfSensor) type = icon; // a learned RF sensor (type 5) is filed under the sensor kind its icon names
        JsonObject row = new JsonObject();
        row.addProperty("room_id", str(rowOf(m, "rooms", "id", p.get("room_id")), "id"));
        row.addProperty("name", name);
        row.addProperty("type", type);
        row.addProperty("icon", icon);
        if (rfSensor && orEmpty(p.get("setting")).isEmpty()) row.add("setting", keysOf(type, name, icon));
        else row.addProperty("setting", orEmpty(p.get("setting")));
        row.addProperty("status", "1");
        row.addProperty("devid", orEmpty(p.get("devid")).matches("\\d+") ? p.get("devid") : freshId());
        row.addProperty("mac", mac);
        store(m, "devices", row);
        JsonObject data = new JsonObject();
        data.addProperty("device_id", str(m.list("devices").get(m.list("devices").size() - 1), "id"));
        return ok(data);
    }

    /** The keys a device of this kind carries, as the add screens send them: temperature and humidity for 25711, else one. */
    static JsonArray keysOf(String type, String name, String icon) {
        JsonArray keys = new JsonArray();
        for (int ch = 1; ch <= (type.equals("25711") ? 2 : 1); ch++) {
            JsonObject key = new JsonObject();
            for (String[] kv : new String[][]{{"icon", icon}, {"name", name}, {"order", ch + ""}, {"ch", ch + ""}, {"status", "0"}}) key.addProperty(kv[0], kv[1]);
            keys.add(key);
        }
        return keys;
    }

    /** A motion sensor's keys carry when it last saw someone (last_update, unix s, "0" before that), kept from its setting before. */
    static void lastUpdates(JsonObject row, JsonElement before) {
        if (!"25211".equals(str(row, "type")) || !row.get("setting").isJsonArray()) return;
        for (JsonElement k : row.getAsJsonArray("setting")) {
            if (!k.isJsonObject() || k.getAsJsonObject().has("last_update")) continue;
            String seen = "0";
            if (before != null && before.isJsonArray())
                for (JsonElement o : before.getAsJsonArray()) if (o.isJsonObject() && str(o.getAsJsonObject(), "ch").equals(str(k.getAsJsonObject(), "ch")) && o.getAsJsonObject().has("last_update")) seen = str(o.getAsJsonObject(), "last_update");
            k.getAsJsonObject().addProperty("last_update", seen);
        }
    }

    /** deit_devices / edit_lock_device: the name, room, icon and (when sent) setting of a device. */
    JsonObject editDevice(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        String name = orEmpty(p.get("name")).trim();
        if (name.isEmpty()) return err("400", "名称不能为空");
        if (p.containsKey("room_id") && rowOf(d.m, "rooms", "id", p.get("room_id")) == null) return err("400", "房间不存在");
        d.row.addProperty("name", name);
        if (p.containsKey("room_id")) d.row.addProperty("room_id", str(rowOf(d.m, "rooms", "id", p.get("room_id")), "id"));
        if (!orEmpty(p.get("icon")).isEmpty()) d.row.addProperty("icon", p.get("icon"));
        if (p.containsKey("setting")) {
            JsonElement before = d.row.get("setting");
            d.row.add("setting", settingArray(new com.google.gson.JsonPrimitive(p.get("setting"))));
            lastUpdates(d.row, before);
        }
        if ("27111".equals(str(d.row, "type")) && !orEmpty(p.get("mac")).isEmpty()) d.row.addProperty("mac", p.get("mac")); // a camera's DID
        return ok(null);
    }

    /** device_adds (JSON): a device known by the serial number its QR code gave (device_mac); code 500 when already bound. */
    JsonObject addScannedDevice(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        String mac = orEmpty(p.get("device_mac"));
        if (mac.isEmpty()) return err("400", "设备序列号为空");
        for (Master any : masters.values()) if (rowOf(any, "devices", "mac", mac) != null) return err("500", "设备已绑定");
        Map<String, String> form = new HashMap<>(p);
        form.put("name", p.get("device_name"));
        form.put("mac", mac);
        JsonObject data;
        try {
            data = JsonParser.parseString(orEmpty(p.get("data"))).getAsJsonObject();
        } catch (RuntimeException e) {
            data = new JsonObject();
        }
        if (!data.has("parent_mac")) return addDevice(acc, form, orEmpty(p.get("type")));
        // an RF curtain or bath heater learned by a transmitter: listed under it, its data as its setting
        if (rowOf(m, "devices", "mac", str(data, "parent_mac")) == null) return err("400", "转发器不存在");
        form.put("setting", data.toString());
        JsonObject out = addDevice(acc, form, orEmpty(p.get("type")));
        JsonObject row = rowOf(m, "devices", "mac", mac);
        if (row != null) row.addProperty("parent_mac", str(data, "parent_mac"));
        return out;
    }

    /** device_update (JSON): commands [{code: room_id | device_name | icon, value}] on the device with this mac. */
    JsonObject updateScannedDevice(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "mac", p.get("device_mac"));
        if (d == null || orEmpty(p.get("device_mac")).isEmpty()) return err("400", "设备不存在");
        JsonArray commands;
        try {
            commands = JsonParser.parseString(orEmpty(p.get("commands"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return err("400", "命令格式错误");
        }
        if ("true".equals(p.get("is_sub_device"))) { // a channel of the device (central thermostat): its own room
            for (JsonElement c : commands) {
                JsonObject cmd = c.getAsJsonObject();
                if (str(cmd, "code").equals("room_id") && rowOf(d.m, "rooms", "id", str(cmd, "value")) == null) return err("400", "房间不存在");
                setState(d.row, cmd);
            }
            return ok(null);
        }
        Map<String, String> form = new HashMap<>();
        form.put("device_id", str(d.row, "id"));
        form.put("name", str(d.row, "name"));
        for (JsonElement c : commands) {
            String code = str(c.getAsJsonObject(), "code"), value = str(c.getAsJsonObject(), "value");
            form.put(code.equals("device_name") ? "name" : code, value);
        }
        return editDevice(acc, form);
    }

    /** num devids free on the master (the sensors' own ids on the gateway). */
    JsonObject freeDevids(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        String num = orEmpty(p.get("num"));
        JsonArray a = new JsonArray();
        for (int i = 0; i < (num.matches("\\d{1,2}") ? Integer.parseInt(num) : 1); i++) a.add(Long.parseLong(freshId()));
        return ok(a);
    }

    // ---------------------------------------------------------------- a transmitter's remotes

    static final String[] RF_KEYS = {"type", "dataid", "name", "room_id", "icon", "code", "setting"};

    /** rf_add_edit_device: a remote (infrared appliance or RF device) under the transmitter device_id; with rf_id, an edit of that remote. */
    JsonObject addEditRfDevice(Account acc, Map<String, String> p) {
        Found t = find(acc, "devices", "id", p.get("device_id"));
        if (t == null) return err("400", "转发器不存在");
        if (p.containsKey("name") && orEmpty(p.get("name")).trim().isEmpty()) return err("400", "名称不能为空");
        if (p.containsKey("room_id") && rowOf(t.m, "rooms", "id", p.get("room_id")) == null) return err("400", "房间不存在");
        JsonObject row;
        if (p.containsKey("rf_id")) {
            row = rowOf(t.m, "rf_devices", "id", p.get("rf_id"));
            if (row == null || !sameId(str(row, "device_id"), str(t.row, "id"))) return err("400", "设备不存在");
        } else {
            row = new JsonObject();
            row.addProperty("id", freshId());
            row.addProperty("device_id", str(t.row, "id"));
            t.m.list("rf_devices").add(row);
        }
        for (String k : RF_KEYS) if (p.containsKey(k)) row.addProperty(k, p.get(k));
        JsonObject data = new JsonObject();
        data.addProperty("deviceId", str(row, "id"));
        return ok(data);
    }

    /** deit_setting: the setting (raw JSON) of a device, or of a remote when the type is an infrared one. */
    JsonObject editSetting(Account acc, Map<String, String> p) {
        JsonElement setting;
        try {
            setting = JsonParser.parseString(orEmpty(p.get("setting")));
        } catch (RuntimeException e) {
            return err("400", "设置格式错误");
        }
        boolean remote = INFRARED.contains(orEmpty(p.get("type")));
        Found d = find(acc, remote ? "rf_devices" : "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        if (remote) d.row.addProperty("setting", setting.toString());
        else d.row.add("setting", settingArray(setting));
        return ok(null);
    }

    /** rf_get_devices: the remotes under the transmitter device_id. */
    JsonObject rfDevices(Account acc, Map<String, String> p) {
        Found t = find(acc, "devices", "id", p.get("device_id"));
        if (t == null) return err("400", "转发器不存在");
        JsonArray a = new JsonArray();
        for (JsonObject row : t.m.list("rf_devices")) {
            if (!sameId(str(row, "device_id"), str(t.row, "id"))) continue;
            JsonObject o = row.deepCopy();
            o.addProperty("master_id", t.m.id);
            a.add(o);
        }
        for (JsonObject row : t.m.list("devices")) { // its RF curtains and bath heaters
            if (str(t.row, "mac").isEmpty() || !str(row, "parent_mac").equalsIgnoreCase(str(t.row, "mac"))) continue;
            JsonObject o = row.deepCopy();
            o.addProperty("master_id", t.m.id);
            o.addProperty("setting", str(row, "setting"));
            a.add(o);
        }
        return ok(a);
    }

    /**
     * rf_enter_learn: the transmitter device_id learns the key pressed at it for dataid on ch (1 IR,
     * 2 RF, 3 curtain, 4 bath heater); the gateway keeps the code it made for that key and reports it.
     */
    JsonObject enterLearn(Account acc, Map<String, String> p) {
        Found t = find(acc, "devices", "id", p.get("device_id"));
        if (t == null) return err("400", "转发器不存在");
        if (!"1".equals(t.m.online)) return err("400", OFFLINE_MSG);
        if (!orEmpty(p.get("dataid")).matches("\\d+") || !orEmpty(p.get("ch")).matches("[1-4]")) return err("400", "参数错误");
        byte[] b = new byte[4];
        random.nextBytes(b);
        StringBuilder code = new StringBuilder();
        for (byte x : b) code.append(String.format("%02X", x));
        JsonObject learned = new JsonObject();
        learned.addProperty("device_id", str(t.row, "id"));
        learned.addProperty("dataid", p.get("dataid"));
        learned.addProperty("ch", p.get("ch"));
        learned.addProperty("code", code.toString());
        t.m.list("learned").removeIf(l -> str(l, "device_id").equals(str(t.row, "id")) && str(l, "dataid").equals(p.get("dataid")));
        t.m.list("learned").add(learned);
        JsonObject report = new JsonObject();
        report.addProperty("onenetid", t.m.onenetId);
        report.addProperty("type", str(t.row, "type"));
        report.addProperty("cmd", "report_infrared_learn_result");
        report.add("devid", number(str(t.row, "devid")));
        report.add("dataid", number(p.get("dataid")));
        report.addProperty("result", "true");
        report.addProperty("value", code.toString());
        pushToMaster(t.m, report);
        return ok(null);
    }

    /** rf_delete_devices: the remote rf_id under the transmitter device_id, with its shortcuts. */
    JsonObject deleteRfDevice(Account acc, Map<String, String> p) {
        Found t = find(acc, "devices", "id", p.get("device_id"));
        JsonObject row = t == null ? null : rowOf(t.m, "rf_devices", "id", p.get("rf_id"));
        if (row == null || !sameId(str(row, "device_id"), str(t.row, "id"))) return err("400", "设备不存在");
        t.m.list("rf_devices").remove(row);
        t.m.list("device_shortcuts").removeIf(r -> sameId(str(r, "device_id"), str(row, "id")) && INFRARED.contains(str(r, "type")));
        return ok(null);
    }

    // ---------------------------------------------------------------- device state (codes and values)

    /** The device's state entries {code, value[, ch]}, kept in its row. */
    static JsonArray stateOf(JsonObject device) {
        if (!device.has("state") || !device.get("state").isJsonArray()) device.add("state", new JsonArray());
        return device.getAsJsonArray("state");
    }

    /** Sets one state entry {code, value[, ch]}, replacing the entry with the same code (and ch). */
    static void setState(JsonObject device, JsonObject cmd) {
        JsonArray state = stateOf(device);
        for (int i = state.size() - 1; i >= 0; i--) {
            JsonObject e = state.get(i).getAsJsonObject();
            if (str(e, "code").equals(str(cmd, "code")) && str(e, "ch").equals(str(cmd, "ch"))) state.remove(i);
        }
        JsonObject e = new JsonObject();
        if (cmd.has("ch")) e.add("ch", cmd.get("ch"));
        e.addProperty("code", str(cmd, "code"));
        e.add("value", cmd.get("value"));
        state.add(e);
    }

    /**
     * device_status: data.result = the device's state entries; for a device with channels (entries
     * with ch) one array per channel, each with the channel's room_name.
     */
    JsonObject deviceStatus(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "mac", p.get("device_mac"));
        if (d == null || orEmpty(p.get("device_mac")).isEmpty()) return err("400", "设备不存在");
        JsonArray state = stateOf(d.row), result = new JsonArray();
        Map<String, JsonArray> channels = new TreeMap<>();
        for (JsonElement el : state) {
            JsonObject e = el.getAsJsonObject();
            if (!e.has("ch")) {
                result.add(e.deepCopy());
                continue;
            }
            JsonArray channel = channels.computeIfAbsent(str(e, "ch"), k -> new JsonArray());
            channel.add(e.deepCopy());
            if (str(e, "code").equals("room_id")) {
                JsonObject room = rowOf(d.m, "rooms", "id", str(e, "value")), name = new JsonObject();
                name.add("ch", e.get("ch"));
                name.addProperty("code", "room_name");
                name.addProperty("value", room == null ? "" : str(room, "name"));
                channel.add(name);
            }
        }
        channels.values().forEach(result::add);
        JsonObject data = new JsonObject();
        data.add("result", result);
        return ok(data);
    }

    /** device_commands (JSON): {device_mac, commands:[{code, value[, ch]}]} set the state; the gateway reports each. */
    JsonObject deviceCommands(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "mac", p.get("device_mac"));
        if (d == null || orEmpty(p.get("device_mac")).isEmpty()) return err("400", "设备不存在");
        if (!"1".equals(d.m.online)) return err("400", OFFLINE_MSG);
        JsonArray commands;
        try {
            commands = JsonParser.parseString(orEmpty(p.get("commands"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return err("400", "命令格式错误");
        }
        for (JsonElement c : commands) {
            JsonObject cmd = c.getAsJsonObject();
            if (str(cmd, "code").isEmpty() || !cmd.has("value")) return err("400", "命令格式错误");
            setState(d.row, cmd);
            JsonObject report = cmd.deepCopy();
            report.addProperty("onenetid", d.m.onenetId);
            report.addProperty("type", str(d.row, "type"));
            report.add("devid", number(str(d.row, "devid")));
            if (!report.has("ch")) report.addProperty("ch", 1);
            pushToMaster(d.m, report);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- locks

    static final long GUEST_PASSWORD_SECONDS = 300;

    /** A lock's alarm policy as lock_set_warning sends it (attempts before an alarm, hijack password, users to notify, SMS, who is told of the doorbell). */
    static JsonObject warningPolicy(Map<String, String> p) {
        JsonObject w = new JsonObject();
        for (String k : new String[]{"digit_warning", "finger_warning", "iccard_warning"}) w.addProperty(k, intOf(p.getOrDefault(k, "3")));
        w.addProperty("hijack_password", orEmpty(p.get("hijack_password")));
        JsonArray users = new JsonArray();
        for (String u : orEmpty(p.get("users")).split(",")) if (u.matches("\\d+")) users.add(Integer.parseInt(u));
        w.add("users", users);
        w.addProperty("phone", orEmpty(p.get("phone")));
        w.addProperty("is_message", "1".equals(p.get("is_message")) ? "1" : "0");
        w.addProperty("is_push", "1".equals(p.get("is_push")) ? "1" : "0");
        w.addProperty("doorbell_users", orEmpty(p.get("doorbell_users")));
        return w;
    }

    /** lock_create_user: a place for a user on the lock (admins 1-4, members 5-99, temporary 100-); data.user.id is its number there. */
    JsonObject createLockUser(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        String type = orEmpty(p.get("type"));
        int from = type.equals("admin") ? 1 : type.equals("temp") ? 100 : 5, to = type.equals("admin") ? 4 : type.equals("temp") ? 199 : 99;
        for (int g = from; g <= to; g++) {
            int number = g;
            if (d.m.list("lock_users").stream().anyMatch(u -> sameId(str(u, "device_id"), str(d.row, "id")) && str(u, "g_userid").equals(String.valueOf(number)))) continue;
            JsonObject u = new JsonObject(), user = new JsonObject(), data = new JsonObject();
            u.addProperty("device_id", str(d.row, "id"));
            u.addProperty("g_userid", String.valueOf(g));
            d.m.list("lock_users").add(u);
            user.addProperty("id", g);
            data.add("user", user);
            return ok(data);
        }
        return err("400", "门锁用户已满");
    }

    JsonObject lockUser(Found lock, String gUserId) {
        for (JsonObject u : lock.m.list("lock_users"))
            if (sameId(str(u, "device_id"), str(lock.row, "id")) && str(u, "g_userid").equals(orEmpty(gUserId))) return u;
        return null;
    }

    /**
     * lock_add_password: the lock enrols a digit password (password_value), a fingerprint or a card
     * in slot password_id of the user and reports the result as a push: "Repeat" when another user
     * of the lock has the same digits, else "Success".
     */
    JsonObject enrol(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        JsonObject u = d == null ? null : lockUser(d, p.get("g_userid"));
        if (u == null) return err("400", "门锁用户不存在");
        String kind = orEmpty(p.get("type")), value = orEmpty(p.get("password_value"));
        boolean repeat = kind.equals("digit") && d.m.list("lock_users").stream().anyMatch(o -> o != u && sameId(str(o, "device_id"), str(d.row, "id"))
                && (value.equals(str(o, "digit1")) || value.equals(str(o, "digit2")) || value.equals(str(o, "digit3"))));
        if (!repeat) u.addProperty(kind + orEmpty(p.get("password_id")), kind.equals("digit") ? value : "1");
        JsonObject report = new JsonObject();
        report.addProperty("onenetid", d.m.onenetId);
        report.addProperty("type", "25911");
        report.add("devid", number(str(d.row, "devid")));
        report.addProperty("cmd", "report_lock_learn");
        report.addProperty("result", repeat ? "Repeat" : "Success");
        pushToMaster(d.m, report);
        return ok(new JsonObject());
    }

    /** lock_add_user: the user's name, role and who is told (with id, an edit of that user). */
    JsonObject saveLockUser(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        JsonObject u = d == null ? null : lockUser(d, p.get("g_userid"));
        if (u == null) return err("400", "门锁用户不存在");
        if (orEmpty(p.get("name")).trim().isEmpty()) return err("400", "名称不能为空");
        if (str(u, "id").isEmpty()) u.addProperty("id", freshId());
        for (String k : new String[]{"name", "m_userid", "type", "is_push", "is_message", "users", "finger_users", "valid_date", "password"})
            if (p.containsKey(k)) u.addProperty(k, p.get(k));
        return ok(u.deepCopy());
    }

    JsonObject deleteLockUser(Account acc, Map<String, String> p) {
        Found u = find(acc, "lock_users", "id", p.get("userid"));
        if (u == null) return err("400", "用户不存在");
        u.m.list("lock_users").remove(u.row);
        return ok(null);
    }

    /** lock_set_password: the gesture password's MD5 (checked against old_password when that is sent) and whether it is asked for. */
    JsonObject setGesture(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        if (p.containsKey("old_password") && !str(d.row, "pwd_md5").equals(p.get("old_password"))) return err("400", "原密码错误");
        if (!"0".equals(p.get("is_password")) && !"1".equals(p.get("is_password"))) return err("400", "参数错误");
        if (p.containsKey("password")) d.row.addProperty("pwd_md5", p.get("password"));
        if (str(d.row, "pwd_md5").isEmpty() && "1".equals(p.get("is_password"))) return err("400", "请先设置手势密码");
        d.row.addProperty("is_password", p.get("is_password"));
        return ok(null);
    }

    /** An unlock (kind "open") or alarm (kind "warning") the lock reports: type, name, g_userid, time (unix s, now when not given). */
    JsonObject lockEvent(JsonObject b) {
        Master m = masters.get(str(b, "master_id"));
        JsonObject device = m == null ? null : rowOf(m, "devices", "id", str(b, "device_id"));
        if (device == null) return err("404", "设备不存在");
        JsonObject e = historyRow(device, b);
        for (String k : new String[]{"kind", "type", "name", "g_userid"}) e.add(k, b.has(k) && b.get(k).isJsonNull() ? b.get(k) : new com.google.gson.JsonPrimitive(str(b, k))); // a name the lock reports as null stays null
        addInTimeOrder(m, "lock_log", e);
        return ok(e.deepCopy());
    }

    static final int LOCK_LOG_PAGE = 20;

    /** lock_get_open_log / lock_get_warning_log: page (from 1) of the lock's unlocks or alarms, newest first, time as text. */
    JsonObject lockLog(Account acc, Map<String, String> p, String kind) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : d.m.list("lock_log")) if (kind.equals(str(e, "kind")) && sameId(str(e, "device_id"), str(d.row, "id"))) rows.add(0, e);
        int page = Math.max(1, intOf(p.get("page")));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * LOCK_LOG_PAGE; i < Math.min(rows.size(), page * LOCK_LOG_PAGE); i++) {
            JsonObject e = rows.get(i), row = new JsonObject();
            row.addProperty("time", java.time.Instant.ofEpochSecond(e.get("time").getAsLong()).atZone(java.time.ZoneId.systemDefault())
                    .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            for (String k : new String[]{"name", "type", "g_userid"}) row.add(k, e.get(k));
            a.add(row);
        }
        return ok(a);
    }

    /** lock_get_temp_pwd: flag 1 makes a new six-digit guest password for the lock (5 minutes); flag 0 the one still valid ({} when none). */
    JsonObject guestPassword(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> all = d.m.list("guest_passwords");
        all.removeIf(g -> sameId(str(g, "device_id"), str(d.row, "id")) && (now - g.get("time").getAsLong() >= GUEST_PASSWORD_SECONDS || "1".equals(p.get("flag"))));
        if ("1".equals(p.get("flag"))) {
            JsonObject g = new JsonObject();
            g.addProperty("id", Integer.parseInt(freshId()));
            g.addProperty("device_id", str(d.row, "id"));
            g.addProperty("pwd", String.format("%06d", random.nextInt(1000000)));
            g.addProperty("time", now);
            all.add(g);
        }
        for (JsonObject g : all) if (sameId(str(g, "device_id"), str(d.row, "id"))) return ok(g.deepCopy());
        return ok(new JsonObject());
    }

    // ---------------------------------------------------------------- outlets: energy, timers, countdown

    /** A row of a device's history: its device_id and time (unix s; the call's, else now). */
    static JsonObject historyRow(JsonObject device, JsonObject b) {
        JsonObject row = new JsonObject();
        row.addProperty("device_id", str(device, "id"));
        row.addProperty("time", b.has("time") ? b.get("time").getAsLong() : System.currentTimeMillis() / 1000);
        return row;
    }

    static void addInTimeOrder(Master m, String kind, JsonObject row) {
        m.list(kind).add(row);
        m.list(kind).sort(Comparator.comparingLong(r -> r.get("time").getAsLong()));
    }

    /** An outlet's meter reading: device_id, power (W), electric (kWh used since the last one), time (unix s, now when not given). */
    JsonObject outletReading(JsonObject b) {
        Master m = masters.get(str(b, "master_id"));
        JsonObject device = m == null ? null : rowOf(m, "devices", "id", str(b, "device_id"));
        if (device == null) return err("404", "设备不存在");
        JsonObject r = historyRow(device, b);
        r.addProperty("power", b.get("power").getAsDouble());
        r.addProperty("electric", b.get("electric").getAsDouble());
        addInTimeOrder(m, "readings", r);
        return ok(r.deepCopy());
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static java.time.LocalDate dayOf(JsonObject reading) {
        return java.time.Instant.ofEpochSecond(reading.get("time").getAsLong()).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    /** outlet_get_electric: today's and this month's energy, the latest power, and the outlet's on/off. */
    JsonObject electric(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        java.time.LocalDate today = java.time.LocalDate.now();
        double day = 0, month = 0, power = 0;
        for (JsonObject r : d.m.list("readings")) {
            if (!sameId(str(r, "device_id"), str(d.row, "id"))) continue;
            java.time.LocalDate on = dayOf(r);
            if (on.equals(today)) day += r.get("electric").getAsDouble();
            if (on.getYear() == today.getYear() && on.getMonth() == today.getMonth()) month += r.get("electric").getAsDouble();
            power = r.get("power").getAsDouble();
        }
        JsonObject key = keyOf(d.row, "1"), data = new JsonObject();
        boolean on = key != null && "1".equals(str(key, "status"));
        data.addProperty("electric", round2(day));
        data.addProperty("power", on ? round2(power) : 0);
        data.addProperty("total_electric", round2(month));
        data.addProperty("status", on ? 1 : 0);
        return ok(data);
    }

    /** outlet_get_electric_log: energy per day (type 1, start/end y-m-d) or per month (type 2, y-m), oldest first, the days or months with readings. */
    JsonObject electricLog(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        boolean byMonth = "2".equals(p.get("type"));
        String from = dateKey(p.get("start"), byMonth), to = dateKey(p.get("end"), byMonth);
        if (from == null || to == null) return err("400", "日期格式错误");
        Map<String, Double> sums = new TreeMap<>();
        for (JsonObject r : d.m.list("readings")) {
            if (!sameId(str(r, "device_id"), str(d.row, "id"))) continue;
            String k = byMonth ? dayOf(r).toString().substring(0, 7) : dayOf(r).toString();
            if (k.compareTo(from) >= 0 && k.compareTo(to) <= 0) sums.merge(k, r.get("electric").getAsDouble(), Double::sum);
        }
        JsonArray a = new JsonArray();
        sums.forEach((k, v) -> {
            JsonObject row = new JsonObject();
            row.addProperty(byMonth ? "month" : "add_time", k);
            row.addProperty("electric", round2(v));
            a.add(row);
        });
        return ok(a);
    }

    /** "2026-4-01" or "2026-04" as "2026-04-01" (or "2026-04" by month); null when not a date. */
    static String dateKey(String date, boolean byMonth) {
        String[] parts = orEmpty(date).split("-");
        if (parts.length < 2 || !(parts[0] + parts[1]).matches("\\d+")) return null;
        String month = String.format("%s-%02d", parts[0], Integer.parseInt(parts[1]));
        if (byMonth) return month;
        return parts.length > 2 && parts[2].matches("\\d+") ? String.format("%s-%02d", month, Integer.parseInt(parts[2])) : null;
    }

    /** outlet_get_timer_list: the device's timers (action and condition as they were sent). */
    JsonObject timerList(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        JsonArray a = new JsonArray();
        for (JsonObject t : d.m.list("timers")) if (sameId(str(t, "device_id"), str(d.row, "id"))) a.add(t.deepCopy());
        return ok(a);
    }

    /** The timer's condition and action must each be a JSON array of one or more objects. */
    static boolean timerParts(Map<String, String> p) {
        try {
            return JsonParser.parseString(orEmpty(p.get("condition"))).getAsJsonArray().size() > 0
                    && JsonParser.parseString(orEmpty(p.get("action"))).getAsJsonArray().size() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    JsonObject addTimer(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        if (!timerParts(p)) return err("400", "定时格式错误");
        JsonObject t = new JsonObject();
        t.addProperty("id", freshId());
        t.addProperty("device_id", str(d.row, "id"));
        for (String k : new String[]{"icon", "enable", "action", "condition"}) t.addProperty(k, orEmpty(p.get(k)));
        d.m.list("timers").add(t);
        return ok(t.deepCopy());
    }

    /** outlet_edit_timer: with only id and enable, enables or disables it; otherwise replaces it. */
    JsonObject editTimer(Account acc, Map<String, String> p) {
        Found t = find(acc, "timers", "id", p.get("id"));
        if (t == null) return err("400", "定时不存在");
        if (p.containsKey("action") || p.containsKey("condition")) {
            if (!timerParts(p)) return err("400", "定时格式错误");
            for (String k : new String[]{"icon", "action", "condition"}) t.row.addProperty(k, orEmpty(p.get(k)));
        }
        if (!"0".equals(p.get("enable")) && !"1".equals(p.get("enable"))) return err("400", "enable 只能是 0 或 1");
        t.row.addProperty("enable", p.get("enable"));
        return ok(t.row.deepCopy());
    }

    /** outlet_get_count_down: the seconds left (0 when none runs) and the state the outlet takes at the end. */
    JsonObject countDown(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        long end = d.row.has("count_down_end") ? d.row.get("count_down_end").getAsLong() : 0;
        JsonObject data = new JsonObject();
        data.addProperty("rest", Math.max(0, (end - System.currentTimeMillis() + 999) / 1000));
        data.addProperty("value", d.row.has("count_down_value") ? d.row.get("count_down_value").getAsInt() : 1);
        return ok(data);
    }

    /** outlet_set_count_down: time seconds from now (0 stops it), status the outlet's state at the end. */
    JsonObject setCountDown(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        if (!orEmpty(p.get("time")).matches("\\d{1,6}")) return err("400", "时间格式错误");
        d.row.addProperty("count_down_end", System.currentTimeMillis() + Long.parseLong(p.get("time")) * 1000);
        d.row.addProperty("count_down_value", "0".equals(p.get("status")) ? 0 : 1);
        return ok(null);
    }

    // ---------------------------------------------------------------- sensor history

    /**
     * A sensor's event or reading (device_id, ch, value, time in unix seconds, now when not given):
     * the gateway records it in the history and reports it, as it would.
     */
    JsonObject sensorEvent(JsonObject b) {
        Master m = masters.get(str(b, "master_id"));
        JsonObject device = m == null ? null : rowOf(m, "devices", "id", str(b, "device_id"));
        if (device == null) return err("404", "设备不存在");
        JsonObject e = historyRow(device, b);
        e.addProperty("ch", str(b, "ch").isEmpty() ? "1" : str(b, "ch"));
        e.addProperty("value", str(b, "value"));
        addInTimeOrder(m, "sensor_log", e);
        JsonObject report = new JsonObject();
        report.addProperty("onenetid", m.onenetId);
        report.addProperty("type", str(device, "type"));
        report.add("devid", number(str(device, "devid")));
        report.add("ch", number(str(e, "ch")));
        report.add("value", number(str(e, "value")));
        if ("25211".equals(str(device, "type"))) { // a motion sensor's key keeps when it saw someone
            for (JsonElement k : device.getAsJsonArray("setting")) // stored rows keep their setting as an array
                if (k.isJsonObject() && str(k.getAsJsonObject(), "ch").equals(str(e, "ch"))) k.getAsJsonObject().addProperty("last_update", str(e, "time"));
            report.add("timestamp", e.get("time"));
        }
        pushToMaster(m, report);
        return ok(e.deepCopy());
    }

    /** get_sensor_loglist: page p (from 1, the newest) of limit events of the device, oldest first within the page. */
    JsonObject sensorLog(Account acc, Map<String, String> p) {
        Found d = find(acc, "devices", "id", p.get("device_id"));
        if (d == null) return err("400", "设备不存在");
        int page = Math.max(1, intOf(p.get("page"))), limit = Math.max(1, intOf(p.get("limit")));
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject e : d.m.list("sensor_log")) if (sameId(str(e, "device_id"), str(d.row, "id"))) events.add(e);
        JsonArray a = new JsonArray();
        int end = events.size() - (page - 1) * limit;
        for (int i = Math.max(0, end - limit); i < end; i++) {
            JsonObject row = events.get(i).deepCopy();
            row.remove("device_id");
            a.add(row);
        }
        return ok(a);
    }

    static int intOf(String number) { return orEmpty(number).matches("\\d{1,6}") ? Integer.parseInt(number) : 0; }

    // ---------------------------------------------------------------- Wi-Fi devices

    /**
     * A Wi-Fi device (type, mac, name, ssid) on a network after SmartConfig, carrying the account
     * (userid) that configured it: bound to that account's present master, in its first room, with
     * one key; one already bound keeps its place and takes the new Wi-Fi.
     */
    JsonObject wifiDevice(JsonObject b) {
        for (Master any : masters.values()) {
            JsonObject known = str(b, "mac").isEmpty() ? null : rowOf(any, "devices", "mac", str(b, "mac"));
            if (known != null) {
                known.addProperty("ssid", str(b, "ssid"));
                return ok(known.deepCopy());
            }
        }
        Account acc = null;
        for (Account a : accounts.values()) if (sameId(a.userId, str(b, "userid"))) acc = a;
        if (acc == null) return err("404", "账号不存在");
        String masterId = acc.access.containsKey(acc.present) ? acc.present : acc.access.keySet().stream().findFirst().orElse("");
        Master m = masters.get(masterId);
        if (m == null) return err("400", "账号没有主机");
        JsonObject row = new JsonObject();
        row.addProperty("room_id", m.list("rooms").isEmpty() ? "" : str(m.list("rooms").get(0), "id"));
        for (String k : new String[]{"name", "type", "mac", "ssid"}) row.addProperty(k, str(b, k));
        row.addProperty("icon", str(b, "type"));
        row.addProperty("status", "1"); // online, having reported itself
        JsonArray setting = keysOf(str(b, "type"), str(b, "name"), str(b, "type"));
        setting.get(0).getAsJsonObject().addProperty("level", "0");
        row.add("setting", setting);
        store(m, "devices", row);
        return ok(rowOf(m, "devices", "mac", str(b, "mac")).deepCopy());
    }

    // ---------------------------------------------------------------- RF learning

    /** CMDs: a gateway command; {"CMD":"add","DEV":kind,"DEVID":id} puts the gateway in learn mode for a new RF sensor. */
    JsonObject rfCmd(Account acc, Map<String, String> p) {
        Master m = boundMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "主机不存在或无权限");
        JsonObject cmd;
        try {
            cmd = JsonParser.parseString(orEmpty(p.get("cmd"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return err("400", "命令格式错误");
        }
        if (!"add".equals(str(cmd, "CMD")) || str(cmd, "DEVID").isEmpty()) return err("400", "不支持的命令");
        m.list("rf_learning").add(cmd);
        return ok(new JsonObject());
    }

    /** An RF sensor of this kind ("door", ...) sends its code near the master, as pressing its learn button does. */
    JsonObject rfSensor(JsonObject b) {
        Master m = masters.get(str(b, "master_id"));
        if (m == null) return err("404", "主机不存在");
        m.list("rf_heard").add(b.deepCopy());
        return ok(new JsonObject());
    }

    final Map<String, String[]> cloudCmds = new HashMap<>(); // cmd_uuid -> master id, command

    /**
     * The device cloud's command API that the learn dialog uses: POST cmds?device_id=ONENET_ID hands a
     * command to that gateway; GET cmds/UUID/resp gives the gateway's answer. To an "add" command the
     * gateway answers "succ" once it is learning that DEVID and has heard a sensor of that kind, else
     * the command times out (errno 2).
     */
    synchronized String deviceCloud(String path, String query, String body) {
        JsonObject out = new JsonObject();
        if (path.equals("cmds")) {
            Master m = null;
            for (Master any : masters.values()) if (sameId(any.onenetId, parseForm(query).get("device_id"))) m = any;
            if (m == null) {
                out.addProperty("errno", 10);
                out.addProperty("error", "device not found");
                return gson.toJson(out);
            }
            String uuid = UUID.randomUUID().toString();
            cloudCmds.put(uuid, new String[]{m.id, body});
            JsonObject data = new JsonObject();
            data.addProperty("cmd_uuid", uuid);
            out.addProperty("errno", 0);
            out.add("data", data);
            return gson.toJson(out);
        }
        String[] sent = cloudCmds.get(path.split("/")[1]);
        JsonObject cmd = sent == null ? null : JsonParser.parseString(sent[1]).getAsJsonObject();
        Master m = sent == null ? null : masters.get(sent[0]);
        JsonObject learning = m == null ? null : rowOf(m, "rf_learning", "DEVID", str(cmd, "DEVID"));
        JsonObject heard = null;
        if (learning != null) for (JsonObject h : m.list("rf_heard")) if (str(h, "dev").equals(str(cmd, "DEV"))) heard = h;
        if (heard == null) {
            out.addProperty("errno", 2);
            out.addProperty("error", "timeout");
            return gson.toJson(out);
        }
        m.list("rf_heard").remove(heard);
        m.list("rf_learning").remove(learning);
        out.addProperty("errno", 0);
        out.addProperty("ERROR", "succ");
        out.addProperty("DEVID", str(cmd, "DEVID"));
        return gson.toJson(out);
    }

    // ---------------------------------------------------------------- gateway endpoints

    static JsonObject firmware(String revision, String note, String script) {
        JsonObject f = new JsonObject();
        f.addProperty("firmware_revision", revision);
        f.addProperty("firmware_id", revision);
        f.addProperty("firmware_note", note);
        f.addProperty("iot_update_script", script);
        return f;
    }

    Master masterByMac(String mac) {
        for (Master m : masters.values()) if (m.mac.equalsIgnoreCase(orEmpty(mac))) return m;
        return null;
    }

    /** The accounts bound to the master. */
    List<Account> usersOf(Master m) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) if (a.access.containsKey(m.id)) out.add(a);
        return out;
    }

    /** qrcode = the gateway's mac: a gateway that has reached the cloud and that no one holds becomes the caller's. */
    JsonObject bindMaster(Account acc, Map<String, String> p) {
        Master m = masterByMac(p.get("qrcode"));
        if (m == null) return err("0", "主机不存在或尚未联网");
        if (acc.access.containsKey(m.id)) return err("0", "该主机已添加");
        if (!usersOf(m).isEmpty()) return err("0", "该主机已被其他用户绑定");
        acc.access.put(m.id, "1");
        if (acc.present.isEmpty()) acc.present = m.id;
        JsonObject data = new JsonObject();
        data.addProperty("master_id", m.id);
        data.addProperty("master_name", m.name);
        return ok(data);
    }

    /** code = a share key from get_ShareCode: the master joins the caller's masters as a member. */
    JsonObject bindShareMaster(Account acc, Map<String, String> p) {
        Master m = masters.get(shareKeys.get(orEmpty(p.get("code"))));
        if (m == null) return err("0", "分享码无效");
        if (acc.access.containsKey(m.id)) return err("0", "该主机已添加");
        acc.access.put(m.id, "2");
        if (acc.present.isEmpty()) acc.present = m.id;
        return ok(null);
    }

    /** The master if the caller is its administrator, else null. */
    Master adminMaster(Account acc, String masterId) {
        Master m = boundMaster(acc, masterId);
        return m != null && "1".equals(acc.access.get(m.id)) ? m : null;
    }

    JsonObject editMasterName(Account acc, Map<String, String> p) {
        Master m = adminMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "非管理员无权限");
        String name = orEmpty(p.get("master_name")).trim();
        if (name.isEmpty()) return err("400", "名称不能为空");
        m.name = name;
        return ok(null);
    }

    /** Unbinds the master from every account; the gateway stays known, to be bound again. */
    JsonObject deleteMaster(Account acc, Map<String, String> p) {
        Master m = adminMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "非管理员无权限删除主机");
        for (Account a : usersOf(m)) {
            a.access.remove(m.id);
            if (m.id.equals(a.present)) a.present = a.access.isEmpty() ? "" : a.access.keySet().iterator().next();
        }
        return ok(null);
    }

    /** type 1-5: the user's access to the master; the administrator's own access is not changed here. */
    JsonObject swapMasterAuth(Account acc, Map<String, String> p) {
        Master m = adminMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "非管理员无权限");
        String type = orEmpty(p.get("type"));
        if (!type.matches("[1-5]")) return err("400", "权限类型错误");
        for (Account u : usersOf(m)) {
            if (!sameId(u.userId, p.get("userid"))) continue;
            if (u == acc) return err("400", "不能修改自己的权限");
            u.access.put(m.id, type);
            return ok(null);
        }
        return err("400", "用户不存在");
    }

    static String nameOf(Account a) {
        return a.name != null ? a.name : a.mobile;
    }

    /** The master's user with this id, or null. */
    Account userOf(Master m, String userId) {
        for (Account u : usersOf(m)) if (sameId(u.userId, userId)) return u;
        return null;
    }

    /** add_userOfaccount: the account of this mobile becomes a member (access 2) of the master; code 203 when no account has it. */
    JsonObject addUser(Account acc, Map<String, String> p) {
        Master m = adminMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "非管理员无权限");
        Account u = accounts.get(orEmpty(p.get("mobile")));
        if (u == null) return err("203", "该手机号未注册");
        if (u.access.containsKey(m.id)) return err("400", "该用户已添加");
        u.access.put(m.id, "2");
        if (u.present.isEmpty()) u.present = m.id;
        return ok(null);
    }

    JsonObject deleteUser(Account acc, Map<String, String> p) {
        Master m = adminMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "非管理员无权限");
        Account u = userOf(m, p.get("user_id"));
        if (u == null) return err("400", "用户不存在");
        if (u == acc) return err("400", "不能删除自己");
        u.access.remove(m.id);
        if (m.id.equals(u.present)) u.present = u.access.isEmpty() ? "" : u.access.keySet().iterator().next();
        m.roomRights.remove(u.userId);
        return ok(null);
    }

    /** user_get_room: every room of the master, auth "1" for those given to the user. */
    JsonObject userRooms(Account acc, Map<String, String> p) {
        Master m = adminMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "非管理员无权限");
        Account u = userOf(m, p.get("userid"));
        if (u == null) return err("400", "用户不存在");
        JsonArray a = new JsonArray();
        for (JsonObject room : m.list("rooms")) {
            JsonObject o = room.deepCopy();
            o.addProperty("auth", m.roomRights.getOrDefault(u.userId, Set.of()).contains(str(room, "id")) ? "1" : "0");
            a.add(o);
        }
        return ok(a);
    }

    /** user_set_room: rooms (ids, comma-separated, none when empty) given to the user. */
    JsonObject setUserRooms(Account acc, Map<String, String> p) {
        Master m = adminMaster(acc, p.get("master_id"));
        if (m == null) return err("400", "非管理员无权限");
        Account u = userOf(m, p.get("userid"));
        if (u == null) return err("400", "用户不存在");
        Set<String> rooms = new LinkedHashSet<>();
        for (String id : orEmpty(p.get("rooms")).split(",")) {
            if (id.isEmpty()) continue;
            if (rowOf(m, "rooms", "id", id) == null) return err("400", "房间不存在");
            rooms.add(id);
        }
        m.roomRights.put(u.userId, rooms);
        return ok(null);
    }

    static final String[] ROLE_NAMES = {"", "管理员", "成员", "临时管理员", "体验用户", "停用"};

    /** get_presonal_info: the caller's name, mobile and role at this master. */
    JsonObject personalInfo(Account acc, Map<String, String> p) {
        String access = acc.access.get(orEmpty(p.get("master_id")));
        JsonObject data = new JsonObject();
        data.addProperty("role_name", access == null || !access.matches("[1-5]") ? "" : ROLE_NAMES[Integer.parseInt(access)]);
        data.addProperty("username", nameOf(acc));
        data.addProperty("mobile", acc.mobile);
        return ok(data);
    }

    /** update_mobile: the account moves to the new mobile, checked by the code sent to it. */
    JsonObject updateMobile(Account acc, Map<String, String> p) {
        String mobile = orEmpty(p.get("mobile"));
        if (!mobile.matches("\\d{11}")) return err("400", "手机号格式错误");
        if (accounts.containsKey(mobile)) return err("400", "该手机号已注册");
        JsonObject bad = useCode(mobile, p.get("code"));
        if (bad != null) return bad;
        accounts.remove(acc.mobile);
        acc.mobile = mobile;
        accounts.put(mobile, acc);
        return ok(null);
    }

    /** cmd "query": the gateway's firmware revision. */
    JsonObject query(Account acc, Master m, JsonObject cmd, Map<String, String> p) {
        if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
        JsonObject data = new JsonObject();
        data.addProperty("firmware_revision", m.firmware);
        data.addProperty("device_mac", m.mac);
        return ok(data);
    }

    /** cmd "control": commands [{code:"iot_update_script", value}] starts flashing the latest firmware. */
    JsonObject control(Account acc, Master m, JsonObject cmd, Map<String, String> p) {
        if (!"1".equals(m.online)) return err("400", OFFLINE_MSG);
        if (!"1".equals(acc.access.get(m.id))) return err("400", "非管理员无权限");
        JsonElement commands = cmd.get("commands");
        if (commands == null || !commands.isJsonArray()) return err("400", "命令格式错误");
        for (JsonElement e : commands.getAsJsonArray()) {
            if (!e.isJsonObject() || !"iot_update_script".equals(str(e.getAsJsonObject(), "code"))) continue;
            String script = str(e.getAsJsonObject(), "value");
            if (script.isEmpty() || !script.equals(str(latestFirmware, "iot_update_script"))) return err("400", "升级脚本无效");
            m.upgradeTo = str(latestFirmware, "firmware_revision");
            m.upgradeStarted = System.currentTimeMillis();
            return ok(new JsonObject());
        }
        return err("400", "不支持的控制命令");
    }

    /** data.result.value: percent of the flashing (none while no upgrade runs); at 100 the gateway runs the new revision. */
    JsonObject upgradeProgress(Account acc, Map<String, String> p) {
        Master m = masterByMac(p.get("master_mac"));
        if (m == null || !acc.access.containsKey(m.id)) return err("400", "主机不存在或无权限");
        JsonObject data = new JsonObject();
        if (m.upgradeTo.isEmpty()) return ok(data);
        long value = Math.min(100, (System.currentTimeMillis() - m.upgradeStarted) * 100 / UPGRADE_MS);
        if (value == 100) {
            m.firmware = m.upgradeTo;
            m.upgradeTo = "";
        }
        JsonObject result = new JsonObject();
        result.addProperty("value", value);
        data.add("result", result);
        return ok(data);
    }

    // ---------------------------------------------------------------- control calls

    /**
     * A gateway that has reached the cloud (by cable, or after its Wi-Fi was set): known by its mac,
     * online, on the Wi-Fi ssid given. With a userid (the device-AP setup sends it) an unheld
     * gateway is bound to that account.
     */
    JsonObject gateway(JsonObject b) {
        String mac = str(b, "mac");
        if (mac.isEmpty()) return err("400", "mac 不能为空");
        Master m = masterByMac(mac);
        if (m == null) {
            m = new Master();
            m.id = freshId();
            m.mac = mac;
            m.name = "网关" + m.id;
            m.onenetId = freshId();
            m.type = str(b, "type").isEmpty() ? "34001" : str(b, "type");
            masters.put(m.id, m);
        }
        m.online = "1";
        if (b.has("ssid")) m.ssid = str(b, "ssid");
        if (b.has("firmware_revision")) m.firmware = str(b, "firmware_revision");
        for (Account a : accounts.values()) {
            if (sameId(a.userId, str(b, "userid")) && usersOf(m).isEmpty()) a.access.put(m.id, "1");
        }
        return ok(masterState(m));
    }

    /** Zigbee devices (type, mac) that come into the master's range and join its network when it is open. */
    JsonObject inRange(JsonObject b) {
        Master m = masters.get(str(b, "master_id"));
        if (m == null) return err("404", "主机不存在");
        if (b.has("devices") && b.get("devices").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("devices")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                if (!d.has("status")) d.addProperty("status", "1");
                store(m, "in_range", d);
            }
        }
        JsonArray a = new JsonArray();
        m.list("in_range").forEach(a::add);
        JsonObject data = new JsonObject();
        data.add("devices", a);
        data.addProperty("permit_join", m.permitJoin);
        return ok(data);
    }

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
        if (mj.has("ringtones")) m.ringtones = mj.getAsJsonArray("ringtones");
        if (mj.has("alarm_trigger")) m.alarmTrigger = str(mj, "alarm_trigger"); // the alarm's system scene (its devid)
        acc.access.put(m.id, mj.has("access") ? str(mj, "access") : "1");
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
                if (kind.equals("devices")) lastUpdates(row, null);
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
        if (e.isJsonArray() || e.isJsonObject()) return e; // an object: a transmitter's {secret_key}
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

    JsonObject triggers(JsonObject b) {
        Master m = masters.get(str(b, "master_id"));
        return m == null ? err("404", "主机不存在") : ok(newestFirst(m));
    }

    /** The stored device row (current setting/status), with the RF triggers sent through it. */
    JsonObject deviceState(JsonObject b) {
        Master m = masters.get(str(b, "master_id"));
        if (m == null) return err("404", "主机不存在");
        JsonObject device = rowOf(m, "devices", "devid", str(b, "devid"));
        if (device == null) return err("404", "设备不存在");
        JsonObject out = device.deepCopy();
        JsonArray sent = new JsonArray();
        for (JsonObject t : m.list("rf_triggers")) if (sameId(str(t, "devid"), str(device, "devid"))) sent.add(t.deepCopy());
        out.add("rf_triggers", sent);
        return ok(out);
    }

    JsonObject masterState(Master m) {
        JsonObject o = new JsonObject();
        o.addProperty("master_id", m.id);
        o.addProperty("master_name", m.name);
        o.addProperty("mac", m.mac);
        o.addProperty("onenet_id", m.onenetId);
        o.addProperty("type", m.type);
        o.addProperty("online", m.online);
        o.addProperty("ssid", m.ssid);
        o.addProperty("firmware_revision", m.firmware);
        o.add("led", m.led.deepCopy());
        o.addProperty("default_music", m.defaultMusic);
        o.add("music_control", m.musicControl.deepCopy());
        o.add("music", m.music.deepCopy());
        return o;
    }

    JsonObject setOnline(JsonObject b) {
        Master m = masters.get(str(b, "master_id"));
        String online = str(b, "online");
        if (m == null) return err("404", "主机不存在");
        if (!online.equals("0") && !online.equals("1")) return err("400", "online 只能是 0 或 1");
        m.online = online;
        return ok(masterState(m));
    }

    JsonObject pushPoll(JsonObject b) {
        JsonArray a = new JsonArray();
        List<String> queued = pushQueue.remove(str(b, "alias"));
        if (queued != null) queued.forEach(a::add);
        return ok(a);
    }
}
