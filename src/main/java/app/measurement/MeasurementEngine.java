package app.measurement;

import android.os.SystemClock;

import java.util.List;

/**
 * The local measurement engine: the store (AppMeasurementCore) plus the app's sessions, whose
 * start, resume time and total time are kept in the measurement preferences.
 */
public final class MeasurementEngine extends AppMeasurementCore implements ServiceContext {
    public final MeasurementContext measurementContext;
    public final SessionTimer sessionTimer = new SessionTimer();
    public final SessionTimer uploadTimer = new SessionTimer();
    public long sessionStart;
    public long resumeTime;
    public long lastActivity;
    public boolean connected;
    public List<Object> pendingItems;
    public List<Object> pendingCopy;
    public final Runtime runtime;
    /** Starts a new session when the session length has passed. */
    public final ScheduledWork sessionWork;
    /** Adds an hour of activity to the session's elapsed time. */
    public final ScheduledWork hourlyWork;

    public MeasurementEngine(MeasurementContext context) {
        super(context);
        measurementContext = context;
        runtime = new Runtime(new TagState(context));
        sessionWork = new ScheduledWork(context) {
            @Override
            public void execute() {
                // Uses the system clock, not the context's clock.
                startSession(System.currentTimeMillis());
            }
        };
        hourlyWork = new ScheduledWork(context) {
            @Override
            public void execute() {
                // Adds 3,600,000 ms (one hour), e.g. 7,200,000 becomes 10,800,000, then
                // reschedules itself, so once scheduled it repeats every hour.
                prefs().elapsedTime.set(prefs().elapsedTime.get() + 3_600_000L);
                schedule(3_600_000L);
            }
        };
    }

    public static final class Runtime {
        public final TagState tagState;

        Runtime(TagState tagState) {
            this.tagState = tagState;
        }
    }

    public void checkStarted() {
        ensureStarted();
    }

    public void prepare() {
        ensureStarted();
    }

    public AnalyticsDatabase getStore() {
        return getDatabase();
    }

    public void handleRawEvent(RawEvent event, AppMetadata metadata) {
        processRawEvent(event, metadata);
    }

    /** Stores the app's fresh metadata after its data was reset. */
    public void handleReset(AppMetadata metadata) {
        // A null metadata is ignored.
        if (metadata != null) {
            storeAppMetadata(metadata);
        }
    }

    public void checkInitialized() {
        // Checks the context's flag, not a flag of the engine.
        if (!measurementContext.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkReady() {
        checkInitialized();
    }

    @Override
    public void checkOnWorkerThread() {
        measurementContext.executor.checkOnWorkerThread();
    }

    public CampaignState prefs() {
        return measurementContext.campaignState;
    }

    public FeatureFlags config() {
        return measurementContext.featureFlags;
    }

    public ConfigStorage appInfo() {
        return measurementContext.getConfigStorage();
    }

    public time.Clock clock() {
        return measurementContext.clock;
    }

    public time.Clock getClock() {
        return measurementContext.clock;
    }

    /** A resume past the session timeout starts a new session. */
    public void handleResume(long timestamp) {
        // Strictly greater: with the last pause at 1,000,000 and a timeout of 1,800,000, a resume
        // at 2,800,001 starts a session but one at 2,800,000 does not.
        if (timestamp - prefs().lastPauseTime.get() > prefs().sessionTimeout.get()) {
            startSession(timestamp);
        }
    }

    /** Starts a session: its start time, no elapsed time yet, and the "_s" event. */
    public void startSession(long timestamp) {
        // The start time, the cleared flag and the reset elapsed time are set before "_s" is
        // queued; that event is built later on the worker.
        sessionStart = timestamp;
        prefs().startNewSession.saveStartNewSession(false);
        prefs().elapsedTime.set(0);
        measurementContext.eventManager.logEvent("auto", "_s", new android.os.Bundle());
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setLastActivity(long timestamp) {
        lastActivity = timestamp;
        // elapsedRealtime is monotonic, unlike the caller-given timestamp.
        measurementContext.activityRecorder.record(SystemClock.elapsedRealtime());
    }
}
