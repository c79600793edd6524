/*
 * Keeps a broadcast's PendingResult open while a timeout runs. The constructor schedules a
 * TaskRunnable, holding this object and the intent, to run after 9000 ms. finish ends the pending
 * result and cancels that task, and the finished flag makes later calls do nothing.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Intent;

import app.tasks.TaskRunnable;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PendingTimeout {
    public final Intent intent;
    public boolean finished;
    public final ScheduledFuture<?> timeoutFuture;
    public final BroadcastReceiver.PendingResult pendingResult;

    public PendingTimeout(Intent intent, BroadcastReceiver.PendingResult pendingResult, ScheduledExecutorService scheduledExecutorService) {
        this.finished = false;
        this.intent = intent;
        this.pendingResult = pendingResult;
        // Scheduling happens in the constructor, so the 9-second countdown starts as soon as the
        // object exists.
        this.timeoutFuture = scheduledExecutorService.schedule(new TaskRunnable(this, this.intent), 9000, TimeUnit.MILLISECONDS);
    }

    // Finishes the pending broadcast only once and cancels the scheduled timeout task.
    public final synchronized void finish() {
        if (!this.finished) {
            this.pendingResult.finish();
            // cancel(false) leaves a timeout task that is already running uninterrupted and only
            // stops one that has not started.
            this.timeoutFuture.cancel(false);
            this.finished = true;
        }
    }
}
