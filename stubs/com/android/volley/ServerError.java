// Stand-in for Volley's com.android.volley.ServerError (a 5xx answer).
package com.android.volley;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
