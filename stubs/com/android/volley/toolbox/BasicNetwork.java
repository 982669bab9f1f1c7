// Stand-in for Volley's com.android.volley.toolbox.BasicNetwork: runs a request on its HTTP stack
// and turns failures and non-2xx statuses into Volley errors.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BasicNetwork implements Network {
    private final BaseHttpStack stack;

    public BasicNetwork(BaseHttpStack stack) {
        this.stack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        NetworkResponse response;
        try {
            response = stack.executeRequest(request);
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (ConnectException | UnknownHostException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        }
        int status = response.statusCode;
        if (status == 401 || status == 403) {
            throw new AuthFailureError(response);
        } else if (status >= 500) {
            throw new ServerError(response);
        } else if (status < 200 || status > 299) {
            throw new VolleyError(response);
        }
        return response;
    }
}
