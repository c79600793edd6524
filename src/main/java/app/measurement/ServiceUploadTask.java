/*
 * Runs after an upload request to decide whether the service's last request is done. It asks the
 * job's context, cast to JobFinisher, whether startId finishes the work. If so, it logs and
 * completes the wakeful intent.
 */
package app.measurement;

import android.content.Intent;

public final class ServiceUploadTask implements Runnable {

    public final UploadJob service;
    public final int startId;
    public final AppLogger logger;
    public final Intent intent;

    public ServiceUploadTask(UploadJob service, int startId, AppLogger logger, Intent intent) {
        this.service = service;
        this.startId = startId;
        this.logger = logger;
        this.intent = intent;
    }

    @Override
    public final void run() {

        UploadJob uploadJob = service;
        // Needs an UploadJob whose context implements JobFinisher, or the cast throws.
        JobFinisher jobFinisher = (JobFinisher) uploadJob.context;

        int startId = this.startId;

        // Nothing is logged or completed when shouldFinish returns false.
        if (jobFinisher.shouldFinish(startId)) {
            logger.info.logValue(startId, "Local AppMeasurementService processed last upload request. StartId");
            uploadJob.getLogger().info.log("Completed wakeful intent.");
            jobFinisher.completeWakefulIntent(intent);
        }

    }
}
