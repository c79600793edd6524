/* Stand-in for the measurement SDK's parcel codec (Google Play services is not rebuilt): a parcelable behind a presence flag. */
package com.google.android.gms.internal.measurement;

import android.os.Parcel;
import android.os.Parcelable;

public final class y_2 {
    /** The flag that marks a present value. */
    public static final int a = 1;

    private y_2() {}

    public static void b(Parcel parcel, Parcelable value) {
        remote.ParcelHelper.writeParcelable(parcel, value);
    }

    public static <T> T c(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
