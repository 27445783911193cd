// Stand-in backend area: the security password of each account (SecurityPwdApiService, paths safepass/<method>
// on the userCenter host). Per user: the encrypted password, whether it is on, the last check token and the
// last email code. Every call needs the account's current session; wrong entries are refused with a code.
package localserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SecurityPwdArea {

    private static final String PREFIX = "/safepass/";

    private static final class State {
        String password;
        boolean enabled;
        String token;
        String emailCode;
    }

    private interface Action {
        LocalServer.Response run(String userId, State state, JsonObject params);
    }

    private final AccountArea accounts;
    private final Map<String, State> states = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String lastMailedCode;

    SecurityPwdArea(LocalServer server, AccountArea accounts) {
        this.accounts = accounts;
        route(server, "getUserSafePassStatus", (userId, state, params) -> {
            JsonObject status = new JsonObject();
            status.addProperty("status", state.enabled ? "enable" : "disable");
            return LocalServer.ok(status);
        });
        route(server, "setUserSafePass", (userId, state, params) -> {
            String password = AccountArea.text(params, "safepassword");
            if (password.isEmpty()) {
                return LocalServer.fail("INVALID_PARAM", "No security password given.");
            }
            if (state.enabled) {
                return LocalServer.fail("SAFEPASS_ALREADY_SET", "The security password is already set.");
            }
            state.password = password;
            state.enabled = true;
            return LocalServer.ok(new JsonObject());
        });
        route(server, "checkSafePassword", (userId, state, params) -> {
            LocalServer.Response refused = refuseWrongPassword(state, AccountArea.text(params, "safepassword"));
            if (refused != null) {
                return refused;
            }
            state.token = UUID.randomUUID().toString().replace("-", "");
            JsonObject token = new JsonObject();
            token.addProperty("sptoken", state.token);
            return LocalServer.ok(token);
        });
        route(server, "modifySafePassword", (userId, state, params) -> {
            LocalServer.Response refused = refuseWrongPassword(state, AccountArea.text(params, "oldpassword"));
            if (refused != null) {
                return refused;
            }
            String newPassword = AccountArea.text(params, "newpassword");
            if (newPassword.isEmpty()) {
                return LocalServer.fail("INVALID_PARAM", "No new security password given.");
            }
            state.password = newPassword;
            state.token = null;
            return LocalServer.ok(new JsonObject());
        });
        route(server, "closeBySafePass", (userId, state, params) -> {
            LocalServer.Response refused = refuseWrongPassword(state, AccountArea.text(params, "safepassword"));
            if (refused != null) {
                return refused;
            }
            turnOff(state);
            return LocalServer.ok(new JsonObject());
        });
        route(server, "getEmailVc", (userId, state, params) -> {
            if (!state.enabled) {
                return LocalServer.fail("SAFEPASS_NOT_SET", "No security password is set.");
            }
            JsonObject account = accounts.account(userId);
            String email = AccountArea.text(account, "email");
            if (email.isEmpty()) {
                return LocalServer.fail("NO_EMAIL", "No verified email is bound to this account.");
            }
            state.emailCode = String.format("%06d", random.nextInt(1000000));
            lastMailedCode = state.emailCode;
            System.out.println("mail -> " + email + ": security password code " + state.emailCode);
            return LocalServer.ok(new JsonObject());
        });
        route(server, "closeByEmailVc", (userId, state, params) -> {
            String code = AccountArea.text(params, "emailvc");
            if (state.emailCode == null || !state.emailCode.equals(code)) {
                return LocalServer.fail("EMAILVC_WRONG", "The verification code is wrong.");
            }
            turnOff(state);
            return LocalServer.ok(new JsonObject());
        });
    }

    private void route(LocalServer server, String method, Action action) {
        server.route(PREFIX + method, request -> {
            JsonObject params = request.reqdata();
            String userId = AccountArea.text(params, "userid");
            if (!accounts.hasSession(userId, request.field("sessionid"))) {
                return LocalServer.fail("INVALID_AUTHFAIL", "Please log in again.");
            }
            synchronized (this) {
                State state = states.get(userId);
                if (state == null) {
                    state = new State();
                    states.put(userId, state);
                }
                return action.run(userId, state, params);
            }
        });
    }

    private static LocalServer.Response refuseWrongPassword(State state, String password) {
        if (!state.enabled) {
            return LocalServer.fail("SAFEPASS_NOT_SET", "No security password is set.");
        }
        if (!state.password.equals(password)) {
            return LocalServer.fail("SAFEPASS_WRONG", "The security password is wrong.");
        }
        return null;
    }

    private static void turnOff(State state) {
        state.enabled = false;
        state.password = null;
        state.token = null;
        state.emailCode = null;
    }

    /** Whether the account's security password is on. */
    public synchronized boolean isEnabled(String userId) {
        State state = states.get(userId);
        return state != null && state.enabled;
    }

    /** The last code mailed to any account (what the player reads in the mail), or null. */
    public synchronized String lastMailedCode() {
        return lastMailedCode;
    }

    /** The last email code sent for the account (what the player reads in the mail), or null. */
    public synchronized String emailCode(String userId) {
        State state = states.get(userId);
        return state == null ? null : state.emailCode;
    }
}
