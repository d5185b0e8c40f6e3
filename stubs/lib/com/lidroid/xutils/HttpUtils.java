/*
 * Stand-in for xUtils 2 HttpUtils (no registry serves xUtils 2): send() makes a real GET or POST
 * over HttpURLConnection (query-string parameters on the URL; for a POST the body parameters as a
 * form, or as multipart/form-data when files are added); download() makes a real GET into a file,
 * resuming a partly written file with a Range request when autoResume is set. Requests run on a
 * shared background pool; every callback is delivered on the main looper. No response is cached
 * and autoRename is not applied (the file keeps the given name).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    private static final ThreadPoolExecutor POOL =
            new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Progress reports come at most once per 200 ms here, a fixed gap; in xUtils the rate set on
     * the callback decides how often onLoading is called.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    static {
        POOL.allowCoreThreadTimeOut(true);
    }

    private int timeout = 15 * 1000;

    /** Accepted for the callers; this stand-in caches nothing. */
    public void configCurrentHttpCacheExpiry(int expiry) {
    }

    /** Accepted for the callers; this stand-in caches nothing. */
    public void configDefaultHttpCacheExpiry(int expiry) {
    }

    /** Size of the background pool shared by all HttpUtils. */
    public void configRequestThreadPoolSize(int size) {
        if (size < 1) {
            return;
        }
        if (size > POOL.getMaximumPoolSize()) {
            POOL.setMaximumPoolSize(size);
            POOL.setCorePoolSize(size);
        } else {
            POOL.setCorePoolSize(size);
            POOL.setMaximumPoolSize(size);
        }
    }

    /** Connect and read timeout in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public HttpHandler<String> send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
                                    final RequestCallBack<String> callback) {
        final String fullUrl = appendQuery(url, params == null ? null : params.getQueryStringParams());
        final Reporter<String> reporter = start(fullUrl, callback);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(fullUrl);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        for (RequestParams.HeaderItem item : params.getHeaders()) {
                            conn.setRequestProperty(item.header.getName(), item.header.getValue());
                        }
                    }
                    if (method == HttpRequest.HttpMethod.POST && params != null) {
                        writeBody(conn, params, reporter);
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    String text = in == null ? "" : new String(readAll(in), "UTF-8");
                    if (code >= 200 && code < 300) {
                        reporter.success(text);
                    } else {
                        String msg = conn.getResponseMessage() != null ? conn.getResponseMessage() : "HTTP " + code;
                        reporter.failure(new HttpException(code, msg, null), msg);
                    }
                } catch (IOException e) {
                    reporter.failure(new HttpException(0, e.toString(), e), e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        // The handle returned here has no hold on the request, so it cannot cancel it, unlike the
        // HttpHandler of xUtils, which can.
        return new HttpHandler<String>();
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return download(url, target, autoResume, false, callback);
    }

    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, RequestCallBack<File> callback) {
        final Reporter<File> reporter = start(url, callback);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long existing = autoResume && file.exists() ? file.length() : 0;
                    conn = open(url);
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == 416 && existing > 0) {
                        // Nothing left to fetch: the file is already whole.
                        reporter.success(file);
                        return;
                    }
                    if (code < 200 || code >= 300) {
                        String msg = conn.getResponseMessage() != null ? conn.getResponseMessage() : "HTTP " + code;
                        reporter.failure(new HttpException(code, msg, null), msg);
                        return;
                    }
                    if (code != 206) {
                        existing = 0;
                    }
                    long length = conn.getContentLength();
                    long total = length < 0 ? -1 : existing + length;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, existing > 0);
                    try {
                        copy(in, out, existing, total, false, reporter);
                    } finally {
                        out.close();
                        in.close();
                    }
                    reporter.success(file);
                } catch (IOException e) {
                    reporter.failure(new HttpException(0, e.toString(), e), e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return new HttpHandler<File>();
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        return conn;
    }

    private static <T> Reporter<T> start(String url, final RequestCallBack<T> callback) {
        final Reporter<T> reporter = new Reporter<T>(callback);
        if (callback != null) {
            callback.setRequestUrl(url);
            reporter.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        return reporter;
    }

    private static String appendQuery(String url, List<NameValuePair> query) {
        if (query == null || query.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        sb.append(encode(query));
        return sb.toString();
    }

    private static String encode(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                sb.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** A form body, or multipart/form-data when the params hold files; upload progress is reported. */
    private static void writeBody(HttpURLConnection conn, RequestParams params, Reporter<?> reporter) throws IOException {
        conn.setDoOutput(true);
        List<RequestParams.FileItem> files = params.getFiles();
        if (files.isEmpty()) {
            byte[] body = encode(params.getBodyParams()).getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            reporter.progress(body.length, body.length, true, true);
            return;
        }
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        for (NameValuePair pair : params.getBodyParams()) {
            fields.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            fields.write((pair.getValue() == null ? "" : pair.getValue()).getBytes("UTF-8"));
            fields.write("\r\n".getBytes("UTF-8"));
        }
        byte[][] fileHeads = new byte[files.size()][];
        long total = fields.size();
        for (int i = 0; i < files.size(); i++) {
            RequestParams.FileItem item = files.get(i);
            fileHeads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + item.name
                    + "\"; filename=\"" + item.file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
            total += fileHeads[i].length + item.file.length() + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        total += end.length;

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode((int) total);
        OutputStream out = conn.getOutputStream();
        try {
            fields.writeTo(out);
            long current = fields.size();
            for (int i = 0; i < files.size(); i++) {
                out.write(fileHeads[i]);
                current += fileHeads[i].length;
                InputStream in = new FileInputStream(files.get(i).file);
                try {
                    current = copy(in, out, current, total, true, reporter);
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
                current += 2;
            }
            out.write(end);
        } finally {
            out.close();
        }
        reporter.progress(total, total, true, true);
    }

    private static long copy(InputStream in, OutputStream out, long current, long total, boolean uploading,
                             Reporter<?> reporter) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            reporter.progress(total, current, uploading, false);
        }
        if (!uploading) {
            reporter.progress(total, current, false, true);
        }
        return current;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** Hands the outcome of one request to its callback on the main looper. */
    private static class Reporter<T> {
        final Handler handler = new Handler(Looper.getMainLooper());
        final RequestCallBack<T> callback;
        long lastProgress;

        Reporter(RequestCallBack<T> callback) {
            this.callback = callback;
        }

        void progress(final long total, final long current, final boolean uploading, boolean force) {
            long now = SystemClock.uptimeMillis();
            if (callback == null || (!force && now - lastProgress < PROGRESS_INTERVAL_MS)) {
                return;
            }
            lastProgress = now;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(total, current, uploading);
                }
            });
        }

        void success(final T result) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new ResponseInfo<T>(result));
                    }
                });
            }
        }

        void failure(final HttpException error, final String msg) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error, msg);
                    }
                });
            }
        }
    }
}
