// Stand-in for Volley's com.android.volley.toolbox.DiskBasedCache: names the cache folder and its
// size cap; nothing is cached.
package com.android.volley.toolbox;

import com.android.volley.Cache;

import java.io.File;

public class DiskBasedCache implements Cache {
    public final File rootDirectory;
    public final int maxCacheSizeInBytes;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }
}
