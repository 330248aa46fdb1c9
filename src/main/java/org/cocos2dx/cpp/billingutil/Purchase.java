/*
 * Parses one purchase JSON from the store and keeps the raw text and signature for toString.
 * productId is required, so a missing one throws JSONException. A missing purchaseState reads as
 * 0.
 */
package org.cocos2dx.cpp.billingutil;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String json;
	private final String signature;
	private final String sku;
	private final int purchaseState;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.json = json;
		this.signature = signature;
		sku = o.getString("productId");
		purchaseState = o.optInt("purchaseState");
	}
	public String getSku() {
		return sku;
	}
	public int getPurchaseState() {
		return purchaseState;
	}
	@Override
	public String toString() {
		return json + " signature: " + signature;
	}
}
