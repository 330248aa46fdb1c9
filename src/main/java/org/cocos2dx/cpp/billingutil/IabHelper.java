/*
 * Wraps the store's in-app billing service at API version 3, for "inapp" items only. startSetup
 * binds the service and reports whether billing is supported. queryInventoryAsync pages through
 * owned purchases, and optionally SKU details, on a worker thread and hands the result to the main
 * looper. launchPurchaseFlow starts the store's checkout, whose outcome returns through
 * handleActivityResult. service is set only by the connection callback, so calls made before setup
 * completes, or after a disconnect or dispose, find it null and report IABHELPER_ERROR. A
 * purchase, whether queried or bought, is kept only if its signature verifies against
 * base64PublicKey.
 */
package org.cocos2dx.cpp.billingutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Non-negative codes are those returned by the store service; the negative codes are produced
	 * by this helper itself.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_ERROR = -1;
	public static final int IABHELPER_USER_CANCELLED = -2;
	public static final int IABHELPER_VERIFICATION_FAILED = -3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context context;
	private final String base64PublicKey;
	private boolean debugLogging;
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * This is -1 until a purchase is launched. It is not reset after a result, so the last request
	 * code stays claimed by handleActivityResult.
	 */
	private int purchaseRequestCode = -1;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Holding the application context keeps the helper from holding the caller's activity;
		// binding and unbinding both use it.
		this.context = context.getApplicationContext();
		this.base64PublicKey = base64PublicKey;
	}
	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}
	private void logDebug(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					// Asks whether API 3 supports "inapp" for this package. The returned code
					// becomes the result, so only 0 counts as success.
					result = new IabResult(service.isBillingSupported(3, context.getPackageName(), "inapp"), "setup");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_ERROR, "setup: " + e);
				}
				logDebug(result.toString());
				// Runs from onServiceConnected once the bind completes. A bind that is refused
				// reports instead, synchronously, from startSetup.
				listener.onIabSetupFinished(result);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Calls made after a disconnect find service null and report IABHELPER_ERROR.
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When bindService returns false, connection is cleared so that dispose will not unbind.
		// The listener then hears BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE at once, before
		// startSetup returns.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing service unavailable"));
		}
	}
	public void dispose() {
		// A second call finds connection null and only clears the fields.
		if (connection != null) {
			context.unbindService(connection);
		}
		connection = null;
		service = null;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// The blocking binder calls run on a new thread for each query. The listener always runs
		// on the main looper and gets the inventory as filled as far as the query got, even on
		// error.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryInventory(inv, querySkuDetails, moreSkus);
				logDebug(result.toString());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}
	private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> skus) {
		String token = null;
		try {
			// Each round adds the verified purchases, keyed by SKU, and asks for the next page
			// with the returned continuation token. The loop stops once the service returns no
			// token.
			do {
				Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", token);
				int response = owned.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "getPurchases");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are parallel: signature i belongs to data i. An entry that fails
				// verification is left out without any error result.
				for (int i = 0; i < data.size(); ++i) {
					Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
					if (purchase != null) {
						inv.purchases.put(purchase.getSku(), purchase);
					}
				}
				token = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (token != null);
			// moreSkus is read only here. A null list throws inside the ArrayList copy, and the
			// query then reports IABHELPER_ERROR.
			if (querySkuDetails) {
				Bundle request = new Bundle();
				request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
				Bundle reply = service.getSkuDetails(3, context.getPackageName(), "inapp", request);
				int response = reply.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "getSkuDetails");
				}
				// SKUs the store does not return are simply absent from skuDetails. A details
				// entry without productId throws JSONException, which aborts the query with
				// IABHELPER_ERROR.
				for (String json : reply.getStringArrayList("DETAILS_LIST")) {
					SkuDetails details = new SkuDetails(json);
					inv.skuDetails.put(details.getSku(), details);
				}
			}
		} catch (Exception e) {
			return new IabResult(IABHELPER_ERROR, "inventory: " + e);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "inventory");
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		IabResult result;
		try {
			// Sends an empty developer payload. On code 0 the request code and listener are stored
			// before checkout starts, and the listener is called later from handleActivityResult.
			// On any other code, or on an exception, the listener is called here at once with a
			// null purchase.
			Bundle reply = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", "");
			int response = reply.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent buyIntent = reply.getParcelable("BUY_INTENT");
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "getBuyIntent");
		} catch (Exception e) {
			result = new IabResult(IABHELPER_ERROR, "getBuyIntent: " + e);
		}
		listener.onIabPurchaseFinished(result, null);
	}
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode) {
			return false;
		}
		// Any resultCode other than RESULT_OK is reported as IABHELPER_USER_CANCELLED.
		IabResult result = new IabResult(IABHELPER_USER_CANCELLED, "purchase cancelled");
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK) {
			// A missing RESPONSE_CODE extra reads as 0, which is success, so the signature check
			// alone decides the outcome.
			result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "purchase");
			if (result.isSuccess()) {
				purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				if (purchase == null) {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "purchase not verified");
				}
			}
		}
		logDebug(result.toString());
		// The listener called is the one stored by the last launchPurchaseFlow.
		purchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Null unless the signature verifies against the app's key and the data parses. */
	private Purchase verifiedPurchase(String data, String signature) {
		try {
			// Rebuilds the RSA key from the X.509 bytes decoded from base64PublicKey on every
			// call, then checks the data's UTF-8 bytes with SHA1withRSA. Any exception, such as a
			// bad key, bad Base64 or null data, is logged, and the method then returns null.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			sig.update(data.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return new Purchase(data, signature);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		Log.w(TAG, "not verified: " + data);
		return null;
	}
}
