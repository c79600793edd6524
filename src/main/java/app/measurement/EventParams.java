/*
 * Wraps an event's parameter bundle so it can be iterated by key and written to a parcel.
 * EventParamsCreator reads back what writeToParcel writes.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.TaskParam;
import app.util.AppUtils;

import java.util.Iterator;

public final class EventParams extends TaskParam implements Iterable<String> {

    // Event parameters
    public final Bundle params;

    public static final Parcelable.Creator<EventParams> CREATOR = new EventParamsCreator();

    public EventParams(Bundle params) {
        this.params = params;
    }

    public Bundle toBundle() {
        // Returns a new Bundle built from params, so changes to the result do not alter this
        // object's bundle.
        return new Bundle(params);
    }

    @Override
    public Iterator<String> iterator() {
        return new BundleKeyIterator(this);
    }

    @Override
    public String toString() {
        return params.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int header = AppUtils.writeHeader(dest, 20293);
        // The bundle goes out as field 2, the number EventParamsCreator reads it back from.
        AppUtils.writeBundle(dest, 2, toBundle());
        AppUtils.finishHeader(dest, header);
    }

}
