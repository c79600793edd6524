/*
 * Holds a Clock, passed through AppUtils.checkNotNull before it is stored, and a mutable
 * lastTimestamp.
 */
package app.measurement;

import time.Clock;
import app.util.AppUtils;

public final class TimeTracker {
    public long lastTimestamp;
    public final Clock clock;

    public TimeTracker(Clock clock) {
        AppUtils.checkNotNull(clock);
        this.clock = clock;
    }

}
