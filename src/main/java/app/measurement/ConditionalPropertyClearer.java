/*
 * Clears a conditional user property for an EventManager. After checking that the property and its
 * name are present, it builds a record carrying only the name and wraps it, with an expired event,
 * into a RawEvent for the measurement store. While collection is disabled it only logs.
 */
package app.measurement;

import app.util.AppUtils;
import com.google.android.gms.measurement.AppMeasurement;

public final class ConditionalPropertyClearer implements Runnable {
    public final EventManager owner;
    public final AppMeasurement.ConditionalUserProperty property;

    public ConditionalPropertyClearer(EventManager manager, AppMeasurement.ConditionalUserProperty property) {
        this.owner = manager;
        this.property = property;
    }

    @Override
    public final void run() {
        EventManager manager = this.owner;
        manager.checkInitialized();
        manager.ensureReady();
        AppMeasurement.ConditionalUserProperty property = this.property;
        AppUtils.checkNotNull(property);
        AppUtils.checkNotEmpty(property.mName);
        if(!manager.context.isEnabled()) {
            manager.getLogger().info.log("Conditional property not cleared since collection is disabled");
        } else {
            // Only the name is carried: origin and value are null and the timestamp is 0.
            ConditionalProperty cleared = new ConditionalProperty(property.mName, null, 0L, null);

            UserProperty expired;
            try {
                expired = manager.getEventCreator().createEvent(property.mAppId, property.mExpiredEventName, property.mExpiredEventParams, property.mOrigin, property.mCreationTimestamp);
            } catch (IllegalArgumentException e) {
                // An expired event rejected with IllegalArgumentException drops the whole clear
                // request silently.
                return;
            }

            // The caller's active flag is passed through, and no trigger or timeout events are
            // attached.
            RawEvent event = new RawEvent(property.mAppId, property.mOrigin, cleared, property.mCreationTimestamp, property.mActive, property.mTriggerEventName, null, property.mTriggerTimeout, null, property.mTimeToLive, expired);
            manager.getMeasurement().storeRawEvent(event);
        }
    }
}
