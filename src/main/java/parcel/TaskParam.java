package parcel;

import android.os.Parcelable;

/** Base of the safe-parcelable measurement values. */
public abstract class TaskParam implements Parcelable {
    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }
}
