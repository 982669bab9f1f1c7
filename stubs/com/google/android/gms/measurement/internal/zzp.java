package com.google.android.gms.measurement.internal;

// Stand-in for the measurement app-metadata parcel (type only).
public class zzp {
}
