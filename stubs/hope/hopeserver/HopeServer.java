/*
 * Stand-in for the server of the smartlib library (com.lib.smartlib; the vendor's server is not
 * rebuilt). Over HTTP it logs members in and out (their passwords kept as the library sends them,
 * MD5), takes cloud-song lists and answers any other call with what it received (a multipart call's
 * data and file too). Over TCP it speaks the library's frames (marker 0x7E at both ends, 0x7E and
 * 0x7D escaped as 0x7D 0x02 / 0x7D 0x01, then command (2 bytes), sequence (8), type (1) and the
 * body): it authenticates a member by the MD5 of its token (command 4, answered 32769 with type 4,
 * code 50000), answers heartbeats (command 2), keeps what a member sends to a group (any other
 * command) and delivers messages to a member.
 */
package hopeserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HopeServer {
    static final int OK = 100000, AUTH = 4, HEARTBEAT = 2, ANSWER = 32769, AUTHORIZED = 50000;

    /** A member: phone, password (MD5), id, its token while logged in, and its TCP channel. */
    public static class Member {
        public final String phone, password;
        public final long id;
        public String token;
        public Socket channel;
        public int heartbeats;
        public final List<String> received = new ArrayList<>(); // "group:text" it sent over TCP
        public final List<JsonElement> cloudSongs = new ArrayList<>();

        Member(String phone, String password, long id) {
            this.phone = phone;
            this.password = password;
            this.id = id;
        }
    }

    final Map<String, Member> members = new HashMap<>(); // by phone
    private long nextId = 5001;
    private HttpServer http;
    private ServerSocket tcp;

    public synchronized Member member(String phone, String password) {
        return members.computeIfAbsent(phone, p -> new Member(p, md5(password), nextId++));
    }

    public synchronized Member byId(long id) {
        for (Member m : members.values()) if (m.id == id) return m;
        return null;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        tcp = new ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = tcp.accept();
                    Thread t = new Thread(() -> channel(s), "hope-channel");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "hope-accept");
        accept.setDaemon(true);
        accept.start();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject reply;
        synchronized (this) {
            reply = type.startsWith("multipart/") ? multipart(path, type, body) : call(path, new String(body, StandardCharsets.UTF_8));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JsonObject answer(int code, String msg, JsonElement object) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (object != null) o.add("object", object);
        return o;
    }

    JsonObject loggedIn(Member m) {
        m.token = UUID.randomUUID().toString();
        JsonObject o = new JsonObject();
        o.addProperty("tokenId", m.token);
        o.addProperty("memberId", m.id);
        return answer(OK, "成功", o);
    }

    Member byToken(String token) {
        for (Member m : members.values()) if (token != null && token.equals(m.token)) return m;
        return null;
    }

    JsonObject call(String path, String body) {
        JsonElement json;
        try {
            json = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            return answer(100400, "请求格式错误", null);
        }
        if (path.equals("/hopeApi/member/login")) {
            Member m = members.get(json.getAsJsonObject().get("loginAccount").getAsString());
            if (m == null || !m.password.equalsIgnoreCase(json.getAsJsonObject().get("loginPasswd").getAsString())) return answer(100001, "账号或密码错误", null);
            return loggedIn(m);
        }
        if (path.equals("/hopeApi/member/joining")) { // an open-platform user joins: a member of its own
            JsonObject o = json.getAsJsonObject();
            return loggedIn(member("open:" + o.get("userId").getAsString(), o.get("userAccount").getAsString()));
        }
        if (path.equals("/hopeApi/member/logout")) {
            Member m = byToken(new String(Base64.getDecoder().decode(json.getAsString()), StandardCharsets.UTF_8));
            if (m == null) return answer(100002, "未登录", null);
            m.token = null;
            return answer(OK, "成功", null);
        }
        if (json.isJsonObject() && json.getAsJsonObject().has("tokenId") && json.getAsJsonObject().has("list")) { // a cloud-song list
            Member m = byToken(new String(Base64.getDecoder().decode(json.getAsJsonObject().get("tokenId").getAsString()), StandardCharsets.UTF_8)); // the token as the library gives it out
            if (m == null) return answer(100002, "未登录", null);
            json.getAsJsonObject().getAsJsonArray("list").forEach(m.cloudSongs::add);
            JsonObject o = new JsonObject();
            o.addProperty("count", m.cloudSongs.size());
            return answer(OK, "成功", o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("path", path);
        o.add("data", json);
        return answer(OK, "成功", o);
    }

    /** A multipart call: its "data" part (JSON) and its "file" part (name, type, size). */
    JsonObject multipart(String path, String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject o = new JsonObject();
        o.addProperty("path", path);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split), content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (headers.contains("name=\"data\"")) o.add("data", JsonParser.parseString(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
            if (headers.contains("name=\"file\"")) {
                JsonObject file = new JsonObject();
                file.addProperty("name", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                file.addProperty("type", headers.replaceAll("(?s).*Content-Type: ([^\\r\\n]*).*", "$1"));
                file.addProperty("size", content.length());
                o.add("file", file);
            }
        }
        return answer(OK, "成功", o);
    }

    // ---------------------------------------------------------------- TCP

    static byte[] frame(int command, long sequence, int type, byte[] body) {
        byte[] content = ByteBuffer.allocate(11 + body.length).putShort((short) command).putLong(sequence).put((byte) type).put(body).array();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        for (byte b : content) {
            if (b == 0x7E || b == 0x7D) {
                out.write(0x7D);
                out.write(b == 0x7E ? 0x02 : 0x01);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    static void write(Socket s, byte[] frame) throws IOException {
        synchronized (s) {
            s.getOutputStream().write(frame);
            s.getOutputStream().flush();
        }
    }

    static void answerFrame(Socket s, long sequence, int type, int code) throws IOException {
        write(s, frame(ANSWER, sequence, 1, ("{\"type\":" + type + ",\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8)));
    }

    void channel(Socket s) {
        Member member = null;
        try (InputStream in = s.getInputStream()) {
            ByteArrayOutputStream content = null;
            for (int b; (b = in.read()) >= 0;) {
                if (b == 0x7E) {
                    if (content != null && content.size() >= 11) {
                        member = frameIn(s, member, ByteBuffer.wrap(content.toByteArray()));
                        content = null;
                    } else {
                        content = new ByteArrayOutputStream();
                    }
                } else if (content != null) {
                    if (b == 0x7D) b = in.read() == 0x02 ? 0x7E : 0x7D;
                    content.write(b);
                }
            }
        } catch (IOException e) {
            // the channel is gone
        } finally {
            synchronized (this) {
                if (member != null && member.channel == s) member.channel = null;
            }
        }
    }

    Member frameIn(Socket s, Member member, ByteBuffer frame) throws IOException {
        int command = frame.getShort() & 0xFFFF;
        long sequence = frame.getLong();
        frame.get();
        byte[] body = new byte[frame.remaining()];
        frame.get(body);
        String text = new String(body, StandardCharsets.UTF_8);
        synchronized (this) {
            if (command == AUTH) {
                Member m = byId(sequence);
                boolean ok = m != null && m.token != null && md5(m.token).equals(JsonParser.parseString(text).getAsJsonObject().get("code").getAsString());
                if (ok) m.channel = s;
                answerFrame(s, sequence, AUTH, ok ? AUTHORIZED : 50001);
                return ok ? m : member;
            }
            if (member == null) return null; // nothing is taken before authentication
            if (command == HEARTBEAT) {
                member.heartbeats++;
                answerFrame(s, sequence, HEARTBEAT, AUTHORIZED);
            } else {
                member.received.add(command + ":" + text);
            }
            return member;
        }
    }

    /** Delivers a message to the member's channel, under a group; false when it has none. */
    public boolean deliver(Member m, int groupCode, String text) throws IOException {
        Socket s;
        synchronized (this) {
            s = m.channel;
        }
        if (s == null) return false;
        write(s, frame(groupCode, System.currentTimeMillis(), 1, text.getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    /** Drops the member's channel, as a server going away does. */
    public void drop(Member m) throws IOException {
        Socket s;
        synchronized (this) {
            s = m.channel;
            m.channel = null;
        }
        if (s != null) s.close();
    }
}
