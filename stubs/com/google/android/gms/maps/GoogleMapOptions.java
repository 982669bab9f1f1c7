// Stands in for the Google Maps SDK (com.google.android.gms.maps.GoogleMapOptions). The setters only store the
// flag; d0 keeps the short name the app calls, as which option it sets is not known.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    /**
     * Fields start false here, while the SDK leaves an option unset (null) so the map keeps its
     * own default.
     */
    public boolean zoomControlsEnabled;
    public boolean compassEnabled;
    public boolean rotateGesturesEnabled;
    public boolean tiltGesturesEnabled;
    public boolean mapToolbarEnabled;
    public boolean d0;

    public GoogleMapOptions zoomControlsEnabled(boolean value) {
        zoomControlsEnabled = value;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean value) {
        compassEnabled = value;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean value) {
        rotateGesturesEnabled = value;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean value) {
        tiltGesturesEnabled = value;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean value) {
        mapToolbarEnabled = value;
        return this;
    }

    public GoogleMapOptions d0(boolean value) {
        d0 = value;
        return this;
    }
}
