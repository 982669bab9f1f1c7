// Stand-in for Volley's com.android.volley.toolbox.ImageLoader (only its constructor and cache type are used).
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;

public class ImageLoader {
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }
}
