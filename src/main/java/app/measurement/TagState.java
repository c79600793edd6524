package app.measurement;

/** The current screen tag that events are logged under. */
public final class TagState {
    public final MeasurementContext context;
    public String currentTag;

    public TagState(MeasurementContext context) {
        this.context = context;
    }

    public void ensureThread() {
        context.executor.checkOnWorkerThread();
    }

    /**
     * Writes under the object's lock. currentTag is public and can also be read without the lock.
     */
    public synchronized void update(String value) {
        currentTag = value;
    }
}
