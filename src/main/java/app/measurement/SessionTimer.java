package app.measurement;

/** The time a session timer last saw activity. */
public final class SessionTimer {
    public long lastUpdate;

    public void update(long timestamp) {
        lastUpdate = timestamp;
    }

    /**
     * Zero marks a timer that has seen no activity since it was reset.
     */
    public void reset() {
        lastUpdate = 0;
    }
}
