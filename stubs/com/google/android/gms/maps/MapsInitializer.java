// Stands in for the Google Maps SDK (com.google.android.gms.maps.MapsInitializer): nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Always succeeds (0 = ConnectionResult.SUCCESS). */
    public static int initialize(Context context) {
        return 0;
    }
}
