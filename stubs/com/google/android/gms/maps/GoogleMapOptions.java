// Stands in for the Google Maps SDK (com.google.android.gms.maps.GoogleMapOptions). The setters keep the
// obfuscated names the app calls and only store the flag; meanings as inferred from the parallel UiSettings
// calls: f0 zoom controls, a0 compass, Z rotate gestures, c0 tilt gestures, d map toolbar, d0 unknown.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public boolean f0;
    public boolean a0;
    public boolean Z;
    public boolean c0;
    public boolean d;
    public boolean d0;

    public GoogleMapOptions f0(boolean value) {
        f0 = value;
        return this;
    }

    public GoogleMapOptions a0(boolean value) {
        a0 = value;
        return this;
    }

    public GoogleMapOptions Z(boolean value) {
        Z = value;
        return this;
    }

    public GoogleMapOptions c0(boolean value) {
        c0 = value;
        return this;
    }

    public GoogleMapOptions d(boolean value) {
        d = value;
        return this;
    }

    public GoogleMapOptions d0(boolean value) {
        d0 = value;
        return this;
    }
}
