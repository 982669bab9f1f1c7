// Stand-in for Volley's com.android.volley.Cache; only its Entry holder is used.
package com.android.volley;

public interface Cache {
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
    }
}
