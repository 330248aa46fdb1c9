/*
 * Starts AppActivity through Robolectric after clearing the recorded callbacks and wiring the
 * store's bind intent. The intent goes to a StandInBillingService selling the given catalogue, or
 * to an unbindable action. checkout answers the activity's last started-for-result intent as the
 * store's checkout would. await polls for worker-thread results while running main-looper tasks.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts AppActivity with the stand-in store (none where catalogue is null), and waits for the billing worker threads. */
class TestHost {
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

	static AppActivity start(Map<String, String> catalogue) {
		ShadowBridge.calls.clear();
		Application app = RuntimeEnvironment.getApplication();
		if (catalogue == null) {
			shadowOf(app).declareActionUnbindable(BIND);
		} else {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "Billing"), new StandInBillingService(app, catalogue));
		}
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}
	static void checkout(AppActivity activity, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
	}
	static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up without error after 500 rounds of 10 ms, about 5 s, leaving the caller's
		// assertions to report the failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling each round runs whatever the worker threads posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
