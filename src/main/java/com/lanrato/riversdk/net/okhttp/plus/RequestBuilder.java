/*
 * Collects a URL, tag, parameters and files, and build turns them into an OkHttp request for the
 * chosen method. enqueue sends it asynchronously, parses the response on an OkHttp thread and
 * posts the outcome to the main thread; execute sends it on the calling thread. Multipart uploads
 * whose callback is an UploadCallback are wrapped so that written bytes are reported as progress.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.progress.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One request of an OkHttpPlusClient. GET puts the params in the query string, POST sends them as
 * a form body, and an upload sends them with the added files as a multipart form.
 */
public class RequestBuilder {

    /**
     * Set only by OkHttpPlusClient.get, post and upload; build handles GET and POST explicitly and
     * treats any other value as a multipart upload.
     */
    static final int GET = 0;
    static final int POST = 1;
    static final int UPLOAD = 2;

    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private final OkHttpPlusClient client;
    private final int method;
    private String url;
    private Object tag;
    /**
     * Kept by reference, so changes made to the map before build runs show up in the request.
     */
    private Map<String, String> params;
    /**
     * Read only by the multipart branch; files added to a GET or POST request are ignored.
     */
    private final List<Pair<String, File>> files = new ArrayList<Pair<String, File>>();

    RequestBuilder(OkHttpPlusClient client, int method) {
        this.client = client;
        this.method = method;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Adds a file under a form field name (first) for an upload.
     */
    public RequestBuilder addFile(Pair<String, File> file) {
        files.add(file);
        return this;
    }

    /**
     * Sends the request on OkHttp's threads; the callback runs on the main thread.
     */
    public <T> void enqueue(final RequestCallback<T> callback) {
        Request request;
        try {
            // A bad URL is reported through the callback on the main thread rather than thrown to
            // the caller.
            request = build(callback);
        } catch (IOException e) {
            OkHttpPlusClient.deliverFailure(callback, e);
            return;
        }
        client.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpPlusClient.deliverFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status fails before the parser runs, so parsers only see
                    // successful responses.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    final int code = response.code();
                    // The parser runs on the OkHttp thread; any exception it throws, unchecked
                    // ones included, becomes onFailure.
                    final T result = callback.getParser().parse(response);
                    OkHttpPlusClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(code, result);
                        }
                    });
                } catch (Exception e) {
                    OkHttpPlusClient.deliverFailure(callback, e);
                } finally {
                    // The response is closed once parsing ends, so the parsed result cannot keep
                    // reading the body.
                    response.close();
                }
            }
        });
    }

    /**
     * Sends the request on the calling thread. The caller closes the response.
     */
    public Response execute() throws IOException {
        // Passing null skips progress wrapping even for an upload, and a bad URL throws
        // IOException here.
        return client.getOkHttpClient().newCall(build(null)).execute();
    }

    private Request build(RequestCallback<?> callback) throws IOException {
        // A null or unparseable URL, including one that is not http(s), fails with "bad url: "
        // followed by the text.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("bad url: " + url);
        }
        Request.Builder builder = new Request.Builder().tag(tag);
        if (method == GET) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Parameters are encoded and appended after any query already in the URL, in
                    // the map's iteration order; for example, {a=1} on /p?x=2 gives /p?x=2&a=1.
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (method == POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values are sent as empty fields; for example, {a=1, b=null} becomes
                    // a=1&b=.
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            for (Pair<String, File> file : files) {
                // Each file becomes a part named by pair.first, with the file's own name as the
                // filename; its bytes are read when the body is written, not here.
                multipart.addFormDataPart(file.first, file.second.getName(), RequestBody.create(FILE_TYPE, file.second));
            }
            body = multipart.build();
            // Only an UploadCallback gets progress; other callbacks receive the plain multipart
            // body.
            if (callback instanceof UploadCallback) {
                body = new ProgressBody(body, (UploadCallback<?>) callback);
            }
        }
        return builder.url(httpUrl).post(body).build();
    }

    /**
     * Reports on the main thread how many bytes of the wrapped body have been written.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadCallback<?> callback;

        ProgressBody(RequestBody body, UploadCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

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
            // An unknown length (-1) is reported as a total of 0.
            final long total = Math.max(contentLength(), 0);
            // Each call builds a new counting sink that starts from zero, so a body written again
            // restarts its progress.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long current;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    current += byteCount;
                    // Progress is cumulative; for example, writes of 8192 and then 4096 bytes of a
                    // 12288-byte body report 8192/12288 and then 12288/12288.
                    final Progress progress = new Progress(current, total);
                    OkHttpPlusClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUIProgress(progress);
                        }
                    });
                }
            });
            body.writeTo(counting);
            // The buffered wrapper holds data until it is flushed; without this, the tail of the
            // body would not reach the sink and the last progress report would not fire.
            counting.flush();
        }
    }
}
