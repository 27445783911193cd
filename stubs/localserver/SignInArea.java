// Stand-in backend area: user-centre sign-in with Facebook, Google, WeChat, QQ, Instagram and email (paths
// signin/<call> on the userCenter host, called by the sign-in stand-ins). A provider identity belongs to at
// most one account: login gives the identity's own account (made on first use) with a new session; bind marks
// the provider on the signed-in account and keeps its user id. Email: verify sets the account's email, and a
// password change mails a link to the account's email login.
package localserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SignInArea {

    /** Account fields of each provider: id field, name field. */
    private static final Map<String, String[]> FIELDS = new LinkedHashMap<>();

    static {
        FIELDS.put("facebook", new String[]{"fbid", "fbname"});
        FIELDS.put("google", new String[]{"ggid", "ggname"});
        FIELDS.put("wechat", new String[]{"wxopenid", "wxname"});
        FIELDS.put("qq", new String[]{"qqopenid", "qqname"});
        FIELDS.put("instagram", new String[]{"igid", "igname"});
        FIELDS.put("email", new String[]{"name", "name"});
    }

    private final AccountArea accounts;
    /** "provider/id" of each identity to its user id. */
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String> passwordMails = new HashMap<>();

    SignInArea(LocalServer server, AccountArea accounts) {
        this.accounts = accounts;
        server.route("/signin/login", request -> {
            JsonObject params = request.reqdata();
            String provider = AccountArea.text(params, "provider");
            String id = AccountArea.text(params, "providerid");
            if (!FIELDS.containsKey(provider) || id.isEmpty()) {
                return LocalServer.fail("INVALID_PARAM", "Unknown sign-in " + provider);
            }
            return LocalServer.ok(login(provider, id, AccountArea.text(params, "providername")));
        });
        server.route("/signin/bind", request -> {
            JsonObject params = request.reqdata();
            String userId = AccountArea.text(params, "userid");
            String provider = AccountArea.text(params, "provider");
            String id = AccountArea.text(params, "providerid");
            if (!accounts.hasSession(userId, request.field("sessionid"))) {
                return LocalServer.fail("INVALID_AUTHFAIL", "Please log in again.");
            }
            if (!FIELDS.containsKey(provider) || id.isEmpty()) {
                return LocalServer.fail("INVALID_PARAM", "Unknown sign-in " + provider);
            }
            return bind(userId, provider, id, AccountArea.text(params, "providername"));
        });
        server.route("/signin/verifyEmail", request -> {
            JsonObject params = request.reqdata();
            String userId = AccountArea.text(params, "userid");
            String email = AccountArea.text(params, "email");
            if (!accounts.hasSession(userId, request.field("sessionid"))) {
                return LocalServer.fail("INVALID_AUTHFAIL", "Please log in again.");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return LocalServer.fail("INVALID_EMAIL", "This is not an email address.");
            }
            accounts.setField(userId, "email", email);
            return LocalServer.ok(accounts.account(userId));
        });
        server.route("/signin/resetEmailPwd", request -> {
            JsonObject params = request.reqdata();
            String userId = AccountArea.text(params, "userid");
            String email = AccountArea.text(params, "email");
            if (!accounts.hasSession(userId, request.field("sessionid"))) {
                return LocalServer.fail("INVALID_AUTHFAIL", "Please log in again.");
            }
            String login = AccountArea.text(accounts.account(userId), "name");
            if (login.isEmpty() || !login.equalsIgnoreCase(email)) {
                return LocalServer.fail("EMAIL_MISMATCH", "This is not the email of this account.");
            }
            synchronized (this) {
                passwordMails.put(userId, login);
            }
            System.out.println("mail -> " + login + ": link to change the password");
            return LocalServer.ok(new JsonObject());
        });
    }

    private synchronized JsonObject login(String provider, String id, String name) {
        String key = provider + "/" + id;
        String userId = identities.get(key);
        if (userId == null) {
            userId = accounts.create("02");
            mark(userId, provider, id, name);
            identities.put(key, userId);
        }
        return accounts.newSession(userId);
    }

    private synchronized LocalServer.Response bind(String userId, String provider, String id, String name) {
        String owner = identities.get(provider + "/" + id);
        if (owner != null && !owner.equals(userId)) {
            return LocalServer.fail("ALREADY_BOUND", "This " + provider + " account is bound to another game account.");
        }
        String boundId = AccountArea.text(accounts.account(userId), FIELDS.get(provider)[0]);
        if (!boundId.isEmpty() && !boundId.equals(id)) {
            return LocalServer.fail("PROVIDER_BOUND", "This game account is bound to another " + provider + " account.");
        }
        mark(userId, provider, id, name);
        identities.put(provider + "/" + id, userId);
        if ("01".equals(AccountArea.text(accounts.account(userId), "usertype"))) {
            accounts.setField(userId, "usertype", "02");
        }
        return LocalServer.ok(accounts.account(userId));
    }

    private void mark(String userId, String provider, String id, String name) {
        String[] fields = FIELDS.get(provider);
        accounts.setField(userId, fields[0], id);
        accounts.setField(userId, fields[1], name.isEmpty() ? id : name);
        if ("wechat".equals(provider)) {
            accounts.setField(userId, "wxunionid", "union-" + id);
        }
    }

    /** The email login that the last password-change mail of an account went to, or null. */
    public synchronized String passwordMail(String userId) {
        return passwordMails.get(userId);
    }
}
