/*
 * Converts between latitude/longitude and pixel coordinates inside one map tile. The constructor
 * fixes the world size and the tile's north-west origin in world pixels. worldX and worldY project
 * forward, toLatLng reverses them, and the tile methods subtract the origin. Pixel y grows
 * southward, so the south-west corner has the larger y.
 */
package unnamed;

import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Web Mercator for one map tile: the world is tileSizePx * 2^zoom pixels wide, and tile (x, y)
 * starts at (x, y) * tileSizePx from the north-west corner.
 */
public class TileProjection {
	public static class ProjectedPoint {
		public double x;
		public double y;

		public ProjectedPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	public final int tileSizePx;
	public final double worldPx;
	public final double originX;
	public final double originY;

	public TileProjection(int tileSizePx, int x, int y, int zoom) {
		this.tileSizePx = tileSizePx;
		// With tileSizePx 256 at zoom 2 the world is 1024 px wide, and tile (1, 2) starts at (256,
		// 512).
		worldPx = tileSizePx * Math.pow(2.0, zoom);
		originX = (double) x * tileSizePx;
		originY = (double) y * tileSizePx;
	}

	public LatLngBounds getBounds() {
		// South-west is the tile's bottom-left, at originY + tileSizePx, because y grows
		// southward.
		LatLng sw = toLatLng(originX, originY + tileSizePx);
		LatLng ne = toLatLng(originX + tileSizePx, originY);
		return new LatLngBounds(sw, ne);
	}

	/** left/bottom from the south-west corner, right/top from the north-east one. */
	public void toTileRect(LatLngBounds b, RectF out) {
		out.left = (float) (worldX(b.southwest.longitude) - originX);
		out.bottom = (float) (worldY(b.southwest.latitude) - originY);
		out.right = (float) (worldX(b.northeast.longitude) - originX);
		out.top = (float) (worldY(b.northeast.latitude) - originY);
	}

	public void toTilePoint(LatLng p, ProjectedPoint out) {
		out.x = worldX(p.longitude) - originX;
		out.y = worldY(p.latitude) - originY;
	}

	public double worldX(double lng) {
		// Linear in longitude: -180 gives 0, 0 gives worldPx / 2, and 180 gives worldPx.
		return (lng + 180.0) / 360.0 * worldPx;
	}

	public double worldY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		// Mercator: latitude 0 gives worldPx / 2 and northern latitudes give smaller values; at
		// ±90 the log is infinite.
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldPx;
	}

	/** The east edge of the last column stays just below 180 so that LatLng does not wrap it to -180. */
	public LatLng toLatLng(double px, double py) {
		// Inverse Mercator: py 0 gives about 85.05 degrees, the north edge of the square world.
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / worldPx))));
		return new LatLng(lat, Math.min(px / worldPx * 360.0 - 180.0, Math.nextDown(180.0)));
	}
}
