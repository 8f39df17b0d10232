/*
 * Wraps one OkHttpClient with fixed timeouts and an interceptor. The interceptor may redirect
 * every request to the server named in a system property and, when the HttpConfig is enabled, logs
 * each request with its status and time. get, post and upload return RequestBuilders that send
 * through this same client, while download streams a response straight into a file. Every callback
 * is posted to the main thread through runOnMain, and cancel stops calls by request tag.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.progress.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP client over OkHttp 3: GET, form POST, multipart upload and download, with every
 * result handed to its callback on the main thread.
 */
public class OkHttpPlusClient {

    public static final String TAG = "OkHttpPlusClient";

    /**
     * A Java system property holding a base address such as http://127.0.0.1:8080. When it is set,
     * every request goes to that scheme, host and port with its path and query unchanged; unset,
     * requests go to the hosts the callers name.
     */
    public static final String SERVER_PROPERTY = "riversdk.server";

    /**
     * The timeouts are in seconds: 15 to connect, and 30 between reads or writes.
     */
    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 30;

    /**
     * Shared by every builder and download from this instance, so they all use one dispatcher,
     * which cancel searches.
     */
    private final OkHttpClient okHttpClient;

    public OkHttpPlusClient(final HttpConfig config) {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The redirect runs before the logging check, so it applies even with
                        // logging off; a bad property makes serverUrl throw, which fails the call.
                        request = request.newBuilder().url(serverUrl(request.url())).build();
                        if (config == null || !config.isEnabled()) {
                            return chain.proceed(request);
                        }
                        long start = System.currentTimeMillis();
                        LogHelper.d(TAG, request.method() + " " + request.url());
                        Response response = chain.proceed(request);
                        // The elapsed time spans chain.proceed, which returns once the headers
                        // arrive, so reading the body is not counted; for example, a start at 1000
                        // ms and an end at 1250 ms logs (250ms).
                        LogHelper.d(TAG, response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
                        return response;
                    }
                })
                .build();
    }

    /**
     * Points the URL at the server named by the system property, if set. A property that is not
     * an http(s) address fails the request rather than letting it reach the named host.
     */
    static HttpUrl serverUrl(HttpUrl url) throws IOException {
        // The property is read on every request, so setting or clearing it affects the next call
        // without rebuilding the client.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        // HttpUrl.parse returns null for text that is not an http or https URL, such as a bare
        // host name.
        HttpUrl base = HttpUrl.parse(server.trim());
        if (base == null) {
            throw new IOException(SERVER_PROPERTY + " is not an http(s) address: " + server);
        }
        // Only the scheme, host and port are swapped. With the property set to http on localhost
        // port 8080, a request for https on another host at /a?b=1 goes to http on localhost port
        // 8080 at /a?b=1. If the property names no port, HttpUrl supplies the scheme default, 80
        // or 443.
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public RequestBuilder get() {
        return new RequestBuilder(this, RequestBuilder.GET);
    }

    public RequestBuilder post() {
        return new RequestBuilder(this, RequestBuilder.POST);
    }

    public RequestBuilder upload() {
        return new RequestBuilder(this, RequestBuilder.UPLOAD);
    }

    OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Downloads the URL into the callback's file. A failed or cancelled download deletes the part
     * written so far.
     */
    public void download(String url, final DownloadCallback callback) {
        // A null url is mapped to an empty string, so parse rejects it like any other invalid
        // address, and the failure still arrives on the main thread.
        HttpUrl httpUrl = HttpUrl.parse(url == null ? "" : url);
        if (httpUrl == null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("bad url"));
                }
            });
            return;
        }
        // The tag is the url text as passed in, so calling cancel with the same string stops this
        // download.
        Request request = new Request.Builder().url(httpUrl).tag(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failDownload(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final File file = callback.getFile();
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // An unknown length (-1) becomes 0, so progress then carries a total of 0.
                    final long total = Math.max(body.contentLength(), 0);
                    InputStream in = body.byteStream();
                    // Any existing file is overwritten; failing to open it raises an IOException
                    // and takes the delete-and-fail path.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            final Progress progress = new Progress(current, total);
                            // Posts once per read of at most 8192 bytes, so a 1 MiB body produces
                            // at least 128 progress callbacks.
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onUIProgress(progress);
                                }
                            });
                        }
                    } finally {
                        // The file is closed before success is posted and before the catch deletes
                        // it.
                        out.close();
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    // A cancel during the copy makes the stream throw IOException, so the partial
                    // file is removed here before onFailure.
                    file.delete();
                    failDownload(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void failDownload(final DownloadCallback callback, final Exception e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Cancels the queued and running calls whose tag equals the given one; their callbacks get
     * onFailure.
     */
    public void cancel(Object tag) {
        // A null tag returns at once without touching any call.
        if (tag == null) {
            return;
        }
        // Queued calls are checked too, so a cancel issued before the dispatcher starts a call
        // still stops it.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    static void runOnMain(Runnable runnable) {
        // Posts from one thread reach the main looper in order, so each download's progress
        // callbacks all run before its onSuccess.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * RequestBuilder uses this for build, network and parse failures, so those also reach the
     * callback on the main thread.
     */
    static <T> void deliverFailure(final RequestCallback<T> callback, final Throwable e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
