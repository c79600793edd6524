/*
 * Receives connect and disconnect callbacks for the measurement service and passes each outcome to
 * the app as a posted task instead of acting inside the callback.
 */
package app.measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The measurement client's connection to the measurement service. */
public final class AppServiceConnection implements ServiceConnection {
    public final MeasurementApp app;
    public volatile boolean connecting;
    public ServiceCommand pending;

    public AppServiceConnection(MeasurementApp app) {
        this.app = app;
    }

    /** Logs what the connection reported. */
    public static void handleEvent(AppServiceConnection connection, ServiceCommand command) {
        // Logs only the command's description, at warning level.
        connection.app.getLogger().warning.logValue(command.description, "Service connection failed");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IMeasurementService service = binder == null ? null : new MeasurementServiceProxy(binder);
        // A null binder clears connecting, records a failure command in pending and posts it with
        // code 3; otherwise the service proxy is posted with code 4.
        if (service == null) {
            connecting = false;
            pending = new ServiceCommand("Got null binder");
            app.post(new TaskRunnable2(3, this, pending));
            return;
        }
        app.post(new TaskRunnable2(4, this, service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        app.post(new app.tasks.TaskRunnable(3, this, name));
    }
}
