/*
 * Scheduled work whose int mode decides both the action and how the host is cast. Mode 0 casts the
 * host to MeasurementApp and, if it is still connected, logs inactivity and disconnects it. Any
 * other mode casts it to MeasurementEngine and stores the clock's current time as its last
 * activity. A host that does not match the mode fails the cast.
 */
package app.measurement;

public final class IdleCheckTask extends ScheduledWork {
    public final int mode;
    public final ServiceContext host;
    public IdleCheckTask(ServiceContext host, AppComponents components, int mode) {
        super(components);
        this.mode = mode;
        this.host = host;
    }
    @Override
    public final void execute() {
        switch (this.mode) {
            case 0:MeasurementApp app = (MeasurementApp)host;
                // Both branches check that they run on the worker thread before touching host
                // state.
                app.checkOnWorkerThread();
                if (app.isConnected()) {
                   app.getLogger().info.log( "Inactivity, disconnecting from the service");
                    app.disconnect();
                }
                break;
            default:MeasurementEngine engine = (MeasurementEngine) host;
                    engine.checkOnWorkerThread();
                    engine.setLastActivity(engine.getClock().currentTimeMillis());
                   break;
        }

    }
}
