// Stands in for the Google Maps SDK (com.google.android.gms.maps.model.TileProvider).
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned for a tile that has nothing on it; null means "no tile yet, ask again later". */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
