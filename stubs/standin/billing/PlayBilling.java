/*
 * Stand-in for the Play Store's billing service (what answers behind IInAppBillingService). It knows
 * a few products, answers their details, hands out a buy intent for its own purchase screen
 * (PurchaseActivity), lists what is owned and consumes in-app items. It keeps its state in this
 * process.
 *
 * It answers UNPAID by default: nothing is owned and a purchase does not go through (the screen
 * answers ERROR). Only a test's own call to setPaid(true) lets a purchase go through; no main code
 * and no start calls it.
 */
package standin.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayBilling extends IInAppBillingService.Stub {
    static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
            ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    /** A product the store sells: id, "inapp" or "subs", title, price text, micros, currency. */
    static final class Product {
        final String id, type, title, price, currency;
        final long micros;

        Product(String id, String type, String title, String price, long micros, String currency) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.price = price;
            this.micros = micros;
            this.currency = currency;
        }

        String json() {
            try {
                return new JSONObject().put("productId", id).put("type", type).put("title", title)
                        .put("description", title).put("price", price).put("price_amount_micros", micros)
                        .put("price_currency_code", currency).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An owned purchase: its type, product, purchase JSON, signature and token. */
    static final class Owned {
        final String type, sku, json, signature, token;

        Owned(String type, String sku, String json, String signature, String token) {
            this.type = type;
            this.sku = sku;
            this.json = json;
            this.signature = signature;
            this.token = token;
        }
    }

    static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();

    static {
        add(new Product("coins_100", "inapp", "100 Coins", "$0.99", 990000L, "USD"));
        add(new Product("coins_550", "inapp", "550 Coins", "$4.99", 4990000L, "USD"));
        add(new Product("vip_month", "subs", "VIP Month", "$2.99", 2990000L, "USD"));
    }

    private static void add(Product p) {
        PRODUCTS.put(p.id, p);
    }

    private static final List<Owned> owned = new CopyOnWriteArrayList<>();
    private static volatile boolean paid = false;
    private static KeyPair signingKey;
    private static int orderCounter = 0;

    /** For tests only: whether the next purchases are paid. Nothing in main code calls this. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    private final Context context;

    public PlayBilling(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3 || !("inapp".equals(type) || "subs".equals(type))) {
            return BILLING_UNAVAILABLE;
        }
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            out.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return out;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            Product p = PRODUCTS.get(sku);
            if (p != null && p.type.equals(type)) {
                details.add(p.json());
            }
        }
        out.putInt("RESPONSE_CODE", OK);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle out = new Bundle();
        Product p = PRODUCTS.get(sku);
        if (p == null || !p.type.equals(type)) {
            out.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return out;
        }
        if (find(sku, null) != null) {
            out.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return out;
        }
        Intent screen = new Intent(context, PurchaseActivity.class)
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
        out.putInt("RESPONSE_CODE", OK);
        out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return out;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Owned o : owned) {
            if (o.type.equals(type)) {
                items.add(o.sku);
                data.add(o.json);
                signatures.add(o.signature);
            }
        }
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", OK);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        out.putString("INAPP_CONTINUATION_TOKEN", null);
        return out;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Owned o = find(null, purchaseToken);
        if (o == null || !"inapp".equals(o.type)) {
            return ITEM_NOT_OWNED;
        }
        owned.remove(o);
        return OK;
    }

    private static Owned find(String sku, String token) {
        for (Owned o : owned) {
            if ((sku != null && o.sku.equals(sku)) || (token != null && o.token.equals(token))) {
                return o;
            }
        }
        return null;
    }

    /**
     * The purchase screen's answer: the response code, and when it is OK the purchase JSON and its
     * signature. Unpaid answers ERROR and nothing becomes owned.
     */
    static synchronized Object[] buy(String packageName, String sku, String type, String payload) {
        if (!paid) {
            return new Object[]{ERROR};
        }
        try {
            long now = System.currentTimeMillis();
            String token = UUID.randomUUID().toString().replace("-", "");
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", ++orderCounter))
                    .put("packageName", packageName).put("productId", sku).put("purchaseTime", now)
                    .put("purchaseState", 0).put("developerPayload", payload == null ? "" : payload)
                    .put("purchaseToken", token);
            if ("subs".equals(type)) {
                json.put("autoRenewing", true);
            }
            String data = json.toString();
            String signature = sign(data);
            owned.add(new Owned(type, sku, data, signature, token));
            return new Object[]{OK, data, signature};
        } catch (Exception e) {
            return new Object[]{ERROR};
        }
    }

    /** Signs like the store does (SHA1withRSA, Base64), with this stand-in's own key. */
    private static String sign(String data) throws Exception {
        if (signingKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKey = generator.generateKeyPair();
        }
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(signingKey.getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }
}
