/*
 * A java.net.CookieStore that keeps cookies in a ConcurrentHashMap and mirrors them to the
 * "CookiePrefsFile" SharedPreferences. Each cookie is keyed "domain:name" and stored as Base64
 * JSON under "cookie_" plus that key, and the comma-joined list of keys is kept under "names". The
 * constructor reloads that list, rewrites the stored entries when any fail to decode, then drops
 * expired cookies. add, remove, removeAll and the clear methods change memory and preferences
 * together, writing preferences asynchronously through apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PersistentCookieStore implements CookieStore {
    /**
     * Keyed by cookieKey. Being a concurrent map, it lets the clear methods remove entries while
     * iterating over it without a ConcurrentModificationException.
     */
    public final ConcurrentHashMap<String, HttpCookie> cookies;
    public final SharedPreferences cookiePrefs;
    /**
     * When set, add ignores cookies with a positive max age, so only session and expired cookies
     * are kept.
     */
    public boolean skipPersistentCookies = false;

    public PersistentCookieStore(Context context) {
        this.cookiePrefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        this.cookies = new ConcurrentHashMap<>();
        int i = 0;
        String names = this.cookiePrefs.getString("names", null);
        if (names != null) {
            // Keys listed in "names" with no "cookie_" entry are skipped quietly; only entries
            // that exist but fail to decode mark the set as invalid.
            String[] keys = TextUtils.split(names, ",");
            int length = keys.length;
            boolean foundInvalid = false;
            while (i < length) {
                String key = keys[i];
                String encoded = this.cookiePrefs.getString("cookie_" + key, null);
                if (encoded != null) {
                    HttpCookie cookie = decodeCookie(encoded, key);
                    if (cookie != null) {
                        this.cookies.put(key, cookie);
                    } else {
                        foundInvalid = true;
                    }
                }
                i++;
            }
            if (foundInvalid) {
                try {
                    // If getInstance throws IllegalStateException the message is skipped and
                    // loading goes on.
                    ErrorLogger.getInstance().logMessage("Invalid cookies detected in '" + names + "'");
                } catch (IllegalStateException unused) {
                }
                // Rewrite the stored entries from the cookies that could be decoded
                Collection<HttpCookie> values = new ArrayList<>(this.cookies.values());
                // removeAll empties both the map and preferences, then re-adding writes fresh
                // entries and a "names" list with only the good keys; the null URI works because
                // every decoded cookie already has a domain.
                removeAll();
                for (HttpCookie httpCookie : values) {
                    add(null, httpCookie);
                }
            }
            // Loading ends by dropping expired cookies and those with max age 0 from both the map
            // and preferences.
            clearExpired(new Date());
        }
    }

    /**
     * Reads the JSON written by encodeCookie. If Base64 or JSON decoding fails, the key is logged
     * and null is returned.
     */
    public HttpCookie decodeCookie(String encoded, String key) {
        HttpCookie httpCookie = null;
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            JSONObject json = new JSONObject(decoded);
            httpCookie = new HttpCookie(json.getString("name"), json.getString("value"));
            httpCookie.setDomain(json.getString("domain"));
            httpCookie.setPath(json.getString("path"));
            // "expires" holds the max age in seconds, as written by encodeCookie, not a date.
            httpCookie.setMaxAge(json.getLong("expires"));
            httpCookie.setDiscard(json.getBoolean("discard"));
            httpCookie.setSecure(json.getBoolean("secure"));
            return httpCookie;
        } catch (Exception e) {
            ErrorLogger.getInstance().logMessage("Invalid cookie detected: '" + key + "'");
            ErrorLogger.getInstance().logException(e);
            return null;
        }
    }

    @Override
    public void add(URI uri, HttpCookie httpCookie) {
        // httpCookie must be non-null, and uri may be null only when the cookie already has a
        // domain, since otherwise getHost is called on it.
        if (this.skipPersistentCookies && httpCookie.getMaxAge() > 0) {
            return;
        }
        if (httpCookie.getDomain() == null) {
            httpCookie.setDomain(uri.getHost());
        }
        // The key is built after the domain is filled in, so the same cookie from the same host
        // replaces the earlier entry, e.g. key "a.test:sid".
        String key = cookieKey(httpCookie);
        // Expired or "deleted" cookies are still stored, but they get max age 0, which marks them
        // expired, and the discard flag.
        if (httpCookie.hasExpired() || httpCookie.getValue().equalsIgnoreCase("deleted")) {
            httpCookie.setMaxAge(0);
            httpCookie.setDiscard(true);
        }
        this.cookies.put(key, httpCookie);
        SharedPreferences.Editor edit = this.cookiePrefs.edit();
        // The whole key list is rewritten on each add, so "names" matches the map's keys after
        // every add.
        edit.putString("names", TextUtils.join(",", this.cookies.keySet()));
        edit.putString("cookie_" + key, encodeCookie(httpCookie));
        edit.apply();
    }

    public String encodeCookie(HttpCookie httpCookie) {
        if (httpCookie == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("name", httpCookie.getName());
            json.put("value", httpCookie.getValue());
            json.put("domain", httpCookie.getDomain());
            json.put("path", httpCookie.getPath());
            json.put("expires", httpCookie.getMaxAge());
            json.put("secure", httpCookie.getSecure());
            json.put("discard", httpCookie.getDiscard());
            // Base64.DEFAULT may insert line breaks into the encoded text; decodeCookie reads it
            // back with the same flag.
            return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return null;
        }
    }

    public final String cookieKey(HttpCookie httpCookie) {
        // Only domain and name count, so two cookies with the same name and domain but different
        // paths share a key and the later one replaces the earlier.
        return httpCookie.getDomain() + ":" + httpCookie.getName();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        // A null URI gives an empty list instead of throwing.
        if (uri == null) {
            return new ArrayList<>();
        }
        ArrayList<HttpCookie> matching = new ArrayList<>(this.cookies.size());
        for (HttpCookie httpCookie : this.cookies.values()) {
            String path = uri.getPath();
            // A URI with no path is treated as "/", so a cookie with path "/" still matches it.
            if (path.length() == 0) {
                path = "/";
            }
            // The host must match the domain exactly, ignoring case. The path is a prefix match:
            // request "/a/b" matches cookie path "/a". Expired cookies are not returned.
            if (!httpCookie.hasExpired() && httpCookie.getDomain().equalsIgnoreCase(uri.getHost()) && path.indexOf(httpCookie.getPath()) == 0) {
                matching.add(httpCookie);
            }
        }
        return matching;
    }

    @Override
    public List<HttpCookie> getCookies() {
        return new ArrayList<>(this.cookies.values());
    }

    @Override
    public List<URI> getURIs() {
        ArrayList<URI> uris = new ArrayList<>(this.cookies.size());
        for (HttpCookie httpCookie : this.cookies.values()) {
            try {
                // The URI is built from domain and path alone, e.g. "a.test" and "/x" give
                // "a.test/x" with no scheme; strings that fail to parse are left out.
                uris.add(new URI(httpCookie.getDomain() + httpCookie.getPath()));
            } catch (URISyntaxException unused) {
            }
        }
        return uris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie httpCookie) {
        String key = cookieKey(httpCookie);
        String logMessage = "REMOVE COOKIE " + key;
        // Only the map decides: an unknown key returns false and preferences are left untouched.
        if (!this.cookies.containsKey(key)) {
            return false;
        }
        this.cookies.remove(key);
        SharedPreferences.Editor edit = this.cookiePrefs.edit();
        edit.remove("cookie_" + key);
        edit.apply();
        return true;
    }

    @Override
    public boolean removeAll() {
        SharedPreferences.Editor edit = this.cookiePrefs.edit();
        // Removals are queued for every key before the map is cleared, because the keys are read
        // from the map.
        for (String key : this.cookies.keySet()) {
            edit.remove("cookie_" + key);
        }
        edit.remove("names");
        edit.apply();
        this.cookies.clear();
        return true;
    }

    public boolean clearExpired(Date date) {
        SharedPreferences.Editor edit = this.cookiePrefs.edit();
        boolean removed = false;
        for (Map.Entry<String, HttpCookie> entry : this.cookies.entrySet()) {
            String key = entry.getKey();
            HttpCookie value = entry.getValue();
            // Max age 0 is what add gives expired and "deleted" cookies, so those are removed here
            // along with any others that have expired.
            if (value.hasExpired() || value.getMaxAge() == 0) {
                this.cookies.remove(key);
                removed = true;
                edit.remove("cookie_" + key);
            }
        }
        if (removed) {
            // "names" is rewritten only when something was removed.
            edit.putString("names", TextUtils.join(",", this.cookies.keySet()));
        }
        edit.apply();
        return removed;
    }

    public boolean clearSessionCookies() {
        boolean removed = false;
        for (HttpCookie httpCookie : this.cookies.values()) {
            // Max age -1 is the HttpCookie default for a cookie with no expiry, that is a session
            // cookie; each one goes through remove, which applies its own preference edit.
            if (httpCookie.getMaxAge() == -1) {
                remove(null, httpCookie);
                removed = true;
            }
        }
        return removed;
    }
}
