// Stand-in for the ads SDK's banner view (ad services are not rebuilt): a plain grey View of its
// ad size that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
	}
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}
	/**
	 * The unit ID is dropped here, whereas the SDK keeps it for loading.
	 */
	public void setAdUnitId(String adUnitId) {
	}
	public void loadAd(AdRequest request) {
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(Math.round(adSize.width * getResources().getDisplayMetrics().density), adSize.getHeightInPixels(getContext()));
	}
}
