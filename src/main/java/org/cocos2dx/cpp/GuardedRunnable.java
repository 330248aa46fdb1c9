/*
 * Runnable base that runs `guardedRun` and logs any Throwable instead of letting it escape from
 * `run`.
 */
package org.cocos2dx.cpp;

import android.util.Log;

public abstract class GuardedRunnable implements Runnable {
	private static final String TAG = "GuardedRunnable";
	
	protected abstract void guardedRun() throws Exception;

	@Override
	public void run() {
		try {
			guardedRun();
		} catch (Throwable t) {
			Log.e(TAG, Utils.toString(t));
		}		
	}
}
