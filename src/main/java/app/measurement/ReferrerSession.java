package app.measurement;

/** The install-referrer session of a measurement context. */
public final class ReferrerSession {
    public final MeasurementContext context;

    public ReferrerSession(MeasurementContext context) {
        // The owning measurement context. It is set once and never replaced.
        this.context = context;
    }
}
