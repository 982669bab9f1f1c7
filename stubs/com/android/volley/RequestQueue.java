// Stand-in for Volley's com.android.volley.RequestQueue: each request runs on a worker thread through
// its Network, and its result is delivered on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final Cache cache;
    private final Network network;
    private final List<Request<?>> current = new ArrayList<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RequestQueue");
        t.setDaemon(true);
        return t;
    });

    public RequestQueue(Cache cache, Network network) {
        this.cache = cache;
        this.network = network;
    }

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
                final Response<T> response = request.parseNetworkResponse(network.performRequest(request));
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
}
