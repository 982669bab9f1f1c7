package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK preload settings; a is the mode (3 notifies).
public class zzvu {
    public final int a;

    public zzvu(int a) {
        this.a = a;
    }
}
