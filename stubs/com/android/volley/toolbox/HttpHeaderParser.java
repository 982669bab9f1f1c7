// Stand-in for Volley's com.android.volley.toolbox.HttpHeaderParser.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class HttpHeaderParser {
    /** The charset named in Content-Type, else ISO-8859-1 (the HTTP default). */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "ISO-8859-1";
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        Map<String, String> headers = response.headers;
        if (headers != null) {
            entry.etag = headers.get("ETag");
            try {
                entry.serverDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(headers.get("Date")).getTime();
            } catch (Exception e) {
                entry.serverDate = 0;
            }
        }
        return entry;
    }
}
