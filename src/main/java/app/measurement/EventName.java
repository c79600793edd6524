/*
 * Holds a single event name string in a public final field.
 */
package app.measurement;

public final class EventName {
    public final String name;
    public EventName(String name) {
        this.name = name;
    }
}
