// Stand-in for the game's native side: a Robolectric shadow of Bridge that records the arguments
// of each native callback, for tests to read.
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bridge.class)
public class ShadowBridge {
	/**
	 * Shared by all tests and cleared by TestHost.start. Each entry holds the arguments of one
	 * callback, in call order, with arrays stored as passed rather than copied.
	 */
	static final List<Object[]> calls = new ArrayList<>();

	@Implementation
	protected static void callbackIABRequestPrices(String[] productIds, String[] prices, boolean[] isPurchased) {
		calls.add(new Object[] {productIds, prices, isPurchased});
	}
	@Implementation
	protected static void callbackIABBuyProduct(String productId, boolean purchased) {
		calls.add(new Object[] {productId, purchased});
	}
	@Implementation
	protected static void callbackIABRestoreProducts(String[] purchasedProductIds) {
		calls.add(new Object[] {purchasedProductIds});
	}
}
