/*
 * Keeps one product details JSON string and its item type, parsing the JSON once only to pull out
 * the productId.
 */
package com.ixlavik.mb.android.google.pay.gutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one product (one entry of the DETAILS_LIST answer).
 */
public final class SkuDetails {
	private final String	itemType;
	private final String	sku;
	private final String	json;

	SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		this.json = jsonSkuDetails;
		// A missing productId gives an empty SKU, and malformed JSON throws from the constructor.
		this.sku = new JSONObject(jsonSkuDetails).optString("productId");
	}

	public final String getSku() {
		return sku;
	}

	@Override
	public final String toString() {
		return "SkuDetails(type:" + itemType + "):" + json;
	}
}
