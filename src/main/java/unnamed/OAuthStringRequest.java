/*
 * Volley request that signs each call with an OAuth 1.0-style HMAC-SHA1 header and returns the
 * response body as a string. The factory methods resolve relative paths against the API base URL;
 * GET folds parameters into the query string, while POST keeps them as form body parameters.
 * getHeaders rebuilds the signature every time it is called, reading credentials from UserSession,
 * so each header carries a new timestamp and nonce. The shared retry policy uses a 5 second
 * timeout and always rethrows, so a failed request is passed on instead of retried.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthStringRequest extends Request<String> {
    /**
     * One stateless policy instance shared by every request built here.
     */
    public static RetryPolicy retryPolicy = new ThrowOnErrorRetryPolicy();

    /**
     * One generator reused for the bytes of every nonce.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Process-wide User-Agent value set through setUserAgent; it stays null until that is called.
     */
    public static String userAgent;
    /**
     * Kept so getHeaders can choose GET or POST for the signature base string.
     */
    public final int method;
    public final String url;
    public final Map<String, String> params;
    public final Response.Listener<String> listener;

    public OAuthStringRequest(int method, String url, Map<String, String> params, String tag,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.method = method;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.setTag(tag);
        this.setRetryPolicy(retryPolicy);
    }

    public static String generateNonce() {
        // Twelve random bytes encode to exactly 16 Base64 characters with no padding, and the
        // first 9 become the nonce.
        byte[] randomBytes = new byte[12];
        NONCE_RANDOM.nextBytes(randomBytes);
        String nonce = Base64.encodeToString(randomBytes,
                Base64.NO_WRAP);
        // remove extra characters
        nonce = nonce.substring(0, 9);

        return nonce;
    }

    public static String resolveUrl(String url) {
        // Only paths starting with a slash get the base URL prefix; absolute URLs pass through
        // unchanged.
        if (url.startsWith("/")) {
            url = ApiClient.getInstance().getBaseUrl() + url;
        }
        return url;
    }

    private static final String AUTHORIZATION_HEADER =
            "OAuth oauth_consumer_key=\"%s\", oauth_signature_method=\"%s\", oauth_signature=\"%s\", oauth_timestamp=\"%d\", oauth_nonce=\"%s\", oauth_version=\"%s\"";

    private static final String NORMALIZED_PARAM_FORMAT = "%s=%s";

    /**
     * Takes the method, scheme, encoded host, encoded path and encoded parameter string; the
     * literal %3A%2F%2F is "://" already encoded.
     */
    private static final String BASE_STRING_FORMAT = "%s&%s%%3A%%2F%%2F%s%s&%s";

    static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";

    static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";

    public static String buildOAuthHeader(int method, String urlIn, Map<String, String> params) {

        // The user id serves as the consumer key, and the stored encoded secret is the signing
        // key.
        UserSession authManager = UserSession.getInstance();
        String consumerKey = authManager.getUserId();
        String encodedSecret = authManager.getEncodedSecret();
        // Whole seconds since the epoch, the unit OAuth timestamps use.
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = generateNonce();

        // parameters need to be sorted over encoded key
        Map<String, String> oauthParams = new HashMap<String, String>(6);
        oauthParams.put(OAUTH_CONSUMER_KEY, consumerKey);
        oauthParams.put(OAUTH_SIGNATURE_METHOD, "HMAC-SHA1");
        oauthParams.put("oauth_nonce", nonce);
        oauthParams.put("oauth_timestamp", Long.toString(timestamp));
        oauthParams.put("oauth_version", "1.0");

        Uri url = Uri.parse(urlIn);
        // Query parameters already in the URL are signed too; for a repeated key only its first
        // value is used, since the name set holds each key once.
        Set<String> parameterKeys = url.getQueryParameterNames();

        List<String> normalizedParams = new ArrayList<String>(
                parameterKeys.size() + oauthParams.size() +
                        (params == null ? 0 : params.size()));
        // Each pair is encoded into key=value text first, so the sort below orders the final
        // encoded strings.
        for (String key : parameterKeys) {
            normalizedParams.add(String.format(Locale.US, NORMALIZED_PARAM_FORMAT,
                    Uri.encode(key), Uri.encode(url.getQueryParameter(key))));
        }
        // For POST these are the body parameters; GET requests pass null because their parameters
        // are already in the URL.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                normalizedParams.add(String.format(Locale.US, NORMALIZED_PARAM_FORMAT,
                        Uri.encode(param.getKey()), Uri.encode(param.getValue())));
            }
        }

        for (Map.Entry<String, String> entry : oauthParams.entrySet()) {
            // The oauth_ keys contain only unreserved characters, so only their values are
            // encoded.
            normalizedParams.add(String.format(Locale.US, NORMALIZED_PARAM_FORMAT,
                    entry.getKey(), Uri.encode(entry.getValue())));
        }
        // encoded sort
        Collections.sort(normalizedParams);

        // With query a=1 and body b=2 the sorted result reads "a=1&b=2&oauth_consumer_key=...",
        // since a, b and o sort in that order.
        String normalizedParameterString = TextUtils.join("&", normalizedParams);

        // Any method other than GET is signed as POST, and the whole parameter string is encoded
        // again, turning its = and & into %3D and %26.
        String baseString = String.format(Locale.US, BASE_STRING_FORMAT,
                (method == Request.Method.GET ? "GET" : "POST"),
                url.getScheme(),
                Uri.encode(url.getHost()),
                Uri.encode(url.getPath()),
                Uri.encode(normalizedParameterString));

        // If signing fails this is an empty string, and the header is still built with it.
        String signature = hmacSha1Base64(baseString, encodedSecret);

        // Values that can carry reserved characters are encoded; the fixed method name, version
        // and numeric timestamp go in as they are.
        String header = String.format(Locale.US, AUTHORIZATION_HEADER,
                Uri.encode(consumerKey),
                "HMAC-SHA1",
                Uri.encode(signature),
                timestamp,
                Uri.encode(nonce),
                "1.0");
        return header;
    }

    /**
     * Create an authenticated GET request
     *
     * @param url        URL for the request
     * @param params     Query Parameters
     * @param tag        Tag for the request
     * @param listener   Response listener to have a response delivered to
     * @param errListener Response error listener to have any errors delivered to
     * @return new OAuthStringRequest
     */
    public static OAuthStringRequest createGetRequest(String url,
                                                      Map<String, String> params,
                                                      String tag,
                                                      Response.Listener<String> listener,
                                                      Response.ErrorListener errListener) {
        url = resolveUrl(url);
        if (params != null) {
            Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
            for (Map.Entry<String,String> entry : params.entrySet()) {
                // Adds to any query already present in the URL, encoding each key and value.
                urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            url = urlBuilder.build().toString();
        }

        // The parameters now live in the query string, so a null map is passed and nothing goes in
        // the body.
        return new OAuthStringRequest(Request.Method.GET, url, null, tag, listener, errListener);
    }

    /**
     * Create an authenticated POST request
     *
     * @param url        URL for the request
     * @param params     Body Parameters
     * @param tag        Tag for the request
     * @param listener   Response listener to have a response delivered to
     * @param errListener Response error listener to have any errors delivered to
     * @return new OAuthStringRequest
     */
    public static OAuthStringRequest createPostRequest(String url,
                                                       Map<String, String> params,
                                                       String tag,
                                                       Response.Listener<String> listener,
                                                       Response.ErrorListener errListener) {
        url = resolveUrl(url);
        // The parameters stay out of the URL and are used both as the form body and in the
        // signature.
        return new OAuthStringRequest(Request.Method.POST, url, params, tag, listener, errListener);
    }

    public static String hmacSha1Base64(String baseString, String secret) {

        try {
            // The key and the base string are turned into bytes with the platform default charset.
            SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte[] rawHmac = mac.doFinal(baseString.getBytes());
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return "";
        }
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers; if that charset is
            // unsupported it falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is derived from the response's caching headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(String response) {
        // With a null listener the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public static void setUserAgent(String userAgent) {
        OAuthStringRequest.userAgent = userAgent;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", OAuthStringRequest.userAgent);
        // Built on every call, so each time getHeaders runs a fresh nonce and timestamp go out;
        // the signature travels in X-Twauth rather than Authorization.
        headers.put("X-Twauth", OAuthStringRequest.buildOAuthHeader(this.method, this.url, this.params));
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // The map passed to the constructor is what goes out as form body parameters.
        return this.params;
    }

    public static class ThrowOnErrorRetryPolicy implements RetryPolicy {

        @Override
        public int getCurrentTimeout() {
            // Every attempt gets a 5000 ms timeout.
            return 5000;
        }

        @Override
        public int getCurrentRetryCount() {
            return 1;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // A null error is replaced by a generic one so that a non-null exception is always
            // thrown.
            if (error == null) {
                error = new VolleyError("Unknown error – please try again.  If this error persists, please contact Support.");
            }
            // Rethrowing on the first failure ends the request and sends the error to the error
            // listener.
            throw error;
        }
    }
}
