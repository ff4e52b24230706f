package com.mz.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs click work on the main thread, in turn. An exception from the work is only logged.
 */
public class TaskRunner {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void submit(final Callable<Boolean> task) {
		// Always posted, even from the main thread, so the work runs after the current message, in
		// submission order.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The Boolean result is ignored.
					task.call();
				} catch (Exception e) {
					Logger.error("task failed : " + e.getMessage());
				}
			}
		});
	}
}
