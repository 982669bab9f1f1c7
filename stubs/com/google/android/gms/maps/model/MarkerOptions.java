// Stands in for the Google Maps SDK (com.google.android.gms.maps.model.MarkerOptions); the setters keep the
// obfuscated names the app calls (Y = infoWindowAnchor, a = alpha, e0 = title, d0 = snippet).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public LatLng position;
    public float anchorU;
    public float anchorV;
    public float alpha = 1.0f;
    public String title;
    public String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions Y(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions a(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions e0(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions d0(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
