// Stand-in for Volley's com.android.volley.TimeoutError (the request timed out).
package com.android.volley;

public class TimeoutError extends VolleyError {
    public TimeoutError() {
        super((String) null);
    }
}
