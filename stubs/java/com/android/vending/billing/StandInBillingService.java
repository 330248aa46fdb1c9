// Stand-in for the store's in-app billing service (the store is not rebuilt). It sells the
// products of its catalogue, but its checkout never completes a payment, so nothing is owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String> catalogue;

	public StandInBillingService(Context context, Map<String, String> catalogue) {
		this.context = context;
		this.catalogue = catalogue;
	}
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(id)) {
				details.add(new JSONObject(Map.of("productId", id, "price", catalogue.get(id), "title", id)).toString());
			}
		}
		Bundle reply = reply(0);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue.containsKey(sku)) {
			return reply(4);
		}
		Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").setPackage("com.android.vending").putExtra("productId", sku);
		Bundle reply = reply(0);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, checkout, PendingIntent.FLAG_IMMUTABLE));
		return reply;
	}
	/**
	 * The continuation token is ignored and INAPP_CONTINUATION_TOKEN is never set, so IabHelper's
	 * paging loop runs once. The real service returns a token when more pages remain.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle reply = reply(0);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return reply;
	}
	private static Bundle reply(int responseCode) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", responseCode);
		return reply;
	}
}
