package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK ad request parcel (type only).
public class zzait {
}
