package app.measurement;

import android.content.Context;

/**
 * The measurement singleton: the app's context and the components that log its events.
 */
public final class MeasurementContext {
    public static volatile MeasurementContext instance;

    public final Context context;
    public final EventManager eventManager;
    public final AppLogger logger = new AppLogger();
    public final ClientSettings settings;

    MeasurementContext(Context context, ClientSettings settings) {
        this.context = context;
        this.settings = settings;
        eventManager = new EventManager(this);
    }

    public static MeasurementContext getInstance(Context context, ClientSettings settings) {
        if (instance == null) {
            synchronized (MeasurementContext.class) {
                if (instance == null) {
                    instance = new MeasurementContext(context.getApplicationContext(), settings);
                }
            }
        }
        return instance;
    }

    /** Throws when a component is missing, that is, when measurement has not started. */
    public static void requireActive(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
