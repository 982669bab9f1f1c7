package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the ads SDK signal config parcel; it carries no fields.
public class zzasq implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
