// A plain stand-in for the game's server; it is not the real game server. This part checks the
// OAuth 1.0 HMAC-SHA1 header the app signs its requests with.
package standin.server;

import android.net.Uri;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class OAuthCheck {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private OAuthCheck() {
    }

    /**
     * Returns the consumer key when the header's signature matches the request, else null. The
     * base string is METHOD&scheme%3A%2F%2F<enc host><enc path>&<enc sorted "k=v" of params and
     * oauth fields>, with no port; the key is encode(secret) + "&".
     */
    static String verify(GameServer server, String header, String method, String scheme,
                         String host, String path, Map<String, String> params) {
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> oauth = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(header);
        while (m.find()) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        String key = oauth.get("oauth_consumer_key");
        String signature = oauth.remove("oauth_signature");
        String secret = key == null ? null : server.secretFor(key);
        if (secret == null || signature == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            return null;
        }
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            pairs.add(e.getKey() + "=" + encode(e.getValue()));
        }
        Collections.sort(pairs);
        String base = ("GET".equals(method) ? "GET" : "POST") + "&" + scheme + "%3A%2F%2F"
                + encode(stripPort(host)) + encode(path) + "&" + encode(String.join("&", pairs));
        String expected = hmacSha1(base, encode(secret) + "&");
        boolean same = MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));
        return same ? key : null;
    }

    private static String stripPort(String host) {
        if (host == null) {
            return "127.0.0.1";
        }
        int colon = host.lastIndexOf(':');
        return colon > host.lastIndexOf(']') ? host.substring(0, colon) : host;
    }

    /** Percent-encoding as the app's requests use it. */
    static String encode(String text) {
        return Uri.encode(text);
    }

    private static String hmacSha1(String base, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
