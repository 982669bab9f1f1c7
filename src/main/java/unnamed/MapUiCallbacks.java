/*
 * The contract the tile provider calls for loading state, label text, errors, opening an item's
 * page and creating a base at a coordinate.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * What TurfTileProvider asks of the map screen (MapFragment).
 */
public interface MapUiCallbacks {
	void showLoading();

	void hideLoading();

	/** Null or empty text hides the label; requestFailed picks the highlight colour. */
	void showLabel(String text, boolean requestFailed);

	void onMapError(int errorCode, String errorMessage);

	void openPage(MapItem item);

	void createBaseAt(LatLng coord);
}
