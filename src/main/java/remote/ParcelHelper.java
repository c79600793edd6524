package remote;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes a nullable parcelable as a presence flag followed by its fields. */
public final class ParcelHelper {
    public static int initMarker = 0;

    private ParcelHelper() {}

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
