/*
 * Stand-in for the request class of the networking library HttpControl was written against
 * (Fast Android Networking under the maker's package; no registry serves it). Own code written
 * from HttpControl's calls, on OkHttp 3: the builders HttpControl chains, the request runs on a
 * background executor (the one given by setExecutor, else a shared one that takes higher priority
 * first), every answer is handed to the main looper, and each request answers once (a cancel
 * answers with an ANError). A download past its cancelling threshold percentage is not cancelled
 * by cancel(false).
 */
package com.pelronor.hybird.md.engine.net.okhttp.common;

import android.os.Handler;
import android.os.Looper;

import com.pelronor.hybird.md.engine.net.okhttp.error.ANError;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.DownloadListener;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.DownloadProgressListener;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.JSONObjectRequestListener;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.OkHttpResponseAndStringRequestListener;
import com.pelronor.hybird.md.engine.net.okhttp.interfaces.UploadProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {
    // 默认代理取 ProxySelector.getDefault(), 即 JVM 的 http.proxyHost/http.proxyPort
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    // 共用线程池: 排队的请求按优先级, 同优先级按先后执行
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ANRequest");
            thread.setDaemon(true);
            return thread;
        }
    });
    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }
    private static final AtomicLong SEQUENCE = new AtomicLong();
    // 进行中的请求, 按 tag 取消用
    private static final Set<ANRequest> RUNNING = new HashSet<ANRequest>();

    private final RequestBuilder<?> builder;
    private final long sequence = SEQUENCE.incrementAndGet();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;
    private volatile Task task;
    private volatile Call call;
    private volatile boolean cancelled;
    private volatile int progress; // 已完成的百分比
    private boolean delivered; // 只在主线程读写

    ANRequest(RequestBuilder<?> builder) {
        this.builder = builder;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    public void getAsOkHttpResponseAndString(final OkHttpResponseAndStringRequestListener listener) {
        submit(new Task() {
            @Override
            void work() throws Exception {
                final Response response = execute();
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    throw new ANError(response.code(), response.message(), body);
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response, body);
                    }
                });
            }

            @Override
            void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        submit(new Task() {
            @Override
            void work() throws Exception {
                Response response = execute();
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    throw new ANError(response.code(), response.message(), body);
                }
                final JSONObject json = new JSONObject(body);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                });
            }

            @Override
            void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void startDownload(final DownloadListener listener) {
        submit(new Task() {
            @Override
            void work() throws Exception {
                Response response = execute();
                ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    throw new ANError(response.code(), response.message(), body.string());
                }
                File file = new File(builder.dirPath, builder.fileName);
                file.getParentFile().mkdirs();
                long total = body.contentLength();
                long done = 0;
                boolean finished = false;
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        reportProgress(done, total, false);
                    }
                    finished = true;
                } finally {
                    body.close();
                    out.close();
                    if (!finished) {
                        file.delete(); // 未下载完的文件不保留
                    }
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
            }

            @Override
            void fail(ANError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * 取消请求; force 为 false 时, 下载已超过取消阈值的继续下载
     */
    public void cancel(boolean force) {
        if (!force && builder.percentageThresholdForCancelling > 0 && progress >= builder.percentageThresholdForCancelling) {
            return;
        }
        cancelled = true;
        if (task != null) {
            deliverError(new ANError("request cancelled")); // 先于被取消的调用自己的错误交给主线程
        }
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public static void cancelByTag(Object tag) {
        List<ANRequest> requests;
        synchronized (RUNNING) {
            requests = new ArrayList<ANRequest>(RUNNING);
        }
        for (ANRequest request : requests) {
            if (tag != null && tag.equals(request.builder.tag)) {
                request.cancel(false);
            }
        }
    }

    private void submit(Task newTask) {
        task = newTask;
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        (builder.executor != null ? builder.executor : EXECUTOR).execute(newTask);
    }

    private Response execute() throws IOException {
        HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
        for (Map.Entry<String, String> entry : builder.queryParameters.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        RequestBody body = builder.createBody();
        if (body != null && uploadProgressListener != null) {
            body = countingBody(body);
        }
        Request.Builder request = new Request.Builder().url(url.build()).method(builder.method, body);
        for (Map.Entry<String, String> entry : builder.headers.entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        call = CLIENT.newCall(request.build());
        if (cancelled) {
            call.cancel();
        }
        return call.execute();
    }

    // 上传进度: 数出写出的字节
    private RequestBody countingBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        reportProgress(written, total, true);
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    // 百分比变化时才交给主线程
    private void reportProgress(final long done, final long total, final boolean upload) {
        if (total <= 0) {
            return;
        }
        int percent = (int) (done * 100 / total);
        if (percent == progress) {
            return;
        }
        progress = percent;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delivered) {
                    return;
                }
                if (upload && uploadProgressListener != null) {
                    uploadProgressListener.onProgress(done, total);
                } else if (!upload && downloadProgressListener != null) {
                    downloadProgressListener.onProgress(done, total);
                }
            }
        });
    }

    private void deliverError(final ANError error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                task.fail(error);
            }
        });
    }

    // 结果交给主线程, 每个请求只回答一次
    private void deliver(final Runnable answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!delivered) {
                    delivered = true;
                    answer.run();
                }
            }
        });
    }

    private abstract class Task implements Runnable, Comparable<Task> {
        abstract void work() throws Exception;

        abstract void fail(ANError error); // 主线程调用

        @Override
        public void run() {
            try {
                work();
            } catch (Exception e) {
                deliverError(e instanceof ANError ? (ANError) e : new ANError(e));
            } finally {
                synchronized (RUNNING) {
                    RUNNING.remove(ANRequest.this);
                }
            }
        }

        ANRequest request() {
            return ANRequest.this;
        }

        @Override
        public int compareTo(Task other) {
            int diff = other.request().builder.priority.ordinal() - builder.priority.ordinal();
            return diff != 0 ? diff : Long.compare(sequence, other.request().sequence);
        }
    }

    public static class RequestBuilder<T extends RequestBuilder<T>> {
        final String method;
        final String url;
        Object tag;
        Priority priority = Priority.MEDIUM;
        Executor executor;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final Map<String, String> queryParameters = new LinkedHashMap<String, String>();
        String dirPath;
        String fileName;
        int percentageThresholdForCancelling;

        RequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        T self() {
            return (T) this;
        }

        public T setTag(Object tag) {
            this.tag = tag;
            return self();
        }

        public T addHeaders(String key, String value) {
            headers.put(key, value);
            return self();
        }

        public T addHeaders(Map<String, String> headerMap) {
            headers.putAll(headerMap);
            return self();
        }

        public T addQueryParameter(Map<String, String> queryParameterMap) {
            queryParameters.putAll(queryParameterMap);
            return self();
        }

        public T setPriority(Priority priority) {
            this.priority = priority;
            return self();
        }

        // 执行请求的线程池; 回答总在主线程
        public T setExecutor(Executor executor) {
            // Fast Android Networking uses the executor given here as the thread the response or
            // completion is delivered on. This stub runs the request itself on it and still posts
            // every answer to the main looper. A listener that expects to be called on this
            // executor is therefore called on the main thread here.
            this.executor = executor;
            return self();
        }

        public ANRequest build() {
            return new ANRequest(this);
        }

        RequestBody createBody() {
            return null;
        }

        // 没有 setContentType 时取请求头里的 Content-Type
        MediaType mediaType(String contentType) {
            if (contentType == null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                        contentType = entry.getValue();
                    }
                }
            }
            return contentType == null ? null : MediaType.parse(contentType);
        }
    }

    // GET / HEAD
    public static class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {
        public GetRequestBuilder(String url, String method) {
            super(method, url);
        }
    }

    // POST / PUT / DELETE, 字符串请求体
    public static class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {
        private String stringBody = "";
        private String contentType;

        public PostRequestBuilder(String url, String method) {
            super(method, url);
        }

        public PostRequestBuilder addStringBody(String body) {
            this.stringBody = body;
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        @Override
        RequestBody createBody() {
            MediaType type = mediaType(contentType);
            return RequestBody.create(type != null ? type : MediaType.parse("application/json; charset=utf-8"), stringBody);
        }
    }

    // multipart/form-data 上传
    public static class MultiPartBuilder extends RequestBuilder<MultiPartBuilder> {
        private final Map<String, String> multipartParameters = new LinkedHashMap<String, String>();
        private final List<String> fileKeys = new ArrayList<String>();
        private final List<File> files = new ArrayList<File>();
        private String contentType;

        public MultiPartBuilder(String url) {
            super("POST", url);
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> parameterMap) {
            multipartParameters.putAll(parameterMap);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            fileKeys.add(key);
            files.add(file);
            return this;
        }

        public MultiPartBuilder addMultipartFile(Map<String, File> fileMap) {
            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                addMultipartFile(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public MultiPartBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        @Override
        RequestBody createBody() {
            MultipartBody.Builder body = new MultipartBody.Builder();
            MediaType type = mediaType(contentType);
            // 只有 multipart/* 能作为整体类型, 其它仍用 form-data
            body.setType(type != null && "multipart".equals(type.type()) ? type : MultipartBody.FORM);
            for (Map.Entry<String, String> entry : multipartParameters.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String fileType = URLConnection.guessContentTypeFromName(file.getName());
                body.addFormDataPart(fileKeys.get(i), file.getName(),
                        RequestBody.create(MediaType.parse(fileType != null ? fileType : "application/octet-stream"), file));
            }
            return body.build();
        }
    }

    // 下载到 dirPath/fileName
    public static class DownloadBuilder extends RequestBuilder<DownloadBuilder> {
        public DownloadBuilder(String url, String dirPath, String fileName) {
            super("GET", url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setPercentageThresholdForCancelling(int percentage) {
            this.percentageThresholdForCancelling = percentage;
            return this;
        }
    }
}
