/*
 * Turns a report map into a string. URL_QUERY appends each entry to the configured report URL as a
 * query parameter.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

/**
 * Encodes a report map. URL_QUERY appends it to ConfigKeys.reportUrl as URL-encoded parameters.
 */
public interface ReportEncoder {
    ReportEncoder URL_QUERY = map -> {
        // The URL is read on every call, so a changed ConfigKeys.reportUrl applies to the next
        // report.
        Uri.Builder builder = Uri.parse(ConfigKeys.reportUrl.get()).buildUpon();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    };

    String encode(Map<String, String> map);
}
