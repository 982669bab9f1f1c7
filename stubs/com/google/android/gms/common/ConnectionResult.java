package com.google.android.gms.common;

// Stand-in for the Play services connection result (type only).
public class ConnectionResult {
}
