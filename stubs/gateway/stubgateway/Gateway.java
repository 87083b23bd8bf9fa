// Stand-in for a gateway's own setup ports (the device itself is not rebuilt). While in setup mode
// a gateway takes the Wi-Fi it is to join: on its config port as one JSON line
// {"cmd":"config","sta_ssid","sta_key",...}, answered {"code":"0"}, and on its access point's web
// port as GET ?SSID=&PSW=&USERID=, answered {"code":"0000"}. Having the network, it reaches the
// cloud: it tells the stand-in cloud server its mac and the Wi-Fi it is on (and, from the access
// point's setup, the account to bind it to), as the gateway would register itself.
package stubgateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.CloudServer;

public class Gateway {
    final CloudServer cloud;
    final String mac;
    ServerSocket configPort;
    HttpServer apPort;
    /** The Wi-Fi the gateway was last told to join ("" while it only has its cable). */
    public volatile String ssid = "", key = "";

    public Gateway(CloudServer cloud, String mac) {
        this.cloud = cloud;
        this.mac = mac;
    }

    public void start() throws IOException {
        configPort = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serveConfig, "gateway-config");
        t.setDaemon(true);
        t.start();
        apPort = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        apPort.createContext("/", ex -> {
            Map<String, String> q = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String ssidGiven = q.getOrDefault("SSID", "");
            String reply = ssidGiven.isEmpty() ? "{\"code\":\"1002\"}" : "{\"code\":\"0000\"}";
            if (!ssidGiven.isEmpty()) join(ssidGiven, q.getOrDefault("PSW", ""), q.getOrDefault("USERID", ""));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        apPort.start();
    }

    public void stop() throws IOException {
        configPort.close();
        apPort.stop(0);
    }

    public int configPort() { return configPort.getLocalPort(); }

    public int apPort() { return apPort.getAddress().getPort(); }

    void serveConfig() {
        while (!configPort.isClosed()) {
            try (Socket s = configPort.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.println(config(in.readLine()));
            } catch (IOException e) {
                // closed, or the phone went away mid-line
            }
        }
    }

    /** One config line: joins sta_ssid when one is given; without one the gateway stays on its cable. */
    String config(String line) {
        JsonObject c;
        try {
            c = JsonParser.parseString(line == null ? "" : line).getAsJsonObject();
        } catch (RuntimeException e) {
            return "{\"code\":\"1\",\"msg\":\"bad json\"}";
        }
        if (!c.has("cmd") || !"config".equals(c.get("cmd").getAsString())) return "{\"code\":\"1\",\"msg\":\"unknown cmd\"}";
        if (c.has("sta_ssid") && !c.get("sta_ssid").getAsString().isEmpty()) {
            join(c.get("sta_ssid").getAsString(), c.has("sta_key") ? c.get("sta_key").getAsString() : "", "");
        }
        return "{\"code\":\"0\"}";
    }

    void join(String ssid, String key, String userId) {
        this.ssid = ssid;
        this.key = key;
        JsonObject g = new JsonObject();
        g.addProperty("mac", mac);
        g.addProperty("ssid", ssid);
        if (!userId.isEmpty()) g.addProperty("userid", userId);
        cloud.control("gateway", g.toString());
    }
}
