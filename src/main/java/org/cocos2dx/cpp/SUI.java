/*
 * Provides a progress spinner and a modal alert for the billing flow. Each change is posted to the
 * activity's UI thread, so callers on any thread may use them. Showing a new spinner closes the
 * previous one, and handleOnDestroy closes both the spinner and the last alert.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Dialogs for IABController. Each call does its UI work on the UI thread.
 */
public class SUI {
	public enum DialogResult {
		DR_POSITIVE,
		DR_NEGATIVE,
	}
	public interface DialogCallback {
		void onResult(DialogResult result);
	}
	public SUI(Activity activity_) {
		activity = activity_;
	}
	public String getString(int id) {
		return activity.getString(id);
	}
	public void showProgress(final int messageId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The earlier spinner is dismissed first so that only one is ever tracked and
				// shown.
				dismiss(progress);
				progress = ProgressDialog.show(activity, null, getString(messageId));
			}
		});
	}
	public void dismissProgress() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismiss(progress);
			}
		});
	}
	public void showDialog(final int titleId, final int messageId, final int positiveId, final int negativeId, final DialogCallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Any button that is not the positive one maps to DR_NEGATIVE.
						callback.onResult(which == DialogInterface.BUTTON_POSITIVE ? DialogResult.DR_POSITIVE : DialogResult.DR_NEGATIVE);
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
						.setCancelable(false).setPositiveButton(positiveId, listener);
				// Pass -1 as negativeId to get a dialog with only a positive button.
				if (negativeId != -1) {
					builder.setNegativeButton(negativeId, listener);
				}
				// This replaces the previous alert without dismissing it.
				dialog = builder.show();
			}
		});
	}
	public void handleOnDestroy() {
		dismissProgress();
		// This runs on the calling thread, unlike the progress dismissal above, which is posted.
		dismiss(dialog);
	}

	private Activity activity;
	private Dialog progress;
	private Dialog dialog;

	private static void dismiss(Dialog d) {
		if (d != null) {
			d.dismiss();
		}
	}
}
