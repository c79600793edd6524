/*
 * Rebuilds a RawEvent from a Parcel written as a sequence of tagged fields. createFromParcel reads
 * a header to find where the object's data ends. It then loops over field headers, dispatching on
 * the field id to a typed ParcelReader call, and hands all eleven values to the RawEvent
 * constructor.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class EventParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // Returns a RawEvent array even though the signature says Object[], so callers can cast
        // the result to RawEvent[].
        return new RawEvent[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // end is the data position the loop stops at, and the same value is handed to finishRead
        // afterwards.
        int end = ParcelReader.readHeader(in);
        String firstText = null;
        String secondText = null;
        ConditionalProperty property = null;
        String thirdText = null;
        UserProperty firstProperty = null;
        UserProperty secondProperty = null;
        UserProperty thirdProperty = null;
        // Fields absent from the parcel keep these defaults: null for objects, 0 for the times and
        // false for the flag.
        long firstTime = 0L;
        long secondTime = 0L;
        long thirdTime = 0L;
        boolean flag = false;
        while (in.dataPosition() < end) {
            int readInt = in.readInt();
            // the low 16 bits of the header hold the field id
            switch (0xffff & readInt) {
                case 2:
                    firstText = ParcelReader.readString(in, readInt);
                    break;
                case 3:
                    secondText = ParcelReader.readString(in, readInt);
                    break;
                case 4:
                    property = ParcelReader.readParcelable(in, readInt, ConditionalProperty.CREATOR);
                    break;
                case 5:
                    firstTime = ParcelReader.readLong(in, readInt);
                    break;
                case 6:
                    flag = ParcelReader.readBoolean(in, readInt);
                    break;
                case 7:
                    thirdText = ParcelReader.readString(in, readInt);
                    break;
                case 8:
                    firstProperty = ParcelReader.readParcelable(in, readInt, UserProperty.CREATOR);
                    break;
                case 9:
                    secondTime = ParcelReader.readLong(in, readInt);
                    break;
                case 10:
                    secondProperty = ParcelReader.readParcelable(in, readInt, UserProperty.CREATOR);
                    break;
                case 11:
                    thirdTime = ParcelReader.readLong(in, readInt);
                    break;
                case 12:
                    thirdProperty = ParcelReader.readParcelable(in, readInt, UserProperty.CREATOR);
                    break;
                // Unknown ids are skipped using their header instead of failing, so extra fields
                // from a writer do not stop the read; a repeated id simply overwrites the earlier
                // value.
                default:
                    ParcelReader.skipField(in, readInt);
                    break;
            }
        }
        ParcelReader.finishRead(in, end);
        // Arguments follow field-id order, 2 through 12.
        return new RawEvent(firstText, secondText, property, firstTime, flag, thirdText, firstProperty, secondTime, secondProperty, thirdTime, thirdProperty);
    }
}
