// Stand-in for Google Play services measurement's shaded protobuf InvalidProtocolBufferException.
package com.google.android.gms.internal.measurement;

import java.io.IOException;

public class zzic extends IOException {
    public zzic(String message) {
        super(message);
    }

    /** Input ended in the middle of a field. */
    public static zzic a() {
        return new zzic("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }

    /** A tag carried an invalid wire type. */
    public static zzic d() {
        return new zzic("Protocol message tag had invalid wire type.");
    }
}
