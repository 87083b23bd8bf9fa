// Stand-in for the infrared code cloud that the add-appliance screens call (c=f brand list, c=l the
// candidate remotes of a brand and type, c=d the download of one remote's whole code set). It
// answers from the small data file it ships, stubs/ircodes/codes.json: brands by type ("t"), and
// remotes with their type, brand, id, compression and key codes.
package stubircodes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class CodeServer {
    final JsonObject data;
    HttpServer server;

    public CodeServer(String dataFile) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Serves /chip/m.php on this port (0 = any free one) and returns the URL to point homeiot.ircodes at. */
    public String start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/chip/m.php", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/chip/m.php";
    }

    void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String reply = ex.getRequestHeaders().getFirst("client") == null ? error("10002", "no client") : answer(p);
        System.out.println("[ircodes] " + p + " -> " + (reply.length() > 200 ? reply.substring(0, 200) + "..." : reply));
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    String answer(Map<String, String> p) {
        String c = p.getOrDefault("c", "");
        JsonArray rs = new JsonArray();
        if (c.equals("f")) {
            JsonElement brands = data.getAsJsonObject("brands").get(p.getOrDefault("t", ""));
            if (brands != null) rs = brands.getAsJsonArray();
        } else if (c.equals("l") || c.equals("d")) {
            for (JsonElement e : data.getAsJsonArray("remotes")) {
                JsonObject r = e.getAsJsonObject();
                if (c.equals("d") && r.get("rid").getAsString().equals(p.get("r"))) {
                    JsonObject code = new JsonObject();
                    for (String k : new String[]{"rid", "zip", "v", "rc_command"}) code.add(k, r.get(k));
                    return "\"" + code + "\""; // the code set as quoted text, as the screens strip it
                }
                if (c.equals("l") && r.get("bid").getAsString().equals(p.get("bid")) && r.get("t").getAsString().equals(p.get("t"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("order_no", String.valueOf(rs.size() + 1));
                    for (String k : new String[]{"rid", "zip", "rc_command"}) row.add(k, r.get(k));
                    rs.add(row);
                }
            }
            if (c.equals("d")) return error("10001", "no such remote");
        } else {
            return error("10000", "unknown c");
        }
        JsonObject out = new JsonObject();
        out.addProperty("sm", rs.size());
        out.add("rs", rs);
        return out.toString();
    }

    static String error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o.toString();
    }

    public void stop() { if (server != null) server.stop(0); }

    public static void main(String[] args) {
        System.out.println(new CodeServer(args.length > 1 ? args[1] : "stubs/ircodes/codes.json").start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
