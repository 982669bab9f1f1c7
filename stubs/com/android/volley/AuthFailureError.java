// Stand-in for Volley's com.android.volley.AuthFailureError (a 401 or 403 answer).
package com.android.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
