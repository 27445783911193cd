// Stand-in for the game-services backend: one small HTTP server on loopback, state in memory.
// It speaks the SDK's envelope: a request JSON whose "reqdata" is URL-encoded JSON, a reply
// {"rtncode":"SUCCESS"|code,"rtnmsg":...,"rspdata":"<URL-encoded JSON text>"}.
// Each area of the backend registers its endpoints in the constructor.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer {

    /** The port that the shipped SDK config points every host at. */
    public static final int DEFAULT_PORT = 18080;

    /** The app id of the shipped SDK config. */
    public static final String APP_ID = "10001";

    public static final Gson GSON = new Gson();

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public String query;
        public Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The request JSON, or an empty object when the body is not a JSON object. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(bodyText());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The envelope's reqdata: URL-decoded JSON of the call's parameters. */
        public JsonObject reqdata() {
            JsonObject json = json();
            if (!json.has("reqdata") || json.get("reqdata").isJsonNull()) {
                return new JsonObject();
            }
            try {
                JsonElement e = JsonParser.parseString(URLDecoder.decode(json.get("reqdata").getAsString(), "UTF-8"));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (UnsupportedEncodingException | RuntimeException e) {
                return new JsonObject();
            }
        }

        public String field(String name) {
            JsonObject json = json();
            return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A successful envelope whose rspdata is the JSON of the given value. */
    public static Response ok(Object rspdata) {
        return envelope("SUCCESS", "", rspdata == null ? "" : (rspdata instanceof String ? (String) rspdata : GSON.toJson(rspdata)));
    }

    /** A refusal envelope with the given code and message. */
    public static Response fail(String code, String message) {
        return envelope(code, message, "");
    }

    private static Response envelope(String code, String message, String rspdataJson) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtncode", code);
        reply.addProperty("rtnmsg", message);
        try {
            reply.addProperty("rspdata", URLEncoder.encode(rspdataJson, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return Response.text(200, "application/json;charset=UTF-8", reply.toString());
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    public final ServerConfigArea serverConfig;
    public final AccountArea account;
    public final IdCardArea idCard;
    public final SocialArea social;
    public final CtkArea ctk;
    public final SecurityPwdArea securityPwd;
    public final SignInArea signIn;
    public final PushArea push;

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        serverConfig = new ServerConfigArea(this);
        account = new AccountArea(this);
        idCard = new IdCardArea(this);
        social = new SocialArea(this);
        ctk = new CtkArea(this);
        securityPwd = new SecurityPwdArea(this, account);
        signIn = new SignInArea(this, account);
        push = new PushArea(this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL of this server, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a handler for an exact path, or for every path under it when it ends in "*". */
    public synchronized void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private synchronized Handler find(String path) {
        Handler exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                return e.getValue();
            }
        }
        return null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.query = exchange.getRequestURI().getRawQuery();
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            request.body = readAll(exchange.getRequestBody());
            Handler handler = find(request.path);
            response = handler == null ? Response.text(404, "text/plain", "not found: " + request.path) : handler.handle(request);
        } catch (Exception e) {
            response = Response.text(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Every byte of a stream (the stream stays open). */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
