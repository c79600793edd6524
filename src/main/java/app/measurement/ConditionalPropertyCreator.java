/*
 * Rebuilds a ConditionalProperty from a Parcel laid out as an outer header followed by tagged
 * fields. The outer header gives the offset where this object's data ends. The loop reads one
 * field header at a time and picks the reader from the field id, keeping each value in a local.
 * Ids it does not know are passed to skipField. Once the end offset is reached, finishRead is
 * called and the collected values go to the constructor, with unseen fields left null or zero.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.ParcelReader;

public final class ConditionalPropertyCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // The array's element type is ConditionalProperty even though the declared return type is
        // Object[].
        return new ConditionalProperty[size];
    }
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Long longValue = null;
        // readHeader returns the absolute end offset of this object, which bounds the field loop
        // below.
        int end = ParcelReader.readHeader(parcel);
        Double doubleValue = null;
        String stringValue = null;
        String origin = null;
        Float floatValue = null;
        long timestamp = 0L;
        int versionCode = 0;
        String name = null;
        while (parcel.dataPosition() < end) {
            // Each field starts with an int header that the ParcelReader helpers also take to find
            // the field's size.
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (header & 0xffff) {
                case 1:
                    versionCode = ParcelReader.readInt(parcel,  header);
                    break;
                case 2:
                    name = ParcelReader.readString(parcel,  header);
                    break;
                case 3:
                    timestamp = ParcelReader.readLong(parcel,  header);
                    break;
                case 4: {
                    // A nullable long is encoded by its size: 0 means null, and otherwise the size
                    // must be exactly 8 bytes before the raw long is read.
                    int size = ParcelReader.readFieldSize(parcel,  header);
                    if (size == 0) {
                        longValue = null;
                        break;
                    }
                    ParcelReader.checkFieldSize(parcel, size, 8);
                    longValue = parcel.readLong();
                    break;
                }
                case 5:
                    floatValue = ParcelReader.readFloat(parcel,  header);
                    break;
                case 6:stringValue = ParcelReader.readString(parcel,  header);
                    break;
                case 7:origin = ParcelReader.readString(parcel,  header);
                    break;
                case 8: {
                    // Same null-by-size encoding as field 4, here for a double.
                    int size = ParcelReader.readFieldSize(parcel,  header);
                    if (size == 0) {
                        doubleValue = null;
                        break;
                    }
                    ParcelReader.checkFieldSize(parcel, size, 8);
                    doubleValue = parcel.readDouble();
                    break;
                }
                default:ParcelReader.skipField(parcel,  header);
                    break;
            }
        }
        ParcelReader.finishRead(parcel,  end);
        // The arguments follow field ids 1 through 8 in order.
        return new ConditionalProperty(versionCode, name, timestamp, longValue, floatValue, stringValue, origin, doubleValue);
    }
}
