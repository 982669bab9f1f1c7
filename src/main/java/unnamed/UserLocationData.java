/*
 * Map item centred on the user's position, using one box as bounds, display bounds and creation
 * zone, with no tag, label or snippet.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONObject;

public class UserLocationData extends MapItem {

	public UserLocationData(JSONObject def) {
		super(def);

		//	radius in meters; bounds are a square of that half-width around the position
		radius = 1000.0f;
		// E.g. 1000 / 111329 ≈ 0.00898 degrees of latitude each way.
		double radiusInDegrees = radius / 111329f;
		// Dividing by cos(latitude) widens the longitude span; at 60° it doubles to about 0.018.
		double unit = radiusInDegrees / Math.cos(Math.toRadians(position.latitude));

		creationZone = displayBounds = bounds = new LatLngBounds(
				new LatLng(position.latitude - (radiusInDegrees), position.longitude - unit),
				new LatLng(position.latitude + (radiusInDegrees), position.longitude + unit));

	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public String getSnippet() {
		return null;
	}
}
