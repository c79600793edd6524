/* Stand-in for Google's AppMeasurement API class (Google Play services is not rebuilt): the conditional user property it describes. */
package com.google.android.gms.measurement;

import android.os.Bundle;

public final class AppMeasurement {
    private AppMeasurement() {}

    public static final class ConditionalUserProperty {
        public String mAppId;
        public String mOrigin;
        public String mName;
        public Object mValue;
        public String mTriggerEventName;
        public long mTriggerTimeout;
        public String mTimedOutEventName;
        public Bundle mTimedOutEventParams;
        public String mTriggeredEventName;
        public Bundle mTriggeredEventParams;
        public long mTimeToLive;
        public String mExpiredEventName;
        public Bundle mExpiredEventParams;
        public long mCreationTimestamp;
        public boolean mActive;
        public long mTriggeredTimestamp;
    }
}
