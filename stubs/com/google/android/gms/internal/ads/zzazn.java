package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK version info; c is the version.
public class zzazn {
    public final int c;

    public zzazn(int c) {
        this.c = c;
    }
}
