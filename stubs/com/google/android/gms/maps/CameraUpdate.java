// Stands in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdate): a value object that
// GoogleMap.moveCamera applies; either a target and zoom, or bounds to fit into width x height minus padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /**
     * Public fields here, while the SDK's CameraUpdate is opaque and exposes none of these values.
     */
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;
    public final int width;
    public final int height;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
