package remote;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes a nullable parcelable as a presence flag followed by its fields. */
public final class ParcelHelper {
    private ParcelHelper() {}

    /**
     * The presence flag written here is what readParcelable checks. The value is written with
     * flags 0.
     */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    /** Reads what writeParcelable wrote: null when the presence flag is 0. */
    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // Any nonzero flag counts as present.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
