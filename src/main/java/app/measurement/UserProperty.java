/*
 * Value object for one event: name, parameters, origin tag and timestamp. It is written to a
 * parcel as fields 2 to 5 and read back by EventCreator through CREATOR.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.TaskParam;
import app.util.AppUtils;

public final class UserProperty extends TaskParam {


    /**
     * The name of the event.
     */
    public final String name;

    /**
     * The parameters of the event.
     */
    public final EventParams params;

    /**
     * Tag of the origin of this event.
     */
    public final String origin;

    /**
     * The timestamp of the event.
     */
    public final long timestamp;

    public static final Parcelable.Creator<UserProperty> CREATOR =  new EventCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int header = AppUtils.writeHeader(dest, 20293);
        AppUtils.writeString(dest, 2, name);
        // Writes the EventParams through its own writeToParcel, nested inside this object's data.
        AppUtils.writeParcelable(dest, 3, params, flags);
        AppUtils.writeString(dest, 4, origin);
        // The timestamp field header declares 8 bytes, the size of the long written next.
        AppUtils.writeSizeHeader(dest, 5, 8);
        dest.writeLong(timestamp);
        AppUtils.finishHeader(dest, header);
    }

    public UserProperty(String name, EventParams params, String origin,
                          long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    /**
     * Copies every field but the timestamp. The params reference is shared with the given event,
     * not copied. A null event is rejected by checkNotNull.
     */
    public UserProperty(UserProperty event, long timestamp) {
        AppUtils.checkNotNull(event);
        this.name = event.name;
        this.params = event.params;
        this.origin = event.origin;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints params through EventParams.toString, which shows the underlying bundle.
        return "origin=" + origin + ",name=" + name + ",params=" + params;
    }
}
