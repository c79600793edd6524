/*
 * Holds one user attribute, whose value sits in one of three nullable slots (long, double, text),
 * and writes it to a Parcel as numbered, size-prefixed fields. The value constructor sorts an
 * Object into the right slot. The field constructor takes the slots directly and moves a version-1
 * float into the double slot. getValue reads the slots back in long, double, text order, and
 * equals compares values by their string forms.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;
import parcel.TaskParam;

/**
 * A user attribute: its name, origin, the time it was set, and its value, which is a long, a
 * double or a text (a float is kept as a double).
 */
public final class ConditionalProperty extends TaskParam {
    public static final Parcelable.Creator<ConditionalProperty> CREATOR = new ConditionalPropertyCreator();

    public final int versionCode;
    public final String name;
    public final long timestamp;
    public final Long longValue;
    public final String stringValue;
    public final String origin;
    public final Double doubleValue;

    public ConditionalProperty(String name, String origin, long timestamp, Object value) {
        AppUtils.checkNotEmpty(name);
        this.versionCode = 2;
        this.name = name;
        this.timestamp = timestamp;
        this.origin = origin;
        // An Integer widens to Long, so 5 and 5L both store longValue 5; any other type leaves
        // this slot null.
        longValue = value instanceof Long ? (Long) value : value instanceof Integer ? Long.valueOf((Integer) value) : null;
        // A Float widens to Double, so 1.5f is stored as 1.5.
        doubleValue = value instanceof Double ? (Double) value : value instanceof Float ? Double.valueOf((Float) value) : null;
        stringValue = value instanceof String ? (String) value : null;
        // A null value is allowed and leaves all three slots null, so getValue returns null; a
        // value of another type, such as a Boolean, passes none of the three checks and is
        // rejected here.
        if (value != null && longValue == null && doubleValue == null && stringValue == null) {
            throw new IllegalArgumentException("User attribute given of un-supported type");
        }
    }

    public ConditionalProperty(int versionCode, String name, long timestamp, Long longValue, Float floatValue,
            String stringValue, String origin, Double doubleValue) {
        this.versionCode = versionCode;
        this.name = name;
        this.timestamp = timestamp;
        this.longValue = longValue;
        this.stringValue = stringValue;
        this.origin = origin;
        // Version 1 carries the value as a float; for any other version floatValue is ignored and
        // doubleValue is taken as given.
        this.doubleValue = versionCode == 1 ? (floatValue != null ? Double.valueOf(floatValue) : null) : doubleValue;
    }

    public Object getValue() {
        return longValue != null ? longValue : doubleValue != null ? doubleValue : stringValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written between writeHeader and finishHeader, and the returned position
        // is what finishHeader is given to close the block.
        int header = AppUtils.writeHeader(dest, 20293);
        AppUtils.writeSizeHeader(dest, 1, 4);
        dest.writeInt(versionCode);
        AppUtils.writeString(dest, 2, name);
        AppUtils.writeSizeHeader(dest, 3, 8);
        dest.writeLong(timestamp);
        // A null numeric slot writes no field at all, while the string fields are always passed to
        // writeString.
        if (longValue != null) {
            AppUtils.writeSizeHeader(dest, 4, 8);
            dest.writeLong(longValue);
        }
        AppUtils.writeString(dest, 6, stringValue);
        AppUtils.writeString(dest, 7, origin);
        if (doubleValue != null) {
            AppUtils.writeSizeHeader(dest, 8, 8);
            dest.writeDouble(doubleValue);
        }
        AppUtils.finishHeader(dest, header);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ConditionalProperty)) {
            return false;
        }
        ConditionalProperty that = (ConditionalProperty) other;
        // Values are compared as strings, so a Long 2 and a String "2" count as equal, and two
        // null values both become "null".
        return versionCode == that.versionCode && timestamp == that.timestamp && MeasurementUtils.stringsEqual(name, that.name)
                && MeasurementUtils.stringsEqual(origin, that.origin) && String.valueOf(getValue()).equals(String.valueOf(that.getValue()));
    }

    @Override
    public int hashCode() {
        // Hashing only the name keeps equal objects on equal hashes, because equals requires equal
        // names; a null name hashes as "null".
        return String.valueOf(name).hashCode();
    }
}
