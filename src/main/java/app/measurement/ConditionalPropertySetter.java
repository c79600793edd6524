/*
 * Sets a conditional user property for an EventManager. It requires a name, an origin and a value,
 * builds the property from them, creates the triggered, timed-out and expired events, and stores
 * all of them together as one RawEvent through the measurement store. While collection is disabled
 * it only logs and stores nothing.
 */
package app.measurement;

import app.util.AppUtils;
import com.google.android.gms.measurement.AppMeasurement;

public final class ConditionalPropertySetter implements Runnable {
    public final EventManager owner;
    public final AppMeasurement.ConditionalUserProperty property;

    public ConditionalPropertySetter(EventManager manager, AppMeasurement.ConditionalUserProperty property) {
        this.owner = manager;
        this.property = property;
    }

    @Override
    public final void run() {
        EventManager manager = this.owner;
        manager.checkInitialized();
        manager.ensureReady();
        AppMeasurement.ConditionalUserProperty request = this.property;
        AppUtils.checkNotNull(request);
        AppUtils.checkNotEmpty(request.mName);
        AppUtils.checkNotEmpty(request.mOrigin);
        AppUtils.checkNotNull(request.mValue);
        if(!manager.context.isEnabled()) {
            manager.getLogger().info.log("Conditional property not sent since collection is disabled");
        } else {
            ConditionalProperty property = new ConditionalProperty(request.mName, request.mOrigin, request.mTriggeredTimestamp, request.mValue);

            UserProperty trigger;
            UserProperty timeout;
            UserProperty expired;
            try {
                // All three events use creation time 0; if any one is rejected with
                // IllegalArgumentException, the request is dropped and nothing is stored.
                trigger = manager.getEventCreator().createEvent(request.mAppId, request.mTriggeredEventName, request.mTriggeredEventParams, request.mOrigin, 0L);
                timeout = manager.getEventCreator().createEvent(request.mAppId, request.mTimedOutEventName, request.mTimedOutEventParams, request.mOrigin, 0L);
                expired = manager.getEventCreator().createEvent(request.mAppId, request.mExpiredEventName, request.mExpiredEventParams, request.mOrigin, 0L);
            } catch (IllegalArgumentException e) {
                return;
            }

            // Always stored with active false whatever the request says, and with the timeout and
            // triggered events in the slots the clearer leaves null.
            RawEvent event = new RawEvent(request.mAppId, request.mOrigin, property, request.mCreationTimestamp, false, request.mTriggerEventName, timeout, request.mTriggerTimeout, trigger, request.mTimeToLive, expired);
            manager.getMeasurement().storeRawEvent(event);
        }
    }
}
