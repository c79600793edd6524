/*
 * Scheduled work that reacts to a timeout in one of two ways, chosen by its int mode. Mode 0 casts
 * the host to MeasurementApp and only logs a warning about long-queued tasks. Any other mode casts
 * it to MeasurementEngine, marks the engine disconnected and has the activity recorder record the
 * time.
 */
package app.measurement;

import android.os.SystemClock;

public final class ServiceCheckTask extends ScheduledWork {
    public final int mode;
    public final ServiceContext host;
    public ServiceCheckTask(ServiceContext host, AppComponents components, int mode) {
        super(components);
        this.mode = mode;
        this.host = host;
    }
    @Override
    public final void execute() {
        switch (this.mode) {
            case 0:
                MeasurementApp app = (MeasurementApp)host;
                app.getLogger().warning.log("Tasks have been queued for a long time");
                break;
            default:MeasurementEngine engine = (MeasurementEngine)host;
                engine.checkOnWorkerThread();
                engine.setConnected(false);
                ActivityRecorder recorder = engine.context.activityRecorder;
                // The recorder must already exist on the engine context, or this task throws
                // instead of recording.
                if (recorder == null) {
                    throw new IllegalStateException("Component not created");
                }
                // Elapsed realtime counts from boot, so wall-clock changes do not shift the
                // recorded value.
                recorder.record(SystemClock.elapsedRealtime());
                break;
        }


    }
}
