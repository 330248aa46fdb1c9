/*
 * Build-time settings for billing and ads: the license key given to `IabHelper`, the ad unit ids,
 * the test device list, and the `VerboseBilling` switch for billing debug logs.
 */
package org.cocos2dx.cpp;

import com.google.android.gms.ads.AdRequest;

public class Consts {
	public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
	public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
	public static final String [] TEST_DEVICES = {
		AdRequest.DEVICE_ID_EMULATOR,
		"YOUR_TEST_DEVICE_ID_1",
		"YOUR_TEST_DEVICE_ID_2",
		"YOUR_TEST_DEVICE_ID_3",
	};
	public static final boolean VerboseBilling = true;
}
