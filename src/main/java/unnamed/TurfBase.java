/*
 * Map item for a base. The constructor copies the map data fields, and prepare must run before
 * bounds or creationZone are used. Bases are ordered by id alone.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

/**
 * A base (airport) from the map data with its creation zone of crad metres. flags: 4 green, 2
 * yellow, otherwise orange.
 */
public class TurfBase extends MapItem implements Comparable<TurfBase> {
	public final double crad;
	public final int flags;
	public final String code;
	public final int tier;

	public TurfBase(Long enid, String name, double lat, double lon, double crad, int us, String code, int tier) {
		this.id = enid;
		this.name = name;
		this.position = new LatLng(lat, lon);
		this.crad = crad;
		// The constructor argument us is stored as flags.
		this.flags = us;
		this.code = code;
		this.tier = tier;
	}

	public void prepare() {
		// bounds and creationZone are the same box, crad metres around the position.
		bounds = creationZone = zoneAround(position, crad);
	}

	@Override
	public int compareTo(TurfBase o) {
		return id.compareTo(o.id);
	}

	@Override
	public String getTag() {
		return "base";
	}

	@Override
	public String getLabel() {
		return code;
	}

	@Override
	public String getSnippet() {
		return code;
	}

	@Override
	protected List<Object> data() {
		// The fields in constructor order, from id to tier.
		return Arrays.<Object>asList(id, name, position, crad, flags, code, tier);
	}
}
