/*
 * Hosts the game screen and its ad and billing plumbing. On create it publishes itself as
 * Bridge.handle, builds the IABController, adds a banner at the bottom centre and preloads one
 * interstitial. Resume, destroy and activity results are passed on to the IABController, which
 * sees each activity result before the superclass does.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	public IABController iabController;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else is built and cleared in onDestroy before the superclass runs.
		// Static Bridge calls reach the activity through it, and the tests show they do nothing
		// while it is null.
		Bridge.handle = this;
		iabController = new IABController(this);

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(Consts.BANNER_AD_UNIT_ID);
		addContentView(adView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		adView.loadAd(newAdRequest());

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(Consts.INTERSTITIAL_AD_UNIT_ID);
		// Reloading on close means the next showAdInterstitial call has a fresh ad to show.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				interstitialAd.loadAd(newAdRequest());
			}
		});
		interstitialAd.loadAd(newAdRequest());
	}
	private static AdRequest newAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		// Every request, including each reload after a close, registers all of
		// Consts.TEST_DEVICES.
		for (String device : Consts.TEST_DEVICES) {
			builder.addTestDevice(device);
		}
		return builder.build();
	}
	public void openURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	public void showAdInterstitial() {
		// The call does nothing if no ad has loaded yet, or if one was just shown and its reload
		// is not ready.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		iabController.handleOnResume();
	}
	@Override
	protected void onDestroy() {
		iabController.handleOnDestroy();
		Bridge.handle = null;
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The controller returns true for results it claims, and those stop here; all others go on
		// to Cocos2dxActivity.
		if (!iabController.handleOnActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
