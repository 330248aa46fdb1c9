/*
 * Static entry points the native game code calls into Java. Every method works through the shared
 * `handle` activity: if it is unset, the method only logs (returning 0 where a value is expected);
 * otherwise it posts the work to the UI thread. Billing requests are forwarded to
 * `handle.iabController`, and their results come back through the three native callbacks.
 * `encrypt` and `decrypt` are self-contained AES-CBC helpers over Base64 text that return null on
 * any failure.
 */
package org.cocos2dx.cpp;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.AdSize;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Bridge {
	private static final String TAG = "Bridge";

	/**
	 * Every method below checks this for null first and only logs when it is unset.
	 */
	public static AppActivity handle;

	public static void openUrl(final String url) {
		if (handle == null) {
			Log.e(TAG, "no handle");
		} else {
			// Posting to the UI thread means `openURL` runs there whichever thread called in.
			handle.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handle.openURL(url);
				}
			});
		}
	}
	/**
	 * Implemented in native code and reached from `IABController.runFinish` on the GL thread. The
	 * three arrays are parallel, so index i in each describes the same product.
	 */
	public static native void callbackIABRequestPrices(String[] productIds, String[] prices, boolean[] isPurchased);
	public static native void callbackIABBuyProduct(String productId, boolean purchased);
	public static native void callbackIABRestoreProducts(String[] purchasedProductIds);

	/**
	 * Key and IV are the UTF-8 bytes of the strings, so AES needs a 16-, 24- or 32-byte secret and
	 * a 16-byte IV. For example, a 16-character ASCII secret gives AES-128. Any other length makes
	 * init throw, and the method returns null. The ciphertext is Base64 without line breaks.
	 */
	public static String encrypt(String srcString, String secret, String iv) {
		String result = null;
		try {
			SecretKeySpec skey = new SecretKeySpec(secret.getBytes("UTF-8"), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skey, ivspec);
			byte[] b = cipher.doFinal(srcString.getBytes("UTF-8"));
			result = Base64.encodeToString(b, Base64.NO_WRAP);
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
	
	/**
	 * Inverse of `encrypt` with the same key and IV rules. Malformed Base64, a wrong key or
	 * damaged data make a step throw, and the method returns null.
	 */
	public static String decrypt(String secretString, String secret, String iv) {
		String result = null;
		try {
			byte[] b = Base64.decode(secretString, Base64.NO_WRAP);
			SecretKeySpec skey = new SecretKeySpec(secret.getBytes("UTF-8"), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, skey, ivspec);
			byte[] decbytes = cipher.doFinal(b);
			result = new String(decbytes, "UTF-8");
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	public static int getAdBannerHeightPhysicalPixels() {
		int result = 0;
		if (handle == null) {
			Log.e(TAG, "no handle");
		} else {
			// Converts the standard 50dp banner height to device pixels using the activity's
			// density; at density 2.0 that is 100.
			result = AdSize.BANNER.getHeightInPixels(handle);
		}
		return result;
	}

	public static void showAdInterstitial() {
		if (handle == null) {
			Log.e(TAG, "no handle");
		} else {
			handle.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handle.showAdInterstitial();
				}
			});
		}
	}
	
	public static void requestPrices(final String[] productIds) {
		// Billing calls also need the controller, which the activity may not have created.
		if (handle == null || handle.iabController == null) {
			Log.e(TAG, "invalid call: iabRequestContinue");
		} else {
			Log.v(TAG, "request prices");
			handle.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handle.iabController.requestPrices(productIds);
				}
			});
		}			
	}

	public static void buyProduct(final String productId) {
		// Like `requestPrices`, the purchase runs on the UI thread, and its result arrives later
		// through `callbackIABBuyProduct`.
		if (handle == null || handle.iabController == null) {
			Log.e(TAG, "invalid call: iabRequestContinue");
		} else {
			Log.v(TAG, "buy product");
			handle.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handle.iabController.buyProduct(productId);
				}
			});
		}			
	}

	public static void restoreProducts() {
		// The result arrives later through `callbackIABRestoreProducts`.
		if (handle == null || handle.iabController == null) {
			Log.e(TAG, "invalid call: iabRequestContinue");
		} else {
			Log.v(TAG, "restore products");
			handle.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handle.iabController.restoreProducts();
				}
			});
		}			
	}
}
