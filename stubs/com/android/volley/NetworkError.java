// Stand-in for Volley's com.android.volley.NetworkError (an I/O failure).
package com.android.volley;

public class NetworkError extends VolleyError {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
