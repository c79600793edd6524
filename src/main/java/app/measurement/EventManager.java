package app.measurement;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Takes the app's analytics calls (events, user properties, conditional properties), checks
 * them, and hands them to the measurement client on the worker.
 */
public final class EventManager {
    public final MeasurementContext context;
    public final AtomicReference<String> currentValue = new AtomicReference<>();
    public final AtomicReference<String> appInstanceId = new AtomicReference<>();
    private final EventCreator eventCreator = new EventCreator();
    public boolean collecting;

    EventManager(MeasurementContext context) {
        this.context = context;
    }

    public void checkInitialized() {
        context.verifyReady();
    }

    public void ensureReady() {
        MeasurementContext.requireService(context.measurementApp);
    }

    public AppLogger getLogger() {
        return context.logger;
    }

    public EventCreator getEventCreator() {
        return eventCreator;
    }

    public MeasurementApp getMeasurement() {
        return context.measurementApp;
    }

    public void startCollection() {
        collecting = true;
    }

    public void logEvent(String origin, String name, Bundle params) {
        // Uses the wall clock at the time of the call, with fromUser false.
        logEvent(origin, name, params, false, System.currentTimeMillis());
    }

    /** Checks the event and sends it to the service; an invalid one is logged and dropped. */
    public void logEvent(String origin, String name, Bundle params, boolean fromUser, long timestamp) {
        // The bundle is copied on the caller's thread, so changes the caller makes afterwards do
        // not reach the event built later on the worker.
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        context.executor.submit(() -> {
            // Checked when the task runs, not at the call, so turning collection off in between
            // drops the event.
            if (!context.isEnabled()) {
                getLogger().verbose.logValue(name, "Event not sent since collection is disabled");
                return;
            }
            try {
                UserProperty event = eventCreator.createEvent(context.getConfigStorage().appId, name, copy, origin, timestamp);
                getMeasurement().sendEvent(event);
            } catch (IllegalArgumentException e) {
                getLogger().error.logValue(name, e.getMessage());
            }
        });
    }

    /** Sets (or, with a null value, removes) a user property. */
    public void setUserProperty(String name, String origin, Object value, long timestamp) {
        context.executor.submit(() -> {
            // The constructor throws for an empty name or an unsupported value type. Because this
            // runs inside submit, the exception stays in the Future instead of reaching the
            // caller.
            ConditionalProperty property = new ConditionalProperty(name, origin, timestamp, value);
            MeasurementApp app = getMeasurement();
            app.submit(new UserAttributeTask(app, false, property, app.buildMetadata(false)));
        });
    }
}
