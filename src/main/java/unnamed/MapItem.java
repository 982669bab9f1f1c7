/*
 * A base for map objects read from JSON, with zone geometry and value equality. Subclasses supply
 * the tag, label and snippet, and may set bounds and zones; zoneAround builds a zone square, and
 * inZone tests the circle inside it around position. Equality and hashing both come from data(),
 * so subclasses extend that list to add fields.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Something drawn on the map: a turf, a base or the user's own creation area. Zones are squares of
 * a radius in metres around the position (metres / 111329 degrees of latitude, widened by
 * 1 / cos(latitude) in longitude), so they are squares on the Mercator map and a zone rect's half
 * width is the circle radius.
 */
public abstract class MapItem {
	public Long id;
	public String name;
	public LatLng position;
	public float radius;
	public LatLngBounds bounds;
	public LatLngBounds displayBounds;
	public LatLngBounds creationZone;

	protected MapItem() {
	}

	public MapItem(JSONObject def) {
		// Missing keys give an id of 0, a null name and NaN coordinates.
		id = def.optLong("enid");
		name = def.optString("name", null);
		position = new LatLng(def.optDouble("lat"), def.optDouble("lon"));
	}

	public static LatLngBounds zoneAround(LatLng c, double meters) {
		// For 1000 m, dLat is about 0.008982; at latitude 60, cos is 0.5, so dLng is about
		// 0.017964.
		double dLat = meters / 111329.0;
		double dLng = dLat / Math.cos(Math.toRadians(c.latitude));
		return new LatLngBounds(new LatLng(c.latitude - dLat, c.longitude - dLng), new LatLng(c.latitude + dLat, c.longitude + dLng));
	}

	/** True when p lies in the circle around position that the zone square encloses. */
	public final boolean inZone(LatLngBounds zone, LatLng p) {
		if (zone == null) {
			return false;
		}
		double r = (zone.northeast.latitude - zone.southwest.latitude) / 2.0;
		double dLat = p.latitude - position.latitude;
		// Scaling by cos(latitude) puts both offsets in degrees of latitude. For example, at
		// latitude 60 with a 1000 m zone, a point 0.006 north and 0.006 east gives 0.000045
		// against an r² of 0.0000807, so it is inside.
		double dLng = (p.longitude - position.longitude) * Math.cos(Math.toRadians(position.latitude));
		return dLat * dLat + dLng * dLng <= r * r;
	}

	public boolean inCreationZone(LatLng p) {
		return inZone(creationZone, p);
	}

	public String getTitle() {
		return name;
	}

	/** The item's page, relative to the server base. */
	public String getUrl() {
		return "/map/" + getTag() + "?enid=" + id;
	}

	public abstract String getTag();

	public abstract String getLabel();

	public abstract String getSnippet();

	/** The data an item was built from; equal data means an equal item (derived zones don't count). */
	protected List<Object> data() {
		return Arrays.<Object>asList(id, name, position);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && data().equals(((MapItem) o).data());
	}

	@Override
	public int hashCode() {
		return data().hashCode();
	}
}
