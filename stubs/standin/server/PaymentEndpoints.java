/*
 * Stand-in for the game server's payment endpoints: order creation (payments/create), the Google
 * Play purchase notification (glepay) and a player's subscription orders
 * (original_transaction_list). An order belongs to the player whose token signs its creation; a
 * notification must name a known order and its product and carry the sign the app makes with its
 * secret; the first accepted one marks the order notified. The orders are kept across a stop and a
 * start of the stand-in, as the payment server's database would keep them.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PaymentEndpoints {
    /** The app's key and secret as registered with this server (the app's ixlavik/mb/config.txt). */
    static final String APP_KEY = "talvetro-football";
    static final String APP_SECRET = "b1f4c7d2e9a8";

    static final String ORDER_DOES_NOT_EXIST = "E00000002";
    static final String PARAM_ERROR = "E00000003";
    static final String REQUEST_ILLEGAL = "E00000004";
    static final String EXPIRED = "E00000007";
    static final String CHECK_FAILURE = "E00000008";
    static final String REPEATED = "E0000000E";
    /** paymethod of a subscription order ("156" is an in-app item) */
    static final String SUBS = "407";

    public static final class Order {
        public final String id, playerId, identifier, paymethod;
        public volatile boolean notified;
        volatile String subscrid, purchaseTime;

        Order(String id, String playerId, String identifier, String paymethod) {
            this.id = id;
            this.playerId = playerId;
            this.identifier = identifier;
            this.paymethod = paymethod;
        }
    }

    /** The orders by id. */
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private PaymentEndpoints() {
    }

    static void install(StubServer s) {
        s.route("payments/create", call -> {
            AccountEndpoints.Token t = s.accounts.signer(call);
            if (t == null || t.player == null) return s.reply(EXPIRED, null);
            if (empty(call.param("p_identifier")) || empty(call.param("paymethod"))) return s.reply(PARAM_ERROR, null);
            Order o = new Order("LD" + System.currentTimeMillis() + COUNTER.incrementAndGet(), t.player.id,
                    call.param("p_identifier"), call.param("paymethod"));
            ORDERS.put(o.id, o);
            return s.ok(AccountEndpoints.map("order_id", o.id));
        });
        s.route("glepay", call -> {
            Order o = ORDERS.get(String.valueOf(call.param("orderId")));
            if (o == null) return s.reply(ORDER_DOES_NOT_EXIST, null);
            String token = call.param("token") != null ? call.param("token") : call.param("purchaseToken");
            if (empty(token) || empty(call.param("productId")) || empty(call.param("sign"))) return s.reply(PARAM_ERROR, null);
            String sign = md5(call.param("packageName") + call.param("productId") + token + o.id
                    + call.param("purchaseTime") + call.param("subscrid") + APP_SECRET);
            if (!call.param("sign").equals(sign)) return s.reply(CHECK_FAILURE, null);
            if (!o.identifier.equals(call.param("productId"))) return s.reply(REQUEST_ILLEGAL, null);
            synchronized (o) {
                if (o.notified) return s.reply(REPEATED, null);
                o.subscrid = call.param("subscrid");
                o.purchaseTime = call.param("purchaseTime");
                o.notified = true;
            }
            return s.ok(AccountEndpoints.map("order_id", o.id));
        });
        s.route("original_transaction_list", call -> {
            String player = call.param("player_id");
            int nonce = Integer.parseInt(String.valueOf(call.param("nonce")));
            String signed = "appkey=" + call.param("appkey") + "&mold=" + call.param("mold") + "&nonce=" + nonce
                    + "&nudid=" + call.param("nudid") + "&player_id=" + player + "&udid=" + call.param("udid")
                    + "&SIGN_KEY_PLACEHOLDER_" + (nonce + 1);
            if (!APP_KEY.equals(call.param("appkey")) || !md5(signed).toLowerCase().equals(call.param("signstr"))) {
                return s.reply(CHECK_FAILURE, null);
            }
            AccountEndpoints.Token t = s.accounts.signer(call);
            if (t == null || t.player == null || !t.player.id.equals(player)) return s.reply(EXPIRED, null);
            List<Object> list = new ArrayList<>();
            for (Order o : ORDERS.values()) {
                if (o.notified && SUBS.equals(o.paymethod) && o.playerId.equals(player)) {
                    list.add(AccountEndpoints.map("order_id", o.id, "p_identifier", o.identifier,
                            "original_transaction_id", o.subscrid, "purchase_time", o.purchaseTime));
                }
            }
            return s.ok(AccountEndpoints.map("list", list));
        });
    }

    /** MD5 of the UTF-8 text as upper-case hex, the app's sign. */
    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
