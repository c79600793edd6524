package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

/** The measurement service that runs upload requests and is told when each is done. */
public interface JobFinisher {
    boolean shouldFinish(int startId);

    void completeWakefulIntent(Intent intent);

    void onJobFinished(JobParameters params);
}
