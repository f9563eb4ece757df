/*
 * Stand-in for the game server's account endpoints (OAuth-style login, account and identity
 * binding, passwords, the Facebook friend list). It keeps players, their bound identities and the
 * token pairs in memory and computes every answer from the request: the player who calls is the
 * one whose token key signs the request (the oauth_token of the Authorization header).
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountEndpoints {
    /** The game this server serves (its id in the app's game_config). */
    public static final String GAME_ID = "10086";

    static final String LOGIN_FAIL = "E00000001";
    static final String PARAM_ERROR = "E00000003";
    static final String EXPIRED = "E00000007";
    static final String DOES_NOT_EXIST = "E0000000C";
    static final String MISMATCH = "E0000000D";
    static final String IDENTITY_BOUND = "E0000000E";
    static final String PLAYER_BOUND = "E0000000F";
    static final String USER_OR_PASSWORD = "E00000011";

    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    static final class Player {
        final String id;
        final String openid = UUID.randomUUID().toString().replace("-", "");
        /** identity type ("google", "facebook", "email") to its id; guests have none */
        final Map<String, String> identities = new LinkedHashMap<>();
        String password;
        boolean loggedIn;

        Player(String id) {
            this.id = id;
        }
    }

    static final class Token {
        final String key = UUID.randomUUID().toString().replace("-", "");
        final String secret = UUID.randomUUID().toString().replace("-", "");
        final String device;
        Player player;
        String verifier;

        Token(String device) {
            this.device = device;
        }
    }

    final Map<String, Player> players = new ConcurrentHashMap<>();
    /** "type:id" of an identity (guest:<device>, google:<userId>, facebook:<userId>, email:<name>) */
    final Map<String, Player> identities = new ConcurrentHashMap<>();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();

    static AccountEndpoints install(StubServer s) {
        AccountEndpoints a = new AccountEndpoints();
        s.route("oauth/request_token", call -> {
            Token t = new Token(call.param("nudid"));
            a.tokens.put(t.key, t);
            return s.ok(map("key", t.key, "secret", t.secret));
        });
        s.route("oauth/authenticate", call -> {
            Token t = a.tokens.get(String.valueOf(call.param("oauth_token")));
            if (t == null) return s.reply(EXPIRED, null);
            Player p;
            switch (String.valueOf(call.param("login_type"))) {
                case "16":
                    p = a.findOrCreate("guest:" + call.param("nudid"));
                    break;
                case "20":
                    p = a.findOrCreate("google:" + call.param("userId"));
                    break;
                case "21":
                    String fb = facebookUser(call.param("access_token"));
                    if (fb == null) return s.reply(PARAM_ERROR, null);
                    p = a.findOrCreate("facebook:" + fb);
                    break;
                case "0":
                    p = a.identities.get("email:" + call.param("login_name"));
                    if (p == null || !String.valueOf(call.param("login_password")).equals(p.password)) {
                        return s.reply(USER_OR_PASSWORD, null);
                    }
                    break;
                default:
                    return s.reply(PARAM_ERROR, null);
            }
            t.player = p;
            t.verifier = UUID.randomUUID().toString();
            return s.ok(map("oauth_verifier", t.verifier));
        });
        s.route("oauth/access_token", call -> {
            Token t = a.signer(call);
            if (t == null || t.player == null) return s.reply(EXPIRED, null);
            if (!String.valueOf(t.verifier).equals(call.param("oauth_verifier"))) return s.reply(PARAM_ERROR, null);
            return s.ok(map("key", t.key, "secret", t.secret));
        });
        s.route("account/verify_credentials", call -> {
            Token t = a.signer(call);
            if (t == null || t.player == null) return s.reply(EXPIRED, null);
            boolean isNew = !t.player.loggedIn;
            t.player.loggedIn = true;
            return s.ok(map("player", map("id", t.player.id, "is_new_player", isNew),
                    "game", map("id", GAME_ID),
                    "account", new ArrayList<>(t.player.identities.keySet())));
        });
        s.route("account/openid_sessionid", call -> {
            Token t = a.signer(call);
            if (t == null || t.player == null) return s.reply(EXPIRED, null);
            if (!t.player.id.equals(call.param("player_id"))) return s.reply(MISMATCH, null);
            return s.ok(map("openid", t.player.openid, "sessionid", UUID.randomUUID().toString()));
        });
        s.route("account/inspect", call -> {
            Player p = a.identities.get(identity(call.param("login_type"), call.param("userId")));
            return s.ok(map("playerId", p == null ? "" : p.id));
        });
        s.route("oauth/devices_info", call -> {
            Token t = a.tokens.get(String.valueOf(call.param("oauth_tokens")));
            if (t == null) return s.reply(EXPIRED, null);
            return s.ok(map("current_device_udid", t.device));
        });
        s.route("sns/account", call -> {
            Token t = a.signer(call);
            if (t == null || t.player == null) return s.reply(EXPIRED, null);
            String type = call.param("login_type");
            String id = "21".equals(type) ? facebookUser(call.param("access_token"))
                    : "20".equals(type) ? call.param("userId") : call.param("email");
            if (id == null || id.isEmpty()) return s.reply(PARAM_ERROR, null);
            String key = identity(type, id);
            if (a.identities.containsKey(key)) return s.reply(IDENTITY_BOUND, null);
            String kind = key.substring(0, key.indexOf(':'));
            if (t.player.identities.containsKey(kind)) return s.reply(PLAYER_BOUND, null);
            t.player.identities.put(kind, id);
            if (kind.equals("email")) t.player.password = call.param("password");
            a.identities.put(key, t.player);
            return s.ok(map("player_id", t.player.id, "account", new ArrayList<>(t.player.identities.keySet())));
        });
        s.route("update/password", call -> {
            Player p;
            if ("RESET".equals(call.param("modify_type"))) {
                p = a.identities.get("email:" + call.param("email"));
                if (p == null) return s.reply(DOES_NOT_EXIST, null);
            } else {
                Token t = a.signer(call);
                p = t == null ? null : t.player;
                if (p == null || !p.identities.containsKey("email")) return s.reply(LOGIN_FAIL, null);
                if (!String.valueOf(call.param("old_password")).equals(p.password)) return s.reply(MISMATCH, null);
            }
            p.password = call.param("password");
            return s.ok(map("player_id", p.id));
        });
        s.route("sns/getFriendList", call -> {
            Token t = a.signer(call);
            if (t == null || t.player == null) return s.reply(EXPIRED, null);
            String me = t.player.identities.get("facebook");
            if (me == null || !me.equals(facebookUser(call.param("access_token")))) return s.reply(EXPIRED, null);
            List<Object> friends = new ArrayList<>();
            for (Map.Entry<String, Player> e : a.identities.entrySet()) {
                if (e.getKey().startsWith("facebook:") && e.getValue() != t.player) {
                    friends.add(map("id", e.getKey().substring(9), "openid", e.getValue().openid));
                }
            }
            return s.ok(map("data", friends));
        });
        return a;
    }

    /** The token pair that signs the request, or null. */
    Token signer(StubServer.Call call) {
        String auth = call.header("Authorization");
        Matcher m = OAUTH_TOKEN.matcher(auth == null ? "" : auth);
        return m.find() ? tokens.get(m.group(1)) : null;
    }

    Player findOrCreate(String identity) {
        return identities.computeIfAbsent(identity, k -> {
            Player p = new Player(String.valueOf(100000 + players.size()));
            players.put(p.id, p);
            int colon = k.indexOf(':');
            if (!k.startsWith("guest:")) p.identities.put(k.substring(0, colon), k.substring(colon + 1));
            return p;
        });
    }

    /** The identity key of a login type ("20" Google, "21" Facebook user id, "23" email) and id. */
    static String identity(String loginType, String id) {
        switch (String.valueOf(loginType)) {
            case "20":
                return "google:" + id;
            case "21":
                return "facebook:" + id;
            default:
                return "email:" + id;
        }
    }

    /**
     * The Facebook user of an access token, as Facebook would tell the server; the Facebook
     * stand-in's tokens read "FB:<userId>:<nonce>". Null for another token.
     */
    static String facebookUser(String accessToken) {
        String[] parts = String.valueOf(accessToken).split(":");
        return parts.length == 3 && parts[0].equals("FB") ? parts[1] : null;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
