// Stands in for the Google Maps SDK (com.google.android.gms.maps.Projection): a snapshot of the visible region.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    /**
     * The only getter here, while the SDK's Projection also converts between screen points and
     * coordinates.
     */
    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
