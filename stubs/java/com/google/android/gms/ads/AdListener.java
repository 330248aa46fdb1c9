// Stand-in for the ads SDK's ad listener (ad services are not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
	/**
	 * The SDK's listener also has load and open callbacks; only onAdClosed exists here.
	 */
	public void onAdClosed() {
	}
}
