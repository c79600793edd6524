package app.measurement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.FlagContext;
import com.google.android.gms.measurement.AppMeasurementService;

/**
 * The measurement singleton: the app's context, the worker, the log and the components that
 * start-up (app.tasks.TaskRunnable kind 1) builds and initializes.
 */
public final class MeasurementContext implements AppComponents {
    /**
     * Volatile so that the double-checked lookup in getInstance sees a fully built instance.
     */
    public static volatile MeasurementContext instance;

    public final Context context;
    public final ClientSettings settings;
    /** What the settings say: the app id and whether collection is on. */
    public final AppConfig config;
    public final MeasurementExecutor executor = new MeasurementExecutor();
    public final AppLogger logger = new AppLogger();
    public final time.Clock clock = new app.util.AppUtils();
    public final long startTime = System.currentTimeMillis();
    public final FeatureFlags featureFlags = new FeatureFlags(this);
    public final EventManager eventManager;
    public final ReferrerParser referrerParser;
    public final CampaignState campaignState;
    public final ActivityRecorder activityRecorder = new ActivityRecorder();
    public final InstallReferrerReporter referrerReporter = new InstallReferrerReporter(this);
    public final String configuredAppId;
    public DeviceInfo deviceInfo;
    public ConfigStorage configStorage;
    public MessageStore messageStore;
    public MeasurementApp measurementApp;
    public ReferrerSession referrerSession;
    /** Counted by the BaseManager components as they are made and initialized. */
    public int createdCount;
    public int initializedCount;
    /** The other components that start-up initializes, and how many it did. */
    public int expectedComponents = 3;
    public int initializedComponents;
    public boolean initialized;

    MeasurementContext(Context context, ClientSettings settings) {
        this.context = context;
        this.settings = settings;
        config = new AppConfig(context, settings);
        // Fixed when the context is built. ConfigStorage prefers it to the "google_app_id"
        // resource.
        configuredAppId = config.gmpAppId;
        eventManager = new EventManager(this);
        referrerParser = new ReferrerParser(this);
        campaignState = new CampaignState(this);
        app.util.AppUtils.checkNotNull(context);
    }

    /** The measurement context of the app's context (one per application). */
    public static MeasurementContext getInstance(Context context, ClientSettings settings) {
        // The instance is replaced when a call brings a different application context; contexts
        // are compared by identity. A later call with the same context keeps the first settings.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (MeasurementContext.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    // Keeps the application context, not the one passed in, so that no activity is
                    // held.
                    instance = new MeasurementContext(context.getApplicationContext(), settings);
                }
            }
        }
        return instance;
    }

    private boolean started;

    /**
     * Starts measurement once, on the worker (app.tasks.TaskRunnable kind 1), then reports the
     * install referrer (TaskRunnable2 kind 0); the app's activities open and close its sessions.
     */
    public synchronized void start() {
        // Later calls do nothing. The single worker runs start-up before the referrer task.
        if (!started) {
            started = true;
            FlagContext.context = context;
            executor.submit(new app.tasks.TaskRunnable(1, this, null));
            executor.submit(new TaskRunnable2(0, logger, this));
            ((Application) context).registerActivityLifecycleCallbacks(new SessionCallbacks());
        }
    }

    /** Hands each activity resume and pause, with the clock's time, to the engine's session work. */
    final class SessionCallbacks implements Application.ActivityLifecycleCallbacks {
        private MeasurementEngine engine() {
            // Looked up anew on each callback.
            return AppMeasurementService.service(context).engine;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The time is read on the main thread during the callback, so queueing on the worker
            // does not shift it.
            executor.submit(new ActivityResumedRunnable(engine(), clock.currentTimeMillis()));
        }

        @Override
        public void onActivityPaused(Activity activity) {
            executor.submit(new ActivityPausedTask(engine(), clock.currentTimeMillis()));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Override
    public MeasurementExecutor getExecutor() {
        return executor;
    }

    @Override
    public analytics.Analytics getAnalytics() {
        return null;
    }

    @Override
    public app.util.AppUtils getClock() {
        return (app.util.AppUtils) clock;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public AppLogger getLogger() {
        return logger;
    }

    /** Collection is on unless the app turned it off. */
    public boolean isEnabled() {
        return isMeasurementEnabled();
    }

    /** On unless turned off: the stored "measurement_enabled" (see updateCollection), else the settings. */
    public boolean isMeasurementEnabled() {
        // A stored preference wins over the settings. When none is stored,
        // config.collectionEnabled decides.
        return campaignState.getSharedPreferences().getBoolean("measurement_enabled", config.collectionEnabled);
    }

    /** Uploading (here: handing events to the measurement service) needs the INTERNET permission. */
    public boolean isUploadPossible() {
        // Checks the permission by its name.
        return referrerParser.hasPermission("android.permission.INTERNET");
    }

    public ConfigStorage getConfigStorage() {
        // Throws IllegalStateException if the storage has not been created yet.
        requireComponent(configStorage);
        return configStorage;
    }

    public void verifyReady() {
        if (!initialized) {
            throw new IllegalStateException("AppMeasurement is not initialized");
        }
    }

    /** Stores whether collection is on, as the app's preference. */
    public void updateCollection(boolean enabled) {
        // apply writes to disk in the background, but isMeasurementEnabled sees the new value at
        // once.
        campaignState.getSharedPreferences().edit().putBoolean("measurement_enabled", enabled).apply();
    }

    /** The first-open event at start-up. */
    public final FirstOpenHandler firstOpenHandler = new FirstOpenHandler();

    public final class FirstOpenHandler {
        public void handleFirstOpen(long timestamp) {
            // 0 means "_f" has not been logged. The time is stored before logging, so a second
            // call does nothing, unless the timestamp given was 0.
            if (campaignState.firstOpenLogged.get() == 0) {
                campaignState.firstOpenLogged.set(timestamp);
                eventManager.logEvent("auto", "_f", new android.os.Bundle());
            }
        }
    }

    /** Readable names of user properties for the log. */
    public final Names names = new Names();

    public static final class Names {
        public String resolve(String name) {
            // Only the first underscore goes: "_ab" gives "ab", and "__ab" gives "_ab". Null and
            // empty names come back unchanged.
            return TextUtils.isEmpty(name) ? name : name.startsWith("_") ? name.substring(1) : name;
        }
    }

    /**
     * Only checks that the component exists.
     */
    private static void created(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    private static void started(Object component) {
        created(component);
        // Requires a BaseManager to be initialized as well. Any other non-null type passes.
        if (component instanceof BaseManager && !((BaseManager) component).initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    /**
     * This and the four checks below need the component to exist.
     */
    public static void requireActive(Object component) {
        created(component);
    }

    public static void requireService(Object component) {
        created(component);
    }

    public static void requireComponent(Object component) {
        created(component);
    }

    public static void check(Object component) {
        created(component);
    }

    public static void checkInitialized(Object component) {
        created(component);
    }

    /**
     * This and the four checks below also need a BaseManager to be initialized.
     */
    public static void requireStarted(Object component) {
        started(component);
    }

    public static void requireInitialized(Object component) {
        started(component);
    }

    public static void ensureInitialized(Object component) {
        started(component);
    }

    public static void checkLogger(Object component) {
        started(component);
    }

    public static void requireReady(Object component) {
        started(component);
    }
}
