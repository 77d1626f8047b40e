/*
 * Wraps an asynchronous request library (the Networking builders and ANRequest) behind one shared
 * instance that turns GET, PUT, DELETE, HEAD, POST, multipart upload and file download calls into
 * IHttpCallback notifications. The four verb methods and post follow the same path: an empty tag
 * becomes the current time in milliseconds, null maps become empty ones, an ANRequest is built, an
 * optional timeout is armed on the main-thread handler, and the response is read as headers plus a
 * body string. Each call's timeout and its real response share two AtomicBoolean flags. The
 * pending timeout is posted with one of those flags as its token, so an arriving result can
 * withdraw it. Upload and download report progress and arm no timeout here, and
 * httpUrlConnectionPut is a separate blocking PUT that returns the body directly.
 */
package com.pelronor.hybird.md.engine.net;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.net.okhttp.common.ANRequest;
import com.pelronor.hybird.md.engine.net.okhttp.common.Priority;
import com.pelronor.hybird.md.engine.net.okhttp.error.ANError;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.DownloadListener;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.DownloadProgressListener;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.JSONObjectRequestListener;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.OkHttpResponseAndStringRequestListener;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.UploadProgressListener;
import com.pelronor.hybird.md.engine.util.MDHttpUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds no per-request state besides the handler; each call keeps its flags in local variables
 * captured by its own listeners.
 */
public class HttpControl {
    /**
     * The lazily created shared instance returned by getHttpControl.
     */
    static HttpControl httpControl = null;
    /**
     * Bound to the main looper, so every timeout Runnable posted here runs on the UI thread,
     * whichever thread started the request.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Double-checked creation: the first null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building one.
     */
    public static HttpControl getHttpControl() {
        if(httpControl == null) {
            synchronized (HttpControl.class) {
                if(httpControl == null) {
                    httpControl = new HttpControl();
                }
            }
        }
        return httpControl;
    }

    /**
     * Shortest form: no query parameters or extra headers, the url itself as tag, and a 6-second
     * timeout.
     */
    public  void get(String url, final IHttpCallback callback) {
        get(url, null, null, url, 6, false, callback);
    }

    /**
     * Same defaults as the form above, plus caller query parameters and headers; the url is still
     * the tag, so cannelTask(url) reaches this request.
     */
    public  void get(String url, Map<String, String> params, Map<String, String> headers, final IHttpCallback callback) {
        get(url, params, headers, url, 6, false, callback);
    }

    /**
     * Caller-chosen tag with the default 6-second timeout.
     */
    public  void get(String url, Map<String, String> params, Map<String, String> headers, String tag, final IHttpCallback callback) {
        get(url, params, headers, tag, 6, false, callback);
    }
    /**
     * timeOut is in seconds, and only a positive value arms a timer; zero or a negative value
     * leaves no timer from this class.
     */
    public  void get(String url, Map<String, String> params, Map<String, String> headers, String tag, long timeOut, boolean isHeads, final IHttpCallback iNetCallback) {
        // Every request carries a tag because cannelTask works by tag; two calls in the same
        // millisecond would get the same generated tag.
        if(TextUtils.isEmpty(tag)) {
            tag = String.valueOf(System.currentTimeMillis());
        }
        // Empty maps let the builder calls below be made unconditionally.
        if(params == null) {
            params = new HashMap<String, String>();
        }
        if(headers == null) {
            headers = new HashMap<String, String>();
        }
       final ANRequest anRequest = Networking.get(url)
                .setTag(tag)
                .addQueryParameter(params)
                .addHeaders("ACCEPT", "*/*")
                .addHeaders(headers)
                .build();
        // Raised by the timeout Runnable when it fires; once it is true, a late response or error
        // is not passed to the callback.
        final AtomicBoolean isTimeout = new AtomicBoolean(false);
        // Raised when a response or error arrives first. It is also the token for the timeout
        // posting, so removeCallbacksAndMessages(isResult) withdraws only this request's timer.
        final AtomicBoolean isResult = new AtomicBoolean(false);
        // Example: timeOut 6 posted at uptime 10000 ms fires at uptime 16000 ms; uptimeMillis does
        // not advance in deep sleep, so the wall-clock wait can be longer.
        if (timeOut > 0) {
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // Built only to carry the TIME_OUT code and its text to the callback.
                    ANError exception = new ANError();
                    exception.setErrorCode(MDRequestError.TIME_OUT);
                    exception.setErrorBody("time out");
                    // The flag is raised before isResult is read, so a response arriving from here
                    // on sees the timeout and stays silent.
                    isTimeout.set(true);
                    if (!isResult.get()) {
                        // Cancels the in-flight request before reporting the failure.
                        anRequest.cancel(true);
                        if (iNetCallback != null)
                            iNetCallback.callbackFaild(exception.getErrorCode(), exception.getErrorBody());
                    }
                }
            }, isResult, SystemClock.uptimeMillis() + timeOut * 1000);
        }

        // Success path: copies the response headers into a plain map, records the result,
        // withdraws the timer, then reports unless the timeout already fired.
        anRequest.getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
            @Override
            public void onResponse(Response response, String stringResult) {
                // OkHttp's Headers.get returns the last value for a name, so a header repeated in
                // the response reaches the callback as one value only.
                Headers headerSource = response.headers();
                Set<String> names = headerSource.names();
                HashMap<String, String> headers = new HashMap<>();
                for (String key : names) {
                    headers.put(key, headerSource.get(key));
                }
                // isResult is set before the timer is removed, so a timer that is already running
                // still finds a result and skips its failure report.
                isResult.set(true);
                mHandler.removeCallbacksAndMessages(isResult);
                if (!isTimeout.get()) {
                    if (iNetCallback != null) {
                        iNetCallback.callbackSuccess(headers, stringResult);
                        // Success is followed by a completed 100 of 100, so progress displays
                        // finish even for requests that report no progress of their own.
                        iNetCallback.callProcess(100, 100);
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                // Acts only when the timeout has not fired, so a caller whose request timed out
                // gets just the timeout failure and not a second one from this listener.
                if (!isTimeout.get()) {
                    isResult.set(true);
                    mHandler.removeCallbacksAndMessages(isResult);
                    // Passes getMessage, while the timeout path passes its error body text.
                    if (iNetCallback != null)
                        iNetCallback.callbackFaild(error.getErrorCode(), error.getMessage());

                }
            }
        });
    }

    /**
     * Same flow as get but with the PUT verb; params are still sent as query parameters, not as a
     * body.
     */
    public  void put(String url, Map<String, String> params, Map<String, String> headers, String tag, long timeOut, boolean isHeads, final IHttpCallback iNetCallback) {
        if(TextUtils.isEmpty(tag)) {
            tag = String.valueOf(System.currentTimeMillis());
        }
        if(params == null) {
            params = new HashMap<String, String>();
        }
        if(headers == null) {
            headers = new HashMap<String, String>();
        }
        final ANRequest anRequest = Networking.put(url)
                .setTag(tag)
                .addQueryParameter(params)
                .addHeaders("ACCEPT", "*/*")
                .addHeaders(headers)
                .build();
        final AtomicBoolean isTimeout = new AtomicBoolean(false);
        final AtomicBoolean isResult = new AtomicBoolean(false);
        if (timeOut > 0) {
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    ANError exception = new ANError();
                    exception.setErrorCode(MDRequestError.TIME_OUT);
                    exception.setErrorBody("time out");
                    isTimeout.set(true);
                    if (!isResult.get()) {
                        anRequest.cancel(true);
                        if (iNetCallback != null)
                            iNetCallback.callbackFaild(exception.getErrorCode(), exception.getErrorBody());
                    }
                }
            }, isResult, SystemClock.uptimeMillis() + timeOut * 1000);
        }

        anRequest.getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
            @Override
            public void onResponse(Response response, String stringResult) {
                Headers headerSource = response.headers();
                Set<String> names = headerSource.names();
                HashMap<String, String> headers = new HashMap<>();
                for (String key : names) {
                    headers.put(key, headerSource.get(key));
                }
                isResult.set(true);
                mHandler.removeCallbacksAndMessages(isResult);
                if (!isTimeout.get()) {
                    if (iNetCallback != null) {
                        iNetCallback.callbackSuccess(headers, stringResult);
                        iNetCallback.callProcess(100, 100);
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                if (!isTimeout.get()) {
                    isResult.set(true);
                    mHandler.removeCallbacksAndMessages(isResult);
                    if (iNetCallback != null)
                        iNetCallback.callbackFaild(error.getErrorCode(), error.getMessage());

                }
            }
        });
    }

    /**
     * Same flow as get with the DELETE verb, except that ACCEPT is application/json.
     */
    public  void delete(String url, Map<String, String> params, Map<String, String> headers, String tag, long timeOut, boolean isHeads, final IHttpCallback iNetCallback) {
        if(TextUtils.isEmpty(tag)) {
            tag = String.valueOf(System.currentTimeMillis());
        }
        if(params == null) {
            params = new HashMap<String, String>();
        }
        if(headers == null) {
            headers = new HashMap<String, String>();
        }
        final ANRequest anRequest = Networking.delete(url)
                .setTag(tag)
                .addQueryParameter(params)
                .addHeaders("ACCEPT", "application/json")
                .addHeaders(headers)
                .build();
        final AtomicBoolean isTimeout = new AtomicBoolean(false);
        final AtomicBoolean isResult = new AtomicBoolean(false);
        if (timeOut > 0) {
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    ANError exception = new ANError();
                    exception.setErrorCode(MDRequestError.TIME_OUT);
                    exception.setErrorBody("time out");
                    isTimeout.set(true);
                    if (!isResult.get()) {
                        anRequest.cancel(true);
                        if (iNetCallback != null)
                            iNetCallback.callbackFaild(exception.getErrorCode(), exception.getErrorBody());
                    }
                }
            }, isResult, SystemClock.uptimeMillis() + timeOut * 1000);
        }

        anRequest.getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
            @Override
            public void onResponse(Response response, String stringResult) {
                Headers headerSource = response.headers();
                Set<String> names = headerSource.names();
                HashMap<String, String> headers = new HashMap<>();
                for (String key : names) {
                    headers.put(key, headerSource.get(key));
                }
                isResult.set(true);
                mHandler.removeCallbacksAndMessages(isResult);
                if (!isTimeout.get()) {
                    if (iNetCallback != null) {
                        iNetCallback.callbackSuccess(headers, stringResult);
                        iNetCallback.callProcess(100, 100);
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                if (!isTimeout.get()) {
                    isResult.set(true);
                    mHandler.removeCallbacksAndMessages(isResult);
                    if (iNetCallback != null)
                        iNetCallback.callbackFaild(error.getErrorCode(), error.getMessage());

                }
            }
        });
    }

    /**
     * Same flow as delete with the HEAD verb; the header map given to callbackSuccess carries the
     * response headers.
     */
    public  void head(String url, Map<String, String> params, Map<String, String> headers, String tag, long timeOut, boolean isHeads, final IHttpCallback iNetCallback) {
        if(TextUtils.isEmpty(tag)) {
            tag = String.valueOf(System.currentTimeMillis());
        }
        if(params == null) {
            params = new HashMap<String, String>();
        }
        if(headers == null) {
            headers = new HashMap<String, String>();
        }
        final ANRequest anRequest = Networking.head(url)
                .setTag(tag)
                .addQueryParameter(params)
                .addHeaders("ACCEPT", "application/json")
                .addHeaders(headers)
                .build();
        final AtomicBoolean isTimeout = new AtomicBoolean(false);
        final AtomicBoolean isResult = new AtomicBoolean(false);
        if (timeOut > 0) {
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    ANError exception = new ANError();
                    exception.setErrorCode(MDRequestError.TIME_OUT);
                    exception.setErrorBody("time out");
                    isTimeout.set(true);
                    if (!isResult.get()) {
                        anRequest.cancel(true);
                        if (iNetCallback != null)
                            iNetCallback.callbackFaild(exception.getErrorCode(), exception.getErrorBody());
                    }
                }
            }, isResult, SystemClock.uptimeMillis() + timeOut * 1000);
        }

        anRequest.getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
            @Override
            public void onResponse(Response response, String stringResult) {
                Headers headerSource = response.headers();
                Set<String> names = headerSource.names();
                HashMap<String, String> headers = new HashMap<>();
                for (String key : names) {
                    headers.put(key, headerSource.get(key));
                }
                isResult.set(true);
                mHandler.removeCallbacksAndMessages(isResult);
                if (!isTimeout.get()) {
                    if (iNetCallback != null) {
                        iNetCallback.callbackSuccess(headers, stringResult);
                        iNetCallback.callProcess(100, 100);
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                if (!isTimeout.get()) {
                    isResult.set(true);
                    mHandler.removeCallbacksAndMessages(isResult);
                    if (iNetCallback != null)
                        iNetCallback.callbackFaild(error.getErrorCode(), error.getMessage());

                }
            }
        });
    }

    /**
     * Blocking PUT on the calling thread, so it is meant to run off the main thread. The varargs
     * are joined with no separator and sent as the body: ("{\"a\":", "1}") sends {"a":1}.
     */
    public String httpUrlConnectionPut(String url, String... params) {
        // Stays empty when the URL is malformed, the connection fails or the status is not 200; a
        // read that throws midway returns what was read so far.
        String result = "";
        URL realUrl = null;
        try {
            realUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (realUrl != null) {
            HttpURLConnection httpConn = null;
            try {
                httpConn = (HttpURLConnection) realUrl.openConnection();
                httpConn.setRequestProperty("content-type", "application/json");
                httpConn.setDoInput(true);// 可输入
                httpConn.setDoOutput(true);// 可输出
                // Only the connect phase is bounded, at 5 seconds; no read timeout is set here.
                httpConn.setConnectTimeout(5000);
                httpConn.setRequestMethod("PUT");
                httpConn.setRequestProperty("Content-Type", "application/json");
                httpConn.setRequestProperty("Accept", "application/json");
                httpConn.setRequestProperty("Charset", "UTF-8");
                // 将json格式的字符串传给服务器
                DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
                // The body is encoded as UTF-8 bytes; with no params TextUtils.join gives "" and
                // an empty body is sent.
                dos.write(TextUtils.join("", params).getBytes("UTF-8"));// 将参数传入httpConn对象
                dos.flush();
                dos.close();
                // 读取响应
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader isr = new InputStreamReader(httpConn.getInputStream());
                    BufferedReader bufReader = new BufferedReader(isr);
                    String line = "";
                    // readLine drops line breaks, so a multi-line response comes back joined
                    // without them.
                    while ((line = bufReader.readLine()) != null)
                        result += line;
                    isr.close();
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            } finally {
                // Disconnect runs on every path, including failures.
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Chooses a multipart upload when filePaths holds at least one path and a plain body POST
     * otherwise. The timeout works as in get, but goes through RequestRunnable.
     */
    public  void post(String url, Map<String, String> params, Map<String, String> headers, Map<String, Set<String>> filePaths, String jsonParams, String tag, long timeOut, boolean isHeads, final IHttpCallback iNetCallback) {
        if(TextUtils.isEmpty(tag)) {
            tag = String.valueOf(System.currentTimeMillis());
        }
        // Read from the caller's headers only under the exact key Content-Type; other casings are
        // not picked up for the override, though they are still sent as headers.
        String contentType = null;
        if(headers == null) {
            headers = new HashMap<>();
        }else {
            contentType = headers.get("Content-Type");
        }
        // An empty string marks the absence of a raw body for the form fallback below.
        if(jsonParams == null) {
            jsonParams = "";
        }
        if(params == null) {
            params = new HashMap<>();
        }

        // Counts every path across all keys. A map whose sets are all empty, such as {"img": {}},
        // gives 0 and falls back to a normal POST.
        boolean isUpload = false;
        if(filePaths != null && filePaths.size() > 0) {
            Set<String> fileKeys = filePaths.keySet();
            int count = 0;
            for (String key : fileKeys) {
                Set<String> paths = filePaths.get(key);
                for (String path : paths) {
                    count ++;
                }
            }
            if(count >= 1) {
                isUpload = true;
            }
        }
        ANRequest anRequest;
        if(isUpload) {
            ANRequest.MultiPartBuilder uploadBuilder = new ANRequest.MultiPartBuilder(url)
                .setTag(tag)
                .addMultipartParameter(params)
                .addHeaders(headers)
                .addHeaders("ACCEPT", "*/*")
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor());
            Set<String> keys = filePaths.keySet();
            for (String key : keys) {
                Set<String> paths = filePaths.get(key);
                for (String path : paths) {
                    // Each path becomes a file part named by its key, so two paths under "img"
                    // give two parts both named img.
                    uploadBuilder.addMultipartFile(key, new File(path));
                }
            }
            // The content-type override is applied only when the caller supplied one.
            if(!TextUtils.isEmpty(contentType)) {
                uploadBuilder.setContentType(contentType);
            }
            anRequest = uploadBuilder.build();
        }else {
            // jsonParams is added as the body first, even when it is empty.
            ANRequest.PostRequestBuilder postBuilder = Networking.post(url)
                .setTag(tag)
                .addHeaders(headers)
                .addHeaders("ACCEPT", "*/*")
                .addStringBody(jsonParams)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor());
            // Form fallback: with no jsonParams and some params, the params are sent url-encoded
            // through MDHttpUtil with the form content type. Example: params {a=1} with null
            // jsonParams becomes "" and takes this branch. When jsonParams is non-empty, params
            // are not sent at all.
            if(TextUtils.isEmpty(jsonParams) && params.size() > 0) {
                postBuilder.addStringBody(MDHttpUtil.getUrlEncodedBody(params));
                postBuilder.setContentType("application/x-www-form-urlencoded");
            }
            // Set after the form type, so a caller Content-Type is the last value given to the
            // builder.
            if(!TextUtils.isEmpty(contentType)) {
                postBuilder.setContentType(contentType);
            }
            anRequest = postBuilder.build();
        }

        final AtomicBoolean isTimeout = new AtomicBoolean(false);
        final AtomicBoolean isResult = new AtomicBoolean(false);
        if (timeOut > 0) {
            // Unlike the other verbs, this timer holds the request in a RequestRunnable field and
            // clears it after cancelling.
            mHandler.postAtTime(new HttpControl.RequestRunnable(anRequest) {
                @Override
                public void run() {
                    ANError exception = new ANError();
                    exception.setErrorCode(MDRequestError.TIME_OUT);
                    exception.setErrorBody("time out");
                    isTimeout.set(true);
                    // Cancels before isResult is checked, so the request is cancelled even if a
                    // result was recorded; the callback is told only when no result was recorded.
                    if (postReauest != null) {
                        postReauest.cancel(true);
                        postReauest = null;
                    }
                    if (!isResult.get()) {
                        if (iNetCallback != null)
                            iNetCallback.callbackFaild(exception.getErrorCode(), exception.getErrorBody());
                    }
                }
            }, isResult, SystemClock.uptimeMillis() + timeOut * 1000);
        }
        // Same response and error handling as get, again using isResult as the timer token.
        anRequest.getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
            @Override
            public void onResponse(Response response, String stringResult) {
                Headers headerSource = response.headers();
                Set<String> names = headerSource.names();
                HashMap<String, String> headers = new HashMap<>();
                for (String key : names) {
                    headers.put(key, headerSource.get(key));
                }
                isResult.set(true);
                mHandler.removeCallbacksAndMessages(isResult);
                if (!isTimeout.get()) {
                    if (iNetCallback != null) {
                        iNetCallback.callbackSuccess(headers, stringResult);
                        iNetCallback.callProcess(100, 100);
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                if (!isTimeout.get()) {
                    isResult.set(true);
                    mHandler.removeCallbacksAndMessages(isResult);
                    if (iNetCallback != null)
                        iNetCallback.callbackFaild(error.getErrorCode(), error.getMessage());

                }
            }
        });
    }

    /**
     * Has no timeout and no tag default, so the given tag goes to the builder as is. The response
     * must parse as a JSON object, whose text goes to callbackSuccess with null headers.
     */
    public void upload(String url, Map<String, File> filePaths, String tag, final IHttpCallback iNetCallback) {
        Networking.upload(url).setTag(tag)
            .addMultipartFile(filePaths)
            .addHeaders("ACCEPT", "application/json")
            .setPriority(Priority.HIGH)
            .setExecutor(Executors.newSingleThreadExecutor())
            .build()
            .setUploadProgressListener(new UploadProgressListener() {

                // Forwards the library's byte counts unchanged, for example 512000 of 1024000; the
                // callProcess(100, 100) after success is on a different scale.
                @Override
                public void onProgress(long bytesUploaded, long totalBytes) {
                    if(iNetCallback != null) {
                        iNetCallback.callProcess(bytesUploaded, totalBytes);
                    }
                }
            })
            .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Reports success only when a callback was given; the JSON is turned back into
                    // text for it.
                    if(iNetCallback != null) {
                        iNetCallback.callbackSuccess(null, response.toString());
                        iNetCallback.callProcess(100, 100);
                    }
                }

                @Override
                public void onError(ANError error) {
                    // Upload failures carry the library's error code and message unchanged.
                    if(iNetCallback != null) {
                        iNetCallback.callbackFaild(error.getErrorCode(), error.getMessage());
                    }
                }
            });
    }

    /**
     * Creates missing parent directories, then delegates to the File overload, which checks them
     * again.
     */
    public void download(String url, String savePath, IHttpCallback callback) {
        File file = new File(savePath);
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        download(url, file, callback);
    }
    public void download(String url, File savePath, IHttpCallback callback) {
        if(!savePath.getParentFile().exists()) {
            savePath.getParentFile().mkdirs();
        }
        // Splits the File into directory and name for the library and uses the url as tag, so
        // repeated downloads of one url share a tag.
        download(url, savePath.getParentFile().getAbsolutePath(), savePath.getName(), url, callback);

    }

    /**
     * Runs at MEDIUM priority and passes a cancel threshold of 50 to the library. Success is
     * reported with null headers and a null body, since the file on disk is the result.
     */
    public void download(String url, String saveDirPath, String fileName, String tag, final IHttpCallback iNetCallback) {
        if(TextUtils.isEmpty(tag)) {
            tag = String.valueOf(System.currentTimeMillis());
        }
        Networking.download(url, saveDirPath, fileName)
            .setTag(tag)
            .setPriority(Priority.MEDIUM)
            .setPercentageThresholdForCancelling(50)
            .build()
            .setDownloadProgressListener(new DownloadProgressListener() {
                // Forwards byte counts as they arrive; no closing 100 of 100 is sent after a
                // download.
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    if(iNetCallback != null) {
                        iNetCallback.callProcess(bytesDownloaded, totalBytes);
                    }
                }
            }).startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    if(iNetCallback != null) {
                        iNetCallback.callbackSuccess(null, null);
                    }
                }

                @Override
                public void onError(ANError error) {
                    // Failures pass the library's code and message; no timeout from this class can
                    // arrive here.
                    if(iNetCallback != null) {
                        iNetCallback.callbackFaild(error.getErrorCode(), error.getMessage());
                    }
                }
            });
    }

    /**
     * Cancels the request or requests the library holds under this tag, which is the one given to,
     * or generated for, each call.
     */
    public void cannelTask(String tag) {
        Networking.cancel(tag);
    }

    /**
     * Inner Runnable base that lets post's timeout reach its request through a field, so the
     * reference can be cleared after cancelling.
     */
    abstract class RequestRunnable implements Runnable {
        /**
         * Nulled by the timeout after cancelling; otherwise it is held for as long as the posted
         * Runnable is kept.
         */
        ANRequest postReauest;
        public RequestRunnable(ANRequest postReauest) {
            this.postReauest = postReauest;
        }
    }
}
