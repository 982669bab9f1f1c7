package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK response event (type only).
public class zzavj {
}
