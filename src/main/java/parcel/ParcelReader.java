/*
 * Reads back length-prefixed fields from a Parcel. Call readHeader first to get the object's end
 * position, then read each field with the reader that matches its type, passing the field's header
 * int. Call finishRead with that end position last. Each field reader works out the field's size
 * from the header and checks it or uses it to skip.
 */
package parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what app.util.AppUtils writes: an object header (0xFFFF0000 | id, then its size) and
 * fields whose header is (size << 16 | id), or (0xFFFF0000 | id) followed by the size.
 */
public final class ParcelReader {
    private ParcelReader() {}

    /**
     * A header whose top 16 bits are not all ones holds its size there, for example 0x00040003
     * gives size 4. Otherwise the size is the next int in the parcel.
     */
    public static int readFieldSize(Parcel in, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : in.readInt();
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int readHeader(Parcel in) {
        int header = in.readInt();
        int size = readFieldSize(in, header);
        int start = in.dataPosition();
        // The low 16 bits must hold the object marker id 20293, or the data is not an object
        // written in this format.
        if ((header & 0xFFFF) != 20293) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end < start catches a size large enough to overflow the int addition. end > dataSize
        // rejects an object that would run past the parcel.
        if (end < start || end > in.dataSize()) {
            throw new IllegalArgumentException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static void checkFieldSize(Parcel in, int size, int expected) {
        if (size != expected) {
            throw new IllegalArgumentException("Expected size " + expected + " got " + size);
        }
    }

    public static void skipField(Parcel in, int header) {
        // Jumps over the field's payload without reading it, using only its declared size.
        in.setDataPosition(in.dataPosition() + readFieldSize(in, header));
    }

    public static int readInt(Parcel in, int header) {
        // Fixed-size fields must declare exactly 4 bytes for an int, or 8 for a long, before the
        // value is read.
        checkFieldSize(in, readFieldSize(in, header), 4);
        return in.readInt();
    }

    public static boolean readBoolean(Parcel in, int header) {
        return readInt(in, header) != 0;
    }

    public static long readLong(Parcel in, int header) {
        checkFieldSize(in, readFieldSize(in, header), 8);
        return in.readLong();
    }

    /** A nullable float: absent when the field is empty. */
    public static Float readFloat(Parcel in, int header) {
        int size = readFieldSize(in, header);
        // An empty field stands for null. A field that is not empty must be exactly 4 bytes.
        if (size == 0) {
            return null;
        }
        checkFieldSize(in, size, 4);
        return in.readFloat();
    }

    public static String readString(Parcel in, int header) {
        int size = readFieldSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = in.readString();
        // The position is moved to the declared end rather than left where readString stopped, so
        // any padding inside the field is skipped.
        in.setDataPosition(start + size);
        return value;
    }

    public static Bundle readBundle(Parcel in, int header) {
        int size = readFieldSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle value = in.readBundle(ParcelReader.class.getClassLoader());
        in.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> T readParcelable(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = readFieldSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        // The creator reads from the current position. The position is then moved to the declared
        // end of the field, however much the creator consumed.
        T value = creator.createFromParcel(in);
        in.setDataPosition(start + size);
        return value;
    }

    /** Checks that the object was read up to its end. */
    public static void finishRead(Parcel in, int end) {
        // Reading short of the end fails here as well as reading past it, since only an exact
        // match passes.
        if (in.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
    }
}
