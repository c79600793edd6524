/*
 * Defers a SessionTimer.update call, passing the timestamp captured at construction rather than
 * the time of running.
 */
package app.measurement;

public final class TimestampRunnable implements Runnable {
    public final SessionTimer owner;
    public final long timestamp;

    public TimestampRunnable(SessionTimer timer, long timestamp) {
        this.owner = timer;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        this.owner.update(this.timestamp);
    }
}
