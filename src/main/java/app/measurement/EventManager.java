package app.measurement;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Takes the app's events: each is kept as a bundle of its parameters plus its origin ("_o"),
 * name ("_n") and time ("_t").
 */
public final class EventManager {
    public final MeasurementContext context;
    public final ArrayList<Bundle> events = new ArrayList<>();

    EventManager(MeasurementContext context) {
        this.context = context;
    }

    public void logEvent(String origin, String name, Bundle params, boolean fromUser, long timestamp) {
        Bundle event = new Bundle(params);
        event.putString("_o", origin);
        event.putString("_n", name);
        event.putLong("_t", timestamp);
        synchronized (events) {
            events.add(event);
        }
    }
}
