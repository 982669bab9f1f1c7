/*
 * Builds a map-area request URL from the visible bounds and zoom level, fetches it over HTTP with
 * an OAuth header when run, and streams the JSON reply into territory polygons and enclosures. The
 * parsed items, together with the bounds stated in the reply, go to the TurfTileProvider callback
 * through addDownloadedData. HTTP status codes and thrown exceptions both go through
 * handleFailure, which picks a localized message for known codes and reports the error to the same
 * callback. Parsing relies on the order of fields in the reply, not only on their keys.
 */
package unnamed;

import android.content.res.Resources;
import android.util.JsonReader;

import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MapDataLoader implements Runnable {

	public final String url;
	public final TurfTileProvider callback;

	public MapDataLoader(LatLngBounds bounds, float zoomLevel, TurfTileProvider callback) {
		this.callback = callback;
		LatLng center = bounds.getCenter();
		// Each span gets 0.005 degrees of padding; for latitudes 40.0 to 40.1 the span is 0.105,
		// sent as "0.1050".
		double latSpan = bounds.northeast.latitude - bounds.southwest.latitude + 0.005;
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude + 0.005;
		// The zoom is formatted with no decimals, so 15.3 becomes "15"; Locale.US keeps '.' as the
		// decimal separator whatever the device locale.
		url = ApiClient.getInstance().getBaseUrl() + String.format(Locale.US, "/api/map/?nm=2&lat=%.4f&lon=%.4f&ltspn=%.4f"
										  + "&lnspn=%.4f&zs=%.0f", center.latitude, center.longitude, latSpan, lngSpan, zoomLevel);
	}

	public final void handleFailure(int code, String message, int retryCount) {
		String logMessage = "GOT FAILURE: " + code + ":" + message;
		int unlocalizedKey = 0; // Non-zero means "show this error", rather than the message
		// Known codes pick a string resource; 0 and the negative values are error codes that
		// ApiClient.getErrorCode derives from exceptions.
		switch (code) {
			case 401:
			case 403:
				unlocalizedKey = R.string.webview_connerr_http401or403;
				break;
			case 408:
				unlocalizedKey = R.string.webview_connerr_http408;
				break;
			case 503:
				unlocalizedKey = R.string.webview_connerr_http503;
				break;
			case 500:
				unlocalizedKey = R.string.webview_connerr_http500;
				break;
			case 0:
				// Only a retry count below 1 refetches. Because run starts at 1, a timeout reached
				// through run is reported at once rather than retried.
				if (retryCount < 1) {
					fetch(retryCount + 1);
					return;
				}
				unlocalizedKey = R.string.webview_connerr_timeout;
				break;
			case -1:
				// Keeps the message passed in, which is the exception message when this comes from
				// fetch.
				break;
			case -2:
				unlocalizedKey = R.string.webview_connerr_interrupted;
				break;
			default:
				// Unlisted codes keep no resource key, so this text is what gets reported.
				message = "HTTP Error #" + code;
		}
		if (unlocalizedKey != 0) {
			Resources res = TurfWarsApplication.getAppResources();
			message = res.getString(unlocalizedKey);
		}
		callback.reportDownloadError(code, message);
	}

	/**
	 * Reads one enclosure object field by field, in any order. Missing fields keep their defaults:
	 * empty strings, zeros and a null enid.
	 */
	public final TurfBase readEnclosure(JsonReader reader) throws IOException {
		reader.beginObject();
		String code = "";
		String name = "";
		double lat = 0.0;
		double lon = 0.0;
		double rad = 0.0;
		Long enid = null;
		int us = 0;
		int tier = 0;
		while (reader.hasNext()) {
			String key = reader.nextName();
			switch (key) {
				case "code":
					code = reader.nextString();
					break;
				case "name":
					name = reader.nextString();
					break;
				case "lat":
					lat = reader.nextDouble();
					break;
				case "lon":
					lon = reader.nextDouble();
					break;
				case "crad":
					rad = reader.nextDouble();
					break;
				case "us":
					us = reader.nextInt();
					break;
				case "enid":
					enid = reader.nextLong();
					break;
				case "tier":
					tier = reader.nextInt();
					break;
				default:
					String logMessage = "Skipped key \"" + key + "\"";
					reader.skipValue();
			}
		}
		reader.endObject();
		return new TurfBase(enid, name, lat, lon, rad, us, code, tier);
	}

	/**
	 * Expects a top-level object whose first field is a status object, whose second field holds a
	 * bounds object, and whose third field holds the item groups. Field names at the top level are
	 * read but not checked.
	 */
	public final void readMapResponse(Reader source) throws IOException {
		ArrayList<TurfPolygon> turfItems = new ArrayList<>(2048);
		ArrayList<TurfBase> enclosures = new ArrayList<>(4);
		JsonReader reader = new JsonReader(source);
		reader.beginObject();
		reader.nextName();
		reader.beginObject();
		int code = 0;
		String message = "";
		while (reader.hasNext()) {
			String key = reader.nextName();
			switch (key) {
				case "ts":
					new Date((long) (reader.nextDouble() * 1000));
					break;
				case "msg":
					message = reader.nextString();
					break;
				case "code":
					code = reader.nextInt();
					break;
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		// Any status other than 1 stops parsing and is reported with error code 0; no data is
		// delivered in that case.
		if (code != 1) {
			callback.reportDownloadError(0, "Got error: “" + message + "”");
			return;
		}
		// The field after the status opens a wrapper object, and that wrapper's first field is
		// taken to be the bounds object.
		reader.nextName();
		reader.beginObject();
		reader.nextName();
		reader.beginObject();
		double southBound = 0.0;
		double westBound = 0.0;
		double northBound = 0.0;
		double eastBound = 0.0;
		while (reader.hasNext()) {
			String key = reader.nextName();
			switch (key) {
				case "min_lat":
					southBound = reader.nextDouble();
					break;
				case "max_lat":
					northBound = reader.nextDouble();
					break;
				case "min_lon":
					westBound = reader.nextDouble();
					break;
				case "max_lon":
					eastBound = reader.nextDouble();
					break;
				case "zoom":
					reader.nextInt(); // the zoom level is read but not used
					break;
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		// Bounds fields that are missing stay at 0.0, which would produce a bounds object with a
		// corner at 0,0.
		LatLngBounds bounds = new LatLngBounds(
			new LatLng(southBound, westBound),
			new LatLng(northBound, eastBound)
		);
		// The wrapper's next field holds arrays keyed "3" for territories and "8" for enclosures;
		// other keys are skipped.
		reader.nextName();
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			switch (key) {
				case "3":
					reader.beginArray();
					while (reader.hasNext()) {
						turfItems.add(
							readPlayerTerritory(reader)
						);
					}
					reader.endArray();
					break;
				case "8":
					reader.beginArray();
					while (reader.hasNext()) {
						enclosures.add(
							readEnclosure(reader)
						);
					}
					reader.endArray();
					break;
				default:
					reader.skipValue();
			}
		}
		callback.addDownloadedData(bounds, turfItems, enclosures);
	}

	/**
	 * Reads one territory object, including a nested "player" object. The player fields default to
	 * an empty name and zeros when they are absent.
	 */
	public final TurfPolygon readPlayerTerritory(JsonReader reader) throws IOException {
		reader.beginObject();
		String name = "";
		Long enid = null;
		int influence = 0;
		double lat = 0.0;
		double lon = 0.0;
		double irad = 0.0;
		double crad = 0.0;
		double erad = 0.0;
		int clr = 0;
		// Begin players
		String pname = "";
		boolean ko = false;
		int pInfluence = 0;
		int pEnid = 0;
		// End players
		while (reader.hasNext()) {
			String key = reader.nextName();
			switch (key) {
				case "name":
					name = reader.nextString();
					break;
				case "enid":
					enid = reader.nextLong();
					break;
				case "inf":
					influence = reader.nextInt();
					break;
				case "lat":
					lat = reader.nextDouble();
					break;
				case "lon":
					lon = reader.nextDouble();
					break;
				case "irad":
					irad = reader.nextDouble();
					break;
				case "crad":
					crad = reader.nextDouble();
					break;
				case "erad":
					erad = reader.nextDouble();
					break;
				case "clr":
					clr = reader.nextInt();
					break;
				case "ko":
					ko = reader.nextBoolean();
					break;
				case "player":
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "name":
								pname = reader.nextString();
								break;
							case "enid":
								// The player enid is read as an int, while the territory's own
								// enid is read as a Long.
								pEnid = reader.nextInt();
								break;
							case "inf":
								pInfluence = reader.nextInt();
								break;
							default:
								reader.skipValue();
						}
					}
					reader.endObject();
					break;
				default:
					String logMessage = "Skipped key \"" + key + "\"";
					reader.skipValue();
			}
		}
		reader.endObject();
		return new TurfPolygon(
			enid, name, influence, lat, lon, irad, crad, erad, clr,
			pEnid, pname, pInfluence, ko
		);
	}

	/**
	 * Do the http request and call back with the result.
	 */
	public final void fetch(int retryCount) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) (new URL(url).openConnection());
			// The connect timeout is 7.5 s and the read timeout is 5 s. A timeout ends in the
			// catch block and is mapped to an error code there.
			connection.setConnectTimeout(7500);
			connection.setReadTimeout(5000);
			String auth = OAuthStringRequest.buildOAuthHeader(Request.Method.GET, url, null);
			connection.addRequestProperty("Authorization", auth);
			connection.addRequestProperty("User-Agent", OAuthStringRequest.userAgent);
			// Reading the header fields makes the request happen before the status code is
			// checked.
			connection.getHeaderFields();
			final int code = connection.getResponseCode();
			if (code == 200) {
				Reader source = new InputStreamReader(connection.getInputStream(), "UTF-8");
				this.readMapResponse(source);
				source.close();
			} else {
				String message = "HTTP ERROR #" + code; // Sane default; override below.
				handleFailure(code, message, retryCount);
			}
		} catch (Exception cause) {
			// Exceptions, including parse failures in readMapResponse, become an error code for
			// handleFailure.
			int code = ApiClient.getErrorCode(cause);
			String message = cause.getMessage(); // Sane default; override below.
			handleFailure(code, message, retryCount);
		} finally {
			// The connection is disconnected on every path, including after a retry made from
			// handleFailure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	public void run() {
		// Starts with a retry count of 1.
		fetch(1);
	}
}
