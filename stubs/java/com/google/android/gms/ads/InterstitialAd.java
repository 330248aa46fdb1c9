// Stand-in for the ads SDK's interstitial ad (ad services are not rebuilt): show() opens a plain
// placeholder dialog naming its ad unit, and the listener hears onAdClosed once it is dismissed.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	/**
	 * Marks the ad as loaded at once and ignores the request, whereas the SDK loads asynchronously
	 * over the network.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}
	public boolean isLoaded() {
		return loaded;
	}
	public void show() {
		loaded = false;
		new AlertDialog.Builder(context).setMessage(adUnitId).setPositiveButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						adListener.onAdClosed();
					}
				}).show();
	}
}
