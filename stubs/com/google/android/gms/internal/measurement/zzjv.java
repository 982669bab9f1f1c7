// Stand-in for Google Play services measurement's shaded protobuf UninitializedMessageException.
package com.google.android.gms.internal.measurement;

public class zzjv extends RuntimeException {
    public zzjv(Object message) {
        super("Message was missing required fields.");
    }
}
