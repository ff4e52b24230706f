/*
 * Loads the ad id off the main thread. doInBackground calls AdIdProvider.load with the stored
 * context, and onPostExecute passes the result to the listener on the main thread.
 */
package com.dorretec.android.share;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.mz.common.Logger;
import com.mz.common.listener.ResultListener;
import com.mz.common.utils.AdIdProvider;
import com.mz.common.utils.AdIdProvider.ResultData;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class AdIdLoadTask extends AsyncTask<Void, Integer, ResultData> {
    private android.content.Context context;
    private ResultListener listener;

    public AdIdLoadTask(android.content.Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ResultData doInBackground(Void... voids) {
        ResultData resultData = null;
        try {
            resultData = AdIdProvider.load(context);
        } catch (Exception e) {
            // Any exception is only logged, so the listener receives null instead of an error and
            // must handle a null result.
            Logger.debug(e.getMessage());
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(ResultData result) {
        super.onPostExecute(result);
        listener.onResultReceived(result);
    }
}
