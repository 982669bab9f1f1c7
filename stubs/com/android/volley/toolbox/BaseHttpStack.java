// Stand-in for Volley's com.android.volley.toolbox.BaseHttpStack: sends one HTTP request.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.IOException;

public abstract class BaseHttpStack {
    public abstract NetworkResponse executeRequest(Request<?> request) throws IOException;
}
