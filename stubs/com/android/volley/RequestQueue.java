// Stand-in for Volley's com.android.volley.RequestQueue: each request runs on a worker thread over
// HttpURLConnection, and its result is delivered on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final List<Request<?>> current = new ArrayList<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RequestQueue");
        t.setDaemon(true);
        return t;
    });

    public void start() {
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        executor.execute(() -> perform(request));
        return request;
    }

    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        while (!request.isCanceled()) {
            try {
                final Response<T> response = request.parseNetworkResponse(fetch(request));
                deliver(request, () -> {
                    if (response.isSuccess()) {
                        request.deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                });
                return;
            } catch (VolleyError error) {
                try {
                    request.getRetryPolicy().retry(error);
                } catch (final VolleyError last) {
                    deliver(request, () -> request.deliverError(last));
                    return;
                }
            } catch (RuntimeException e) {
                deliver(request, () -> request.deliverError(new VolleyError(e)));
                return;
            }
        }
        finish(request);
    }

    private void deliver(final Request<?> request, final Runnable delivery) {
        mainHandler.post(() -> {
            finish(request);
            if (!request.isCanceled()) {
                delivery.run();
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }

    private static NetworkResponse fetch(Request<?> request) throws VolleyError {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (request.getMethod() == 1) {
                conn.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int status = conn.getResponseCode();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (String key : conn.getHeaderFields().keySet()) {
                if (key != null) {
                    headers.put(key, conn.getHeaderField(key));
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) != -1; ) {
                    data.write(buf, 0, n);
                }
            }
            NetworkResponse response = new NetworkResponse(status, data.toByteArray(), headers);
            if (status == 401 || status == 403) {
                throw new AuthFailureError(response);
            } else if (status >= 500) {
                throw new ServerError(response);
            } else if (status < 200 || status > 299) {
                throw new VolleyError(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (ConnectException | UnknownHostException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
