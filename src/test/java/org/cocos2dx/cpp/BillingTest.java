/*
 * Robolectric tests of the billing bridge against StandInBillingService, covering price lookup, a
 * cancelled checkout and restore. Each outcome is checked through the native callbacks that
 * ShadowBridge records. Replies come from worker threads, so every test polls with TestHost.await
 * before asserting.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	static final Map<String, String> CATALOGUE = Map.of("coins_100", "$0.99", "coins_500", "$3.99");

	@Test
	public void requestPrices() throws Exception {
		TestHost.start(CATALOGUE);
		String[] ids = {"coins_100", "nope", "coins_500"};
		Bridge.requestPrices(ids);
		TestHost.await(() -> !ShadowBridge.calls.isEmpty());
		assertArrayEquals(new Object[] {ids, new String[] {"$0.99", "", "$3.99"}, new boolean[3]}, ShadowBridge.calls.get(0));
	}

	@Test
	public void buyProductCancelled() throws Exception {
		AppActivity activity = TestHost.start(CATALOGUE);
		Bridge.buyProduct("coins_100");
		TestHost.checkout(activity, Activity.RESULT_CANCELED, new Intent());
		TestHost.await(() -> !ShadowBridge.calls.isEmpty());
		assertArrayEquals(new Object[] {"coins_100", false}, ShadowBridge.calls.get(0));
		// After a cancel, the most recent dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void restoreProducts() throws Exception {
		TestHost.start(CATALOGUE);
		Bridge.restoreProducts();
		TestHost.await(() -> !ShadowBridge.calls.isEmpty());
		// Restore must report an empty list both on its own and after prices have been loaded.
		assertArrayEquals(new Object[] {new String[0]}, ShadowBridge.calls.get(0));
		ShadowBridge.calls.clear();
		Bridge.requestPrices(new String[] {"coins_100"});
		TestHost.await(() -> !ShadowBridge.calls.isEmpty());
		ShadowBridge.calls.clear();
		Bridge.restoreProducts();
		TestHost.await(() -> !ShadowBridge.calls.isEmpty());
		assertArrayEquals(new Object[] {new String[0]}, ShadowBridge.calls.get(0));
	}
}
