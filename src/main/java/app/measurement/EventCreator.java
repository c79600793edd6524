/*
 * Rebuilds a UserProperty from a parcel and creates one from an analytics call after checking it.
 * Parcel reading runs through fields up to the end position taken from the header. Fields 2 to 5
 * map to name, params, origin and timestamp, matching UserProperty.writeToParcel.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class EventCreator implements Parcelable.Creator<UserProperty> {

    @Override
    public UserProperty createFromParcel(Parcel in) {
        // The returned value is the parcel position where this object's data ends. The loop stops
        // there.
        int header = ParcelReader.readHeader(in);
        String name = null;
        EventParams params = null;
        String origin = null;
        long timestamp = 0L;
        while (in.dataPosition() < header) {
            int param = in.readInt();
            // The low 16 bits of each field header hold the field number. The rest is handed to
            // ParcelReader to read the value.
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
                    // Unknown field numbers are skipped, so a parcel carrying extra fields still
                    // reads. Fields that are absent keep null or 0L.
                    ParcelReader.skipField(in, param);
            }
        }
        // Checks that reading ended exactly at the header's end position.
        ParcelReader.finishRead(in, header);
        return new UserProperty(name, params, origin, timestamp);
    }

    /**
     * The event an analytics call describes, checked as the measurement service expects it: a name
     * of letters, digits and underscores starting with a letter (an "auto" event may start with
     * "_"), at most 40 characters, and no reserved prefix. No name gives no event.
     */
    public UserProperty createEvent(String appId, String name, Bundle params, String origin, long timestamp) {
        if (name == null) {
            return null;
        }
        boolean auto = "auto".equals(origin);
        // For example, "_start" passes only when origin is "auto", and "1abc" or a 41-character
        // name is rejected either way.
        if (name.isEmpty() || name.length() > 40 || !name.matches(auto ? "_?[A-Za-z][A-Za-z0-9_]*" : "[A-Za-z][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid event name: " + name);
        }
        for (String prefix : new String[] {"firebase_", "google_", "ga_"}) {
            // Reserved prefixes are checked only for names whose origin is not "auto".
            if (!auto && name.startsWith(prefix)) {
                throw new IllegalArgumentException("Event name uses a reserved prefix: " + name);
            }
        }
        Bundle checked = new Bundle();
        // Null params give an empty set, so the event carries an empty bundle.
        for (String key : params == null ? new java.util.HashSet<String>() : params.keySet()) {
            Object value = params.get(key);
            // Keys may start with "_" whatever the origin, but are held to the same 40-character
            // limit.
            if (key.length() > 40 || !key.matches("_?[A-Za-z][A-Za-z0-9_]*")) {
                throw new IllegalArgumentException("Invalid event parameter: " + key);
            }
            // Every value is stored as a string. A String longer than 100 characters keeps its
            // first 100, other values go through String.valueOf, and a null value becomes "null".
            checked.putString(key, value instanceof String && ((String) value).length() > 100
                    ? ((String) value).substring(0, 100) : String.valueOf(value));
        }
        return new UserProperty(name, new EventParams(checked), origin, timestamp);
    }

    @Override
    public UserProperty[] newArray(int size) {
        return new UserProperty[size];
    }
}
