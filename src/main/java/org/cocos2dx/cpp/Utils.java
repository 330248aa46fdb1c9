/*
 * Holds two helpers: one renders a stack trace as text through Log, and the other sleeps,
 * returning early and quietly if interrupted.
 */
package org.cocos2dx.cpp;

import android.util.Log;

public class Utils {
	public static String toString(Throwable t) {
		return Log.getStackTraceString(t);
	}
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
