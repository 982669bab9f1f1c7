// Stand-in for Volley's com.android.volley.Network: performs one request.
package com.android.volley;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
