// Stands in for the Google Maps SDK (com.google.android.gms.maps.model.Marker): keeps its state, draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Fixed at creation here, while an SDK marker can be moved with setPosition and retitled.
     */
    public final LatLng position;
    public final String title;
    public final String snippet;
    public boolean infoWindowShown = false;
    public boolean removed = false;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
    }
}
