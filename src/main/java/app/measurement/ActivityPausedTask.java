/*
 * Handles an activity pause: resets the engine's session and upload timers, logs and stores the
 * pause timestamp, then adds the elapsed session time to the stored running total.
 */
package app.measurement;

public final class ActivityPausedTask implements Runnable {
    public final MeasurementEngine owner;
    public final long timestamp;

    public ActivityPausedTask(MeasurementEngine engine, long ms) {
        this.owner = engine;
        this.timestamp = ms;
    }

    @Override
    public final void run() {
        MeasurementEngine engine = this.owner;
        engine.checkInitialized();
        engine.checkReady();
        engine.sessionTimer.reset();
        engine.uploadTimer.reset();
        engine.getLogger().debug.logValue(this.timestamp, "Activity paused, time");
        // the next resume measures the session timeout from here
        engine.prefs().lastPauseTime.set(this.timestamp);
        // A zero sessionStart means there is no session to count; e.g. start 1000 and pause 4000
        // add 3000 ms to totalTime.
        if(engine.sessionStart != 0L) {
            CampaignState campaignState = engine.prefs();
            long totalTime = engine.prefs().totalTime.get();
            long elapsed = this.timestamp - engine.sessionStart;
            totalTime += elapsed;
            campaignState.totalTime.set(totalTime);
        }
    }
}
