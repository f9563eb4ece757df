/*
 * Parses one purchase JSON string into fields at construction and afterwards only hands them out.
 * The raw JSON and the signature are kept exactly as given.
 */
package com.ixlavik.mb.android.google.pay.gutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the purchase JSON, its signature and the item
 * type ("inapp" or "subs") it was bought or listed under.
 */
public final class Purchase {
	String			itemType;
	String			sku;
	String			orderId;
	String			packageName;
	long			purchaseTime;
	String			developerPayload;
	String			token;
	String			originalJson;
	String			signature;

	Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		// Malformed JSON throws JSONException out of the constructor, so no half-built Purchase is
		// ever returned.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString and optLong never throw on a missing key: absent text fields become empty
		// strings and an absent purchaseTime becomes 0.
		this.orderId = o.optString("orderId");
		this.packageName = o.optString("packageName");
		this.sku = o.optString("productId");
		this.purchaseTime = o.optLong("purchaseTime");
		this.developerPayload = o.optString("developerPayload");
		// Prefers the "token" key; if it is missing, "purchaseToken" is used, and if both are
		// missing the token is an empty string.
		this.token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getProductId() {
		return sku;
	}

	public final String getSku() {
		return sku;
	}

	public final String getToken() {
		return token;
	}

	/** The store's own order id of this purchase (for a subscription, the id of the subscription). */
	public final String getSubscriptionId() {
		return orderId;
	}

	public final long getPurchaseTime() {
		return purchaseTime;
	}

	public final String getPayload() {
		return developerPayload;
	}

	public final String getDeveloperPayload() {
		return developerPayload;
	}

	public final String getOriginalJson() {
		return originalJson;
	}

	public final String getSignature() {
		return signature;
	}

	@Override
	public final String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
