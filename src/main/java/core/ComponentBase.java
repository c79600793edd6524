package core;

import app.measurement.MeasurementContext;

/** Base of the measurement components: each belongs to one measurement context. */
public abstract class ComponentBase {
    public final MeasurementContext context;

    public ComponentBase(MeasurementContext context) {
        this.context = context;
    }

    /** Throws when the component has no measurement context to work in. */
    public void checkState() {
        // context is final, so a component built without one fails this check on every call.
        if (context == null) {
            throw new IllegalStateException("No measurement context");
        }
    }
}
