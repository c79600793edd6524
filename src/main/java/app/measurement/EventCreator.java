package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class EventCreator implements Parcelable.Creator<UserProperty> {

    @Override
    public UserProperty createFromParcel(Parcel in) {
        int header = ParcelReader.readHeader(in);
        String name = null;
        EventParams params = null;
        String origin = null;
        long timestamp = 0L;
        // Fields may come in any order. Each id from 2 to 5 sets its local, and unknown ids are
        // skipped.
        while (in.dataPosition() < header) {
            int param = in.readInt();
            switch (0xFFFF & param) {
                case 2:
                    name = ParcelReader.readString(in, param);
                    break;
                case 3:
                    params = ParcelReader.readParcelable(in, param, EventParams.CREATOR);
                    break;
                case 4:
                    origin = ParcelReader.readString(in, param);
                    break;
                case 5:
                    timestamp = ParcelReader.readLong(in, param);
                    break;
                default:
                    ParcelReader.skipField(in, param);
            }
        }
        ParcelReader.finishRead(in, header);
        // Fields that never appear stay null, and a missing timestamp stays 0.
        return new UserProperty(name, params, origin, timestamp);
    }

    @Override
    public UserProperty[] newArray(int size) {
        return new UserProperty[size];
    }
}
