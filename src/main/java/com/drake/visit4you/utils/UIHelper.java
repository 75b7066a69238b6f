/*
 * Shows the activity's confirm, message, error and loading dialogs. Each method posts its work
 * with runOnUiThread, which runs it at once on the UI thread and queues it otherwise, so calls
 * made from one thread take effect in call order. The loading dialog is the only shared state:
 * showLoadingDialog sets it and dismissLoadingDialog clears it.
 */
package com.drake.visit4you.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The activity's dialogs. Each method may be called from any thread: it shows its dialog on the
 * UI thread.
 */
public class UIHelper {

	private Activity activity;
	/**
	 * Read and written only inside UI-thread runnables; null when no loading dialog is open.
	 */
	private ProgressDialog loadingDialog;

	public UIHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Yes calls accepted(); No only closes the dialog.
	 */
	public void showConfirmDialog(final String message, final ConfirmCallback callback) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton("Si", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.accepted();
							}
						})
						.setNegativeButton("No", null)
						.show();
			}
		});
	}

	public void showLoadingDialog(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Indeterminate and not cancelable, so only dismissLoadingDialog closes it.
				loadingDialog = ProgressDialog.show(activity, null, message, true, false);
			}
		});
	}

	public void dismissLoadingDialog() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// A dismiss with no dialog open does nothing.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}

	/**
	 * OK calls accepted() when a callback is given.
	 */
	public void showMessageDialog(final String message, final ConfirmCallback callback) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (callback != null) {
									callback.accepted();
								}
							}
						})
						.show();
			}
		});
	}

	public void showErrorDialog(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("Errore")
						.setMessage(message)
						.setPositiveButton("OK", null)
						.show();
			}
		});
	}
}
