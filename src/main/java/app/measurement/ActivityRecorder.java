package app.measurement;

/** When the app was last seen active (elapsed realtime). */
public final class ActivityRecorder {
    public long lastActivity;

    /**
     * Overwrites the previous time without checking that time moved forward.
     */
    public void record(long elapsedRealtime) {
        lastActivity = elapsedRealtime;
    }
}
