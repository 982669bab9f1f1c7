// Stand-in for Volley's com.android.volley.toolbox.Volley.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley"), 5242880),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
