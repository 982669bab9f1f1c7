// Stands in for the Google Maps SDK (com.google.android.gms.maps.model.TileOverlayOptions); the setter keeps
// the obfuscated name the app calls (S = tileProvider).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    public TileProvider tileProvider;

    public TileOverlayOptions S(TileProvider provider) {
        tileProvider = provider;
        return this;
    }
}
