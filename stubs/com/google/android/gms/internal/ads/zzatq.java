package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK request error payload (type only).
public class zzatq {
}
