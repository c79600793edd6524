/*
 * Posts the timer runnable to a main-looper Handler after a delay, and records in pendingTime the
 * wall-clock time it is due. Subclasses supply the work in execute.
 */
package app.measurement;

import android.os.Handler;
import android.os.Looper;

/** Work that runs on the measurement worker after a delay, unless it is cancelled first. */
public abstract class ScheduledWork {
    public final AppComponents components;
    public final Runnable timer;
    public volatile long pendingTime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ScheduledWork(AppComponents components) {
        this.components = components;
        this.timer = new TaskRunnable2(components, this, 6);
    }

    public abstract void execute();

    public void schedule(long delayMillis) {
        // Cancelling first keeps at most one pending post of timer. A negative delay therefore
        // only cancels.
        cancel();
        if (delayMillis >= 0) {
            pendingTime = System.currentTimeMillis() + Math.max(delayMillis, 1);
            handler.postDelayed(timer, delayMillis);
        }
    }

    public void cancel() {
        pendingTime = 0;
        handler.removeCallbacks(timer);
    }
}
