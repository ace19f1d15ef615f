package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in server part: sign-in (password, provider page, tickets), purchase verification (always
 * refuses) and tracking (keeps what it is sent).
 */
final class SignInHandler {

    private SignInHandler() {
    }

    static void register() {
        StandInServer.route("POST", "oneid/signin", call -> {
            final Map<String, Object> body = call.json();
            final String token = signIn(call.store, (String) body.get("username"), (String) body.get("password"));
            synchronized (call.store) {
                return StandInServer.Reply.json(Json.object("uid", call.store.map("tokens").get(token), "token", token));
            }
        });
        StandInServer.route("POST", "fsio/ticket", call -> {
            final Object token = call.json().get("token");
            synchronized (call.store) {
                final Object uid = call.store.map("tokens").get(token);
                if (uid == null) {
                    throw new StandInServer.Refusal(401, 102, "unknown sign-in token");
                }
                final String ticket = Store.newToken();
                call.store.map("tickets").put(ticket, uid);
                call.store.save();
                return StandInServer.Reply.json(Json.object("uid", uid, "ticket", ticket));
            }
        });
        StandInServer.route("GET", "oneid/idps", call -> StandInServer.Reply.json(Json.object("idps",
                java.util.Collections.singletonList(Json.object("name", "Example ID", "uri",
                        call.baseUrl() + "oneid/authorize")))));
        StandInServer.route("GET", "oneid/authorize", call -> html("<html><body><h1>Sign in</h1>"
                + "<form method=\"post\" action=\"authorize\">"
                + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>"));
        StandInServer.route("POST", "oneid/authorize", call -> {
            final Map<String, String> form = StandInServer.parseQuery(new String(call.body, StandardCharsets.UTF_8));
            final String callback = call.baseUrl() + "oneid/callback";
            try {
                final String token = signIn(call.store, form.get("username"), form.get("password"));
                return StandInServer.Reply.redirect(callback + "?token=" + token + "&user="
                        + URLEncoder.encode(form.get("username"), "UTF-8"));
            } catch (StandInServer.Refusal refusal) {
                return StandInServer.Reply.redirect(callback + "?error=access_denied&error_code=BT40040"
                        + "&error_description=" + URLEncoder.encode(refusal.getMessage(), "UTF-8"));
            }
        });
        StandInServer.route("GET", "oneid/callback", call -> html("<html><body>Signed in.</body></html>"));
        StandInServer.route("POST", "iaps/verify", call -> {
            throw new StandInServer.Refusal(403, 130, "purchase not verified");
        });
        StandInServer.route("GET", "iaps/products", call -> StandInServer.Reply.json(Json.object("products",
                java.util.Arrays.asList("storage_100gb_year"))));
        StandInServer.route("POST", "track", call -> {
            final Object event = Json.parse(new String(call.body, StandardCharsets.UTF_8));
            synchronized (call.store) {
                call.store.tracking().add(event);
                call.store.save();
            }
            return StandInServer.Reply.json(Json.object());
        });
        StandInServer.route("GET", "track", call -> StandInServer.Reply.json(Json.object("events",
                StandInServer.trackedEvents())));
    }

    /**
     * @return a new sign-in token for the account.
     */
    static String signIn(Store store, String userName, String password) throws StandInServer.Refusal {
        synchronized (store) {
            final Map<String, Object> account = userName != null ? store.accountByName(userName) : null;
            if (account == null || !account.get("password").equals(password)) {
                throw new StandInServer.Refusal(401, 103, "wrong user name or password");
            }
            final String token = Store.newToken();
            store.map("tokens").put(token, account.get("uid"));
            store.save();
            return token;
        }
    }

    static StandInServer.Reply html(String text) {
        return new StandInServer.Reply(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
