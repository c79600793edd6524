package app.measurement;

/**
 * Defers one user-property write to the event manager. It carries the name, value and timestamp
 * given to the constructor, and the source is always fixed to "_ldl".
 */
public final class EventRunnable implements Runnable {
    public final EventManager owner;
    public final String name;
    public final String source;
    public final Object value;
    public final long timestamp;

    public EventRunnable(EventManager owner, String name, Object value, long timestamp) {
        this.owner = owner;
        this.name = name;
        this.source = "_ldl";
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        owner.setUserProperty(name, source, value, timestamp);
    }
}
