// Stand-in backend area: community, support (FAQ) and game-support pages with their page-cache
// manifests, community players (each update printed), support aid flag and audit log, per-user unread
// messages, uploads.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers its handlers on the given server in the constructor and keeps every record in memory,
 * guarding them with the instance lock so route handlers and the public getters can run on
 * different threads. updateGameUser creates a player the first time a gameUserId is seen, with an
 * appUserId counting up from 1000, then overwrites role, serverId and avatar on every call and
 * answers with a copy. The three unread routes count messages of their kind that are not read and
 * whose recipient equals the request's userId or gameUserId, and an empty id never matches, so
 * addMessage and markRead drive the counts. upload takes the multipart body apart by its boundary
 * and keeps the last file part under a sequential name such as 1.jpg, which is served back from
 * /uploads/. upload also echoes the text fields, and each page folder's index records its query
 * for lastPageQuery.
 */
public class SocialArea {

    /** Paths of the social module's Retrofit services. */
    public static final String UPDATE_GAME_USER = "/v1/community/user/updateGameUser";
    public static final String COMMUNITY_UNREAD = "/v1/community/message/unreadCount";
    public static final String IS_SHOW_AID = "/v1/support/aid/isShowAid";
    public static final String ACTION_AUDIT = "/v1/support/action/audit";
    public static final String SUPPORT_UNREAD = "/v1/support/message/unreadCount";
    public static final String NOTICE_UNREAD = "/v1/eventNotice/message/unreadCount";
    /** Where pages upload chosen images (multipart, part "file"). */
    public static final String UPLOAD = "/v1/social/upload";

    /** Message kinds of the three unread counts. */
    public static final String COMMUNITY = "community";
    public static final String SUPPORT = "support";
    public static final String NOTICE = "notice";

    /** Page folders: each serves index.html, app.js, app.css and mainfest.json. */
    private static final String[][] PAGES = {
            {"community", "Community"},
            {"support", "Support"},
            {"eventnotice", "Event notice"},
            {"lottery", "Lottery"},
            {"form", "Questionnaire"},
    };

    /** One message to a user id or game player id; read ones no longer count. */
    public static class Message {
        public final String kind;
        public final String recipient;
        public final String text;
        public boolean read;

        Message(String kind, String recipient, String text) {
            this.kind = kind;
            this.recipient = recipient;
            this.text = text;
        }
    }

    private final LocalServer server;
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, JsonObject> players = new LinkedHashMap<>();
    private final List<JsonObject> audits = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, String> pageRequests = new HashMap<>();
    private long nextAppUserId = 1000;

    SocialArea(LocalServer server) {
        this.server = server;
        for (String[] page : PAGES) {
            final String folder = page[0];
            final String title = page[1];
            server.route("/" + folder + "/*", request -> page(folder, title, request));
        }
        server.route(UPDATE_GAME_USER, request -> LocalServer.ok(updateGameUser(request.reqdata())));
        server.route(IS_SHOW_AID, request -> {
            JsonObject config = server.serverConfig.get(request.field("appid"));
            JsonObject rsp = new JsonObject();
            // Aid shows when the app's server config opens it for all servers ("all" in aidServerList).
            boolean all = config != null && config.has("aidServerList") && config.get("aidServerList").isJsonArray()
                    && config.getAsJsonArray("aidServerList").contains(new JsonPrimitive("all"));
            rsp.addProperty("isShowAid", all);
            return LocalServer.ok(rsp);
        });
        server.route(ACTION_AUDIT, request -> {
            synchronized (this) {
                audits.add(request.reqdata());
            }
            return LocalServer.ok(new JsonObject());
        });
        server.route(COMMUNITY_UNREAD, request -> unread(COMMUNITY, request.reqdata()));
        server.route(SUPPORT_UNREAD, request -> unread(SUPPORT, request.reqdata()));
        server.route(NOTICE_UNREAD, request -> unread(NOTICE, request.reqdata()));
        server.route(UPLOAD, this::upload);
        server.route("/uploads/*", request -> {
            byte[] data;
            synchronized (this) {
                data = uploads.get(request.path.substring("/uploads/".length()));
            }
            return data == null ? LocalServer.Response.text(404, "text/plain", "not found")
                    : new LocalServer.Response(200, "image/jpeg", data);
        });
    }

    /** Adds an unread message of a kind (COMMUNITY, SUPPORT, NOTICE) for a user id or game player id. */
    public synchronized Message addMessage(String kind, String recipient, String text) {
        Message message = new Message(kind, recipient, text);
        messages.add(message);
        return message;
    }

    /** Marks every message of a kind to a recipient read. */
    public synchronized void markRead(String kind, String recipient) {
        for (Message m : messages) {
            if (m.kind.equals(kind) && m.recipient.equals(recipient)) {
                m.read = true;
            }
        }
    }

    /** The community player record of a game player id, or null. */
    public synchronized JsonObject player(String gameUserId) {
        return players.get(gameUserId);
    }

    /** Support audit records in arrival order (reqdata of each actionAudit call). */
    public synchronized List<JsonObject> audits() {
        return new ArrayList<>(audits);
    }

    /** Bytes of an uploaded file by the name its upload answered, or null. */
    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The query of the last request of a page folder's index, or null. */
    public synchronized String lastPageQuery(String folder) {
        return pageRequests.get(folder);
    }

    private synchronized JsonObject updateGameUser(JsonObject params) {
        String gameUserId = text(params, "gameUserId");
        JsonObject player = players.get(gameUserId);
        if (player == null) {
            player = new JsonObject();
            player.addProperty("appUserId", nextAppUserId++);
            player.addProperty("gameUserId", gameUserId);
            players.put(gameUserId, player);
        }
        player.addProperty("role", text(params, "role"));
        player.addProperty("serverId", text(params, "serverId"));
        player.addProperty("avatar", text(params, "avatar"));
        System.out.println("community server <- player " + player);
        return player.deepCopy();
    }

    /** Counts unread messages of a kind to the request's user id or game player id. */
    private synchronized LocalServer.Response unread(String kind, JsonObject params) {
        String userId = text(params, "userId");
        String gameUserId = text(params, "gameUserId");
        int count = 0;
        for (Message m : messages) {
            if (!m.read && m.kind.equals(kind)
                    && ((!userId.isEmpty() && m.recipient.equals(userId)) || (!gameUserId.isEmpty() && m.recipient.equals(gameUserId)))) {
                count++;
            }
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("count", count);
        return LocalServer.ok(rsp);
    }

    private LocalServer.Response page(String folder, String title, LocalServer.Request request) {
        String name = request.path.substring(folder.length() + 2);
        String base = server.baseUrl() + folder + "/";
        switch (name) {
            case "":
            case "index.html":
                synchronized (this) {
                    pageRequests.put(folder, request.query);
                }
                return LocalServer.Response.text(200, "text/html;charset=UTF-8", html(title));
            case "app.js":
                return LocalServer.Response.text(200, "application/javascript", APP_JS);
            case "app.css":
                return LocalServer.Response.text(200, "text/css", "body{font-family:sans-serif;margin:16px}#params{color:#555}\n");
            case "mainfest.json":
                // The page cache's manifest: the exact URLs the page requests besides itself.
                JsonObject manifest = new JsonObject();
                JsonArray common = new JsonArray();
                common.add(base + "app.js");
                common.add(base + "app.css");
                manifest.add("common", common);
                manifest.add("games", new JsonObject());
                return LocalServer.Response.text(200, "application/json", manifest.toString());
            default:
                return LocalServer.Response.text(404, "text/plain", "not found: " + request.path);
        }
    }

    private static String html(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
                + "<meta ixriza-sdk-field=\"withHeader\" ixriza-sdk-value=\"true\">\n"
                + "<title>" + title + "</title>\n<link rel=\"stylesheet\" href=\"app.css\">\n</head>\n"
                + "<body><h1>" + title + "</h1><p id=\"params\"></p><pre id=\"reply\"></pre>\n"
                + "<script src=\"app.js\"></script></body></html>\n";
    }

    /** Shows the page's query and asks the native side for the user through window.social. */
    private static final String APP_JS = ""
            + "document.getElementById('params').textContent = location.search;\n"
            + "function nativeOnResponse(text) {\n"
            + "  document.getElementById('reply').textContent = JSON.stringify(JSON.parse(text), null, 2);\n"
            + "}\n"
            + "if (window.social) {\n"
            + "  window.social.request('getUser', JSON.stringify({requestId: '1', params: {}}));\n"
            + "}\n";

    private LocalServer.Response upload(LocalServer.Request request) throws Exception {
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return LocalServer.fail("PARAM_ERROR", "not multipart");
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "");
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        for (byte[] part : split(request.body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headerEnd < 0) {
                continue;
            }
            String headers = new String(part, 0, headerEnd, StandardCharsets.ISO_8859_1);
            int start = headerEnd + 4;
            int end = part.length >= 2 && part[part.length - 2] == '\r' && part[part.length - 1] == '\n' ? part.length - 2 : part.length;
            byte[] content = new byte[Math.max(0, end - start)];
            System.arraycopy(part, start, content, 0, content.length);
            String partName = between(headers, "name=\"", "\"");
            if (headers.contains("filename=")) {
                file = content;
            } else if (partName != null) {
                fields.put(partName, new String(content, StandardCharsets.UTF_8));
            }
        }
        if (file == null || file.length == 0) {
            return LocalServer.fail("PARAM_ERROR", "no file");
        }
        String name;
        synchronized (this) {
            name = (uploads.size() + 1) + ".jpg";
            uploads.put(name, file);
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("url", server.baseUrl() + "uploads/" + name);
        rsp.addProperty("size", file.length);
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            params.addProperty(e.getKey(), e.getValue());
        }
        rsp.add("params", params);
        return LocalServer.ok(rsp);
    }

    private static List<byte[]> split(byte[] body, byte[] delimiter) {
        List<byte[]> parts = new ArrayList<>();
        int from = indexOf(body, delimiter, 0);
        while (from >= 0) {
            int start = from + delimiter.length;
            // Skip the line break after the delimiter; "--" marks the end.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(body, start, next - start);
            parts.add(out.toByteArray());
            from = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String between(String text, String open, String close) {
        int openAt = text.indexOf(open);
        if (openAt < 0) {
            return null;
        }
        int closeAt = text.indexOf(close, openAt + open.length());
        return closeAt < 0 ? null : text.substring(openAt + open.length(), closeAt);
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }
}
