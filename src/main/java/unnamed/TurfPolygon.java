/*
 * Map item for a turf: the constructor copies the map data, prepare turns the three radii into
 * boxes, and compareTo orders turfs for drawing.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;
import java.util.List;

/**
 * A player's turf from the map data: a circle of irad metres (area), a creation zone of crad and an
 * exclusion zone of erad around it. Drawn in order of compareTo: larger turfs first, smaller ones on
 * top.
 */
public class TurfPolygon extends MapItem implements Comparable<TurfPolygon> {
	public final int influence;
	public final double irad;
	public final double crad;
	public final double erad;
	public final int color;
	public final int playerEnid;
	public final String playerName;
	public final int playerInfluence;
	public final boolean knockedOut;
	public LatLngBounds area;
	public LatLngBounds exclusionZone;

	public TurfPolygon(Long enid, String name, int influence, double lat, double lon, double irad, double crad, double erad,
			int clr, int pEnid, String pname, int pInfluence, boolean ko) {
		this.id = enid;
		this.name = name;
		this.influence = influence;
		this.position = new LatLng(lat, lon);
		this.irad = irad;
		this.crad = crad;
		this.erad = erad;
		this.color = clr;
		this.playerEnid = pEnid;
		this.playerName = pname;
		this.playerInfluence = pInfluence;
		this.knockedOut = ko;
	}

	/** Computes the zones; bounds enclose the largest of them. */
	public void prepare() {
		area = zoneAround(position, irad);
		// A radius of 0 or less leaves the zone null.
		creationZone = crad > 0 ? zoneAround(position, crad) : null;
		exclusionZone = erad > 0 ? zoneAround(position, erad) : null;
		// With irad 100, crad 300 and erad 0, bounds use 300 and exclusionZone stays null.
		bounds = zoneAround(position, Math.max(irad, Math.max(crad, erad)));
	}

	public boolean inExclusionZone(LatLng p) {
		// Uses the box built by prepare, so prepare must run first.
		return inZone(exclusionZone, p);
	}

	@Override
	public int compareTo(TurfPolygon o) {
		// The arguments are swapped for descending irad, so 500 comes before 200; equal radii fall
		// back to ascending id, so distinct turfs never compare equal.
		int c = Double.compare(o.irad, irad);
		return c != 0 ? c : id.compareTo(o.id);
	}

	@Override
	public String getTag() {
		return "turf";
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public String getSnippet() {
		// Shows the turf's own influence, not playerInfluence.
		return playerName + " (" + influence + ")";
	}

	@Override
	protected List<Object> data() {
		return Arrays.<Object>asList(id, name, influence, position, irad, crad, erad, color, playerEnid, playerName,
				playerInfluence, knockedOut);
	}
}
