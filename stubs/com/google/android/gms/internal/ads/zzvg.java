package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK loaded-ad data type (type only).
public class zzvg {
}
