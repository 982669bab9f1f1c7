// Stands in for the Google Maps SDK (com.google.android.gms.maps.model.TileOverlay): keeps its state, draws nothing.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    public final TileProvider tileProvider;
    public boolean visible = true;
    public boolean removed = false;
    public int cacheClears = 0;

    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.tileProvider;
    }

    /**
     * Only counts the calls, while the SDK drops its cached tiles and asks the provider for them
     * again.
     */
    public void clearTileCache() {
        cacheClears++;
    }

    public void remove() {
        removed = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
