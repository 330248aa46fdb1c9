/*
 * Robolectric tests of two billing failures: no bindable store, and a checkout whose signature
 * fails verification. In both cases an error dialog must appear first. The native side must hear
 * nothing until the positive button is pressed, and must then be told the product was not bought.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import jp.co.lanvador.KinokoGirl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingErrorTest {
	private static void assertErrorThenFalse(Activity activity, int messageId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
		assertTrue(ShadowBridge.calls.isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets whatever the button's callback posted to the main looper run before the
		// recorded calls are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[] {"coins_100", false}, ShadowBridge.calls.get(0));
	}

	@Test
	public void buyWithoutStoreIsNotSupported() {
		// With a null catalogue the bind action is unbindable, so setup reports billing as
		// unavailable.
		AppActivity activity = TestHost.start(null);
		Bridge.buyProduct("coins_100");
		assertErrorThenFalse(activity, R.string.purchase_not_supported);
	}

	@Test
	public void purchaseWithBadSignatureIsNotBought() {
		AppActivity activity = TestHost.start(BillingTest.CATALOGUE);
		Bridge.buyProduct("coins_100");
		// RESPONSE_CODE is 0 and the data parses, so only the signature check can fail, which the
		// test expects to show invalid_transaction.
		TestHost.checkout(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins_100\",\"purchaseState\":0}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertErrorThenFalse(activity, R.string.invalid_transaction);
	}
}
