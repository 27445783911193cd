// Stand-in backend area: the real-name (ID-card) check. A check needs a name and an 18-character
// resident ID number whose GB 11643 check digit is right; the result is kept per app and player.
package localserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class IdCardArea {

    /** Paths of IdCardApi.checkIdCard and queryStatus. */
    public static final String CHECK_PATH = "/idcard/check";
    public static final String QUERY_STATUS_PATH = "/idcard/queryStatus";

    public static final String STATUS_ACCEPTED = "ACCEPTED";
    public static final String STATUS_UNCHECKED = "UNCHECKED";

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    private final Map<String, String> statuses = new HashMap<>();

    IdCardArea(LocalServer server) {
        server.route(CHECK_PATH, request -> {
            JsonObject params = request.reqdata();
            String player = AccountArea.text(params, "gameUserId");
            String realName = AccountArea.text(params, "realName");
            String idNum = AccountArea.text(params, "idNum").toUpperCase();
            if (player.isEmpty()) {
                return LocalServer.fail("GAME_USER_ID_EMPTY", "no player");
            }
            if (realName.isEmpty()) {
                return LocalServer.fail("REAL_NAME_EMPTY", "no name");
            }
            if (idNum.length() != 18) {
                return LocalServer.fail("ID_NUM_LENGTH_ERROR", "an ID number has 18 characters");
            }
            if (!hasValidCheckDigit(idNum)) {
                return LocalServer.fail("ID_NUM_CHECK_ERROR", "wrong check digit");
            }
            return LocalServer.ok(status(store(request.field("appid"), player, STATUS_ACCEPTED)));
        });
        server.route(QUERY_STATUS_PATH, request -> {
            String player = AccountArea.text(request.reqdata(), "gameUserId");
            if (player.isEmpty()) {
                return LocalServer.fail("GAME_USER_ID_EMPTY", "no player");
            }
            return LocalServer.ok(status(stored(request.field("appid"), player)));
        });
    }

    /** GB 11643: 17 digits weighted, sum mod 11 picks the check character. */
    static boolean hasValidCheckDigit(String idNum) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = idNum.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        return CHECK_DIGITS.charAt(sum % 11) == idNum.charAt(17);
    }

    private synchronized String store(String appId, String player, String status) {
        statuses.put(appId + "/" + player, status);
        return status;
    }

    private synchronized String stored(String appId, String player) {
        String status = statuses.get(appId + "/" + player);
        return status == null ? STATUS_UNCHECKED : status;
    }

    private static JsonObject status(String status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json;
    }
}
