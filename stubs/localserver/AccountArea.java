// Stand-in backend area: user-centre accounts. Channel login maps (channel code, channel user) to one
// account, made on first use; every login issues a new session id. State in memory.
package localserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountArea {

    /** Path of UserBaseApiService.loginWithChannel. */
    public static final String CHANNEL_LOGIN_PATH = "/v3/channel/login";

    /** The game's channel codes are 1000 + channel type (TargetConfigure.getChannel). */
    private static final int FIRST_CHANNEL_CODE = 1001;
    private static final int LAST_CHANNEL_CODE = 1999;

    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> channelUsers = new HashMap<>();
    private int nextUserId = 100001;

    AccountArea(LocalServer server) {
        server.route(CHANNEL_LOGIN_PATH, request -> {
            JsonObject params = request.reqdata();
            String channelCode = text(params, "channelcode");
            String channelUser = text(params, "channeluser");
            if (!isKnownChannel(channelCode)) {
                return LocalServer.fail("UNKNOWN_CHANNEL", "unknown channel " + channelCode);
            }
            if (channelUser.isEmpty()) {
                return LocalServer.fail("INVALID_CHANNEL_USER", "no channel user");
            }
            return LocalServer.ok(channelLogin(channelCode, channelUser));
        });
    }

    /** The account of a channel user, made on first use, with a new session id. */
    private synchronized JsonObject channelLogin(String channelCode, String channelUser) {
        String key = channelCode + "/" + channelUser;
        String userId = channelUsers.get(key);
        if (userId == null) {
            userId = String.valueOf(nextUserId++);
            channelUsers.put(key, userId);
            JsonObject account = new JsonObject();
            account.addProperty("userid", userId);
            account.addProperty("usertype", "03");
            account.addProperty("email", "");
            account.addProperty("name", "");
            account.addProperty("image", "");
            accounts.put(userId, account);
        }
        JsonObject account = accounts.get(userId);
        account.addProperty("sessionid", UUID.randomUUID().toString().replace("-", ""));
        return account.deepCopy();
    }

    /** A new account of the given user type with empty fields; its user id. */
    public synchronized String create(String userType) {
        String userId = String.valueOf(nextUserId++);
        JsonObject account = new JsonObject();
        account.addProperty("userid", userId);
        account.addProperty("usertype", userType);
        account.addProperty("email", "");
        account.addProperty("name", "");
        account.addProperty("image", "");
        account.addProperty("sessionid", "");
        accounts.put(userId, account);
        return userId;
    }

    /** Logs an account in: a new session id; its JSON. */
    public synchronized JsonObject newSession(String userId) {
        JsonObject account = accounts.get(userId);
        account.addProperty("sessionid", UUID.randomUUID().toString().replace("-", ""));
        return account.deepCopy();
    }

    /** Whether the session id is the account's current one (the envelope's sessionid of a signed-in call). */
    public synchronized boolean hasSession(String userId, String sessionId) {
        JsonObject account = accounts.get(userId);
        return account != null && sessionId != null && !sessionId.isEmpty()
                && sessionId.equals(text(account, "sessionid"));
    }

    /** Sets a field of the account JSON (for example fbid and fbname after a bind). */
    public synchronized void setField(String userId, String field, String value) {
        JsonObject account = accounts.get(userId);
        if (account == null) {
            throw new IllegalArgumentException("no account " + userId);
        }
        account.addProperty(field, value);
    }

    /** The account JSON of a user id, or null. */
    public synchronized JsonObject account(String userId) {
        JsonObject account = accounts.get(userId);
        return account == null ? null : account.deepCopy();
    }

    private static boolean isKnownChannel(String channelCode) {
        try {
            int code = Integer.parseInt(channelCode);
            return code >= FIRST_CHANNEL_CODE && code <= LAST_CHANNEL_CODE;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String text(JsonObject params, String name) {
        return params.has(name) && !params.get(name).isJsonNull() ? params.get(name).getAsString().trim() : "";
    }
}
