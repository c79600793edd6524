/*
 * Sends one user-attribute change to the measurement service held by MeasurementApp, or logs and
 * drops it when no service is connected.
 */
package app.measurement;

public final class UserAttributeTask implements Runnable {
    public final MeasurementApp owner;
    public final boolean clearValue;
    public final ConditionalProperty value;
    public final AppMetadata metadata;

    public UserAttributeTask(MeasurementApp owner, boolean clearValue, ConditionalProperty value, AppMetadata metadata) {
        this.owner = owner;
        this.clearValue = clearValue;
        this.value = value;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        MeasurementApp app = owner;
        IMeasurementService service = app.service;
        // service is read once into a local, so the null check and the later call use the same
        // reference.
        if (service == null) {
            app.getLogger().error.log("Discarding data. Failed to set user attribute");
            return;
        }
        // clearValue makes the call pass null in place of the stored property.
        ConditionalProperty property = clearValue ? null : this.value;
        app.setUserAttribute(service, property, this.metadata);
        app.finishCall();
    }
}
