package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK app-open settings; a is the orientation (1 portrait, 2 landscape).
public class zzvx {
    public final int a;

    public zzvx(int a) {
        this.a = a;
    }
}
