/*
 * Runs one of five deferred jobs chosen by a kind code. The jobs fetch the app instance id and
 * wake a waiting thread, finish an upload job, hand a raw event to the engine, query the install
 * referrer service and log a campaign, or send a push message and complete a task. Three untyped
 * slots hold each job's inputs, and run casts them by kind, so callers must put the right objects
 * in the right slots. The two constructors fill the slots in different orders.
 */
package app.measurement;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import push.PushHandler;
import services.ServiceHelper;
import tasks.TaskCompletionSource;

public final class TaskRunnable implements Runnable {
    /**
     * Kinds 0 to 3 have their own branches; any other value runs the push-send branch.
     */
    public final int kind;
    public final Object secondary;
    public final Object tertiary;
    public final Object primary;

    /**
     * The arguments map in this order: first to secondary, second to tertiary, third to primary.
     */
    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        secondary = first;
        tertiary = second;
        primary = third;
    }

    // Same fields, filled in a different argument order.
    public TaskRunnable(Object first, Object second, Object third,
            int kind, int variant) {
        this.kind = kind;
        tertiary = first;
        primary = second;
        secondary = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                AtomicReference atomicReference = (AtomicReference) this.tertiary;
                // Calling notify requires holding the reference's monitor, hence this block. The
                // notify in finally wakes a waiting thread on every path: success, missing
                // service, or RemoteException.
                synchronized (atomicReference) {
                    try {
                        MeasurementApp app = (MeasurementApp) secondary;
                        IMeasurementService service = app.service;
                        // With no bound service, the error is logged and the reference keeps its
                        // previous value.
                        if (service == null) {
                            app.getLogger().error.log("Failed to get app instance id");
                        } else {
                            atomicReference.set(service.getAppInstanceId((AppMetadata) primary));
                            String appInstanceId = (String) atomicReference.get();
                            // Only a non-null id is persisted, and it goes to both the in-memory
                            // state and prefs.
                            if (appInstanceId != null) {
                                app.state().appInstanceId.set(appInstanceId);
                                app.prefs().appInstanceIdPref.set(appInstanceId);
                            }
                            // This is reached only after the remote call returned without
                            // throwing.
                            app.onServiceAccessed();
                        }
                    } catch (RemoteException e) {
                        ((MeasurementApp) secondary).getLogger().error.logValue(e, "Failed to get app instance id");
                    } finally {
                        atomicReference.notify();
                    }
                }
                return;
            }
            case 3: {
                // The slots hold the upload job in tertiary, the logger in primary and the job
                // parameters in secondary. The job's context must be a JobFinisher.
                UploadJob job = (UploadJob) tertiary;
                AppLogger logger = (AppLogger) primary;
                JobParameters params = (JobParameters) secondary;
                logger.verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobFinisher) job.context).onJobFinished(params);
                return;
            }
            case 1: {
                ((UploadManager) secondary).engine.ensureStarted();
                ((UploadManager) secondary).engine.handleRawEvent((RawEvent) tertiary, (AppMetadata) primary);
                return;
            }
            case 0: {
                // The slots hold the request in secondary, the connection to unbind in primary and
                // the referrer service proxy in tertiary.
                final ReferrerRequest request = (ReferrerRequest) secondary;
                final ReferrerSession session = request.session;
                final ServiceConnection connection = (ServiceConnection) primary;
                final com.google.android.gms.internal.measurement.InstallReferrerService referrerService =
                        (com.google.android.gms.internal.measurement.InstallReferrerService) tertiary;
                final MeasurementContext requestContext = session.context;
                final String packageName = request.packageName;
                final MeasurementExecutor executor = requestContext.executor;
                // These are preconditions: the executor must be initialized and the current thread
                // must be its worker.
                MeasurementContext.requireInitialized(executor);
                executor.checkOnWorkerThread();
                BaseBundle response = null;
                // After this block, response is non-null only when the service returned a bundle.
                // A missing service, a null reply or an exception all leave it null, and only the
                // missing-service case falls through to the assignment at its end.
                fetchReferrer:
                {
                    if (referrerService == null) {
                        final AppLogger warningLogger = requestContext.logger;
                        MeasurementContext.requireInitialized(warningLogger);
                        warningLogger.warning.log("Attempting to use Install Referrer Service while it is not initialized");
                    }
                    else {
                        final Bundle bundle = new Bundle();
                        // The service is asked about this app's package under the key
                        // package_name.
                        bundle.putString("package_name", packageName);
                        try {
                            response = referrerService.getReferrerDetails(bundle);
                            if (response == null) {
                                final AppLogger nullLogger = requestContext.logger;
                                MeasurementContext.requireInitialized(nullLogger);
                                nullLogger.error.log("Install Referrer Service returned a null response");
                                break fetchReferrer;
                            }
                            break fetchReferrer;
                        }
                        catch (Exception ex) {
                            final AppLogger exceptionLogger = requestContext.logger;
                            MeasurementContext.requireInitialized(exceptionLogger);
                            exceptionLogger.error.logValue(ex.getMessage(), "Exception occurred while retrieving the Install Referrer");
                            break fetchReferrer;
                        }
                    }
                    response = null;
                }
                final MeasurementContext responseContext = session.context;
                final MeasurementExecutor responseExecutor = responseContext.executor;
                MeasurementContext.requireInitialized(responseExecutor);
                responseExecutor.checkOnWorkerThread();
                processResponse: {
                    if (response != null) {
                        final long installBeginSeconds = response.getLong("install_begin_timestamp_seconds", 0L);
                        // Seconds are converted to milliseconds; 1,700,000,000 s becomes
                        // 1,700,000,000,000 ms. A missing key reads as 0, which is treated as
                        // absent.
                        final long installBegin = installBeginSeconds * 1000L;
                        if (installBegin == 0L) {
                            final AppLogger timestampLogger = responseContext.logger;
                            MeasurementContext.requireInitialized(timestampLogger);
                            timestampLogger.error.log("Service response is missing Install Referrer install timestamp");
                        }
                        else {
                            final String referrer = response.getString("install_referrer");
                            // A missing or empty referrer is logged as an error and nothing more
                            // is done.
                            if (referrer != null && !referrer.isEmpty()) {
                                final AppLogger resultLogger = responseContext.logger;
                                MeasurementContext.requireInitialized(resultLogger);
                                resultLogger.verbose.logValue(referrer, "InstallReferrer API result");
                                final ReferrerParser parser = responseContext.referrerParser;
                                MeasurementContext.requireReady(parser);
                                // The "?" prefix makes the raw referrer parse as a URI query;
                                // "utm_source=x&medium=cpc" becomes "?utm_source=x&medium=cpc".
                                final Bundle params = parser.parseQuery(Uri.parse((referrer.length() != 0) ? "?".concat(referrer) : new String("?")));
                                if (params != null) {
                                    final String medium = params.getString("medium");
                                    // Compared case-insensitively, a medium of "CPC" counts as a
                                    // campaign, while "Organic", "(not set)" or no medium does
                                    // not.
                                    final boolean isCampaign = medium != null
                                            && !"(not set)".equalsIgnoreCase(medium)
                                            && !"organic".equalsIgnoreCase(medium);
                                    if (isCampaign) {
                                        final long clickSeconds = response.getLong("referrer_click_timestamp_seconds", 0L);
                                        final long clickTimestamp = clickSeconds * 1000L;
                                        // A campaign without a click timestamp is dropped without
                                        // logging an event.
                                        if (clickTimestamp == 0L) {
                                            final AppLogger clickLogger = responseContext.logger;
                                            MeasurementContext.requireInitialized(clickLogger);
                                            clickLogger.error.log("Install Referrer is missing click timestamp for ad campaign");
                                            break processResponse;
                                        }
                                        params.putLong("click_timestamp", clickTimestamp);
                                    }
                                    final CampaignState loggedState = responseContext.campaignState;
                                    MeasurementContext.requireReady(loggedState);
                                    // Campaigns are deduplicated by install-begin time. The time
                                    // is stored before logging, so a repeated response with the
                                    // same timestamp logs nothing.
                                    if (installBegin == loggedState.lastCampaignTime.get()) {
                                        final AppLogger loggedLogger = responseContext.logger;
                                        MeasurementContext.requireInitialized(loggedLogger);
                                        loggedLogger.verbose.log("Campaign has already been logged");
                                        break processResponse;
                                    }
                                    final CampaignState updatedState = responseContext.campaignState;
                                    MeasurementContext.requireReady(updatedState);
                                    updatedState.lastCampaignTime.set(installBegin);
                                    final AppLogger campaignLogger = responseContext.logger;
                                    MeasurementContext.requireInitialized(campaignLogger);
                                    campaignLogger.verbose.logValue("referrer API", "Logging Install Referrer campaign from sdk with ");
                                    // The params are tagged with "_cis" before being logged as
                                    // "_cmp" under origin "auto".
                                    params.putString("_cis", "referrer API");
                                    final EventManager eventManager = responseContext.eventManager;
                                    MeasurementContext.requireActive(eventManager);
                                    eventManager.logEvent("auto", "_cmp", params);
                                }
                                else {
                                    final AppLogger paramsLogger = responseContext.logger;
                                    MeasurementContext.requireInitialized(paramsLogger);
                                    paramsLogger.error.log("No campaign params defined in install referrer result");
                                }
                            }
                            else {
                                final AppLogger referrerLogger = responseContext.logger;
                                MeasurementContext.requireInitialized(referrerLogger);
                                referrerLogger.error.log("No referrer defined in install referrer response");
                            }
                        }
                    }
                }
                // Every break above leaves only the inner blocks, so this unbind runs on all
                // paths, including errors. A null connection skips it.
                if (connection != null) {
                    ServiceHelper.getInstance();
                    responseContext.context.unbindService(connection);
                }
                return;
            }
            default: {
                // The slots hold the push handler in tertiary, the message extras in primary and
                // the task source in secondary.
                PushHandler pushHandler = (PushHandler) tertiary;
                Bundle extras = (Bundle) primary;
                TaskCompletionSource resultHolder = (TaskCompletionSource) secondary;

                try {
                    // Only IOException completes the task with an error; any other exception
                    // propagates out of run and leaves the task incomplete.
                    resultHolder.setResult(pushHandler.client.send(extras));
                } catch (IOException e) {
                    resultHolder.setException(e);
                }
                return;
            }
        }
    }
}
