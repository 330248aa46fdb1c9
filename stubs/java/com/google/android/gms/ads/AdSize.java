// Stand-in for the ads SDK's ad size (ad services are not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	/**
	 * Only BANNER is defined here, unlike the SDK's many sizes.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	public int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
