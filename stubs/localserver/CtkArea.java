// Stand-in backend area: the CTK event server (event config, time offset, IP list, uploads), state in memory.
// Every call is a signed JSON body {app_id, bundleid, sdid, sign_type, ts, params, sign}; the reply
// is {"code":0,"msg":"ok","data":{...}}, a refusal carries another code. Each accepted entry is printed.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CtkArea {

    /** Paths of com.ixriza.ctk.http.report.ReportApi. */
    public static final String CONFIG_PATH = "/ctk/config/sync";
    public static final String TIME_PATH = "/ctk/time/sync";
    public static final String IP_PATH = "/ctk/ip/sync";
    /** Followed by event, error, guide, launch, login, online, sdk or startup. */
    public static final String REPORT_PREFIX = "/ctk/report/";

    public static final int CODE_OK = 0;
    public static final int CODE_SIGN_ERROR = 1001;
    public static final int CODE_UNKNOWN_APP = 1002;

    /** One loglist entry of an upload: {what, cxt, when, tt, trace_time, whom}. */
    public static class Received {
        public final String endpoint;
        public final JsonObject entry;
        public final long remain;
        /** False when the server refused the upload. */
        public final boolean accepted;

        Received(String endpoint, JsonObject entry, long remain, boolean accepted) {
            this.endpoint = endpoint;
            this.entry = entry;
            this.remain = remain;
            this.accepted = accepted;
        }

        public String what() {
            return entry.has("what") ? entry.get("what").getAsString() : null;
        }

        public JsonObject cxt() {
            return entry.has("cxt") && entry.get("cxt").isJsonObject() ? entry.getAsJsonObject("cxt") : new JsonObject();
        }

        public JsonObject whom() {
            return entry.has("whom") && entry.get("whom").isJsonObject() ? entry.getAsJsonObject("whom") : new JsonObject();
        }

        @Override
        public String toString() {
            return endpoint + (accepted ? "" : "(refused)") + " " + entry;
        }
    }

    private final Map<String, String> appKeys = new HashMap<>();
    private final List<Received> received = new ArrayList<>();
    private final JsonArray ipList = new JsonArray();
    private int policy = 1;
    private long period = 180;
    private int maxSize = 20;
    private long clockSkewMs;
    private Integer refuseCode;

    CtkArea(LocalServer server) {
        appKeys.put(LocalServer.APP_ID, "local-app-key");
        JsonObject self = new JsonObject();
        self.addProperty("domain", "127.0.0.1");
        self.addProperty("ip", "127.0.0.1");
        ipList.add(self);

        server.route(CONFIG_PATH, request -> signed(request, params -> {
            JsonObject config = new JsonObject();
            synchronized (this) {
                config.addProperty("name", "default");
                config.addProperty("policy", policy);
                config.addProperty("period", period);
                config.addProperty("max_size", maxSize);
            }
            JsonArray configs = new JsonArray();
            configs.add(config);
            JsonObject data = new JsonObject();
            data.add("event_configs", configs);
            return reply(CODE_OK, "ok", data);
        }));
        server.route(TIME_PATH, request -> signed(request, params -> {
            if (!params.has("time")) {
                return reply(400, "time missing", null);
            }
            JsonObject data = new JsonObject();
            synchronized (this) {
                data.addProperty("dtime", System.currentTimeMillis() + clockSkewMs - params.get("time").getAsLong());
            }
            return reply(CODE_OK, "ok", data);
        }));
        server.route(IP_PATH, request -> signed(request, params -> {
            JsonObject data = new JsonObject();
            synchronized (this) {
                data.add("ip_list", ipList.deepCopy());
            }
            return reply(CODE_OK, "ok", data);
        }));
        server.route(REPORT_PREFIX + "*", request -> {
            // Refused uploads are kept too (not accepted), so a test can see what was refused.
            String endpoint = request.path.substring(REPORT_PREFIX.length());
            JsonObject json = request.json();
            LocalServer.Response refusal = checkSign(json);
            Integer refuse;
            synchronized (this) {
                refuse = refusal == null ? refuseCode : Integer.valueOf(-1);
            }
            keep(endpoint, params(json), refuse == null);
            if (refusal != null) {
                return refusal;
            }
            return refuse == null ? reply(CODE_OK, "ok", null) : reply(refuse, "refused", null);
        });
    }

    private interface Body {
        LocalServer.Response handle(JsonObject params);
    }

    /** Hands the parsed "params" to the body when the signature holds. */
    private LocalServer.Response signed(LocalServer.Request request, Body body) {
        JsonObject json = request.json();
        LocalServer.Response refusal = checkSign(json);
        return refusal != null ? refusal : body.handle(params(json));
    }

    /**
     * Null when "sign" is the HMAC-SHA256 (key = the app's key) of the other fields sorted by name
     * and joined as k=v&k=v, followed by the key; otherwise the refusal.
     */
    private LocalServer.Response checkSign(JsonObject json) {
        String appId = text(json.get("app_id"));
        String key;
        synchronized (this) {
            key = appKeys.get(appId);
        }
        if (key == null) {
            return reply(CODE_UNKNOWN_APP, "unknown app " + appId, null);
        }
        TreeMap<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                fields.put(e.getKey(), text(e.getValue()));
            }
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (signed.length() > 0) {
                signed.append('&');
            }
            signed.append(e.getKey()).append('=').append(e.getValue());
        }
        String expected = hmacSha256Hex(signed + key, key).toUpperCase();
        return expected.equals(text(json.get("sign"))) ? null : reply(CODE_SIGN_ERROR, "bad signature", null);
    }

    /** The body's "params" JSON text as an object; empty when absent. */
    private static JsonObject params(JsonObject json) {
        String paramsText = text(json.get("params"));
        if (paramsText != null) {
            JsonElement parsed = JsonParser.parseString(paramsText);
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private synchronized void keep(String endpoint, JsonObject params, boolean accepted) {
        long remain = params.has("remain") ? params.get("remain").getAsLong() : 0L;
        if (params.has("loglist") && params.get("loglist").isJsonArray()) {
            for (JsonElement e : params.getAsJsonArray("loglist")) {
                if (e.isJsonObject()) {
                    Received entry = new Received(endpoint, e.getAsJsonObject(), remain, accepted);
                    received.add(entry);
                    if (accepted) {
                        System.out.println("ctk server <- " + endpoint + " " + entry.what() + " " + entry.cxt() + " whom " + entry.whom());
                    }
                }
            }
        }
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static LocalServer.Response reply(int code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return LocalServer.Response.text(200, "application/json;charset=UTF-8", reply.toString());
    }

    private static String hmacSha256Hex(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every entry that arrived at an endpoint ("event", "sdk", ...), accepted or refused, in order. */
    public synchronized List<Received> received(String endpoint) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.endpoint.equals(endpoint)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The accepted entries of an endpoint whose "what" is the given name. */
    public synchronized List<Received> accepted(String endpoint, String what) {
        List<Received> list = new ArrayList<>();
        for (Received r : received(endpoint)) {
            if (r.accepted && what.equals(r.what())) {
                list.add(r);
            }
        }
        return list;
    }

    /** The accepted "sdk" counts: each entry's cxt.eventname, in order. */
    public synchronized List<String> sdkEventNames() {
        List<String> names = new ArrayList<>();
        for (Received r : received("sdk")) {
            if (r.accepted && r.cxt().has("eventname")) {
                names.add(r.cxt().get("eventname").getAsString());
            }
        }
        return names;
    }

    /** The upload policy sent with the event config: 1 sends at once, 2 caches for the period. */
    public synchronized void setPolicy(int policy) {
        this.policy = policy;
    }

    /** How far the server clock runs ahead of the device's. */
    public synchronized void setClockSkew(long ms) {
        this.clockSkewMs = ms;
    }

    /** Uploads are answered with this code from now on; null accepts them again. */
    public synchronized void refuseUploads(Integer code) {
        this.refuseCode = code;
    }

    public synchronized void setAppKey(String appId, String appKey) {
        appKeys.put(appId, appKey);
    }
}
