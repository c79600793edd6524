/*
 * Runs one queued measurement operation against the core of an UploadManager, reading the
 * TaskParam payload according to its int mode. Mode 0 hands a RawEvent to the core. Mode 1
 * dispatches a UserProperty, first renaming referrer-sourced campaign events when a flag allows
 * it. Any other mode removes the user property named by a ConditionalProperty, then stores the app
 * metadata. Every path calls ensureStarted on the core before dispatching or writing, and the
 * payload's runtime type must match the mode or the cast throws.
 */
package app.measurement;

import android.text.TextUtils;
import parcel.TaskParam;

public final class ServiceTaskRunnable implements Runnable {
    public final int mode;
    public final AppMetadata metadata;
    public final UploadManager processor;
    public final TaskParam payload;
    public ServiceTaskRunnable(UploadManager processor, TaskParam payload, AppMetadata metadata,int mode) {
        this.mode = mode;
        this.processor = processor;
        this.payload = payload;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        AppMetadata appMetadata = this.metadata;
        TaskParam param = this.payload;
        UploadManager processor = this.processor;
        switch (this.mode) {
            case 0:
                processor.core.ensureStarted();
                processor.core.processRawEvent((RawEvent) param, appMetadata);
                break;
            case 1:
                UserProperty userProperty = (UserProperty) param;
                // Campaign events coming from the install referrer are renamed when the flag is on.
                boolean filtered = false;
                // All conditions must hold for the flag to be consulted: the name is "_cmp",
                // params exist and are non-empty, and "_cis" is one of the two referrer strings; a
                // miss anywhere leaves filtered false.
                if ("_cmp".equals(userProperty.name)) {
                    EventParams eventParams = ((UserProperty) param).params;
                    if (eventParams != null) {
                        if (eventParams.params.size() != 0) {
                            String source = eventParams.params.getString("_cis");
                            if (!TextUtils.isEmpty(source) && ("referrer broadcast".equals(source) || "referrer API".equals(source))) {
                                AppMeasurementCore measurementCore = processor.core;
                                FeatureFlags featureFlags = measurementCore.context.featureFlags;
                                String appId = appMetadata.appId;
                                MeasurementFlags.ConfigKey<Boolean> key = MeasurementFlags.REFERRER;
                                filtered = featureFlags.isEnabled(appId, key);
                            }
                        }
                    }
                }
                if (filtered) {
                    AppMeasurementCore core = processor.core;
                    core.getLogger().verbose.logValue(((UserProperty) param).toString(), "Event has been filtered ");
                    // Only the name changes; params, origin and timestamp carry over. For example,
                    // "_cmp" with "_cis" set to "referrer API" and the flag on is dispatched as
                    // "_cmpx".
                    UserProperty userEvent = new UserProperty("_cmpx", ((UserProperty) param).params, ((UserProperty) param).origin, ((UserProperty) param).timestamp);
                    param = userEvent;
                }
                AppMeasurementCore core = processor.core;
                // ensureStarted runs after the filter check, which already read the core's feature
                // flags.
                core.ensureStarted();
                core.dispatchEvent((UserProperty) param, appMetadata);
                break;
            default:
                processor.core.ensureStarted();
                ConditionalProperty conditionalProperty = (ConditionalProperty) param;
                AppMeasurementCore measurementCore = processor.core;
                // Service state and connection are checked before the id test, so they run even
                // when the request is then dropped.
                measurementCore.checkServiceState();
                measurementCore.ensureConnected();
                // With neither a GMP app id nor an instance id, the task returns without storing
                // metadata or removing anything.
                if (TextUtils.isEmpty(appMetadata.gmpAppId) && TextUtils.isEmpty(appMetadata.instanceId)) {
                    return;
                }
                // Metadata that is not personalized skips removal and only stores the metadata
                // below.
                if (appMetadata.personalized) {
                    MeasurementContext context = measurementCore.context;
                    FeatureFlags flags = context.featureFlags;
                    boolean personalizationEnabled = flags.isEnabled(appMetadata.appId, MeasurementFlags.PERSONALIZATION);
                    AppLogger logger = context.logger;
                    if (personalizationEnabled && "_ap".equals(conditionalProperty.name)) {
                        UserPropertyRecord existing = measurementCore.getDatabase().readUserProperty(appMetadata.appId, "_ap");
                        // An "auto" request may not delete an "_ap" property set by another
                        // origin. For example, existing origin "app" with request origin "auto"
                        // logs and returns without deleting or storing metadata.
                        if (existing != null && "auto".equals(conditionalProperty.origin) && !"auto".equals(existing.origin)) {
                            MeasurementContext.checkLogger(logger);
                            logger.debug.log( "Not removing higher priority ad personalization property");
                            return;
                        }
                    }
                    MeasurementContext.checkLogger(logger);
                    MeasurementContext.checkInitialized(context.names);
                    logger.debug.logValue(context.names.resolve(conditionalProperty.name), "Removing user property");
                    // Storing metadata and deleting the property share one transaction, and the
                    // success mark is set only after both calls return.
                    measurementCore.getDatabase().beginTransaction();
                    try {
                        measurementCore.storeAppMetadata(appMetadata);
                        measurementCore.getDatabase().deleteUserProperty(appMetadata.appId, conditionalProperty.name);
                        measurementCore.getDatabase().setTransactionSuccessful();
                        MeasurementContext.checkLogger(logger);
                        logger.debug.logValue(context.names.resolve(conditionalProperty.name), "User property removed");
                        return;
                    } finally {
                        // The finally ends the transaction on the normal return and on any
                        // exception alike.
                        measurementCore.getDatabase().endTransaction();
                    }
                }
                // Reached only for non-personalized metadata, which is stored without any
                // deletion.
                measurementCore.storeAppMetadata(appMetadata);
                break;
        }
    }
}
