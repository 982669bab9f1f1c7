// Stand-in for Volley's com.android.volley.toolbox.HurlStack: HTTP over HttpURLConnection.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class HurlStack extends BaseHttpStack {
    @Override
    public NetworkResponse executeRequest(Request<?> request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (request.getMethod() == 1) {
                conn.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int status = conn.getResponseCode();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (String key : conn.getHeaderFields().keySet()) {
                if (key != null) {
                    headers.put(key, conn.getHeaderField(key));
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) != -1; ) {
                    data.write(buf, 0, n);
                }
            }
            return new NetworkResponse(status, data.toByteArray(), headers);
        } finally {
            conn.disconnect();
        }
    }
}
