package app.measurement;

/** A report from the service connection: what went wrong with it. */
public final class ServiceCommand {
    public final String description;

    public ServiceCommand(String description) {
        // Stored as given. null is not rejected.
        this.description = description;
    }
}
