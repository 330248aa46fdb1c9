// Stand-in for the cocos2d-x engine's activity: the engine, its GL renderer and its native library
// are not rebuilt. runOnGLThread queues the runnable on the main looper in place of the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
