// Stands in for the Google Maps SDK (com.google.android.gms.maps.model.TileOverlayOptions).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    public TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }
}
