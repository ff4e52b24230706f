/*
 * Checks that an HttpTask run with no active network calls its progress callback's dismiss exactly
 * once, and on the main looper's thread.
 */
package com.mz.common.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.mz.common.network.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    @Test
    public void withoutNetworkTheProgressIsDismissedOnceOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info set, Robolectric reports the device as offline to anything
        // that asks the ConnectivityManager.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        final List<Thread> dismissed = new ArrayList<>();
        HttpTask task = new HttpTask(context, new Handler(Looper.getMainLooper()), true, false);
        task.setCallback(new HttpTask.ProgressCallback() {
            @Override public void dismiss() {
                dismissed.add(Thread.currentThread());
            }

            @Override public void show() {
            }
        });

        // The loopback address is not expected to be reached: with no network reported, the task
        // should end without a real connection.
        task.execute(new ApiRequest(context, "http://127.0.0.1:9/", null));
        // AsyncTask results are posted to the main looper, which Robolectric does not run by
        // itself, so it is idled every 10 ms until FINISHED or 500 tries (about 5 s).
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs anything posted as the task finished, so a late second dismiss would
        // also be counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, dismissed.size());
        // Comparing threads catches a dismiss made on the task's background thread.
        assertEquals(Looper.getMainLooper().getThread(), dismissed.get(0));
    }
}
