/*
 * Carries a conditional user property across the binder. The constructor only copies its eleven
 * values. writeToParcel writes them as numbered fields 2 to 12, in constructor order, between
 * AppUtils.writeHeader and AppUtils.finishHeader. The reading side is the EventParcelCreator held
 * in CREATOR.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;
import parcel.TaskParam;

/**
 * A conditional user property: the attribute to set once its trigger event comes (within the
 * trigger timeout), with the events to log when it is set, times out or expires.
 */
public final class RawEvent extends TaskParam {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<RawEvent> CREATOR = new EventParcelCreator();

    public final String appId;
    public final String origin;
    public final ConditionalProperty property;
    public final long creationTimestamp;
    public final boolean active;
    public final String triggerEventName;
    public final UserProperty timedOutEvent;
    public final long triggerTimeout;
    public final UserProperty triggeredEvent;
    public final long timeToLive;
    public final UserProperty expiredEvent;

    public RawEvent(String appId, String origin, ConditionalProperty property, long creationTimestamp, boolean active,
            String triggerEventName, UserProperty timedOutEvent, long triggerTimeout, UserProperty triggeredEvent,
            long timeToLive, UserProperty expiredEvent) {
        this.appId = appId;
        this.origin = origin;
        this.property = property;
        this.creationTimestamp = creationTimestamp;
        this.active = active;
        this.triggerEventName = triggerEventName;
        this.timedOutEvent = timedOutEvent;
        this.triggerTimeout = triggerTimeout;
        this.triggeredEvent = triggeredEvent;
        this.timeToLive = timeToLive;
        this.expiredEvent = expiredEvent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The value returned by writeHeader is the handle that finishHeader needs at the end, so
        // every field must be written between these two calls.
        int header = AppUtils.writeHeader(dest, 20293);
        AppUtils.writeString(dest, 2, appId);
        AppUtils.writeString(dest, 3, origin);
        AppUtils.writeParcelable(dest, 4, property, flags);
        writeLong(dest, 5, creationTimestamp);
        // The boolean has no helper. A size header of 4 followed by the int 1 or 0 stands for it,
        // in the same form that writeLong uses for 8-byte values.
        AppUtils.writeSizeHeader(dest, 6, 4);
        dest.writeInt(active ? 1 : 0);
        AppUtils.writeString(dest, 7, triggerEventName);
        AppUtils.writeParcelable(dest, 8, timedOutEvent, flags);
        writeLong(dest, 9, triggerTimeout);
        AppUtils.writeParcelable(dest, 10, triggeredEvent, flags);
        writeLong(dest, 11, timeToLive);
        AppUtils.writeParcelable(dest, 12, expiredEvent, flags);
        AppUtils.finishHeader(dest, header);
    }

    /**
     * Writes one long field as a size header of 8 followed by the value, so fields 5, 9 and 11 all
     * take the same form.
     */
    private static void writeLong(Parcel dest, int field, long value) {
        AppUtils.writeSizeHeader(dest, field, 8);
        dest.writeLong(value);
    }
}
