/*
 * Rebuilds EventParams from a parcel by reading fields until the end position given by the header.
 * Only field 2, the bundle, is used.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class EventParamsCreator implements Parcelable.Creator<EventParams> {

    @Override
    public EventParams createFromParcel(Parcel in) {
        int header = ParcelReader.readHeader(in);
        Bundle params = null;
        while (in.dataPosition() < header) {
            int param = in.readInt();
            switch (param & 0xFFFF) {
                case 2:
                    // A later field 2 would replace an earlier one.
                    params = ParcelReader.readBundle(in, param);
                    break;
                default:
                    // Other fields are skipped. With no field 2, the result wraps a null bundle.
                    ParcelReader.skipField(in, param);
            }
        }
        // Checks that reading ended exactly at the header's end position.
        ParcelReader.finishRead(in, header);
        return new EventParams(params);
    }

    @Override
    public EventParams[] newArray(int size) {
        return new EventParams[size];
    }
}
