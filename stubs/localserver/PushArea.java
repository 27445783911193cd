// Stand-in backend area: the push server. It keeps (and prints) each user's device token and every
// opened push message.
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushArea {

    /** Paths of PushApiService. */
    public static final String REGISTER_DEVICE = "/v1/push/registerDevice";
    public static final String MESSAGE_OPEN = "/v1/push/messageOpen";

    private final Map<String, String> tokens = new HashMap<>();
    private final List<JsonObject> opened = new ArrayList<>();

    PushArea(LocalServer server) {
        server.route(REGISTER_DEVICE, request -> {
            JsonObject params = request.reqdata();
            String userId = text(params, "userid");
            String token = text(params, "devicetoken");
            if (userId.isEmpty() || token.isEmpty()) {
                return LocalServer.fail("PARAM_ERROR", "userid and devicetoken are required");
            }
            synchronized (this) {
                tokens.put(userId, token);
            }
            System.out.println("push server <- register user " + userId + " id " + token);
            return LocalServer.ok(new JsonObject());
        });
        server.route(MESSAGE_OPEN, request -> {
            JsonObject params = request.reqdata();
            String msgInfo = text(params, "msginfo");
            if (msgInfo.isEmpty()) {
                return LocalServer.fail("PARAM_ERROR", "msginfo is required");
            }
            JsonObject open = new JsonObject();
            open.addProperty("userid", text(params, "userid"));
            open.addProperty("deviceid", text(params, "deviceid"));
            open.addProperty("devicetoken", text(params, "devicetoken"));
            open.add("msginfo", JsonParser.parseString(msgInfo));
            synchronized (this) {
                opened.add(open);
            }
            System.out.println("push server <- open " + open);
            return LocalServer.ok(new JsonObject());
        });
    }

    /** The device token last registered for a user, or null. */
    public synchronized String tokenOf(String userId) {
        return tokens.get(userId);
    }

    /** Every reported open: userid, deviceid, devicetoken and the message's msginfo object. */
    public synchronized List<JsonObject> opened() {
        return new ArrayList<>(opened);
    }

    private static String text(JsonObject params, String name) {
        return params.has(name) && !params.get(name).isJsonNull() ? params.get(name).getAsString() : "";
    }
}
