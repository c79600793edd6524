package app.measurement;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The service side's store work: events, user attributes, conditional properties and app
 * metadata go into the local analytics database, which is the end of the chain (nothing is
 * uploaded).
 */
public class AppMeasurementCore {
    public final MeasurementContext context;
    public List<Runnable> pendingTasks;
    private AnalyticsDatabase database;
    private boolean started;

    public AppMeasurementCore(MeasurementContext context) {
        this.context = context;
    }

    /**
     * Only sets the flag. assertInitialized throws until this has been called.
     */
    public void ensureStarted() {
        started = true;
    }

    public void assertInitialized() {
        if (!started) {
            throw new IllegalStateException("UploadController is not initialized");
        }
    }

    public void checkOpen() {
        assertInitialized();
    }

    public void checkServiceState() {
        context.executor.checkOnWorkerThread();
    }

    public void ensureConnected() {
        getDatabase();
    }

    /**
     * Synchronized so that concurrent first calls create only one database helper.
     */
    public synchronized AnalyticsDatabase getDatabase() {
        if (database == null) {
            database = new AnalyticsDatabase(context);
        }
        return database;
    }

    public AppLogger getLogger() {
        return context.logger;
    }

    /** Stores a conditional user property; one without a property value removes it. */
    public void processRawEvent(RawEvent event, AppMetadata metadata) {
        storeAppMetadata(metadata);
        // A null value removes the stored property instead of writing "null".
        if (event.property.getValue() == null) {
            getDatabase().deleteConditionalProperty(event.appId, event.property.name);
        } else {
            getDatabase().storeConditionalProperty(event);
        }
    }

    /** Stores an event of the app. */
    public void dispatchEvent(UserProperty event, AppMetadata metadata) {
        // App metadata is stored first on every call. An empty app id skips that step, but the
        // event is still stored under that id.
        storeAppMetadata(metadata);
        getDatabase().storeEvent(metadata.appId, event);
    }

    /** Stores a user attribute of the app. */
    public void storeUserAttribute(ConditionalProperty property, AppMetadata metadata) {
        storeAppMetadata(metadata);
        getDatabase().storeUserProperty(new UserPropertyRecord(metadata.appId, property.origin, property.name,
                property.timestamp, property.getValue()));
    }

    public void storeAppMetadata(AppMetadata metadata) {
        if (!TextUtils.isEmpty(metadata.appId)) {
            getDatabase().storeApp(metadata);
        }
    }

    public AppMetadata loadAppMetadata(String appId) {
        return getDatabase().readApp(appId);
    }

    /** An upload keeps the app's metadata; the events stay in the store. */
    public void performUpload(AppMetadata metadata) {
        storeAppMetadata(metadata);
    }

    public void drainPending() {
        // The list is taken and cleared before running, so tasks added while draining wait for the
        // next call. Null means nothing is pending.
        List<Runnable> tasks = pendingTasks;
        pendingTasks = null;
        for (Runnable task : tasks == null ? new ArrayList<Runnable>() : tasks) {
            task.run();
        }
    }

    public void handleUpload(String packageName, int result, Throwable error, byte[] response, Map headers) {
        // Only logs the app and status; error, response and headers are not used.
        getLogger().verbose.logArgs(packageName, result, "Upload result. app, status");
    }
}
