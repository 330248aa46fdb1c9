/*
 * Robolectric tests of Bridge's static entry points against a started AppActivity. They cover the
 * handle and controller set in onCreate, URL opening, an encrypt and decrypt round trip, banner
 * height and interstitial display. Several tests set Bridge.handle to null to check that calls
 * then do nothing or return 0.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	@Test
	public void start() {
		AppActivity activity = TestHost.start(Map.of());
		assertSame(activity, Bridge.handle);
		assertNotNull(activity.iabController);
	}

	@Test
	public void openUrl() {
		AppActivity activity = TestHost.start(Map.of());
		Bridge.openUrl("https://example.com/a");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/a"), intent.getData());

		Bridge.handle = null;
		Bridge.openUrl("https://example.com/b");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void encryptDecrypt() {
		String key = "0123456789abcdef", iv = "fedcba9876543210";
		String secret = Bridge.encrypt("kinoko", key, iv);
		assertEquals("kinoko", Bridge.decrypt(secret, key, iv));
		// A key that differs in one character must make decrypt return null, and a key of the
		// wrong length must make encrypt return null.
		assertNull(Bridge.decrypt(secret, "0123456789abcdeX", iv));
		assertNull(Bridge.encrypt("kinoko", "short", iv));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void adBannerHeight() {
		TestHost.start(Map.of());
		// The xhdpi density is 2, so the 50 dp banner measures 100 physical pixels.
		assertEquals(100, Bridge.getAdBannerHeightPhysicalPixels());
		Bridge.handle = null;
		assertEquals(0, Bridge.getAdBannerHeightPhysicalPixels());
	}

	@Test
	public void showAdInterstitial() {
		TestHost.start(Map.of());
		Bridge.showAdInterstitial();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
		// The dismiss listener is delivered through the main looper. Idling lets onAdClosed reload
		// the ad, so the second call shows a new dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Bridge.showAdInterstitial();
		assertNotSame(ad, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
