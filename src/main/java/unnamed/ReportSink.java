/*
 * Delivers an encoded report. HTTP_GET opens a connection, reads only the status code and logs I/O
 * failures instead of throwing.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an encoded report. HTTP_GET pings the report URL and ignores the response.
 */
public interface ReportSink {
    ReportSink HTTP_GET = url -> {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Asking for the response code is what sends the request; the body is never read.
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            AppLog.d("Report ping failed", e);
        }
    };

    void send(String encoded);
}
