/*
 * Runs on the measurement worker thread when an activity resumes: it stores the resume time on the
 * engine, then takes one of two paths. The flag checked for the app id picks the path. When the
 * flag is on, the engine's own resume handling takes over. Otherwise this code cancels both
 * pending timers, flags a new session if the pause outlasted the session timeout, and reschedules
 * exactly one timer from the elapsed time kept in prefs.
 */
package app.measurement;


public final class ActivityResumedRunnable implements Runnable {
    public final MeasurementEngine owner;
    public final long resumedTime;

    public ActivityResumedRunnable(MeasurementEngine owner, long resumedTime) {
        this.owner = owner;
        this.resumedTime = resumedTime;
    }

    @Override
    public final void run() {
        MeasurementEngine engine = this.owner;
        long time = this.resumedTime;
        // Both checks run before any engine state is read or written, so the fields below are only
        // touched on the worker thread after initialization.
        engine.checkOnWorkerThread();
        engine.checkInitialized();

        AppLogger logger = engine.getLogger();
        logger.verbose.logValue(time, "Activity resumed, time");
        engine.resumeTime = time;

        FeatureFlags flags = engine.config();
        ConfigStorage appInfo = engine.appInfo();
        // Loading comes first so that appId is filled in before the flag lookup uses it.
        appInfo.ensureLoaded();
        if (flags.isEnabled(appInfo.appId, MeasurementFlags.sessionOnResume)) {
            engine.handleResume(engine.clock().currentTimeMillis());
        } else {
            ScheduledWork sessionWork = engine.sessionWork;
            // Both timers are cancelled so that only the one rescheduled below stays pending.
            sessionWork.cancel();
            ScheduledWork hourlyWork = engine.hourlyWork;
            hourlyWork.cancel();
            
            long currentTimeMillis = engine.clock().currentTimeMillis();

            // Example: paused at 1,000,000 ms, now 1,700,000 ms, timeout 600,000 ms; the gap of
            // 700,000 exceeds the timeout, so a new session is flagged and elapsed time restarts
            // at zero.
            if (currentTimeMillis - engine.prefs().lastPauseTime.get() > engine.prefs().sessionTimeout.get()) {
                engine.prefs().startNewSession.saveStartNewSession(true);
                engine.prefs().elapsedTime.set(0L);
            }

            SessionStartPrefs sessionStartPrefs = engine.prefs().startNewSession;
            // The stored flag is read from shared preferences only when no value is cached yet.
            if (!sessionStartPrefs.pending) {
                sessionStartPrefs.pending = true;
                sessionStartPrefs.startNewSession = sessionStartPrefs.owner.getSharedPreferences().getBoolean(sessionStartPrefs.preferenceKey, sessionStartPrefs.defaultValue);
            }
            if (sessionStartPrefs.startNewSession) {
                // This is the time left in the session, clamped at zero. For example, a length of
                // 1,800,000 and elapsed 2,000,000 give 0, so the work is scheduled at once.
                long max = Math.max(0L, engine.prefs().sessionLength.get() - engine.prefs().elapsedTime.get());
                sessionWork.schedule(max);
            } else {
                // This is the rest of one hour (3,600,000 ms); elapsed 600,000 gives a delay of
                // 3,000,000.
                hourlyWork.schedule(Math.max(0L, 3600000L - engine.prefs().elapsedTime.get()));
            }
        }
    }
}
