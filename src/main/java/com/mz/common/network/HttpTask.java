/*
 * Runs one NetworkRequest off the UI thread and reports the outcome back to that request through
 * onResponse or onNetworkUnavailable. onPreExecute records connectivity and shows the optional
 * progress callback. doInBackground sends https URLs as a POST with a body and everything else as
 * a GET, then classifies the result as NETWORK_SUCCESS, SERVER_FAIL or TIMEOUT and returns the
 * request. Timeouts, I/O errors and a missing network call cancel(true), so the UI thread runs
 * onCancelled instead of onPostExecute, and both of those dismiss the progress. The constructor's
 * context, handler and keepAlive flag go unchanged into every onResponse call.
 */
package com.mz.common.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.mz.common.Logger;
import com.mz.common.NetworkChecker;
import com.mz.common.network.request.NetworkRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP 요청을 수행하는 AsyncTask. <br>
 * https 는 POST, 그 외는 GET 으로 요청한다.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE) public class HttpTask extends AsyncTask<NetworkRequest, Integer, NetworkRequest> {

    /**
     * Only the network check, the cancel checks and the HTTP exchange happen here. Each outcome is
     * delivered by calling back into the request on this background thread.
     */
    @Override protected NetworkRequest doInBackground(NetworkRequest... params) {
        // At least one request must be passed; any after the first are ignored.
        NetworkRequest request = params[0];

        // Reads the flag that onPreExecute set, so it reflects connectivity just before this task
        // started.
        if (isNetworkAvailable()) {
            // A task cancelled before it starts sends nothing and calls no callback.
            if (!isCancelled()) {
                OutputStream outputstream = null;
                HttpURLConnection connection = null;
                try {
                    // The scheme decides the method: https gets a POST carrying the request's post
                    // data, and any other scheme, for example http, gets a GET with no body.
                    if (request.getUrl().getProtocol().toLowerCase(Locale.getDefault())
                        .equals("https")) {                                                         // ssl 인경우에만

                        /* SSL Part */
                        SslHelper.prepare();

                        HttpsURLConnection httpConn;
                        httpConn = (HttpsURLConnection) request.getUrl().openConnection();
                        httpConn.setHostnameVerifier(SslHelper.hostnameVerifier);
                        connection = httpConn;
                        // Properties are set before getOutputStream because that call opens the
                        // connection, and property changes after it are rejected.
                        configurePost(connection, request);
                        outputstream = connection.getOutputStream();

                        // The body is written before connect and getResponseCode, the order
                        // HttpURLConnection needs in order to send it.
                        writeBody(request, outputstream);

                    } else {                                                                        // ssl이 아닌 경우...
                        connection = (HttpURLConnection) request.getUrl().openConnection();
                        configureGet(connection, request);
                    }

                    if (connection != null) {                                                       // httpUrlConnection 객체가 있을때...
                        // On the POST path getOutputStream has already opened the connection, so
                        // connect has no further effect there.
                        connection.connect();
                        int responseCode = connection.getResponseCode();

                        Logger.e("URL : " + request.getRequestUrl());
                        Logger.e("HTTP statusCode : " + responseCode);

                        // Codes 200 to 302 inclusive count as success. 200 and 204 succeed, and
                        // 301 or 302 also succeed because redirects are not followed. 304, 404 or
                        // 500 go to SERVER_FAIL with a null stream.
                        if (responseCode >= HttpURLConnection.HTTP_OK && responseCode <= HttpURLConnection
                            .HTTP_MOVED_TEMP) {                                                     // 성공시

                            if (!isCancelled()) {
                                Logger.e("HTTP_OK");

                                // The stream is closed as soon as onResponse returns, so the
                                // request must read the body inside that call.
                                InputStream is = connection.getInputStream();
                                request.onResponse(getContext(), is, getHandler(), isKeepAlive(),
                                    NetworkRequest.RequestResult.NETWORK_SUCCESS);

                                is.close();
                            }
                        } else {

                            if (!isCancelled()) {
                                Logger.e("HTTP_FAIL");

                                request.onResponse(getContext(), null, getHandler(), isKeepAlive(),
                                    NetworkRequest.RequestResult.SERVER_FAIL);
                            }
                        }

                        connection.disconnect();

                    } else {
                        if (!isCancelled()) {
                            Logger.e("HTTP_FAIL");

                            request.onResponse(getContext(), null, getHandler(), isKeepAlive(),
                                NetworkRequest.RequestResult.SERVER_FAIL);
                        }

                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is a subclass of IOException, so this catch must come
                    // first for timeouts to be reported as TIMEOUT rather than SERVER_FAIL.
                    Logger.e("SOCKETTIMEOUTEXCEPTION");

                    if (!isCancelled()) {
                        // cancel(true) runs after the isCancelled check, so onResponse is still
                        // called once. Afterwards AsyncTask calls onCancelled instead of
                        // onPostExecute.
                        cancel(true);

                        request
                            .onResponse(getContext(), null, getHandler(), isKeepAlive(), NetworkRequest.RequestResult.TIMEOUT);
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // Any other I/O failure, such as a refused connection, is reported as
                    // SERVER_FAIL.
                    Logger.e("HTTP_FAIL");

                    if (!isCancelled()) {
                        cancel(true);

                        request
                            .onResponse(getContext(), null, getHandler(), isKeepAlive(), NetworkRequest.RequestResult.SERVER_FAIL);
                        
                        e.printStackTrace();
                    }
                } finally {
                    // Runs on success and after every caught failure, so the POST stream and the
                    // connection are released however the try block ends.
                    if (outputstream != null) {
                        try {
                            outputstream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        } else {

            // Without connectivity no connection is attempted, and the request only gets
            // onNetworkUnavailable.
            if (!isCancelled()) {
                cancel(true);
                request.onNetworkUnavailable();
                Logger.e("INTERNET NOT SUPPORT!");    // 인터넷 지원이 안될때..
                // progress 는 cancel 뒤 UI 스레드의 onCancelled 에서 닫힌다.
            }
        }

        // Reaches onPostExecute only if the task was not cancelled; after a timeout, an I/O error
        // or a missing network it is dropped.
        return request;
    }

    /**
     * Progress 구현 구간
     */
    public interface ProgressCallback {

        /**
         * Progress 가 닫힐때
         */
        void dismiss();

        /**
         * Progress 가 실행 될때.
         */
        void show();
    }

    /**
     * Runs on the UI thread before doInBackground, so connectivity is sampled here and overwrites
     * any earlier setNetworkAvailable value.
     */
    @Override protected void onPreExecute() {
        setNetworkAvailable(NetworkChecker.isNetworkAvailable(getContext()));
        showProgress();
        super.onPreExecute();
    }

    /**
     * Progress 를 실행시키는 함수
     */
    private void showProgress() {                                                                   // progress 실행을 showProgress에서 한다...
        // Progress appears only when the task was built with progressable true and a callback was
        // set before execute.
        if (isUiEnabled()) {
            if (getCallback() != null) {
                getCallback().show();
            }
        }
    }

    /**
     * Progress 를 멈추게 할때.
     */
    private void dismissProgress() {
        if (isUiEnabled()) {
            if (getCallback() != null) {
                getCallback().dismiss();
            }
        }
    }

    /**
     * Reached after cancel(true) in doInBackground or a cancel from outside, so the progress shown
     * in onPreExecute is still dismissed.
     */
    @Override protected void onCancelled() {
        dismissProgress();
        super.onCancelled();
    }

    /**
     * Normal completion, including HTTP error codes, which do not cancel the task.
     */
    @Override protected void onPostExecute(NetworkRequest result) {
        dismissProgress();

        super.onPostExecute(result);

    }

    @Override protected void onProgressUpdate(Integer... values) {

        super.onProgressUpdate(values);
    }

    /**
     * User interface use switch
     */
    private boolean uiEnabled = false;

    /**
     * getter User interface use switch
     *
     * @return User interface use switch
     */
    public boolean isUiEnabled() {
        return uiEnabled;
    }

    /**
     * setter User interface use switch
     */
    public void setUiEnabled(boolean uiEnabled) {
        this.uiEnabled = uiEnabled;
    }

    /**
     * Handler 객체 (해당 핸들러로 값들을 전달 할 수 있음)
     */
    private Handler handler = null;

    /**
     * getter for Handler 객체
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * setter for Handler 객체
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Not applied to the connection here; it is only forwarded to each onResponse call.
     */
    private boolean keepAlive = false;

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * 인터넷 연결 가능 여부
     */
    private boolean networkAvailable =
        true;                                                                                       // default가 true

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /**
     * onPreExecute always overwrites this before doInBackground reads it.
     */
    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    /**
     * Progress
     */
    private ProgressCallback callback;

    public ProgressCallback getCallback() {
        return callback;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * Read from Build when the class loads and joined into the User-Agent of every request.
     */
    public static String osRelease = Build.VERSION.RELEASE;
    public static String deviceModel = Build.MODEL;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The progress callback is not a constructor argument. Call setCallback before execute for it
     * to be shown.
     */
    public HttpTask(Context context, Handler handler, boolean progressable,
        boolean keepAlive) {
        setContext(context);
        setHandler(handler);
        setUiEnabled(progressable);
        setKeepAlive(keepAlive);
    }

    /**
     * http 객체 POST 설정하는 부분
     */
    private void configurePost(HttpURLConnection connection, NetworkRequest request) throws ProtocolException {
        // For a device with model ModelA on release 9 this yields "ModelA 9 Android OS
        // ExampleSDKVer=2.0".
        String userAgentValue = deviceModel + " " + osRelease + " " + "Android OS"
            + " ExampleSDKVer=2.0";
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        connection.setRequestMethod("POST");
        // setDoOutput(true) is what allows getOutputStream to be called for the body.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Redirects are not followed, so a 301 or 302 reaches the status check in doInBackground
        // unchanged.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", userAgentValue);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Cache-Control", "no-cache");

        Logger.e("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
        Logger.e("★ ConnectTimeout : " + request.getConnectTimeout());
        Logger.e("★ ReadTimeout : " + request.getReadTimeout());
        Logger.e("★ RequestMethod : POST");
        Logger.e("★ User-Agent : " + userAgentValue);
        Logger.e("★ Accept-Charset : UTF-8");
        Logger.e("★ Content-Type : application/json");
        Logger.e("★ Cache-Control : no-cache");
        Logger.e("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
    }

    /**
     * http 객체 GET 설정하는 부분
     */
    private void configureGet(HttpURLConnection connection, NetworkRequest request) throws ProtocolException {
        String userAgentValue = deviceModel + " " + osRelease + " " + "Android OS"
            + " ExampleSDKVer=2.0";
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        // The GET path sends no body, so any post data on the request is not sent.
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", userAgentValue);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Cache-Control", "no-cache");

        Logger.e("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
        Logger.e("★ ConnectTimeout : " + request.getConnectTimeout());
        Logger.e("★ ReadTimeout : " + request.getReadTimeout());
        Logger.e("★ RequestMethod : GET");
        Logger.e("★ User-Agent : " + userAgentValue);
        Logger.e("★ Accept-Charset : UTF-8");
        Logger.e("★ Content-Type : application/json");
        Logger.e("★ Cache-Control : no-cache");
        Logger.e("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
    }

    /**
     * http 객체 write하는 부분
     */
    private void writeBody(NetworkRequest request, OutputStream out) throws IOException {

        // A null or empty body writes nothing, yet the request still goes out as a POST.
        String postData = request.getPostData();

        if (postData != null && !postData.equals("")) {
            // getBytes() without an argument encodes with the platform default charset.
            out.write(postData.getBytes());
            out.flush();
        }
    }
}
